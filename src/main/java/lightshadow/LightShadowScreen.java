/*
 * Places the Light and Shade piles on a nine-slot grid. slotX and rowY turn a slot and a row into
 * board coordinates. The anonymous LightShadowGame built in setLevelListener calls them from
 * layoutPiles and shows the stock count through the side bar. One shared instance is kept until
 * resetInstance drops it.
 */
package lightshadow;

import app.cards.MoveMode;

import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;

import app.menu.GameScreen;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import ui.GameCallback;

/**
 * Nine slots across. The top row holds the eight foundations and the stock; the second row the
 * four rivals over slots 2 to 5 and the waste under the stock; the four auxiliaries fan down below
 * the rivals. Left-handed play mirrors the slots.
 */
public class LightShadowScreen extends GameScreen {
    private static LightShadowScreen instance;

    private LightShadowScreen(SpriteBatch batch, ActionCounter counter) {
        super(batch, counter);
        pendingRefresh = true;
    }

    /**
     * Only the first call's batch and counter are used; later calls return the stored screen
     * unchanged.
     */
    public static LightShadowScreen getInstance(SpriteBatch batch, ActionCounter counter) {
        if (instance == null) {
            instance = new LightShadowScreen(batch, counter);
        }
        return instance;
    }

    public static void resetInstance() {
        instance = null;
    }

    private float slotX(int i) {
        // Mirroring maps slot i to 8 - i, so the stock in slot 8 moves to slot 0 and foundation 0
        // to slot 8.
        int slot = SolitaireHelper.isOrientationLeft() ? 8 - i : i;
        // scrollX is halved here, so the landscape offset set in updateBoardScale shifts every
        // slot by half of GameHub.topPanelOffset.
        return GameHub.boardWidth + boardWidth + slot * (boardSize.stepX + boardWidth) + scrollX / 2f;
    }

    private float rowY(int row) {
        // Each row sits one card height plus one step below the one before, so row 2, the
        // auxiliaries, starts two such spans below the top row.
        float y = GameHub.boardBottomY - boardSize.stepY - GameHub.sizeMultiplier - row * (boardSize.stepY + boardHeight);
        return SolitaireHelper.isPortrait() ? y - GameHub.topPanelPadding : y;
    }

    private void layoutAuxiliary(int i, CardPile pile, MoveMode mode) {
        // maxHeight is the room from the auxiliary row down to the bottom edge, which caps how far
        // fanDownOverlap may spread a long column.
        float maxHeight = rowY(2) + boardSize.stepY - GameHub.boardTopY - GameHub.sizeMultiplier;
        pile.fanDownOverlap(slotX(i + 2), rowY(2), maxHeight, boardSize.halfStepY, mode, 0.03f);
    }

    @Override
    protected void showSideBar() {
        // The side bar goes on the stock slot, so it follows mirroring as well.
        barX = slotX(8);
        barY = rowY(0);
        super.showSideBar();
    }

    @Override
    public void updateBoardScale(boolean animate) {
        // Nine slots across match the eight foundations plus the stock column.
        viewportWidth = 9;
        if (SolitaireHelper.isPortrait()) {
            viewportHeight = 6;
            scrollX = 0;
        } else {
            viewportHeight = 4;
            scrollX = GameHub.topPanelOffset;
        }
        super.updateBoardScale(animate);
    }

    @Override
    protected void setLevelListener(GameCallback callback) {
        board = new LightShadowGame(level, boardSize, callback) {
            @Override
            public void refreshOverlays() {
                bringOverlaysToFront();
            }

            @Override
            public void updateSideBar() {
                // The count is hidden once the stock is empty.
                setSideBarVisible(layout.gridCells.size() != 0);
                setSideBarText(String.valueOf(layout.gridCells.size()));
            }

            @Override
            public void layoutPiles(MoveMode mode) {
                for (int i = 0; i < layout.rowList.size(); i++) {
                    layout.rowList.get(i).placeAll(slotX(i), rowY(0), mode, 0.03f);
                }
                layout.gridCells.placeAll(slotX(8), rowY(0), mode, 0.03f);
                layout.cellList.placeAll(slotX(8), rowY(1), mode, 0.03f);
                for (int i = 0; i < layout.rowSlots.size(); i++) {
                    layout.rowSlots.get(i).placeAll(slotX(i + 2), rowY(1), mode, 0.03f);
                }
                for (int i = 0; i < layout.columnList.size(); i++) {
                    layoutAuxiliary(i, layout.columnList.get(i), mode);
                }
            }
        };
    }
}
