/*
 * Full-screen accept/decline prompt for a new card pack: a gray backdrop and a centered content
 * group with a white frame, a wrapped message, yes and no buttons, and up to four card images
 * between message and buttons. relayout sizes the panel from the card image size capped by the
 * screen, then picks two rows of two cards, one row of four, or one row of two, depending on the
 * space left, and restarts the fade. Taps reach onAccept or onDecline only after the fade-in
 * callback enables input; playIntro fades out and runs the caller's operation from the fade-out
 * callback.
 */
package app.help;

import ui.GameCallback;
import ui.NewCardPackView;

import app.core2.CardAnimations;
import app.core2.RendererHolder;
import app.core2.GameHub;
import app.core2.UiStyles;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

public abstract class NewCardPackDialog extends Group implements NewCardPackView {
    /**
     * Shared gate for both buttons; taps while it is false are dropped.
     */
    private boolean inputEnabled = false;
    private final RegionWidget background = new RegionWidget(RendererHolder.getInstance().getGrayTransparent());
    private final Group content;
    private final Image frame;
    private final TextButton yesButton;
    private final TextButton noButton;
    private final Label messageLabel;

    /**
     * Layout uses cardLowerLeft's width and height as the size of every card, and the two upper
     * images are detached from content when space allows only two.
     */
    private final RegionWidget cardLowerLeft;
    private final RegionWidget cardLowerRight;
    private final RegionWidget cardUpperLeft;
    private final RegionWidget cardUpperRight;

    protected NewCardPackDialog() {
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
                                             onAccept();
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
                                            onDecline();
                                    }
                                }
        );
        content.addActor(noButton);

        messageLabel = new Label(GameHub.getString("NEW_CARD_PACK"), UiStyles.labelPlainStyle());
        messageLabel.setAlignment(Align.center);
        messageLabel.setWrap(true);
        content.addActor(messageLabel);

        // cardLowerLeft and cardUpperRight are both built from getCardPack1.
        cardLowerLeft = new RegionWidget(RendererHolder.getInstance().getCardPack1());
        content.addActor(cardLowerLeft);

        cardLowerRight = new RegionWidget(RendererHolder.getInstance().getExampleBack1());
        content.addActor(cardLowerRight);

        cardUpperLeft = new RegionWidget(RendererHolder.getInstance().getExampleBack9());
        content.addActor(cardUpperLeft);

        cardUpperRight = new RegionWidget(RendererHolder.getInstance().getCardPack1());
        content.addActor(cardUpperRight);

        setTransform(false);
    }

    private void acceptAndRun(GameCallback op) {
        inputEnabled = true;
        op.run();
    }

    private void enableInput() {
        inputEnabled = true;
    }

    /**
     * Input is cleared here and restored only by enableInput, passed to fadeInThen, so each
     * relayout holds the buttons until that callback.
     */
    private void prepareInteraction() {
        inputEnabled = false;
        CardAnimations.fadeOutInstant(content);
        CardAnimations.fadeOutInstant(background);

        final NewCardPackDialog self = this;
        CardAnimations.fadeInThen(content, self::enableInput);
        CardAnimations.fadeIn(background);
    }

    /**
     * Input goes off at once; acceptAndRun, from content's fadeOutThen callback, turns it back on
     * and then runs acceptOp.
     */
    public void playIntro(GameCallback acceptOp) {
        inputEnabled = false;
        final NewCardPackDialog self = this;

        CardAnimations.fadeOutThen(content, () -> self.acceptAndRun(acceptOp));
        CardAnimations.fadeOut(background);
    }

    public void layoutDialog() {
        final float buttonSize = GameHub.gridScaleLarge;

        // Target size is 8 card widths by 5 card heights, each capped at the screen; e.g. cards 70
        // by 100 on an 800 by 480 screen give 560 by 480, and with sizeMultiplier 10 the content
        // becomes 500 by 420.
        final float origHeight = 5.0f * cardLowerLeft.getHeight();
        final float origWidth = 8.0f * cardLowerLeft.getWidth();

        // limited to the screen size
        final float contentHeight = origHeight < GameHub.screenHeight ? origHeight : GameHub.screenHeight;
        final float contentWidth2 = origWidth < GameHub.screenWidth ? origWidth : GameHub.screenWidth;

        setSize(GameHub.screenWidth, GameHub.screenHeight);
        setPosition(0.0f, 0.0f);
        setZIndex(1000);

        background.setWidth(GameHub.screenWidth);
        background.setHeight(GameHub.screenHeight);
        background.setPosition(0.0f, 0.0f);

        content.setWidth(contentWidth2 - (6 * GameHub.sizeMultiplier));
        content.setHeight(contentHeight - (6 * GameHub.sizeMultiplier));

        final float contentWidth = (content.getWidth() - (2 * GameHub.sizeMultiplier)) / 2.0f;
        // Each button gets at most half the inner width, so two fit side by side, and no more than
        // gridScaleDouble.
        float unitWidth = Math.min(GameHub.gridScaleDouble, contentWidth);

        noButton.setSize(unitWidth, buttonSize);
        yesButton.setSize(unitWidth, buttonSize);

        content.setPosition((int) ((GameHub.screenWidth - content.getWidth()) / 2.0f),
                (int) ((GameHub.screenHeight - content.getHeight()) / 2.0f));
        content.setOrigin(content.getWidth() / 2.0f, content.getHeight() / 2.0f);

        frame.setSize(content.getWidth(), content.getHeight());
        frame.setPosition(0.0f, 0.0f);

        // Yes ends sizeMultiplier from the right edge and No ends sizeMultiplier left of Yes; both
        // sit sizeMultiplier above the bottom.
        noButton.setPosition((int) (content.getWidth() - (2.0f * unitWidth) - (2 * GameHub.sizeMultiplier)),
                GameHub.sizeMultiplier);
        noButton.setZIndex(1002 + 500);
        content.addActor(noButton);

        yesButton.setPosition((int) (content.getWidth() - unitWidth - GameHub.sizeMultiplier),
                GameHub.sizeMultiplier);
        yesButton.setZIndex(1002 + 500);
        content.addActor(yesButton);

        messageLabel.setWidth(content.getWidth() - (2 * GameHub.sizeMultiplier));
        messageLabel.setHeight(messageLabel.getPrefHeight());
        // The message's top edge sits 2 sizeMultiplier below the content's top; its height was
        // read after its width was set because the label wraps.
        messageLabel.setPosition(GameHub.sizeMultiplier,
                content.getHeight() - (2 * GameHub.sizeMultiplier) - messageLabel.getHeight());

        // Vertical space between the button row and the message after 3 sizeMultiplier of margins,
        // and horizontal space less 6; the branches below compare these with the card size.
        final float residualHeight = content.getHeight() - (3 * GameHub.sizeMultiplier) - buttonSize - messageLabel.getHeight();
        final float residualWidth = content.getWidth() - (6 * GameHub.sizeMultiplier);

        // Two rows of two when the height has room: e.g. content height 420, sizeMultiplier 10,
        // button 80, message 40, cards 70 by 100 gives residual 270; 270 - 30 = 240 exceeds 200,
        // and the first row lands (270 - 200 - 20) / 2 = 25 above the buttons' top.
        if (residualHeight - (3 * GameHub.sizeMultiplier) > 2.0f * cardLowerLeft.getHeight()) {
            // Re-adding restores the upper pair after an earlier layout took the last branch and
            // removed them.
            content.addActor(cardUpperLeft);
            content.addActor(cardUpperRight);

            float unitShift = (residualHeight - (2.0f * cardLowerLeft.getHeight()) - (2 * GameHub.sizeMultiplier)) / 2.0f;
            // cardUpperLeft and cardUpperRight form the row just above the buttons, 2
            // sizeMultiplier apart around the center; cardLowerLeft and cardLowerRight go 2
            // sizeMultiplier above that row.
            cardUpperLeft.setPosition(content.getWidth() / 2.0f - cardUpperLeft.getWidth() - GameHub.sizeMultiplier,
                    yesButton.getTop() + unitShift);
            cardUpperRight.setPosition(content.getWidth() / 2.0f + GameHub.sizeMultiplier,
                    cardUpperLeft.getY());

            cardLowerLeft.setPosition(content.getWidth() / 2.0f - cardUpperLeft.getWidth() - GameHub.sizeMultiplier,
                    cardUpperLeft.getTop() + (2 * GameHub.sizeMultiplier));
            cardLowerRight.setPosition(content.getWidth() / 2.0f + GameHub.sizeMultiplier,
                    cardLowerLeft.getY());
        } else if (residualWidth - (6 * GameHub.sizeMultiplier) > 4.0f * cardLowerLeft.getWidth()) {
            // One row of four when the width has room for four cards plus gaps; the row is
            // centered vertically in the residual space.
            content.addActor(cardUpperLeft);
            content.addActor(cardUpperRight);

            float unitShift = (residualHeight - cardLowerLeft.getHeight()) / 2.0f;
            // From left: 2 card widths plus 3 sizeMultiplier left of center, one width plus
            // sizeMultiplier left, sizeMultiplier right, one width plus 3 sizeMultiplier right,
            // leaving 2 sizeMultiplier gaps.
            cardLowerLeft.setPosition(content.getWidth() / 2.0f - (2.0f * cardLowerLeft.getWidth()) - (3 * GameHub.sizeMultiplier),
                    yesButton.getTop() + unitShift);
            cardLowerRight.setPosition(content.getWidth() / 2.0f - cardLowerRight.getWidth() - GameHub.sizeMultiplier,
                    cardLowerLeft.getY());
            cardUpperLeft.setPosition(content.getWidth() / 2.0f + GameHub.sizeMultiplier,
                    cardLowerLeft.getY());
            cardUpperRight.setPosition(content.getWidth() / 2.0f + cardUpperLeft.getWidth() + (3 * GameHub.sizeMultiplier),
                    cardLowerLeft.getY());
        } else {
            // Too little room for four: the upper pair is detached and the two remaining cards are
            // centered as one row.
            content.removeActor(cardUpperLeft);
            content.removeActor(cardUpperRight);

            float unitShift = (residualHeight - cardLowerLeft.getHeight()) / 2.0f;
            cardLowerLeft.setPosition(content.getWidth() / 2.0f - cardLowerLeft.getWidth() - GameHub.sizeMultiplier,
                    yesButton.getTop() + unitShift);
            cardLowerRight.setPosition(content.getWidth() / 2.0f + GameHub.sizeMultiplier,
                    cardLowerLeft.getY());
        }
    }

    /**
     * Layout runs before the fade restart so the fade starts on the final geometry.
     */
    public void relayout() {
        layoutDialog();
        prepareInteraction();
    }
}
