/*
 * Lays out a card board screen through a lazily created singleton that works out where each pile
 * sits on screen. Positions come from GameHub's shared board metrics plus the inherited boardWidth
 * and boardSize, and they branch on portrait versus landscape and on left versus right
 * orientation. setLevelListener installs an anonymous SolitaireGame whose layoutPiles passes the
 * rowList, columnList, gridCells and cellList piles to the four private draw methods, which end by
 * asking each CardPile to place or fan its cards. updateBoardScale fixes the viewport grid before
 * the base class scales, and showSideBar parks the side bar at the stock pile's spot.
 */
package app.game3;

import app.cards.MoveMode;
import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;
import app.menu.GameScreen;
import ui.GameCallback;

// -------------------------------------------------------------------------

/**
 * Game screen that lays out the piles of the card board.
 */
public class BoardView
    extends GameScreen
{
    /**
     * Shared screen, built on the first getInstance call; resetInstance sets it back to null so
     * the next call builds a fresh one.
     */
    private static BoardView instance;


    // ----------------------------------------------------------
    /**
     * Create a new board view.
     *
     * @param root the graphics object that draws all on-screen elements
     * @param actionCounter the ActionCounter
     */
    private BoardView(com.badlogic.gdx.graphics.g2d.SpriteBatch root,
            ActionCounter actionCounter)
    {
        super(root, actionCounter);
        pendingRefresh = true;
    }


    // ----------------------------------------------------------
    /**
     * Returns the same instance
     *
     * @param root the graphics object that draws all on-screen elements
     * @param actionCounter the ActionCounter
     * @return the same instance
     */
    public static BoardView getInstance(com.badlogic.gdx.graphics.g2d.SpriteBatch root,
            ActionCounter actionCounter)
    {
        // root and actionCounter are used only when no instance exists yet; once one is built,
        // later calls return it and ignore their arguments.
        if (instance == null)
        {
            instance = new BoardView(root, actionCounter);
        }
        return instance;
    }


    /**
     * Places the i-th pile of layout.rowList. Portrait keeps every pile in one row, one column
     * (stepX + boardWidth) apart. Landscape splits the piles at index 4: lower indices are
     * measured from the left margin and the rest from GameHub.boardHeight, and both groups are
     * spaced only stepX + 1 apart.
     */
    private void drawFoundations(int i, CardPile cards, MoveMode mode)
    {
        float targetX;
        float targetY;

        if (SolitaireHelper.isPortrait())
        {
            // Example: i = 2 gives GameHub.boardWidth + boardWidth + 2 * (stepX + boardWidth), the
            // third column from the margin; y is one card row plus sizeMultiplier and
            // topPanelPadding below boardBottomY.
            targetX = GameHub.boardWidth + boardWidth + i * (boardSize.stepX
                + boardWidth);
            targetY = GameHub.boardBottomY - (boardSize.stepY
                + GameHub.sizeMultiplier) - GameHub.topPanelPadding;
        }
        else
        {
            // The gap is capped at sizeMultiplier, whatever smallerGap returns.
            float overlap = Math.min(GameHub.sizeMultiplier, smallerGap());
            
            if (SolitaireHelper.isOrientationLeft())
            {
                // Left orientation: indices below 4 skip two full columns (fx = 2), so i = 1 lands
                // at GameHub.boardWidth + boardWidth + 2 * (stepX + boardWidth) + (stepX + 1).
                if (i < 4)
                {
                    int fx = 2;
                    targetX = GameHub.boardWidth + boardWidth
                        + (boardSize.stepX + boardWidth) * fx + i
                        * (boardSize.stepX + 1);
                }
                else
                {
                    // Indices from 4 up are offset by i - 8 from a base of boardHeight -
                    // boardWidth; i = 4 gives boardHeight - boardWidth - 4 * (stepX + 1).
                    int x = i - 8;
                    targetX = GameHub.boardHeight - boardWidth
                        + x * (boardSize.stepX + 1);
                }
            }
            else
            {
                // Right orientation mirrors the left: indices 4 and up are measured back from
                // boardHeight past two full columns (gap = 2), while indices below 4 start at the
                // left margin with no skipped columns.
                if (i >= 4)
                {
                    int gap = 2;
                    targetX = GameHub.boardHeight
                        - (boardSize.stepX + boardWidth) * gap - boardWidth
                        + (i - 8) * (boardSize.stepX + 1);
                }
                else
                {
                    targetX = GameHub.boardWidth + boardWidth
                        + i * (boardSize.stepX + 1);
                }
            }
            // Landscape puts the row one card height plus the capped overlap below boardBottomY;
            // unlike portrait, topPanelPadding is not subtracted.
            targetY = GameHub.boardBottomY - (boardSize.stepY + overlap);
        }
        cards.placeAll(targetX, targetY, mode, 0.1f);
    }


    /**
     * The stock goes in the outer column on the orientation's side, at the same x and y that
     * showSideBar gives the side bar, so the two share one spot.
     */
    private void drawStock(CardPile cards, MoveMode mode)
    {
        float targetX;
        float targetY;

        if (SolitaireHelper.isOrientationLeft())
        {
            targetX = GameHub.boardWidth + boardWidth;
        }
        else
        {
            targetX = GameHub.boardHeight - boardWidth - boardSize.stepX;
        }
        targetY = GameHub.boardTopY + GameHub.sizeMultiplier;

        cards.placeAll(targetX, targetY, mode, 0.03f);
    }


    /**
     * Places the i-th pile of layout.columnList as a fan whose cards overlap by halfStepY, with
     * wrap handed to fanDownOverlap as a limit. In portrait, wrap is smaller by stepY +
     * sizeMultiplier for i < 3 in left orientation and for i > 4 in right orientation.
     */
    private void drawTableau(int i, CardPile cards, MoveMode mode)
    {
        float targetX;
        float targetY;
        float wrap;

        if (SolitaireHelper.isPortrait())
        {
            targetX = GameHub.boardWidth + boardWidth + i * (boardSize.stepX
                + boardWidth);
            // Portrait tableau uses the same x formula as the portrait rowList piles but sits one
            // row (stepY + sizeMultiplier) further from boardBottomY, so each pile lines up with
            // the rowList pile of the same index.
            targetY = GameHub.boardBottomY - (boardSize.stepY
                + GameHub.sizeMultiplier) * 2 - GameHub.topPanelPadding;

            if (SolitaireHelper.isOrientationLeft())
            {
                if (i < 3)
                {
                    wrap = GameHub.boardRightX - boardSize.stepY * 2
                        - GameHub.sizeMultiplier * 4 - GameHub.topPanelPadding;
                }
                else
                {
                    wrap = GameHub.boardRightX - boardSize.stepY
                        - GameHub.sizeMultiplier * 3 - GameHub.topPanelPadding;
                }
            }
            else
            {
                if (i > 4)
                {
                    wrap = GameHub.boardRightX - boardSize.stepY * 2
                        - GameHub.sizeMultiplier * 4 - GameHub.topPanelPadding;
                }
                else
                {
                    wrap = GameHub.boardRightX - boardSize.stepY
                        - GameHub.sizeMultiplier * 3 - GameHub.topPanelPadding;
                }
            }
        }
        else
        {
            float overlap = Math.min(GameHub.sizeMultiplier, smallerGap());
            
            if (SolitaireHelper.isOrientationLeft())
            {
                // Left orientation shifts every pile two columns right (i + 2); i = 0 lands at
                // GameHub.boardWidth + boardWidth + 2 * (stepX + boardWidth).
                targetX = GameHub.boardWidth + boardWidth
                    + (i + 2) * (boardSize.stepX + boardWidth);
            }
            else
            {
                targetX = GameHub.boardWidth + boardWidth
                    + i * (boardSize.stepX + boardWidth);
            }

            // Two rows below boardBottomY, each row being one card height plus the capped overlap.
            targetY = GameHub.boardBottomY - (boardSize.stepY + overlap) * 2;
            // Landscape wrap is the same for every pile: boardRightX less one card height, three
            // overlaps and one sizeMultiplier.
            wrap = GameHub.boardRightX - boardSize.stepY - overlap * 3
                - GameHub.sizeMultiplier;
        }
        cards.fanDownOverlap(targetX, targetY, wrap, boardSize.halfStepY,
            mode, 0.03f);
    }


    /**
     * Portrait puts the waste one column (stepX + boardWidth) beside the stock, to the right in
     * left orientation and to the left otherwise. Landscape keeps the stock's x and moves y by
     * stepY + sizeMultiplier, one card row away.
     */
    private void drawWaste(CardPile cards, MoveMode mode)
    {
        float targetX;
        float targetY;

        if (SolitaireHelper.isPortrait())
        {
            if (SolitaireHelper.isOrientationLeft())
            {
                targetX = GameHub.boardWidth + boardWidth + boardSize.stepX
                    + boardWidth;
            }
            else
            {
                targetX = GameHub.boardHeight - boardWidth
                    - boardSize.stepX * 2 - boardWidth;
            }
            targetY = GameHub.boardTopY + GameHub.sizeMultiplier;
        }
        else
        {
            if (SolitaireHelper.isOrientationLeft())
            {
                targetX = GameHub.boardWidth + boardWidth;
            }
            else
            {
                targetX = GameHub.boardHeight - boardWidth - boardSize.stepX;
            }
            targetY = GameHub.boardTopY + GameHub.sizeMultiplier * 2
                + boardSize.stepY;
        }
        cards.placeAll(targetX, targetY, mode, 0.03f);
    }


    // ----------------------------------------------------------
    /**
     * Nullifies the singleton
     */
    public static void resetInstance()
    {
        instance = null;
    }


    // ----------------------------------------------------------
    /** {@inheritDoc} */
    @Override
    public void fitBoard()
    {
        positionLeftPanel(9);
    }


    // ----------------------------------------------------------
    /** {@inheritDoc} */
    @Override
    protected void showSideBar()
    {
        if (SolitaireHelper.isOrientationLeft())
        {
            // Same coordinates as drawStock; they are set before super.showSideBar so the base
            // method runs with them.
            barX = GameHub.boardWidth + boardWidth;
        }
        else
        {
            barX = GameHub.boardHeight - boardWidth - boardSize.stepX;
        }
        barY = GameHub.boardTopY + GameHub.sizeMultiplier;
        super.showSideBar();
    }


    // ----------------------------------------------------------
    /** {@inheritDoc} */
    @Override
    public void updateBoardScale(boolean isBoardWide)
    {
        if (SolitaireHelper.isPortrait())
        {
            // Portrait uses a viewport 8 units wide and landscape 10, with a height of 4 in both;
            // all are set before the base scaling runs.
            viewportWidth = 8;
        }
        else
        {
            viewportWidth = 10;
        }
        viewportHeight = 4;
        super.updateBoardScale(isBoardWide);
    }


    // ----------------------------------------------------------
    /** {@inheritDoc} */
    @Override
    protected void setLevelListener(GameCallback sounds)
    {
        // The model is an anonymous SolitaireGame that calls back into this screen for overlays,
        // side bar text and pile placement.
        board = new SolitaireGame(level, boardSize, sounds)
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
                // Text is the gridCells size minus one, a slash, then recycleCount; 25 entries
                // with recycleCount 2 show 24/2.
                setSideBarText((layout.gridCells.size() - 1) + "/"
                    + recycleCount);
            }


            @Override
            public void layoutPiles(MoveMode mode)
            {
                // Order is rowList piles, columnList piles, then the gridCells stock and the
                // cellList waste; each pile's list index picks its place in the row.
                for (int i = 0; i < layout.rowList.size(); i++)
                {
                    drawFoundations(i, layout.rowList.get(i), mode);
                }
                for (int i = 0; i < layout.columnList.size(); i++)
                {
                    drawTableau(i, layout.columnList.get(i), mode);
                }
                drawStock(layout.gridCells, mode);
                drawWaste(layout.cellList, mode);
            }
        };
    }
}
