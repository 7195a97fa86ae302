/*
 * Builds a fixed top bar for a controls screen from a background region and two transparent toggle
 * buttons. The left button shows the return icon and calls onBack, and the right button shows the
 * controls icon and calls onHelp; both callbacks come through ControlsHost. The constructor only
 * creates and wires the children, and layoutPanel gives them their sizes and positions.
 */
package app.help;

import ui.ControlsHost;

import ui.RunnableClickListener;

import app.core2.RendererHolder;
import app.core2.FontCache;
import app.core2.GameHub;

import com.badlogic.gdx.scenes.scene2d.Group;

/**
 * Top panel for controls screens that keeps a back button and localized controls label.
 */
public abstract class ControlsPanel extends Group implements ControlsHost {

    private final RegionWidget background;
    private final ToggleButton textButton;
    private final ToggleButton controlsButton;
    /**
     * Starts empty, so the return button has no caption until setTitle is called.
     */
    private String title = "";

    protected ControlsPanel() {
        background = new RegionWidget(RendererHolder.getInstance().getTopPanel());
        background.setZIndex(0);
        addActor(background);
        textButton = new ToggleButton();
        textButton.setBackgrounds(RendererHolder.getInstance().getTransparent(), RendererHolder.getInstance().getTransparent());
        textButton.setIcons(RendererHolder.getInstance().getTopReturn(), RendererHolder.getInstance().getTopReturnPressed());
        textButton.setCaption(title, FontCache.getMedium18Font());
        textButton.setZIndex(100);
        textButton.addListener(new RunnableClickListener(this::onBack));
        addActor(textButton);
        controlsButton = new ToggleButton();
        controlsButton.setBackgrounds(RendererHolder.getInstance().getTransparent(), RendererHolder.getInstance().getTransparent());
        controlsButton.setIcons(RendererHolder.getInstance().getTopControls(), RendererHolder.getInstance().getTopControlsPressed());
        controlsButton.setCaption(GameHub.getString("CONTROLS"), FontCache.getMedium18Font());
        controlsButton.setZIndex(100);
        controlsButton.addListener(new RunnableClickListener(this::onHelp));
        addActor(controlsButton);
        setTransform(false);
    }

    public void layoutPanel() {
        // The localized caption is read again on every layout, so a language change shows up
        // without rebuilding the panel.
        controlsButton.setText(GameHub.getString("CONTROLS"));
        setWidth(GameHub.screenWidth.intValue());
        // The height is the orientation margin plus the top padding, and the panel's top edge is
        // pinned to the screen top; e.g. screen 1920 and height 140 give y 1780.
        setHeight(GameHub.orientationMargin + GameHub.getScreenPadding().getTop());
        background.setPosition(0, 0);
        background.setSize(getWidth(), getHeight());
        setPosition(0, (int) (GameHub.screenHeight.intValue() - getHeight()));
        // Each button takes half the screen width less one size multiplier, e.g. 1080 and 12 give
        // 528.
        textButton.setWidth(GameHub.screenWidth.intValue() / 2f - GameHub.sizeMultiplier);
        textButton.setHeight(getHeight());
        // The third margin is half the height left after the return icon and the top padding, e.g.
        // (140 - 48 - 40) / 2 = 26.
        textButton.setMargins(GameHub.boardWidth + GameHub.sizeMultiplier, 0,
                (getHeight() - RendererHolder.getInstance().getTopReturn().getRegionHeight() - GameHub.getScreenPadding().getTop()) / 2, 0);
        textButton.layout();
        textButton.setPosition(0, 0);
        controlsButton.setWidth(GameHub.screenWidth.intValue() / 2f - GameHub.sizeMultiplier);
        controlsButton.setHeight(textButton.getHeight());
        controlsButton.setMargins(0, GameHub.sizeMultiplier + GameHub.getScreenPadding().getRight(),
                (getHeight() - RendererHolder.getInstance().getTopReturn().getRegionHeight() - GameHub.getScreenPadding().getTop()) / 2, 0);
        controlsButton.layout();
        // Right-aligns the controls button by taking its laid-out width off the screen width.
        controlsButton.setPosition(GameHub.screenWidth.intValue() - controlsButton.getWidth(), 0);
    }

    public void setTitle(String title) {
        this.title = title;
        textButton.setText(title);
        // Layout runs again because the caption's width changes with the new text.
        textButton.layout();
    }
}
