/*
 * Lays out a single-instance game screen whose board shows up to 28 cards as a seven-row triangle,
 * plus three piles and a side bar. Every x and y is chosen by two switches, portrait or landscape
 * and left or right orientation, and is built from the shared GameHub metrics and the inherited
 * boardWidth, boardHeight and boardSize values. setLevelListener builds the game object, and its
 * layoutPiles callback sends the layout's arrays through layoutSlots and the three place methods
 * in a fixed order. updateBoardScale and showSideBar set inherited fields and then hand control to
 * the parent, while fitBoard works out the panel offset from the same slot geometry.
 */
package app.solitaire4;

import app.cards.MoveMode;

import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.Card;
import app.core2.GameHub;
import app.core2.SolitaireHelper;

import app.menu.GameScreen;

import ui.GameCallback;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public  class SlotRowLayout extends GameScreen {

    /**
     * Shared screen held across calls: getInstance fills it on first use and resetInstance clears
     * it, so at most one screen exists until a reset.
     */
    private static SlotRowLayout instance;

    private SlotRowLayout(SpriteBatch batch, ActionCounter action) {
        super(batch, action);
        // The inherited pendingRefresh flag is raised here, so a new instance starts with it set.
        pendingRefresh = true;
    }

    /**
     * Only the first call uses batch and action; later calls return the stored screen and ignore
     * their arguments until resetInstance has nulled the field.
     */
    public static SlotRowLayout getInstance(SpriteBatch batch, ActionCounter action) {
        if (instance == null)
            instance = new SlotRowLayout(batch, action);
        return instance;
    }

    /**
     * The chosen barX and barY are the same as placeSecondIndicator's x and y in all four
     * orientation cases, so the side bar sits on that pile. In portrait the y is at the top edge,
     * offset by sizeMultiplier; in landscape it is one boardHeight below boardTopY.
     */
    @Override
    protected void showSideBar() {
        if (SolitaireHelper.isPortrait()) {
            if (SolitaireHelper.isOrientationLeft()) {
                barX = GameHub.boardWidth + boardWidth;
            } else {
                barX = GameHub.boardHeight - boardSize.stepX - boardWidth;
            }
            barY = GameHub.boardTopY + GameHub.sizeMultiplier;
        } else {
            if (SolitaireHelper.isOrientationLeft()) {
                barX = GameHub.boardWidth + GameHub.sizeMultiplier;
            } else {
                barX = GameHub.boardHeight - boardSize.stepX - GameHub.sizeMultiplier;
            }
            barY = GameHub.boardTopY + boardHeight;
        }
        // Called after barX and barY are assigned, so the inherited method runs with the values
        // for the current orientation.
        super.showSideBar();
    }

    /**
     * Sets the viewport cell counts, 7 by 6 in portrait and 10 by 4 in landscape, before the
     * parent rescales with them.
     */
    @Override
    public void updateBoardScale(boolean pref) {
        if (SolitaireHelper.isPortrait()){
            viewportWidth = 7;
            viewportHeight = 6;
        }else {
            viewportWidth = 10;
            viewportHeight = 4;
        }
        super.updateBoardScale(pref);
    }

    @Override
    protected void setLevelListener(GameCallback listener) {
        // A new anonymous SolitaireGame replaces board on each call, and its three overrides call
        // back into this screen, so the game itself holds no positioning code.
        board = new SolitaireGame(level, boardSize, listener) {
            @Override
            public void refreshOverlays() {
                SlotRowLayout.this.bringOverlaysToFront();
            }

            @Override
            public void updateSideBar() {
                SlotRowLayout.this.setSideBarVisible(true);
                // The subtraction binds before the string concatenation, so the text reads as a
                // count, then a slash, then recycleCount. For example, 5 grid cells and a
                // recycleCount of 2 give "4/2", and an empty gridCells gives "-1/2".
                SlotRowLayout.this.setSideBarText(layout.gridCells.size() - 1 + "/" + recycleCount);
            }

            @Override
            public void layoutPiles(MoveMode mode) {
                // Triangle slots are placed first, then the tileList, gridCells and cellList
                // piles, each moving with the same mode.
                SlotRowLayout.this.layoutSlots(layout.stateArray, mode);
                SlotRowLayout.this.placeFirstIndicator(layout.tileList, mode);
                SlotRowLayout.this.placeSecondIndicator(layout.gridCells, mode);
                SlotRowLayout.this.placeThirdIndicator(layout.cellList, mode);
            }
        };
    }

    /**
     * Picks the second argument to positionPanel from where the slot triangle ends. On the left,
     * endX is the landscape x of slot 0 with its 3-column offset. On the right, it is slot 0's x
     * with no offset plus one stepX.
     */
    @Override
    public void fitBoard() {
        if (SolitaireHelper.isOrientationLeft()) {
            // Worked example with GameHub.boardWidth 0, boardWidth 10, stepX 20 and sizeMultiplier
            // 5: a = 25 and endX = 10 + 90 + 60 + 10 = 170.
            float a = GameHub.boardWidth + GameHub.sizeMultiplier + boardSize.stepX;
            float endX = GameHub.boardWidth + boardWidth + (boardSize.stepX + boardWidth) * 3
                    + (6 * boardSize.stepX) / 2.0F + (6 * boardWidth) / 6;
            float c = endX - a;
            // Continuing the example with screenWidth 400: c = 145, so diff = 400 - 170 - 0 - 10 +
            // 72.5 = 292.5.
            float diff = GameHub.screenWidth - endX - GameHub.boardWidth - boardWidth + c / 2;
            super.positionPanel(0, diff);
        } else {
            // Same example with GameHub.boardHeight 400 on the right: endX = 10 + 60 + 10 + 20 =
            // 100, then spaceOne = 400 - 20 - 5 - 100 = 275.
            float endX = GameHub.boardWidth + boardWidth + (6 * boardSize.stepX) / 2.0F
                    + (6 * boardWidth) / 6 + boardSize.stepX;
            float spaceOne = GameHub.boardHeight - boardSize.stepX - GameHub.sizeMultiplier - endX;

            spaceOne = spaceOne / 2;

            // The halved free space, 137.5 in the example, is added to slot 0's own offset of 3
            // stepX + boardWidth + stepX, which gives 227.5.
            spaceOne = (6 * boardSize.stepX) / 2.0F + (6 * boardWidth) / 6 + boardSize.stepX + spaceOne;

            super.positionPanel(0, spaceOne);
        }
    }

    // Slots form a triangle: a new row starts at index 1, 3, 6, 10, 15 and 21.
    private void layoutSlots(Card[] slotCells, MoveMode mode) {
        // Each index gets an x term k * stepX / 2 + k * boardWidth / 6, where row r starts at k =
        // 6 - r and steps by 2. Row 0 is {6}, row 1 is {5, 7} and row 6 is {0 .. 12}, so every row
        // is centred on k = 6. y drops one row spacing at each row start, so the seven rows stack
        // downward from the first.
        float slotY;

        if (SolitaireHelper.isPortrait()) {
            float slotX0;
            // Portrait row spacing is the board's right extent, minus twice sizeMultiplier, minus
            // four stepY, divided across the six gaps. For example, 700 - 20 - 80 = 600 gives diff
            // 100.
            float space = GameHub.boardRightX - GameHub.sizeMultiplier * 2;
            float gap = boardSize.stepY * 4;
            float diff = space - gap;
            diff = diff / 6.0F;
            // The first row starts two stepY above boardBottomY - sizeMultiplier and descends by
            // diff at indices 1, 3, 6, 10, 15 and 21. With diff 100, the last row is 600 lower.
            slotY = GameHub.boardBottomY - GameHub.sizeMultiplier - boardSize.stepY * 2;
            // moveAgain is a fixed portrait shift of 2.5 boardWidth, applied to every slot.
            // Portrait x does not depend on left or right orientation.
            float moveAgain = boardWidth * 5.0F / 6.0F * 3.0F;
            for (int i = 0; i < slotCells.length; i++) {
                float moveSlotPails = GameHub.boardWidth + boardWidth;
                // This check comes before the x is chosen, so the first slot of a row already uses
                // that row's y.
                if (i == 1 || i == 3 || i == 6 || i == 10 || i == 15 || i == 21) {
                    slotY -= diff;
                }
                // Slot 0 uses k = 6, the centre column that every row shares.
                if (i == 0) {
                    slotX0 = moveSlotPails + moveAgain + (6 * boardSize.stepX) / 2.0F + (6 * boardWidth) / 6;
                } else if (i == 1) {
                    slotX0 = moveSlotPails + moveAgain + (5 * boardSize.stepX) / 2.0F + (5 * boardWidth) / 6;
                } else if (i == 2) {
                    slotX0 = moveSlotPails + moveAgain + (7 * boardSize.stepX) / 2.0F + (7 * boardWidth) / 6;
                } else if (i == 3) {
                    slotX0 = moveSlotPails + moveAgain + (4 * boardSize.stepX) / 2.0F + (4 * boardWidth) / 6;
                } else if (i == 4) {
                    slotX0 = moveSlotPails + moveAgain + (6 * boardSize.stepX) / 2.0F + (6 * boardWidth) / 6;
                } else if (i == 5) {
                    slotX0 = moveSlotPails + moveAgain + (8 * boardSize.stepX) / 2.0F + (8 * boardWidth) / 6;
                } else if (i == 6) {
                    slotX0 = moveSlotPails + moveAgain + (3 * boardSize.stepX) / 2.0F + (3 * boardWidth) / 6;
                } else if (i == 7) {
                    slotX0 = moveSlotPails + moveAgain + (5 * boardSize.stepX) / 2.0F + (5 * boardWidth) / 6;
                } else if (i == 8) {
                    slotX0 = moveSlotPails + moveAgain + (7 * boardSize.stepX) / 2.0F + (7 * boardWidth) / 6;
                } else if (i == 9) {
                    slotX0 = moveSlotPails + moveAgain + (9 * boardSize.stepX) / 2.0F + (9 * boardWidth) / 6;
                } else if (i == 10) {
                    slotX0 = moveSlotPails + moveAgain + (2 * boardSize.stepX) / 2.0F + (2 * boardWidth) / 6;
                } else if (i == 11) {
                    slotX0 = moveSlotPails + moveAgain + (4 * boardSize.stepX) / 2.0F + (4 * boardWidth) / 6;
                } else if (i == 12) {
                    slotX0 = moveSlotPails + moveAgain + (6 * boardSize.stepX) / 2.0F + (6 * boardWidth) / 6;
                } else if (i == 13) {
                    slotX0 = moveSlotPails + moveAgain + (8 * boardSize.stepX) / 2.0F + (8 * boardWidth) / 6;
                } else if (i == 14) {
                    slotX0 = moveSlotPails + moveAgain + (10 * boardSize.stepX) / 2.0F + (10 * boardWidth) / 6;
                } else if (i == 15) {
                    slotX0 = moveSlotPails + moveAgain + boardSize.stepX / 2.0F + (1 * boardWidth) / 6;
                } else if (i == 16) {
                    slotX0 = moveSlotPails + moveAgain + (3 * boardSize.stepX) / 2.0F + (3 * boardWidth) / 6;
                } else if (i == 17) {
                    slotX0 = moveSlotPails + moveAgain + (5 * boardSize.stepX) / 2.0F + (5 * boardWidth) / 6;
                } else if (i == 18) {
                    slotX0 = moveSlotPails + moveAgain + (7 * boardSize.stepX) / 2.0F + (7 * boardWidth) / 6;
                } else if (i == 19) {
                    slotX0 = moveSlotPails + moveAgain + (9 * boardSize.stepX) / 2.0F + (9 * boardWidth) / 6;
                } else if (i == 20) {
                    slotX0 = moveSlotPails + moveAgain + (11 * boardSize.stepX) / 2.0F + (11 * boardWidth) / 6;
                } else if (i == 21) {
                    // Index 21 starts the bottom row with k = 0, the leftmost position in the
                    // triangle.
                    slotX0 = moveSlotPails + moveAgain;
                } else if (i == 22) {
                    slotX0 = moveSlotPails + moveAgain + (2 * boardSize.stepX) / 2.0F + (2 * boardWidth) / 6;
                } else if (i == 23) {
                    slotX0 = moveSlotPails + moveAgain + (4 * boardSize.stepX) / 2.0F + (4 * boardWidth) / 6;
                } else if (i == 24) {
                    slotX0 = moveSlotPails + moveAgain + (6 * boardSize.stepX) / 2.0F + (6 * boardWidth) / 6;
                } else if (i == 25) {
                    slotX0 = moveSlotPails + moveAgain + (8 * boardSize.stepX) / 2.0F + (8 * boardWidth) / 6;
                } else if (i == 26) {
                    slotX0 = moveSlotPails + moveAgain + (10 * boardSize.stepX) / 2.0F + (10 * boardWidth) / 6;
                } else {
                    // Index 27 ends the bottom row with k = 12, and any index beyond it takes this
                    // same x.
                    slotX0 = moveSlotPails + moveAgain + (12 * boardSize.stepX) / 2.0F + (12 * boardWidth) / 6;
                }

                Card slotCell = slotCells[i];
                // A null entry leaves its position empty: nothing moves, but its index still
                // counts toward the row breaks.
                if (slotCell != null) {
                    slotCell.moveWithMode(slotX0, slotY, mode, 0.05F);
                }
            }
        } else {
            // Landscape row spacing is the right extent, minus two boardHeight, minus one stepY,
            // split into six gaps.
            float spaceOne = GameHub.boardRightX - boardHeight * 2.0F - boardSize.stepY;
            float gap = spaceOne / 6.0F;

            float slotX;
            // The first landscape row sits one boardHeight plus one stepY above boardBottomY. This
            // matches placeFirstIndicator's landscape y, so slot 0 lines up with that pile.
            slotY = GameHub.boardBottomY - boardHeight - boardSize.stepY;
            float offset1;
            float offset2;
            float offset3;
            float offset4;
            float offset5;
            float offset6;
            float offset7;
            float offset8;
            float offset9;
            float offset10;
            float offset11;
            float offset12;
            float offset13;
            float offset14;
            float offset15;
            float offset16;
            float offset17;
            float offset18;
            float offset19;
            float offset20;
            float offset21;
            float offset22;
            float offset23;
            float offset24;
            float offset25;
            float offset26;


            // On the left every offset is 3, which shifts the triangle right by three columns of
            // boardWidth + stepX. On the right every offset is 0.
            if (SolitaireHelper.isOrientationLeft()) {
                offset1 = 3;
                offset2 = 3;
                offset3 = 3;
                offset4 = 3;
                offset5 = 3;
                offset6 = 3;
                offset7 = 3;
                offset8 = 3;
                offset9 = 3;
                offset10 = 3;
                offset11 = 3;
                offset12 = 3;
                offset13 = 3;
                offset14 = 3;
                offset15 = 3;
                offset16 = 3;
                offset17 = 3;
                offset18 = 3;
                offset19 = 3;
                offset20 = 3;
                offset21 = 3;
                offset22 = 3;
                offset23 = 3;
                offset24 = 3;
                offset25 = 3;
                offset26 = 3;
            } else {
                offset1 = 0;
                offset2 = 0;
                offset3 = 0;
                offset4 = 0;
                offset5 = 0;
                offset6 = 0;
                offset7 = 0;
                offset8 = 0;
                offset9 = 0;
                offset10 = 0;
                offset11 = 0;
                offset12 = 0;
                offset13 = 0;
                offset14 = 0;
                offset15 = 0;
                offset16 = 0;
                offset17 = 0;
                offset18 = 0;
                offset19 = 0;
                offset20 = 0;
                offset21 = 0;
                offset22 = 0;
                offset23 = 0;
                offset24 = 0;
                offset25 = 0;
                offset26 = 0;
            }

            for (int i = 0; i < slotCells.length; i++) {
                // Same row breaks as in portrait, stepping by the landscape gap.
                if (i == 1 || i == 3 || i == 6 || i == 10 || i == 15 || i == 21) {
                    slotY -= gap;
                }
                if (i == 0) {
                    slotX = GameHub.boardWidth + boardWidth
                            + ((boardWidth + boardSize.stepX) * offset1) + (6 * boardSize.stepX) / 2.0F + (6 * boardWidth) / 6;
                } else if (i == 1) {
                    slotX = GameHub.boardWidth + boardWidth
                            + ((boardWidth + boardSize.stepX) * offset2) + (5 * boardSize.stepX) / 2.0F + (5 * boardWidth) / 6;
                } else if (i == 2) {
                    slotX = GameHub.boardWidth + boardWidth
                            + ((boardWidth + boardSize.stepX) * offset3) + (7 * boardSize.stepX) / 2.0F + (7 * boardWidth) / 6;
                } else if (i == 3) {
                    slotX = GameHub.boardWidth + boardWidth
                            + ((boardWidth + boardSize.stepX) * offset4) + (4 * boardSize.stepX) / 2.0F + (4 * boardWidth) / 6;
                } else if (i == 4) {
                    slotX = GameHub.boardWidth + boardWidth
                            + ((boardWidth + boardSize.stepX) * offset5) + (6 * boardSize.stepX) / 2.0F + (6 * boardWidth) / 6;
                } else if (i == 5) {
                    slotX = GameHub.boardWidth + boardWidth
                            + ((boardWidth + boardSize.stepX) * offset6) + (8 * boardSize.stepX) / 2.0F + (8 * boardWidth) / 6;
                } else if (i == 6) {
                    slotX = GameHub.boardWidth + boardWidth
                            + ((boardWidth + boardSize.stepX) * offset7) + (3 * boardSize.stepX) / 2.0F + (3 * boardWidth) / 6;
                } else if (i == 7) {
                    slotX = GameHub.boardWidth + boardWidth
                            + ((boardWidth + boardSize.stepX) * offset8) + (5 * boardSize.stepX) / 2.0F + (5 * boardWidth) / 6;
                } else if (i == 8) {
                    slotX = GameHub.boardWidth + boardWidth
                            + ((boardWidth + boardSize.stepX) * offset9) + (7 * boardSize.stepX) / 2.0F + (7 * boardWidth) / 6;
                } else if (i == 9) {
                    slotX = GameHub.boardWidth + boardWidth
                            + ((boardWidth + boardSize.stepX) * offset10) + (9 * boardSize.stepX) / 2.0F + (9 * boardWidth) / 6;
                } else if (i == 10) {
                    slotX = GameHub.boardWidth + boardWidth
                            + ((boardWidth + boardSize.stepX) * offset11) + (2 * boardSize.stepX) / 2.0F + (2 * boardWidth) / 6;
                } else if (i == 11) {
                    slotX = GameHub.boardWidth + boardWidth
                            + ((boardWidth + boardSize.stepX) * offset12) + (4 * boardSize.stepX) / 2.0F + (4 * boardWidth) / 6;
                } else if (i == 12) {
                    slotX = GameHub.boardWidth + boardWidth
                            + ((boardWidth + boardSize.stepX) * offset13) + (6 * boardSize.stepX) / 2.0F + (6 * boardWidth) / 6;
                } else if (i == 13) {
                    slotX = GameHub.boardWidth + boardWidth
                            + ((boardWidth + boardSize.stepX) * offset14) + (8 * boardSize.stepX) / 2.0F + (8 * boardWidth) / 6;
                } else if (i == 14) {
                    slotX = GameHub.boardWidth + boardWidth
                            + ((boardWidth + boardSize.stepX) * offset15) + (10 * boardSize.stepX) / 2.0F + (10 * boardWidth) / 6;
                } else if (i == 15) {
                    slotX = GameHub.boardWidth + boardWidth
                            + ((boardWidth + boardSize.stepX) * offset16) + (boardSize.stepX / 2.0F) + (1 * boardWidth) / 6;
                } else if (i == 16) {
                    slotX = GameHub.boardWidth + boardWidth
                            + ((boardWidth + boardSize.stepX) * offset17) + (3 * boardSize.stepX) / 2.0F + (3 * boardWidth) / 6;
                } else if (i == 17) {
                    slotX = GameHub.boardWidth + boardWidth
                            + ((boardWidth + boardSize.stepX) * offset18) + (5 * boardSize.stepX) / 2.0F + (5 * boardWidth) / 6;
                } else if (i == 18) {
                    slotX = GameHub.boardWidth + boardWidth
                            + ((boardWidth + boardSize.stepX) * offset19) + (7 * boardSize.stepX) / 2.0F + (7 * boardWidth) / 6;
                } else if (i == 19) {
                    slotX = GameHub.boardWidth + boardWidth
                            + ((boardWidth + boardSize.stepX) * offset20) + (9 * boardSize.stepX) / 2.0F + (9 * boardWidth) / 6;
                } else if (i == 20) {
                    slotX = GameHub.boardWidth + boardWidth
                            + ((boardWidth + boardSize.stepX) * offset21) + (11 * boardSize.stepX) / 2.0F + (11 * boardWidth) / 6;
                } else if (i == 21) {
                    // Bottom-row start, with only the column offset added to the left margin.
                    slotX = GameHub.boardWidth + boardWidth
                            + ((boardWidth + boardSize.stepX) * offset22);
                } else if (i == 22) {
                    slotX = GameHub.boardWidth + boardWidth
                            + ((boardWidth + boardSize.stepX) * offset23) + (2 * boardSize.stepX) / 2.0F + (2 * boardWidth) / 6;
                } else if (i == 23) {
                    slotX = GameHub.boardWidth + boardWidth
                            + ((boardWidth + boardSize.stepX) * offset24) + (4 * boardSize.stepX) / 2.0F + (4 * boardWidth) / 6;
                } else if (i == 24) {
                    slotX = GameHub.boardWidth + boardWidth
                            + ((boardWidth + boardSize.stepX) * offset25) + (6 * boardSize.stepX) / 2.0F + (6 * boardWidth) / 6;
                } else if (i == 25) {
                    slotX = GameHub.boardWidth + boardWidth
                            + ((boardWidth + boardSize.stepX) * offset26) + (8 * boardSize.stepX) / 2.0F + (8 * boardWidth) / 6;
                } else if (i == 26) {
                    // Since every offset variable holds the same value, which one a branch reads
                    // does not change its result.
                    slotX = GameHub.boardWidth + boardWidth
                            + ((boardWidth + boardSize.stepX) * offset26) + (10 * boardSize.stepX) / 2.0F + (10 * boardWidth) / 6;
                } else {
                    slotX = GameHub.boardWidth + boardWidth
                            + ((boardWidth + boardSize.stepX) * offset11) + (12 * boardSize.stepX) / 2.0F + (12 * boardWidth) / 6;
                }
                Card slotCell = slotCells[i];
                if (slotCell != null) {
                    slotCell.moveWithMode(slotX, slotY, mode, 0.05F);
                }
            }
        }
    }

    /**
     * Puts the tileList pile in the corner opposite the side bar in portrait: the right edge when
     * the orientation is left, and the left edge otherwise. In landscape it goes on the same side
     * as the bar.
     */
    private void placeFirstIndicator(CardPile indicator, MoveMode mode) {
        float indicatorX;
        float indicatorY;
        if (SolitaireHelper.isPortrait()) {
            if (SolitaireHelper.isOrientationLeft()) {
                indicatorX = GameHub.boardHeight - boardSize.stepX - boardWidth;
            } else {
                indicatorX = GameHub.boardWidth + boardWidth;
            }
            indicatorY = GameHub.boardTopY + GameHub.sizeMultiplier;
        } else {
            if (SolitaireHelper.isOrientationLeft()) {
                indicatorX = GameHub.boardWidth + GameHub.sizeMultiplier;
            } else {
                indicatorX = GameHub.boardHeight - boardSize.stepX - GameHub.sizeMultiplier;
            }
            // In landscape the pile drops to the first slot row's y, one boardHeight plus stepY
            // above boardBottomY, instead of the top.
            indicatorY = GameHub.boardBottomY - boardSize.stepY - boardHeight;
        }
        indicator.placeAll(indicatorX, indicatorY, mode, 0.05F);
    }

    /**
     * Places gridCells at the side bar's exact x and y in every orientation, so the bar's count
     * text appears over this pile.
     */
    private void placeSecondIndicator(CardPile indicator, MoveMode mode) {
        float indicatorX;
        float indicatorY;
        if (SolitaireHelper.isPortrait()) {
            if (SolitaireHelper.isOrientationLeft()) {
                indicatorX = GameHub.boardWidth + boardWidth;
            } else {
                indicatorX = GameHub.boardHeight - boardSize.stepX - boardWidth;

            }
            indicatorY = GameHub.boardTopY + GameHub.sizeMultiplier;
        } else {
            indicatorY = GameHub.boardTopY + boardHeight;
            if (SolitaireHelper.isOrientationLeft()) {
                indicatorX = GameHub.boardWidth + GameHub.sizeMultiplier;
            } else {
                indicatorX = GameHub.boardHeight - boardSize.stepX - GameHub.sizeMultiplier;
            }

        }
        indicator.placeAll(indicatorX, indicatorY, mode, 0.05F);
    }

    /**
     * Puts cellList next to gridCells at the same y, shifted one step inward. In portrait the step
     * is boardWidth + stepX, and in landscape it is stepX + sizeMultiplier.
     */
    private void placeThirdIndicator(CardPile indicator, MoveMode mode) {
        float indicatorX;
        float indicatorY;
        if (SolitaireHelper.isPortrait()) {
            if (SolitaireHelper.isOrientationLeft()) {
                indicatorX = GameHub.boardWidth + boardWidth + boardWidth + boardSize.stepX;
            } else {
                // This equals the second pile's right-side x (boardHeight - stepX - boardWidth)
                // minus one more boardWidth + stepX.
                indicatorX = GameHub.boardHeight - (boardWidth + boardWidth + (boardSize.stepX * 2));

            }
            indicatorY = GameHub.boardTopY + GameHub.sizeMultiplier;
        } else {
            indicatorY = GameHub.boardTopY + boardHeight;
            if (SolitaireHelper.isOrientationLeft()) {
                indicatorX = GameHub.boardWidth + (GameHub.sizeMultiplier * 2) + boardSize.stepX;
            } else {
                // This equals the second pile's landscape right-side x minus one more stepX +
                // sizeMultiplier.
                indicatorX = GameHub.boardHeight - boardSize.stepX * 2 - GameHub.sizeMultiplier * 2;
            }

        }
        indicator.placeAll(indicatorX, indicatorY, mode, 0.05F);
    }

    /**
     * After this, the next getInstance call builds a new screen from the arguments it is given.
     */
    public static void resetInstance() {
        instance = null;
    }

}
