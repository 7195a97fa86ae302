package ui;

/**
 * What the device reserves on screen for itself.
 */
public interface DeviceBridge {
    /** Height in pixels kept free for the banner; 0 when no banner is shown. */
    int getBannerHeight();
}
