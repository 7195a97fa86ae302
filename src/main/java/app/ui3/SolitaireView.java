/*
 * Draws a game screen: a single shared instance, a game object whose hooks lay out the tableau
 * columns, the stock and a reserve pile, and a side bar that shows the stock count. Positions come
 * from GameHub board metrics and change between portrait and landscape and between left and right
 * orientation. The stock, the reserve and the side bar use one shared x, so they stack in a single
 * strip beside the columns.
 */
package app.ui3;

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
     * Created lazily by getInstance and cleared by reset; the next getInstance then builds a new
     * screen.
     */
    private static SolitaireView instance;

    private SolitaireView(SpriteBatch manager, ActionCounter counter) {
        super(manager, counter);
        pendingRefresh = true;
    }

    /**
     * The reserve uses the stock's x and sits about two step heights lower, fanned down with
     * halfStepY overlap.
     */
    private void drawReserve(CardPile pile, MoveMode moveMode) {
        float xx, yy, gap;
        if (SolitaireHelper.isPortrait()) {
            xx = SolitaireHelper.isOrientationLeft() ? GameHub.boardHeight - boardWidth - boardSize.stepX : GameHub.boardWidth + boardWidth;
            yy = (float) (GameHub.boardBottomY - GameHub.sizeMultiplier * 2) - boardSize.stepY * 2 - GameHub.topPanelPadding;
            gap = (float) GameHub.boardRightX - boardSize.stepY - GameHub.sizeMultiplier - GameHub.topPanelPadding;
        } else {
            xx = SolitaireHelper.isOrientationLeft() ? GameHub.boardHeight - boardWidth - boardSize.stepX : GameHub.boardWidth + boardWidth;
            yy = (float) (GameHub.boardBottomY) - boardSize.stepY * 2 - boardHeight * 2 - GameHub.topPanelHeight;
            gap = (float) GameHub.boardRightX - boardSize.stepY - boardHeight;
        }
        pile.fanDownOverlapEven(xx, yy, gap, boardSize.halfStepY, moveMode, 0.05f);
    }


    /**
     * yy minus gap equals the barY that showSideBar sets for each orientation, so the side bar
     * lies over the stock.
     */
    private void drawStock(CardPile pile, MoveMode moveMode) {
        float xx, yy, gap;
        if (SolitaireHelper.isPortrait()) {
            xx = SolitaireHelper.isOrientationLeft() ? GameHub.boardHeight - boardWidth - boardSize.stepX : GameHub.boardWidth + boardWidth;
            yy = (float) (GameHub.boardBottomY - GameHub.sizeMultiplier) - boardSize.stepY;
            gap = GameHub.topPanelPadding;
        } else {
            xx = SolitaireHelper.isOrientationLeft() ? GameHub.boardHeight - boardWidth - boardSize.stepX : GameHub.boardWidth + boardWidth;
            yy = GameHub.boardBottomY - boardSize.stepY - boardHeight;
            gap = GameHub.topPanelHeight;
        }
        pile.placeAll(xx, yy - gap, moveMode, 0.05f);
    }

    /**
     * When not oriented left, the stock strip takes the base x, so the columns shift right by one
     * slot. Portrait example: column 2 then sits at base + 3 × (boardWidth + stepX).
     */
    private void drawTableau(int index, CardPile pile, MoveMode moveMode) {
        float xx, yy, gap;
        int height;
        if (SolitaireHelper.isPortrait()) {
            xx = SolitaireHelper.isOrientationLeft() ? GameHub.boardWidth + boardWidth + index * (boardWidth + boardSize.stepX) : GameHub.boardWidth + boardWidth + (index + 1) * (boardWidth + boardSize.stepX);
            yy = GameHub.boardBottomY - boardSize.stepY - GameHub.sizeMultiplier;
            gap = (float) GameHub.boardRightX - GameHub.sizeMultiplier * 2;
            height = boardSize.halfStepY;
        } else {
            float columnGap = smallerGap();
            // The top inset never exceeds the gap between columns.
            float delta = Math.min(GameHub.sizeMultiplier, columnGap);
            float margin = horizontalOffset(8);
            xx = SolitaireHelper.isOrientationLeft() ? GameHub.boardWidth + boardWidth + margin + index * (boardSize.stepX + columnGap) : GameHub.boardWidth + boardWidth + margin + index * (boardSize.stepX + columnGap) + (boardSize.stepX + boardWidth);
            yy = GameHub.boardBottomY - boardSize.stepY - delta;
            gap = GameHub.boardRightX - delta * 2;
            // The cast applies to the bracketed sum before the /8, so the division is an integer
            // one: a sum of 805.6 becomes 805, then 100.
            height = (int) ((float) GameHub.boardRightX - boardHeight * 2 - boardSize.stepY) / 8;
        }
        pile.fanDownCompact(xx, yy, gap, height, moveMode, 0.01f);
    }


    public static void reset() {
        instance = null;
    }

    public static SolitaireView getInstance(SpriteBatch spriteBatch, ActionCounter counter) {
        if (instance == null) {
            instance = new SolitaireView(spriteBatch, counter);
        }
        return instance;
    }

    @Override
    public void fitBoard() {
        positionHorizontal(0);
    }

    @Override
    protected void showSideBar() {
        if (SolitaireHelper.isPortrait()) {
            if (SolitaireHelper.isOrientationLeft()) {
                barX = (float) GameHub.boardHeight - boardWidth - boardSize.stepX;
            } else {
                barX = (float) GameHub.boardWidth + boardWidth;
            }
            barY = (float) GameHub.boardBottomY - GameHub.sizeMultiplier - boardSize.stepY - GameHub.topPanelPadding;
        } else {
            if (SolitaireHelper.isOrientationLeft()) {
                barX = (float) GameHub.boardHeight - boardWidth - boardSize.stepX;
            } else {
                barX = (float) GameHub.boardWidth + boardWidth;
            }
            barY = GameHub.boardBottomY - boardSize.stepY - boardHeight - GameHub.topPanelHeight;
        }
        super.showSideBar();
    }

    @Override
    public void updateBoardScale(boolean processLeftR) {
        // The 10 by 4 viewport is set before the base call, so that call runs with these values in
        // place.
        viewportWidth = 10;
        viewportHeight = 4;
        super.updateBoardScale(processLeftR);
    }

    @Override
    protected void setLevelListener(GameCallback listener) {
        // The game object is an anonymous subclass whose hooks send layout and side bar work back
        // to this screen.
        board = new AbstractSpiderGame(level, boardSize, listener) {

            @Override
            public void refreshOverlays() {
                bringOverlaysToFront();
            }

            @Override
            public void updateSideBar() {
                // The side bar is hidden when the stock pile has size 0 and otherwise shows that
                // size as text.
                setSideBarVisible(this.layout.gridCells.size() != 0);
                setSideBarText(String.valueOf(this.layout.gridCells.size()));
            }

            @Override
            public void layoutPiles(MoveMode moveMode) {
                // Columns are drawn first, then the stock, then markList as the reserve.
                for (int i = 0; i < this.layout.columnList.size(); i++) {
                    drawTableau(i, this.layout.columnList.get(i), moveMode);
                }
                drawStock(this.layout.gridCells, moveMode);
                drawReserve(this.layout.markList, moveMode);
            }
        };
    }
}
