/*
 * Draws the patience table and creates its game. A single shared screen is kept, and a
 * SolitaireGame subclass is built whose layoutPiles places foundations, columns and slots through
 * the three private drawing helpers. Positions and the viewport grid differ between portrait and
 * landscape, as chosen by SolitaireHelper.isPortrait.
 */
package solitaire11;

import app.cards.MoveMode;

import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;

import app.menu.GameScreen;

import ui.GameCallback;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class SolitaireScreen extends GameScreen {
	/**
	 * The shared screen. It is rebuilt on the next getInstance only after resetInstance has
	 * cleared it.
	 */
	private static SolitaireScreen instance;

	private SolitaireScreen(SpriteBatch tiles, ActionCounter level) {
		super(tiles, level);
	}

	public static void resetInstance() {
		instance = null;
	}

	/**
	 * The arguments are used only when no screen exists yet. Later calls return the existing
	 * screen unchanged.
	 */
	public static SolitaireScreen getInstance(SpriteBatch tiles, ActionCounter level) {
		if (instance == null) {
			instance = new SolitaireScreen(tiles, level);
		}

		return instance;
	}

	/**
	 * Places the foundations in one row, each index one step to the right. In portrait they start
	 * two steps in, one step right of where the columns start.
	 */
	private void drawStockRow(int index, CardPile pile, MoveMode move) {
		float offsetX;
		float offsetY;
		if (SolitaireHelper.isPortrait()) {
			offsetX = GameHub.boardWidth + boardWidth + (index+2)*(boardWidth + boardSize.stepX);
			offsetY = GameHub.boardBottomY - boardSize.stepY - GameHub.sizeMultiplier;
		} else {
			float sideSpaceSmall = smallerGap();
			offsetX = GameHub.boardWidth + boardWidth + horizontalOffset(5) + index*(sideSpaceSmall + boardSize.stepX);
			offsetY = GameHub.boardBottomY - boardSize.stepY - sideSpaceSmall;
		}
		pile.placeAll(offsetX, offsetY, move, 0.1F);
	}

	/**
	 * Fans each column downward, with the overlap chosen so the pile fits within maxSpace minus
	 * padding.
	 */
	private void drawFaceUpStack(int index, CardPile pile, MoveMode move) {
		float offsetX;
		float offsetY;
		float maxSpace;
		int padding;
		if (SolitaireHelper.isPortrait()) {
			offsetX = GameHub.boardWidth + boardWidth + (index+1)*(boardWidth + boardSize.stepX);
			offsetY = GameHub.boardBottomY - (boardSize.stepY + GameHub.sizeMultiplier)*2;
			maxSpace = GameHub.screenHeight - 3*boardSize.stepY;
			padding = 3*GameHub.sizeMultiplier;
		} else {
			float sideSpaceSmall = smallerGap();
			offsetX = GameHub.boardWidth + boardWidth + horizontalOffset(5) + index*(sideSpaceSmall + boardSize.stepX);
			offsetY = GameHub.boardBottomY - (boardSize.stepY + boardHeight)*2.0F;
			maxSpace = GameHub.screenHeight - boardSize.stepY;
			padding = GameHub.sizeMultiplier;
		}
		pile.fanDownOverlapEven(offsetX, offsetY, maxSpace - padding, boardSize.halfStepY, move, 0.03F);
	}

	/**
	 * Lays out the sixteen slots as a grid. Portrait uses rows of 8, so index 10 sits in column 2
	 * of row 1. Landscape uses columns of 4 that grow leftwards and downwards, so index 10 uses
	 * multiplier 3 for both x and y.
	 */
	private void drawWasteRow(int index, CardPile pile, MoveMode move) {
		float offsetX;
		float offsetY;
		if (SolitaireHelper.isPortrait()) {
			offsetX = GameHub.boardWidth + boardWidth + (index%8)*(boardWidth + boardSize.stepX);
			offsetY = GameHub.boardTopY + (boardSize.stepY + GameHub.sizeMultiplier)*(index/8) + GameHub.sizeMultiplier;
		} else {
			// The side gap is capped at 1.
			float sideSpaceSmall = 1 < smallerGap() ? 1 : smallerGap();
			float topSpaceSmall = smallerGap();
			offsetX = GameHub.boardHeight - boardWidth - (boardSize.stepX + sideSpaceSmall)*(1 + (index/4));
			offsetY = GameHub.boardBottomY - verticalOffset(3) - (boardSize.stepY + topSpaceSmall)*(1 + index%4);
		}
		pile.placeAll(offsetX, offsetY, move, 0.03F);
	}

	/**
	 * Sets the viewport grid for the current orientation, 8×5 in portrait and 10×4 with a
	 * horizontal scroll in landscape, before the base class rescales.
	 */
	@Override
	public void updateBoardScale(boolean restart) {
		if (SolitaireHelper.isPortrait()) {
			viewportWidth = 8;
			viewportHeight = 5;
		} else {
			viewportWidth = 10;
			viewportHeight = 4;
			scrollX = GameHub.sizeMultiplier;
		}
		super.updateBoardScale(restart);
	}

	/**
	 * Creates the game with this screen's drawing helpers wired in. The sidebar update is left
	 * empty.
	 */
	@Override
	protected void setLevelListener(GameCallback callback) {
		board = new SolitaireGame(level, boardSize, callback) {
			@Override
			public void refreshOverlays() {
				bringOverlaysToFront();
			}

			@Override
			public void updateSideBar() {}

			@Override
			public void layoutPiles(MoveMode mode) {
				for (int i1 = 0; i1 < layout.rowList.size(); i1++) {
					drawStockRow(i1, layout.rowList.get(i1), mode);
				}
				for (int i1 = 0; i1 < layout.columnList.size(); i1++) {
					drawFaceUpStack(i1, layout.columnList.get(i1), mode);
				}
				for (int i1 = 0; i1 < layout.rowSlots.size(); i1++) {
					drawWasteRow(i1, layout.rowSlots.get(i1), mode);
				}
			}
		};
	}
}
