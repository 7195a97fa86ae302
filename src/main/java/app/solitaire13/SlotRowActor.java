/*
 * Lays out the piles of one solitaire variant on screen, picking coordinates from the portrait or
 * landscape mode and from the left or right orientation. A single shared instance is created
 * lazily and can be dropped with resetInstance. setLevelListener builds the game board with a
 * layoutPiles hook that places, in turn, the row piles, the column piles, the grid-cell pile and
 * the cell-list pile through the private layout methods. The side-bar position is computed the
 * same way as the grid-cell pile, so the bar sits where that pile is laid out.
 */
package app.solitaire13;

import app.cards.MoveMode;

import app.core2.ActionCounter;
import app.core2.Card;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;

import app.menu.GameScreen;

import ui.GameCallback;

public class SlotRowActor extends GameScreen {

    /**
     * Shared across calls to getInstance until resetInstance clears it.
     */
    private static SlotRowActor instance;

    private SlotRowActor(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, ActionCounter counter) {
        super(batch, counter);
        // Marks the screen as needing a refresh from the moment it is built.
        pendingRefresh = true;
    }

    /**
     * The batch and counter are used only on the first call, or the first call after
     * resetInstance. Later calls return the existing screen and ignore them.
     */
    public static SlotRowActor getInstance(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, ActionCounter counter) {
        if (instance == null) {
            instance = new SlotRowActor(batch, counter);
        }
        return instance;
    }


    /**
     * Portrait places row pile i in horizontal slot i + 3 on one line, so index 0 starts at
     * GameHub.boardWidth + boardWidth + 3 * (stepX + boardWidth). Landscape stacks the rows
     * downward at a fixed x, each one a further stepY + boardHeight lower.
     */
    private void layoutTopRow(int index, CardPile pile, MoveMode mode) {
        float positionX;
        float positionY;
        if (SolitaireHelper.isPortrait()) {
            positionX = GameHub.boardWidth + boardWidth + (index + 3) * (boardSize.stepX + boardWidth);
            positionY = GameHub.boardBottomY - boardSize.stepY - GameHub.sizeMultiplier;
        } else {
            positionY = GameHub.boardBottomY - boardHeight - boardSize.stepY - index * (boardSize.stepY + boardHeight);
            if (SolitaireHelper.isOrientationLeft()) {
                positionX = GameHub.boardHeight - boardWidth - boardSize.stepX;
            } else {
                positionX = GameHub.boardWidth + boardWidth;
            }
        }
        pile.placeAll(
                positionX, positionY,
                mode, 0.05F
        );
    }

    /**
     * Landscape caps the gap below the top at the smaller of sizeMultiplier and smallerGap(). With
     * 12 and 8, for example, y = boardTopY + 8.
     */
    private void layoutSideColumn(CardPile pile, MoveMode mode) {
        float positionX;
        float positionY;
        if (SolitaireHelper.isPortrait()) {
            if (SolitaireHelper.isOrientationLeft()) {
                positionX = GameHub.boardWidth + boardWidth;
            } else {
                positionX = GameHub.boardHeight - boardWidth - boardSize.stepX;
            }
            positionY = GameHub.boardTopY + GameHub.sizeMultiplier;
        } else {
            float maxHeight = Math.min(GameHub.sizeMultiplier, smallerGap());
            if (SolitaireHelper.isOrientationLeft()) {
                positionX = GameHub.boardWidth + boardWidth;
            } else {
                positionX = GameHub.boardHeight - boardWidth - boardSize.stepX;
            }
            positionY = GameHub.boardTopY + maxHeight;
        }
        pile.placeAll(positionX, positionY, mode, 0.05F);
    }

    /**
     * Places column pile index as a downward fan that starts at (positionX, positionY) and
     * overlaps by halfStepY, limited by endX on the right.
     */
    private void layoutItemSlot(int index, CardPile pile, MoveMode mode) {
        float positionX;
        float positionY;
        float endX;
        if (SolitaireHelper.isPortrait()) {
            positionX = GameHub.boardWidth + boardWidth + index * (boardSize.stepX + boardWidth);
            positionY = GameHub.boardBottomY - 2 * boardSize.stepY - 2 * GameHub.sizeMultiplier;
            int randomOffset1 = GameHub.sizeMultiplier;
            // Columns on the wider side get three offsets and the rest get two. With left
            // orientation and sizeMultiplier 10, index 5 gets 20 and index 1 gets 30.
            int totalOffset = (SolitaireHelper.isOrientationLeft()) ? (index >= 4 ? 2 * randomOffset1 : 3 * randomOffset1) : (index <= 2 ? 2 * randomOffset1 : 3 * randomOffset1);
            // Takes one stepY off for the columns that have the two-offset margin and two stepY
            // for the others. With left orientation and index 5 that gives boardRightX - stepY -
            // 20.
            endX = (GameHub.boardRightX - (SolitaireHelper.isOrientationLeft() ? (index >= 4 ? boardSize.stepY : 2 * boardSize.stepY) : (index <= 2 ? boardSize.stepY : 2 * boardSize.stepY))) - totalOffset;
        } else {
            float maxSpace = smallerGap();
            float availableWidth = Math.min(GameHub.sizeMultiplier, maxSpace);
            float stockX = horizontalOffset(6);
            if (SolitaireHelper.isOrientationLeft()) {
                // Columns are spaced by stepX + maxSpace after the offset from
                // horizontalOffset(6).
                positionX = (boardWidth + GameHub.boardWidth) + stockX + index * (boardSize.stepX + maxSpace);
            } else {
                // Right orientation moves every column further right by 2 * (boardWidth + stepX).
                positionX = boardWidth + GameHub.boardWidth + stockX + index * (boardSize.stepX + maxSpace) + 2 * (boardWidth + boardSize.stepX);
            }
            positionY = GameHub.boardBottomY - boardSize.stepY - availableWidth;
            // Follows the same index split as portrait, but with availableWidth in place of
            // sizeMultiplier. For example, index 1 with left orientation ends at boardRightX -
            // stepY - 3 * availableWidth.
            float containerEndX = SolitaireHelper.isOrientationLeft() ? (index >= 4 ? GameHub.boardRightX - 2 * availableWidth : GameHub.boardRightX - boardSize.stepY - 3 * availableWidth) : (index <= 2 ? GameHub.boardRightX - 2 * availableWidth : GameHub.boardRightX - boardSize.stepY - 3 * availableWidth);
            endX = containerEndX;
        }

        pile.fanDownOverlap(
                positionX, positionY, endX, boardSize.halfStepY,
                mode, 0.05F
        );
    }

    /**
     * Stacks every card at one spot, then moves the top card 3/2 stepX and the card below it 3/4
     * stepX toward the board edge. Null cards are skipped, and an empty pile moves nothing.
     */
    private void layoutItemList(CardPile pile, MoveMode mode) {
        if (SolitaireHelper.isPortrait()) {
            if (SolitaireHelper.isOrientationLeft()) {
                for (int i = 0; i < pile.size(); i++) {
                    // The base x already includes +3/2 stepX, so after the shift the top card
                    // lands at GameHub.boardWidth + 2 * boardWidth + stepX. With stepX 40, the
                    // second card is 30 left of the stack and the top card 60 left.
                    float positionX = GameHub.boardWidth + boardWidth + boardWidth + boardSize.stepX + 3 * boardSize.stepX / 2f;
                    float positionY = GameHub.boardTopY + GameHub.sizeMultiplier;
                    Card card = pile.cardAt(i);
                    if (card != null) {
                        if (i == pile.size() - 1) positionX -= 3 * boardSize.stepX / 2f;
                        else if (i == pile.size() - 2) positionX -= 3 * boardSize.stepX / 4f;
                        card.moveWithMode(positionX, positionY, mode, 0.05F);
                    }
                }
            } else {
                for (int i = 0; i < pile.size(); i++) {
                    // Mirror of the left case: the base is 3/2 stepX left of its end point, and
                    // the top two cards shift right.
                    float positionX = GameHub.boardHeight - boardWidth - boardWidth - (2 * boardSize.stepX) - 3 * boardSize.stepX / 2f;
                    float positionY = GameHub.boardTopY + GameHub.sizeMultiplier;
                    Card card = pile.cardAt(i);
                    if (card != null) {
                        if (i == pile.size() - 1) positionX += 3 * boardSize.stepX / 2f;
                        else if (i == pile.size() - 2) positionX += 3 * boardSize.stepX / 4f;
                        card.moveWithMode(positionX, positionY, mode, 0.05F);
                    }
                }
            }
        } else {
            float randomOffsetY = Math.min(GameHub.sizeMultiplier, smallerGap());
            if (SolitaireHelper.isOrientationLeft()) {
                for (int i = 0; i < pile.size(); i++) {
                    float positionX = GameHub.boardWidth + boardWidth + boardWidth + boardSize.stepX + 3 * boardSize.stepX / 2f;
                    float positionY = GameHub.boardTopY + randomOffsetY;
                    Card card = pile.cardAt(i);
                    if (card != null) {
                        if (i == pile.size() - 1) positionX -= 3 * boardSize.stepX / 2f;
                        else if (i == pile.size() - 2) positionX -= 3 * boardSize.stepX / 4f;
                        card.moveWithMode(positionX, positionY, mode, 0.05F);
                    }
                }
            } else {
                for (int i = 0; i < pile.size(); i++) {
                    float positionX = GameHub.boardHeight - boardWidth - boardWidth - (2 * boardSize.stepX) - 3 * boardSize.stepX / 2f;
                    float positionY = GameHub.boardTopY + randomOffsetY;
                    Card card = pile.cardAt(i);
                    if (card != null) {
                        if (i == pile.size() - 1) positionX += 3 * boardSize.stepX / 2f;
                        else if (i == pile.size() - 2) positionX += 3 * boardSize.stepX / 4f;
                        card.moveWithMode(positionX, positionY, mode, 0.05F);
                    }
                }
            }
        }
    }

    /**
     * The next getInstance builds a new screen from the arguments it is then given.
     */
    public static void resetInstance() {
        instance = null;
    }

    @Override
    public void fitBoard() {
        // Half of the offset from horizontalOffset(6) is applied through positionHorizontalOffset
        // with 1 as its first argument.
        float deltaX = horizontalOffset(6);
        positionHorizontalOffset(1, deltaX / 2f);
    }

    @Override
    protected void showSideBar() {
        // Same coordinates as layoutSideColumn, assigned to barX and barY before the super call.
        if (SolitaireHelper.isPortrait()) {
            if (SolitaireHelper.isOrientationLeft()) {
                barX = GameHub.boardWidth + boardWidth;
            } else {
                barX = GameHub.boardHeight - boardWidth - boardSize.stepX;
            }
            barY = GameHub.boardTopY + GameHub.sizeMultiplier;
        } else {
            float h2 = Math.min(GameHub.sizeMultiplier, smallerGap());
            if (SolitaireHelper.isOrientationLeft()) {
                barX = GameHub.boardWidth + boardWidth;
            } else {
                barX = GameHub.boardHeight - boardWidth - boardSize.stepX;
            }
            barY = GameHub.boardTopY + h2;
        }
        super.showSideBar();
    }

    @Override
    public void updateBoardScale(boolean smooth) {
        // The viewport is set to 7 by 3 in portrait and 9 by 4 in landscape before the super call.
        if (SolitaireHelper.isPortrait()) {
            this.viewportWidth = 7;
            this.viewportHeight = 3;
        } else {
            this.viewportWidth = 9;
            this.viewportHeight = 4;
        }
        super.updateBoardScale(smooth);
    }

    @Override
    protected void setLevelListener(GameCallback listener) {
        // The anonymous board forwards its overlay, side-bar and layout callbacks to this screen.
        board = new SolitaireHintGame(level, boardSize, listener) {
            @Override
            public void refreshOverlays() {
                SlotRowActor.this.bringOverlaysToFront();
            }

            @Override
            public void updateSideBar() {
                SlotRowActor.this.setSideBarVisible(true);
                // Shows one less than the number of grid cells, followed by "/-". For example, 24
                // cells show "23/-".
                SlotRowActor.this.setSideBarText((layout.gridCells.size() - 1) + "/-");
            }

            @Override
            public void layoutPiles(MoveMode mode) {
                for (int i = 0; i < layout.rowList.size(); i++) {
                    SlotRowActor.this.layoutTopRow(i, (layout.rowList.get(i)), mode);
                }
                for (int i = 0; i < layout.columnList.size(); i++) {
                    SlotRowActor.this.layoutItemSlot(i, (layout.columnList.get(i)), mode);
                }
                SlotRowActor.this.layoutSideColumn((layout.gridCells), mode);
                SlotRowActor.this.layoutItemList((layout.cellList), mode);
            }
        };
    }
}
