/*
 * Performs the remote call behind TelemetryClient.log: it hands the stored payload to the
 * TelemetryService of a TelemetryServiceClient, then completes the caller's task.
 */
package telemetry;

import internal.TelemetryPayload;

import android.os.RemoteException;

import com.google.android.gms.common.api.internal.k_2;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Describes how the RPC call to {@link TelemetryService} is made.
 */
public final class TelemetryRequestCallback
	implements k_2 {

	public final TelemetryPayload request;

	public TelemetryRequestCallback(TelemetryPayload request) {
		this.request = request;
	}

	@Override
	public final void a(Object object, Object object2) throws RemoteException {
		TelemetryServiceClient client = (TelemetryServiceClient) object;
		TaskCompletionSource taskCompletionSource = (TaskCompletionSource) object2;
		int clientVersion = TelemetryClient.version;
		((TelemetryService) client.getService()).sendRequest(this.request);
		taskCompletionSource.setResult(null);
	}
}
