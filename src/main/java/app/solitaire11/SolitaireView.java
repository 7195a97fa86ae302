/*
 * Builds the single game screen for this solitaire and positions its piles for portrait and
 * landscape, in left or right orientation. setLevelListener supplies the board as an anonymous
 * SolitaireGameScreen. Its layoutPiles places the four columns, the foundation, the stock and the
 * waste through the draw helpers here, and its updateSideBar shows the stock count. showSideBar
 * computes the same coordinates as drawStockLabel, so the counter sits on the stock.
 */
package app.solitaire11;

import app.cards.MoveMode;

import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;

import app.menu.GameScreen;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import ui.GameCallback;

public class SolitaireView extends GameScreen {

	/**
	 * Shared instance. getInstance ignores its arguments once the instance exists, and
	 * resetInstance makes the next call build a new one.
	 */
	private static SolitaireView instance = null;

	private SolitaireView(SpriteBatch spriteBatch, ActionCounter levelProfile) {
		super(spriteBatch, levelProfile);
		pendingRefresh = true;
	}

	public static SolitaireView getInstance(SpriteBatch spriteBatch, ActionCounter levelProfile) {
		if (instance == null) {
			instance = new SolitaireView(spriteBatch, levelProfile);
		}
		return instance;
	}

	public static void resetInstance() {
		instance = null;
	}

	@Override
	public void fitBoard() {
		positionHorizontal(0);
	}

	@Override
	protected void showSideBar() {
		if (SolitaireHelper.isPortrait()) {
			if (SolitaireHelper.isOrientationLeft()) {
				barX = GameHub.boardWidth + boardWidth;
			}
			else {
				barX = GameHub.boardHeight - boardWidth - boardSize.stepX;
			}
			barY = GameHub.boardTopY + GameHub.sizeMultiplier;
		}
		else {
			if (SolitaireHelper.isOrientationLeft()) {
				barX = GameHub.boardWidth + boardWidth;
			}
			else {
				barX = GameHub.boardHeight - boardWidth - boardSize.stepX;
			}
			// In landscape, the bar's y is boardTopY plus half of boardRightX, minus one
			// sizeMultiplier and one stepY.
			barY = GameHub.boardTopY + GameHub.boardRightX / 2f - GameHub.sizeMultiplier - boardSize.stepY;
		}

		super.showSideBar();
	}

	@Override
	public void updateBoardScale(boolean flag) {
		// scale up width
		if (SolitaireHelper.isPortrait()) {
			viewportWidth = 4;
		}
		else {
			viewportWidth = 8;
		}
		viewportHeight = 4;

		super.updateBoardScale(flag);
	}

	@Override
	protected void setLevelListener(GameCallback listener) {
		board = new SolitaireGameScreen(level, boardSize, listener) {

			@Override
			public void refreshOverlays() {
				bringOverlaysToFront();
			}

			@Override
			public void updateSideBar() {
				// refresh stock counter
				boolean hasWaste = layout.gridCells.size() != 0;
				setSideBarVisible(hasWaste);
				setSideBarText(String.valueOf(layout.gridCells.size()));
			}

			@Override
			public void layoutPiles(MoveMode mode) {
				// tableau stacks
				for (int i = 0; i < layout.columnList.size(); i++) {
					drawTableauPile(i, layout.columnList.get(i), mode);
				}

				drawReserveLabel(layout.tileList, mode);
				drawStockLabel(layout.gridCells, mode);
				drawWasteLabel(layout.cellList, mode);
			}

		};
	}

	private void drawStockLabel(CardPile pile, MoveMode mode) {
		float posX, posY;

		if (SolitaireHelper.isPortrait()) {
			posY = GameHub.boardTopY + GameHub.sizeMultiplier;
			if (SolitaireHelper.isOrientationLeft()) {
				posX = GameHub.boardWidth + boardWidth;
			}
			else {
				posX = GameHub.boardHeight - boardWidth - boardSize.stepX;
			}
			pile.placeAll(posX, posY, mode, 0.03f);
		}
		else {
			posY = GameHub.boardTopY + GameHub.boardRightX / 2f - GameHub.sizeMultiplier - boardSize.stepY;

			if (SolitaireHelper.isOrientationLeft()) {
				posX = GameHub.boardWidth + boardWidth;
			}
			else {
				posX = GameHub.boardHeight - boardWidth - boardSize.stepX;
			}
			pile.placeAll(posX, posY, mode, 0.03f);
		}
	}

	private void drawWasteLabel(CardPile pile, MoveMode mode) {
		float posX, posY;

		// In portrait, the waste is offset from the stock by stepX plus boardWidth, in the
		// direction matching the orientation. In landscape, it keeps the stock's x and sits
		// sizeMultiplier past the midpoint of boardRightX, while the stock sits sizeMultiplier
		// plus stepY short of it.
		if (SolitaireHelper.isPortrait()) {
			posY = GameHub.boardTopY + GameHub.sizeMultiplier;
			if (SolitaireHelper.isOrientationLeft()) {
				posX = GameHub.boardWidth + boardWidth + boardSize.stepX + boardWidth;
			}
			else {
				posX = GameHub.boardHeight - boardSize.stepX * 2 - boardWidth - boardWidth;
			}
		}
		else {
			posY = GameHub.boardTopY + GameHub.boardRightX / 2f + GameHub.sizeMultiplier;
			if (SolitaireHelper.isOrientationLeft()) {
				posX = GameHub.boardWidth + boardWidth;
			}
			else {
				posX = GameHub.boardHeight - boardWidth - boardSize.stepX;
			}
		}

		pile.placeAll(posX, posY, mode, 0.03f);
	}

	private void drawReserveLabel(CardPile pile, MoveMode mode) {
		float posX, posY;

		// In portrait, the foundation is centred horizontally on boardLeftX near the bottom. In
		// landscape, it is centred vertically and takes the opposite side from the stock, because
		// its orientation cases are swapped relative to drawStockLabel.
		if (SolitaireHelper.isPortrait()) {
			posY = GameHub.boardBottomY - GameHub.sizeMultiplier - boardSize.stepY;
			posX = GameHub.boardWidth + (GameHub.boardLeftX - boardSize.stepX) / 2f;
		}
		else {
			posY = GameHub.boardTopY + (GameHub.boardRightX - boardSize.stepY) / 2f;

			if (SolitaireHelper.isOrientationLeft()) {
				posX = GameHub.boardHeight - boardWidth - boardSize.stepX;
			}
			else {
				posX = GameHub.boardWidth + boardWidth;
			}
		}

		pile.placeAll(posX, posY, mode, 0.03f);
	}

	private void drawTableauPile(int i, CardPile pile, MoveMode mode) {
		// tableau positioning
		float y, x;
		if (SolitaireHelper.isPortrait()) {
			// Portrait columns stand side by side, each stepX + boardWidth further along. For
			// example, column 2 starts at GameHub.boardWidth + boardWidth + 2 * (stepX +
			// boardWidth), and fanDownOverlapEven spreads its cards downward within the given
			// height.
			x = GameHub.boardWidth + boardWidth + i * (boardSize.stepX + boardWidth);
			y = GameHub.boardBottomY - boardSize.stepY * 2 - GameHub.sizeMultiplier * 2;
			pile.fanDownOverlapEven(x, y, GameHub.boardRightX - boardSize.stepY * 2 - GameHub.sizeMultiplier * 4,
				boardSize.halfStepY, mode, 0.03f);
		}
		else {
			// Landscape stacks the columns as rows, each stepY + boardHeight further down the y
			// axis. Cards fan sideways by two thirds of stepX, with a positive offset for left
			// orientation and a negative one otherwise.
			y = GameHub.boardBottomY - boardHeight - boardSize.stepY - i * (boardSize.stepY + boardHeight);

			// fan direction follows the orientation
			float offsetX;
			if (SolitaireHelper.isOrientationLeft()) {
				x = GameHub.boardWidth + boardSize.stepX + boardWidth * 2;
				offsetX = boardSize.stepX;
			}
			else {
				x = GameHub.boardHeight - boardSize.stepX * 2 - boardWidth * 2;
				offsetX = -boardSize.stepX;
			}

			pile.fanRight(x, y, (offsetX * 2f / 3f), mode, 0.03f);
		}
	}
}
