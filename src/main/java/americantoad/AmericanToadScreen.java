/*
 * Draws the American Toad board and keeps a single screen instance. setLevelListener builds the
 * game as an anonymous AmericanToadGame: its layoutPiles places every pile through slotX and rowY,
 * and its side bar sits over the stock. updateBoardScale sets the ten-slot viewport before the
 * superclass applies it. getInstance keeps returning the first instance, ignoring its arguments,
 * until resetInstance clears it.
 */
package americantoad;

import app.cards.MoveMode;

import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;

import app.menu.GameScreen;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import ui.GameCallback;

/**
 * Ten slots across. The top row holds the stock, the waste and the eight foundations over slots 2
 * to 9; below it the reserve sits in slot 0 and the eight tableau piles fan down in slots 2 to 9.
 * Left-handed play mirrors the slots.
 */
public class AmericanToadScreen extends GameScreen {
    private static AmericanToadScreen instance;

    private AmericanToadScreen(SpriteBatch batch, ActionCounter counter) {
        super(batch, counter);
        pendingRefresh = true;
    }

    public static AmericanToadScreen getInstance(SpriteBatch batch, ActionCounter counter) {
        if (instance == null) {
            instance = new AmericanToadScreen(batch, counter);
        }
        return instance;
    }

    public static void resetInstance() {
        instance = null;
    }

    private float slotX(int i) {
        int slot = SolitaireHelper.isOrientationLeft() ? 9 - i : i;
        // Example, right-handed with scrollX 0: slot 3 lands at GameHub.boardWidth + boardWidth +
        // 3 * (stepX + boardWidth). Left-handed, i = 3 maps to slot 6.
        return GameHub.boardWidth + boardWidth + slot * (boardSize.stepX + boardWidth) + scrollX / 2f;
    }

    private float rowY(int row) {
        // Row 0 holds the stock, the waste and the foundations; row 1 sits one stepY + boardHeight
        // lower.
        float y = GameHub.boardBottomY - boardSize.stepY - GameHub.sizeMultiplier - row * (boardSize.stepY + boardHeight);
        return SolitaireHelper.isPortrait() ? y - GameHub.topPanelPadding : y;
    }

    private void layoutColumn(int i, CardPile pile, MoveMode mode) {
        // This is passed to fanDownOverlap as the room the fan may use, measured from the tableau
        // row to GameHub.boardTopY.
        float maxHeight = rowY(1) + boardSize.stepY - GameHub.boardTopY - GameHub.sizeMultiplier;
        pile.fanDownOverlap(slotX(i + 2), rowY(1), maxHeight, boardSize.halfStepY, mode, 0.03f);
    }

    @Override
    protected void showSideBar() {
        // The side bar sits in slot 0 of the top row, the stock's place.
        barX = slotX(0);
        barY = rowY(0);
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
            scrollX = GameHub.topPanelOffset;
        }
        super.updateBoardScale(animate);
    }

    @Override
    protected void setLevelListener(GameCallback callback) {
        board = new AmericanToadGame(level, boardSize, callback) {
            @Override
            public void refreshOverlays() {
                bringOverlaysToFront();
            }

            @Override
            public void updateSideBar() {
                // Cards left in the stock and redeals left.
                setSideBarVisible(true);
                // The stock keeps its slot card, hence size - 1. With 75 dealt cards and one
                // redeal left the bar shows 75/1.
                setSideBarText((layout.gridCells.size() - 1) + "/" + recycleCount);
            }

            @Override
            public void layoutPiles(MoveMode mode) {
                layout.gridCells.placeAll(slotX(0), rowY(0), mode, 0.03f);
                layout.cellList.placeAll(slotX(1), rowY(0), mode, 0.03f);
                for (int i = 0; i < layout.rowList.size(); i++) {
                    layout.rowList.get(i).placeAll(slotX(i + 2), rowY(0), mode, 0.03f);
                }
                // Slot 1 of the second row stays empty.
                layout.markList.placeAll(slotX(0), rowY(1), mode, 0.03f);
                for (int i = 0; i < layout.columnList.size(); i++) {
                    layoutColumn(i, layout.columnList.get(i), mode);
                }
            }
        };
    }
}
