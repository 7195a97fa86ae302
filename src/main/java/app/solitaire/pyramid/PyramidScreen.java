/*
 * Places a ReserveGame board's rows, columns, held king, stock and waste on a slot grid and keeps
 * one shared screen. slotX and slotY turn a slot column and row into coordinates. gridLeft picks
 * where the 3-by-3 grid starts in portrait or landscape, and drawRow, drawColumn and drawHeldKing
 * all build on those three. Stock and waste use their own corner formulas, which showSideBar
 * repeats so that updateSideBar's counter sits on the stock. updateBoardScale sets the slot counts
 * before the superclass scales, and setLevelListener wires the drawing methods into the board's
 * layoutPiles.
 */
package app.solitaire.pyramid;

import app.cards.MoveMode;
import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;
import app.menu.GameScreen;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import ui.GameCallback;

/**
 * Screen for ReserveGame. The eight rows stand in a 3-by-3 grid around the king held in markList,
 * the eight single-card columns stand four on each side of the grid, and the stock and waste sit
 * apart as in the sibling two-deck screens. One shared instance; resetInstance drops it.
 */
public class PyramidScreen extends GameScreen {
    private static PyramidScreen instance;

    private PyramidScreen(SpriteBatch batch, ActionCounter actionCounter) {
        super(batch, actionCounter);
        // Set on every new instance, as GameModel does.
        pendingRefresh = true;
    }

    public static PyramidScreen getInstance(SpriteBatch batch, ActionCounter actionCounter) {
        // The first call after a reset decides which batch and counter the screen keeps.
        if (instance == null) instance = new PyramidScreen(batch, actionCounter);
        return instance;
    }

    public static void resetInstance() {
        instance = null;
    }

    /**
     * x of grid slot k, counted from the left edge in card widths plus gaps.
     */
    private float slotX(int k) {
        // Example: slot 2 lies 2 * (boardWidth + stepX) right of the margin GameHub.boardWidth +
        // boardWidth.
        return GameHub.boardWidth + boardWidth + k * (boardWidth + boardSize.stepX);
    }

    /**
     * y of grid row r, counted down from the top edge.
     */
    private float slotY(int r) {
        // Row 0 already lies one step of boardHeight + stepY below boardBottomY, and row 3 lies
        // four steps below.
        return GameHub.boardBottomY - (r + 1) * (boardHeight + boardSize.stepY);
    }

    /**
     * First grid slot of the 3-by-3 row grid: slot 1 in portrait (columns at 0 and 4), slot 3 in
     * landscape (columns at 2 and 6, stock and waste at an edge).
     */
    private int gridLeft() {
        return SolitaireHelper.isPortrait() ? 1 : 3;
    }

    /**
     * Rows fill the 3-by-3 grid row by row and skip its centre, which markList takes. Example:
     * index 3 is the left cell of the middle grid row, index 4 the right one.
     */
    private void drawRow(int index, CardPile row, MoveMode moveMode) {
        // Indices 0 to 3 map to cells 0 to 3, and indices 4 to 7 map to cells 5 to 8, so cell 4 is
        // skipped. Example: index 7 becomes cell 8, which is slot gridLeft() + 2 in grid row 2.
        int cell = index < 4 ? index : index + 1;
        row.placeAll(slotX(gridLeft() + cell % 3), slotY(cell / 3), moveMode, 0.03f);
    }

    private void drawHeldKing(CardPile markList, MoveMode moveMode) {
        // Cell 4 of the grid: the middle slot in the middle row, the one drawRow skips.
        markList.placeAll(slotX(gridLeft() + 1), slotY(1), moveMode, 0.03f);
    }

    /**
     * Columns 0-3 stand top to bottom left of the grid, columns 4-7 right of it.
     */
    private void drawColumn(int index, CardPile column, MoveMode moveMode) {
        int left = gridLeft() - 1;
        // Example: column 5 goes to slot left + 4 and row 5 % 4 = 1, level with the grid's middle
        // row.
        int x = index < 4 ? left : left + 4;
        column.placeAll(slotX(x), slotY(index % 4), moveMode, 0.03f);
    }

    private void drawStockSlot(CardPile stock, MoveMode moveMode) {
        float x;
        float y;
        if (SolitaireHelper.isPortrait()) {
            // In portrait the stock and waste sit next to each other around the centre of
            // boardLeftX; the waste is offset one card width to the right.
            x = GameHub.boardWidth + GameHub.boardLeftX / 2.0f - boardWidth / 2 - boardSize.stepX;
            y = GameHub.boardTopY + boardHeight;
        } else {
            y = GameHub.boardTopY + boardHeight;
            if (SolitaireHelper.isOrientationLeft()) x = GameHub.boardWidth + boardWidth;
            else x = GameHub.boardHeight - boardWidth - boardSize.stepX;
        }
        stock.placeAll(x, y, moveMode, 0.016f);
    }

    private void drawWasteSlot(CardPile waste, MoveMode moveMode) {
        float x;
        float y;
        if (SolitaireHelper.isPortrait()) {
            // Portrait stock and waste x differ by exactly boardWidth + stepX, so the two sit one
            // gap apart.
            x = GameHub.boardWidth + GameHub.boardLeftX / 2.0f + boardWidth / 2;
            y = GameHub.boardTopY + boardHeight;
        } else {
            // In landscape the waste sits one card height plus stepY above the stock.
            y = GameHub.boardTopY + boardHeight * 2 + boardSize.stepY;
            // Same x as the stock in both orientations; only the y differs.
            if (SolitaireHelper.isOrientationLeft()) x = GameHub.boardWidth + boardWidth;
            else x = GameHub.boardHeight - boardWidth - boardSize.stepX;
        }
        waste.placeAll(x, y, moveMode, 0.016f);
    }

    @Override
    public void fitBoard() {
        positionHorizontal(1);
    }

    @Override
    protected void showSideBar() {
        // The side bar uses the same x and y as drawStockSlot so its count sits on the stock.
        if (SolitaireHelper.isPortrait()) {
            barX = GameHub.boardWidth + GameHub.boardLeftX / 2.0f - boardWidth / 2
                    - boardSize.stepX;
        } else if (SolitaireHelper.isOrientationLeft()) {
            barX = GameHub.boardWidth + boardWidth;
        } else {
            barX = GameHub.boardHeight - boardWidth - boardSize.stepX;
        }
        // The stock's y is boardTopY + boardHeight in both portrait and landscape, so barY needs
        // no branch.
        barY = GameHub.boardTopY + boardHeight;
        super.showSideBar();
    }

    @Override
    public void updateBoardScale(boolean forceResize) {
        // Portrait: 5 slots across (columns, 3 grid slots, columns) and 4 rows plus the stock row.
        // Landscape: 8 slots across with the stock and waste at an edge, 4 rows.
        if (SolitaireHelper.isPortrait()) {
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
        // Replaces board on each call. layoutPiles places the rows, columns and held king, then
        // the stock and waste.
        board = new ReserveGame(level, boardSize, gameListener) {

            @Override
            public void refreshOverlays() {
                bringOverlaysToFront();
            }

            @Override
            public void updateSideBar() {
                setSideBarVisible(true);
                // Stock size minus its placeholder, then recycles left. Example: a fresh stock
                // holds 87 entries, so the bar reads 86/2.
                setSideBarText(layout.gridCells.size() - 1 + "/" + recycleCount);
            }

            @Override
            public void layoutPiles(MoveMode moveMode) {
                int i;
                for (i = 0; i < layout.rowList.size(); i++)
                    drawRow(i, layout.rowList.get(i), moveMode);
                for (i = 0; i < layout.columnList.size(); i++)
                    drawColumn(i, layout.columnList.get(i), moveMode);
                drawHeldKing(layout.markList, moveMode);
                drawStockSlot(layout.gridCells, moveMode);
                drawWasteSlot(layout.cellList, moveMode);
            }
        };
    }
}
