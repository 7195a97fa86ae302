package app.solitaire16;

import app.cards.MoveMode;

import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;

import app.menu.GameScreen;

import ui.GameCallback;

/** Screen of the solitaire variant; positions the piles of the game on the board.
**/
public class SolitaireScreen extends GameScreen {

    // For use in a Singleton design pattern.
    private static SolitaireScreen instance;

    /** Instantiates a new level.
     *
     * @param batch the batch.
     * @param level the level data.
     */
    private SolitaireScreen(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, ActionCounter level) {
        // The view is marked for refresh on creation, so the first frame lays out the board.
        super(batch, level);

        // Mark the view for refresh.
        pendingRefresh = true;
    }

    /** Gets the single instance of SolitaireScreen.
     *
     * @param batch the batch.
     * @param level the level data.
     */
    public static SolitaireScreen getInstance(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, ActionCounter level) {
        // batch and level are used only on the first call. resetInstance must run before a new
        // level can be built.
        if (instance == null)
            instance = new SolitaireScreen(batch, level);
        return instance;
    }

    /** Positions the side bar. */
    @Override
    protected void showSideBar() {

        // Update the label position relative to card size.
        if (SolitaireHelper.isPortrait()) {

            // Position view.
            if (SolitaireHelper.isOrientationLeft()) {
                // In both orientations the side bar takes the stock pile's x and y, so the count
                // it shows sits on the stock.
                barX = GameHub.boardWidth + boardWidth;
                barY = GameHub.sizeMultiplier + GameHub.boardTopY;
            }
            else {
                barX = GameHub.boardHeight - boardWidth - boardSize.stepX;
                barY = GameHub.sizeMultiplier + GameHub.boardTopY;
            }
        }
        else {
            // Position view.
            barY = boardHeight + GameHub.boardTopY;
            if (SolitaireHelper.isOrientationLeft())
                barX = GameHub.boardWidth + boardWidth;
            else
                barX = GameHub.boardHeight - boardWidth - boardSize.stepX;
        }

        // Show the label and its background.
        super.showSideBar();
    }

    /** Scales the board to the view. */
    @Override
    public void updateBoardScale(boolean fit) {

        // Adjust to define vertical align.
        if (SolitaireHelper.isPortrait()) {
            // The viewport is 7 by 3 units in portrait and 9 by 4 units in landscape.
            viewportWidth = 7;
            viewportHeight = 3;
        }
        else {
            viewportWidth = 9;
            viewportHeight = 4 ;
        }

        // Update using board alignment starts from top.
        super.updateBoardScale(fit);
    }

    /** Populates the variant-specific list of piles and builds table layout. */
    @Override
    protected void setLevelListener(final GameCallback listener) {
        // The anonymous subclass ties the game's view hooks to this screen.
        board = new SolitaireGame(level, boardSize, listener) {

            @Override
            public void refreshOverlays() {

                // Refresh the overlay list.
                bringOverlaysToFront();
            }

            @Override
            public void updateSideBar() {

                // Update the label.
                setSideBarVisible(layout.gridCells.size() != 0);
                setSideBarText(String.valueOf(layout.gridCells.size()));
            }

            @Override
            public void layoutPiles(MoveMode mode){
                // Get position of piles.
                for (int i = 0; i < layout.rowList.size(); i++) {
                    // Foundations (rowList) are placed by positionWastePile and the waste
                    // (cellList) by positionFoundationPile.
                    positionWastePile(i, layout.rowList.get(i), mode);
                }
                for (int i = 0; i < layout.columnList.size(); i++) {
                    positionTableauPile(i, layout.columnList.get(i), mode);
                }
                positionStockPile(layout.gridCells, mode);
                positionFoundationPile(layout.cellList, mode);
            }
        };
    }

    /** Helper methods to position the pile.
     *
     * @param index The pile index.
     * @param pile The pile.
     * @param mode The move mode.
     */
    private void positionTableauPile(int index, CardPile pile, MoveMode mode) {
        float cardX, coolY, barX;

        // Position tableau piles.
        if (SolitaireHelper.isPortrait()) {
            // Column 0 shares the stock's x. Each further column moves right by stepX +
            // boardWidth.
            cardX = GameHub.boardWidth + boardWidth + index * (boardSize.stepX + boardWidth);
            coolY = GameHub.boardBottomY - boardSize.stepY * 2 - GameHub.sizeMultiplier * 2;
            // In left orientation, columns 3 to 6 take the first limit. In right orientation,
            // columns 0 to 3 take it.
            if (SolitaireHelper.isOrientationLeft())
                if (index >= 3)
                    barX = GameHub.boardRightX - boardSize.stepY - GameHub.sizeMultiplier * 3;
                else
                    barX = GameHub.boardRightX - boardSize.stepY * 2 - GameHub.sizeMultiplier * 4;
            else
                if (index <= 3)
                    barX = GameHub.boardRightX - boardSize.stepY - GameHub.sizeMultiplier * 3;
                else
                    barX = GameHub.boardRightX - boardSize.stepY * 2 - GameHub.sizeMultiplier * 4;
        }
        else {
            float tempSize = smallerGap();
            // The landscape step is capped at sizeMultiplier.
            float tempStep = Math.min(GameHub.sizeMultiplier, tempSize);
            float tempOffset = horizontalOffset(6);
            if (SolitaireHelper.isOrientationLeft()) {
                cardX = GameHub.boardWidth + boardWidth + tempOffset + index * (boardSize.stepX + tempSize);
            }
            else
                cardX = GameHub.boardWidth + boardWidth + tempOffset + index * (boardSize.stepX + tempSize) + (boardSize.stepX + boardWidth) * 2;

            coolY = GameHub.boardBottomY - boardSize.stepY - tempStep;
            if (SolitaireHelper.isOrientationLeft())
                if (index >= 3)
                    barX = GameHub.boardRightX - tempStep * 2;
                    else
                        barX = GameHub.boardRightX - boardSize.stepY - tempStep * 3;
            else
                if (index <= 3)
                    barX = GameHub.boardRightX - tempStep * 2;
                    else
                        barX = GameHub.boardRightX - boardSize.stepY - tempStep * 3;
        }
        pile.fanDownOverlap(cardX, coolY, barX, boardSize.halfStepY, mode, 0.05f);
    }

    /** Helper methods to position the pile.
     *
     * @param pile The pile.
     * @param mode The move mode.
     */
    private void positionFoundationPile(CardPile pile, MoveMode mode) {
        float cardX, coolY;

        // Position waste pile.
        if (SolitaireHelper.isPortrait()) {
            if (SolitaireHelper.isOrientationLeft()) {
                // The waste sits one slot (boardWidth + stepX) inward from the stock.
                cardX = GameHub.boardWidth + boardWidth + boardWidth + boardSize.stepX;
                coolY = GameHub.boardTopY + GameHub.sizeMultiplier;
            }
            else {
                cardX = GameHub.boardHeight - boardWidth -  boardWidth - boardSize.stepX * 2;
                coolY = GameHub.boardTopY + GameHub.sizeMultiplier;
            }
        }
        else {
            if (SolitaireHelper.isOrientationLeft()) {
                cardX = GameHub.boardWidth + boardWidth + boardWidth + boardSize.stepX;
                coolY = GameHub.boardTopY + boardHeight;
            }
            else {
                cardX = GameHub.boardHeight - boardWidth - boardSize.stepX * 2 - boardWidth;
                coolY = GameHub.boardTopY + boardHeight;
            }
        }
        pile.placeAll(cardX, coolY, mode, 0.05f);
    }

    /** Helper methods to position the pile.
     *
     * @param index The pile index.
     * @param pile The pile.
     * @param mode The move mode.
     */
    private void positionWastePile(int index, CardPile pile, MoveMode mode) {
        float cardX, coolY;

        // Position foundation piles.
        if (SolitaireHelper.isPortrait()) {
            // Foundation i uses column slot i + 3, so the four foundations line up over columns 3
            // to 6.
            cardX = GameHub.boardWidth + boardWidth + (index + 3) * (boardSize.stepX + boardWidth);
            coolY = GameHub.boardBottomY - boardSize.stepY - GameHub.sizeMultiplier;
        }
        else {
            // In landscape the foundations stack downward, each stepY + boardHeight below the one
            // before.
            coolY = GameHub.boardBottomY - boardHeight - boardSize.stepY - index * (boardSize.stepY + boardHeight);
            if (SolitaireHelper.isOrientationLeft())
                cardX = GameHub.boardHeight - boardWidth - boardSize.stepX;
                else
                    cardX = GameHub.boardWidth + boardWidth;
        }
        pile.placeAll(cardX, coolY, mode, 0.05f);
    }

    /** Helper methods to position the pile.
     *
     * @param pile The pile.
     * @param mode The move mode.
     */
    private void positionStockPile(CardPile pile, MoveMode mode) {
        float cardX, coolY;

        // Position stock pile.
        if (SolitaireHelper.isPortrait()) {
            if (SolitaireHelper.isOrientationLeft()) {
                cardX = GameHub.boardWidth + boardWidth;
                coolY = GameHub.boardTopY + GameHub.sizeMultiplier;
            }
            else {
                cardX = GameHub.boardHeight - boardWidth - boardSize.stepX;
                coolY = GameHub.boardTopY + GameHub.sizeMultiplier;
            }
        }
        else {
            coolY = GameHub.boardTopY + boardHeight;
            if (SolitaireHelper.isOrientationLeft())
                cardX = GameHub.boardWidth + boardWidth;
                else
                    cardX = GameHub.boardHeight - boardWidth - boardSize.stepX;

        }
        pile.placeAll(cardX, coolY, mode, 0.05f);
    }

    /** Resets the single instance of the SolitaireScreen class. */
    public static void resetInstance() {
        // The next getInstance call then builds a new screen with its own arguments.
        instance = null;
    }

    @Override
    public void fitBoard() {
        // Half of the six-step horizontal offset is applied to shift the board sideways.
        positionHorizontalOffset(1, horizontalOffset(6) / 2.0f);
    }
}
