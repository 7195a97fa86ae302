/*
 * Starts the in-app review flow and fetches review info through the client. launchReviewFlow wraps
 * the confirmation intent in an Intent for PlayCoreDialogWrapperActivity and passes along the
 * caller's window system-UI visibility. It also hands over a LaunchResultReceiver, whose task
 * completes when that activity reports back. A no-op ReviewInfo skips the launch and returns an
 * already completed task.
 */
package review;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;

@SuppressLint({"RestrictedApi"})
public final class ReviewManager implements ReviewFlow {
  private final ReviewClient client;
  private final Handler handler;

  ReviewManager(ReviewClient client) {
    // The receiver's callbacks run on the main thread through this Handler.
    this.handler = new Handler(Looper.getMainLooper());
    this.client = client;
  }

  @Override
  public final Task<Void> launchReviewFlow(final Activity activity, final ReviewInfoBase reviewInfo) {
      if (reviewInfo.isNoOp()) {
        return Tasks.forResult(null);
      }

    Intent intent = new Intent(activity, PlayCoreDialogWrapperActivity.class);
    intent.putExtra("confirmation_intent", reviewInfo.getPendingIntent());
    intent.putExtra("window_flags", activity.getWindow().getDecorView().getWindowSystemUiVisibility());
    TaskCompletionSource completionSource = new TaskCompletionSource();
    Handler handler = this.handler;
    intent.putExtra("result_receiver", new LaunchResultReceiver(this, handler, completionSource));
    activity.startActivity(intent);
    return completionSource.getTask();
  }

  @Override
  public final Task<ReviewInfoBase> requestReviewInfo() {
    return this.client.requestInfo();
  }
}
