/*
 * Places the piles of the solitaire table for portrait or landscape and for left or right
 * orientation. getInstance builds a single instance on first use. setLevelListener creates the
 * board, whose layoutPiles calls the draw methods for foundations, tableau columns, stock, waste
 * and reserve. Each draw method derives a start position from GameHub values and the screen's
 * board sizes, while updateBoardScale sets the viewport grid and the scrollX that portrait-right
 * positions add.
 */
package app.solitaire6;

import app.cards.MoveMode;

import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;

import app.menu.GameScreen;

import ui.GameCallback;

/**
 * Positions every pile for portrait or landscape and for left or right orientation. X positions
 * count in slots of boardWidth + stepX, starting at GameHub.boardWidth + boardWidth.
 */
public class CalvenexTable  extends GameScreen {

	/**
	 * Built on the first getInstance call; later calls return it and ignore their arguments until
	 * resetInstance clears it.
	 */
	private static CalvenexTable instance;

	private CalvenexTable(com.badlogic.gdx.graphics.g2d.SpriteBatch atlas, ActionCounter ac) {
		super(atlas, ac);
		pendingRefresh = true;
	}

	public static void resetInstance() {
		instance = null;
	}
	
	public static CalvenexTable getInstance(com.badlogic.gdx.graphics.g2d.SpriteBatch atlas, ActionCounter ac) {
	    if (instance == null) {
	        instance = new CalvenexTable(atlas, ac);
	    }
	    return instance;
	}
	
	/**
	 * In portrait the reserve shares the foundations' y and fans out to GameHub.boardRightX. In
	 * landscape it sits four slots from the shared start: with GameHub.boardWidth 5, boardWidth 10
	 * and stepX 2, that gives 15 + 4·12 = 63.
	 */
	private void drawReserve(CardPile pile, MoveMode mode) {
		if (SolitaireHelper.isPortrait()) {
			final float pileX = SolitaireHelper.isOrientationLeft() 
			    ? GameHub.boardHeight - boardWidth - boardSize.stepX 
			    : GameHub.boardWidth + boardWidth;

			final float pileY = GameHub.boardBottomY - boardSize.stepY - GameHub.sizeMultiplier;
			
			pile.fanDownOverlapEven(pileX, pileY, GameHub.boardRightX, boardSize.halfStepY, mode, 0.03f);
		} else {
			// The vertical shift uses smallerGap() but never more than sizeMultiplier, and the
			// fan length loses twice that amount.
			final float offset = Math.min(smallerGap(), GameHub.sizeMultiplier);
			// Both orientations share the same start position
			final float startX = SolitaireHelper.isOrientationLeft() 
			    ? GameHub.boardWidth + boardWidth 
			    : GameHub.boardWidth + boardWidth;
			
			final float spacing = (boardWidth + boardSize.stepX) * 4; 
			final float currentX = startX + spacing;				
			final float yPos = GameHub.boardBottomY - boardSize.stepY - offset;	

			pile.fanDownOverlap(currentX, yPos, GameHub.boardRightX - offset * 2, boardSize.halfStepY, mode, 0.03f );
		}
	}	


	/**
	 * Foundation i takes the same x as tableau column i in every mode, and the column starts one
	 * stepY plus sizeMultiplier lower (capped in landscape). For portrait-right with index 2, the
	 * numbers above give 15 + 3·12 + scrollX = 51 + scrollX.
	 */
	private void drawFoundation(int index, CardPile pile, MoveMode mode) {
		float startX, startY;

		if (SolitaireHelper.isPortrait()) {
			if (SolitaireHelper.isOrientationLeft()) {
				startX = GameHub.boardWidth + boardWidth + index * (boardWidth + boardSize.stepX); 
			} else {
				startX = GameHub.boardWidth + boardWidth + (index + 1) * (boardWidth + boardSize.stepX) + scrollX;
			}
			
			startY = GameHub.boardBottomY - boardSize.stepY - GameHub.sizeMultiplier;
		} else {
			final float offset = smallerGap();		
			final float adjustedOffset = Math.min(offset, GameHub.sizeMultiplier);
			final float baseX = GameHub.boardWidth + boardWidth + horizontalOffset(3);
			
			if (SolitaireHelper.isOrientationLeft()) {
				// The per-index step uses the full smallerGap() value. Only the vertical shift is
				// capped.
				final float spacing = index * (offset + boardSize.stepX);
				startX = baseX + spacing + (boardWidth + boardSize.stepX) * 5;
			} else {
				final float spacing = index * (offset + boardSize.stepX);
				startX = baseX + spacing;
			}
	
			startY = GameHub.boardBottomY - boardSize.stepY - adjustedOffset;	
		}
	
		pile.placeAll(startX, startY, mode, 0.1f);
	}


	/**
	 * In landscape the stock is two slots in for left orientation and seven for right, two
	 * card-plus-gap heights and half a stepY below boardBottomY.
	 */
	private void drawStock(CardPile pile, MoveMode mode) {
		float startX, startY;

		if (SolitaireHelper.isPortrait()) {
			startX = SolitaireHelper.isOrientationLeft() 
				? GameHub.boardWidth + boardWidth
                : GameHub.boardHeight - boardWidth - boardSize.stepX;
            startY = GameHub.boardTopY + GameHub.sizeMultiplier;					
		} else {
			startX = SolitaireHelper.isOrientationLeft() 
                ? GameHub.boardWidth + boardWidth + (boardWidth + boardSize.stepX) * 2
                : GameHub.boardWidth + boardWidth + (boardWidth + boardSize.stepX) * 7;
            startY = GameHub.boardBottomY - (boardSize.stepY + boardHeight) * 2 - boardSize.stepY / 2.0f;	
		}
		
		pile.placeAll(startX, startY, mode, 0.1f);
	}


	/**
	 * In portrait-left, column 2 starts at GameHub.boardWidth + boardWidth + 2 * (boardWidth + stepX).
	 * Right orientation adds one more slot plus scrollX, and landscape-left adds five slots.
	 */
	private void drawTableau(int index, CardPile pile, MoveMode mode) {
		float startX, startY;
		float spacing;

		if (SolitaireHelper.isPortrait()) {			
			if (SolitaireHelper.isOrientationLeft()) {
				startX = GameHub.boardWidth + boardWidth + index * (boardWidth + boardSize.stepX);
			} else {
				startX = GameHub.boardWidth + boardWidth + (index + 1) * (boardWidth + boardSize.stepX) + scrollX;
			}

			startY = GameHub.boardBottomY - boardSize.stepY * 2 - GameHub.sizeMultiplier * 2;
			spacing = GameHub.boardRightX - boardSize.stepY * 2 - GameHub.sizeMultiplier * 2;
		} else {
			final float offset = smallerGap();
			final float adjustedOffset = Math.min(offset, GameHub.sizeMultiplier);
			final float baseX = GameHub.boardWidth + boardWidth + horizontalOffset(3);

			if (SolitaireHelper.isOrientationLeft()) {
				final float spacingOffset = index * (offset + boardSize.stepX);
				startX = baseX + spacingOffset + (boardWidth + boardSize.stepX) * 5;								
			} else {
				startX = baseX + index * (offset + boardSize.stepX);
			}
		
			startY = GameHub.boardBottomY - boardSize.stepY * 2 - adjustedOffset * 2;
			// The landscape fan length subtracts one stepY and three capped offsets, where
			// portrait subtracts two stepY and two sizeMultiplier.
			spacing = GameHub.boardRightX - boardSize.stepY - adjustedOffset * 3;
	    }

		pile.fanDownOverlap(startX, startY, spacing, boardSize.halfStepY, mode, 0.1f);
	}


	/**
	 * The waste sits one slot from the stock: to its right in portrait-left, and to its left in
	 * portrait-right and in landscape (slot 1 or 6 against the stock's 2 or 7).
	 */
	private void drawWaste(CardPile pile, MoveMode mode) {
		float startX, startY;
		
		if (SolitaireHelper.isPortrait()) {			
			startX = SolitaireHelper.isOrientationLeft() 
				? GameHub.boardWidth + boardWidth + boardWidth + boardSize.stepX
				: GameHub.boardHeight - (boardWidth + boardWidth + boardSize.stepX * 2);
			startY = GameHub.boardTopY + GameHub.sizeMultiplier;			
		} else {
			startX = SolitaireHelper.isOrientationLeft() 
				? GameHub.boardWidth + boardWidth + (boardWidth + boardSize.stepX) 
				: GameHub.boardWidth + boardWidth + (boardWidth + boardSize.stepX) * 6;				
			startY = GameHub.boardBottomY - (boardHeight + boardSize.stepY) * 2 - boardSize.stepY / 2.0f;
		}
		pile.placeAll(startX, startY, mode, 0.05f);
	}
	

	/**
	 * Portrait uses a 5 by 4 grid and sets scrollX to twice sizeMultiplier; landscape uses 9 by 4
	 * and leaves scrollX unchanged. Both are set before super.updateBoardScale runs.
	 */
	@Override
	public void updateBoardScale(boolean reset) {
		if (SolitaireHelper.isPortrait()) {
			viewportWidth = 5;
			viewportHeight = 4;
			scrollX = GameHub.sizeMultiplier * 2;
		} else {
			viewportWidth = 9;
			viewportHeight = 4;
		}

		super.updateBoardScale(reset);
	}

	@Override
	protected void showSideBar() {
		// barX and barY equal drawStock's start in each mode, putting the bar at the stock.
		if (SolitaireHelper.isPortrait()) {
			if (SolitaireHelper.isOrientationLeft()) {	
				barX = GameHub.boardWidth + boardWidth;
			} else {
				barX = GameHub.boardHeight - boardWidth - boardSize.stepX;
			}
			barY = GameHub.boardTopY + GameHub.sizeMultiplier;
		} else {
			if (SolitaireHelper.isOrientationLeft()) {	
				barX = GameHub.boardWidth + boardWidth + (boardSize.stepX + boardWidth) * 2;
			} else {
				barX = GameHub.boardWidth + boardWidth + (boardSize.stepX + boardWidth) * 7;				
			}
			barY = GameHub.boardBottomY - (boardSize.stepY + boardHeight) * 2 - boardSize.stepY / 2.0f;
		} 
		
		super.showSideBar();
	}

		
	@Override
	protected void setLevelListener(GameCallback listener) {
		// The side bar shows the stock's card count and hides while the stock is empty.
		// layoutPiles places foundations and columns by index, then gridCells as stock, cellList
		// as waste and markList as reserve.
		board = new AbstractSolitaire(level, boardSize, listener) {	
			@Override
			public void refreshOverlays() {
				bringOverlaysToFront();
			}

			@Override
			public void updateSideBar() {
		        setSideBarVisible(layout.gridCells.size() != 0);
		        setSideBarText(String.valueOf(layout.gridCells.size())); 
			}

			@Override
			public void layoutPiles(MoveMode mode) {				
				for (int i = 0; i < layout.rowList.size(); i++) {		
					drawFoundation(i, layout.rowList.get(i), mode);
				}
					
				for (int i = 0; i < layout.columnList.size(); i++) {		
					drawTableau(i, layout.columnList.get(i), mode);
				}
				
				drawStock(layout.gridCells, mode);
				drawWaste(layout.cellList, mode);
				drawReserve(layout.markList, mode);
			}
		};
	}


	@Override
	public void fitBoard() {
		positionLeftPanel(7);
	}


}
