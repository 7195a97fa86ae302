/*
 * Hands out one shared PackageQuery, created lazily on the first obtain call.
 */
package app.packages;

import android.content.Context;

public class PackageQueryHolder {
    private static final PackageQueryHolder sharedInstance = new PackageQueryHolder();
    private PackageQuery packageQuery = null;

    public static PackageQuery obtain(Context context) {
        return sharedInstance.createPackageQuery(context);
    }

    public final synchronized PackageQuery createPackageQuery(Context context) {
        // Only the first caller's context is used and later ones are ignored. Its application
        // context is preferred when non-null, with the passed context kept only as a fallback.
        if (this.packageQuery == null) {
            Context applicationContext = context;
            if (context.getApplicationContext() != null) {
                applicationContext = context.getApplicationContext();
            }
            this.packageQuery = new PackageQuery(applicationContext);
        }
        return this.packageQuery;
    }
}
