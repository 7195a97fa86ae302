/*
 * Places the piles of a TableauGame. layoutPiles does the following: drawReserveSlot sets the
 * rowList piles in a row, drawFannedColumn fans the columnList piles below them, and
 * drawStockCount fans markList. It then places cellList with drawFoundationCount and gridCells
 * with drawWasteCount, both near boardTopY. showSideBar puts the label at the gridCells point,
 * where updateSideBar writes the stock count and the recycles left. Left-handed landscape shifts
 * the row and the columns by scrollX plus one pitch, so updateBoardScale sets scrollX before the
 * base scale pass.
 */
package game.solitaire5;

import app.cards.MoveMode;

import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;

import app.menu.GameScreen;

import ui.GameCallback;

/**
 * Board screen for this layout. It places each pile of a SequenceGame and keeps the side bar on
 * the gridCells pile.
 */
public class FanLayout extends GameScreen {

	private static FanLayout instance;

	private FanLayout(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, ActionCounter services) {
		super(batch, services);
		pendingRefresh = true;
	}

	/**
	 * Drops the shared screen so the next getInstance call builds a new one with fresh arguments.
	 */
	public static void resetInstance() {
		instance = null;
	}

	/**
	 * The arguments are used only on the first call after a reset. Later calls return the existing
	 * screen unchanged.
	 */
	public static FanLayout getInstance(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, ActionCounter services) {
		if (instance == null) {
			instance = new FanLayout(batch, services);
		}
		return instance;
	}

	/**
	 * Fans markList: across the bottom in portrait, where the free width is split into 19 spacing
	 * steps, and downward in landscape, where the free height is split into 20. Changing a divisor
	 * changes how far the fan reaches.
	 */
	private void drawStockCount(CardPile pile, MoveMode mode) {
		float x;
		float y;
		float height;
		if (SolitaireHelper.isPortrait()) {
			if (SolitaireHelper.isOrientationLeft()) {
				// Left-handed portrait starts the fan two pitches of stepX + boardWidth in from
				// the gridCells x, which clears gridCells and cellList.
				x = GameHub.boardWidth + boardWidth + boardSize.stepX * 2 + boardWidth * 2;
				y = GameHub.sizeMultiplier;
			}
			else {
				// Right-handed portrait starts the fan near the origin, because gridCells and
				// cellList sit at the other side.
				x = GameHub.boardWidth;
				y = boardWidth;
			}
			// Both branches leave two terms that are summed here. The second is sizeMultiplier in
			// the left orientation and boardWidth in the right.
			x = x + y;
			// The fan runs sizeMultiplier above boardTopY, on the same line as gridCells and
			// cellList in portrait.
			y = GameHub.boardTopY + GameHub.sizeMultiplier;
			float totalWidth = GameHub.boardLeftX;
			// In portrait, height holds a width: boardLeftX less five boardWidths, three stepX and
			// sizeMultiplier.
			height = totalWidth - 2 * boardWidth;
			height = height - boardSize.stepX * 3 - boardWidth * 3;
			height = height - GameHub.sizeMultiplier;
			pile.fanRight(x, y, height / 19, mode, 0.03f);
		}
		else {
			float offset = smallerGap();
			if (SolitaireHelper.isOrientationLeft()) {
				x = GameHub.boardWidth + boardWidth;
			}
			else {
				x = GameHub.boardHeight - boardSize.stepX - boardWidth;
			}
			// Landscape starts the fan at the gridCells x, level with the rowList piles, one stepY
			// + offset below boardBottomY.
			y = GameHub.boardBottomY - boardSize.stepY - offset;
			height = GameHub.boardRightX - boardSize.stepY * 2;
			height = height - boardWidth * 3;
			pile.fanDownFixed(x, y, height / 20, mode, 0.016f);
		}
	}

	/**
	 * Places one foundation along a row with a pitch of stepX + boardWidth. Index 2 sits at
	 * boardOriginX + boardWidth + 2 * pitch.
	 */
	private void drawReserveSlot(int index, CardPile pile, MoveMode mode) {
		float x;
		float y;
		if (SolitaireHelper.isPortrait()) {
			float offset = smallerGap();
			x = GameHub.boardWidth + boardWidth;
			x = x + index * (boardSize.stepX + boardWidth);
			y = GameHub.boardBottomY - offset;
			y = y - boardSize.stepY;
			pile.placeAll(x, y, mode, 0.016f);
		}
		else {
			float offset = smallerGap();
			if (SolitaireHelper.isOrientationLeft()) {
				// In landscape left orientation the row is shifted by scrollX and one extra pitch,
				// which leaves the first slot free.
				x = GameHub.boardWidth + scrollX + boardWidth;
				// For example, index 0 takes pitch 1 and index 3 takes pitch 4, and each is also
				// moved by scrollX.
				x += (index + 1) * (boardSize.stepX + boardWidth);
			}
			else {
				x = GameHub.boardWidth + boardWidth;
				// Right-handed landscape uses the same x as portrait.
				x += index * (boardSize.stepX + boardWidth);
			}
			y = GameHub.boardBottomY - offset;
			y = y - boardSize.stepY;
			pile.placeAll(x, y, mode, 0.016f);
		}
	}

	/**
	 * Draws gridCells at the same point showSideBar uses for barX and barY. The two must change
	 * together or the count leaves the pile.
	 */
	private void drawWasteCount(CardPile pile, MoveMode mode) {
		float x;
		float y;
		if (SolitaireHelper.isPortrait()) {
			y = GameHub.boardTopY + GameHub.sizeMultiplier;
		}
		else {
			y = GameHub.boardTopY + boardWidth;
		}
		if (SolitaireHelper.isOrientationLeft()) {
			x = GameHub.boardWidth + boardWidth;
		}
		else {
			x = GameHub.boardHeight - boardSize.stepX - boardWidth;
		}
		pile.placeAll(x, y, mode, 0.016f);
	}

	/**
	 * Fans one column down from below the foundation row, capped at the given length and
	 * overlapped by halfStepY.
	 */
	private void drawFannedColumn(int index, CardPile pile, MoveMode mode) {
		float x;
		float y;
		float width;
		float height;
		if (SolitaireHelper.isPortrait()) {
			float offset = smallerGap();

			x = GameHub.boardWidth + boardWidth;
			// This x is the same as drawReserveSlot's in each mode, so column i hangs below
			// rowList pile i.
			x = x + index * (boardSize.stepX + boardWidth);
			// In portrait the length cap is held in width: boardRightX less three steps of stepY +
			// offset.
			width = GameHub.boardRightX - (offset + boardSize.stepY) * 3;
			// Columns start two steps of stepY + offset below boardBottomY, one step below the
			// rowList row.
			y = GameHub.boardBottomY - (boardSize.stepY + offset) * 2;
			pile.fanDownOverlapEven(x, y, width, boardSize.halfStepY, mode, 0.016f);
		}
		else {
			float offset = smallerGap();
			if (SolitaireHelper.isOrientationLeft()) {
				x = GameHub.boardWidth + scrollX + boardWidth;
				x += (index + 1) * (boardSize.stepX + boardWidth);
				// Column 0 here, like column 7 in the other orientation, loses two steps of length
				// instead of one.
				if (index != 0) {
					height = GameHub.boardRightX - (offset + boardSize.stepY);
				}
				else {
					height = GameHub.boardRightX - (offset + boardSize.stepY) * 2;
				}
			}
			else {
				x = GameHub.boardWidth + boardWidth;
				x += index * (boardSize.stepX + boardWidth);
				if (index != 7) {
					// Every other column loses one step of stepY + offset from boardRightX.
					height = GameHub.boardRightX - (offset + boardSize.stepY);
				}
				else {
					height = GameHub.boardRightX - (offset + boardSize.stepY) * 2;
				}
			}
			y = GameHub.boardBottomY - (offset + boardSize.stepY) * 2;
			pile.fanDownOverlapEven(x, y, height, boardSize.halfStepY, mode, 0.016f);
		}
	}

	/**
	 * Sits one pitch (stepX + boardWidth) inward from the gridCells spot: to its right in the left
	 * orientation, to its left in the right.
	 */
	private void drawFoundationCount(CardPile pile, MoveMode mode) {
		float x;
		float y;
		if (SolitaireHelper.isPortrait()) {
			if (SolitaireHelper.isOrientationLeft()) {
				x = GameHub.boardWidth + boardWidth;
				x = x + boardWidth;
				x = x + boardSize.stepX;
			}
			else {
				x = GameHub.boardHeight - boardSize.stepX;
				x = x - boardWidth - boardWidth;
				x = x - boardSize.stepX;
			}
			// Portrait and landscape give the same x. Only y differs, using sizeMultiplier or
			// boardWidth above boardTopY, as drawWasteCount does.
			y = GameHub.boardTopY + GameHub.sizeMultiplier;
			pile.placeAll(x, y, mode, 0.016f);
		}
		else {
			if (SolitaireHelper.isOrientationLeft()) {
				x = GameHub.boardWidth + boardWidth;
				x = x + boardWidth;
				x = x + boardSize.stepX;
			}
			else {
				x = GameHub.boardHeight - boardSize.stepX;
				x = x - boardWidth - boardWidth;
				x = x - boardSize.stepX;
			}
			y = GameHub.boardTopY + boardWidth;
			pile.placeAll(x, y, mode, 0.016f);
		}
	}

	@Override
	public void fitBoard() {
		float y = (float) GameHub.topPanelOffset;
		positionPanel(8, y / 2);
	}

	@Override
	protected void showSideBar() {
		if (SolitaireHelper.isPortrait()) {
			barY = GameHub.boardTopY + GameHub.sizeMultiplier;
		}
		else {
			barY = GameHub.boardTopY + boardWidth;
		}
		if (SolitaireHelper.isOrientationLeft()) {
			barX = GameHub.boardWidth + boardWidth;
		}
		else {
			// This is the same x as drawWasteCount, and in landscape the same x as the markList
			// fan.
			barX = GameHub.boardHeight - boardSize.stepX - boardWidth;
		}
		super.showSideBar();
	}

	@Override
	public void updateBoardScale(boolean keepAspect) {
		if (SolitaireHelper.isPortrait()) {
			viewportWidth = 8;
			viewportHeight = 5;
		}
		else {
			viewportWidth = 9;
			viewportHeight = 3;
			// scrollX is set only in landscape and before super, so the scale pass sees it.
			// Portrait keeps whatever value was last set.
			scrollX = (float) GameHub.topPanelOffset;
		}
		super.updateBoardScale(keepAspect);
	}

	@Override
	protected void setLevelListener(GameCallback callback) {
		board = new TableauGame(level, boardSize, callback) {
			@Override
			public void onBoardReady() {
				bringOverlaysToFront();
			}

			@Override
			public void updateSideBar() {
				// The stock keeps its empty slot card, so one is subtracted. A stock of that slot
				// plus 58 dealt cards, with 3 recycles left, reads "58/3".
				int stockCount = layout.gridCells.size() - 1;
				setSideBarVisible(true);
				setSideBarText(stockCount + "/" + recycleCount);
			}

			@Override
			public void layoutPiles(MoveMode mode) {
				for (int i = 0; i < layout.rowList.size(); i++) {
					drawReserveSlot(i, layout.rowList.get(i), mode);
				}
				for (int i = 0; i < layout.columnList.size(); i++) {
					drawFannedColumn(i, layout.columnList.get(i), mode);
				}
				drawStockCount(layout.markList, mode);
				drawFoundationCount(layout.cellList, mode);
				drawWasteCount(layout.gridCells, mode);
			}
		};
	}


}
