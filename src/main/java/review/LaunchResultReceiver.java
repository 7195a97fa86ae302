/*
 * Completes a review-flow task with null on any result, ignoring the result code and data.
 * Callbacks arrive on the Handler passed to the constructor.
 */
package review;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.google.android.gms.tasks.TaskCompletionSource;

final class LaunchResultReceiver extends ResultReceiver {
  final TaskCompletionSource completionSource;

  LaunchResultReceiver(ReviewManager manager, Handler handler, TaskCompletionSource completionSource) {
    super(handler);
    this.completionSource = completionSource;
  }

  @Override
  public final void onReceiveResult(int resultCode, Bundle resultData) {
    this.completionSource.trySetResult(null);
  }
}
