package app.solitaire23;

import app.cards.MoveMode;

import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;

import app.menu.GameScreen;

import ui.GameCallback;

/**
 * Screen for this game. It positions each pile in portrait or landscape, and mirrors the layout
 * for left or right orientation.
 */
public class SolitaireView extends GameScreen {
    private static SolitaireView instance;

    private SolitaireView(com.badlogic.gdx.graphics.g2d.i_2 batch, ActionCounter counter) {
        super(batch, counter);
        isLayoutRefreshPending = true;
    }

    public static void resetInstance() {
        instance = null;
    }

    /**
     * Only one screen exists until resetInstance(). Later calls ignore their arguments.
     */
    public static SolitaireView getInstance(com.badlogic.gdx.graphics.g2d.i_2 batch, ActionCounter counter) {
        if (instance == null) {
            instance = new SolitaireView(batch, counter);
        }
        return instance;
    }

    /**
     * Reserve, fanned downward. In portrait it sits on the side opposite the stock.
     */
    private void drawReservePile(CardPile pile, MoveMode mode) {
        float cardX;

        float cardY;

        float yOffset;

        if (SolitaireHelper.isPortrait()) {
            float centerDistance = SolitaireHelper.isOrientationLeft() ?
                    (GameHub.boardHeight - this.boardWidth - spacing.stepX)
                    : GameHub.boardWidth + this.boardWidth;

            cardX = centerDistance;
            cardY = (GameHub.boardBottomY - spacing.stepY) - GameHub.sizeMultiplier;
            yOffset = (GameHub.boardRightX - (GameHub.sizeMultiplier * 2));
        } else {
            float spacingOffset = Math.min(GameHub.sizeMultiplier, pushHistory());

            cardX = (GameHub.boardWidth + this.boardWidth) +
                    ((this.boardWidth + spacing.stepX) * 4.0f);
            cardY = (GameHub.boardBottomY - spacing.stepY) - spacingOffset;
            yOffset = (GameHub.boardRightX - (spacingOffset * 2.0f));
        }

        pile.fanDownOverlap(cardX, cardY, yOffset, spacing.halfStepY, mode, 0.03f);
    }

    /**
     * Foundations. Landscape left orientation shifts them right by 5 card slots to leave room for
     * stock and waste.
     */
    private void drawTableauPile(int index, CardPile pile, MoveMode mode) {
        float yBase, xBase;

        if (SolitaireHelper.isPortrait()) {
            xBase = SolitaireHelper.isOrientationLeft() ?
                    ((GameHub.boardWidth + this.boardWidth + (index * (spacing.stepX + this.boardWidth))))
                    : ((GameHub.boardWidth + this.boardWidth + ((index + 1) * (spacing.stepX + this.boardWidth))) +
                    scrollX);

            yBase = (GameHub.boardBottomY - spacing.stepY) - GameHub.sizeMultiplier;
        } else {
            float cardScale = pushHistory();

            float spacingScale = Math.min(cardScale, GameHub.sizeMultiplier);

            float offsetX = horizontalOffset(3);

            xBase = SolitaireHelper.isOrientationLeft() ?
                    (((GameHub.boardWidth + this.boardWidth) + offsetX) + (index * (cardScale + spacing.stepX)) +
                            (5.0f * (this.boardWidth + spacing.stepX)))
                    : (((GameHub.boardWidth + this.boardWidth) + offsetX) + (index * (cardScale + spacing.stepX)));

            yBase = (GameHub.boardBottomY - spacing.stepY) - spacingScale;
        }

        pile.placeAll(xBase, yBase, mode, 0.1f);
    }

    /**
     * Landscape stock is at slot 2 (left) or 7 (right). The stock label in showSideBar uses the
     * same coordinates.
     */
    private void drawStockPile(CardPile pile, MoveMode mode) {
        float startX, startY;

        if (SolitaireHelper.isPortrait()) {
            startX = SolitaireHelper.isOrientationLeft() ?
                    (GameHub.boardWidth + this.boardWidth)
                    : (GameHub.boardHeight - this.boardWidth - spacing.stepX);

            startY = GameHub.boardTopY + GameHub.sizeMultiplier;
        } else {
            startX = SolitaireHelper.isOrientationLeft() ?
                    ((GameHub.boardWidth + this.boardWidth) +
                            (2.0f * (this.boardWidth + spacing.stepX)))
                    : ((GameHub.boardWidth + this.boardWidth) +
                    (7.0f * (this.boardWidth + spacing.stepX)));

            startY = ((GameHub.boardBottomY -
                    (2.0f * (this.boardHeight + spacing.stepY))) -
                    (spacing.stepY / 2.0f));
        }

        pile.placeAll(startX, startY, mode, 0.1f);
    }

    private void drawTableauCards(int index, CardPile pile, MoveMode mode) {
        float startY, xStart;

        float cardScale;

        if (SolitaireHelper.isPortrait()) {
            xStart = SolitaireHelper.isOrientationLeft() ?
                    (GameHub.boardWidth + this.boardWidth + (index * (spacing.stepX + this.boardWidth)))
                    : ((GameHub.boardWidth + this.boardWidth + ((index + 1) * (spacing.stepX + this.boardWidth))) + scrollX);

            startY = (GameHub.boardBottomY - (spacing.stepY * 2) - (GameHub.sizeMultiplier * 2));

            cardScale = (GameHub.boardRightX - (spacing.stepY * 2) - (GameHub.sizeMultiplier * 4));
        } else {
            float baseScale = pushHistory();

            float cellScale = Math.min(baseScale, GameHub.sizeMultiplier);

            float offsetX = horizontalOffset(3);

            xStart = SolitaireHelper.isOrientationLeft() ?
                    (((GameHub.boardWidth + this.boardWidth) + offsetX) + (index * (baseScale + spacing.stepX)) +
                            (5.0f * (this.boardWidth + spacing.stepX)))
                    : (((GameHub.boardWidth + this.boardWidth) + offsetX) + (index * (baseScale + spacing.stepX)));

            startY = (GameHub.boardBottomY - (spacing.stepY * 2) - (2.0f * cellScale));

            cardScale = (GameHub.boardRightX - spacing.stepY - (cellScale * 3.0f));
        }

        pile.fanDownOverlap(xStart, startY, cardScale, spacing.halfStepY, mode, 0.1f);
    }

    private void drawWastePile(CardPile pile, MoveMode mode) {
        float wasteX;

        if (SolitaireHelper.isPortrait()) {
            wasteX = SolitaireHelper.isOrientationLeft() ?
                    ((GameHub.boardWidth + this.boardWidth + this.boardWidth) + spacing.stepX)
                    : (GameHub.boardHeight - ((this.boardWidth + this.boardWidth) + (spacing.stepX * 2)));

            float wasteY = GameHub.boardTopY + GameHub.sizeMultiplier;

            pile.placeAll(wasteX, wasteY, mode, 0.05f);
        } else {
            // Waste is at slot 1 (left) or 6 (right), one slot short of the stock at 2 or 7.
            float wasteXMultiplier = SolitaireHelper.isOrientationLeft() ? 1.0f : 6.0f;

            wasteX = (GameHub.boardWidth + this.boardWidth) + (wasteXMultiplier * (this.boardWidth + spacing.stepX));
            float wasteY = (GameHub.boardBottomY -
                    (2.0f * (this.boardHeight + spacing.stepY))) -
                    (spacing.stepY / 2.0f);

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
                    (GameHub.boardHeight - this.boardWidth - spacing.stepX)
                    : ((GameHub.boardWidth + this.boardWidth));

            barY = GameHub.boardTopY + GameHub.sizeMultiplier;
        } else {
            // Must match drawStockPile so the count label stays on the stock.
            barX = SolitaireHelper.isOrientationLeft() ?
                    ((GameHub.boardWidth + this.boardWidth) +
                            (2.0f * (this.boardWidth + spacing.stepX)))
                    : ((GameHub.boardWidth + this.boardWidth) +
                    (7.0f * (this.boardWidth + spacing.stepX)));

            barY = ((GameHub.boardBottomY -
                    (2.0f * (this.boardHeight + spacing.stepY))) -
                    (spacing.stepY / 2.0f));
        }
        super.showSideBar();
    }

    @Override
    public void updateBoardScale(boolean footerHidden) {
        if (SolitaireHelper.isPortrait()) {
            VIEW_HORIZONTAL = 5;
            VIEW_VERTICAL = 4;
            // scrollX is set only in portrait; only portrait right-orientation positions add it.
            scrollX = GameHub.sizeMultiplier * 2;
        } else {
            VIEW_HORIZONTAL = 9;
            VIEW_VERTICAL = 4;
        }
        super.updateBoardScale(footerHidden);
    }

    @Override
    protected void setLevelListener(GameCallback menu) {
        board = new SolitaireGame(level, spacing, menu) {
            @Override
            public void updateStockLabel() {
                SolitaireView.this.setSideBarVisible(true);
                // The slot card is subtracted, so an empty stock shows 0.
                SolitaireView.this.setSideBarText((board2.gridCells.size() - 1) + "/-");
            }

            @Override
            public void refreshOverlays() {
                SolitaireView.this.bringOverlaysToFront();
            }

            // Foundations, columns, stock, waste, then reserve.
            @Override
            public void layoutPiles(MoveMode mode) {
                for (int i10 = 0; i10 < board2.rowList.size(); i10++) {
                    SolitaireView.this.drawTableauPile(i10, board2.rowList.get(i10), mode);
                }
                for (int i11 = 0; i11 < board2.columnList.size(); i11++) {
                    SolitaireView.this.drawTableauCards(i11, board2.columnList.get(i11), mode);
                }
                SolitaireView.this.drawStockPile(board2.gridCells, mode);
                SolitaireView.this.drawWastePile(board2.cellList, mode);
                SolitaireView.this.drawReservePile(board2.markList, mode);
            }

        };
    }
}
