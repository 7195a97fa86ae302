/*
 * Shows a SolitaireGame board as one shared screen on a fixed viewport 9 cards wide and 4 high.
 * setLevelListener builds the game as an anonymous subclass with three overrides. Its layoutPiles
 * fills the top band with markList at slot 0, rowSlots from slot 2 and rowList from slot 5, then
 * fans columnList in the band below. Its updateSideBar does nothing, and its onBoardReady brings
 * overlays to front. getInstance keeps one screen until reset clears it.
 */
package app.solitaire.screens;

import app.cards.MoveMode;
import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;
import app.menu.GameScreen;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import ui.GameCallback;

public class ColumnBoardScreen extends GameScreen {
    private static ColumnBoardScreen instance;

    private ColumnBoardScreen(SpriteBatch batchScope, ActionCounter actionCounter) {
        super(batchScope, actionCounter);
    }

    private void drawFiveOffsetColumn(int index, CardPile tableau, MoveMode moveMode) {
        float targetX;
        float targetY;
        if (SolitaireHelper.isPortrait()) {
            // Pile index sits at slot index+5, where a slot is one card width plus stepX.
            targetX = GameHub.boardWidth + boardWidth + (index + 5) * (boardWidth + boardSize.stepX);
            targetY = GameHub.boardBottomY - boardSize.stepY - GameHub.sizeMultiplier - GameHub.topPanelPadding;
        } else {
            // In landscape the vertical gap is capped at sizeMultiplier even when smallerGap()
            // returns more.
            float sideCompensator = Math.min(GameHub.sizeMultiplier, smallerGap());
            targetX = GameHub.boardWidth + boardWidth + (index + 5) * (boardWidth + boardSize.stepX);
            targetY = GameHub.boardBottomY - boardSize.stepY - sideCompensator;
        }
        tableau.placeAll(targetX, targetY, moveMode, 0.016f);
    }

    private void drawTwoOffsetColumn(int index, CardPile tableau, MoveMode moveMode) {
        float targetX;
        float targetY;
        if (SolitaireHelper.isPortrait()) {
            // Pile index sits at slot index+2, at the same top-band y as the stock and rowList.
            targetX = GameHub.boardWidth + boardWidth + (index + 2) * (boardWidth + boardSize.stepX);
            targetY = GameHub.boardBottomY - boardSize.stepY - GameHub.sizeMultiplier - GameHub.topPanelPadding;
        } else {
            float sideCompensator = Math.min(GameHub.sizeMultiplier, smallerGap());
            targetX = GameHub.boardWidth + boardWidth + (index + 2) * (boardWidth + boardSize.stepX);
            targetY = GameHub.boardBottomY - boardSize.stepY - sideCompensator;
        }
        tableau.placeAll(targetX, targetY, moveMode, 0.016f);
    }
    private void drawFoundationPile(int index, CardPile foundationList, MoveMode moveMode) {
        float targetX;
        float targetY;
        float right;
        if (SolitaireHelper.isPortrait()) {
            targetX = GameHub.boardWidth + boardWidth + index * (boardWidth + boardSize.stepX);
            // Starts one band below the top, with stepY and the vertical gap taken twice instead
            // of once; the third value, from boardRightX with the gap taken three times, goes to
            // fanDownOverlap along with halfStepY.
            targetY = GameHub.boardBottomY - boardSize.stepY * 2 - GameHub.sizeMultiplier * 2 - GameHub.topPanelPadding;
            right = GameHub.boardRightX - boardSize.stepY - GameHub.sizeMultiplier * 3 - GameHub.topPanelPadding;
        } else {
            float sideCompensator = Math.min(GameHub.sizeMultiplier, smallerGap());
            targetX = GameHub.boardWidth + boardWidth + index * (boardWidth + boardSize.stepX);
            targetY = GameHub.boardBottomY - boardSize.stepY * 2 - sideCompensator * 2;
            right = GameHub.boardRightX - boardSize.stepY - sideCompensator * 3;
        }
        foundationList.fanDownOverlap(targetX, targetY, right, boardSize.halfStepY, moveMode, 0.016f);
    }

    public static void reset() {
        instance = null;
    }

    public static ColumnBoardScreen getInstance(SpriteBatch batchScope, ActionCounter actionCounter) {
        // Later calls return the existing screen and ignore their arguments until reset clears it.
        if (instance == null) instance = new ColumnBoardScreen(batchScope, actionCounter);
        return instance;
    }

    private void drawStockPile(CardPile currentPile, MoveMode moveMode) {
        float x;
        float y;
        if (SolitaireHelper.isPortrait()) {
            // The stock takes slot 0 of the top band.
            x = GameHub.boardWidth + boardWidth;
            y = GameHub.boardBottomY - boardSize.stepY - GameHub.sizeMultiplier - GameHub.topPanelPadding;
        } else {
            float sideCompensator = Math.min(GameHub.sizeMultiplier, smallerGap());
            x = GameHub.boardWidth + boardWidth;
            y = GameHub.boardBottomY - boardSize.stepY - sideCompensator;
        }
        currentPile.placeAll(x, y, moveMode, 0.016f);
    }

    @Override
    public void updateBoardScale(boolean forceResize) {
        // Fixed for both orientations, unlike the vertical gap, which still depends on
        // orientation.
        viewportWidth = 9;
        viewportHeight = 4;
        super.updateBoardScale(forceResize);
    }

    @Override
    protected void setLevelListener(GameCallback gameListener) {
        board = new SolitaireGame(level, boardSize, gameListener) {

            @Override
            public void onBoardReady() {
                bringOverlaysToFront();
            }

            @Override
            public void updateSideBar() {
            }

            @Override
            public void layoutPiles(MoveMode moveMode) {
                int i;
                for (i = 0; i < layout.rowList.size(); i++)drawFiveOffsetColumn(i, layout.rowList.get(i), moveMode);
                for (i = 0; i < layout.columnList.size(); i++)
                    drawFoundationPile(i, layout.columnList.get(i), moveMode);
                for (i = 0; i < layout.rowSlots.size(); i++)drawTwoOffsetColumn(i, layout.rowSlots.get(i), moveMode);
                drawStockPile(layout.markList, moveMode);
            }
        };
    }
}
