package app.view.spider;

import app.cards.MoveMode;
import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;
import app.menu.GameScreen;
import ui.GameCallback;

/**
 * Singleton screen that places the four foundations, four tableau columns and stock of an
 * AbstractCardGame.
 */
public class GameLayoutScreen extends GameScreen {

    /**
     * Only getInstance constructs this, and resetInstance clears the instance for the next call.
     */
    private GameLayoutScreen(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, ActionCounter level) {
        super(batch, level);
        pendingRefresh = true;
    }

    /**
     * Foundation x equals tableau x for the same index in both modes, so each column sits under
     * its foundation. Change both together.
     */
    private void layoutFoundations(int index, CardPile pile, MoveMode mode) {
        float tx; // target x
        float ty; // target y
        if (SolitaireHelper.isPortrait()) {
            tx = GameHub.boardWidth // keep board left
                    + boardWidth // add column width
                    + index * (boardWidth + boardSize.stepX);
            ty = GameHub.boardBottomY // keep board bottom
                    - boardSize.stepY   // remove card height
                    - GameHub.sizeMultiplier;    // slight margin
        } else {
            // Landscape spacing comes from smallerGap(). The same call and horizontalOffset(3)
            // appear in layoutTableau and fitBoard and must stay matched.
            float boardPadding = smallerGap(); // column spacing
            float offset = horizontalOffset(3);
            if (SolitaireHelper.isOrientationLeft()) {
                tx = GameHub.boardWidth // keep board left
                        + boardWidth // add grid box width
                        + offset
                        + index * (boardSize.stepX + boardPadding) // add (column width + spacing)
                        + boardSize.stepX + boardWidth; // add one card width
            } else {
                tx = GameHub.boardWidth // keep board left
                        + boardWidth // add grid box width
                        + offset
                        + index * (boardSize.stepX + boardPadding) // add (column width + spacing)
                        + boardSize.stepX + boardWidth; // add one card width
            }
            ty = GameHub.boardBottomY // keep board bottom position
                    - boardSize.stepY // add card height
                    - boardHeight; // add show box height
        }
        pile.placeAll(tx, ty, mode, 0.1f);
    }

    /**
     * The stock position must match the side bar position in showSideBar, so the counter text sits
     * over the stock.
     */
    private void layoutStock(CardPile pile, MoveMode mode) {
        float tx; // target x
        float ty; // target y
        if (SolitaireHelper.isPortrait()) {

            if (SolitaireHelper.isOrientationLeft()) {
                tx = GameHub.boardWidth // keep board left
                        + boardWidth;
            } else {
                tx = GameHub.boardHeight    // keep board right
                        - boardWidth        // remove width of grid box
                        - boardSize.stepX; // remove one card width
            }

            ty = GameHub.boardTopY // keep board top
                    + GameHub.sizeMultiplier;    // slight margin
        } else {

            if (SolitaireHelper.isOrientationLeft()) {
                tx = GameHub.boardWidth // keep board left
                        + boardWidth;
            } else {
                tx = GameHub.boardHeight    // keep board right
                        - boardWidth        // remove width of grid box
                        - boardSize.stepX; // remove one card width
            }

            ty = GameHub.boardTopY // keep board bottom position
                    + boardHeight; // add show box height
        }

        pile.placeAll(tx, ty, mode, 0.1f);
    }

    private void layoutTableau(int index, CardPile pile, MoveMode mode) {
        float tx; // target x
        float ty; // target y
        float by; // bottom y

        if (SolitaireHelper.isPortrait()) {
            tx = GameHub.boardWidth // keep board left
                    + boardWidth
                    + index * (boardWidth + boardSize.stepX);
            // Portrait columns start one card height and one margin below the foundations.
            ty = GameHub.boardBottomY // keep board top
                    - boardSize.stepY * 2   // two card heights
                    - GameHub.sizeMultiplier * 2; // add 2 times slight margin

            // In portrait, the column under the stock gets a higher bottom limit by one more card
            // height and margin. That is column 0 with left orientation and column 3 otherwise.
            if (SolitaireHelper.isOrientationLeft()) {
                if (0 == index) { // first column below the stock
                    by = GameHub.boardRightX // keep board right
                            - boardSize.stepY * 2
                            - GameHub.sizeMultiplier * 2;
                } else {
                    by = GameHub.boardRightX // keep board right
                            - boardSize.stepY
                            - GameHub.sizeMultiplier;
                }
            } else {
                if (3 == index) { // last column below the stock
                    by = GameHub.boardRightX // keep board right
                            - boardSize.stepY * 2
                            - GameHub.sizeMultiplier * 2;
                } else {
                    by = GameHub.boardRightX // keep board right
                            - boardSize.stepY
                            - GameHub.sizeMultiplier;
                }
            }
        } else {
            float boardPadding = smallerGap(); // column spacing
            float offset = horizontalOffset(3);
            if (SolitaireHelper.isOrientationLeft()) {
                tx = GameHub.boardWidth // keep board left
                        + boardWidth // add deck box width
                        + offset
                        + index * (boardSize.stepX + boardPadding) // add column width + spacing
                        + boardSize.stepX // add one card width
                        + boardWidth; // add show box width
            } else {
                tx = GameHub.boardWidth // keep board left
                        + boardWidth // add deck box width
                        + offset
                        + index * (boardSize.stepX + boardPadding) // add column width + spacing
                        + boardSize.stepX // add one card width
                        + boardWidth; // add show box width
            }
            // Landscape columns start one card height plus one extra boardHeight below the
            // foundations.
            ty = GameHub.boardBottomY // keep board top
                    - boardSize.stepY * 2 // two card heights
                    - boardHeight * 2.0f; // + box height & margin
            by = GameHub.boardRightX // keep board right
                    - boardSize.stepY; // remove card height
        }

        pile.fanDownOverlapEven(tx, ty, by, boardSize.halfStepY, mode, 0.1f);
    }

    private static GameLayoutScreen instance;

    public static void resetInstance() {
        instance = null;
    }

    /**
     * The arguments matter only on first creation.
     */
    public static GameLayoutScreen getInstance(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, ActionCounter level) {
        if (null == instance) {
            instance = new GameLayoutScreen(batch, level);
        }
        return instance;
    }

    @Override
    public void fitBoard() {
        // Shifts by half of horizontalOffset(3); for example, an offset of 12 gives -6.
        float offset = horizontalOffset(3);
        positionHorizontalOffset(5, -offset / 2);
    }

    @Override
    protected void showSideBar() {
        // These are the same coordinates as layoutStock for each mode.
        if (SolitaireHelper.isPortrait()) {
            if (SolitaireHelper.isOrientationLeft()) {
                barX = GameHub.boardWidth + boardWidth;
            } else {
                barX = GameHub.boardHeight    // keep board right
                        - boardWidth        // remove width of grid box
                        - boardSize.stepX; // remove one card width
            }

            barY = GameHub.boardTopY // keep board top
                    + GameHub.sizeMultiplier;    // slight margin
        } else {
            if (SolitaireHelper.isOrientationLeft()) {
                barX = GameHub.boardWidth + boardWidth;
            } else {
                barX = GameHub.boardHeight    // keep board right
                        - boardWidth        // remove width of grid box
                        - boardSize.stepX; // remove one card width
            }

            barY = GameHub.boardTopY // keep board bottom position
                    + boardHeight; // add show box height
        }

        super.showSideBar();
    }

    @Override
    public void updateBoardScale(boolean refill) {
        // The grid is 4 by 4 in portrait and 6 by 3 in landscape.
        if (SolitaireHelper.isPortrait()) {
            viewportWidth = 4;
            viewportHeight = 4;
        } else {
            viewportWidth = 6;
            viewportHeight = 3;
        }
        super.updateBoardScale(refill);
    }

    @Override
    protected void setLevelListener(GameCallback levelListener) {
        this.board = new AbstractCardGame(this.level, boardSize, levelListener) {
            @Override
            public void refreshOverlays() {
                bringOverlaysToFront();
            }

            @Override
            public void updateSideBar() {
                setSideBarVisible(true); // always shown
                // Minus one skips the stock's empty slot, so right after the deal the text reads
                // "44/1".
                setSideBarText((layout.gridCells.size() - 1) + "/" + recycleCount);
            }

            @Override
            public void layoutPiles(MoveMode value) {
                // foundation before tableau
                for (int i = 0; i < layout.rowList.size(); i++) {
                    layoutFoundations(i, layout.rowList.get(i), value);
                }
                for (int i = 0; i < layout.columnList.size(); i++) {
                    layoutTableau(i, layout.columnList.get(i), value);
                }

                // The stock is placed last, after foundations and tableau.
                layoutStock(layout.gridCells, value);
            }
        };
    }
}
