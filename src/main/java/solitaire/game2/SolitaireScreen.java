package solitaire.game2;

import app.cards.MoveMode;
import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;
import app.menu.GameScreen;
import com.badlogic.gdx.graphics.g2d.i_2;
import ui.GameCallback;

/**
 * Single shared screen. getInstance ignores its arguments once an instance exists, and
 * resetInstance clears it so the next call builds a new screen.
 */
public class SolitaireScreen extends GameScreen {

    private static SolitaireScreen instance;

    private SolitaireScreen(i_2 batch, ActionCounter actionCounter) {
        super(batch, actionCounter);
        refreshWaste = true;
    }

    public static SolitaireScreen getInstance(i_2 batch, ActionCounter actionCounter) {
        if (instance == null) {
            instance = new SolitaireScreen(batch, actionCounter);
        }
        return instance;
    }

    /**
     * Places foundation i. In portrait the foundations sit in one row shifted half a slot, so
     * eight are centred over nine columns; i = 0 starts at leftX + spaceX + (spaceX + width) / 2.
     * In landscape they stack four high (row i % 4, column i / 4), so eight fill two columns,
     * mirrored from the right edge for left orientation.
     */
    private void placeTableauCard(int i, CardPile pile, MoveMode movimiento) {
        float x;
        float y;
        if (SolitaireHelper.isPortrait()) {
            x = GameHub.leftX + spaceX + i * (cardSpacing.width + spaceX) + (spaceX + cardSpacing.width) / 2.0f;
            y = GameHub.topY - (cardSpacing.height + GameHub.margin) * 2;
        } else {
            y = GameHub.topY - (i % 4 + 1) * (cardSpacing.height + spaceY);
            int row = i / 4;
            if (SolitaireHelper.isOrientationLeft()) {
                x = GameHub.rightX - spaceX - row * cardSpacing.width - cardSpacing.width;
            } else {
                x = row * cardSpacing.width + (GameHub.leftX + spaceX);
            }
        }

        // Position the card on the board
        pile.placeAll(x, y, movimiento, 0.05f);
    }

    /**
     * Places the deck. showSideBar uses exactly the same coordinates.
     */
    private void placeWastePile(CardPile pile, MoveMode movimiento) {
        float x;
        float y;

        if (SolitaireHelper.isPortrait()) {
            if (SolitaireHelper.isOrientationLeft()) {
                x = GameHub.leftX + spaceX;
                y = GameHub.margin + GameHub.bottomY;
            } else {
                x = GameHub.rightX - spaceX - cardSpacing.width;
                y = GameHub.margin + GameHub.bottomY;
            }
        } else {
            y = GameHub.bottomY + spaceY;
            if (SolitaireHelper.isOrientationLeft()) {
                x = GameHub.leftX + spaceX;
            } else {
                x = GameHub.rightX - spaceX - cardSpacing.width;
            }
        }

        // Position the card on the board
        pile.placeAll(x, y, movimiento, 0.05f);
    }

    /**
     * Places column i. In portrait, columns start three rows down, below the foundation row. In
     * landscape right orientation, they are shifted two slots right, past the foundation columns,
     * plus scrollX.
     */
    private void placeFaceUpRun(int i, CardPile pile, MoveMode movimiento) {
        float startX;
        float startY;
        float endY;
        if (SolitaireHelper.isPortrait()) {
            startX = GameHub.leftX + spaceX + i * (cardSpacing.width + spaceX);
            startY = GameHub.topY - (GameHub.margin + cardSpacing.height) * 3;
            endY = GameHub.fanLimitY - cardSpacing.height * 3 - GameHub.margin * 3;
        } else {
            float sep = pushHistory();
            float half = horizontalOffset(8);
            if (SolitaireHelper.isOrientationLeft()) {
                startX = GameHub.leftX + spaceX + half + i * (cardSpacing.width + sep);
            } else {
                startX = GameHub.leftX + spaceX + half + i * (cardSpacing.width + sep) + (cardSpacing.width + spaceX) * 2.0f + scrollX;
            }
            startY = GameHub.topY - cardSpacing.height - spaceY;
            endY = GameHub.fanLimitY - spaceY * 2.0f;
            // Columns above the bottom corner that holds the deck and cell end one card height
            // higher. These are the first four in left orientation and index 6 onward otherwise.
            if (SolitaireHelper.isOrientationLeft()) {
                if (i < 4) {
                    endY = GameHub.fanLimitY - spaceY * 2.0f - cardSpacing.height;
                }
            } else if (i > 5) {
                endY = GameHub.fanLimitY - spaceY * 2.0f - cardSpacing.height;
            }
        }

        // Position the card on the board
        pile.fanDownOverlapEven(startX, startY, endY, cardSpacing.overlap, movimiento, 0.016f);
    }

    /**
     * Places the cell next to the deck, one card width plus a gap inward from it.
     */
    private void placeFoundationPile(CardPile pile, MoveMode movimiento) {
        float x;
        float y;

        if (SolitaireHelper.isPortrait()) {
            if (SolitaireHelper.isOrientationLeft()) {
                x = GameHub.leftX + spaceX + spaceX + cardSpacing.width;
                y = GameHub.margin + GameHub.bottomY;
            } else {
                x = GameHub.rightX - (spaceX + spaceX + cardSpacing.width * 2);
                y = GameHub.margin + GameHub.bottomY;
            }
        } else {
            if (SolitaireHelper.isOrientationLeft()) {
                y = GameHub.bottomY + spaceY;
                x = GameHub.leftX + spaceX * 2.0f + cardSpacing.width;
            } else {
                y = GameHub.bottomY + spaceY;
                x = GameHub.rightX - spaceX - cardSpacing.width * 2 - spaceX;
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

    @Override
    protected void showSideBar() {
        if (SolitaireHelper.isPortrait()) {
            if (SolitaireHelper.isOrientationLeft()) {
                barX = GameHub.leftX + spaceX;
                barY = GameHub.margin + GameHub.bottomY;
            } else {
                barX = GameHub.rightX - spaceX - cardSpacing.width;
                barY = GameHub.margin + GameHub.bottomY;
            }
        } else {
            barY = spaceY + GameHub.bottomY;
            if (SolitaireHelper.isOrientationLeft()) {
                barX = GameHub.leftX + spaceX;
            } else {
                barX = GameHub.rightX - spaceX - cardSpacing.width;
            }
        }
        super.showSideBar();
    }

    @Override
    public void updateBoardScale(boolean centrar) {
        // Re-acquire the dimensions needed to create the grid
        if (SolitaireHelper.isPortrait()) {
            // Portrait uses nine columns. Landscape adds two slots for the foundation block,
            // giving 11.
            sizeX = 9;
            sizeY = 4;
        } else {
            sizeX = 11;
            sizeY = 4;
            // Shift the columns by the top panel offset
            scrollX = GameHub.topPanelOffset;
        }
        super.updateBoardScale(centrar);
    }

    @Override
    protected void setLevelListener(GameCallback listener) {
        board = new SolitaireBoardGame(actionCounter, cardSpacing, listener) {
            @Override
            public void onBoardTap() {
                SolitaireScreen.this.bringOverlaysToFront();
            }

            @Override
            public void updateSideBar() {
                SolitaireScreen.this.setSideBarVisible(true);
                // Subtracts one for the deck's placeholder, so the text shows the real cards left.
                SolitaireScreen.this.setSideBarText(board2.gridCells.size() - 1 + "/-");
            }

            @Override
            public void layoutPiles(MoveMode movimiento) {
                // Place the foundations
                for (int i = 0; i < board2.rowList.size(); i++) {
                    SolitaireScreen.this.placeTableauCard(i, board2.rowList.get(i), movimiento);
                }

                // Spread column list
                for (int i = 0; i < board2.columnList.size(); i++) {
                    SolitaireScreen.this.placeFaceUpRun(i, board2.columnList.get(i), movimiento);
                }

                // Place the deck
                SolitaireScreen.this.placeWastePile(board2.gridCells, movimiento);

                // Place the cell
                SolitaireScreen.this.placeFoundationPile(board2.cellList, movimiento);
            }
        };
    }
}
