/*
 * Positions a SolitaireGame board's foundations, columns and free cells for portrait and
 * landscape, as one shared screen. setLevelListener creates the board with a layoutPiles that
 * visits rowList, columnList and rowSlots in that order and hands each pile to its own layout
 * method. Every method measures slots from the margin GameHub.boardWidth + boardWidth with a slot
 * width of boardWidth + stepX. Each picks its height from boardBottomY and branches on
 * SolitaireHelper's portrait and orientation flags. updateBoardScale sets the viewport before the
 * superclass scales, and fitBoard calls positionHorizontal(1).
 */
package app.solitaire.model2;

import app.cards.MoveMode;

import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;

import app.menu.GameScreen;

import ui.GameCallback;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * Singleton screen of SolitaireGame: four foundations (rowList), thirteen columns (columnList) in
 * two rows and two free cells (rowSlots). Foundations and columns sit as in app.layout3's screen;
 * the free cells take the two slots the foundations leave free: the right end of the top row in
 * portrait (the left end in left orientation), and the empty slot column between foundations and
 * columns in landscape.
 */
public class ModelScreen extends GameScreen {
    /**
     * Unlike GameModel and PyramidScreen, this constructor leaves pendingRefresh at whatever
     * GameScreen sets.
     */
    private ModelScreen(SpriteBatch batch, ActionCounter actionCounter) {
        super(batch, actionCounter);
    }

    /**
     * Static, so one screen is shared and kept until resetInstance clears it.
     */
    private static ModelScreen instance;

    /**
     * Drops the cached screen so the next getInstance call builds a new one.
     */
    public static void resetInstance() {
        instance = null;
    }

    /**
     * batch and actionCounter are only used on the first call after a reset.
     */
    public static ModelScreen getInstance(SpriteBatch batch, ActionCounter actionCounter) {
        if (null == instance) {
            instance = new ModelScreen(batch, actionCounter);
        }
        return instance;
    }

    /**
     * In portrait the row piles form one horizontal row, moved three slots right in left
     * orientation. In landscape they stack downward at slot 0, or at slot 8 in left orientation.
     */
    private void layoutTopRow(int index, CardPile pile, MoveMode mode) {
        float startX = 0f;
        float startY = 0f;
        if (SolitaireHelper.isPortrait()) {
            // outerPad is capped at GameHub.sizeMultiplier.
            float outerPad = Math.min(GameHub.sizeMultiplier, smallerGap());
            if (SolitaireHelper.isOrientationLeft()) {
                // Left orientation: index + 3 keeps slots 0 to 2 open, and layoutFreeCell uses
                // slots 0 and 1 of them. Example: index 3 lands in slot 6.
                startX = GameHub.boardWidth + boardWidth + (index + 3) * (boardSize.stepX + boardWidth);
            } else {
                // Right orientation: slots 0 to 3, leaving slots 5 and 6 for the free cells.
                startX = GameHub.boardWidth + boardWidth + index * (boardSize.stepX + boardWidth);
            }
            startY = GameHub.boardBottomY - boardSize.stepY - outerPad;
        } else {
            if (SolitaireHelper.isOrientationLeft()) {
                // Slot 8 is the last of the nine landscape slots that updateBoardScale sets.
                startX = GameHub.boardWidth + boardWidth + 8 * (boardWidth + boardSize.stepX);
            } else {
                startX = GameHub.boardWidth + boardWidth;
            }
            // Each further pile sits one step of boardSize.stepY + boardHeight lower. Index 0 is
            // already one step below boardBottomY.
            startY = GameHub.boardBottomY - (index + 1) * (boardSize.stepY + boardHeight);
        }
        pile.placeAll(startX, startY, mode, 0.1f);
    }

    /**
     * Column piles fan downward. Indices 0 to 6 form the first row. Index 7 and up form a lower
     * second row that starts again at the first slot.
     */
    private void layoutTableauRow(int index, CardPile pile, MoveMode mode) {
        float startX = 0f;
        float startY = 0f;
        float overlap = 0f;
        int dealDelay = 0;
        if (SolitaireHelper.isPortrait()) {
            // Same pad as layoutTopRow, so the first column row starts one stepY plus one pad
            // below the top row.
            float outerPad = Math.min(GameHub.sizeMultiplier, smallerGap());
            if (index < 7) {
                startX = GameHub.boardWidth + boardWidth + index * (boardSize.stepX + boardWidth);
                startY = GameHub.boardBottomY - boardSize.stepY * 2 - outerPad * 2;
            } else {
                startX = GameHub.boardWidth + boardWidth + (index - 7) * (boardSize.stepX + boardWidth);
                // The second row drops by half of (boardRightX - boardSize.stepY - outerPad). That is
                // the overlap below plus 2 * outerPad.
                startY = GameHub.boardBottomY - boardSize.stepY * 2 - outerPad * 2 - (GameHub.boardRightX - boardSize.stepY - outerPad) / 2;
            }
            // Example: with boardRightX 100, stepY 10 and outerPad 4, the second row starts 43
            // below the first, and each row gets 43 - 8 = 35.
            overlap = (GameHub.boardRightX - boardSize.stepY - outerPad) / 2 - outerPad * 2;
            // Portrait passes halfStepY as dealDelay, while landscape passes the full stepY.
            dealDelay = boardSize.halfStepY;
        } else {
            float outerPad = Math.min(GameHub.sizeMultiplier, smallerGap());
            if (SolitaireHelper.isOrientationLeft()) {
                if (index < 7) {
                    // Left orientation starts both rows at slot 0: index 7 sits under index 0, and
                    // index 12 under index 5.
                    startX = GameHub.boardWidth + boardWidth + index * (boardWidth + boardSize.stepX);
                    startY = GameHub.boardBottomY - boardSize.stepY - outerPad;
                } else {
                    startX = GameHub.boardWidth + boardWidth + (index - 7) * (boardWidth + boardSize.stepX);
                    // The second landscape row drops by half of boardRightX, the same half that
                    // overlap is built from.
                    startY = GameHub.boardBottomY - boardSize.stepY - outerPad - GameHub.boardRightX / 2.0f;
                }
            } else {
                if (index < 7) {
                    // In right orientation the columns start two slots in. Index 7 maps to slot 7
                    // - 5 = 2, directly under index 0.
                    startX = GameHub.boardWidth + boardWidth + (index + 2) * (boardWidth + boardSize.stepX);
                    startY = GameHub.boardBottomY - boardSize.stepY - outerPad;
                } else {
                    startX = GameHub.boardWidth + boardWidth + (index - 5) * (boardWidth + boardSize.stepX);
                    startY = GameHub.boardBottomY - boardSize.stepY - outerPad - GameHub.boardRightX / 2.0f;
                }
            }
            // Example: boardRightX 100 and outerPad 4 give each landscape row 50 - 8 = 42.
            overlap = GameHub.boardRightX / 2.0f - outerPad * 2;
            dealDelay = boardSize.stepY;
        }
        pile.fanDownOverlap(startX, startY, overlap, dealDelay, mode, 0.03f);
    }

    /**
     * Portrait: slots 5 and 6 of the top row, or 0 and 1 in left orientation. Landscape: slot 1
     * (slot 7 in left orientation), the first two rows.
     */
    private void layoutFreeCell(int index, CardPile pile, MoveMode mode) {
        float startX;
        float startY;
        if (SolitaireHelper.isPortrait()) {
            float outerPad = Math.min(GameHub.sizeMultiplier, smallerGap());
            if (SolitaireHelper.isOrientationLeft()) {
                startX = GameHub.boardWidth + boardWidth + index * (boardSize.stepX + boardWidth);
            } else {
                // Right orientation uses slots 5 and 6, clear of the four foundations in slots 0
                // to 3.
                startX = GameHub.boardWidth + boardWidth + (index + 5) * (boardSize.stepX + boardWidth);
            }
            startY = GameHub.boardBottomY - boardSize.stepY - outerPad;
        } else {
            if (SolitaireHelper.isOrientationLeft()) {
                startX = GameHub.boardWidth + boardWidth + 7 * (boardWidth + boardSize.stepX);
            } else {
                startX = GameHub.boardWidth + boardWidth + (boardWidth + boardSize.stepX);
            }
            // This is the same y formula as layoutTopRow's landscape branch, so free cell 0 lines
            // up with foundation 0 and free cell 1 with foundation 1.
            startY = GameHub.boardBottomY - (index + 1) * (boardSize.stepY + boardHeight);
        }
        pile.placeAll(startX, startY, mode, 0.1f);
    }

    @Override
    public void fitBoard() {
        positionHorizontal(1);
    }

    @Override
    public void updateBoardScale(boolean allowUpScale) {
        // Assigned before the super call: 7 slots wide in portrait, 9 in landscape, 4 high.
        if (SolitaireHelper.isPortrait()) {
            viewportWidth = 7;
        } else {
            viewportWidth = 9;
        }
        viewportHeight = 4;
        super.updateBoardScale(allowUpScale);
    }

    @Override
    protected void setLevelListener(GameCallback listener) {
        // Builds a new board on each call. layoutPiles calls this screen's private layout methods,
        // and refreshOverlays raises the overlays over the placed cards.
        this.board = new SolitaireGame(level, boardSize, listener) {
            @Override
            public void layoutPiles(MoveMode mode) {
                for (int i = 0; i < layout.rowList.size(); i++) {
                    layoutTopRow(i, layout.rowList.get(i), mode);
                }
                for (int i = 0; i < layout.columnList.size(); i++) {
                    layoutTableauRow(i, layout.columnList.get(i), mode);
                }
                for (int i = 0; i < layout.rowSlots.size(); i++) {
                    layoutFreeCell(i, layout.rowSlots.get(i), mode);
                }
            }

            @Override
            public void refreshOverlays() {
                ModelScreen.this.bringOverlaysToFront();
            }
        };
    }
}
