/*
 * Hosts the game on screen: one shared instance builds the board as an anonymous SolitaireGame
 * that supplies overlays, the stock-count side bar and card placement. The seven columns fan
 * downward. The stock and foundation sit on opposite sides and swap places with orientation. The
 * side bar is placed at the stock's coordinates.
 */
package app.solitaire19;

import app.cards.MoveMode;

import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;

import app.menu.GameScreen;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import ui.GameCallback;

public class SolitaireScreen extends GameScreen {

    /**
     * getInstance builds the screen on its first call only. Later calls return it and ignore their
     * arguments until resetInstance clears it.
     */
    private static SolitaireScreen instance;

    public static void resetInstance() {
        instance = null;
    }

    private SolitaireScreen(SpriteBatch batch, ActionCounter counter) {
        super(batch, counter);
        pendingRefresh = true;
    }

    public static SolitaireScreen getInstance(SpriteBatch batch, ActionCounter counter) {
        if (instance == null)
            instance = new SolitaireScreen(batch, counter);
        return instance;
    }

    @Override
    public void fitBoard() {
        positionHorizontalOffset(0, horizontalOffset(6) / 2f);
    }

    @Override
    protected void showSideBar() {
        // Uses the same x and y as layoutStock, so the stock's card count appears on the stock
        // itself.
        if (SolitaireHelper.isOrientationLeft())
            barX = GameHub.boardWidth + boardWidth;
        else
            barX = GameHub.boardHeight - boardWidth - boardSize.stepX;
        barY = GameHub.boardTopY + GameHub.sizeMultiplier;
        super.showSideBar();
    }

    @Override
    public void updateBoardScale(boolean full) {
        // The board is measured in card units: 7 wide in portrait, 9 in landscape, 4 high.
        if (SolitaireHelper.isPortrait())
            viewportWidth = 7;
        else
            viewportWidth = 9;
        viewportHeight = 4;
        super.updateBoardScale(full);
    }

    @Override
    protected void setLevelListener(GameCallback cb) {
        board = new SolitaireGame(level, boardSize, cb) {
            @Override
            public void refreshOverlays() {
                bringOverlaysToFront();
            }

            @Override
            public void updateSideBar() {
                // The side bar hides once the stock is empty, and its text is the number of stock
                // cards left.
                setSideBarVisible(layout.gridCells.size() != 0);
                setSideBarText(String.valueOf(layout.gridCells.size()));
            }

            @Override
            public void layoutPiles(MoveMode animate) {
                for (int i = 0; i < layout.columnList.size(); i++)
                    layoutPile(i, layout.columnList.get(i), animate);
                layoutStock(layout.gridCells, animate);
                layoutFoundation(layout.tileList, animate);
            }
        };
    }

    private void layoutFoundation(CardPile pile, MoveMode mode) {
        // The foundation takes whichever side the stock does not, because the two x expressions
        // are swapped.
        float tx = SolitaireHelper.isOrientationLeft() ? GameHub.boardHeight - boardWidth - boardSize.stepX : GameHub.boardWidth + boardWidth;
        float ty = GameHub.boardTopY + GameHub.sizeMultiplier;
        pile.placeAll(tx, ty, mode, 0.03f);
    }

    private void layoutStock(CardPile pile, MoveMode mode) {
        float tx = SolitaireHelper.isOrientationLeft() ? GameHub.boardWidth + boardWidth : GameHub.boardHeight - boardWidth - boardSize.stepX;
        float ty = GameHub.boardTopY + GameHub.sizeMultiplier;
        pile.placeAll(tx, ty, mode, 0.03f);
    }

    /**
     * Each column fans down from ty, overlapping by halfStepY, and tmaxY bounds how far the fan
     * may reach.
     */
    private void layoutPile(int index, CardPile pile, MoveMode mode) {
        float tx, ty, tmaxY;
        if (SolitaireHelper.isPortrait()) {
            tx = GameHub.boardWidth + boardWidth + index * (boardSize.stepX + boardWidth);
            ty = GameHub.boardBottomY - boardSize.stepY - GameHub.sizeMultiplier - GameHub.topPanelPadding;
            // the outer columns leave room for the stock and foundation
            if (index == 0 || index == 6)
                tmaxY = GameHub.boardRightX - (GameHub.sizeMultiplier * 4) - boardSize.stepY - GameHub.topPanelPadding;
            else
                tmaxY = GameHub.boardRightX - (GameHub.sizeMultiplier * 3) - GameHub.topPanelPadding;
        } else {
            // In landscape, ofs is the gap between columns, and bm caps the top and bottom margins
            // at the smaller of sizeMultiplier and that gap.
            float ofs = smallerGap();
            float bm = Math.min(GameHub.sizeMultiplier, ofs);
            float a = horizontalOffset(6);
            tx = GameHub.boardWidth + boardWidth + a + index * (boardSize.stepX + ofs) + boardSize.stepX + boardWidth;
            ty = GameHub.boardBottomY - boardSize.stepY - bm;
            tmaxY = GameHub.boardRightX - (bm * 2f);
        }
        pile.fanDownOverlap(tx, ty, tmaxY, boardSize.halfStepY, mode, 0.03f);
    }
}
