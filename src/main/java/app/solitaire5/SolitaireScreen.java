/*
 * Singleton game screen for the nine-column solitaire. getInstance creates it once, and
 * resetInstance drops it so the next call builds a new one. setLevelListener installs an anonymous
 * SolitaireGameLogic. Its layoutPiles hook places the foundation, columns, stock and waste through
 * the draw helpers, and its updateSideBar shows the stock count and recycles left. Each draw
 * helper picks a start point from the board metrics and the orientation, then hands that point to
 * CardPile.placeAll.
 */
package app.solitaire5;

import app.cards.MoveMode;

import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;

import app.menu.GameScreen;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import ui.GameCallback;

public class SolitaireScreen extends GameScreen {

    // region SINGLETON

    // 唯一实例
    private static SolitaireScreen instance;

    /**
     * 私有构造函数，保证单例
     */
    private SolitaireScreen(SpriteBatch spriteBatch, ActionCounter level2) {
        super(spriteBatch, level2);
        this.pendingRefresh = true;
    }

    /**
     * 获取唯一实例，必要时创建
     */
    public static SolitaireScreen getInstance(SpriteBatch spriteBatch, ActionCounter lLevel) {

        // The arguments are used only when no instance exists. Later calls return the existing
        // screen unchanged until resetInstance runs.
        if (instance == null) {
            instance = new SolitaireScreen(spriteBatch, lLevel);
        }

        return instance;
    }

    // endregion SINGLETON

    /**
     * 绘制基座（已完成的牌组）
     */
    private void drawCompletedPile(CardPile tileList, MoveMode moveMode) {

        float startX;
        float startY;

        // The foundation's x depends on both portrait or landscape and left or right orientation.
        // Portrait anchors it at the top, landscape below the bottom edge.
        if (SolitaireHelper.isPortrait()) {
            if (SolitaireHelper.isOrientationLeft()) {
                startX = GameHub.boardHeight - boardWidth - boardSize.stepX;
            } else {
                startX = GameHub.boardWidth + boardWidth;
            }

            startY = boardHeight + GameHub.boardTopY;
        } else {
            if (SolitaireHelper.isOrientationLeft()) {
                startX = GameHub.boardWidth + boardWidth;
            } else {
                startX = GameHub.boardHeight - boardWidth - boardSize.stepX;
            }

            startY = GameHub.boardBottomY - boardSize.stepY - boardHeight;
        }

        tileList.placeAll(startX, startY, moveMode, 0.05F);
    }

    /**
     * 绘制牌库
     */
    private void drawStock(CardPile gridCells, MoveMode moveMode) {

        float startX;
        float startY;

        // These are the same coordinates showSideBar assigns to barX and barY.
        if (SolitaireHelper.isOrientationLeft()) {
            startX = GameHub.boardWidth + boardWidth;
        } else {
            startX = GameHub.boardHeight - boardWidth - boardSize.stepX;
        }
        startY = GameHub.boardTopY + boardHeight;

        gridCells.placeAll(startX, startY, moveMode, 0.05F);
    }

    private void drawColumn(int index, CardPile pile, MoveMode moveMode) {

        float startX;
        float startY;

        if (SolitaireHelper.isPortrait()) {
            // 三行网格：每三列一组，从上到下排列
            startX = GameHub.boardWidth + boardWidth + (index / 3) * (boardWidth + boardSize.stepX);
            startY = GameHub.boardBottomY - boardSize.stepY - boardHeight - (index % 3) * (boardHeight + boardSize.stepY);
        } else {
            // 围绕纵向中线分三列排列
            float centerY = GameHub.boardRightX / 2.0F + GameHub.boardTopY;

            // In landscape, columns 0 to 2 sit at x step 2, 3 to 5 at step 3 and 6 to 8 at step 4.
            // Within each group they fill top, middle and bottom rows. Adjacent rows are
            // boardHeight plus stepY apart, the same spacing as in portrait.
            if (index == 0) {
                startX = GameHub.boardWidth + boardWidth + (2 * (boardWidth + boardSize.stepX));
                startY = centerY + boardSize.stepY / 2.0F + boardHeight;
            } else if (index == 1) {
                startX = GameHub.boardWidth + boardWidth + 2 * (boardWidth + boardSize.stepX);
                startY = centerY - boardSize.stepY / 2.0F;
            } else if (index == 2) {
                startX = GameHub.boardWidth + boardWidth + 2 * (boardWidth + boardSize.stepX);
                startY = centerY - boardSize.stepY * 3.0F / 2.0F - boardHeight;
            } else if (index == 3) {
                startX = GameHub.boardWidth + boardWidth + 3 * (boardWidth + boardSize.stepX);
                startY = centerY + boardSize.stepY / 2.0F + boardHeight;
            } else if (index == 4) {
                startX = GameHub.boardWidth + boardWidth + 3 * (boardWidth + boardSize.stepX);
                startY = centerY - boardSize.stepY / 2.0F;
            } else if (index == 5) {
                startX = GameHub.boardWidth + boardWidth + 3 * (boardWidth + boardSize.stepX);
                startY = centerY - boardSize.stepY * 3.0F / 2.0F - boardHeight;
            } else if (index == 6) {
                startX = GameHub.boardWidth + boardWidth + 4 * (boardWidth + boardSize.stepX);
                startY = centerY + boardSize.stepY / 2.0F + boardHeight;
            } else if (index == 7) {
                startX = GameHub.boardWidth + boardWidth + 4 * (boardWidth + boardSize.stepX);
                startY = centerY - boardSize.stepY / 2.0F;
            } else {
                startX = GameHub.boardWidth + boardWidth + 4 * (boardWidth + boardSize.stepX);
                startY = centerY - boardSize.stepY * 3.0F / 2.0F - boardHeight;
            }
        }

        pile.placeAll(startX, startY, moveMode, 0.05F);
    }

    /**
     * 绘制废牌堆
     */
    private void drawWaste(CardPile drawStock, MoveMode moveMode) {

        float startX;
        float startY;

        // In portrait the waste sits one card width plus a gap to the right. In landscape it sits
        // one row below the stock.
        if (SolitaireHelper.isPortrait()) {
            startX = GameHub.boardWidth + boardWidth + boardWidth + boardSize.stepX;
            startY = boardHeight + GameHub.boardTopY;
        } else {
            if (SolitaireHelper.isOrientationLeft()) {
                startX = GameHub.boardWidth + boardWidth;
            } else {
                startX = GameHub.boardHeight - boardWidth - boardSize.stepX;
            }
            startY = GameHub.boardTopY + boardHeight * 2.0F + boardSize.stepY;
        }

        drawStock.placeAll(startX, startY, moveMode, 0.05F);
    }

    public static void resetInstance() {
        instance = null;
    }

    @Override
    public void fitBoard() {
        positionLeftPanel(1);
    }

    @Override
    protected void showSideBar() {
        if (SolitaireHelper.isOrientationLeft()) {
            barX = GameHub.boardWidth + boardWidth;
        } else {
            barX = GameHub.boardHeight - boardWidth - boardSize.stepX;
        }
        barY = GameHub.boardTopY + boardHeight;

        super.showSideBar();
    }

    @Override
    public void updateBoardScale(boolean isActive) {
        // The viewport is 3 by 4 in portrait and 7 by 3 in landscape. These values are assigned
        // before the superclass call runs.
        if (SolitaireHelper.isPortrait()) {
            viewportWidth = 3;
            viewportHeight = 4;
        } else {
            viewportWidth = 7;
            viewportHeight = 3;
        }

        super.updateBoardScale(isActive);
    }

    @Override
    protected void setLevelListener(GameCallback callback) {

        board = new SolitaireGameLogic(level, boardSize, callback) {

            @Override
            public void refreshOverlays() {
                bringOverlaysToFront();
            }

            @Override
            public void updateSideBar() {
                setSideBarVisible(true);
                // One is subtracted for the stock's empty slot. For example, 42 cards plus the
                // slot give 43 entries, and with one recycle left the text reads "42/1".
                setSideBarText((layout.gridCells.size() - 1) + "/" + recycleCount);
            }

            @Override
            public void layoutPiles(MoveMode moveMode) {

                // 先画基座
                drawCompletedPile(layout.tileList, moveMode);

                // Columns are placed after the foundation and before the stock and waste.
                for (int g = 0; g < layout.columnList.size(); g++) {
                    // 绘图列
                    drawColumn(g, layout.columnList.get(g), moveMode);
                }

                // 画牌库
                drawStock(layout.gridCells, moveMode);

                // 最后画废牌堆
                drawWaste(layout.cellList, moveMode);
            }
        };
    }
}
