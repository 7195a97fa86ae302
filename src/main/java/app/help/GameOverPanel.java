/*
 * A results screen shown as a scene2d overlay after a solitaire game ends. The constructor builds
 * every widget once. showResult stores the finished game's figures, re-adds the children in draw
 * order, fills and sizes the stat rows (updateStats), positions everything (relayout) and then
 * fades the content in before starting two particle effects. Optional rows depend on newRecord,
 * moveLimit, timeLimit and undoLimit, and contentHeight, updateStats, layoutNarrow and layoutWide
 * must test the same conditions in the same order, so that the computed height matches the rows
 * that are placed. A tap on the rate label attaches a help dialog, and the dialog's onClose
 * detaches it again.
 */
package app.help;

import ui.ResultView;

import app.core2.ActionCounter;
import app.core2.CardAnimations;
import app.core2.RendererHolder;
import app.core2.GameHub;
import app.core2.GameRegistry;
import app.core2.SolitaireBase;
import app.core2.SolitaireHelper;
import app.core2.UiStyles;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import com.badlogic.gdx.Gdx;

import ui.RunnableClickListener;

/**
 * The three button listeners call onNewGame, onReplay and onMenu, which are not defined in this
 * class, so a concrete subclass or ResultView must supply them.
 */
public abstract class GameOverPanel extends Group implements ResultView {

    /**
     * Set from solitaire.isAutoplayOn() in showResult. Together with a positive moveLimit it shows
     * the last-record moves row, and it gates the personal moves row.
     */
    private boolean newRecord;
    /**
     * These figures stay zero until showResult fills them. A limit of zero hides the row that
     * compares against it.
     */
    private int moves;
    private int hints;
    private int undos;
    private int seconds;
    private int streak;
    private int moveLimit;
    private int timeLimit;
    private int undoLimit;
    /**
     * Kept only so that updateStats can pass it to SolitaireHelper.formatStats for the win-rate
     * value.
     */
    private ActionCounter counter;
    /**
     * Records whether helpDialog is attached, so that relayout re-lays out the dialog only while
     * it is visible.
     */
    private boolean helpShown = false;

    /**
     * Holds the stat and achievement rows and scrolls inside scrollPane. updateStats rebuilds its
     * children on each showResult.
     */
    private final Group content = new Group();

    private final RegionWidget background;
    private final TextButton newGameButton;
    private final TextButton replayButton;
    private final TextButton menuButton;
    private final Label nameLabel;
    private final Label winCaption;


    private final RegionWidget divider;
    private final Label statsTitle;
    private final Label movesLabel, movesValue, lastRecordLabel, lastRecordValue;
    private final Label hintsLabel, hintsValue, undosLabel, undosValue;
    private final Label timeLabel, timeValue, lastTimeLabel, lastTimeValue;
    private final Label winRateLabel, winRateValue, rateLabel, streakValue, lastStreakLabel, lastStreakValue;

    private final RegionWidget achvDivider;
    private final Label achvTitle;
    private final Label personalRecordLabel, personalMovesValue;
    private final RegionWidget personalMovesIcon, personalTimeIcon;
    private final Label personalTimeLabel, personalTimeValue;

    /**
     * Attached only while open. showHelp adds it and hideHelp removes it.
     */
    private final MessageDialog helpDialog;

    /**
     * Its viewport height is set in relayout from the divider position down to the button area.
     */
    private final ScrollPane scrollPane;

    /**
     * Each effect is wrapped in an AnimatedActor so it can live on the stage. relayout pins them
     * to the left and right screen edges.
     */
    private final ParticleEffect leftParticles,rightParticles;
    private final AnimatedActor leftParticleActor;
    private final AnimatedActor rightParticleActor;

    /**
     * Widgets get their initial texts here. relayout sets every localized text again, so a
     * language change takes effect on the next relayout.
     */
    protected GameOverPanel() {
        // content is reparented when scrollPane is built below, because scene2d's addActor
        // detaches an actor from its previous parent.
        addActor(content);

        TextButton.TextButtonStyle textBtnStyle = UiStyles.textButtonStyle();

        background = new RegionWidget(RendererHolder.getInstance().getBackWhiteTexture());
        background.setZIndex(1000);

        // The spaces around the text pad the button. relayout repeats the same padding when it
        // refreshes the text.
        newGameButton = new TextButton(" " + GameHub.getString("BTN_NEW_GAME") + " ", textBtnStyle);
        // Transform is enabled so that scale or rotation actions on the button render.
        newGameButton.setTransform(true);
        newGameButton.setZIndex(1000);

        newGameButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onNewGame();
            }
        });

        replayButton = new TextButton(" " + GameHub.getString("BTN_REPLAY") + " ", textBtnStyle);
        replayButton.setTransform(true);
        replayButton.setZIndex(1000);
        replayButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onReplay();
            }
        });

        menuButton = new TextButton(GameHub.getString("MENU"), textBtnStyle);
        menuButton.setTransform(true);
        menuButton.setZIndex(1000);
        menuButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onMenu();
            }
        });

        // Starts as a single space. showResult replaces it with the game's title.
        nameLabel = new Label(" ", UiStyles.labelFontStyle());
        nameLabel.setAlignment(Align.center);
        nameLabel.setWidth(GameHub.boardLeftX);
        nameLabel.setHeight(nameLabel.getPrefHeight());

        winCaption = new Label(GameHub.getString("WIN_CAPTION"), UiStyles.labelDimStyle());
        winCaption.setAlignment(Align.center);
        winCaption.setWidth(GameHub.boardLeftX);
        winCaption.setHeight(winCaption.getPrefHeight());

        divider = new RegionWidget(RendererHolder.getInstance().getBackground());


        statsTitle = new Label(GameHub.getString("STATS"), UiStyles.labelFontStyle());
        statsTitle.setAlignment(Align.center);

        movesLabel = new Label(GameHub.getString("MOVES_COUNT") + ":", UiStyles.labelFontStyle());
        movesValue = new Label("", UiStyles.labelPlainStyle());
        lastRecordLabel = new Label(GameHub.getString("LAST_RECORD") + ":", UiStyles.labelAccentStyle());
        lastRecordValue = new Label("", UiStyles.labelAccentStyle());

        hintsLabel = new Label(GameHub.getString("HINT_COUNT") + ":", UiStyles.labelAccentStyle());
        hintsValue = new Label("", UiStyles.labelAccentStyle());
        undosLabel = new Label(GameHub.getString("UNDO_COUNT") + ":", UiStyles.labelAccentStyle());
        undosValue = new Label("", UiStyles.labelAccentStyle());

        timeLabel = new Label(GameHub.getString("TIME") + ":", UiStyles.labelPlainStyle());
        timeValue = new Label("", UiStyles.labelPlainStyle());
        lastTimeLabel = new Label(GameHub.getString("LAST_RECORD") + ":", UiStyles.labelAccentStyle());
        lastTimeValue = new Label("", UiStyles.labelAccentStyle());

        winRateLabel = new Label(GameHub.getString("WINRATE"), UiStyles.labelPlainStyle());
        winRateValue = new Label("", UiStyles.labelAccentStyle());

        rateLabel = new Label(GameHub.getString("RATE") + ":", UiStyles.labelGoldStyle());
        // Tapping the gold rate label opens the help dialog through showHelp.
        rateLabel.addListener(new RunnableClickListener(()->showHelp()));
        streakValue = new Label("", UiStyles.labelAccentStyle());

        lastStreakLabel = new Label(GameHub.getString("LAST_RECORD") + ":", UiStyles.labelAccentStyle());
        lastStreakValue = new Label("", UiStyles.labelAccentStyle());

        achvDivider = new RegionWidget(RendererHolder.getInstance().getBackground());

        achvTitle = new Label(GameHub.getString("ACHV"), UiStyles.labelFontStyle());
        achvTitle.setAlignment(Align.center);

        personalRecordLabel = new Label(GameHub.getString("PERSONAL_RECORD"), UiStyles.labelPlainStyle());
        personalMovesValue = new Label("", UiStyles.labelPlainStyle());
        personalMovesIcon = new RegionWidget(RendererHolder.getInstance().getStar());

        personalTimeLabel = new Label(GameHub.getString("PERSONAL_RECORD"), UiStyles.labelPlainStyle());
        personalTimeValue = new Label("", UiStyles.labelPlainStyle());
        personalTimeIcon = new RegionWidget(RendererHolder.getInstance().getStar());

        // Anonymous subclass: closing runs the dialog's own closing action and, when that
        // finishes, calls hideHelp to detach it and clear helpShown.
        helpDialog = new MessageDialog(GameHub.getString("SM_HELP_TEXT1"),GameHub.getString("SM_HELP_TEXT2")){
            private static void closeHelp(GameOverPanel p) {
                p.hideHelp();
            }
            @Override
            public void onClose() {
                helpDialog.showWithAction(()->closeHelp(GameOverPanel.this));
            }
        };

        scrollPane = new ScrollPane(content, UiStyles.scrollPaneStyle());
        // Horizontal scrolling is disabled and vertical scrolling stays on.
        scrollPane.setScrollingDisabled(true, false);

        // With transform off, this panel's scale and rotation are ignored when drawing, and
        // children draw at their plain offsets.
        setTransform(false);

        leftParticles = new ParticleEffect();
        // Each effect is loaded from its own internal particle file.
        leftParticles.load(Gdx.files.internal("particle1"),
                Gdx.files.internal(""));
        leftParticleActor = new AnimatedActor(leftParticles);

        rightParticles = new ParticleEffect();
        rightParticles.load(Gdx.files.internal("particle2"),
                Gdx.files.internal(""));
        rightParticleActor = new AnimatedActor(rightParticles);



    }

    /**
     * Adding the dialog last puts it above the panel's other children. The flag lets relayout keep
     * it laid out.
     */
    private void showHelp() {
        addActor(helpDialog);
        helpShown = true;
        helpDialog.refreshDialog();
    }

    /**
     * Replays the downward walk of the layout methods, adding each row's height plus one stdSize
     * gap. With stdSize 10, every label 20 high and no optional rows, seven rows give 210, plus 20
     * bottom margin makes 230. If the scroll pane is 400 high, 400 is returned. Label heights must
     * already be set, which updateStats (prefHeight) and relayout (statsTitle) do before this is
     * called.
     */
    private float contentHeight() {
        float stdSize = GameHub.sizeMultiplier;
        float contentHeight = 0;
        contentHeight += statsTitle.getHeight() + stdSize;

        contentHeight += movesLabel.getHeight() + stdSize;
        if (newRecord && moveLimit > 0) {
            contentHeight += lastRecordLabel.getHeight() + stdSize;
        }

        contentHeight += hintsLabel.getHeight() + stdSize;
        contentHeight += undosLabel.getHeight() + stdSize;

        contentHeight += timeLabel.getHeight() + stdSize;
        if (timeLimit > 0) {
            contentHeight += lastTimeLabel.getHeight() + stdSize;
        }

        contentHeight += winRateLabel.getHeight() + stdSize;
        contentHeight += rateLabel.getHeight() + stdSize;
        if (undoLimit > 0) {
            contentHeight += lastStreakLabel.getHeight() + stdSize;
        }

        // Mirrors the achievements block of the layouts: a divider gap, the title row, a 2*stdSize
        // gap, and an extra stdSize after the moves block.
        if (hasSpecialRows()) {
            contentHeight += stdSize;
            contentHeight += achvTitle.getHeight() + stdSize;
            contentHeight += stdSize * 2;
            if (hasMoveLimit()) {
                contentHeight += personalRecordLabel.getHeight() + stdSize * 2;
                contentHeight += personalMovesValue.getHeight() + stdSize / 2;
                contentHeight += stdSize;
            }
            if (hasTimeLimit()) {
                contentHeight += personalTimeLabel.getHeight() + stdSize * 2;
                contentHeight += personalTimeValue.getHeight() + stdSize / 2;
            }
        }

        contentHeight += GameHub.sizeMultiplier * 2;

        // Short content is stretched to the viewport height, so that the top-down layout leaves
        // rows at the top of the pane rather than at its bottom.
        if (contentHeight < scrollPane.getHeight()) return scrollPane.getHeight();
        return contentHeight;
    }

    /**
     * Returns the widest of the three buttons. relayout calls this after each setWidth, and since
     * widening one button to the maximum does not change the maximum, widths 120, 150 and 90 all
     * end up at 150.
     */
    private float maxButtonWidth() {
        float buttonWidth = newGameButton.getWidth();
        if (replayButton.getWidth() > buttonWidth)
            buttonWidth = replayButton.getWidth();
        if (menuButton.getWidth() > buttonWidth)
            buttonWidth = menuButton.getWidth();
        return buttonWidth;
    }

    /**
     * toFront moves each effect to the end of the child list, so it draws above everything added
     * earlier, including a help dialog opened meanwhile.
     */
    private void startParticles() {
        leftParticleActor.toFront();
        leftParticleActor.start();
        rightParticleActor.toFront();
        rightParticleActor.start();
    }


    /**
     * True only for autoplay games that beat a nonzero move limit. For example, 80 moves against a
     * limit of 100 gives true, and a limit of 0 gives false.
     */
    private boolean hasMoveLimit() {
        return newRecord && moveLimit != 0 && moves < moveLimit;
    }

    /**
     * True when a nonzero time limit was beaten, for example 95 seconds against 120.
     */
    private boolean hasTimeLimit() {
        return timeLimit != 0 && seconds < timeLimit;
    }

    /**
     * Called from the dialog's close action. Clearing the flag stops relayout from touching the
     * detached dialog.
     */
    private void hideHelp() {
        helpShown = false;
        removeActor(helpDialog);
    }

    /**
     * Used when SolitaireHelper.isPortrait() is false. Each row's y is the previous y minus (row
     * height + stdSize), starting at content's top and truncated to whole pixels. Labels sit at x
     * = stdSize and values at half the screen width.
     */
    private void layoutNarrow() {
        final int stdSize = GameHub.sizeMultiplier;
        // For example, a 1280-wide screen puts the value column at x 640.
        float halfWidth = (float)GameHub.screenWidth/2;

        float position = content.getHeight();
        position -= statsTitle.getHeight() + stdSize;
        statsTitle.setPosition(0, (int)position);

        position -= movesLabel.getHeight() + stdSize;
        movesLabel.setPosition(stdSize, (int)position);
        movesValue.setPosition((int)halfWidth, (int)position);
        // This must match the conditions in contentHeight and updateStats, or rows overlap or gaps
        // appear.
        if (newRecord && moveLimit > 0) {
            position -= lastRecordLabel.getHeight() + stdSize;
            lastRecordLabel.setPosition(stdSize, (int)position);
            lastRecordValue.setPosition((int)halfWidth, (int)position);
        }

        position -= hintsLabel.getHeight() + stdSize;
        hintsLabel.setPosition(stdSize, (int)position);
        hintsValue.setPosition((int)halfWidth, (int)position);

        position -= undosLabel.getHeight() + stdSize;
        undosLabel.setPosition(stdSize, (int)position);
        undosValue.setPosition((int)halfWidth, (int)position);

        position -= timeLabel.getHeight() + stdSize;
        timeLabel.setPosition(stdSize, (int)position);
        timeValue.setPosition((int)halfWidth, (int)position);
        if (timeLimit > 0) {
            position -= lastTimeLabel.getHeight() + stdSize;
            lastTimeLabel.setPosition(stdSize, (int)position);
            lastTimeValue.setPosition((int)halfWidth, (int)position);
        }

        position -= winRateLabel.getHeight() + stdSize;
        winRateLabel.setPosition(stdSize, (int)position);
        winRateValue.setPosition((int)halfWidth, (int)position);

        position -= rateLabel.getHeight() + stdSize;
        rateLabel.setPosition(stdSize, (int)position);
        streakValue.setPosition((int)halfWidth, (int)position);
        if (undoLimit > 0) {
            position -= lastStreakLabel.getHeight() + stdSize;
            lastStreakLabel.setPosition(stdSize, (int)position);
            lastStreakValue.setPosition((int)halfWidth, (int)position);
        }

        if (hasSpecialRows()) {
            position -= stdSize;
            // The divider is 90% of boardLeftX, inset 5% on the left. With boardLeftX 400 that is
            // width 360 at x 20.
            achvDivider.setSize(GameHub.boardLeftX * 9f / 10f, 1);
            achvDivider.setPosition(GameHub.boardLeftX / 20f, (int)position);

            position -= achvTitle.getHeight() + stdSize;
            achvTitle.setWidth(GameHub.boardLeftX);
            achvTitle.setPosition(0, (int)position);

            position -= stdSize * 2;
            if (hasMoveLimit()) {
                position -= personalRecordLabel.getHeight() + stdSize * 2;
                // The star icon sits at the left margin, and the label starts sizeMultiplier to
                // the right of the icon's right edge.
                personalMovesIcon.setPosition(GameHub.sizeMultiplier, (int)position);
                personalRecordLabel.setPosition(
                        (int)(personalMovesIcon.getRight() + GameHub.sizeMultiplier),
                        (int)position);

                // The value goes half a gap under its label, aligned with the label's left edge.
                position -= personalMovesValue.getHeight() + stdSize / 2f;
                personalMovesValue.setPosition(
                        (int)(personalMovesIcon.getRight() + GameHub.sizeMultiplier),
                        (int)position);
                // This extra gap matches the stdSize that contentHeight adds after the moves
                // block.
                position -= stdSize;
            }
            if (hasTimeLimit()) {
                position -= personalTimeLabel.getHeight() + stdSize * 2;
                personalTimeIcon.setPosition(GameHub.sizeMultiplier, (int)position);
                personalTimeLabel.setPosition(
                        (int)(personalTimeIcon.getRight() + GameHub.sizeMultiplier),
                        (int)position);

                position -= personalTimeValue.getHeight() + stdSize / 2f;
                personalTimeValue.setPosition(
                        (int)(personalTimeIcon.getRight() + GameHub.sizeMultiplier),
                        (int)position);
            }
        }
    }

    /**
     * Used in portrait. It is the same walk as layoutNarrow, except that the value column sits at
     * three fifths of the screen width: 720 wide gives x 432.
     */
    private void layoutWide() {
        final int stdSize = GameHub.sizeMultiplier;
        float halfWidth = (float)GameHub.screenWidth * 3/5;

        float position = content.getHeight();
        position -= statsTitle.getHeight() + stdSize;
        statsTitle.setPosition(0, (int)position);

        position -= movesLabel.getHeight() + stdSize;
        movesLabel.setPosition(stdSize, (int)position);
        movesValue.setPosition((int)halfWidth, (int)position);
        if (newRecord && moveLimit > 0) {
            position -= lastRecordLabel.getHeight() + stdSize;
            lastRecordLabel.setPosition(stdSize, (int)position);
            lastRecordValue.setPosition((int)halfWidth, (int)position);
        }

        position -= hintsLabel.getHeight() + stdSize;
        hintsLabel.setPosition(stdSize, (int)position);
        hintsValue.setPosition((int)halfWidth, (int)position);

        position -= undosLabel.getHeight() + stdSize;
        undosLabel.setPosition(stdSize, (int)position);
        undosValue.setPosition((int)halfWidth, (int)position);

        position -= timeLabel.getHeight() + stdSize;
        timeLabel.setPosition(stdSize, (int)position);
        timeValue.setPosition((int)halfWidth, (int)position);
        if (timeLimit > 0) {
            position -= lastTimeLabel.getHeight() + stdSize;
            lastTimeLabel.setPosition(stdSize, (int)position);
            lastTimeValue.setPosition((int)halfWidth, (int)position);
        }

        position -= winRateLabel.getHeight() + stdSize;
        winRateLabel.setPosition(stdSize, (int)position);
        winRateValue.setPosition((int)halfWidth, (int)position);

        position -= rateLabel.getHeight() + stdSize;
        rateLabel.setPosition(stdSize, (int)position);
        streakValue.setPosition((int)halfWidth, (int)position);
        if (undoLimit > 0) {
            position -= lastStreakLabel.getHeight() + stdSize;
            lastStreakLabel.setPosition(stdSize, (int)position);
            lastStreakValue.setPosition((int)halfWidth, (int)position);
        }

        if (hasSpecialRows()) {
            position -= stdSize;
            achvDivider.setSize(GameHub.boardLeftX * 9f / 10f, 1);
            achvDivider.setPosition(GameHub.boardLeftX / 20f, (int)position);

            position -= achvTitle.getHeight() + stdSize;
            achvTitle.setWidth(GameHub.boardLeftX);
            achvTitle.setPosition(0, (int)position);

            position -= stdSize * 2;
            if (hasMoveLimit()) {
                position -= personalRecordLabel.getHeight() + stdSize * 2;
                personalMovesIcon.setPosition(GameHub.sizeMultiplier, (int)position);
                personalRecordLabel.setPosition(
                        (int)(personalMovesIcon.getRight() + GameHub.sizeMultiplier),
                        (int)position);

                position -= personalMovesValue.getHeight() + stdSize / 2f;
                personalMovesValue.setPosition(
                        (int)(personalMovesIcon.getRight() + GameHub.sizeMultiplier),
                        (int)position);
                position -= stdSize;
            }
            if (hasTimeLimit()) {
                position -= personalTimeLabel.getHeight() + stdSize * 2;
                personalTimeIcon.setPosition(GameHub.sizeMultiplier, (int)position);
                personalTimeLabel.setPosition(
                        (int)(personalTimeIcon.getRight() + GameHub.sizeMultiplier),
                        (int)position);

                position -= personalTimeValue.getHeight() + stdSize / 2f;
                personalTimeValue.setPosition(
                        (int)(personalTimeIcon.getRight() + GameHub.sizeMultiplier),
                        (int)position);
            }
        }
    }

    /**
     * True when either personal-record row will appear. It decides whether the achievements
     * divider and title are counted, added and placed.
     */
    private boolean hasSpecialRows() {
        return hasTimeLimit() || hasMoveLimit();
    }

    /**
     * Content is hidden instantly and then faded in. The particles start only once the fade-in
     * completes.
     */
    private void setupParticles() {
        CardAnimations.fadeOutInstant(content);
        CardAnimations.fadeInThen(content, () ->
                startParticles());
    }

    /**
     * Must run after content is cleared and before relayout, because it adds rows to content and
     * sets the heights that contentHeight and the layouts read.
     */
    private void updateStats() {

        movesValue.setText(Integer.toString(moves));
        // The last-record rows display the limits themselves: moveLimit here, timeLimit and
        // undoLimit below.
        lastRecordValue.setText(Integer.toString(moveLimit));

        hintsValue.setText(Integer.toString(hints));
        undosValue.setText(Integer.toString(undos));

        timeValue.setText(SolitaireHelper.formatTime(seconds));
        lastTimeValue.setText(SolitaireHelper.formatTime(timeLimit));
        winRateValue.setText(SolitaireHelper.formatStats(counter));
        personalMovesValue.setText(GameHub.getString("STATS_MOVES") + ": " + moves);
        personalTimeValue.setText(GameHub.getString("STATS_TIME") + ": " + SolitaireHelper.formatTime(seconds));

        streakValue.setText(Integer.toString(streak));
        lastStreakValue.setText(Integer.toString(undoLimit));

        // Values under their limit are dimmed. For example, 80 moves against 100 is dimmed, while
        // 100 against 100 stays plain.
        if (moves < moveLimit)
            movesValue.setStyle(UiStyles.labelDimStyle());
        else
            movesValue.setStyle(UiStyles.labelPlainStyle());
        if (seconds < timeLimit)
            timeValue.setStyle(UiStyles.labelDimStyle());
        else
            timeValue.setStyle(UiStyles.labelPlainStyle());
        // The streak is dimmed only when a nonzero undoLimit exists and the streak is above it.
        if ( undoLimit != 0 && streak > undoLimit)
            streakValue.setStyle(UiStyles.labelDimStyle());
        else
            streakValue.setStyle(UiStyles.labelPlainStyle());

        // setText does not resize a label outside a layout container, so heights are reset to
        // prefHeight for the height sum and the row spacing.
        movesLabel.setHeight(movesLabel.getPrefHeight());
        movesValue.setHeight(movesValue.getPrefHeight());
        lastRecordLabel.setHeight(lastRecordLabel.getPrefHeight());
        lastRecordValue.setHeight(lastRecordValue.getPrefHeight());
        hintsLabel.setHeight(hintsLabel.getPrefHeight());
        hintsValue.setHeight(hintsValue.getPrefHeight());
        undosLabel.setHeight(undosLabel.getPrefHeight());
        undosValue.setHeight(undosValue.getPrefHeight());
        timeLabel.setHeight(timeLabel.getPrefHeight());
        timeValue.setHeight(timeValue.getPrefHeight());
        lastTimeLabel.setHeight(lastTimeLabel.getPrefHeight());
        lastTimeValue.setHeight(lastTimeValue.getPrefHeight());
        winRateLabel.setHeight(winRateLabel.getPrefHeight());
        winRateValue.setHeight(winRateValue.getPrefHeight());
        rateLabel.setHeight(rateLabel.getPrefHeight());
        streakValue.setHeight(streakValue.getPrefHeight());
        lastStreakLabel.setHeight(lastStreakLabel.getPrefHeight());
        lastStreakValue.setHeight(lastStreakValue.getPrefHeight());
        nameLabel.setHeight(nameLabel.getPrefHeight());
        winCaption.setHeight(winCaption.getPrefHeight());
        // Star icons are resized, and personal values take the full column width.
        personalMovesIcon.resize();
        personalRecordLabel.setHeight(personalRecordLabel.getPrefHeight());
        personalMovesValue.setWidth(GameHub.boardLeftX);
        personalMovesValue.setHeight(personalMovesValue.getPrefHeight());
        personalTimeIcon.resize();
        personalTimeLabel.setHeight(personalTimeLabel.getPrefHeight());
        personalTimeValue.setWidth(GameHub.boardLeftX);
        personalTimeValue.setHeight(personalTimeValue.getPrefHeight());

        // Optional rows are attached only under the same conditions used for layout, so hidden
        // rows stay detached and undrawn.
        content.addActor(statsTitle);

        content.addActor(movesLabel);
        content.addActor(movesValue);
        if (newRecord && moveLimit > 0) {
            content.addActor(lastRecordLabel);
            content.addActor(lastRecordValue);
        }

        content.addActor(hintsLabel);
        content.addActor(hintsValue);
        content.addActor(undosLabel);
        content.addActor(undosValue);

        content.addActor(timeLabel);
        content.addActor(timeValue);
        if (timeLimit > 0) {
            content.addActor(lastTimeLabel);
            content.addActor(lastTimeValue);
        }

        content.addActor(winRateLabel);
        content.addActor(winRateValue);

        content.addActor(rateLabel);
        content.addActor(streakValue);
        if (undoLimit > 0) {
            content.addActor(lastStreakLabel);
            content.addActor(lastStreakValue);
        }

        if (hasSpecialRows()) {

            content.addActor(achvDivider);
            content.addActor(achvTitle);


            if (hasMoveLimit()) {
                content.addActor(personalRecordLabel);
                content.addActor(personalMovesValue);
                content.addActor(personalMovesIcon);
            }
            if (hasTimeLimit()) {
                content.addActor(personalTimeLabel);
                content.addActor(personalTimeValue);
                content.addActor(personalTimeIcon);
            }

        }
    }

    /**
     * Can be called again, for example after a screen-size change. Texts are refreshed first, then
     * buttons are sized, because the stacking test reads replayButton's width. The divider is
     * placed before the scroll pane, whose height depends on its y. statsTitle is sized before
     * contentHeight reads it.
     */
    public void relayout() {
        setSize(GameHub.screenWidth, GameHub.screenHeight);
        setPosition(0, 0);

        // A high z-index keeps the panel above siblings in its parent.
        setZIndex(1000);

        setOrigin(getWidth() / 2, getHeight() / 2);

        background.setSize(GameHub.screenWidth, GameHub.screenHeight);

        background.setPosition(0,0);

        newGameButton.setText(" " + GameHub.getString("BTN_NEW_GAME") + " ");

        replayButton.setText(" " + GameHub.getString("BTN_REPLAY") + " ");

        menuButton.setText(GameHub.getString("MENU"));

        winCaption.setText(GameHub.getString("WIN_CAPTION"));


        statsTitle.setText(GameHub.getString("STATS"));
        movesLabel.setText(GameHub.getString("MOVES_COUNT") + ":");
        lastRecordLabel.setText(GameHub.getString("LAST_RECORD") + ":");
        hintsLabel.setText(GameHub.getString("HINT_COUNT") + ":");
        undosLabel.setText(GameHub.getString("UNDO_COUNT") + ":");
        timeLabel.setText(GameHub.getString("TIME") + ":");
        lastTimeLabel.setText(GameHub.getString("LAST_RECORD") + ":");
        winRateLabel.setText(GameHub.getString("WINRATE"));
        rateLabel.setText(GameHub.getString("RATE") + ":");
        lastStreakLabel.setText(GameHub.getString("LAST_RECORD") + ":");
        achvTitle.setText(GameHub.getString("ACHV"));
        personalRecordLabel.setText(GameHub.getString("PERSONAL_RECORD"));
        personalTimeLabel.setText(GameHub.getString("PERSONAL_RECORD"));

        helpDialog.setMessage(GameHub.getString("SM_HELP_TEXT1"),
                GameHub.getString("SM_HELP_TEXT2")) ;

        // All heights are set first. Widths are then equalized through maxButtonWidth.
        newGameButton.setHeight(GameHub.gridScaleLarge);
        newGameButton.setWidth(maxButtonWidth());
        replayButton.setHeight(GameHub.gridScaleLarge);
        replayButton.setWidth(maxButtonWidth());
        menuButton.setHeight(GameHub.gridScaleLarge);
        menuButton.setWidth(maxButtonWidth());


        winCaption.setWidth(GameHub.boardLeftX);
        winCaption.setHeight(winCaption.getPrefHeight());
        // The caption's left edge is at GameHub.boardWidth, and its top sits one sizeMultiplier
        // below the top padding.
        winCaption.setPosition(GameHub.boardWidth,
                (int)(GameHub.screenHeight - winCaption.getHeight() - GameHub.sizeMultiplier
                        - GameHub.getScreenPadding().getTop()));

        nameLabel.setWidth(GameHub.boardLeftX);
        nameLabel.setHeight(nameLabel.getPrefHeight());
        // nameLabel sits one gap under the caption, and the divider sits two gaps under nameLabel.
        nameLabel.setPosition(GameHub.boardWidth,
                (int)(winCaption.getY() - nameLabel.getHeight() - GameHub.sizeMultiplier));

        divider.setSize(GameHub.boardLeftX * 9f / 10f, 1);
        // The divider is 90% of boardLeftX, inset by a twentieth of the screen width.
        divider.setPosition(GameHub.boardWidth + GameHub.screenWidth / 20f,
                (int)(nameLabel.getY() - GameHub.sizeMultiplier * 2));

        scrollPane.setWidth(this.getWidth());
        // Buttons don't fit in one row: stack new game and replay on the left
        if (replayButton.getWidth() * 3 + GameHub.sizeMultiplier * 4 > GameHub.boardLeftX) {
            // Room is left for two button rows. With gridScaleLarge 60, sizeMultiplier 10, no
            // padding and the divider at y 800, the height is 800-120-40=640 and the pane sits at
            // y 150, so its top is at 790.
            scrollPane.setHeight(divider.getY()
                    - GameHub.gridScaleLarge * 2
                    - GameHub.sizeMultiplier * 4 - GameHub.getScreenPadding().getBottom());
            scrollPane.setPosition(GameHub.boardWidth,
                    (int)(GameHub.gridScaleLarge * 2 + GameHub.sizeMultiplier * 3
                            + GameHub.getScreenPadding().getBottom()));
            newGameButton.setPosition(GameHub.sizeMultiplier + GameHub.boardWidth,
                    GameHub.sizeMultiplier + GameHub.getScreenPadding().getBottom());
            // replayButton is stacked one gap above newGameButton.
            replayButton.setPosition(GameHub.sizeMultiplier + GameHub.boardWidth,
                    (int)(GameHub.sizeMultiplier * 2
                            + newGameButton.getHeight()
                            + GameHub.getScreenPadding().getBottom()));
            // menuButton's right edge sits one sizeMultiplier left of GameHub.boardHeight, on the
            // bottom row.
            menuButton.setPosition((int)(GameHub.boardHeight - menuButton.getWidth() - GameHub.sizeMultiplier),
                    GameHub.sizeMultiplier + GameHub.getScreenPadding().getBottom());
        } else {
            // One button row. With the same numbers the height is 800-60-30=710 at y 80, so the
            // top again lands at 790.
            scrollPane.setHeight(divider.getY()
                    - GameHub.gridScaleLarge
                    - GameHub.sizeMultiplier * 3 - GameHub.getScreenPadding().getBottom());
            scrollPane.setPosition(GameHub.boardWidth,
                    (int)(GameHub.gridScaleLarge + GameHub.sizeMultiplier * 2
                            + GameHub.getScreenPadding().getBottom()));
            newGameButton.setPosition(GameHub.sizeMultiplier + GameHub.boardWidth,
                    GameHub.sizeMultiplier + GameHub.getScreenPadding().getBottom());
            // replayButton sits one gap to the right of newGameButton, on the same baseline.
            replayButton.setPosition((int)(newGameButton.getRight() + GameHub.sizeMultiplier), newGameButton.getY());
            menuButton.setPosition((int)(GameHub.boardHeight - menuButton.getWidth() - GameHub.sizeMultiplier),
                    newGameButton.getY());
        }

        statsTitle.setWidth(GameHub.boardLeftX);
        statsTitle.setHeight(statsTitle.getPrefHeight());
        // Each relayout scrolls back to the top.
        scrollPane.setScrollPercentY(0);
        content.setWidth(GameHub.boardLeftX);
        // contentHeight depends on the scroll pane height just set, so this must follow the branch
        // above.
        content.setHeight(contentHeight());
        content.setPosition(GameHub.boardWidth,
                (int)(GameHub.getScreenPadding().getBottom()
                        + GameHub.gridScaleLarge + GameHub.sizeMultiplier * 2));

        // Re-lays out only an attached dialog.
        if (helpShown)
            helpDialog.layoutDialog();

        // Portrait uses the three-fifths value column and landscape uses the half-width column.
        if (SolitaireHelper.isPortrait())
            layoutWide();
        else
            layoutNarrow();

        // The emitters sit at the left and right screen edges, one third up the screen. The actors
        // copy those positions.
        leftParticles.setPosition(0,GameHub.screenHeight/3f);
        rightParticles.setPosition(GameHub.screenWidth,GameHub.screenHeight/3f);
        leftParticleActor.setPosition(0, (float)GameHub.screenHeight /3);
        rightParticleActor.setPosition((float)GameHub.screenWidth, leftParticleActor.getY());
    }

    /**
     * Entry point after a game ends. It stores the figures, rebuilds the child list, then calls
     * updateStats, relayout and setupParticles in that order, since each step relies on the
     * previous one.
     */
    public void showResult(ActionCounter counter, int movesLimit,
                           int timeLimit, int undoLimit, SolitaireBase solitaire) {
        // The title is looked up in GameRegistry by the counter's listener.
        nameLabel.setText(GameRegistry.getInstance().getTitle(counter.listener));

        // These values come from the named SolitaireBase getters as they are: the score goes into
        // moves, getMoveCount into hints, and computeScore into streak.
        newRecord = solitaire.isAutoplayOn();
        this.counter = counter;
        this.moves = solitaire.getScore();
        this.hints = solitaire.getMoveCount();
        this.undos = solitaire.getUndoCount();
        this.seconds = solitaire.getSeconds();
        this.streak = SolitaireHelper.computeScore(solitaire);
        this.moveLimit = movesLimit;
        this.timeLimit = timeLimit;
        this.undoLimit = undoLimit;

        GameHub.reloadMenu();

        // All children are removed and re-added in draw order: background first, then buttons and
        // texts, the scroll pane, and the particle actors last, so that they draw on top.
        clearChildren();
        content.clearChildren();

        addActor(background);

        addActor(newGameButton);
        addActor(replayButton);
        addActor(menuButton);

        addActor(nameLabel);
        addActor(winCaption);

        addActor(divider);

        addActor(scrollPane);

        addActor(leftParticleActor);
        addActor(rightParticleActor);

        // Text and heights are set before relayout, which positions rows from those heights.
        updateStats();

        relayout();

        setupParticles();
    }

}
