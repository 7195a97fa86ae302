/*
 * Screen for the four-column game, kept as one shared instance. It builds the rules object as an
 * anonymous AbstractCalvenexScene in setLevelListener, and that object calls back here to place
 * its piles and update the side bar. Positions depend on whether the board is portrait and on the
 * orientation-left flag, which swaps the discard pile and the stock between the two sides. The
 * side bar shows how many cards are left in the stock and is drawn at the stock's position.
 */
package app.calvenex;

import app.cards.MoveMode;

import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;

import app.menu.GameScreen;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import ui.GameCallback;

public class CalvenexScreen extends GameScreen {

    private static CalvenexScreen instance;

    /**
     * Its two x formulas are those of layoutStock swapped, so the discard pile and the stock sit
     * on opposite sides and trade places when isOrientationLeft() changes. Both share the same y:
     * boardHeight below boardTopY in portrait, and half of boardRightX minus stepY below it in
     * landscape.
     */
    private void layoutWaste(final CardPile waste, final MoveMode moveMode) {
        float gx, gy;
        if (SolitaireHelper.isPortrait()) {
            if (SolitaireHelper.isOrientationLeft())
                gx = GameHub.boardHeight - boardSize.stepX - this.boardWidth;
            else
                gx = GameHub.boardWidth + this.boardWidth;
            gy = GameHub.boardTopY + this.boardHeight;
        } else {
            gy = GameHub.boardTopY + (GameHub.boardRightX - boardSize.stepY) / 2.0f;
            if (SolitaireHelper.isOrientationLeft())
                gx = GameHub.boardHeight - this.boardWidth - boardSize.stepX;
            else
                gx = GameHub.boardWidth + this.boardWidth;
        }
        waste.placeAll(gx, gy, moveMode, 0.1f);
    }

    private void layoutStock(final CardPile stock, final MoveMode moveMode) {
        float gx, gy;
        if (SolitaireHelper.isPortrait()) {
            if (SolitaireHelper.isOrientationLeft())
                gx = GameHub.boardWidth + this.boardWidth;
            else
                gx = GameHub.boardHeight - this.boardWidth - boardSize.stepX;
            gy = GameHub.boardTopY + this.boardHeight;
        } else {
            gy = GameHub.boardTopY + (GameHub.boardRightX - boardSize.stepY) / 2.0f;
            if (SolitaireHelper.isOrientationLeft())
                gx = GameHub.boardWidth + this.boardWidth;
            else
                gx = GameHub.boardHeight - this.boardWidth - boardSize.stepX;
        }
        stock.placeAll(gx, gy, moveMode, 0.1f);
    }

    /**
     * Columns are spaced stepX plus smallerGap apart, so column 2 starts 2 * (stepX + gap) to the
     * right of column 0, and each fans downward through fanDownOverlap at half-step overlap up to
     * maxX. In landscape the row is also shifted right by stepX plus boardWidth, past the x used
     * for the pile on the left.
     */
    private void layoutColumn(final int column, final CardPile columnArea, final MoveMode moveMode) {
        if (SolitaireHelper.isPortrait()) {
            final float edgeOffset = this.horizontalOffset(4);
            final float gap = this.smallerGap();
            final float x = GameHub.boardWidth + edgeOffset + this.boardWidth + column * (boardSize.stepX + gap);
            final float y = GameHub.boardBottomY - boardSize.stepY - this.boardHeight;
            final float maxX = GameHub.boardRightX - GameHub.sizeMultiplier - boardSize.stepY;
            columnArea.fanDownOverlap(x, y, maxX, boardSize.halfStepY, moveMode, 0.1f);
        } else {
            final float gap = this.smallerGap();
            final float edgeOffset = this.horizontalOffset(3);
            final float x = GameHub.boardWidth + this.boardWidth + edgeOffset + column * (boardSize.stepX + gap) + boardSize.stepX + this.boardWidth;
            final float y = GameHub.boardBottomY - boardSize.stepY - GameHub.sizeMultiplier;
            final float maxX = GameHub.boardRightX;
            columnArea.fanDownOverlap(x, y, maxX, boardSize.halfStepY, moveMode, 0.1f);
        }
    }

    private CalvenexScreen(final SpriteBatch batch, final ActionCounter level) {
        super(batch, level);
        this.pendingRefresh = true;
    }

    public static void resetInstance() {
        instance = null;
    }

    /**
     * Creates the screen on the first call and returns that same screen afterwards, ignoring later
     * batch and level arguments until resetInstance clears it.
     */
    public static CalvenexScreen getInstance(final SpriteBatch batch, final ActionCounter level) {
        if (instance == null) {
            instance = new CalvenexScreen(batch, level);
        }
        return instance;
    }

    @Override
    public void fitBoard() {
        this.positionHorizontalOffset(0, this.horizontalOffset(3) / 2.0f);
    }

    /**
     * Uses the same x and y as layoutStock in both modes, so the counter set by updateSideBar is
     * drawn at the stock.
     */
    @Override
    protected void showSideBar() {
        if (SolitaireHelper.isPortrait()) {
            if (SolitaireHelper.isOrientationLeft())
                this.barX = GameHub.boardWidth + this.boardWidth;
            else
                this.barX = GameHub.boardHeight - this.boardWidth - boardSize.stepX;
            this.barY = GameHub.boardTopY + this.boardHeight;
        } else {
            if (SolitaireHelper.isOrientationLeft())
                this.barX = GameHub.boardWidth + this.boardWidth;
            else
                this.barX = GameHub.boardHeight - this.boardWidth - boardSize.stepX;
            this.barY = GameHub.boardTopY + (GameHub.boardRightX - boardSize.stepY) / 2.0f;
        }
        super.showSideBar();
    }

    @Override
    public void updateBoardScale(final boolean animate) {
        if (SolitaireHelper.isPortrait()) {
            this.viewportWidth = 4;
            this.viewportHeight = 5;
        } else {
            this.viewportWidth = 6;
            this.viewportHeight = 3;
        }
        super.updateBoardScale(animate);
    }

    @Override
    protected void setLevelListener(final GameCallback inputListener) {
        // In this rules object, updateSideBar hides the counter once the stock is empty and
        // otherwise shows its size. layoutPiles places the columns in list order, then the discard
        // pile through layoutWaste and the stock through layoutStock.
        this.board = new AbstractCalvenexScene(this.level, this.boardSize, inputListener) {
            @Override
            public void refreshOverlays() {
                CalvenexScreen.this.bringOverlaysToFront();
            }

            @Override
            public void updateSideBar() {
                CalvenexScreen.this.setSideBarVisible(this.layout.gridCells.size() != 0);
                CalvenexScreen.this.setSideBarText(String.valueOf(this.layout.gridCells.size()));
            }

            @Override
            public void layoutPiles(final MoveMode moveMode) {
                for (int column = 0; column < this.layout.columnList.size(); ++column) {
                    CalvenexScreen.this.layoutColumn(column, this.layout.columnList.get(column), moveMode);
                }
                CalvenexScreen.this.layoutWaste(this.layout.tileList, moveMode);
                CalvenexScreen.this.layoutStock(this.layout.gridCells, moveMode);
            }
        };
    }
}
