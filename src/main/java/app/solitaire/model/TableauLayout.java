/*
 * Lays out a card table in which three groups of piles are spread across the board: foundations,
 * fanned columns and cells. The game's layoutPiles callback places each group in turn and passes
 * each pile's list index to a placement method. Each placement method works out a board position
 * from the GameHub and screen metrics, with separate formulas for portrait, landscape-left and
 * landscape-right. The screen is a lazily created singleton, and updateBoardScale sets the
 * viewport size in card units before the base class scales the board.
 */
package app.solitaire.model;

import app.cards.MoveMode;
import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;
import app.menu.GameScreen;
import ui.GameCallback;

public class TableauLayout extends GameScreen {
    /**
     * Shared screen returned by getInstance; it stays in place until resetInstance sets it back to
     * null.
     */
    private static TableauLayout instance;

    private TableauLayout(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, ActionCounter level) {
        super(batch, level);
    }



    /**
     * Fans a column's cards downward from a start point, and each index moves the start one slot
     * along the row. In portrait, column 0 starts at GameHub.boardWidth + boardWidth. With stepX
     * 10 and boardWidth 5, column 2 starts 30 further along.
     */
    private void layoutColumn(int index, CardPile pile, MoveMode mode) {
        float f1 = 0.0f;
        float f2 = 0.0f;

        if (SolitaireHelper.isPortrait()) {
            f1 = (GameHub.boardWidth + boardWidth) + (boardSize.stepX + boardWidth) * index;
            f2 = (GameHub.boardBottomY - boardSize.stepY * 3) - (GameHub.sizeMultiplier * 3);
            // Limit passed to fanDownOverlap along with halfStepY; in portrait it is two stepY
            // plus two sizeMultiplier short of boardRightX.
            float max = GameHub.boardRightX - boardSize.stepY * 2 - GameHub.sizeMultiplier * 2;
            pile.fanDownOverlap(f1, f2, max, boardSize.halfStepY, mode, 0.016F);
        } else {
            // In landscape the column spacing comes from smallerGap. The vertical offset is
            // capped at sizeMultiplier, so a wide spread never drops the row further than that.
            float spread = smallerGap();
            float space = Math.min(spread, GameHub.sizeMultiplier);
            float gap = horizontalOffset(6);

            if (SolitaireHelper.isOrientationLeft()) {
                f1 = (GameHub.boardWidth + boardWidth + gap) + (boardSize.stepX + spread) * index;
            } else {
                // The landscape-right layout shifts every column two slots, (stepX + boardWidth) *
                // 2, beyond its landscape-left position.
                f1 = GameHub.boardWidth + boardWidth + gap + (boardSize.stepX + spread) * index + (boardSize.stepX + boardWidth) * 2;
            }

            f2 = (GameHub.boardBottomY - boardSize.stepY * 2) - (2 * space);
            float max = GameHub.boardRightX - boardSize.stepY - 3f * space;
            pile.fanDownOverlap(f1, f2, max, boardSize.halfStepY, mode, 0.016F);
        }
    }











    /**
     * Drops the singleton so that the next getInstance call builds a new screen with fresh
     * arguments.
     */
    public static void resetInstance() {
        instance = null;
    }

    /**
     * The batch and level count only on the first call; later calls return the existing screen and
     * ignore them.
     */
    public static TableauLayout getInstance(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, ActionCounter level) {
        if (instance == null) {
            instance = new TableauLayout(batch, level);
        }
        return instance;
    }







    private void layoutFoundation(int index, CardPile pile, MoveMode mode) {
        float f1;
        float f2;
        if (SolitaireHelper.isPortrait()) {
            // Foundations continue the portrait row after three column slots, so index 0 lands
            // in slot 3.
            f1 = (GameHub.boardWidth + boardWidth) + (index + 3) * (boardSize.stepX + boardWidth);
            f2 = GameHub.boardBottomY - boardSize.stepY - GameHub.sizeMultiplier;
        } else {
            f1 = SolitaireHelper.isOrientationLeft() ? GameHub.boardHeight - boardWidth - boardSize.stepX : GameHub.boardWidth + boardWidth;
            // In landscape each foundation goes down by one card height plus stepY per index.
            f2 = GameHub.boardBottomY - boardHeight - boardSize.stepY - index * (boardSize.stepY + boardHeight);
        }

        pile.placeAll(f1, f2, mode, 0.1F);
    }








    /**
     * Places a cell pile in one spot. In both orientations a cell uses the same horizontal formula
     * as the column with the same index. Only the vertical offset differs; in landscape the gap is
     * stepY plus the capped size.
     */
    private void layoutCell(int index, CardPile pile, MoveMode mode) {
        float f1;
        float f2;
        if (SolitaireHelper.isPortrait()) {
            f1 = GameHub.boardWidth + boardWidth + index * (boardSize.stepX + boardWidth);
            f2 = GameHub.boardBottomY - boardSize.stepY * 2 - GameHub.sizeMultiplier * 2;
        } else {
            float space = smallerGap();
            float size = Math.min(space, GameHub.sizeMultiplier);
            float gap = horizontalOffset(6);

            if (SolitaireHelper.isOrientationLeft()) {
                f1 = GameHub.boardWidth + boardWidth + gap + (boardSize.stepX + space) * index;
            } else {
                f1 = GameHub.boardWidth + boardWidth + gap + (boardSize.stepX + space) * index + (boardSize.stepX + boardWidth) * 2;
            }

            f2 = GameHub.boardBottomY - boardSize.stepY - size;
        }


        pile.placeAll(f1, f2, mode, 0.03F);
    }

    @Override
    public void fitBoard() {
        float gap = horizontalOffset(6);
        // f1 is where column 0 starts in the landscape-right layout. Half its distance from f2
        // becomes the panel offset. With gap 0, stepX 10 and boardWidth 5, f1 - f2 = 20, so
        // positionPanel gets 10 + 10.
        float f1 = GameHub.boardWidth + boardWidth + gap + (boardSize.stepX + boardWidth) * 2;
        float f2=GameHub.boardWidth + boardWidth + boardSize.stepX;

        float center=(f1-f2)/2;

        positionPanel(0,boardSize.stepX + center);

    }

    @Override
    public void updateBoardScale(boolean centerMessage)
    {
        // The viewport is sized in card units for the orientation: 7 by 5 in portrait, 9 by 4 in
        // landscape. super.updateBoardScale then uses these values.
        if(SolitaireHelper.isPortrait()){
            viewportWidth=7;
            viewportHeight=5;
        }
        else{
            viewportWidth=9;
            viewportHeight=4;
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

            // Left empty, so this layout shows no side-bar text.
            @Override
            public void updateSideBar()
            {

            }

            @Override
            public void layoutPiles(MoveMode mode)
            {



                // Foundations, columns and cells are placed in turn, each list indexed from 0.
                for(int i=0;i<layout.rowList.size();i++){
                    layoutFoundation(i,layout.rowList.get(i),mode);
                }

                for(int i=0;i<layout.columnList.size();i++){
                    layoutColumn(i,layout.columnList.get(i),mode);
                }

                for(int i=0;i<layout.rowSlots.size();i++){
                    layoutCell(i,layout.rowSlots.get(i),mode);
                }

            }
        };
    }
}
