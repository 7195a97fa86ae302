/*
 * Turns a review-info reply bundle into a ReviewInfo and completes the caller's task with it.
 */
package review;

import android.app.PendingIntent;
import android.os.Bundle;
import android.os.RemoteException;

import com.google.android.gms.tasks.TaskCompletionSource;

import internal.Logger;

final class InfoRequestCallbackImpl extends InfoRequestCallback {
  InfoRequestCallbackImpl(ReviewClient client, TaskCompletionSource completionSource, String appPackage) {
    super(client, new Logger("OnRequestInstallCallback"), completionSource);
  }

  @Override
  public final void onGetReviewInfo(Bundle data) throws RemoteException {
    // The base handling runs first. A bundle without confirmation_intent makes the ReviewInfo
    // constructor throw NullPointerException, so trySetResult is then never reached.
    super.onGetReviewInfo(data);
    PendingIntent pendingIntent = (PendingIntent) data.get("confirmation_intent");
    boolean isNoOp = data.getBoolean("is_review_no_op");
    ReviewInfo reviewInfo = new ReviewInfo(pendingIntent, isNoOp);
    this.completionSource.trySetResult(reviewInfo);
  }
}
