/*
 * Shows the seven-column game on screen as a single shared instance. setLevelListener builds the
 * engine, and the engine calls back into this screen to draw each column with drawPile and to
 * raise overlays. The viewport width depends on orientation, and drawPile computes column
 * positions from the same portrait or landscape choice.
 */
package solitaire7;

import app.cards.MoveMode;

import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;

import app.menu.GameScreen;

import ui.GameCallback;

public class SolitaireTable extends GameScreen {
    /**
     * getInstance builds this on first use and returns it afterwards; releaseInstance drops it so
     * the next call builds a new screen.
     */
    private static SolitaireTable instance;

    private SolitaireTable(com.badlogic.gdx.graphics.g2d.SpriteBatch atlas, ActionCounter level) {
        super(atlas, level);
    }

    public static void releaseInstance() {
        instance = null;
    }

    /**
     * Later arguments are ignored while an instance exists.
     */
    public static SolitaireTable getInstance(com.badlogic.gdx.graphics.g2d.SpriteBatch atlas, ActionCounter level) {
        if (instance == null)
            instance = new SolitaireTable(atlas, level);
        return instance;
    }

    /**
     * Places column dx by stepping it right by a column width plus spacing. In landscape the
     * spacing and vertical margin both shrink to whichever is smaller, smallerGap() or
     * GameHub.sizeMultiplier, and the row shifts by horizontalOffset(6).
     */
    private void drawPile(int dx, CardPile field, MoveMode mode) {
        float px;
        float dw;
        float py;

        if (SolitaireHelper.isPortrait()) {
            px = GameHub.boardWidth + boardWidth + dx * (boardWidth + boardSize.stepX);
            py = GameHub.boardBottomY - boardSize.stepY - GameHub.sizeMultiplier;
            dw = GameHub.boardRightX - GameHub.sizeMultiplier * 2;
        } else {
            float spaceSize = smallerGap();                    float baseLimit = GameHub.sizeMultiplier;                    baseLimit = Math.min(baseLimit, spaceSize);
            float axisOffset = horizontalOffset(7 - 1);
            py = GameHub.boardBottomY - boardSize.stepY - baseLimit;
            px = GameHub.boardWidth + boardWidth + axisOffset + dx * (spaceSize + boardSize.stepX) + boardSize.stepX + boardWidth;
            dw = GameHub.boardRightX - baseLimit * 2;
        }

        field.fanDownOverlap(px, py, dw, boardSize.halfStepY, mode, 0.016F);
    }

    @Override
    public void fitBoard() {
        positionHorizontalOffset(0, horizontalOffset(6) / 2);
    }

    /**
     * The viewport is 7 units wide in portrait and 9 in landscape, always 4 high, and is set
     * before the base class rescales.
     */
    @Override
    public void updateBoardScale(boolean qualitySwitch) {
        if (SolitaireHelper.isPortrait()) {
            viewportWidth = 7;
        } else {
            viewportWidth = 9;
        }

        viewportHeight = 4;

        super.updateBoardScale(qualitySwitch);
    }

    @Override
    protected void setLevelListener(GameCallback listener) {
        // Ties the engine to this screen: overlays are raised here, onBoardReady does nothing, and
        // layoutPiles draws every column in index order.
        board = new SolitaireEngine(level, boardSize, listener) {
            @Override
            public void refreshOverlays() {
                SolitaireTable.this.bringOverlaysToFront();
            }

            @Override
            public void onBoardReady() {
                /* DO-NOTHING */
            }

            @Override
            public void layoutPiles(MoveMode mode) {
                for (int i = 0; i < layout.columnList.size(); i++) {
                    drawPile(i, layout.columnList.get(i), mode);
                }
            }
        };
    }
}
