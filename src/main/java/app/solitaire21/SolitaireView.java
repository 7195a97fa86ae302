/*
 * Draws the game screen for the table as one shared instance that getInstance creates on first use
 * and reset discards. setLevelListener builds the table as an anonymous SolitaireTable whose
 * layoutPiles calls the positioning helpers for the seven columns, the stock and the foundation.
 * Its updateSideBar shows the stock count. Stock and foundation trade sides with orientation, and
 * columns fan downward with spacing chosen for portrait or landscape.
 */
package app.solitaire21;

import app.cards.MoveMode;
import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;
import app.menu.GameScreen;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import ui.GameCallback;

public class SolitaireView extends GameScreen 
{
	private static SolitaireView instance;
	
	private SolitaireView(SpriteBatch drawer, ActionCounter boss) 
	{
		super(drawer, boss);
		pendingRefresh = true;
	}
	
	public static void reset()
	{
		instance = null;
	}
	
	public static SolitaireView getInstance(SpriteBatch r, ActionCounter b)
	{
		// Later calls return the existing instance and ignore their arguments.
		if (instance == null)
			instance = new SolitaireView(r, b);
		return instance;
	}
	
	/**
	 * Foundation and stock swap sides with orientation.
	 */
	private void positionFoundation(CardPile sender, MoveMode type) 
	{
		float coreX = 0;
		float coreY = GameHub.boardTopY + GameHub.sizeMultiplier;
		// Each orientation uses the x that positionStock uses in the other, so the stock and
		// foundation always sit on opposite sides.
		if (SolitaireHelper.isOrientationLeft())
			coreX = GameHub.boardHeight - boardWidth - boardSize.stepX;
		else
			coreX = GameHub.boardWidth + boardWidth;
		sender.placeAll(coreX, coreY, type, 0.03f);
	}
	
	private void positionStock(CardPile sender, MoveMode type) 
	{
		float coreX = 0;
		float coreY = GameHub.boardTopY + GameHub.sizeMultiplier;
		if (SolitaireHelper.isOrientationLeft())
			coreX = GameHub.boardWidth + boardWidth;
		else
			coreX = GameHub.boardHeight - boardWidth - boardSize.stepX;
		sender.placeAll(coreX, coreY, type, 0.03f);
	}
	
	/**
	 * In portrait, columns 0 and 6 are given less height than the middle five. In landscape,
	 * spacing uses the smaller of sizeMultiplier and smallerGap().
	 */
	private void positionColumn(int index, CardPile sender, MoveMode type) 
	{
		float coreX = 0;
		float coreY = 0;
		float coreHeight = 0;
		
		if (SolitaireHelper.isPortrait()) 
		{
			coreX = GameHub.boardWidth + boardWidth + (index * (boardSize.stepX + boardWidth));
			coreY = GameHub.boardBottomY - boardSize.stepY - GameHub.sizeMultiplier - GameHub.topPanelPadding;
			
			if (index == 0 || index == 6)
				coreHeight = (GameHub.boardRightX - (GameHub.sizeMultiplier * 4) - boardSize.stepY) - GameHub.topPanelPadding;
			else
				coreHeight = (GameHub.boardRightX - (GameHub.sizeMultiplier * 3)) - GameHub.topPanelPadding;
		}
		else 
		{
			float hs = smallerGap();
			float down = Math.min(GameHub.sizeMultiplier, hs);
			
			coreX = GameHub.boardWidth + boardWidth + horizontalOffset(6) + (index * (boardSize.stepX + hs)) + boardSize.stepX + boardWidth;
			coreY = GameHub.boardBottomY - boardSize.stepY - down;
			coreHeight = GameHub.boardRightX - (down * 2);
		}
		
		// Cards overlap by halfStepY and are squeezed to fit within coreHeight.
		sender.fanDownOverlap(coreX, coreY, coreHeight, boardSize.halfStepY, type, 0.03f);
	}

	/** Sets the board size in cards: 7 columns in
	 * portrait, 9 otherwise, and 4 rows. */
	@Override
	public void updateBoardScale(boolean resize)
	{
		if (SolitaireHelper.isPortrait())
			viewportWidth = 7;
		else
			viewportWidth = 9;
		viewportHeight = 4;
		super.updateBoardScale(resize);
	}
	
	@Override
	protected void showSideBar()
	{
		// These are the coordinates positionStock gives gridCells, so the counter sits at the
		// stock pile.
		if (SolitaireHelper.isOrientationLeft()) 
			barX = GameHub.boardWidth + boardWidth;
		else
			barX = GameHub.boardHeight - boardWidth - boardSize.stepX;
		barY = GameHub.boardTopY + GameHub.sizeMultiplier;
		super.showSideBar();
	}
	
	@Override
	public void fitBoard()
	{
		// Shifts the board by half of horizontalOffset(6).
		positionHorizontalOffset(0, horizontalOffset(6) / 2.0f);
	}
	
	@Override
	protected void setLevelListener(GameCallback bind)
	{
		board = new SolitaireTable(level, boardSize, bind)
		{
			@Override
			public void refreshOverlays() { bringOverlaysToFront(); }
			
			@Override
			public void updateSideBar()
			{
				// The counter is hidden once the stock is empty.
				setSideBarVisible(layout.gridCells.size() != 0);
				setSideBarText(String.valueOf(layout.gridCells.size()));
			}
			
			@Override
			public void layoutPiles(MoveMode m)
			{
				for (int i = 0; i < layout.columnList.size(); i++) 
					positionColumn(i, layout.columnList.get(i), m);

				positionStock(layout.gridCells, m);
				positionFoundation(layout.tileList, m);
			}
		};
	}
}
