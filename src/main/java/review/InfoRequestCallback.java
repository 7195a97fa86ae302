/*
 * Completes a pending review-info request on the client's service and logs the callback. The
 * service step is skipped when client.service is null.
 */
package review;

import android.os.Bundle;
import android.os.RemoteException;

import com.google.android.gms.tasks.TaskCompletionSource;

import internal.Logger;
import internal.ReviewCallbackBase;
import internal.ReviewService;

class InfoRequestCallback extends ReviewCallbackBase {
  final ReviewClient client;
  final Logger logger;
  final TaskCompletionSource completionSource;

  InfoRequestCallback(ReviewClient client, Logger logger, TaskCompletionSource completionSource) {
    this.client = client;
    this.logger = logger;
    this.completionSource = completionSource;
  }

  @Override
  public void onGetReviewInfo(Bundle data) throws RemoteException {
    // client.service is read once into a local, so the null check and the call use the same
    // reference.
    ReviewService service = this.client.service;
    if (service != null) {
      service.completeRequest(this.completionSource);
    }
    this.logger.log("onGetLaunchReviewFlowInfo");
  }
}
