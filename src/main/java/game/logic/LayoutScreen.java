/*
 * Positions the piles of a SequenceGame board on screen, in portrait and in landscape, with left
 * or right orientation. One shared screen is kept in a static field: getInstance builds it once,
 * and clearInstance drops it. setLevelListener creates the board as an anonymous SequenceGame. Its
 * layoutPiles hook hands rowList, columnList, gridCells and cellList to the matching private
 * layout method here. Each layout method works out an anchor x and y from GameHub and screen
 * fields, then calls placeAll or fanDownOverlapEven. updateBoardScale sets the viewport size and,
 * in landscape, scrollX before the base class rescales; layoutColumns reads that scrollX in right
 * orientation.
 */
package game.logic;

import app.cards.MoveMode;

import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import ui.GameCallback;

public class LayoutScreen extends app.menu.GameScreen {

    /**
     * Set on the first getInstance call and kept until clearInstance runs, so later getInstance
     * calls ignore the painter and level they are given.
     */
    private static LayoutScreen instance;

    private LayoutScreen(SpriteBatch painter, ActionCounter level) {
        super(painter, level);
        pendingRefresh = true;
    }

    /**
     * Returns the existing screen whenever one is set. Only the first call after construction or
     * after clearInstance builds one from these arguments.
     */
    public static LayoutScreen getInstance(SpriteBatch painter, ActionCounter level) {
        if (instance == null) {
            instance = new LayoutScreen(painter, level);
        }
        return instance;
    }

    /**
     * Each index gets its own anchor point, and the whole pile is stacked there. Portrait lays the
     * foundations out in one row. Landscape splits them into columns of four.
     */
    private void layoutFoundation(int index, CardPile pile, MoveMode defaultPlacement) {
        float x;
        float y;

        if (SolitaireHelper.isPortrait()) {
            // Portrait: each pile sits one boardWidth + stepX to the right of the previous one. y
            // drops one stepY plus sizeMultiplier and topPanelPadding from boardBottomY.
            x = GameHub.boardWidth + boardWidth + (index * (boardWidth + boardSize.stepX));
            y = GameHub.boardBottomY - boardSize.stepY - GameHub.sizeMultiplier - GameHub.topPanelPadding;
        } else  {
            // landscape: four piles per column
            int column = index / 4;
            // index % 4 + 1 counts rows away from boardBottomY. For example, index 5 gives column
            // 1 and row 2, so y = boardBottomY - 2 * (stepY + boardHeight).
            y = GameHub.boardBottomY - ((index % 4 + 1) * (boardSize.stepY + boardHeight));
            if (SolitaireHelper.isOrientationLeft()) {
                // Left orientation mirrors the columns from the GameHub.boardHeight edge, with
                // each later column one stepX further left. Right orientation steps right from the
                // same left base that portrait uses.
                x = GameHub.boardHeight - boardWidth - (column * boardSize.stepX) - boardSize.stepX;
            } else {
                x = column * boardSize.stepX + (GameHub.boardWidth + boardWidth);
            }
        }

        pile.placeAll(x, y, defaultPlacement, 0.05F);
    }

    /**
     * In landscape, right orientation puts the foundation block on the left. Columns therefore start
     * two cells plus scrollX further right.
     */
    private void layoutColumns(int index, CardPile pile, MoveMode defaultPlacement) {
        float x;
        float y;
        float maxHeight;

        if (SolitaireHelper.isPortrait()) {
            // Portrait columns sit one row below the foundations, two stepY from boardBottomY.
            // maxHeight subtracts the same stepY, sizeMultiplier and topPanelPadding terms from
            // boardRightX that y subtracts from boardBottomY.
            x = GameHub.boardWidth + boardWidth + index * (boardSize.stepX + boardWidth);
            y = GameHub.boardBottomY - boardSize.stepY * 2 - GameHub.sizeMultiplier * 2 - GameHub.topPanelPadding;
            maxHeight = GameHub.boardRightX - boardSize.stepY * 2 - GameHub.sizeMultiplier * 2 - GameHub.topPanelPadding;
        } else {
            // Landscape columns step by stepX + smallerGap() rather than by boardWidth. They start
            // horizontalOffset(8) in from the left base.
            float spacing = smallerGap();
            float offsetX = horizontalOffset(8);
            if (SolitaireHelper.isOrientationLeft()) {
                x = GameHub.boardWidth + boardWidth + offsetX + index * (boardSize.stepX + spacing);
            } else {
                // scrollX here is the value updateBoardScale copied from topPanelOffset in
                // landscape.
                x = GameHub.boardWidth + boardWidth + offsetX + index * (boardSize.stepX + spacing)
                        + (boardSize.stepX + boardWidth) * 2.0F + scrollX;
            }
            y = GameHub.boardBottomY - boardSize.stepY - boardHeight;
            maxHeight = GameHub.boardRightX - boardHeight * 2.0F;
            // columns on the side of the stock and waste get one card height less
            if (SolitaireHelper.isOrientationLeft()) {
                // In left orientation the trimmed columns are indices 0 to 3; in right orientation
                // they are indices 6 and up. Each of them loses one stepY from maxHeight.
                if (index < 4) {
                    maxHeight = GameHub.boardRightX - boardHeight * 2.0F - boardSize.stepY;
                }
            } else if (index > 5) {
                maxHeight = GameHub.boardRightX - boardHeight * 2.0F - boardSize.stepY;
            }
        }

        // Every column in a branch shares the same y, maxHeight bound and halfStepY argument.
        // Columns differ only in x and in the stepY trim above.
        pile.fanDownOverlapEven(x, y, maxHeight, boardSize.halfStepY, defaultPlacement, 0.016F);
    }

    /**
     * The stock's x is the same in portrait and landscape: the left base in left orientation, or
     * one stepX plus boardWidth in from GameHub.boardHeight in right orientation. Only y changes
     * with portrait versus landscape.
     */
    private void layoutStock(CardPile fillerPile, MoveMode defaultPlacement) {
        float x;
        float y;
        if (SolitaireHelper.isPortrait()) {
            if (SolitaireHelper.isOrientationLeft()) {
                x = GameHub.boardWidth + boardWidth;
                y = GameHub.sizeMultiplier + GameHub.boardTopY;
            } else {
                x = GameHub.boardHeight  - boardWidth - boardSize.stepX;
                y = GameHub.sizeMultiplier + GameHub.boardTopY;
            }
        } else {
            y = GameHub.boardTopY + boardHeight;
            if (SolitaireHelper.isOrientationLeft()) {
                x = GameHub.boardWidth + boardWidth;
            } else {
                x = GameHub.boardHeight - boardWidth  - boardSize.stepX ;
            }
        }

        fillerPile.placeAll(x, y, defaultPlacement, 0.05F);
    }

    /**
     * The waste sits next to the stock, one boardWidth + stepX further inward, in every branch but
     * one. That exception is left landscape, where the gap is 4 * sizeMultiplier + stepX.
     */
    private void layoutWaste(CardPile fillerPile, MoveMode defaultPlacement) {
        float x;
        float y;
        if (SolitaireHelper.isPortrait()) {
            if (SolitaireHelper.isOrientationLeft()) {
                x = GameHub.boardWidth + boardWidth + boardWidth + boardSize.stepX;
                y = GameHub.sizeMultiplier + GameHub.boardTopY;
            } else {
                x = GameHub.boardHeight  - (boardWidth  + boardWidth  + (boardSize.stepX * 2));
                y = GameHub.sizeMultiplier + GameHub.boardTopY;
            }
        } else {
            if (SolitaireHelper.isOrientationLeft()) {
                x = GameHub.boardWidth + boardWidth + (GameHub.sizeMultiplier * 4) + boardSize.stepX;
                y = GameHub.boardTopY + boardHeight;
            } else {
                x = GameHub.boardHeight - boardWidth - (boardSize.stepX * 2) - boardWidth;
                y = GameHub.boardTopY + boardHeight;
            }
        }

        fillerPile.placeAll(x, y, defaultPlacement, 0.05F);
    }

    /**
     * Lets the next getInstance call build a fresh screen from its own arguments.
     */
    public static void clearInstance() {
        instance = null;
    }

    @Override
    public void fitBoard() {
        positionPanel(2, GameHub.topPanelOffset / 2.0f);
    }

    /**
     * barX and barY are set to exactly the anchor that layoutStock computes for each branch, so
     * the side bar is drawn at the stock pile's position. They must be set before the base method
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
            barY = GameHub.sizeMultiplier + GameHub.boardTopY;
        } else {
            barY = boardHeight + GameHub.boardTopY;
            if (SolitaireHelper.isOrientationLeft()){
                barX = GameHub.boardWidth + boardWidth;
            } else {
                barX = GameHub.boardHeight - boardWidth - boardSize.stepX;
            }
        }

        super.showSideBar();
    }

    /**
     * Viewport becomes 9 by 4 in portrait and 11 by 4 in landscape. scrollX is only assigned in
     * landscape, so portrait keeps whatever value it already held.
     */
    @Override
    public void updateBoardScale(boolean immediate) {
        if (SolitaireHelper.isPortrait()) {
            viewportWidth = 9;
            viewportHeight = 4;
        } else {
            viewportWidth = 11;
            viewportHeight = 4;
            scrollX = GameHub.topPanelOffset;
        }

        super.updateBoardScale(immediate);
    }

    @Override
    protected void setLevelListener(GameCallback listener) {
        // An anonymous subclass, so the board's layout and side-bar hooks call back into this
        // screen's private placement methods.
        board = new SequenceGame(level, boardSize, listener) {

            @Override
            public void onBoardReady() {
                LayoutScreen.this.bringOverlaysToFront();
            }

            @Override
            public void updateSideBar() {
                LayoutScreen.this.setSideBarVisible(true);
                // The subtraction runs before the string concatenation. For example, 10 cards in
                // gridCells with recycleCount 2 show "9/2".
                LayoutScreen.this.setSideBarText(layout.gridCells.size() - 1 + "/" + recycleCount);
            }

            @Override
            public void layoutPiles(MoveMode placement) {
                // Foundations come first, then columns; gridCells then goes to layoutStock and
                // cellList to layoutWaste.
                for (int col = 0; col < layout.rowList.size(); col++) {
                    LayoutScreen.this.layoutFoundation(col, layout.rowList.get(col), placement);
                }

                for (int tile = 0; tile < layout.columnList.size(); tile++) {
                    LayoutScreen.this.layoutColumns(tile, layout.columnList.get(tile), placement);
                }

                LayoutScreen.this.layoutStock(layout.gridCells, placement);
                LayoutScreen.this.layoutWaste(layout.cellList, placement);
            }
        };
    }
}
