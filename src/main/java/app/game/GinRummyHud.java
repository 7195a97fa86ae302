/*
 * Lays out the card table of one game mode on screen and binds that table's callbacks to this
 * screen. setLevelListener creates an anonymous GinRummyTable whose layoutPiles places the sixteen
 * column piles in a 4-by-4 grid and positions tileList and gridCells, and whose updateSideBar
 * shows the gridCells count. Each position depends on SolitaireHelper.isPortrait together with
 * sizes read from GameHub and boardSize. The instance is a lazily created singleton that reset
 * clears.
 */
package app.game;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import app.cards.MoveMode;
import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;
import app.menu.GameScreen;
import ui.GameCallback;

public class GinRummyHud extends GameScreen {
    private static GinRummyHud instance = null;

    private GinRummyHud(SpriteBatch batch, ActionCounter levelData) {
        super(batch, levelData);
        // Requests a refresh as soon as the screen is built.
        this.pendingRefresh = true;
    }

    /**
     * Places tileList. In portrait its x mirrors the centering margin from the far edge,
     * GameHub.boardHeight minus margin minus one card width; in landscape it sits at the top-left
     * corner, one sizeMultiplier in from the edges.
     */
    private void layoutDeck(CardPile iCardPile, MoveMode moveMode) {
        float f;
        float f2;
        if (SolitaireHelper.isPortrait()) {
            float spacing = smallerGap();
            f = GameHub.boardHeight - ((GameHub.boardLeftX - (this.boardSize.stepX * 4) - (spacing * 3.0f)) / 2.0f) - this.boardSize.stepX;
            f2 = this.boardHeight + GameHub.boardTopY;
        } else {
            f = GameHub.boardWidth + GameHub.sizeMultiplier;
            f2 = GameHub.sizeMultiplier + GameHub.boardTopY;
        }
        iCardPile.placeAll(f, f2, moveMode, 0.03f);
    }

    /**
     * Places gridCells at the same point that showSideBar uses for the side bar, so the count text
     * from updateSideBar sits over this pile.
     */
    private void layoutDiscard(CardPile iCardPile, MoveMode moveMode) {
        float f;
        float f2;
        if (SolitaireHelper.isPortrait()) {
            float spacing = smallerGap();
            f = ((GameHub.boardLeftX - (this.boardSize.stepX * 4) - (spacing * 3.0f)) / 2.0f) + GameHub.boardWidth;
            f2 = this.boardHeight + GameHub.boardTopY;
        } else {
            f = GameHub.boardWidth + GameHub.sizeMultiplier;
            f2 = (GameHub.boardBottomY - this.boardSize.stepY) - GameHub.sizeMultiplier;
        }
        iCardPile.placeAll(f, f2, moveMode, 0.03f);
    }

    /**
     * Pile i goes to column i % 4 and row i / 4, so pile 6 is in column 2, row 1. Portrait centers
     * the four columns across GameHub.boardLeftX with a spacing gap between them and stacks rows
     * down from boardBottomY.
     */
    private void layoutPile(int i, CardPile iCardPile, MoveMode moveMode) {
        float f;
        float f2;
        if (SolitaireHelper.isPortrait()) {
            float spacing = smallerGap();
            int i2 = this.boardSize.stepX;
            float f3 = GameHub.boardBottomY - spacing;
            int i3 = this.boardSize.stepY;
            f2 = f3 - i3 - (i / 4 * (i3 + spacing));
            f = GameHub.boardWidth + (((GameHub.boardLeftX - (i2 * 4)) - (3.0f * spacing)) / 2.0f) + (i % 4 * (i2 + spacing));
        } else {
            // Landscape divides what is left of boardRightX after four card heights into five
            // equal vertical gaps, and centers the columns to the right of the tileList column.
            float spacing = smallerGap();
            float f5 = GameHub.boardWidth + (GameHub.sizeMultiplier * 2) + this.boardSize.stepX + horizontalOffset(3);
            float f6 = (GameHub.boardRightX - (this.boardSize.stepY * 4)) / 5.0f;
            f = f5 + (((GameHub.boardLeftX - this.boardSize.stepX) - (GameHub.sizeMultiplier * 4)) - ((this.boardSize.stepX * 4) + (this.boardSize.stepX / 2.0f * 3.0f))) / 2.0f + (i % 4 * (this.boardSize.stepX + spacing));
            f2 = (GameHub.boardBottomY - f6) - this.boardSize.stepY - (i / 4 * (this.boardSize.stepY + f6));
        }
        iCardPile.placeAll(f, f2, moveMode, 0.03f);
    }

    public static void reset() {
        instance = null;
    }

    /**
     * The batch and levelData are used only on the first call; later calls return the existing
     * screen until reset is called.
     */
    public static GinRummyHud getInstance(SpriteBatch spriteBatch, ActionCounter levelData) {
        if (instance == null) {
            instance = new GinRummyHud(spriteBatch, levelData);
        }
        return instance;
    }

    @Override
    public void fitBoard() {
        // f is the width of four cards plus three half-card gaps, 5.5 stepX. With stepX 100,
        // sizeMultiplier 10 and boardLeftX 1000, the inner term is (1000 - 100 - 40 - 550) / 2 =
        // 155, giving 82.5 when oriented left and 192.5 otherwise, each minus boardWidth.
        float f = (this.boardSize.stepX * 4) + (this.boardSize.stepX / 2.0f * 3.0f);
        positionPanel(0, (SolitaireHelper.isOrientationLeft() ? ((((GameHub.sizeMultiplier * 2) + this.boardSize.stepX) + (((GameHub.boardLeftX - this.boardSize.stepX) - (GameHub.sizeMultiplier * 4)) - f) / 2.0f) - GameHub.sizeMultiplier - this.boardSize.stepX) / 2.0f : ((((GameHub.sizeMultiplier * 2) + this.boardSize.stepX) + (((GameHub.boardLeftX - this.boardSize.stepX) - (GameHub.sizeMultiplier * 4)) - f) / 2.0f) - GameHub.sizeMultiplier - this.boardSize.stepX) / 2.0f + GameHub.sizeMultiplier + this.boardSize.stepX) - this.boardWidth);
    }

    @Override
    protected void showSideBar() {
        // The bar coordinates are set before super.showSideBar, which presumably reads barX and
        // barY.
        if (SolitaireHelper.isPortrait()) {
            float spacing = smallerGap();
            this.barX = GameHub.boardWidth + ((GameHub.boardLeftX - (this.boardSize.stepX * 4) - (spacing * 3.0f)) / 2.0f);
            this.barY = this.boardHeight + GameHub.boardTopY;
        } else {
            this.barX = GameHub.boardWidth + GameHub.sizeMultiplier;
            this.barY = (GameHub.boardBottomY - this.boardSize.stepY) - GameHub.sizeMultiplier;
        }
        super.showSideBar();
    }

    @Override
    protected void updateBoardScale(boolean z) {
        // A grid 4 wide by 5 high in portrait and 5 by 4 in landscape is passed to the base
        // scaling.
        if (SolitaireHelper.isPortrait()) {
            this.viewportWidth = 4;
            this.viewportHeight = 5;
        } else {
            this.viewportWidth = 5;
            this.viewportHeight = 4;
        }
        super.updateBoardScale(z);
    }

    @Override
    protected void setLevelListener(GameCallback iGameCallback) {
        final GameCallback iGameCallback2 = iGameCallback;
        this.board = new GinRummyTable(this.level, this.boardSize, iGameCallback2) {
            @Override
            public void refreshOverlays() {
                GinRummyHud.this.bringOverlaysToFront();
            }

            @Override
            public void updateSideBar() {
                // The side bar is hidden once the stock is empty and otherwise shows how many
                // cards are left in it.
                GinRummyHud.this.setSideBarVisible(this.layout.gridCells.size() != 0);
                GinRummyHud.this.setSideBarText(String.valueOf(this.layout.gridCells.size()));
            }

            @Override
            public void layoutPiles(MoveMode moveMode) {
                // Column piles are placed first, then tileList and gridCells, all with the same
                // move mode.
                for (int i = 0; i < this.layout.columnList.size(); i++) {
                    GinRummyHud.this.layoutPile(i, this.layout.columnList.get(i), moveMode);
                }
                GinRummyHud.this.layoutDeck(this.layout.tileList, moveMode);
                GinRummyHud.this.layoutDiscard(this.layout.gridCells, moveMode);
            }
        };
    }
}
