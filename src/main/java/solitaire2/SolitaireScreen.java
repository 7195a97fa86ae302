/*
 * Positions the piles of BaseSolitaireGame on screen in portrait and landscape layouts and ties
 * the game to this screen's side bar and overlays. setLevelListener builds the game as an
 * anonymous subclass whose layoutPiles places foundations with placeTableauCard, columns with
 * placeWasteCard and gridCells with placeStockCard. A single screen is kept in a static field,
 * created by the first getInstance call and dropped by clearInstance.
 */
package solitaire2;

import app.cards.MoveMode;
import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;
import app.menu.GameScreen;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import ui.GameCallback;

public class SolitaireScreen extends GameScreen {

	private SolitaireScreen(SpriteBatch graphics, ActionCounter counter) {
		super(graphics, counter);
		pendingRefresh = true;
	}

	/**
	 * Places foundation n. In portrait all four share the stock's row, foundation n sitting n + 2
	 * steps right of the stock and leaving one step empty. In landscape they form a 2 by 2 block
	 * right of the columns, n / 2 picking the horizontal slot and n % 2 the vertical one; n = 3
	 * gives the second slot across in the lower row.
	 */
	private void placeTableauCard(int n, CardPile pile, MoveMode mode) {
		float x;
		float y;
		if (SolitaireHelper.isPortrait()) {
			x = GameHub.boardWidth + boardWidth + (n + 2) * (boardSize.stepX + boardWidth);
			y = GameHub.boardBottomY - (boardSize.stepY + GameHub.sizeMultiplier) - GameHub.topPanelPadding;
		} else {
			float depth = smallerGap();
			int row = n / 2;
			int extra = n % 2;
			float tableOffY = verticalOffset(2);
			x = row * (boardSize.stepX + depth) + (GameHub.boardWidth + boardWidth + GameHub.sizeMultiplier * 2 + (boardSize.stepX + boardWidth) * 7f + GameHub.sizeMultiplier * 2);
			y = GameHub.boardBottomY - boardHeight - tableOffY - (extra + 1) * (boardSize.stepY + depth) - boardSize.stepY / 2f;
		}
		pile.placeAll(x, y, mode, 0.05f);
	}

	/**
	 * gridCells sits at the left edge: in portrait on the foundations' row, in landscape two
	 * spaced rows down.
	 */
	private void placeStockCard(CardPile pile, MoveMode mode) {
		float x;
		float y;
		if (SolitaireHelper.isPortrait()) {
			x = GameHub.boardWidth + boardWidth;
			y = GameHub.boardBottomY - (boardSize.stepY + GameHub.sizeMultiplier) - GameHub.topPanelPadding;
		} else {
			float depth = smallerGap();
			float tableOffY = verticalOffset(2);
			x = GameHub.boardWidth + boardWidth;
			y = GameHub.boardBottomY - tableOffY - boardHeight - (boardSize.stepY + depth) * 2f;
		}
		pile.placeAll(x, y, mode, 0.016f);
	}

	/**
	 * Columns go six per row, n / 6 choosing the row and n % 6 the slot, so column 13 lands at row
	 * index 2, slot index 1. Portrait starts them one row below the stock row.
	 */
	private void placeWasteCard(int n, CardPile pile, MoveMode mode) {
		int row = n / 6;
		float x;
		float y;
		if (SolitaireHelper.isPortrait()) {
			x = GameHub.boardWidth + boardWidth + (n % 6) * (boardSize.stepX + boardWidth);
			y = GameHub.boardBottomY - (row + 2) * (boardSize.stepY + GameHub.sizeMultiplier) - GameHub.topPanelPadding;
		} else {
			float depth = smallerGap();
			float tableOffX = horizontalOffset(5);
			float tableOffY = verticalOffset(2);
			float sx = GameHub.boardWidth + boardWidth + GameHub.sizeMultiplier * 2 + tableOffX;
			x = boardSize.stepX + boardWidth + (sx + (n % 6) * (boardSize.stepX + depth));
			y = GameHub.boardBottomY - boardHeight - tableOffY - (row + 1) * (boardSize.stepY + depth);
		}
		pile.placeAll(x, y, mode, 0.03f);
	}

	/**
	 * Once this is set, getInstance ignores its arguments until clearInstance resets it.
	 */
	private static SolitaireScreen instance;

	public static void clearInstance() {
		instance = null;
	}

	public static SolitaireScreen getInstance(SpriteBatch graphics, ActionCounter counter) {
		if (instance == null) {
			instance = new SolitaireScreen(graphics, counter);
		}
		return instance;
	}

	@Override
	public void fitBoard() {
		positionHorizontal(0);
	}

	@Override
	protected void showSideBar() {
		// The side bar is anchored at the same coordinates placeStockCard uses for gridCells, so
		// its count appears with the reserve.
		if (SolitaireHelper.isPortrait()) {
			barX = GameHub.boardWidth + boardWidth;
			barY = GameHub.boardBottomY - (boardSize.stepY + GameHub.sizeMultiplier) - GameHub.topPanelPadding;
		} else {
			float depth = smallerGap();
			float tableOffY = verticalOffset(2);
			barX = GameHub.boardWidth + boardWidth;
			barY = GameHub.boardBottomY - tableOffY - boardHeight - (boardSize.stepY + depth) * 2f;
		}
		super.showSideBar();
	}

	@Override
	public void updateBoardScale(boolean b) {
		// Portrait uses a 6 by 4 viewport and landscape 9 by 3 plus a scroll offset, all set
		// before the superclass scale update runs.
		if (SolitaireHelper.isPortrait()) {
			viewportWidth = 6;
			viewportHeight = 4;
		} else {
			viewportWidth = 9;
			viewportHeight = 3;
			scrollX = GameHub.sizeMultiplier * 4;
		}
		super.updateBoardScale(b);
	}

	@Override
	protected void setLevelListener(GameCallback callback) {
		board = new BaseSolitaireGame(level, boardSize, callback) {
			@Override
			public void refreshOverlays() {
				SolitaireScreen.this.bringOverlaysToFront();
			}

			@Override
			public void updateSideBar() {
				// Shows the gridCells count, hiding the bar once the reserve is empty.
				SolitaireScreen.this.setSideBarVisible(layout.gridCells.size() != 0);
				SolitaireScreen.this.setSideBarText(String.valueOf(layout.gridCells.size()));
			}

			@Override
			public void layoutPiles(MoveMode mode) {
				for (int n = 0; n < layout.rowList.size(); n++) {
					SolitaireScreen.this.placeTableauCard(n, layout.rowList.get(n), mode);
				}
				for (int n = 0; n < layout.columnList.size(); n++) {
					SolitaireScreen.this.placeWasteCard(n, layout.columnList.get(n), mode);
				}
				SolitaireScreen.this.placeStockCard(layout.gridCells, mode);
			}
		};
	}

}
