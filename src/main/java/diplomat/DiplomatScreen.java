/*
 * Places DiplomatGame's piles on one row of ten slots computed by slotX, with the tableau fanning
 * below that row. slotX mirrors the slot index under left orientation and adds half of scrollX,
 * which updateBoardScale sets to zero in portrait and to GameHub.topPanelOffset in landscape.
 * topRowY moves the top row by GameHub.topPanelPadding in portrait only.
 */
package diplomat;

import app.cards.MoveMode;

import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;

import app.menu.GameScreen;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import ui.GameCallback;

/**
 * Ten slots across: the top row holds the stock, the waste and the eight foundations, the eight
 * tableau piles fan down below it under slots 1 to 8. Left-handed play mirrors the slots.
 */
public class DiplomatScreen extends GameScreen {
    private static DiplomatScreen instance;

    private DiplomatScreen(SpriteBatch batch, ActionCounter counter) {
        super(batch, counter);
        pendingRefresh = true;
    }

    public static DiplomatScreen getInstance(SpriteBatch batch, ActionCounter counter) {
        if (instance == null) {
            instance = new DiplomatScreen(batch, counter);
        }
        return instance;
    }

    public static void resetInstance() {
        instance = null;
    }

    private float slotX(int i) {
        // Worked example with boardWidth 100, stepX 10, GameHub.boardWidth 20 and scrollX 0: slot
        // 3 is at 120 + 330 = 450; left orientation maps i = 3 to slot 6, x 780.
        int slot = SolitaireHelper.isOrientationLeft() ? 9 - i : i;
        return GameHub.boardWidth + boardWidth + slot * (boardSize.stepX + boardWidth) + scrollX / 2f;
    }

    private float topRowY() {
        float y = GameHub.boardBottomY - boardSize.stepY - GameHub.sizeMultiplier;
        return SolitaireHelper.isPortrait() ? y - GameHub.topPanelPadding : y;
    }

    private void layoutColumn(int i, CardPile pile, MoveMode mode) {
        float y = topRowY() - boardSize.stepY - boardHeight;
        // maxHeight is the distance from y + stepY to GameHub.boardTopY, less one sizeMultiplier
        // margin.
        float maxHeight = y + boardSize.stepY - GameHub.boardTopY - GameHub.sizeMultiplier;
        // Pile i goes to slot i + 1, so column 0 sits under the waste and column 7 under the
        // seventh foundation.
        pile.fanDownOverlap(slotX(i + 1), y, maxHeight, boardSize.halfStepY, mode, 0.03f);
    }

    @Override
    protected void showSideBar() {
        // The bar goes on slot 0, where layoutPiles puts the stock.
        barX = slotX(0);
        barY = topRowY();
        super.showSideBar();
    }

    @Override
    public void updateBoardScale(boolean animate) {
        viewportWidth = 10;
        if (SolitaireHelper.isPortrait()) {
            viewportHeight = 5;
            scrollX = 0;
        } else {
            viewportHeight = 4;
            // Landscape sets scrollX to topPanelOffset, and slotX shifts every pile by half of it.
            scrollX = GameHub.topPanelOffset;
        }
        super.updateBoardScale(animate);
    }

    @Override
    protected void setLevelListener(GameCallback callback) {
        board = new DiplomatGame(level, boardSize, callback) {
            @Override
            public void refreshOverlays() {
                bringOverlaysToFront();
            }

            @Override
            public void updateSideBar() {
                // The bar sits on the stock and shows how many cards it still holds.
                setSideBarVisible(layout.gridCells.size() != 0);
                setSideBarText(String.valueOf(layout.gridCells.size()));
            }

            @Override
            public void layoutPiles(MoveMode mode) {
                // Stock in slot 0, waste in slot 1 and foundations in slots 2 to 9, all on the top
                // row.
                layout.gridCells.placeAll(slotX(0), topRowY(), mode, 0.03f);
                layout.cellList.placeAll(slotX(1), topRowY(), mode, 0.03f);
                for (int i = 0; i < layout.rowList.size(); i++) {
                    layout.rowList.get(i).placeAll(slotX(i + 2), topRowY(), mode, 0.03f);
                }
                for (int i = 0; i < layout.columnList.size(); i++) {
                    layoutColumn(i, layout.columnList.get(i), mode);
                }
            }
        };
    }
}
