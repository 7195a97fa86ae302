/*
 * Draws the board for the solitaire game and places its piles, side bar and panel for portrait or
 * landscape, and for left or right orientation. The screen is a single shared instance, made by
 * getInstance and dropped by releaseInstance. setLevelListener builds the game as an anonymous
 * subclass whose layoutPiles sends each group of piles to a matching layout method. Each method
 * works out a screen position from GameHub sizes and boardSize steps.
 */
package solitaire27;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;
import app.cards.MoveMode;
import app.menu.GameScreen;
import ui.GameCallback;

public class SolitaireView extends GameScreen {

    /**
     * Shared screen reused by getInstance until releaseInstance clears it.
     */
    private static SolitaireView instance = null;

    public static void releaseInstance(){ instance = null; }

    public static SolitaireView getInstance(SpriteBatch b, ActionCounter gs){
        // Later calls return the existing screen and ignore the arguments.
        if(instance == null) instance = new SolitaireView(b, gs);
        return instance;
    }

    private SolitaireView(SpriteBatch b, ActionCounter gs){ super(b, gs); pendingRefresh = true; }

    @Override
    protected void setLevelListener(GameCallback cl){
        board = new SolitaireGame(level, boardSize, cl) {
            @Override
            public void onBoardReady(){ bringOverlaysToFront(); }

            @Override
            public void updateSideBar(){ setSideBarVisible(true); setSideBarText((layout.gridCells.size() - 1) + "/" + recycleCount); }

            @Override
            public void layoutPiles(MoveMode mode){
                // The columns are laid out by layoutFreeCells and the row slots by layoutTableau.
                for (int i = 0; i < layout.rowList.size(); i++) layoutFoundation(i, layout.rowList.get(i), mode);
                for (int i = 0; i < layout.columnList.size(); i++) layoutFreeCells(i, layout.columnList.get(i), mode);
                for (int i = 0; i < layout.rowSlots.size(); i++) layoutTableau(i, layout.rowSlots.get(i), mode);

                layoutStock(layout.gridCells, mode); layoutWaste(layout.cellList, mode);
            }
        };
    }

    @Override
    public void fitBoard(){
        float spaceX = horizontalOffset(3), spaceY = smallerGap(), spaceGap = boardWidth;
        // Left edge of the space past the stock and the four foundation slots. The right bound
        // below subtracts two card widths and gaps, and half the difference between the two
        // centres the panel.
        float boardWidthLeft = GameHub.boardWidth + spaceGap + spaceX + (boardSize.stepX + spaceY) * 3 + boardSize.stepX;
        float boardWidthRight = GameHub.boardHeight - spaceGap - (boardSize.stepX * 2) - spaceGap;
        float toSpace = (boardWidthRight - boardWidthLeft) / 2f;
        positionPanel(0, spaceX + (boardSize.stepX + spaceY) * 3 + boardSize.stepX + toSpace);
    }

    @Override
    protected void showSideBar(){
        if(SolitaireHelper.isPortrait()) {
            // Puts the side bar at the same position layoutStock gives the stock.
            if (SolitaireHelper.isOrientationLeft()) barX = GameHub.boardWidth + boardWidth;
            else barX = GameHub.boardHeight - boardWidth - boardSize.stepX;
            barY = GameHub.boardBottomY - boardSize.stepY - GameHub.sizeMultiplier - GameHub.topPanelPadding;
        } else {
            if (SolitaireHelper.isOrientationLeft()) barX = GameHub.boardWidth + boardWidth;
            else barX = GameHub.boardHeight - boardWidth - boardSize.stepX;
            barY = GameHub.boardBottomY - boardSize.stepY - boardHeight;
        }
        super.showSideBar();
    }

    @Override
    public void updateBoardScale(boolean immediate){
        // Portrait uses a 6 by 5 viewport and sets scrollX, which then shifts the foundations and
        // columns in left orientation. Landscape uses 8 by 3.
        if(SolitaireHelper.isPortrait()){ viewportWidth = 6; viewportHeight = 5; scrollX = GameHub.sizeMultiplier;
        } else { viewportWidth = 8; viewportHeight = 3; }
        super.updateBoardScale(immediate);
    }

    private void layoutFoundation(int i, CardPile pile, MoveMode mode) {
        float spaceX, spaceY;
        if (SolitaireHelper.isPortrait()) {
            // In portrait with left orientation the foundations start two slots over, leaving room
            // for the stock and waste at the left.
            spaceX = SolitaireHelper.isOrientationLeft() ? GameHub.boardWidth + boardWidth + ((i + 2) * (boardSize.stepX + boardWidth)) + scrollX : GameHub.boardWidth + boardWidth + (i * (boardSize.stepX + boardWidth));
            spaceY = GameHub.boardBottomY - boardSize.stepY - GameHub.sizeMultiplier - GameHub.topPanelPadding;
        } else {
            float spaceGap = smallerGap(), spaceOffset = horizontalOffset(3);
            // In landscape with left orientation the row starts four slot widths over, past the
            // stock, the waste and their gaps.
            spaceX = SolitaireHelper.isOrientationLeft() ? GameHub.boardWidth + boardWidth + spaceOffset + (i * (boardSize.stepX + spaceGap)) + ((boardSize.stepX + boardWidth) * 4) : GameHub.boardWidth + boardWidth + spaceOffset + ((i * (boardSize.stepX + spaceGap)));
            spaceY = GameHub.boardBottomY - boardSize.stepY - boardHeight;
        }
        pile.placeAll(spaceX, spaceY, mode, 0.1F);
    }

    private void layoutTableau(int i, CardPile pile, MoveMode mode) {
        float spaceSize, spaceX, spaceY;
        if (SolitaireHelper.isPortrait()) {
            // Row slots form a two-row grid. i / 2 picks the horizontal group and i % 2 the row:
            // for example, i = 3 is group 1, lower row.
            spaceX = GameHub.boardWidth + boardWidth + (i / 2 * 3 * (boardWidth + boardSize.stepX));
            spaceY = GameHub.boardTopY + GameHub.sizeMultiplier + (i % 2 * (GameHub.sizeMultiplier + boardSize.stepY)); spaceSize = (boardSize.stepX * 2f) / 3f;
        } else {
            // In landscape the fan step comes from a quarter of boardLeftX, less one card width
            // and two gaps, halved.
            spaceSize = ((GameHub.boardLeftX / 4f) - boardSize.stepX - boardWidth * 2f) / 2f;
            // In right orientation the groups are laid out leftward from GameHub.boardHeight, one
            // group width each.
            spaceX = SolitaireHelper.isOrientationLeft() ? GameHub.boardWidth + boardWidth + (i / 2 * 2 * (boardWidth + boardSize.stepX)) : GameHub.boardHeight - (i / 2 + 1) * ( boardSize.stepX + spaceSize * 2 + boardWidth);
            spaceY = GameHub.boardTopY + boardHeight + (i % 2 * ( boardHeight + boardSize.stepY));
        }
        pile.fanRight(spaceX, spaceY, spaceSize, mode, 0.05F);
    }

    private void layoutFreeCells(int i, CardPile pile, MoveMode mode) {
        float spaceX, spaceY, spaceWidth, spaceSize;
        if (SolitaireHelper.isPortrait()) {
            spaceX = SolitaireHelper.isOrientationLeft() ? GameHub.boardWidth + boardWidth + (i + 2) * (boardSize.stepX + boardWidth) + scrollX : GameHub.boardWidth + boardWidth + i * (boardSize.stepX + boardWidth);
            spaceY = GameHub.boardBottomY - (boardSize.stepY * 2) - (GameHub.sizeMultiplier * 2) - GameHub.topPanelPadding;
            // The columns fan downward, with spaceWidth - spaceSize as the extent passed to
            // fanDownOverlapEven and halfStepY as the step.
            spaceWidth = GameHub.boardRightX - ((boardSize.stepY + GameHub.sizeMultiplier) * 3); spaceSize = GameHub.topPanelPadding; } else {
            float spaceGap = smallerGap(), spaceOffset = horizontalOffset(3);
            spaceX = SolitaireHelper.isOrientationLeft() ? GameHub.boardWidth + boardWidth + spaceOffset + (i * (boardSize.stepX + spaceGap)) + ((boardSize.stepX + boardWidth) * 4) : GameHub.boardWidth + boardWidth + spaceOffset + ((i * (boardSize.stepX + spaceGap)));
            spaceY = GameHub.boardBottomY - (boardSize.stepY * 2) - (boardHeight * 2);
            spaceWidth = GameHub.boardRightX; spaceSize = boardSize.stepY + boardHeight;
        }
        pile.fanDownOverlapEven(spaceX, spaceY, spaceWidth - spaceSize, boardSize.halfStepY, mode, 0.1F);
    }

    private void layoutStock(CardPile pile, MoveMode mode) {
        float spaceX, spaceY;
        if (SolitaireHelper.isPortrait()) {
            // The stock sits at the left edge in left orientation and one card width in from the
            // right edge otherwise.
            spaceX = SolitaireHelper.isOrientationLeft() ? GameHub.boardWidth + boardWidth : GameHub.boardHeight - boardWidth - boardSize.stepX;
            spaceY = GameHub.boardBottomY - boardSize.stepY - GameHub.sizeMultiplier - GameHub.topPanelPadding;
        } else{
            spaceX = SolitaireHelper.isOrientationLeft() ? GameHub.boardWidth + boardWidth : GameHub.boardHeight - boardWidth - boardSize.stepX;
            spaceY = GameHub.boardBottomY - boardSize.stepY - boardHeight;
        }
        pile.placeAll(spaceX, spaceY, mode, 0.1F);
    }

    private void layoutWaste(CardPile pile, MoveMode mode) {
        float spaceX, spaceY;
        if (SolitaireHelper.isPortrait()) {
            // The waste sits one card width and one gap beside the stock, toward the centre of the
            // board.
            spaceX = SolitaireHelper.isOrientationLeft() ? GameHub.boardWidth + boardWidth + boardSize.stepX + boardWidth : GameHub.boardHeight - boardWidth - (boardSize.stepX * 2) - boardWidth;
            spaceY = GameHub.boardBottomY - boardSize.stepY - GameHub.sizeMultiplier - GameHub.topPanelPadding;
        } else{
            spaceX = SolitaireHelper.isOrientationLeft() ? GameHub.boardWidth + boardWidth + boardWidth + boardSize.stepX : GameHub.boardHeight - boardWidth - (boardSize.stepX * 2) - boardWidth;
            spaceY = GameHub.boardBottomY - boardSize.stepY - boardHeight;
        }
        pile.placeAll(spaceX, spaceY, mode, 0.05F);
    }
}
