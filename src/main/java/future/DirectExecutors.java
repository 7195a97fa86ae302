/*
 * Hands out the shared DirectExecutor instance through one static accessor.
 */
package future;

import java.util.concurrent.Executor;

public final class DirectExecutors {

    public static Executor directExecutor() {
        return DirectExecutor.INSTANCE;
    }

}
