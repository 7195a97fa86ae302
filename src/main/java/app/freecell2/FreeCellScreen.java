/*
 * Ties a FreeCellGame to the inherited SolitaireScreen layout. setLevelListener builds the board
 * as an anonymous subclass. Its layoutPiles hands the slot array, the foundation pile and the
 * stock to the inherited layoutTableau, layoutFoundation and layoutStock, and its onBoardChanged
 * drives the side-bar counter.
 */
package app.freecell2;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import app.cards.MoveMode;

import app.core2.ActionCounter;

import ui.GameCallback;

/**
 * Screen for FreeCellGame: the 28 slots stand in the same four rows as the closed variant's
 * screen (app.solitaire28.SolitaireScreen), with the foundation and the stock below them, so it
 * places them with that screen's layout. Holds one shared screen; getInstance ignores its arguments
 * while an instance exists, so resetInstance must run before building one for another batch or level.
 */
public class FreeCellScreen extends app.solitaire28.SolitaireScreen {

	private static FreeCellScreen instance;
	
	public static void resetInstance() {
		instance = null;
	}

	public static FreeCellScreen getInstance(SpriteBatch g2dBatch, ActionCounter level) {
		if (instance == null) {
			instance = new FreeCellScreen(g2dBatch, level);
		}
		
		return instance;
	}

	private FreeCellScreen(SpriteBatch g2dBatch, ActionCounter level) {
		super(g2dBatch, level);
	}

	@Override
	protected void setLevelListener(GameCallback listener) {
		// Each call replaces board with a new game bound to the listener passed in.
		board = new FreeCellGame(level, boardSize, listener) {

			@Override
			public void refreshOverlays() {
				bringOverlaysToFront();
			}

			@Override
			public void onBoardChanged() {
				// The counter shows how many cards are left in the stock and is hidden when the
				// stock is empty.
				setSideBarVisible(layout.gridCells.size() != 0);
				setSideBarText(String.valueOf(layout.gridCells.size()));
			}
			
			@Override
			public void layoutPiles(MoveMode moveMode) {
				layoutTableau(layout.stateArray, moveMode);
				layoutFoundation(layout.tileList, moveMode);
				layoutStock(layout.gridCells, moveMode);
			}
		};
	}
}
