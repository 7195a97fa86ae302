/*
 * Hosts the sixteen-column game as one shared screen. setLevelListener builds the game as an
 * anonymous subclass whose layoutPiles places the four foundations, the columns in two rows of
 * eight and the reshuffle slot. Positions switch between portrait and landscape and mostly between
 * left and right orientation.
 */
package game.solitaire10;

import app.cards.MoveMode;

import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;

import app.menu.GameScreen;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import ui.GameCallback;

public class SolitaireScreen extends GameScreen {
    private static SolitaireScreen instance;

    /**
     * Portrait puts the foundations side by side at slots col + 2. Landscape stacks them in one
     * column at the left or right edge, with foundation col placed col + 1 steps of stepY plus
     * boardHeight below boardBottomY.
     */
    private void positionFoundationPile(int col, CardPile pile, MoveMode mode) {
        float tx = 0;
        float ty = 0;

        if (SolitaireHelper.isPortrait()) {
            tx = GameHub.boardWidth + boardWidth + (col + 2) * (boardWidth + boardSize.stepX);
            ty = GameHub.boardBottomY - (boardSize.stepY + boardHeight) - GameHub.topPanelPadding;
        } else {
            if (SolitaireHelper.isOrientationLeft())
                tx = GameHub.boardWidth + boardWidth;
            else
                tx = GameHub.boardHeight - boardWidth - boardSize.stepX;

            ty = GameHub.boardBottomY - (col + 1) * (boardSize.stepY + boardHeight);
        }

        pile.placeAll(tx, ty, mode, 0.1f);
    }

    /**
     * Slot idx % 8 across and row idx / 8; e.g. column 11 sits in slot 3 of the second row.
     */
    private void positionTableauPile(int idx, CardPile pile, MoveMode mode) {
        float tx = 0;
        float ty = 0;
        float stepHorizontal = 0;
        if (SolitaireHelper.isPortrait()) {
            float boardAvailLength = GameHub.boardRightX - GameHub.topPanelPadding;
            // The gap between the two portrait rows is half of what remains of boardRightX -
            // topPanelPadding after one stepY and one boardHeight. The fan's first spacing is that
            // gap less two boardHeight.
            float stepVertical = (boardAvailLength - boardSize.stepY - boardHeight) / 2f;
            stepHorizontal = stepVertical - boardHeight * 2;
            tx = GameHub.boardWidth + boardWidth + (idx % 8) * (boardWidth + boardSize.stepX);
            ty = GameHub.boardBottomY - GameHub.topPanelPadding - (boardSize.stepY + boardHeight) * 2 - (idx / 8)
                    * stepVertical;
        } else {
            if (SolitaireHelper.isOrientationLeft())
                tx = GameHub.boardWidth + boardWidth + (2 + idx % 8) * (boardWidth + boardSize.stepX) + scrollX;
            else
                tx = GameHub.boardWidth + boardWidth + (idx % 8) * (boardWidth + boardSize.stepX);

            ty = GameHub.boardBottomY - (1 + (idx / 8) * 2) * (boardSize.stepY + boardHeight);
            stepHorizontal = boardSize.stepY * 2;
        }

        pile.fanDownOverlap(tx, ty, stepHorizontal, boardSize.halfStepY, mode, 0.03f);
    }

    public static void clearInstance() {
        instance = null;
    }

    /**
     * Later calls return the same screen and ignore their arguments until clearInstance drops it.
     */
    public static SolitaireScreen getInstance(SpriteBatch batch, ActionCounter levelSer) {
        if (instance == null)
            instance = new SolitaireScreen(batch, levelSer);

        return instance;
    }

    private void positionHandPile(CardPile pile) {
        float tx = 0;
        float ty = 0;
        if (SolitaireHelper.isPortrait()) {
            if (SolitaireHelper.isOrientationLeft())
                tx = GameHub.boardWidth + boardWidth;
            else
                tx = GameHub.boardHeight - boardWidth - boardSize.stepX;

            ty = GameHub.boardBottomY - (boardSize.stepY + boardHeight) - GameHub.topPanelPadding;
        } else {
            if (SolitaireHelper.isOrientationLeft())
                tx = GameHub.boardWidth + boardWidth + boardSize.stepX + boardWidth;
            else
                tx = GameHub.boardHeight - boardWidth - boardSize.stepX * 2 - boardWidth;

            // In landscape the reshuffle slot sits boardHeight above boardTopY; in portrait it is
            // level with the foundation row.
            ty = GameHub.boardTopY + boardHeight;
        }

        pile.placeAll(tx, ty, MoveMode.mmPut, 0.1f);
    }

    @Override
    public void fitBoard() {
        positionHorizontalOffset(8, GameHub.sizeMultiplier / 2f);
    }

    @Override
    public void updateBoardScale(boolean canMakeFit) {
        if (SolitaireHelper.isPortrait()) {
            viewportWidth = 8;
            viewportHeight = 8;
        } else {
            viewportWidth = 10;
            viewportHeight = 4;
            // scrollX is set only in landscape, where positionTableauPile adds it for left
            // orientation.
            scrollX = GameHub.sizeMultiplier;
        }
        super.updateBoardScale(canMakeFit);
    }

    @Override
    protected void setLevelListener(GameCallback levelListener) {
        board = new SolitaireGame(level, boardSize, levelListener) {
            @Override
            public void removeHeldCard() {
                // Only the slot's first card leaves the stage root; clearReshuffleCard empties the
                // slot afterwards.
                if (layout.markList.size() > 0)
                    SolitaireScreen.this.stage.getRoot().removeActor(layout.markList.cardAt(0));
            }

            @Override
            public void refreshOverlays() {
                SolitaireScreen.this.bringOverlaysToFront();
            }

            @Override
            public void updateSideBar() {
            }

            @Override
            public void layoutPiles(MoveMode mode) {
                for (int i = 0; i < layout.rowList.size(); i++)
                    positionFoundationPile(i, layout.rowList.get(i), mode);

                for (int i = 0; i < layout.columnList.size(); i++)
                    positionTableauPile(i, layout.columnList.get(i), mode);

                positionHandPile(layout.markList);
            }
        };
    }

    private SolitaireScreen(SpriteBatch batch, ActionCounter counter) {
        super(batch, counter);
    }
}
