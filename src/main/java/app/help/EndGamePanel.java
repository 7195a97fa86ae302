/*
 * Builds and lays out an end-of-game results screen as a scene2d group: a full-screen backdrop, a
 * caption and message at the top of a side column, four action buttons along the bottom, and a
 * scrollable list of statistics in between. show is the entry point: it copies numbers from an
 * ActionCounter and a SolitaireBase into fields, rebuilds the child list, then runs updateLabels,
 * relayout and setupContent in that order. updateLabels fills in texts, sizes labels to their
 * preferred height and adds rows to the scroll content; relayout then reads those heights to place
 * every widget in the column that starts at GameHub.boardWidth and is GameHub.boardLeftX wide. Two
 * statistics rows are optional, and the same conditions decide them in contentHeight, both layout
 * methods and updateLabels.
 */
package app.help;

import ui.ResultView;

import app.core2.ActionCounter;
import app.core2.CardAnimations;
import app.core2.GameHub;
import app.core2.GameRegistry;
import app.core2.RendererHolder;
import app.core2.SolitaireBase;
import app.core2.SolitaireHelper;
import app.core2.UiStyles;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

/**
 * Each of the four buttons calls onNewGame, onReplay, onMenu or onReturn when clicked; the panel's
 * own code only builds, fills and positions widgets.
 */
public abstract class EndGamePanel extends Group implements ResultView {
    /**
     * Holds the statistics rows and is wrapped by scrollPane, so rows are positioned in content's
     * own coordinates, with y counted up from its bottom edge.
     */
    private final Group content = new Group();
    private final RegionWidget background;
    private final TextButton newGameButton;
    private final TextButton replayButton;
    private final TextButton menuButton;
    private final TextButton returnButton;
    private final Label failCaption;
    private final Label messageLabel;
    private final RegionWidget divider;
    private final Label statsLabel;
    private final Label movesCaption;
    private final Label movesValue;
    private final Label lastRecordCaption;
    private final Label lastRecordValue;
    private final Label hintCaption;
    private final Label hintValue;
    private final Label undoCaption;
    private final Label undoValue;
    private final Label timeCaption;
    private final Label timeValue;
    private final Label lastRecordTimeCaption;
    private final Label lastRecordTimeValue;
    private final Label winRateCaption;
    private final Label winRateValue;
    private final ScrollPane scrollPane;
    /**
     * Set from solitaire.isAutoplayOn() in show; the move-record row appears only when this is
     * true and lastRecordMoves is greater than zero.
     */
    private boolean showRecordRow;
    private ActionCounter puzzle;

    /**
     * Snapshot taken in show. updateLabels turns these into label text, and the two record values
     * also gate their rows: a value of zero or less hides its row.
     */
    private int moveCount;
    private int hintCount;
    private int undoCount;
    private int lastRecordMoves;
    private int elapsedTime;
    private int lastRecordTime;

    protected EndGamePanel() {
        addActor(content);
        // Full-screen backdrop; show adds it before the other children, so it is drawn beneath
        // them.
        background = new RegionWidget(RendererHolder.getInstance().getBackWhiteTexture());
        background.setZIndex(1502);
        // The spaces around the text widen the button's preferred width; relayout rebuilds the
        // same padded text, so both places must change together.
        newGameButton = new TextButton(" " + GameHub.getString("BTN_NEW_GAME") + " ", UiStyles.textButtonStyle());
        newGameButton.setTransform(true);
        newGameButton.setZIndex(1000);
        newGameButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onNewGame();
            }
        });

        replayButton = new TextButton(" " + GameHub.getString("BTN_REPLAY") + " ", UiStyles.textButtonStyle());
        replayButton.setTransform(true);
        replayButton.setZIndex(1000);
        replayButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onReplay();
            }
        });

        menuButton = new TextButton(" " + GameHub.getString("MENU") + " ", UiStyles.textButtonStyle());
        menuButton.setTransform(true);
        menuButton.setZIndex(1000);
        menuButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onMenu();
            }
        });

        returnButton = new TextButton(" " + GameHub.getString("RETURN") + " ", UiStyles.textButtonStyle());
        returnButton.setTransform(true);
        returnButton.setZIndex(1000);
        returnButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onReturn();
            }
        });

        // Centred across the column width, boardLeftX, so the caption sits in the middle of the
        // side column.
        failCaption = new Label(GameHub.getString("FAIL_CAPTION"), UiStyles.labelFontStyle());
        failCaption.setAlignment(Align.center);
        failCaption.setWidth(GameHub.boardLeftX);
        failCaption.setHeight(failCaption.getPrefHeight());

        // Starts as a single space; show replaces it with the title GameRegistry returns for the
        // deal's listener.
        messageLabel = new Label(" ", UiStyles.labelFontStyle());
        messageLabel.setAlignment(Align.center);
        messageLabel.setWidth(GameHub.boardLeftX);
        messageLabel.setHeight(messageLabel.getPrefHeight());

        divider = new RegionWidget(RendererHolder.getInstance().getBackground());

        statsLabel = new Label(GameHub.getString("STATS"), UiStyles.labelFontStyle());
        statsLabel.setAlignment(Align.center);

        movesCaption = new Label(GameHub.getString("MOVES_COUNT") + ":", UiStyles.labelFontStyle());
        movesValue = new Label("", UiStyles.labelPlainStyle());

        lastRecordCaption = new Label(GameHub.getString("LAST_RECORD") + ":", UiStyles.labelAccentStyle());
        lastRecordValue = new Label("", UiStyles.labelAccentStyle());

        hintCaption = new Label(GameHub.getString("HINT_COUNT") + ":", UiStyles.labelAccentStyle());
        hintValue = new Label("", UiStyles.labelAccentStyle());

        undoCaption = new Label(GameHub.getString("UNDO_COUNT") + ":", UiStyles.labelAccentStyle());
        undoValue = new Label("", UiStyles.labelAccentStyle());

        timeCaption = new Label(GameHub.getString("TIME") + ":", UiStyles.labelPlainStyle());
        timeValue = new Label("", UiStyles.labelPlainStyle());

        lastRecordTimeCaption = new Label(GameHub.getString("LAST_RECORD") + ":", UiStyles.labelAccentStyle());
        lastRecordTimeValue = new Label("", UiStyles.labelAccentStyle());

        winRateCaption = new Label(GameHub.getString("WINRATE"), UiStyles.labelPlainStyle());
        winRateValue = new Label("", UiStyles.labelAccentStyle());

        // The ScrollPane takes content as its child; horizontal scrolling is disabled and vertical
        // scrolling is left on, so the rows only scroll up and down.
        scrollPane = new ScrollPane(content, UiStyles.scrollPaneStyle());
        scrollPane.setScrollingDisabled(true, false);

        setTransform(false);
    }

    /**
     * Sums each visible row's height plus one margin, then adds two more margins of padding.
     * Example: margin 4 and the six fixed rows 20 high each give 6 * 24 + 8 = 152; with a scroll
     * pane 300 high the result is raised to 300, so the rows, laid out from the top, sit at the
     * top of the pane instead of its bottom.
     */
    private float contentHeight() {
        float margin = GameHub.sizeMultiplier;
        float h = 0;
        h += statsLabel.getHeight() + margin;
        h += movesCaption.getHeight() + margin;
        if (showRecordRow && lastRecordMoves > 0)
            h += lastRecordCaption.getHeight() + margin;
        h += hintCaption.getHeight() + margin;
        h += undoCaption.getHeight() + margin;
        h += timeCaption.getHeight() + margin;
        if (lastRecordTime > 0)
            h += lastRecordTimeCaption.getHeight() + margin;
        h += winRateCaption.getHeight() + margin;
        h += GameHub.sizeMultiplier * 2;
        if (h < scrollPane.getHeight())
            h = scrollPane.getHeight();
        return h;
    }

    /**
     * Widest of the four buttons; relayout gives all four this width so they line up as equal
     * tiles.
     */
    private float maxButtonWidth() {
        float max = newGameButton.getWidth();
        if (replayButton.getWidth() > max) max = replayButton.getWidth();
        if (returnButton.getWidth() > max) max = returnButton.getWidth();
        if (menuButton.getWidth() > max) max = menuButton.getWidth();
        return max;
    }

    /**
     * No-op callback for the fade-in in setupContent, which needs something to run when it ends.
     */
    private static void doNothing() {
    }

    /**
     * Stacks rows downward from the top of content, each step being row height plus margin;
     * captions sit at x = margin and values at half the screen width. The row conditions must
     * match contentHeight, or rows run past the bottom of content or leave a gap.
     */
    private void layoutNarrow() {
        float margin = GameHub.sizeMultiplier;
        float rightX = GameHub.screenWidth / 2f;
        float y = content.getHeight();
        y -= statsLabel.getHeight() + margin;
        statsLabel.setPosition(0, (int) y);
        y -= movesCaption.getHeight() + margin;
        movesCaption.setPosition((int) margin, (int) y);
        movesValue.setPosition((int) rightX, (int) y);
        if (showRecordRow && lastRecordMoves > 0) {
            y -= lastRecordCaption.getHeight() + margin;
            lastRecordCaption.setPosition((int) margin, (int) y);
            lastRecordValue.setPosition((int) rightX, (int) y);
        }
        y -= hintCaption.getHeight() + margin;
        hintCaption.setPosition((int) margin, (int) y);
        hintValue.setPosition((int) rightX, (int) y);
        y -= undoCaption.getHeight() + margin;
        undoCaption.setPosition((int) margin, (int) y);
        undoValue.setPosition((int) rightX, (int) y);
        y -= timeCaption.getHeight() + margin;
        timeCaption.setPosition((int) margin, (int) y);
        timeValue.setPosition((int) rightX, (int) y);
        if (lastRecordTime > 0) {
            y -= lastRecordTimeCaption.getHeight() + margin;
            lastRecordTimeCaption.setPosition((int) margin, (int) y);
            lastRecordTimeValue.setPosition((int) rightX, (int) y);
        }
        y -= winRateCaption.getHeight() + margin;
        winRateCaption.setPosition((int) margin, (int) y);
        winRateValue.setPosition((int) rightX, (int) y);
    }

    /**
     * Same stacking as layoutNarrow, but the value column starts at three fifths of the screen
     * width; for a 1000-wide screen values begin at x = 600 instead of 500.
     */
    private void layoutWide() {
        float margin = GameHub.sizeMultiplier;
        float rightX = GameHub.screenWidth * 3f / 5f;
        float y = content.getHeight();
        y -= statsLabel.getHeight() + margin;
        statsLabel.setPosition(0, (int) y);
        y -= movesCaption.getHeight() + margin;
        movesCaption.setPosition((int) margin, (int) y);
        movesValue.setPosition((int) rightX, (int) y);
        if (showRecordRow && lastRecordMoves > 0) {
            y -= lastRecordCaption.getHeight() + margin;
            lastRecordCaption.setPosition((int) margin, (int) y);
            lastRecordValue.setPosition((int) rightX, (int) y);
        }
        y -= hintCaption.getHeight() + margin;
        hintCaption.setPosition((int) margin, (int) y);
        hintValue.setPosition((int) rightX, (int) y);
        y -= undoCaption.getHeight() + margin;
        undoCaption.setPosition((int) margin, (int) y);
        undoValue.setPosition((int) rightX, (int) y);
        y -= timeCaption.getHeight() + margin;
        timeCaption.setPosition((int) margin, (int) y);
        timeValue.setPosition((int) rightX, (int) y);
        if (lastRecordTime > 0) {
            y -= lastRecordTimeCaption.getHeight() + margin;
            lastRecordTimeCaption.setPosition((int) margin, (int) y);
            lastRecordTimeValue.setPosition((int) rightX, (int) y);
        }
        y -= winRateCaption.getHeight() + margin;
        winRateCaption.setPosition((int) margin, (int) y);
        winRateValue.setPosition((int) rightX, (int) y);
    }

    /**
     * Hides content at once and then fades it in, so the statistics appear gradually each time the
     * panel is shown.
     */
    private void setupContent() {
        CardAnimations.fadeOutInstant(content);
        CardAnimations.fadeInThen(content, EndGamePanel::doNothing);
    }

    /**
     * Must run before relayout: contentHeight and the layout methods read the label heights set
     * here, and only the rows added to content here are shown. The record texts are set even when
     * their rows are left out.
     */
    private void updateLabels() {
        movesValue.setText(Integer.toString(moveCount));
        lastRecordValue.setText(Integer.toString(lastRecordMoves));
        hintValue.setText(Integer.toString(hintCount));
        undoValue.setText(Integer.toString(undoCount));
        timeValue.setText(SolitaireHelper.formatTime(elapsedTime));
        lastRecordTimeValue.setText(SolitaireHelper.formatTime(lastRecordTime));
        winRateValue.setText(SolitaireHelper.formatStats(puzzle));
        // Sizes every label to its preferred height for its new text; the later layout works from
        // getHeight, not the preferred size.
        movesCaption.setHeight(movesCaption.getPrefHeight());
        movesValue.setHeight(movesValue.getPrefHeight());
        hintCaption.setHeight(hintCaption.getPrefHeight());
        hintValue.setHeight(hintValue.getPrefHeight());
        undoCaption.setHeight(undoCaption.getPrefHeight());
        undoValue.setHeight(undoValue.getPrefHeight());
        lastRecordCaption.setHeight(lastRecordCaption.getPrefHeight());
        lastRecordValue.setHeight(lastRecordValue.getPrefHeight());
        timeCaption.setHeight(timeCaption.getPrefHeight());
        timeValue.setHeight(timeValue.getPrefHeight());
        lastRecordTimeCaption.setHeight(lastRecordTimeCaption.getPrefHeight());
        lastRecordTimeValue.setHeight(lastRecordTimeValue.getPrefHeight());
        winRateCaption.setHeight(winRateCaption.getPrefHeight());
        winRateValue.setHeight(winRateValue.getPrefHeight());
        failCaption.setHeight(failCaption.getPrefHeight());
        messageLabel.setHeight(messageLabel.getPrefHeight());

        // show empties content first, so only the rows added here are in the scroll list, and they
        // are added in display order.
        content.addActor(statsLabel);
        content.addActor(movesCaption);
        content.addActor(movesValue);
        if (showRecordRow && lastRecordMoves > 0) {
            content.addActor(lastRecordCaption);
            content.addActor(lastRecordValue);
        }
        content.addActor(hintCaption);
        content.addActor(hintValue);
        content.addActor(undoCaption);
        content.addActor(undoValue);
        content.addActor(timeCaption);
        content.addActor(timeValue);
        if (lastRecordTime > 0) {
            content.addActor(lastRecordTimeCaption);
            content.addActor(lastRecordTimeValue);
        }
        content.addActor(winRateCaption);
        content.addActor(winRateValue);
    }

    /**
     * Public so the panel can be placed again without new data; it resizes to the screen, re-reads
     * every string and positions all widgets, which also brings in a changed language.
     */
    public void relayout() {
        setSize(GameHub.screenWidth, GameHub.screenHeight);
        setPosition(0, 0);
        setZIndex(1000);
        setOrigin(getWidth() / 2f, getHeight() / 2f);

        background.setSize(GameHub.screenWidth, GameHub.screenHeight);
        background.setPosition(0, 0);

        // Reset from the string table on every call, using the same padding as the constructor.
        newGameButton.setText(" " + GameHub.getString("BTN_NEW_GAME") + " ");
        replayButton.setText(" " + GameHub.getString("BTN_REPLAY") + " ");
        menuButton.setText(" " + GameHub.getString("MENU") + " ");
        returnButton.setText(" " + GameHub.getString("RETURN") + " ");
        failCaption.setText(GameHub.getString("FAIL_CAPTION"));
        statsLabel.setText(GameHub.getString("STATS"));
        movesCaption.setText(GameHub.getString("MOVES_COUNT") + ":");
        lastRecordCaption.setText(GameHub.getString("LAST_RECORD") + ":");
        hintCaption.setText(GameHub.getString("HINT_COUNT") + ":");
        undoCaption.setText(GameHub.getString("UNDO_COUNT") + ":");
        timeCaption.setText(GameHub.getString("TIME") + ":");
        lastRecordTimeCaption.setText(GameHub.getString("LAST_RECORD") + ":");
        winRateCaption.setText(GameHub.getString("WINRATE"));

        // Heights come from gridScaleLarge; widths are all set to the current widest button.
        newGameButton.setHeight(GameHub.gridScaleLarge);
        newGameButton.setWidth(maxButtonWidth());
        replayButton.setHeight(GameHub.gridScaleLarge);
        replayButton.setWidth(maxButtonWidth());
        returnButton.setHeight(GameHub.gridScaleLarge);
        returnButton.setWidth(maxButtonWidth());
        menuButton.setHeight(GameHub.gridScaleLarge);
        menuButton.setWidth(maxButtonWidth());

        // The caption sits at the top of the column, one margin below the top padding; the message
        // goes one margin below the caption.
        failCaption.setWidth(GameHub.boardLeftX);
        failCaption.setHeight(failCaption.getPrefHeight());
        failCaption.setPosition(GameHub.boardWidth,
                (int) (GameHub.screenHeight - failCaption.getHeight() - GameHub.sizeMultiplier - GameHub.getScreenPadding().getTop()));

        messageLabel.setWidth(GameHub.boardLeftX);
        messageLabel.setHeight(messageLabel.getPrefHeight());
        messageLabel.setPosition(GameHub.boardWidth,
                (int) (failCaption.getY() - messageLabel.getHeight() - GameHub.sizeMultiplier));

        // A one-pixel line nine tenths of the column wide, moved in by one twentieth, which
        // centres it: for boardLeftX 400 it is 360 wide starting 20 in.
        divider.setSize(GameHub.boardLeftX * 9f / 10f, 1);
        divider.setPosition(GameHub.boardWidth + GameHub.boardLeftX / 20f,
                (int) (messageLabel.getY() - GameHub.sizeMultiplier * 2));

        scrollPane.setWidth(GameHub.boardLeftX);

        // Buttons go into two rows when four of them do not fit side by side
        if (replayButton.getWidth() * 4 + GameHub.sizeMultiplier * 5 > GameHub.boardLeftX) {
            // Two rows of buttons take two button heights plus margins, so the scroll pane fills
            // the space from just above them up to two margins below the divider.
            scrollPane.setHeight(divider.getY() - GameHub.gridScaleLarge * 2 - GameHub.sizeMultiplier * 4 - GameHub.getScreenPadding().getBottom());
            scrollPane.setPosition(GameHub.boardWidth,
                    (int) (GameHub.gridScaleLarge * 2 + GameHub.sizeMultiplier * 3 + GameHub.getScreenPadding().getBottom()));
            // Room needed for three buttons and four margins in the bottom row; example: width 100
            // and margin 10 give 340, which fits a 400 column, so return joins newGame and menu on
            // the bottom row.
            float rightButtonWidth = replayButton.getWidth() * 3 + GameHub.sizeMultiplier * 4;
            newGameButton.setPosition(GameHub.boardWidth + GameHub.sizeMultiplier,
                    GameHub.sizeMultiplier + GameHub.getScreenPadding().getBottom());
            replayButton.setPosition(GameHub.boardWidth + GameHub.sizeMultiplier,
                    (int) (GameHub.sizeMultiplier * 2 + newGameButton.getHeight() + GameHub.getScreenPadding().getBottom()));
            // Menu is right-aligned in the bottom row: its left edge is boardHeight minus its
            // width minus one margin.
            menuButton.setPosition((int) (GameHub.boardHeight - menuButton.getWidth() - GameHub.sizeMultiplier),
                    GameHub.sizeMultiplier + GameHub.getScreenPadding().getBottom());
            // When three buttons do not fit across, return stacks above menu instead of beside
            // newGame, matching replay stacked above newGame on the left.
            if (rightButtonWidth > GameHub.boardLeftX) {
                returnButton.setPosition((int) (GameHub.boardHeight - menuButton.getWidth() - GameHub.sizeMultiplier),
                        (int) (GameHub.sizeMultiplier * 2 + menuButton.getHeight() + GameHub.getScreenPadding().getBottom()));
            } else {
                returnButton.setPosition((int) (newGameButton.getRight() + GameHub.sizeMultiplier),
                        GameHub.sizeMultiplier + GameHub.getScreenPadding().getBottom());
            }
        } else {
            // Single row: newGame, replay and return run left to right from the column's left
            // edge, menu is right-aligned, and the scroll pane takes the space above one button
            // height.
            scrollPane.setHeight(divider.getY() - GameHub.gridScaleLarge - GameHub.sizeMultiplier * 3 - GameHub.getScreenPadding().getBottom());
            scrollPane.setPosition(GameHub.boardWidth,
                    (int) (GameHub.gridScaleLarge + GameHub.sizeMultiplier * 2 + GameHub.getScreenPadding().getBottom()));
            newGameButton.setPosition(GameHub.boardWidth + GameHub.sizeMultiplier,
                    GameHub.sizeMultiplier + GameHub.getScreenPadding().getBottom());
            replayButton.setPosition((int) (newGameButton.getRight() + GameHub.sizeMultiplier), newGameButton.getY());
            returnButton.setPosition((int) (replayButton.getRight() + GameHub.sizeMultiplier), newGameButton.getY());
            menuButton.setPosition((int) (GameHub.boardHeight - menuButton.getWidth() - GameHub.sizeMultiplier),
                    newGameButton.getY());
        }

        statsLabel.setWidth(GameHub.boardLeftX);
        statsLabel.setHeight(statsLabel.getPrefHeight());

        // Scrolls back to the top, so a new result does not open at the previous scroll position.
        scrollPane.setScrollPercentY(0);
        content.setWidth(GameHub.boardLeftX);
        // Uses the label heights from updateLabels and the scroll pane height set above, which is
        // why the pane is sized first.
        content.setHeight(contentHeight());
        content.setPosition(GameHub.boardWidth,
                (int) (GameHub.gridScaleLarge + GameHub.sizeMultiplier * 2 + GameHub.getScreenPadding().getBottom()));

        // Portrait uses layoutWide's three-fifths value column; any other orientation uses
        // layoutNarrow's half-width column.
        if (SolitaireHelper.isPortrait()) {
            layoutWide();
        } else {
            layoutNarrow();
        }
    }

    /**
     * Copies the statistics and record values into fields, rebuilds the children and lays
     * everything out. Record values of zero or less hide their rows, and failedDeal is also kept
     * as puzzle for the win-rate text.
     */
    public void show(ActionCounter failedDeal, int lastRecordMove, int lastRecordTime, SolitaireBase solitaire) {
        messageLabel.setText(GameRegistry.getInstance().getTitle(failedDeal.listener));
        showRecordRow = solitaire.isAutoplayOn();
        puzzle = failedDeal;
        moveCount = solitaire.getScore();
        hintCount = solitaire.getMoveCount();
        undoCount = solitaire.getUndoCount();
        elapsedTime = solitaire.getSeconds();
        lastRecordMoves = lastRecordMove;
        this.lastRecordTime = lastRecordTime;

        GameHub.reloadMenu();

        // Clears both the panel and the scroll content, so rows from a previous result are not
        // left behind when the new set is added.
        clearChildren();
        content.clearChildren();

        // Order of addition is draw order: background first, then the buttons, captions, divider
        // and scroll pane on top.
        addActor(background);
        addActor(newGameButton);
        addActor(replayButton);
        addActor(menuButton);
        addActor(returnButton);
        addActor(failCaption);
        addActor(messageLabel);
        addActor(divider);
        addActor(scrollPane);

        // Fixed order: label sizes and rows, then positions that depend on them, then the fade-in
        // of the finished content.
        updateLabels();
        relayout();
        setupContent();
    }
}
