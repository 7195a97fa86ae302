/*
 * Draws the board for the placeholder game as one shared screen instance, and places each pile for
 * portrait or landscape layout. setLevelListener builds the game object as an anonymous subclass,
 * and its layoutPiles callback sends the slot array, stock, waste and used placeholders to the
 * layout methods here. Slot positions come from two tables: one maps a slot to its row and one to
 * its horizontal place in half-column units. Landscape layouts use the same capped row-step
 * formula in tableau, stock, waste and sidebar placement, so those copies must change together to
 * stay aligned.
 */
package solitaire25;

import app.cards.MoveMode;
import app.core2.ActionCounter;
import app.core2.Card;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import ui.GameCallback;

public class GameScreen extends app.menu.GameScreen
{
    /**
     * Single shared screen; getInstance creates it lazily and resetInstance drops it so the next
     * call builds a fresh one.
     */
    private static GameScreen instance;

    private GameScreen(SpriteBatch spriteBatch, ActionCounter level)
    {
        super(spriteBatch, level);
        pendingRefresh = true;
    }

    /**
     * Row 0 is the dealt bottom row 21..27 and row 6 is slot 0, which falls to the default; y
     * offsets count up from this row number.
     */
    private int getRowIndex(int index)
    {
        switch (index)
        {
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
                return 0;

            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
                return 1;

            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
                return 2;

            case 6:
            case 7:
            case 8:
            case 9:
                return 3;

            case 3:
            case 4:
            case 5:
                return 4;

            case 1:
            case 2:
                return 5;
        }

        return 6;
    }

    /**
     * Horizontal place in half-column units, so each row sits half a card inward from the row
     * below. Example: bottom slots 21..27 get 0, 2, ..., 12, with 21 falling to the default 0.
     * Slot 0 gets 6, which centres it over slot 24.
     */
    private int getColumnWeight(int index)
    {
        switch (index)
        {
            case 0:
            case 4:
            case 12:
            case 24:
                return 6;

            case 1:
            case 7:
            case 17:
                return 5;

            case 2:
            case 8:
            case 18:
                return 7;

            case 3:
            case 11:
            case 23:
                return 4;

            case 5:
            case 13:
            case 25:
                return 8;

            case 6:
            case 16:
                return 3;

            case 9:
            case 19:
                return 9;

            case 10:
            case 22:
                return 2;

            case 14:
            case 26:
                return 10;

            case 15:
                return 1;

            case 20:
                return 11;

            case 27:
                return 12;
        }

        return 0;
    }

    /**
     * Moves every non-null slot card to its pyramid position. Placeholders always use mmPut, and
     * the other cards use the given mode.
     */
    private void layoutTableau(Card[] model, MoveMode moveMode)
    {
        if (SolitaireHelper.isPortrait())
        {
            float availHeight = GameHub.boardRightX;
            float stepHeight = (availHeight - (boardSize.stepY * 2) - (GameHub.sizeMultiplier * 3)) / 6f;

            float centerOffset = 0f;

            // Row spacing is capped at 5/8 of a card height in portrait; the space left over is
            // halved into centerOffset to centre the pyramid.
            if (stepHeight > (boardSize.stepY * 5) / 8)
            {
                stepHeight = (boardSize.stepY * 5.0f) / 8.0f;
                centerOffset = (availHeight - (GameHub.sizeMultiplier * 3) - stepHeight * 6f - (boardSize.stepY * 2)) / 2f;
            }

            for (int i = 0; i < model.length; i++)
            {
                if (model[i] == null) continue;

                int rowIndex = getRowIndex(i);
                int colWeight = getColumnWeight(i);

                // Example: weight 6 gives an offset of 3 × (stepX + boardWidth), three columns
                // from the left base.
                float px = GameHub.boardWidth + boardWidth + (colWeight / 2f) * (boardSize.stepX + boardWidth);
                float py = GameHub.boardBottomY - ((6 - rowIndex) * stepHeight);
                py = py - GameHub.sizeMultiplier - boardSize.stepY - centerOffset;

                Card card = model[i];
                card.moveWithMode(px, py, model[i].isEmpty() ? MoveMode.mmPut : moveMode, 0.03f);
            }
        }
        else
        {
            float availHeight = GameHub.boardRightX;
            float stepHeight = (availHeight - boardSize.stepY - (GameHub.sizeMultiplier * 2)) / 6f;

            // Gap between columns, capped at 2.
            float stepWidth = boardWidth > 2f ? 2f : boardWidth;

            // Leaves room for about seven card widths and the stock and waste columns, then halves
            // what remains into startX to centre the pyramid.
            float availWidth = GameHub.boardLeftX - (boardWidth * 4f) - (boardSize.stepX * 2) - (boardSize.stepX * 7);
            float baseX = availWidth - ((stepWidth * 6f));

            float startX = baseX / 2f;

            float centerOffset = 0f;

            if (stepHeight > (boardSize.stepY * 3) / 4)
            {
                stepHeight = (boardSize.stepY * 3.0f) / 4.0f;
                centerOffset = (availHeight - (GameHub.sizeMultiplier * 2) - stepHeight * 6f - boardSize.stepY) / 2f;
            }

            for (int i = 0; i < model.length; i++)
            {
                if (model[i] == null)
                {
                    continue;
                }

                int rowIndex = getRowIndex(i);
                int colWeight = getColumnWeight(i);

                float px = 0f;

                // With left orientation the stock and waste sit at the left edge, so the pyramid
                // shifts right by two columns.
                if (SolitaireHelper.isOrientationLeft())
                {
                    px = GameHub.boardWidth + boardWidth + (startX) + ((2 + (colWeight / 2f)) * (boardSize.stepX + stepWidth));
                }
                else
                {
                    px = GameHub.boardWidth + boardWidth + (startX) + ((0 + (colWeight / 2f)) * (boardSize.stepX + stepWidth));
                }

                float py = GameHub.boardBottomY - ((6 - rowIndex) * stepHeight);
                py = py - GameHub.sizeMultiplier - boardSize.stepY - centerOffset;

                Card card = model[i];
                card.moveWithMode(px, py, model[i].isEmpty() ? MoveMode.mmPut : moveMode, 0.03f);
            }
        }
    }

    /**
     * Placed placeholders are parked together at negative coordinates, away from the board.
     */
    private void layoutFoundation(CardPile model)
    {
        int x = -(boardSize.stepX) * 4;
        int y = -(boardSize.stepY) * 4;
        model.placeAll(x, y, MoveMode.mmPut, 0.01f);
    }

    /**
     * Portrait puts the stock just right of centre along the top. Landscape puts it at the left or
     * right edge, level with the bottom row computed by the same capped step as layoutTableau.
     */
    private void layoutStock(CardPile model, MoveMode moveMode)
    {
        float x;
        float y;

        if (SolitaireHelper.isPortrait())
        {
            x = GameHub.boardWidth + GameHub.boardLeftX / 2f + boardWidth;
            y = GameHub.sizeMultiplier + GameHub.boardTopY;
        }
        else
        {
            if (SolitaireHelper.isOrientationLeft())
            {
                x = GameHub.boardWidth + boardWidth;
            }
            else
            {
                x = GameHub.boardHeight - boardWidth - boardSize.stepX;
            }
            float availHeight = GameHub.boardRightX;
            float stepHeight = (availHeight - boardSize.stepY - (GameHub.sizeMultiplier * 2)) / 6f;
            float centerOffset = 0f;

            if (stepHeight > (boardSize.stepY * 3) / 4)
            {
                stepHeight = (boardSize.stepY * 3.0f) / 4.0f;
                centerOffset = (availHeight - (GameHub.sizeMultiplier * 2) - stepHeight * 6f - boardSize.stepY) / 2f;
            }
            y = GameHub.boardBottomY - (stepHeight * 6f) - GameHub.sizeMultiplier - boardSize.stepY - centerOffset;
        }

        model.placeAll(x, y, moveMode, 0.05f);
    }

    /**
     * Waste sits beside the stock: left of centre in portrait, and inward from the stock's edge in
     * landscape.
     */
    private void layoutWaste(CardPile model, MoveMode moveMode)
    {
        float x;
        float y;
        if (SolitaireHelper.isPortrait())
        {
            x = GameHub.boardWidth + (GameHub.boardLeftX / 2f) - boardWidth - boardSize.stepX;
            y = GameHub.sizeMultiplier + GameHub.boardTopY;
        }
        else
        {
            if (SolitaireHelper.isOrientationLeft())
            {
                x = GameHub.boardWidth + boardWidth + GameHub.sizeMultiplier + boardSize.stepX;
            }
            else
            {
                x = (GameHub.boardHeight - GameHub.sizeMultiplier - (boardSize.stepX * 2) - boardWidth);
            }
            float availHeight = GameHub.boardRightX;
            float stepHeight = (availHeight - boardSize.stepY - (GameHub.sizeMultiplier * 2)) / 6f;
            float centerOffset = 0f;

            if (stepHeight > ((boardSize.stepY * 3) / 4))
            {
                stepHeight = (boardSize.stepY * 3.0f) / 4.0f;
                centerOffset = (availHeight - (GameHub.sizeMultiplier * 2) - (stepHeight * 6f) - boardSize.stepY) / 2f;
            }
            y = GameHub.boardBottomY - (stepHeight * 6f) - GameHub.sizeMultiplier - boardSize.stepY - centerOffset;
        }
        model.placeAll(x, y, moveMode, 0.05f);
    }

    public static void resetInstance()
    {
        instance = null;
    }

    /**
     * The arguments are used only on the first call, and later calls return the existing instance
     * unchanged.
     */
    public static GameScreen getInstance(SpriteBatch spriteBatch, ActionCounter level)
    {
        if (instance == null)
        {
            instance = new GameScreen(spriteBatch, level);
        }
        return instance;
    }

    @Override
    public void fitBoard()
    {
        positionHorizontal(7);
    }

    /**
     * Sets the sidebar position with the same formulas as layoutStock, so the stock count shows at
     * the stock pile.
     */
    @Override
    protected void showSideBar()
    {
        if (SolitaireHelper.isPortrait())
        {
            barX = GameHub.boardWidth + GameHub.boardLeftX / 2f + boardWidth;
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

            float availHeight = GameHub.boardRightX;
            float stepHeight = (availHeight - boardSize.stepY - (GameHub.sizeMultiplier * 2)) / 6f;
            float centerOffset = 0f;

            if (stepHeight > ((boardSize.stepY * 3) / 4))
            {
                stepHeight = (boardSize.stepY * 3.0f) / 4.0f;
                centerOffset = (availHeight - (GameHub.sizeMultiplier * 2) - (stepHeight * 6f) - boardSize.stepY) / 2f;
            }
            barY = GameHub.boardBottomY - (stepHeight * 6f) - GameHub.sizeMultiplier - boardSize.stepY - centerOffset;
        }

        super.showSideBar();
    }

    /**
     * Portrait uses a 7 by 5 viewport and landscape a 9 by 4 one, before the base class rescales.
     */
    @Override
    public void updateBoardScale(boolean doPosition)
    {
        if (SolitaireHelper.isPortrait())
        {
            viewportWidth = 7;
            viewportHeight = 5;
        }
        else
        {
            viewportWidth = 9;
            viewportHeight = 4;
        }

        super.updateBoardScale(doPosition);
    }

    /**
     * Builds the game object so its layout, overlay and sidebar callbacks run this screen's
     * methods.
     */
    @Override
    protected void setLevelListener(GameCallback callback)
    {
        board = new AbstractSolitaireScreen(level, boardSize, callback)
        {
            @Override
            public void refreshOverlays()
            {
                GameScreen.this.bringOverlaysToFront();
            }

            @Override
            public void updateSideBar()
            {
                // The sidebar shows the stock's card count and is hidden once the stock is empty.
                GameScreen.this.setSideBarVisible(layout.gridCells.size() != 0);
                GameScreen.this.setSideBarText(String.valueOf(layout.gridCells.size()));
            }

            @Override
            public void layoutPiles(MoveMode moveMode)
            {
                GameScreen.this.layoutTableau(layout.stateArray, moveMode);
                GameScreen.this.layoutStock(layout.gridCells, moveMode);
                GameScreen.this.layoutWaste(layout.cellList, moveMode);
                GameScreen.this.layoutFoundation(layout.tileList);
            }
        };
    }
}
