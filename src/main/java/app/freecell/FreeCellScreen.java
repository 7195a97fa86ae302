/*
 * Places the FreeCell board's piles on screen in portrait and landscape, and keeps one shared
 * screen instance. setLevelListener builds an anonymous FreeCellBoard whose layoutPiles positions
 * the foundations, then the tableau columns, then the reserve rows through three layout helpers.
 * The helpers derive positions from GameHub board metrics and boardSize steps, and
 * updateBoardScale picks the viewport grid before the base class rescales.
 */
package app.freecell;

import app.cards.MoveMode;
import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;
import app.menu.GameScreen;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import ui.GameCallback;

public class FreeCellScreen extends GameScreen {

    /**
     * Shared instance that getInstance returns until reset clears it. While it exists, later
     * getInstance calls ignore their batch and level arguments.
     */
    private static FreeCellScreen instance;

    private FreeCellScreen(SpriteBatch batch, ActionCounter level) {
        super(batch, level);
    }

    private void layoutTableau(int index, CardPile pile, MoveMode phase) {
        float x;
        float y;
        float width;

        if (SolitaireHelper.isPortrait()) {
            // Portrait: tableau piles side by side in one row
            x = GameHub.boardWidth + boardWidth + index * (boardSize.stepX + boardWidth);
            y = GameHub.boardBottomY - boardSize.stepY * 2 - GameHub.sizeMultiplier * 2;
            width = GameHub.boardRightX - (boardSize.stepY * 3) - GameHub.sizeMultiplier * 5;
        } else {
            // Landscape: vertical fan, one pile per column
            float offsetY = smallerGap();
            // The landscape fan offset never exceeds sizeMultiplier.
            float scaledOffset = Math.min(GameHub.sizeMultiplier, offsetY);
            float offsetX = horizontalOffset(5);

            if (SolitaireHelper.isOrientationLeft())
                x = GameHub.boardWidth + boardWidth + offsetX + index * (boardSize.stepX + offsetY) + (boardWidth + boardSize.stepX) * 3;
            else
                x = GameHub.boardWidth + boardWidth + offsetX + index * (boardSize.stepX + offsetY) + GameHub.sizeMultiplier + (boardWidth + boardSize.stepX);
            y = GameHub.boardBottomY - boardSize.stepY - scaledOffset;
            width = GameHub.boardRightX - 2 * scaledOffset;
        }

        pile.fanDownOverlap(x, y, width, boardSize.halfStepY, phase, 0.016f);
    }

    public static void reset() {
        instance = null;
    }

    public static FreeCellScreen getInstance(SpriteBatch batch, ActionCounter level) {
        if (instance == null) {
            instance = new FreeCellScreen(batch, level);
        }
        return instance;
    }

    private void layoutFoundation(int index, CardPile pile, MoveMode phase) {
        float x;
        float y;
        if (SolitaireHelper.isPortrait()) {
            // index + 1 shifts each foundation one card slot to the right of the shared left edge
            // that the first reserve row uses.
            x = GameHub.boardWidth + boardWidth + (index + 1) * (boardWidth + boardSize.stepX);
            y = GameHub.boardBottomY - boardSize.stepY - GameHub.sizeMultiplier;
        } else {
            // In landscape the foundations stack downward, one card height plus stepY per index.
            y = GameHub.boardBottomY - boardHeight - boardSize.stepY - index * (boardHeight + boardSize.stepY);
            if (SolitaireHelper.isOrientationLeft()) {
                x = GameHub.boardHeight - boardWidth - boardSize.stepX;
            } else {
                x = GameHub.boardWidth + boardWidth;
            }
        }
        pile.placeAll(x, y, phase, 0.03f);
    }

    private void layoutReserve(int index, CardPile pile, MoveMode phase) {
        float x;
        float y;
        float overlap;
        if (SolitaireHelper.isPortrait()) {
            x = GameHub.boardWidth + boardWidth;
            y = GameHub.boardTopY + GameHub.sizeMultiplier + index * (boardSize.stepY + GameHub.sizeMultiplier);
            overlap = GameHub.boardLeftX;
            if (pile.size() > 1) {
                // Spreads the fan over the available width: 8 cards leave 7 gaps, each getting a
                // seventh of the space. The size() > 1 guard keeps the divisor above zero, and the
                // cap below keeps gaps no wider than stepX minus sizeMultiplier.
                overlap = (GameHub.boardLeftX - boardSize.stepX - boardWidth * 2) / (pile.size() - 1);
            }
            overlap = overlap > boardSize.stepX - GameHub.sizeMultiplier ? boardSize.stepX - GameHub.sizeMultiplier : overlap;
            pile.fanRight(x, y, overlap, phase, 0.03f);
        } else {
            float offset = smallerGap();
            float scaledOffset = Math.min(GameHub.sizeMultiplier, offset);
            if (SolitaireHelper.isOrientationLeft()) {
                x = GameHub.boardWidth + boardWidth + index * (boardWidth + boardSize.stepX);
            } else {
                x = GameHub.boardHeight - boardWidth - boardSize.stepX - index * (boardWidth + boardSize.stepX);
            }
            y = GameHub.boardBottomY - boardSize.stepY - scaledOffset;
            overlap = GameHub.boardRightX - 2 * scaledOffset;
            if (pile.size() > 1) {
                overlap = (GameHub.boardRightX - boardSize.stepY - 2 * scaledOffset) / (pile.size() - 1);
            }
            // The vertical overlap never exceeds four fifths of stepY, however few cards the row
            // holds.
            overlap = Math.min(overlap, (float) (4 * boardSize.stepY) / 5);
            pile.fanDownFixed(x, y, overlap, phase, 0.016f);
        }
    }

    @Override
    public void fitBoard() {
        float stepY = smallerGap();
        float fanRight = horizontalOffset(5);
        float contentWidth = GameHub.boardWidth + boardWidth + (boardWidth + boardSize.stepX) + fanRight + (boardSize.stepX + stepY) * 5 + GameHub.sizeMultiplier + boardSize.stepX;
        // Half of the space left after the content width, which places the panel centred in that
        // space.
        float offsetX = (GameHub.boardHeight - boardWidth - boardSize.stepX - (boardWidth + boardSize.stepX) - contentWidth) * 0.5f;
        positionPanel(0, fanRight + (boardSize.stepX + stepY) * 5 + GameHub.sizeMultiplier + (boardWidth + boardSize.stepX) + boardSize.stepX + offsetX);
    }

    @Override
    public void updateBoardScale(boolean fromOrientation) {
        if (SolitaireHelper.isPortrait()) {
            // Portrait uses a 6 by 6 grid; landscape uses 10 by 4 and adds a horizontal scroll
            // offset, all set before the base class rescales.
            viewportWidth = 6;
            viewportHeight = 6;
        } else {
            viewportWidth = 10;
            viewportHeight = 4;
            scrollX = GameHub.sizeMultiplier;
        }
        super.updateBoardScale(fromOrientation);
    }

    @Override
    protected void setLevelListener(GameCallback callback) {
        board = new FreeCellBoard(level, boardSize, callback) {

            @Override
            public void refreshOverlays() {
                bringOverlaysToFront();
            }

            @Override
            public void onBoardReady() {}

            @Override
            public void layoutPiles(MoveMode phase) {
                // Foundations are placed first, then the six columns, then the two reserve rows,
                // each with the same move phase.
                int i;
                // foundations (4 piles)
                for (i = 0; i < layout.rowList.size(); i++) {
                    // rowList piles are positioned by layoutFoundation.
                    layoutFoundation(i, layout.rowList.get(i), phase);
                }
                // tableau (6 piles)
                for (i = 0; i < layout.columnList.size(); i++) {
                    layoutTableau(i, layout.columnList.get(i), phase);
                }
                // reserve (2 piles)
                for (i = 0; i < layout.rowSlots.size(); i++) {
                    // rowSlots piles are positioned by layoutReserve, which fans their cards.
                    layoutReserve(i, layout.rowSlots.get(i), phase);
                }
            }
        };
    }
}
