/*
 * Provides the single game screen for this solitaire and the board it drives. getInstance creates
 * the screen once and returns the same one until releaseInstance clears it. setLevelListener
 * builds an anonymous SolitaireSolver whose layoutPiles places every column and then every
 * foundation. Positions come from the screen orientation, boardSize and GameHub's static measures.
 * updateBoardScale picks the viewport grid and then hands over to the base class.
 */
package solitaire4;

import app.cards.MoveMode;
import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;
import app.menu.GameScreen;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import ui.GameCallback;

public class SolitaireTable extends GameScreen {
    /**
     * Once this is set, getInstance ignores the batch and counter it is given and returns the
     * existing screen.
     */
    private static SolitaireTable instance;
    private SolitaireTable(SpriteBatch batch, ActionCounter actionCounter) {
        super(batch, actionCounter);
    }

    public static void releaseInstance() {
        instance = null;
    }

    public static SolitaireTable getInstance(SpriteBatch batch, ActionCounter actionCounter) {
        if (instance == null) {
            instance = new SolitaireTable(batch, actionCounter);
        }
        return instance;
    }

    @Override
    protected void setLevelListener(GameCallback callback) {
        // The board is built from this screen's level and boardSize. Columns are drawn by
        // drawTableauPile and foundations by drawFoundationPile.
        board = new SolitaireSolver(level, boardSize, callback) {
            @Override
            public void refreshOverlays() {
                bringOverlaysToFront();
            }

            @Override
            public void onBoardReady() {
                //Stub
            }

            @Override
            public void layoutPiles(MoveMode mode) {
                for (int index = 0; index < layout.columnList.size(); index++) {
                    drawTableauPile(index, layout.columnList.get(index), mode);
                }
                for (int index = 0; index < layout.rowList.size(); index++) {
                    drawFoundationPile(index, layout.rowList.get(index), mode);
                }
            }
        };
    }

    /**
     * In portrait, foundation i takes the x of column i + 3 from drawTableauPile, so offset 0
     * lines up with column 3 and the four foundations span columns 3 to 6. In landscape they form
     * a vertical line, y dropping by stepY + boardHeight per foundation. The two landscape
     * orientations differ only in x.
     */
    private void drawFoundationPile(final int offset, CardPile pile, MoveMode mode) {
        float dimensionX;
        float dimensionY;

        if (SolitaireHelper.isPortrait()) {
            dimensionX = GameHub.boardWidth + boardWidth + (offset + 3) * (boardSize.stepX + boardWidth);
            dimensionY = GameHub.boardBottomY - boardSize.stepY - GameHub.sizeMultiplier;
        } else if (SolitaireHelper.isOrientationLeft()) {
            dimensionY = GameHub.boardBottomY - boardHeight - (boardSize.stepY) - offset * (boardSize.stepY + boardHeight);
            dimensionX = GameHub.boardHeight - boardWidth - (boardSize.stepX);
        } else {
            dimensionY = GameHub.boardBottomY - boardHeight - (boardSize.stepY) - offset * (boardSize.stepY + boardHeight);
            dimensionX = GameHub.boardWidth + boardWidth;
        }

        pile.placeAll(dimensionX, dimensionY, mode, 0.016f);
    }

    private void drawTableauPile(final int offset, CardPile pile, MoveMode mode) {
        float dimensionX;
        float dimensionY;
        int dimensionH;
        float dimensionW;
        if (SolitaireHelper.isPortrait()) {
            dimensionY = GameHub.boardBottomY - boardSize.stepY * 2 - 2 * GameHub.sizeMultiplier;
            dimensionX = GameHub.boardWidth + boardWidth + offset * (boardSize.stepX + boardWidth);
            dimensionW = GameHub.boardRightX - boardSize.stepY - 3 * GameHub.sizeMultiplier;
            dimensionH = boardSize.halfStepY;
        } else {
            // gap is the spacing between columns in landscape, and margin is capped by
            // GameHub.sizeMultiplier.
            final float gap = smallerGap();
            final float margin = Math.min(GameHub.sizeMultiplier, smallerGap());
            final float offsetX = horizontalOffset(6);
            if (SolitaireHelper.isOrientationLeft()) {
                dimensionX = GameHub.boardWidth + boardWidth + offsetX + offset * (boardSize.stepX + gap);
            } else {
                // Outside left orientation, the columns shift right by two pitches of stepX +
                // boardWidth, which keeps the foundation x of GameHub.boardWidth + boardWidth
                // free.
                dimensionX = GameHub.boardWidth + boardWidth + offsetX + 2 * (boardSize.stepX + boardWidth) + offset * (boardSize.stepX + gap);
            }
            dimensionY = GameHub.boardBottomY - boardSize.stepY - margin;
            dimensionW = GameHub.boardRightX - 2 * margin;
            dimensionH = boardSize.halfStepY;
        }

        pile.fanDownOverlap(dimensionX, dimensionY, dimensionW, dimensionH, mode, 0.016f);
    }

    @Override
    public void fitBoard() {
        positionHorizontalOffset(1, horizontalOffset(6) / 2);
    }

    /**
     * The grid is 7 by 5 in portrait and 9 by 4 in landscape, and it is assigned before
     * super.updateBoardScale runs.
     */
    @Override
    public void updateBoardScale(boolean forcePortrait) {
        if (SolitaireHelper.isPortrait()) {
            viewportWidth = 7;
            viewportHeight = 5;
        } else {
            viewportWidth = 9;
            viewportHeight = 4;
        }
        super.updateBoardScale(forcePortrait);
    }
}
