/*
 * Positions the piles of a solitaire board on one shared screen, recomputing every pile's
 * coordinates for portrait or landscape and for left or right orientation. The game built in
 * setLevelListener calls back into layoutPiles. That method places each entry of rowList with
 * placeFoundation and each entry of columnList with placeColumn, then gridCells as the stock and
 * cellList as the waste. Column indices trace a frame: a left edge of four slots, a row between
 * them, and a right edge of four, and placeFoundation fills the four-wide interior of that frame
 * in two rows. showSideBar puts the bar on the same spot as the stock, and updateSideBar writes
 * the stock size into it.
 */
package app.layout2;

import app.cards.MoveMode;
import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;
import app.menu.GameScreen;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import ui.GameCallback;

public class SlotLayout extends GameScreen {
    /**
     * The single shared screen, created lazily by getInstance and cleared by resetInstance.
     */
    private static SlotLayout instance;

    private SlotLayout(SpriteBatch batch, ActionCounter actionCounter) {
        super(batch, actionCounter);
        pendingRefresh = true;
    }

    /**
     * Builds the screen on the first call only; later calls return the same object and ignore
     * their batch and actionCounter arguments, so different ones take effect only after
     * resetInstance.
     */
    public static SlotLayout getInstance(SpriteBatch batch, ActionCounter actionCounter) {
        if (instance == null) instance = new SlotLayout(batch, actionCounter);
        return instance;
    }

    /**
     * Slot i goes to column i % 4 and row i / 4 of the frame's interior. In portrait the x step is
     * boardWidth + stepX, which lines the slots up with column indices 4 to 7. The rows sit two
     * and three row steps from the base, level with column indices 9 and 10.
     */
    private void placeFoundation(int i, CardPile slot, MoveMode mode) {
        float x, y;

        if (SolitaireHelper.isPortrait()) {
            float rowGap = smallerGap();
            float topMargin = verticalOffset(3);
            // four slots per row
            int slotCol = i % 4;
            int slotRow = i / 4;
            // Example: i = 5 gives slotCol 1 and slotRow 1, so x is two steps of boardWidth +
            // stepX past GameHub.boardWidth + boardWidth, and y is boardBottomY - topMargin minus
            // three steps of stepY + rowGap.
            x = GameHub.boardWidth + boardWidth + (slotCol + 1) * (boardWidth + boardSize.stepX);
            y = GameHub.boardBottomY - topMargin - (slotRow + 2) * (boardSize.stepY + rowGap);
        } else {
            float gap = smallerGap();
            // Indices below 4 sit two row steps and two gaps from boardBottomY, and every other
            // index sits three of each from it.
            float baseY = GameHub.boardBottomY - (i < 4 ? 2 * boardSize.stepY : 3 * boardSize.stepY) - (i < 4 ? 2 : 3) * gap;
            float baseX = GameHub.boardWidth + boardWidth + horizontalOffset(5);
            // The offset is one step larger in left orientation (3 instead of 2), the same shift
            // gamma gives the columns, so the foundations stay over column slots gamma + 1 to
            // gamma + 4. Example: right orientation with i = 6 gives 2 + 2 = 4 steps of stepX +
            // gap past baseX.
            x = baseX + (i % 4 + (SolitaireHelper.isOrientationLeft() ? 3 : 2)) * (boardSize.stepX + gap);
            y = baseY;
        }
        slot.placeAll(x, y, mode, 0.1F);
    }

    private void placeStock(CardPile stock, MoveMode mode) {
        float counterX, counterY, rowGap;

        // The stock's x is GameHub.boardWidth + boardWidth in left orientation and boardWidth +
        // stepX in from GameHub.boardHeight otherwise; showSideBar repeats these exact
        // coordinates.
        if (SolitaireHelper.isPortrait()) {
            counterX = SolitaireHelper.isOrientationLeft()
                ? GameHub.boardWidth + boardWidth
                : GameHub.boardHeight - boardWidth - boardSize.stepX;

            counterY = GameHub.boardTopY + boardHeight;
        } else {
            rowGap = smallerGap();
            counterX = SolitaireHelper.isOrientationLeft()
                ? GameHub.boardWidth + boardWidth
                : GameHub.boardHeight - boardWidth - boardSize.stepX;

            // In landscape the stock is only one gap from boardTopY, while portrait adds the whole
            // boardHeight.
            counterY = GameHub.boardTopY + rowGap;
        }
        stock.placeAll(counterX, counterY, mode, 0.1F);
    }

    /**
     * Indices 0 to 3 share one x and are offset by four down to one row step. Indices 3 to 8 share
     * the one-step offset and move one slot along each. Indices 8 to 11 share the last x and go
     * back out from one to four row steps. Any index above 11 takes the final branch.
     */
    private void placeColumn(int i, CardPile slot, MoveMode mode) {
        float x, y, rowGap;

        if (SolitaireHelper.isPortrait()) {
            rowGap = smallerGap();
            float topMargin = verticalOffset(3);

            if (i == 0) {
                x = GameHub.boardWidth + boardWidth;
                y = GameHub.boardBottomY - topMargin - boardSize.stepY * 4 - 4 * rowGap;
            } else if (i == 1) {
                x = GameHub.boardWidth + boardWidth;
                y = GameHub.boardBottomY - topMargin - boardSize.stepY * 3 - 3 * rowGap;
            } else if (i == 2) {
                x = GameHub.boardWidth + boardWidth;
                y = GameHub.boardBottomY - topMargin - boardSize.stepY * 2 - 2 * rowGap;
            } else if (i == 3) {
                x = GameHub.boardWidth + boardWidth ;
                y = GameHub.boardBottomY - topMargin - boardSize.stepY - rowGap;
            } else if (i == 4) {
                x = GameHub.boardWidth + 2*boardWidth + boardSize.stepX;
                y = GameHub.boardBottomY - topMargin - boardSize.stepY - rowGap;
            } else if (i == 5) {
                x = GameHub.boardWidth + 3*boardWidth + 2*boardSize.stepX;
                y = GameHub.boardBottomY - topMargin - boardSize.stepY - rowGap;
            } else if (i == 6) {
                // Example: i = 6 gives x = GameHub.boardWidth + 4*boardWidth + 3*stepX, one slot
                // past i = 5, and y = boardBottomY - topMargin - stepY - rowGap, the same row as
                // indices 3 to 8.
                x = GameHub.boardWidth + 4*boardWidth + 3*boardSize.stepX;
                y = GameHub.boardBottomY - topMargin - boardSize.stepY - rowGap;
            } else if (i == 7) {
                x = GameHub.boardWidth + 5*boardWidth + 4*boardSize.stepX;
                y = GameHub.boardBottomY - topMargin - boardSize.stepY - rowGap;
            } else if (i == 8) {
                x = GameHub.boardWidth + 6*boardWidth + 5*boardSize.stepX;
                y = GameHub.boardBottomY - topMargin - boardSize.stepY - rowGap;
            } else if (i == 9) {
                x = GameHub.boardWidth + 6*boardWidth + 5*boardSize.stepX;
                y = GameHub.boardBottomY - topMargin - 2*boardSize.stepY - 2 * rowGap;
            } else if (i == 10) {
                x = GameHub.boardWidth + 6*boardWidth + 5*boardSize.stepX;
                y = GameHub.boardBottomY - topMargin - 3*boardSize.stepY - 3 * rowGap;
            } else {
                x = GameHub.boardWidth + 6*boardWidth + 5*boardSize.stepX;
                y = GameHub.boardBottomY - topMargin - 4*boardSize.stepY - 4 * rowGap;
            }
        } else {
            rowGap = smallerGap();
            // In landscape topMargin holds horizontalOffset(5) and shifts x only; no vertical
            // margin is subtracted from y.
            float topMargin = horizontalOffset(5);
            // The frame's left edge starts at slot gamma, which is 2 in left orientation and 1
            // otherwise; every branch below adds the same gamma.
            int gamma = SolitaireHelper.isOrientationLeft() ? 2 : 1;

            if (i == 0) {
                x = GameHub.boardWidth + boardWidth + topMargin + gamma * (boardSize.stepX + rowGap);
                y = GameHub.boardBottomY - boardSize.stepY * 4 - 4 * rowGap;
            } else if (i == 1) {
                x = GameHub.boardWidth + boardWidth + topMargin + gamma * (boardSize.stepX + rowGap);
                y = GameHub.boardBottomY - boardSize.stepY * 3 - 3 * rowGap;
            } else if (i == 2) {
                x = GameHub.boardWidth + boardWidth + topMargin + gamma * (boardSize.stepX + rowGap);
                y = GameHub.boardBottomY - boardSize.stepY * 2 - 2 * rowGap;
            } else if (i == 3) {
                x = GameHub.boardWidth + boardWidth + topMargin + gamma * (boardSize.stepX + rowGap);
                y = GameHub.boardBottomY - boardSize.stepY - rowGap;
            } else if (i == 4) {
                // Example: left orientation with i = 4 gives gamma + 1 = 3 steps of stepX + rowGap
                // past GameHub.boardWidth + boardWidth + topMargin.
                x = GameHub.boardWidth + boardWidth + topMargin + (gamma + 1) * (boardSize.stepX + rowGap);
                y = GameHub.boardBottomY - boardSize.stepY - rowGap;
            } else if (i == 5) {
                x = GameHub.boardWidth + boardWidth + topMargin + (gamma + 2) * (boardSize.stepX + rowGap);
                y = GameHub.boardBottomY - boardSize.stepY - rowGap;
            } else if (i == 6) {
                x = GameHub.boardWidth + boardWidth + topMargin + (gamma + 3) * (boardSize.stepX + rowGap);
                y = GameHub.boardBottomY - boardSize.stepY - rowGap;
            } else if (i == 7) {
                x = GameHub.boardWidth + boardWidth + topMargin + (gamma + 4) * (boardSize.stepX + rowGap);
                y = GameHub.boardBottomY - boardSize.stepY - rowGap;
            } else if (i == 8) {
                x = GameHub.boardWidth + boardWidth + topMargin + (gamma + 5) * (boardSize.stepX + rowGap);
                y = GameHub.boardBottomY - boardSize.stepY - rowGap;
            } else if (i == 9) {
                // Indices 9 and up reuse the slot gamma + 5 of i = 8 and step back out through two
                // to four row offsets.
                x = GameHub.boardWidth + boardWidth + topMargin + (gamma + 5) * (boardSize.stepX + rowGap);
                y = GameHub.boardBottomY - boardSize.stepY * 2 - 2 * rowGap;
            } else if (i == 10) {
                x = GameHub.boardWidth + boardWidth + topMargin + (gamma + 5) * (boardSize.stepX + rowGap);
                y = GameHub.boardBottomY - boardSize.stepY * 3 - 3 * rowGap;
            } else {
                x = GameHub.boardWidth + boardWidth + topMargin + (gamma + 5) * (boardSize.stepX + rowGap);
                y = GameHub.boardBottomY - boardSize.stepY * 4 - 4 * rowGap;
            }
        }
        slot.placeAll(x, y, mode, 0.1F);
    }

    /**
     * Placed next to the stock. In portrait it is one column right of the stock in left
     * orientation and one column left of it otherwise. In landscape it is one row step plus one
     * gap above the stock.
     */
    private void placeWaste(CardPile waste, MoveMode mode) {
        float timerX, timerY, rowGap;

        if (SolitaireHelper.isPortrait()) {
            if (SolitaireHelper.isOrientationLeft()) {
                timerX = GameHub.boardWidth + boardWidth + boardSize.stepX + boardWidth;
            } else {
                // This equals the stock's right-orientation x minus boardWidth + stepX, which
                // places the waste one slot over from the stock.
                timerX = GameHub.boardHeight - (2*boardWidth + 2*boardSize.stepX);
            }
            timerY = GameHub.boardTopY + boardHeight;
        } else {
            rowGap = smallerGap();
            timerX = SolitaireHelper.isOrientationLeft()
                ? GameHub.boardWidth + boardWidth
                : GameHub.boardHeight - boardWidth - boardSize.stepX;

            timerY = GameHub.boardTopY + rowGap * 2 + boardSize.stepY;
        }
        waste.placeAll(timerX, timerY, mode, 0.1F);
    }

    /**
     * Clears the shared screen so that the next getInstance call builds a new one with the
     * arguments it receives.
     */
    public static void resetInstance() {
        instance = null;
    }

    @Override
    public void fitBoard() {
        positionHorizontalOffset(7, horizontalOffset(5) / 2.0F);
    }

    @Override
    protected void showSideBar() {
        // The bar gets the same coordinates as placeStock in both orientations, so the stock count
        // sits on the stock; barX and barY are set before super.showSideBar runs.
        if (SolitaireHelper.isPortrait()) {
            if (SolitaireHelper.isOrientationLeft()) {
                barX = GameHub.boardWidth + boardWidth;
            } else {
                barX = GameHub.boardHeight - boardWidth - boardSize.stepX;
            }
            barY = GameHub.boardTopY + boardHeight;
        } else {
            float rowGap = smallerGap();
            if (SolitaireHelper.isOrientationLeft()) {
                barX = GameHub.boardWidth + boardWidth;
            } else {
                barX = GameHub.boardHeight - boardWidth - boardSize.stepX;
            }
            barY = GameHub.boardTopY + rowGap;
        }
        super.showSideBar();
    }

    @Override
    public void updateBoardScale(boolean resize) {
        // Portrait uses a 6 by 5 viewport and landscape 9 by 4; both values are assigned before
        // super.updateBoardScale runs.
        if (SolitaireHelper.isPortrait()) {
            viewportWidth = 6;
            viewportHeight= 5;
        } else {
            viewportWidth = 9;
            viewportHeight= 4;
        }
        super.updateBoardScale(resize);
    }

    @Override
    protected void setLevelListener(GameCallback callback) {
        // Each call replaces board with a new game whose overrides send overlay, side bar and
        // layout calls back to this screen's methods.
        board = new SolitaireGame(level, boardSize, callback) {
            @Override
            public void refreshOverlays() {
                // Runs after the cards are re-stacked, so overlays stay above cards that moved.
                bringOverlaysToFront();
            }

            @Override
            public void updateSideBar() {
                // The bar is hidden while the stock is empty. Its text is the stock size.
                setSideBarVisible(layout.gridCells.size() != 0);
                setSideBarText(String.valueOf(layout.gridCells.size()));
            }

            @Override
            public void layoutPiles(MoveMode mode) {
                // Each pile in rowList and columnList is placed by its list index, so reordering
                // those lists moves piles to other slots.
                for (int i = 0; i < layout.rowList.size(); i++) {
                    placeFoundation(i, layout.rowList.get(i), mode);
                }
                for (int i = 0; i < layout.columnList.size(); i++) {
                    placeColumn(i, layout.columnList.get(i), mode);
                }
                placeStock(layout.gridCells, mode);
                placeWaste(layout.cellList, mode);
            }
        };
    }
}
