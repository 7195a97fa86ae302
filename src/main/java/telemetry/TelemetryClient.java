/*
 * Submits telemetry payloads through the client API framework. A static ApiSpec ties the name
 * "ClientTelemetry.API" to TelemetryClientBuilder and a client key. log wraps each payload in a
 * TelemetryRequestCallback, which sends it through a TelemetryServiceClient, and returns the
 * resulting Task.
 */
package telemetry;

import api.ApiClient;
import api.ApiSpec;

import features.TelemetryFeatures;

import internal.TelemetryLogger;
import internal.TelemetryOptions;
import internal.TelemetryPayload;

import android.content.Context;

import com.google.android.gms.common.api.internal.m_2;
import com.google.android.gms.tasks.Task;

/** 
 * Client for logging telemetry data.
 */
public final class TelemetryClient extends ApiClient implements TelemetryLogger {

	public static final int version = 0;

	private static final ApiSpec.ClientKey clientKey =
		new ApiSpec.ClientKey<>();

	private static final ApiSpec.ClientBuilder clientBuilder =
		new TelemetryClientBuilder();

	private static final ApiSpec api =
		new ApiSpec<>("ClientTelemetry.API", clientBuilder, clientKey);

	public TelemetryClient(Context context, TelemetryOptions telemetryClientSettings) {
		super(context, api, telemetryClientSettings, ApiClient.Settings.DEFAULT);
	}

	@Override
	public final Task<Void> log(TelemetryPayload request) {
		// The builder receives CALL_FEATURES, false and the callback holding the payload, and its
		// built result is passed to submitCall.
		m_2.a_2 builder = m_2.a();
		builder.d(TelemetryFeatures.CALL_FEATURES);
		builder.c(false);
		builder.b(new TelemetryRequestCallback(request));
		return submitCall(builder.a());
	}
}
