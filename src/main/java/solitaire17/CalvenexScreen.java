/*
 * Lays out a seven-column card board for SolitaireGame and keeps one shared screen instance until
 * resetInstance discards it. setLevelListener builds the game as an anonymous subclass whose
 * layoutPiles calls the private draw methods, so pile positions come from this screen while the
 * rules come from SolitaireGame. The pile drawn by drawWaste and the side bar share one x
 * position, and the side bar shows that pile's card count.
 */
package solitaire17;

import app.cards.MoveMode;
import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;
import app.menu.GameScreen;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import ui.GameCallback;

public class CalvenexScreen extends GameScreen
{
	private static CalvenexScreen instance;
	
	private CalvenexScreen(SpriteBatch batch, ActionCounter level)
	{
		super(batch, level);
		pendingRefresh = true;
	}
	
	/**
	 * The two x formulas here and in drawWaste swap with orientation, so the piles passed to
	 * drawStock and drawWaste always sit on opposite sides of the board at the same height.
	 */
	private void drawStock(CardPile pile, MoveMode mode)
	{
		float startX;
		float startY;
		
		if (SolitaireHelper.isOrientationLeft())
			startX = GameHub.boardHeight - boardWidth - boardSize.stepX;
		else
			startX = GameHub.boardWidth + boardWidth;
		
		startY = GameHub.boardTopY + GameHub.sizeMultiplier;
		pile.placeAll(startX, startY, mode, 0.03f);
	}
	
	private void drawWaste(CardPile pile, MoveMode mode)
	{
		float startX;
		float startY;
		
		if (SolitaireHelper.isOrientationLeft())
			startX = GameHub.boardWidth + boardWidth;
		else
			startX = GameHub.boardHeight - boardWidth - boardSize.stepX;
		
		startY = GameHub.boardTopY + GameHub.sizeMultiplier;
		pile.placeAll(startX, startY, mode, 0.03f);
	}
	
	private void drawTableauColumn(int column, CardPile pile, MoveMode mode)
	{
		float startX;
		float startY;
		float height;
		
		// Portrait spaces columns boardWidth plus stepX apart, and columns 0 and 6 get
		// sizeMultiplier plus stepY less height than the others, since four multipliers and stepY
		// are subtracted against three.
		if (SolitaireHelper.isPortrait())
		{
			startX = GameHub.boardWidth + boardWidth + column * (boardWidth + boardSize.stepX);
			startY = GameHub.boardBottomY - boardSize.stepY - GameHub.sizeMultiplier - GameHub.topPanelPadding;
			height = column == 0 || column == 6
					? GameHub.boardRightX - GameHub.sizeMultiplier * 4 - boardSize.stepY - GameHub.topPanelPadding
					: GameHub.boardRightX - GameHub.sizeMultiplier * 3 - GameHub.topPanelPadding;
		}
		else
		{
			float gap = smallerGap();
			// The margin is the smaller of sizeMultiplier and the gap; with sizeMultiplier 10 and
			// gap 6 the margin is 6 and the height is boardRightX minus 12.
			float margin = Math.min(GameHub.sizeMultiplier, gap);
			startX = GameHub.boardWidth + boardWidth + horizontalOffset(6) + column * (boardSize.stepX + gap) + boardSize.stepX + boardWidth;
			startY = GameHub.boardBottomY - boardSize.stepY - margin;
			height = GameHub.boardRightX - margin * 2f;
		}

		pile.fanDownOverlap(startX, startY, height, boardSize.halfStepY, mode, 0.03f);
	}
	
	public static void resetInstance()
	{
		instance = null;
	}

	/**
	 * Only the first call builds the screen; later calls ignore batch and level and return the
	 * same instance until resetInstance clears it.
	 */
	public static CalvenexScreen getInstance(SpriteBatch batch, ActionCounter level)
	{
		if (instance == null)
			instance = new CalvenexScreen(batch, level);
		
		return instance;
	}

	@Override
	public void fitBoard()
	{
		positionHorizontalOffset(0, horizontalOffset(6) / 2f);
	}
	
	@Override
	protected void showSideBar()
	{
		if (SolitaireHelper.isOrientationLeft())
			barX = GameHub.boardWidth + boardWidth;
		else
			barX = GameHub.boardHeight - boardWidth - boardSize.stepX;
		barY = GameHub.boardTopY + GameHub.sizeMultiplier;
		super.showSideBar();
	}
	
	@Override
	public void updateBoardScale(boolean twisted)
	{
		// Seven units across in portrait and nine in landscape, four down; these are assigned
		// before the super call so it runs with them set.
		if (SolitaireHelper.isPortrait())
			viewportWidth = 7;
		else
			viewportWidth = 9;
		
		viewportHeight = 4;
		super.updateBoardScale(twisted);
	}
	
	@Override
	protected void setLevelListener(GameCallback listener)
	{
		board = new SolitaireGame(level, boardSize, listener)
		{
			@Override
			public void refreshOverlays()
			{
				bringOverlaysToFront();
			}
			
			@Override
			public void updateSideBar()
			{
				// The bar appears only while gridCells holds cards and shows how many remain.
				setSideBarVisible(layout.gridCells.size() != 0);
				setSideBarText(String.valueOf(layout.gridCells.size()));
			}
			
			@Override
			public void layoutPiles(MoveMode mode)
			{
				// Columns are placed first, then gridCells, then tileList.
				for (int i = 0; i < layout.columnList.size(); i++)
					drawTableauColumn(i, layout.columnList.get(i), mode);
				
				drawWaste(layout.gridCells, mode);
				drawStock(layout.tileList, mode);
			}
		};
	}
}
