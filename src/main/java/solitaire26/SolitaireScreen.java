/*
 * Provides one shared game screen that hosts the solitaire board and places its piles in a 10 by 4
 * viewport. setLevelListener creates an anonymous SolitaireBoard whose layoutPiles positions
 * foundations, columns and free cells through the three draw helpers. Each helper computes x from
 * a slot index times (boardWidth + stepX) and y below GameHub.boardBottomY, and portrait layouts
 * also subtract GameHub.topPanelPadding.
 */
package solitaire26;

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

    private SolitaireScreen(SpriteBatch batch, ActionCounter level) {
        super(batch, level);
    }

    /**
     * Columns sit one stepY lower than the top row (2*stepY against stepY) and are fanned down
     * within maxHeight using halfStepY, so column i lines up under top-row slot i.
     */
    private void drawTableauPile(int index, CardPile pile, MoveMode mode) {
        float pileX;
        float pileY;
        float maxHeight;
        float gap = 0.016F;
        if (SolitaireHelper.isPortrait()) {
            pileX = GameHub.boardWidth + boardWidth + index * (boardSize.stepX + boardWidth);
            pileY = GameHub.boardBottomY - (2 * boardSize.stepY) - 2 * GameHub.sizeMultiplier - GameHub.topPanelPadding;
            maxHeight = GameHub.boardRightX - (2 * (float) boardSize.stepY) - 2 * GameHub.sizeMultiplier - GameHub.topPanelPadding;
        } else {
            pileX = GameHub.boardWidth + boardWidth + index * (boardWidth + boardSize.stepX);
            pileY = GameHub.boardBottomY - 2 * (float) boardSize.stepY - 2 * GameHub.sizeMultiplier;
            maxHeight = GameHub.boardRightX - boardSize.stepY;
        }
        pile.fanDownOverlapEven(pileX, pileY, maxHeight, boardSize.halfStepY, mode, gap);
    }

    public static void clearInstance() {
        instance = null;
    }

    /**
     * Creates the screen on the first call only; later calls return the same instance and ignore
     * their arguments until clearInstance resets it.
     */
    public static SolitaireScreen getInstance(SpriteBatch batch, ActionCounter level) {
        if (instance == null) {
            instance = new SolitaireScreen(batch, level);
        }
        return instance;
    }

    /**
     * Foundations 0 and 1 take top-row slots 0 and 1, and foundations 2 and 3 take slots 8 and 9
     * (index + 6). This leaves slots 2 and 7 open on either side of the free cells.
     */
    private void drawFoundationPile(int index, CardPile pile, MoveMode mode) {
        float duration = 0.016F;
        float pileX;
        float pileY;
        if (SolitaireHelper.isPortrait()) {
            if (index < 2) {
                pileX = GameHub.boardWidth + boardWidth + (index * (boardSize.stepX + boardWidth));
            } else {
                pileX = GameHub.boardWidth + boardWidth + ((index + 6) * (boardSize.stepX + boardWidth));
            }
            pileY = GameHub.boardBottomY - boardSize.stepY - GameHub.topPanelPadding - GameHub.sizeMultiplier;
        } else {
            if (index < 2) {
                pileX = GameHub.boardWidth + boardWidth + index * (boardWidth + boardSize.stepX);
            } else {
                pileX = GameHub.boardWidth + boardWidth + ((index + 6) * (boardWidth + boardSize.stepX));
            }
            pileY = GameHub.boardBottomY - boardSize.stepY - GameHub.sizeMultiplier;
        }
        pile.placeAll(pileX, pileY, mode, duration);
    }

    /**
     * Draws free cell i at top-row slot i + 3, so the four cells fill slots 3 to 6. The portrait
     * form 3*boardWidth + 3*stepX + index*(stepX + boardWidth) gives the same slot as the
     * landscape form. It passes 0.2 as the last placeAll argument, against 0.016 for foundations.
     */
    private void drawWastePile(int index, CardPile pile, MoveMode mode) {
        float duration = 1 / (float) 5;
        float pileX;
        float pileY;
        if (SolitaireHelper.isPortrait()) {
            pileX = GameHub.boardWidth + boardWidth + (3 * boardWidth) + (3 * boardSize.stepX) + index * (boardSize.stepX + boardWidth);
            pileY = GameHub.boardBottomY - boardSize.stepY - GameHub.sizeMultiplier - GameHub.topPanelPadding;
        } else {
            pileX = GameHub.boardWidth + boardWidth + (index + 3) * (boardWidth + boardSize.stepX);
            pileY = GameHub.boardBottomY - boardSize.stepY - GameHub.sizeMultiplier;
        }
        pile.placeAll(pileX, pileY, mode, duration);
    }

    @Override
    public void fitBoard() {
        positionHorizontal(2);
    }

    /**
     * Sets the viewport to 10 by 4 before the base class rescales, matching the ten columns and
     * ten top-row slots.
     */
    @Override
    public void updateBoardScale(boolean isPortrait) {
        viewportWidth = 10;
        viewportHeight = 4;
        super.updateBoardScale(isPortrait);
    }

    @Override
    protected void setLevelListener(GameCallback listener) {
        // onBoardReady stays empty; layoutTable calls it before each play check.
        board = new SolitaireBoard(level, boardSize, listener) {
            @Override
            public void refreshOverlays() {
                bringOverlaysToFront();
            }

            @Override
            public void onBoardReady() {
            }

            @Override
            public void layoutPiles(MoveMode mode) {
                for (int i = 0; i < layout.rowList.size(); i++) {
                    drawFoundationPile(i, layout.rowList.get(i), mode);
                }
                for (int i = 0; i < layout.columnList.size(); i++) {
                    drawTableauPile(i, layout.columnList.get(i), mode);
                }
                for (int i = 0; i < layout.rowSlots.size(); i++) {
                    drawWastePile(i, layout.rowSlots.get(i), mode);
                }
            }
        };
    }
}
