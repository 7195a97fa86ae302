/*
 * Shows the compact pair game as a singleton GameScreen whose board is a SolitaireGame. That board
 * lays every column out in a grid and puts tileList at (-2 stepX, -2 stepY). Columns go six per
 * row in portrait and eight per row in landscape, matching the 6 by 4 and 8 by 3 viewports that
 * hold the game's 24 columns.
 */
package game.solitaire4;

import app.cards.MoveMode;
import app.core2.ActionCounter;
import app.layout.compact.SolitaireGame;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;
import app.menu.GameScreen;
import ui.GameCallback;

public  class CompactLayout extends GameScreen {
    private static CompactLayout instance;

    private CompactLayout(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, ActionCounter counter) {
        super(batch, counter);
    }

    private void layoutDiscard(CardPile pile, MoveMode mode) {
        float x =  -boardSize.stepX*2;
        float y =  -boardSize.stepY*2;

        pile.placeAll(x, y, mode, 0.05f);
    }

    private void layoutPile(int index, CardPile pile, MoveMode mode) {
        float centerY;
        float centerX;

        if (SolitaireHelper.isPortrait()) {
            // Row is index / 6 and column is index % 6, so index 13 gives row 2, column 1, and
            // each row lies one stepY plus boardWidth lower.
            int row = index / 6;

            centerY = GameHub.boardBottomY - (GameHub.boardRightX - boardSize.stepY*4 - boardWidth*3) / 2 - (row+1)*(boardSize.stepY + boardWidth);
            centerX = GameHub.boardWidth + boardWidth + (index % 6)* (boardWidth + boardSize.stepX);
        } else {
            int row = index / 8;
            float X = smallerGap(); // extra gap between cards
            float x = horizontalOffset(7); // horizontal shifting
            float y = verticalOffset(2); // vertical shifting

            // Landscape uses index / 8 and index % 8, so index 13 is row 1, column 5, and scrollY
            // and the vertical offset are subtracted too.
            centerY = GameHub.boardBottomY - (row + 1) * (boardSize.stepY + X) - scrollY - y;
            centerX = GameHub.boardWidth + boardWidth + x + (index % 8)* (X + boardSize.stepX);
        }


        pile.placeAll(centerX, centerY, mode, 0.05f);
    }

    public static void resetInstance() {
        instance = null;
    }

    public static CompactLayout getInstance(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, ActionCounter counter) {
        if (instance == null) {
            instance = new CompactLayout(batch, counter);
        }
        return instance;
    }

    @Override
    public void updateBoardScale(boolean animated) {
        if (SolitaireHelper.isPortrait()) {
            this.viewportWidth = 6;
            this.viewportHeight = 4;
        } else {
            this.viewportWidth = 8;
            this.viewportHeight = 3;
            scrollY = GameHub.topPanelHeight;
        }

        super.updateBoardScale(animated);
    }

    @Override
    protected void setLevelListener(GameCallback listener) {
        this.board = new SolitaireGame(this.level, boardSize, listener) {
            @Override
            public void refreshOverlays() {
                bringOverlaysToFront();
            }

            @Override
            public void onBoardChanged() {
            }

            @Override
            public void layoutPiles(MoveMode mode) {
                // Layout columns.
                for (int i = 0; i < this.layout.columnList.size(); ++i) {
                    layoutPile(i, this.layout.columnList.get(i), mode);
                }

                layoutDiscard(this.layout.tileList, mode);
            }
        };
    }
}
