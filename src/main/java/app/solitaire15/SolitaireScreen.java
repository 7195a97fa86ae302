/*
 * Draws the game's table and creates a single shared instance of this screen. `setLevelListener`
 * attaches an anonymous `AbstractSolitaireGame`, whose `layoutPiles` calls the three layout
 * helpers for rows, columns and stock. Positions are worked out in board units from `GameHub` and
 * `boardSize`, with separate branches for portrait and landscape. In landscape, `scrollX` and
 * `scrollY` from `updateBoardScale` shift the piles. The stock pile and the side bar use the same
 * coordinates, so the stock count is shown at the stock's position.
 */
package app.solitaire15;

import app.cards.MoveMode;

import app.core2.ActionCounter;
import app.core2.Card;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;
import app.menu.GameScreen;
import ui.GameCallback;

public class SolitaireScreen extends GameScreen {

    private static SolitaireScreen instance;

    /**
     * Sets `pendingRefresh` so the board is laid out again once the screen is shown.
     */
    private SolitaireScreen(com.badlogic.gdx.graphics.g2d.SpriteBatch spriteBatch, ActionCounter counter) {
        super(spriteBatch, counter);
        // fix layout
        pendingRefresh = true;
    }

    /**
     * Positions row i: i % 8 chooses the horizontal slot, so rows i and i + 8 line up vertically.
     * Rows 0–7 sit one step below the top area and rows 8–15 sit three steps down, with the fanned
     * columns two steps down between them. In landscape, the left orientation shifts every row
     * right by one extra slot plus `scrollX`.
     */
    private void layoutTableauPile(int i, CardPile pile, MoveMode mode) {
        float x, y;
        if (SolitaireHelper.isPortrait()) {
            // columns
            if (SolitaireHelper.isOrientationLeft()) {
                x = GameHub.boardWidth + boardWidth
                    + (i % 8) * ((float) boardSize.stepX + boardWidth);
            } else {
                x = GameHub.boardWidth + boardWidth
                    + (i % 8) * ((float) boardSize.stepX + boardWidth);
            }
            if (i < 8) {
                y = GameHub.boardBottomY - ((float) boardSize.stepY + GameHub.sizeMultiplier);
                y -= GameHub.topPanelPadding;
            } else {
                y = GameHub.boardBottomY - ((float) boardSize.stepY + GameHub.sizeMultiplier) * 3f
                    - ((float) boardSize.halfStepY);
                y -= GameHub.topPanelPadding;
            }
        } else {
            float spacingX = smallerGap();
            float spacingY = spacingX;
            float xOffset = horizontalOffset(7);
            // columns
            if (SolitaireHelper.isOrientationLeft()) {
                x = GameHub.boardWidth + boardWidth + scrollX + xOffset
                    + ((i % 8) + 1) * ((float) boardSize.stepX + spacingX);
            } else {
                x = GameHub.boardWidth + boardWidth + xOffset
                    + (i % 8) * ((float) boardSize.stepX + spacingX);
            }
            if (i < 8) {
                y = GameHub.boardBottomY;
                y -= ((float) boardSize.stepY + spacingY) * 1f;
            } else {
                y = GameHub.boardBottomY;
                y -= ((float) boardSize.stepY + spacingY) * 3f;
                y -= scrollY;
            }

        }
        pile.placeAll(x, y, mode, 0.016f);
    }

    /**
     * Uses exactly the formulas of `showSideBar`, so the side bar is drawn over the stock.
     */
    private void layoutStockPile(CardPile pile, MoveMode mode) {
        float x,y;
        if (SolitaireHelper.isPortrait()) {
            // columns
            if (SolitaireHelper.isOrientationLeft()) {
                x = GameHub.boardWidth + boardWidth;
            } else {
                x = GameHub.boardHeight - boardWidth - boardSize.stepX;
            }
            y = GameHub.boardTopY + GameHub.sizeMultiplier;
        } else {
            float spacingX = smallerGap();
            float spacingY = spacingX;
            // columns
            if (SolitaireHelper.isOrientationLeft()) {
                x = GameHub.boardWidth + boardWidth;
            } else {
                x = GameHub.boardHeight - boardWidth - boardSize.stepX;
            }
            y = GameHub.boardBottomY;
            y -= ((float) boardSize.stepY + spacingY) * 3f;
            y -= scrollY;
        }
        pile.placeAll(x, y, mode, 0.016f);
    }

    /**
     * Stacks every card of column i at one spot, except the top card when the pile holds more than
     * slot plus queen. That card is dropped half a step in portrait, or by `scrollY` in landscape,
     * so it shows below the queen. With size 2, the queen stays flush on its slot.
     */
    private void layoutFannedPile(int i, CardPile pile, MoveMode mode) {
        float x,y;
        if (SolitaireHelper.isPortrait()) {
            // columns
            if (SolitaireHelper.isOrientationLeft()) {
                x = GameHub.boardWidth + boardWidth
                    + i * ((float) boardSize.stepX + boardWidth);
            } else {
                x = GameHub.boardWidth + boardWidth
                    + i * ((float) boardSize.stepX + boardWidth);
            }
            y = GameHub.boardBottomY - ((float) boardSize.stepY + GameHub.sizeMultiplier) * 2;
            y -= GameHub.topPanelPadding;
            // move cards
            for (int j = 0; j < pile.size(); j++) {
                Card card = pile.cardAt(j);
                if (card != null) {
                    if (j == pile.size() - 1 && !card.isEmpty() && pile.size() != 2) {
                        card.moveWithMode(x, y - (float) boardSize.halfStepY, mode, 0.016f);
                    } else {
                        card.moveWithMode(x, y, mode, 0.016f);
                    }
                }
            }
        } else {
            float spacingX = smallerGap();
            float spacingY = spacingX;
            float xOffset = horizontalOffset(7);
            // columns
            if (SolitaireHelper.isOrientationLeft()) {
                x = GameHub.boardWidth + boardWidth + scrollX + xOffset
                    + (i + 1) * ((float) boardSize.stepX + spacingX);
            } else {
                x = GameHub.boardWidth + boardWidth + xOffset
                    + i * ((float) boardSize.stepX + spacingX);
            }
            y = GameHub.boardBottomY;
            y -= ((float) boardSize.stepY + spacingY) * 2f;
            // move cards
            for (int j = 0; j < pile.size(); j++) {
                Card card = pile.cardAt(j);
                if (card != null) {
                    if (j == pile.size() - 1 && !card.isEmpty() && pile.size() != 2) {
                        card.moveWithMode(x, y - scrollY, mode, 0.016f);
                    } else {
                        card.moveWithMode(x, y, mode, 0.016f);
                    }
                }
            }
        }
    }

    /**
     * Clears the cached screen so that the next `getInstance` call builds a fresh one.
     */
    public static void resetInstance() { instance = null; }

    /**
     * Lazy singleton: the arguments are only used on the first call after construction or reset;
     * later calls return the existing screen unchanged.
     */
    public static SolitaireScreen getInstance(com.badlogic.gdx.graphics.g2d.SpriteBatch spriteBatch, ActionCounter counter) {
        if (instance == null) {
            instance = new SolitaireScreen(spriteBatch, counter);
        }
        return instance;
    }

    @Override
    public void fitBoard() {
        positionHorizontalOffset(8, GameHub.sizeMultiplier / 2f);
    }

    @Override
    protected void showSideBar() {
        // portrait
        if (SolitaireHelper.isPortrait()) {
            // columns
            if (SolitaireHelper.isOrientationLeft()) {
                super.barX = GameHub.boardWidth + boardWidth;
            } else {
                super.barX = GameHub.boardHeight - boardWidth - boardSize.stepX;
            }
            super.barY = GameHub.boardTopY + GameHub.sizeMultiplier;
            // non-portrait
        } else {
            float spacingX = smallerGap();
            float spacingY = spacingX;
            // columns
            if (SolitaireHelper.isOrientationLeft()) {
                super.barX = GameHub.boardWidth + boardWidth;
            } else {
                super.barX = GameHub.boardHeight - boardWidth - boardSize.stepX;
            }
            super.barY = GameHub.boardBottomY;
            super.barY -= ((float) boardSize.stepY + spacingY) * 3f;
            super.barY -= scrollY;
        }
        // show bar
        super.showSideBar();
    }

    @Override
    public void updateBoardScale(boolean reset) {
        // tall board
        if (SolitaireHelper.isPortrait()) {
            // Portrait viewport is 8 × 5 board units; landscape is 9 × 3, with scroll offsets of 2
            // and 6 size multipliers that the landscape layout helpers apply.
            viewportWidth = 8;
            viewportHeight = 5;
            // wide board
        } else {
            viewportWidth = 9;
            viewportHeight = 3;
            // bring in
            scrollX = GameHub.sizeMultiplier * 2;
            scrollY = GameHub.sizeMultiplier * 6;
        }
        // resize
        super.updateBoardScale(reset);
    }

    @Override
    protected void setLevelListener(GameCallback callback) {
        // standard board
        board = new AbstractSolitaireGame(level, boardSize, callback) {
            @Override
            public void onBoardReady() {
                // completely initialised
                bringOverlaysToFront();
            }

            @Override
            public void updateSideBar() {
                // update visibility
                setSideBarVisible(layout.gridCells.size() != 0);
                setSideBarText(String.valueOf(layout.gridCells.size()));
            }

            @Override
            public void layoutPiles(MoveMode mode) {
                // layout piles
                for (int i = 0; i < layout.rowList.size(); i++) {
                    layoutTableauPile(i, layout.rowList.get(i), mode);
                }
                for (int i = 0; i < layout.columnList.size(); i++) {
                    layoutFannedPile(i, layout.columnList.get(i), mode);
                }
                layoutStockPile(layout.gridCells, mode);
            }
        };
    }
}
