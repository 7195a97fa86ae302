/*
 * Places the piles of a VariantGame board on screen in portrait and landscape layouts, and serves
 * one shared screen instance. setLevelListener builds the board as an anonymous VariantGame. Its
 * layoutPiles calls the place methods for rows, columns, stock and waste, and its updateSideBar
 * shows the stock count. Positions come from GameHub board bounds, boardSize steps and the gap
 * from smallerGap. updateBoardScale sets the viewport grid before the base class scales, and
 * showSideBar puts the counter where placeStockCard puts the stock.
 */
package app.solitaire.spider2;

import app.cards.MoveMode;

import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;
import app.menu.GameScreen;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import ui.GameCallback;

public class LayoutGame extends GameScreen {
    /**
     * Kept until resetInstance clears it. Once an instance exists, getInstance ignores its
     * arguments.
     */
    private static LayoutGame instance = null;

    private LayoutGame(SpriteBatch batch, ActionCounter actionCounter) {
        super(batch, actionCounter);

        pendingRefresh = true;
    }

    // singleton
    public static LayoutGame getInstance(SpriteBatch batch, ActionCounter actionCounter) {
        if (instance == null) {
            instance = new LayoutGame(batch, actionCounter);
        }

        return instance;
    }

    private void placeFoundationCards(int index, CardPile pile, MoveMode moveMode) {
        float posX;
        float posY;
        if (SolitaireHelper.isPortrait()) {
            float tightness = smallerGap();

            // Four slots are centred in boardLeftX: half the leftover width is the margin, and
            // each index adds one card width plus one gap. For example, index 2 sits two such
            // steps right of index 0.
            posX = GameHub.boardWidth + ((GameHub.boardLeftX - boardSize.stepX * 4 - (3 * tightness)) / 2) +
                    (boardSize.stepX + tightness) * index;
            // All portrait rows share one line, one step plus one gap below boardBottomY.
            posY = GameHub.boardBottomY - boardSize.stepY - tightness;
        }
//        landscape
        else {
            // Landscape: the rows stack downward, one stepY + boardHeight apart, and orientation picks
            // the side.
            posY = GameHub.boardBottomY - boardHeight - boardSize.stepY - index * (boardSize.stepY + boardHeight);

            // Left orientation measures the row x from boardHeight. The other side measures it
            // from boardWidth.
            if (SolitaireHelper.isOrientationLeft()) posX = GameHub.boardHeight - boardWidth - boardSize.stepX;
            else posX = (GameHub.boardWidth) + boardWidth;
        }

        pile.placeAll(posX, posY, moveMode, 0.05F);
    }

    private void placeStockCard(CardPile pile, MoveMode moveMode) {
        float posX;
        float posY;
        if (SolitaireHelper.isPortrait()) {
            float tightness = smallerGap();

            // Uses the same gap as placeFoundationCards, so the stock lines up with the outermost row
            // slot on its side.
            float slotGap = (GameHub.boardLeftX - (boardSize.stepX * 4) - (tightness * 3)) / 2;
            if (SolitaireHelper.isOrientationLeft()) posX = GameHub.boardWidth + slotGap;
            else posX = (GameHub.boardHeight - slotGap) - boardSize.stepX;
            posY = GameHub.boardTopY + boardHeight;
        } else {
            if (SolitaireHelper.isOrientationLeft()) posX = GameHub.boardWidth + boardWidth;
            else posX = (GameHub.boardHeight - boardWidth) - boardSize.stepX;
            posY = GameHub.boardTopY + boardHeight * 2 + boardSize.stepY;
        }

        pile.placeAll(posX, posY, moveMode, 0.05F);
    }

    private void placeTableauCards(int index, CardPile pile, MoveMode moveMode) {
        float posX;
        float posY;
        if (SolitaireHelper.isPortrait()) {
            float tightness = smallerGap();

//            4 card columns
            int numColumns = 4;

            // Same centring rule as the rows, applied to four columns.
            float boardGap = (GameHub.boardLeftX - (boardSize.stepX * numColumns) - (tightness * (numColumns - 1))) / 2;
//            adjust to 2d
            int tileX = index % numColumns;
            // Columns fill a four-wide grid, e.g. index 6 gives tileX 2 and tileY 1. The tileY + 2
            // keeps even the first grid row one band below the row slots.
            int tileY = index / numColumns;

            posX = GameHub.boardWidth + boardGap + ((boardSize.stepX + tightness) * tileX);
            // scrollY is set by updateBoardScale in portrait, and it shifts the whole grid down.
            posY = GameHub.boardBottomY - ((boardSize.stepY + tightness) * (tileY + 2)) - scrollY;
        } else {
            float windowLeft = smallerGap();
            float windowRight = horizontalOffset(4);

//            adjust to 2d
            int tileX = index % 4;
            int tileY = index / 4;

            posX = boardWidth + (GameHub.boardWidth + boardWidth + windowRight + tileX * (boardSize.stepX + windowLeft) + boardSize.stepX);
            // Landscape uses the same grid with bands of boardHeight + stepY, raised by half a
            // step.
            posY = GameHub.boardBottomY - ((boardHeight + boardSize.stepY) * (tileY + 2)) + boardSize.stepY / 2f;
        }

        pile.placeAll(posX, posY, moveMode, 0.05F);
    }

    private void placeWasteCards(CardPile pile, MoveMode moveMode) {
        float posX;
        float posY;
        if (SolitaireHelper.isPortrait()) {
            float tightness = smallerGap();
            float slotGap = (GameHub.boardLeftX - (boardSize.stepX * 4) - (tightness * 3)) / 2;
            // The waste sits one slot (stepX + tightness) inward from the stock, on the same line,
            // on either side.
            if (SolitaireHelper.isOrientationLeft()) posX = GameHub.boardWidth + slotGap + boardSize.stepX + tightness;
            else posX = GameHub.boardHeight - tightness - boardSize.stepX * 2 - slotGap;
            posY = GameHub.boardTopY + boardHeight;
        } else {
            if (SolitaireHelper.isOrientationLeft()) posX = GameHub.boardWidth + boardWidth;
            else posX = (GameHub.boardHeight - boardWidth) - boardSize.stepX;
            // In landscape the waste lies one further boardHeight + stepY band past the stock.
            posY = GameHub.boardTopY + boardHeight * 3 + boardSize.stepY * 2;
        }

        pile.placeAll(posX, posY, moveMode, 0.05F);
    }

    public static void resetInstance() {
        // Lets the next getInstance call build a new screen.
        instance = null;
    }

    @Override
    protected void showSideBar() {
        if (SolitaireHelper.isPortrait()) {
            float tightness = smallerGap();

            float slotGap = (GameHub.boardLeftX - (boardSize.stepX * 4) - (tightness * 3)) / 2;
            // Same x and y as placeStockCard, so the counter sits over the stock.
            if (SolitaireHelper.isOrientationLeft()) barX = GameHub.boardWidth + slotGap;
            else barX = GameHub.boardHeight - slotGap - boardSize.stepX;
            barY = GameHub.boardTopY + boardHeight;
        }
//        landscape
        else {
            if (SolitaireHelper.isOrientationLeft()) barX = GameHub.boardWidth + boardWidth;
            else barX = GameHub.boardHeight - boardWidth - boardSize.stepX;
            barY = GameHub.boardTopY + boardHeight * 2 + boardSize.stepY;
        }

        super.showSideBar();
    }

    @Override
    public void updateBoardScale(boolean highPitch) {
        if (SolitaireHelper.isPortrait()) {
            // Portrait uses a 4 by 5 grid and sets scrollY. Landscape uses 6 by 4 and leaves
            // scrollY as it is.
            viewportWidth = 4;
            viewportHeight = 5;
            scrollY = GameHub.sizeMultiplier;
        }
//        landscape orientation
        else {
            viewportWidth = 6;
            viewportHeight = 4;
        }

        super.updateBoardScale(highPitch);
    }

    @Override
    protected void setLevelListener(GameCallback listener) {
        // The board is replaced each time a listener is set. refreshOverlays keeps the overlays
        // drawn over the cards.
        board = new VariantGame(level, boardSize, listener) {
            @Override
            public void refreshOverlays() {
                bringOverlaysToFront();
            }

            @Override
            public void updateSideBar() {
                // The counter is hidden once the stock is empty, and its text is the number of
                // stock entries.
                setSideBarVisible(layout.gridCells.size() != 0);
                setSideBarText(String.valueOf(layout.gridCells.size()));
            }

            @Override
            public void layoutPiles(MoveMode moveMode) {
                // put cards in position

//                rows are first
                for (int i = 0; i < layout.rowList.size(); i++) {
                    // Rows are placed first, then columns, then stock and waste. Each place call
                    // sets a whole pile at once.
                    placeFoundationCards(i, layout.rowList.get(i), moveMode);
                }

                // columns
                for (int i = 0; i < layout.columnList.size(); i++) {
                    placeTableauCards(i, layout.columnList.get(i), moveMode);
                }
                placeStockCard(layout.gridCells, moveMode);
                placeWasteCards(layout.cellList, moveMode);
            }
        };
    }
}
