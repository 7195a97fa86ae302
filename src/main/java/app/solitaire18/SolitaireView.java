/*
 * Places the game's piles on screen and connects a SolitaireBoard to this screen. One shared
 * instance is handed out by getInstance and dropped by resetInstance. setLevelListener creates the
 * board as an anonymous subclass whose layoutPiles calls drawColumn, drawFoundation and drawStock
 * and whose updateSideBar shows the stock count. Positions come from GameHub metrics and
 * boardSize, and portrait and landscape differ only in vertical offsets.
 */
package app.solitaire18;

import app.cards.MoveMode;
import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;
import app.menu.GameScreen;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import ui.GameCallback;

public class SolitaireView extends GameScreen {
    /**
     * Shared instance: getInstance builds it on first use with the given batch and level and
     * ignores later arguments until resetInstance clears it.
     */
    private static SolitaireView instance;

    private SolitaireView(SpriteBatch batch, ActionCounter level) {
        super(batch, level);
        this.pendingRefresh = true;
    }

    /**
     * Puts the stock in the top row: when isOrientationLeft is true, at GameHub.boardHeight less
     * boardWidth and stepX, otherwise at column 0's x position. showSideBar computes the same
     * coordinates, so the count label stays on the stock; change both together.
     */
    private void drawStock(CardPile pile, MoveMode overlapMode) {
        float boardX;
        float boardY;
        if (SolitaireHelper.isPortrait()) {
            boardX = SolitaireHelper.isOrientationLeft() ? (GameHub.boardHeight - this.boardWidth) - this.boardSize.stepX : GameHub.boardWidth + this.boardWidth;
            boardY = (GameHub.boardBottomY - (this.boardSize.stepY + GameHub.sizeMultiplier)) - GameHub.topPanelPadding;
        } else {
            boardX = SolitaireHelper.isOrientationLeft() ? (GameHub.boardHeight - this.boardWidth) - this.boardSize.stepX : GameHub.boardWidth + this.boardWidth;
            boardY = GameHub.boardBottomY - (this.boardSize.stepY + this.boardHeight);
        }
        pile.placeAll(boardX, boardY, overlapMode, 0.03f);
    }

    /**
     * Lays foundations out one slot apart, a slot being boardSize.stepX + boardWidth. When
     * isOrientationLeft is false the row is shifted by two slots, leaving the first slot to the
     * stock; foundation 3 then sits (3 + 2) slots from the start.
     */
    private void drawFoundation(int foundationIndex, CardPile pile, MoveMode overlapMode) {
        float boardX;
        float boardY;
        if (SolitaireHelper.isPortrait()) {
            boardX = SolitaireHelper.isOrientationLeft() ? GameHub.boardWidth + this.boardWidth + (foundationIndex * (this.boardSize.stepX + this.boardWidth)) : GameHub.boardWidth + this.boardWidth + ((foundationIndex + 2) * (this.boardSize.stepX + this.boardWidth));
            boardY = (GameHub.boardBottomY - (this.boardSize.stepY + GameHub.sizeMultiplier)) - GameHub.topPanelPadding;
        } else {
            boardX = SolitaireHelper.isOrientationLeft() ? GameHub.boardWidth + this.boardWidth + (foundationIndex * (this.boardSize.stepX + this.boardWidth)) : GameHub.boardWidth + this.boardWidth + ((foundationIndex + 2) * (this.boardSize.stepX + this.boardWidth));
            boardY = GameHub.boardBottomY - (this.boardSize.stepY + this.boardHeight);
        }
        pile.placeAll(boardX, boardY, overlapMode, 0.03f);
    }

    /**
     * Fans a column down from two rows below the top edge to the lower limit less its padding,
     * with halfStepY as the spacing passed to fanDownOverlapEven. Column i sits i slots from the
     * start, so in the left orientation it lines up under foundation i.
     */
    private void drawColumn(int columnIndex, CardPile pile, MoveMode overlapMode) {
        float columnX;
        float topY;
        float bottomY;
        float bottomPadding;
        if (SolitaireHelper.isPortrait()) {
            columnX = GameHub.boardWidth + this.boardWidth + (columnIndex * (this.boardSize.stepX + this.boardWidth));
            topY = GameHub.boardBottomY - (GameHub.sizeMultiplier + this.boardSize.stepY) * 2 - GameHub.topPanelPadding;
            bottomY = GameHub.boardRightX - this.boardSize.stepY - GameHub.sizeMultiplier;
            bottomPadding = GameHub.topPanelPadding;
        } else {
            columnX = GameHub.boardWidth + this.boardWidth + (columnIndex * (this.boardSize.stepX + this.boardWidth));
            topY = GameHub.boardBottomY - (this.boardSize.stepY + this.boardHeight) * 2.0f;
            bottomY = GameHub.boardRightX - this.boardSize.stepY;
            bottomPadding = GameHub.sizeMultiplier;
        }
        pile.fanDownOverlapEven(columnX, topY, bottomY - bottomPadding, this.boardSize.halfStepY, overlapMode, 0.0125f);
    }

    public static void resetInstance() {
        instance = null;
    }

    public static SolitaireView getInstance(SpriteBatch batch, ActionCounter level) {
        if (instance == null) {
            instance = new SolitaireView(batch, level);
        }
        return instance;
    }

    @Override
    public void fitBoard() {
        positionHorizontal(1);
    }

    @Override
    protected void showSideBar() {
        if (SolitaireHelper.isPortrait()) {
            if (SolitaireHelper.isOrientationLeft()) {
                this.barX = (GameHub.boardHeight - this.boardWidth) - this.boardSize.stepX;
            } else {
                this.barX = GameHub.boardWidth + this.boardWidth;
            }
            this.barY = (GameHub.boardBottomY - (this.boardSize.stepY + GameHub.sizeMultiplier)) - GameHub.topPanelPadding;
        } else {
            if (SolitaireHelper.isOrientationLeft()) {
                this.barX = (GameHub.boardHeight - this.boardWidth) - this.boardSize.stepX;
            } else {
                this.barX = GameHub.boardWidth + this.boardWidth;
            }
            this.barY = GameHub.boardBottomY - (this.boardSize.stepY + this.boardHeight);
        }
        super.showSideBar();
    }

    @Override
    public void updateBoardScale(boolean isVertical) {
        // Sets a 10 by 4 viewport before the base class computes the scale, which needs these
        // values already in place.
        this.viewportWidth = 10;
        this.viewportHeight = 4;
        super.updateBoardScale(isVertical);
    }

    @Override
    protected void setLevelListener(GameCallback controller) {
        // The anonymous board hands overlays, the side bar and pile placement back to this screen.
        this.board = new SolitaireBoard(this.level, this.boardSize, controller) {
            @Override
            public void refreshOverlays() {
                SolitaireView.this.bringOverlaysToFront();
            }

            @Override
            public void updateSideBar() {
                // Hidden once the stock is empty; otherwise it shows how many stock cards remain.
                SolitaireView.this.setSideBarVisible(this.layout.gridCells.size() != 0);
                SolitaireView solitaireView = SolitaireView.this;
                solitaireView.setSideBarText(String.valueOf(this.layout.gridCells.size()));
            }

            @Override
            public void layoutPiles(MoveMode overlapMode) {
                for (int i = 0; i < this.layout.columnList.size(); i++) {
                    SolitaireView.this.drawColumn(i, this.layout.columnList.get(i), overlapMode);
                }
                for (int j = 0; j < this.layout.rowList.size(); j++) {
                    SolitaireView.this.drawFoundation(j, this.layout.rowList.get(j), overlapMode);
                }
                SolitaireView.this.drawStock(this.layout.gridCells, overlapMode);
            }
        };
    }
}
