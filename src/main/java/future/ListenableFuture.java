/*
 * Declares a Future that also takes listener callbacks, each registered together with an Executor.
 */
package future;

import com.google.errorprone.annotations.DoNotMock;

import java.util.concurrent.Executor;
import java.util.concurrent.Future;

@DoNotMock("Use the methods in Futures (like immediateFuture) or SettableFuture")
public interface ListenableFuture<V> extends Future<V> {

    void addListener(Runnable runnable, Executor executor);

}
