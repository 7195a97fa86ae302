/*
 * Positions the game's piles on screen and keeps one shared screen instance. setLevelListener
 * builds the rules as an anonymous SolitaireLogic. Its layoutPiles places the 8 rowList piles, the
 * 12 columnList piles, gridCells and cellList through the draw methods here, and its updateSideBar
 * shows how many cards gridCells holds. Positions depend on portrait or landscape, and for
 * gridCells, cellList and the side bar also on the left orientation setting.
 */
package app.solitaire14;

import app.cards.MoveMode;

import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;

import app.menu.GameScreen;

import ui.GameCallback;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class SolitaireScreen extends GameScreen {
    private static SolitaireScreen instance;

    private SolitaireScreen(SpriteBatch atlas, ActionCounter counter) {
        super(atlas, counter);
        pendingRefresh = true;
    }

    /**
     * Once an instance exists, later arguments are ignored; resetInstance clears it so the next
     * call builds a new screen.
     */
    public static SolitaireScreen getInstance(SpriteBatch atlas, ActionCounter counter) {
        if(instance == null) {
            instance = new SolitaireScreen(atlas, counter);
        }
        return instance;
    }

    /**
     * Places rowList pile index. In portrait the piles sit four to a line: index 5 gives
     * horizontalOffset 2 and verticalOffset 2, the second slot of the second line. In landscape
     * they all sit on one line, spaced by stepX plus smallerGap().
     */
    private void drawTableauCard(int index, CardPile pile, MoveMode moveMode) {
        float tableauX, tableauY;

        if(SolitaireHelper.isPortrait()) {
            int horizontalOffset = index % 4 + 1;
            int verticalOffset = (index / 4 + 1);
            tableauX = GameHub.boardWidth + boardWidth + horizontalOffset * (boardSize.stepX + boardWidth);
            tableauY = GameHub.boardBottomY - (int) (verticalOffset * (boardSize.stepY + boardHeight));
        } else {
            float ghostOffset = smallerGap();
            float horizontalOffset = horizontalOffset(7);

            tableauX = GameHub.boardWidth + boardWidth + horizontalOffset + index * (boardSize.stepX + ghostOffset);
            tableauY = GameHub.boardBottomY - boardSize.stepY - boardHeight - GameHub.topPanelHeight;
        }

        pile.placeAll(tableauX, tableauY, moveMode, 0.05f);
    }

    /**
     * gridCells and cellList mirror each other about the screen centre at the same height, and
     * isOrientationLeft swaps their sides.
     */
    private void drawFoundationCard(CardPile cardPile, MoveMode moveMode) {
        float foundationX = SolitaireHelper.isOrientationLeft()
                ? GameHub.screenWidth / 2f + boardWidth / 2f
                : GameHub.screenWidth / 2f - boardWidth / 2f - boardSize.stepX;

        cardPile.placeAll(foundationX, GameHub.boardTopY + boardHeight, moveMode, 0.05f);
    }

    /**
     * Places column index as a fanned stack, six per line: index 7 gives stackRow 1 and slot 1. In
     * portrait the first line starts three card rows down, and the second line gets an extra half
     * step.
     */
    private void drawStockCard(int index, CardPile cardPile, MoveMode moveMode) {
        if(SolitaireHelper.isPortrait()) {
            int stackRow = index / 6;
            float stackX = GameHub.boardWidth + boardWidth + (index % 6) * (boardWidth + boardSize.stepX);
            float stackY = GameHub.boardBottomY - boardHeight - (3 + stackRow) * (boardSize.stepY + boardHeight) - stackRow * (boardSize.stepY / 2f);
            float stackShift = boardSize.stepY / 20f;
            cardPile.fanDownFixed(stackX, stackY, stackShift, moveMode, 0.03f);
        } else {
            float ghostOffset = smallerGap();

            float horizontalOffset = horizontalOffset(7);
            // index % 6 + 1 puts each column one slot right of the matching rowList position.
            float stockX = GameHub.boardWidth + boardWidth + horizontalOffset + (index % 6 + 1) * (boardSize.stepX + ghostOffset);

            int stackRow = index / 6;
            float stockY = GameHub.boardBottomY - boardSize.stepY - boardHeight - (stackRow + 1) * (boardSize.stepY + boardHeight) - stackRow * GameHub.sizeMultiplier - GameHub.topPanelHeight;

            // The per-card shift is 2 * sizeMultiplier divided by the pile size, so the fan's
            // total spread stays near 2 * sizeMultiplier: 8 cards get sizeMultiplier / 4 each.
            float stackShift = GameHub.sizeMultiplier * 2f / cardPile.size();
            cardPile.fanDownFixed(stockX, stockY, stackShift, moveMode, 0.03f);
        }
    }

    private void drawReserveCard(CardPile cardPile, MoveMode moveMode) {
        float reserveX = SolitaireHelper.isOrientationLeft()
                ? GameHub.screenWidth / 2f - boardWidth / 2f - boardSize.stepX
                : GameHub.screenWidth / 2f + boardWidth / 2f;
        cardPile.placeAll(reserveX, GameHub.boardTopY + boardHeight, moveMode, 0.05f);
    }

    public static void resetInstance() {
        instance = null;
    }

    @Override
    protected void showSideBar() {
        // Same x and y as drawFoundationCard, so the side bar with the gridCells count sits on
        // that pile.
        barX = SolitaireHelper.isOrientationLeft()
                ? GameHub.screenWidth / 2f + boardWidth / 2f
                : GameHub.screenWidth / 2f - boardWidth / 2f - boardSize.stepX;
        barY = GameHub.boardTopY + boardHeight;
        super.showSideBar();
    }

    @Override
    public void updateBoardScale(boolean force) {
        // Portrait uses a 6 by 6 viewport; landscape uses 8 by 4 and scrolls past the top panel.
        // Both are set before the base call.
        if(SolitaireHelper.isPortrait()) {
            viewportWidth = 6;
            viewportHeight = 6;
        } else {
            viewportWidth = 8;
            viewportHeight = 4;
            scrollY = GameHub.topPanelHeight + GameHub.sizeMultiplier * 2;
        }
        super.updateBoardScale(force);
    }

    @Override
    protected void setLevelListener(GameCallback callback) {
        // The logic gets level as its counter and boardSize as its spacing; the overrides below
        // tie its layout to this screen.
        board = new SolitaireLogic(level, boardSize, callback) {
            @Override
            public void refreshOverlays() {
                bringOverlaysToFront();
            }

            @Override
            public void updateSideBar() {
                // Hidden once gridCells is empty; otherwise shows how many cards remain there.
                boolean isVisible = (layout.gridCells.size() != 0);
                setSideBarVisible(isVisible);
                setSideBarText(String.valueOf(layout.gridCells.size()));
            }

            @Override
            public void layoutPiles(MoveMode moveMode) {
                // Draw order is rowList piles, columns, then gridCells and cellList.
                for (int i = 0; i < layout.rowList.size(); ++i) {
                    drawTableauCard(i, layout.rowList.get(i), moveMode);
                }

                for (int i = 0; i < layout.columnList.size(); i++) {
                    drawStockCard(i, layout.columnList.get(i), moveMode);
                }

                drawFoundationCard(layout.gridCells, moveMode);
                drawReserveCard(layout.cellList, moveMode);
            }
        };
    }
}
