/*
 * Shows the solitaire game and places its 15 piles on the board. getInstance keeps one shared
 * screen until resetInstance clears it. setLevelListener builds the game as an anonymous subclass,
 * and its layoutPiles calls layoutCard for each pile. layoutCard uses 5 rows in portrait and 3
 * rows in landscape, matching the viewport grid set in updateBoardScale.
 */
package app.solitaire3;

import app.cards.MoveMode;

import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;

import app.menu.GameScreen;

import ui.GameCallback;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class SolitaireScreen extends GameScreen {
    private static SolitaireScreen instance;

    private SolitaireScreen(SpriteBatch batch, ActionCounter history) {
        super(batch, history);
    }

    public static void resetInstance() {
        instance = null;
    }

    public static SolitaireScreen getInstance(SpriteBatch batch, ActionCounter history) {
        if (instance == null) {
            instance = new SolitaireScreen(batch, history);
        }
        return instance;
    }

    /**
     * In portrait, pile i goes to column i/5 and row i%5; pile 7 is column 1, row 2, three row
     * heights below boardBottomY. In landscape it uses column i/3 and row i%3, and also shifts
     * down by scrollY. The horizontal spacing handed to fanRight is negated.
     */
    private void layoutCard(int i, CardPile list, MoveMode mode) {
        float space, space_x, assign_x, assign_y;
        if (SolitaireHelper.isPortrait()) {
            space = smallerGap();
            assign_x = GameHub.boardLeftX / 3.0F;
            assign_x += i / 5 * assign_x;
            assign_y = GameHub.boardBottomY - ((i % 5) + 1) * (boardSize.stepY + boardHeight);
            assign_x = GameHub.boardWidth + assign_x - boardSize.stepX - space / 2.0F;
            space_x = -((GameHub.boardLeftX / 3.0F - boardSize.stepX - space - GameHub.sizeMultiplier) / 3.0F);
        } else {
            assign_x = ((GameHub.boardLeftX - (6.0F * boardWidth)) / 5.0F);
            assign_x = GameHub.boardWidth + boardWidth + assign_x - boardSize.stepX + (i / 3) * (boardWidth + assign_x);
            assign_y = GameHub.boardBottomY - scrollY - ((i % 3) + 1) * (boardSize.stepY + boardHeight);
            space_x = -((((GameHub.boardLeftX - (6.0F * boardWidth)) / 5.0F) - boardSize.stepX) / 3.0F);
        }
        list.fanRight(assign_x, assign_y, space_x, mode, 0.03F);
    }

    @Override
    public void updateBoardScale(boolean manual) {
        // Portrait uses a 6 by 5 grid. Landscape uses 10 by 3 and sets scrollY to the top panel
        // height. All of these are set before super.updateBoardScale is called.
        if (SolitaireHelper.isPortrait()) {
            viewportWidth = 6;
            viewportHeight = 5;
        } else {
            viewportWidth = 10;
            viewportHeight = 3;
            scrollY = GameHub.topPanelHeight;
        }
        super.updateBoardScale(manual);
    }

    @Override
    protected void setLevelListener(GameCallback listener) {
        board = new SolitaireGame(level, boardSize, listener) {
            @Override
            public void refreshOverlays() {
                bringOverlaysToFront();
            }

            // Left empty, so the onBoardChanged call in layoutTable does nothing on this screen.
            @Override
            public void onBoardChanged() {

            }

            @Override
            public void layoutPiles(MoveMode mode) {
                CardPile list;
                for(int i=0; i < layout.columnList.size(); i++) {
                    list = layout.columnList.get(i);
                    layoutCard(i, list, mode);
                }
            }
        };
    }
}
