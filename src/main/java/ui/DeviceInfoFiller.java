package ui;

import app.core2.ScreenPadding;

/**
 * Fills in what the device knows about the screen.
 */
public interface DeviceInfoFiller {
    /** Writes the safe-area insets (left, right, top, bottom) into padding. */
    void applyPadding(ScreenPadding padding);
}
