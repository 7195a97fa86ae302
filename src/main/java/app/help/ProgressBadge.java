/*
 * Non-interactive counter badge: a white bar covering seventy percent of the badge width,
 * centered, with a centered counter label on top. resize derives every size from one width and
 * chooses a label style whose sample text fits the bar. setCounterText only changes the label
 * text.
 */
package app.help;

import app.core2.RendererHolder;
import app.core2.GameHub;
import app.core2.UiStyles;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

public class ProgressBadge extends Group {

    private final Image bar;
    private final Group container;
    private final Label counterLabel;

    private float barWidth = 0;

    public ProgressBadge() {

        container = new Group();
        addActor(container);
        bar = new Image(RendererHolder.getInstance().getBackWhiteTexture());
        bar.setZIndex(100);
        container.addActor(bar);

        counterLabel =  new Label("-/-", UiStyles.labelPlainStyle());
        counterLabel.setAlignment(Align.center);
        counterLabel.setZIndex(100);
        container.addActor(counterLabel);

        setTransform(false);
        setTouchable(Touchable.disabled);
    }


    /**
     * Tests the sample text "100/2" against the bar width, style by style, and returns the first
     * style that is narrower. If none fits, it falls back to the alternate style. barWidth must be
     * set before this is called.
     */
    private Label.LabelStyle getStyle() {

        // Use the first style whose sample text fits into the bar
        if (new Label("100/2", UiStyles.labelFontStyle()).getWidth() < barWidth) {
            return UiStyles.labelFontStyle();
        }

        if (new Label("100/2", UiStyles.labelFontStyle()).getWidth() < barWidth) {
            return UiStyles.labelFontStyle();
        }

        if (new Label("100/2", UiStyles.labelPlainStyle()).getWidth() < barWidth) {
            return UiStyles.labelPlainStyle();
        }

        return UiStyles.labelAltStyle();
    }

    public void resize(float width) {

        // Bar width is seventy percent of the given width. For example, 200 gives a bar of 140,
        // leaving 30 on each side.
        this.barWidth = width * .7F;
        counterLabel.setStyle(getStyle());

        // Set height from label height
        float height = counterLabel.getPrefHeight() + GameHub.sizeMultiplier;

        // Height is the label's preferred height plus GameHub.sizeMultiplier, so it depends on the
        // style chosen just above.
        setSize(width, height);
        this.setZIndex(1000);
        container.setWidth(width);
        container.setHeight(height);
        container.setPosition(0,0);

        bar.setSize(barWidth, height);
        counterLabel.setSize(barWidth, height);

        // Centers the bar horizontally, and the label takes the bar's x and width so the text
        // centers over the bar.
        bar.setPosition(0 + (getWidth() - barWidth)/2 , 0);
        counterLabel.setPosition(bar.getX(), 0);
    }

    public void setCounterText(String text) {

        counterLabel.setText(text);
    }
}
