/*
 * Lays out a board of eight slots across: the stock pile goes in slot 0 and each pile of the
 * layout's column list goes in the slot after it. Slot positions come from the screen's current
 * board size and scroll, which updateBoardScale fixes before the base class scales the board.
 * getInstance creates the single screen the first time it is called, and resetInstance drops it.
 * setLevelListener builds the WaspGame with overrides that call back into this screen. Those
 * overrides lay out the piles, fill the side-bar count and bring overlays to the front.
 */
package wasp;

import app.cards.MoveMode;

import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;

import app.menu.GameScreen;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import ui.GameCallback;

/**
 * Eight slots across: the stock in slot 0, the seven tableau piles fanned down in slots 1 to 7.
 * Left-handed play mirrors the slots.
 */
public class WaspScreen extends GameScreen {
    /**
     * Shared by every getInstance call until resetInstance clears it. While it exists, the batch
     * and counter passed to later calls are ignored.
     */
    private static WaspScreen instance;

    private WaspScreen(SpriteBatch batch, ActionCounter counter) {
        super(batch, counter);
        pendingRefresh = true;
    }

    public static WaspScreen getInstance(SpriteBatch batch, ActionCounter counter) {
        if (instance == null) {
            instance = new WaspScreen(batch, counter);
        }
        return instance;
    }

    public static void resetInstance() {
        instance = null;
    }

    /**
     * Maps slot i (0 to 7) to its x. In left orientation the slot is mirrored as 7 - i; for
     * example i = 2 lands in slot 5 and the stock moves to slot 7. Half of scrollX is added, so a
     * landscape top-panel offset shifts the whole row right by half its width.
     */
    private float slotX(int i) {
        int slot = SolitaireHelper.isOrientationLeft() ? 7 - i : i;
        return GameHub.boardWidth + boardWidth + slot * (boardSize.stepX + boardWidth) + scrollX / 2f;
    }

    /**
     * Every pile shares this top edge: one step and one size multiplier below the board's bottom
     * y. Portrait mode lowers it further by the top panel padding.
     */
    private float topY() {
        float y = GameHub.boardBottomY - boardSize.stepY - GameHub.sizeMultiplier;
        return SolitaireHelper.isPortrait() ? y - GameHub.topPanelPadding : y;
    }

    /**
     * Column i takes slot i + 1 because slot 0 holds the stock. maxHeight is the room left from
     * the row's top down to the board top, and the column's fan overlap is squeezed to fit within
     * it.
     */
    private void layoutColumn(int i, CardPile pile, MoveMode mode) {
        float maxHeight = topY() + boardSize.stepY - GameHub.boardTopY - GameHub.sizeMultiplier;
        pile.fanDownOverlap(slotX(i + 1), topY(), maxHeight, boardSize.halfStepY, mode, 0.016f);
    }

    @Override
    protected void showSideBar() {
        // The side bar sits on the stock's slot, so it follows the mirroring in left orientation.
        barX = slotX(0);
        barY = topY();
        super.showSideBar();
    }

    @Override
    public void updateBoardScale(boolean animate) {
        // These are set before the base class scales the board, so the scale fits eight slots
        // across and four steps down. Portrait mode drops the panel offset that slotX adds.
        viewportWidth = 8;
        viewportHeight = 4;
        scrollX = SolitaireHelper.isPortrait() ? 0 : GameHub.topPanelOffset;
        super.updateBoardScale(animate);
    }

    @Override
    protected void setLevelListener(GameCallback callback) {
        board = new WaspGame(level, boardSize, callback) {
            @Override
            public void refreshOverlays() {
                bringOverlaysToFront();
            }

            @Override
            public void updateSideBar() {
                // Shows the stock's card count, and hides the side bar when the stock is empty.
                setSideBarVisible(layout.gridCells.size() != 0);
                setSideBarText(String.valueOf(layout.gridCells.size()));
            }

            @Override
            public void layoutPiles(MoveMode mode) {
                // The stock is placed first, then the columns in list order.
                layout.gridCells.placeAll(slotX(0), topY(), mode, 0.016f);
                for (int i = 0; i < layout.columnList.size(); i++) {
                    layoutColumn(i, layout.columnList.get(i), mode);
                }
            }
        };
    }
}
