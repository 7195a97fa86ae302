/*
 * Places this game's piles on screen for portrait and landscape layouts, with several positions
 * switched by the left-orientation setting, and creates the game logic. One shared instance is
 * kept: getInstance builds it on first use and ignores its arguments afterwards until
 * clearInstance resets it. setLevelListener supplies an anonymous SolitaireLogic whose layoutPiles
 * calls the four position methods. Its side bar shows the number of stock cards. showSideBar uses
 * the same coordinates as positionStock.
 */
package app.solitaire9;

import app.cards.MoveMode;
import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;
import app.menu.GameScreen;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import ui.GameCallback;

public class SolitaireScreen extends GameScreen {

	private static SolitaireScreen instance = null;

	private SolitaireScreen(SpriteBatch graphic, ActionCounter counter) {
		super(graphic, counter);
		pendingRefresh = true;
	}

	public static SolitaireScreen getInstance(SpriteBatch graphic, ActionCounter counter) {
		if (instance == null) instance = new SolitaireScreen(graphic, counter);
		return instance;
	}

	/**
	 * In portrait the foundations form one horizontal line, shifted three column steps along when
	 * left orientation is set, so row 0 lands in column 3. In landscape they stack vertically, row
	 * 0 first, at the side chosen by orientation.
	 */
	private void positionFoundation(int row, CardPile pile, MoveMode mover) {
		float x, y;
		if (SolitaireHelper.isPortrait()) {
			float column;
			if (SolitaireHelper.isOrientationLeft()) column = row + 3;
			else column = row;
			x = GameHub.boardWidth + boardWidth + column * (boardSize.stepX + boardWidth);
			y = GameHub.boardBottomY - boardSize.stepY - GameHub.sizeMultiplier;
		} else {
			y = GameHub.boardBottomY - boardHeight - boardSize.stepY - row * (boardSize.stepY + boardHeight);
			if (SolitaireHelper.isOrientationLeft()) x = GameHub.boardHeight - boardWidth - boardSize.stepX;
			else x = GameHub.boardWidth + boardWidth;
		}
		pile.placeAll(x, y, mover, 0.05f);
	}

	/**
	 * In portrait the stock takes the end of the foundation line that positionFoundation's shift
	 * leaves free: column 0 with left orientation, the far end otherwise.
	 */
	private void positionStock(CardPile pile, MoveMode mover) {
		float x, y;
		if (SolitaireHelper.isPortrait()) {
			if (SolitaireHelper.isOrientationLeft()) x = GameHub.boardWidth + boardWidth;
			else x = GameHub.boardHeight - boardWidth - boardSize.stepX;
			y = GameHub.boardBottomY - GameHub.sizeMultiplier - boardSize.stepY;
		} else {
			y = boardHeight + GameHub.boardTopY;
			if (SolitaireHelper.isOrientationLeft()) x = GameHub.boardWidth + boardWidth;
			else x = GameHub.boardHeight - boardWidth - boardSize.stepX;
		}
		pile.placeAll(x, y, mover, 0.05f);
	}

	/**
	 * Portrait puts the reserve slots one step below the foundation line. Landscape spaces them by
	 * smallerGap after horizontalOffset(6), and without left orientation also shifts them by
	 * scrollX and one extra column width.
	 */
	private void positionRowSlot(int row, CardPile pile, MoveMode mover) {
		float x, y;
		if (SolitaireHelper.isPortrait()) {
			x = GameHub.boardWidth + boardWidth + row * (boardSize.stepX + boardWidth);
			y = GameHub.boardBottomY - boardSize.stepY * 2 - GameHub.sizeMultiplier * 2;
		} else {
			float spacing = smallerGap();
			float gap = Math.min(GameHub.sizeMultiplier, spacing);
			float s = horizontalOffset(6);
			float head;
			if (SolitaireHelper.isOrientationLeft()) head = GameHub.boardWidth + boardWidth + s;
			else head = GameHub.boardWidth + boardWidth + s + scrollX + (boardSize.stepX + boardWidth);
			x = head + row * (boardSize.stepX + spacing);
			y = GameHub.boardBottomY - boardSize.stepY - gap;
		}
		pile.placeAll(x, y, mover, 0.05f);
	}

	/**
	 * Fans the column down from (x, y), limited to height h by fanDownOverlap. In landscape the
	 * column on the stock's side (0 with left orientation, 6 otherwise) gets h shorter by one
	 * stepY plus one gap while slot, the stock, still holds cards.
	 */
	private void positionTableauPile(int row, CardPile pile, CardPile slot, MoveMode mover) {
		float x, y, h;
		if (SolitaireHelper.isPortrait()) {
			x = GameHub.boardWidth + boardWidth + row * (boardSize.stepX + boardWidth);
			y = GameHub.boardBottomY - boardSize.stepY * 3 - GameHub.sizeMultiplier * 3;
			h = GameHub.boardRightX - boardSize.stepY * 2 - GameHub.sizeMultiplier * 3;
		} else {
			float spacing = smallerGap();
			float gap = Math.min(GameHub.sizeMultiplier, spacing);
			float s = horizontalOffset(6);
			if (SolitaireHelper.isOrientationLeft()) {
				x = GameHub.boardWidth + boardWidth + s + row * (boardSize.stepX + spacing);
			} else {
				x = GameHub.boardWidth + boardWidth + s + scrollX + row * (boardSize.stepX + spacing) + (boardSize.stepX + boardWidth);
			}
			y = GameHub.boardBottomY - boardSize.stepY * 2 - gap * 2;
			if (SolitaireHelper.isOrientationLeft()) {
				if (row == 0 && slot.size() > 0) h = GameHub.boardRightX - boardSize.stepY * 2 - gap * 3;
				else h = GameHub.boardRightX - boardSize.stepY - gap * 2;
			} else {
				if (row == 6 && slot.size() > 0) h = GameHub.boardRightX - boardSize.stepY * 2 - gap * 3;
				else h = GameHub.boardRightX - boardSize.stepY - gap * 2;
			}
		}
		pile.fanDownOverlap(x, y, h, boardSize.halfStepY, mover, 0.05f);
	}

	public static void clearInstance() {
		instance = null;
	}

	@Override
	public void fitBoard() {
		float s = horizontalOffset(6);
		float pivotY = s + GameHub.sizeMultiplier + boardWidth;
		float pivotX = boardSize.stepX + pivotY / 2f;
		positionPanel(0, pivotX);
	}

	@Override
	protected void showSideBar() {
		if (SolitaireHelper.isPortrait()) {
			if (SolitaireHelper.isOrientationLeft()) barX = GameHub.boardWidth + boardWidth;
			else barX = GameHub.boardHeight - boardWidth - boardSize.stepX;
			// Same position as positionStock, so the side bar sits on the stock pile.
			barY = GameHub.boardBottomY - GameHub.sizeMultiplier - boardSize.stepY;
		} else {
			// The landscape coordinates also match positionStock.
			barY = boardHeight + GameHub.boardTopY;
			if (SolitaireHelper.isOrientationLeft()) barX = GameHub.boardWidth + boardWidth;
			else barX = GameHub.boardHeight - boardWidth - boardSize.stepX;
		}
		super.showSideBar();
	}

	@Override
	public void updateBoardScale(boolean redraw) {
		if (SolitaireHelper.isPortrait()) {
			viewportWidth = 7;
			viewportHeight = 4;
		} else {
			viewportWidth = 8;
			viewportHeight = 4;
			scrollX = GameHub.sizeMultiplier;
		}
		super.updateBoardScale(redraw);
	}

	@Override
	protected void setLevelListener(GameCallback bridge) {
		board = new SolitaireLogic(level, boardSize, bridge) {
			@Override
			public void refreshOverlays() {
				bringOverlaysToFront();
			}

			@Override
			public void updateSideBar() {
				// The side bar is hidden once the stock is empty, and otherwise shows its card
				// count.
				setSideBarVisible(Integer.valueOf(layout.gridCells.size()).intValue() != 0);
				setSideBarText(String.valueOf(layout.gridCells.size()));
			}

			@Override
			public void layoutPiles(MoveMode mover) {
				for (int i = 0; i < layout.rowList.size(); i++)
					positionFoundation(i, layout.rowList.get(i), mover);
				for (int i = 0; i < layout.rowSlots.size(); i++)
					positionRowSlot(i, layout.rowSlots.get(i), mover);
				for (int i = 0; i < layout.columnList.size(); i++)
					positionTableauPile(i, layout.columnList.get(i), layout.gridCells, mover);
				positionStock(layout.gridCells, mover);
			}

		};
	}

}
