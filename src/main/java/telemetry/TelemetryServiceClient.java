/*
 * Binds to the telemetry service over Android Binder on behalf of TelemetryClient. It supplies
 * what the ServiceClient base class asks for: service descriptor, start action, minimum version,
 * request extras from TelemetryOptions and the feature list. It also turns the connected binder
 * into the TelemetryService that TelemetryRequestCallback calls.
 */
package telemetry;

import common.ApiFeature;

import features.TelemetryFeatures;

import internal.ClientSettings;
import internal.ServiceClient;
import internal.TelemetryOptions;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.api.internal.d_2;
import com.google.android.gms.common.api.internal.j_2;

/**
 * Client created to communicate with {@link TelemetryService}.
 */
public final class TelemetryServiceClient extends ServiceClient {

	private final TelemetryOptions options;

	public TelemetryServiceClient(Context context, Looper looper, ClientSettings googleApiClient,
								  TelemetryOptions telemetryClientSettings, d_2 connectionStatusListener,
								  j_2 connectionErrorListener) {
		super(context, looper, 270, googleApiClient, connectionStatusListener, connectionErrorListener);
		this.options = telemetryClientSettings;
	}

	@Override
	public final int getMinApkVersion() {
		return 203400000;
	}

	@Override
	protected final IInterface createServiceInterface(IBinder binder) {
		TelemetryService telemetryService = null;
		if (binder == null) {
			return null;
		}
		// A binder from the same process returns its local implementation, which is used directly
		// if it is a TelemetryService; otherwise the binder is wrapped in a new TelemetryService.
		// This descriptor must match the one from getServiceDescriptor.
		IInterface iInterface = binder.queryLocalInterface("com.google.android.gms.common.internal.service.IClientTelemetryService");
		if (iInterface instanceof TelemetryService) {
			telemetryService = (TelemetryService) iInterface;
		} else {
			telemetryService = new TelemetryService(binder);
		}
		return telemetryService;
	}

	@Override
	protected final String getServiceDescriptor() {
		return "com.google.android.gms.common.internal.service.IClientTelemetryService";
	}

	@Override
	protected final String getStartServiceAction() {
		return "com.google.android.gms.common.telemetry.service.START";
	}

	@Override
	protected final Bundle getServiceRequestExtras() {
		// The TelemetryOptions given at construction supply the extras sent with the service
		// request.
		return options.toBundle();
	}

	@Override
	protected final boolean usesDynamicLookup() {
		return true;
	}

	@Override
	public final ApiFeature[] getApiFeatures() {
		return TelemetryFeatures.API_FEATURES;
	}
}
