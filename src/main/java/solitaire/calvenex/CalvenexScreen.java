/*
 * Positions the piles for the game whose rules live in CalvenexLogic. setLevelListener creates
 * that logic as an anonymous subclass whose layoutPiles calls this screen's four layout helpers
 * for columns, foundations, stock and waste. Each helper computes a position from GameHub metrics,
 * boardWidth and boardSize, branching on portrait versus landscape and on left orientation. One
 * instance is kept in a static field: getInstance builds it on first use and resetInstance
 * discards it.
 */
package solitaire.calvenex;

import app.cards.MoveMode;

import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;

import app.menu.GameScreen;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import ui.GameCallback;

public class CalvenexScreen extends GameScreen {

	private static CalvenexScreen instance;

    private CalvenexScreen(SpriteBatch batch, ActionCounter level) {
        super(batch, level);
        pendingRefresh = true;
    }
	
	/**
	 * Later calls return the existing screen and ignore their batch and level arguments.
	 */
	public static CalvenexScreen getInstance(SpriteBatch batch, ActionCounter level) {
		if (instance == null) {
            instance = new CalvenexScreen(batch, level);
        }
		return instance;
	}

    /**
     * In portrait, col + 1 puts each foundation one tableau step to the right of the column with
     * the same index. In landscape, the gap between foundations is boardWidth capped at 1. With
     * left orientation, foundations are laid out back from boardHeight - boardWidth: foundation 7
     * sits one step in and foundation 0 eight steps in.
     */
    private void layoutFoundation(int col, CardPile cardPile, MoveMode moveMode) {
        float targetX;
        float targetY;

        if (SolitaireHelper.isPortrait()) {
            if (SolitaireHelper.isOrientationLeft()) {
                targetX = GameHub.boardWidth + boardWidth + ((col + 1) * (boardSize.stepX + boardWidth));
            }
            else {
                targetX = GameHub.boardWidth + boardWidth + ((col + 1) * (boardSize.stepX + boardWidth));
            }
            targetY = GameHub.boardBottomY - boardSize.stepY - GameHub.sizeMultiplier - GameHub.topPanelPadding;
        }
        else {
            // spacing between foundations is capped at 1
            float xIncrement = 1f > boardWidth ? boardWidth : 1f;
            
            targetY = GameHub.boardBottomY - GameHub.sizeMultiplier - boardSize.stepY;
            if (SolitaireHelper.isOrientationLeft()) {
                targetX = (GameHub.boardHeight - boardWidth) - ((8 - col) * (boardSize.stepX + xIncrement));
            }
            else {
                targetX = GameHub.boardWidth + boardWidth + (col * (boardSize.stepX + xIncrement));
            }
        }
        cardPile.placeAll(targetX, targetY, moveMode, 0.03f);
    }

    /**
     * The stock goes in the same spot showSideBar uses for the side bar, which carries the stock
     * count.
     */
    private void layoutStock(CardPile cardPile, MoveMode moveMode) {
        float baseY;

        if (SolitaireHelper.isPortrait()) {
            baseY = GameHub.sizeMultiplier + GameHub.boardTopY;
        }
        else {
            baseY = GameHub.boardBottomY - GameHub.sizeMultiplier - boardSize.stepY;
        }

        if (SolitaireHelper.isOrientationLeft()) {
            cardPile.placeAll(GameHub.boardWidth + boardWidth, baseY, moveMode, 0.03f);
        }
        else {
            cardPile.placeAll(GameHub.boardHeight - boardWidth - boardSize.stepX, baseY, moveMode, 0.03f);
        }
    }

    /**
     * Columns fan downward with half-step overlap and are clipped at clipWidth. In landscape they
     * also shift right by half of scrollX, which updateBoardScale sets.
     */
    private void layoutTableau(int col, CardPile cardPile, MoveMode moveMode) {
        float startX;
        float startY;
        float clipWidth;

        if (SolitaireHelper.isPortrait()) {
            startX = GameHub.boardWidth + boardWidth + (col * (boardSize.stepX + boardWidth));
            startY = GameHub.boardBottomY - (boardSize.stepY * 2) - (GameHub.sizeMultiplier * 3) - GameHub.topPanelPadding;
            clipWidth = GameHub.boardRightX - (boardSize.stepY * 2) - (GameHub.sizeMultiplier * 2) - GameHub.topPanelPadding;
        }
        else {
            clipWidth = GameHub.boardRightX - (boardSize.stepY) - GameHub.sizeMultiplier;
            startX = GameHub.boardWidth + boardWidth + (col * (boardSize.stepX + boardWidth));
            startX += (scrollX / 2.0F);
            startY = GameHub.boardBottomY - (GameHub.sizeMultiplier * 2) - (boardSize.stepY * 2);
        }
        cardPile.fanDownOverlapEven(startX, startY, clipWidth, boardSize.halfStepY, moveMode, 0.03f);
    }

    /**
     * The waste sits one boardWidth plus stepX away from the stock: to its right with left
     * orientation and to its left otherwise.
     */
    private void layoutWaste(CardPile cardPile, MoveMode moveMode) {
        float baseY;
        float tempX;

        if (SolitaireHelper.isPortrait()) {
            baseY = GameHub.sizeMultiplier + GameHub.boardTopY;
        }
        else {
            baseY = GameHub.boardBottomY - GameHub.sizeMultiplier - boardSize.stepY;
        }

        if (SolitaireHelper.isOrientationLeft()) {
            tempX = GameHub.boardWidth + boardWidth;
            tempX += (boardWidth + boardSize.stepX);
        }
        else {
            tempX = GameHub.boardHeight - (2 * boardSize.stepX);
            tempX -= (boardWidth + boardWidth);
        }
        cardPile.placeAll(tempX, baseY, moveMode, 0.03f);
    }

    public static void resetInstance() {
        instance = null;
    }

    /**
     * The panel offset is seven boardWidth gaps plus eight stepX widths in both orientations.
     */
    @Override
    public void fitBoard() {
		if (SolitaireHelper.isOrientationLeft()) {
            positionPanel(0, ((7 * boardWidth) + (8 * boardSize.stepX)));
        }
		else {
            positionPanel(0, ((7 * boardWidth) + (8 * boardSize.stepX)));
        }
    }

    /**
     * Puts the side bar on the stock's spot, matching layoutStock, before the base class shows it.
     */
    @Override
    protected void showSideBar() {
        if (SolitaireHelper.isPortrait()) {
            if (SolitaireHelper.isOrientationLeft()) {
                barX = GameHub.boardWidth + boardWidth;
            }
            else {
                barX = GameHub.boardHeight - boardWidth - boardSize.stepX;
            }
            barY = GameHub.sizeMultiplier + GameHub.boardTopY;
        }
        else {
            if (SolitaireHelper.isOrientationLeft()) {
                barX = GameHub.boardWidth + boardWidth;
            }
            else {
                barX = GameHub.boardHeight - boardWidth - boardSize.stepX;
            }
            barY = GameHub.boardBottomY - GameHub.sizeMultiplier - boardSize.stepY;
        }
        super.showSideBar();
    }

    /**
     * Portrait views a 10 by 5 area; landscape views 10 by 4 and takes the top panel offset as
     * scrollX, which layoutTableau uses.
     */
    @Override
    public void updateBoardScale(boolean refresh) {
        if (SolitaireHelper.isPortrait()) {
            viewportWidth = 10;
            viewportHeight = 5;
        }
        else {
            viewportWidth = 10;
            viewportHeight = 4;
            scrollX = GameHub.topPanelOffset;
        }
        super.updateBoardScale(refresh);
    }

    /**
     * The subclass connects logic and screen. Overlays are raised to the front, and the side bar
     * shows the number of stock cards, hiding when the stock is empty. layoutPiles places every
     * pile in the order columns, foundations, stock, waste.
     */
    @Override
    protected void setLevelListener(final GameCallback listener) {
        board = new CalvenexLogic(level, boardSize, listener) {
            @Override
            public void refreshOverlays() {
                bringOverlaysToFront();
            }

            @Override
            public void updateSideBar() {
                setSideBarVisible(layout.gridCells.size() != 0);
                setSideBarText(String.valueOf(layout.gridCells.size()));
            }

            @Override
            public void layoutPiles(MoveMode moveMode) {
                for (int i = 0; i < layout.columnList.size(); i++) {
                    layoutTableau(i, layout.columnList.get(i), moveMode);
                }
                for (int i = 0; i < layout.rowList.size(); i++) {
                    layoutFoundation(i, layout.rowList.get(i), moveMode);
                }
                layoutStock(layout.gridCells, moveMode);
                layoutWaste(layout.cellList, moveMode);
            }
        };
	}
}
