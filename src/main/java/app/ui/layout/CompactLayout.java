/*
 * Draws a SolitaireGame board for portrait and landscape, each with a left-oriented mirror:
 * rowList as free cells, columnList as fanned tableau columns, markList as the waste fan,
 * gridCells as the stock and cellList as the foundations. setLevelListener installs an anonymous
 * SolitaireGame whose layoutPiles calls the draw methods in that order and whose updateSideBar
 * shows the stock count. Positions come from GameHub board metrics plus boardSize steps; in
 * landscape the left orientation also adds scrollX, which updateBoardScale sets. One shared
 * instance is kept until clearInstance.
 */
package app.ui.layout;

import app.cards.MoveMode;
import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;
import app.menu.GameScreen;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import ui.GameCallback;

/**
 * Board layout for portrait and landscape that places the freecells, tableau, waste, stock
 * and foundations, mirrored when the board is oriented to the left.
 */
public class CompactLayout extends GameScreen {
    /**
     * Shared renderer; once set, getInstance ignores its arguments.
     */
    private static CompactLayout instance;

    private CompactLayout(SpriteBatch batch, ActionCounter level) {
        super(batch, level);
        pendingRefresh = true;
    }

    public static void clearInstance() {
        instance = null;
    }

    /**
     * Returns the singleton renderer,
     * instantiating it on first use for the provided batch and level.
     */
    public static CompactLayout getInstance(SpriteBatch batch, ActionCounter level) {
        // Later calls return the first instance even when given a different batch or level.
        if (instance == null) instance = new CompactLayout(batch, level);
        return instance;
    }

    /**
     * Fans the waste pile: spread in portrait, fixed step in landscape.
     */
    private void drawWaste(CardPile waste, MoveMode mode) {
        if (SolitaireHelper.isPortrait()) {
            float wasteY = GameHub.boardTopY + boardHeight;
            // The waste starts one gap in, or on the left orientation after three gaps and two
            // stepX, which places it after the stock and foundations; ten steps span the width
            // left after three stepX and three gaps.
            float gap = SolitaireHelper.computeHorizontalGap(boardSize, 8, 0.0f);
            float wasteX = SolitaireHelper.isOrientationLeft()
                ? GameHub.boardWidth + gap + gap * 2 + boardSize.stepX * 2 : GameHub.boardWidth + gap;
            float spacing = (GameHub.boardLeftX - boardSize.stepX * 3 - gap * 3) / 10;
            waste.fanRight(wasteX, wasteY, spacing, mode, 0.05f);
        } else {
            float wasteX = SolitaireHelper.isOrientationLeft()
                ? GameHub.boardWidth + boardWidth : GameHub.boardHeight - boardWidth - boardSize.stepX;
            float wasteY = GameHub.boardBottomY - boardSize.stepY - boardHeight;

            // Landscape splits the height left after one stepY and two card heights into nine
            // fixed steps.
            float spacing = GameHub.boardRightX - boardSize.stepY - boardHeight * 2;
            waste.fanDownFixed(wasteX, wasteY, spacing / 9, mode, 0.05f);
        }
    }

    /**
     * Places a freecell, mirrored for left orientation.
     */
    private void drawFreeCell(int slot, CardPile cell, MoveMode mode) {
        float cellX;
        float cellY;
        if (SolitaireHelper.isPortrait()) {
            // Slot s uses the tableau column grid shifted right by half a stepX, and sits two rows
            // of stepY + boardHeight from boardBottomY.
            cellX = GameHub.boardWidth + boardWidth + slot * (boardWidth + boardSize.stepX) + boardSize.stepX / 2.0f;
            cellY = GameHub.boardBottomY - (boardSize.stepY + boardHeight) * 2;
        } else {
            // smallerGap's return value is used as the extra gap between columns. It must match
            // the value drawTableauColumn uses, so cells stay aligned with the columns.
            float columnGap = smallerGap();
            float offset = horizontalOffset(8);
            if (SolitaireHelper.isOrientationLeft()) {
                // Cell s is one grid step further right than column s, with the same stepX +
                // boardWidth and scrollX shift as the tableau, so cell 0 lines up with column 1.
                cellX = GameHub.boardWidth + boardWidth + offset
                    + (slot + 1) * (boardSize.stepX + columnGap) + (boardSize.stepX + boardWidth) + scrollX;
            } else {
                // Same formula as the right-oriented tableau, so cell s lines up with column s.
                cellX = GameHub.boardWidth + boardWidth + offset
                    + slot * (boardSize.stepX + columnGap);
            }
            cellY = GameHub.boardBottomY - boardSize.stepY - boardHeight;
        }
        cell.placeAll(cellX, cellY, mode, 0.05f);
    }

    /**
     * Renders the draw/stock pile near the top, inverting horizontal placement for flipped boards.
     */
    private void drawStock(CardPile stock, MoveMode mode) {
        float startX;
        float stockY = GameHub.boardTopY + boardHeight;
        if (SolitaireHelper.isPortrait()) {
            startX = SolitaireHelper.computeHorizontalGap(boardSize, 8, 0);
            if (SolitaireHelper.isOrientationLeft()) {
                startX = GameHub.boardWidth + startX;
            } else {
                // Mirrored: measured back from boardHeight, one gap plus one stepX from that edge.
                startX = GameHub.boardHeight - startX - boardSize.stepX;
            }
        } else {
            if (SolitaireHelper.isOrientationLeft()) {
                startX = boardWidth + (GameHub.boardWidth + boardWidth + boardSize.stepX);
            } else {
                startX = GameHub.boardHeight - boardWidth * 2 - boardSize.stepX * 2;
            }
        }
        stock.placeAll(startX, stockY, mode, 0.05f);
    }

    /**
     * Fans a tableau column downward; in landscape the columns at the outer edge get a shorter fan.
     */
    private void drawTableauColumn(int column, CardPile pile, MoveMode mode) {
        float fanStartX;
        float fanStartY;
        float fanHeight;
        if (SolitaireHelper.isPortrait()) {
            fanStartX = GameHub.boardWidth + boardWidth
                + column * (boardWidth + boardSize.stepX);
            fanStartY = GameHub.boardBottomY - boardHeight * 3 - boardSize.stepY * 3;
            // Portrait fans start one row of boardHeight + stepY further from boardBottomY than
            // the free cells, and lose four such rows of height.
            fanHeight = GameHub.boardRightX - boardHeight * 4 - boardSize.stepY * 4;
        } else {
            float columnGap = smallerGap();
            float offset = horizontalOffset(8);
            if (SolitaireHelper.isOrientationLeft()) {
                fanStartX = GameHub.boardWidth + boardWidth + offset
                    + column * (boardSize.stepX + columnGap) + (boardSize.stepX + boardWidth) + scrollX;
                fanHeight = GameHub.boardRightX - boardSize.stepY - boardHeight;
                // E.g. column 1 gets boardRightX - 2 × (stepY + boardHeight) while column 2 gets
                // boardRightX - (stepY + boardHeight).
                if (column < 2) {
                    fanHeight = GameHub.boardRightX - boardSize.stepY * 2 - boardHeight * 2;
                }
            } else {
                fanStartX = GameHub.boardWidth + boardWidth + offset
                    + column * (boardSize.stepX + columnGap);
                fanHeight = GameHub.boardRightX - boardSize.stepY - boardHeight;
                if (column > 6) {
                    fanHeight = GameHub.boardRightX - boardSize.stepY * 2 - boardHeight * 2;
                }
            }
            // Landscape fans start one row of stepY + boardHeight past the free cell y.
            fanStartY = GameHub.boardBottomY - boardSize.stepY * 2 - boardHeight * 2;
        }
        pile.fanDownOverlapEven(fanStartX, fanStartY, fanHeight, boardSize.halfStepY, mode, 0.05f);
    }

    /**
     * Places the foundation pile beside the stock, mirrored for left orientation.
     */
    private void drawFoundations(CardPile foundations, MoveMode mode) {
        float startY = GameHub.boardTopY + boardHeight;
        float startX;
        if (SolitaireHelper.isPortrait()) {
            startX = SolitaireHelper.computeHorizontalGap(boardSize, 8, 0.0f);
            if (SolitaireHelper.isOrientationLeft()) {
                // Left: two gaps and one stepX from the edge, right after the stock; right:
                // mirrored, starting one gap and one stepX before the stock's x.
                startX = GameHub.boardWidth + startX + startX + boardSize.stepX;
            } else {
                startX = GameHub.boardHeight - startX - boardSize.stepX * 2 - startX;
            }
        } else {
            if (SolitaireHelper.isOrientationLeft()) {
                startX = GameHub.boardWidth + boardWidth + boardWidth * 2 + boardSize.stepX * 2;
            } else {
                startX = GameHub.boardHeight - boardWidth * 2 - boardSize.stepX * 2 - boardSize.stepX - boardWidth;
            }
        }
        foundations.placeAll(startX, startY, mode, 0.05f);
    }

    /**
     * Positions the board for eight columns.
     */
    @Override
    public void fitBoard() {
        // The eight columns match the 8 passed to horizontalOffset and computeHorizontalGap in the
        // draw methods.
        positionHorizontalOffset(8, GameHub.sizeMultiplier);
    }

    /**
     * Places the side bar at the stock's position.
     */
    @Override
    protected void showSideBar() {
        float xPos;
        // The x formulas repeat drawStock's case by case and barY matches stockY; changing one
        // without the other separates bar and stock.
        if (SolitaireHelper.isPortrait()) {
            xPos = SolitaireHelper.computeHorizontalGap(boardSize, 8, 0.0f);
            if (SolitaireHelper.isOrientationLeft()) {
                xPos = GameHub.boardWidth + xPos;
            } else {
                xPos = GameHub.boardHeight - xPos - boardSize.stepX;
            }
        } else {
            if (SolitaireHelper.isOrientationLeft()) {
                xPos = GameHub.boardWidth + boardWidth + boardSize.stepX + boardWidth;
            } else {
                xPos = GameHub.boardHeight - boardWidth * 2 - boardSize.stepX * 2;
            }
        }
        barX = xPos;
        barY = GameHub.boardTopY + boardHeight;
        super.showSideBar();
    }

    @Override
    public void updateBoardScale(boolean keepViewport) {
        if (SolitaireHelper.isPortrait()) {
            viewportWidth = 9;
            viewportHeight = 6;
        } else {
            viewportWidth = 10;
            viewportHeight = 4;

            // Landscape sets scrollX, which the left-oriented free cell and tableau positions add;
            // portrait leaves scrollX as it was.
            scrollX = GameHub.sizeMultiplier * 2;
        }
        super.updateBoardScale(keepViewport);
    }

    /**
     * Binds the layout's rendering callbacks into the solitaire engine,
     * ensuring every pile type is drawn with the requested motion behavior.
     */
    @Override
    protected void setLevelListener(GameCallback gameListener) {
        board = new SolitaireGame(level, boardSize, gameListener) {
            @Override
            public void refreshOverlays() {
                bringOverlaysToFront();
            }

            @Override
            public void updateSideBar() {
                // Shows the number of entries in gridCells, drawn as the stock, and hides the bar
                // when it is empty.
                setSideBarVisible(layout.gridCells.size() != 0);
                setSideBarText(String.valueOf(layout.gridCells.size()));
            }

            @Override
            public void layoutPiles(MoveMode mode) {
                // Here rowList is drawn as free cells and cellList as the foundations, with
                // markList as the waste.
                int freeCellCount = layout.rowList.size();
                for (int i = 0; i < freeCellCount; i++) {
                    drawFreeCell(i, layout.rowList.get(i), mode);
                }
                int tableauCount = layout.columnList.size();
                for (int i = 0; i < tableauCount; i++) {
                    drawTableauColumn(i, layout.columnList.get(i), mode);
                }
                drawWaste(layout.markList, mode);
                drawStock(layout.gridCells, mode);
                drawFoundations(layout.cellList, mode);
            }
        };
    }
}
