/*
 * Positions the piles of an eight-tableau, eight-foundation solitaire board on screen and supplies
 * that board for this screen. One cached screen instance is created lazily by getInstance and
 * dropped by resetInstance. setLevelListener builds an anonymous AbstractSolitaireGame whose
 * layoutPiles calls layoutFoundations and then layoutTableau for each pile index, so both helpers
 * read this screen's boardSize, boardWidth and boardHeight. Each helper splits indices 0-3 and 4-7
 * into two columns and uses n % 4 as the row.
 */
package solitaire19;

import app.cards.MoveMode;

import app.core2.Card;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;
import app.core2.ActionCounter;

import app.menu.GameScreen;

import ui.GameCallback;

public class SolitaireScreen extends GameScreen {
	// SINGLETON
	private static SolitaireScreen instance;

	// PRIVATE CONSTRUCTOR
	private SolitaireScreen(com.badlogic.gdx.graphics.g2d.SpriteBatch theBatch,
			ActionCounter actionCounter) {
		super(theBatch, actionCounter);
	}

	/*********
	 * RESET GAME
	 *********/
	public static void resetInstance() {
		// Prepare for new instance.
		instance = null;
	}

	public static SolitaireScreen getInstance(
			com.badlogic.gdx.graphics.g2d.SpriteBatch theBatch,
			ActionCounter actionCounter) {
		// Once an instance exists its arguments are ignored, so a new batch or counter only takes
		// effect after resetInstance.
		if (instance == null) {
			instance = new SolitaireScreen(theBatch, actionCounter);
		}
		return instance;
	}

	/****
	 * POSITION GAME ELEMENTS
	 ****/
	// Foundations in two columns of four.
	private void layoutFoundations(int n, CardPile p, MoveMode mode) {
		// Foundation card location.
		float f_x;
		float f_y;
		if (SolitaireHelper.isPortrait()) {
			// dz shares what is left of boardRightX after four card steps into five equal gaps,
			// one before, between and after the rows; with boardRightX 10 and stepY 2, dz is 0.4
			// and row 1 sits at boardBottomY - 0.4 - 2 - 2.4.
			float dz = (GameHub.boardRightX - 4 * boardSize.stepY) / 5.0f;
			f_y = GameHub.boardBottomY - dz - boardSize.stepY
					- (n % 4) * (boardSize.stepY + dz);
			// Indices 0-3 sit on one side of the same vertical line and 4-7 on the other, each
			// offset by half of sizeMultiplier.
			if (n < 4)
				f_x = GameHub.boardWidth + GameHub.boardLeftX / 2.0f
						- GameHub.sizeMultiplier / 2.0f - boardSize.stepX;
			else
				f_x = GameHub.boardWidth + GameHub.boardLeftX / 2.0f
						+ GameHub.sizeMultiplier / 2.0f;
		} else {
			f_y = GameHub.boardBottomY - boardHeight - boardSize.stepY
					- (n % 4) * (boardSize.stepY + boardHeight);
			if (n < 4)
				f_x = GameHub.boardWidth + boardWidth + 3
						* (boardSize.stepX + boardWidth);
			else
				f_x = GameHub.boardWidth + boardWidth + 5
						* (boardSize.stepX + boardWidth);
		}
		p.placeAll(f_x, f_y, mode, 0.05f);
	}

	// Tableaus in two columns of four, top card fanned sideways.
	private void layoutTableau(int n, CardPile p, MoveMode mode) {
		// Tableau card location.
		float x_s;
		float y_s;
		float x_d;
		if (SolitaireHelper.isPortrait()) {
			x_s = boardSize.stepX / 3.0f;
			float dz = (GameHub.boardRightX - 4 * boardSize.stepY) / 5.0f;
			y_s = GameHub.boardBottomY - dz - boardSize.stepY
					- (n % 4) * (boardSize.stepY + dz);
			if (n < 4)
				x_d = GameHub.boardWidth + boardWidth;
			else
				x_d = GameHub.boardHeight - boardWidth - boardSize.stepX;
		} else {
			x_s = 2.0f * boardSize.stepX / 3.0f;
			y_s = GameHub.boardBottomY - boardHeight - boardSize.stepY
					- (n % 4) * (boardSize.stepY + boardHeight);
			if (n < 4)
				x_d = GameHub.boardWidth + 4 * GameHub.sizeMultiplier + x_s;
			else
				x_d = GameHub.boardHeight - 4 * GameHub.sizeMultiplier
						- boardSize.stepX - x_s;
		}

		// With more than two cards, all but the top card stack at x_d and the top card is shifted
		// by x_s, to the right for piles 0-3 and to the left for piles 4-7; smaller piles are
		// placed as one stack.
		if (p.size() > 2) {
			// All cards except the top card are moved to default position.
			new CardPile(p.subPile(0, p.size() - 1)).placeAll(x_d, y_s, mode,
					0.05f);

			// The top most card is positioned.
			Card x = p.getTop();
			if (x != null && !x.isEmpty()) {
				if (n < 4)
					x.moveWithMode(x_d + x_s, y_s, mode, 0.05f);
				else
					x.moveWithMode(x_d - x_s, y_s, mode, 0.05f);
			}
		} else {
			// Single topmost card. Move it normally.
			p.placeAll(x_d, y_s, mode, 0.05f);
		}
	}

	@Override
	public void updateBoardScale(boolean isExitTransition) {
		// Portrait uses a viewport 5 wide and landscape 9, both 4 high, set before the base class
		// recomputes the scale.
		if (SolitaireHelper.isPortrait())
			viewportWidth = 5;
		else
			viewportWidth = 9;

		viewportHeight = 4;
		super.updateBoardScale(isExitTransition);
	}

	/***********
	 * INSTANTIATE NEW BOARD CLASS
	 ***********/
	// 8 Tableaus and 8 Foundations.
	@Override
	protected void setLevelListener(GameCallback gameCallback) {
		// The anonymous board forwards overlay refreshes to this screen and does nothing on board
		// changes.
		board = new AbstractSolitaireGame(level, boardSize, gameCallback) {

			@Override
			public void refreshOverlays() {
				SolitaireScreen.this.bringOverlaysToFront();
			}

			@Override
			public void onBoardChanged() {
			}

			@Override
			public void layoutPiles(MoveMode mode) {
				// Place the foundations.
				for (int n = 0; n < layout.rowList.size(); n++) {
					// Foundations are placed before tableaus on every layout pass.
					SolitaireScreen.this.layoutFoundations(n,
							layout.rowList.get(n), mode);
				}

				// Place the tableaus.
				for (int n = 0; n < layout.columnList.size(); n++) {
					SolitaireScreen.this.layoutTableau(n,
							layout.columnList.get(n), mode);
				}
			}
		};
	}
}
