/*
 * Provides the one screen that draws this solitaire. getInstance creates it once and returns that
 * same object until releaseInstance clears it. setLevelListener installs a SolitaireBoard whose
 * layoutPiles places the tile list as a top row and each column as a downward fan.
 */
package solitaire16;

import app.cards.MoveMode;
import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;
import app.menu.GameScreen;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import ui.GameCallback;

public class SolitaireScreen extends GameScreen {
    private static SolitaireScreen instance;

    private SolitaireScreen(SpriteBatch spriteBatch, ActionCounter actionCounter) {
        super(spriteBatch, actionCounter);
    }

    public static void releaseInstance() {
        instance = null;
    }

    /**
     * The arguments are used only when no instance exists; later calls return the existing screen
     * whatever is passed.
     */
    public static SolitaireScreen getInstance(SpriteBatch spriteBatch, ActionCounter actionCounter) {
        if (instance == null)
            instance = new SolitaireScreen(spriteBatch, actionCounter);
        return instance;
    }

    /**
     * x is the same in both orientations; only y differs, using sizeMultiplier in portrait and
     * boardHeight in landscape.
     */
    private void drawTopRow(CardPile pile, MoveMode moveMode) {
        float x, y;
        if (SolitaireHelper.isPortrait()) {
            x = GameHub.boardWidth + (GameHub.boardLeftX - boardSize.stepX) / 2f;
            y = GameHub.boardTopY + GameHub.sizeMultiplier;
        } else {
            x = GameHub.boardWidth + (GameHub.boardLeftX - boardSize.stepX) / 2f;
            y = GameHub.boardTopY + boardHeight;
        }
        pile.placeAll(x, y, moveMode, 0.03f);
    }

    /**
     * Each column index shifts x by one step plus a gap. In landscape the gap comes from
     * smallerGap, and a horizontalOffset is added to every column. The fan gets w minus pad as
     * its length.
     */
    private void drawPile(int index, CardPile pile, MoveMode moveMode) {
        float x, y, w, pad;
        if (SolitaireHelper.isPortrait()) {
            x = GameHub.boardWidth + boardWidth + index * (boardSize.stepX + boardWidth);
            y = GameHub.boardBottomY - GameHub.topPanelHeight - GameHub.topPanelPadding - boardSize.stepY - GameHub.sizeMultiplier;
            w = GameHub.boardRightX - boardSize.stepY - GameHub.topPanelHeight;
            pad = GameHub.topPanelPadding;
        } else {
            float h = smallerGap();
            float extra = horizontalOffset(9);
            x = GameHub.boardWidth + boardWidth + extra + index * (boardSize.stepX + h);
            y = GameHub.boardBottomY - GameHub.sizeMultiplier - boardSize.stepY - GameHub.topPanelHeight;
            w = GameHub.boardRightX - boardSize.stepY;
            pad = GameHub.topPanelHeight;
        }
        pile.fanDownOverlapEven(x, y, w - pad, boardSize.halfStepY, moveMode, 0.016f);
    }

    @Override
    public void updateBoardScale(boolean soundOn) {
        // The ten-by-four viewport is set before the base call, so any use of these fields there
        // sees the new values.
        viewportWidth = 10;
        viewportHeight = 4;
        super.updateBoardScale(soundOn);
    }

    @Override
    protected void setLevelListener(GameCallback callback) {
        // onBoardReady is left empty, so the ready step in layoutTable does nothing on this
        // screen.
        board = new SolitaireBoard(level, boardSize, callback) {
            @Override
            public void refreshOverlays() {
                bringOverlaysToFront();
            }

            @Override
            public void onBoardReady() {
            }

            @Override
            public void layoutPiles(MoveMode moveMode) {
                drawTopRow(layout.tileList, moveMode);
                for (int i = 0; i < layout.columnList.size(); i++) {
                    drawPile(i, layout.columnList.get(i), moveMode);
                }
            }
        };
    }
}
