/*
 * Shows this solitaire on an eight-wide, three-row board and places its piles for portrait and
 * landscape layouts. The screen is a singleton: getInstance builds it once and resetInstance
 * discards it. setLevelListener creates the game as an anonymous SolitaireGame, supplying its
 * overlay, side-bar and pile-layout hooks. The layout hook hands each pile to a place method that
 * works out its x and y from GameHub board metrics. showSideBar repeats placeWaste's arithmetic,
 * so the side bar sits over gridCells.
 */
package solitaire29;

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
     * Holds the single screen shared by all getInstance calls until resetInstance clears it.
     */
    private static SolitaireScreen instance;

    private SolitaireScreen(SpriteBatch batch, ActionCounter moveCounter) {
        super(batch, moveCounter);
        pendingRefresh = true;
    }

    // gets the single instance of this class
    public static SolitaireScreen getInstance(SpriteBatch batch, ActionCounter moveCounter) {
        // Only the first call's batch and moveCounter are used; later calls return the existing
        // screen and ignore their arguments.
        if (instance == null)
            instance = new SolitaireScreen(batch, moveCounter);

        return instance;
    }

    @Override
    protected void showSideBar() {
        if (SolitaireHelper.isPortrait()) {
            float centerWindowWidth;
            // Portrait: the space left over after three card rows is halved, and a further half of
            // that is subtracted from y, exactly as in placeWaste and placeStock. That lines the
            // bar up with the bottom row.
            float freeSpace = (GameHub.boardRightX - GameHub.topPanelPadding) - boardSize.stepY * 3 - GameHub.sizeMultiplier * 2;

            freeSpace = freeSpace / 2;
            centerWindowWidth = freeSpace / 2;
            if (SolitaireHelper.isOrientationLeft()) {
                barX = GameHub.boardWidth + GameHub.boardLeftX / 3.0f - boardSize.stepX - boardWidth;
            } else {
                barX = GameHub.boardWidth + GameHub.boardLeftX * 2.0f / 3.0f + boardWidth + GameHub.sizeMultiplier;
            }
            barY = GameHub.boardBottomY - (boardSize.stepY + GameHub.sizeMultiplier) * 3 - freeSpace - centerWindowWidth;
        } else {
            float startX, space = smallerGap();
            float freeSpace = GameHub.boardLeftX;

            // Centres eight columns of stepX with seven gaps. For example, with boardLeftX 1000,
            // stepX 100 and a gap of 10, the result is (1000 − 870) / 2 = 65 as the left margin.
            freeSpace -= boardSize.stepX * 8 + space * 7;
            startX = freeSpace / 2;
            if (SolitaireHelper.isOrientationLeft()) {
                startX += GameHub.boardWidth + boardSize.stepX + space;
            } else {
                startX += GameHub.boardWidth + (boardSize.stepX + space) * 6;
            }
            // This equals placeWaste's landscape x: column 1 when the orientation is left and
            // column 6 otherwise, so the count appears on the gridCells pile.
            barX = startX;
            barY = GameHub.boardTopY + boardHeight;
        }
        super.showSideBar();
    }

    @Override
    public void updateBoardScale(boolean zoomOut) {
        if (SolitaireHelper.isPortrait()) {
            // The board is sized as 8 card columns by 3 rows in both orientations. Only landscape
            // also offsets the view by the top panel's height.
            viewportWidth = 8;
            viewportHeight = 3;
        } else {
            viewportWidth = 8;
            viewportHeight = 3;
            scrollY = GameHub.topPanelHeight;
        }
        super.updateBoardScale(zoomOut);
    }

    @Override
    protected void setLevelListener(GameCallback callback) {
        // Supplies the abstract hooks: the side bar tracks gridCells, and layoutPiles places
        // gridCells with placeWaste and cellList with placeStock.
        board = new SolitaireGame(level, boardSize, callback) {
            @Override
            public void refreshOverlays() {
                bringOverlaysToFront();
            }

            @Override
            public void updateSideBar() {
                // The bar is hidden once gridCells is empty, and otherwise shows how many cards it
                // holds.
                setSideBarVisible(layout.gridCells.size() != 0);
                setSideBarText(String.valueOf(layout.gridCells.size()));
            }

            @Override
            public void layoutPiles(MoveMode mode) {
                for (int i = 0; i < layout.columnList.size(); i++) {
                    placeTableau(i, layout.columnList.get(i), mode);
                }
                for (int i = 0; i < layout.rowList.size(); i++) {
                    placeFoundation(i, layout.rowList.get(i), mode);
                }
                placeWaste(layout.gridCells, mode);
                placeStock(layout.cellList, mode);

            }


        };
    }

    private void placeFoundation(int i, CardPile pile, MoveMode mode) {
        float startX, stackY, space;

        if (SolitaireHelper.isPortrait()) {
            float freeSpace = (GameHub.boardRightX - GameHub.topPanelPadding) - boardSize.stepY * 3 - GameHub.sizeMultiplier * 2;

            freeSpace = freeSpace / 2;
            // Portrait spaces columns by the screen's boardWidth, while landscape uses smallerGap.
            // Foundations take the row one card step above the bottom-row offset, and the tableau
            // takes two steps.
            startX = GameHub.boardWidth + boardWidth + i * (boardSize.stepX + boardWidth);
            stackY = GameHub.boardBottomY - (boardSize.stepY + GameHub.sizeMultiplier) - freeSpace;
        } else {
            float freeSpace = GameHub.boardLeftX;
            space = smallerGap();
            freeSpace -= boardSize.stepX * 8 + space * 7;
            startX = freeSpace / 2;

            startX += GameHub.boardWidth + i * (boardSize.stepX + space);
            stackY = GameHub.boardBottomY - (boardSize.stepY + boardHeight) - GameHub.topPanelHeight;
        }
        // Foundations, tableau and cellList all use 0.03 for this last argument, while gridCells
        // uses 0.05.
        pile.placeAll(startX, stackY, mode, 0.03f);
    }

    private void placeWaste(CardPile pile, MoveMode mode) {
        float startX, stackY, space, leftSpace;
        if (SolitaireHelper.isPortrait()) {
            float freeSpace = (GameHub.boardRightX - GameHub.topPanelPadding) - boardSize.stepY * 3 - GameHub.sizeMultiplier * 2;

            freeSpace = freeSpace / 2;
            space = freeSpace / 2;
            if (SolitaireHelper.isOrientationLeft()) {
                // The left and right orientations mirror the pile across the board: one third
                // versus two thirds of boardLeftX.
                startX = GameHub.boardWidth + GameHub.boardLeftX / 3.0f - boardSize.stepX - boardWidth;
            } else {
                startX = GameHub.boardWidth + GameHub.boardLeftX * 2.0f / 3.0f + boardWidth + GameHub.sizeMultiplier;
            }
            stackY = GameHub.boardBottomY - (boardSize.stepY + GameHub.sizeMultiplier) * 3 - freeSpace - space;
        } else {
            space = smallerGap();
            leftSpace = (GameHub.boardLeftX - boardSize.stepX * 8 - space * 7) / 2;
            if (SolitaireHelper.isOrientationLeft()) {
                // In landscape, gridCells sits in column 1 or 6 and cellList in column 2 or 5, so
                // the two piles are always neighbours.
                startX = GameHub.boardWidth + leftSpace + boardSize.stepX + space;
            } else {
                startX = GameHub.boardWidth + leftSpace + (boardSize.stepX + space) * 6;
            }
            stackY = GameHub.boardTopY + boardHeight;

        }

        pile.placeAll(startX, stackY, mode, 0.05f);
    }

    private void placeTableau(int i, CardPile pile, MoveMode mode) {
        float startX, stackY, space;

        if (SolitaireHelper.isPortrait()) {
            float freeSpace = (GameHub.boardRightX - GameHub.topPanelPadding) - boardSize.stepY * 3 - GameHub.sizeMultiplier * 2;

            freeSpace = freeSpace / 2;
            startX = GameHub.boardWidth + boardWidth + i * (boardSize.stepX + boardWidth);
            // Tableau columns use the same x as the foundation with the same index, so column i
            // sits directly below or above foundation i.
            stackY = GameHub.boardBottomY - (boardSize.stepY + GameHub.sizeMultiplier) * 2 - freeSpace;
        } else {
            float freeSpace = GameHub.boardLeftX;
            space = smallerGap();
            freeSpace -= boardSize.stepX * 8 + space * 7;
            startX = freeSpace / 2;

            startX += GameHub.boardWidth + i * (boardSize.stepX + space);
            stackY = GameHub.boardBottomY - (boardSize.stepY + boardHeight) * 2 - GameHub.topPanelHeight;
        }

        pile.placeAll(startX, stackY, mode, 0.03f);
    }

    private void placeStock(CardPile pile, MoveMode mode) {
        float startX, stackY, space, leftSpace;
        if (SolitaireHelper.isPortrait()) {
            float freeSpace = (GameHub.boardRightX - GameHub.topPanelPadding) - boardSize.stepY * 3 - GameHub.sizeMultiplier * 2;

            freeSpace = freeSpace / 2;
            space = freeSpace / 2;
            if (SolitaireHelper.isOrientationLeft()) {
                // The portrait x formulas are those of placeWaste with the orientations swapped,
                // so cellList and gridCells trade sides with the orientation.
                startX = GameHub.boardWidth + GameHub.boardLeftX / 3.0f + boardWidth + GameHub.sizeMultiplier;
            } else {
                startX = GameHub.boardWidth + GameHub.boardLeftX * 2.0f / 3.0f - boardSize.stepX - boardWidth;
            }
            stackY = GameHub.boardBottomY - (boardSize.stepY + GameHub.sizeMultiplier) * 3 - freeSpace - space;
        } else {
            space = smallerGap();
            leftSpace = (GameHub.boardLeftX - boardSize.stepX * 8 - space * 7) / 2;
            if (SolitaireHelper.isOrientationLeft()) {
                startX = GameHub.boardWidth + leftSpace + (boardSize.stepX + space) * 2;
            } else {
                startX = GameHub.boardWidth + leftSpace + (boardSize.stepX + space) * 5;
            }
            stackY = GameHub.boardTopY + boardHeight;
        }

        pile.placeAll(startX, stackY, mode, 0.03f);
    }

    public static void resetInstance() {
        // The next getInstance call will build a fresh screen from its own arguments.
        instance =null;
    }
}
