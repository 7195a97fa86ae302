/*
 * Draws a solitaire board as one shared screen: eight columns below a top row that holds the
 * stock, the waste and the four foundations. Each draw method turns a pile index into x and y from
 * GameHub board metrics and boardSize. The top row is mirrored when the orientation is left, and
 * in portrait everything moves down by topInset. setLevelListener builds the game logic as an
 * anonymous SolitaireBaseScreen whose layoutPiles calls these draw methods and whose sidebar shows
 * the stock count at the stock's position.
 */
package app.solitaire26;

import app.cards.MoveMode;

import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;

import app.menu.GameScreen;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import ui.GameCallback;

public class SolitaireScreen  extends GameScreen
{
	/**
	 * Shared screen: getInstance creates it on first use and ignores the arguments on later calls,
	 * and clearInstance drops it so the next call builds a fresh one.
	 */
	private static SolitaireScreen instance;

	private SolitaireScreen(SpriteBatch batch , ActionCounter counter )
	{
		super(batch, counter);
		pendingRefresh = true;
	}

	public static SolitaireScreen getInstance(SpriteBatch batch , ActionCounter counter)
	{
		if (instance == null)
		{
			instance = new SolitaireScreen(batch, counter);
		}
		return instance;
	}

	/**
	 * Puts foundation index 0..3 into top-row slots that step by stepX + boardWidth: slots 4..7
	 * when the orientation is left, slots 0..3 otherwise. With a step of s, foundation 2 sits 6s
	 * right of the first slot in left orientation and 2s right of it otherwise.
	 */
	private void drawFoundation(int index , CardPile pile , MoveMode moveMode)
	{
		float xPos = (float) 0;
		float yPos = (float) 0;

		if (SolitaireHelper.isPortrait())
		{
			if (SolitaireHelper.isOrientationLeft())
			{
				xPos = (float) (GameHub.boardWidth + boardWidth + (((index + 4) * (boardSize.stepX + boardWidth))));
				// Portrait lowers the top row by topInset; landscape uses the same row without it.
				yPos = (GameHub.boardBottomY - (float) (boardSize.stepY + GameHub.sizeMultiplier)) - GameHub.topInset;
			}
			else
			{
				xPos = (float) (GameHub.boardWidth + boardWidth + ((index * (boardSize.stepX + boardWidth))));
				yPos = (GameHub.boardBottomY - (float) (boardSize.stepY + GameHub.sizeMultiplier)) - GameHub.topInset;
			}
		} else
		{
			if (SolitaireHelper.isOrientationLeft())
			{
				xPos = (float) (GameHub.boardWidth + boardWidth + (((index + 4) * (boardSize.stepX + boardWidth))));
				yPos = GameHub.boardBottomY - (float) (boardSize.stepY + GameHub.sizeMultiplier);
			}
			else
			{
				xPos = (float) (GameHub.boardWidth + boardWidth + ((index * (boardSize.stepX + boardWidth))));
				yPos = GameHub.boardBottomY - (float) (boardSize.stepY + GameHub.sizeMultiplier);
			}
		}

		pile.placeAll(xPos, yPos, moveMode, .03f);
	}

	/**
	 * Puts the stock in slot 0 when the orientation is left and in slot 7 otherwise, the end of
	 * the top row opposite the foundations.
	 */
	private void drawStock(CardPile pile, MoveMode moveMode)
	{
		float xPos = (float) 0;
		float yPos = (float) 0;

		if (SolitaireHelper.isPortrait())
		{
			if (SolitaireHelper.isOrientationLeft())
			{
				xPos = GameHub.boardWidth + boardWidth;

				yPos = (GameHub.boardBottomY - (float)(boardSize.stepY + GameHub.sizeMultiplier)) -
						GameHub.topInset;
		}
		else
			{
					xPos = (float) (GameHub.boardWidth + boardWidth + ((7 * (boardSize.stepX + boardWidth))));

					yPos = GameHub.boardBottomY - (float) (boardSize.stepY + GameHub.sizeMultiplier) -
							GameHub.topInset;
		}
	}
	else
	{
		if (SolitaireHelper.isOrientationLeft())
			{
				xPos = (GameHub.boardWidth + boardWidth);

				yPos = GameHub.boardBottomY - (float) (boardSize.stepY + GameHub.sizeMultiplier);
			}
			else
			{
				xPos = (GameHub.boardWidth + boardWidth + ((7 * (boardSize.stepX + boardWidth))));
				yPos = GameHub.boardBottomY - (float) (boardSize.stepY + GameHub.sizeMultiplier);
			}
		}
		pile.placeAll(xPos, yPos, moveMode, .03f);
	}

	/**
	 * Columns use slots 0..7 in either orientation, one card row below the top row, and fan
	 * downward with halfStepY overlap. maxHeight is boardRightX less one card step and two size
	 * multipliers, and also less topInset in portrait.
	 */
	private void drawColumn(int index, CardPile lst, MoveMode moveMode) {
		float xPos = (float) 0;
		float yPos = (float) 0;
		float maxHeight = (float) 0;

		if (SolitaireHelper.isPortrait())
		{
			xPos = (float) (GameHub.boardWidth + boardWidth + ((index * (boardSize.stepX + boardWidth))));
			yPos = (float) (GameHub.boardBottomY - (float) (boardSize.stepY + GameHub.sizeMultiplier) * 2) -
			GameHub.topInset;
			maxHeight = (GameHub.boardRightX - boardSize.stepY - (float) (GameHub.sizeMultiplier * 2)) -
			GameHub.topInset;
		}
		else
		{
			xPos = (float) (GameHub.boardWidth + boardWidth + ((index * (boardSize.stepX + boardWidth))));
			yPos = (float) (GameHub.boardBottomY - (float) (boardSize.stepY + GameHub.sizeMultiplier) * 2);

			maxHeight = (GameHub.boardRightX - (float) boardSize.stepY - (float) (GameHub.sizeMultiplier * 2));
		}
		lst.fanDownOverlapEven(xPos, yPos, maxHeight, boardSize.halfStepY, moveMode, .03f);

	}

	/**
	 * Places the waste beside the stock: slot 1 when the orientation is left, where boardWidth +
	 * stepX is exactly one step, and slot 6 otherwise.
	 */
	private void drawWaste(CardPile pile, MoveMode moveMode)
	{
		float xPos = (float) 0;
		float yPos = (float) 0;

		if (SolitaireHelper.isPortrait())
		{
			if (SolitaireHelper.isOrientationLeft())
			{
				xPos = (float) (GameHub.boardWidth + boardWidth + (boardWidth + (boardSize.stepX)));
				yPos = ((GameHub.boardBottomY - (float) (boardSize.stepY + GameHub.sizeMultiplier))) - GameHub.topInset;
			}
			else
			{
				xPos = (float) GameHub.boardWidth + boardWidth + ((6) * (boardSize.stepX + boardWidth));
				yPos = ((GameHub.boardBottomY - (float) (boardSize.stepY + GameHub.sizeMultiplier))) -
				GameHub.topInset;
			}
		}
		else
		{

			if (SolitaireHelper.isOrientationLeft())
			{
				xPos = (float) (GameHub.boardWidth + boardWidth + (boardWidth + (boardSize.stepX)));
				yPos = ((GameHub.boardBottomY - (float) (boardSize.stepY + GameHub.sizeMultiplier)));
			}
			else
			{
				xPos = (float) GameHub.boardWidth + boardWidth + ((6) * (boardSize.stepX + boardWidth));
				yPos = ((GameHub.boardBottomY - (float) (boardSize.stepY + GameHub.sizeMultiplier)));
			}
		}
		pile.placeAll(xPos, yPos, moveMode, .03f);
	}

		public static void clearInstance()
		{
			instance = null;
		}

		@Override
		public void fitBoard( )
		{
			positionLeftPanel(5);
		}

		@Override
		protected void showSideBar( )
		{
			// Puts the sidebar at the same coordinates drawStock gives the stock before the base
			// class shows it, so the two must be changed together.
			if (SolitaireHelper.isPortrait())
			{
				if (SolitaireHelper.isOrientationLeft())
				{
					barX = GameHub.boardWidth + boardWidth;
					barY = GameHub.boardBottomY - (float) (boardSize.stepY + GameHub.sizeMultiplier) -
					GameHub.topInset;
				}
				else
				{
					barX = GameHub.boardWidth + boardWidth + (((7) * (boardSize.stepX + boardWidth)));
					barY = GameHub.boardBottomY - (float) (boardSize.stepY + GameHub.sizeMultiplier) -
					GameHub.topInset;
				}
			}
			else {
				if (SolitaireHelper.isOrientationLeft())
				{
					barX = (GameHub.boardWidth + boardWidth);
					barY = GameHub.boardBottomY - (float) (boardSize.stepY + GameHub.sizeMultiplier);
				}
				else
				{
					barX = (GameHub.boardWidth + boardWidth + (((7) * (boardSize.stepX + boardWidth))));
					barY = GameHub.boardBottomY - (float) (boardSize.stepY + GameHub.sizeMultiplier);
				}
			}
			super.showSideBar();
		}

		@Override
		public void updateBoardScale(boolean force)
		{
			// The board is eight card slots wide, four rows tall in portrait and three in
			// landscape, and the values are set before the superclass call.
			if (SolitaireHelper.isPortrait())
			{
				viewportWidth = 8;
				viewportHeight = 4;
			}
			else
			{
				viewportWidth = 8;
				viewportHeight = 3;
			}
			super.updateBoardScale(force);
		}

		@Override
		protected void setLevelListener(GameCallback listener)
		{
			// Each call replaces board with a new game object, handing it level and boardSize,
			// which the draw methods also read for placement.
			board = new SolitaireBaseScreen(level, boardSize, listener) {

				@Override
				public void refreshOverlays( )
				{
					bringOverlaysToFront();
				}

				@Override
				public void updateSideBar() {
					// Show remaining stock count in the sidebar
					setSideBarVisible(layout.gridCells.size() != 0);
					setSideBarText(String.valueOf(layout.gridCells.size()));
				}

				@Override
				public void layoutPiles(MoveMode moveMode)
				{
					// Columns are placed first, then foundations, stock and waste; showSideBar
					// positions the stock-count sidebar separately.
					for (int i = 0; i < layout.columnList.size(); i++)
						drawColumn(i, layout.columnList.get(i), moveMode);

					for (int j = 0; j < layout.rowList.size(); j++)
						drawFoundation(j, layout.rowList.get(j), moveMode);

					drawStock(layout.gridCells, moveMode);
					drawWaste(layout.cellList, moveMode);
				}
			};
		}

}
