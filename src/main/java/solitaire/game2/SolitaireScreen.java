/*
 * Screen that owns the solitaire board and places its piles for portrait and landscape, in left or
 * right orientation. setLevelListener builds the board as an anonymous SolitaireBoardGame. That
 * board's layoutPiles calls the four placement helpers, one per kind of pile, and its
 * updateSideBar shows the deck count. updateBoardScale sets the grid size and scrollX before the
 * base class scales the board. One shared instance is kept until resetInstance clears it.
 */
package solitaire.game2;

import app.cards.MoveMode;
import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;
import app.menu.GameScreen;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import ui.GameCallback;

public class SolitaireScreen extends GameScreen {

    private static SolitaireScreen instance;

    private SolitaireScreen(SpriteBatch batch, ActionCounter actionCounter) {
        super(batch, actionCounter);
        pendingRefresh = true;
    }

    /**
     * Creates the shared screen on first use and ignores the arguments on later calls. After
     * resetInstance, the next call builds a fresh screen.
     */
    public static SolitaireScreen getInstance(SpriteBatch batch, ActionCounter actionCounter) {
        if (instance == null) {
            instance = new SolitaireScreen(batch, actionCounter);
        }
        return instance;
    }

    /**
     * Places foundation i. In portrait the foundations sit in one row shifted half a slot, so
     * eight are centred over nine columns; i = 0 starts at GameHub.boardWidth + boardWidth + (boardWidth + stepX) / 2.
     * In landscape they stack four high (row i % 4, column i / 4), so eight fill two columns,
     * mirrored from the right edge for left orientation.
     */
    private void placeTableauCard(int i, CardPile pile, MoveMode movimiento) {
        float x;
        float y;
        if (SolitaireHelper.isPortrait()) {
            x = GameHub.boardWidth + boardWidth + i * (boardSize.stepX + boardWidth) + (boardWidth + boardSize.stepX) / 2.0f;
            // Portrait foundations sit two rows (stepY + sizeMultiplier each) from boardBottomY,
            // while placeFaceUpRun starts the columns three rows away, so the foundation row is
            // one row step from the columns.
            y = GameHub.boardBottomY - (boardSize.stepY + GameHub.sizeMultiplier) * 2;
        } else {
            y = GameHub.boardBottomY - (i % 4 + 1) * (boardSize.stepY + boardHeight);
            int row = i / 4;
            if (SolitaireHelper.isOrientationLeft()) {
                x = GameHub.boardHeight - boardWidth - row * boardSize.stepX - boardSize.stepX;
            } else {
                x = row * boardSize.stepX + (GameHub.boardWidth + boardWidth);
            }
        }

        // Position the card on the board
        pile.placeAll(x, y, movimiento, 0.05f);
    }

    /**
     * Places the deck (gridCells) at x = GameHub.boardWidth + boardWidth in left orientation and
     * at boardHeight - boardWidth - stepX otherwise. showSideBar uses these same coordinates, so
     * the side bar sits at the deck.
     */
    private void placeWastePile(CardPile pile, MoveMode movimiento) {
        float x;
        float y;

        if (SolitaireHelper.isPortrait()) {
            if (SolitaireHelper.isOrientationLeft()) {
                x = GameHub.boardWidth + boardWidth;
                y = GameHub.sizeMultiplier + GameHub.boardTopY;
            } else {
                x = GameHub.boardHeight - boardWidth - boardSize.stepX;
                y = GameHub.sizeMultiplier + GameHub.boardTopY;
            }
        } else {
            y = GameHub.boardTopY + boardHeight;
            if (SolitaireHelper.isOrientationLeft()) {
                x = GameHub.boardWidth + boardWidth;
            } else {
                x = GameHub.boardHeight - boardWidth - boardSize.stepX;
            }
        }

        // Position the card on the board
        pile.placeAll(x, y, movimiento, 0.05f);
    }

    /**
     * Places column i and fans its cards between startY and endY through fanDownOverlapEven.
     * Columns step by stepX + boardWidth in portrait and by stepX + smallerGap() in landscape,
     * after horizontalOffset(8). In landscape right orientation, they also shift by two column
     * steps plus scrollX, which clears the two foundation columns that placeTableauCard puts on
     * the low-x side.
     */
    private void placeFaceUpRun(int i, CardPile pile, MoveMode movimiento) {
        float startX;
        float startY;
        float endY;
        if (SolitaireHelper.isPortrait()) {
            startX = GameHub.boardWidth + boardWidth + i * (boardSize.stepX + boardWidth);
            startY = GameHub.boardBottomY - (GameHub.sizeMultiplier + boardSize.stepY) * 3;
            endY = GameHub.boardRightX - boardSize.stepY * 3 - GameHub.sizeMultiplier * 3;
        } else {
            float sep = smallerGap();
            float half = horizontalOffset(8);
            if (SolitaireHelper.isOrientationLeft()) {
                startX = GameHub.boardWidth + boardWidth + half + i * (boardSize.stepX + sep);
            } else {
                startX = GameHub.boardWidth + boardWidth + half + i * (boardSize.stepX + sep) + (boardSize.stepX + boardWidth) * 2.0f + scrollX;
            }
            startY = GameHub.boardBottomY - boardSize.stepY - boardHeight;
            endY = GameHub.boardRightX - boardHeight * 2.0f;
            // The fan limit is one stepY shorter for columns 0 to 3 in left orientation and for
            // columns 6 to 8 in right orientation.
            if (SolitaireHelper.isOrientationLeft()) {
                if (i < 4) {
                    endY = GameHub.boardRightX - boardHeight * 2.0f - boardSize.stepY;
                }
            } else if (i > 5) {
                endY = GameHub.boardRightX - boardHeight * 2.0f - boardSize.stepY;
            }
        }

        // Position the card on the board
        pile.fanDownOverlapEven(startX, startY, endY, boardSize.halfStepY, movimiento, 0.016f);
    }

    /**
     * Places the cell (cellList) one step of boardWidth + stepX inward from the deck: to its right
     * in left orientation and to its left otherwise. Example, portrait right: the deck is at
     * boardHeight - boardWidth - stepX and the cell at boardHeight - 2 * boardWidth - 2 * stepX.
     */
    private void placeFoundationPile(CardPile pile, MoveMode movimiento) {
        float x;
        float y;

        if (SolitaireHelper.isPortrait()) {
            if (SolitaireHelper.isOrientationLeft()) {
                x = GameHub.boardWidth + boardWidth + boardWidth + boardSize.stepX;
                y = GameHub.sizeMultiplier + GameHub.boardTopY;
            } else {
                x = GameHub.boardHeight - (boardWidth + boardWidth + boardSize.stepX * 2);
                y = GameHub.sizeMultiplier + GameHub.boardTopY;
            }
        } else {
            if (SolitaireHelper.isOrientationLeft()) {
                y = GameHub.boardTopY + boardHeight;
                x = GameHub.boardWidth + boardWidth * 2.0f + boardSize.stepX;
            } else {
                y = GameHub.boardTopY + boardHeight;
                x = GameHub.boardHeight - boardWidth - boardSize.stepX * 2 - boardWidth;
            }
        }

        // Position the card on the board
        pile.placeAll(x, y, movimiento, 0.05f);
    }

    public static void resetInstance() {
        instance = null;
    }

    @Override
    public void fitBoard() {
        positionPanel(2, GameHub.topPanelOffset / 2.0f);
    }

    /**
     * Puts the side bar at the deck position from placeWastePile before the base class shows it.
     */
    @Override
    protected void showSideBar() {
        if (SolitaireHelper.isPortrait()) {
            if (SolitaireHelper.isOrientationLeft()) {
                barX = GameHub.boardWidth + boardWidth;
                barY = GameHub.sizeMultiplier + GameHub.boardTopY;
            } else {
                barX = GameHub.boardHeight - boardWidth - boardSize.stepX;
                barY = GameHub.sizeMultiplier + GameHub.boardTopY;
            }
        } else {
            barY = boardHeight + GameHub.boardTopY;
            if (SolitaireHelper.isOrientationLeft()) {
                barX = GameHub.boardWidth + boardWidth;
            } else {
                barX = GameHub.boardHeight - boardWidth - boardSize.stepX;
            }
        }
        super.showSideBar();
    }

    /**
     * Portrait needs a grid 9 wide for the nine columns. Landscape needs 11: the nine columns plus
     * the two columns of four foundations that placeTableauCard stacks. scrollX is set only in
     * landscape.
     */
    @Override
    public void updateBoardScale(boolean centrar) {
        // Re-acquire the dimensions needed to create the grid
        if (SolitaireHelper.isPortrait()) {
            viewportWidth = 9;
            viewportHeight = 4;
        } else {
            viewportWidth = 11;
            viewportHeight = 4;
            // Shift the columns by the top panel offset
            scrollX = GameHub.topPanelOffset;
        }
        super.updateBoardScale(centrar);
    }

    /**
     * Builds the board and bridges its hooks back to this screen. The board calls layoutPiles to
     * position every pile, and calls updateSideBar from layoutTable and recycleWaste.
     */
    @Override
    protected void setLevelListener(GameCallback listener) {
        board = new SolitaireBoardGame(level, boardSize, listener) {
            @Override
            public void refreshOverlays() {
                SolitaireScreen.this.bringOverlaysToFront();
            }

            @Override
            public void updateSideBar() {
                SolitaireScreen.this.setSideBarVisible(true);
                // Shows the deck's cards minus its slot. Right after the deal the deck holds 59
                // cards plus the slot, so the bar reads 59/-.
                SolitaireScreen.this.setSideBarText(layout.gridCells.size() - 1 + "/-");
            }

            // Piles are placed in this order: foundations, columns, deck, then cell.
            @Override
            public void layoutPiles(MoveMode movimiento) {
                // Place the foundations
                for (int i = 0; i < layout.rowList.size(); i++) {
                    SolitaireScreen.this.placeTableauCard(i, layout.rowList.get(i), movimiento);
                }

                // Spread column list
                for (int i = 0; i < layout.columnList.size(); i++) {
                    SolitaireScreen.this.placeFaceUpRun(i, layout.columnList.get(i), movimiento);
                }

                // Place the deck
                SolitaireScreen.this.placeWastePile(layout.gridCells, movimiento);

                // Place the cell
                SolitaireScreen.this.placeFoundationPile(layout.cellList, movimiento);
            }
        };
    }
}
