/*
 * Lays out the AbstractCalvenexGame table. slotX and slotY turn a slot and a line into board
 * coordinates, sideSlot and firstColumnSlot pick the slots each orientation uses, and the draw
 * methods place each pile from them. The anonymous game built in setLevelListener calls the draw
 * methods from layoutPiles and keeps the side bar on the stock with its count and the recycles
 * left. updateBoardScale sets the slot and line counts these positions must fit.
 */
package norbenia;

import app.cards.MoveMode;
import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;
import app.menu.GameScreen;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import ui.GameCallback;

/**
 * Screen for AbstractCalvenexGame. Rows 0-3 and 4-7 (the two build directions) stand in two lines
 * of four, the four columns fan down below them (between them in landscape), and the mark pile,
 * waste and stock share one slot column at the side the orientation gives. One shared instance;
 * resetInstance drops it.
 */
public class CalvenexGame2 extends GameScreen {
    private static CalvenexGame2 instance;

    private CalvenexGame2(SpriteBatch batch, ActionCounter actionCounter) {
        super(batch, actionCounter);
        pendingRefresh = true;
    }

    public static CalvenexGame2 getInstance(SpriteBatch batch, ActionCounter actionCounter) {
        if (instance == null) instance = new CalvenexGame2(batch, actionCounter);
        return instance;
    }

    public static void resetInstance() {
        instance = null;
    }

    /**
     * x of slot k, counted from the left edge in card widths plus gaps.
     */
    private float slotX(int k) {
        // Slot 0 starts one card width in from GameHub.boardWidth, and each further slot adds a
        // card width plus a step.
        return GameHub.boardWidth + boardWidth + k * (boardWidth + boardSize.stepX);
    }

    /**
     * y of line r, counted down from the top edge.
     */
    private float slotY(int r) {
        return GameHub.boardBottomY - (r + 1) * (boardHeight + boardSize.stepY);
    }

    /**
     * Slot of the mark, waste and stock column: the left edge in left orientation, otherwise the
     * right edge (slot 5 of 6 in portrait, 7 of 8 in landscape).
     */
    private int sideSlot() {
        if (SolitaireHelper.isOrientationLeft()) return 0;
        return SolitaireHelper.isPortrait() ? 5 : 7;
    }

    /**
     * First slot of the four columns. In portrait the rows use the same four slots; in landscape
     * rows 0-3 stand one slot left of the columns and rows 4-7 one slot right of them.
     */
    private int firstColumnSlot() {
        // Portrait: right orientation uses slots 0 to 3, leaves slot 4 spare and puts the side
        // column at 5; left orientation puts the side column at 0, leaves slot 1 spare and uses 2
        // to 5.
        if (SolitaireHelper.isPortrait()) return SolitaireHelper.isOrientationLeft() ? 2 : 0;
        // Landscape: right orientation puts rows 0-3 in slot 1, the columns in 2 to 5, rows 4-7 in
        // slot 6 and the side column in 7; left orientation moves these to 2, 3 to 6, 7 and 0.
        return SolitaireHelper.isOrientationLeft() ? 3 : 2;
    }

    /**
     * Portrait: rows 0-3 on line 0, rows 4-7 on line 1, above their columns. Landscape: rows 0-3
     * top to bottom left of the columns, rows 4-7 right of them.
     */
    private void drawRow(int index, CardPile row, MoveMode moveMode) {
        float x;
        float y;
        if (SolitaireHelper.isPortrait()) {
            x = slotX(firstColumnSlot() + index % 4);
            y = slotY(index / 4);
        } else {
            x = slotX(index < 4 ? firstColumnSlot() - 1 : firstColumnSlot() + 4);
            y = slotY(index % 4);
        }
        row.placeAll(x, y, moveMode, 0.03f);
    }

    /**
     * Columns fan down to the bottom edge, from line 2 in portrait and from the top in landscape.
     */
    private void drawColumn(int index, CardPile column, MoveMode moveMode) {
        float x = slotX(firstColumnSlot() + index);
        float y = slotY(SolitaireHelper.isPortrait() ? 2 : 0);
        // maxHeight is the room from the column's first line down to the bottom edge, less one
        // card height, which bounds the fan.
        float maxHeight = y + boardSize.stepY - GameHub.boardTopY - boardHeight;
        column.fanDownOverlap(x, y, maxHeight, boardSize.halfStepY, moveMode, 0.03f);
    }

    private void drawMarkPile(CardPile markList, MoveMode moveMode) {
        markList.placeAll(slotX(sideSlot()), slotY(0), moveMode, 0.03f);
    }

    private void drawWaste(CardPile waste, MoveMode moveMode) {
        waste.placeAll(slotX(sideSlot()), slotY(1), moveMode, 0.03f);
    }

    private void drawStock(CardPile stock, MoveMode moveMode) {
        // Unlike the mark pile and the waste, the stock's y comes from GameHub.boardTopY rather
        // than from slotY, so it does not follow the line grid.
        stock.placeAll(slotX(sideSlot()), GameHub.boardTopY + boardHeight, moveMode, 0.016f);
    }

    @Override
    public void fitBoard() {
        positionHorizontal(1);
    }

    @Override
    protected void showSideBar() {
        // The same x and y as drawStock, so the count sits on the stock.
        barX = slotX(sideSlot());
        barY = GameHub.boardTopY + boardHeight;
        super.showSideBar();
    }

    @Override
    public void updateBoardScale(boolean forceResize) {
        // Portrait: four slots for rows and columns, a spare slot and the stock column; 5 lines.
        // Landscape: a row slot each side of the four columns, plus the stock column; 4 lines.
        if (SolitaireHelper.isPortrait()) {
            // Six slots by five lines in portrait and eight by four in landscape are the extents
            // that sideSlot and firstColumnSlot use for each orientation.
            viewportWidth = 6;
            viewportHeight = 5;
        } else {
            viewportWidth = 8;
            viewportHeight = 4;
        }
        super.updateBoardScale(forceResize);
    }

    @Override
    protected void setLevelListener(GameCallback gameListener) {
        board = new AbstractCalvenexGame(level, boardSize, gameListener) {

            @Override
            public void refreshOverlays() {
                bringOverlaysToFront();
            }

            @Override
            public void updateSideBar() {
                setSideBarVisible(true);
                // Stock size minus its placeholder, then recycles left, e.g. "103/1" after the
                // deal.
                setSideBarText(layout.gridCells.size() - 1 + "/" + recycleCount);
            }

            @Override
            public void layoutPiles(MoveMode moveMode) {
                int i;
                for (i = 0; i < layout.rowList.size(); i++)
                    drawRow(i, layout.rowList.get(i), moveMode);
                for (i = 0; i < layout.columnList.size(); i++)
                    drawColumn(i, layout.columnList.get(i), moveMode);
                drawMarkPile(layout.markList, moveMode);
                drawWaste(layout.cellList, moveMode);
                drawStock(layout.gridCells, moveMode);
            }
        };
    }
}
