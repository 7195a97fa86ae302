/*
 * Positions every pile of the game on screen for portrait or landscape layouts, with left or right
 * orientation choosing the side for the stock pile and side bar. A single lazily created screen
 * builds an anonymous SolitaireGame whose layoutPiles sends each pile list to one placement helper
 * and whose side bar shows the stock count and recycle count. In landscape, updateBoardScale sets
 * scrollY to the top panel height, and each helper lowers its y by that amount.
 */
package app.solitaire31;

import app.cards.MoveMode;

import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;

import app.menu.GameScreen;

import ui.GameCallback;

public class SolitaireTableView extends GameScreen
{
	/**
	 * Shared screen, created by getInstance and cleared by resetInstance so the next call builds a
	 * new one.
	 */
	private static SolitaireTableView instance;

	/**
	 * Creates a screen with table.
	 */
	private SolitaireTableView(com.badlogic.gdx.graphics.g2d.SpriteBatch a, ActionCounter c)
	{
		super(a,c);
		pendingRefresh = true;
	}
	
	/** Get game screen for next game */
	public static SolitaireTableView getInstance(com.badlogic.gdx.graphics.g2d.SpriteBatch a, ActionCounter c)
	{
		// Once an instance exists, later arguments are ignored and the existing screen is
		// returned.
		if(instance == null) instance = new SolitaireTableView(a, c);
		return instance;
	}
	
	private void layoutFoundationPile(int i, CardPile c, MoveMode m)
	{
		float x;
		if(SolitaireHelper.isPortrait())
		{
			// Piles run left to right one card width plus stepX apart; for example, i = 2 gives
			// GameHub.boardWidth + boardWidth + 2 * (stepX + boardWidth).
			x = GameHub.boardWidth + boardWidth + (i * (boardSize.stepX + boardWidth));
		}
		else
		{
			float co = horizontalOffset(7);
			// Landscape starts after horizontalOffset(7) and one full column slot, then spaces
			// piles by smallerGap instead of a card width.
			x = GameHub.boardWidth + co + boardWidth + ((boardWidth + boardSize.stepX) * 1);
			x = x + (i * (smallerGap() + boardSize.stepX));
		}
		float y = GameHub.boardBottomY - (boardSize.stepY + boardHeight);
		
		if(SolitaireHelper.isPortrait() == false) y -= scrollY;
		c.placeAll(x, y, m, .05f);
	}
	
	private void layoutWastePile(CardPile c, MoveMode m)
	{
		float x;
		float y;
		
		if(SolitaireHelper.isPortrait())
		{
			// Same x formulas as barX in showSideBar, so the side bar sits with the stock pile.
			if(SolitaireHelper.isOrientationLeft())
			x = GameHub.boardWidth + boardWidth;
			else x = GameHub.boardHeight - boardWidth - boardSize.stepX;
		}
		else
		{
			if(SolitaireHelper.isOrientationLeft())
			x = GameHub.boardWidth + boardWidth + (boardSize.stepX + boardWidth);
			else x = GameHub.boardWidth + boardWidth + ((boardWidth + boardSize.stepX) * 8);
		}
		
		y = GameHub.boardTopY + boardHeight;
		c.placeAll(x, y, m, .05f);
	}
	
	private void layoutTableauPile(int i, CardPile c, MoveMode m)
	{
		float x;
		float y;
		
		if(SolitaireHelper.isPortrait())
		{
			float co = smallerGap();
			// The first four piles use the left column and the rest the right; i % 4 picks the
			// row, so i = 5 lands in the right column, second row.
			if(i < 4) x = GameHub.boardWidth + boardWidth;
			else x = GameHub.boardHeight - boardSize.stepX - boardWidth;
			y = GameHub.boardTopY + (boardHeight * 2) + ((i % 4 + 1) * (co + boardSize.stepY));
		}
		else
		{
			if(i < 4) x = GameHub.boardWidth + boardWidth;
			else x = GameHub.boardHeight - boardSize.stepX - boardWidth;
			y = GameHub.boardBottomY - ((i % 4 + 1) * (boardHeight + boardSize.stepY));
		}
		
		if(SolitaireHelper.isPortrait() == false) y -= scrollY;
		c.placeAll(x, y, m, .05f);
	}
	
	private void layoutReservePile(int i, CardPile c, MoveMode m)
	{
		// margin determined by difference of right X and (rightmost most X)
		float x;
		float y;
		float p;
		float f;
		if(SolitaireHelper.isPortrait())
		{
			x = GameHub.boardWidth + boardWidth + boardWidth + (boardSize.stepX + ((boardWidth + boardSize.stepX) * i));
			y = GameHub.boardBottomY - (boardSize.stepY * 2) - (boardHeight * 2);
			p = GameHub.boardRightX - (boardSize.stepY * 2);
			// f is taken off the fan limit p below; in landscape it equals scrollY, the same shift
			// applied to y.
			f = GameHub.sizeMultiplier * 2;
		}
		else
		{
			float co = smallerGap();
			float o = horizontalOffset(7);
			x = GameHub.boardWidth + boardWidth + o + (((co + boardSize.stepX) * (i + 1)) + (boardWidth + boardSize.stepX));
			y = GameHub.boardBottomY - (boardSize.stepY * 2) - (boardHeight * 2);
						
			p = GameHub.boardRightX - boardSize.stepY - GameHub.sizeMultiplier;
			
			f = scrollY;
		}
		
		// reduce the available fan length
		p = p - f;
		
		if(SolitaireHelper.isPortrait() == false) y -= scrollY;
		c.fanDownOverlapEven(x, y, p, boardSize.halfStepY, m, .03f);
	}
	
	/**
	 * Reset the singleton instance of this screen.
	 */
	public static void resetInstance()
	{
		instance = null;
	}
	
	@Override
	protected void showSideBar()
	{
		if(SolitaireHelper.isPortrait())
		{
			if(SolitaireHelper.isOrientationLeft())
			barX = GameHub.boardWidth + boardWidth;
			else barX = GameHub.boardHeight - boardWidth - boardSize.stepX;
		}
		else
		{
			if(SolitaireHelper.isOrientationLeft())
			barX = GameHub.boardWidth + boardWidth + boardSize.stepX + boardWidth;
			else barX = GameHub.boardWidth + boardWidth + ((boardWidth + boardSize.stepX) * 8);
		}
		
		barY = GameHub.boardTopY + boardHeight;
		super.showSideBar();
	}
	
	@Override
	public void updateBoardScale(boolean enlarged)
	{
		// Portrait uses an 8 by 6 grid and landscape 10 by 4; these are set before the base call
		// runs.
		if(SolitaireHelper.isPortrait()) { viewportWidth = 8; viewportHeight = 6; }
		else
		{
			viewportWidth = 10;
			viewportHeight = 4;
			scrollY = GameHub.topPanelHeight;
		}
		super.updateBoardScale(enlarged);
	}

	@Override
	protected void setLevelListener(GameCallback l)
	{
		board = new SolitaireGame(level,boardSize,l)
		{
			@Override
			public void refreshOverlays() { bringOverlaysToFront(); }

			@Override
			public void updateSideBar()
			{
				setSideBarVisible(true);
				// With 31 cards in the stock pile and 2 recycles left, the text reads "30/2".
				String s = "" + (layout.gridCells.size() - 1);	// ignore stock pile
				s += "/" + recycleCount;						// add recycle count
				setSideBarText(s);								// put to text bar
			}
			
			@Override
			public void layoutPiles(MoveMode m)
			{
				// rowList uses the foundation helper, columnList the fanned reserve helper, and
				// rowSlots the tableau helper.
				for(int i = 0; i < layout.rowList.size(); i++)
				layoutFoundationPile(i, layout.rowList.get(i), m);
				
				for(int i = 0; i < layout.columnList.size(); i++)
				layoutReservePile(i, layout.columnList.get(i), m);
				
				for(int i = 0; i < layout.rowSlots.size(); i++)
				layoutTableauPile(i, layout.rowSlots.get(i), m);
				
				layoutWastePile(layout.gridCells, m);
			}
		};
	}
}
