/*
 * Draws the board through one shared screen. That screen creates an anonymous SolitaireGame whose
 * layoutPiles places the four foundations, the seven columns and the cell row. Positions come from
 * the card size, the gaps in boardSize and the board bounds in GameHub. In portrait the
 * foundations form a row aligned with columns 3 to 6; in landscape they stack down one side, and
 * the columns shift with the orientation.
 */
package solitaire18;

import app.cards.MoveMode;

import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;

import app.menu.GameScreen;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import ui.GameCallback;

/**
 * Screen for this game. One shared instance exists until reset drops it.
 */
public class SolitaireView extends GameScreen {
    /**
     * Holds the single screen; reset clears it so that the next getInstance builds a fresh one.
     */
    private static SolitaireView instance = null;

    private SolitaireView(SpriteBatch batch, ActionCounter level) {
        super(batch, level);
    }

    //Drops the shared instance
    public static void reset() {
        instance = null;
    }

    /**
     * The arguments are used only when no instance exists; later calls return the existing screen
     * unchanged.
     */
    public static SolitaireView getInstance(SpriteBatch batch, ActionCounter level) {
        if (instance == null) {
            instance = new SolitaireView(batch, level);
        }
        return instance;
    }

    @Override
    public void fitBoard() {
        positionHorizontal(1);
    }

    @Override
    public void updateBoardScale(boolean keepScriptScale) {
        // The viewport size depends on orientation and is assigned before the base scaling runs.
        if (SolitaireHelper.isPortrait()) {
            viewportWidth = 7;
            viewportHeight = 5;
        } else {
            viewportWidth = 9;
            viewportHeight = 4;
        }
        super.updateBoardScale(keepScriptScale);
    }

    @Override
    protected void setLevelListener(GameCallback textFunctions) {
        // onBoardChanged is left empty, so layoutTable's call to it does nothing for this screen.
        board = new SolitaireGame(level, boardSize, textFunctions) {
            @Override
            public void refreshOverlays() {
                bringOverlaysToFront();
            }

            @Override
            public void onBoardChanged() {
            }

            @Override
            public void layoutPiles(MoveMode dragistics) {
                for (int i = 0; i < layout.rowList.size(); i++) {
                    drawFoundationPile(i, layout.rowList.get(i), dragistics);
                }

                for (int i = 0; i < layout.columnList.size(); i++) {
                    drawTableauColumn(i, layout.columnList.get(i), dragistics);
                }

                drawWastePile(layout.gridCells, dragistics);
            }
        };
    }

    private void drawFoundationPile(int index, CardPile pile, MoveMode dragistics) {
        float left = 0;
        float bottom = 0;

        if (SolitaireHelper.isPortrait()) {
            // index + 3 puts foundation i at the x of column i + 3 in drawTableauColumn, offset by
            // stepY + sizeMultiplier from the columns' bottom.
            left = GameHub.boardWidth + boardWidth + (index + 3) * (boardWidth + boardSize.stepX);
            bottom = GameHub.boardBottomY - boardSize.stepY - GameHub.sizeMultiplier;
        } else {
            // Landscape stacks the foundations vertically, each one card height plus stepY below
            // the one before.
            bottom = GameHub.boardBottomY - (index + 1) * (boardSize.stepY + boardHeight);

            if (SolitaireHelper.isOrientationLeft()) {
                left = GameHub.boardHeight - boardWidth - boardSize.stepX;
            } else {
                left = GameHub.boardWidth + boardWidth;
            }

        }

        pile.placeAll(left, bottom, dragistics, 0.1F);
    }

    private void drawWastePile(CardPile pile, MoveMode dragistics) {
        float left = 0;
        float bottom = 0;
        float space = 0;

        if (SolitaireHelper.isPortrait()) {
            left = GameHub.boardWidth + boardWidth;
            bottom = GameHub.boardTopY + GameHub.sizeMultiplier;
            space = GameHub.boardLeftX - boardWidth * 2 - boardSize.stepX;
        } else {
            if (SolitaireHelper.isOrientationLeft()) {
                left = GameHub.boardWidth + boardWidth;
            } else {
                left = GameHub.boardWidth + boardWidth * 3 + boardSize.stepX * 2;
            }

            bottom = GameHub.boardTopY + GameHub.sizeMultiplier;
            space = GameHub.boardLeftX - boardWidth * 4 - boardSize.stepX * 3;
        }

        // Spreads the cells over the available width. The gap is capped at boardSize.stepX -
        // sizeMultiplier so a few cards are not spread too far apart. With one card the divisor is
        // zero, so a positive width becomes infinity and the cap applies.
        space /= (pile.size() - 1);
        if (space > boardSize.stepX - GameHub.sizeMultiplier) {
            space = boardSize.stepX - GameHub.sizeMultiplier;
        }

        // Example: an available width of 6 with 13 cells gives a gap of 6 / 12 = 0.5 before the
        // cap is applied.
        pile.fanRight(left, bottom, space, dragistics, 0.03F);
    }

    private void drawTableauColumn(int index, CardPile pile, MoveMode dragistics) {
        float left = 0;
        float bottom = 0;
        float width = 0;

        if (SolitaireHelper.isPortrait()) {
            left = GameHub.boardWidth + boardWidth + (index * (boardWidth + boardSize.stepX));
            bottom = GameHub.boardBottomY - (boardSize.stepY * 2) - (2 * GameHub.sizeMultiplier);
            width = GameHub.boardRightX - (boardSize.stepY * 2) - (2 * GameHub.sizeMultiplier);
            pile.fanDownOverlapEven(left, bottom, width, boardSize.halfStepY, dragistics, 0.016F);
        } else {
            // Landscape spaces the columns by stepX plus smallerGap and adds the
            // horizontalOffset(6) margin.
            float top = smallerGap();
            float space = horizontalOffset(6);

            if (SolitaireHelper.isOrientationLeft()) {
                left = GameHub.boardWidth + boardWidth + space + (index * (boardSize.stepX + top));
            } else {
                // In this orientation the foundations sit at the base x, so the columns shift
                // right by two card widths plus two gaps.
                left = GameHub.boardWidth + boardWidth + space + (index * (boardSize.stepX + top)) + ((boardSize.stepX + boardWidth) * 2);
            }

            bottom = GameHub.boardBottomY - boardSize.stepY - boardHeight;
            width = GameHub.boardRightX - (boardSize.stepY);

            pile.fanDownOverlapEven(left, bottom, width, boardSize.halfStepY, dragistics, 0.016F);
        }
    }
}
