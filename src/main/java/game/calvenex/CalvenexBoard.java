/*
 * Places the piles of a CalvenexGame: sixteen columns in a ring, the rowList piles inside it, and
 * the stock and waste beside the ring. layoutPiles, in the anonymous game built by
 * setLevelListener, calls placeRow, placeColumn, placeStock and placeWaste. Each of these computes
 * its x and y from board measures alone. Portrait adds the margins from verticalOffset(3) and
 * horizontalOffset(5), while landscape moves the ring and the inner grid one step right in
 * left-handed play. The side bar sits on the stock and shows its count and the recycles left.
 */
package game.calvenex;

import app.cards.MoveMode;

import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;

import app.menu.GameScreen;

import ui.GameCallback;

/**
 * Lays out and animates the piles of this solitaire variant.
 */
public class CalvenexBoard extends GameScreen {

    /**
     * One shared screen. After it exists, getInstance ignores its arguments until resetInstance
     * clears it.
     */
    private static CalvenexBoard instance;

    public static CalvenexBoard getInstance(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, ActionCounter lib) {
        if (instance == null) {
            instance = new CalvenexBoard(batch, lib);
        }
        return instance;
    }

    private CalvenexBoard(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, ActionCounter lib) {
        super(batch, lib);
        pendingRefresh = true;
    }

    /**
     * Rows sit four to a line. row % 4 gives steps 1 to 4 across, and row / 4 picks the line:
     * steps 3 and 4 down in portrait, 2 and 3 in landscape. This puts them inside the column ring.
     */
    private void placeRow(int row, CardPile pile, MoveMode mode) {
        float x, y;
        if (SolitaireHelper.isPortrait()) {
            float d = smallerGap();
            // placeColumn uses the same h and w margins, so the rows line up with the ring.
            float h = verticalOffset(3);
            float w = horizontalOffset(5);
            int i = row / 4;
            // Example, portrait row 5: row % 4 = 1 gives 2 steps across, and row / 4 = 1 gives 4
            // steps down. The row is then raised by half a stepY, as the ring is.
            x = GameHub.boardWidth + boardWidth + w + (1f + row % 4) * (boardSize.stepX + d);
            y = GameHub.boardBottomY - h - (i + 3) * (boardSize.stepY + d)
                    + boardSize.stepY / 2f;
        } else {
            float d = smallerGap();
            float width = horizontalOffset(5);
            // In left orientation the whole grid shifts one step right.
            float a = SolitaireHelper.isOrientationLeft() ? 1.0f : 0.0f;
            x = GameHub.boardWidth + boardWidth + width
                    + (a + 1f + row % 4) * (boardSize.stepX + d);
            // In landscape, rows 0 to 3 sit 2 steps down and rows 4 to 7 sit 3 steps down, between
            // the ring's top at 1 and its bottom at 4.
            y = GameHub.boardBottomY - (row / 4 + 2f) * (boardSize.stepY + d);
        }
        float duration = 0.05f;
        pile.placeAll(x, y, mode, duration);
    }

    /**
     * Uses the same x and y as the side bar in showSideBar, so the stock count sits at the stock.
     */
    private void placeStock(CardPile pile, MoveMode mode) {
        // The stock's y is boardHeight above boardTopY in both orientations.
        float y = GameHub.boardTopY + boardHeight;
        float x;
        if (SolitaireHelper.isOrientationLeft()) {
            x = GameHub.boardWidth + boardWidth;
        } else {
            // Right-handed play puts the stock stepX + boardWidth left of GameHub.boardHeight.
            x = GameHub.boardHeight - boardWidth - boardSize.stepX;
        }
        pile.placeAll(x, y, mode, 0.1f);
    }

    /**
     * The 16 columns form a clockwise ring. Columns 0 to 3 run along the top at steps 1 to 4, and
     * 4 to 7 run down the right side at step 5. Columns 8 to 11 run back along the bottom at steps
     * 4 to 1. Columns 12 to 15 run up the left side at step 0. In portrait, column 12 is 5 steps
     * down and column 15 is 2 steps down.
     */
    private void placeColumn(int column, CardPile pile, MoveMode mode) {
        float x, y;
        if (SolitaireHelper.isPortrait()) {
            float d = smallerGap();
            float h = verticalOffset(3);
            float w = horizontalOffset(5);
            // Portrait examples: column 2 is 3 steps across and 2 down. Column 6 is at step 5
            // across and 6 - 2 = 4 down. Column 10 is 12 - 10 = 2 across and 5 down. Column 13 is
            // 17 - 13 = 4 down. Column 4 shares the top row's y and column 12 the bottom row's, so
            // those two fill corners.
            if (column < 4) {
                x = GameHub.boardWidth + boardWidth + w
                        + (column + 1) * (boardSize.stepX + d);
                y = GameHub.boardBottomY - h
                        - 2f * (boardSize.stepY + d)
                        + boardSize.stepY / 2f;
            } else if (column < 8) {
                x = GameHub.boardWidth + boardWidth + w
                        + 5f * (boardSize.stepX + d);
                y = GameHub.boardBottomY - h
                        - (column - 2) * (boardSize.stepY + d)
                        + boardSize.stepY / 2f;
            } else if (column >= 12) {
                x = GameHub.boardWidth + boardWidth + w;
                y = GameHub.boardBottomY - h - (17 - column)
                        * (boardSize.stepY + d) + boardSize.stepY / 2f;
            } else {
                x = GameHub.boardWidth + boardWidth + w
                        + (12 - column) * (boardSize.stepX + d);
                y = GameHub.boardBottomY - h
                        - 5f * (boardSize.stepY + d)
                        + boardSize.stepY / 2f;
            }
        } else {
            float d = smallerGap();
            float width = horizontalOffset(5);
            float a = SolitaireHelper.isOrientationLeft() ? 1.0f : 0.0f;
            // In the landscape ring the top row is one step down and the bottom row four steps
            // down. Column 4 is at 4 - 3 = 1 down and column 12 at 16 - 12 = 4 down, which fills
            // the top-right and bottom-left corners. a moves every x one step right in left-handed
            // play.
            if (column < 4) {
                x = GameHub.boardWidth + boardWidth + width
                        + (column + a + 1f) * (boardSize.stepX + d);
                y = GameHub.boardBottomY - boardSize.stepY - d;
            } else if (column < 8) {
                x = GameHub.boardWidth + boardWidth + width
                        + (5f + a) * (boardSize.stepX + d);
                y = GameHub.boardBottomY - (column - 3) * (boardSize.stepY + d);
            } else if (column < 12) {
                x = GameHub.boardWidth + boardWidth + width
                        + (12 - column + a) * (boardSize.stepX + d);
                y = GameHub.boardBottomY - (4f) * (boardSize.stepY + d);
            } else {
                x = GameHub.boardWidth + boardWidth + width
                        + a * (boardSize.stepX + d);
                y = GameHub.boardBottomY - (16 - column) * (boardSize.stepY + d);
            }
        }
        float duration = 0.05f;
        pile.placeAll(x, y, mode, duration);
    }

    /**
     * Portrait keeps the stock's y and moves boardWidth + stepX further inward. Landscape keeps
     * the stock's x and moves boardHeight + stepY in y.
     */
    private void placeWaste(CardPile pile, MoveMode mode) {
        float x, y;
        if (SolitaireHelper.isPortrait()) {
            if (SolitaireHelper.isOrientationLeft()) {
                x = GameHub.boardWidth + 2f * boardWidth + boardSize.stepX;
            } else {
                x = GameHub.boardHeight - 2 * boardSize.stepX
                        - 2f * boardWidth;
            }
            y = GameHub.boardTopY + boardHeight;
        } else {
            if (SolitaireHelper.isOrientationLeft()) {
                x = GameHub.boardWidth + boardWidth;
            } else {
                x = GameHub.boardHeight - boardWidth - boardSize.stepX;
            }
            y = GameHub.boardTopY + 2f * boardHeight + boardSize.stepY;
        }
        pile.placeAll(x, y, mode, 0.1f);
    }

    public static void resetInstance() {
        instance = null;
    }

    @Override
    public void fitBoard() {
        positionHorizontal(6);
    }

    @Override
    protected void showSideBar() {
        if (SolitaireHelper.isOrientationLeft()) {
            // Must match placeStock so the label stays on the stock.
            barX = GameHub.boardWidth + boardWidth;
        } else {
            barX = GameHub.boardHeight - boardWidth - boardSize.stepX;
        }
        // Matches placeStock's y in both orientations.
        barY = GameHub.boardTopY + boardHeight;
        super.showSideBar();
    }

    @Override
    public void updateBoardScale(boolean animate) {
        if (SolitaireHelper.isPortrait()) {
            viewportWidth = 6;
            viewportHeight = 6;
            // Only portrait sets scrollY; landscape leaves it at the last value set.
            scrollY = 4 * GameHub.sizeMultiplier;
        } else {
            viewportWidth = 7;
            viewportHeight = 4;
        }
        super.updateBoardScale(animate);
    }

    @Override
    protected void setLevelListener(GameCallback callback) {
        board = new CalvenexGame(level, boardSize, callback) {
            @Override
            public void refreshOverlays() {
                // CalvenexBoard.this reaches the screen's members from inside the anonymous game
                // subclass.
                CalvenexBoard.this.bringOverlaysToFront();
            }

            @Override
            public void updateSideBar() {
                CalvenexBoard.this.setSideBarVisible(true);
                // One is subtracted so the stock's slot is not counted, matching the size-1 tests
                // for an empty stock. For example, 25 entries with one recycle left shows "24/1".
                int a = layout.gridCells.size() - 1;
                CalvenexBoard.this.setSideBarText(a + "/" + recycleCount);
            }

            @Override
            public void layoutPiles(MoveMode moveMode) {
                // gridCells is placed as the stock and cellList as the waste.
                for (int i = 0; i < layout.rowList.size(); i++) {
                    CalvenexBoard.this.placeRow(i, layout.rowList.get(i), moveMode);
                }
                for (int i = 0; i < layout.columnList.size(); i++) {
                    CalvenexBoard.this.placeColumn(i, layout.columnList.get(i), moveMode);
                }
                CalvenexBoard.this.placeStock(layout.gridCells, moveMode);
                // placeWaste works out its own x and y instead of using the stock's, so placeStock
                // and placeWaste must change together to keep the two piles next to each other.
                CalvenexBoard.this.placeWaste(layout.cellList, moveMode);
            }
        };
    }
}
