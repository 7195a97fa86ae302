/*
 * Places the piles of a FreeCellGame on a single shared screen, with layout hooks driven by
 * orientation and board metrics. updateBoardScale sets the viewport and scrollY that the placement
 * methods then read. layoutPiles places rows, reserves, columns and the stock in that order. The
 * side bar sits at the stock's position and shows the stock's card count; it is hidden when the
 * stock is empty.
 */
package freecell;

import app.cards.MoveMode;
import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;
import app.menu.GameScreen;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import ui.GameCallback;

public class FreeCellView extends GameScreen {

	/**
	 * The shared screen; getInstance creates it on first use and resetInstance drops it.
	 */
	private static FreeCellView instance;

	private FreeCellView(SpriteBatch batch, ActionCounter scoreText) {
		super(batch, scoreText);
		pendingRefresh = true;
	}


	/**
	 * The arguments are used only on the first call; later calls return the existing screen
	 * unchanged.
	 */
	public static FreeCellView getInstance(SpriteBatch batch, ActionCounter scoreText) {
		if (instance == null) instance = new FreeCellView(batch, scoreText);
		return instance;
	}

	/**
	 * Rows sit two vertical steps from GameHub.boardBottomY and reserves sit one step from it, so
	 * each row shares its x position with the reserve of the same index. In landscape with left
	 * orientation, every pile shifts by two extra pile widths, which frees the leftmost spot for
	 * the stock.
	 */
	private void layoutFoundationPile(int i, CardPile destPile, MoveMode runnable) {
		float fposX;
		float fposY;

		if (SolitaireHelper.isPortrait()) {
			fposX = GameHub.boardWidth + boardWidth
					+ ((boardSize.stepX + boardWidth) * i);
			fposY = GameHub.boardBottomY - (boardSize.stepY + GameHub.sizeMultiplier) * 2;
		} else {
			float sep = smallerGap();
			float offsetX = horizontalOffset(7);
			fposY = GameHub.boardBottomY - (boardSize.stepY + sep) * 2;
			if (SolitaireHelper.isOrientationLeft()) {
				fposX = GameHub.boardWidth + boardWidth
						+ offsetX + (i * (boardSize.stepX + sep))
						+ ((boardSize.stepX + boardWidth) * 2);
			} else {
				fposX = GameHub.boardWidth + boardWidth + offsetX + (i * (boardSize.stepX + sep));
			}
		}

		// Cards fan at a fixed step of scrollY / 11; with scrollY at three size multipliers, that
		// is 3/11 of a multiplier per card.
		destPile.fanDownFixed(
				fposX,
				fposY,
				scrollY / 11.0f,
				runnable, 0.05f);
	}

	/**
	 * Uses the same point that showSideBar gives the side bar, chosen by orientation.
	 */
	private void layoutStockPile(CardPile srcPile, MoveMode runnable) {
		float stockX;
		float stockY;
		if (SolitaireHelper.isOrientationLeft()) {
			stockX = GameHub.boardWidth + boardWidth;
			stockY = GameHub.boardTopY + boardHeight;
		} else {
			stockX = GameHub.boardHeight - boardWidth - boardSize.stepX;
			stockY = GameHub.boardTopY + boardHeight;
		}
		srcPile.placeAll(
				stockX,
				stockY, runnable, 0.05f);
	}

	private void layoutReservePile(int i, CardPile srcPile, MoveMode runnable) {
		float fposX;
		float fposY;

		if (SolitaireHelper.isPortrait()) {
			fposX = GameHub.boardWidth + boardWidth
					+ ((boardSize.stepX + boardWidth) * i);
			fposY = GameHub.boardBottomY - (boardSize.stepY + GameHub.sizeMultiplier);
		} else {
			float sep = smallerGap();
			float offsetX = horizontalOffset(7);
			fposY = GameHub.boardBottomY - (boardSize.stepY + sep);
			if (SolitaireHelper.isOrientationLeft()) {
				fposX = GameHub.boardWidth + boardWidth
						+ offsetX + (i * (boardSize.stepX + sep))
						+ ((boardSize.stepX + boardWidth) * 2);
			} else {
				fposX = GameHub.boardWidth + boardWidth + offsetX + (i * (boardSize.stepX + sep));
			}
		}

		srcPile.placeAll(fposX, fposY, runnable, 0.05f);
	}

	/**
	 * Columns start three steps out, shifted by scrollY, and fan down to the limit sepX. In
	 * landscape that limit is GameHub.boardRightX minus two steps, two gaps and scrollY.
	 */
	private void layoutColumnPile(int i, CardPile srcPile, MoveMode runnable, CardPile stockPile) {
		float fposX;
		float fposY;
		float sepX;

		if (SolitaireHelper.isPortrait()) {
			fposX = GameHub.boardWidth + boardWidth
					+ ((boardSize.stepX + boardWidth) * i);
			fposY = GameHub.boardBottomY - (boardSize.stepY + GameHub.sizeMultiplier) * 3 - scrollY;
			// In portrait, while gridCells holds cards, the two columns on the stock's side
			// get one more step taken from their fan limit.
			if (stockPile.size() > 0 && ((SolitaireHelper.isOrientationLeft()
					&& i < 2) || !SolitaireHelper.isOrientationLeft() && i > 5)) {
				sepX = GameHub.boardRightX - boardSize.stepY * 3 - GameHub.sizeMultiplier * 3
						- scrollY;
			} else {
				sepX = GameHub.boardRightX - boardSize.stepY * 2 - GameHub.sizeMultiplier * 2
						- scrollY;
			}
		} else {
			float sep = smallerGap();
			float offsetX = horizontalOffset(7);

			fposY = GameHub.boardBottomY - (boardSize.stepY + sep) * 3 - scrollY;
			if (SolitaireHelper.isOrientationLeft()) {
				fposX = GameHub.boardWidth + boardWidth + offsetX + (i * (boardSize.stepX + sep))
						+ ((boardSize.stepX + boardWidth) * 2);
			} else {
				fposX = GameHub.boardWidth + boardWidth + offsetX + (i * (boardSize.stepX + sep));
			}
			sepX = GameHub.boardRightX - boardSize.stepY * 2 - (sep * 2) - scrollY;
		}

		srcPile.fanDownOverlapEven(
				fposX,
				fposY,
				sepX,
				boardSize.halfStepY, runnable, 0.05f);
	}

	public static void resetInstance() {
		instance = null;
	}

	@Override
	public void fitBoard() {
		positionLeftPanel(9);
	}


	@Override
	protected void showSideBar() {
		if (SolitaireHelper.isOrientationLeft()) {
			barX = GameHub.boardWidth + boardWidth;
			barY = GameHub.boardTopY + boardHeight;
		} else {
			barX = GameHub.boardHeight - boardWidth - boardSize.stepX;
			barY = GameHub.boardTopY + boardHeight;
		}
		super.showSideBar();
	}

	@Override
	public void updateBoardScale(boolean resized) {
		if (SolitaireHelper.isPortrait()) {
			// Portrait uses an 8 by 6 viewport and landscape 10 by 4; both are set, with scrollY,
			// before super.updateBoardScale runs.
			viewportWidth = 8;
			viewportHeight = 6;
		} else {
			viewportWidth = 10;
			viewportHeight = 4;
		}
		// Three size multipliers: every column start shifts by this amount, and the row fan step
		// is derived from it.
		scrollY = GameHub.sizeMultiplier * 3;
		super.updateBoardScale(resized);
	}

	@Override
	protected void setLevelListener(GameCallback callback) {
		// The game is an anonymous subclass so its pile hooks can call this screen's private
		// layout methods and side bar.
		board = new FreeCellGame(level, boardSize, callback) {
			@Override
			public void onBoardReady() {
				bringOverlaysToFront();
			}

			@Override
			public void updateSideBar() {
				// The side bar mirrors the stock: hidden when the stock is empty, otherwise
				// showing how many cards are left.
				setSideBarVisible(layout.gridCells.size() != 0);
				setSideBarText(String.valueOf(layout.gridCells.size()));
			}

			@Override
			public void layoutPiles(MoveMode moveMode) {
				// Rows, reserves and columns share index i for their x position; columns also
				// receive the stock so they can shorten their fan while it holds cards.
				for (int i = 0; i < layout.rowList.size(); i++) {
					layoutFoundationPile(i, layout.rowList.get(i), moveMode);
				}

				for (int i = 0; i < layout.rowSlots.size(); i++) {
					layoutReservePile(i, layout.rowSlots.get(i), moveMode);
				}

				for (int i = 0; i < layout.columnList.size(); i++) {
					layoutColumnPile(i, layout.columnList.get(i), moveMode, layout.gridCells);
				}

				layoutStockPile(layout.gridCells, moveMode);
			}
		};
	}


}
