/*
 * Lays out Triangle boards for this screen and for TriangleClosedScreen. layoutBoard places the 28
 * triangle slots through layoutTriangle, and places the discard, the waste and the stock through
 * pileX and pileY. showSideBar reads the stock's spot from the same helpers. slotX mirrors slots
 * against viewportWidth, which updateBoardScale sets by orientation.
 */
package triangle;

import app.cards.MoveMode;

import app.core2.ActionCounter;
import app.core2.Card;
import app.core2.GameHub;
import app.core2.LevelData;
import app.core2.SolitaireHelper;

import app.menu.GameScreen;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import ui.GameCallback;

/**
 * The upside-down triangle of seven rows, each row shifted half a card right of the one above. In
 * portrait the discard, waste and stock lie in a row below it; in landscape they sit in two slots to
 * its right. Left-handed play mirrors the board. TriangleClosedScreen lays its game out the same.
 */
public class TriangleScreen extends GameScreen {
    private static TriangleScreen instance;

    /**
     * Protected so that TriangleClosedScreen can call it.
     */
    protected TriangleScreen(SpriteBatch batch, ActionCounter counter) {
        super(batch, counter);
        pendingRefresh = true;
    }

    public static TriangleScreen getInstance(SpriteBatch batch, ActionCounter counter) {
        if (instance == null) {
            instance = new TriangleScreen(batch, counter);
        }
        return instance;
    }

    public static void resetInstance() {
        instance = null;
    }

    /** x of a slot counted in card steps from the left; slots may be halves. */
    private float slotX(float slot) {
        // Mirroring uses the grid width. In portrait, where the width is 7, slot 0.5 maps to 5.5.
        float s = SolitaireHelper.isOrientationLeft() ? viewportWidth - 1 - slot : slot;
        return GameHub.boardWidth + boardWidth + s * (boardSize.stepX + boardWidth);
    }

    private float topY() {
        float y = GameHub.boardBottomY - boardSize.stepY - GameHub.sizeMultiplier;
        return SolitaireHelper.isPortrait() ? y - GameHub.topPanelPadding : y;
    }

    private float bottomY() {
        return GameHub.boardTopY + GameHub.sizeMultiplier;
    }

    // Row r holds 7 - r cards; card k of row r sits r / 2 + k card steps from the left.
    private void layoutTriangle(Card[] cards, MoveMode mode) {
        float rowStep;
        if (SolitaireHelper.isPortrait()) {
            // Portrait keeps one card step and one card height free below the triangle for the
            // pile row. Six gaps span the seven rows.
            rowStep = (topY() - bottomY() - boardSize.stepY - boardHeight) / 6f;
        } else {
            rowStep = (topY() - bottomY()) / 6f;
        }
        int i = 0;
        for (int r = 0; r < 7; r++) {
            for (int k = 0; k < 7 - r; k++, i++) {
                if (cards[i] != null) {
                    // For example row 3, card 1 sits at slot 1.5 + 1 = 2.5.
                    cards[i].moveWithMode(slotX(r / 2f + k), topY() - r * rowStep, mode, 0.05f);
                }
            }
        }
    }

    private float pileX(int pile) {
        // Portrait: discard, waste and stock in slots 0, 5 and 6. Landscape: slots 8 and 9.
        if (SolitaireHelper.isPortrait()) return slotX(pile == 0 ? 0 : pile + 4);
        // In landscape the waste takes slot 8 and the discard and the stock take slot 9. pileY
        // puts the discard in the bottom row and the other two in the top row.
        return slotX(pile == 1 ? 8 : 9);
    }

    private float pileY(int pile) {
        if (SolitaireHelper.isPortrait()) return bottomY();
        return pile == 0 ? bottomY() : topY();
    }

    @Override
    protected void showSideBar() {
        // The counter sits on the stock, pile 2.
        barX = pileX(2);
        barY = pileY(2);
        super.showSideBar();
    }

    @Override
    public void updateBoardScale(boolean animate) {
        if (SolitaireHelper.isPortrait()) {
            viewportWidth = 7;
            viewportHeight = 6;
        } else {
            viewportWidth = 10;
            viewportHeight = 4;
        }
        super.updateBoardScale(animate);
    }

    /** The side bar shows the cards left in the stock (over its slot card) and the redeals left. */
    protected void showStockCount(LevelData layout, int redeals) {
        setSideBarVisible(true);
        // One is subtracted for the stock's slot card, so size 25 with two redeals shows 24/2.
        setSideBarText((layout.gridCells.size() - 1) + "/" + redeals);
    }

    /**
     * Protected, so that the game built in TriangleClosedScreen uses the same placement.
     */
    protected void layoutBoard(LevelData layout, MoveMode mode) {
        layoutTriangle(layout.stateArray, mode);
        layout.tileList.placeAll(pileX(0), pileY(0), mode, 0.05f);
        layout.cellList.placeAll(pileX(1), pileY(1), mode, 0.05f);
        layout.gridCells.placeAll(pileX(2), pileY(2), mode, 0.05f);
    }

    @Override
    protected void setLevelListener(GameCallback callback) {
        board = new TriangleGame(level, boardSize, callback) {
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
