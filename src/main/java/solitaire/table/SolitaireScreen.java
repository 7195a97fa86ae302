/*
 * Positions every card pile of a one-shared-instance solitaire screen, choosing coordinates by
 * portrait or landscape mode and by left or right orientation. setLevelListener builds an
 * anonymous SolitaireTable whose layoutPiles sends the piles in rowList through layoutFoundation,
 * columnList through layoutTableau, gridCells through layoutStock and cellList through
 * layoutWaste. Each helper derives an x and y from GameHub board values and the inherited
 * boardWidth, boardHeight and boardSize steps, then passes them to placeAll. updateBoardScale sets
 * the viewport grid, and in portrait scrollY, which layoutTableau later subtracts.
 */
package solitaire.table;

import app.cards.MoveMode;

import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;

import app.menu.GameScreen;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import ui.GameCallback;

public class SolitaireScreen extends GameScreen {

    /**
     * The single shared screen; reset() clears it so the next getInstance call builds a new one.
     */
    private static SolitaireScreen instance;

    private SolitaireScreen(SpriteBatch b, ActionCounter c) {
        super(b,c);
        pendingRefresh = true;
    }

    /**
     * Creates the screen only on the first call after start or reset(); later calls ignore b and
     * counter and return the existing instance.
     */
    public static SolitaireScreen getInstance(SpriteBatch b, ActionCounter counter) {
        if (instance == null)
            instance = new SolitaireScreen(b,counter);

        return instance;
    }

    /**
     * In portrait all foundations share one y and step right by boardWidth + stepX per index; in
     * landscape they share one x and step down by boardHeight + stepY, so index 2 sits at
     * boardBottomY - boardHeight - stepY - 2 * (boardHeight + stepY).
     */
    private void layoutFoundation(int index, CardPile foundation, MoveMode move) {

        float foundX, foundY;

        if (SolitaireHelper.isPortrait()) {
            float offset = smallerGap();

            foundX = GameHub.boardWidth +
                    boardWidth + boardSize.stepX / 2.0f +
                    index * (boardWidth + boardSize.stepX) +
                    boardWidth / 2.0f;

            foundY = GameHub.boardBottomY -
                    boardSize.stepY - offset;

        } else {
            foundY = GameHub.boardBottomY -
                    boardHeight -
                    boardSize.stepY -
                    index * (boardHeight + boardSize.stepY);

            if (SolitaireHelper.isOrientationLeft()) {
                foundX = GameHub.boardHeight -
                        boardWidth - boardSize.stepX;
            }
            else {
                foundX = GameHub.boardWidth +
                        boardWidth;
            }
        }

        foundation.placeAll(foundX, foundY, move, 0.05f);
    }

    /**
     * The x formula is the same in both modes, and these are exactly the barX and barY that
     * showSideBar computes, so the side bar sits on the stock pile; landscape only adds
     * boardHeight + stepY to y.
     */
    private void layoutStock(CardPile cellList, MoveMode move) {

        float cellsX, cellsY;

        if (SolitaireHelper.isPortrait()) {
            cellsX = SolitaireHelper.isOrientationLeft() ?
                    GameHub.boardWidth + boardWidth :
                    GameHub.boardHeight - boardWidth - boardSize.stepX;
            cellsY = GameHub.boardTopY + boardHeight;
        }
        else {
            cellsX = SolitaireHelper.isOrientationLeft() ?
                    GameHub.boardWidth + boardWidth :
                    GameHub.boardHeight - boardWidth - boardSize.stepX;
            cellsY = GameHub.boardTopY +
                    boardHeight * 2.0f + boardSize.stepY;
        }

        cellList.placeAll(cellsX, cellsY, move, 0.05f);
    }

    /**
     * index % 5 picks the column within a row of five and index / 5 picks the row, so index 7 goes
     * to column 2 of row 1, and in portrait gets colY = boardBottomY - 3 * (offset + stepY) before
     * scrolling.
     */
    private void layoutTableau(int index, CardPile column, MoveMode move) {

        float colX, colY;

        if (SolitaireHelper.isPortrait()) {

            float offset = smallerGap();

            // Half the space left after five steps and four gaps is used as the left margin,
            // centring the five columns.
            colX = GameHub.boardWidth +
                    (GameHub.boardLeftX - boardSize.stepX * 5 - 4.0f * offset) / 2.0f +
                    index % 5 * (boardSize.stepX + offset);

            colY = GameHub.boardBottomY -
                    (index / 5 + 2) * (offset + boardSize.stepY);
            // Only portrait applies scrollY; landscape positions ignore it.
            colY -= scrollY;
        }
        else {

            float offset = smallerGap();
            float horiOffset = horizontalOffset(4);

            colX = boardWidth + (GameHub.boardWidth +
                    boardWidth +
                    horiOffset +
                    index % 5 * (boardSize.stepX + offset) +
                    boardSize.stepX);

            colY = GameHub.boardBottomY -
                    ((index / 5 + 2) * (boardHeight + boardSize.stepY)) +
                    (boardSize.stepY / 2.0f);
        }

        column.placeAll(colX, colY, move, 0.05f);
    }

    /**
     * In portrait the waste is offset from the stock's x by stepX + boardWidth (rightward for left
     * orientation, leftward otherwise) at the same y; in landscape it keeps the stock's x and sits
     * boardHeight + stepY further along y.
     */
    private void layoutWaste(CardPile waste, MoveMode move) {

        float wasteX, wasteY;

        if (SolitaireHelper.isPortrait()) {
            if (SolitaireHelper.isOrientationLeft()) {
                wasteX = GameHub.boardWidth +
                        boardWidth + boardSize.stepX + boardWidth;
            }
            else {
                wasteX = GameHub.boardHeight -
                        boardWidth - boardSize.stepX * 2 - boardWidth;
            }
            wasteY = GameHub.boardTopY + boardHeight;
        }
        else {
            wasteX = SolitaireHelper.isOrientationLeft() ?
                    GameHub.boardWidth + boardWidth :
                    GameHub.boardHeight - boardWidth - boardSize.stepX;
            wasteY = GameHub.boardTopY +
                    boardSize.stepY * 2 + boardHeight * 3.0f;
        }

        waste.placeAll(wasteX, wasteY, move, 0.05f);
    }

    public static void reset() {
        instance = null;
    }

    /**
     * barX and barY are assigned before the inherited showSideBar runs, using the stock pile's
     * coordinates for the current mode.
     */
    @Override
    protected void showSideBar() {

        if (SolitaireHelper.isPortrait()) {
            if (SolitaireHelper.isOrientationLeft()) {
                barX = GameHub.boardWidth + boardWidth;
            }
            else {
                barX = GameHub.boardHeight - boardWidth - boardSize.stepX;
            }

            barY = GameHub.boardTopY + boardHeight;
        }
        else {

            if (SolitaireHelper.isOrientationLeft()) {
                barX = GameHub.boardWidth + boardWidth;
            }
            else {
                barX = GameHub.boardHeight - boardWidth - boardSize.stepX;
            }

            barY = GameHub.boardTopY + boardHeight * 2.0f +
                    boardSize.stepY;
        }

        super.showSideBar();
    }

    @Override
    public void updateBoardScale(boolean playSound) {

        // Portrait uses a 5 by 5 viewport and sets scrollY; landscape uses 7 by 4 and leaves
        // scrollY as it was, which is harmless because layoutTableau reads it only in portrait.
        if (SolitaireHelper.isPortrait()) {
            viewportWidth = 5;
            viewportHeight = 5;
            scrollY = GameHub.sizeMultiplier;
        }
        else {
            viewportWidth = 7;
            viewportHeight = 4;
        }

        super.updateBoardScale(playSound);
    }

    @Override
    protected void setLevelListener(GameCallback c) {
        board = new SolitaireTable(level, boardSize, c) {

            @Override
            public void refreshOverlays() {
                bringOverlaysToFront();
            }

            @Override
            public void updateSideBar() {
                // The side bar is hidden once the stock is empty and otherwise shows how many
                // cards it holds.
                SolitaireScreen.this.setSideBarVisible(layout.gridCells.size() != 0);
                SolitaireScreen.this.setSideBarText(String.valueOf(layout.gridCells.size()));
            }

            @Override
            public void layoutPiles(MoveMode move) {

                // Foundations are placed first, then tableau columns, then stock, then waste.
                for (int i = 0; i < layout.rowList.size(); i++) {
                    layoutFoundation(i, layout.rowList.get(i), move);
                }

                for (int i = 0; i < layout.columnList.size(); i++) {
                    layoutTableau(i, layout.columnList.get(i), move);
                }

                layoutStock(layout.gridCells, move);
                layoutWaste(layout.cellList, move);
            }
        };
    }
}
