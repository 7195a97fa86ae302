/*
 * Hosts the four-column game as one shared screen: getInstance builds it once, and resetInstance
 * drops it so the next call builds a fresh one. setLevelListener creates the board as an anonymous
 * SequenceBoard that forwards overlay refreshes to the screen and shows nothing in the side bar.
 * That board lays out every column through renderCard.
 */
package solitaire.sequence;

import app.cards.MoveMode;

import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;

import app.menu.GameScreen;

import ui.GameCallback;

/**
 * 序列纸牌游戏屏幕类，继承自GameScreen
 */
public class SequenceScreen extends GameScreen {

    private static SequenceScreen instance;

    private SequenceScreen(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, ActionCounter movesCounter) {
        super(batch, movesCounter);
    }

    /**
     * 重置单例实例
     */
    public static void resetInstance() {
        instance = null;
    }

    /**
     * 获取单例实例
     * @param batch 精灵批次渲染器
     * @param movesCounter 移动计数器
     * @return 序列纸牌屏幕实例
     */
    public static SequenceScreen getInstance(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, ActionCounter movesCounter) {
        // Later calls return the existing screen and ignore their arguments.
        if (instance == null) {
            instance = new SequenceScreen(batch, movesCounter);
        }
        return instance;
    }

    /**
     * 渲染卡牌到指定列
     * @param columnIndex 列索引
     * @param pile 卡牌堆
     * @param mode 移动模式
     */
    private void renderCard(int columnIndex, CardPile pile, MoveMode mode) {
        float x;
        float y;
        float width;

        // Landscape adds one column step to x, so column 0 starts where column 1 would in
        // portrait. Landscape also uses scrollY in both y and the available fan width.
        if (SolitaireHelper.isPortrait()) {
            x = GameHub.boardWidth + boardWidth + columnIndex * (boardSize.stepX + boardWidth);
            y = GameHub.boardBottomY - GameHub.sizeMultiplier - boardSize.stepY - GameHub.topPanelPadding;
            width = GameHub.boardRightX - scrollY - GameHub.topPanelPadding;
        } else {
            x = GameHub.boardWidth + boardWidth + (columnIndex + 1) * (boardSize.stepX + boardWidth);
            y = GameHub.boardBottomY - boardHeight - boardSize.stepY - scrollY;
            width = GameHub.boardRightX - scrollY;
        }
        pile.fanDownOverlapEven(x, y, width, boardSize.halfStepY, mode, 0.016f);
    }

    @Override
    public void updateBoardScale(boolean requestScroll) {
        // The viewport size is set before the base method runs; landscape also assigns the top
        // panel height to scrollY.
        if (SolitaireHelper.isPortrait()) {
            viewportWidth = 4;
            viewportHeight = 4;
        } else {
            viewportWidth = 6;
            viewportHeight = 3;
            scrollY = GameHub.topPanelHeight;
        }
        super.updateBoardScale(requestScroll);
    }

    @Override
    protected void setLevelListener(GameCallback callback) {
        board = new SequenceBoard(level, boardSize, callback) {

            @Override
            public void refreshOverlays() {
                SequenceScreen.this.bringOverlaysToFront();
            }

            @Override
            public void updateSideBar() {
            }

            @Override
            public void layoutPiles(MoveMode mode) {
                for (int i = 0; i < layout.columnList.size(); i++) {
                    renderCard(i, layout.columnList.get(i), mode);
                }
            }
        };
    }
}
