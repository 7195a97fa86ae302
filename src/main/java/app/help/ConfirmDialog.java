/*
 * Full-screen yes/no prompt built as a scene2d Group: a gray backdrop sized to the screen and a
 * centered content group holding a white frame, a wrapped message label and two buttons.
 * showMessage stores the text, lays everything out from GameHub screen metrics and restarts the
 * fade, leaving the buttons inert until the fade-in callback enables them. Button taps reach
 * onConfirm or onCancel only while inputEnabled is true. playIntro disables input, fades content
 * and backdrop out, and from the fade-out callback re-enables input and runs the caller's
 * operation.
 */
package app.help;

import ui.ClickHandler;
import ui.GameCallback;

import app.core2.CardAnimations;
import app.core2.RendererHolder;
import app.core2.GameHub;
import app.core2.SolitaireHelper;
import app.core2.UiStyles;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

public abstract class ConfirmDialog extends Group implements ClickHandler {
    /**
     * Shared gate for both button listeners; it starts false, so taps before the first fade
     * callback are dropped rather than queued.
     */
    private boolean inputEnabled = false;
    private final RegionWidget background = new RegionWidget(RendererHolder.getInstance().getGrayTransparent());
    private final Group content;
    private final Image frame;
    private final TextButton yesButton;
    private final TextButton noButton;
    private final Label messageLabel;

    protected ConfirmDialog() {
        // add background
        addActor(background);

        // add content
        content = new Group();
        addActor(content);

        frame = new Image(RendererHolder.getInstance().getBackWhite());
        frame.setZIndex(100);
        content.addActor(frame);

        yesButton = new TextButton(GameHub.getString("BTN_YES"), UiStyles.textButtonStyle());
        yesButton.setTransform(true);
        yesButton.setZIndex(1000);
        yesButton.addListener(new ClickListener() {
                                     @Override
                                     public void clicked(InputEvent event, float x, float y) {
                                         if (inputEnabled)
                                             onConfirm();
                                     }
                                 }
        );
        content.addActor(yesButton);

        noButton = new TextButton(GameHub.getString("BTN_NO"), UiStyles.textButtonStyle());
        noButton.setTransform(true);
        noButton.setZIndex(1000);
        noButton.addListener(new ClickListener() {
                                    @Override
                                    public void clicked(InputEvent event, float x, float y) {
                                        if (inputEnabled)
                                            onCancel();
                                    }
                                }
        );
        content.addActor(noButton);

        messageLabel = new Label("", UiStyles.labelFontStyle());
        messageLabel.setAlignment(Align.center);
        messageLabel.setWrap(true);
        content.addActor(messageLabel);

        setTransform(false);
    }

    /**
     * Fade-out callback target: input is switched back on before the caller's operation runs, so
     * that operation starts with the flag already true.
     */
    private void acceptAndRun(GameCallback op) {
        inputEnabled = true;
        op.run();
    }

    private void enableInput() {
        inputEnabled = true;
    }

    /**
     * Input is cleared first, and enableInput, handed to fadeInThen on content, is the only step
     * here that sets it again, so every relayout or new message makes the buttons wait for that
     * callback.
     */
    private void prepareInteraction() {
        inputEnabled = false;
        CardAnimations.fadeOutInstant(content);
        CardAnimations.fadeOutInstant(background);

        final ConfirmDialog self = this;
        CardAnimations.fadeInThen(content, self::enableInput);
        CardAnimations.fadeIn(background);
    }

    public void playIntro(GameCallback acceptOp) {
        inputEnabled = false;
        final ConfirmDialog self = this;

        CardAnimations.fadeOutThen(content, () -> self.acceptAndRun(acceptOp));
        CardAnimations.fadeOut(background);
    }

    public void layoutDialog() {
        setSize(GameHub.screenWidth, GameHub.screenHeight);
        setPosition(0.0f, 0.0f);
        setZIndex(1000);

        background.setWidth(GameHub.screenWidth);
        background.setHeight(GameHub.screenHeight);
        background.setPosition(0.0f, 0.0f);

        // Portrait takes 5/6 of the screen width and landscape half, raised to at least four
        // button units plus 6 sizeMultiplier so both buttons fit; e.g. landscape width 600,
        // gridScaleLarge 80, sizeMultiplier 10 gives 300, raised to 320 + 60 = 380.
        float contentWidth = SolitaireHelper.isPortrait() ? GameHub.screenWidth * 5.0f / 6.0f : GameHub.screenWidth / 2.0f;
        final float unitSize = GameHub.gridScaleLarge;
        final float unitWidth = unitSize * 2;
        final float doubleUnitWidth = unitWidth * 2.0f;

        contentWidth = contentWidth < doubleUnitWidth + (6 * GameHub.sizeMultiplier) ? doubleUnitWidth + (6 * GameHub.sizeMultiplier): contentWidth;
        content.setWidth(contentWidth);

        // The width is set before the preferred height is read because a wrapped label's preferred
        // height depends on its width.
        messageLabel.setWidth(content.getWidth() - (2 * GameHub.sizeMultiplier));
        messageLabel.setHeight(messageLabel.getPrefHeight());

        // One button row plus 6 sizeMultiplier plus the label, floored at a third of the screen
        // height in portrait or half in landscape.
        float contentHeight = unitSize + (6 * GameHub.sizeMultiplier) + messageLabel.getHeight();
        if (SolitaireHelper.isPortrait()) {
            contentHeight = contentHeight < GameHub.screenHeight / 3.0f ? GameHub.screenHeight / 3.0f : contentHeight;
        } else {
            contentHeight = contentHeight < GameHub.screenHeight / 2.0f ? GameHub.screenHeight / 2.0f : contentHeight;
        }

        content.setHeight(contentHeight);

        content.setPosition((int) ((GameHub.screenWidth - content.getWidth()) / 2.0f),
                (int) ((GameHub.screenHeight - content.getHeight()) / 2.0f));
        content.setOrigin(content.getWidth() / 2.0f, content.getHeight() / 2.0f);

        frame.setSize(content.getWidth(), content.getHeight());
        frame.setPosition(0.0f, 0.0f);

        // Yes sits 2 sizeMultiplier from the right edge and No one button width plus 2 more
        // sizeMultiplier to its left, leaving a 2 sizeMultiplier gap; both sit sizeMultiplier
        // above the bottom.
        noButton.setSize(unitWidth, unitSize);
        noButton.setPosition((int) (content.getWidth() - doubleUnitWidth - (4 * GameHub.sizeMultiplier)), GameHub.sizeMultiplier);
        noButton.setZIndex(1002 + 500);
        content.addActor(noButton);

        yesButton.setSize(unitWidth, unitSize);
        yesButton.setPosition((int) (content.getWidth() - unitWidth - (2 * GameHub.sizeMultiplier)), GameHub.sizeMultiplier);
        yesButton.setZIndex(1002 + 500);
        content.addActor(yesButton);

        // Centers the label in the band above the buttons; e.g. height 400, gridScaleLarge 80,
        // sizeMultiplier 10, label height 100 gives 10 + 80 + (400 - 100 - 20 - 80) / 2 = 190.
        messageLabel.setPosition(GameHub.sizeMultiplier,
                (int) (GameHub.sizeMultiplier + unitSize + ((content.getHeight() - messageLabel.getHeight() -
                        (2 * GameHub.sizeMultiplier) - unitSize) / 2.0f)));
        messageLabel.setZIndex(502);
    }

    public void relayout() {
        layoutDialog();
        prepareInteraction();
    }

    /**
     * The text must be set before layoutDialog, which sizes the label and the dialog height from
     * it.
     */
    public void showMessage(String message) {
        messageLabel.setText(message);
        layoutDialog();
        prepareInteraction();
    }
}
