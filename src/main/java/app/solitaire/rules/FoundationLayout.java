/*
 * Lays out a single-foundation card table. Four columns form a cross around the foundation pile,
 * and the stock and waste sit to either side of the cross. The board's layoutPiles callback places
 * the foundation (tileList), then each column by index, then the stock (gridCells) and the waste
 * (cellList). Each placement has separate formulas for portrait, landscape-left and
 * landscape-right. showSideBar anchors the side bar at the stock's coordinates. The side bar shows
 * the cards left in the stock and the recycles left. The screen is a lazily created singleton that
 * resetInstance can clear.
 */
package app.solitaire.rules;

import app.cards.MoveMode;
import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;
import app.menu.GameScreen;
import ui.GameCallback;

public class FoundationLayout extends GameScreen {
    /**
     * Singleton used by getInstance until resetInstance sets it back to null.
     */
    private static FoundationLayout instance;

    /**
     * Puts the foundation at the centre of the cross. In landscape-right, column 1 starts at
     * boardWidth + boardWidth + (boardWidth + stepX), the same x as here. The y here is the same
     * as columns 0 and 2, so the foundation sits between all four columns.
     */
    private void layoutTopRow(CardPile pile, MoveMode animation) {
        float f1 = 0.0f;
        float f2 = 0.0f;

        if (SolitaireHelper.isPortrait()) {
            f1 = GameHub.boardWidth + 2 * boardWidth + boardSize.stepX;
            f2 = (GameHub.boardBottomY - 2 * boardSize.stepY - 2 * GameHub.sizeMultiplier) - GameHub.topPanelPadding;
        } else {
            f2 = GameHub.boardTopY + 2 * boardHeight + boardSize.stepY;
            if (SolitaireHelper.isOrientationLeft()) {
                f1 = (GameHub.boardWidth + boardWidth + boardSize.stepX * 4) + boardWidth * 4;
            } else {
                f1 = (GameHub.boardWidth + boardWidth + boardSize.stepX) + boardWidth * 1;
            }
        }

        pile.placeAll(f1, f2, animation, 0.1F);
    }

    private FoundationLayout(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, ActionCounter level) {
        super(batch, level);

        // Unlike TableauLayout's constructor, this one sets pendingRefresh on creation.
        pendingRefresh = true;
    }

    /**
     * The arguments are used only when no instance exists yet; otherwise the cached screen is
     * returned unchanged.
     */
    public static FoundationLayout getInstance(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, ActionCounter level) {
        if (instance == null) {
            instance = new FoundationLayout(batch, level);
        }
        return instance;
    }

    /**
     * The stock goes on the left edge in the left orientation and near the right edge in the
     * other. In landscape it lines up with the middle row of the cross.
     */
    private void layoutStock(CardPile pile, MoveMode animation) {
        float f1 = 0.0f;
        float f2 = 0.0f;

        if (SolitaireHelper.isPortrait()) {
            f1 = SolitaireHelper.isOrientationLeft() ? GameHub.boardWidth + boardWidth : GameHub.boardHeight - boardWidth - boardSize.stepX;
            f2 = GameHub.boardTopY + GameHub.sizeMultiplier;
        } else {
            f1 = SolitaireHelper.isOrientationLeft() ? GameHub.boardWidth + boardWidth : (GameHub.boardHeight - 2 * boardWidth - 2 * boardSize.stepX);
            f2 = (GameHub.boardTopY + 2 * boardHeight + boardSize.stepY);
        }

        pile.placeAll(f1, f2, animation, 0.03F);
    }

    /**
     * The waste mirrors the stock. In portrait it takes the opposite edge. In landscape-left it
     * sits one slot right of the stock. In landscape-right it sits one slot right of the stock's
     * position there.
     */
    private void layoutWaste(CardPile pile, MoveMode animation) {
        float f1 = 0.0f;
        float f2 = 0.0f;

        if (SolitaireHelper.isPortrait()) {
            f1 = SolitaireHelper.isOrientationLeft() ? GameHub.boardHeight - boardWidth - boardSize.stepX : GameHub.boardWidth + boardWidth ;
            f2 = GameHub.boardTopY + GameHub.sizeMultiplier;
        } else {
            f1 = SolitaireHelper.isOrientationLeft() ? GameHub.boardWidth + 2 * boardWidth + boardSize.stepX : GameHub.boardHeight - boardWidth - boardSize.stepX;
            f2 = GameHub.boardTopY + 2 * boardHeight + boardSize.stepY; // consistent stock height
        }

        pile.placeAll(f1, f2, animation, 0.03F);
    }

    /**
     * Places the four columns in a cross. Columns 0 and 2 sit left and right on the middle row,
     * column 1 sits one step to one side of that row, and column 3 one step to the other side.
     * Columns 1 and 3 share the centre x. Indices above 3 fall into the last branch and stack on
     * column 3's spot.
     */
    private void layoutTableauPile(int index, CardPile pile, MoveMode animation ) {
        float f1 = 0.0f;
        float f2 = 0.0f;

        if (SolitaireHelper.isPortrait()) {
            if (index == 0) {
                f1 = GameHub.boardWidth + boardWidth;
                f2 = GameHub.boardBottomY - 2 * GameHub.sizeMultiplier - 2 * boardSize.stepY;
            } else if (index == 1) {
                f1 = GameHub.boardWidth + 2 * boardWidth + boardSize.stepX;
                f2 = GameHub.boardBottomY - GameHub.sizeMultiplier - boardSize.stepY;
            } else if (index == 2) {
                f1 = GameHub.boardWidth + 3 * boardWidth + 2 * boardSize.stepX;
                f2 = GameHub.boardBottomY - 2 * GameHub.sizeMultiplier - 2 * boardSize.stepY;
            } else { // index >= 3
                f1 = GameHub.boardWidth + 2 * boardWidth + boardSize.stepX;
                f2 = GameHub.boardBottomY - 3 * GameHub.sizeMultiplier - 3 * boardSize.stepY;
            }

            // Portrait column positions all subtract topPanelPadding, just as layoutTopRow does,
            // so the cross keeps its shape relative to the foundation.
            f2-=GameHub.topPanelPadding;
        } else {
            // In landscape-left the whole cross moves three slots, 3 * (boardWidth + stepX), to
            // the right. This leaves room for the stock and waste on the left.
            float multiplier=SolitaireHelper.isOrientationLeft()?3:0;



            f1 = GameHub.boardWidth + boardWidth + multiplier * (boardWidth+boardSize.stepX);
            if (index == 0) {

                f2 = GameHub.boardTopY + 2 * boardHeight+boardSize.stepY;
            } else if (index == 1) {

                f1+=boardWidth+boardSize.stepX;
                f2 = GameHub.boardTopY + 3 * boardHeight+2*boardSize.stepY;
            } else if (index == 2) {

                f1+=2*(boardWidth+boardSize.stepX);;
                f2 = GameHub.boardTopY + 2 * boardHeight+boardSize.stepY;
            } else {

                f1+=boardWidth+boardSize.stepX;
                f2 = GameHub.boardTopY + boardHeight;
            }
        }

        pile.placeAll(f1, f2, animation, 0.1F);
    }

    public static void resetInstance() {
        instance = null;
    }

    @Override
    public void fitBoard() {

        positionHorizontal(0);

    }

    @Override
    protected void showSideBar()
    {
        if(SolitaireHelper.isPortrait()){
            // These are the exact coordinates that layoutStock uses, so the side bar is drawn over
            // the stock pile.
            barX = SolitaireHelper.isOrientationLeft() ? GameHub.boardWidth + boardWidth : GameHub.boardHeight - boardWidth - boardSize.stepX;
            barY = GameHub.boardTopY + GameHub.sizeMultiplier;
        }
        else{
            barX = SolitaireHelper.isOrientationLeft() ? GameHub.boardWidth + boardWidth : (GameHub.boardHeight - 2 * boardWidth - 2 * boardSize.stepX);
            barY = (GameHub.boardTopY + 2 * boardHeight + boardSize.stepY);
        }

        super.showSideBar();
    }

    @Override
    public void updateBoardScale(boolean centerMessage)
    {
        if(SolitaireHelper.isPortrait()){
            // Viewport size in card units: 3 by 4 in portrait and 6 by 3 in landscape, applied by
            // super.updateBoardScale.
            viewportWidth=3;
            viewportHeight=4;
        }
        else {

            viewportWidth =6;
            viewportHeight=3;
        }
        super.updateBoardScale(centerMessage);

    }

    @Override
    protected void setLevelListener(GameCallback actionCallback)
    {
        board = new SolitaireGame(level, boardSize, actionCallback)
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

                // The text shows the stock count without its empty-slot entry, then the recycles
                // left. A stock holding 10 cards plus the slot, with 2 recycles left, shows
                // "10/2".
                setSideBarText((layout.gridCells.size()-1) + "/" + recycleCount);
            }

            @Override
            public void layoutPiles(MoveMode mode)
            {
                // The foundation is placed first, then the columns by index, then the stock and
                // the waste.
                layoutTopRow(layout.tileList, mode);
                for(int i=0;i<layout.columnList.size();i++){
                    layoutTableauPile(i,layout.columnList.get(i),mode);
                }
                layoutStock(layout.gridCells, mode);
                layoutWaste(layout.cellList, mode);
            }
        };
    }

}
