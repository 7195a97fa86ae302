/*
 * Keeps a one-time initialized flag. The first initialize call with a non-null context starts the
 * build config, session registry, device info, bounds, screen info, state observer and lifecycle
 * tracker, in that order.
 */
package app.bootstrap;

import android.content.Context;

import tracking.StateObserver;
import tracking.BuildConfig;

import util.ScreenInfo;
import util.BoundsJson;
import util.Checks;

class SdkCore {
    private boolean initialized;

    private void requireApplicationContext(final Context context) {
        Checks.notNull(context, "Application Context cannot be null");
    }

    String getVersion() {
        return "1.4.9-Unity3d";
    }

    void initialize(final Context context) {
        requireApplicationContext(context);

        if (isInitialized()) {
            return;
        }

        // The flag is set before the component inits run, so any later call returns at the check
        // above, even if one of them threw.
        setInitialized(true);

        BuildConfig.getInstance().init(context);
        tracking.SessionRegistry.getInstance().init(context);
        util.DeviceInfo.init(context);
        BoundsJson.init(context);
        ScreenInfo.init(context);
        StateObserver.getInstance().init(context);
        tracking.LifecycleTracker.getInstance().init(context);
    }

    void setInitialized(final boolean initialized) {
        this.initialized = initialized;
    }

    boolean isInitialized() {
        return initialized;
    }
}
