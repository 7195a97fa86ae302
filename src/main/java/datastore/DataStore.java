/*
 * A store that exposes its value as a Flow and changes it through a suspending transform.
 */
package datastore;

import coroutines.Continuation;
import flow.Flow;
import functions.Function2;

public interface DataStore<T> {
	Flow<T> getData();

	Object updateData(Function2<? super T, ? super Continuation<? super T>, ? extends Object> transform, Continuation<? super T> continuation);
}
