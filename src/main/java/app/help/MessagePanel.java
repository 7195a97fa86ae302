/*
 * Builds a top bar from a background region and one transparent return button whose caption
 * carries a status message and whose click calls onBack from MessageHost. layoutPanel sizes the
 * bar and pins it to the screen top, and setMessage changes the caption afterwards.
 */
package app.help;

import ui.MessageHost;

import ui.RunnableClickListener;

import app.core2.RendererHolder;
import app.core2.FontCache;
import app.core2.GameHub;

import com.badlogic.gdx.scenes.scene2d.Group;

/**
 * Top message panel that shows status text and a return button.
 */
public abstract class MessagePanel extends Group implements MessageHost {

    private String message = "";
    private final RegionWidget background;
    private final ToggleButton messageButton;

    protected MessagePanel() {
        background = new RegionWidget(RendererHolder.getInstance().getTopPanel());
        background.setZIndex(0);
        addActor(background);
        messageButton = new ToggleButton();
        messageButton.setBackgrounds(RendererHolder.getInstance().getTransparent(), RendererHolder.getInstance().getTransparent());
        messageButton.setIcons(RendererHolder.getInstance().getTopReturn(), RendererHolder.getInstance().getTopReturnPressed());
        messageButton.setCaption(message, FontCache.getMedium18Font());
        messageButton.setZIndex(100);
        messageButton.addListener(new RunnableClickListener(this::onBack));
        addActor(messageButton);
        setTransform(false);
    }

    public void layoutPanel() {
        // The panel is two pixels wider than the screen and the background starts at x -1, so it
        // overhangs by one pixel on each side; e.g. a screen width of 1080 gives a background from
        // -1 to 1081.
        setWidth(GameHub.screenWidth.intValue() + 2);
        setHeight(GameHub.orientationMargin + GameHub.getScreenPadding().getTop());
        // Pins the top edge to the screen top, with the height taken from the orientation margin
        // plus the top padding.
        setPosition(0, (int) (GameHub.screenHeight.intValue() - getHeight()));
        background.setPosition(-1, 0);
        background.setSize(getWidth(), getHeight());
        // Re-applies the stored message, so a layout pass keeps the text that setMessage set.
        messageButton.setCaption(message, FontCache.getMedium18Font());
        messageButton.setWidth(GameHub.screenWidth.intValue() / 2f);
        messageButton.setHeight(getHeight());
        messageButton.setMargins(GameHub.boardWidth + GameHub.sizeMultiplier, 0,
                (getHeight() - RendererHolder.getInstance().getTopReturn().getRegionHeight() - GameHub.getScreenPadding().getTop()) / 2, 0);
        messageButton.layout();
        messageButton.setPosition(0, 0);
    }

    public void setMessage(String message) {
        this.message = message;
        messageButton.setText(message);
        // Layout runs again because the caption's width follows the new text.
        messageButton.layout();
    }
}
