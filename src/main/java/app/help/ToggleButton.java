/*
 * Two-state button built from a background, an optional icon and an optional caption. The setters
 * only store configuration; layout discards all children and rebuilds them from the checked state,
 * and toggle flips that state and lays out again. The caller sizes the button unless autoWidth is
 * on, sets the backgrounds, then calls layout. Checked state uses the on background, the active
 * icon and the shadow-colored caption; unchecked uses the off versions and the cream caption.
 */
package app.help;

import app.core2.GameHub;
import app.core2.UiStyles;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

public class ToggleButton extends Group {

    /**
     * Built by setCaption. Any layout that shows text needs setCaption to have been called first
     * so these styles exist.
     */
    private Label.LabelStyle onLabelStyle;
    private Label.LabelStyle offLabelStyle;

    private Boolean checked = false;
    private TextureRegion offRegion = null;
    private TextureRegion onRegion = null;

    private String text = "";
    private TextureRegion iconRegion  = null;
    private TextureRegion activeIconRegion = null;

    /**
     * These flags, set by setIcons, setCaption and setText, choose which branch layout takes.
     */
    private boolean hasIcon = false;
    private boolean hasText = false;
    private boolean autoWidth = false;
    private boolean stackVertical = false;

    private RegionWidget iconWidget = null;
    private Label label = null;

    /**
     * A non-zero margin anchors the content to that edge, and zero means unset. Left wins over
     * right, bottom wins over top, and all zero centers the content.
     */
    private float marginLeft = 0;
    private float marginRight = 0;
    private float marginBottom = 0;
    private float marginTop = 0;

    public void toggle() {

        checked = !checked;
        layout();
    }

    public void layout() {

        Actor background;
        // Each call creates fresh background, icon and label widgets, so the label and iconWidget
        // fields always point at the newest ones.
        this.clearChildren();
        if (checked) {
            background = new RegionWidget(onRegion);
            if (hasIcon) {
                iconWidget = new RegionWidget(activeIconRegion);
                // Sized from the unchecked icon region, so both icons display at the same size.
                iconWidget.setSize(iconRegion.getRegionWidth(), iconRegion.getRegionHeight());
                addActor(iconWidget);
            }
            if (hasText) {
                label = new Label(text, onLabelStyle);
                label.setAlignment(Align.left);
                addActor(label);
            }
        } else {
            background = new RegionWidget(offRegion);
            if (hasIcon) {
                iconWidget = new RegionWidget(iconRegion);
                iconWidget.setSize(iconRegion.getRegionWidth(), iconRegion.getRegionHeight());
                addActor(iconWidget);
            }
            if (hasText) {

                label = new Label(text, offLabelStyle);
                label.setAlignment(Align.left);
                addActor(label);

            }
        }
        // Only the width adapts; height is left as set. Text only uses the label width, icon only
        // uses the icon width, and icon beside text uses label plus sizeMultiplier plus icon.
        // Stacked uses the label width.
        if (autoWidth) {
            if (hasText) {
                if(hasIcon) {
                    if (stackVertical) {
                        this.setWidth(label.getWidth());
                    } else {
                        this.setWidth(label.getWidth() + GameHub.sizeMultiplier + iconWidget.getWidth());
                    }
                } else {
                    this.setWidth(label.getWidth());
                }
            } else {
                this.setWidth(iconWidget.getWidth());
            }
        }

        background.setPosition(0, 0);
        // The background stretches to the current size. Z-index 0 puts it below the icon and
        // label, which were added earlier.
        background.setSize(getWidth(), getHeight());
        addActor(background);
        background.setZIndex(0);
        if (hasIcon && !hasText) {
            iconWidget.setSize(iconRegion.getRegionWidth(), iconRegion.getRegionHeight());
            if (marginLeft != 0) {
                iconWidget.setX(marginLeft);
            } else if (marginRight != 0){
                iconWidget.setX(getWidth() - marginRight - iconWidget.getWidth());
            } else {
                // Centered and cast to whole pixels. For example, width 100 with a 40 px icon
                // gives x = 30.
                iconWidget.setX((int) ((getWidth() - iconRegion.getRegionWidth()) / 2f));
            }

            if (marginBottom != 0) {
                iconWidget.setY(marginBottom);
            } else if (marginTop != 0){
                iconWidget.setY(getHeight() - marginTop - iconWidget.getHeight());
            } else {
                iconWidget.setY((int) ((getHeight() - iconRegion.getRegionHeight()) / 2f));
            }
        } else if(!hasIcon && hasText) {
            label.setHeight(label.getPrefHeight());
            label.setWidth(label.getPrefWidth());

            if (marginLeft != 0) {
                label.setX(marginLeft);
            } else if (marginRight != 0){
                label.setX(getWidth() - marginRight - label.getWidth());
            } else {
                label.setX((int) ((getWidth() - label.getWidth()) / 2f));
            }

            if (marginBottom != 0) {
                label.setY(marginBottom);
            } else if (marginTop != 0){
                label.setY(getHeight() - marginTop - label.getHeight());
            } else {
                label.setY((int) ((getHeight() - label.getHeight()) / 2f));
            }

            label.setZIndex(100);
        } else if (hasIcon) {
            // Splits the leftover height into three equal gaps: below the label, between the label
            // and icon, and above the icon. For example, height 100 with a 20 px label and 50 px
            // icon gives gaps of 10, the label at y 10 and the icon at y 40.
            if (stackVertical) {
                label.setHeight(label.getPrefHeight());
                iconWidget.setSize(iconRegion.getRegionWidth(), iconRegion.getRegionHeight());
                float space_between = (getHeight() - label.getHeight() - iconWidget.getHeight())/3f;
                iconWidget.setPosition((int) ((getWidth() - iconWidget.getWidth()) / 2f), (int) (label.getHeight() + 2 * space_between ));
                label.setPosition((int) ((getWidth() - label.getWidth()) / 2f), (int) (space_between));

            } else {
                iconWidget.setSize(iconRegion.getRegionWidth(), iconRegion.getRegionHeight());
                if (marginLeft != 0) {
                    iconWidget.setX(marginLeft);
                } else if (marginRight != 0){
                    // With a right margin, the icon is placed so that the icon, the label and two
                    // sizeMultiplier gaps together end marginRight from the right edge.
                    iconWidget.setX(getWidth() - marginRight - iconWidget.getWidth() - label.getWidth() - (2 *GameHub.sizeMultiplier));
                } else {
                    iconWidget.setX(0);
                }

                if (marginBottom != 0) {
                    iconWidget.setY(marginBottom);
                } else if (marginTop != 0){
                    iconWidget.setY(getHeight() - marginTop - iconWidget.getHeight());
                } else {
                    iconWidget.setY((int) ((getHeight() - iconRegion.getRegionHeight()) / 2f));
                }
                label.setHeight(label.getPrefHeight());
                // The label sits sizeMultiplier to the right of the icon and is vertically
                // centered on it.
                label.setPosition((int) (iconWidget.getRight() + GameHub.sizeMultiplier), iconWidget.getY() + (iconWidget.getHeight() - label.getHeight())  / 2f);
            }

            label.setZIndex(100);
        }
    }

    public void setAutoWidth(boolean autoWidth) {
        this.autoWidth = autoWidth;
    }

    public void setMargins(float left, float right, float bottom, float top) {
        marginLeft = left;
        marginRight = right;
        marginBottom = bottom;
        marginTop = top;
    }

    /**
     * Both icons take effect at the next layout call.
     */
    public void setIcons(TextureRegion icon, TextureRegion active_icon){

        hasIcon = true;
        iconRegion = icon;
        activeIconRegion = active_icon;
    }

    public void setCaption(String text, BitmapFont bitmapFont){

        hasText = true;
        this.text = text;
        offLabelStyle = new Label.LabelStyle(bitmapFont, UiStyles.creamColor);
        onLabelStyle = new Label.LabelStyle(bitmapFont, UiStyles.shadowColor);
    }

    void setStackVertical(boolean value){
        stackVertical = value;
    }

    public void setBackgrounds(TextureRegion offRegion, TextureRegion onRegion){

        this.offRegion = offRegion;
        this.onRegion = onRegion;
    }

    /**
     * An empty string hides the caption. The styles still come from setCaption.
     */
    public void setText(String text) {
        this.text = text;
        this.hasText = !text.equals("");
    }
}
