/*
 * Places the pairing game's piles on screen and creates the game object that uses them. One screen
 * instance is kept by getInstance until resetInstance clears it. setLevelListener builds an
 * anonymous SolitaireGame whose layoutPiles passes the tile list, the grid cells and each column
 * to drawStock, drawWaste and drawColumn. Each of these picks coordinates for portrait or
 * landscape from GameHub and boardSize measurements.
 */
package solitaire28;

import app.cards.MoveMode;

import app.core2.CardPile;
import app.core2.ActionCounter;
import app.core2.GameHub;
import app.core2.SolitaireHelper;

import app.menu.GameScreen;

import ui.GameCallback;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class SolitaireScreen extends GameScreen {
    private static SolitaireScreen instance;

    /**
     * Instantiates a new game screen.
     *
     * @param batch         the batch
     * @param actionCounter the action counter
     */
    private SolitaireScreen(SpriteBatch batch, ActionCounter actionCounter) {
        super(batch, actionCounter);
    }
    /**
     * x advances by a fixed step per index i, so the seven columns sit side by side starting from
     * column 0. y and dim are the same for every column, and all of them go to fanDownOverlap with
     * half a card step.
     */
    private void drawColumn(int i, CardPile column, MoveMode animation) {
        float x, ofs, y, dim;
        if (SolitaireHelper.isPortrait()) {
            x = GameHub.boardWidth + this.boardWidth + i * (this.boardWidth + this.boardSize.stepX);
            y = GameHub.boardBottomY - this.boardSize.stepY - GameHub.sizeMultiplier - GameHub.topPanelPadding;
            dim = GameHub.boardRightX - 2*this.boardSize.stepY -  GameHub.topPanelPadding - 4*GameHub.sizeMultiplier;
        } else {
            // In landscape, smallerGap gives the gap between columns, and the top offset is
            // capped at sizeMultiplier.
            float spacing = smallerGap();
            ofs = Math.min(GameHub.sizeMultiplier, spacing);
            x = GameHub.boardWidth + this.boardWidth + horizontalOffset(6) + i * (spacing + this.boardSize.stepX) + this.boardSize.stepX + this.boardWidth;
            y = GameHub.boardBottomY - this.boardSize.stepY - ofs;
            dim = GameHub.boardRightX - this.boardSize.stepY - 3*ofs;
        } 
        column.fanDownOverlap(x, y, dim, this.boardSize.halfStepY, animation, 0.016f);
        
    }
    public static void resetInstance() {
        instance = null;
    }

    /**
     * Returns the one shared screen, creating it on the first call. batch and actionCounter are
     * used only by that creation; later calls ignore them until resetInstance sets the instance
     * back to null.
     */
    public static SolitaireScreen getInstance(SpriteBatch batch, ActionCounter actionCounter) {
        if (instance == null) {
            instance = new SolitaireScreen(batch, actionCounter);
        }
        return instance;
    }
    private void drawStock(CardPile stock, MoveMode animation) {
        float x, y;
        if (SolitaireHelper.isPortrait()) {
            x = GameHub.boardWidth + this.boardWidth;
            y = (GameHub.sizeMultiplier + GameHub.boardTopY);
        } else {
            float ofs = Math.min(GameHub.sizeMultiplier, smallerGap());
            x = GameHub.boardWidth + GameHub.sizeMultiplier;
            y = ofs + GameHub.boardTopY;
        }
        stock.placeAll(x, y, animation, 0.016f);
    }

    private void drawWaste(CardPile waste, MoveMode animation) {
        float x, y, dim;
        if (SolitaireHelper.isPortrait()) {
            x = GameHub.boardWidth + this.boardWidth;
            y = (2*GameHub.sizeMultiplier + this.boardSize.stepY + GameHub.boardTopY);
            dim = ((GameHub.boardLeftX - 3*this.boardWidth - this.boardSize.stepX)/9f);
        } else {
            float ofs = Math.min(GameHub.sizeMultiplier, smallerGap());
            y = ofs + GameHub.boardTopY;
            x = GameHub.boardWidth + this.boardSize.stepX + 4*GameHub.sizeMultiplier;
            dim = 3*this.boardSize.stepX/4f;
        }
        waste.fanRight(x, y, dim, animation, 0.016f);
    }

    @Override
    public void fitBoard() {
        positionHorizontalOffset(0, horizontalOffset(6)/2.0f);
    }

    @Override
    public void updateBoardScale(boolean forcedUpdate) {
        // The viewport is seven units wide in portrait and nine in landscape, and four high in
        // both, and it is set before the base class applies the scale.
        if (SolitaireHelper.isPortrait()) {
            this.viewportWidth = 7;
        } else {
            this.viewportWidth = 9;
        }
        this.viewportHeight = 4;
        super.updateBoardScale(forcedUpdate);
    }
    /**
     * Assign game listener.
     *
     * @param callback the callback
     */
    @Override
    protected void setLevelListener(GameCallback callback) {
        // The anonymous subclass lets layoutPiles reach this screen's private draw methods. Here
        // onBoardReady does nothing, and refreshOverlays brings the screen's overlays to the
        // front.
        this.board = new SolitaireGame(this.level, this.boardSize, callback) {
            @Override
            public void refreshOverlays() {
                SolitaireScreen.this.bringOverlaysToFront();
            }

            @Override
            public void onBoardReady() {
            }

            @Override
            public void layoutPiles(MoveMode animation) {
                SolitaireScreen.this.drawStock(this.layout.tileList, animation);
                SolitaireScreen.this.drawWaste(this.layout.gridCells, animation);
                for (int i = 0; i < this.layout.columnList.size(); i++) {
                    drawColumn(i, this.layout.columnList.get(i), animation);
                }
            }
        };
    }
}
