/*
 * Places each card pile of a solitaire board on screen, in portrait or landscape and for left or
 * right orientation. setLevelListener builds a SolitaireGame whose layoutPiles passes the row
 * list, column list, grid cells and cell list to four private helpers. Each helper works out an x
 * and y from the inherited board sizes and GameHub edges, then calls placeAll. The screen is a
 * lazily created singleton; updateBoardScale and showSideBar set their fields before handing over
 * to the superclass.
 */
package app.hud;

import app.cards.MoveMode;
import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;
import app.menu.GameScreen;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import ui.GameCallback;

public class ToolbarLayout extends GameScreen {
    /**
     * Shared screen: getInstance creates it when this is null, and resetInstance sets it back to
     * null.
     */
    private static ToolbarLayout instance;

    private ToolbarLayout(SpriteBatch atlas, ActionCounter counter) {
        super(atlas, counter);
        pendingRefresh = true;
    }

    /**
     * The batch and counter are used only when a new instance is built; later calls return the
     * existing screen and ignore their arguments.
     */
    public static ToolbarLayout getInstance(SpriteBatch atlas, ActionCounter counter) {
        if (instance == null) {
            instance = new ToolbarLayout(atlas, counter);
        }
        return instance;
    }

    // Foundations: two columns of four rows.
    private void layoutItems(int i, CardPile pile, MoveMode mode) {
        float x;
        float y;
        if (SolitaireHelper.isPortrait()) {
            y = GameHub.boardBottomY - (i % 4 + 1) * (boardSize.stepY + boardHeight);
            if (i < 4) {
                x = GameHub.boardWidth + boardWidth;
            } else {
                x = GameHub.boardHeight - boardWidth - boardSize.stepX;
            }
        } else {
            y = GameHub.boardBottomY - boardHeight - boardSize.stepY - (i % 4) * (boardSize.stepY + boardHeight);
            // Orientation-left moves both foundation columns two column pitches (boardWidth +
            // stepX) to the right.
            float offset = SolitaireHelper.isOrientationLeft() ? 2f : 0f;
            if (i < 4) {
                x = GameHub.boardWidth + boardWidth + offset * (boardWidth + boardSize.stepX);
            } else {
                x = GameHub.boardWidth + boardWidth + (offset + 4f) * (boardWidth + boardSize.stepX);
            }
        }
        pile.placeAll(x, y, mode, 0.05f);
    }

    /**
     * The y is the same in every case. Landscape-right puts the pile one further boardWidth in
     * from the edge used in portrait-right.
     */
    private void layoutCorner(CardPile pile, MoveMode mode) {
        float x;
        if (SolitaireHelper.isPortrait()) {
            if (!SolitaireHelper.isOrientationLeft()) {
                x = GameHub.boardHeight - boardWidth - boardSize.stepX;
            } else {
                x = GameHub.boardWidth + boardWidth;
            }
        } else {
            if (!SolitaireHelper.isOrientationLeft()) {
                x = GameHub.boardHeight - boardWidth - boardSize.stepX - boardWidth;
            } else {
                x = GameHub.boardWidth + boardWidth;
            }
        }
        pile.placeAll(x, GameHub.boardTopY + boardHeight, mode, 0.05f);
    }

    // Tableau piles are arranged in a 3x3 grid.
    private void layoutSlots(int i, CardPile pile, MoveMode mode) {
        float x;
        float y;
        if (SolitaireHelper.isPortrait()) {
            if (i == 0) {
                x = GameHub.boardWidth + 2f * boardWidth + boardSize.stepX;
                y = GameHub.boardBottomY - 7f * boardSize.stepY / 2f - GameHub.sizeMultiplier * 3f;
            } else if (i == 1) {
                x = GameHub.boardWidth + 2f * boardWidth + boardSize.stepX;
                y = GameHub.boardBottomY - 5f * boardSize.stepY / 2f - GameHub.sizeMultiplier * 2f;
            } else if (i == 2) {
                x = GameHub.boardWidth + 2f * boardWidth + boardSize.stepX;
                y = GameHub.boardBottomY - 3f * boardSize.stepY / 2f - GameHub.sizeMultiplier;
            } else if (i == 3) {
                x = GameHub.boardWidth + 3f * boardWidth + 2f * boardSize.stepX;
                y = GameHub.boardBottomY - 7f * boardSize.stepY / 2f - GameHub.sizeMultiplier * 3f;
            } else if (i == 4) {
                x = GameHub.boardWidth + 3f * boardWidth + 2f * boardSize.stepX;
                y = GameHub.boardBottomY - 5f * boardSize.stepY / 2f - GameHub.sizeMultiplier * 2f;
            } else if (i == 5) {
                x = GameHub.boardWidth + 3f * boardWidth + 2f * boardSize.stepX;
                y = GameHub.boardBottomY - 3f * boardSize.stepY / 2f - GameHub.sizeMultiplier;
            } else if (i == 6) {
                x = GameHub.boardWidth + 4f * boardWidth + 3f * boardSize.stepX;
                y = GameHub.boardBottomY - 7f * boardSize.stepY / 2f - GameHub.sizeMultiplier * 3f;
            } else if (i == 7) {
                x = GameHub.boardWidth + 4f * boardWidth + 3f * boardSize.stepX;
                y = GameHub.boardBottomY - 5f * boardSize.stepY / 2f - GameHub.sizeMultiplier * 2f;
            } else {
                x = GameHub.boardWidth + 4f * boardWidth + 3f * boardSize.stepX;
                y = GameHub.boardBottomY - 3f * boardSize.stepY / 2f - GameHub.sizeMultiplier;
            }
        } else {
            // Middle-row y for landscape. Rows with i % 3 == 0 subtract stepY + sizeMultiplier
            // from it and rows with i % 3 == 2 add the same amount.
            y = GameHub.boardTopY + 0.5f * (GameHub.boardRightX - boardSize.stepY);
            // The grid's first column starts 3 column pitches in for orientation-left and 1 pitch
            // in otherwise; i / 3 adds 0, 1 or 2 more.
            float offset = SolitaireHelper.isOrientationLeft() ? 3f : 1f;
            if (i == 0) {
                x = GameHub.boardWidth + boardWidth + offset * (boardWidth + boardSize.stepX);
                y = y - boardSize.stepY - GameHub.sizeMultiplier;
            } else if (i == 1) {
                x = GameHub.boardWidth + boardWidth + offset * (boardWidth + boardSize.stepX);
            } else if (i == 2) {
                x = GameHub.boardWidth + boardWidth + offset * (boardWidth + boardSize.stepX);
                y = y + boardSize.stepY + GameHub.sizeMultiplier;
            } else if (i == 3) {
                x = GameHub.boardWidth + boardWidth + (offset + 1f) * (boardWidth + boardSize.stepX);
                y = y - boardSize.stepY - GameHub.sizeMultiplier;
            } else if (i == 4) {
                x = GameHub.boardWidth + boardWidth + (offset + 1f) * (boardWidth + boardSize.stepX);
            } else if (i == 5) {
                x = GameHub.boardWidth + boardWidth + (offset + 1f) * (boardWidth + boardSize.stepX);
                y = y + boardSize.stepY + GameHub.sizeMultiplier;
            } else if (i == 6) {
                x = GameHub.boardWidth + boardWidth + (offset + 2f) * (boardWidth + boardSize.stepX);
                y = y - boardSize.stepY - GameHub.sizeMultiplier;
            } else if (i == 7) {
                x = GameHub.boardWidth + boardWidth + (offset + 2f) * (boardWidth + boardSize.stepX);
            } else {
                x = GameHub.boardWidth + boardWidth + (offset + 2f) * (boardWidth + boardSize.stepX);
                y = y + boardSize.stepY + GameHub.sizeMultiplier;
            }
        }
        pile.placeAll(x, y, mode, 0.05f);
    }

    /**
     * In landscape, x equals layoutCorner's x and y is boardHeight + stepY above it, so this pile
     * sits over the corner pile. In portrait it shares the corner's y and sits one column pitch
     * nearer the centre.
     */
    private void layoutFooter(CardPile pile, MoveMode mode) {
        float x;
        float y;
        if (SolitaireHelper.isPortrait()) {
            if (SolitaireHelper.isOrientationLeft()) {
                x = GameHub.boardWidth + boardWidth + boardWidth + boardSize.stepX;
            } else {
                x = GameHub.boardHeight - (boardWidth + boardWidth + 2f * boardSize.stepX);
            }
            y = boardHeight + GameHub.boardTopY;
        } else {
            if (SolitaireHelper.isOrientationLeft()) {
                x = GameHub.boardWidth + boardWidth;
            } else {
                x = GameHub.boardHeight - boardWidth - boardSize.stepX - boardWidth;
            }
            y = GameHub.boardTopY + 2f * boardHeight + boardSize.stepY;
        }
        pile.placeAll(x, y, mode, 0.05f);
    }

    /**
     * Makes the next getInstance call build a new screen with fresh arguments.
     */
    public static void resetInstance() {
        instance = null;
    }

    @Override
    public void fitBoard() {
        positionHorizontal(6);
    }

    @Override
    protected void showSideBar() {
        if (SolitaireHelper.isPortrait()) {
            if (SolitaireHelper.isOrientationLeft()) {
                barX = GameHub.boardWidth + boardWidth;
            } else {
                barX = GameHub.boardHeight - boardWidth - boardSize.stepX;
            }
        } else {
            if (SolitaireHelper.isOrientationLeft()) {
                barX = GameHub.boardWidth + boardWidth;
            } else {
                barX = GameHub.boardHeight - boardWidth - boardSize.stepX - boardWidth;
            }
        }
        barY = boardHeight + GameHub.boardTopY;
        super.showSideBar();
    }

    @Override
    public void updateBoardScale(boolean instant) {
        // Portrait uses a 5 by 5 viewport and landscape a 7 by 4 one, both set before delegating.
        if (SolitaireHelper.isPortrait()) {
            viewportWidth = 5;
            viewportHeight = 5;
        } else {
            viewportWidth = 7;
            viewportHeight = 4;
        }
        super.updateBoardScale(instant);
    }

    @Override
    protected void setLevelListener(GameCallback listener) {
        // Each call replaces board with a new game whose overridden hooks call back into this
        // screen's helpers.
        board = new SolitaireGame(level, boardSize, listener) {
            @Override
            public void refreshOverlays() {
                bringOverlaysToFront();
            }

            @Override
            public void updateSideBar() {
                setSideBarVisible(true);
                // The text shows grid-cell count minus one, then recycleCount. For example, 11
                // cells and 2 recycles give "10/2".
                setSideBarText((layout.gridCells.size() - 1) + "/" + recycleCount);
            }

            @Override
            public void layoutPiles(MoveMode mode) {
                // The index passed to each helper is the pile's position in its list, and the
                // helpers turn that index into a row and column.
                for (int i = 0; i < layout.rowList.size(); i++) {
                    layoutItems(i, layout.rowList.get(i), mode);
                }
                for (int i = 0; i < layout.columnList.size(); i++) {
                    layoutSlots(i, layout.columnList.get(i), mode);
                }
                // The corner and footer piles are single piles, so each is placed once without an
                // index.
                layoutCorner(layout.gridCells, mode);
                layoutFooter(layout.cellList, mode);
            }
        };
    }
}
