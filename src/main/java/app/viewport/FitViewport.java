/*
 * Fits a fixed world size inside the screen by scaling and centering it. update asks the Scaling
 * for the scaled size of the world at the given screen size, rounds it, sets the screen bounds and
 * applies the stage.
 */
package app.viewport;

import gdx.Stage;
import math.Point;
import utils.Scaling;

public class FitViewport extends Viewport {
    private Scaling camera;

    public FitViewport(Scaling fitScaling, float minWorldWidth, float minWorldHeight, Stage camera) {
        this.camera = fitScaling;
        setWorldSize(minWorldWidth, minWorldHeight);
        setStage(camera);
    }

    @Override
    public void update(int i, int i2, boolean centerCamera) {
        Point calculateScaledSize = this.camera.apply(getWorldWidth(), getWorldHeight(), i, i2);
        int round = Math.round(calculateScaledSize.x);
        int round2 = Math.round(calculateScaledSize.y);
        // The first two arguments split the unused space evenly on both sides: if the scaling
        // yields 800 by 480 on a 1000 by 480 screen, they are 100 and 0.
        setScreenBounds((i - round) / 2, (i2 - round2) / 2, round, round2);
        apply(centerCamera);
    }
}
