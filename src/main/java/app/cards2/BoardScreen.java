package app.cards2;

import androidx.annotation.NonNull;

import app.cards.MoveMode;

import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;

import app.menu.GameScreen;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import ui.GameCallback;

public class BoardScreen extends GameScreen {

	// Variable to hold game instance
	private static BoardScreen instance;


	// Constructor
	
	private BoardScreen(@NonNull SpriteBatch graphics,@NonNull ActionCounter session) {
		super(graphics, session);		
	}

	// Singleton access
	
	public static void resetInstance() {
		instance = null;
	}
	
	/**
	 * Once an instance exists, later arguments are ignored; call resetInstance first to build one
	 * with a new graphics or session.
	 */
	public static BoardScreen getInstance(
			@NonNull SpriteBatch graphics,
			@NonNull ActionCounter session) {
		
		// Create new instance if none exists
		if (instance == null) {
			instance = new BoardScreen(graphics, session); 
		}
		
		return instance;				
	}

	// Overrides

	@Override
	protected void resetPassIndex() {
		board.showAllCards();
	}

	@Override
	public void fitBoard() {
		positionHorizontal(0);
	}
	
	@Override
	public void updateBoardScale(boolean force) {
		// Sets the viewport size in columns and rows before the superclass applies the scale.
		if(SolitaireHelper.isPortrait()) {
			// Use four columns
			viewportWidth = 4;
		} else {
			// Use six columns
			viewportWidth = 6;
		}
			
		// Use four rows
		viewportHeight = 4;
		
		super.updateBoardScale(force);						
	}

	// Implementation

	private void layoutCard(
			int index,
			@NonNull CardPile pile,
			@NonNull MoveMode moveMode) {
		
		// Get padding
		float padding = smallerGap();
		float cardX, cardY;
		
		// Grid column is index % 4 and row is index / 4. For index 6 that gives column 2 and row
		// 1, so cardY = boardBottomY - padY - 2 * (stepY + padding).
		if (SolitaireHelper.isPortrait()) {			
			float padY = verticalOffset(3);
			// Portrait layout: four piles per row
			cardX =  GameHub.boardWidth + boardWidth + (index % 4) * (boardSize.stepX + padding);
			cardY =  GameHub.boardBottomY - padY - (index / 4 + 1) * (boardSize.stepY + padding);
			
		} else {
			// Landscape layout: four piles per row
			cardX = GameHub.boardWidth 
					+ (GameHub.boardLeftX / 2f - boardSize.stepX * 2 - padding) 
					+ (index % 4) * (boardSize.stepX + padding);
			cardY =  GameHub.boardBottomY - (index / 4 + 1) * (boardSize.stepY + boardHeight);
		}		
		
		pile.placeAll(cardX, cardY, moveMode, 0.03f);
	}

	@Override
	protected void setLevelListener(GameCallback listener) {
		// Create new level listener
		board = new CardGameScreen(level, boardSize, listener) {
			
			@Override
			public void refreshOverlays() {
				// Bring overlays to front
				BoardScreen.this.bringOverlaysToFront();		
			}

			@Override
			public void onBoardChanged() {}

			@Override
			public void layoutPiles(MoveMode moveMode) {
				// Layout cards in piles
				for (int i = 0; i < layout.columnList.size(); i++) {					
					// Piles are placed by list index, so each pile's screen position follows its
					// grid position.
					BoardScreen.this.layoutCard(i, layout.columnList.get(i), moveMode);									
				}				
			}			
		};		
	}	
}
