// Stand-in for the Google Play services Tasks library (com.google.android.gms.tasks.Task), not
// the real library: only the members the launcher calls. See OnCompleteListener and d2.c_2.
package com.google.android.gms.tasks;

/**
 * Result of an asynchronous operation.
 */
public abstract class Task<TResult> {
    /** True when the operation completed and did not fail. */
    public abstract boolean isSuccessful();

    /** The result of a successful task; throws when the task did not succeed. */
    public abstract TResult getResult();

    /** Calls the listener once the task completes (at once when it already has). */
    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);
}
