/*
 * A single shared screen instance that works out where each pile of a solitaire layout goes and
 * hands those coordinates to CardPile and Card movement calls. updateBoardScale picks the viewport
 * cell counts by orientation, setting scrollX in portrait, before the base class scales the board.
 * The AutoPlayer built in setLevelListener calls back into layoutPiles, which sends rowList piles
 * to drawFoundation, columnList to drawColumn, gridCells to drawStock, cellList to drawWaste and
 * markList to drawReserve. Each drawer chooses its coordinates from the portrait and
 * left-orientation flags of SolitaireHelper. showSideBar puts the sidebar counter on the stock's
 * position.
 */
package app.solitaire22;

import app.cards.MoveMode;
import app.core2.ActionCounter;
import app.core2.Card;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;
import app.menu.GameScreen;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import ui.GameCallback;

public class BonusBar extends GameScreen {
	/**
	 * Holds the one screen handed out by getInstance; reset clears it so the next getInstance call
	 * builds a fresh screen.
	 */
	private static BonusBar instance;

	private BonusBar(SpriteBatch batch, ActionCounter counter) {
		super(batch, counter);
		pendingRefresh = true;
	}

	public static void reset() {
		instance = null;
	}

	/**
	 * The batch and counter are used only when no instance exists yet; later calls ignore them and
	 * return the stored screen.
	 */
	public static BonusBar getInstance(SpriteBatch batch, ActionCounter counter) {
		if (instance == null)
			instance = new BonusBar(batch, counter);
		return instance;
	}

	// -----------------------------------------------------------------
	// slot drawers

	private void drawReserve(CardPile slot, MoveMode mode) {
		float x, y, width;
		if (SolitaireHelper.isPortrait()) {
			x = SolitaireHelper.isOrientationLeft() ? GameHub.boardHeight - boardWidth - boardSize.stepX
					: GameHub.boardWidth + boardWidth;
			// Portrait rows hang one stepY plus one sizeMultiplier below boardBottomY, the same y
			// that drawFoundation uses in portrait.
			y = GameHub.boardBottomY - boardSize.stepY - GameHub.sizeMultiplier;
			width = GameHub.boardRightX - (GameHub.sizeMultiplier * 2);
		} else {
			// The margin is the smaller of sizeMultiplier and smallerGap, used for both the y drop
			// and the width trim; for example sizeMultiplier 8 and smallerGap 5 give 5, so width
			// becomes boardRightX minus 10.
			float xParam = Math.min(GameHub.sizeMultiplier, smallerGap());
			x = SolitaireHelper.isOrientationLeft()
					? GameHub.boardWidth + boardWidth + (boardSize.stepX + boardWidth) * 4
					: GameHub.boardWidth + boardWidth + (boardSize.stepX + boardWidth) * 4;
			y = GameHub.boardBottomY - boardSize.stepY - xParam;
			width = GameHub.boardRightX - (xParam * 2);
		}
		// The reserve passes a width as the extent of its fan, and its timing value is 0.03 where
		// foundations, stock and columns use 0.1.
		slot.fanDownOverlap(x, y, width, boardSize.halfStepY, mode, 0.03f);
	}

	private void drawFoundation(int slot, CardPile cards, MoveMode mode) {
		float x, y;
		if (SolitaireHelper.isPortrait()) {
			// In portrait, slot i sits i card-plus-gap widths from the left edge; the
			// right-oriented layout shifts every slot one extra width plus scrollX. For example,
			// with stepX 10 and boardWidth 2, slot 0 is at base+0 on the left and at
			// base+12+scrollX on the right.
			x = SolitaireHelper.isOrientationLeft()
					? GameHub.boardWidth + boardWidth + slot * (boardSize.stepX + boardWidth)
					: GameHub.boardWidth + boardWidth + (slot + 1) * (boardSize.stepX + boardWidth) + scrollX;
			y = GameHub.boardBottomY - boardSize.stepY - GameHub.sizeMultiplier;
		} else {
			// In landscape the foundations are spaced by smallerGap + stepX after
			// horizontalOffset(3), and the left orientation pushes them five card-plus-gap widths
			// further right.
			x = SolitaireHelper.isOrientationLeft()
					? GameHub.boardWidth + boardWidth + horizontalOffset(3)
							+ slot * (smallerGap() + boardSize.stepX) + (boardWidth + boardSize.stepX) * 5
					: GameHub.boardWidth + boardWidth + horizontalOffset(3) + slot * (smallerGap() + boardSize.stepX);
			// The drop below boardBottomY is capped by min(smallerGap, sizeMultiplier), so a
			// narrow gap pulls the row up toward the bottom edge.
			y = GameHub.boardBottomY - boardSize.stepY - Math.min(smallerGap(), GameHub.sizeMultiplier);
		}
		cards.placeAll(x, y, mode, 0.1f);
	}

	private void drawStock(CardPile cards, MoveMode mode) {
		float x, y;
		if (SolitaireHelper.isPortrait()) {
			x = SolitaireHelper.isOrientationLeft() ? GameHub.boardWidth + boardWidth
					: GameHub.boardHeight - boardWidth - boardSize.stepX;
			y = GameHub.boardTopY + GameHub.sizeMultiplier;
		} else {
			x = SolitaireHelper.isOrientationLeft() ? GameHub.boardWidth + boardWidth + boardSize.stepX / 2.0f
					: GameHub.boardWidth + boardWidth + (boardSize.stepX + boardWidth) * 5 + boardSize.stepX / 2.0f;
			y = GameHub.boardBottomY - (boardSize.stepY + boardHeight) * 2 - boardSize.stepY / 2.0f;
		}
		cards.placeAll(x, y, mode, 0.1f);
	}

	private void drawColumn(int slot, CardPile cards, MoveMode mode) {
		float x, y, height;
		if (SolitaireHelper.isPortrait()) {
			// Column i uses the same x formula as foundation i in every orientation, so each
			// column lines up under its foundation.
			x = SolitaireHelper.isOrientationLeft()
					? GameHub.boardWidth + boardWidth + slot * (boardSize.stepX + boardWidth)
					: GameHub.boardWidth + boardWidth + (boardWidth + boardSize.stepX) * (slot + 1) + scrollX;
			// Columns start one more stepY and sizeMultiplier below the foundation row, and their
			// available height shrinks by the same amounts so the fan stays inside boardRightX.
			y = GameHub.boardBottomY - boardSize.stepY * 2 - GameHub.sizeMultiplier * 2;
			height = GameHub.boardRightX - boardSize.stepY * 2 - GameHub.sizeMultiplier * 4;
		} else {
			y = GameHub.boardBottomY - boardSize.stepY * 2
					- Math.min(smallerGap(), GameHub.sizeMultiplier) * 2.f;
			height = GameHub.boardRightX - boardSize.stepY
					- Math.min(smallerGap(), GameHub.sizeMultiplier) * 3.f;
			x = SolitaireHelper.isOrientationLeft()
					? GameHub.boardWidth + boardWidth + horizontalOffset(3) + slot * (smallerGap() + boardSize.stepX)
							+ (boardWidth + boardSize.stepX) * 5
					: GameHub.boardWidth + boardWidth + horizontalOffset(3) + slot * (smallerGap() + boardSize.stepX);
		}
		cards.fanDownOverlap(x, y, height, boardSize.halfStepY, mode, 0.1f);
	}

	// the last two cards of the pile are shifted so that they fan out
	private void drawWaste(CardPile cards, MoveMode mode) {
		// For every orientation, all cards share one base point, and only the top card and the one
		// under it are offset. In portrait-left with stepX 40, the top card moves left by 60 and
		// the next by 30. Null entries are skipped, and an empty pile moves nothing.
		float x, y;
		if (SolitaireHelper.isPortrait()) {
			if (SolitaireHelper.isOrientationLeft()) {
				for (int i = 0; i < cards.size(); i++) {
					Card card = cards.cardAt(i);
					if (card == null)
						continue;
					x = GameHub.boardWidth + boardWidth + boardWidth + boardSize.stepX
							+ boardSize.stepX * 3.0f / 2;
					y = GameHub.sizeMultiplier + GameHub.boardTopY;
					if (i == cards.size() - 1)
						x -= boardSize.stepX * 3.0f / 2;
					else if (i == cards.size() - 2)
						x -= boardSize.stepX * 3.0f / 4;
					card.moveWithMode(x, y, mode, 0.05f);
				}
			} else {
				for (int i = 0; i < cards.size(); i++) {
					Card card = cards.cardAt(i);
					if (card == null)
						continue;
					x = GameHub.boardHeight - boardWidth - boardWidth - boardSize.stepX * 2
							- boardSize.stepX * 3.0f / 2;
					y = GameHub.sizeMultiplier + GameHub.boardTopY;
					if (i == cards.size() - 1)
						x += boardSize.stepX * 3.0f / 2;
					else if (i == cards.size() - 2)
						x += boardSize.stepX * 3.0f / 4;
					card.moveWithMode(x, y, mode, 0.05f);
				}
			}
		} else {
			if (SolitaireHelper.isOrientationLeft()) {
				for (int i = 0; i < cards.size(); i++) {
					Card card = cards.cardAt(i);
					if (card == null)
						continue;
					x = GameHub.boardWidth + boardWidth + boardWidth + boardSize.stepX
							+ boardSize.stepX / 2.0f;
					y = GameHub.boardBottomY - (boardSize.stepY + boardHeight) * 2
							- boardSize.stepY / 2.0f;
					// Landscape fans to the right by 5/4 stepX for the top card and 5/8 for the
					// next; with stepX 40 that is +50 and +25.
					if (i == cards.size() - 1)
						x += boardSize.stepX * 5.0f / 4;
					else if (i == cards.size() - 2)
						x += boardSize.stepX * 5.0f / 8;
					card.moveWithMode(x, y, mode, 0.05f);
				}
			} else {
				for (int i = 0; i < cards.size(); i++) {
					Card card = cards.cardAt(i);
					if (card == null)
						continue;
					x = GameHub.boardWidth + boardWidth + (boardWidth + boardSize.stepX) * 6
							+ boardSize.stepX / 2.0f;
					y = GameHub.boardBottomY - (boardSize.stepY + boardHeight) * 2
							- boardSize.stepY / 2.0f;
					if (i == cards.size() - 1)
						x += boardSize.stepX * 5.0f / 4;
					else if (i == cards.size() - 2)
						x += boardSize.stepX * 5.0f / 8;
					card.moveWithMode(x, y, mode, 0.05f);
				}
			}
		}
	}

	// -----------------------------------------------------------------

	@Override
	public void fitBoard() {
		positionLeftPanel(7);
	}

	@Override
	protected void showSideBar() {
		// barX and barY repeat drawStock's coordinates in both orientations, so a change to one
		// must be mirrored in the other.
		if (SolitaireHelper.isPortrait()) {
			barX = SolitaireHelper.isOrientationLeft() ? GameHub.boardWidth + boardWidth
					: GameHub.boardHeight - boardWidth - boardSize.stepX;
			barY = GameHub.boardTopY + GameHub.sizeMultiplier;
		} else {
			barX = SolitaireHelper.isOrientationLeft()
					? GameHub.boardWidth + boardWidth + boardSize.stepX / 2.0f
					: GameHub.boardWidth + boardWidth + (boardSize.stepX + boardWidth) * 5
							+ boardSize.stepX / 2.0f;
			barY = GameHub.boardBottomY - (boardSize.stepY + boardHeight) * 2 - boardSize.stepY / 2.0f;
		}
		// The sideBar position matches drawStock's position, so the counter sits on the
		// stock. It has to be set before super.showSideBar() runs.
		super.showSideBar();
	}

	@Override
	public void updateBoardScale(boolean animate) {
		if (SolitaireHelper.isPortrait()) {
			// The viewport is 5 by 4 cells in portrait and 9 by 4 in landscape; both are assigned
			// before super.updateBoardScale runs.
			viewportWidth = 5;
			viewportHeight = 4;
			// scrollX is set only in portrait, and drawFoundation and drawColumn read it only in portrait.
			scrollX = GameHub.sizeMultiplier * 2;
		} else {
			viewportWidth = 9;
			viewportHeight = 4;
		}
		super.updateBoardScale(animate);
	}

	@Override
	protected void setLevelListener(GameCallback listener) {
		// Each call replaces board with a new AutoPlayer whose overrides route layout and sidebar
		// updates back into this screen's drawers.
		board = new AutoPlayer(level, boardSize, listener) {
			@Override
			public void refreshOverlays() {
				bringOverlaysToFront();
			}

			@Override
			public void updateSideBar() {
				// The sidebar is shown whatever the stock size is.
				setSideBarVisible(true);
				// update sidebar counter
				setSideBarText((layout.gridCells.size() - 1) + "/-");
			}

			@Override
			public void layoutPiles(MoveMode mode) {
				// The list index becomes the slot argument, so the order of rowList and columnList
				// decides each pile's column on screen.
				for (int i = 0; i < layout.rowList.size(); i++) {
					CardPile cards = layout.rowList.get(i);
					drawFoundation(i, cards, mode);
				}
				for (int i = 0; i < layout.columnList.size(); i++) {
					CardPile cards = layout.columnList.get(i);
					drawColumn(i, cards, mode);
				}

				drawStock(layout.gridCells, mode);
				drawWaste(layout.cellList, mode);

				drawReserve(layout.markList, mode);
			}
		};
	}
}
