/*
 * Lays out the solitaire board on screen through one shared renderer. setLevelListener builds the
 * game as an anonymous subclass whose layoutPiles places the foundation rows, the columns, the
 * stock, the waste and the reserve slots through the draw helpers below. Each helper takes GameHub
 * board metrics plus this screen's card size and step, uses separate formulas for portrait and
 * landscape, and passes the target to placeAll or moveWithMode. The side bar is anchored where the
 * stock is drawn and shows the stock count next to the remaining recycles.
 */
package solitaire13;

import app.cards.MoveMode;

import app.core2.ActionCounter;
import app.core2.Card;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;
import app.menu.GameScreen;
import ui.GameCallback;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class SolitaireRenderer extends GameScreen {
	private static SolitaireRenderer instance = null;
	
	private SolitaireRenderer(SpriteBatch batch, ActionCounter level) {
		super(batch, level);
		
		pendingRefresh = true;
	}
    
    public static void resetInstance() {
		instance = null;
	}
    
    /**
     * Builds the renderer only on the first call; later calls return it and ignore both arguments
     * until resetInstance clears the field.
     */
    public static SolitaireRenderer getInstance(SpriteBatch batch, ActionCounter takenLevel) {
		if (instance == null) {
			instance = new SolitaireRenderer(batch, takenLevel);
		}
		
		return instance;
	}
    
    // Reserve slots lie in two columns, two slots per row; the last slot is centered between them
    private void drawSlots(Card[] slots, MoveMode moveMode) {
    	// Null slots, emptied when a reserve card is moved, are skipped and get no position.
    	for (int i = 0; i < slots.length; i = i + 1) {
    		if (slots[i] != null) {
    			float stepX = 0;
    			float posX = 0;
        		float posY = 0;
    			int stepY = boardSize.stepY;
    			
    			if (SolitaireHelper.isPortrait()) {
    				// Slot indices 0 to 20 give i/2 from 0 to 10, so eleven rows and ten gaps;
    				// dividing the free height by 10 gives the row spacing, kept in stepX despite
    				// being vertical.
    				stepX = (GameHub.boardRightX - GameHub.sizeMultiplier*2 - boardSize.stepY - GameHub.topPanelPadding - boardHeight)/10;
    				
    				if (i == 20) {
    					posX = GameHub.boardWidth + boardWidth + (boardSize.stepX + boardWidth) + (boardSize.stepX/2.0f);
    				} else {
    					posX = GameHub.boardWidth + boardWidth + ((i%2)*(boardSize.stepX+boardWidth) + (boardSize.stepX + boardWidth));
    				}
    				
    				// Integer division picks the row: i = 7 gives row 3, so posY is bottomY -
    				// stepY - boardHeight - 3 * stepX.
    				posY = GameHub.boardBottomY - stepY - boardHeight - i/2 * stepX;
    			} else {
    				stepX = (GameHub.boardRightX - boardHeight*2 - stepY)/10;
    				
    				if (i == 20) {
    					// Even slots sit at base + stepX + 1.5 card widths and odd slots at base +
    					// 2 stepX + 1.5 card widths, so this value, base + 1.5 stepX + 1.5 card
    					// widths, is exactly midway between the two columns.
    					posX = GameHub.boardWidth + boardWidth + boardSize.stepX + boardWidth + (boardWidth/2);
    					posX += (boardSize.stepX/2.0f);
    				} else if (i%2 == 0) {    					
    					posX = (GameHub.boardWidth + boardWidth + (boardSize.stepX + boardWidth));
    					posX += (boardWidth/2);
    				} else {
    					posX = (GameHub.boardWidth + boardWidth + (boardSize.stepX*2 + boardWidth*2));
    					posX -= (boardWidth/2);
    				}
    				
    				posY = GameHub.boardBottomY - boardHeight - stepY - i/2 * stepX;
    			}
        		
    			Card card = slots[i];
        		card.moveWithMode(posX, posY, moveMode, 0.03f);
    		} 		
    	}
    }
    
    private void drawFoundation(int index, CardPile pile, MoveMode orientation) {
    	float posX = 0;
    	float posY = 0;
        
        if (SolitaireHelper.isPortrait()) {
        	int stepX = 5;
        	
        	posX = GameHub.boardWidth + boardWidth + 1 * GameHub.sizeMultiplier;
        	posX += (index%2 + (stepX - 1)) * (boardSize.stepX+boardWidth);
        	posY = GameHub.boardBottomY - (index/2 + 1) * (boardSize.stepY+boardHeight);
        } else {
        	float gapSize = smallerGap();
            // Landscape puts four rows per line, counted from the right edge: index%4 = 0 sits
            // four steps left of it and index%4 = 3 one step left.
            posY = GameHub.boardBottomY - (index/4 + 1) * (boardSize.stepY+boardHeight);
        	posX = GameHub.boardHeight - boardWidth - (4 - index%4) * (boardSize.stepX+gapSize);
        }
        
        pile.placeAll(posX, posY, orientation, 0.1f);
    }
    
    private void drawStock(CardPile pile, MoveMode orientation) {
    	float posX = 0;
    	float posY = 0;
    	
    	if (SolitaireHelper.isPortrait()) {
        	posX = GameHub.boardHeight - boardWidth - boardSize.stepX;
            posY = GameHub.boardTopY + boardHeight;	
    	} else {
    		// Stock and waste share this base and height in landscape; the stock moves left by
    		// stepX plus sizeMultiplier, the waste right by sizeMultiplier.
    		posX = GameHub.boardWidth + GameHub.boardLeftX*3.0f/4.0f;
        	posX -= boardSize.stepX;
    		posX -= GameHub.sizeMultiplier;
    		posY = GameHub.boardTopY + GameHub.sizeMultiplier;
    		posY += boardSize.stepY/2.0f;
    	}
    	
    	pile.placeAll(posX, posY, orientation, 0.03f);
    }
    
    private void drawColumn(int index, CardPile pile, MoveMode orientation) {
    	float posX = 0;
    	float posY = 0;
    	
    	if (SolitaireHelper.isPortrait()) {
        	if (index < 4) {
        		posX = GameHub.boardWidth + boardWidth;
        	} else {
        		posX = GameHub.boardWidth + boardWidth + (boardWidth + boardSize.stepX) * 3.0f;
        	}
    	} else {
        	if (index < 4) {
        		posX = GameHub.boardWidth + boardWidth;
        	} else {
        		posX = GameHub.boardWidth + boardWidth * 4.0f + boardSize.stepX * 3;
        	}
    	}
    	
    	posY = GameHub.boardBottomY - (index%4 + 1) * (boardSize.stepY+boardHeight);
        
        pile.placeAll(posX, posY, orientation, 0.03f);
    }
    
    private void drawWaste(CardPile pile, MoveMode orientation) {
    	float posX = 0;
    	float posY = 0;
    	
    	if (SolitaireHelper.isPortrait()) {
        	posX = GameHub.boardHeight - boardSize.stepX*2 - boardWidth*2.0f;
        	posY = GameHub.boardTopY + boardHeight;
    	} else {
    		posX = GameHub.boardWidth + GameHub.boardLeftX*3.0f/4.0f;
    		posX += GameHub.sizeMultiplier;
    		posY = GameHub.boardTopY + GameHub.sizeMultiplier;
    		posY += boardSize.stepY/2.0f;
    	}
    	
    	pile.placeAll(posX, posY, orientation, 0.03f);
    }

	@Override
	public void fitBoard() {
        float gapSize = smallerGap();
        float cardWidth = boardWidth;

        // Subtracts the foundation block and the span of both column stacks from the board width
        // and halves the rest as a margin on each side.
        float sideSpace = GameHub.boardHeight - cardWidth - ((4 * (boardSize.stepX + gapSize)) + (GameHub.boardWidth + cardWidth * 4.0f + 3 * boardSize.stepX + boardSize.stepX));
        sideSpace /= 2.0f;

        if (SolitaireHelper.isOrientationLeft()) {
            positionPanel(0, 4 * boardSize.stepX + 3 * gapSize + sideSpace);
        } else {
            positionPanel(0, 3 * boardWidth + 3 * boardSize.stepX + boardSize.stepX + sideSpace);
        }
    }
    
    @Override
    protected void showSideBar() {
        // Sets the user coordinates of the status bar panel
        if (SolitaireHelper.isPortrait()) {
        	// Uses the same coordinates as drawStock so the bar sits over the stock.
        	barX = GameHub.boardHeight - boardWidth - boardSize.stepX;
        	barY = GameHub.boardTopY + boardHeight;
        } else {
        	barX = GameHub.boardWidth + GameHub.boardLeftX*3.0f/4.0f;
        	barX -= boardSize.stepX;
        	barX -= GameHub.sizeMultiplier;
        	barY = GameHub.boardTopY + GameHub.sizeMultiplier;
        	barY += boardSize.stepY/2.0f;
        }
        
        super.showSideBar();
    }
    
    @Override
    public void updateBoardScale(boolean twistVertical) {
    	if (SolitaireHelper.isPortrait()) {
    		// Portrait uses a 6 by 5 viewport and landscape 8 by 4; both are set before the
    		// superclass scale step runs.
    		viewportWidth = 6;
    		viewportHeight = 5;
    		scrollX = GameHub.sizeMultiplier;
    	} else {
    		viewportWidth = 8;
    		viewportHeight = 4;
    		scrollX = GameHub.topPanelOffset;
    	}
        
        super.updateBoardScale(twistVertical);
    }
    
    @Override
    protected void setLevelListener(GameCallback callback) {
    	board = new SolitaireGame(level, boardSize, callback) {
	     	@Override
           	public void refreshOverlays() {
           		bringOverlaysToFront();
	     	}
	     	
    		@Override
    		public void updateSideBar() {
    			setSideBarVisible(true);
    			
    			// Subtracts one because the stock also holds the empty slot card added by
    			// createPiles; a stock of size 31 with one recycle left shows "30/1".
    			int number = layout.gridCells.size() - 1;
    			setSideBarText(number + "/" + recycleCount);
    		}
    		
    		@Override
    		public void layoutPiles(MoveMode orientation) {
				// Rows and columns are placed first, then stock and waste, and the reserve slots
				// last.
				for (int i = 0; i < layout.rowList.size(); i++) {
					drawFoundation(i, layout.rowList.get(i), orientation);
				}
				for (int i = 0; i < layout.columnList.size(); i++) {
					 drawColumn(i, layout.columnList.get(i), orientation);
				}
				drawStock(layout.gridCells, orientation);
				drawWaste(layout.cellList, orientation);
				
				drawSlots(layout.stateArray, orientation);
    		}
        };
    }
}
