/*
 * Builds the TelemetryServiceClient for the ApiSpec in TelemetryClient and passes the looper,
 * settings and both listeners through unchanged.
 */
package telemetry;

import api.ApiSpec;

import internal.ClientSettings;
import internal.TelemetryOptions;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.internal.d_2;
import com.google.android.gms.common.api.internal.j_2;

final class TelemetryClientBuilder extends ApiSpec.ClientBuilder {

	TelemetryClientBuilder() {
	}

	@Override
	public final ApiSpec.Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object options, d_2 connectionCallbacks, j_2 connectionFailedListener) {
		// The options object must be a TelemetryOptions; any other type throws ClassCastException
		// here.
		TelemetryOptions telemetryClientSettings = (TelemetryOptions) options;
		return new TelemetryServiceClient(context, looper, clientSettings, telemetryClientSettings, connectionCallbacks, connectionFailedListener);
	}
}
