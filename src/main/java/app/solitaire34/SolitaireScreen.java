/*
 * Positions every pile of a two-deck solitaire on screen and builds the table that plays it.
 * getInstance keeps one shared screen until resetInstance drops it. setLevelListener creates the
 * SolitaireTable as an anonymous subclass, and its layoutPiles hands each foundation, tableau
 * column, the stock and the waste pile to the matching private layout method. Those methods
 * compute x and y from the card size (boardWidth, boardHeight), the spacing in boardSize and the
 * GameHub board bounds, choosing a portrait or landscape arrangement and a left or right side,
 * then call placeAll. updateBoardScale sets the viewport grid before the base class scales the
 * board.
 */
package app.solitaire34;

import app.cards.MoveMode;

import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;

import app.menu.GameScreen;

import ui.GameCallback;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class SolitaireScreen extends GameScreen {
    /**
     * The shared screen; it stays null until the first getInstance call and becomes null again
     * after resetInstance.
     */
    private static SolitaireScreen instance = null;

    private SolitaireScreen(SpriteBatch gameBatch, ActionCounter impl) {
        super(gameBatch, impl);
        pendingRefresh = true;
    }

    /**
     * The arguments are used only on the first call; later calls return the existing screen
     * unchanged, even if they pass a different batch or counter.
     */
    public static SolitaireScreen getInstance(SpriteBatch gameBatch, ActionCounter impl) {
        if (instance == null) {
            instance = new SolitaireScreen(gameBatch, impl);
        }
        return instance;
    }

    /**
     * Lays the eight foundations out as two stacks of four: index % 4 picks the row and index < 4
     * picks the left stack. In portrait, index 5 gives row 1, so y = boardBottomY - 2 *
     * (boardHeight + stepY), with x one card and gap inside the right-hand tableau stack. In
     * landscape the foundations take card slots 3 and 4, each nudged a third of a card toward the
     * other.
     */
    private void layoutTopPile(int index, CardPile pile, MoveMode moveAnim) {
        float pileX, pileY;
        if (SolitaireHelper.isPortrait()) {
            pileY = GameHub.boardBottomY - (index % 4 + 1) * (boardHeight + boardSize.stepY);
            if (index < 4) {
                pileX = boardWidth * 2.0f + GameHub.boardWidth + boardSize.stepX;
            } else {
                pileX = GameHub.boardHeight - boardSize.stepX - boardWidth * 2.0f - boardSize.stepX;
            }
        } else {
            pileY = GameHub.boardBottomY - boardHeight - boardSize.stepY - (index % 4) * (boardSize.stepY + boardHeight);
            if (index < 4) {
                pileX = boardWidth + GameHub.boardWidth + 3 * (boardWidth + boardSize.stepX) + boardWidth / 3;
            } else {
                pileX = boardWidth + GameHub.boardWidth + 4 * (boardWidth + boardSize.stepX) - boardWidth / 3;
            }
        }
        pile.placeAll(pileX, pileY, moveAnim, 0.1f);
    }

    /**
     * Puts the stock one card height from GameHub.boardTopY at the outer left or right edge, which
     * is the same spot showSideBar uses for its bar.
     */
    private void layoutStock(CardPile gridCells, MoveMode moveAnim) {
        float pileX, pileY;
        pileY = boardHeight + GameHub.boardTopY;
        if (SolitaireHelper.isOrientationLeft()) {
            pileX = boardWidth + GameHub.boardWidth;
        } else {
            pileX = GameHub.boardHeight - boardWidth - boardSize.stepX;
        }
        gridCells.placeAll(pileX, pileY, moveAnim, 0.1f);
    }

    /**
     * Uses the same rows as layoutTopPile for the eight tableau columns. Portrait puts them
     * against the two outer edges and landscape puts them in slots 2 and 5, so each tableau stack
     * sits outside its foundation stack.
     */
    private void layoutBottomPile(int index, CardPile pile, MoveMode moveAnim) {
        float pileX, pileY;
        if (SolitaireHelper.isPortrait()) {
            pileY = GameHub.boardBottomY - (index % 4 + 1) * (boardHeight + boardSize.stepY);
            if (index < 4) {
                pileX = GameHub.boardWidth + boardWidth;
            } else {
                pileX = GameHub.boardHeight - boardWidth - boardSize.stepX;
            }
        } else {
            pileY = GameHub.boardBottomY - boardHeight - boardSize.stepY - (index % 4) * (boardSize.stepY + boardHeight);
            if (index < 4) {
                pileX = boardWidth + GameHub.boardWidth + 2 * (boardWidth + boardSize.stepX) + boardWidth / 3;
            } else {
                pileX = boardWidth + GameHub.boardWidth + 5 * (boardWidth + boardSize.stepX) - boardWidth / 3;
            }
        }
        pile.placeAll(pileX, pileY, moveAnim, 0.1f);
    }

    /**
     * Portrait places the waste pile beside the stock, one card and gap further in. Landscape
     * keeps the stock's x and moves the waste one card height plus gap further from boardTopY.
     */
    private void layoutReserve(CardPile pile, MoveMode moveAnim) {
        float pileX, pileY;
        if (SolitaireHelper.isPortrait()) {
            if (SolitaireHelper.isOrientationLeft()) {
                pileX = boardWidth + GameHub.boardWidth + boardWidth + boardSize.stepX;
            } else {
                pileX = GameHub.boardHeight - boardWidth - boardSize.stepX * 2 - boardWidth;
            }
            pileY = boardHeight + GameHub.boardTopY;
        } else {
            if (SolitaireHelper.isOrientationLeft()) {
                pileX = boardWidth + GameHub.boardWidth;
            } else {
                pileX = GameHub.boardHeight - boardWidth - boardSize.stepX;
            }
            pileY = GameHub.boardTopY + boardHeight * 2 + boardSize.stepY;
        }
        pile.placeAll(pileX, pileY, moveAnim, 0.1f);
    }

    public static void resetInstance() {
        instance = null;
    }

    @Override
    public void fitBoard() {
        positionLeftPanel(1);
    }

    @Override
    protected void showSideBar() {
        if (SolitaireHelper.isOrientationLeft()) {
            barX = boardWidth + GameHub.boardWidth;
        } else {
            barX = GameHub.boardHeight - boardWidth - boardSize.stepX;
        }
        barY = boardHeight + GameHub.boardTopY;

        super.showSideBar();
    }

    @Override
    public void updateBoardScale(boolean keepSameOrientation) {
        // The viewport is counted in card-sized cells: 4 by 5 in portrait and 8 by 4 in landscape.
        // These are set before delegating, so the base call sees the values for the current
        // orientation.
        if (SolitaireHelper.isPortrait()) {
            viewportWidth = 4;
            viewportHeight = 5;
        } else {
            viewportWidth = 8;
            viewportHeight = 4;
        }
        super.updateBoardScale(keepSameOrientation);
    }

    @Override
    protected void setLevelListener(GameCallback callback) {
        board = new SolitaireTable(level, boardSize, callback) {
            @Override
            public void refreshOverlays() { bringOverlaysToFront(); }

            @Override
            public void updateSideBar() {
                setSideBarVisible(true);
                // The stock always holds one empty slot card, so size() - 1 counts its real cards.
                // Right after the deal this reads 95/1: stock cards over redeals left.
                setSideBarText((layout.gridCells.size() - 1) + "/" + recycleCount);
            }

            @Override
            public void layoutPiles(MoveMode moveAnim) {
                // On every layout, all foundations, columns, the stock and the waste are
                // repositioned with the same move animation.
                for (int pileCount = 0; pileCount < layout.rowList.size(); pileCount++) {
                    layoutTopPile(pileCount, layout.rowList.get(pileCount), moveAnim);
                }

                for (int pileCount = 0; pileCount < layout.columnList.size(); pileCount++) {
                    layoutBottomPile(pileCount, layout.columnList.get(pileCount), moveAnim);
                }

                layoutStock(layout.gridCells, moveAnim);

                layoutReserve(layout.cellList, moveAnim);
            }
        };  // end of SolitaireTable
    }
}
