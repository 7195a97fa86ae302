/*
 * Builds the screen for an eight-column solitaire layout and keeps a single shared instance of it.
 * setLevelListener creates the game as an anonymous subclass whose layoutPiles walks the
 * foundations, columns and cells and hands each pile to one of three drawing helpers. Each helper
 * picks x and y from the portrait or landscape branch, using this view's boardWidth and boardSize
 * and the shared GameHub metrics, then places the pile's cards.
 */
package solitaire6;

import app.core2.GameHub;
import app.core2.SolitaireHelper;

import app.menu.GameScreen;

import ui.GameCallback;

public class SolitaireView extends GameScreen {

    private static SolitaireView instance;

    private SolitaireView(com.badlogic.gdx.graphics.g2d.SpriteBatch graphics, app.core2.ActionCounter counter) {
        super(graphics, counter);
    }

    @Override
    public void updateBoardScale(boolean isResize) {
        // Both viewport values are set before the base method runs its own scale update.
        viewportWidth = 8;
        viewportHeight = 4;
        super.updateBoardScale(isResize);
    }

    @Override
    protected void setLevelListener(GameCallback listener) {

        // The anonymous game draws with this view's helpers and forwards overlay refreshes to the
        // outer view through SolitaireView.this. onBoardReady is left empty, so once dealing
        // finishes layoutTable goes straight on to its remaining calls.
        board = new SolitaireGame(level, boardSize, listener) {

            @Override
            public void layoutPiles(app.cards.MoveMode moveMode) {
                //foundation piles.
                for (int i = 0; i < layout.rowList.size(); i++)
                    drawFoundationPile(i, layout.rowList.get(i), moveMode);

                //column piles.
                for (int i = 0; i < layout.columnList.size(); i++)
                    drawTableauPile(i, layout.columnList.get(i), moveMode);

                //cell piles.
                for (int i = 0; i < layout.rowSlots.size(); i++)
                    drawStockPile(i, layout.rowSlots.get(i), moveMode);
            }

            @Override
            public void refreshOverlays() {
                SolitaireView.this.bringOverlaysToFront();
            }

            @Override
            public void onBoardReady() {
            }

        };
    }

    ///////////////////////////////////////////////////////////
    //////// PILE DRAWING

    private void drawTableauPile(int pileIndex, app.core2.CardPile pile, app.cards.MoveMode moveMode) {
        float xPos;
        float yPos;
        float yMax;
        if (SolitaireHelper.isPortrait()) {
            //portrait also leaves room for the top panel.
            xPos = boardWidth + GameHub.boardWidth + (pileIndex * (boardSize.stepX + boardWidth));
            yPos = GameHub.boardBottomY - (boardSize.stepY * 2) - (GameHub.sizeMultiplier * 2) - GameHub.topPanelPadding;
            yMax = GameHub.boardRightX - boardSize.stepY - (GameHub.sizeMultiplier * 3) - GameHub.topPanelPadding;
        }

        //landscape:
        else {
            // The landscape margin uses the smaller of sizeMultiplier and smallerGap(), so it
            // shrinks when less room is left.
            float tempOffset = Math.min(GameHub.sizeMultiplier, smallerGap());
            xPos = boardWidth + GameHub.boardWidth + (pileIndex * (boardSize.stepX + boardWidth));
            yPos = GameHub.boardBottomY - (boardSize.stepY * 2) - (tempOffset * 2);
            yMax = GameHub.boardRightX - boardSize.stepY - (tempOffset * 3);
        }

        // The pile fans downward from yPos, with yMax and half a card step passed as limits.
        pile.fanDownOverlap(xPos, yPos, yMax, boardSize.halfStepY, moveMode, 0.016f);
    }

    private void drawFoundationPile(int pileIndex, app.core2.CardPile pile, app.cards.MoveMode moveMode) {
        float xPos;
        float yPos;
        if (SolitaireHelper.isPortrait()) {
            //foundations are aligned to the right edge.
            xPos = GameHub.boardHeight - boardWidth - ((4 - (0 + pileIndex)) * boardSize.stepX);
            yPos = GameHub.boardBottomY - boardSize.stepY - GameHub.sizeMultiplier - GameHub.topPanelPadding;
        } else {
            float tempOffset = Math.min(GameHub.sizeMultiplier, smallerGap());
            //gap between piles, at most 1.
            float varOffset = (1 > boardWidth) ? boardWidth : 1;
            // Here (pileIndex + 1) steps are taken from the right, so index 0 is the rightmost
            // foundation, the reverse of the portrait order.
            xPos = GameHub.boardHeight - boardWidth - (pileIndex + 1) * (boardSize.stepX + varOffset);
            yPos = GameHub.boardBottomY - boardSize.stepY - tempOffset;
        }

        pile.placeAll(xPos, yPos, moveMode, 0.016f);
    }

    private void drawStockPile(int pileIndex, app.core2.CardPile pile, app.cards.MoveMode moveMode) {
        float xPos;
        float yPos;
        if (SolitaireHelper.isPortrait()) {
            //cells are aligned to the left edge.
            xPos = GameHub.boardWidth + boardWidth + (pileIndex * boardSize.stepX);
            yPos = GameHub.boardBottomY - boardSize.stepY - GameHub.sizeMultiplier - GameHub.topPanelPadding;
        }

        //landscape:
        else {
            float tempOffset = Math.min(GameHub.sizeMultiplier, smallerGap());
            //gap between piles, at most 1.
            float varOffset = (1 > boardWidth) ? boardWidth : 1;
            // Cells run left to right, each one stepX plus the gap further along.
            xPos = pileIndex * (boardSize.stepX + varOffset) + (GameHub.boardWidth + boardWidth);
            yPos = GameHub.boardBottomY - boardSize.stepY - tempOffset;
        }

        pile.placeAll(xPos, yPos, moveMode, 0.016f);
    }

    ///////////////////////////////////////////////////////////

    public static SolitaireView getInstance(com.badlogic.gdx.graphics.g2d.SpriteBatch graphics, app.core2.ActionCounter counter) {
        // The instance is created lazily, and later calls ignore their arguments and return the
        // first instance.
        if (instance == null)
            instance = new SolitaireView(graphics, counter);
        return instance;
    }

    public static void resetInstance() {
        // The next getInstance call then builds a new view from its own arguments.
        instance = null;
    }
}
