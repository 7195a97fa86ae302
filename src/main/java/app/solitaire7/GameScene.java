/*
 * Positions the piles of a twelve-column, four-foundation solitaire on screen and supplies the
 * board object that asks for that positioning. setLevelListener installs an anonymous TableauGame
 * whose layoutPiles calls layoutTableau for each column pile and layoutFoundation for each row
 * pile, and that board sends overlay refreshes back to this scene. Every position is built from
 * GameHub board metrics and the inherited boardWidth and boardSize values.
 * SolitaireHelper.isPortrait chooses between separate portrait and landscape formulas.
 */
package app.solitaire7;

import app.cards.MoveMode;
import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;
import app.menu.GameScreen;
import ui.GameCallback;

public class GameScene extends GameScreen {

    /**
     * Shared scene; once set, getInstance ignores its arguments and returns this object until
     * reset puts it back to null.
     */
    private static GameScene instance = null;

    public static void reset(){
        instance = null;
    }

    public static GameScene getInstance(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, ActionCounter parent){
        if (instance == null) instance = new GameScene(batch, parent);
        return instance;
    }

    private GameScene(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, ActionCounter parent) {
        super(batch, parent);
    }

    /**
     * Stacks foundation rowIdx at a fixed column, one row step (stepY plus boardHeight) lower per
     * index. Portrait starts two steps below boardBottomY and landscape one, so foundation 3 lands
     * five steps down in portrait and four in landscape.
     */
    private void layoutFoundation(int rowIdx, CardPile pile, MoveMode mode){
        float cardX, cardY;

        if (SolitaireHelper.isPortrait()) {
            cardX = GameHub.boardWidth + boardWidth + (boardSize.stepX + boardWidth) * 2;
            cardY = GameHub.boardBottomY - (rowIdx + 2) * (boardSize.stepY + boardHeight);
        }else{
            cardY = GameHub.boardBottomY - (rowIdx + 1) * (boardSize.stepY + boardHeight);
            cardX = GameHub.boardWidth + boardWidth + (boardSize.stepX + boardWidth) * 3;
        }

        pile.placeAll(cardX, cardY, mode, 0.03f);
    }

    /**
     * Portrait splits the twelve columns into two halves of six rows each, fanned right; landscape
     * puts two 3-by-2 grids side by side, fanned down. For example, landscape column 10 maps to
     * grid column 10 % 3 = 1 and row ((10 - 6) / 3) * 2 + 1 = 3 of the right grid.
     */
    private void layoutTableau(int columnIdx, CardPile pile, MoveMode mode){
        // layout column
        float cardX, cardY;
        final float tabGap = smallerGap();

        if (SolitaireHelper.isPortrait()) {
            cardY = GameHub.boardBottomY - ((columnIdx % 6) + 1) * (boardSize.stepY + tabGap) - verticalOffset(6);

            // sub-divide area into 2, each having 6 columns
            if (columnIdx < 6){
                cardX = GameHub.boardWidth + boardWidth + (boardSize.stepX + boardWidth);
                pile.fanRightOverlap(cardX, cardY,
                        boardWidth + boardSize.stepX * 2, boardSize.halfStepY,
                        mode, 0.03f, true);
            }else{
                cardX = GameHub.boardWidth + boardWidth + (boardSize.stepX + boardWidth) * 3;
                pile.fanRightOverlap(cardX, cardY,
                        boardWidth + boardSize.stepX * 2, boardSize.halfStepY,
                        mode, 0.03f, false);
            }
        }else{
            // Doubles the grid row index so a panel's two rows sit at steps 1 and 3, with one
            // unused step between them.
            int rowCount = 2;
            float clientWidth = GameHub.boardRightX / 2.0f;

            if (columnIdx < 6){
                // place this pile to left panel
                cardX = GameHub.boardWidth + boardWidth + (columnIdx % 3) * (boardSize.stepX + tabGap) + horizontalOffset(3);
                cardY = GameHub.boardBottomY - ((columnIdx / 3) * rowCount + 1) * (boardSize.stepY + tabGap);
            }else{
                cardX = GameHub.boardWidth + (columnIdx % 3) * (boardSize.stepX + tabGap) + (boardSize.stepX + boardWidth) * 4 + horizontalOffset(3);
                cardY = GameHub.boardBottomY - (((columnIdx - 6) / 3) * rowCount + 1) * (boardSize.stepY + tabGap);
            }

            pile.fanDownOverlap(cardX, cardY,
                    clientWidth - tabGap, boardSize.halfStepY,
                    mode, 0.03f);
        }
    }

    @Override
    public void fitBoard() {
        if (SolitaireHelper.isOrientationLeft()) {
            positionLeftPanel(
                    0);
        }else{
            positionPanel(
                    0,
                    GameHub.screenWidth - GameHub.topPanelOffset - boardWidth);
        }
    }

    @Override
    protected void showSideBar() {
        // barX and barY must be assigned before super.showSideBar runs. barX uses the same formula
        // in both branches; only barY differs between portrait and landscape.
        if (SolitaireHelper.isPortrait()) {
            if (SolitaireHelper.isOrientationLeft()) {
                barX = GameHub.boardWidth + boardWidth;
            }else{
                barX = GameHub.boardHeight - boardWidth - boardSize.stepX;
            }
            barY = GameHub.sizeMultiplier + GameHub.boardTopY;
        }else{
            if (SolitaireHelper.isOrientationLeft()) {
                barX = GameHub.boardWidth + boardWidth;
            }else{
                barX = GameHub.boardHeight - boardWidth - boardSize.stepX;
            }
            barY = GameHub.boardBottomY - GameHub.sizeMultiplier - boardSize.stepY;
        }

        super.showSideBar();
    }

    @Override
    public void updateBoardScale(boolean isShuffle) {
        // The viewport is 5 by 6 cells in portrait and 7 by 4 in landscape, and these must be set
        // before super.updateBoardScale. Only landscape resets scrollX, to topPanelOffset.
        if (SolitaireHelper.isPortrait()){
            viewportWidth = 5;
            viewportHeight = 6;
        }else{
            viewportWidth = 7;
            viewportHeight = 4;
            scrollX = GameHub.topPanelOffset;
        }

        super.updateBoardScale(isShuffle);
    }

    @Override
    protected void setLevelListener(GameCallback callback) {
        // Each call replaces board with a new TableauGame bound to this scene's layout methods and
        // overlay handling.
        board = new TableauGame(level, boardSize, callback) {
            @Override
            public void refreshOverlays() {
                GameScene.this.bringOverlaysToFront();
            }

            @Override
            public void onBoardReady() {
                // nothing to prepare
            }

            @Override
            public void layoutPiles(MoveMode mode) {
                // layout piles columns (tableau)
                for (int i = 0; i < layout.columnList.size(); i++) {
                    layoutTableau(i, layout.columnList.get(i), mode);
                }

                // layout foundation piles
                for (int i = 0; i < layout.rowList.size(); i++) {
                    layoutFoundation(i, layout.rowList.get(i), mode);
                }
            }
        };
    }
}
