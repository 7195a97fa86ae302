/*
 * Shows the pair game through one shared view, made by getInstance and cleared by resetInstance.
 * It builds a PairGameScreen whose layoutPiles calls back here to place the 52 grid slots in four
 * rows of thirteen and to stack the removed cards to one side.
 */
package app.solitaire.pairs;

import app.cards.MoveMode;
import app.core2.ActionCounter;
import app.core2.Card;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;
import app.menu.GameScreen;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import ui.GameCallback;

public class PairGameView extends GameScreen {

    private static PairGameView instance;

    public static void resetInstance() {
        instance = null;
    }

    public static PairGameView getInstance(SpriteBatch atlas,
                                           ActionCounter actions) {
        if (instance == null) instance = new PairGameView(atlas, actions);
        return instance;
    }

    private PairGameView(SpriteBatch atlas,
                         ActionCounter actions) {
        super(atlas, actions);
    }

    @Override
    public void updateBoardScale(boolean isAnimating) {
        //for portrait
        if (SolitaireHelper.isPortrait()) {
            // Both orientations use a 7 by 4 viewport; only landscape also shifts the board by the
            // top panel height through scrollY.
            viewportWidth = 7;
            viewportHeight = 4;
        } else {
            viewportWidth = 7;
            viewportHeight = 4;
            scrollY = GameHub.topPanelHeight;
        }

        super.updateBoardScale(isAnimating);
    }

    @Override
    protected void setLevelListener(GameCallback listener) {

        board = new PairGameScreen(level, boardSize, listener) {

            @Override
            public void layoutPiles(MoveMode mode) {
                PairGameView.this.layoutCards(layout.stateArray, mode);
                //tile list
                PairGameView.this.drawFoundation(layout.tileList);
            }

            @Override
            public void refreshOverlays() {
                PairGameView.this.bringOverlaysToFront();
            }

            @Override
            public void onBoardChanged() {
            }
        };
    }

    private void drawFoundation(CardPile list) {
        // The whole pile is placed two card steps left and one step down from the origin.
        float cardX = -boardSize.stepX * 2;
        float cardY = -boardSize.stepY;
        list.placeAll(cardX, cardY, MoveMode.mmPut, 0.016F);
    }

    private void layoutCards(Card[] grid, MoveMode mode) {
        float pad = smallerGap();
        float range = (GameHub.boardRightX - boardSize.stepY * 4 - pad * 3 - scrollY) / 2;
        float length = (GameHub.boardLeftX - boardSize.stepX);
        // Thirteen columns span twelve gaps, so column 12 lands a full length past column 0.
        float space = length / 12;

        for (int h = 0; h < grid.length; h++) {
            Card card = grid[h];
            if (card == null) continue;
            // Slot h goes to row h/13 and column h%13, so slot 27 is row 2, column 1; empty slots
            // are skipped, and each row sits one card step plus pad below the previous one.
            int row = h / 13;//0,1,2,3

            float cardY = GameHub.boardBottomY
                    - (row + 1) * (boardSize.stepY + pad) - range
                    - scrollY + pad;

            float cardX = (GameHub.boardWidth)
                    + (h % 13 * space);

            card.moveWithMode(cardX, cardY, mode, 0.016F);
        }
    }

}
