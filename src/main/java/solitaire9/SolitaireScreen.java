/*
 * Draws the Solitaire (9) board through a single shared screen that creates an anonymous
 * SolitaireGame, whose layoutPiles positions the foundations, the tableau columns and the reserve.
 * Each draw method works out an x and a y from GameHub measurements and boardSize steps, branching
 * on portrait versus landscape and on left versus other orientations, then hands the pile to
 * fanDownOverlap or placeAll. updateBoardScale sets the grid to 7 or 9 columns by 4 rows before
 * the base scaling runs.
 */
package solitaire9;

import app.cards.MoveMode;

import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;

import app.menu.GameScreen;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import ui.GameCallback;

/**
 * Solitaire (9)
 */
public class SolitaireScreen extends GameScreen {
    /**
     * Private, so instances come only from getInstance.
     */
    private SolitaireScreen(SpriteBatch canvas, ActionCounter counter) {
        super(canvas, counter);
    }

    /**
     * Shared instance, built lazily by getInstance and dropped by releaseInstance.
     */
    private static SolitaireScreen gameArea;

    /**
     * Columns 0-6 form an upper row and columns 7-12 a lower row. In portrait the lower row sits
     * shiftY below the upper one, where shiftY is half of boardRightX less stepY and
     * sizeMultiplier. With left orientation the lower row uses index - 6, so column 7 lands in
     * slot 1 rather than slot 0.
     */
    private void drawTableauPile(int index, CardPile pile, MoveMode mode) {
        float pileX = 0;
        float pileY = 0;
        float shiftY = 0;

        if (SolitaireHelper.isPortrait()) {
            // Upper section
            if (index < 7) {
                pileX = GameHub.boardWidth + boardWidth + index * (boardSize.stepX + boardWidth);
                pileY = GameHub.boardBottomY - boardSize.stepY * 2 - GameHub.sizeMultiplier * 2;
            }
            // Lower section
            else {
                if (SolitaireHelper.isOrientationLeft()) {
                    pileX = GameHub.boardWidth + boardWidth + (index - 6) * (boardSize.stepX + boardWidth);
                } else {
                    pileX = GameHub.boardWidth + boardWidth + (index - 7) * (boardSize.stepX + boardWidth);
                }
                pileY = GameHub.boardBottomY - boardSize.stepY * 2 - GameHub.sizeMultiplier * 2
                        - (GameHub.boardRightX - boardSize.stepY - GameHub.sizeMultiplier) / 2.0f;
            }
            shiftY = (GameHub.boardRightX - boardSize.stepY - GameHub.sizeMultiplier) / 2.0f;
            pile.fanDownOverlap(pileX, pileY, shiftY, boardSize.halfStepY, mode, 0.03f);
        } else {
            // In landscape the columns are spaced by smallerGap and the lower row drops by half of
            // boardRightX. Outside left orientation every column moves right by two steps of stepX
            // + boardWidth, and shiftY is reduced by twice paddingY.
            float spacingX = smallerGap();
            float paddingY = Math.min(GameHub.sizeMultiplier, spacingX);

            float paddingX = horizontalOffset(6);
            if (SolitaireHelper.isOrientationLeft()) {
                if (index < 7) {
                    pileX = GameHub.boardWidth + boardWidth + paddingX + index * (boardSize.stepX + spacingX);
                    pileY = GameHub.boardBottomY - boardSize.stepY - paddingY;
                } else {
                    pileX = GameHub.boardWidth + boardWidth + paddingX + (index - 6) * (boardSize.stepX + spacingX);
                    pileY = GameHub.boardBottomY - boardSize.stepY - paddingY - GameHub.boardRightX / 2.0f;
                }
            } else {
                if (index < 7) {
                    pileX = GameHub.boardWidth + boardWidth + paddingX + index * (boardSize.stepX + spacingX)
                            + (boardSize.stepX + boardWidth) * 2;
                    pileY = GameHub.boardBottomY - boardSize.stepY - paddingY;
                } else {
                    pileX = GameHub.boardWidth + boardWidth + paddingX + (index - 7) * (boardSize.stepX + spacingX)
                            + (boardSize.stepX + boardWidth) * 2;
                    pileY = GameHub.boardBottomY - boardSize.stepY - paddingY - GameHub.boardRightX / 2.0f;
                }
            }
            shiftY = GameHub.boardRightX / 2.0f - paddingY * 2;
            pile.fanDownOverlap(pileX, pileY, shiftY, boardSize.halfStepY, mode, 0.03f);
        }
    }

    /**
     * Drops the shared instance, so the next getInstance builds a fresh screen from its arguments.
     */
    public static void releaseInstance() {
        gameArea = null;
    }

    /**
     * Later calls return the existing screen and ignore the canvas and counter passed in.
     */
    public static SolitaireScreen getInstance(SpriteBatch canvas, ActionCounter counter) {
        if (gameArea == null) {
            gameArea = new SolitaireScreen(canvas, counter);
        }
        return gameArea;
    }

    /**
     * Portrait puts the foundations in a row at the top, starting three column steps in with left
     * orientation. Landscape stacks them vertically one step of stepY + boardHeight apart, so
     * foundation 2 sits three steps below boardBottomY, at the left edge or eight column steps
     * over with left orientation.
     */
    private void drawFoundationPile(int index, CardPile pile, MoveMode mode) {
        float pileX = 0;
        float pileY = 0;

        if (SolitaireHelper.isPortrait()) {
            if (SolitaireHelper.isOrientationLeft()) {
                pileX = GameHub.boardWidth + boardWidth + (index + 3) * (boardSize.stepX + boardWidth);
            } else {
                pileX = GameHub.boardWidth + boardWidth + index * (boardSize.stepX + boardWidth);
            }
            pileY = GameHub.boardBottomY - GameHub.sizeMultiplier - boardSize.stepY;
        } else {
            if (SolitaireHelper.isOrientationLeft()) {
                pileX = GameHub.boardWidth + boardWidth + (boardWidth + boardSize.stepX) * 8;
            } else {
                pileX = GameHub.boardWidth + boardWidth;
            }
            pileY = GameHub.boardBottomY - ((index + 1) * (boardSize.stepY + boardHeight));
        }
        pile.placeAll(pileX, pileY, mode, 0.1f);
    }

    /**
     * Places the reserve at the left edge with left orientation and at the right edge otherwise.
     * In portrait it shares the foundations' y; in landscape its y is boardTopY plus
     * sizeMultiplier.
     */
    private void drawWastePile(CardPile pile, MoveMode mode) {
        float pileX = 0;
        float pileY = 0;

        if (SolitaireHelper.isPortrait()) {
            if (SolitaireHelper.isOrientationLeft()) {
                pileX = GameHub.boardWidth + boardWidth;
            } else {
                pileX = GameHub.boardHeight - boardWidth - boardSize.stepX;
            }
            pileY = GameHub.boardBottomY - boardSize.stepY - GameHub.sizeMultiplier;
        } else {
            if (SolitaireHelper.isOrientationLeft()) {
                pileX = GameHub.boardWidth + boardWidth;
            } else {
                pileX = GameHub.boardHeight - boardWidth - boardSize.stepX;
            }
            pileY = GameHub.boardTopY + GameHub.sizeMultiplier;
        }
        pile.placeAll(pileX, pileY, mode, 0.03f);
    }

    @Override
    public void fitBoard() {
        // Apply horizontal padding
        float paddingX = horizontalOffset(6) / 2.0f;
        positionHorizontalOffset(1, paddingX);
    }

    @Override
    public void updateBoardScale(boolean phoneMode) {
        // Place rows and columns
        if (SolitaireHelper.isPortrait()) {
            // Portrait fits 7 columns per row and landscape 9; both sizes are assigned before
            // super.updateBoardScale runs.
            viewportWidth = 7;
        } else {
            viewportWidth = 9;
        }
        viewportHeight = 4;
        super.updateBoardScale(phoneMode);
    }

    @Override
    protected void setLevelListener(GameCallback callback) {
        // Passes this screen's level and boardSize in as counter and spacing, and fills in the
        // game's drawing hooks with this screen's draw methods. onBoardReady is left empty, so the
        // end of dealing triggers only the checks in layoutTable.
        board = new SolitaireGame(level, boardSize, callback) {
            @Override
            public void refreshOverlays() {
                bringOverlaysToFront();
            }

            @Override
            public void layoutPiles(MoveMode mode) {
                // Display fixed foundation row
                for (int a = 0; a < layout.rowList.size(); a++) {
                    drawFoundationPile(a, layout.rowList.get(a), mode);
                }
                for (int a = 0; a < layout.columnList.size(); a++) {
                    drawTableauPile(a, layout.columnList.get(a), mode);
                }
                drawWastePile(layout.gridCells, mode);
            }

            @Override
            public void onBoardReady() {
                // Do nothing now
            }
        };
    }
}
