/*
 * Places the piles of the board built in setLevelListener, recomputing every position from GameHub
 * metrics, the card size fields and the current orientation on each layoutPiles call. Each draw
 * method picks x and y for portrait or landscape and for left or right orientation, then hands
 * them with the move mode to the pile's placeAll or fan call. updateBoardScale sets the slot grid
 * and scrollX before the base scaling, and right-oriented portrait foundations and columns read
 * scrollX, so it has to run before a layout. The side bar is placed on the stock, and its text
 * comes from the board's onBoardChanged hook.
 */
package app.solitaire.spider;

import app.cards.MoveMode;

import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;

import app.menu.GameScreen;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import ui.GameCallback;

/**
 * Screen of SpiderGameScreen's board: four foundations (rowList) above four fanned columns, the
 * stock (gridCells) with the waste (cellList) beside it, and the fanned reserve (markList). The
 * pile set is the one of app.solitaire6.AbstractSolitaire, so the places follow its screen
 * (app.solitaire6.CalvenexTable). X positions count in slots of boardWidth + stepX, starting at
 * GameHub.boardWidth + boardWidth.
 */
public class SpiderSolitaireScreen extends GameScreen {

    /**
     * Holds the one screen that getInstance hands out; it is null until the first getInstance call
     * and again after resetInstance.
     */
    private static SpiderSolitaireScreen instance;

    private SpiderSolitaireScreen(SpriteBatch batch, ActionCounter counter) {
        super(batch, counter);
        pendingRefresh = true;
    }

    /**
     * After this, the next getInstance call builds a new screen from the batch and counter it is
     * given; callers that kept the old reference still hold the previous screen.
     */
    public static void resetInstance() {
        instance = null;
    }

    /**
     * The arguments are used only while no instance exists; resetInstance clears it.
     */
    public static SpiderSolitaireScreen getInstance(SpriteBatch batch, ActionCounter counter) {
        if (instance == null) {
            instance = new SpiderSolitaireScreen(batch, counter);
        }
        return instance;
    }

    private void drawReserve(CardPile pile, MoveMode mode) {
        if (SolitaireHelper.isPortrait()) {
            // In portrait the reserve takes the far slot (boardHeight - boardWidth - stepX) when
            // oriented left and slot 0 when oriented right, the opposite side from drawStock,
            // which uses the same two expressions swapped.
            final float pileX = SolitaireHelper.isOrientationLeft()
                    ? GameHub.boardHeight - boardWidth - boardSize.stepX
                    : GameHub.boardWidth + boardWidth;
            final float pileY = GameHub.boardBottomY - boardSize.stepY - GameHub.sizeMultiplier;
            pile.fanDownOverlapEven(pileX, pileY, GameHub.boardRightX, boardSize.halfStepY, mode, 0.03f);
        } else {
            // In landscape the reserve sits four slots right of the first one.
            final float offset = Math.min(smallerGap(), GameHub.sizeMultiplier);
            // Worked example with boardWidth 100, stepX 10 and GameHub.boardWidth 20: slot 0 is at
            // 120, so this x is 120 + 4 × 110 = 560.
            final float pileX = GameHub.boardWidth + boardWidth + (boardWidth + boardSize.stepX) * 4;
            // offset is smallerGap() capped at sizeMultiplier; it moves y and also shortens the
            // fan limit by twice that amount.
            final float pileY = GameHub.boardBottomY - boardSize.stepY - offset;
            pile.fanDownOverlap(pileX, pileY, GameHub.boardRightX - offset * 2, boardSize.halfStepY, mode, 0.03f);
        }
    }

    /**
     * X matches drawTableau, so foundation i stays above column i.
     */
    private void drawFoundation(int index, CardPile pile, MoveMode mode) {
        float startX;
        float startY;
        if (SolitaireHelper.isPortrait()) {
            if (SolitaireHelper.isOrientationLeft()) {
                // Left orientation starts foundation 0 in slot 0; with the numbers above, index 2
                // sits at 120 + 2 × 110 = 340.
                startX = GameHub.boardWidth + boardWidth + index * (boardWidth + boardSize.stepX);
            } else {
                // Right orientation shifts every foundation one slot plus scrollX, leaving slot 0
                // free for the reserve that drawReserve puts there; scrollX is the 2 ×
                // sizeMultiplier set by updateBoardScale in portrait.
                startX = GameHub.boardWidth + boardWidth + (index + 1) * (boardWidth + boardSize.stepX) + scrollX;
            }
            startY = GameHub.boardBottomY - boardSize.stepY - GameHub.sizeMultiplier;
        } else {
            // In landscape consecutive indexes are smallerGap() + stepX apart, starting after
            // horizontalOffset(3), and left orientation adds five full slots to the start.
            final float offset = smallerGap();
            final float baseX = GameHub.boardWidth + boardWidth + horizontalOffset(3);
            if (SolitaireHelper.isOrientationLeft()) {
                startX = baseX + index * (offset + boardSize.stepX) + (boardWidth + boardSize.stepX) * 5;
            } else {
                startX = baseX + index * (offset + boardSize.stepX);
            }
            // The margin here is the same capped value drawTableau calls adjustedOffset, so a
            // column's y always differs from its foundation's by stepY plus that margin.
            startY = GameHub.boardBottomY - boardSize.stepY - Math.min(offset, GameHub.sizeMultiplier);
        }
        pile.placeAll(startX, startY, mode, 0.1f);
    }

    /**
     * showSideBar uses the same coordinates, so the counter sits on the stock.
     */
    private void drawStock(CardPile pile, MoveMode mode) {
        float startX;
        float startY;
        if (SolitaireHelper.isPortrait()) {
            // The stock's two portrait x values are the reserve's swapped, so the two always take
            // opposite ends of the row.
            startX = SolitaireHelper.isOrientationLeft()
                    ? GameHub.boardWidth + boardWidth
                    : GameHub.boardHeight - boardWidth - boardSize.stepX;
            startY = GameHub.boardTopY + GameHub.sizeMultiplier;
        } else {
            startX = SolitaireHelper.isOrientationLeft()
                    ? GameHub.boardWidth + boardWidth + (boardWidth + boardSize.stepX) * 2
                    : GameHub.boardWidth + boardWidth + (boardWidth + boardSize.stepX) * 7;
            // drawWaste and showSideBar compute this same landscape y, so stock, waste and side
            // bar share one line; a change here has to be made in all three.
            startY = GameHub.boardBottomY - (boardSize.stepY + boardHeight) * 2 - boardSize.stepY / 2.0f;
        }
        pile.placeAll(startX, startY, mode, 0.1f);
    }

    private void drawTableau(int index, CardPile pile, MoveMode mode) {
        float startX;
        float startY;
        float length;
        if (SolitaireHelper.isPortrait()) {
            if (SolitaireHelper.isOrientationLeft()) {
                startX = GameHub.boardWidth + boardWidth + index * (boardWidth + boardSize.stepX);
            } else {
                startX = GameHub.boardWidth + boardWidth + (index + 1) * (boardWidth + boardSize.stepX) + scrollX;
            }
            startY = GameHub.boardBottomY - boardSize.stepY * 2 - GameHub.sizeMultiplier * 2;
            // The portrait fan length is boardRightX less two steps and two margins, matching the
            // start offset on the line above.
            length = GameHub.boardRightX - boardSize.stepY * 2 - GameHub.sizeMultiplier * 2;
        } else {
            final float offset = smallerGap();
            final float adjustedOffset = Math.min(offset, GameHub.sizeMultiplier);
            final float baseX = GameHub.boardWidth + boardWidth + horizontalOffset(3);
            if (SolitaireHelper.isOrientationLeft()) {
                startX = baseX + index * (offset + boardSize.stepX) + (boardWidth + boardSize.stepX) * 5;
            } else {
                startX = baseX + index * (offset + boardSize.stepX);
            }
            startY = GameHub.boardBottomY - boardSize.stepY * 2 - adjustedOffset * 2;
            // Landscape takes off only one stepY but three capped margins, so its fan length
            // differs from portrait's for the same card size.
            length = GameHub.boardRightX - boardSize.stepY - adjustedOffset * 3;
        }
        pile.fanDownOverlap(startX, startY, length, boardSize.halfStepY, mode, 0.1f);
    }

    /**
     * The waste sits one slot inward from the stock.
     */
    private void drawWaste(CardPile pile, MoveMode mode) {
        float startX;
        float startY;
        if (SolitaireHelper.isPortrait()) {
            startX = SolitaireHelper.isOrientationLeft()
                    ? GameHub.boardWidth + boardWidth + boardWidth + boardSize.stepX
                    : GameHub.boardHeight - (boardWidth + boardWidth + boardSize.stepX * 2);
            startY = GameHub.boardTopY + GameHub.sizeMultiplier;
        } else {
            startX = SolitaireHelper.isOrientationLeft()
                    ? GameHub.boardWidth + boardWidth + (boardWidth + boardSize.stepX)
                    : GameHub.boardWidth + boardWidth + (boardWidth + boardSize.stepX) * 6;
            startY = GameHub.boardBottomY - (boardHeight + boardSize.stepY) * 2 - boardSize.stepY / 2.0f;
        }
        pile.placeAll(startX, startY, mode, 0.05f);
    }

    @Override
    public void updateBoardScale(boolean animate) {
        // Portrait fits 5 by 4 cells and landscape 9 by 4; only portrait sets scrollX.
        if (SolitaireHelper.isPortrait()) {
            viewportWidth = 5;
            viewportHeight = 4;
            // scrollX is set here before any layout, since drawFoundation and drawTableau add it
            // to right-oriented portrait x values.
            scrollX = GameHub.sizeMultiplier * 2;
        } else {
            viewportWidth = 9;
            viewportHeight = 4;
        }
        super.updateBoardScale(animate);
    }

    @Override
    protected void showSideBar() {
        // The same coordinates as drawStock.
        if (SolitaireHelper.isPortrait()) {
            if (SolitaireHelper.isOrientationLeft()) {
                barX = GameHub.boardWidth + boardWidth;
            } else {
                barX = GameHub.boardHeight - boardWidth - boardSize.stepX;
            }
            barY = GameHub.boardTopY + GameHub.sizeMultiplier;
        } else {
            if (SolitaireHelper.isOrientationLeft()) {
                barX = GameHub.boardWidth + boardWidth + (boardSize.stepX + boardWidth) * 2;
            } else {
                barX = GameHub.boardWidth + boardWidth + (boardSize.stepX + boardWidth) * 7;
            }
            barY = GameHub.boardBottomY - (boardSize.stepY + boardHeight) * 2 - boardSize.stepY / 2.0f;
        }
        // barX and barY are assigned before the base call, so the bar is placed with this screen's
        // stock position.
        super.showSideBar();
    }

    @Override
    protected void setLevelListener(GameCallback listener) {
        // The board is an anonymous SpiderGameScreen whose hooks call back into this screen's draw
        // methods and side bar, so layouts always use this screen's current fields.
        board = new SpiderGameScreen(level, boardSize, listener) {
            @Override
            public void refreshOverlays() {
                bringOverlaysToFront();
            }

            @Override
            public void onBoardChanged() {
                // The game calls this after every layout pass and after a recycle. The stock's
                // empty slot is not counted; the second number is the recycles left.
                setSideBarVisible(true);
                // Worked example: with 24 entries in gridCells and recycleCount 2, the bar reads
                // "23/2".
                setSideBarText((layout.gridCells.size() - 1) + "/" + recycleCount);
            }

            @Override
            public void layoutPiles(MoveMode mode) {
                // Foundations, columns, stock, waste, then reserve.
                for (int i = 0; i < layout.rowList.size(); i++) {
                    // The loop index is the slot index passed to drawFoundation and drawTableau,
                    // so foundation i and column i line up.
                    drawFoundation(i, layout.rowList.get(i), mode);
                }
                for (int i = 0; i < layout.columnList.size(); i++) {
                    drawTableau(i, layout.columnList.get(i), mode);
                }
                drawStock(layout.gridCells, mode);
                drawWaste(layout.cellList, mode);
                drawReserve(layout.markList, mode);
            }
        };
    }

    @Override
    public void fitBoard() {
        positionLeftPanel(7);
    }
}
