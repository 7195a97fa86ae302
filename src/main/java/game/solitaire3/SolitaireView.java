/*
 * Places the piles of a SolitaireBoard on screen and keeps a single shared screen instance.
 * setLevelListener builds an anonymous SolitaireBoard whose layoutPiles places each column through
 * positionTableau and each foundation through positionFoundation. Coordinates differ for portrait,
 * left orientation and other landscape layouts. updateBoardScale sets the viewport size in card
 * units before the base class rescales.
 */
package game.solitaire3;

import app.cards.MoveMode;

import app.core2.CardPile;
import app.core2.ActionCounter;
import app.core2.GameHub;
import app.core2.SolitaireHelper;

import app.menu.GameScreen;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import ui.GameCallback;

public class SolitaireView extends GameScreen {

    private SolitaireView ( SpriteBatch batch, ActionCounter actionCounter ) {
        super(batch, actionCounter);
    }

    /**
     * Only one screen exists at a time. getInstance ignores its arguments once the instance
     * exists, until resetInstance clears it.
     */
    private static SolitaireView instance;

    public static void resetInstance() {
        instance = null;
    }

    public static SolitaireView getInstance ( SpriteBatch batch, ActionCounter actionCounter ) {
        if (instance == null)
            instance = new SolitaireView(batch, actionCounter);
        return instance;
    }

    /**
     * In portrait the foundations sit in one row, shifted three column steps from the first column
     * so they line up over columns 3 to 6. In landscape they stack downward by index at a single x
     * position.
     */
    private void positionFoundation (int index, CardPile pile, MoveMode moveMode ) {

        float posX, posY;

        if (SolitaireHelper.isPortrait()) {
            posX = GameHub.boardWidth + boardWidth + (index + 3) * (boardSize.stepX + boardWidth);
            posY = GameHub.boardBottomY - boardSize.stepY - GameHub.sizeMultiplier;
        }
        else if (SolitaireHelper.isOrientationLeft()) {
            posX = GameHub.boardHeight - boardWidth - boardSize.stepX;
            posY = GameHub.boardBottomY - boardHeight - boardSize.stepY - index * (boardSize.stepY + boardHeight);
        }
        else {
            posX = GameHub.boardWidth + boardWidth;
            posY = GameHub.boardBottomY - boardHeight - boardSize.stepY - index * (boardSize.stepY + boardHeight);
        }

        pile.placeAll(posX, posY, moveMode, 0.016F);
    }

    /**
     * Fans each column downward from posY, letting fanDownOverlap stay within maxY with halfStepY
     * as the preferred spacing. In landscape the columns use the smaller gap. In the non-left
     * orientation they also shift two column widths right, clear of the foundations placed at that
     * same base x.
     */
    private void positionTableau( int receiverIndex, CardPile receiverPile, MoveMode moveMode ) {

        float posX;
        float posY;

        float maxY;
        int idealStep;

        if (SolitaireHelper.isPortrait()) {
            posX = GameHub.boardWidth + boardWidth + receiverIndex * (boardSize.stepX + boardWidth);
            posY = GameHub.boardBottomY - 2 * boardSize.stepY - 2 * GameHub.sizeMultiplier;

            maxY = GameHub.boardRightX - boardSize.stepY - 3 * GameHub.sizeMultiplier;
            idealStep = boardSize.halfStepY;
        }
        else {

            float spaceBetweenPiles = smallerGap();
            float safeMargin = Math.min(GameHub.sizeMultiplier, spaceBetweenPiles);

            float horizontalOffset = horizontalOffset(6);

            if (SolitaireHelper.isOrientationLeft()) {
                posX = GameHub.boardWidth + boardWidth + horizontalOffset + receiverIndex * (boardSize.stepX + spaceBetweenPiles);
            }
            else {
                posX = GameHub.boardWidth + boardWidth + horizontalOffset + receiverIndex * (boardSize.stepX + spaceBetweenPiles) + 2 * (boardSize.stepX + boardWidth);
            }
            posY = GameHub.boardBottomY - boardSize.stepY - safeMargin;

            maxY = GameHub.boardRightX - 2 * safeMargin;
            idealStep = boardSize.halfStepY;
        }
        receiverPile.fanDownOverlap(posX, posY, maxY, idealStep, moveMode, 0.016F);
    }

    @Override public void fitBoard() {
        positionHorizontalOffset(1, horizontalOffset(6) / 2);
    }

    /**
     * Uses 7 by 5 in portrait and 9 by 4 otherwise, set before super so that the base scaling uses
     * these values.
     */
    @Override public void updateBoardScale ( boolean completely ) {

        if (SolitaireHelper.isPortrait()) {
            viewportWidth = 7;
            viewportHeight = 5;
        }
        else {
            viewportWidth = 9;
            viewportHeight = 4;
        }
        super.updateBoardScale(completely);
    }

    @Override
    protected void setLevelListener( GameCallback gameCallback) {

        // Connects the view to the board: refreshOverlays brings the overlays to the front,
        // onBoardChanged does nothing, and layoutPiles places every pile.
        board = new SolitaireBoard(level, boardSize, gameCallback) {

            @Override public void refreshOverlays() {
                bringOverlaysToFront();
            }

            @Override public void onBoardChanged() {

            }

            @Override public void layoutPiles ( MoveMode moveMode ) {

                for (int i = 0; i < layout.columnList.size(); i++)
                    positionTableau(i, layout.columnList.get(i), moveMode);

                for (int i = 0; i < layout.rowList.size(); i++)
                    positionFoundation(i, layout.rowList.get(i), moveMode);
            }
        };
    }
}
