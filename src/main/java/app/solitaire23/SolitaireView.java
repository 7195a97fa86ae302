/*
 * Draws the board for the rules in SolitaireGame and connects them to this screen.
 * setLevelListener builds an anonymous SolitaireGame whose layoutPiles hands each pile to one of
 * the draw methods and whose updateSideBar shows the stock count. Each draw method picks
 * coordinates for portrait or landscape and for left or right orientation from GameHub sizes and
 * boardSize. Foundation and column positions share one x formula, so they line up by index. A
 * single screen instance is kept, created lazily by getInstance and dropped by resetInstance.
 */
package app.solitaire23;

import app.cards.MoveMode;

import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;

import app.menu.GameScreen;

import ui.GameCallback;

public class SolitaireView extends GameScreen {
    /**
     * Shared screen. Once it exists, getInstance ignores its arguments until resetInstance clears
     * it.
     */
    private static SolitaireView instance;

    private SolitaireView(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, ActionCounter counter) {
        super(batch, counter);
        pendingRefresh = true;
    }

    public static void resetInstance() {
        instance = null;
    }

    public static SolitaireView getInstance(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, ActionCounter counter) {
        if (instance == null) {
            instance = new SolitaireView(batch, counter);
        }
        return instance;
    }

    /**
     * Fans the reserve downward with overlap. In portrait with right orientation it takes the
     * first slot, which the columns leave free by starting at index + 1. With left orientation it
     * sits at GameHub.boardHeight minus one this.boardWidth and stepX. In landscape it is placed
     * four slots to the right of the base x.
     */
    private void drawReservePile(CardPile pile, MoveMode mode) {
        float cardX;

        float cardY;

        float yOffset;

        if (SolitaireHelper.isPortrait()) {
            float centerDistance = SolitaireHelper.isOrientationLeft() ?
                    (GameHub.boardHeight - this.boardWidth - boardSize.stepX)
                    : GameHub.boardWidth + this.boardWidth;

            cardX = centerDistance;
            cardY = (GameHub.boardBottomY - boardSize.stepY) - GameHub.sizeMultiplier;
            yOffset = (GameHub.boardRightX - (GameHub.sizeMultiplier * 2));
        } else {
            // The gap is GameHub.sizeMultiplier, or smallerGap() when that is smaller.
            float spacingOffset = Math.min(GameHub.sizeMultiplier, smallerGap());

            cardX = (GameHub.boardWidth + this.boardWidth) +
                    ((this.boardWidth + boardSize.stepX) * 4.0f);
            cardY = (GameHub.boardBottomY - boardSize.stepY) - spacingOffset;
            yOffset = (GameHub.boardRightX - (spacingOffset * 2.0f));
        }

        pile.fanDownOverlap(cardX, cardY, yOffset, boardSize.halfStepY, mode, 0.03f);
    }

    /**
     * In landscape with left orientation, the foundation row is pushed right by five slots of
     * this.boardWidth plus stepX. In portrait with right orientation, it starts one slot in and
     * adds scrollX.
     */
    private void drawFoundationPile(int index, CardPile pile, MoveMode mode) {
        float yBase, xBase;

        if (SolitaireHelper.isPortrait()) {
            xBase = SolitaireHelper.isOrientationLeft() ?
                    ((GameHub.boardWidth + this.boardWidth + (index * (boardSize.stepX + this.boardWidth))))
                    : ((GameHub.boardWidth + this.boardWidth + ((index + 1) * (boardSize.stepX + this.boardWidth))) +
                    scrollX);

            yBase = (GameHub.boardBottomY - boardSize.stepY) - GameHub.sizeMultiplier;
        } else {
            float cardScale = smallerGap();

            float spacingScale = Math.min(cardScale, GameHub.sizeMultiplier);

            float offsetX = horizontalOffset(3);

            xBase = SolitaireHelper.isOrientationLeft() ?
                    (((GameHub.boardWidth + this.boardWidth) + offsetX) + (index * (cardScale + boardSize.stepX)) +
                            (5.0f * (this.boardWidth + boardSize.stepX)))
                    : (((GameHub.boardWidth + this.boardWidth) + offsetX) + (index * (cardScale + boardSize.stepX)));

            yBase = (GameHub.boardBottomY - boardSize.stepY) - spacingScale;
        }

        pile.placeAll(xBase, yBase, mode, 0.1f);
    }

    /**
     * The stock uses the same coordinates as the sidebar in showSideBar, so the count set by
     * updateSideBar appears at the stock.
     */
    private void drawStockPile(CardPile pile, MoveMode mode) {
        float startX, startY;

        if (SolitaireHelper.isPortrait()) {
            startX = SolitaireHelper.isOrientationLeft() ?
                    (GameHub.boardWidth + this.boardWidth)
                    : (GameHub.boardHeight - this.boardWidth - boardSize.stepX);

            startY = GameHub.boardTopY + GameHub.sizeMultiplier;
        } else {
            startX = SolitaireHelper.isOrientationLeft() ?
                    ((GameHub.boardWidth + this.boardWidth) +
                            (2.0f * (this.boardWidth + boardSize.stepX)))
                    : ((GameHub.boardWidth + this.boardWidth) +
                    (7.0f * (this.boardWidth + boardSize.stepX)));

            startY = ((GameHub.boardBottomY -
                    (2.0f * (this.boardHeight + boardSize.stepY))) -
                    (boardSize.stepY / 2.0f));
        }

        pile.placeAll(startX, startY, mode, 0.1f);
    }

    /**
     * Each column starts below the foundation row, one more stepY and extra spacing down, and its
     * cards fan downward with overlap. The third argument is computed differently for portrait and
     * landscape.
     */
    private void drawTableauCards(int index, CardPile pile, MoveMode mode) {
        float startY, xStart;

        float cardScale;

        if (SolitaireHelper.isPortrait()) {
            xStart = SolitaireHelper.isOrientationLeft() ?
                    (GameHub.boardWidth + this.boardWidth + (index * (boardSize.stepX + this.boardWidth)))
                    : ((GameHub.boardWidth + this.boardWidth + ((index + 1) * (boardSize.stepX + this.boardWidth))) + scrollX);

            startY = (GameHub.boardBottomY - (boardSize.stepY * 2) - (GameHub.sizeMultiplier * 2));

            cardScale = (GameHub.boardRightX - (boardSize.stepY * 2) - (GameHub.sizeMultiplier * 4));
        } else {
            float baseScale = smallerGap();

            float cellScale = Math.min(baseScale, GameHub.sizeMultiplier);

            float offsetX = horizontalOffset(3);

            xStart = SolitaireHelper.isOrientationLeft() ?
                    (((GameHub.boardWidth + this.boardWidth) + offsetX) + (index * (baseScale + boardSize.stepX)) +
                            (5.0f * (this.boardWidth + boardSize.stepX)))
                    : (((GameHub.boardWidth + this.boardWidth) + offsetX) + (index * (baseScale + boardSize.stepX)));

            startY = (GameHub.boardBottomY - (boardSize.stepY * 2) - (2.0f * cellScale));

            cardScale = (GameHub.boardRightX - boardSize.stepY - (cellScale * 3.0f));
        }

        pile.fanDownOverlap(xStart, startY, cardScale, boardSize.halfStepY, mode, 0.1f);
    }

    /**
     * The waste sits one slot of this.boardWidth plus stepX beside the stock. It is to the stock's
     * right in portrait with left orientation and to its left otherwise. For example, landscape
     * with right orientation uses multiplier 6 against the stock's 7.
     */
    private void drawWastePile(CardPile pile, MoveMode mode) {
        float wasteX;

        if (SolitaireHelper.isPortrait()) {
            wasteX = SolitaireHelper.isOrientationLeft() ?
                    ((GameHub.boardWidth + this.boardWidth + this.boardWidth) + boardSize.stepX)
                    : (GameHub.boardHeight - ((this.boardWidth + this.boardWidth) + (boardSize.stepX * 2)));

            float wasteY = GameHub.boardTopY + GameHub.sizeMultiplier;

            pile.placeAll(wasteX, wasteY, mode, 0.05f);
        } else {
            float wasteXMultiplier = SolitaireHelper.isOrientationLeft() ? 1.0f : 6.0f;

            wasteX = (GameHub.boardWidth + this.boardWidth) + (wasteXMultiplier * (this.boardWidth + boardSize.stepX));
            float wasteY = (GameHub.boardBottomY -
                    (2.0f * (this.boardHeight + boardSize.stepY))) -
                    (boardSize.stepY / 2.0f);

            pile.placeAll(wasteX, wasteY, mode, 0.05f);
        }
    }

    @Override
    public void fitBoard() {
        positionLeftPanel(7);
    }

    @Override
    protected void showSideBar() {
        if (SolitaireHelper.isPortrait()) {
            barX = !SolitaireHelper.isOrientationLeft() ?
                    (GameHub.boardHeight - this.boardWidth - boardSize.stepX)
                    : ((GameHub.boardWidth + this.boardWidth));

            barY = GameHub.boardTopY + GameHub.sizeMultiplier;
        } else {
            barX = SolitaireHelper.isOrientationLeft() ?
                    ((GameHub.boardWidth + this.boardWidth) +
                            (2.0f * (this.boardWidth + boardSize.stepX)))
                    : ((GameHub.boardWidth + this.boardWidth) +
                    (7.0f * (this.boardWidth + boardSize.stepX)));

            barY = ((GameHub.boardBottomY -
                    (2.0f * (this.boardHeight + boardSize.stepY))) -
                    (boardSize.stepY / 2.0f));
        }
        super.showSideBar();
    }

    @Override
    public void updateBoardScale(boolean footerHidden) {
        // Portrait uses a 5 by 4 grid and sets scrollX, which shifts foundations and columns in
        // right orientation; landscape uses 9 by 4. Both values are in place before
        // super.updateBoardScale runs.
        if (SolitaireHelper.isPortrait()) {
            viewportWidth = 5;
            viewportHeight = 4;
            scrollX = GameHub.sizeMultiplier * 2;
        } else {
            viewportWidth = 9;
            viewportHeight = 4;
        }
        super.updateBoardScale(footerHidden);
    }

    @Override
    protected void setLevelListener(GameCallback menu) {
        // The anonymous game lets the rules in SolitaireGame reach this screen's drawing and
        // sidebar.
        board = new SolitaireGame(level, boardSize, menu) {
            @Override
            public void updateSideBar() {
                SolitaireView.this.setSideBarVisible(true);
                // Subtracting one leaves out the stock's empty slot, so the text shows how many
                // cards are left to draw.
                SolitaireView.this.setSideBarText((layout.gridCells.size() - 1) + "/-");
            }

            @Override
            public void refreshOverlays() {
                SolitaireView.this.bringOverlaysToFront();
            }

            @Override
            public void layoutPiles(MoveMode mode) {
                for (int i10 = 0; i10 < layout.rowList.size(); i10++) {
                    SolitaireView.this.drawFoundationPile(i10, layout.rowList.get(i10), mode);
                }
                for (int i11 = 0; i11 < layout.columnList.size(); i11++) {
                    SolitaireView.this.drawTableauCards(i11, layout.columnList.get(i11), mode);
                }
                SolitaireView.this.drawStockPile(layout.gridCells, mode);
                SolitaireView.this.drawWastePile(layout.cellList, mode);
                SolitaireView.this.drawReservePile(layout.markList, mode);
            }

        };
    }
}
