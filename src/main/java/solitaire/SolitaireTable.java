/*
 * Draws the solitaire table on a libGDX screen and supplies the concrete board. setLevelListener
 * builds an anonymous SolitaireBoard whose layoutPiles places the seven columns, the gridCells
 * stock and the markList pile through this screen's drawing helpers. Positions depend on portrait
 * or landscape and on left or right orientation, using values from GameHub and boardSize. One
 * shared instance is kept; getInstance creates it on first use and resetInstance drops it.
 */
package solitaire;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import app.cards.MoveMode;
import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;
import app.menu.GameScreen;
import ui.GameCallback;

public class SolitaireTable extends GameScreen {
    private static SolitaireTable instance;

    private SolitaireTable(SpriteBatch batch, ActionCounter counter) {
        super(batch, counter);
        pendingRefresh = true;
    }

    @Override
    protected void setLevelListener(GameCallback listener) {
        board = new SolitaireBoard(level, boardSize, listener) {
            @Override
            public void refreshOverlays() {
                bringOverlaysToFront();
            }

            @Override
            public void updateSideBar() {
                // The side bar shows how many stock cards remain and hides once the stock is
                // empty.
                setSideBarVisible(layout.gridCells.size() != 0);
                setSideBarText(String.valueOf(layout.gridCells.size()));
            }

            @Override
            public void layoutPiles(MoveMode mode) {
                for (int i = 0; i < layout.columnList.size(); i++) {
                    drawColumn(i, layout.columnList.get(i), mode);
                }
                drawStockPile(layout.gridCells, mode);
                drawHandPile(layout.markList, mode);
            }
        };
    }

    @Override
    public void fitBoard() {
        positionHorizontalOffset(7, -(horizontalOffset(6) / 2.0f));
    }

    /**
     * Places the side bar at the same x and y as the stock pile drawn by drawStockPile.
     */
    @Override
    protected void showSideBar() {
        if (SolitaireHelper.isOrientationLeft()) {
            this.barX = GameHub.boardWidth + this.boardWidth;
        } else {
            this.barX = (GameHub.boardHeight - this.boardWidth) - this.boardSize.stepX;
        }
        this.barY = GameHub.boardTopY + GameHub.sizeMultiplier;
        super.showSideBar();
    }

    @Override
    public void updateBoardScale(boolean rescale) {
        // Portrait uses an 8 by 4 viewport and sets scrollX to half a sizeMultiplier, which
        // drawColumn adds to column x in portrait with left orientation. Landscape uses 9 by 4.
        if (SolitaireHelper.isPortrait()) {
            this.viewportWidth = 8;
            this.viewportHeight = 4;
            this.scrollX = GameHub.sizeMultiplier / 2.0f;
        } else {
            this.viewportWidth = 9;
            this.viewportHeight = 4;
        }
        super.updateBoardScale(rescale);
    }

    /**
     * Column x grows by stepX plus a gap for each index. In left orientation the columns start
     * further right: by one column step in portrait and by two in landscape. Portrait also reduces
     * y and width by topPanelPadding.
     */
    private void drawColumn(int index, CardPile target, MoveMode mode) {
        float x;
        float y;
        float width;
        if (SolitaireHelper.isPortrait()) {
            if (SolitaireHelper.isOrientationLeft()) {
                x = GameHub.boardWidth + this.boardWidth + ((index + 1) * (this.boardSize.stepX + this.boardWidth)) + this.scrollX;
            } else {
                x = GameHub.boardWidth + this.boardWidth + (index * (this.boardSize.stepX + this.boardWidth));
            }
            y = (GameHub.boardBottomY - this.boardSize.stepY) - GameHub.sizeMultiplier - GameHub.topPanelPadding;
            width = (GameHub.boardRightX - (GameHub.sizeMultiplier * 2)) - GameHub.topPanelPadding;
        } else {
            float lastSpacing = smallerGap();
            float columnOffset = horizontalOffset(6);
            if (SolitaireHelper.isOrientationLeft()) {
                x = GameHub.boardWidth + this.boardWidth + columnOffset + (index * (this.boardSize.stepX + lastSpacing)) + ((this.boardSize.stepX + this.boardWidth) * 2.0f);
            } else {
                x = GameHub.boardWidth + this.boardWidth + columnOffset + (index * (this.boardSize.stepX + lastSpacing));
            }
            y = (GameHub.boardBottomY - this.boardSize.stepY) - GameHub.sizeMultiplier;
            width = GameHub.boardRightX - (GameHub.sizeMultiplier * 2);
        }
        target.fanDownOverlapEven(x, y, width, this.boardSize.halfStepY, mode, 0.03f);
    }

    private void drawStockPile(CardPile target, MoveMode mode) {
        target.placeAll(SolitaireHelper.isOrientationLeft() ? GameHub.boardWidth + this.boardWidth : (GameHub.boardHeight - this.boardWidth) - this.boardSize.stepX, GameHub.boardTopY + GameHub.sizeMultiplier, mode, 0.03f);
    }

    /**
     * markList uses the stock's x and fans with the same overlap call as the columns.
     */
    private void drawHandPile(CardPile target, MoveMode mode) {
        float x;
        float y;
        float width;
        if (SolitaireHelper.isPortrait()) {
            x = SolitaireHelper.isOrientationLeft() ? GameHub.boardWidth + this.boardWidth : (GameHub.boardHeight - this.boardWidth) - this.boardSize.stepX;
            y = (GameHub.boardBottomY - GameHub.sizeMultiplier) - this.boardSize.stepY - GameHub.topPanelPadding;
            width = (GameHub.boardRightX - GameHub.sizeMultiplier - this.boardSize.stepY) - GameHub.topPanelPadding;
        } else {
            x = SolitaireHelper.isOrientationLeft() ? GameHub.boardWidth + this.boardWidth : (GameHub.boardHeight - this.boardWidth) - this.boardSize.stepX;
            y = (GameHub.boardBottomY - GameHub.sizeMultiplier) - this.boardSize.stepY;
            width = (GameHub.boardRightX - GameHub.sizeMultiplier) - this.boardSize.stepY;
        }
        target.fanDownOverlapEven(x, y, width, this.boardSize.halfStepY, mode, 0.03f);
    }

    /**
     * The arguments are used only on the first call. Later calls return the existing screen until
     * resetInstance is called.
     */
    public static SolitaireTable getInstance(SpriteBatch batch, ActionCounter counter) {
        if (instance == null) {
            instance = new SolitaireTable(batch, counter);
        }
        return instance;
    }

    public static void resetInstance() {
        instance = null;
    }
}
