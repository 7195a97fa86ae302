/*
 * Places the four foundations and ten fanned columns of a FortressDefenderGame on a ten-slot grid.
 * slotX gives every pile its x, mirrored for left-handed play. topRowY gives the top row's y, and
 * the column row's y is derived from it. updateBoardScale sets scrollX before the base scale pass
 * because slotX adds half of it. One screen is shared through getInstance until resetInstance
 * clears it.
 */
package fortressdefender;

import app.cards.MoveMode;

import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;

import app.menu.GameScreen;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import ui.GameCallback;

/**
 * Ten slots across: the four foundations in the top row over slots 3 to 6, the ten piles fanned
 * down below them. Left-handed play mirrors the slots.
 */
public class FortressDefenderScreen extends GameScreen {
    private static FortressDefenderScreen instance;

    private FortressDefenderScreen(SpriteBatch batch, ActionCounter counter) {
        super(batch, counter);
    }

    public static FortressDefenderScreen getInstance(SpriteBatch batch, ActionCounter counter) {
        if (instance == null) {
            instance = new FortressDefenderScreen(batch, counter);
        }
        return instance;
    }

    public static void resetInstance() {
        instance = null;
    }

    private float slotX(int i) {
        // In left-handed play slot 0 becomes slot 9 and slot 3 becomes slot 6.
        int slot = SolitaireHelper.isOrientationLeft() ? 9 - i : i;
        return GameHub.boardWidth + boardWidth + slot * (boardSize.stepX + boardWidth) + scrollX / 2f;
    }

    private float topRowY() {
        // Portrait lowers the row by topPanelPadding.
        float y = GameHub.boardBottomY - boardSize.stepY - GameHub.sizeMultiplier;
        return SolitaireHelper.isPortrait() ? y - GameHub.topPanelPadding : y;
    }

    private void layoutColumn(int i, CardPile pile, MoveMode mode) {
        // Columns start one stepY + boardHeight below the top row.
        float y = topRowY() - boardSize.stepY - boardHeight;
        // The fan may reach from y + stepY down to boardTopY, less sizeMultiplier.
        float maxHeight = y + boardSize.stepY - GameHub.boardTopY - GameHub.sizeMultiplier;
        pile.fanDownOverlap(slotX(i), y, maxHeight, boardSize.halfStepY, mode, 0.03f);
    }

    @Override
    public void updateBoardScale(boolean animate) {
        // Ten slots wide, to match the ten columns.
        viewportWidth = 10;
        if (SolitaireHelper.isPortrait()) {
            viewportHeight = 5;
            scrollX = 0;
        } else {
            viewportHeight = 4;
            scrollX = GameHub.topPanelOffset;
        }
        super.updateBoardScale(animate);
    }

    @Override
    protected void setLevelListener(GameCallback callback) {
        board = new FortressDefenderGame(level, boardSize, callback) {
            @Override
            public void refreshOverlays() {
                bringOverlaysToFront();
            }

            @Override
            public void layoutPiles(MoveMode mode) {
                for (int i = 0; i < layout.rowList.size(); i++) {
                    // Foundations 0 to 3 take slots 3 to 6, the middle four of the ten slots.
                    layout.rowList.get(i).placeAll(slotX(i + 3), topRowY(), mode, 0.03f);
                }
                for (int i = 0; i < layout.columnList.size(); i++) {
                    layoutColumn(i, layout.columnList.get(i), mode);
                }
            }
        };
    }
}
