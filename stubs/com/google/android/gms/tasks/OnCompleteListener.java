// Stand-in for the Google Play services Tasks library (com.google.android.gms.tasks), not the
// real library: only the members the launcher calls.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
