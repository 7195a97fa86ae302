/*
 * Lays out a card puzzle on screen and connects a PuzzleGame to it, as one shared screen instance.
 * setLevelListener builds the game as an anonymous subclass whose hooks call back into this
 * screen. Its layoutPiles sends tileList to the top-row anchor, gridCells to the bottom-row anchor
 * and chipList to a five-column grid, and its updateSideBar shows the gridCells count. Every
 * position depends on whether SolitaireHelper reports portrait, left or right orientation, so the
 * pile layout, side bar and viewport size all switch together.
 */
package game.puzzle;

import app.cards.MoveMode;
import app.core2.ActionCounter;
import app.core2.Card;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;
import app.menu.GameScreen;
import ui.GameCallback;

public class GameHud extends GameScreen {
    /**
     * Shared screen created by getInstance and cleared by reset; after a reset, the next
     * getInstance call builds a new one.
     */
    private static GameHud instance;

    private GameHud(com.badlogic.gdx.graphics.g2d.SpriteBatch uiBatch, ActionCounter userLevel) {
        super(uiBatch, userLevel);

        // The flag is declared in GameScreen and is set here so that a new screen starts with a
        // refresh pending.
        this.pendingRefresh = true;
    }

    /**
     * Anchor for the tileList pile. Portrait and left landscape start at GameHub.boardWidth plus
     * this.boardWidth; right landscape counts back from GameHub.boardHeight by boardWidth and one
     * stepX. Portrait y is measured from boardTopY by boardHeight, and landscape y by
     * sizeMultiplier.
     */
    private void placeTopRow(CardPile pile, MoveMode moveMode) {
        float firstX;
        float firstY;

        if(SolitaireHelper.isPortrait()) {
            firstX = GameHub.boardWidth + this.boardWidth;
            firstY = this.boardHeight + GameHub.boardTopY;
        } else {
            if(SolitaireHelper.isOrientationLeft()) {
                firstX = GameHub.boardWidth + this.boardWidth;
            } else {
                firstX = GameHub.boardHeight - this.boardWidth - this.boardSize.stepX;
            }

            firstY = GameHub.boardTopY + GameHub.sizeMultiplier;
        }

        pile.placeAll(firstX, firstY, moveMode, 0.05f);
    }

    /**
     * Uses the same anchors as placeTopRow, except that portrait x counts back from
     * GameHub.boardHeight and landscape y sits sizeMultiplier plus one stepY above boardBottomY.
     * showSideBar uses exactly these coordinates, so the side bar sits on the gridCells pile.
     */
    private void placeBottomRow(CardPile pile, MoveMode moveMode) {
        float firstX;
        float firstY;
        if(SolitaireHelper.isPortrait()) {
            firstX = GameHub.boardHeight - this.boardSize.stepX - this.boardWidth;
            firstY = this.boardHeight + GameHub.boardTopY;
        } else {
            if(SolitaireHelper.isOrientationLeft()) {
                firstX = GameHub.boardWidth + this.boardWidth;
            } else {
                firstX = GameHub.boardHeight - this.boardWidth - this.boardSize.stepX;
            }

            firstY = GameHub.boardBottomY - GameHub.sizeMultiplier - this.boardSize.stepY;
        }

        pile.placeAll(firstX, firstY, moveMode, 0.05f);
    }

    /**
     * Places chipList slot by slot in rows of five, with column i%5 and row i/5. A null slot is
     * skipped without shifting later cards, so each card keeps the position of its index.
     */
    private void placeGrid(CardPile pile, MoveMode moveMode) {
        if(SolitaireHelper.isPortrait()) {
            float x;
            float y;

            int topOffset = 4;
            float horizontalOffset = this.verticalOffset(topOffset);
            float padding = this.smallerGap();

            for (int i = 0; i < pile.size(); i++) {
                Card card = pile.cardAt(i);

                if(card == null) continue;

                // Example: i = 7 gives column 2 and row 1, so x is two boardWidth+stepX spans
                // right of the start and y is two stepY+padding spans below boardBottomY minus the
                // offset.
                x = GameHub.boardWidth + this.boardWidth + ((i%5) * (this.boardWidth + this.boardSize.stepX));
                y = GameHub.boardBottomY - horizontalOffset - (((i/5) + 1) * (this.boardSize.stepY + padding));

                card.moveWithMode(x, y, moveMode, 0.05f);
            }
        }
        else {
            float x;
            float y;

            float padding = this.smallerGap();
            float offset = this.horizontalOffset(4);

            for (int i = 0; i < pile.size(); i++) {
                Card card = pile.cardAt(i);

                if(card == null) continue;

                // The landscape grid starts two columns right of the anchor, and its rows drop by
                // boardHeight+stepY. For i = 7, x adds four stepX+padding spans and y drops one
                // row.
                x = GameHub.boardWidth + offset + this.boardWidth + (((i%5) + 2) * (this.boardSize.stepX + padding));
                y = GameHub.boardBottomY - this.boardSize.stepY - this.boardHeight - ((i/5) * (this.boardHeight + this.boardSize.stepY));

                card.moveWithMode(x, y, moveMode, 0.05f);
            }
        }
    }

    /**
     Resets the singleton instance to null.
     */
    public static void reset() {
        instance = null;
    }

    /**
     Retrieves the singleton instance of the GameHud class, initializing it if not already created.

     @param uiBatch The batch used for rendering the game's UI elements.
     @param userLevel The action counter managing the game state and user level.
     @return The singleton instance of the GameHud class.
     */
    public static GameHud getInstance(com.badlogic.gdx.graphics.g2d.SpriteBatch uiBatch, ActionCounter userLevel) {
        // The arguments are used only on the first call after a reset; later calls return the
        // existing screen unchanged.
        if(instance == null) instance = new GameHud(uiBatch, userLevel);
        return instance;
    }

    @Override public void fitBoard() {
        int topOffset = 4;
        float horizontalOffset = this.horizontalOffset(topOffset);

        // The panel offset is half of horizontalOffset(4).
        this.positionPanel(1, horizontalOffset/2f);
    }

    @Override
    protected void showSideBar() {
        if(SolitaireHelper.isPortrait()) {
            // The bar coordinates equal placeBottomRow's anchor in every orientation, and they are
            // assigned before the base showSideBar runs.
            this.barX = GameHub.boardHeight - this.boardSize.stepX - this.boardWidth;
            this.barY = this.boardHeight + GameHub.boardTopY;
        } else {
            if(SolitaireHelper.isOrientationLeft()) {
                this.barX = GameHub.boardWidth + this.boardWidth;
            } else {
                this.barX = GameHub.boardHeight - this.boardWidth - this.boardSize.stepX;
            }

            this.barY = GameHub.boardBottomY - GameHub.sizeMultiplier - this.boardSize.stepY;
        }

        super.showSideBar();
    }

    @Override
    public void updateBoardScale(boolean preview) {
        if(SolitaireHelper.isPortrait()) {
            // The viewport is 5 by 5 in portrait and 9 wide by 4 high in landscape, set before the
            // base scaling uses them.
            this.viewportWidth = 5;
            this.viewportHeight = 5;
        } else {
            this.viewportWidth = 9;
            this.viewportHeight = 4;
        }

        super.updateBoardScale(preview);
    }

    @Override
    protected void setLevelListener(GameCallback callback) {
        this.board = new PuzzleGame(this.level, this.boardSize, callback) {
            @Override public void refreshOverlays() { GameHud.this.bringOverlaysToFront(); }

            @Override
            public void updateSideBar() {
                // The side bar is hidden when gridCells is empty; otherwise it shows how many
                // cards gridCells still holds.
                GameHud.this.setSideBarVisible(this.layout.gridCells.size() != 0);
                GameHud.this.setSideBarText(String.valueOf(this.layout.gridCells.size()));
            }

            @Override
            public void layoutPiles(MoveMode moveMode) {
                // gridCells goes to the bottom-row anchor, the same spot that showSideBar uses for
                // the bar.
                GameHud.this.placeTopRow(this.layout.tileList, moveMode);
                GameHud.this.placeBottomRow(this.layout.gridCells, moveMode);
                GameHud.this.placeGrid(this.layout.chipList, moveMode);
            }
        };
    }
}
