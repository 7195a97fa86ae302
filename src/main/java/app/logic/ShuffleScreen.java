/*
 * Runs a singleton game screen whose board is an anonymous subclass that supplies layout and hint
 * behavior. layoutPiles spreads each column pile as a row of cards through drawPile, then places
 * the mark pile through positionPile at a spot chosen by the redeal count. A hint pauses play: it
 * banks elapsed time, blocks touch and raises a message panel. Closing that panel through the
 * intro callbacks restores touch and restarts the clock, and the beginGame path also asks the
 * board to deal.
 */
package app.logic;

import app.cards.MoveMode;
import app.core2.ActionCounter;
import app.core2.Card;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;
import app.menu.GameScreen;
import ui.GameCallback;

public class ShuffleScreen extends GameScreen {

    /**
     * Shared screen returned by getInstance; null until the first call or after resetInstance.
     */
    private static ShuffleScreen instance = null;

    private ShuffleScreen(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, ActionCounter counter) {
        super(batch, counter);
    }

    /**
     * Clearing the instance makes the next getInstance build a fresh screen with the batch and
     * counter passed at that time.
     */
    public static void resetInstance() {
        instance = null;
    }

    /**
     * Creates the screen lazily; once it exists, later arguments are ignored, so a different batch
     * or counter takes effect only after resetInstance.
     */
    public static ShuffleScreen getInstance(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, ActionCounter counter) {
        if (instance == null) {
            instance = new ShuffleScreen(batch, counter);
        }
        return instance;
    }

    /**
     * Rather than resetting a pass index, this override tells the board to show all its cards.
     */
    @Override
    protected void resetPassIndex() { board.showAllCards(); }

    /**
     * When a hint is accepted, the panel plays its intro and only then removes itself through
     * dismissOverlay.
     */
    @Override
    protected void onHintAccepted() { showcasePanel.playIntro(() -> dismissOverlay()); }

    /**
     * Reverses what hint() set up: it clears the flag, re-enables touch, restarts the board's
     * clock and detaches the panel from the stage root.
     */
    private void dismissOverlay() {
        showcaseShown = false;
                  board.enableAllTouch();
        board.markStartTime();
        stage.getRoot().removeActor(showcasePanel);
    }

    /**
     * The game starts only after the intro finishes, because the deal happens inside the callback.
     */
    @Override
    protected void beginGame() { showcasePanel.playIntro(() -> dismissAndConfirm()); }

    /**
     * Performs the same teardown as dismissOverlay, then deals; the cast means the board built in
     * setLevelListener has to implement Dealer.
     */
    private void dismissAndConfirm() {
        showcaseShown = false;
                  board.enableAllTouch();
        board.markStartTime();
        stage.getRoot().removeActor(showcasePanel);
        ((Dealer) board).deal();
    }

    @Override
    public void fitBoard() {
        // Left orientation gets offset 0, and every other orientation gets 10.
        if (SolitaireHelper.isOrientationLeft()) {
            positionHorizontal(0);
        } else {
            positionHorizontal(10);
        }
    }

    @Override
    public void updateBoardScale(boolean refresh) {
        // Portrait uses an 8 by 6 viewport and landscape uses 11 by 4; both values are stored
        // before the super call, so it runs with them in place.
        if (SolitaireHelper.isPortrait()) {
            viewportWidth = 8;
            viewportHeight = 6;
        } else {
            viewportWidth = 11;
            viewportHeight = 4;
        }
        super.updateBoardScale(refresh);
    }

    /**
     * Moves every card of the pile to one point with mmPut and a 0.03 duration. Index 0 sends the
     * pile to (-2*stepX, -2*stepY); any other index uses an orientation-specific spot whose value
     * does not depend on the index.
     */
    private void positionPile(CardPile pile, int index) {
        float destX, destY;

        if (index == 0) {
            // Hidden zone for Mark
            destX = -boardSize.stepX * 2;
            destY = -boardSize.stepY * 2;
        } else if (SolitaireHelper.isPortrait()) {
            destY = GameHub.boardBottomY - (boardSize.stepY + boardHeight) * 6f;
            destX = GameHub.boardWidth + (GameHub.boardLeftX - boardSize.stepX) / 2f;
        } else {
            destY = GameHub.boardTopY + (GameHub.boardRightX - boardSize.stepY) / 2f;
            destX = GameHub.boardHeight - boardWidth - boardSize.stepX;
        }

        pile.placeAll(destX, destY, MoveMode.mmPut, 0.03f);
    }

    /**
     * Places one column pile, with index selecting its row: all cards of a pile share one y, and
     * each later pile sits further down from boardBottomY.
     */
    private void drawPile(CardPile pile, int index, MoveMode moveMode) {
        if (SolitaireHelper.isPortrait()) {
            float x = GameHub.boardWidth + boardWidth;

            // Sets the spacing for cards after the first: one eighth of what is left of boardLeftX
            // after two steps and two card widths are removed.
            float xOffset = (GameHub.boardLeftX - boardSize.stepX * 2 - boardWidth * 2f) / 8f;

            // Lay out the pile's cards in a row, the first one set apart from the rest
            for (int i = 0; i < pile.size(); i++) {
                float go = smallerGap(); // desired gap;
                float tileHeight = boardHeight;
                // yOffset and y depend only on index, not on i, so the pile stays on one line; for
                // index 0 the row sits 2*(go+stepY) plus yOffset below boardBottomY.
                float yOffset = (tileHeight - go) * 3f / 2f;
                float y = GameHub.boardBottomY - yOffset - (index + 2) * (go + boardSize.stepY);
                Card card = pile.cardAt(i);
                if (card  != null) {
                    // Empty placeholder cards always snap with mmPut, whatever moveMode was
                    // requested.
                    if (card.isEmpty()) {
                        card.moveWithMode(x, y, MoveMode.mmPut, 0.05f);
                    }
                    else {
                        card.moveWithMode(x, y, moveMode, 0.05f);
                    }
                    // Only the first card is followed by a full card width plus stepX, while later
                    // cards advance by xOffset. A null card is skipped without advancing x, so the
                    // next card takes its place.
                    if (i == 0) {
                        x += boardSize.stepX + boardWidth;
                    }
                    else {
                        x += xOffset;
                    }
                }
            }
        } else {
            float go = smallerGap(); // desired gap;
            float xOffset = horizontalOffset(9);

            // Lay out the pile's cards left to right, one row per pile
            for (int i = 0; i < pile.size(); i++) {
                float x, y;
                // x is computed from i, so a null card leaves its slot empty; for example, i = 2
                // sits 2*(go+stepX) to the right of the first card.
                x = GameHub.boardWidth + boardWidth + xOffset + i * (go + boardSize.stepX);
                // Each pile index drops by one card height plus stepY: index 0 sits at
                // boardBottomY - boardHeight - stepY, and index 1 sits a further boardHeight +
                // stepY below.
                y = GameHub.boardBottomY - boardHeight - boardSize.stepY - index * (boardHeight + boardSize.stepY);

                Card card = pile.cardAt(i);
                if (card  != null) {
                    if (card.isEmpty()) {
                        card.moveWithMode(x, y, MoveMode.mmPut, 0.05f);
                    }
                    else {
                        card.moveWithMode(x, y, moveMode, 0.05f);
                    }
                }
            }
        }
    }

    @Override
    protected void setLevelListener(GameCallback listener) {
        // The board is an anonymous subclass so that its layout and hint hooks can reach this
        // screen's helpers and panel.
        board = new SolitaireGame(level, boardSize, listener) {
            @Override
            public void refreshOverlays() {
                bringOverlaysToFront();
            }

            @Override
            public void onBoardChanged() {
            }

            // Column i is laid out as row i. The mark pile follows, positioned by the redeal
            // count, so with zero redeals it goes to the hidden zone.
            @Override
            public void layoutPiles(MoveMode moveMode) {
                // Reposition all piles
                for (int i = 0; i < layout.columnList.size(); i++) {
                    drawPile(layout.columnList.get(i), i, moveMode);
                }

                positionPile(layout.markList, getRedeals());
            }

            @Override
            public void hint() {
                // Elapsed time is banked and touch is blocked before the panel appears;
                // dismissOverlay or dismissAndConfirm later reverses both.
                board.accumulateTime();
                board.disableAllTouch();
                stage.addActor(showcasePanel);
                showcaseShown = true;
                // A high z-index keeps the panel above the card actors.
                showcasePanel.setZIndex(1000);
                String msg;
                // Redeal counts 1 and 2 get their own suffix; every other value, including 0,
                // falls through to SHUFFLE_3.
                if (getRedeals() == 1) {
                    msg = GameHub.getString("SHUFFLE") + " " +
                            GameHub.getString("SHUFFLE_1");
                }
                else if (getRedeals() == 2) {
                    msg = GameHub.getString("SHUFFLE") + " " +
                            GameHub.getString("SHUFFLE_2");
                }
                else {
                    msg = GameHub.getString("SHUFFLE") + " " +
                            GameHub.getString("SHUFFLE_3");
                }
                showcasePanel.showMessage(msg);
            }
        };
    }
}
