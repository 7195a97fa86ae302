/*
 * Draws a texture region at its native pixel size, centered inside the widget's bounds, with the
 * widget color as a tint and the parent alpha applied. Resizing the widget moves the image but
 * does not stretch it.
 */
package app.help;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;

public class FixedRegionWidget extends Widget {

    private final TextureRegion region;
    private final float regionHeight;
    private final float regionWidth;

    public FixedRegionWidget(TextureRegion region) {
        this.region = region;
        setSize(region.getRegionWidth(), region.getRegionHeight());
        // The region size is captured once at construction, and draw uses these values rather than
        // the widget size.
        regionHeight = region.getRegionHeight();
        regionWidth = region.getRegionWidth();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        Color c = getColor();
        // Multiplying by parentAlpha lets fades on parent groups reach this widget.
        batch.setColor(c.r, c.g, c.b, c.a * parentAlpha);
        batch.draw(region,
                getX() + (getWidth()  - regionWidth) / 2f,
                getY() + (getHeight() - regionHeight) / 2f,
                getOriginX(), getOriginY(), regionWidth, regionHeight,
                getScaleX(), getScaleY(), getRotation());
    }
}
