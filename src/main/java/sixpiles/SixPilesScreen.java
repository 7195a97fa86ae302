/*
 * Places the Six Piles table. setLevelListener builds an anonymous AbstractSolitaireGame whose
 * layoutPiles hands each foundation, each tableau pile and the stock to a layout helper, and whose
 * updateSideBar shows the stock count. Every helper picks its row gap by orientation:
 * GameHub.sizeMultiplier in portrait and boardHeight in landscape. Left-handed play moves the
 * stock to the first column and the foundations two columns to the right. showSideBar repeats the
 * stock coordinates so the counter sits on the stock, and updateBoardScale sets a six by four grid
 * before the base class rescales.
 */
package sixpiles;

import app.cards.MoveMode;

import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;

import app.menu.GameScreen;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import ui.GameCallback;

public class SixPilesScreen extends GameScreen {

    private static SixPilesScreen instance;

    private SixPilesScreen(SpriteBatch batch, ActionCounter counter)
    {
        super(batch, counter);

        pendingRefresh = true;
    }

    //Singleton pattern, public method to create game instance if not available
    public static void resetInstance() { instance = null; }
    /**
     * The arguments are used only on first creation. Later calls return the existing instance
     * unchanged until resetInstance clears it.
     */
    public static SixPilesScreen getInstance(SpriteBatch batch, ActionCounter counter) {
        if(instance == null)
            instance = new SixPilesScreen(batch, counter);

        return instance;
    }

    //Place a foundation pile in the top row
    private void layoutFoundationPile(int index, CardPile cardPile, MoveMode moveMode)
    {
        // layoutPiles calls this for the foundation piles in rowList.
        float targetX, targetY;

        if (SolitaireHelper.isPortrait()) {
            //Leave two columns for the stock pile on the left
            if(SolitaireHelper.isOrientationLeft()) {
                // Shifting by two columns leaves room for the stock, which layoutStock places at
                // the first column in left orientation.
                targetX = GameHub.boardWidth + boardWidth
                        + (index + 2) * (boardSize.stepX + boardWidth);
                // Portrait uses GameHub.sizeMultiplier as the row gap and landscape uses
                // boardHeight. layoutStock, layoutTableauPile and showSideBar follow the same
                // split.
                targetY = (GameHub.boardBottomY - (boardSize.stepY + GameHub.sizeMultiplier));
            }
            else {
                // Without the shift, foundation i starts at column i, since the stock then lies on
                // the right.
                targetX = GameHub.boardWidth + boardWidth
                        + index * (boardSize.stepX + boardWidth);
                targetY = (GameHub.boardBottomY - (boardSize.stepY + GameHub.sizeMultiplier));
            }
        } else {
            if(SolitaireHelper.isOrientationLeft()) {
                targetX = GameHub.boardWidth + boardWidth
                        + (index + 2) * (boardSize.stepX + boardWidth);
                // Landscape uses the same x as portrait; only the row gap changes, to boardHeight.
                targetY = (GameHub.boardBottomY - (boardSize.stepY + boardHeight));
            }
            else {
                targetX = GameHub.boardWidth + boardWidth
                        + index * (boardSize.stepX + boardWidth);
                targetY = (GameHub.boardBottomY - (boardSize.stepY + boardHeight));
            }
        }

        // This step differs from the one layoutStock and layoutTableauPile pass, which is 0.016f.
        cardPile.placeAll(targetX, targetY
                , moveMode, 0.030f);
    }
    private void layoutStock(CardPile cardPile, MoveMode moveMode)
    {
        float targetX, targetY;

        if (SolitaireHelper.isPortrait()) {
            //Stock pile on the left or on the right side
            if(SolitaireHelper.isOrientationLeft()) {
                // Left-handed: the stock takes the first column, the x that foundation 0 would
                // have without its two-column shift.
                targetX = GameHub.boardWidth + boardWidth;
                // The stock shares the foundation row's y in both orientations.
                targetY = GameHub.boardBottomY - (boardSize.stepY + GameHub.sizeMultiplier);
            }
            else {
                // Right-handed: x is measured back from GameHub.boardHeight by the margin and one
                // card step.
                targetX = GameHub.boardHeight - boardWidth - boardSize.stepX;
                targetY = GameHub.boardBottomY - (boardSize.stepY + GameHub.sizeMultiplier);
            }
        } else {
            //Stock pile on the left or on the right side
            if(SolitaireHelper.isOrientationLeft()) {
                targetX = GameHub.boardWidth + boardWidth;
                targetY = GameHub.boardBottomY - (boardSize.stepY + boardHeight);
            }
            else {
                targetX = GameHub.boardHeight - boardWidth - boardSize.stepX;
                targetY = GameHub.boardBottomY - (boardSize.stepY + boardHeight);
            }
        }

        cardPile.placeAll(targetX, targetY
                , moveMode, 0.016f);
    }
    private void layoutTableauPile(int index, CardPile cardPile, MoveMode moveMode)
    {
        // layoutPiles calls this for the tableau piles in columnList. They sit one row step below
        // the foundation piles.
        float targetX, targetY, targetLim;

        //Fanned tableau piles in the second row
        if (SolitaireHelper.isPortrait()) {
            // Tableau x ignores the orientation, so pile i stays at column i while the foundations
            // shift in left-handed play.
            targetX = GameHub.boardWidth + boardWidth
                    + index * (boardSize.stepX + boardWidth);
            // Twice the row step puts the fans one full row below the foundations.
            targetY = GameHub.boardBottomY - 2 * (boardSize.stepY + GameHub.sizeMultiplier);
            // targetLim is the bound passed to fanDownOverlap. It is taken from
            // GameHub.boardRightX less one card step and three row gaps.
            targetLim = GameHub.boardRightX - boardSize.stepY - 3 * GameHub.sizeMultiplier;
        } else {
            targetX = GameHub.boardWidth + boardWidth
                    + index * (boardSize.stepX + boardWidth);
            targetY = GameHub.boardBottomY - 2 * (boardSize.stepY + boardHeight);
            targetLim = GameHub.boardRightX - boardSize.stepY - 3 * boardHeight;
        }

        cardPile.fanDownOverlap(targetX, targetY, targetLim
                , boardSize.halfStepY, moveMode, 0.016f);
    }

    @Override
    public void fitBoard() {
        positionHorizontal(4);
    }

    @Override
    protected void showSideBar() {
        // Counter at the position of the stock pile
        if (SolitaireHelper.isPortrait()) {
            // These coordinates must stay equal to those in layoutStock so the counter sits on the
            // stock pile.
            if (SolitaireHelper.isOrientationLeft())
                barX = GameHub.boardWidth + boardWidth;
            else
                barX = GameHub.boardHeight - boardWidth - boardSize.stepX;
            barY = (GameHub.boardBottomY - (boardSize.stepY + GameHub.sizeMultiplier));
        } else {
            if (SolitaireHelper.isOrientationLeft())
                barX = GameHub.boardWidth + boardWidth;
            else
                barX = GameHub.boardHeight - boardWidth - boardSize.stepX;
            barY = (GameHub.boardBottomY - (boardSize.stepY + boardHeight));
        }

        super.showSideBar();
    }

    @Override
    public void updateBoardScale(boolean force) {
        // Six columns match the six tableau piles. The values are set before the base call, which
        // recomputes the layout.
        viewportWidth = 6;
        viewportHeight = 4;

        //Set new layout values
        super.updateBoardScale(force);
    }

    @Override
    protected void setLevelListener(GameCallback callback) {
        board = new AbstractSolitaireGame(level, boardSize, callback)
        {
            @Override
            public void refreshOverlays() {
                bringOverlaysToFront();
            }
            @Override
            public void updateSideBar() {
                //Show the number of cards left on the stock pile
                setSideBarVisible(layout.gridCells.size() != 0);
                // The bar is hidden when the stock is empty. Otherwise it shows gridCells.size()
                // as it stands, with nothing subtracted.
                setSideBarText(String.valueOf(layout.gridCells.size()));
            }
            @Override
            public void layoutPiles(MoveMode moveMode) {
                // Foundation piles go through layoutFoundationPile and tableau piles through
                // layoutTableauPile. The stock is placed last.
                for (int i = 0; i < layout.rowList.size(); i++)
                    layoutFoundationPile(i, layout.rowList.get(i), moveMode);
                for (int i = 0; i < layout.columnList.size(); i++)
                    layoutTableauPile(i, layout.columnList.get(i), moveMode);
                // layout.gridCells is the stock: updateSideBar counts it and layoutStock places
                // it.
                layoutStock(layout.gridCells, moveMode);
            }
        };
    }
}
