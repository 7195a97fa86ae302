package app.bootstrap;

import android.content.Context;

/**
 * Static entry point that delegates to a shared {@link SdkCore}.
 */
public final class SdkBootstrap {
    private static SdkCore core = new SdkCore();

    public static void initialize(Context context) {
        // Only the application context is handed on, so the shared core never keeps an Activity.
        core.initialize(context.getApplicationContext());
    }

    public static String getVersion() {
        return core.getVersion();
    }

    public static boolean isInitialized() {
        return core.isInitialized();
    }
}
