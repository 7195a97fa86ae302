/*
 * Positions a four-wide grid of tableau piles, the tileList pile that receives removed pairs, the
 * gridCells reserve and the side bar, for portrait and both landscape orientations. Board metrics
 * come from GameHub and from the inherited board fields. One screen is kept and reused until
 * resetInstance clears it. setLevelListener creates the table logic as an anonymous
 * SolitaireTableScreen whose layoutPiles calls back into the three private layout methods here and
 * whose updateSideBar shows the size of gridCells. In portrait every method derives the same
 * horizontal margin from four card steps and three gaps.
 */
package app.solitaire25;

import app.cards.MoveMode;

import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;

import app.menu.GameScreen;

import ui.GameCallback;

public class SolitaireGameScreen extends GameScreen {
    /**
     * Shared screen, reused across getInstance calls until resetInstance sets it back to null.
     */
    private static SolitaireGameScreen instance;

    private SolitaireGameScreen(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, ActionCounter mode) {
        super(batch, mode);
        pendingRefresh = true;
    }

    /**
     * After this, the next getInstance builds a new screen from the arguments it is given.
     */
    public static void resetInstance() {
        instance = null;
    }

    /**
     * Only the first call after a reset uses batch and mode; later calls get the existing screen
     * with its original ones.
     */
    public static SolitaireGameScreen getInstance(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, ActionCounter mode) {
        if (instance == null) {
            instance = new SolitaireGameScreen(batch, mode);
        }
        return instance;
    }

    @Override
    public void fitBoard() {
        // Lays the board out with horizontal offset zero whatever the orientation.
        positionHorizontal(0);
    }

    @Override
    protected void showSideBar() {
        // The bar gets exactly the position that layoutWaste gives the gridCells pile, so the
        // count shown by updateSideBar is placed at that pile.
        if (SolitaireHelper.isPortrait()) {
            float gap = smallerGap();
            float totalGap = GameHub.boardLeftX - boardSize.stepX * 4;
            float usedGap = gap * 3f;
            // Half of the width left after four card steps and three gaps; e.g. boardLeftX 500,
            // stepX 100 and gap 10 give (100 - 30) / 2 = 35.
            float lin2 = (totalGap - usedGap) / 2f;
            barX = GameHub.boardHeight - boardSize.stepX - lin2;
            barY = boardHeight + GameHub.boardTopY;
        } else {
            // Left orientation puts the bar one sizeMultiplier right of GameHub.boardWidth, the
            // other orientation one step plus sizeMultiplier left of GameHub.boardHeight; both use
            // the same y.
            if (SolitaireHelper.isOrientationLeft()) {
                barX = GameHub.boardWidth + GameHub.sizeMultiplier;
                barY = GameHub.boardBottomY - boardHeight - boardSize.stepY;
            } else {
                barX = GameHub.boardHeight - boardSize.stepX - GameHub.sizeMultiplier;
                barY = GameHub.boardBottomY - boardHeight - boardSize.stepY;
            }
        }
        super.showSideBar();
    }

    @Override
    public void updateBoardScale(boolean instant) {
        // Portrait frames a 4 by 5 view and landscape a 6 by 4 one; both are set before the
        // inherited updateBoardScale is called.
        if (SolitaireHelper.isPortrait()) {
            viewportWidth = 4;
            viewportHeight = 5;
        } else {
            viewportWidth = 6;
            viewportHeight = 4;
        }
        super.updateBoardScale(instant);
    }

    @Override
    protected void setLevelListener(GameCallback listener) {
        // Builds the table logic bound to this screen's level and spacing; the anonymous overrides
        // hand layout and side bar updates back to this screen.
        board = new SolitaireTableScreen(level, boardSize, listener) {
            @Override
            public void refreshOverlays() {
                bringOverlaysToFront();
            }

            @Override
            public void updateSideBar() {
                // The bar is hidden once gridCells is empty and otherwise shows how many cards it
                // holds, e.g. 36 right after the first deal step.
                setSideBarVisible(layout.gridCells.size() != 0);
                setSideBarText(String.valueOf(layout.gridCells.size()));
            }

            @Override
            public void layoutPiles(MoveMode m) {
                // Lays out tileList, then gridCells, then each columnList pile by its index, which
                // fixes its grid cell.
                layoutTopRow(layout.tileList, m);
                layoutWaste(layout.gridCells, m);
                for (int i = 0; i < layout.columnList.size(); i++) {
                    layoutTableauCard(i, layout.columnList.get(i), m);
                }
            }
        };
    }

    /**
     * Places tileList; its y is boardTopY plus boardHeight in every orientation, only the roles of
     * bw and bh swap.
     */
    private void layoutTopRow(CardPile pile, MoveMode mode) {
        float startX;
        float bw;
        float bh;
        if (SolitaireHelper.isPortrait()) {
            float space = smallerGap();
            float totalGap = GameHub.boardLeftX - boardSize.stepX * 4;
            float usedGap = space * 3f;
            float lin2 = (totalGap - usedGap) / 2f;
            // Portrait x is the left edge of the tableau grid, the same GameHub.boardWidth plus
            // margin that pile 0 gets in layoutTableauCard.
            startX = GameHub.boardWidth + lin2;
            bw = boardHeight;
            bh = GameHub.boardTopY;
        } else {
            if (SolitaireHelper.isOrientationLeft()) {
                // Landscape x matches the gridCells and side bar x of the same orientation.
                startX = GameHub.boardWidth + GameHub.sizeMultiplier;
                bw = GameHub.boardTopY;
                bh = boardHeight;
            } else {
                startX = GameHub.boardHeight - boardSize.stepX - GameHub.sizeMultiplier;
                bw = GameHub.boardTopY;
                bh = boardHeight;
            }
        }
        float y = bw + bh;
        pile.placeAll(startX, y, mode, 0.05f);
    }

    private void layoutWaste(CardPile pile, MoveMode mode) {
        float startX;
        float startY;
        if (SolitaireHelper.isPortrait()) {
            float space = smallerGap();
            float totalGap = GameHub.boardLeftX - boardSize.stepX * 4;
            float usedGap = space * 3f;
            float lin2 = (totalGap - usedGap) / 2f;
            // Portrait x is measured back from GameHub.boardHeight by one card step and the same
            // margin.
            startX = GameHub.boardHeight - boardSize.stepX - lin2;
            startY = boardHeight + GameHub.boardTopY;
        } else {
            if (SolitaireHelper.isOrientationLeft()) {
                startX = GameHub.boardWidth + GameHub.sizeMultiplier;
                startY = GameHub.boardBottomY - boardHeight - boardSize.stepY;
            } else {
                startX = GameHub.boardHeight - boardSize.stepX - GameHub.sizeMultiplier;
                startY = GameHub.boardBottomY - boardHeight - boardSize.stepY;
            }
        }
        pile.placeAll(startX, startY, mode, 0.05f);
    }

    // Piles are laid out in a grid four wide.
    private void layoutTableauCard(int index, CardPile pile, MoveMode mode) {
        if (SolitaireHelper.isPortrait()) {
            float space = smallerGap();
            float totalGap = GameHub.boardLeftX - boardSize.stepX * 4;
            float usedSpace = space * 3f;
            float lin2 = (totalGap - usedSpace) / 2f;
            // e.g. index 6 gives x = boardWidth + lin2 + 2 * (stepX + space) and y = boardBottomY
            // - 2 * (stepY + space); row 0 sits one step below boardBottomY and each later row one
            // step lower in y.
            float x = GameHub.boardWidth + lin2 + index % 4 * (boardSize.stepX + space);
            float y = GameHub.boardBottomY - (index / 4 + 1) * (boardSize.stepY + space);
            pile.placeAll(x, y, mode, 0.05f);
        } else {
            float space = smallerGap();
            float totalWidth = horizontalOffset(3);
            int row = index / 4;
            // Landscape columns start right of horizontalOffset(3) and are spaced by stepX +
            // space; rows are spaced by stepY + boardHeight rather than by the gap, e.g. row 2
            // sits 2 * (stepY + boardHeight) below row 0.
            float startX = GameHub.boardWidth + boardWidth + totalWidth
                    + index % 4 * (boardSize.stepX + space) + boardSize.stepX + boardWidth;
            float startY = GameHub.boardBottomY - boardSize.stepY - boardHeight - row * (boardSize.stepY + boardHeight);
            pile.placeAll(startX, startY, mode, 0.05f);
        }
    }
}
