/*
 * Hosts the solitaire board on screen: one shared instance sets a 10-by-4 viewport and positions
 * piles whenever the board asks. setLevelListener builds an anonymous BaseBoardScreen whose
 * layoutPiles calls the two drawing helpers. These place each foundation above one of the last
 * four columns and fan each column downward below them.
 */
package solitaire.screen;

import app.cards.MoveMode;

import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;
import app.core2.ActionCounter;

import app.menu.GameScreen;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import ui.GameCallback;

public class SolitaireScreen extends GameScreen {

    private static SolitaireScreen instance;

    private SolitaireScreen(SpriteBatch cardAtlas, ActionCounter actionCounter) {
        super(cardAtlas, actionCounter);
    }

    public static void clearInstance() {
        instance = null;
    }

    /**
     * Creates the screen on first use and returns the same instance afterwards, ignoring later
     * arguments; clearInstance makes the next call build a new one.
     */
    public static SolitaireScreen getInstance(SpriteBatch cardAtlas, ActionCounter actionCounter) {
        if (instance == null) {
            instance = new SolitaireScreen(cardAtlas, actionCounter);
        }
        return instance;
    }

    /**
     * Foundation c sits in column slot c + 6, so the four foundations line up over columns 6 to 9,
     * one row below the top edge; portrait layouts also drop by topPanelPadding.
     */
    private void drawFoundationPile(int c, CardPile pile, MoveMode moveMode) {
        float xPos;
        float yPos;
        if (SolitaireHelper.isPortrait()) {
            xPos = (float) GameHub.boardWidth + boardWidth + (c + 6) * (boardSize.stepX + boardWidth);
            yPos = (float) GameHub.boardBottomY - boardSize.stepY - GameHub.sizeMultiplier - GameHub.topPanelPadding;
        } else {
            xPos = (float) GameHub.boardWidth + boardWidth + (c + 6) * (boardSize.stepX + boardWidth);
            yPos = (float) GameHub.boardBottomY - boardSize.stepY - GameHub.sizeMultiplier;
        }
        pile.placeAll(xPos, yPos, moveMode, 0.1f);
    }

    private void drawTableauPile(int c, CardPile pile, MoveMode moveMode) {
        float xPos, yPos, adjust, max;
        if (SolitaireHelper.isPortrait()) {
            // Columns start two rows below the top, under the foundations; max minus adjust is the
            // bound passed to fanDownOverlapEven for the fanned cards.
            xPos = (float) GameHub.boardWidth + boardWidth + c * (boardSize.stepX + boardWidth);
            yPos = (float) GameHub.boardBottomY - (boardSize.stepY + GameHub.sizeMultiplier) * 2 - GameHub.topPanelPadding;
            max = GameHub.boardRightX - boardSize.stepY - GameHub.sizeMultiplier;
            adjust = GameHub.topPanelPadding;
        } else {
            xPos = (float) GameHub.boardWidth + boardWidth + c * (boardSize.stepX + boardWidth);
            yPos = (float) GameHub.boardBottomY - (boardSize.stepY + GameHub.sizeMultiplier) * 2;
            max = GameHub.boardRightX - boardSize.stepY;
            adjust = GameHub.sizeMultiplier;

        }

        pile.fanDownOverlapEven(xPos, yPos, max - adjust, boardSize.halfStepY, moveMode, 0.016f);
    }

    @Override
    public void updateBoardScale(boolean initialScale) {
        // Ten card widths across for the ten columns and four card heights down.
        viewportWidth = 10;
        viewportHeight = 4;
        super.updateBoardScale(initialScale);
    }

    @Override
    protected void setLevelListener(GameCallback gameCallback) {
        this.board = new BaseBoardScreen(level, boardSize, gameCallback) {

            @Override
            public void refreshOverlays() {
                bringOverlaysToFront();
            }

            // No side bar content for this game.
            @Override
            public void updateSideBar() {

            }

            @Override
            public void layoutPiles(MoveMode moveMode) {
                for (int r = 0; r < layout.rowList.size(); r++) {
                    SolitaireScreen.this.drawFoundationPile(r, layout.rowList.get(r), moveMode);
                }

                for (int c = 0; c < layout.columnList.size(); c++) {
                    drawTableauPile(c, layout.columnList.get(c), moveMode);
                }
            }
        };
    }
}
