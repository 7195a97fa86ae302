/*
 * Draws the game on screen and wires the rules in `SolitaireLogic` to the board layout.
 * `setLevelListener` creates the game as an anonymous subclass whose `layoutPiles` places the
 * twelve columns in a diamond-shaped grid, with the foundation in its centre and the stock and
 * waste along the top. The side bar shows the remaining stock and recycle count.
 * `updateBoardScale` sizes the board in card cells, five wide in portrait and eleven wide in
 * landscape. One screen is shared through `getInstance` until `resetInstance` drops it.
 */
package game.spider4;

import app.cards.MoveMode;

import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.CardSpacing;
import app.core2.GameHub;
import app.core2.SolitaireHelper;

import app.menu.GameScreen;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import ui.GameCallback;

public class SpiderScreen extends GameScreen {
	/**
	 * Shared screen returned by `getInstance`. The arguments passed on later calls are ignored
	 * until `resetInstance` sets this back to null.
	 */
	private static SpiderScreen resetScreen;

	private SpiderScreen(SpriteBatch region, ActionCounter counter) {
		super(region, counter);
		this.pendingRefresh = true;
	}

	public static SpiderScreen getInstance(SpriteBatch region, ActionCounter counter) {
		if (resetScreen == null) {
			resetScreen = new SpiderScreen(region, counter);
		}

		return resetScreen;
	}

	/**
	 * Puts the foundation in the centre cell of the tableau grid's third row. That is horizontal
	 * slot 2 in portrait, or 5 = shift 3 + 2 in landscape. The same `smallerGap` and top offsets
	 * are used as in `layoutTableauCard`, so it lines up with columns 5 and 6 on either side.
	 */
	private void layoutFoundation(CardPile pile, MoveMode mode) {
		float y;
		float x;
		if (SolitaireHelper.isPortrait()) {
			float gap = this.smallerGap();
			float topOffset = (boardHeight - gap) * 4 / 2;

			float top = GameHub.boardBottomY - topOffset;
			float gapRows = gap * 3.0F;
			CardSpacing spacing = boardSize;

			y = top - gapRows - spacing.stepY * 3;

			float left = GameHub.boardWidth + boardWidth;
			float columnOffset = horizontalOffset(5);

			x = left + columnOffset;
			x += 2.0F * (spacing.stepX + gap);
		} else {
			float gap = smallerGap();
			float columnOffset = horizontalOffset(11);
			float rowOffset = verticalOffset(4);

			float top = GameHub.boardBottomY - rowOffset;
			float gapRows = gap * 3.0F;

			CardSpacing spacing = boardSize;
			y = top - gapRows - spacing.stepY * 3;

			float left = GameHub.boardWidth + boardWidth;
			x = (spacing.stepX + gap) * 5.0F;
			x = left + columnOffset + x;
		}

		pile.placeAll(x, y, mode, 0.05F);
	}

	/**
	 * The stock sits above the board, at the left or right edge depending on orientation. The same
	 * x is used for the side bar in `showSideBar`.
	 */
	private void layoutStock(CardPile pile, MoveMode mode) {
		float y = GameHub.boardTopY + GameHub.sizeMultiplier;
		pile.placeAll(
		SolitaireHelper.isOrientationLeft()
		? GameHub.boardWidth + boardWidth
		: GameHub.boardHeight - boardWidth - boardSize.stepX,
		y, mode, 0.05F
		);
	}

	/**
	 * Places column `column` at a slot (x step) and row (drop) of the diamond grid. Landscape adds
	 * `shift` = 3 slots so the five-slot grid sits inside the eleven-slot width. For example,
	 * column 4 in portrait gets slot 0 and drops three row heights.
	 */
	private void layoutTableauCard(int column, CardPile pile, MoveMode mode) {
		float rowGap;
		float topOffset;
		float columnGap;
		float leftOffset;
		float shift;
		if (SolitaireHelper.isPortrait()) {
			rowGap = this.smallerGap();
			topOffset = (this.boardHeight - rowGap) * 4.0F / 2.0F;
			columnGap = this.smallerGap();
			leftOffset = horizontalOffset(5);
			shift = 0.0F;
		} else {
			rowGap = this.smallerGap();
			topOffset = verticalOffset(4);
			columnGap = this.smallerGap();
			leftOffset = horizontalOffset(11);
			shift = 3.0F;
		}

		// each column has its own slot and row in the grid
		float x;
		float drop;
		if (column == 0) {
			x = GameHub.boardWidth + boardWidth + leftOffset + (shift + 2.0F) * (boardSize.stepX + columnGap);
			drop = (rowGap + boardSize.stepY) * 1.0F;
		} else if (column == 1) {
			x = GameHub.boardWidth + boardWidth + leftOffset + (shift + 1.0F) * (boardSize.stepX + columnGap);
			drop = (rowGap + boardSize.stepY) * 2.0F;
		} else if (column == 2) {
			x = GameHub.boardWidth + boardWidth + leftOffset + (shift + 2.0F) * (boardSize.stepX + columnGap);
			drop = (rowGap + boardSize.stepY) * 2.0F;
		} else if (column == 3) {
			x = GameHub.boardWidth + boardWidth + leftOffset + (shift + 3.0F) * (boardSize.stepX + columnGap);
			drop = (rowGap + boardSize.stepY) * 2.0F;
		} else if (column == 4) {
			x = GameHub.boardWidth + boardWidth + leftOffset + shift * (boardSize.stepX + columnGap);
			drop = (rowGap + boardSize.stepY) * 3.0F;
		} else if (column == 5) {
			x = GameHub.boardWidth + boardWidth + leftOffset + (shift + 1.0F) * (boardSize.stepX + columnGap);
			drop = (rowGap + boardSize.stepY) * 3.0F;
		} else if (column == 6) {
			x = GameHub.boardWidth + boardWidth + leftOffset + (shift + 3.0F) * (boardSize.stepX + columnGap);
			drop = (rowGap + boardSize.stepY) * 3.0F;
		} else if (column == 7) {
			x = GameHub.boardWidth + boardWidth + leftOffset + (shift + 4.0F) * (boardSize.stepX + columnGap);
			drop = (rowGap + boardSize.stepY) * 3.0F;
		} else if (column == 8) {
			x = GameHub.boardWidth + boardWidth + leftOffset + (shift + 1.0F) * (boardSize.stepX + columnGap);
			drop = (rowGap + boardSize.stepY) * 4.0F;
		} else if (column == 9) {
			x = GameHub.boardWidth + boardWidth + leftOffset + (shift + 2.0F) * (boardSize.stepX + columnGap);
			drop = (rowGap + boardSize.stepY) * 4.0F;
		} else if (column == 10) {
			x = GameHub.boardWidth + boardWidth + leftOffset + (shift + 3.0F) * (boardSize.stepX + columnGap);
			drop = (rowGap + boardSize.stepY) * 4.0F;
		} else {
			// Every index above 10, in practice column 11, goes to the single bottom cell in row
			// 5, slot 2.
			x = GameHub.boardWidth + boardWidth + leftOffset + (shift + 2.0F) * (boardSize.stepX + columnGap);
			drop = (rowGap + boardSize.stepY) * 5.0F;
		}

		pile.placeAll(x, GameHub.boardBottomY - topOffset - drop, mode, 0.05F);
	}

	/**
	 * The waste fans to the right from the top row. In portrait it starts at the edge opposite the
	 * stock. In landscape it starts one card width plus `boardWidth` away from the stock, on the
	 * side given by orientation.
	 */
	private void layoutWasteCards(CardPile pile, MoveMode mode) {
		pile.fanRight(
		SolitaireHelper.isPortrait()
		? (
			SolitaireHelper.isOrientationLeft()
			? GameHub.boardHeight
			- this.boardWidth - boardSize.stepX
			: GameHub.boardWidth + this.boardWidth
		)
		: (
			SolitaireHelper.isOrientationLeft()
			? GameHub.boardWidth + this.boardWidth + boardSize.stepX + this.boardWidth
			: GameHub.boardHeight
			- this.boardWidth - boardSize.stepX * 2 - this.boardWidth
		),
		GameHub.boardTopY + GameHub.sizeMultiplier,
		0.2F,
		mode,
		0.05F
		);
	}

	public static void resetInstance() {
		resetScreen = null;
	}

	@Override
	public void fitBoard() {
		this.positionHorizontal(2);
	}

	@Override
	protected void showSideBar() {
		// The side bar takes the stock's position, so its stock/recycle text appears over the
		// stock pile.
		this.barX = SolitaireHelper.isOrientationLeft() ? GameHub.boardWidth + boardWidth : GameHub.boardHeight - this.boardWidth - boardSize.stepX;
		this.barY = GameHub.boardTopY + GameHub.sizeMultiplier;
		super.showSideBar();
	}

	@Override
	public void updateBoardScale(boolean animated) {
		if (SolitaireHelper.isPortrait()) {
			// Width in card cells: 5 in portrait for the grid alone, 11 in landscape to leave room
			// beside it; the height is 5 grid rows either way.
			viewportWidth = 5;
		} else {
			viewportWidth = 11;
		}

		viewportHeight = 5;
		super.updateBoardScale(animated);
	}

	@Override
	protected void setLevelListener(GameCallback callback) {
		this.board = new SolitaireLogic(this.level, boardSize, callback) {
			@Override
			public void refreshOverlays() {
				SpiderScreen.this.bringOverlaysToFront();
			}

			@Override
			public void updateSideBar() {
				SpiderScreen.this.setSideBarVisible(true);
				// Subtracts 1 for the stock's empty slot. For example, right after dealing, 21
				// entries show as "20/1".
				SpiderScreen.this.setSideBarText(this.layout.gridCells.size() - 1 + "/" + recycleCount);
			}

			@Override
			public void layoutPiles(MoveMode mode) {
				for (int i = 0; i < this.layout.columnList.size(); ++i) {
					SpiderScreen.this.layoutTableauCard(i, this.layout.columnList.get(i), mode);
				}

				SpiderScreen.this.layoutFoundation(this.layout.tileList, mode);
				SpiderScreen.this.layoutStock(this.layout.gridCells, mode);
				SpiderScreen.this.layoutWasteCards(this.layout.cellList, mode);
			}
		};
	}
}
