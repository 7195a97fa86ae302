/*
 * Places the piles of a SolitaireGame board for portrait and landscape and keeps one shared
 * screen. setLevelListener builds the board with a layoutPiles that runs layoutColumn over
 * columnList and layoutFoundation over rowList. Both read SolitaireHelper's flags and the GameHub
 * and GameScreen metrics. updateBoardScale sets the slot counts before the superclass scales, and
 * fitBoard positions the board with half of horizontalOffset(6).
 */
package app.solitaire.core;

import app.cards.MoveMode;

import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;

import app.menu.GameScreen;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import ui.GameCallback;

/**
 * Singleton screen for SolitaireGame: seven columns (columnList) and four foundations (rowList),
 * no stock. The piles sit where the sibling screen of the same pile set and deal puts them
 * (game.solitaire3.SolitaireView): in portrait the foundations over columns 3 to 6 and the
 * columns below; in landscape the foundations stacked down one side and the columns across the
 * rest, with one free slot between them.
 */
public class CoreScreen extends GameScreen {

    private static CoreScreen instance;

    private CoreScreen(SpriteBatch batch, ActionCounter counter) {
        super(batch, counter);
    }

    /**
     * The batch and counter are used only when the instance is built; resetInstance clears it.
     */
    public static CoreScreen getInstance(SpriteBatch batch, ActionCounter counter) {
        if (instance == null) {
            instance = new CoreScreen(batch, counter);
        }
        return instance;
    }

    public static void resetInstance() {
        instance = null;
    }

    private void layoutFoundation(int index, CardPile pile, MoveMode mode) {
        float x;
        float y;
        if (SolitaireHelper.isPortrait()) {
            // index + 3 puts foundation 0 over column 3 and foundation 3 over column 6, because
            // both formulas use the same margin and slot width stepX + boardWidth.
            x = GameHub.boardWidth + boardWidth + (index + 3) * (boardSize.stepX + boardWidth);
            y = GameHub.boardBottomY - boardSize.stepY - GameHub.sizeMultiplier;
        } else {
            // This equals boardBottomY - (index + 1) * (stepY + boardHeight): foundation 0 sits
            // one step down and foundation 3 sits four steps down.
            y = GameHub.boardBottomY - boardHeight - boardSize.stepY - index * (boardSize.stepY + boardHeight);
            if (SolitaireHelper.isOrientationLeft()) {
                // Foundations go to the right edge in left orientation and to the left margin
                // otherwise, which is the side layoutColumn shifts its columns away from.
                x = GameHub.boardHeight - boardWidth - boardSize.stepX;
            } else {
                x = GameHub.boardWidth + boardWidth;
            }
        }
        pile.placeAll(x, y, mode, 0.016F);
    }

    private void layoutColumn(int index, CardPile pile, MoveMode mode) {
        float x;
        float y;
        float maxHeight;
        if (SolitaireHelper.isPortrait()) {
            x = GameHub.boardWidth + boardWidth + index * (boardSize.stepX + boardWidth);
            // Portrait columns start two stepY and two sizeMultiplier below the top, one row under
            // the foundations.
            y = GameHub.boardBottomY - 2 * boardSize.stepY - 2 * GameHub.sizeMultiplier;
            maxHeight = GameHub.boardRightX - boardSize.stepY - 3 * GameHub.sizeMultiplier;
        } else {
            float gap = smallerGap();
            // The margin never exceeds the gap between columns.
            float margin = Math.min(GameHub.sizeMultiplier, gap);
            // Example: in left orientation, index 2 starts at the margin plus horizontalOffset(6)
            // plus 2 * (stepX + gap).
            x = GameHub.boardWidth + boardWidth + horizontalOffset(6) + index * (boardSize.stepX + gap);
            if (!SolitaireHelper.isOrientationLeft()) {
                // The foundations take the first slot on this side, and one slot stays free.
                x += 2 * (boardSize.stepX + boardWidth);
            }
            y = GameHub.boardBottomY - boardSize.stepY - margin;
            maxHeight = GameHub.boardRightX - 2 * margin;
        }
        // Yukon columns hold long face-up runs, so they fan with the overlap that shrinks to fit.
        pile.fanDownOverlap(x, y, maxHeight, boardSize.halfStepY, mode, 0.016F);
    }

    @Override
    public void fitBoard() {
        // Passes 1 and half of horizontalOffset(6), the same offset layoutColumn adds to landscape
        // columns.
        positionHorizontalOffset(1, horizontalOffset(6) / 2);
    }

    @Override
    public void updateBoardScale(boolean animate) {
        // Portrait: one slot per column; landscape adds the foundation slot and a free one.
        if (SolitaireHelper.isPortrait()) {
            viewportWidth = 7;
            viewportHeight = 5;
        } else {
            viewportWidth = 9;
            viewportHeight = 4;
        }
        super.updateBoardScale(animate);
    }

    @Override
    protected void setLevelListener(GameCallback listener) {
        // Each call replaces board. layoutPiles places the columns before the foundations, and
        // refreshOverlays raises the overlays.
        board = new SolitaireGame(level, boardSize, listener) {
            @Override
            public void refreshOverlays() {
                bringOverlaysToFront();
            }

            @Override
            public void layoutPiles(MoveMode mode) {
                for (int i = 0; i < layout.columnList.size(); i++) {
                    layoutColumn(i, layout.columnList.get(i), mode);
                }
                for (int i = 0; i < layout.rowList.size(); i++) {
                    layoutFoundation(i, layout.rowList.get(i), mode);
                }
            }
        };
    }
}
