/*
 * Positions the game's piles on screen for portrait or landscape and left or right orientation,
 * and connects a concrete BaseSolitaireGame to that drawing. One shared screen is created by
 * getInstance and dropped by resetInstance. setLevelListener builds the game as an anonymous
 * subclass whose layoutPiles calls the four draw methods; each computes an anchor from GameHub
 * board values and this screen's card size, then hands it to the pile's placement call.
 */
package app.solitaire12;

import app.cards.MoveMode;

import app.core2.CardPile;
import app.core2.SolitaireHelper;
import app.core2.GameHub;
import app.core2.ActionCounter;

import app.menu.GameScreen;

import ui.GameCallback;

public class SolitaireScreen extends GameScreen {

    private static SolitaireScreen instance;

    private SolitaireScreen(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, ActionCounter level) {
        super(batch, level);
        pendingRefresh = true;
    }

    /**
     * Later calls return the existing screen and ignore their arguments until resetInstance clears
     * it.
     */
    public static SolitaireScreen getInstance(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, ActionCounter level) {
        if (instance == null) {
            instance = new SolitaireScreen(batch, level);
        }

        return instance;
    }

    /**
     * In portrait the foundations share the top row, stepping one card width plus stepX per index;
     * left orientation shifts them three slots, so index 0 sits at slot 3 and index 3 at slot 6,
     * leaving the first slots to stock and waste. In landscape they form a vertical stack, each
     * index one card height plus stepY lower.
     */
    private void drawFoundationPile(int index, CardPile pile, MoveMode moveMode) {
        float posX;
        float posY;

        if (SolitaireHelper.isPortrait()) {
            posY = GameHub.boardBottomY - boardSize.stepY - GameHub.sizeMultiplier;
            if (SolitaireHelper.isOrientationLeft()) {
                posX = GameHub.boardWidth + boardWidth + ((boardWidth + boardSize.stepX) * (index + 3));
            } else {
                posX = GameHub.boardWidth + boardWidth + ((boardWidth + boardSize.stepX) * index);
            }
        } else {
            posY = GameHub.boardBottomY - boardHeight - boardSize.stepY - (index * (boardSize.stepY + boardHeight));
            if (SolitaireHelper.isOrientationLeft()) {
                posX = GameHub.boardHeight - boardWidth - boardSize.stepX;
            } else {
                posX = GameHub.boardWidth + boardWidth;
            }
        }

        pile.placeAll(posX, posY, moveMode, 0.016f);
    }

    /**
     * Portrait puts the stock in the top row at the edge chosen by orientation; landscape uses the
     * same X choices with Y one card height past boardTopY.
     */
    private void drawStockPile(CardPile pile, MoveMode moveMode) {
        float posX;
        float posY;

        if (SolitaireHelper.isPortrait()) {
            posY = GameHub.boardBottomY - boardSize.stepY - GameHub.sizeMultiplier;
            if (SolitaireHelper.isOrientationLeft()) {
                posX = GameHub.boardWidth + boardWidth;
            } else {
                posX = GameHub.boardHeight - boardWidth - boardSize.stepX;
            }
        } else {
            posY = GameHub.boardTopY + boardHeight;
            if (SolitaireHelper.isOrientationLeft()) {
                posX = GameHub.boardWidth + boardWidth;
            } else {
                posX = GameHub.boardHeight - boardSize.stepX - boardWidth;
            }
        }

        pile.placeAll(posX, posY, moveMode, 0.03f);
    }

    /**
     * Portrait columns form the second row, one slot per index from the left edge. Landscape
     * spaces them by smallerGap and starts one slot further in after horizontalOffset(6).
     * fanMaxWidth bounds how far fanDownOverlap may spread a column, with halfStepY as its overlap
     * step.
     */
    private void drawTableauPile(int index, CardPile pile, MoveMode moveMode) {
        float posX;
        float posY;
        float fanMaxWidth;
        float stepLimit;

        if (SolitaireHelper.isPortrait()) {
            posY = GameHub.boardBottomY - boardSize.stepY*2 - GameHub.sizeMultiplier*2;
            posX = GameHub.boardWidth + boardWidth + (index * (boardWidth + boardSize.stepX));
            stepLimit = GameHub.sizeMultiplier * 3;
            fanMaxWidth = GameHub.boardRightX - boardSize.stepY - stepLimit;
        } else {
            float columnGap = smallerGap();
            stepLimit = Math.min(GameHub.sizeMultiplier, columnGap);
            float extraOffset = horizontalOffset(6);

            posY = GameHub.boardBottomY - boardSize.stepY - stepLimit;
            posX = GameHub.boardWidth + boardWidth + extraOffset + (index * (boardSize.stepX + columnGap)) + boardSize.stepX + boardWidth;
            fanMaxWidth = GameHub.boardRightX - stepLimit*2;
         }

        pile.fanDownOverlap(posX, posY, fanMaxWidth, boardSize.halfStepY, moveMode, 0.016f);
    }

    /**
     * The waste sits one slot inward from the stock in portrait, and one card height plus stepY
     * further along Y in landscape.
     */
    private void drawWastePile(CardPile pile, MoveMode moveMode) {
        float posX;
        float posY;

        if (SolitaireHelper.isPortrait()) {
            posY = GameHub.boardBottomY - boardSize.stepY - GameHub.sizeMultiplier;
            if (SolitaireHelper.isOrientationLeft()) {
                posX = GameHub.boardWidth + boardWidth*2 + boardSize.stepX;
            } else {
                posX = GameHub.boardHeight - (boardWidth*2 + boardSize.stepX*2);
            }
        } else {
            posY = GameHub.boardTopY + (boardHeight*2 + boardSize.stepY);
            if (SolitaireHelper.isOrientationLeft()) {
                posX = GameHub.boardWidth + boardWidth;
            } else {
                posX = GameHub.boardHeight - boardWidth - boardSize.stepX;
            }
        }

        pile.placeAll(posX, posY, moveMode, 0.03f);
    }

    public static void resetInstance() {
        instance = null;
    }

    @Override
    public void fitBoard() {
        positionHorizontalOffset(8, -horizontalOffset(6)/2f);
    }

    /**
     * The side bar uses the same anchor as drawStockPile in each layout, so the stock count it
     * shows sits on the stock.
     */
    @Override
    protected void showSideBar() {
        if (SolitaireHelper.isPortrait()) {
            if (SolitaireHelper.isOrientationLeft()) {
                barX = GameHub.boardWidth + boardWidth;
            } else {
                barX = GameHub.boardHeight - boardWidth - boardSize.stepX;
            }
            barY = GameHub.boardBottomY - boardSize.stepY - GameHub.sizeMultiplier;
        } else {
            if (SolitaireHelper.isOrientationLeft()) {
                barX = GameHub.boardWidth + boardWidth;
            } else {
                barX = GameHub.boardHeight - boardSize.stepX - boardWidth;
            }
            barY = boardHeight + GameHub.boardTopY;
        }

        super.showSideBar();
    }

    /**
     * Sets the board grid in card slots before the base class scales: 7 by 5 in portrait, 9 by 4
     * in landscape.
     */
    @Override
    public void updateBoardScale(boolean immediate) {
        if (SolitaireHelper.isPortrait()) {
            viewportWidth = 7;
            viewportHeight = 5;
        } else {
            viewportWidth = 9;
            viewportHeight = 4;
        }

        super.updateBoardScale(immediate);
    }

    @Override
    protected void setLevelListener(GameCallback listener) {
        board = new BaseSolitaireGame(level, boardSize, listener) {

            @Override
            public void refreshOverlays() {
                bringOverlaysToFront();
            }

            // Hides the side bar once the stock is empty; otherwise it shows how many stock cards
            // remain.
            @Override
            public void updateSideBar() {
                setSideBarVisible(layout.gridCells.size() != 0);
                setSideBarText(String.valueOf(layout.gridCells.size()));
            }

            // Columns and foundations are placed by list index, then the stock and waste.
            @Override
            public void layoutPiles(MoveMode moveMode) {
                for (int i = 0; i < layout.columnList.size(); i++) {
                    CardPile pile = layout.columnList.get(i);
                    drawTableauPile(i, pile, moveMode);
                }

                for (int i = 0; i < layout.rowList.size(); i++) {
                    CardPile pile = layout.rowList.get(i);
                    drawFoundationPile(i, pile, moveMode);
                }

                drawStockPile(layout.gridCells, moveMode);
                drawWastePile(layout.cellList, moveMode);
            }
        };
    }
}
