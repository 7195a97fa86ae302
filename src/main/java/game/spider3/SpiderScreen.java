/*
 * Builds the SpiderGame for this screen and places its piles on screen. Its layoutPiles positions
 * eight foundations, ten columns, the stock and the waste from GameHub's board metrics, varying by
 * portrait or landscape and by left or right orientation. One screen is kept in a static field:
 * getInstance builds it on first use, and resetInstance drops it so the next call makes a new one.
 * The side bar shows the stock count and is placed at the stock's coordinates.
 */
package game.spider3;

import app.cards.MoveMode;

import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;

import app.menu.GameScreen;

import ui.GameCallback;

public class SpiderScreen extends GameScreen {
    /**
     * The shared screen; once it exists, getInstance ignores its arguments.
     */
    private static SpiderScreen instance;
    
    private SpiderScreen(com.badlogic.gdx.graphics.g2d.SpriteBatch iAtlas, ActionCounter iLevel) {
        super(iAtlas, iLevel);
        pendingRefresh = true;
    }
    
    /**
     * x depends only on the orientation and y only on portrait versus landscape; the x formulas
     * are the same in both modes.
     */
    private void layoutStock(CardPile pile, MoveMode mode) {
        float x = 0;
        float y = 0;
		if (SolitaireHelper.isPortrait()) {
		    if (SolitaireHelper.isOrientationLeft()) {
		        x = GameHub.boardWidth + boardWidth;
		    } else {
		 	   x = GameHub.boardHeight - boardWidth - boardSize.stepX;
		    }
			y = GameHub.sizeMultiplier + GameHub.boardTopY;
		} else {
			if (SolitaireHelper.isOrientationLeft()) {
				x = GameHub.boardWidth + boardWidth;
			} else {
				x = GameHub.boardHeight - boardWidth - boardSize.stepX;
			}
			
			y = boardHeight + GameHub.boardTopY;
		}
		pile.placeAll(x, y, mode, 0.016f);
	}
    
    /**
     * Foundation pileNo uses (pileNo + 1) where layoutColumn uses pileNo, with the same spacing
     * and base x, so foundation 0 lines up with column 1 and foundation 7 with column 8.
     */
    private void layoutFoundation(int pileNo, CardPile pile, MoveMode mode) {
        float x = 0;
        float y = 0;
        
        if (SolitaireHelper.isPortrait()) {
		    x = GameHub.boardWidth + boardWidth;
			x = x + ((pileNo + 1)*(boardWidth + boardSize.stepX));
			// In portrait the foundation row is one (stepY + sizeMultiplier) below boardBottomY,
			// while columns start two such steps down.
			y = GameHub.boardBottomY - (boardSize.stepY + GameHub.sizeMultiplier);
			y = y - GameHub.topPanelPadding;
		} else {
			float offset = smallerGap();
			x = horizontalOffset(9);
			x = GameHub.boardWidth + boardWidth + x;
			x = x + ((pileNo + 1)*(offset + boardSize.stepX));
			y = GameHub.boardBottomY;
			y = y - (boardSize.stepY + boardHeight);
		}
		pile.placeAll(x, y, mode, 0.016f);
	}
    
    /**
     * The waste sits one card width plus one stepX beyond the stock, on the side set by the
     * orientation.
     */
    private void layoutWaste(CardPile pile, MoveMode mode) {
        float x = 0;
        float y = 0;
        if (SolitaireHelper.isPortrait()) {
		    if (SolitaireHelper.isOrientationLeft()) {
		        x = GameHub.boardWidth + boardWidth + boardSize.stepX + boardWidth;
		    } else {
			   x = GameHub.boardHeight - boardWidth - (boardSize.stepX * 2) - boardWidth;
		    }
			y = GameHub.sizeMultiplier + GameHub.boardTopY;
		} else {
			if (SolitaireHelper.isOrientationLeft()) {
				x = GameHub.boardWidth + boardWidth + boardSize.stepX + boardWidth;
			} else {
			   x = GameHub.boardHeight - boardWidth - (boardSize.stepX * 2) - boardWidth;
			}
			y = boardHeight + GameHub.boardTopY;
		}
		pile.placeAll(x, y, mode, 0.016f);
	}
    
    private void layoutColumn(int pileNo, CardPile pile, MoveMode mode) {
    	float x = 0;
    	float y = 0;
    	float maxHeight = 0;
    	if (SolitaireHelper.isPortrait()) {
		    x = GameHub.boardWidth + boardWidth;
			x = x + (pileNo*(boardWidth + boardSize.stepX));
			y = GameHub.boardBottomY - ((boardSize.stepY + GameHub.sizeMultiplier) * 2) - GameHub.topPanelPadding;
			maxHeight = GameHub.boardRightX - boardSize.stepY - GameHub.sizeMultiplier - GameHub.topPanelPadding;
			// Three edge columns, 0-2 with left orientation and 7-9 otherwise, get a maxHeight
			// smaller by one more (stepY + sizeMultiplier), or by (stepY + boardHeight) in
			// landscape.
			if ((SolitaireHelper.isOrientationLeft() && pileNo < 3)
					|| (!SolitaireHelper.isOrientationLeft() && pileNo > 6)) {
				maxHeight = GameHub.boardRightX - ((boardSize.stepY + GameHub.sizeMultiplier) * 2) - GameHub.topPanelPadding;
			}
		} else {
			float offset = smallerGap();
			x = horizontalOffset(9);
			x = GameHub.boardWidth + boardWidth + x;
			x = x + (pileNo*(offset + boardSize.stepX));
			y = GameHub.boardBottomY;
			y = y - ((boardSize.stepY + boardHeight) * 2);
			maxHeight = GameHub.boardRightX - boardSize.stepY - boardHeight;
			if ((SolitaireHelper.isOrientationLeft() && pileNo < 3)
					|| (!SolitaireHelper.isOrientationLeft() && pileNo > 6))  {
				maxHeight = GameHub.boardRightX - ((boardSize.stepY + boardHeight) * 2);
			}
		}
        pile.fanDownOverlapEven(x, y, maxHeight, boardSize.halfStepY, mode, 0.016f);
	}
    
    public static void resetInstance() {
    	instance = null;
    }
    
    public static SpiderScreen getInstance(com.badlogic.gdx.graphics.g2d.SpriteBatch iAtlas, ActionCounter iLevel) {
       if (instance == null) {
           instance = new SpiderScreen(iAtlas, iLevel);
       } 
       return instance;
    }
	
	@Override
	protected void setLevelListener(GameCallback callback) {
		// The anonymous subclass supplies the layout, overlay and side bar hooks that SpiderGame
		// leaves to the screen.
		board = new SpiderGame(level, boardSize, callback) {

			@Override
			public void layoutPiles(MoveMode mode) {
				// Foundations are placed first, then columns, then stock and waste, all with the
				// same move mode.
				for (int i = 0; i < layout.rowList.size(); i++) {
					layoutFoundation(i, layout.rowList.get(i), mode);
				}
				
				for (int i = 0; i < layout.columnList.size(); i++) {
					layoutColumn(i, layout.columnList.get(i), mode);
				}
				
				layoutStock(layout.gridCells, mode);
				layoutWaste(layout.cellList, mode);
			}
			
			@Override
			public void refreshOverlays() {
				bringOverlaysToFront();
			}
			
			@Override
			public void updateSideBar() {
				// The bar is hidden once the stock is empty and otherwise shows how many cards the
				// stock holds.
				setSideBarVisible(layout.gridCells.size() != 0);
				setSideBarText(String.valueOf(layout.gridCells.size()));
			}
		};
	}

	@Override
	protected void showSideBar() {
		// barX and barY repeat layoutStock's coordinates, so the count sits over the stock.
		if (SolitaireHelper.isPortrait()) {
		     if (SolitaireHelper.isOrientationLeft()) {
		         barX = GameHub.boardWidth + boardWidth;
		     } else {
			    barX = GameHub.boardHeight - boardWidth - boardSize.stepX;
		     }
			barY = GameHub.sizeMultiplier + GameHub.boardTopY;
		} else {
			if (SolitaireHelper.isOrientationLeft()) {
				barX = GameHub.boardWidth + boardWidth;
			} else {
				barX = GameHub.boardHeight - boardWidth - boardSize.stepX;
			}
			
			barY = boardHeight + GameHub.boardTopY;
		}
	    super.showSideBar();
	}


	@Override
	public void fitBoard() {
		positionHorizontal(0);
	}
	
	@Override
	public void updateBoardScale(boolean fit) {
		// The viewport is 10 wide either way, and 5 high in portrait or 4 in landscape; these are
		// set before the base class scales the board.
		if (SolitaireHelper.isPortrait()) {
			viewportWidth = 10;
			viewportHeight = 5;
		} else {
	      viewportWidth = 10;
		  viewportHeight = 4;
		}
		super.updateBoardScale(fit);
	}
}
