package solitaire18;

import app.cards.MoveMode;

import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;

import app.menu.GameScreen;

import com.badlogic.gdx.graphics.g2d.i_2;

import ui.GameCallback;

/**
 * Screen for this game. One shared instance exists until resetInstance drops it.
 */
public class SolitaireView extends GameScreen {
    private static SolitaireView instance = null;

    private SolitaireView(i_2 batch, ActionCounter level) {
        super(batch, level);
    }

    //Drops the shared instance
    public static void resetInstance() {
        instance = null;
    }

    /**
     * batch and level are used only when a new instance is created. Later calls return the
     * existing screen unchanged.
     */
    public static SolitaireView getInstance(i_2 batch, ActionCounter level) {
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
        // Portrait uses a 7 by 5 viewport and landscape uses 9 by 4. These are set before the
        // super call, which then sees the values for the current orientation.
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
        // The board's drawing places foundations, then columns, then the cells, recomputing
        // positions for the current orientation each time.
        board = new SolitaireGame(level, boardSize, textFunctions) {
            @Override
            public void onBoardChanged() {
                bringOverlaysToFront();
            }

            @Override
            public void onBoardIdle() {
            }

            @Override
            public void drawBoard(MoveMode dragistics) {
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
            // In portrait the foundations sit in one row, starting three column widths in from the
            // first column.
            left = GameHub.boardWidth + boardWidth + (index + 3) * (boardWidth + boardSize.a);
            bottom = GameHub.boardBottomY - boardSize.b - GameHub.sizeMultiplier;
        } else {
            // In landscape the foundations stack downward, one per index.
            bottom = GameHub.boardBottomY - (index + 1) * (boardSize.b + boardHeight);

            if (SolitaireHelper.isOrientationLeft()) {
                left = GameHub.boardHeight - boardWidth - boardSize.a;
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
            space = GameHub.boardLeftX - boardWidth * 2 - boardSize.a;
        } else {
            if (SolitaireHelper.isOrientationLeft()) {
                left = GameHub.boardWidth + boardWidth;
            } else {
                left = GameHub.boardWidth + boardWidth * 3 + boardSize.a * 2;
            }

            bottom = GameHub.boardTopY + GameHub.sizeMultiplier;
            space = GameHub.boardLeftX - boardWidth * 4 - boardSize.a * 3;
        }

        // Spreads the cells over the available width. The gap is capped at boardSize.a -
        // sizeMultiplier so a few cards are not spread too far apart. With one card the divisor is
        // zero, so a positive width becomes infinity and the cap applies.
        space /= (pile.size() - 1);
        if (space > boardSize.a - GameHub.sizeMultiplier) {
            space = boardSize.a - GameHub.sizeMultiplier;
        }

        pile.fanOut(left, bottom, space, dragistics, 0.03F);
    }

    private void drawTableauColumn(int index, CardPile pile, MoveMode dragistics) {
        float left = 0;
        float bottom = 0;
        float width = 0;

        if (SolitaireHelper.isPortrait()) {
            left = GameHub.boardWidth + boardWidth + (index * (boardWidth + boardSize.a));
            bottom = GameHub.boardBottomY - (boardSize.b * 2) - (2 * GameHub.sizeMultiplier);
            width = GameHub.boardRightX - (boardSize.b * 2) - (2 * GameHub.sizeMultiplier);
            pile.fanDownOverlapEven(left, bottom, width, boardSize.c, dragistics, 0.016F);
        } else {
            float top = pushHistory();
            float space = horizontalOffset(6);

            if (SolitaireHelper.isOrientationLeft()) {
                left = GameHub.boardWidth + boardWidth + space + (index * (boardSize.a + top));
            } else {
                // When not oriented left, the columns shift right by two card-plus-gap widths.
                left = GameHub.boardWidth + boardWidth + space + (index * (boardSize.a + top)) + ((boardSize.a + boardWidth) * 2);
            }

            bottom = GameHub.boardBottomY - boardSize.b - boardHeight;
            width = GameHub.boardRightX - (boardSize.b);

            pile.fanDownOverlapEven(left, bottom, width, boardSize.c, dragistics, 0.016F);
        }
    }
}
