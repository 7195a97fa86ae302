/*
 * Pairs a TriangleClosedGame with the TriangleScreen layout. The anonymous game hands its side bar
 * and its pile placement to the inherited showStockCount and layoutBoard, so only the game differs
 * from Triangle's.
 */
package triangleclosed;

import app.cards.MoveMode;

import app.core2.ActionCounter;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import triangle.TriangleScreen;

import ui.GameCallback;

/**
 * The closed triangle, laid out as in Triangle: seven rows, each row shifted half a card right of
 * the one above. In portrait the discard, waste and stock lie in a row below it; in landscape they
 * sit in two slots to its right. Left-handed play mirrors the board.
 */
public class TriangleClosedScreen extends TriangleScreen {
    /**
     * This singleton is separate from TriangleScreen's, so resetInstance here leaves that one
     * alone.
     */
    private static TriangleClosedScreen instance;

    private TriangleClosedScreen(SpriteBatch batch, ActionCounter counter) {
        super(batch, counter);
    }

    public static TriangleClosedScreen getInstance(SpriteBatch batch, ActionCounter counter) {
        if (instance == null) {
            instance = new TriangleClosedScreen(batch, counter);
        }
        return instance;
    }

    public static void resetInstance() {
        instance = null;
    }

    @Override
    protected void setLevelListener(GameCallback callback) {
        // recycleCount and layout are the game's own and are passed to the screen's helpers.
        board = new TriangleClosedGame(level, boardSize, callback) {
            @Override
            public void refreshOverlays() {
                bringOverlaysToFront();
            }

            @Override
            public void updateSideBar() {
                showStockCount(layout, recycleCount);
            }

            @Override
            public void layoutPiles(MoveMode mode) {
                layoutBoard(layout, mode);
            }
        };
    }
}
