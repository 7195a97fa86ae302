/*
 * Places the piles of a card game board on screen, taking coordinates from the orientation
 * reported by SolitaireHelper and the spacing in boardSize. One shared instance is created lazily
 * by getInstance and dropped by resetInstance. setLevelListener installs an anonymous CardGameBase
 * whose layoutPiles hands each row, column and slot pile, with its index, to one of the private
 * layout methods, then places the gridCells and cellList piles. That board also calls back into
 * this screen for side bar text and overlay order.
 */
package app.bonus;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import app.cards.MoveMode;

import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;

import app.menu.GameScreen;

import ui.GameCallback;

public class BonusStackScreen extends GameScreen {
    /**
     * Holds the one shared screen until resetInstance sets it back to null.
     */
    private static BonusStackScreen instance = null;

    public static void resetInstance() {
        BonusStackScreen.instance = null;
    }

    /**
     * Builds the screen only on the first call; later calls return that same object and ignore
     * batch and level, so resetInstance must run before a screen for a new level can be made.
     */
    public static BonusStackScreen getInstance(SpriteBatch batch, ActionCounter level) {
        if (instance == null)
            instance = new BonusStackScreen(batch, level);
        return instance;
    }

    private BonusStackScreen(SpriteBatch batch, ActionCounter level) {
        super(batch, level);
        pendingRefresh = true;
    }

    /**
     * Portrait puts these piles side by side at one y, each index one gap plus stepX further
     * right; landscape keeps one x and moves each index down a row.
     */
    private void layoutLeftStacks(int index, CardPile pile, MoveMode moveMode) {
        float x;
        float y;
        if (SolitaireHelper.isPortrait()) {
            // Same gap and x formula as layoutRightStacks, so in portrait a left stack and the
            // right stack with the same index share an x.
            float hGap = SolitaireHelper.computeHorizontalGap(boardSize, 4, 0);
            x = (GameHub.boardWidth + hGap) + (index * (hGap + boardSize.stepX));
            y = (GameHub.boardTopY + 2 * GameHub.sizeMultiplier) + boardSize.stepY;
        } else {
            x = GameHub.boardHeight - boardSize.stepX - boardWidth;
            // Landscape rows wrap every four indices. For example, index 5 gives 5 % 4 + 1 = 2, so
            // y = boardBottomY - 2 * (stepY + boardHeight), the same row as index 1.
            y = GameHub.boardBottomY - (index % 4 + 1) * (boardSize.stepY + boardHeight);
        }
        pile.placeAll(x, y, moveMode, 0.05f);
    }

    /**
     * Uses the same x and y that showSideBar gives barX and barY, so the side bar sits at the
     * gridCells pile's position.
     */
    private void layoutStockPile(CardPile pile, MoveMode moveMode) {
        float x;
        float y;
        if (SolitaireHelper.isPortrait()) {
            x = SolitaireHelper.isOrientationLeft() ? GameHub.boardWidth + boardWidth : GameHub.boardHeight - boardWidth - boardSize.stepX;
            y = GameHub.boardTopY + GameHub.sizeMultiplier;
        } else {
            x = SolitaireHelper.isOrientationLeft() ? GameHub.boardWidth + boardWidth : GameHub.boardHeight - boardWidth - boardSize.stepX;
            y = GameHub.boardTopY + boardHeight;
        }
        pile.placeAll(x, y, moveMode, 0.05f);
    }

    private void layoutRightStacks(int index, CardPile pile, MoveMode moveMode) {
        float x, y, overlap;
        if (SolitaireHelper.isPortrait()) {
            float hGap = SolitaireHelper.computeHorizontalGap(boardSize, 4, 0);
            x = (GameHub.boardWidth + hGap) + (index * (hGap + boardSize.stepX));
            y = GameHub.boardBottomY - boardSize.stepY - GameHub.sizeMultiplier;
            overlap = GameHub.boardRightX - 3 * GameHub.sizeMultiplier - 2 * boardSize.stepY;
            pile.fanDownOverlapEven(x, y, overlap, boardSize.halfStepY, moveMode, 0.05f);
        } else {
            x = GameHub.boardWidth + boardWidth;
            y = GameHub.boardBottomY - (index % 4 + 1) * (boardSize.stepY + boardHeight);
            // Divides the free width by the card count so fuller piles fan tighter; the size check
            // avoids dividing by zero and gives an empty pile the whole width. For example, a
            // width of 100 with 5 cards gives dx = 20.
            float dx = pile.size() > 0 ? (GameHub.boardLeftX - 3 * GameHub.sizeMultiplier - 4 * boardSize.stepX) / pile.size() : GameHub.boardLeftX - 3 * GameHub.sizeMultiplier - 4 * boardSize.stepX;
            pile.fanRight(x, y, dx, moveMode, 0.05f);
        }
    }

    /**
     * Portrait shifts every index three slots right in left orientation; landscape starts two or
     * three slots in and steps by stepX plus a third of stepX.
     */
    private void layoutDealtStacks(int index, CardPile pile, MoveMode moveMode) {
        float x, y;
        if (SolitaireHelper.isPortrait()) {
            if (SolitaireHelper.isOrientationLeft()) {
                x = (GameHub.boardWidth + boardWidth) + (index + 3) * (boardWidth + boardSize.stepX);
            } else {
                x = (GameHub.boardWidth + boardWidth) + index * (boardWidth + boardSize.stepX);
            }
            y = GameHub.boardTopY + GameHub.sizeMultiplier;
        } else {
            if (SolitaireHelper.isOrientationLeft()) {
                x = (GameHub.boardWidth + boardWidth) + ((boardSize.stepX + boardWidth) * 3.0f);
            } else {
                x = (GameHub.boardWidth + boardWidth) + ((boardSize.stepX + boardWidth) * 2.0f);
            }
            // For example, with stepX 30, index 2 adds 2 * (30 + 10) = 80 to x.
            x += (index * (boardSize.stepX + (boardSize.stepX / 3.0f)));
            y = GameHub.boardTopY + boardHeight;
        }
        pile.placeAll(x, y, moveMode, 0.1f);
    }

    /**
     * The reserve sits one slot of stepX plus boardWidth from the gridCells pile's x, further
     * right in left orientation and further left otherwise, at the same y.
     */
    private void layoutReserve(CardPile pile, MoveMode moveMode) {
        float x, y;
        if (SolitaireHelper.isPortrait()) {
            if (SolitaireHelper.isOrientationLeft()) {
                x = GameHub.boardWidth + boardWidth + boardSize.stepX + boardWidth;
            } else {
                x = GameHub.boardHeight - boardWidth - boardSize.stepX * 2 - boardWidth;
            }
            y = GameHub.boardTopY + GameHub.sizeMultiplier;
        } else {
            if (SolitaireHelper.isOrientationLeft()) {
                x = GameHub.boardWidth + boardWidth + boardSize.stepX + boardWidth;
            } else {
                x = GameHub.boardHeight - boardWidth - boardSize.stepX * 2 - boardWidth;
            }
            y = GameHub.boardTopY + boardHeight;
        }
        pile.placeAll(x, y, moveMode, 0.05f);
    }

    @Override
    public void fitBoard() {
        if (SolitaireHelper.isOrientationLeft()) {
            positionHorizontal(1);
        } else {
            positionHorizontal(8);
        }
    }

    @Override
    protected void showSideBar() {
        // Assigns barX and barY before delegating, so the inherited showSideBar runs with them
        // already set.
        if (SolitaireHelper.isPortrait()) {
            barX = SolitaireHelper.isOrientationLeft() ? GameHub.boardWidth + boardWidth : GameHub.boardHeight - boardWidth - boardSize.stepX;
            barY = GameHub.boardTopY + GameHub.sizeMultiplier;
        } else {
            barX = SolitaireHelper.isOrientationLeft() ? GameHub.boardWidth + boardWidth : GameHub.boardHeight - boardWidth - boardSize.stepX;
            barY = GameHub.boardTopY + boardHeight;
        }
        super.showSideBar();
    }

    @Override
    public void updateBoardScale(boolean isPortrait) {
        // Branches on SolitaireHelper.isPortrait() and only passes the isPortrait argument on; the
        // grid is 7 by 4 in portrait and 10 by 5 in landscape, set before the superclass call.
        if (SolitaireHelper.isPortrait()) {
            viewportWidth = 7;
            viewportHeight = 4;
        } else {
            viewportWidth = 10;
            viewportHeight = 5;
        }
        super.updateBoardScale(isPortrait);
    }

    @Override
    protected void setLevelListener(GameCallback levelListener) {
        // A new board replaces the old one on every call; its overrides call back into this screen
        // for overlays, side bar and pile placement.
        board = new CardGameBase(level, boardSize, levelListener) {
            @Override
            public void refreshOverlays() {
                BonusStackScreen.this.bringOverlaysToFront();
            }

            @Override
            public void updateSideBar() {
                BonusStackScreen.this.setSideBarVisible(true);
                // Shows the gridCells size minus one, a slash and recycleCount; for example 11
                // cards and recycleCount 2 read "10/2".
                BonusStackScreen.this.setSideBarText((this.layout.gridCells.size() - 1) + "/" + this.recycleCount);
            }

            @Override
            public void layoutPiles(MoveMode showDealAnimation) {
                // Places row list, column list and row slots by index, then the gridCells pile and
                // the cellList pile.
                int i;
                for (i = 0; i < this.layout.rowList.size(); i++) {
                    CardPile pile = this.layout.rowList.get(i);
                    layoutLeftStacks(i, pile, showDealAnimation);
                }
                for (i = 0; i < this.layout.columnList.size(); i++) {
                    CardPile pile = this.layout.columnList.get(i);
                    layoutDealtStacks(i, pile, showDealAnimation);
                }
                for (i = 0; i < this.layout.rowSlots.size(); i++) {
                    CardPile pile = this.layout.rowSlots.get(i);
                    layoutRightStacks(i, pile, showDealAnimation);
                }
                layoutStockPile(this.layout.gridCells, showDealAnimation);
                layoutReserve(this.layout.cellList, showDealAnimation);
            }
        };
    }
}
