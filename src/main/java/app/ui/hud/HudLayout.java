/*
 * Places the piles of a card board on screen for portrait and landscape and for either hand
 * orientation, as one shared GameScreen instance. setLevelListener builds the game object, and its
 * layoutPiles callback runs the four placement helpers in turn: a triangular grid of rows holding
 * 1 to 7 cards, the left slots, the right slot and the wide slot. All of them pass the same
 * MoveMode and the same 0.05F argument. updateBoardScale picks the viewport size for the current
 * orientation, fitBoard shifts the panel sideways, and showSideBar puts the bar where the right
 * slot sits.
 */
package app.ui.hud;

import app.cards.MoveMode;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import app.core2.ActionCounter;
import app.core2.Card;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;

import app.menu.GameScreen;

import ui.GameCallback;

public class HudLayout extends GameScreen {

    /**
     * Shared instance. It is null until the first getInstance call and again after resetInstance.
     */
    private static HudLayout instance;

    private HudLayout(SpriteBatch batch, ActionCounter ref) {
        super(batch, ref);
        // Inherited flag, set to true from construction onward.
        pendingRefresh = true;
    }

    public static HudLayout getInstance(SpriteBatch batch, ActionCounter ref) {
        // Only the first call uses batch and ref. Later calls return the existing object and
        // ignore their arguments until resetInstance clears it.
        if (instance == null) {
            instance = new HudLayout(batch, ref);
        }
        return instance;
    }

    /**
     * Left slots - adapts to orientation
     */
    private void drawLeftSlots(CardPile slot, MoveMode mode) {
        float slotX, slotY;
        if (SolitaireHelper.isPortrait()) {
            // In portrait these slots take the side opposite the right slot. With left orientation
            // they use the far-end x that drawRightSlot uses for the other orientation; otherwise
            // they sit at GameHub.boardWidth plus boardWidth.
            slotX = SolitaireHelper.isOrientationLeft() ? GameHub.boardHeight - boardSize.stepX - boardWidth : GameHub.boardWidth + boardWidth;
            slotY = GameHub.boardTopY + GameHub.sizeMultiplier;
        } else {
            slotX = SolitaireHelper.isOrientationLeft() ? GameHub.boardWidth + GameHub.sizeMultiplier : GameHub.boardHeight - boardSize.stepX - GameHub.sizeMultiplier;
            // In landscape the x matches the right slot, but y is placed below the bottom edge
            // (boardBottomY minus stepY minus boardHeight) instead of at the top.
            slotY = GameHub.boardBottomY - boardSize.stepY - boardHeight;
        }
        slot.placeAll(slotX, slotY, mode, 0.05F);
    }

    /**
     * Grid slots - adapts to orientation
     */
    private void drawCellGrid(Card[] slots, MoveMode mode) {
        // Every index assigns cardX in the branch chain below before it is read.
        float cardX = 0;

        if (SolitaireHelper.isPortrait()) {
            float startX = GameHub.boardRightX - GameHub.sizeMultiplier * 2;
            // colGap is subtracted from rowGap at each new row, so it is the vertical drop between
            // rows. rowGap holds the current row's y, starting here at the bottom edge minus
            // sizeMultiplier and two stepY.
            float colGap = (startX - boardSize.stepY * 4) / 6;
            float rowGap = GameHub.boardBottomY - GameHub.sizeMultiplier - boardSize.stepY * 2;
            // Works out to 2.5 times boardWidth; for example, boardWidth 60 gives a shift of 150.
            float xOffset = boardWidth * 5 / 6f * 3.0f;
            for (int i = 0; i < slots.length; i++) {

                // a new row starts at indices 1, 3, 6, 10, 15 and 21
                if (i == 1 || i == 3 || i == 6 || i == 10 || i == 15 || i == 21) {
                    // The row starts are the triangular numbers, so rows hold 1, 2, 3, 4, 5 and 6
                    // cards, and every index from 21 on shares the last row. Index 0 keeps the
                    // starting y.
                    rowGap -= colGap;
                }

                // Each x is the base plus k/2 stepX plus k/6 boardWidth, where k is a half-column
                // index. Neighbours in a row differ by 2 in k, which is stepX plus boardWidth/3,
                // and each row starts one k further left, so every row is centred under the one
                // above. With stepX 40 and boardWidth 60, index 0 (k=6) sits 180 past the base,
                // and indices 1 and 2 (k=5, k=7) sit at 150 and 210.
                if (i == 0) {
                    cardX = GameHub.boardWidth + boardWidth + xOffset + (6 / 2f) * boardSize.stepX + boardWidth * 6 / 6f;
                } else if (i == 1) {
                    cardX = GameHub.boardWidth + boardWidth + xOffset + (5 / 2f) * boardSize.stepX + boardWidth * 5 / 6f;
                } else if (i == 2) {
                    cardX = GameHub.boardWidth + boardWidth + xOffset + (7 / 2f) * boardSize.stepX + boardWidth * 7 / 6f;
                } else if (i == 3) {
                    cardX = GameHub.boardWidth + boardWidth + xOffset + (4 / 2f) * boardSize.stepX + boardWidth * 4 / 6f;
                } else if (i == 4) {
                    cardX = GameHub.boardWidth + boardWidth + xOffset + (6 / 2f) * boardSize.stepX + boardWidth * 6 / 6f;
                } else if (i == 5) {
                    cardX = GameHub.boardWidth + boardWidth + xOffset + (8 / 2f) * boardSize.stepX + boardWidth * 8 / 6f;
                } else if (i == 6) {
                    cardX = GameHub.boardWidth + boardWidth + xOffset + (3 / 2f) * boardSize.stepX + boardWidth * 3 / 6f;
                } else if (i == 7) {
                    cardX = GameHub.boardWidth + boardWidth + xOffset + (5 / 2f) * boardSize.stepX + boardWidth * 5 / 6f;
                } else if (i == 8) {
                    cardX = GameHub.boardWidth + boardWidth + xOffset + (7 / 2f) * boardSize.stepX + boardWidth * 7 / 6f;
                } else if (i == 9) {
                    cardX = GameHub.boardWidth + boardWidth + xOffset + (9 / 2f) * boardSize.stepX + boardWidth * 9 / 6f;
                } else if (i == 10) {
                    cardX = GameHub.boardWidth + boardWidth + xOffset + (2 / 2f) * boardSize.stepX + boardWidth * 2 / 6f;
                } else if (i == 11) {
                    cardX = GameHub.boardWidth + boardWidth + xOffset + (4 / 2f) * boardSize.stepX + boardWidth * 4 / 6f;
                } else if (i == 12) {
                    cardX = GameHub.boardWidth + boardWidth + xOffset + (6 / 2f) * boardSize.stepX + boardWidth * 6 / 6f;
                } else if (i == 13) {
                    cardX = GameHub.boardWidth + boardWidth + xOffset + (8 / 2f) * boardSize.stepX + boardWidth * 8 / 6f;
                } else if (i == 14) {
                    cardX = GameHub.boardWidth + boardWidth + xOffset + (10 / 2f) * boardSize.stepX + boardWidth * 10 / 6f;
                } else if (i == 15) {
                    cardX = GameHub.boardWidth + boardWidth + xOffset + boardSize.stepX / 2f + boardWidth * 1 / 6f;
                } else if (i == 16) {
                    cardX = GameHub.boardWidth + boardWidth + xOffset + (3 / 2f) * boardSize.stepX + boardWidth * 3 / 6f;
                } else if (i == 17) {
                    cardX = GameHub.boardWidth + boardWidth + xOffset + (5 / 2f) * boardSize.stepX + boardWidth * 5 / 6f;
                } else if (i == 18) {
                    cardX = GameHub.boardWidth + boardWidth + xOffset + (7 / 2f) * boardSize.stepX + boardWidth * 7 / 6f;
                } else if (i == 19) {
                    cardX = GameHub.boardWidth + boardWidth + xOffset + (9 / 2f) * boardSize.stepX + boardWidth * 9 / 6f;
                } else if (i == 20) {
                    cardX = GameHub.boardWidth + boardWidth + xOffset + (11 / 2f) * boardSize.stepX + boardWidth * 11 / 6f;
                } else if (i == 21) {
                    // k is 0 here, so the bottom row's first card sits exactly at the base x.
                    cardX = GameHub.boardWidth + boardWidth + xOffset;
                } else if (i == 22) {
                    cardX = GameHub.boardWidth + boardWidth + xOffset + (2 / 2f) * boardSize.stepX + boardWidth * 2 / 6f;
                } else if (i == 23) {
                    cardX = GameHub.boardWidth + boardWidth + xOffset + (4 / 2f) * boardSize.stepX + boardWidth * 4 / 6f;
                } else if (i == 24) {
                    cardX = GameHub.boardWidth + boardWidth + xOffset + (6 / 2f) * boardSize.stepX + boardWidth * 6 / 6f;
                } else if (i == 25) {
                    cardX = GameHub.boardWidth + boardWidth + xOffset + (8 / 2f) * boardSize.stepX + boardWidth * 8 / 6f;
                } else if (i == 26) {
                    cardX = GameHub.boardWidth + boardWidth + xOffset + (10 / 2f) * boardSize.stepX + boardWidth * 10 / 6f;
                } else {
                    cardX = GameHub.boardWidth + boardWidth + xOffset + (12 / 2f) * boardSize.stepX + boardWidth * 12 / 6f;
                }

                Card card = slots[i];
                // Null entries are skipped, and the other cards keep their computed spots, so an
                // empty place leaves a gap instead of closing up the row.
                if (card != null) card.moveWithMode(cardX, rowGap, mode, 0.05F);

            }
        } else {
            // In landscape the vertical step between rows is one sixth of startX. The first row's
            // y is boardBottomY minus boardHeight and stepY.
            float startX = GameHub.boardRightX - boardHeight * 2 - boardSize.stepY;
            float colGap = startX / 6;
            float rowGap = GameHub.boardBottomY - boardHeight - boardSize.stepY;
            // A count of columns, multiplied below by stepX plus boardWidth, so left orientation
            // shifts the whole triangle three columns along x while other orientations leave it at
            // the base.
            float xOffset = SolitaireHelper.isOrientationLeft() ? 3.0F : 0.0F;
            for (int i = 0; i < slots.length; i++) {

                // a new row starts at indices 1, 3, 6, 10, 15 and 21
                if (i == 1 || i == 3 || i == 6 || i == 10 || i == 15 || i == 21) {
                    rowGap -= colGap;
                }

                if (i == 0) {
                    // Same k pattern as in portrait, with the three-column shift replacing the
                    // portrait xOffset.
                    cardX = GameHub.boardWidth + boardWidth + (boardSize.stepX + boardWidth) * xOffset + (6 / 2f) * boardSize.stepX + boardWidth * 6 / 6f;
                } else if (i == 1) {
                    cardX = GameHub.boardWidth + boardWidth + (boardSize.stepX + boardWidth) * xOffset + (5 / 2f) * boardSize.stepX + boardWidth * 5 / 6f;
                } else if (i == 2) {
                    cardX = GameHub.boardWidth + boardWidth + (boardSize.stepX + boardWidth) * xOffset + (7 / 2f) * boardSize.stepX + boardWidth * 7 / 6f;
                } else if (i == 3) {
                    cardX = GameHub.boardWidth + boardWidth + (boardSize.stepX + boardWidth) * xOffset + (4 / 2f) * boardSize.stepX + boardWidth * 4 / 6f;
                } else if (i == 4) {
                    cardX = GameHub.boardWidth + boardWidth + (boardSize.stepX + boardWidth) * xOffset + (6 / 2f) * boardSize.stepX + boardWidth * 6 / 6f;
                } else if (i == 5) {
                    cardX = GameHub.boardWidth + boardWidth + (boardSize.stepX + boardWidth) * xOffset + (8 / 2f) * boardSize.stepX + boardWidth * 8 / 6f;
                } else if (i == 6) {
                    cardX = GameHub.boardWidth + boardWidth + (boardSize.stepX + boardWidth) * xOffset + (3 / 2f) * boardSize.stepX + boardWidth * 3 / 6f;
                } else if (i == 7) {
                    cardX = GameHub.boardWidth + boardWidth + (boardSize.stepX + boardWidth) * xOffset + (5 / 2f) * boardSize.stepX + boardWidth * 5 / 6f;
                } else if (i == 8) {
                    cardX = GameHub.boardWidth + boardWidth + (boardSize.stepX + boardWidth) * xOffset + (7 / 2f) * boardSize.stepX + boardWidth * 7 / 6f;
                } else if (i == 9) {
                    cardX = GameHub.boardWidth + boardWidth + (boardSize.stepX + boardWidth) * xOffset + (9 / 2f) * boardSize.stepX + boardWidth * 9 / 6f;
                } else if (i == 10) {
                    cardX = GameHub.boardWidth + boardWidth + (boardSize.stepX + boardWidth) * xOffset + (2 / 2f) * boardSize.stepX + boardWidth * 2 / 6f;
                } else if (i == 11) {
                    cardX = GameHub.boardWidth + boardWidth + (boardSize.stepX + boardWidth) * xOffset + (4 / 2f) * boardSize.stepX + boardWidth * 4 / 6f;
                } else if (i == 12) {
                    cardX = GameHub.boardWidth + boardWidth + (boardSize.stepX + boardWidth) * xOffset + (6 / 2f) * boardSize.stepX + boardWidth * 6 / 6f;
                } else if (i == 13) {
                    cardX = GameHub.boardWidth + boardWidth + (boardSize.stepX + boardWidth) * xOffset + (8 / 2f) * boardSize.stepX + boardWidth * 8 / 6f;
                } else if (i == 14) {
                    cardX = GameHub.boardWidth + boardWidth + (boardSize.stepX + boardWidth) * xOffset + (10 / 2f) * boardSize.stepX + boardWidth * 10 / 6f;
                } else if (i == 15) {
                    cardX = GameHub.boardWidth + boardWidth + (boardSize.stepX + boardWidth) * xOffset + boardSize.stepX / 2f + boardWidth * 1 / 6f;
                } else if (i == 16) {
                    cardX = GameHub.boardWidth + boardWidth + (boardSize.stepX + boardWidth) * xOffset + (3 / 2f) * boardSize.stepX + boardWidth * 3 / 6f;
                } else if (i == 17) {
                    cardX = GameHub.boardWidth + boardWidth + (boardSize.stepX + boardWidth) * xOffset + (5 / 2f) * boardSize.stepX + boardWidth * 5 / 6f;
                } else if (i == 18) {
                    cardX = GameHub.boardWidth + boardWidth + (boardSize.stepX + boardWidth) * xOffset + (7 / 2f) * boardSize.stepX + boardWidth * 7 / 6f;
                } else if (i == 19) {
                    cardX = GameHub.boardWidth + boardWidth + (boardSize.stepX + boardWidth) * xOffset + (9 / 2f) * boardSize.stepX + boardWidth * 9 / 6f;
                } else if (i == 20) {
                    cardX = GameHub.boardWidth + boardWidth + (boardSize.stepX + boardWidth) * xOffset + (11 / 2f) * boardSize.stepX + boardWidth * 11 / 6f;
                } else if (i == 21) {
                    // k is 0, so only the base and the orientation shift apply.
                    cardX = (boardSize.stepX + boardWidth) * xOffset + (GameHub.boardWidth + boardWidth);
                } else if (i == 22) {
                    cardX = GameHub.boardWidth + boardWidth + (boardSize.stepX + boardWidth) * xOffset + (2 / 2f) * boardSize.stepX + boardWidth * 2 / 6f;
                } else if (i == 23) {
                    cardX = GameHub.boardWidth + boardWidth + (boardSize.stepX + boardWidth) * xOffset + (4 / 2f) * boardSize.stepX + boardWidth * 4 / 6f;
                } else if (i == 24) {
                    cardX = GameHub.boardWidth + boardWidth + (boardSize.stepX + boardWidth) * xOffset + (6 / 2f) * boardSize.stepX + boardWidth * 6 / 6f;
                } else if (i == 25) {
                    cardX = GameHub.boardWidth + boardWidth + (boardSize.stepX + boardWidth) * xOffset + (8 / 2f) * boardSize.stepX + boardWidth * 8 / 6f;
                } else if (i == 26) {
                    cardX = GameHub.boardWidth + boardWidth + (boardSize.stepX + boardWidth) * xOffset + (10 / 2f) * boardSize.stepX + boardWidth * 10 / 6f;
                } else {
                    cardX = GameHub.boardWidth + boardWidth + (boardSize.stepX + boardWidth) * xOffset + (12 / 2f) * boardSize.stepX + boardWidth * 12 / 6f;
                }

                Card card = slots[i];
                // As in portrait, a null slot leaves its place empty.
                if (card != null) card.moveWithMode(cardX, rowGap, mode, 0.05F);

            }

        }
    }

    /**
     * Right slot - adapts to orientation
     */
    private void drawRightSlot(CardPile slot, MoveMode mode) {
        float slotX, slotY;
        if (SolitaireHelper.isPortrait()) {
            // With left orientation the slot sits at GameHub.boardWidth plus boardWidth. Otherwise
            // it sits at the far end, GameHub.boardHeight minus stepX and boardWidth. Either way
            // it is at the top.
            slotX = SolitaireHelper.isOrientationLeft() ? GameHub.boardWidth + boardWidth : GameHub.boardHeight - boardSize.stepX - boardWidth;
            slotY = GameHub.boardTopY + GameHub.sizeMultiplier;
        } else {
            // Landscape puts the slot one boardHeight below boardTopY, with x inset from the same
            // edge by sizeMultiplier.
            slotY = GameHub.boardTopY + boardHeight;
            slotX = SolitaireHelper.isOrientationLeft() ? GameHub.boardWidth + GameHub.sizeMultiplier : GameHub.boardHeight - boardSize.stepX - GameHub.sizeMultiplier;
        }
        slot.placeAll(slotX, slotY, mode, 0.05F);
    }

    /**
     * Wide slot - adapts to orientation
     */
    private void drawWideSlot(CardPile slot, MoveMode mode) {
        float slotX, slotY;
        if (SolitaireHelper.isPortrait()) {
            // The result is one boardWidth plus stepX inward from the right slot's x on either
            // side. For example, with left orientation the right slot is at GameHub.boardWidth
            // plus boardWidth, and this slot is a further boardWidth plus stepX along.
            slotX = SolitaireHelper.isOrientationLeft() ? GameHub.boardWidth + boardWidth + boardWidth + boardSize.stepX : GameHub.boardHeight - (boardWidth + boardWidth + boardSize.stepX * 2);
            slotY = GameHub.boardTopY + GameHub.sizeMultiplier;
        } else {
            slotY = GameHub.boardTopY + boardHeight;
            // In landscape the inward step from the right slot is stepX plus sizeMultiplier
            // instead.
            slotX = SolitaireHelper.isOrientationLeft() ? GameHub.boardWidth + GameHub.sizeMultiplier * 2 + boardSize.stepX : GameHub.boardHeight - boardSize.stepX * 2 - GameHub.sizeMultiplier * 2;
        }

        slot.placeAll(slotX, slotY, mode, 0.05F);

    }

    public static void resetInstance() {
        // The next getInstance call then builds a new screen with its own batch and counter.
        instance = null;
    }

    @Override
    public void fitBoard() {
        if (SolitaireHelper.isOrientationLeft()) {
            // screenLeft equals the landscape left-orientation x of grid index 0: the base, the
            // three-column shift, then k=6. screenRight equals the right slot's x for that case.
            float screenRight = GameHub.boardWidth + GameHub.sizeMultiplier;
            float screenLeft = GameHub.boardWidth + boardWidth + (boardSize.stepX + boardWidth) * 3 + boardSize.stepX * 6 / 2f + boardWidth * 6 / 6;

            float selfMiddleX = (screenRight + boardSize.stepX);

            // Half the distance from one stepX past the right slot to the apex card.
            float offsetX = (screenLeft - selfMiddleX) / 2;
            // With GameHub.boardWidth 0, boardWidth 60, stepX 40 and sizeMultiplier 10: screenLeft
            // is 540 and selfMiddleX is 50. That makes offsetX 245, and the panel offset becomes
            // screenWidth minus 355.
            positionPanel(0, GameHub.screenWidth - screenLeft - GameHub.boardWidth - boardWidth + offsetX);
        } else {
            // Without the three-column shift, screenLeft is the apex card's x, and screenRight is
            // the right slot's landscape x for non-left orientation.
            float screenLeft = GameHub.boardWidth + boardWidth + boardSize.stepX * 6 / 2f + boardWidth * 6 / 6;
            float screenRight = GameHub.boardHeight - boardSize.stepX * 1 - GameHub.sizeMultiplier;

            float freeSpaceLeft = screenLeft + boardSize.stepX;
            float freeSpaceRight = screenRight;

            // The apex's distance from the base plus one stepX, plus half the free span between
            // one stepX past the apex and the right slot.
            positionPanel(0, boardSize.stepX * 6 / 2f + boardWidth * 6 / 6 + boardSize.stepX + (freeSpaceRight - freeSpaceLeft) / 2);
        }

    }

    @Override
    protected void showSideBar() {
        if (SolitaireHelper.isPortrait()) {
            // Same coordinates that drawRightSlot computes for each case, so the bar lands on the
            // right slot's pile.
            barX = SolitaireHelper.isOrientationLeft() ? GameHub.boardWidth + boardWidth : GameHub.boardHeight - boardSize.stepX - boardWidth;
            barY = GameHub.boardTopY + GameHub.sizeMultiplier;
        } else {
            barX = SolitaireHelper.isOrientationLeft() ? GameHub.boardWidth + GameHub.sizeMultiplier : GameHub.boardHeight - boardSize.stepX - GameHub.sizeMultiplier;
            barY = GameHub.boardTopY + boardHeight;
        }

        // barX and barY already hold these values when the superclass version runs.
        super.showSideBar();
    }

    @Override
    public void updateBoardScale(boolean pendingTransition) {
        if (SolitaireHelper.isPortrait()) {
            // Portrait uses a 7 by 6 viewport and landscape a 10 by 4 one. Both are assigned
            // before the superclass call so it runs with the new size.
            viewportWidth = 7;
            viewportHeight = 6;
        } else {
            viewportWidth = 10;
            viewportHeight = 4;
        }
        super.updateBoardScale(pendingTransition);
    }

    @Override
    protected void setLevelListener(GameCallback listener) {
        // Each call replaces board with a new game whose hooks call back into this screen's
        // overlay, side bar and placement methods.
        board = new PyramidGame(level, boardSize, listener) {
            @Override
            public void refreshOverlays() {
                bringOverlaysToFront();
            }

            @Override
            public void updateSideBar() {
                setSideBarVisible(true);
                // The subtraction runs before the concatenation because - and + group left to
                // right. For example, 5 cells and a recycleCount of 2 give "4/2".
                setSideBarText(layout.gridCells.size() - 1 + "/" + recycleCount);
            }

            @Override
            public void layoutPiles(MoveMode mode) {
                // Places the grid first, then the left slots, the right slot and the wide slot.
                // Each call moves a different pile.
                drawCellGrid(layout.stateArray, mode);
                drawLeftSlots(layout.tileList, mode);
                drawRightSlot(layout.gridCells, mode);
                drawWideSlot(layout.cellList, mode);
            }
        };
    }
}
