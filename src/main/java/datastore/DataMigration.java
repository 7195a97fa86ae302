/*
 * Migration contract with three steps, each returning through a Continuation: decide whether to
 * migrate, transform the data, then clean up.
 */
package datastore;

import base.Unit;
import coroutines.Continuation;

public interface DataMigration<T> {
	Object shouldMigrate(T currentData, Continuation<? super Boolean> continuation);

	Object migrate(T currentData, Continuation<? super T> continuation);

	Object cleanUp(Continuation<? super Unit> continuation);
}
