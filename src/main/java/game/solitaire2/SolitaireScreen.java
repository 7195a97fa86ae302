/*
 * Holds the game screen: one shared instance comes from getInstance and resetInstance clears it.
 * setLevelListener builds an anonymous SolitaireGame wired back to this screen. Its layoutPiles
 * callback places the four foundations, twelve columns, stock and reserve through the private
 * layout methods. Each of these picks coordinates by portrait or landscape and by left or right
 * orientation. updateBoardScale sets the viewport size and, in landscape, the scrollY offset that
 * layoutTableau subtracts from column positions.
 */
package game.solitaire2;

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
     * Created on the first getInstance call and cleared by resetInstance.
     */
    private static SolitaireScreen instance;

    @Override
    public void fitBoard()
    {
        positionHorizontal(0);
    }

    /**
     * These positions repeat the formulas in layoutStock, so the stock count sits on the gridCells
     * pile. Change both together.
     */
    @Override
    protected void showSideBar()
    {
        if (SolitaireHelper.isPortrait())
        {
            if (SolitaireHelper.isOrientationLeft())
                barX = GameHub.boardWidth + boardWidth;
            else
                barX = GameHub.boardHeight - boardWidth - boardSize.stepX;

            // Portrait and landscape share barX and differ only in barY.
            barY = GameHub.boardTopY + GameHub.sizeMultiplier;
        }
        else
        {
            if (SolitaireHelper.isOrientationLeft())
                barX = GameHub.boardWidth + boardWidth;
            else
                barX = GameHub.boardHeight - boardWidth - boardSize.stepX;

            barY = boardHeight + GameHub.boardTopY;
        }

        super.showSideBar();
    }

    @Override
    public void updateBoardScale(boolean usePortrait)
    {
        if (SolitaireHelper.isPortrait())
        {
            viewportWidth = 6;
            viewportHeight = 4;
        }
        else
        {
            viewportWidth = 8;
            viewportHeight = 3;

            // Only landscape sets scrollY here, moving the columns down by two size multipliers
            // through layoutTableau; the portrait layout doesn't use it.
            scrollY = GameHub.sizeMultiplier * 2;
        }
        super.updateBoardScale(usePortrait);
    }

    @Override
    protected void setLevelListener(GameCallback newListener)
    {
        // The game receives level as its ActionCounter, and the anonymous subclass routes its view
        // callbacks to this screen.
        board = new SolitaireGame(level, boardSize, newListener)
        {
            @Override
            public void refreshOverlays()
            {
                SolitaireScreen.this.bringOverlaysToFront();
            }
            @Override
            public void updateSideBar()
            {
                // Hidden when the stock is empty; otherwise it shows the stock size, e.g. 35 right
                // after the deal.
                SolitaireScreen.this.setSideBarVisible(layout.gridCells.size() != 0);
                SolitaireScreen.this.setSideBarText(String.valueOf(layout.gridCells.size()));
            }

            @Override
            public void layoutPiles(MoveMode batch)
            {
                for (int i = 0; i < layout.rowList.size(); i++)
                {
                    SolitaireScreen.this.layoutFoundation(i, layout.rowList.get(i), batch);
                }

                for (int i = 0; i < layout.columnList.size(); i++)
                {
                    SolitaireScreen.this.layoutTableau(i, layout.columnList.get(i), batch);
                }

                // gridCells is placed by layoutStock and cellList by layoutReserve.
                SolitaireScreen.this.layoutStock(layout.gridCells, batch);
                SolitaireScreen.this.layoutReserve(layout.cellList, batch);
            }
        };
    }

    /**
     * In portrait, foundation i sits i + 1 strides of boardWidth + stepX from the base x, so
     * foundation 0 is one stride in and foundation 3 is four. Landscape builds its stride from
     * smallerGap and its start from horizontalOffset(5), and left orientation adds two card
     * strides.
     */
    private void layoutFoundation(int i, CardPile pile, MoveMode batch)
    {
        float initX;
        float destY;
        final float DELAY = .05f;

        if (SolitaireHelper.isPortrait())
        {
            initX = GameHub.boardWidth + boardWidth + (i + 1) *
                    (boardWidth + boardSize.stepX);
            destY = GameHub.boardBottomY - boardSize.stepY - GameHub.sizeMultiplier;
        }
        else
        {
            int spaceCount = 5;
            float extraStride = smallerGap();
            float spaceX = horizontalOffset(spaceCount);
            destY = GameHub.boardBottomY - boardSize.stepY - boardHeight;

            if (SolitaireHelper.isOrientationLeft())
            {
                initX = GameHub.boardWidth + boardWidth +
                        spaceX + (i + 1) * (boardSize.stepX + extraStride) + (boardWidth + boardSize.stepX) * 2;
            }
            else
            {
                initX = GameHub.boardWidth + boardWidth + spaceX + (i + 1) * (boardSize.stepX + extraStride);
            }
        }

        pile.placeAll(initX, destY, batch, DELAY);
    }

    /**
     * Builds the screen only on the first call; later calls return the same instance and ignore
     * their arguments.
     */
    public static SolitaireScreen getInstance(SpriteBatch newBatch, ActionCounter newGenerator)
    {
        if (instance == null)
            instance = new SolitaireScreen(newBatch, newGenerator);

        return instance;
    }

    private SolitaireScreen(SpriteBatch newBatch, ActionCounter newGenerator)
    {
        super(newBatch, newGenerator);

        pendingRefresh = true;
    }

    /**
     * For a given orientation the stock keeps the same x in portrait and landscape; only y
     * changes.
     */
    private void layoutStock(CardPile pile, MoveMode batch)
    {
        float destX;
        float destY;

        if (SolitaireHelper.isPortrait())
        {
            if (SolitaireHelper.isOrientationLeft())
            {
                destX = GameHub.boardWidth + boardWidth;
            }
            else
            {
                destX = GameHub.boardHeight - boardWidth - boardSize.stepX;
            }
            destY = GameHub.boardTopY + GameHub.sizeMultiplier;
        }
        else
        {
            if (SolitaireHelper.isOrientationLeft())
            {
                destX = GameHub.boardWidth + boardWidth;
            }
            else
            {
                destX = GameHub.boardHeight - boardWidth - boardSize.stepX;
            }
            destY = GameHub.boardTopY + boardHeight;
        }
        pile.placeAll(destX, destY, batch, .05f);
    }

    /**
     * Columns sit in two rows of six: i % 6 picks the slot and i / 6 the row. For i = 7 that is
     * slot 1 in row 1, and in portrait its y drops by (1 + 2) * (stepY + sizeMultiplier), one step
     * more than row 0's factor of 2.
     */
    private void layoutTableau(int i, CardPile pile, MoveMode batch)
    {
        float initX;
        float destY;
        float extraY;
        final float DELAY = .05f;

        if (SolitaireHelper.isPortrait())
        {
            initX = GameHub.boardWidth + boardWidth + (i % 6) *
                    (boardWidth + boardSize.stepX);
            destY = GameHub.boardBottomY;
            extraY = (i / 6 + 2) * (boardSize.stepY + GameHub.sizeMultiplier);
        }
        else
        {
            int spaceCount = 5;
            float extraStride = smallerGap();
            float spaceX = horizontalOffset(spaceCount);

            if (SolitaireHelper.isOrientationLeft())
            {
                initX = GameHub.boardWidth + boardWidth +
                        spaceX + (i % 6) * (boardSize.stepX + extraStride) +
                        (boardWidth + boardSize.stepX) * 2;
            }
            else
            {
                initX = GameHub.boardWidth + boardWidth + spaceX +
                        (i % 6) * (boardSize.stepX + extraStride);
            }
            destY = GameHub.boardBottomY - (i / 6 + 2) * (boardSize.stepY + boardHeight);
            // Only landscape applies scrollY to the columns.
            extraY = scrollY;
        }
        pile.placeAll(initX, destY - extraY, batch, DELAY);
    }

    /**
     * In portrait the reserve sits one card width plus stepX beside the stock. It lies to the
     * stock's right on left orientation and to its left otherwise, since boardHeight - w - 2 *
     * stepX - w is the stock x minus (w + stepX). In landscape it shares the stock's x.
     */
    private void layoutReserve(CardPile pile, MoveMode batch)
    {
        float initX;
        float destY;

        if (SolitaireHelper.isPortrait())
        {
            if (SolitaireHelper.isOrientationLeft())
            {
                initX = GameHub.boardWidth + boardWidth + boardSize.stepX + boardWidth;
            }
            else
            {
                initX = GameHub.boardHeight - boardWidth - boardSize.stepX * 2 - boardWidth;
            }
            destY = GameHub.boardTopY + GameHub.sizeMultiplier;
        }
        else
        {
            if (SolitaireHelper.isOrientationLeft())
            {
                initX = GameHub.boardWidth + boardWidth;
            }
            else
            {
                initX = GameHub.boardHeight - boardWidth - boardSize.stepX;
            }
            // In landscape the reserve sits one card height plus stepY below the stock pile drawn
            // by layoutStock.
            destY = GameHub.boardTopY + boardHeight * 2 + boardSize.stepY;
        }
        pile.placeAll(initX, destY, batch, .05f);
    }
    /**
     * Drops the shared instance so the next getInstance call builds a new screen.
     */
    public static void resetInstance()
    { instance = null;
    }
}
