/*
 * Lays out the piles of a GameLogic board on a GameScreen and keeps one shared screen instance.
 * setLevelListener builds the board as an anonymous GameLogic. Its layoutPiles calls the private
 * layout methods for rows, columns, reserve, stock and waste in turn. Each of those methods reads
 * SolitaireHelper's portrait and orientation flags and the GameHub and inherited board metrics to
 * pick a slot. updateBoardScale sets the viewport slot counts before the superclass scales, and in
 * landscape it also sets scrollX, which layoutColumn reads in right orientation. showSideBar
 * copies the stock coordinates, so the counter that updateSideBar fills lands on the stock pile.
 */
package app.model.game;

import app.cards.MoveMode;

import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;

import app.menu.GameScreen;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import ui.GameCallback;

/**
 * Screen for GameLogic: the eight row piles in a block, eight fanned columns, the face-down
 * reserve (tileList) beside them, and the stock (gridCells) and waste (cellList) side by side in a
 * corner, all mirrored by orientation.
 */
public class GameModel extends GameScreen {

    /**
     * Static, so the screen outlives any board that setLevelListener builds. Only resetInstance
     * sets it back to null.
     */
    private static GameModel instance;

    private GameModel(SpriteBatch batch, ActionCounter level) {
        super(batch, level);
        // Every newly built instance starts with pendingRefresh set. PyramidScreen's constructor
        // does the same, while CoreScreen and ModelScreen leave it at the superclass value.
        pendingRefresh = true;
    }

    /**
     * The arguments are used only when no instance exists; resetInstance lets the next call build
     * a new screen.
     */
    public static GameModel getInstance(SpriteBatch batch, ActionCounter level) {
        // The first call after a reset decides which batch and level the screen keeps.
        if (instance == null) {
            instance = new GameModel(batch, level);
        }
        return instance;
    }

    public static void resetInstance() {
        instance = null;
    }

    /**
     * Portrait puts the row piles in the top row, slots 0 to 7. Landscape stacks them in blocks of
     * four, downward from the top; left orientation counts the blocks in from the right edge.
     */
    private void layoutRowPile(int index, CardPile pile, MoveMode mode) {
        float x;
        float y;

        if (SolitaireHelper.isPortrait()) {
            // Each slot is boardWidth + boardSize.stepX wide, so index 3 starts three of those to
            // the right of the margin GameHub.boardWidth + boardWidth.
            x = GameHub.boardWidth + boardWidth + (index * (boardWidth + boardSize.stepX));
            y = GameHub.boardBottomY - boardSize.stepY - GameHub.sizeMultiplier - GameHub.topPanelPadding;
        } else {
            // Four piles per block. Example: index 5 gives column 1 and index % 4 = 1, so it sits
            // in the second block, two steps of stepY + boardHeight below boardBottomY.
            int column = index / 4;
            y = GameHub.boardBottomY - ((index % 4 + 1) * (boardSize.stepY + boardHeight));
            if (SolitaireHelper.isOrientationLeft()) {
                x = GameHub.boardHeight - boardWidth - (column * boardSize.stepX) - boardSize.stepX;
            } else {
                // Right orientation starts at the left margin and moves only one stepX per block,
                // not a full card slot.
                x = column * boardSize.stepX + (GameHub.boardWidth + boardWidth);
            }
        }

        pile.placeAll(x, y, mode, 0.05F);
    }

    /**
     * Columns fan down below the row piles in portrait. In landscape they start at the top; with
     * right orientation they sit two cells plus scrollX in from the row pile block.
     */
    private void layoutColumn(int index, CardPile pile, MoveMode mode) {
        float x;
        float y;
        float maxHeight;

        if (SolitaireHelper.isPortrait()) {
            x = GameHub.boardWidth + boardWidth + index * (boardSize.stepX + boardWidth);
            y = GameHub.boardBottomY - boardSize.stepY * 2 - GameHub.sizeMultiplier * 2 - GameHub.topPanelPadding;
            maxHeight = GameHub.boardRightX - boardSize.stepY * 2 - GameHub.sizeMultiplier * 2 - GameHub.topPanelPadding;
        } else {
            // smallerGap() and horizontalOffset(8) both come from GameScreen. Example: index 3
            // starts at margin + offsetX + 3 * (stepX + spacing).
            float spacing = smallerGap();
            float offsetX = horizontalOffset(8);
            if (SolitaireHelper.isOrientationLeft()) {
                x = GameHub.boardWidth + boardWidth + offsetX + index * (boardSize.stepX + spacing);
            } else {
                // The scrollX here is the value updateBoardScale stores from
                // GameHub.topPanelOffset in landscape, so this x depends on the scale step having
                // run.
                x = GameHub.boardWidth + boardWidth + offsetX + index * (boardSize.stepX + spacing)
                        + (boardSize.stepX + boardWidth) * 2.0F + scrollX;
            }
            y = GameHub.boardBottomY - boardSize.stepY - boardHeight;
            maxHeight = GameHub.boardRightX - boardHeight * 2.0F;
            // columns above the stock and waste get one card height less
            if (SolitaireHelper.isOrientationLeft()) {
                // In left orientation the stock and waste sit at the left, so indices 0 and 1 are
                // shortened. In right orientation only indices above 6 are shortened, which with
                // eight columns is index 7 alone.
                if (index < 2) {
                    maxHeight = GameHub.boardRightX - boardHeight * 2.0F - boardSize.stepY;
                }
            } else if (index > 6) {
                maxHeight = GameHub.boardRightX - boardHeight * 2.0F - boardSize.stepY;
            }
        }

        // Every column, in either layout, goes through the same fanDownOverlapEven call with
        // boardSize.halfStepY; only x, y and maxHeight change.
        pile.fanDownOverlapEven(x, y, maxHeight, boardSize.halfStepY, mode, 0.016F);
    }

    /**
     * The reserve takes the free top slot: slot 8 of the top row in portrait, and in landscape the
     * slot after the last column, at the top.
     */
    private void layoutReserve(CardPile pile, MoveMode mode) {
        float x;
        float y;

        if (SolitaireHelper.isPortrait()) {
            // This is the portrait row-pile formula at index 8, so the reserve follows the eight
            // row piles with the same slot width and y.
            x = GameHub.boardWidth + boardWidth + (8 * (boardWidth + boardSize.stepX));
            y = GameHub.boardBottomY - boardSize.stepY - GameHub.sizeMultiplier - GameHub.topPanelPadding;
        } else {
            if (SolitaireHelper.isOrientationLeft()) {
                // Left orientation continues layoutColumn's landscape x formula at index 8. Right
                // orientation uses the right-edge x that layoutStock also uses, at the top instead
                // of the bottom.
                x = GameHub.boardWidth + boardWidth + horizontalOffset(8) + 8 * (boardSize.stepX + smallerGap());
            } else {
                x = GameHub.boardHeight - boardWidth - boardSize.stepX;
            }
            y = GameHub.boardBottomY - boardSize.stepY - boardHeight;
        }

        pile.placeAll(x, y, mode, 0.05F);
    }

    /**
     * Stock corner. showSideBar repeats these coordinates so the counter sits on the stock.
     */
    private void layoutStock(CardPile pile, MoveMode mode) {
        float x;
        float y;
        if (SolitaireHelper.isPortrait()) {
            // Portrait lifts the stock by sizeMultiplier above boardTopY; landscape lifts it by a
            // full card height.
            y = GameHub.sizeMultiplier + GameHub.boardTopY;
        } else {
            y = GameHub.boardTopY + boardHeight;
        }
        // The x choice ignores portrait. Left orientation puts the stock at the left margin and
        // right orientation at the right edge, in both layouts.
        if (SolitaireHelper.isOrientationLeft()) {
            x = GameHub.boardWidth + boardWidth;
        } else {
            x = GameHub.boardHeight - boardWidth - boardSize.stepX;
        }

        pile.placeAll(x, y, mode, 0.05F);
    }

    /**
     * The waste sits one cell beyond the stock, toward the middle of the board.
     */
    private void layoutWaste(CardPile pile, MoveMode mode) {
        float x;
        float y;
        if (SolitaireHelper.isPortrait()) {
            y = GameHub.sizeMultiplier + GameHub.boardTopY;
        } else {
            y = GameHub.boardTopY + boardHeight;
        }
        if (SolitaireHelper.isOrientationLeft()) {
            // Left orientation places the waste boardWidth + stepX right of the stock, whose x is
            // GameHub.boardWidth + boardWidth.
            x = GameHub.boardWidth + boardWidth + boardWidth + boardSize.stepX;
        } else {
            // Right orientation places it boardWidth + stepX left of the stock, whose x is
            // boardHeight - boardWidth - stepX.
            x = GameHub.boardHeight - (boardWidth + boardWidth + (boardSize.stepX * 2));
        }

        pile.placeAll(x, y, mode, 0.05F);
    }

    @Override
    public void fitBoard() {
        // Passes 2 and half of GameHub.topPanelOffset to positionPanel. The sibling screens call
        // positionHorizontal or positionHorizontalOffset instead.
        positionPanel(2, GameHub.topPanelOffset / 2.0f);
    }

    /**
     * Must stay equal to layoutStock's position.
     */
    @Override
    protected void showSideBar() {
        if (SolitaireHelper.isPortrait()) {
            barY = GameHub.sizeMultiplier + GameHub.boardTopY;
        } else {
            barY = boardHeight + GameHub.boardTopY;
        }
        if (SolitaireHelper.isOrientationLeft()) {
            barX = GameHub.boardWidth + boardWidth;
        } else {
            barX = GameHub.boardHeight - boardWidth - boardSize.stepX;
        }

        // barX and barY are assigned before the superclass showSideBar runs.
        super.showSideBar();
    }

    /**
     * Portrait: nine slots across (eight piles and the reserve). Landscape: two row pile blocks,
     * eight columns and the reserve slot.
     */
    @Override
    public void updateBoardScale(boolean immediate) {
        if (SolitaireHelper.isPortrait()) {
            viewportWidth = 9;
            viewportHeight = 4;
        } else {
            viewportWidth = 11;
            viewportHeight = 4;
            // Only landscape assigns scrollX. layoutColumn adds it to x in right orientation, and
            // no portrait layout here reads it.
            scrollX = GameHub.topPanelOffset;
        }

        super.updateBoardScale(immediate);
    }

    @Override
    protected void setLevelListener(GameCallback listener) {
        // Replaces board each time a listener is set. The anonymous GameLogic reaches this
        // screen's layout methods and overlays through GameModel.this.
        board = new GameLogic(level, boardSize, listener) {

            @Override
            public void onBoardReady() {
                // Once the board reports it is ready, the overlays are raised above the placed
                // cards.
                GameModel.this.bringOverlaysToFront();
            }

            @Override
            public void updateSideBar() {
                GameModel.this.setSideBarVisible(true);
                // The stock keeps its slot card, so one is subtracted: 25 entries and recycleCount
                // 2 show "24/2".
                GameModel.this.setSideBarText(layout.gridCells.size() - 1 + "/" + recycleCount);
            }

            @Override
            public void layoutPiles(MoveMode mode) {
                // Every pile is placed again on each call with the given MoveMode: rows first,
                // then columns, then reserve, stock and waste.
                for (int i = 0; i < layout.rowList.size(); i++) {
                    GameModel.this.layoutRowPile(i, layout.rowList.get(i), mode);
                }
                for (int i = 0; i < layout.columnList.size(); i++) {
                    GameModel.this.layoutColumn(i, layout.columnList.get(i), mode);
                }
                GameModel.this.layoutReserve(layout.tileList, mode);
                GameModel.this.layoutStock(layout.gridCells, mode);
                GameModel.this.layoutWaste(layout.cellList, mode);
            }
        };
    }
}
