/*
 * Reports whether the app runs as an instant app, asking PackageManager on API 26 and later and
 * otherwise probing for an instant-apps runtime class. The answer is cached per application
 * context.
 */
package app.packages;


import android.content.Context;

public class InstantAppDetector {
    private static Context cachedAppContext;
    private static Boolean cachedInstantResult;

    public static synchronized boolean isInstantApp2(Context context) {
        Context appContext = context.getApplicationContext();
        // The cached answer is reused only for the same application Context object, and a
        // different one triggers a fresh check.
        if (cachedAppContext != null && cachedInstantResult != null && cachedAppContext == appContext) {
            return cachedInstantResult;
        }
        cachedInstantResult = null;
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            cachedInstantResult = appContext.getPackageManager().isInstantApp();
        } else {
            try {
                context.getClassLoader().loadClass("com.google.android.instantapps.supervisor.InstantAppsRuntime");
                cachedInstantResult = true;
            } catch (ClassNotFoundException unused) {
                cachedInstantResult = false;
            }
        }
        cachedAppContext = appContext;
        return cachedInstantResult;
    }
}
