/*
 * Builds a pyramid solitaire screen and places its cards and four piles on the board, picking
 * coordinates for portrait or landscape and for left or right orientation from SolitaireHelper and
 * the GameHub board metrics. setLevelListener creates an anonymous PyramidGame whose layoutPiles
 * calls the four private layout methods, whose updateSideBar shows a count text, and whose
 * refreshOverlays brings overlays to the front. updateBoardScale sets the viewport grid size
 * before the parent scaling runs. One instance is cached in a static field until resetInstance
 * clears it.
 */
package app.ui2;

import app.cards.MoveMode;

import app.core2.ActionCounter;
import app.core2.Card;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;

import app.menu.GameScreen;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import ui.GameCallback;

public class ScoreBoard extends GameScreen {
    /**
     * Shared instance handed out by getInstance; it stays null until the first call and again
     * after resetInstance.
     */
    private static ScoreBoard inst;

    private ScoreBoard(SpriteBatch batch, ActionCounter counter) {
        super(batch, counter);
        pendingRefresh = true;
    }

    /**
     * The batch and counter are used only when no instance exists yet; later calls return the
     * cached screen and ignore both arguments, so a new batch needs resetInstance first. The lazy
     * check is not synchronized.
     */
    public static ScoreBoard getInstance(SpriteBatch batch, ActionCounter counter) {
        if (inst == null) inst = new ScoreBoard(batch, counter);
        return inst;
    }

    /**
     * In portrait the pile goes at the top edge, on the side opposite the layoutLeftColumn pile:
     * with left orientation it sits at boardHeight - stepX - boardWidth, the value
     * layoutLeftColumn uses for right orientation, and the other way round.
     */
    private void layoutBottomRow(CardPile cards, MoveMode mode) {
        float x, y;
        if (SolitaireHelper.isPortrait()) {
            x = SolitaireHelper.isOrientationLeft() ? GameHub.boardHeight - boardSize.stepX - boardWidth : GameHub.boardWidth + boardWidth;
            y = GameHub.sizeMultiplier + GameHub.boardTopY;
        } else {
            // In landscape x is the same as layoutLeftColumn's, but y is taken from boardBottomY
            // instead of boardTopY, so this pile sits at the bottom edge on the same side.
            x = SolitaireHelper.isOrientationLeft() ? GameHub.boardWidth + GameHub.sizeMultiplier : GameHub.boardHeight - boardSize.stepX - GameHub.sizeMultiplier;
            y = GameHub.boardBottomY - boardSize.stepY - GameHub.sizeMultiplier;
        }
        cards.placeAll(x, y, mode, 0.05f);
    }

    /**
     * Each card's x is base + (stepX + pitch) * k / 2, where k is even in rows of odd position
     * (0..12, 2..10, 4..8, 6) and odd in the others (1..11, 3..9, 5..7). Each row therefore starts
     * half a pitch further right than the row above and stays centred under it. Example in
     * portrait: i = 8 is the second card of the 6-card row, so k = 3 and x = GameHub.boardWidth +
     * boardWidth + 1.5 * (stepX + boardWidth). Null entries keep their slot but are not moved.
     */
    private void layoutTopRow(Card[] cards, MoveMode mode) {
        if (SolitaireHelper.isPortrait()) {
            // Vertical gap between rows is the board height left after two margins and four card
            // steps, split into six gaps for the seven rows.
            float spacing = (GameHub.boardRightX - GameHub.sizeMultiplier * 2 - boardSize.stepY * 4) / 6f;
            // The first row starts two card steps below the bottom margin line, and each later row
            // is lower by one spacing.
            float currentY = GameHub.boardBottomY - GameHub.sizeMultiplier - boardSize.stepY * 2;

            for (int i = 0; i < cards.length; i++) {
                // Rows of 7, 6, 5, 4, 3, 2 and 1 cards, each row moved down by one step
                if (i == 7 || i == 13 || i == 18 || i == 22 || i == 25 || i == 27) {
                    // The row break is checked before x is worked out, so the first card of a new
                    // row already gets the lowered y.
                    currentY -= spacing;
                }

                float currentX;
                if (i == 0) {
                    currentX = GameHub.boardWidth + boardWidth;
                } else if (i == 1) {
                    currentX = GameHub.boardWidth + boardWidth + boardSize.stepX * 2f / 2f + boardWidth * 2f / 2f;
                } else if (i == 2) {
                    currentX = GameHub.boardWidth + boardWidth + boardSize.stepX * 4f / 2f + boardWidth * 4f / 2f;
                } else if (i == 3) {
                    currentX = GameHub.boardWidth + boardWidth + boardSize.stepX * 6f / 2f + boardWidth * 6f / 2f;
                } else if (i == 4) {
                    currentX = GameHub.boardWidth + boardWidth + boardSize.stepX * 8f / 2f + boardWidth * 8f / 2f;
                } else if (i == 5) {
                    currentX = GameHub.boardWidth + boardWidth + boardSize.stepX * 10f / 2f + boardWidth * 10f / 2f;
                } else if (i == 6) {
                    currentX = GameHub.boardWidth + boardWidth + boardSize.stepX * 12f / 2f + boardWidth * 12f / 2f;
                } else if (i == 7) {
                    currentX = GameHub.boardWidth + boardWidth + boardSize.stepX * 1f / 2f + boardWidth * 1f / 2f;
                } else if (i == 8) {
                    currentX = GameHub.boardWidth + boardWidth + boardSize.stepX * 3f / 2f + boardWidth * 3f / 2f;
                } else if (i == 9) {
                    currentX = GameHub.boardWidth + boardWidth + boardSize.stepX * 5f / 2f + boardWidth * 5f / 2f;
                } else if (i == 10) {
                    currentX = GameHub.boardWidth + boardWidth + boardSize.stepX * 7f / 2f + boardWidth * 7f / 2f;
                } else if (i == 11) {
                    currentX = GameHub.boardWidth + boardWidth + boardSize.stepX * 9f / 2f + boardWidth * 9f / 2f;
                } else if (i == 12) {
                    currentX = GameHub.boardWidth + boardWidth + boardSize.stepX * 11f / 2f + boardWidth * 11f / 2f;
                } else if (i == 13) {
                    currentX = GameHub.boardWidth + boardWidth + boardSize.stepX * 2f / 2f + boardWidth * 2f / 2f;
                } else if (i == 14) {
                    currentX = GameHub.boardWidth + boardWidth + boardSize.stepX * 4f / 2f + boardWidth * 4f / 2f;
                } else if (i == 15) {
                    currentX = GameHub.boardWidth + boardWidth + boardSize.stepX * 6f / 2f + boardWidth * 6f / 2f;
                } else if (i == 16) {
                    currentX = GameHub.boardWidth + boardWidth + boardSize.stepX * 8f / 2f + boardWidth * 8f / 2f;
                } else if (i == 17) {
                    currentX = GameHub.boardWidth + boardWidth + boardSize.stepX * 10f / 2f + boardWidth * 10f / 2f;
                } else if (i == 18) {
                    currentX = GameHub.boardWidth + boardWidth + boardSize.stepX * 3f / 2f + boardWidth * 3f / 2f;
                } else if (i == 19) {
                    currentX = GameHub.boardWidth + boardWidth + boardSize.stepX * 5f / 2f + boardWidth * 5f / 2f;
                } else if (i == 20) {
                    currentX = GameHub.boardWidth + boardWidth + boardSize.stepX * 7f / 2f + boardWidth * 7f / 2f;
                } else if (i == 21) {
                    currentX = GameHub.boardWidth + boardWidth + boardSize.stepX * 9f / 2f + boardWidth * 9f / 2f;
                } else if (i == 22) {
                    currentX = GameHub.boardWidth + boardWidth + boardSize.stepX * 4f / 2f + boardWidth * 4f / 2f;
                } else if (i == 23) {
                    currentX = GameHub.boardWidth + boardWidth + boardSize.stepX * 6f / 2f + boardWidth * 6f / 2f;
                } else if (i == 24) {
                    currentX = GameHub.boardWidth + boardWidth + boardSize.stepX * 8f / 2f + boardWidth * 8f / 2f;
                } else if (i == 25) {
                    currentX = GameHub.boardWidth + boardWidth + boardSize.stepX * 5f / 2f + boardWidth * 5f / 2f;
                } else if (i == 26) {
                    currentX = GameHub.boardWidth + boardWidth + boardSize.stepX * 7f / 2f + boardWidth * 7f / 2f;
                } else {
                    // Covers index 27, the single top card (k = 6, the middle of the 7-card row).
                    // Any index above 27 would also land here, on the same spot.
                    currentX = GameHub.boardWidth + boardWidth + boardSize.stepX * 6f / 2f + boardWidth * 6f / 2f;
                }

                Card card = cards[i];
                // Each card moves on its own, with the same mode and the same 0.05f argument that
                // the pile layouts pass to placeAll.
                if (card != null) card.moveWithMode(currentX, currentY, mode, 0.05f);
            }
        } else {
            // Landscape layout
            float spacing = (GameHub.boardRightX - GameHub.sizeMultiplier * 2 - boardSize.stepY) / 6f;
            // Landscape starts only one card step below the margin line, and its spacing subtracts
            // only one step, so the rows spread over more height than in portrait.
            float currentY = GameHub.boardBottomY - GameHub.sizeMultiplier - boardSize.stepY;
            // Leave room for the piles when they sit on the left
            float left = SolitaireHelper.isOrientationLeft() ? (boardSize.stepX + boardWidth) * 3f : 0f;
            // Landscape adds horizontalOffset(6) and the `left` shift to the base x and uses
            // smallerGap() instead of boardWidth as the pitch term. The k / 2 pattern is the same
            // as in portrait.
            float centerOffset = horizontalOffset(6);
            float cardWidth = smallerGap();

            for (int i = 0; i < cards.length; i++) {
                // Same row breaks as in portrait, giving rows of 7, 6, 5, 4, 3, 2 and 1 cards.
                if (i == 7 || i == 13 || i == 18 || i == 22 || i == 25 || i == 27) {
                    currentY -= spacing;
                }

                float currentX;
                if (i == 0) {
                    currentX = GameHub.boardWidth + centerOffset + boardWidth + left;
                } else if (i == 1) {
                    currentX = GameHub.boardWidth + centerOffset + boardWidth + left + boardSize.stepX * 2f / 2f + cardWidth * 2f / 2f;
                } else if (i == 2) {
                    currentX = GameHub.boardWidth + centerOffset + boardWidth + left + boardSize.stepX * 4f / 2f + cardWidth * 4f / 2f;
                } else if (i == 3) {
                    currentX = GameHub.boardWidth + centerOffset + boardWidth + left + boardSize.stepX * 6f / 2f + cardWidth * 6f / 2f;
                } else if (i == 4) {
                    currentX = GameHub.boardWidth + centerOffset + boardWidth + left + boardSize.stepX * 8f / 2f + cardWidth * 8f / 2f;
                } else if (i == 5) {
                    currentX = GameHub.boardWidth + centerOffset + boardWidth + left + boardSize.stepX * 10f / 2f + cardWidth * 10f / 2f;
                } else if (i == 6) {
                    currentX = GameHub.boardWidth + centerOffset + boardWidth + left + boardSize.stepX * 12f / 2f + cardWidth * 12f / 2f;
                } else if (i == 7) {
                    currentX = GameHub.boardWidth + centerOffset + boardWidth + left + boardSize.stepX * 1f / 2f + cardWidth * 1f / 2f;
                } else if (i == 8) {
                    currentX = GameHub.boardWidth + centerOffset + boardWidth + left + boardSize.stepX * 3f / 2f + cardWidth * 3f / 2f;
                } else if (i == 9) {
                    currentX = GameHub.boardWidth + centerOffset + boardWidth + left + boardSize.stepX * 5f / 2f + cardWidth * 5f / 2f;
                } else if (i == 10) {
                    currentX = GameHub.boardWidth + centerOffset + boardWidth + left + boardSize.stepX * 7f / 2f + cardWidth * 7f / 2f;
                } else if (i == 11) {
                    currentX = GameHub.boardWidth + centerOffset + boardWidth + left + boardSize.stepX * 9f / 2f + cardWidth * 9f / 2f;
                } else if (i == 12) {
                    currentX = GameHub.boardWidth + centerOffset + boardWidth + left + boardSize.stepX * 11f / 2f + cardWidth * 11f / 2f;
                } else if (i == 13) {
                    currentX = GameHub.boardWidth + centerOffset + boardWidth + left + boardSize.stepX * 2f / 2f + cardWidth * 2f / 2f;
                } else if (i == 14) {
                    currentX = GameHub.boardWidth + centerOffset + boardWidth + left + boardSize.stepX * 4f / 2f + cardWidth * 4f / 2f;
                } else if (i == 15) {
                    currentX = GameHub.boardWidth + centerOffset + boardWidth + left + boardSize.stepX * 6f / 2f + cardWidth * 6f / 2f;
                } else if (i == 16) {
                    currentX = GameHub.boardWidth + centerOffset + boardWidth + left + boardSize.stepX * 8f / 2f + cardWidth * 8f / 2f;
                } else if (i == 17) {
                    currentX = GameHub.boardWidth + centerOffset + boardWidth + left + boardSize.stepX * 10f / 2f + cardWidth * 10f / 2f;
                } else if (i == 18) {
                    currentX = GameHub.boardWidth + centerOffset + boardWidth + left + boardSize.stepX * 3f / 2f + cardWidth * 3f / 2f;
                } else if (i == 19) {
                    currentX = GameHub.boardWidth + centerOffset + boardWidth + left + boardSize.stepX * 5f / 2f + cardWidth * 5f / 2f;
                } else if (i == 20) {
                    currentX = GameHub.boardWidth + centerOffset + boardWidth + left + boardSize.stepX * 7f / 2f + cardWidth * 7f / 2f;
                } else if (i == 21) {
                    currentX = GameHub.boardWidth + centerOffset + boardWidth + left + boardSize.stepX * 9f / 2f + cardWidth * 9f / 2f;
                } else if (i == 22) {
                    currentX = GameHub.boardWidth + centerOffset + boardWidth + left + boardSize.stepX * 4f / 2f + cardWidth * 4f / 2f;
                } else if (i == 23) {
                    currentX = GameHub.boardWidth + centerOffset + boardWidth + left + boardSize.stepX * 6f / 2f + cardWidth * 6f / 2f;
                } else if (i == 24) {
                    currentX = GameHub.boardWidth + centerOffset + boardWidth + left + boardSize.stepX * 8f / 2f + cardWidth * 8f / 2f;
                } else if (i == 25) {
                    currentX = GameHub.boardWidth + centerOffset + boardWidth + left + boardSize.stepX * 5f / 2f + cardWidth * 5f / 2f;
                } else if (i == 26) {
                    currentX = GameHub.boardWidth + centerOffset + boardWidth + left + boardSize.stepX * 7f / 2f + cardWidth * 7f / 2f;
                } else {
                    currentX = GameHub.boardWidth + centerOffset + boardWidth + left + boardSize.stepX * 6f / 2f + cardWidth * 6f / 2f;
                }

                Card card = cards[i];
                if (card != null) card.moveWithMode(currentX, currentY, mode, 0.05f);
            }
        }
    }

    /**
     * Places its pile at the same point that showSideBar uses for barX and barY in all four
     * orientation cases, so the side bar lines up with this pile.
     */
    private void layoutLeftColumn(CardPile cards, MoveMode mode) {
        float x, y;
        if (SolitaireHelper.isPortrait()) {
            x = SolitaireHelper.isOrientationLeft() ? GameHub.boardWidth + boardWidth : GameHub.boardHeight - boardSize.stepX - boardWidth;
            y = GameHub.sizeMultiplier + GameHub.boardTopY;
        } else {
            y = GameHub.boardTopY + GameHub.sizeMultiplier;
            x = SolitaireHelper.isOrientationLeft() ? GameHub.boardWidth + GameHub.sizeMultiplier : GameHub.boardHeight - boardSize.stepX - GameHub.sizeMultiplier;
        }
        cards.placeAll(x, y, mode, 0.05f);
    }

    /**
     * Puts this pile one slot inward from the layoutLeftColumn pile. In portrait the offset is
     * boardWidth + stepX, toward the centre on either side. In landscape it is stepX +
     * sizeMultiplier, with the same top y.
     */
    private void layoutRightColumn(CardPile cards, MoveMode mode) {
        float x, y;
        if (SolitaireHelper.isPortrait()) {
            x = SolitaireHelper.isOrientationLeft() ? GameHub.boardWidth + boardWidth + boardWidth + boardSize.stepX : GameHub.boardHeight - (boardWidth + boardWidth + boardSize.stepX * 2);
            y = GameHub.sizeMultiplier + GameHub.boardTopY;
        } else {
            y = GameHub.boardTopY + GameHub.sizeMultiplier;
            x = SolitaireHelper.isOrientationLeft() ? GameHub.boardWidth + GameHub.sizeMultiplier * 2 + boardSize.stepX : GameHub.boardHeight - boardSize.stepX * 2 - GameHub.sizeMultiplier * 2;
        }
        cards.placeAll(x, y, mode, 0.05f);
    }


    /**
     * Drops the cached screen so the next getInstance call builds a new one with fresh arguments.
     */
    public static void resetInstance() {
        inst = null;
    }

    @Override
    public void fitBoard() {
        positionLeftPanel(8);
    }

    /**
     * barX and barY are set here before super.showSideBar() runs. The four x cases mirror
     * layoutLeftColumn's, and y is always sizeMultiplier + boardTopY.
     */
    @Override
    protected void showSideBar() {
        if (SolitaireHelper.isPortrait()) {
            if (SolitaireHelper.isOrientationLeft()) {
                barX = GameHub.boardWidth + boardWidth;
            } else {
                barX = GameHub.boardHeight - boardSize.stepX - boardWidth;
            }
        } else {
            if (SolitaireHelper.isOrientationLeft()) {
                barX = GameHub.boardWidth + GameHub.sizeMultiplier;
            } else {
                barX = GameHub.boardHeight - boardSize.stepX - GameHub.sizeMultiplier;
            }
        }
        barY = GameHub.sizeMultiplier + GameHub.boardTopY;
        super.showSideBar();
    }

    @Override
    public void updateBoardScale(boolean hv) {
        // Grid size used by the parent scaling: 7 by 6 in portrait and 10 by 4 in landscape. It
        // has to be set before super.updateBoardScale runs.
        if (SolitaireHelper.isPortrait()) {
            viewportWidth = 7;
            viewportHeight = 6;
        } else {
            viewportWidth = 10;
            viewportHeight = 4;
        }
        super.updateBoardScale(hv);
    }

    @Override
    protected void setLevelListener(GameCallback gameCallback) {
        // Replaces board with a PyramidGame whose layout hooks are routed back into this screen's
        // methods, so the positions depend on the orientation at the time of each call.
        board = new PyramidGame(level, boardSize, gameCallback) {
            @Override
            public void refreshOverlays() {
                bringOverlaysToFront();
            }

            @Override
            public void updateSideBar() {
                setSideBarVisible(true);
                // The text is one less than the gridCells pile size, then a slash, then
                // recycleCount. For example, 24 cards and a recycleCount of 2 give "23/2". An
                // empty pile would give "-1/2".
                setSideBarText((layout.gridCells.size() - 1) + "/" + recycleCount);
            }

            @Override
            public void layoutPiles(MoveMode mode) {
                // The pyramid array goes first, then the three piles. Each layout reads the
                // current orientation, so calling this again after a rotation moves everything.
                layoutTopRow(layout.stateArray, mode);
                layoutBottomRow(layout.tileList, mode);
                layoutLeftColumn(layout.gridCells, mode);
                layoutRightColumn(layout.cellList, mode);
            }
        };
    }
}
