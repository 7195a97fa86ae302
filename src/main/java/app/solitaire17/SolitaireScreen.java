/*
 * Places the piles of the ten-column game on screen and keeps a single screen instance.
 * setLevelListener builds the SolitaireLogic board as an anonymous subclass. Its layoutPiles calls
 * the layout helpers for columns, foundations, stock and waste, and its updateSideBar shows the
 * stock count. Each helper picks coordinates from portrait or landscape mode and left or right
 * orientation, using GameHub measurements. updateBoardScale sets the viewport units and, in
 * landscape, the scrollX value whose half layoutTableau adds.
 */
package app.solitaire17;

import app.cards.MoveMode;

import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;

import app.menu.GameScreen;

import ui.GameCallback;

///
/// solitaire board and content scaling
///
public class SolitaireScreen extends GameScreen {

    /**
     * Shared instance. resetInstance clears it, so the next getInstance builds a new screen from
     * its arguments.
     */
    private static SolitaireScreen instance;

    private SolitaireScreen(com.badlogic.gdx.graphics.g2d.SpriteBatch atlas, ActionCounter level) {
        super(atlas, level);
        pendingRefresh = true;
    }

    /**
     * The arguments are used only when no instance exists; otherwise the existing screen is
     * returned unchanged.
     */
    public static SolitaireScreen getInstance(com.badlogic.gdx.graphics.g2d.SpriteBatch atlas, ActionCounter level) {
        if (instance == null) instance = new SolitaireScreen(atlas, level);
        return instance;
    }

    /**
     * Foundation index runs 0 to 7. In portrait both orientations use the same x, one slot right
     * of the column with the same index, so foundation 0 lines up with column 1. In landscape with
     * left orientation the row is laid from the right, foundation 7 one slot left of
     * GameHub.boardHeight - boardWidth. Otherwise the row starts from the left, like the columns.
     */
    private void layoutFoundation(int index, CardPile pile, MoveMode mode) {
        float foundationX, foundationY;
        if (SolitaireHelper.isPortrait()) {
            if (SolitaireHelper.isOrientationLeft()) {
                foundationX = GameHub.boardWidth + boardWidth + (index + 1) * (boardSize.stepX + boardWidth);
            } else {
                foundationX = GameHub.boardWidth + boardWidth + (index + 1) * (boardSize.stepX + boardWidth);
            }
            foundationY = GameHub.boardBottomY - boardSize.stepY - GameHub.sizeMultiplier - GameHub.topPanelPadding;
        } else {
            // The gap above the top row is the smaller of sizeMultiplier and smallerGap().
            float topSpace = Math.min(GameHub.sizeMultiplier, smallerGap());
            foundationY = GameHub.boardBottomY - topSpace - boardSize.stepY;
            if (SolitaireHelper.isOrientationLeft()) {
                foundationX = GameHub.boardHeight - boardWidth - (8 - index) * (boardSize.stepX + boardWidth);
            } else {
                foundationX = GameHub.boardWidth + boardWidth + index * (boardSize.stepX + boardWidth);
            }
        }
        pile.placeAll(foundationX, foundationY, mode, 0.03f);
    }

    /**
     * The stock sits at the left start for left orientation and one stepX in from the right end
     * otherwise. In landscape it shares the foundations' row.
     */
    private void layoutStock(CardPile stockPile, MoveMode mode) {
        float stockX, stockY;
        if (SolitaireHelper.isPortrait()) {
            stockY = GameHub.boardTopY + GameHub.sizeMultiplier;
        } else {
            float topSpace = Math.min(GameHub.sizeMultiplier, smallerGap());
            stockY = GameHub.boardBottomY - topSpace - boardSize.stepY;
        }
        if (SolitaireHelper.isOrientationLeft()) {
            stockX = GameHub.boardWidth + boardWidth;
        } else {
            stockX = GameHub.boardHeight - boardWidth - boardSize.stepX;
        }
        stockPile.placeAll(stockX, stockY, mode, 0.03f);
    }

    /**
     * Columns are fanned downward from startY within spreadHeight, using halfStepY for the fan.
     * Landscape adds half of scrollX, which updateBoardScale sets to topPanelOffset.
     */
    private void layoutTableau(int index, CardPile tableauPile, MoveMode mode) {
        float startX, startY, spreadHeight;
        if (SolitaireHelper.isPortrait()) {
            startX = GameHub.boardWidth + boardWidth + index * (boardSize.stepX + boardWidth);
            startY = GameHub.boardBottomY - boardSize.stepY * 2 - 3 * GameHub.sizeMultiplier - GameHub.topPanelPadding;
            spreadHeight = GameHub.boardRightX - boardSize.stepY * 2 - 4 * GameHub.sizeMultiplier - GameHub.topPanelPadding;
        } else {
            float boardTop = Math.min(GameHub.sizeMultiplier, smallerGap());
            startY = GameHub.boardBottomY - boardTop * 2 - boardSize.stepY * 2;
            spreadHeight = GameHub.boardRightX - boardSize.stepY - 3 * boardTop;
            startX = GameHub.boardWidth + boardWidth + index * (boardSize.stepX + boardWidth) + scrollX / 2.0f;
        }
        tableauPile.fanDownOverlap(startX, startY, spreadHeight, boardSize.halfStepY, mode, 0.03f);
    }

    /**
     * The waste is offset from the stock by boardWidth + stepX: to the right for left orientation,
     * to the left otherwise.
     */
    private void layoutWaste(CardPile pile, MoveMode mode) {
        float wasteX, wasteY;
        if (SolitaireHelper.isPortrait()) {
            wasteY = GameHub.boardTopY + GameHub.sizeMultiplier;
        } else {
            float topSpace = Math.min(GameHub.sizeMultiplier, smallerGap());
            wasteY = GameHub.boardBottomY - topSpace - boardSize.stepY;
        }
        if (SolitaireHelper.isOrientationLeft()) {
            wasteX = GameHub.boardWidth + boardWidth + boardWidth + boardSize.stepX;
        } else {
            wasteX = GameHub.boardHeight - 2 * boardSize.stepX - boardWidth - boardWidth;
        }
        pile.placeAll(wasteX, wasteY, mode, 0.03f);
    }

    public static void resetInstance() {
        instance = null;
    }

    @Override
    public void fitBoard() {
        positionPanel(8, GameHub.topPanelOffset / 2.0f);
    }

    /**
     * Places the side bar, which shows the stock count, at the stock's x. In landscape its y uses
     * sizeMultiplier directly rather than the smaller gap used by layoutStock.
     */
    @Override
    protected void showSideBar() {
        if (SolitaireHelper.isPortrait()) barY = GameHub.boardTopY + GameHub.sizeMultiplier;
        else barY = GameHub.boardBottomY - GameHub.sizeMultiplier - boardSize.stepY;
        if (SolitaireHelper.isOrientationLeft()) barX = GameHub.boardWidth + boardWidth;
        else barX = GameHub.boardHeight - boardWidth - boardSize.stepX;
        super.showSideBar();
    }

    /**
     * Both orientations use a 10 by 3 viewport; only landscape sets scrollX.
     */
    @Override
    public void updateBoardScale(boolean expanded) {
        if (SolitaireHelper.isPortrait()) {
            viewportWidth = 10;
            viewportHeight = 3;
        } else {
            viewportWidth = 10;
            viewportHeight = 3;
            scrollX = GameHub.topPanelOffset;
        }
        super.updateBoardScale(expanded);
    }

    @Override
    protected void setLevelListener(GameCallback listener) {
        // The anonymous subclass supplies the screen-side hooks: overlay ordering, the side bar
        // and pile placement.
        board = new SolitaireLogic(level, boardSize, listener) {

            @Override
            public void refreshOverlays() {
                bringOverlaysToFront();
            }

            @Override
            public void updateSideBar() {
                // The side bar is hidden once the stock is empty; otherwise it shows the stock's
                // card count.
                setSideBarVisible(layout.gridCells.size() != 0);
                setSideBarText(String.valueOf(layout.gridCells.size()));
            }

            @Override
            public void layoutPiles(MoveMode mode) {
                // Piles are placed in a fixed order: columns, foundations, stock, then waste.
                for (int i = 0; i < layout.columnList.size(); i++) {
                    layoutTableau(i, layout.columnList.get(i), mode);
                }
                for (int i = 0; i < layout.rowList.size(); i++) {
                    layoutFoundation(i, layout.rowList.get(i), mode);
                }
                layoutStock(layout.gridCells, mode);
                layoutWaste(layout.cellList, mode);
            }
        };
    }
}
