/*
 * Shows the card board game on screen and keeps one shared instance, created by the first
 * getInstance call and dropped by reset. setLevelListener builds the game as an anonymous
 * BoardGame subclass. Its layout callback places chipList cards in a grid and tileList outside it,
 * and its overlay callback brings overlays forward. updateBoardScale sets a 6 by 6 view in
 * portrait or 10 by 4 in landscape before the base class applies it.
 */
package game.board;

import app.cards.MoveMode;
import app.core2.ActionCounter;
import app.core2.Card;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;
import app.menu.GameScreen;
import ui.GameCallback;

public class BoardScreen extends GameScreen {
    /**
     * Held without a lock; once it exists, getInstance ignores its arguments.
     */
    private static BoardScreen instance = null;

    @Override
    protected void updateBoardScale(boolean z) {
        if (SolitaireHelper.isPortrait()) {
            this.viewportWidth = 6;
            this.viewportHeight = 6;
        } else {
            this.viewportWidth = 10;
            this.viewportHeight = 4;
            // Only landscape shifts the view by the top panel height, and layoutPieces subtracts
            // scrollY from each landscape row.
            this.scrollY = GameHub.topPanelHeight;
        }
        super.updateBoardScale(z);
    }

    private BoardScreen(com.badlogic.gdx.graphics.g2d.SpriteBatch spriteBatch, ActionCounter actionCounter) {
        super(spriteBatch, actionCounter);
    }

    public static void reset() {
        instance = null;
    }

    public static BoardScreen getInstance(com.badlogic.gdx.graphics.g2d.SpriteBatch spriteBatch, ActionCounter actionCounter) {
        if (instance == null) {
            instance = new BoardScreen(spriteBatch, actionCounter);
        }
        return instance;
    }

    private void drawCursor(CardPile cardPile) {
        // Places the tile list at negative x and y, one step plus sizeMultiplier past the origin,
        // outside the card grid.
        cardPile.placeAll((-this.boardSize.stepX) - GameHub.sizeMultiplier, (-this.boardSize.stepY) - GameHub.sizeMultiplier, MoveMode.mmPut, 0.0f);
    }

    @Override
    protected void setLevelListener(final GameCallback gameCallback) {
        this.board = new BoardGame(this.level, this.boardSize, gameCallback) {
            @Override
            public void refreshOverlays() {
                BoardScreen.this.bringOverlaysToFront();
            }

            @Override
            public void onBoardReady() {
            }

            @Override
            public void layoutPiles(MoveMode moveMode) {
                BoardScreen.this.layoutPieces(this.layout.chipList, moveMode);
                BoardScreen.this.drawCursor(this.layout.tileList);
            }
        };
    }

    private void layoutPieces(CardPile cardPile, MoveMode moveMode) {
        if (SolitaireHelper.isPortrait()) {
            float historySpacing = smallerGap();
            // marginY is half the space left after six card heights and five gaps, and it offsets
            // every row.
            float marginY = (GameHub.boardRightX - this.boardSize.stepY * 6 - 5.0f * historySpacing) / 2.0f;
            float verticalOffset = horizontalOffset(5);
            for (int i = 0; i < cardPile.size(); i++) {
                Card card = cardPile.cardAt(i);
                if (card != null) {
                    int column = i % 6;
                    int row = i / 6;
                    float left = GameHub.boardWidth + this.boardWidth + verticalOffset;
                    // Six columns per row, and row 0 gets the largest y offset of five row steps,
                    // so later rows get smaller y; card 13 lands in column 1, row 2.
                    card.moveWithMode(left + column * (this.boardSize.stepX + historySpacing), GameHub.boardTopY + marginY + (5 - row) * (this.boardSize.stepY + historySpacing), moveMode, 0.016f);
                }
            }
            return;
        }
        float historySpacing2 = smallerGap();
        // Same centring, here across ten card widths and nine gaps.
        float marginX = (GameHub.boardLeftX - this.boardSize.stepX * 10 - 9.0f * historySpacing2) / 2.0f;
        float verticalOffset2 = verticalOffset(3);
        for (int i = 0; i < cardPile.size(); i++) {
            Card card2 = cardPile.cardAt(i);
            if (card2 != null) {
                int column = i % 10;
                int row = i / 10;
                float left = GameHub.boardWidth + marginX;
                // Ten columns per row, and y falls by one row step per row, starting one step
                // below boardBottomY minus the offset, with scrollY shifting every row; card 23
                // lands in column 3, row 2.
                card2.moveWithMode(left + column * (this.boardSize.stepX + historySpacing2), GameHub.boardBottomY - verticalOffset2 - (row + 1) * (this.boardSize.stepY + historySpacing2) - this.scrollY, moveMode, 0.016f);
            }
        }
    }
}
