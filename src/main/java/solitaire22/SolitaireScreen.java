/*
 * Places the solitaire piles on screen and binds them to the game rules. One screen instance is
 * kept and reused by getInstance until resetInstance clears it. setLevelListener creates the
 * AutoSolver as an anonymous subclass. Its layoutPiles calls the five render methods, one per kind
 * of pile, and its updateSideBar shows the stock count. Each render method picks coordinates for
 * portrait or landscape and for left or right orientation, then passes them to the pile's own
 * placing or fanning call with the given MoveMode.
 */
package solitaire22;

import app.cards.MoveMode;

import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;

import app.menu.GameScreen;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import ui.GameCallback;

public class SolitaireScreen extends GameScreen {

    /**
     * The single shared screen; null before the first getInstance call and after resetInstance.
     */
    private static SolitaireScreen instance = null;

    private SolitaireScreen(SpriteBatch spriteBatch, ActionCounter counter) {
        super(spriteBatch, counter);
        pendingRefresh = true;
    }

    public static void resetInstance() {
        instance = null;
    }

    /**
     * Later calls return the existing screen and ignore their arguments, so a different
     * SpriteBatch or ActionCounter takes effect only after resetInstance.
     */
    public static SolitaireScreen getInstance(SpriteBatch spriteBatch, ActionCounter counter) {
        if (instance == null) {
            instance = new SolitaireScreen(spriteBatch, counter);
        }
        return instance;
    }

    /**
     * In portrait the reserve uses the x that the stock uses in the opposite orientation. In
     * landscape it starts four card columns past the board start. There, out caps the vertical gap
     * at the smaller of sizeMultiplier and smallerGap().
     */
    private void renderReserve(CardPile reservePile, MoveMode moveMode) {
        if (SolitaireHelper.isPortrait()) {
            float startX;
            if (SolitaireHelper.isOrientationLeft()) {
                startX = GameHub.boardHeight - boardWidth - boardSize.stepX;
            } else {
                startX = GameHub.boardWidth + boardWidth;
            }
            reservePile.fanDownCompactEven(
                    startX,
                    GameHub.boardBottomY - boardSize.stepY - GameHub.sizeMultiplier,
                    GameHub.boardRightX,
                    boardSize.halfStepY,
                    moveMode,
                    0.03f);
        } else {
            float out = Math.min(GameHub.sizeMultiplier, smallerGap());
            reservePile.fanDownCompact(
                    GameHub.boardWidth + boardWidth + (boardWidth + boardSize.stepX) * 4.0f,
                    GameHub.boardBottomY - boardSize.stepY - out,
                    GameHub.boardRightX - out * 2.0f,
                    boardSize.halfStepY,
                    moveMode,
                    0.03f);
        }
    }

    /**
     * Each foundation sits one column step after the previous one: boardWidth + stepX in portrait,
     * startSpace + stepX in landscape. In portrait, right orientation shifts the row one more
     * column and adds scrollX. In landscape, left orientation moves the row five columns over,
     * past the waste and stock at columns 1 and 2. Example, landscape right, i = 2: startX =
     * GameHub.boardWidth + boardWidth + startPos + 2 * (startSpace + stepX).
     */
    private void renderFoundation(int i, CardPile foundationPile, MoveMode moveMode) {
        float startX;
        float startY;

        if (SolitaireHelper.isPortrait()) {
            if (SolitaireHelper.isOrientationLeft()) {
                startX = GameHub.boardWidth + boardWidth + i * (boardWidth + boardSize.stepX);
            } else {
                startX = GameHub.boardWidth + boardWidth + (i + 1) * (boardWidth + boardSize.stepX) + scrollX;
            }
            startY = GameHub.boardBottomY - boardSize.stepY - GameHub.sizeMultiplier;
            foundationPile.placeAll(
                    startX,
                    startY,
                    moveMode,
                    0.1f);
        } else {
            float startSpace = smallerGap();
            float out = Math.min(GameHub.sizeMultiplier, startSpace);
            float startPos = horizontalOffset(3);

            if (SolitaireHelper.isOrientationLeft()) {
                startX = GameHub.boardWidth + boardWidth + startPos + i * (startSpace + boardSize.stepX) + (boardWidth + boardSize.stepX) * 5.0f;
            } else {
                startX = GameHub.boardWidth + boardWidth + startPos + i * (startSpace + boardSize.stepX);
            }
            startY = GameHub.boardBottomY - boardSize.stepY - out;
            foundationPile.placeAll(
                    startX,
                    startY,
                    moveMode,
                    0.1f);
        }
    }

    /**
     * showSideBar computes the same coordinates, so the stock count text is drawn where the stock
     * is.
     */
    private void renderStock(CardPile stockPile, MoveMode moveMode) {
        float startX;
        float startY;

        if (SolitaireHelper.isPortrait()) {
            if (SolitaireHelper.isOrientationLeft()) {
                startX = GameHub.boardWidth + boardWidth;
            } else {
                startX = GameHub.boardHeight - boardWidth - boardSize.stepX;
            }
            startY = GameHub.boardTopY + GameHub.sizeMultiplier;
        } else {
            if (SolitaireHelper.isOrientationLeft()) {
                startX = GameHub.boardWidth + boardWidth + (boardWidth + boardSize.stepX) * 2.0f;
            } else {
                startX = GameHub.boardWidth + boardWidth + (boardWidth + boardSize.stepX) * 7.0f;
            }
            startY = GameHub.boardBottomY - (boardSize.stepY + boardHeight) * 2.0f - boardSize.stepY / 2.0f;
        }
        stockPile.placeAll(
                startX,
                startY,
                moveMode,
                0.1f);
    }

    /**
     * Tableau piles share the foundations' column spacing but sit half a stepX further right and
     * lower down. fanDownOverlap spreads each pile between startY and endY.
     */
    private void renderTableau(int i, CardPile pile, MoveMode moveMode) {
        float startX;
        float startY;
        float endY;

        if (!SolitaireHelper.isPortrait()) {
            float startSpace = smallerGap();
            float out = Math.min(GameHub.sizeMultiplier, startSpace);
            float startPos = horizontalOffset(3);

            if (SolitaireHelper.isOrientationLeft()) {
                startX = GameHub.boardWidth + boardWidth + startPos + i * (startSpace + boardSize.stepX) + (boardWidth + boardSize.stepX) * 5.0f + boardSize.stepX / 2.0f;
            } else {
                startX = GameHub.boardWidth + boardWidth + startPos + i * (startSpace + boardSize.stepX) + boardSize.stepX / 2.0f;
            }
            startY = GameHub.boardBottomY - boardSize.stepY * 2 - out * 2.0f;
            endY = GameHub.boardRightX - boardSize.stepY - out * 3.0f;
        } else {
            if (SolitaireHelper.isOrientationLeft()) {
                startX = GameHub.boardWidth + boardWidth + i * (boardSize.stepX + boardWidth) + boardSize.stepX / 2.0f;
            } else {
                startX = GameHub.boardWidth + boardWidth + (i + 1) * (boardSize.stepX + boardWidth) + boardSize.stepX / 2.0f + scrollX;
            }
            startY = GameHub.boardBottomY - boardSize.stepY * 2 - GameHub.sizeMultiplier * 2;
            endY = GameHub.boardRightX - boardSize.stepY * 2 - GameHub.sizeMultiplier * 3;
        }
        pile.fanDownOverlap(
                startX,
                startY,
                endY,
                boardSize.halfStepY,
                moveMode,
                0.1f);
    }

    /**
     * The waste sits one column inside the stock. In landscape it is at column 1 against the
     * stock's 2 with left orientation, and at 6 against 7 with right. Portrait mirrors this from
     * the opposite edge.
     */
    private void renderWaste(CardPile wastePile, MoveMode moveMode) {
        float startX;
        float startY;

        if (SolitaireHelper.isPortrait()) {
            if (SolitaireHelper.isOrientationLeft()) {
                startX = GameHub.boardWidth + boardWidth + boardWidth + boardSize.stepX;
            } else {
                startX = GameHub.boardHeight - ((boardWidth + boardWidth) + boardSize.stepX * 2);
            }
            startY = GameHub.boardTopY + GameHub.sizeMultiplier;
        } else {
            if (SolitaireHelper.isOrientationLeft()) {
                startX = GameHub.boardWidth + boardWidth + (boardWidth + boardSize.stepX);
            } else {
                startX = GameHub.boardWidth + boardWidth + (boardWidth + boardSize.stepX) * 6.0f;
            }
            startY = GameHub.boardBottomY - (boardSize.stepY + boardHeight) * 2.0f - boardSize.stepY / 2.0f;
        }
        wastePile.placeAll(
                startX,
                startY,
                moveMode,
                0.1f);
    }

    @Override
    public void fitBoard() {
        positionLeftPanel(7);
    }

    /**
     * barX and barY copy renderStock's coordinates and are assigned before super.showSideBar()
     * runs.
     */
    @Override
    protected void showSideBar() {
        if (SolitaireHelper.isPortrait()) {
            if (SolitaireHelper.isOrientationLeft()) {
                barX = GameHub.boardWidth + boardWidth;
            } else {
                barX = GameHub.boardHeight - boardWidth - boardSize.stepX;
            }
            barY = GameHub.boardTopY + GameHub.sizeMultiplier;
        } else {
            if (SolitaireHelper.isOrientationLeft()) {
                barX = GameHub.boardWidth + boardWidth + (boardWidth + boardSize.stepX) * 2.0f;
            } else {
                barX = GameHub.boardWidth + boardWidth + (boardWidth + boardSize.stepX) * 7.0f;
            }
            barY = GameHub.boardBottomY - (boardSize.stepY + boardHeight) * 2.0f - boardSize.stepY / 2.0f;
        }
        super.showSideBar();
    }

    /**
     * Portrait uses a 5 by 4 viewport and a scrollX of two sizeMultiplier units, which the
     * right-orientation portrait foundation and tableau positions add. Landscape uses 9 by 4. Both
     * are set before the super call rescales the board.
     */
    @Override
    public void updateBoardScale(boolean instantMove) {

        if (SolitaireHelper.isPortrait()) {
            viewportWidth = 5;
            viewportHeight = 4;
            scrollX = GameHub.sizeMultiplier * 2;
        } else {
            viewportWidth = 9;
            viewportHeight = 4;
        }
        super.updateBoardScale(instantMove);
    }

    @Override
    protected void setLevelListener(GameCallback callback) {
        // The board is an AutoSolver bound to this screen's level and board size; the overrides
        // send drawing and side-bar updates back to this screen.
        board = new AutoSolver(level, boardSize, callback) {

            @Override
            public void refreshOverlays() {
                SolitaireScreen.this.bringOverlaysToFront();
            }

            @Override
            public void updateSideBar() {
                SolitaireScreen.this.setSideBarVisible(true);
                // The stock's size minus its slot; e.g. a freshly dealt stock of 34 cards plus the
                // slot shows "34/-".
                SolitaireScreen.this.setSideBarText((layout.gridCells.size() - 1) + "/-");
            }

            @Override
            public void layoutPiles(MoveMode moveMode) {

                // Each layout pass places the foundations first, then the tableau piles, then the
                // stock, the waste and the reserve.
                for (int i = 0; i < layout.rowList.size(); i++) {
                    SolitaireScreen.this.renderFoundation(i, layout.rowList.get(i), moveMode);
                }
                for (int i = 0; i < layout.columnList.size(); i++) {
                    SolitaireScreen.this.renderTableau(i, layout.columnList.get(i), moveMode);
                }
                SolitaireScreen.this.renderStock(layout.gridCells, moveMode);
                SolitaireScreen.this.renderWaste(layout.cellList, moveMode);
                SolitaireScreen.this.renderReserve(layout.markList, moveMode);
            }

        };
    }

}
