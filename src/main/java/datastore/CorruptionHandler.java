/*
 * Callback contract for recovering from a CorruptionException. The result is delivered in
 * continuation style.
 */
package datastore;

import coroutines.Continuation;

public interface CorruptionHandler<T> {
	Object handleCorruption(CorruptionException ex, Continuation<? super T> continuation);
}
