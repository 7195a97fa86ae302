/*
 * Returns a new Android HardwareRenderer on each call.
 */
package app.render;

import android.graphics.HardwareRenderer;

public final class HardwareRendererFactory {
    public static HardwareRenderer createHardwareRenderer() {
        return new HardwareRenderer();
    }
}
