package app.ipc;

import android.app.PendingIntent;
import android.os.Build;

/**
 * Provides PendingIntent flags appropriate for API versions.
 */
public final class PendingIntentFlags {

  /**
   * FLAG_IMMUTABLE exists only from API 23 (M); older versions get no flag.
   */
  public static final int pendingIntentFlags =
      Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
          ? PendingIntent.FLAG_IMMUTABLE : 0;
}
