/*
 * Places the cards of a seven-column, four-foundation solitaire on screen, and keeps one shared
 * screen instance. setLevelListener builds the game logic as an anonymous SolitaireGameBase. Its
 * layoutPiles callback hands each tableau column and each foundation back to this class to be
 * positioned. Positions come from GameHub board metrics, the boardSize steps and the portrait and
 * orientation flags in SolitaireHelper. updateBoardScale sets the viewport to 7 or 9 card slots
 * wide before the base class scales to it.
 */
package app.solitaire32;

import app.cards.MoveMode;
import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;
import app.menu.GameScreen;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import ui.GameCallback;

public class SolitaireBoardView extends GameScreen {

    private static SolitaireBoardView instance;

    private SolitaireBoardView(SpriteBatch atlas, ActionCounter levelManager) {
        super(atlas, levelManager);
    }

    public static void resetInstance() {
        instance = null;
    }

    /**
     * Later calls return the first instance and ignore their arguments, so resetInstance must run
     * first for a new batch or counter to take effect.
     */
    public static SolitaireBoardView getInstance(SpriteBatch atlas, ActionCounter levelManager) {
        if (instance == null) {
            instance = new SolitaireBoardView(atlas, levelManager);
        }
        return instance;
    }

    @Override
    protected void setLevelListener(GameCallback gameListener) {
        // A new game object replaces any earlier board on each call. onBoardReady, which
        // layoutTable calls on every pass after dealing, does nothing here.
        board = new SolitaireGameBase(level, boardSize, gameListener) {

            @Override
            public void onBoardReady() {
            }

            @Override
            public void layoutPiles(MoveMode animationMode) {
                for (int i = 0; i < layout.columnList.size(); i++) {
                    drawTableauPile(i, layout.columnList.get(i), animationMode);
                }
                for (int i = 0; i < layout.rowList.size(); i++) {
                    drawFoundationPile(i, layout.rowList.get(i), animationMode);
                }
            }

            @Override
            public void refreshOverlays() {
                bringOverlaysToFront();
            }
        };
    }

    // ── Layout ────────────────────────────────────────────────────────────────

    private void drawFoundationPile(int index, CardPile pile, MoveMode animation) {
        float targetX, targetY;
        // In portrait the foundations sit in one row above the tableau. They use slots 0-3 when
        // isOrientationLeft is true and index + 3 otherwise, so they fill slots 3-6 of the seven.
        // In landscape they stack in one column at slot 8 or slot 0, each one card height plus
        // stepY lower than the last.
        if (SolitaireHelper.isPortrait()) {
            if (SolitaireHelper.isOrientationLeft()) {
                targetX = GameHub.boardWidth + boardWidth + (index) * (boardSize.stepX + boardWidth);
            } else {
                targetX = GameHub.boardWidth + boardWidth + (index + 3) * (boardSize.stepX + boardWidth);
            }
            targetY = GameHub.boardBottomY - (GameHub.sizeMultiplier + boardSize.stepY);
        } else {
            if (SolitaireHelper.isOrientationLeft()) {
                targetX = GameHub.boardWidth + boardWidth + (boardSize.stepX + boardWidth) * 8f;
            } else {
                targetX = GameHub.boardWidth + boardWidth;
            }
            targetY = GameHub.boardBottomY - (index + 1) * (boardSize.stepY + boardHeight);
        }
        pile.placeAll(targetX, targetY, animation, 0.03f);
    }

    private void drawTableauPile(int index, CardPile pile, MoveMode animation) {
        float targetX, targetY, rightX, cardWidth;
        if (SolitaireHelper.isPortrait()) {
            targetX = GameHub.boardWidth + boardWidth + index * (boardSize.stepX + boardWidth);
            targetY = GameHub.boardBottomY - (2) * (GameHub.sizeMultiplier + boardSize.stepY);
            rightX = GameHub.boardRightX - boardSize.stepY;
            cardWidth = GameHub.sizeMultiplier * 2;
        } else {
            // smallerGap() first sets the column pitch. cardWidth is then reused as twice the
            // clamped width to pull the fan limit in from the right edge. With isOrientationLeft
            // false, the columns start two slots in, leaving room for the foundation column.
            cardWidth = smallerGap();
            float safeWidth = Math.min(GameHub.sizeMultiplier, cardWidth);
            float offsetX = horizontalOffset(6);
            if (SolitaireHelper.isOrientationLeft()) {
                targetX = offsetX + GameHub.boardWidth + boardWidth + index * (boardSize.stepX + cardWidth);
            } else {
                targetX = offsetX + GameHub.boardWidth + boardWidth + (2) * (boardSize.stepX + boardWidth) + index * (boardSize.stepX + cardWidth);
            }
            targetY = GameHub.boardBottomY - (boardSize.stepY + safeWidth);
            rightX = GameHub.boardRightX;
            cardWidth = safeWidth * 2;
        }
        pile.fanDownCompact(targetX, targetY, rightX - cardWidth, boardSize.halfStepY, animation, 0.03f);
    }

    @Override
    public void fitBoard() {
        positionHorizontalOffset(1, horizontalOffset(6) / 2);
    }

    @Override
    public void updateBoardScale(boolean portrait) {
        // Seven slots fit the tableau in portrait. Landscape needs nine: seven columns, a gap and
        // the foundation column. Both values are set before super so the base scaling uses them.
        if (SolitaireHelper.isPortrait()) {
            viewportWidth = 7;
        } else {
            viewportWidth = 9;
        }
        viewportHeight = 4;
        super.updateBoardScale(portrait);
    }

}
