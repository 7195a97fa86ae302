/*
 * Positions the cards of a board whose game logic comes from AbstractCardScreen. layoutPiles
 * places the cards of stateArray one by one in a column of alternating single cards and pairs. It
 * places the tileList and grid cells piles at opposite edges of the top row in portrait, or next
 * to each other in landscape. The side bar is placed over the grid cells pile and shows its card
 * count. getInstance builds the one shared screen, and resetInstance drops it.
 */
package app.cards.screen;

import app.cards.MoveMode;

import app.core2.ActionCounter;
import app.core2.Card;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;

import app.menu.GameScreen;

import ui.GameCallback;

public class CardScreen extends GameScreen {
	
	private static CardScreen instance;
	
	private CardScreen(com.badlogic.gdx.graphics.g2d.SpriteBatch pBatch, ActionCounter actionCounter) {
		super(pBatch, actionCounter);
		// The screen starts out flagged for refresh.
		pendingRefresh = true;
	}
	
	private void placeWastePile(CardPile layout, MoveMode moveMode) {
		float startY;
		float startX;
		
		if (SolitaireHelper.isPortrait()) {
			// Both y formulas in this method equal those of placeStockPile and showSideBar, so the
			// two piles and the side bar share one row. A change to one must be made in all three.
			startY = GameHub.sizeMultiplier + GameHub.boardTopY;
			
			if (SolitaireHelper.isOrientationLeft()) {
				// In portrait the tile list takes the x that the grid cells pile uses in the other
				// orientation, so the two piles sit on opposite sides.
				startX = GameHub.boardHeight - this.boardWidth - boardSize.stepX;
			}
			else {
				startX = GameHub.boardWidth + boardWidth;
			}
		}
		else {
			// Example: with boardTopY 100, boardRightX 600 and stepY 40, the row sits at 100 +
			// (600 - 40) / 2 = 380.
			startY = GameHub.boardTopY + (GameHub.boardRightX - boardSize.stepY) / 2f;

			if (!SolitaireHelper.isOrientationLeft()) {
				// In landscape the tile list sits on the same side as the grid cells pile, one
				// stepX plus one boardWidth further in.
				startX = GameHub.boardHeight - boardWidth - (boardSize.stepX * 2) - boardWidth;
			}
			else {
				startX = GameHub.boardWidth + boardWidth + boardSize.stepX + boardWidth;
			}
		}

		layout.placeAll(startX, startY, moveMode, 0.03f);
	}
	
	private void placeStockPile(CardPile layout, MoveMode moveMode) {
		float startY;
		float startX;
		
		if (SolitaireHelper.isPortrait()) {
			startY = GameHub.sizeMultiplier + GameHub.boardTopY;
		}
		else {
			startY = GameHub.boardTopY + (GameHub.boardRightX - boardSize.stepY) / 2f;
		}
		
		// Left-handed play puts the grid cells pile at GameHub.boardWidth + boardWidth. Otherwise
		// it sits one boardWidth and one stepX in from GameHub.boardHeight.
		if (SolitaireHelper.isOrientationLeft()) {
			startX = GameHub.boardWidth + boardWidth;
		}
		else {
			startX = GameHub.boardHeight - boardWidth - boardSize.stepX;
		}

		layout.placeAll(startX, startY, moveMode, 0.03f);
	}
	
	/**
	 * Places the tableau as a column: a centred card, then two cards side by side, repeating.
	 */
	private void placeTableau(Card[] stateArray, MoveMode moveMode) {
		// Pairs occupy centerX - stepX and centerX, and singles occupy centerX - stepX / 2. With
		// stepX 100 and centerX 500, a single sits at 450 and a pair at 400 and 500.
		float centerX = GameHub.screenWidth / 2f;
		
		float tableauHeight;
		
		if (SolitaireHelper.isPortrait()) {
			// Portrait reserves three card heights and two steps, and landscape reserves two
			// heights and one step.
			tableauHeight = (GameHub.boardRightX - (boardSize.stepY * 2)) - (boardHeight * 3);
		}
		else {
			tableauHeight = (GameHub.boardRightX - (boardSize.stepY)) - (boardHeight * 2);
		}
		
		// Rows step down by one tenth of the available height, so the last position at offset * 10
		// ends at the bottom of that height.
		float offset = tableauHeight / 10;
		
		// Each index keeps a fixed place no matter how many cards remain. Every three indices give
		// a single card on one row and a pair on the next, so rows advance by one offset each.
		for (int i = 0; i < stateArray.length; i++) {
			Card cardAt = stateArray[i];
			if (cardAt == null) {
				// Positions already played hold null and are not drawn.
				continue;
			}
			
			float startX;
			float startY;
			
			// Every y starts from boardBottomY - boardHeight - stepY and drops by offset times the
			// row. With offset 30, index 10 sits 7 * 30 = 210 below index 0.
			if (i == 0) { 
				startX = centerX - boardSize.stepX / 2f;
				startY = GameHub.boardBottomY - boardHeight - boardSize.stepY;
			}
			else if (i == 1) {
				startX = centerX - boardSize.stepX;
				startY = GameHub.boardBottomY - boardHeight - boardSize.stepY - (offset * 1);
			}
			else if (i == 2) {
				startX = centerX;
				startY = GameHub.boardBottomY - boardHeight - boardSize.stepY - (offset * 1);
			}
			else if (i == 3) {
				startX = centerX - boardSize.stepX / 2f;
				startY = GameHub.boardBottomY - boardHeight - boardSize.stepY - (offset * 2);
			}
			else if (i == 4) {
				startX = centerX - boardSize.stepX;
				startY = GameHub.boardBottomY - boardHeight - boardSize.stepY - (offset * 3);
			}
			else if (i == 5) {
				startX = centerX;
				startY = GameHub.boardBottomY - boardHeight - boardSize.stepY - (offset * 3);
			}
			else if (i == 6) {
				startX = centerX - boardSize.stepX / 2f;
				startY = GameHub.boardBottomY - boardHeight - boardSize.stepY - (offset * 4);
			}
			else if (i == 7) {
				startX = centerX - boardSize.stepX;
				startY = GameHub.boardBottomY - boardHeight - boardSize.stepY - (offset * 5);
			}
			else if (i == 8) {
				startX = centerX;
				startY = GameHub.boardBottomY - boardHeight - boardSize.stepY - (offset * 5);
			}
			else if (i == 9) {
				startX = centerX - boardSize.stepX / 2f;
				startY = GameHub.boardBottomY - boardHeight - boardSize.stepY - (offset * 6);
			}
			else if (i == 10) {
				startX = centerX - boardSize.stepX;
				startY = GameHub.boardBottomY - boardHeight - boardSize.stepY - (offset * 7);
			}
			else if (i == 11) {
				startX = centerX;
				startY = GameHub.boardBottomY - boardHeight - boardSize.stepY - (offset * 7);
			}
			else if (i == 12) {
				startX = centerX - boardSize.stepX / 2f;
				startY = GameHub.boardBottomY - boardHeight - boardSize.stepY - (offset * 8);
			}
			else if (i == 13) {
				startX = centerX - boardSize.stepX;
				startY = GameHub.boardBottomY - boardHeight - boardSize.stepY - (offset * 9);
			}
			else if (i == 14) {
				startX = centerX;
				startY = GameHub.boardBottomY - boardHeight - boardSize.stepY - (offset * 9);
			}
			
			else {
				startX = centerX - boardSize.stepX / 2f;
				startY = GameHub.boardBottomY - boardHeight - boardSize.stepY - (offset * 10);
			}
			
			cardAt.moveWithMode(startX, startY, moveMode, 0.05f);
		}
	}
	
	/**
	 * Resets the table screen instance.
	 */
	public static void resetInstance() {
		instance = null;
	}
	
	public static CardScreen getInstance(com.badlogic.gdx.graphics.g2d.SpriteBatch pBatch, ActionCounter actionCounter) {
		// The arguments only take effect on the first call after reset. Later calls return the
		// existing screen unchanged.
		if (instance == null) {
			instance = new CardScreen(pBatch, actionCounter);
		}

		return instance;
	}
	
	@Override
	public void fitBoard() {
		positionHorizontal(7);
	}

	@Override
	protected void showSideBar() {
		if (SolitaireHelper.isPortrait()) {
			// These y values must stay equal to placeStockPile's, or the bar drifts off the pile
			// it labels.
			barY = GameHub.sizeMultiplier + GameHub.boardTopY; 
		}
		else {
			barY = GameHub.boardTopY + (GameHub.boardRightX - boardSize.stepY) / 2f;
		}
			
		// These coordinates match placeStockPile, so the side bar sits over the grid cells pile.
		if (SolitaireHelper.isOrientationLeft()) {
			barX = GameHub.boardWidth + boardWidth;
		}
		else {
			barX = GameHub.boardHeight - boardWidth - boardSize.stepX;
		}

		super.showSideBar();
	}
	
	@Override
	public void updateBoardScale(boolean initialLoad) {
		if (SolitaireHelper.isPortrait()) {
			// Portrait fits three slots across, landscape eight.
			viewportWidth = 3;
		}
		else {
			viewportWidth = 8;
		}

		viewportHeight = 4;
		// The viewport sizes must be set before the superclass applies them.
		super.updateBoardScale(initialLoad);
	}
	
	@Override
	protected void setLevelListener(GameCallback levelListener) {
		// The anonymous board binds status, placement and refresh to this screen instance.
		board = new AbstractCardScreen(level, boardSize, levelListener) {
			@Override
			public void updateSideBar() {				
				// The side bar is hidden once the grid cells pile is empty, and otherwise shows
				// its card count.
				boolean gridCellsVisible = layout.gridCells.size() != 0;

				CardScreen.this.setSideBarVisible(gridCellsVisible);
				CardScreen.this.setSideBarText(String.valueOf(layout.gridCells.size()));
			}

			@Override
			public void layoutPiles(MoveMode moveMode) {				
				// Every layout call repositions every card: the tableau first, then tileList and
				// gridCells.
				CardScreen.this.placeTableau(layout.stateArray, moveMode);
				CardScreen.this.placeWastePile(layout.tileList, moveMode);
				CardScreen.this.placeStockPile(layout.gridCells, moveMode);
			}

			@Override
			public void refreshOverlays() {
				CardScreen.this.bringOverlaysToFront();
			}
		};
	}
}
