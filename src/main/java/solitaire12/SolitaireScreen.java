/*
 * Positions every pile of the game on screen for portrait or landscape and for left or right
 * orientation, and holds one shared screen instance. setLevelListener builds the game object as an
 * anonymous SolitaireGame whose layoutPiles hook calls the four private layout methods, so pile
 * positions are worked out here while the game rules stay in the game class. updateBoardScale and
 * showSideBar set their own fields before handing on to the base class, which reads them.
 */
package solitaire12;

import app.cards.MoveMode;

import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;

import app.menu.GameScreen;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import ui.GameCallback;

/**
 * Class SolitaireScreen sets up the screen layout for the game.
 *
 */
public class SolitaireScreen extends GameScreen
{
    /**
     * Shared instance used by getInstance; resetInstance sets it back to null so the next
     * getInstance call builds a fresh screen.
     */
    private static SolitaireScreen instance;
    private SolitaireScreen(SpriteBatch batch,
    		            ActionCounter gameData)
    {
        super(batch, gameData);
        pendingRefresh = true;
    }

	public static SolitaireScreen getInstance(
			         SpriteBatch batch,
                     ActionCounter gameData)
	{
		// Only the first call builds the screen; later calls return the same object and ignore the
		// batch and gameData passed in.
		if(instance == null)
		{
			instance = new SolitaireScreen(
					batch, gameData);
		}
		return instance;
	}

    /**
     * Method layoutFoundation lays out the foundation piles.
     * @param index (int)
     * @param pile (CardPile)
     * @param moveMode (MoveMode)
     */
    private void layoutFoundation(int index,
                                  CardPile pile,
                                  MoveMode moveMode)
    {
        float moveX;
        float moveY;

        if (SolitaireHelper.isPortrait())
        {
// Vertical
            float spacer = smallerGap();
            // The 24 foundations form three rows of eight: index / 8 picks the row and index % 8
            // the column. Example: index 10 gives row 1, so it sits two steps below boardBottomY,
            // in column 2.
            moveY = GameHub.boardBottomY -
                  (boardSize.stepY + spacer) *
                     (index / 8 + 1) -
                         GameHub.topPanelPadding;
            moveX = GameHub.boardWidth + boardWidth +
                    (index % 8) * (boardSize.stepX + boardWidth);
        }
        else
        {
// Horizontal
            float spacer = smallerGap();
            // Left orientation shifts the foundation columns two steps right, the same extra shift
            // the tableau gets below (3 + index instead of 1 + index), so both keep their relative
            // alignment.
            moveX = GameHub.boardWidth + boardWidth + horizontalOffset(7);
            if (SolitaireHelper.isOrientationLeft())
            {
                moveX += (2 + index % 8) * (boardSize.stepX + spacer);
            }
            else
            { 
                moveX += (index % 8) * (boardSize.stepX + spacer);
            }
            // Rows go downward: indices 0-7 sit one step below boardBottomY and 16-23 three steps
            // below.
            moveY = GameHub.boardBottomY -
                    (index / 8 + 1) * (boardSize.stepY + spacer);
        }

        pile.placeAll(moveX,
                           moveY,
                              moveMode, 0.05F);
    }

    /**
     * Method layoutStock places the stock pile.
     * @param pile (Pile)
     * @param moveMode (MoveMode)
     */
    private void layoutStock(CardPile pile,
                             MoveMode moveMode)
    {
        float moveX;
        float moveY;

        if (SolitaireHelper.isPortrait())
        {
// Vertical
            moveY = GameHub.sizeMultiplier +
                        GameHub.boardTopY;
            // In both orientations the stock goes to the left edge for left orientation and one
            // card step in from the far edge otherwise; showSideBar uses these same coordinates.
            moveX = SolitaireHelper.isOrientationLeft() ?
                      GameHub.boardWidth + boardWidth :
                         GameHub.boardHeight - boardWidth - boardSize.stepX;
        }
        else
        {
// Horizontal
            float spacer = smallerGap();
            // The landscape stock sits four steps below boardBottomY, the row under the third
            // foundation row. The waste sits three steps below.
            moveY = GameHub.boardBottomY -
                       (boardSize.stepY + spacer) * 4;
            moveX = SolitaireHelper.isOrientationLeft() ?
                    GameHub.boardWidth + boardWidth :
                       GameHub.boardHeight - boardWidth - boardSize.stepX;
        }

        pile.placeAll(moveX,
                      moveY,
                      moveMode, 0.05F);
    }

    /**
     * Method layoutTableau places the tableau piles.
     * @param index (int)
     * @param pile (CardPile)
     * @param moveMode (MoveMode)
     */
    private void layoutTableau(int index,
                               CardPile pile,
                               MoveMode moveMode)
    {
        float moveX;
        float moveY;

        if (SolitaireHelper.isPortrait())
        {
// Vertical
            float spacer = smallerGap();
            // Tableau index 0 sits one column right of foundation column 0, and four steps down,
            // below the three foundation rows.
            moveX = GameHub.boardWidth + boardWidth +
                      (index + 1) * (boardSize.stepX + boardWidth);
            moveY = GameHub.boardBottomY;
            moveY -= (boardSize.stepY + spacer) * 4;
            moveY -= GameHub.topPanelPadding;

            float cardHeight = boardSize.stepY;

            // Height left for fanning once four card heights, three gaps and the top padding are
            // taken off; fanDownOverlapEven gets it as the upper limit.
            float maxHeight = GameHub.boardRightX -
                 (cardHeight * 4) - (spacer * 3) -
                         GameHub.topPanelPadding;

            pile.fanDownOverlapEven(moveX,
                                         moveY,
                                            maxHeight,
                                               boardSize.halfStepY,
                                                  moveMode, 0.05F);
        }
        else
        {
// Horizontal
            float spacer = smallerGap();
            moveX = GameHub.boardWidth + boardWidth + horizontalOffset(7);

            if (SolitaireHelper.isOrientationLeft())
            {
                moveX += (3 + index) * (boardSize.stepX + spacer);
            }
            else
            {
                moveX += (1 + index) * (boardSize.stepX + spacer);
            }
            moveY = GameHub.boardBottomY -
                    (boardSize.stepY + boardHeight) * 4;
            // Integer division makes the fan tighter as the pile grows, and Math.max stops a
            // division by zero on a pile of size 0. Example: stepY 100 and 4 cards gives 100 / 20
            // = 5; 25 cards gives 100 / 125 = 0.
            int addPadding = boardSize.stepY / (Math.max(1, pile.size()) * 5);
            pile.fanDownFixed(moveX, moveY,
                               addPadding,
                                  moveMode, 0.05F);
        }
    }

    /**
     * Method layoutWaste places the waste pile.
     * @param pile (CardPile)
     * @param moveMode (MoveMode)
     */
    private void layoutWaste(CardPile pile,
                             MoveMode moveMode)
    {
        float moveX;
        float moveY;

        if (SolitaireHelper.isPortrait())
        {
// Vertical
            moveX = GameHub.boardWidth + boardWidth;
            if (SolitaireHelper.isOrientationLeft())
            {
                moveX += boardSize.stepX + boardWidth;
            }
            else
            {
                // Right orientation puts the waste one stepX plus one boardWidth left of the
                // stock's x, so the two sit side by side.
                moveX = GameHub.boardHeight - boardWidth -
                        boardSize.stepX * 2 - boardWidth;
            }
            moveY = GameHub.sizeMultiplier +
                        GameHub.boardTopY;
        }
        else
        {
// Horizontal
            float spacer = smallerGap();
            if (SolitaireHelper.isOrientationLeft())
            {
                moveX = GameHub.boardWidth + boardWidth;
            }
            else
            {
                // The landscape waste shares the stock's x but is three steps down instead of
                // four, so it sits directly above the stock.
                moveX = GameHub.boardHeight - boardWidth -
                        boardSize.stepX;
            }
            moveY = GameHub.boardBottomY -
                        (boardSize.stepY + spacer) * 3;
        }

        pile.placeAll(moveX,
                      moveY,
                      moveMode, 0.05F);
    }

    public static void resetInstance()
    {
    	instance = null;
    }

    @Override
    public void fitBoard()
    {
        positionLeftPanel(9);
    }

    @Override
    protected void showSideBar()
    {
        // The side bar gets exactly the coordinates layoutStock gives the stock in each
        // orientation. barX and barY must be set before super.showSideBar() reads them.
        if (SolitaireHelper.isPortrait())
        {
            if (SolitaireHelper.isOrientationLeft())
            {
// Set bottom left
                barX = GameHub.boardWidth + boardWidth;
            }
            else
            {
// Set bottom right
                barX = GameHub.boardHeight - boardWidth - boardSize.stepX;
            }
            barY = GameHub.sizeMultiplier + GameHub.boardTopY;
        }
        else
        {
// Set centre right
            float spacer = smallerGap();

            if (SolitaireHelper.isOrientationLeft())
            {
                barX = GameHub.boardWidth + boardWidth;
            }
            else
            {
                barX = GameHub.boardHeight - boardWidth - boardSize.stepX;
            }
            barY = GameHub.boardBottomY -
                       (boardSize.stepY + spacer) * 4;
        }
        super.showSideBar();
    }

    /**
     * Method updateBoardScale sets up the aspect ratio of the game.
     * @param gameStarted (boolean)
     */
    @Override
    public void updateBoardScale(boolean gameStarted)
    {
        // The viewport is 8 by 5 card units in portrait and 10 by 4 in landscape. These values,
        // and scrollY in landscape, must be set before the base class computes the scale; portrait
        // leaves scrollY unchanged.
        if (SolitaireHelper.isPortrait())
        {
            viewportWidth = 8;
            viewportHeight = 5;
        }
        else
        {
            viewportWidth = 10;
            viewportHeight = 4;

            scrollY = GameHub.sizeMultiplier * 2;
        }

        super.updateBoardScale(gameStarted);
    }

    @Override
    protected void setLevelListener(GameCallback callback)
    {
        // The anonymous subclass supplies the overlay, side bar and layout hooks. It passes the
        // inherited level field as the game's ActionCounter.
        board = new SolitaireGame(
                                    level,
                                       boardSize,
                                          callback)
        {
            @Override
            public void refreshOverlays()
            {
                bringOverlaysToFront();
            }

            @Override
            public void updateSideBar()
            {
                setSideBarVisible(true);

                // One is subtracted because the stock holds an empty slot card from createPiles,
                // and the game treats size 1 as an empty stock. Example: after the initial deal
                // appends 97 cards, the stock size is 98 and the text reads "97/1" with the single
                // recycle from setupPiles.
                setSideBarText(
                               (layout.gridCells.size() - 1) +
                               "/" +
                                 recycleCount);
            }

            @Override
            public void layoutPiles(MoveMode moveMode)
            {
                // Each pile's position comes only from its index in its list, so the order of the
                // four loops does not change where piles end up; each pass moves cards with the
                // given moveMode.
                for (int i = 0; i < layout.rowList.size(); i++)
                {
// Move the foundations
                    layoutFoundation(i,
                                     layout.rowList.get(i),
                                         moveMode);
                }

                for (int i = 0; i < layout.columnList.size(); i++)
                {
// Move the tableau piles
                    layoutTableau(i,
                                  layout.columnList.get(i),
                                      moveMode);
                }

// Move the stock pile
                layoutStock(layout.gridCells, moveMode);

// Move the waste pile
                layoutWaste(layout.cellList, moveMode);
            }
        };
    }
}
