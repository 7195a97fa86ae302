/*
 * Full-screen debug panel built as a scene2d Group: a gray backdrop and a centered content group
 * with a white frame, a title label, an OK button, a Debugger button and eleven rows that each
 * pair a CheckBox with a label. Each box starts from its DebugFlags field in the constructor, and
 * each tap calls an apply method that writes the box's new state through the matching DebugFlags
 * setter. relayout sizes the panel from GameHub board and screen metrics, stacks the rows downward
 * from the title and restarts the fade; the buttons reach onClose or onDebugger only after the
 * fade-in callback enables input. playIntro fades everything out and runs the caller's operation
 * from the fade-out callback.
 */
package app.help;

import ui.DebugSettingsView;
import ui.GameCallback;

import ui.RunnableClickListener;

import app.core2.CardAnimations;
import app.core2.RendererHolder;
import app.core2.DebugFlags;
import app.core2.GameHub;
import app.core2.UiStyles;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

public abstract class DebugSettingsDialog extends Group implements DebugSettingsView {
    /**
     * Gate read by both button listeners; false from construction and between relayout and the
     * fade-in callback. The check boxes do not consult it, so flags can change while the buttons
     * are inert.
     */
    private boolean inputEnabled = false;
    private final RegionWidget background = new RegionWidget(RendererHolder.getInstance().getGrayTransparent());
    private final Group content;
    private final Image frame;
    private final TextButton okButton;
    private final TextButton debuggerButton;
    private final Label debugModeLabel;
    private final Label logsLabel;
    /**
     * The row boxes are set from DebugFlags once, in the constructor; neither layoutDialog nor
     * prepareInteraction calls setChecked, so later changes to DebugFlags made elsewhere are not
     * shown here.
     */
    private final CheckBox logsCheckBox;
    private final Label adsLogsLabel;
    private final CheckBox adsLogsCheckBox;
    private final Label cardSizeLabel;
    private final CheckBox cardSizeCheckBox;
    private final Label consentLogsLabel;
    private final CheckBox consentLogsCheckBox;
    private final Label restartLogsLabel;
    private final CheckBox restartLogsCheckBox;
    private final Label solitaireLabel;
    private final CheckBox solitaireCheckBox;
    private final Label recordingLabel;
    private final CheckBox recordingCheckBox;
    private final Label fpsLabel;
    private final CheckBox fpsCheckBox;
    private final Label noAdsLabel;
    private final CheckBox noAdsCheckBox;
    private final Label tableDebugLabel;
    private final CheckBox tableDebugCheckBox;
    private final Label recordCardsLabel;
    private final CheckBox recordCardsCheckBox;

    /**
     * Protected, so the panel is built only through a subclass.
     */
    protected DebugSettingsDialog() {
        // add background
        addActor(background);

        // add content
        content = new Group();
        // content is added after background, so it draws on top of it.
        addActor(content);

        frame = new Image(RendererHolder.getInstance().getBackWhite());
        frame.setZIndex(100);
        content.addActor(frame);

        okButton = new TextButton(GameHub.getString("BTN_OK"), UiStyles.textButtonStyle());
        okButton.setTransform(true);
        okButton.setZIndex(1000);
        okButton.addListener(new ClickListener() {
                                     @Override
                                     public void clicked(InputEvent event, float x, float y) {
                                         // A tap while input is disabled is dropped, not deferred.
                                         if (inputEnabled)
                                             onClose();
                                     }
                                 }
        );
        content.addActor(okButton);

        // The Debugger caption is a literal, unlike OK, which comes from GameHub.getString.
        debuggerButton = new TextButton("Debugger", UiStyles.textButtonStyle());
        debuggerButton.setTransform(true);
        debuggerButton.setZIndex(1000);
        debuggerButton.addListener(new ClickListener() {
                                    @Override
                                    public void clicked(InputEvent event, float x, float y) {
                                        if (inputEnabled)
                                            onDebugger();
                                    }
                                }
        );
        content.addActor(debuggerButton);

        // The title uses the label font style and centered wrapping; the row labels below use the
        // plain style and default alignment.
        debugModeLabel = new Label("Debug mode", UiStyles.labelFontStyle());
        debugModeLabel.setAlignment(Align.center);
        debugModeLabel.setWrap(true);
        content.addActor(debugModeLabel);

        logsLabel = new Label("Show logs", UiStyles.labelPlainStyle());
        logsCheckBox = new CheckBox("", UiStyles.checkBoxStyle());
        // The box is set from DebugFlags before its listener is attached. The listener reacts to
        // taps only, so setChecked never writes back to DebugFlags. Every row below keeps the same
        // order.
        logsCheckBox.setChecked(DebugFlags.logsEnabled);
        logsCheckBox.addListener(new RunnableClickListener(this::applyLogs));
        content.addActor(logsLabel);
        content.addActor(logsCheckBox);

        adsLogsLabel = new Label("Show ads logs", UiStyles.labelPlainStyle());
        adsLogsCheckBox = new CheckBox("", UiStyles.checkBoxStyle());
        adsLogsCheckBox.setChecked(DebugFlags.adsLogsEnabled);
        adsLogsCheckBox.addListener(new RunnableClickListener(this::applyAdsLogs));
        content.addActor(adsLogsLabel);
        content.addActor(adsLogsCheckBox);

        cardSizeLabel = new Label("Show card size", UiStyles.labelPlainStyle());
        cardSizeCheckBox = new CheckBox("", UiStyles.checkBoxStyle());
        cardSizeCheckBox.setChecked(DebugFlags.cardSizeEnabled);
        cardSizeCheckBox.addListener(new RunnableClickListener(this::applyCardSize));
        content.addActor(cardSizeLabel);
        content.addActor(cardSizeCheckBox);

        consentLogsLabel = new Label("Show consent logs", UiStyles.labelPlainStyle());
        consentLogsCheckBox = new CheckBox("", UiStyles.checkBoxStyle());
        consentLogsCheckBox.setChecked(DebugFlags.consentLogsEnabled);
        consentLogsCheckBox.addListener(new RunnableClickListener(this::applyConsentLogs));
        content.addActor(consentLogsLabel);
        content.addActor(consentLogsCheckBox);

        restartLogsLabel = new Label("Show restart logs", UiStyles.labelPlainStyle());
        restartLogsCheckBox = new CheckBox("", UiStyles.checkBoxStyle());
        restartLogsCheckBox.setChecked(DebugFlags.restartLogsEnabled);
        restartLogsCheckBox.addListener(new RunnableClickListener(this::applyRestartLogs));
        content.addActor(restartLogsLabel);
        content.addActor(restartLogsCheckBox);

        solitaireLabel = new Label("Test solitaire is available", UiStyles.labelPlainStyle());
        solitaireCheckBox = new CheckBox("", UiStyles.checkBoxStyle());
        solitaireCheckBox.setChecked(DebugFlags.testSolitaire);
        solitaireCheckBox.addListener(new RunnableClickListener(this::applySolitaireAvailable));
        content.addActor(solitaireLabel);
        content.addActor(solitaireCheckBox);

        recordingLabel = new Label("Recording video mode (hide banner)", UiStyles.labelPlainStyle());
        recordingCheckBox = new CheckBox("", UiStyles.checkBoxStyle());
        recordingCheckBox.setChecked(DebugFlags.recordingVideo);
        recordingCheckBox.addListener(new RunnableClickListener(this::applyRecordingMode));
        content.addActor(recordingLabel);
        content.addActor(recordingCheckBox);

        fpsLabel = new Label("Show FPS (in system logs)", UiStyles.labelPlainStyle());
        fpsCheckBox = new CheckBox("", UiStyles.checkBoxStyle());
        fpsCheckBox.setChecked(DebugFlags.showFps);
        fpsCheckBox.addListener(new RunnableClickListener(this::applyFps));
        content.addActor(fpsLabel);
        content.addActor(fpsCheckBox);

        noAdsLabel = new Label("No not use ads", UiStyles.labelPlainStyle());
        noAdsCheckBox = new CheckBox("", UiStyles.checkBoxStyle());
        // This row reads DebugFlags.testAds and applyNoAds writes it back through setTestAds, so a
        // checked box means testAds is true.
        noAdsCheckBox.setChecked(DebugFlags.testAds);
        noAdsCheckBox.addListener(new RunnableClickListener(this::applyNoAds));
        content.addActor(noAdsLabel);
        content.addActor(noAdsCheckBox);

        tableDebugLabel = new Label("Table debug mode", UiStyles.labelPlainStyle());
        tableDebugCheckBox = new CheckBox("", UiStyles.checkBoxStyle());
        tableDebugCheckBox.setChecked(DebugFlags.tableDebug);
        tableDebugCheckBox.addListener(new RunnableClickListener(this::applyTableDebug));
        content.addActor(tableDebugLabel);
        content.addActor(tableDebugCheckBox);

        recordCardsLabel = new Label("Record all cards", UiStyles.labelPlainStyle());
        recordCardsCheckBox = new CheckBox("", UiStyles.checkBoxStyle());
        recordCardsCheckBox.setChecked(DebugFlags.recordAllCards);
        recordCardsCheckBox.addListener(new RunnableClickListener(this::applyRecordCards));
        content.addActor(recordCardsLabel);
        content.addActor(recordCardsCheckBox);

        // In scene2d a group without transform draws its children without pushing its own
        // transform matrix; this group is only sized and placed at the origin.
        setTransform(false);
    }

    /**
     * Each apply method copies the box's current state into DebugFlags. It runs on each tap on the
     * box, after the box has toggled; setChecked calls do not run it.
     */
    private void applyTableDebug() {
        DebugFlags.setTableDebug(tableDebugCheckBox.isChecked());
    }

    private void applyNoAds() {
        DebugFlags.setTestAds(noAdsCheckBox.isChecked());
    }

    private void applySolitaireAvailable() {
        DebugFlags.setTestSolitaire(solitaireCheckBox.isChecked());
    }

    /**
     * Fade-out callback target from playIntro: input comes back on before the caller's operation
     * runs.
     */
    private void acceptAndRun(GameCallback op) {
        inputEnabled = true;
        op.run();
    }

    private void enableInput() {
        inputEnabled = true;
    }

    /**
     * Clears input, hides content and backdrop through fadeOutInstant, then starts fading both in;
     * enableInput, given to fadeInThen on content, is the only step that re-enables the buttons.
     */
    private void prepareInteraction() {
        inputEnabled = false;
        CardAnimations.fadeOutInstant(content);
        CardAnimations.fadeOutInstant(background);

        final DebugSettingsDialog self = this;
        CardAnimations.fadeInThen(content, self::enableInput);
        CardAnimations.fadeIn(background);
    }

    private void applyRecordCards() {
        DebugFlags.setRecordAllCards(recordCardsCheckBox.isChecked());
    }

    private void applyRecordingMode() {
        DebugFlags.setRecordingVideo(recordingCheckBox.isChecked());
    }

    private void applyAdsLogs() {
        DebugFlags.setShowAdsLogs(adsLogsCheckBox.isChecked());
    }

    private void applyCardSize() {
        DebugFlags.setShowCardSize(cardSizeCheckBox.isChecked());
    }

    private void applyConsentLogs() {
        DebugFlags.setShowConsentLogs(consentLogsCheckBox.isChecked());
    }

    private void applyFps() {
        DebugFlags.setShowFps(fpsCheckBox.isChecked());
    }

    private void applyLogs() {
        DebugFlags.setShowLogs(logsCheckBox.isChecked());
    }

    private void applyRestartLogs() {
        DebugFlags.setShowRestartLogs(restartLogsCheckBox.isChecked());
    }

    /**
     * Closing path: input goes off at once, content and backdrop start fading out, and
     * acceptAndRun runs only from content's fadeOutThen callback.
     */
    public void playIntro(GameCallback acceptOp) {
        inputEnabled = false;
        final DebugSettingsDialog self = this;

        CardAnimations.fadeOutThen(content, () -> self.acceptAndRun(acceptOp));
        CardAnimations.fadeOut(background);
    }

    /**
     * Rebuilds all geometry from the current GameHub values, so it can be run again after a screen
     * change; it does not touch the check-box states.
     */
    public void layoutDialog() {
        setSize(GameHub.screenWidth, GameHub.screenHeight);
        setPosition(0.0f, 0.0f);
        setZIndex(1000);

        background.setWidth(GameHub.screenWidth);
        background.setHeight(GameHub.screenHeight);
        background.setPosition(0.0f, 0.0f);

        // Content width comes from GameHub.boardLeftX and, further down, its height from
        // GameHub.boardRightX, each less 2 sizeMultiplier; the row labels inherit this width less
        // 4 sizeMultiplier through debugModeLabel.
        content.setWidth(GameHub.boardLeftX - (2 * GameHub.sizeMultiplier));

        final float unitSize = GameHub.gridScaleLarge;
        final float unitWidth = unitSize * 2;

        // All row labels copy the title's width, so the title must be sized first.
        debugModeLabel.setWidth(content.getWidth() - (4 * GameHub.sizeMultiplier));
        logsLabel.setWidth(debugModeLabel.getWidth());
        adsLogsLabel.setWidth(debugModeLabel.getWidth());
        cardSizeLabel.setWidth(debugModeLabel.getWidth());
        consentLogsLabel.setWidth(debugModeLabel.getWidth());
        restartLogsLabel.setWidth(debugModeLabel.getWidth());
        solitaireLabel.setWidth(debugModeLabel.getWidth());
        recordingLabel.setWidth(debugModeLabel.getWidth());
        fpsLabel.setWidth(debugModeLabel.getWidth());
        noAdsLabel.setWidth(debugModeLabel.getWidth());
        tableDebugLabel.setWidth(debugModeLabel.getWidth());
        recordCardsLabel.setWidth(debugModeLabel.getWidth());

        // Heights come after widths because a wrapped label's preferred height depends on its
        // width; only the title is set to wrap, the row labels are not.
        debugModeLabel.setHeight(debugModeLabel.getPrefHeight());
        logsLabel.setHeight(logsLabel.getPrefHeight());
        adsLogsLabel.setHeight(adsLogsLabel.getPrefHeight());
        cardSizeLabel.setHeight(cardSizeLabel.getPrefHeight());
        consentLogsLabel.setHeight(consentLogsLabel.getPrefHeight());
        restartLogsLabel.setHeight(restartLogsLabel.getPrefHeight());
        solitaireLabel.setHeight(solitaireLabel.getPrefHeight());
        recordingLabel.setHeight(recordingLabel.getPrefHeight());
        fpsLabel.setHeight(fpsLabel.getPrefHeight());
        noAdsLabel.setHeight(noAdsLabel.getPrefHeight());
        tableDebugLabel.setHeight(tableDebugLabel.getPrefHeight());
        recordCardsLabel.setHeight(recordCardsLabel.getPrefHeight());

        // The height does not depend on the label heights just read, so the panel does not grow
        // with the rows.
        content.setHeight(GameHub.boardRightX - (2 * GameHub.sizeMultiplier));

        // Casting to int puts the content at whole-pixel coordinates, centered on screen.
        content.setPosition((int) ((GameHub.screenWidth - content.getWidth()) / 2.0f),
                (int) ((GameHub.screenHeight - content.getHeight()) / 2.0f));
        // A centered origin makes any scale or rotation applied to content pivot around its
        // middle.
        content.setOrigin(content.getWidth() / 2.0f, content.getHeight() / 2.0f);

        frame.setSize(content.getWidth(), content.getHeight());
        frame.setPosition(0.0f, 0.0f);

        // OK sits at the bottom-left corner, inset sizeMultiplier on both axes; a z-index of 100
        // is past content's child count of 26, which in scene2d moves the button to the end of the
        // child list so it draws over the frame.
        okButton.setSize(unitWidth, unitSize);
        okButton.setPosition(GameHub.sizeMultiplier, GameHub.sizeMultiplier);
        okButton.setZIndex(100);
        content.addActor(okButton);

        debuggerButton.setSize(unitWidth, unitSize);
        // Debugger mirrors OK at the bottom-right corner: its left edge is one button width plus
        // sizeMultiplier in from the right.
        debuggerButton.setPosition((int) (content.getWidth() - unitWidth - GameHub.sizeMultiplier), GameHub.sizeMultiplier);
        debuggerButton.setZIndex(100);
        content.addActor(debuggerButton);

        // The title's top edge sits 2 sizeMultiplier below the content's top.
        debugModeLabel.setPosition(GameHub.sizeMultiplier, (int) (content.getHeight() - (2 * GameHub.sizeMultiplier) - debugModeLabel.getHeight()));

        // Each row's box is placed 2 sizeMultiplier plus its own label's height below the previous
        // row's box, and its label starts sizeMultiplier right of the box at the same y; e.g.
        // title at y 500, sizeMultiplier 10, label height 30 puts this box at 500 - 20 - 30 = 450.
        logsCheckBox.setPosition(GameHub.sizeMultiplier,
                debugModeLabel.getY() - (2 * GameHub.sizeMultiplier) - logsLabel.getHeight());
        logsLabel.setPosition((int) (logsCheckBox.getRight() + GameHub.sizeMultiplier),
                logsCheckBox.getY());

        adsLogsCheckBox.setPosition(GameHub.sizeMultiplier,
                logsCheckBox.getY() - (2 * GameHub.sizeMultiplier) - adsLogsLabel.getHeight());
        adsLogsLabel.setPosition((int) (adsLogsCheckBox.getRight() + GameHub.sizeMultiplier),
                adsLogsCheckBox.getY());

        cardSizeCheckBox.setPosition(GameHub.sizeMultiplier,
                adsLogsCheckBox.getY() - (2 * GameHub.sizeMultiplier) - cardSizeLabel.getHeight());
        cardSizeLabel.setPosition((int) (cardSizeCheckBox.getRight() + GameHub.sizeMultiplier),
                cardSizeCheckBox.getY());

        consentLogsCheckBox.setPosition(GameHub.sizeMultiplier,
                cardSizeCheckBox.getY() - (2 * GameHub.sizeMultiplier) - consentLogsLabel.getHeight());
        consentLogsLabel.setPosition((int) (consentLogsCheckBox.getRight() + GameHub.sizeMultiplier),
                consentLogsCheckBox.getY());

        restartLogsCheckBox.setPosition(GameHub.sizeMultiplier,
                consentLogsCheckBox.getY() - (2 * GameHub.sizeMultiplier) - restartLogsLabel.getHeight());
        restartLogsLabel.setPosition((int) (restartLogsCheckBox.getRight() + GameHub.sizeMultiplier),
                restartLogsCheckBox.getY());

        // The FPS row is stacked after restart logs and before the test-solitaire row, so on
        // screen the rows follow this method's order rather than the constructor's.
        fpsCheckBox.setPosition(GameHub.sizeMultiplier,
                restartLogsCheckBox.getY() - (2 * GameHub.sizeMultiplier) - fpsLabel.getHeight());
        fpsLabel.setPosition((int) (fpsCheckBox.getRight() + GameHub.sizeMultiplier),
                fpsCheckBox.getY());

        solitaireCheckBox.setPosition(GameHub.sizeMultiplier,
                fpsCheckBox.getY() - (2 * GameHub.sizeMultiplier) - solitaireLabel.getHeight());
        solitaireLabel.setPosition((int) (solitaireCheckBox.getRight() + GameHub.sizeMultiplier),
                solitaireCheckBox.getY());

        recordingCheckBox.setPosition(GameHub.sizeMultiplier,
                solitaireCheckBox.getY() - (2 * GameHub.sizeMultiplier) - recordingLabel.getHeight());
        recordingLabel.setPosition((int) (recordingCheckBox.getRight() + GameHub.sizeMultiplier),
                recordingCheckBox.getY());

        noAdsCheckBox.setPosition(GameHub.sizeMultiplier,
                recordingCheckBox.getY() - (2 * GameHub.sizeMultiplier) - noAdsLabel.getHeight());
        noAdsLabel.setPosition((int) (noAdsCheckBox.getRight() + GameHub.sizeMultiplier),
                noAdsCheckBox.getY());

        tableDebugCheckBox.setPosition(GameHub.sizeMultiplier,
                noAdsCheckBox.getY() - (2 * GameHub.sizeMultiplier) - tableDebugLabel.getHeight());
        tableDebugLabel.setPosition((int) (tableDebugCheckBox.getRight() + GameHub.sizeMultiplier),
                tableDebugCheckBox.getY());

        // Last row; its box lies ten steps below the first row's box, each step being 2
        // sizeMultiplier plus the label height of the row being placed.
        recordCardsCheckBox.setPosition(GameHub.sizeMultiplier,
                tableDebugCheckBox.getY() - (2 * GameHub.sizeMultiplier) - recordCardsLabel.getHeight());
        recordCardsLabel.setPosition((int) (recordCardsCheckBox.getRight() + GameHub.sizeMultiplier),
                recordCardsCheckBox.getY());
    }

    /**
     * Layout first, then the fade restart, so the fade runs on actors already at their new size
     * and place.
     */
    public void relayout() {
        layoutDialog();
        prepareInteraction();
    }
}
