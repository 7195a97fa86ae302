/*
 * Lays out the eight-column solitaire on screen and builds its game object. getInstance keeps a
 * single screen until clearInstance resets it. setLevelListener creates an anonymous SolitaireGame
 * whose layoutPiles places foundations, then columns, then the stock through the three draw
 * helpers. Its updateSideBar shows the stock count. Each helper derives coordinates from GameHub
 * board metrics and the inherited boardSize, boardWidth and boardHeight, with separate portrait
 * and landscape formulas and a mirror for left orientation.
 */
package solitaire8;

import app.cards.MoveMode;

import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;

import app.menu.GameScreen;

import ui.GameCallback;

/**
 * Экран игры: раскладывает базы, колонки и колоду на экране.
 * Отвечает за side-bar, масштабы, расстановку стопок.
 */
public class SolitaireScreen extends GameScreen {
    private static SolitaireScreen instance;

    /**
     * Создаёт экран; используется только через {@link #getInstance}.
     */
    private SolitaireScreen(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, ActionCounter level) {
        super(batch, level);
        pendingRefresh = true;
    }

    /**
     * Располагает базу с номером index с учётом портрета/ландшафта и доступных отступов.
     */
    private void drawFoundationPile(int index, CardPile pile, MoveMode mode) {
        float x;
        float y;
        float height;
        if (SolitaireHelper.isPortrait()) {
            float dx = GameHub.boardWidth;
            float xp = boardWidth; // pad column
            x = (dx + xp + (index * (boardSize.stepX + xp)));
            y = GameHub.boardBottomY - boardSize.stepY - GameHub.sizeMultiplier;
            height = GameHub.topPanelPadding;
        } else {
            float dx = smallerGap();
            float move = horizontalOffset(7);
            if (SolitaireHelper.isOrientationLeft()) {
                x = (GameHub.boardWidth + boardWidth) + move + (index * (boardSize.stepX + dx)) + boardSize.stepX + boardWidth;
            } else {
                x = (GameHub.boardWidth + boardWidth) + move + (index * (boardSize.stepX + dx));
            }
            y = GameHub.boardBottomY - boardSize.stepY;
            height = boardHeight;
        }
        pile.placeAll(x, (y - height), mode, 0.05f);
    }

    /**
     * Планирует основную колоду/остаток с позиционированием по уровню портрет/ландшафт.
     */
    private void drawStockPile(CardPile pile, MoveMode mode) {
        float y, xx;
        if (SolitaireHelper.isPortrait()) {
            y = GameHub.boardTopY + GameHub.sizeMultiplier;
        } else {
            y = GameHub.boardTopY + boardHeight;
        }
        if (SolitaireHelper.isOrientationLeft()) {
            xx = GameHub.boardWidth + boardWidth;
        } else {
            xx = (GameHub.boardHeight - boardWidth) - boardSize.stepX;
        }
        pile.placeAll(xx, y, mode, 0.05f);
    }

    /**
     * Раскладывает колонку веером вниз; в портрете нижняя граница крайних колонок
     * поднимается, пока в колоде есть карты.
     */
    private void drawTableauColumn(int index, CardPile pile, MoveMode mode, CardPile gridCells) {
        float x, y, xx;
        if (SolitaireHelper.isPortrait()) {
            float dx = GameHub.boardWidth;
            float xp = boardWidth; // pad column
            x = (dx + xp + (index * (boardSize.stepX + xp)));
            y = GameHub.boardBottomY - boardSize.stepY - boardSize.stepY - (GameHub.sizeMultiplier * 2) - GameHub.topPanelPadding;
            xx = (GameHub.boardRightX - boardSize.stepY - GameHub.sizeMultiplier) - GameHub.topPanelPadding;
            if (SolitaireHelper.isOrientationLeft()) {
                if (index < 2 && gridCells.size() > 0) {
                    xx = (GameHub.boardRightX - boardSize.stepY - boardSize.stepY - (GameHub.sizeMultiplier * 2)) - GameHub.topPanelPadding;
                }
            } else {
                if (index > 5 && gridCells.size() > 0) {
                    xx = (GameHub.boardRightX - boardSize.stepY - boardSize.stepY - (GameHub.sizeMultiplier * 2)) - GameHub.topPanelPadding;
                }
            }
        } else {
            float dx = smallerGap();
            float move = horizontalOffset(7);
            if (SolitaireHelper.isOrientationLeft()) {
                x = (GameHub.boardWidth + boardWidth) + move + (index * (boardSize.stepX + dx)) + boardSize.stepX + boardWidth;
            } else {
                x = (GameHub.boardWidth + boardWidth) + move + (index * (boardSize.stepX + dx));
            }
            y = GameHub.boardBottomY - boardSize.stepY - boardSize.stepY - (boardHeight * 2.0f);
            xx = (GameHub.boardRightX - boardSize.stepY - GameHub.sizeMultiplier);
        }
        pile.fanDownOverlapEven(x, y, xx, boardSize.halfStepY, mode, 0.05f);
    }

    /**
     * Сбрасывает singleton.
     */
    public static void clearInstance() { instance = null; }

    /**
     * Возвращает единственный экземпляр экрана, создавая его при первом вызове.
     */
    public static SolitaireScreen getInstance(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, ActionCounter level) {
        // Creates the screen only on the first call, so later batch and level arguments are
        // ignored until clearInstance runs.
        if (instance == null) {
            instance = new SolitaireScreen(batch, level);
        }
        return instance;
    }

    /**
     * Задаёт горизонтальное смещение для восьми колонок.
     */
    @Override
    public void fitBoard() {
        // Passes half of horizontalOffset(7), negated, as the offset for the eight columns.
        positionHorizontalOffset(8, -horizontalOffset(7) / 2f);
    }

    /**
     * Позиционирует side-bar из remaining-stack’а (под orientation).
     */
    @Override
    protected void showSideBar() {
        if (SolitaireHelper.isPortrait()) {
            barY = GameHub.boardTopY + GameHub.sizeMultiplier;
        } else {
            barY = GameHub.boardTopY + boardHeight;
        }
        if (SolitaireHelper.isOrientationLeft()) {
            barX = GameHub.boardWidth + boardWidth;
        } else {
            barX = (GameHub.boardHeight - boardWidth) - boardSize.stepX;
        }
        super.showSideBar();
    }

    /**
     * Управляет масштабированием под orientation и вызывает супер.
     */
    @Override
    public void updateBoardScale(boolean animated) {
        // The viewport is 8 units wide in portrait and 9 in landscape, and 4 units high in both.
        if (SolitaireHelper.isPortrait()) {
            viewportWidth = 8;
        } else {
            viewportWidth = 9;
        }
        viewportHeight = 4;
        super.updateBoardScale(animated);
    }

    /**
     * Создаёт логику игры {@link SolitaireGame} и связывает её отрисовку с этим экраном.
     */
    @Override
    protected void setLevelListener(GameCallback handler) {
        this.board = new SolitaireGame(level, boardSize, handler) {
            @Override public void onBoardChanged() { bringOverlaysToFront(); }
            // Hides the side bar when the stock is empty and otherwise shows the number of cards
            // left in it.
            @Override public void updateSideBar() { setSideBarVisible(layout.gridCells.size()!= 0); setSideBarText(String.valueOf(layout.gridCells.size())); }
            @Override public void layoutPiles(MoveMode mode) {
                for (int i = 0; i < layout.rowList.size(); i++) drawFoundationPile(i, layout.rowList.get(i), mode);
                for (int i = 0; i < layout.columnList.size(); i++) drawTableauColumn(i, layout.columnList.get(i), mode, layout.gridCells);
                drawStockPile(layout.gridCells, mode);
            }
        };
    }

}
