/*
 * A single shared game screen that builds its board as an anonymous BaseSolitaireGame subclass and
 * supplies the callbacks that game uses to draw piles and update the side bar. Every layout pass
 * walks the ten tableau columns, then the eight foundations, then the stock and the waste, and
 * each render method picks coordinates from the portrait flag and the left-orientation flag.
 * updateBoardScale sets the viewport size, and in landscape the scroll offset, before the base
 * class applies them. getInstance keeps returning the first screen until clearInstance drops it.
 */
package solitaire3;

import app.cards.MoveMode;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;

import app.menu.GameScreen;

import ui.GameCallback;

// Screen for this solitaire: places the tableau, foundation, stock and waste piles.

public class SolitaireScreen extends GameScreen
{
    private static SolitaireScreen instance;
    
    // Constructor and method to create a single instance.
    private SolitaireScreen(SpriteBatch batch, ActionCounter action)
    {
        super(batch, action);
        pendingRefresh = true;
    }
    
    /**
     * Later calls return the existing screen and ignore the new batch and action, so the arguments
     * only take effect on the first call or after clearInstance.
     */
    public static SolitaireScreen getInstance(SpriteBatch batch, ActionCounter action)
    {
        if (instance == null)
        {
            instance = new SolitaireScreen(batch, action);
        }
        return instance;
    }
    
    @Override
    public void fitBoard()
    {
        if (SolitaireHelper.isOrientationLeft())
        {
            this.positionPanel(8, GameHub.topPanelOffset / 2.0f - boardWidth);
        }
        else
        {
            // For example, with boardWidth 0.5 the padding is 0.5, while with boardWidth 2 it is
            // capped at 1; with stepX 2 and boardWidth 0.5 the panel x is 16 + 4 + topPanelOffset
            // / 2 + 0.5.
            float padding = 1 > boardWidth ? boardWidth : 1; // Padding between cards, at most 1.
            this.positionPanel(0, boardSize.stepX * 8 + padding * 8.0f + GameHub.topPanelOffset / 2.0f + boardWidth);
        }
    }
    
    // The side bar is placed at the stock position.
    @Override
    protected void showSideBar()
    {
        if (SolitaireHelper.isPortrait())
        {
            // barX and barY repeat the formulas in renderStock term by term, so a change to the
            // stock position must be made in both places or the count drifts off the stock.
            if (SolitaireHelper.isOrientationLeft())
            {
                barX = GameHub.boardWidth + boardWidth;
            }
            else
            {
                barX = GameHub.boardHeight - boardWidth - boardSize.stepX;
            }
            barY = GameHub.sizeMultiplier + GameHub.boardTopY;
        }
        else
        {
            if (SolitaireHelper.isOrientationLeft())
            {
                barX = GameHub.boardWidth + boardWidth;
            }
            else
            {
                barX = GameHub.boardHeight - boardWidth - boardSize.stepX;
            }
            barY = GameHub.boardBottomY - GameHub.sizeMultiplier - boardSize.stepY;
        }
        super.showSideBar();
    }
    
    @Override
    public void updateBoardScale(boolean reset)
    {
        if (SolitaireHelper.isPortrait())
        {
            // The width stays 10 in both orientations; only the height and, in landscape, the
            // scroll offset differ.
            viewportWidth = 10;
            viewportHeight = 5;
        }
        else
        {
            viewportWidth = 10;
            viewportHeight = 4;
            // renderTableauColumn shifts every landscape column right by half of this value.
            scrollX = GameHub.topPanelOffset;
        }
        super.updateBoardScale(reset);
    }
    
    // Methods that we override from the GameScreen class:
    // ####################################################################################################

    // Creates the game board.
    @Override
    protected void setLevelListener(GameCallback levelListener)
    {
        // Create an anonymous implementation of this abstract class.
        board = new BaseSolitaireGame(level, boardSize, levelListener)
        {
            @Override
            public void refreshOverlays()
            {
                SolitaireScreen.this.bringOverlaysToFront();
            }
            
            @Override
            public void updateSideBar()
            {
                // The bar is hidden once the stock is empty; otherwise it shows how many cards
                // remain, and the game calls this after each draw and each restored layout pass.
                SolitaireScreen.this.setSideBarVisible(layout.gridCells.size() != 0);
                SolitaireScreen.this.setSideBarText(String.valueOf(layout.gridCells.size()));
            }

            @Override
            public void layoutPiles(MoveMode moveMode)
            {
                for (int i = 0; i < layout.columnList.size(); i++)
                {
                    SolitaireScreen.this.renderTableauColumn(i, layout.columnList.get(i), moveMode);
                }

                for (int i = 0; i < layout.rowList.size(); i++)
                {
                    SolitaireScreen.this.renderFoundation(i, layout.rowList.get(i), moveMode);
                }

                SolitaireScreen.this.renderStock(layout.gridCells, moveMode);
                SolitaireScreen.this.renderWaste(layout.cellList, moveMode);
            }
        };
    }
    
    private void renderTableauColumn(int index, CardPile tableauColumn, MoveMode moveMode)
    {
        float columnPositionX;
        float columnPositionY;
        float maxCardPositionY;
        if (SolitaireHelper.isPortrait())
        {
            // Columns are one card width plus one gap apart. For example, with stepX 2 and
            // boardWidth 0.5 column 3 starts 8 units right of GameHub.boardWidth.
            columnPositionX = GameHub.boardWidth + boardWidth + index * (boardSize.stepX + boardWidth);
            // The tableau starts one card height plus two sizeMultiplier gaps below the foundation
            // row computed in renderFoundation, and maxCardPositionY bounds how far the fan may
            // extend.
            columnPositionY = GameHub.boardBottomY - boardSize.stepY * 2 - GameHub.sizeMultiplier * 3 - GameHub.topPanelPadding;
            maxCardPositionY = GameHub.screenHeight - boardSize.stepY * 2 - GameHub.sizeMultiplier * 2 - GameHub.topPanelPadding;
        }
        else
        {
            maxCardPositionY = GameHub.screenHeight - boardSize.stepY - GameHub.sizeMultiplier;
            float startPositionX = GameHub.boardWidth + boardWidth + index * (boardSize.stepX + boardWidth);
            columnPositionX = scrollX / 2.0f + startPositionX;
            columnPositionY = GameHub.boardBottomY - GameHub.sizeMultiplier * 2 - boardSize.stepY * 2;
        }
        tableauColumn.fanDownOverlapEven(columnPositionX, columnPositionY, maxCardPositionY, boardSize.halfStepY, moveMode, 0.03f);
    }
    
    private void renderFoundation(int index, CardPile foundationPile, MoveMode moveMode)
    {
        float cardPositionX;
        float cardPositionY;
        if (SolitaireHelper.isPortrait())
        {
            float startPositionX = GameHub.boardWidth + boardWidth;
            // Foundations are shifted one column right, so with index + 1 foundation 0 lines up
            // with tableau column 1 and foundation 7 with column 8.
            cardPositionX = startPositionX + (float)(index + 1) * (boardSize.stepX + boardWidth);
            cardPositionY = GameHub.boardBottomY - boardSize.stepY - GameHub.sizeMultiplier - GameHub.topPanelPadding;
        }
        else
        {
            float spacingX = 1 > boardWidth ? boardWidth : 1; // Gap between foundation piles, at most 1.
            cardPositionY = GameHub.boardBottomY - GameHub.sizeMultiplier - boardSize.stepY;
            if (SolitaireHelper.isOrientationLeft())
            {
                // Foundations are right-aligned here: index 0 sits eight steps left of the right
                // edge and index 7 one step; with stepX 2 and spacing 0.5, index 0 is at
                // boardHeight - boardWidth - 20.
                cardPositionX = GameHub.boardHeight - boardWidth - (8 - index) * (boardSize.stepX + spacingX);
            }
            else
            {
                cardPositionX = GameHub.boardWidth + boardWidth + index * (boardSize.stepX + spacingX);
            }
        }
        foundationPile.placeAll(cardPositionX, cardPositionY, moveMode, 0.03f);
    }
    
    private void renderStock(CardPile stockPile, MoveMode moveMode)
    {
        float startPositionX;
        float startPositionY;
        if (SolitaireHelper.isPortrait())
        {
            startPositionY = GameHub.sizeMultiplier + GameHub.boardTopY;
        }
        else
        {
            startPositionY = GameHub.boardBottomY - GameHub.sizeMultiplier - boardSize.stepY;
        }
        // The stock takes the leftmost slot in left orientation and the rightmost slot otherwise,
        // and the waste is placed next to it on the inner side.
        if (SolitaireHelper.isOrientationLeft())
        {
            startPositionX = GameHub.boardWidth + boardWidth;
        }
        else
        {
            startPositionX = GameHub.boardHeight - boardWidth - boardSize.stepX;
        }
        stockPile.placeAll(startPositionX, startPositionY, moveMode, 0.03f);
    }
    
    private void renderWaste(CardPile wastePile, MoveMode moveMode)
    {
        float startPositionX;
        float startPositionY;
        if (SolitaireHelper.isPortrait())
        {
            startPositionY = GameHub.sizeMultiplier + GameHub.boardTopY;
        }
        else
        {
            startPositionY = GameHub.boardBottomY - GameHub.sizeMultiplier - boardSize.stepY;
        }
        if (SolitaireHelper.isOrientationLeft())
        {
            // Next to the stock.
            startPositionX = GameHub.boardWidth + boardWidth + boardWidth + boardSize.stepX;
        }
        else
        {
            // This equals the stock x minus one card width and one gap, so the waste sits directly
            // left of the stock, mirroring the left-orientation case.
            startPositionX = GameHub.boardHeight - boardSize.stepX * 2 - boardWidth - boardWidth;
        }
        wastePile.placeAll(startPositionX, startPositionY, moveMode, 0.03f);
    }
    
    // Releases the single instance.
    public static void clearInstance()
    {
        // The next getInstance call then builds a fresh screen with the arguments it is given.
        instance = null;
    }
}
