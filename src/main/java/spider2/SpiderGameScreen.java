/*
 * Positions the piles of a SpiderSolver board on screen, in portrait and landscape layouts. One
 * shared screen is kept until reset() clears it. setLevelListener creates the solver as an
 * anonymous subclass whose layoutPiles calls back into the private draw methods. Each draw method
 * computes a pile's start point from GameHub and inherited board metrics. updateBoardScale sets
 * the viewport and, in landscape, scrollX before the base scaling runs, and the landscape draw
 * methods and showSideBar each shift by half of scrollX.
 */
package spider2;

import app.cards.MoveMode;

import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;

import app.menu.GameScreen;

import ui.GameCallback;

public class SpiderGameScreen extends GameScreen {

	private static SpiderGameScreen instance;

	private SpiderGameScreen(com.badlogic.gdx.graphics.g2d.SpriteBatch xform, ActionCounter level16) {
		super(xform, level16);
		pendingRefresh = true;
	}

	/**
	 * The arguments are used only on the first call after start or after reset(); later calls
	 * return the existing screen and ignore them.
	 */
	public static SpiderGameScreen getInstance(com.badlogic.gdx.graphics.g2d.SpriteBatch xform, ActionCounter level16) {
		if (instance == null)
			instance = new SpiderGameScreen(xform, level16);
		return instance;
	}

	/**
	 * Landscape splits the eight piles into two mirrored groups. Indices 0–3 step right from the
	 * left edge. Indices 4–7 step left from the boardHeight anchor by (8 - index) steps, so index
	 * 7 sits one step in and index 4 sits four steps in.
	 */
	private void drawReserve(int reserveIndex, CardPile reservePile, MoveMode moveMode) {
		float beginX, beginY = 0;

		if (SolitaireHelper.isPortrait()) {
			beginX = GameHub.boardWidth + boardWidth + reserveIndex * (boardSize.stepX + boardWidth);
			beginY = GameHub.boardBottomY - (boardSize.stepY + GameHub.sizeMultiplier) * 2;
		} else {
			float nineV = Math.min(GameHub.sizeMultiplier, smallerGap());
			if (reserveIndex < 4) {
				beginX = GameHub.boardWidth + boardWidth + reserveIndex * (boardSize.stepX + GameHub.sizeMultiplier);
				beginY = GameHub.boardBottomY - boardSize.stepY - nineV;
			} else {
				beginX = GameHub.boardHeight - boardWidth - (8 - reserveIndex) * (boardSize.stepX + GameHub.sizeMultiplier) + GameHub.sizeMultiplier;
				beginY = GameHub.boardBottomY - boardSize.stepY - nineV;
			}
		}
		reservePile.placeAll(beginX, beginY, moveMode, 0.1f);
	}

	/**
	 * In landscape the x offset is half a column step for left orientation, or six and a half
	 * steps otherwise. With a step of 10 that is 5 or 65, so the stock takes the first or the last
	 * of seven slots.
	 */
	private void drawStock(CardPile stock, MoveMode moveMode) {
		float beginX, beginY = 0;

		if (SolitaireHelper.isPortrait()) {
			beginX = GameHub.boardWidth + boardWidth;
			beginY = GameHub.boardTopY + GameHub.sizeMultiplier;
		} else {
			float caGe = smallerGap();
			float snakeBump = Math.min(GameHub.sizeMultiplier, caGe);
			float horizBoard = horizontalOffset(7);
			if (SolitaireHelper.isOrientationLeft()) {
				horizBoard += (boardSize.stepX + caGe) / 2.0f;
				beginX = GameHub.boardWidth + boardWidth + horizBoard + scrollX / 2.0f;
			} else {
				horizBoard += (boardSize.stepX + caGe) * 6.0f; // alignRight
				horizBoard += (boardSize.stepX + caGe) / 2.0f;
				beginX = GameHub.boardWidth + boardWidth + horizBoard + scrollX / 2.0f;
			}
			beginY = snakeBump + GameHub.boardTopY;
		}
		stock.placeAll(beginX, beginY, moveMode, 0.03f);
	}

	/**
	 * In portrait these piles start two column steps right of the stock. In landscape, left
	 * orientation puts pile i at i + 1.5 steps, after the stock at 0.5. Right orientation puts it
	 * at i + 0.5 steps, so the six piles fill 0.5–5.5 and leave 6.5 for the stock.
	 */
	private void drawFoundations(int foundIndex, CardPile foundPile, MoveMode moveMode) {
		float beginX, beginY;

		if (SolitaireHelper.isPortrait()) {
			beginX = GameHub.boardWidth + boardWidth + (boardSize.stepX + boardWidth) * (foundIndex + 2);
			beginY = GameHub.boardTopY + GameHub.sizeMultiplier;
		} else {
			float caGe = smallerGap();
			float snakeBump = Math.min(GameHub.sizeMultiplier, caGe);
			float horizBoard = horizontalOffset(7);
			float posX = GameHub.boardWidth + boardWidth + horizBoard + scrollX / 2.0f;
			if (SolitaireHelper.isOrientationLeft()) {
				beginX = posX + (boardSize.stepX + caGe) * (foundIndex + 1);
				beginX += (boardSize.stepX + caGe) / 2.0f;
			} else {
				beginX = posX + (boardSize.stepX + caGe) * (foundIndex + 0);
				beginX += (boardSize.stepX + caGe) / 2.0f;
			}
			beginY = GameHub.boardTopY + snakeBump;
		}

		foundPile.placeAll(beginX, beginY, moveMode, 0.03f);
	}

	/**
	 * Columns start two card heights plus gap above the board bottom in landscape, or three in
	 * portrait, and endX and halfStepY are passed on to fanDownOverlap.
	 */
	private void drawTableau(int tabIndex, CardPile tabPile, MoveMode moveMode) {
		float beginX, beginY, endX;

		if (SolitaireHelper.isPortrait()) {
			beginX = GameHub.boardWidth + boardWidth + tabIndex * (boardSize.stepX + boardWidth);
			beginY = GameHub.boardBottomY - (boardSize.stepY + GameHub.sizeMultiplier) * 3;
			endX = GameHub.boardRightX - (boardSize.stepY + GameHub.sizeMultiplier * 4) * 3;
		} else {
			float caGe = smallerGap();
			float snakeBump = Math.min(GameHub.sizeMultiplier, caGe);
			float horizBoard = horizontalOffset(7);
			float posX = GameHub.boardWidth + boardWidth + horizBoard + tabIndex * (boardSize.stepX + caGe);
			beginX = posX + scrollX / 2.0f;
			beginY = GameHub.boardBottomY - (boardSize.stepY + snakeBump) * 2;
			endX = GameHub.boardRightX - boardSize.stepY * 2 - snakeBump * 4f;
		}

		tabPile.fanDownOverlap(beginX, beginY, endX, boardSize.halfStepY, moveMode, 0.03f);
	}

	public static void reset() {
		instance = null;
	}

	@Override
	protected void showSideBar() {
		if (SolitaireHelper.isPortrait()) {
			barX = GameHub.boardWidth + boardWidth;
		} else {
			float caGe = smallerGap();
			float horizBoard = horizontalOffset(7);
			float posX = GameHub.boardWidth + boardWidth + horizBoard;
			if (SolitaireHelper.isOrientationLeft()) {
				posX += (boardSize.stepX + caGe) / 2.0f;
				posX += scrollX / 2.0f;
				barX = posX;
			} else {
				posX += (boardSize.stepX + caGe) * 6.0f; // alignRight
				posX += (boardSize.stepX + caGe) / 2.0f;
				posX += scrollX / 2.0f;
				barX = posX;
			}
		}
		barY = GameHub.boardTopY + GameHub.sizeMultiplier;

		super.showSideBar();
	}

	@Override
	public void updateBoardScale(boolean useViewportSize) {

		if (SolitaireHelper.isPortrait()) {
			viewportWidth = 8;
			viewportHeight = 4;
		} else {
			viewportWidth = 8;
			viewportHeight = 4;
			// Set before the base call so that scaling sees it; the landscape draw methods add
			// half of it to their x positions.
			scrollX = GameHub.topPanelOffset;
		}
		super.updateBoardScale(useViewportSize);
	}

	@Override
	protected void setLevelListener(GameCallback callback) {

		board = new SpiderSolver(level, boardSize, callback) {
			@Override
			public void refreshOverlays() {
				bringOverlaysToFront();
			}

			@Override
			public void updateSideBar() {
				// The bar is hidden when gridCells, the pile drawn by drawStock, is empty;
				// otherwise it shows that pile's card count.
				setSideBarVisible(layout.gridCells.size() != 0);
				setSideBarText(String.valueOf(layout.gridCells.size()));
			}

			@Override
			public void layoutPiles(MoveMode moveMode) {
				for (int i = 0; i < layout.rowList.size(); i++) 
					drawReserve(i, layout.rowList.get(i), moveMode);
				for (int i = 0; i < layout.columnList.size(); i++) 
					drawTableau(i, layout.columnList.get(i), moveMode);
				for (int i = 0; i < layout.rowSlots.size(); i++) 
					drawFoundations(i, layout.rowSlots.get(i), moveMode);
				drawStock(layout.gridCells, moveMode);
			}
		};
	}
}
