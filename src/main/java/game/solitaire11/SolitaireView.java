/*
 * Places the solitaire's piles on screen and hosts the game. setLevelListener creates the rules
 * object as an anonymous SolitaireController whose layoutPiles calls the place methods here for
 * each foundation and column, then for the stock and the waste. Each place method picks x and y
 * according to portrait or landscape mode and left or right orientation, then passes them to
 * placeAll. The screen is a lazily created singleton that resetInstance discards.
 */
package game.solitaire11;

import app.cards.MoveMode;
import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;
import app.menu.GameScreen;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import ui.GameCallback;

public class SolitaireView extends GameScreen {
    /**
     * Held until resetInstance clears it; getInstance returns this same object for every call in
     * between.
     */
    private static SolitaireView instance;

    private SolitaireView(SpriteBatch frameBuffer, ActionCounter level) {
        super(frameBuffer, level);

        pendingRefresh = true;
    }

    /**
     * Creates the screen on the first call only; later calls return the existing one and ignore
     * their arguments.
     */
    public static SolitaireView getInstance(SpriteBatch frameBuffer, ActionCounter level) {
        if (instance == null) {
            instance = new SolitaireView(frameBuffer, level);
        }

        return instance;
    }

    private void placeFoundation(int index, CardPile pile, MoveMode mode) {
        float x;
        float y = 0;

        if (SolitaireHelper.isPortrait()) {
            float gap = smallerGap();

            // In portrait, foundations sit one row step above the first tableau row, which uses a
            // factor of 2 in placeTableau.
            y = GameHub.boardBottomY - (boardSize.stepY + gap) - GameHub.topPanelPadding - boardSize.stepY;
            x = GameHub.boardWidth;
            x += boardWidth;
            // index + 1 shifts foundation i one place to the right, so foundation 0 sits above
            // tableau place 1.
            x += (index + 1) * (boardSize.stepX + boardWidth);
        } else {
            float gap = smallerGap();
            float offset = horizontalOffset(7);

            y = GameHub.boardBottomY - (boardSize.stepY + boardHeight) * 1;

            if (SolitaireHelper.isOrientationLeft()) {
                x = GameHub.boardWidth;
                x += boardWidth;
                x += offset;
                x += index * (boardSize.stepX + gap);
                // With left orientation, the foundations move right by three card steps.
                x += (boardSize.stepX + boardWidth) * 3;
            } else {
                x = GameHub.boardWidth;
                x += boardWidth;
                x += offset;
                x += index * (boardSize.stepX + gap);
            }
        }

        pile.placeAll(x, y, mode, 0.016f);
    }

    /**
     * The stock sits at the left edge with left orientation, and one card step in from the other
     * side otherwise.
     */
    private void placeStock(CardPile pile, MoveMode mode) {
        float x;
        float y;

        if (SolitaireHelper.isPortrait()) {
            if (SolitaireHelper.isOrientationLeft()) {
                x = GameHub.boardWidth;
                x += boardWidth;
            } else {
                x = GameHub.boardHeight;
                x -= boardWidth;
                x -= boardSize.stepX;
            }

            y = GameHub.boardTopY + GameHub.sizeMultiplier;
        } else {
            if (SolitaireHelper.isOrientationLeft()) {
                x = GameHub.boardWidth;
                x += boardWidth;
            } else {
                x = GameHub.boardHeight;
                x -= boardWidth;
                x -= boardSize.stepX;
            }

            y = GameHub.boardBottomY - boardSize.stepY - boardHeight;
        }

        pile.placeAll(x, y, mode, 0.016f);
    }

    /**
     * index % 10 gives the place in a row and index / 10 gives the row. Index 23 lands at place 3
     * and is moved down by 2 + 2 = 4 row steps.
     */
    private void placeTableau(int index, CardPile pile, MoveMode mode) {
        float x;
        float y;

        if (SolitaireHelper.isPortrait()) {
            float gap = smallerGap();

            x = GameHub.boardWidth;
            x += boardWidth;
            x += (index % 10) * (boardSize.stepX + boardWidth);
            y = GameHub.boardBottomY - (index / 10 + 2) * (boardSize.stepY + gap) - GameHub.topPanelPadding - boardSize.stepY;
        } else {
            float gap = smallerGap();
            float offset = horizontalOffset(9);

            x = GameHub.boardWidth;
            x += boardWidth;
            x += offset;
            x += (index % 10) * (boardSize.stepX + gap);
            // Landscape adds half a card step to each column's x.
            x += boardSize.stepX / 2f;
            y = GameHub.boardBottomY - (index / 10 + 2) * (boardSize.stepY + boardHeight);
        }

        pile.placeAll(x, y, mode, 0.016f);
    }

    /**
     * The waste sits one card step further in from the stock's side.
     */
    private void placeWaste(CardPile pile, MoveMode mode) {
        float x;
        float y;

        if (SolitaireHelper.isPortrait()) {
            if (SolitaireHelper.isOrientationLeft()) {
                x = GameHub.boardWidth;
                x += boardWidth;
                x += boardSize.stepX;
                x += boardWidth;
            } else {
                x = GameHub.boardHeight;
                x -= boardWidth;
                x -= boardSize.stepX * 2;
                x -= boardWidth;
            }

            y = GameHub.boardTopY + GameHub.sizeMultiplier;
        } else {
            if (SolitaireHelper.isOrientationLeft()) {
                x = GameHub.boardWidth;
                x += boardWidth;
                x += boardSize.stepX;
                x += GameHub.sizeMultiplier;
            } else {
                x = GameHub.boardHeight;
                x -= boardWidth;
                x -= boardSize.stepX * 2;
                x -= GameHub.sizeMultiplier;
            }

            y = GameHub.boardBottomY - boardSize.stepY - boardHeight;
        }

        pile.placeAll(x, y, mode, 0.016f);
    }

    public static void resetInstance() {
        instance = null;
    }

    @Override
    public void fitBoard() {
        positionHorizontal(8);
    }

    /**
     * barX and barY use the same formulas as placeStock, so the side bar lines up with the stock.
     */
    @Override
    protected void showSideBar() {
        if (SolitaireHelper.isPortrait()) {
            if (SolitaireHelper.isOrientationLeft()) {
                barX = GameHub.boardWidth;
                barX += boardWidth;
            } else {
                barX = GameHub.boardHeight;
                barX -= boardWidth;
                barX -= boardSize.stepX;
            }

            barY = GameHub.boardTopY + GameHub.sizeMultiplier;
        } else {
            if (SolitaireHelper.isOrientationLeft()) {
                barX = GameHub.boardWidth;
                barX += boardWidth;
            } else {
                barX = GameHub.boardHeight;
                barX -= boardWidth;
                barX -= boardSize.stepX;
            }

            barY = GameHub.boardBottomY - boardSize.stepY - boardHeight;
        }

        super.showSideBar();
    }

    /**
     * The grid size is 10 by 6 in portrait and 11 by 4 in landscape, set before the base class
     * rescales.
     */
    @Override
    public void updateBoardScale(boolean restart) {
        if (SolitaireHelper.isPortrait()) {
            viewportWidth = 10;
            viewportHeight = 6;
        } else {
            viewportWidth = 11;
            viewportHeight = 4;
        }

        super.updateBoardScale(restart);
    }

    @Override
    protected void setLevelListener(GameCallback callback) {
        board = new SolitaireController(level, boardSize, callback) {
            @Override
            public void refreshOverlays() {
                bringOverlaysToFront();
            }

            @Override
            public void updateSideBar() {
                // The side bar shows how many cards remain in the stock and is hidden when the
                // stock is empty.
                setSideBarVisible(layout.gridCells.size() != 0);
                setSideBarText(String.valueOf(layout.gridCells.size()));
            }

            @Override
            public void layoutPiles(MoveMode mode) {
                // Foundations are placed first, then the thirty columns, then the stock and the
                // waste.
                for (int index = 0; index < layout.rowList.size(); ++index) {
                    placeFoundation(index, layout.rowList.get(index), mode);
                }

                for (int index = 0; index < layout.columnList.size(); ++index) {
                    placeTableau(index, layout.columnList.get(index), mode);
                }

                placeStock(layout.gridCells, mode);
                placeWaste(layout.cellList, mode);
            }
        };
    }
}
