/*
 * A single shared screen instance that positions a solitaire layout's piles: rowList piles go to
 * drawSlot, columnList to drawBox, rowSlots to drawBadge, gridCells to drawCounter and cellList to
 * drawItems. Each drawer derives coordinates from the portrait and left-orientation flags and
 * passes them to CardPile placement. updateBoardScale sets a 4-by-7 portrait viewport with
 * scrollY, or an 8-by-3 landscape viewport with scrollX, before the base class scales the board.
 * showSideBar places the sidebar on drawCounter's position, and updateSideBar shows the gridCells
 * count there.
 */
package game.solitaire8;

import app.cards.MoveMode;
import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;
import app.menu.GameScreen;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import ui.GameCallback;

public class TrophyBar extends GameScreen {

	/**
	 * Holds the one screen handed out by getInstance; resetInstance clears it so the next call
	 * builds a new one.
	 */
	private static TrophyBar instance;

	private TrophyBar(SpriteBatch batch, ActionCounter counter) {
		super(batch, counter);
		pendingRefresh = true;
	}

	public static void resetInstance() {
		instance = null;
	}

	/**
	 * The arguments matter only on the first call; later calls return the stored screen unchanged.
	 */
	public static TrophyBar getInstance(SpriteBatch batch, ActionCounter counter) {
		if (instance == null)
			instance = new TrophyBar(batch, counter);
		return instance;
	}

	// -----------------------------------------------------------------
	private void drawSlot(int slot, CardPile cards, MoveMode mode) {
		float x, y;
		if (SolitaireHelper.isPortrait()) {
			// Portrait lays slots out four per row, filling upward from boardBottomY. For example,
			// slot 5 is column 5%4 = 1, and its y is (1 + 5/4) = 2 card-plus-gap heights above the
			// bottom.
			x = GameHub.boardWidth + boardWidth + horizontalOffset(3)
					+ (slot % 4) * (smallerGap() + boardSize.stepX);
			y = GameHub.boardBottomY - (1 + slot / 4) * (boardHeight + boardSize.stepY);
		} else {
			// Landscape puts all slots in one row; the right-oriented layout adds topPanelOffset
			// before the slot spacing.
			x = SolitaireHelper.isOrientationLeft()
					? GameHub.boardWidth + boardWidth + horizontalOffset(7)
							+ slot * (boardWidth + boardSize.stepX)
					: GameHub.boardWidth + boardWidth + GameHub.topPanelOffset
							+ horizontalOffset(7) + slot * (boardWidth + boardSize.stepX);
			y = GameHub.boardBottomY - verticalOffset(2) - (boardHeight + boardSize.stepY);
		}
		cards.placeAll(x, y, mode, 0.016f);
	}

	private void drawCounter(CardPile cards, MoveMode mode) {
		float x, y;
		if (SolitaireHelper.isPortrait()) {
			x = SolitaireHelper.isOrientationLeft()
					? GameHub.boardWidth + horizontalOffset(3) + boardWidth
					: GameHub.boardWidth + horizontalOffset(3) + boardWidth
							+ (smallerGap() + boardSize.stepX) * 3;
			// The counter sits one card-plus-gap row below drawItems' position and shares its x,
			// in portrait and in landscape alike.
			y = GameHub.boardTopY + boardHeight + (boardHeight + boardSize.stepY) * 1;
		} else {
			x = SolitaireHelper.isOrientationLeft()
					? GameHub.boardWidth + boardWidth + horizontalOffset(7)
					: GameHub.boardWidth + GameHub.topPanelOffset + boardWidth + horizontalOffset(7)
							+ (boardWidth + boardSize.stepX) * 7;
			y = GameHub.boardBottomY - verticalOffset(2) - (boardHeight + boardSize.stepY) * 2;
		}
		cards.placeAll(x, y, mode, 0.05f);
	}

	private void drawBadge(int slot, CardPile cards, MoveMode mode) {
		float x, y;
		if (SolitaireHelper.isPortrait()) {
			// Portrait badges fill columns two at a time: slot%2 picks the row and slot/2 the
			// column, and the left orientation shifts them two columns right. For example, slot 3
			// on the left lands in column 3 and row 1.
			x = SolitaireHelper.isOrientationLeft()
					? GameHub.boardWidth + horizontalOffset(3) + boardWidth + (slot / 2 + 2)
							* (smallerGap() + boardSize.stepX)
					: GameHub.boardWidth + horizontalOffset(3) + boardWidth + (slot / 2)
							* (smallerGap() + boardSize.stepX);
			y = GameHub.boardTopY + boardHeight + (slot % 2) * (boardHeight + boardSize.stepY);
		} else {
			// Landscape pairs badges side by side at column offsets 1.5 and 2.5 (left) or 4.5 and
			// 5.5 (right), with each pair stacked from two rows up.
			x = SolitaireHelper.isOrientationLeft()
					? GameHub.boardWidth + boardWidth + horizontalOffset(7)
							+ ((slot % 2) + 1.5f) * (boardWidth + boardSize.stepX)
					: GameHub.boardWidth + GameHub.topPanelOffset + boardWidth + horizontalOffset(7)
							+ ((slot % 2) + 4.5f) * (boardWidth + boardSize.stepX);
			y = GameHub.boardBottomY - verticalOffset(2)
					- (slot / 2 + 2) * (boardHeight + boardSize.stepY);
		}
		cards.placeAll(x, y, mode, 0.016f);
	}

	private void drawBox(int slot, CardPile cards, MoveMode mode) {
		float x, y, width;
		if (SolitaireHelper.isPortrait()) {
			x = GameHub.boardWidth + boardWidth + horizontalOffset(3)
					+ slot * (smallerGap() + boardSize.stepX);
			// scrollY, which updateBoardScale sets only in portrait, moves the portrait boxes
			// down.
			y = GameHub.boardBottomY - (3 * (boardHeight + boardSize.stepY)) - scrollY;
			width = boardSize.stepY * 3 + boardHeight * 2 + verticalOffset(5) * 2;
		} else {
			// In landscape the left orientation starts the boxes four card-plus-gap widths in,
			// while the right orientation starts them at the first column after topPanelOffset.
			x = SolitaireHelper.isOrientationLeft()
					? GameHub.boardWidth + boardWidth + horizontalOffset(7)
							+ (4 + slot) * (boardWidth + boardSize.stepX)
					: GameHub.boardWidth + GameHub.topPanelOffset + boardWidth + horizontalOffset(7)
							+ slot * (boardWidth + boardSize.stepX);
			y = GameHub.boardBottomY - verticalOffset(2) - (boardHeight + boardSize.stepY) * 2;
			width = GameHub.boardRightX - boardSize.stepY - boardHeight * 2.f;
		}
		cards.fanDownOverlap(x, y, width, boardSize.halfStepY, mode, 0.016f);
	}

	private void drawItems(CardPile cards, MoveMode mode) {
		float x, y;
		if (SolitaireHelper.isPortrait()) {
			x = SolitaireHelper.isOrientationLeft()
					? GameHub.boardWidth + horizontalOffset(3) + boardWidth
					: GameHub.boardWidth + horizontalOffset(3) + boardWidth + (smallerGap() + boardSize.stepX) * 3;
			y = GameHub.boardTopY + boardHeight;
			// in portrait the pile is placed once more below with the shorter duration
			cards.placeAll(x, y, mode, 0.05f);
		} else {
			x = SolitaireHelper.isOrientationLeft()
					? GameHub.boardWidth + boardWidth + horizontalOffset(7)
					: GameHub.boardWidth + GameHub.topPanelOffset + boardWidth + horizontalOffset(7)
							+ (boardWidth + boardSize.stepX) * 7;
			// Items sit three rows up, one row above the counter pile.
			y = GameHub.boardBottomY - verticalOffset(2) - (boardHeight + boardSize.stepY) * 3;
		}
		cards.placeAll(x, y, mode, 0.016f);
	}

	// -----------------------------------------------------------------

	@Override
	public void fitBoard() {
		positionPanel(0, GameHub.topPanelOffset / 2.0f);
	}

	@Override
	protected void showSideBar() {
		if (SolitaireHelper.isPortrait()) {
			// These coordinates copy drawCounter's exactly, so the sidebar text overlays the
			// counter pile; both must change together.
			barY = GameHub.boardTopY + boardHeight + (boardHeight + boardSize.stepY) * 1;
			barX = SolitaireHelper.isOrientationLeft()
					? GameHub.boardWidth + horizontalOffset(3) + boardWidth
					: GameHub.boardWidth + horizontalOffset(3) + boardWidth
							+ (smallerGap() + boardSize.stepX) * 3;
		} else {
			barY = GameHub.boardBottomY - verticalOffset(2) - (boardHeight + boardSize.stepY) * 2;
			barX = SolitaireHelper.isOrientationLeft()
					? GameHub.boardWidth + boardWidth + horizontalOffset(7)
					: GameHub.boardWidth + GameHub.topPanelOffset + boardWidth + horizontalOffset(7)
							+ (boardWidth + boardSize.stepX) * 7;
		}
		super.showSideBar();
	}

	@Override
	public void updateBoardScale(boolean animate) {
		if (SolitaireHelper.isPortrait()) {
			// scrollY and scrollX are each assigned only in their own orientation before
			// super.updateBoardScale runs.
			viewportWidth = 4;
			viewportHeight = 7;
			scrollY = GameHub.sizeMultiplier * 2;
		} else {
			viewportWidth = 8;
			viewportHeight = 3;
			scrollX = GameHub.topPanelOffset;
		}
		super.updateBoardScale(animate);
	}

	@Override
	protected void setLevelListener(GameCallback listener) {
		board = new SolitaireGame(level, boardSize, listener) {
			@Override
			public void onBoardReady() {
				bringOverlaysToFront();
			}

			@Override
			public void updateSideBar() {
				// The sidebar hides when gridCells is empty and otherwise shows the raw count, for
				// example "3" for three cards.
				setSideBarVisible(layout.gridCells.size() != 0);
				setSideBarText(String.valueOf(layout.gridCells.size()));
			}

			@Override
			public void layoutPiles(MoveMode mode) {
				// Index i is passed as the slot, so list order fixes each pile's grid cell;
				// drawCounter and drawItems run after the indexed piles.
				for (int i = 0; i < layout.rowList.size(); i++) {
					CardPile cards = layout.rowList.get(i);
					drawSlot(i, cards, mode);
				}
				for (int i = 0; i < layout.columnList.size(); i++) {
					CardPile cards = layout.columnList.get(i);
					drawBox(i, cards, mode);
				}
				for (int i = 0; i < layout.rowSlots.size(); i++) {
					CardPile cards = layout.rowSlots.get(i);
					drawBadge(i, cards, mode);
				}
				drawCounter(layout.gridCells, mode);
				drawItems(layout.cellList, mode);
			}
		};
	}
}
