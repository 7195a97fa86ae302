/*
 * Lays out a solitaire board as one fanned pile for each entry of columnList, placed left to right
 * by list index. The screen keeps one instance until resetInstance clears it. The viewport is 7
 * columns wide in portrait and 9 in landscape, and 4 high in both.
 */
package calvenex;

import app.cards.MoveMode;

import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;

import app.menu.GameScreen;

import ui.GameCallback;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class CalvenexScreen extends GameScreen {

	private static CalvenexScreen instance;

	private CalvenexScreen(SpriteBatch graphic, ActionCounter counter) {
		super(graphic, counter);
	}

	public static void resetInstance() {
		instance = null;
	}

	public static CalvenexScreen getInstance(SpriteBatch graphic, ActionCounter counter) {
		if (instance == null)
			instance = new CalvenexScreen(graphic, counter);
		return instance;
	}

	/**
	 * Every pile starts at the same height. In portrait, x steps by stepX + boardWidth. In
	 * landscape, x steps by stepX + smallerGap() after an extra horizontalOffset(6), stepX and
	 * boardWidth.
	 */
	private void renderPile(int i, CardPile target, MoveMode mode) {
		float pilePositionX = 0;
		float pilePositionY = 0;
		if (SolitaireHelper.isPortrait()) {
			pilePositionX = GameHub.boardWidth + boardWidth + i * (boardSize.stepX + boardWidth);
			pilePositionY = GameHub.boardBottomY - boardSize.stepY - GameHub.sizeMultiplier;
		} else {
			var horizontalOffset = boardWidth + horizontalOffset(6) + i * (boardSize.stepX + smallerGap())
					+ boardSize.stepX + boardWidth;
			pilePositionY = GameHub.boardBottomY - boardSize.stepY - GameHub.sizeMultiplier;
			pilePositionX = GameHub.boardWidth + horizontalOffset;
		}
		target.fanDownOverlapEven(pilePositionX, pilePositionY, GameHub.boardRightX, boardSize.halfStepY, mode, .016f);
	}

	@Override
	public void fitBoard() {
		positionHorizontalOffset(0, horizontalOffset(6) / 2.0f);
	}

	@Override
	public void updateBoardScale(boolean delay) {
		if (SolitaireHelper.isPortrait())
			viewportWidth = 7;
		else
			viewportWidth = 9;
		viewportHeight = 4;
		super.updateBoardScale(delay);
	}

	@Override
	protected void setLevelListener(GameCallback listener) {
		// The game here is an AbstractSolitaireGame whose onBoardReady does nothing and whose
		// layoutPiles renders each column in turn.
		board = new AbstractSolitaireGame(level, boardSize, listener) {

			@Override
			public void onBoardReady() {
			}

			@Override
			public void refreshOverlays() {
				bringOverlaysToFront();
			}

			@Override
			public void layoutPiles(MoveMode mode) {
				for (var i = 0; i < layout.columnList.size(); i++) {
					renderPile(i, layout.columnList.get(i), mode);
				}
			}

		};
	}

}
