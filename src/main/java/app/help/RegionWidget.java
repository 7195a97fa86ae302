/*
 * Widget that stretches a texture region over its current bounds, applying the widget color,
 * parent alpha, origin, scale and rotation. It starts out at the region's pixel size.
 */
package app.help;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;

public class RegionWidget extends Widget {

    private TextureRegion region;

    public RegionWidget(TextureRegion region) {
        this.region = region;
        setSize(region.getRegionWidth(), region.getRegionHeight());
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        Color c = getColor();
        batch.setColor(c.r, c.g, c.b, c.a * parentAlpha);
        // The region is drawn at getWidth and getHeight, so any size set from outside stretches
        // the image.
        batch.draw(region, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
    }

    /**
     * Resets the size to the current region's native pixel size, for example after setRegion.
     */
    void resize() {
        setSize(region.getRegionWidth(), region.getRegionHeight());
    }

    /**
     * Keeps the current size; resize() adopts the new region's getRegionWidth() and
     * getRegionHeight() as width and height.
     */
    public void setRegion(TextureRegion region) {
        this.region = region;
    }
}
