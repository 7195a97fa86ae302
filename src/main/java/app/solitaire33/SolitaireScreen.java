/*
 * Lays out the board for SolitaireGame on a singleton screen. The anonymous board subclass in
 * setLevelListener repositions its piles in three passes. The eight row piles become single
 * stacks, the twelve columns a grid six wide, and the six row slots a row of fanned piles, each
 * with portrait and landscape formulas. updateBoardScale sets the viewport size before the base
 * scaling runs.
 */
package app.solitaire33;

import app.cards.MoveMode;
import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;
import app.menu.GameScreen;
import ui.GameCallback;

public class SolitaireScreen extends GameScreen {

    private SolitaireScreen(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, ActionCounter level) {
        super(batch, level);
    }

    /**
     * Places the column at index in a grid six wide, with row = index / 6 and col = index % 6, so
     * index 7 sits in row 1, column 1. The (1 - row) term puts row 0 one row spacing above row 1.
     * Cards fan downward by stepY/20 in portrait and by stepX/20 in landscape.
     */
    private void drawGridSlot(int index, CardPile pile, MoveMode moveMode) {
        int row = index / 6; // six slots per row

        if (SolitaireHelper.isPortrait()) {
            float gx = SolitaireHelper.computeHorizontalGap(boardSize, 6, 0f);
            float left = GameHub.boardWidth + gx;
            int col = index % 6;
            float x = left + col * (gx + boardSize.stepX);

            float top = GameHub.boardTopY;
            float delta = (GameHub.sizeMultiplier + boardSize.stepY + boardSize.stepY / 3f);
            pile.fanDownFixed(x, top + (1 - row) * delta + boardSize.stepY / 2f, boardSize.stepY / 20f, moveMode, 0.03f);
        } else {
            float gx = SolitaireHelper.computeHorizontalGap(boardSize, 6, 0f);
            float left = GameHub.boardWidth + gx;
            int col = index % 6;
            float x = left + col * (gx + boardSize.stepX);
            float yBase = GameHub.boardTopY;
            float y = yBase + (1 - row) * (boardSize.stepY + boardHeight) + boardHeight;
            pile.fanDownFixed(x, y, boardSize.stepX / 20f, moveMode, 0.03f);
        }
    }

    private static SolitaireScreen instance = null;

    /**
     * Clearing the instance lets the next getInstance build a screen with new arguments.
     */
    public static void resetInstance() {
        instance = null;
    }

    /**
     * The arguments are used only when the screen is first created.
     */
    public static SolitaireScreen getInstance(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, ActionCounter level) {
        if (instance == null) {
            instance = new SolitaireScreen(batch, level);
        }
        return instance;
    }

    /**
     * Portrait puts all row piles in one line, boardWidth + stepX apart. Landscape splits them:
     * indices 0-3 run rightward from the left edge, while indices 4-7 run leftward from
     * boardHeight - boardWidth. Index 4 therefore sits one step in from that edge and index 7 four
     * steps in.
     */
    private void drawTopPile(int index, CardPile pile, MoveMode moveMode) {
        float destX;
        float destY;
        float offset;
        if (SolitaireHelper.isPortrait()) {
            destX = GameHub.boardWidth + boardWidth + index * (boardWidth + boardSize.stepX);
            destY = GameHub.boardBottomY - (GameHub.sizeMultiplier + boardSize.stepY);
            offset = GameHub.topPanelPadding;
        } else {
            if (index < 4) {
                destX = GameHub.boardWidth + boardWidth + index * (boardSize.stepX + GameHub.sizeMultiplier);
            } else {
                destX = GameHub.boardHeight - boardWidth - (index - 3) * (boardSize.stepX + GameHub.sizeMultiplier);
            }
            destY = GameHub.boardBottomY;
            offset = boardSize.stepY + boardHeight;
        }
        // Every card of the pile is stacked on one point, lowered by the offset for the current
        // orientation.
        pile.placeAll(destX, destY - offset, moveMode, 0.05f);
    }

    /**
     * Places the six row slots in a row using the same gap and step as the grid, fanned with a
     * shorter 0.016 duration.
     */
    private void drawBottomPile(int index, CardPile pile, MoveMode moveMode) {
        // Same tight gap as columns
        float gx = SolitaireHelper.computeHorizontalGap(boardSize, 6, 0f);
        if (SolitaireHelper.isPortrait()) {
            float left = GameHub.boardWidth + gx;
            float x = left + index * (gx + boardSize.stepX);
            float y = GameHub.boardBottomY - (GameHub.sizeMultiplier + boardSize.stepY) * 2 - GameHub.topPanelPadding;

            pile.fanDownFixed(x, y, boardSize.stepY / 20f, moveMode, 0.016f);
        } else {
            float left = GameHub.boardWidth + gx;
            float y = GameHub.boardBottomY - (boardSize.stepY + boardHeight) * 2.0f;
            pile.fanDownFixed(left + index * (gx + boardSize.stepX), y, boardSize.stepX / 20f, moveMode, 0.016f);
        }
    }

    @Override
    public void updateBoardScale(boolean reset) {
        // Portrait uses 8 by 5 and landscape 9 by 4, both stored before the super call.
        if (SolitaireHelper.isPortrait()) {
            viewportWidth = 8;
            viewportHeight = 5;
        } else {
            viewportWidth = 9;
            viewportHeight = 4;
        }
        super.updateBoardScale(reset);
    }

    @Override
    protected void setLevelListener(GameCallback listener) {
        board = new SolitaireGame(level, boardSize, listener) {
            @Override
            public void refreshOverlays() {
                bringOverlaysToFront();
            }

            @Override
            public void onBoardChanged() {
            }

            // Positions the row piles first, then the grid, then the row slots.
            @Override
            public void layoutPiles(MoveMode moveMode) {
                // Reposition all piles
                for (int i = 0; i < layout.rowList.size(); i++) {
                    drawTopPile(i, layout.rowList.get(i), moveMode);
                }

                for (int i = 0; i < layout.columnList.size(); i++) {
                    drawGridSlot(i, layout.columnList.get(i), moveMode);
                }

                for (int i = 0; i < layout.rowSlots.size(); i++) {
                    drawBottomPile(i, layout.rowSlots.get(i), moveMode);
                }
            }
        };
    }
}
