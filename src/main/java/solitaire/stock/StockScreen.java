/*
 * Hosts the stock game as one shared screen and works out where each pile sits for portrait or
 * landscape and for left or right orientation. setLevelListener creates an anonymous StockBoard
 * whose layoutPiles fans the four columns downward and stacks the foundations, waste and stock.
 * Its updateSideBar shows how many cards remain in the stock and hides the bar once the stock is
 * empty. Positions are recomputed from GameHub measures, the board size and horizontalOffset(3) on
 * every layout, and showSideBar uses the same anchor as renderStock.
 */
package solitaire.stock;

import app.cards.MoveMode;

import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;

import app.menu.GameScreen;

import ui.GameCallback;

/**
 * 框架纸牌游戏屏幕类，继承自GameScreen
 */
public class StockScreen extends GameScreen {

    private static StockScreen instance;

    private StockScreen(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, ActionCounter movesCounter) {
        super(batch, movesCounter);
        pendingRefresh = true;
    }

    /**
     * 获取单例实例
     * @param batch 精灵批次渲染器
     * @param movesCounter 移动计数器
     * @return 框架纸牌屏幕实例
     */
    public static StockScreen getInstance(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, ActionCounter movesCounter) {
        // Later calls return the existing screen and ignore their arguments.
        if (instance == null) {
            instance = new StockScreen(batch, movesCounter);
        }
        return instance;
    }

    /**
     * 渲染基础牌堆
     * @param columnIndex 列索引
     * @param pile 卡牌堆
     * @param mode 移动模式
     */
    private void renderFoundation(int columnIndex, CardPile pile, MoveMode mode) {
        // Foundations sit in one row spaced by stepX plus the smaller gap. Landscape adds stepX +
        // boardWidth to x, leaving the first column to the stock and waste, and left and right
        // orientation give the same landscape position.
        float gap = smallerGap();
        float offsetX = horizontalOffset(3);
        float x;
        float y;

        if (SolitaireHelper.isPortrait()) {
            x = GameHub.boardWidth + boardWidth + offsetX + columnIndex * (boardSize.stepX + gap);
            y = GameHub.boardBottomY - boardSize.stepY - gap - GameHub.topPanelPadding;
        } else {
            if (SolitaireHelper.isOrientationLeft()) {
                x = GameHub.boardWidth + boardWidth + offsetX + columnIndex * (boardSize.stepX + gap) + boardSize.stepX + boardWidth;
                y = GameHub.boardBottomY - boardSize.stepY - boardHeight;
            } else {
                x = GameHub.boardWidth + boardWidth + offsetX + columnIndex * (boardSize.stepX + gap) + boardSize.stepX + boardWidth;
                y = GameHub.boardBottomY - boardSize.stepY - boardHeight;
            }
        }
        pile.placeAll(x, y, mode, 0.03f);
    }

    /**
     * 渲染库存牌堆
     * @param pile 卡牌堆
     * @param mode 移动模式
     */
    private void renderStock(CardPile pile, MoveMode mode) {
        float offsetX = horizontalOffset(3);
        float x;
        float y;

        // Portrait puts the stock at the top edge. In left orientation it sits at the left margin
        // plus offsetX; in right orientation it is measured back from GameHub.boardHeight by
        // offsetX, boardWidth and one stepX.
        if (SolitaireHelper.isPortrait()) {
            if (SolitaireHelper.isOrientationLeft()) {
                x = GameHub.boardWidth + boardWidth + offsetX;
            } else {
                x = GameHub.boardHeight - offsetX - boardWidth - boardSize.stepX;
            }
            y = GameHub.boardTopY + GameHub.sizeMultiplier;
        } else {
            if (SolitaireHelper.isOrientationLeft()) {
                x = GameHub.boardWidth + boardWidth;
            } else {
                x = GameHub.boardHeight - boardWidth - boardSize.stepX;
            }
            // Landscape drops the horizontal offset and sets y one boardHeight past
            // GameHub.boardTopY.
            y = GameHub.boardTopY + boardHeight;
        }
        pile.placeAll(x, y, mode, 0.016f);
    }

    /**
     * 渲染列牌堆（可展开的牌堆）
     * @param columnIndex 列索引
     * @param pile 卡牌堆
     * @param mode 移动模式
     */
    private void renderTableau(int columnIndex, CardPile pile, MoveMode mode) {
        float gap = smallerGap();
        float offsetX = horizontalOffset(3);
        float x;
        float y;
        float availableWidth;

        // Portrait columns sit one row past the foundations, since y subtracts a second stepY +
        // gap.
        if (SolitaireHelper.isPortrait()) {
            x = GameHub.boardWidth + offsetX + boardWidth + columnIndex * (boardSize.stepX + gap);
            y = GameHub.boardBottomY - 2 * boardSize.stepY - 2 * gap - GameHub.topPanelPadding;
            // In left orientation, the stock and waste share x with columns 0 and 1; for example,
            // column 0's x equals the stock's x. Those two columns lose one more stepY + gap from
            // their fan width, and right orientation shrinks columns 2 and 3 instead.
            if (SolitaireHelper.isOrientationLeft()) {
                if (columnIndex < 2) {
                    availableWidth = GameHub.boardRightX - 2 * gap - 2 * boardSize.stepY - GameHub.topPanelPadding;
                } else {
                    availableWidth = GameHub.boardRightX - gap - boardSize.stepY - GameHub.topPanelPadding;
                }
            } else {
                if (columnIndex > 1) {
                    availableWidth = GameHub.boardRightX - 2 * gap - 2 * boardSize.stepY - GameHub.topPanelPadding;
                } else {
                    availableWidth = GameHub.boardRightX - gap - boardSize.stepY - GameHub.topPanelPadding;
                }
            }
        } else {
            // Landscape columns use the foundations' x, sit one further stepY + boardHeight along,
            // and share one width across all four.
            if (SolitaireHelper.isOrientationLeft()) {
                x = GameHub.boardWidth + boardWidth + offsetX + columnIndex * (boardSize.stepX + gap) + boardSize.stepX + boardWidth;
            } else {
                x = GameHub.boardWidth + boardWidth + offsetX + columnIndex * (boardSize.stepX + gap) + boardSize.stepX + boardWidth;
            }
            y = GameHub.boardBottomY - 2 * boardSize.stepY - 2 * boardHeight;
            availableWidth = GameHub.boardRightX - 2 * boardHeight - boardSize.stepY;
        }
        pile.fanDownOverlapEven(x, y, availableWidth, boardSize.halfStepY, mode, 0.03f);
    }

    /**
     * 渲染废牌堆
     * @param pile 卡牌堆
     * @param mode 移动模式
     */
    private void renderWaste(CardPile pile, MoveMode mode) {
        float gap = smallerGap();
        float offsetX = horizontalOffset(3);
        float x;
        float y;

        // The waste sits beside the stock. In left portrait it is one stepX + gap to the stock's
        // right, and in right portrait one stepX + gap further back from the far edge. In
        // landscape it shares the stock's x, with y one boardHeight + stepY further along.
        if (SolitaireHelper.isPortrait()) {
            if (SolitaireHelper.isOrientationLeft()) {
                x = GameHub.boardWidth + offsetX + boardWidth + gap + boardSize.stepX;
            } else {
                x = GameHub.boardHeight - boardWidth - offsetX - 2 * boardSize.stepX - gap;
            }
            y = GameHub.boardTopY + GameHub.sizeMultiplier;
        } else {
            if (SolitaireHelper.isOrientationLeft()) {
                x = GameHub.boardWidth + boardWidth;
            } else {
                x = GameHub.boardHeight - boardWidth - boardSize.stepX;
            }
            y = GameHub.boardTopY + boardHeight + boardHeight + boardSize.stepY;
        }
        pile.placeAll(x, y, mode, 0.016f);
    }

    /**
     * 重置单例实例
     */
    public static void resetInstance() {
        // The next getInstance call builds a new screen.
        instance = null;
    }

    @Override
    public void fitBoard() {
        // Shifts the board by half of horizontalOffset(3).
        float offsetX = horizontalOffset(3);
        positionHorizontalOffset(0, offsetX / 2);
    }

    @Override
    protected void showSideBar() {
        float offsetX = horizontalOffset(3);
        // These anchors repeat renderStock's coordinates so the count bar lines up with the stock;
        // the base showSideBar runs only after barX and barY are set.
        if (SolitaireHelper.isPortrait()) {
            if (SolitaireHelper.isOrientationLeft()) {
                barX = GameHub.boardWidth + boardWidth + offsetX;
            } else {
                barX = GameHub.boardHeight - offsetX - boardWidth - boardSize.stepX;
            }
            barY = GameHub.boardTopY + GameHub.sizeMultiplier;
        } else {
            if (SolitaireHelper.isOrientationLeft()) {
                barX = GameHub.boardWidth + boardWidth;
            } else {
                barX = GameHub.boardHeight - boardWidth - boardSize.stepX;
            }
            barY = GameHub.boardTopY + boardHeight;
        }
        super.showSideBar();
    }

    @Override
    public void updateBoardScale(boolean requestScroll) {
        // Portrait uses a 4 by 5 viewport and landscape a 6 by 3 one, both set before the base
        // method runs.
        if (SolitaireHelper.isPortrait()) {
            viewportWidth = 4;
            viewportHeight = 5;
        } else {
            viewportWidth = 6;
            viewportHeight = 3;
        }
        super.updateBoardScale(requestScroll);
    }

    @Override
    protected void setLevelListener(GameCallback callback) {
        board = new StockBoard(level, boardSize, callback) {

            @Override
            public void refreshOverlays() {
                StockScreen.this.bringOverlaysToFront();
            }

            @Override
            public void updateSideBar() {
                // The bar is hidden once the stock is empty and otherwise shows its remaining card
                // count.
                StockScreen.this.setSideBarVisible(layout.gridCells.size() != 0);
                StockScreen.this.setSideBarText(String.valueOf(layout.gridCells.size()));
            }

            @Override
            public void layoutPiles(MoveMode mode) {
                // Columns are placed first, then the foundations, the waste and the stock.
                for (int i = 0; i < layout.columnList.size(); i++) {
                    renderTableau(i, layout.columnList.get(i), mode);
                }
                for (int i = 0; i < layout.rowList.size(); i++) {
                    renderFoundation(i, layout.rowList.get(i), mode);
                }
                renderWaste(layout.cellList, mode);
                renderStock(layout.gridCells, mode);
            }
        };
    }
}
