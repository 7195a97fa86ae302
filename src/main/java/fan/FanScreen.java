/*
 * Places the four foundations and sixteen tableau piles of a SpiderGame. layoutStock puts the
 * foundations in a 2x2 block, and layoutTableau fills a 4x4 grid whose column is i % 4 and whose
 * row is i / 4. updateBoardScale sets scrollX and scrollY before the base scale pass, and
 * layoutTableau reads them as the gaps between the grid's quadrants. One screen is shared through
 * getInstance until resetInstance clears it.
 */
package fan;

import app.cards.MoveMode;

import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;

import app.menu.GameScreen;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import ui.GameCallback;

public class FanScreen extends GameScreen {
    /**
     * A single shared screen. The constructor arguments are used only when it is first created.
     */
    private static FanScreen instance;

    private FanScreen(SpriteBatch batch, ActionCounter level) {
        super(batch, level);

    }

    /**
     * Lets the next getInstance build a fresh screen with new arguments.
     */
    public static void resetInstance() {
        instance = null;
    }

    public static FanScreen getInstance(SpriteBatch batch, ActionCounter level) {
        if (instance == null) {
            instance = new FanScreen(batch, level);
        }
        return instance;
    }

    private void layoutStock(int i, CardPile pile, MoveMode listener) {
        float x;
        // Even foundation indices share one x and odd ones the other, while 0 and 1 share one y
        // and 2 and 3 the other. This gives a 2x2 block.
        if (i % 2 == 0) {
            x = GameHub.boardWidth + boardWidth;
        } else {
            x = GameHub.boardHeight - boardWidth - boardSize.stepX;
        }
        float y;
        // Piles 0 and 1 sit stepY + boardHeight below boardBottomY, and piles 2 and 3 sit
        // boardHeight above boardTopY.
        if (i < 2) {
            y = GameHub.boardBottomY - boardHeight - boardSize.stepY;
        } else {
            y = GameHub.boardTopY + boardHeight;
        }
        pile.placeAll(x, y, listener, 0.03f);
    }

    private void layoutTableau(int i, CardPile pile, MoveMode listener) {
        float x;
        // n is the grid column and m the grid row, as in SpiderGame. Columns 2 and 3 shift by
        // scrollX and rows 2 and 3 by scrollY, which opens gaps between the four quadrants.
        int n = i % 4;
        float dx = 0;
        if (n > 1) {
            dx = scrollX;
        }
        float dy = 0;
        // For example pile 9 has n = 1 and m = 2, so it gets dy = scrollY and no dx.
        if (i > 7) {
            dy = scrollY;
        }

        if (SolitaireHelper.isPortrait()) {
            // In portrait, column n sits n + 1 pitches of boardWidth + stepX from the origin, so
            // the first pitch stays empty.
            x = GameHub.boardWidth + boardWidth + (n + 1) * (boardWidth + boardSize.stepX)
                    + dx;
        } else {
            float spacing = smallerGap();
            // Landscape centres the four columns. availableWidth is what boardLeftX leaves after
            // four cards, two spacings and two sizeMultiplier margins, and half of it goes before
            // column 0.
            float availableWidth = GameHub.boardLeftX - spacing * 2 - GameHub.sizeMultiplier * 2
                    - 4 * boardSize.stepX;
            x = GameHub.boardWidth + availableWidth / 2
                    + n * (boardSize.stepX + spacing) + dx;
        }
        float y;
        int m = i / 4;
        if (SolitaireHelper.isPortrait()) {
            float spacing = smallerGap();
            // Portrait centres the four rows the same way, using boardRightX as the full length
            // and putting half the leftover above row 0.
            float availableHeight = GameHub.boardRightX - 4 * boardSize.stepY - GameHub.sizeMultiplier * 2
                    - spacing * 2;
            y = GameHub.boardBottomY - (m + 1)
                    * (boardSize.stepY + spacing) - dy
                    - availableHeight / 2;
        } else {
            // In landscape each row drops by stepY + boardHeight, and row 0 already sits one such
            // step below boardBottomY.
            y = GameHub.boardBottomY - (m + 1) * (boardSize.stepY + boardHeight) - dy;
        }
        pile.placeAll(x, y, listener, 0.016f);
    }

    @Override
    public void fitBoard() {
        // The centre is half of boardLeftX, moved left by half the quadrant gap. x is half of what
        // remains after one margin, three card widths and one spacing, less boardWidth.
        float center = GameHub.boardLeftX / 2.0f - scrollX / 2.0f;
        float x = (center - boardWidth - 3 * boardSize.stepX - smallerGap()) / 2 - boardWidth;
        positionPanel(1, x);
    }

    @Override
    public void updateBoardScale(boolean small) {
        if (SolitaireHelper.isPortrait()) {
            // scrollX and scrollY set the quadrant gaps used in layoutTableau.
            viewportWidth = 6;
            viewportHeight = 5;
            scrollX = 2 * GameHub.sizeMultiplier;
            scrollY = 2 * GameHub.sizeMultiplier;
        } else {
            viewportWidth = 6;
            viewportHeight = 4;
            scrollX = 2 * GameHub.sizeMultiplier;
            scrollY = 2 * GameHub.sizeMultiplier;
        }
        super.updateBoardScale(small);
    }

    @Override
    protected void setLevelListener(GameCallback l) {
        board = new SpiderGame(level, boardSize, l) {

            @Override
            public void refreshOverlays() {
                bringOverlaysToFront();
            }

            @Override
            public void updateSideBar() {

            }

            @Override
            public void layoutPiles(MoveMode listener) {
                // Foundations are placed first, then the 16 tableau piles by index.
                for (int i = 0; i < layout.rowList.size(); i++) {
                    layoutStock(i, layout.rowList.get(i), listener);
                }
                for (int i = 0; i < layout.columnList.size(); i++)
                    layoutTableau(i, layout.columnList.get(i), listener);
            }
        };
    }

}
