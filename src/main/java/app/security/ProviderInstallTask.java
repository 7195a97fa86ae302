/*
 * Runs one library call with the stored Context on whatever thread executes this Runnable. It
 * reports the outcome through the stored TaskCompletionSource: a null result when the call returns
 * normally, or the caught exception when it throws.
 */
package app.security;

import android.content.Context;

import com.google.android.gms.tasks.TaskCompletionSource;

public final class ProviderInstallTask implements Runnable {
    public final Context context;
    public final TaskCompletionSource taskSource;

    public ProviderInstallTask(Context context, TaskCompletionSource taskCompletionSource) {
        this.context = context;
        this.taskSource = taskCompletionSource;
    }

    @Override
    public final void run() {
        Context context = this.context;
        TaskCompletionSource taskCompletionSource = this.taskSource;
        try {
            com.google.android.gms.net.a_2.e(context);
            taskCompletionSource.setResult(null);
        } catch (Exception e) {
            taskCompletionSource.setException(e);
        }
    }
}
