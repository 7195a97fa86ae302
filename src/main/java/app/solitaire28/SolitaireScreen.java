/*
 * Places and scales the board for the 28-slot game and creates its rules object. setLevelListener
 * builds an anonymous SolitaireGame whose updateSideBar and layoutPiles call back into this
 * screen, so the game's layout requests land in layoutTableau, layoutFoundation and layoutStock.
 * Positions come from GameHub board bounds and boardSize steps, with a portrait branch and a
 * landscape branch. The side bar is placed at the stock's position and shows the stock count.
 * getInstance keeps one shared screen until resetInstance clears it.
 */
package app.solitaire28;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import app.cards.MoveMode;

import app.core2.ActionCounter;
import app.core2.Card;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;

import app.menu.GameScreen;

import ui.GameCallback;

public class SolitaireScreen extends GameScreen {

	/**
	 * Shared by getInstance; the arguments matter only on the call that creates it.
	 */
	private static SolitaireScreen instance;
	
	/**
	 * The next getInstance call then builds a new screen from its own arguments.
	 */
	public static void resetInstance() {
		instance = null;
	}

	public static SolitaireScreen getInstance(SpriteBatch g2dBatch, ActionCounter level) {
		if (instance == null) {
			instance = new SolitaireScreen(g2dBatch, level);
		}
		
		return instance;
	}

	protected SolitaireScreen(SpriteBatch g2dBatch, ActionCounter level) {
		super(g2dBatch, level);
		pendingRefresh = true;
	}

	@Override
	public void fitBoard() {
		positionHorizontal(3);
	}

	/**
	 * Places the foundation left of the centre offset, at a distance of the screen's boardWidth
	 * plus one stepX. Its height matches the stock's: portrait adds GameHub.sizeMultiplier to
	 * boardTopY, and landscape adds the screen's boardHeight instead.
	 */
	protected void layoutFoundation(CardPile foundation, MoveMode mode) {
		float barYAdj;

		if (SolitaireHelper.isPortrait()) {
			barYAdj = GameHub.sizeMultiplier;
			barYAdj += GameHub.boardTopY;
		} else {
			barYAdj = boardHeight + GameHub.boardTopY;
		}

		float barXAdj = GameHub.boardWidth + GameHub.boardLeftX / 2f - boardWidth - boardSize.stepX;
		foundation.placeAll(barXAdj, barYAdj, mode, 0.05f);
	}

	protected void layoutStock(CardPile stock, MoveMode mode) {
		float barYAdj;

		if (SolitaireHelper.isPortrait()) {
			barYAdj = GameHub.sizeMultiplier;
			barYAdj += GameHub.boardTopY;
		} else {
			barYAdj = boardHeight + GameHub.boardTopY;
		}

		// Mirrors the foundation: the stock sits boardWidth to the right of the centre offset,
		// with no extra stepX. showSideBar uses the same point.
		float barXAdj = GameHub.boardWidth + GameHub.boardLeftX / 2f + boardWidth;
		stock.placeAll(barXAdj, barYAdj, mode, 0.05f);
	}

	/**
	 * Moves each non-null slot to a fixed spot and skips null slots, which are cleared when a card
	 * goes to the foundation. The row offset sgnYAdj is multiplied by 0, 1, 2 or 3 for slots 0-2,
	 * 3-8, 9-17 and 18-27.
	 */
	protected void layoutTableau(Card[] tableau, MoveMode mode) {
		float cardXAdj, cardYAdj;

		float baseColXAdj = GameHub.boardWidth + GameHub.boardLeftX / 2f;

		float rowYAdj = 0;
		float sgnYAdj = 0;

		for (int i = 0; i < tableau.length; i++) {
			Card card = tableau[i];
			if (card == null) {
				continue;
			}

			// rowYAdj and sgnYAdj depend only on orientation, so every card in a pass gets the
			// same values. In portrait sgnYAdj is half a stepY, so slot 10 in the third row ends
			// up two stepY below rowYAdj.
			if (SolitaireHelper.isPortrait()) {
				rowYAdj = GameHub.boardBottomY - GameHub.sizeMultiplier - boardSize.stepY * 2 - boardSize.stepY;
				sgnYAdj = boardSize.stepY / 2f;
			} else {
				rowYAdj = GameHub.boardBottomY - this.boardHeight;
				sgnYAdj = (GameHub.boardRightX - boardSize.stepY * 2 - this.boardHeight * 3f) / 3f;
			}

			// The stepX offsets place each covering pair half a step on either side of the card it
			// covers. For example, slot 0 at -3.5 lies between slot 3 at -4 and slot 4 at -3, the
			// same pair isExposed checks.
			if (i == 0) {
				cardXAdj = baseColXAdj - boardSize.stepX * 3.5f;
				cardYAdj = rowYAdj - boardSize.stepY;
			} else if (i == 1) {
				cardXAdj = baseColXAdj - boardSize.stepX * 0.5f;
				cardYAdj = rowYAdj - boardSize.stepY;
			} else if (i == 2) {
				cardXAdj = baseColXAdj + boardSize.stepX * 2.5f;
				cardYAdj = rowYAdj - boardSize.stepY;
			} else if (i == 3) {
				cardXAdj = baseColXAdj - boardSize.stepX * 4.0f;
				cardYAdj = rowYAdj - boardSize.stepY;
				cardYAdj -= sgnYAdj;
			} else if (i == 4) {
				cardXAdj = baseColXAdj - boardSize.stepX * 3.0f;
				cardYAdj = rowYAdj - boardSize.stepY;
				cardYAdj -= sgnYAdj;
			} else if (i == 5) {
				cardXAdj = baseColXAdj - boardSize.stepX * 1.0f;
				cardYAdj = rowYAdj - boardSize.stepY;
				cardYAdj -= sgnYAdj;
			} else if (i == 6) {
				cardXAdj = baseColXAdj;
				cardYAdj = rowYAdj - boardSize.stepY;
				cardYAdj -= sgnYAdj;
			} else if (i == 7) {
				cardXAdj = baseColXAdj + boardSize.stepX * 2;
				cardYAdj = rowYAdj - boardSize.stepY;
				cardYAdj -= sgnYAdj;
			} else if (i == 8) {
				cardXAdj = baseColXAdj + boardSize.stepX * 3;
				cardYAdj = rowYAdj - boardSize.stepY;
				cardYAdj -= sgnYAdj;
			} else if (i == 9) {
				cardXAdj = baseColXAdj - boardSize.stepX * 4.5f;
				cardYAdj = rowYAdj - boardSize.stepY;
				cardYAdj -= sgnYAdj * 2;
			} else if (i == 10) {
				cardXAdj = baseColXAdj - boardSize.stepX * 3.5f;
				cardYAdj = rowYAdj - boardSize.stepY;
				cardYAdj -= sgnYAdj * 2;
			} else if (i == 11) {
				cardXAdj = baseColXAdj - boardSize.stepX * 2.5f;
				cardYAdj = rowYAdj - boardSize.stepY;
				cardYAdj -= sgnYAdj * 2;
			} else if (i == 12) {
				cardXAdj = baseColXAdj - boardSize.stepX * 1.5f;
				cardYAdj = rowYAdj - boardSize.stepY;
				cardYAdj -= sgnYAdj * 2;
			} else if (i == 13) {
				cardXAdj = baseColXAdj - boardSize.stepX * 0.5f;
				cardYAdj = rowYAdj - boardSize.stepY;
				cardYAdj -= sgnYAdj * 2;
			} else if (i == 14) {
				cardXAdj = baseColXAdj + boardSize.stepX * 0.5f;
				cardYAdj = rowYAdj - boardSize.stepY;
				cardYAdj -= sgnYAdj * 2;
			} else if (i == 15) {
				cardXAdj = baseColXAdj + boardSize.stepX * 1.5f;
				cardYAdj = rowYAdj - boardSize.stepY;
				cardYAdj -= sgnYAdj * 2;
			} else if (i == 16) {
				cardXAdj = baseColXAdj + boardSize.stepX * 2.5f;
				cardYAdj = rowYAdj - boardSize.stepY;
				cardYAdj -= sgnYAdj * 2;
			} else if (i == 17) {
				cardXAdj = baseColXAdj + boardSize.stepX * 3.5f;
				cardYAdj = rowYAdj - boardSize.stepY;
				cardYAdj -= sgnYAdj * 2;
			} else if (i == 18) {
				cardXAdj = baseColXAdj - boardSize.stepX * 5;
				cardYAdj = rowYAdj - boardSize.stepY;
				cardYAdj -= sgnYAdj * 3;
			} else if (i == 19) {
				cardXAdj = baseColXAdj - boardSize.stepX * 4;
				cardYAdj = rowYAdj - boardSize.stepY;
				cardYAdj -= sgnYAdj * 3;
			} else if (i == 20) {
				cardXAdj = baseColXAdj - boardSize.stepX * 3;
				cardYAdj = rowYAdj - boardSize.stepY;
				cardYAdj -= sgnYAdj * 3;
			} else if (i == 21) {
				cardXAdj = baseColXAdj - boardSize.stepX * 2;
				cardYAdj = rowYAdj - boardSize.stepY;
				cardYAdj -= sgnYAdj * 3;
			} else if (i == 22) {
				cardXAdj = baseColXAdj - boardSize.stepX * 1;
				cardYAdj = rowYAdj - boardSize.stepY;
				cardYAdj -= sgnYAdj * 3;
			} else if (i == 23) {
				cardXAdj = baseColXAdj;
				cardYAdj = rowYAdj - boardSize.stepY;
				cardYAdj -= sgnYAdj * 3;
			} else if (i == 24) {
				cardXAdj = baseColXAdj + boardSize.stepX * 1;
				cardYAdj = rowYAdj - boardSize.stepY;
				cardYAdj -= sgnYAdj * 3;
			} else if (i == 25) {
				cardXAdj = baseColXAdj + boardSize.stepX * 2;
				cardYAdj = rowYAdj - boardSize.stepY;
				cardYAdj -= sgnYAdj * 3;
			} else if (i == 26) {
				cardXAdj = baseColXAdj + boardSize.stepX * 3;
				cardYAdj = rowYAdj - boardSize.stepY;
				cardYAdj -= sgnYAdj * 3;
			} else {
				cardXAdj = baseColXAdj + boardSize.stepX * 4;
				cardYAdj = rowYAdj - boardSize.stepY;
				cardYAdj -= sgnYAdj * 3;
			}

			card.moveWithMode(cardXAdj, cardYAdj, mode, 0.05f);
		}
	}

	@Override
	protected void setLevelListener(GameCallback listener) {
		// The anonymous game sends its display hooks to this screen's layout and side-bar methods.
		board = new SolitaireGame(level, boardSize, listener) {

			@Override
			public void refreshOverlays() {
				bringOverlaysToFront();
			}

			@Override
			public void updateSideBar() {
				// The stock-count label is hidden once the stock is empty.
				setSideBarVisible(layout.gridCells.size() != 0);
				setSideBarText(String.valueOf(layout.gridCells.size()));
			}
			
			@Override
			public void layoutPiles(MoveMode moveMode) {
				// Tableau, foundation and then stock are placed, all with the move mode the game
				// passes in.
				layoutTableau(layout.stateArray, moveMode);
				layoutFoundation(layout.tileList, moveMode);
				layoutStock(layout.gridCells, moveMode);
			}
		};
	}

	@Override
	protected void showSideBar() {
		// Uses the same point as layoutStock, so the count label sits on the stock.
		if (SolitaireHelper.isPortrait()) {
			barY = GameHub.sizeMultiplier;
			barY += GameHub.boardTopY;
		} else {
			barY = boardHeight + GameHub.boardTopY;
		}
		barX = GameHub.boardWidth + GameHub.boardLeftX / 2f + boardWidth;

		super.showSideBar();
	}

	@Override
	public void updateBoardScale(boolean animated) {
		// Portrait uses a 10 by 5 viewport. Landscape uses a flatter 10 by 3 viewport and scrolls
		// down by the top panel height plus two sizeMultiplier, and the base class then applies
		// the scale.
		if (SolitaireHelper.isPortrait()) {
			viewportWidth = 10;
			viewportHeight = 5;
		} else {
			viewportWidth = 10;
			viewportHeight = 3;

			scrollY = GameHub.topPanelHeight + GameHub.sizeMultiplier * 2;
		}

		super.updateBoardScale(animated);
	}

}
