// Stand-in for the Play In-App Review library's review manager (the launcher names it d2.c_2),
// not the real library. There is no Play Store here, so the review service answers "not
// available": every task it returns has already failed, and a listener added to it is called at
// once.
package d2;

import android.app.Activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class c_2 {
    c_2() {
    }

    /** Requests the review info; the task fails because the review service is not available. */
    public Task<b_2> b() {
        return new FailedTask<>();
    }

    /** Launches the review flow; the task fails because the review service is not available. */
    public Task<Void> a(Activity activity, b_2 info) {
        return new FailedTask<>();
    }

    /** A task that has completed with a failure. */
    private static final class FailedTask<T> extends Task<T> {
        @Override
        public boolean isSuccessful() {
            return false;
        }

        @Override
        public T getResult() {
            throw new IllegalStateException("Review service not available");
        }

        @Override
        public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
            // Calls the listener at once on the calling thread, before returning, whereas the real
            // Task posts it to the main thread.
            listener.onComplete(this);
            return this;
        }
    }
}
