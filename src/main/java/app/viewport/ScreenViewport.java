/*
 * Matches world units to screen pixels: update covers the whole screen and sets the world size to
 * the screen size times scale, which stays 1.0, so a 1080 by 1920 screen gives a 1080 by 1920
 * world.
 */
package app.viewport;

import gdx.DefaultStage;
import gdx.Stage;

public class ScreenViewport extends Viewport {
    private float scale = 1.0F;

    public ScreenViewport() {
        this(new DefaultStage());
    }

    public ScreenViewport(Stage camera) {
        setStage(camera);
    }

    @Override
    public void update(int i, int i2, boolean centerCamera) {
        setScreenBounds(0, 0, i, i2);
        float f = this.scale;
        setWorldSize(i * f, i2 * f);
        apply(centerCamera);
    }
}
