package app.help;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.k_2;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;

/**
 * Draws its region stretched to the widget's current bounds, tinted by the actor colour and faded
 * by parentAlpha.
 */
public class RegionWidget extends Widget {

    private k_2 region;

    public RegionWidget(k_2 region) {
        this.region = region;
        setSize(region.c(), region.b());
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        Color c = getColor();
        batch.setColor(c.r, c.g, c.b, c.a * parentAlpha);
        batch.draw(region, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
    }

    void resize() {
        setSize(region.c(), region.b());
    }

    /**
     * Keeps the current size; resize() adopts the new region's c() and b() as width and height.
     */
    public void setRegion(k_2 region) {
        this.region = region;
    }
}
