/*
 * Hosts the game on one shared screen: getInstance creates it on first use and resetInstance drops
 * it. setLevelListener supplies an anonymous SpiderGameLogic whose layoutPiles places columns,
 * foundations, stock and reserve through four helpers here. Its sidebar shows the number of stock
 * cards. Each position is computed from GameHub board metrics and differs between portrait and
 * landscape and between left and right orientation.
 */
package game.spider;

import app.cards.MoveMode;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;
import app.menu.GameScreen;
import ui.GameCallback;

public class SpiderScreen extends GameScreen {

    private static SpiderScreen instance;

    private SpiderScreen(SpriteBatch g, ActionCounter l) {
        super(g, l);
        pendingRefresh = true;
    }

    /**
     * Arguments are used only on the first call; later calls return the existing screen unchanged.
     */
    public static SpiderScreen getInstance(SpriteBatch g, ActionCounter l) {
        if (instance == null) {
            instance = new SpiderScreen(g, l);
        }
        return instance;
    }

    @Override
    public void fitBoard() {
        positionHorizontal(1);
    }

    @Override
    protected void showSideBar() {
        // The sidebar's Y matches the top row used by layoutStock, and its X matches the stock
        // pile, so the count sits by the stock.
        if (SolitaireHelper.isPortrait())
            barY = GameHub.boardBottomY - boardSize.stepY - GameHub.sizeMultiplier - GameHub.topPanelPadding;
        else {
            // In landscape the vertical gap is capped by smallerGap().
            float timeBottomY = Math.min(GameHub.sizeMultiplier, smallerGap());
            barY = GameHub.boardBottomY - boardSize.stepY - timeBottomY;
        }

        if (SolitaireHelper.isOrientationLeft())
            barX = GameHub.boardWidth + boardWidth;
        else
            barX = GameHub.boardHeight - boardWidth - boardSize.stepX;

        super.showSideBar();
    }

    @Override
    public void updateBoardScale(boolean snap) {
        // The viewport is set before the base class computes the scale, so the scale uses these
        // values.
        viewportWidth = 10;
        viewportHeight = 4;
        super.updateBoardScale(snap);
    }

    @Override
    protected void setLevelListener(GameCallback callback) {
        board = new SpiderGameLogic(level, boardSize, callback) {
            @Override
            public void updateSideBar() {
                // Hidden once the stock is empty; otherwise it shows how many stock cards remain.
                setSideBarVisible(layout.gridCells.size() != 0);
                setSideBarText(String.valueOf(layout.gridCells.size()));
            }

            @Override
            public void refreshOverlays() {
                bringOverlaysToFront();
            }

            @Override
            public void layoutPiles(MoveMode mode) {
                for (int i = 0; i < layout.columnList.size(); i++)
                    layoutTableau(i, layout.columnList.get(i), mode);
                for (int i = 0; i < layout.rowList.size(); i++)
                    layoutFoundation(i, layout.rowList.get(i), mode);
                layoutStock(layout.gridCells, mode);
                layoutReserve(layout.cellList, mode);
            }
        };
    }

    private void layoutFoundation(int index, CardPile pile, MoveMode mode) {
        float pilePosX, pilePosY;
        float gap = GameHub.sizeMultiplier;
        if (SolitaireHelper.isPortrait()) {
            // Foundations share the column spacing shifted by three slots, e.g. foundation 0 sits
            // at column 3's X and foundation 3 at column 6's.
            pilePosX = GameHub.boardWidth + boardWidth + (boardWidth + boardSize.stepX) * (index + 3);
            pilePosY = GameHub.boardBottomY - boardSize.stepY - gap - GameHub.topPanelPadding;
        } else {
            float calcH = Math.min(gap, smallerGap());
            pilePosX = GameHub.boardWidth + boardWidth + (boardWidth + boardSize.stepX) * (index + 3);
            pilePosY = GameHub.boardBottomY - boardSize.stepY - calcH;
        }
        pile.placeAll(pilePosX, pilePosY, mode, 0.03f);
    }

    private void layoutTableau(int index, CardPile pile, MoveMode mode) {
        float pilePosX, pilePosY, back;
        float gap = GameHub.sizeMultiplier;
        if (SolitaireHelper.isPortrait()) {
            // Columns start one row below the top row, two gap-plus-step heights down. back is
            // then reused for the second Y value handed to fanDownOverlap.
            back = GameHub.boardBottomY - (gap + boardSize.stepY) * 2 - GameHub.topPanelPadding;
            pilePosX = GameHub.boardWidth + boardWidth + (boardWidth + boardSize.stepX) * index;
            pilePosY = back;
            back = GameHub.boardRightX - boardSize.stepY - (gap * 3) - GameHub.topPanelPadding;
        } else {
            float calcH = Math.min(gap, smallerGap());
            back = GameHub.boardBottomY - (boardSize.stepY + calcH) * 2;
            pilePosX = GameHub.boardWidth + boardWidth + (boardWidth + boardSize.stepX) * index;
            pilePosY = back;
            back = GameHub.boardRightX - boardSize.stepY - (calcH * 3);
        }
        pile.fanDownOverlap(pilePosX, pilePosY, back, boardSize.halfStepY, mode, 0.03f);
    }

    private void layoutReserve(CardPile pile, MoveMode mode) {
        float pilePosX, pilePosY;
        float gap = GameHub.sizeMultiplier;
        if (SolitaireHelper.isPortrait()) {
            pilePosY = GameHub.boardBottomY - boardSize.stepY - gap - GameHub.topPanelPadding;
        } else {
            float calcH = Math.min(gap, smallerGap());
            pilePosY = GameHub.boardBottomY - boardSize.stepY - calcH;
        }

        // the reserve sits beside the stock
        if (SolitaireHelper.isOrientationLeft())
            pilePosX = GameHub.boardWidth + boardWidth * 2.0f + boardSize.stepX;
        else
            pilePosX = GameHub.boardHeight - boardSize.stepX * 2 - boardWidth * 2.0f;
        pile.placeAll(pilePosX, pilePosY, mode, 0.03f);
    }

    private void layoutStock(CardPile pile, MoveMode mode) {
        float pilePosX, pilePosY;
        float gap = GameHub.sizeMultiplier;
        if (SolitaireHelper.isPortrait()) {
            pilePosY = GameHub.boardBottomY - boardSize.stepY - gap - GameHub.topPanelPadding;
        } else {
            float calcH = Math.min(gap, smallerGap());
            pilePosY = GameHub.boardBottomY - boardSize.stepY - calcH;
        }

        if (SolitaireHelper.isOrientationLeft())
            pilePosX = GameHub.boardWidth + boardWidth;
        else
            pilePosX = GameHub.boardHeight - boardWidth - boardSize.stepX;
        pile.placeAll(pilePosX, pilePosY, mode, 0.03f);
    }

    /**
     * The next getInstance call then builds a fresh screen.
     */
    public static void resetInstance() {
        instance = null;
    }
}
