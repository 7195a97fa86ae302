/*
 * Provides the screen that draws the pairs game: one shared SpiderGame instance places the tile
 * pile and eight columns by screen orientation. setLevelListener wraps BaseSpiderGame in an
 * anonymous subclass whose layoutPiles calls drawStockPile and drawColumn. updateBoardScale sets
 * the viewport size in board cells before the base scaling runs.
 */
package app.spider2;

import app.cards.MoveMode;

import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;

import app.menu.GameScreen;

import ui.GameCallback;

public class SpiderGame extends GameScreen {

    private static SpiderGame instance;

    private SpiderGame(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, ActionCounter counter) {
        super(batch, counter);
    }

    /**
     * After this, the next getInstance call builds a new screen with the batch and counter it is
     * given.
     */
    public static void resetInstance() {
        instance = null;
    }

    /**
     * Lazily created. Once an instance exists, later batch and counter arguments are ignored.
     */
    public static SpiderGame getInstance(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, ActionCounter counter) {
        if (instance == null) instance = new SpiderGame(batch, counter);
        return instance;
    }

    /**
     * Portrait puts the tile pile at the top-left cell. Landscape puts it on the bottom row, at
     * the left or the right edge depending on orientation.
     */
    private void drawStockPile(CardPile pile, MoveMode mode) {
        float x, y;
        if (SolitaireHelper.isPortrait()) {
            x = GameHub.boardWidth + boardWidth;
            y = boardHeight + GameHub.boardTopY;
        } else {
            if (SolitaireHelper.isOrientationLeft())
                x = GameHub.boardHeight - boardSize.stepX - boardWidth;
            else
                x = GameHub.boardWidth + boardWidth;
            y = GameHub.boardBottomY - (boardSize.stepY + boardHeight);
        }
        pile.placeAll(x, y, mode, 0.03f);
    }

    /**
     * Columns form a grid four wide: i % 4 picks the cell across and i / 4 the row. In portrait,
     * rows start two steps down, below the tile pile. For example, i = 5 sits in cell 1, three
     * steps below boardBottomY. In right-oriented landscape the grid shifts two cells right.
     */
    private void drawColumn(int i, CardPile pile, MoveMode mode) {
        float x, y;
        if (SolitaireHelper.isPortrait()) {
            x = GameHub.boardWidth + boardWidth + (i % 4) * (boardSize.stepX + boardWidth);
            y = GameHub.boardBottomY - (i / 4 + 2) * (boardSize.stepY + boardHeight);
        } else {
            if (SolitaireHelper.isOrientationLeft()) {
                x = GameHub.boardWidth + boardWidth + (i % 4) * (boardSize.stepX + boardWidth);
                y = GameHub.boardBottomY - (i / 4 + 1) * (boardSize.stepY + boardHeight);
            } else {
                x = GameHub.boardWidth + boardWidth + (2 + i % 4) * (boardSize.stepX + boardWidth);
                y = GameHub.boardBottomY - (i / 4 + 1) * (boardSize.stepY + boardHeight);
            }
        }
        pile.placeAll(x, y, mode, 0.03f);
    }

    @Override
    public void fitBoard() {
        positionHorizontal(1);
    }

    @Override
    public void updateBoardScale(boolean anim) {
        if (SolitaireHelper.isPortrait()) {
            // Portrait gives a 4 by 4 cell area for the tile pile plus two rows of four columns.
            // Landscape gives 6 by 2, room for the grid beside the pile.
            viewportWidth = 4; viewportHeight = 4;
        } else {
            viewportWidth = 6; viewportHeight = 2;
        }
        super.updateBoardScale(anim);
    }

    @Override
    protected void setLevelListener(GameCallback cb) {
        board = new BaseSpiderGame(level, boardSize, cb) {
            @Override
            public void refreshOverlays() {
                bringOverlaysToFront();
            }

            @Override
            public void onBoardReady() {}

            @Override
            public void layoutPiles(MoveMode mode) {
                drawStockPile(layout.tileList, mode);
                for (int i = 0; i < layout.columnList.size(); i++)
                    drawColumn(i, layout.columnList.get(i), mode);
            }
        };
    }
}
