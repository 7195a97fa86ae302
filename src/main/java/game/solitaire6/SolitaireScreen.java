/*
 * Draws the six-column solitaire board and supplies its game object, kept as one shared screen.
 * setLevelListener builds a SolitaireGame whose layoutPiles places row piles, then columns, then
 * free cells. Each position comes from portrait or landscape geometry, and landscape is split
 * again by left or right orientation. updateBoardScale picks the grid size in cards before the
 * base scaling runs. Column spacing grows as free-cell rows empty, so the columns read stateArray
 * as well as their own cards.
 */
package game.solitaire6;

import app.cards.MoveMode;

import app.core2.ActionCounter;
import app.core2.Card;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;

import app.menu.GameScreen;

import ui.GameCallback;

public class SolitaireScreen extends GameScreen {
    private static SolitaireScreen instance;

    private SolitaireScreen(com.badlogic.gdx.graphics.g2d.SpriteBatch atlas, ActionCounter actionCounter) {
        super(atlas, actionCounter);
    }

    /**
     * In portrait, each column starts below the row-pile line at an x step of col × (smallerGap +
     * stepX). Landscape uses the same step, and in right orientation the columns shift by four
     * card widths to leave room for the free-cell block on their left.
     */
    private void drawTableauCards(int col, CardPile cardPile, MoveMode moveMode, Card[] stock) {
        float dealX;
        float dealY;
        float spacing;
        if (SolitaireHelper.isPortrait()) {
            float x = horizontalOffset(5) + GameHub.boardWidth + this.boardWidth + col * (smallerGap() + boardSize.stepX);
            float y = GameHub.boardBottomY - ((GameHub.sizeMultiplier + (float) boardSize.stepY) * 2.0f);
            float gap = (GameHub.boardRightX - (((float) boardSize.stepY) * 4.0f)) - (GameHub.sizeMultiplier * 2.0f) - 3.0f;
            // Each fully empty stock row gives the tableau one more row of room.
            if (stock[12] == null && stock[13] == null && stock[14] == null && stock[15] == null) {
                gap = gap + ((float) boardSize.stepY) + 1.0f;
                if (stock[6] == null && stock[7] == null && stock[8] == null && stock[9] == null && stock[10] == null && stock[11] == null) {
                    gap = gap + ((float) boardSize.stepY) + 1.0f;
                    if (stock[0] == null && stock[1] == null && stock[2] == null && stock[3] == null && stock[4] == null && stock[5] == null) {
                        gap = gap + ((float) boardSize.stepY) + 1.0f;
                    }
                }
            }
            spacing = gap;
            dealX = x;
            dealY = y;
        } else {
            float cardGap = smallerGap();
            float offsetX = horizontalOffset(5);
            if (SolitaireHelper.isOrientationLeft()) {
                dealX = GameHub.boardWidth + this.boardWidth + offsetX + (col * (cardGap + ((float) boardSize.stepX)));
            } else {
                dealX = GameHub.boardWidth + this.boardWidth + offsetX + (col * (cardGap + ((float) boardSize.stepX))) + ((this.boardWidth + ((float) boardSize.stepX)) * 4.0f);
            }
            dealY = GameHub.boardBottomY - ((((float) boardSize.stepY) + this.boardHeight) * 2.0f);
            spacing = (GameHub.boardRightX - ((float) boardSize.stepY)) - this.boardHeight;
        }
        cardPile.fanDownOverlapEven(dealX, dealY, spacing, boardSize.halfStepY, moveMode, 0.03f);
    }

    public static void resetInstance() {
        instance = null;
    }

    /**
     * Returns the one shared screen, creating it on first use. Later calls ignore their arguments
     * until resetInstance clears it.
     */
    public static SolitaireScreen getInstance(com.badlogic.gdx.graphics.g2d.SpriteBatch atlas, ActionCounter actionCounter) {
        if (instance == null) {
            instance = new SolitaireScreen(atlas, actionCounter);
        }
        return instance;
    }

    /**
     * Places each occupied free cell on a grid. Portrait uses six per row, so i = 9 lands in
     * column 3 of row 1; landscape uses four per row, so i = 9 lands in column 1 of row 2. Empty
     * cells are skipped and their place stays unused.
     */
    private void drawStockCards(Card[] stock, MoveMode moveMode) {
        for (int i = 0; i < stock.length; i++) {
            Card card = stock[i];
            if (card != null) {
                float dealX;
                float dealY;
                float xGap;
                float yGap;
                if (SolitaireHelper.isPortrait()) {
                    float offsetX = horizontalOffset(5);
                    float cardGap = smallerGap();
                    float minimumGap = 1.0f;
                    // The row gap is 1 or boardHeight, whichever is smaller, and landscape limits
                    // the column gap the same way against smallerGap.
                    if (1.0f > this.boardHeight) {
                        minimumGap = this.boardHeight;
                    }
                    dealX = GameHub.boardWidth + offsetX + this.boardWidth + ((float) (i % 6) * (((float) boardSize.stepX) + cardGap));
                    dealY = GameHub.boardTopY + GameHub.sizeMultiplier + (((float) (i / 6)) * (((float) boardSize.stepY) + minimumGap));
                } else {
                    if (1.0f < smallerGap()) {
                        xGap = 1.0f;
                    } else {
                        xGap = smallerGap();
                    }
                    yGap = smallerGap();
                    float offsetY = verticalOffset(3);
                    if (SolitaireHelper.isOrientationLeft()) {
                        // Left orientation fills each row leftward from GameHub.boardHeight minus
                        // boardWidth, starting one card step in and moving one step per column.
                        dealX = (GameHub.boardHeight - this.boardWidth) - (((float) ((i % 4) + 1)) * (((float) boardSize.stepX) + xGap));
                    } else {
                        dealX = GameHub.boardWidth + this.boardWidth + ((float) (i % 4)) * (((float) boardSize.stepX) + xGap);
                    }
                    dealY = (GameHub.boardTopY + offsetY) + (((float) (i / 4)) * (((float) boardSize.stepY) + yGap));
                }
                card.moveWithMode(dealX, dealY, moveMode, 0.03f);
            }
        }
    }

    /**
     * Portrait puts row pile index in grid column index + 1, so the four piles fill columns 1 to 4
     * of the six. In landscape right orientation they start two steps past the same four-card
     * shift the columns use, so index 0 lines up over column 2.
     */
    private void drawFoundationCards(int index, CardPile cardPile, MoveMode moveMode) {
        float dealX;
        float dealY;
        if (SolitaireHelper.isPortrait()) {
            dealX = horizontalOffset(5) + GameHub.boardWidth + this.boardWidth + ((float) (index + 1)) * (smallerGap() + ((float) boardSize.stepX));
            dealY = GameHub.boardBottomY - (((float) boardSize.stepY) + GameHub.sizeMultiplier);
        } else {
            float cardGap = smallerGap();
            float offsetX = horizontalOffset(5);
            if (SolitaireHelper.isOrientationLeft()) {
                dealX = GameHub.boardWidth + this.boardWidth + offsetX + (((float) index) * (cardGap + ((float) boardSize.stepX)));
            } else {
                dealX = GameHub.boardWidth + this.boardWidth + offsetX + (((float) index) + 2.0f) * (cardGap + ((float) boardSize.stepX)) + ((this.boardWidth + ((float) boardSize.stepX)) * 4.0f);
            }
            dealY = (GameHub.boardBottomY - boardSize.stepY) - this.boardHeight;
        }
        cardPile.placeAll(dealX, dealY, moveMode, 0.05f);
    }

    @Override
    public void updateBoardScale(boolean increase) {
        // Portrait lays out a 6 by 7 grid of card places and landscape a 10 by 4. They are set
        // before the base call, so they are in place when it runs.
        if (SolitaireHelper.isPortrait()) {
            this.viewportWidth = 6;
            this.viewportHeight = 7;
            this.scrollY = GameHub.topPanelHeight;
        } else {
            this.viewportWidth = 10;
            this.viewportHeight = 4;
            this.scrollX = GameHub.sizeMultiplier;
        }
        super.updateBoardScale(increase);
    }

    @Override
    protected void setLevelListener(GameCallback gameCallback) {
        // The game is an anonymous subclass, so its drawing hooks reach this screen's layout
        // methods directly.
        this.board = new SolitaireGame(this.level, this.boardSize, gameCallback) {
            @Override
            public void refreshOverlays() {
                SolitaireScreen.this.bringOverlaysToFront();
            }

            // Left empty, so the updateSideBar step in the game's layoutTable has no effect on
            // this screen.
            @Override
            public void updateSideBar() {
            }

            @Override
            public void layoutPiles(MoveMode moveMode) {
                // Draws row piles, then columns, then free cells. The columns get stateArray
                // because their spacing depends on which free cells are empty.
                int i = 0;
                for (int index = 0; index < this.layout.rowList.size(); index++) {
                    SolitaireScreen.this.drawFoundationCards(index, (CardPile) this.layout.rowList.get(index), moveMode);
                }
                while (i < this.layout.columnList.size()) {
                    SolitaireScreen.this.drawTableauCards(i, (CardPile) this.layout.columnList.get(i), moveMode, this.layout.stateArray);
                    i++;
                }
                SolitaireScreen.this.drawStockCards(this.layout.stateArray, moveMode);
            }
        };
    }
}
