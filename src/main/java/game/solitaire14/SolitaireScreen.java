/*
 * Places a solitaire game's piles on screen for portrait or landscape and for left or right
 * orientation, keeping one shared screen that getInstance builds lazily and reset drops.
 * updateBoardScale sets the grid size and, in portrait, scrollX before the base class scales.
 * setLevelListener then builds the board, whose layoutPiles hook sends each rowList and columnList
 * pile, by index, to the private draw methods, then gridCells to drawStockPile and cellList to
 * drawWastePile. The side bar takes the stock's position and shows the count of gridCells.
 */
package game.solitaire14;

import app.cards.MoveMode;
import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;
import app.menu.GameScreen;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import ui.GameCallback;

public class SolitaireScreen extends GameScreen {
    //Variable
    ///<editor-fold desc="...">
    private static SolitaireScreen instance;
    ///</editor-fold>
    //Constructor
    ///<editor-fold desc="...">
    private SolitaireScreen(SpriteBatch atlas, ActionCounter label) {
        // Refresh is needed on first show.
        super(atlas, label);
        pendingRefresh = true;
    }
    ///</editor-fold>
    //Methods
    ///<editor-fold desc="...">
    public static SolitaireScreen getInstance(SpriteBatch atlas, ActionCounter label) {
        // One shared screen; resetInstance forces the next call to build a new one.
        if (instance == null) {
            // The arguments only matter on the first call; later calls return the existing screen
            // and ignore the atlas and label they pass.
            instance = new SolitaireScreen(atlas, label);
        }
        return instance;
    }

    /**
     * Portrait-left shifts one column right and adds scrollX, leaving room for the stock at the
     * left edge.
     */
    private void drawFoundationSlot(int row, CardPile pile, MoveMode moveMode) {
        float x;
        if (SolitaireHelper.isPortrait()) {
            if (SolitaireHelper.isOrientationLeft()) {
                x = boardWidth + GameHub.boardWidth + (row + 1) * (boardSize.stepX + boardWidth) + scrollX;
                // This portrait y equals the stock's portrait y in drawStockPile and showSideBar,
                // so these slots share a row with the stock.
                pile.placeAll(x, GameHub.boardBottomY - boardSize.stepY
                        - (GameHub.sizeMultiplier + boardSize.stepY), moveMode, 0.05F);
            } else {
                x = boardWidth + GameHub.boardWidth + row * (boardSize.stepX + boardWidth);
                pile.placeAll(x, GameHub.boardBottomY - boardSize.stepY
                        - (GameHub.sizeMultiplier + boardSize.stepY), moveMode, 0.05F);
            }
        } else {
            // Same streetX formula as drawTableauColumn; the two must change together so
            // foundations stay over their columns.
            float cell = smallerGap();
            // streetX is added only in the right orientation; the left branch instead starts two
            // strides of stepX + boardWidth in, past the stock column.
            float streetX = GameHub.boardLeftX - boardWidth * 4 - boardSize.stepX * 10
                    -7 * cell;
            if (SolitaireHelper.isOrientationLeft()) {
                // Landscape slots advance by stepX + cell rather than the portrait stride of stepX
                // + boardWidth; for row 2 on the left, x = boardWidth + GameHub.boardWidth + 2 *
                // (stepX + boardWidth) + 2 * (stepX + cell).
                x = boardWidth + GameHub.boardWidth + (boardSize.stepX + boardWidth) * 2 + row * (boardSize.stepX + cell);
            } else {
                x = boardWidth + GameHub.boardWidth + row * (boardSize.stepX + cell) + streetX;
            }
            pile.placeAll(x, GameHub.boardBottomY - boardSize.stepY - boardHeight, moveMode, 0.05F);
        }
    }
    private void drawStockPile(CardPile pile, MoveMode moveMode) {
        float y;
        if (SolitaireHelper.isPortrait()) {
            // These x and y values are also used by showSideBar, so the stock count label sits on
            // the stock.
            y = GameHub.boardBottomY - boardSize.stepY - (GameHub.sizeMultiplier + boardSize.stepY);
        } else {
            y = GameHub.boardBottomY - (boardSize.stepY + boardHeight);
        }
        float x;
        if (SolitaireHelper.isOrientationLeft()) {
            x = boardWidth + GameHub.boardWidth;
        } else {
            // The right orientation puts the stock one boardWidth and one stepX in from
            // GameHub.boardHeight; the waste and the side bar use this same x.
            x = GameHub.boardHeight - boardWidth - boardSize.stepX;
        }
        pile.placeAll(x, y, moveMode, 0.05F);
    }
    private void drawTableauColumn(int column, CardPile pile, MoveMode moveMode) {
        float x = 0;
        float y = 0;
        float width = 0;
        if (SolitaireHelper.isPortrait()) {
            if (SolitaireHelper.isOrientationLeft()) {
                x = boardWidth + GameHub.boardWidth + (column + 1) * (boardSize.stepX + boardWidth) + scrollX;
            } else {
                x = boardWidth + GameHub.boardWidth + column * (boardSize.stepX + boardWidth);
            }
            // One row below the stock row, so in portrait the tableau columns and the waste start
            // at the same height.
            y = GameHub.boardBottomY - 2 * (boardSize.stepY + GameHub.sizeMultiplier) - boardSize.stepY;
            width = GameHub.boardRightX - boardSize.stepY - GameHub.sizeMultiplier - boardSize.stepY;
        } else {
            float cell = smallerGap();
            float streetX = GameHub.boardLeftX - boardWidth * 4 - boardSize.stepX * 10
                    -7 * cell;
            if (SolitaireHelper.isOrientationLeft()) {
                x = boardWidth + GameHub.boardWidth + (boardSize.stepX + boardWidth) * 2 + column * (boardSize.stepX + cell);
            } else {
                x = boardWidth + GameHub.boardWidth + column * (boardSize.stepX + cell) + streetX;
            }
            y = GameHub.boardBottomY - 2 * (boardSize.stepY + boardHeight);
            // In landscape this width matches the one drawWastePile passes (boardRightX - stepY -
            // boardHeight); in portrait the tableau's is one stepY shorter than the waste's.
            width = GameHub.boardRightX - boardSize.stepY - boardHeight;
        }
        pile.fanDownOverlapEven(x, y, width, boardSize.halfStepY, moveMode, 0.05F);
    }
    private void drawWastePile(CardPile pile, MoveMode moveMode) {
        float y;
        float height;
        if (SolitaireHelper.isPortrait()) {
            y = GameHub.boardBottomY - 2 * (boardSize.stepY + GameHub.sizeMultiplier) - boardSize.stepY;
            height = GameHub.sizeMultiplier;
        } else {
            y = GameHub.boardBottomY - 2 * (boardSize.stepY + boardHeight);
            height = boardHeight;
        }
        float x;
        if (SolitaireHelper.isOrientationLeft()) {
            x = boardWidth + GameHub.boardWidth;
        } else {
            x = GameHub.boardHeight - boardWidth - boardSize.stepX;
        }
        float width = GameHub.boardRightX - boardSize.stepY;
        // The fan is shortened by one card height so the cell doesn't run past the board.
        pile.fanDownOverlapEven(x, y, width - height, boardSize.halfStepY, moveMode, 0.05F);
    }
    public static void reset() {
        // The next getInstance call then builds a new screen from its own arguments, which sets
        // pendingRefresh again.
        instance = null;
    }
    @Override
    public void fitBoard() {
        // Eight columns across.
        positionHorizontal(8);
    }
    @Override
    protected void showSideBar() {
        if (SolitaireHelper.isPortrait()) {
            barY = GameHub.boardBottomY - boardSize.stepY - (GameHub.sizeMultiplier + boardSize.stepY);
        } else {
            barY = GameHub.boardBottomY - (boardSize.stepY + boardHeight);
        }
        if (SolitaireHelper.isOrientationLeft()) {
            barX = boardWidth + GameHub.boardWidth;
        } else {
            barX = GameHub.boardHeight - boardWidth - boardSize.stepX;
        }
        // barX and barY are set before super.showSideBar runs, so any use it makes of them sees
        // this layout's stock position.
        super.showSideBar();
    }
    @Override
    public void updateBoardScale(boolean isUnknown) {
        // Portrait uses a 9 x 5 grid, landscape 10 x 4; both are set before the base class scales.
        if (SolitaireHelper.isPortrait()) {
            viewportWidth = 9;
            viewportHeight = 5;
            // Only portrait sets scrollX; the landscape formulas never read it, so a leftover
            // value from portrait has no effect there.
            scrollX = GameHub.sizeMultiplier;
        } else {
            viewportWidth = 10;
            viewportHeight = 4;
        }
        super.updateBoardScale(isUnknown);
    }

    @Override
    protected void setLevelListener(GameCallback callback) {
        // Each call replaces board with a new instance, so any earlier board and its callback are
        // no longer referenced from this screen.
        board = new HintSolitaire(level, boardSize, callback) {
            @Override
            public void refreshOverlays() {
                bringOverlaysToFront();
            }
            @Override
            public void updateSideBar() {
                // The side bar shows the stock count and is hidden once the stock is empty.
                setSideBarVisible(layout.gridCells.size() != 0);
                // Once the stock is empty the text becomes "0", but the bar is already hidden by
                // the line above.
                setSideBarText(String.valueOf(layout.gridCells.size()));
            }
            @Override
            public void layoutPiles(MoveMode moveMode) {
                // The loop index is the slot number, so each pile's x depends on its position in
                // rowList; reordering the list moves piles on screen.
                for (int i = 0; i < layout.rowList.size(); i++) {
                    drawFoundationSlot(i, layout.rowList.get(i), moveMode);
                }
                for (int i = 0; i < layout.columnList.size(); i++) {
                    drawTableauColumn(i, layout.columnList.get(i), moveMode);
                }
                // The stock and waste are placed after the rows and columns, and their x comes
                // only from orientation, not from any pile count.
                drawStockPile(layout.gridCells, moveMode);
                drawWastePile(layout.cellList, moveMode);
            }
        };
    }
    ///</editor-fold>
}
