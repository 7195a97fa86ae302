/*
 * Lays out a grid of fanned piles for a SolitaireTableGame board and keeps one lazily created
 * shared instance. setLevelListener installs an anonymous board whose layoutPiles passes every
 * column with its index to layoutFanPile and whose onBoardReady raises the overlays; its side bar
 * callback does nothing. updateBoardScale picks the grid size and, in landscape, sets scrollY,
 * which layoutFanPile subtracts from every row's y.
 */
package app.solitaire29;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import app.cards.MoveMode;

import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;

import app.menu.GameScreen;

import ui.GameCallback;

public class FanStackScreen extends GameScreen {
    private static FanStackScreen instance = null;

    public static void resetInstance() {
        FanStackScreen.instance = null;
    }

    /**
     * Returns the existing screen whenever one exists, ignoring batch and level; resetInstance
     * must run first for a fresh one.
     */
    public static FanStackScreen getInstance(SpriteBatch batch, ActionCounter level) {
        if (instance == null)
            instance = new FanStackScreen(batch, level);
        return instance;
    }

    private FanStackScreen(SpriteBatch batch, ActionCounter level) {
        super(batch, level);
    }

    /**
     * Portrait puts four piles per row and landscape five, with row i / n and column i % n. For
     * example, in landscape i = 7 is row 1, column 2, so leftOff = 4 * (stepX + boardWidth).
     */
    private void layoutFanPile(int i, CardPile pile, MoveMode moveMode) {
        float leftOff, x, y, cardGap;
        // piles of fewer than four cards are spread as if they held four
        if (SolitaireHelper.isPortrait()) {
            leftOff = (GameHub.boardRightX - 4 * boardSize.stepY - 3 * GameHub.sizeMultiplier) / 2.0f;
            y = GameHub.boardBottomY - leftOff - (i / 4 + 1) * (boardSize.stepY + GameHub.sizeMultiplier);
            x = (GameHub.boardWidth + boardWidth) + (i % 4) * (boardSize.stepX + boardWidth + (boardSize.stepX / 2f));
            // The card step shrinks as the pile grows, dividing the width by 4 plus the card
            // count: 6 cards divide it by 10.
            cardGap = (pile.size() < 4) ? ((boardSize.stepX - (2 * GameHub.sizeMultiplier)) / 8f) : ((boardSize.stepX - (2 * GameHub.sizeMultiplier)) / (float) (4 + pile.size()));
        } else {
            leftOff = ((i % 5) * 2) * (boardSize.stepX + boardWidth);
            y = GameHub.boardBottomY - (i / 5 + 1) * (boardSize.stepY + boardHeight) - scrollY;
            x = (GameHub.boardWidth + boardWidth) + leftOff;
            cardGap = (pile.size() < 4) ? ((2 * boardSize.stepX - (2 * GameHub.sizeMultiplier)) / 8f) : ((2 * boardSize.stepX - (2 * GameHub.sizeMultiplier)) / (float) (4 + pile.size()));
        }
        pile.fanRight(x, y, cardGap, moveMode, 0.016f);
    }

    @Override
    public void updateBoardScale(boolean isPortrait) {
        if (SolitaireHelper.isPortrait()) {
            viewportWidth = 6;
            viewportHeight = 4;
        } else {
            viewportWidth = 10;
            viewportHeight = 3;
            // scrollY is subtracted from every landscape row's y in layoutFanPile; portrait leaves
            // it unchanged.
            scrollY = GameHub.topPanelHeight;
        }
        super.updateBoardScale(isPortrait);
    }

    @Override
    protected void setLevelListener(GameCallback levelListener) {
        board = new SolitaireTableGame(level, boardSize, levelListener) {
            @Override
            public void onBoardReady() {
                FanStackScreen.this.bringOverlaysToFront();
            }

            @Override
            public void updateSideBar() {
            }

            @Override
            public void layoutPiles(MoveMode moveMode) {
                for (int i = 0; i < layout.columnList.size(); i++) {
                    CardPile pile = layout.columnList.get(i);
                    layoutFanPile(i, pile, moveMode);
                }
            }
        };
    }
}
