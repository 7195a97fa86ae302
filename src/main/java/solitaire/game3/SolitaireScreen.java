/*
 * Puts the game on screen through one shared screen instance. It creates an anonymous
 * SolitaireGame whose side bar shows the stock's card count and whose layout pass positions the
 * ten columns, the stock and the foundation. Positions depend on portrait versus landscape and on
 * left versus right orientation, both read from SolitaireHelper. The stock and foundation sit at
 * the board ends, and the columns are shortened or shifted to make room for them.
 */
package solitaire.game3;

import app.cards.MoveMode;

import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;

import app.menu.GameScreen;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import ui.GameCallback;

public class SolitaireScreen extends GameScreen
{
    /**
     * Kept across calls so getInstance returns the same screen. Later arguments are ignored until
     * resetInstance clears it.
     */
    private static SolitaireScreen instance;

    private SolitaireScreen(SpriteBatch spriteBatch, ActionCounter level)
    {
        super(spriteBatch, level);
        pendingRefresh = true;
    }

    public static void resetInstance()
    {
        instance = null;
    }

    public static SolitaireScreen getInstance(SpriteBatch spriteBatch, ActionCounter level)
    {
        if (instance == null)
            instance = new SolitaireScreen(spriteBatch, level);

        return instance;
    }

    @Override
    public void fitBoard()
    {
        positionHorizontal(10);
    }

    @Override
    protected void showSideBar()
    {
        /* CUSTOM HORIZONTAL SIDE-BAR POSITION */
        if (SolitaireHelper.isOrientationLeft()) barX = (GameHub.boardWidth + boardWidth);
        else barX = (GameHub.boardHeight - boardWidth - boardSize.stepX);

        barY = GameHub.sizeMultiplier + GameHub.boardTopY;
        super.showSideBar();
    }

    @Override
    public void updateBoardScale(final boolean recovery)
    {
        /* DEFINE GRID IN THE FINAL SCREEN SIZE */
        if (SolitaireHelper.isPortrait()) this.viewportWidth = 10;
        else this.viewportWidth = 11;

        this.viewportHeight = 4;
        super.updateBoardScale(recovery);
    }

    @Override
    protected void setLevelListener(final GameCallback ownerLevel)
    {
        board = new SolitaireGame(level, boardSize, ownerLevel)
        {
            @Override
            public void refreshOverlays()
            {
                bringOverlaysToFront();
            }

            @Override
            public void updateSideBar()
            {
                // Hidden once the stock is empty. Otherwise the text is the number of cards still
                // to deal, for example 30 after two of the five deals.
                setSideBarVisible(layout.gridCells.size() != 0);
                setSideBarText(String.valueOf(layout.gridCells.size()));
            }

            // Draws the ten columns first, each given the stock so its fan can shrink beside a
            // non-empty stock, then the stock and the foundation.
            @Override
            public void layoutPiles(final MoveMode moveMode)
            {
                /* Solitaire piles (10 columns) */
                for (int i = 0; i < 10; i++)
                    drawTableauColumn(i, layout.columnList.get(i), moveMode, layout.gridCells);

                /* Stock pile */
                drawStockPile(layout.gridCells, moveMode);

                /* Foundation pile */
                drawFoundationPile(layout.tileList, moveMode);
            }
        };
    }

    private void drawFoundationPile(final CardPile pile, final MoveMode moveMode)
    {
        /* PILE POSITION ON THE BOARD */
        float startX, startY;

        // In portrait the foundation sits at the top, at the opposite end from the stock. In
        // landscape it shares the stock's x and lies one card step plus two size units below it.
        if (SolitaireHelper.isPortrait())
        {
            final int offsetY = GameHub.sizeMultiplier;
            if (SolitaireHelper.isOrientationLeft())
            {
                startX = GameHub.boardHeight - boardSize.stepX - boardWidth;
                startY = GameHub.boardTopY + offsetY;
            } else
            {
                startX = GameHub.boardWidth + boardWidth;
                startY = GameHub.boardTopY + offsetY;
            }
        } else
        {
            final int offsetY = GameHub.sizeMultiplier * 2 + boardSize.stepY;
            if (SolitaireHelper.isOrientationLeft())
            {
                startX = GameHub.boardWidth + boardWidth;
                startY = GameHub.boardTopY + offsetY;
            } else
            {
                startX = GameHub.boardHeight - boardWidth - boardSize.stepX;
                startY = GameHub.boardTopY + offsetY;
            }
        }

        /* MOVE ALL CARDS TO THEIR FINAL BOARD POSITION */
        pile.placeAll(startX, startY, moveMode, 0.03F);
    }

    private void drawStockPile(final CardPile pile, final MoveMode moveMode)
    {
        /* PILE POSITION ON THE BOARD */
        float startX, startY;

        // The stock's x is the same in both screen shapes: the left end when oriented left, the
        // right end otherwise, one size unit below boardTopY.
        startY = GameHub.sizeMultiplier;
        if (SolitaireHelper.isOrientationLeft())
        {
            startX = GameHub.boardWidth + boardWidth;
            startY = GameHub.boardTopY + startY;
        } else
        {
            startX = GameHub.boardHeight - boardWidth - boardSize.stepX;
            startY = GameHub.boardTopY + startY;
        }

        /* MOVE ALL CARDS TO THEIR FINAL BOARD POSITION */
        pile.placeAll(startX, startY, moveMode, 0.03F);
    }

    private void drawTableauColumn(final int index, final CardPile pile, final MoveMode moveMode, final CardPile grid)
    {
        /* CONVERT COLUMN INDEX INTO BOARD COORDINATES */
        float startX, startY, maxY, spaceY;

        if (SolitaireHelper.isPortrait())
        {
            startX = GameHub.boardWidth + boardWidth + (index * (boardSize.stepX + boardWidth));
            startY = GameHub.boardBottomY - boardSize.stepY - GameHub.sizeMultiplier - GameHub.topPanelPadding;

            // In portrait, the columns under the stock (0 and 1 when oriented left, 8 and 9
            // otherwise) get a shorter fan while the stock has cards, and the two at the
            // foundation's end always do. Shortening subtracts one card step and one more size
            // unit.
            if (SolitaireHelper.isOrientationLeft())
            {
                if (grid.size() > 0 && index < 2)
                {
                    spaceY = GameHub.boardRightX - boardSize.stepY - GameHub.topPanelPadding;
                    spaceY -= GameHub.sizeMultiplier * 3;
                } else if (index <= 7)
                {
                    spaceY = GameHub.boardRightX - GameHub.topPanelPadding;
                    spaceY -= GameHub.sizeMultiplier * 2;
                } else
                {
                    spaceY = GameHub.boardRightX - boardSize.stepY - GameHub.topPanelPadding;
                    spaceY -= GameHub.sizeMultiplier * 3;
                }
            } else
            {
                if (grid.size() > 0 && index > 7)
                {
                    spaceY = GameHub.boardRightX - boardSize.stepY - GameHub.topPanelPadding;
                    spaceY -= GameHub.sizeMultiplier * 3;
                } else if (index >= 2)
                {
                    spaceY = GameHub.boardRightX - GameHub.topPanelPadding;
                    spaceY -= GameHub.sizeMultiplier * 2;
                } else
                {
                    spaceY = GameHub.boardRightX - boardSize.stepY - GameHub.topPanelPadding;
                    spaceY -= GameHub.sizeMultiplier * 3;
                }
            }

            maxY = spaceY;
        } else
        {
            // In landscape, the columns shift one position right when oriented left. The fan may
            // reach boardRightX less twice the overlap, where the overlap is the smaller of
            // sizeMultiplier and smallerGap().
            final float overlap = Math.min(GameHub.sizeMultiplier, smallerGap());
            startY = GameHub.boardBottomY - boardSize.stepY - overlap;
            if (SolitaireHelper.isOrientationLeft())
            {
                startX = GameHub.boardWidth + boardWidth + ((index + 1) * (boardWidth + boardSize.stepX));
            } else
            {
                startX = GameHub.boardWidth + boardWidth + (index * (boardWidth + boardSize.stepX));
            }

            spaceY = GameHub.boardRightX;
            maxY = spaceY - overlap * 2;
        }

        /* MOVE THE CARDS AND DEFINE STACK POSITION */
        pile.fanDownOverlap(startX, startY, maxY, boardSize.halfStepY, moveMode, 0.016F);
    }
}
