// Stand-in for the AppLovin MAX SDK (com.applovin), not the real SDK: only the members the
// launcher and the ad managers call. No network, no ads: initialization calls back, no ad ever
// fills.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class AppLovinSdk {
    private static final String TAG = "AppLovinSdk";
    private static AppLovinSdk instance;

    private final Context context;
    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();

    private AppLovinSdk(Context context) {
        this.context = context;
    }

    /** One SDK per process; the first context given is kept (ad views are built with it). */
    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    /** The context ad views are built with; null before getInstance. */
    public static synchronized Context getContext() {
        return instance == null ? null : instance.context;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    /** Completes at once; the listener is called on the main thread, as the SDK does. */
    public void initialize(AppLovinSdkInitializationConfiguration configuration, SdkInitializationListener listener) {
        Log.i(TAG, "initialize (stand-in, no ads)");
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onSdkInitialized(new AppLovinSdkConfiguration());
            }
        });
    }

    /**
     * Only writes to the log, whereas the real SDK opens the mediation debugger screen.
     */
    public void showMediationDebugger() {
        Log.i(TAG, "showMediationDebugger (stand-in: nothing to show)");
    }

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }
}
