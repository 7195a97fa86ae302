/*
 * Shows the AbstractSolitaireGame board as one shared screen. setLevelListener builds the game as
 * an anonymous subclass whose layoutPiles places rows, columns, stock and waste through the draw
 * helpers, whose updateSideBar shows stock and recycle counts, and whose refreshOverlays brings
 * overlays to front. updateBoardScale sets the viewport size from orientation before the base
 * class scales. getInstance keeps one screen until resetInstance clears it.
 */
package app.solitaire.logic;

import app.cards.MoveMode;
import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;
import app.menu.GameScreen;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import ui.GameCallback;

public class CellBoardScreen extends GameScreen {
    private static CellBoardScreen instance;


    private CellBoardScreen(SpriteBatch batchScope, ActionCounter actionCounter) {
        super(batchScope, actionCounter);
        pendingRefresh = true;
    }

    public static CellBoardScreen getInstance(SpriteBatch batchScope, ActionCounter actionCounter) {
        // Later calls return the existing screen and ignore their arguments; resetInstance lets
        // the next call build a new one.
        if (instance == null) instance = new CellBoardScreen(batchScope, actionCounter);
        return instance;
    }

    private void drawTopColumns(int index, CardPile foundationList, MoveMode moveMode) {
        float x;
        float y;
        if (SolitaireHelper.isPortrait()) {
            // Rows form two stacks of four, with index%4 picking the level: rows 0 and 4 sit one
            // card height plus gap below boardBottomY, rows 3 and 7 four. In landscape, rows 0-3
            // sit at slot 3 and rows 4-7 at slot 4.
            y = GameHub.boardBottomY - (index % 4 + 1) * (boardHeight + boardSize.stepY);
            if (index < 4) x = GameHub.boardWidth + boardWidth * 2 + boardSize.stepX;
            else
                x = GameHub.boardHeight - boardSize.stepX - boardWidth * 2 - boardSize.stepX;
        } else {
            y = GameHub.boardBottomY - (index % 4 + 1) * (boardHeight + boardSize.stepY);
            if (index < 4) x = GameHub.boardWidth + boardWidth + (boardWidth + boardSize.stepX) * 3;
            else
                x = GameHub.boardWidth + boardWidth + (boardWidth + boardSize.stepX) * 4;
        }
        foundationList.placeAll(x, y, moveMode, 0.03f);
    }

    private void drawStockSlot(CardPile markList, MoveMode moveMode) {
        float x;
        float y;
        if (SolitaireHelper.isPortrait()) {
            // showSideBar computes the same x and y, so the side bar sits at the stock's place.
            x = GameHub.boardWidth + GameHub.boardLeftX / 2.0f - boardWidth / 2 - boardSize.stepX;
            y = GameHub.boardTopY + boardHeight;
        } else {
            y = GameHub.boardTopY + boardHeight;
            if (SolitaireHelper.isOrientationLeft()) x = GameHub.boardWidth + boardWidth;
            else x = GameHub.boardHeight - boardWidth - boardSize.stepX;
        }
        markList.placeAll(x, y, moveMode, 0.016f);
    }


    private void drawBottomColumns(int index, CardPile tableList, MoveMode moveMode) {
        float x;
        float y;
        if (SolitaireHelper.isPortrait()) {
            // Columns use the same four-high stacking as the rows; the landscape form equals it,
            // since h+step+(index%4)(h+step) = (index%4+1)(h+step). In landscape, columns 0-3 at
            // slot 2 and 4-7 at slot 5 flank the rows.
            y = GameHub.boardBottomY - (index % 4 + 1) * (boardHeight + boardSize.stepY);
            if (index < 4) x = GameHub.boardWidth + boardWidth;
            else x = GameHub.boardHeight - boardWidth - boardSize.stepX;
        } else {
            y = GameHub.boardBottomY - boardHeight - boardSize.stepY - (index % 4) * (boardHeight + boardSize.stepY);
            if (index < 4) x = GameHub.boardWidth + boardWidth + (boardWidth + boardSize.stepX) * 2;
            else
                x = GameHub.boardWidth + boardWidth + (boardWidth + boardSize.stepX) * 5;
        }
        tableList.placeAll(x, y, moveMode, 0.03f);
    }

    private void drawWasteSlot(CardPile helperDrawPile, MoveMode moveMode) {
        float x;
        float y;
        if (SolitaireHelper.isPortrait()) {
            // In portrait the waste sits beside the stock around boardLeftX/2; in landscape it
            // sits one card height plus stepY above the stock, on the same side.
            x = GameHub.boardWidth + GameHub.boardLeftX / 2.0f + boardWidth / 2;
            y = GameHub.boardTopY + boardHeight;
        } else {
            y = GameHub.boardTopY + boardHeight * 2 + boardSize.stepY;
            if (SolitaireHelper.isOrientationLeft()) x = GameHub.boardWidth + boardWidth;
            else x = GameHub.boardHeight - boardWidth - boardSize.stepX;
        }
        helperDrawPile.placeAll(x, y, moveMode, 0.016f);
    }

    public static void resetInstance() {
        instance = null;
    }


    @Override
    public void fitBoard() {
        positionHorizontal(1);
    }

    @Override
    protected void showSideBar() {
        if (SolitaireHelper.isPortrait()) {
            barX = GameHub.boardWidth + GameHub.boardLeftX / 2.0f - boardWidth / 2 - boardSize.stepX;
        } else if (SolitaireHelper.isOrientationLeft()) {
            barX = GameHub.boardWidth + boardWidth;
        } else {
            barX = GameHub.boardHeight - boardWidth - boardSize.stepX;
        }
        barY = GameHub.boardTopY + boardHeight;
        super.showSideBar();
    }

    @Override
    public void updateBoardScale(boolean forceResize) {
        if (SolitaireHelper.isPortrait()) {
            // Portrait fits a 5 by 5 card grid and landscape an 8 by 4 one; the base class scales
            // from these values.
            viewportWidth = 5;
            viewportHeight = 5;
        } else {
            viewportWidth = 8;
            viewportHeight = 4;
        }
        super.updateBoardScale(forceResize);
    }

    @Override
    protected void setLevelListener(GameCallback gameListener) {
        board = new AbstractSolitaireGame(level, boardSize, gameListener) {

            @Override
            public void refreshOverlays() {
                bringOverlaysToFront();
            }

            @Override
            public void updateSideBar() {
                setSideBarVisible(true);
                // Shows stock cards minus the empty slot, then recycles left: 30 cards plus the
                // slot with 2 recycles reads 30/2.
                setSideBarText(layout.gridCells.size() - 1 + "/" + recycleCount);
            }

            @Override
            public void layoutPiles(MoveMode moveMode) {
                int i;
                for (i = 0; i < layout.rowList.size(); i++)
                    drawTopColumns(i, layout.rowList.get(i), moveMode);
                for (i = 0; i < layout.columnList.size(); i++)
                    drawBottomColumns(i, layout.columnList.get(i), moveMode);
                drawStockSlot(layout.gridCells, moveMode);
                drawWasteSlot(layout.cellList, moveMode);
            }
        };
    }
}
