/*
 * Positions the solitaire piles on screen and keeps one shared renderer instance. setLevelListener
 * builds a SolitaireBoard whose layoutPiles hook calls layoutTableauPile for each column and
 * layoutFoundationPile for each foundation, so placement lives here while rules stay in the board.
 * Positions depend on whether SolitaireHelper reports portrait or landscape and, in landscape,
 * whether the orientation is left.
 */
package app.solitaire10;

import app.cards.MoveMode;

import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.CardSpacing;
import app.core2.GameHub;
import app.core2.SolitaireHelper;

import app.menu.GameScreen;

import ui.GameCallback;

public class SolitaireRenderer extends GameScreen {
    private static SolitaireRenderer instance;

    private SolitaireRenderer(com.badlogic.gdx.graphics.g2d.SpriteBatch group, ActionCounter moveCounter) {
        super(group, moveCounter);
    }

    public static void resetInstance() {
        instance = null;
    }

    /**
     * The arguments only matter on the first call; later calls return the same instance until
     * resetInstance clears it.
     */
    public static SolitaireRenderer getInstance(com.badlogic.gdx.graphics.g2d.SpriteBatch group, ActionCounter moveCounter) {
        if (instance == null) {
            instance = new SolitaireRenderer(group, moveCounter);
        }
        return instance;
    }

    /**
     * In portrait the foundations share one row in the slots of columns 3 to 6, one step plus
     * sizeMultiplier below GameHub.boardBottomY. With left 10, margin 4 and stepX 60, foundation 0
     * lands at x = 10 + 4 + 3 × 64 = 206. In landscape they stack downward at one x, on the far
     * side when the orientation is left.
     */
    private void layoutFoundationPile(int index, CardPile pile, MoveMode mode) {
        float x;
        float y;
        if (SolitaireHelper.isPortrait()) {
            float left = GameHub.boardWidth;
            float margin = this.boardWidth;
            CardSpacing spacing = boardSize;
            x = left + margin + (index + 3) * (spacing.stepX + margin);
            y = GameHub.boardBottomY - spacing.stepY - GameHub.sizeMultiplier;
        } else {
            float top = GameHub.boardBottomY;
            float gap = this.boardHeight;
            int stepY = boardSize.stepY;
            y = top - gap - stepY - index * (stepY + gap);
            x = SolitaireHelper.isOrientationLeft() ? GameHub.boardHeight - this.boardWidth - boardSize.stepX : GameHub.boardWidth + this.boardWidth;
        }
        pile.placeAll(x, y, mode, 0.03F);
    }

    /**
     * Each column fans downward from y, with bottom minus reserved passed as the fan's limit. In
     * portrait, columns start one step plus sizeMultiplier below the foundation row.
     */
    private void layoutTableauPile(int index, CardPile pile, MoveMode mode) {
        float x;
        float y;
        float bottom;
        float reserved;
        if (SolitaireHelper.isPortrait()) {
            float left = GameHub.boardWidth;
            float margin = this.boardWidth;
            CardSpacing spacing = boardSize;
            x = left + margin + index * (spacing.stepX + margin);
            int top = GameHub.boardBottomY;
            int stepY = spacing.stepY;
            y = top - stepY * 2 - GameHub.sizeMultiplier * 2;
            bottom = GameHub.boardRightX - stepY;
            reserved = GameHub.sizeMultiplier * 3;
        } else {
            float gap = smallerGap();
            float min = Math.min(GameHub.sizeMultiplier, gap);
            float horizontalOffset = horizontalOffset(6);
            float boardX;
            float shift;
            if (SolitaireHelper.isOrientationLeft()) {
                boardX = GameHub.boardWidth + this.boardWidth + horizontalOffset;
                shift = index * (boardSize.stepX + gap);
            } else {
                float left = GameHub.boardWidth;
                float margin = this.boardWidth;
                int stepX = boardSize.stepX;
                // Outside the left orientation, every column is shifted two slot widths right,
                // clearing the foundations placed at GameHub.boardWidth + this.boardWidth. In the
                // left case the foundations sit on the far side, so only the column index spreads
                // them.
                boardX = left + margin + horizontalOffset + index * (stepX + gap);
                shift = (stepX + margin) * 2.0F;
            }
            x = boardX + shift;
            y = GameHub.boardBottomY - boardSize.stepY - min;
            bottom = GameHub.boardRightX;
            reserved = min * 2.0F;
        }
        pile.fanDownOverlap(x, y, bottom - reserved, boardSize.halfStepY, mode, 0.016F);
    }

    @Override // app.menu.GameScreen
    public void fitBoard() {
        positionHorizontalOffset(1, horizontalOffset(6) / 2.0f);
    }

    @Override // app.menu.GameScreen
    public void updateBoardScale(boolean z) {
        if (SolitaireHelper.isPortrait()) {
            this.viewportWidth = 7;
            this.viewportHeight = 5;
        } else {
            this.viewportWidth = 9;
            this.viewportHeight = 4;
        }
        super.updateBoardScale(z);
    }

    @Override // app.menu.GameScreen
    protected void setLevelListener(GameCallback callback) {
        // The anonymous board sends its hooks to this renderer. Overlays are raised through
        // bringOverlaysToFront, the sidebar update does nothing, and layoutPiles places all
        // columns first, then the foundations, with the given move mode.
        this.board = new SolitaireBoard(this.level, this.boardSize, callback) {
            @Override
            public void refreshOverlays() {
                SolitaireRenderer.this.bringOverlaysToFront();
            }

            @Override
            public void updateSideBar() {
            }

            @Override
            public void layoutPiles(MoveMode moveMode) {
                for (int i = 0; i < this.layout.columnList.size(); i++) {
                    SolitaireRenderer.this.layoutTableauPile(i, this.layout.columnList.get(i), moveMode);
                }
                for (int i = 0; i < this.layout.rowList.size(); i++) {
                    SolitaireRenderer.this.layoutFoundationPile(i, this.layout.rowList.get(i), moveMode);
                }
            }
        };
    }
}
