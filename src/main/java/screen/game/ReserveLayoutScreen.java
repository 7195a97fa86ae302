/*
 * Positions the piles of a PairsGameLogic board for portrait and landscape, with left or right
 * orientation, and keeps one shared screen in a static field. Positions start from
 * GameHub.boardWidth + boardWidth or from the GameHub.boardHeight edge, then step by stepX +
 * smallerGap() per cell. Portrait uses horizontalOffset(5) and verticalOffset(4); landscape uses
 * horizontalOffset(7) and verticalOffset(2). updateBoardScale sets scrollY before the base class
 * rescales, and layoutRowSlot reads it in landscape. The anonymous PairsGameLogic created in
 * setLevelListener calls the placement methods and shows the size of gridCells on the side bar.
 */
package screen.game;

import app.cards.MoveMode;

import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import ui.GameCallback;

/**
 * Screen for PairsGameLogic: six fanned columns, four row slots, the stock (gridCells) placed by
 * layoutStock and the discard (tileList) placed by layoutDiscard.
 */
public class ReserveLayoutScreen extends app.menu.GameScreen {
    /**
     * Set on the first getInstance call; later calls ignore their arguments until clearInstance
     * clears it.
     */
    private static ReserveLayoutScreen instance;

    private ReserveLayoutScreen(SpriteBatch painter, ActionCounter level) {
        super(painter, level);
        this.pendingRefresh = true;
    }

    public static ReserveLayoutScreen getInstance(SpriteBatch painter, ActionCounter level) {
        if (instance == null) {
            instance = new ReserveLayoutScreen(painter, level);
        }

        return instance;
    }

    /**
     * Places tileList. In landscape it and the stock swap sides with orientation, so this branch
     * mirrors layoutStock.
     */
    private void layoutDiscard(CardPile pile, MoveMode placement) {
        float offsetY;
        float x;
        int top;
        if (SolitaireHelper.isPortrait()) {
            offsetY = this.verticalOffset(4);
            float offsetX = this.horizontalOffset(5);
            float spacing = this.smallerGap();
            // Portrait puts the discard one cell right of the left base. The stock shares the same
            // row four cells right.
            x = GameHub.boardWidth + this.boardWidth + offsetX + (this.boardSize.stepX + spacing);
            top = GameHub.boardTopY;
        } else {
            offsetY = this.verticalOffset(2);
            float spacing = this.smallerGap();
            float offsetX = this.horizontalOffset(7);
            if (SolitaireHelper.isOrientationLeft()) {
                x = GameHub.boardHeight - this.boardWidth - offsetX - (this.boardSize.stepX + spacing);
            } else {
                x = GameHub.boardWidth + this.boardWidth + offsetX;
            }

            top = GameHub.boardTopY;
        }

        pile.placeAll(x, top + offsetY, placement, 0.016F);
    }

    /**
     * In landscape, left orientation puts the stock at the left base and right orientation puts it
     * one cell in from the GameHub.boardHeight edge. y is boardTopY plus verticalOffset in every
     * branch.
     */
    private void layoutStock(CardPile pile, MoveMode placement) {
        float offsetY;
        float x;
        int top;
        if (SolitaireHelper.isPortrait()) {
            offsetY = this.verticalOffset(4);
            float offsetX = this.horizontalOffset(5);
            float spacing = this.smallerGap();
            x = GameHub.boardWidth + this.boardWidth + offsetX + (this.boardSize.stepX + spacing) * 4.0F;
            top = GameHub.boardTopY;
        } else {
            offsetY = this.verticalOffset(2);
            float offsetX = this.horizontalOffset(7);
            float spacing = this.smallerGap();
            if (SolitaireHelper.isOrientationLeft()) {
                x = GameHub.boardWidth + this.boardWidth + offsetX;
            } else {
                x = GameHub.boardHeight - this.boardWidth - offsetX - (this.boardSize.stepX + spacing);
            }

            top = GameHub.boardTopY;
        }

        pile.placeAll(x, top + offsetY, placement, 0.016F);
    }

    /**
     * Portrait places slot i at cell i + 1, so slot 0 shares the discard's x and slot 3 the
     * stock's x. Portrait y is offset from that top row by boardHeight + stepY + spacing.
     * Landscape places slot i at cell i + 2. Its y is measured from boardBottomY after subtracting
     * scrollY and three cells.
     */
    private void layoutRowSlot(int index, CardPile pile, MoveMode placement) {
        float x;
        float y;
        if (SolitaireHelper.isPortrait()) {
            float spacing = this.smallerGap();
            float offsetX = this.horizontalOffset(5);
            float offsetY = this.verticalOffset(4);
            x = GameHub.boardWidth + this.boardWidth + offsetX + (index + 1) * (this.boardSize.stepX + spacing);
            y = GameHub.boardTopY + offsetY + this.boardHeight + (this.boardSize.stepY + spacing);
        } else {
            float spacing = this.smallerGap();
            float offsetX = this.horizontalOffset(7);
            float offsetY = this.verticalOffset(2);
            x = (index + 2) * (this.boardSize.stepX + spacing) + (GameHub.boardWidth + this.boardWidth + offsetX);
            y = GameHub.boardBottomY - offsetY - this.boardHeight - this.scrollY - (this.boardSize.stepY + spacing) * 3.0F;
        }

        pile.placeAll(x, y, placement, 0.016F);
    }

    /**
     * Only non-empty columns get a placement call. Column i sits at cell i in portrait and at cell
     * i + 1 in landscape. In both, maxHeight also subtracts topPanelHeight.
     */
    private void layoutColumn(int index, CardPile pile, MoveMode placement) {
        if (pile.size() > 0) {
            float spacing;
            float x;
            if (SolitaireHelper.isPortrait()) {
                spacing = this.smallerGap();
                float offsetX = this.horizontalOffset(5);
                float offsetY = this.verticalOffset(4);
                x = GameHub.boardWidth + this.boardWidth + offsetX + index * (this.boardSize.stepX + spacing);
                float y = GameHub.boardBottomY - offsetY - this.boardSize.stepY - spacing;
                float maxHeight = GameHub.boardRightX - GameHub.topPanelHeight - this.boardSize.stepY * 2 - offsetY * 2.0F - spacing * 3.0F;
                pile.fanDownOverlapEven(x, y, maxHeight, this.boardSize.halfStepY, placement, 0.016F);
            } else {
                spacing = this.smallerGap();
                float offsetX = this.horizontalOffset(7);
                float offsetY = this.verticalOffset(2);
                x = GameHub.boardWidth + this.boardWidth + offsetX + (index + 1) * (this.boardSize.stepX + spacing);
                float y = GameHub.boardBottomY - offsetY - this.boardHeight - GameHub.topPanelHeight - this.boardSize.stepY - spacing;
                float maxHeight = GameHub.boardRightX - GameHub.topPanelHeight - spacing * 2.0F - this.boardSize.stepY;
                pile.fanDownOverlapEven(x, y, maxHeight, this.boardSize.halfStepY, placement, 0.016F);
            }
        }

    }

    public static void clearInstance() {
        instance = null;
    }

    /**
     * barX and barY match layoutStock's anchor in each branch, so the count is drawn at the stock
     * pile's position.
     */
    @Override
    protected void showSideBar() {
        float offsetY;
        float offsetX;
        if (SolitaireHelper.isPortrait()) {
            offsetY = this.verticalOffset(4);
            offsetX = this.horizontalOffset(5);
            float spacing = this.smallerGap();
            this.barX = GameHub.boardWidth + this.boardWidth + offsetX + (this.boardSize.stepX + spacing) * 4.0F;
            this.barY = GameHub.boardTopY + offsetY;
        } else {
            offsetY = this.verticalOffset(2);
            offsetX = this.horizontalOffset(7);
            float spacing = this.smallerGap();
            if (SolitaireHelper.isOrientationLeft()) {
                this.barX = GameHub.boardWidth + this.boardWidth + offsetX;
            } else {
                this.barX = GameHub.boardHeight - this.boardWidth - offsetX - (this.boardSize.stepX + spacing);
            }

            this.barY = GameHub.boardTopY + offsetY;
        }

        super.showSideBar();
    }

    /**
     * Viewport becomes 6 by 5 in portrait and 8 by 3 in landscape. scrollY is set in both cases,
     * before the base rescale runs.
     */
    @Override
    public void updateBoardScale(boolean immediate) {
        if (SolitaireHelper.isPortrait()) {
            this.viewportWidth = 6;
            this.viewportHeight = 5;
        } else {
            this.viewportWidth = 8;
            this.viewportHeight = 3;
        }

        this.scrollY = GameHub.topPanelHeight;
        super.updateBoardScale(immediate);
    }

    @Override
    protected void setLevelListener(GameCallback listener) {
        this.board = new PairsGameLogic(this.level, this.boardSize, listener) {
            @Override
            public void onBoardReady() {
                ReserveLayoutScreen.this.bringOverlaysToFront();
            }

            @Override
            public void updateSideBar() {
                // Hides the bar once gridCells is empty and otherwise shows its count. For
                // example, it shows "40" after the first redeal of the 46 stock cards.
                ReserveLayoutScreen.this.setSideBarVisible(this.layout.gridCells.size() != 0);
                ReserveLayoutScreen.this.setSideBarText(String.valueOf(this.layout.gridCells.size()));
            }

            @Override
            public void layoutPiles(MoveMode placement) {
                int index;
                // Columns come first, then row slots. gridCells is placed as the stock and
                // tileList as the discard.
                for(index = 0; index < this.layout.columnList.size(); ++index) {
                    ReserveLayoutScreen.this.layoutColumn(index, this.layout.columnList.get(index), placement);
                }

                for(index = 0; index < this.layout.rowSlots.size(); ++index) {
                    ReserveLayoutScreen.this.layoutRowSlot(index, this.layout.rowSlots.get(index), placement);
                }

                ReserveLayoutScreen.this.layoutStock(this.layout.gridCells, placement);
                ReserveLayoutScreen.this.layoutDiscard(this.layout.tileList, placement);
            }
        };
    }
}
