/*
 * Positions the game's cards on screen and supplies the game object that uses those positions. The
 * screen is a lazily created singleton. setLevelListener builds the game as an anonymous subclass:
 * its layoutPiles sends each pile to one of the private layout methods, and its updateSideBar
 * shows the stock count and remaining recycles. Every layout method reads the same shared sizes
 * (GameHub values, boardWidth, boardSize) and branches on portrait versus landscape. Several
 * portrait positions are also lowered by the top panel padding, while landscape caps the row
 * height with smallerGap().
 */
package app.ui.game;

import app.cards.MoveMode;
import app.core2.ActionCounter;
import app.core2.Card;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;
import app.menu.GameScreen;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import ui.GameCallback;

public class GameBoardView extends GameScreen {
    /**
     * Shared screen instance; null until getInstance first runs, and again after resetInstance.
     */
    private static GameBoardView instance;

    /**
     * @see #getInstance(SpriteBatch, ActionCounter)
     */
    private GameBoardView(SpriteBatch batch, ActionCounter counter) {
        super(batch, counter);
        pendingRefresh = true;
    }

    /**
     * Resets the GameBoardView singleton instance to null,
     * so that a new instance can be created on next access.
     */
    public static void resetInstance() {
        instance = null;
    }

    /**
     * Returns the singleton instance of GameBoardView, creating it on first access.
     *
     * @param batch batch passed to the screen
     * @param counter action counter passed to the screen
     * @return The singleton instance of GameBoardView
     */
    public static GameBoardView getInstance(SpriteBatch batch, ActionCounter counter) {
        // Later calls return the existing screen and ignore the batch and counter passed in.
        if (instance == null) {
            instance = new GameBoardView(batch, counter);
        }
        return instance;
    }

    /**
     * Each row forms a group of one card centred above two. Col 0 sits exactly halfway between the
     * x of col 1 and col 2, and vGap higher than them. Rows step down by 2 * vGap, and null
     * entries are skipped. Example: i = 4 gives row 1, col 1.
     */
    private void layoutTableau(Card[] cardGrid, MoveMode moveMode) {
        float cardRowY;
        float vGap;
        float startX;
        float startY;
        // cards are laid out three per row
        int ROW_COUNT = 3;

        if (SolitaireHelper.isPortrait()) {
            cardRowY = GameHub.sizeMultiplier;
            // vGap splits what remains after three row heights and two steps into ten parts,
            // capped at half a step. E.g. boardRightX 100, cardRowY 10 and stepY 20 give (100 - 30
            // - 40) / 10 = 3, below the cap of 10.
            vGap = (GameHub.boardRightX - 3 * cardRowY - boardSize.stepY * 2) / 10f;
            if (vGap > boardSize.stepY / 2f) {
                vGap = boardSize.stepY / 2f;
            }
            for (int i = 0; i < cardGrid.length; i++) {
                int row = i / ROW_COUNT;
                int col = i % ROW_COUNT;
                if (col == 0) {
                    // Columns 1 and 2 use slots 4 and 5 from the base x, the two slots
                    // layoutFoundation leaves free between its fourth and fifth piles.
                    startX = GameHub.boardWidth + boardWidth + (boardSize.stepX + boardWidth) * 4 + (boardSize.stepX / 2f) + (boardWidth / 2f);
                    startY = GameHub.boardBottomY - row * (vGap * 2) - cardRowY * 2 - (boardSize.stepY * 2);
                    startY -= GameHub.topPanelPadding;
                } else if (col == 1) {
                    startX = GameHub.boardWidth + boardWidth + (boardSize.stepX + boardWidth) * 4;
                    startY = GameHub.boardBottomY - row * (vGap * 2) - cardRowY * 2 - vGap - (boardSize.stepY * 2);
                    startY -= GameHub.topPanelPadding;
                } else {
                    startX = GameHub.boardWidth + boardWidth + (boardSize.stepX + boardWidth) * 5;
                    startY = GameHub.boardBottomY - row * (vGap * 2) - cardRowY * 2 - vGap - (boardSize.stepY * 2);
                    startY -= GameHub.topPanelPadding;
                }
                Card card = cardGrid[i];
                if (card != null) card.moveWithMode(startX, startY, moveMode, 0.016f);
            }
        } else {
            // In landscape the row height is limited by smallerGap(), so cards never use more
            // than that value even when sizeMultiplier is larger.
            cardRowY = Math.min(GameHub.sizeMultiplier, smallerGap());
            // Same spacing rule as portrait, but using the capped row height.
            vGap = (GameHub.boardRightX - 3 * cardRowY - boardSize.stepY * 2) / 10f;
            if (vGap > boardSize.stepY / 2f) {
                vGap = boardSize.stepY / 2f;
            }
            for (int i = 0; i < cardGrid.length; i++) {
                int row = i / ROW_COUNT;
                int col = i % ROW_COUNT;
                if (col == 0) {
                    startX = GameHub.boardWidth + boardWidth + (boardSize.stepX + boardWidth) * 4 + (boardSize.stepX / 2f) + (boardWidth / 2f);
                    // Landscape uses the same grid shape without the top panel padding.
                    startY = GameHub.boardBottomY - row * (vGap * 2) - cardRowY * 2;
                    startY -= boardSize.stepY * 2;
                } else if (col == 1) {
                    startX = GameHub.boardWidth + boardWidth + (boardSize.stepX + boardWidth) * 4;
                    startY = GameHub.boardBottomY - row * (vGap * 2) - cardRowY * 2 - vGap;
                    startY -= boardSize.stepY * 2;
                } else {
                    startX = GameHub.boardWidth + boardWidth + (boardSize.stepX + boardWidth) * 5;
                    startY = GameHub.boardBottomY - row * (vGap * 2) - cardRowY * 2 - vGap;
                    startY -= boardSize.stepY * 2;
                }
                Card card = cardGrid[i];
                if (card != null) card.moveWithMode(startX, startY, moveMode, 0.016f);
            }
        }
    }


    /**
     * Places row pile index at slot index + 1, one slot right of the base x, so the eight rows
     * fill slots 1 to 8, one row step below boardBottomY.
     */
    private void layoutReserve(int index, CardPile pile, MoveMode moveMode) {
        float startX;
        float startY;

        if (SolitaireHelper.isPortrait()) {
            startX = GameHub.boardWidth + boardWidth + (index + 1) * (boardSize.stepX + boardWidth);
            startY = GameHub.boardBottomY - (boardSize.stepY + GameHub.sizeMultiplier);
            startY -= GameHub.topPanelPadding;
        } else {
            float shift = Math.min(GameHub.sizeMultiplier, smallerGap());
            startX = (index + 1) * (boardSize.stepX + boardWidth) + (GameHub.boardWidth + boardWidth);
            startY = GameHub.boardBottomY - (boardSize.stepY + shift);
        }
        pile.placeAll(startX, startY, moveMode, 0.1f);
    }

    /**
     * The stock sits at the left edge in left orientation and at the right edge otherwise, raised
     * above boardTopY by sizeMultiplier or the capped shift. showSideBar uses the same point.
     */
    private void layoutStock(CardPile pile, MoveMode moveMode) {
        float startX;
        float startY;

        if (SolitaireHelper.isPortrait()) {
            if (SolitaireHelper.isOrientationLeft()) {
                startX = GameHub.boardWidth + boardWidth;
            } else {
                startX = GameHub.boardHeight - boardWidth - boardSize.stepX;
            }
            startY = GameHub.boardTopY + GameHub.sizeMultiplier;
        } else {
            float shift = Math.min(GameHub.sizeMultiplier, smallerGap());
            if (SolitaireHelper.isOrientationLeft()) {
                startX = GameHub.boardWidth + boardWidth;
            } else {
                startX = GameHub.boardHeight - boardWidth - boardSize.stepX;
            }
            startY = shift + GameHub.boardTopY;
        }
        pile.placeAll(startX, startY, moveMode, 0.1f);
    }

    /**
     * Places column pile index: piles 0 to 3 at slots 0 to 3 and piles 4 to 7 at slots 6 to 9
     * (index 4 goes to slot 6), two row steps below boardBottomY. endX is lowered by a further
     * (stepY + shift) for the three piles on the stock's side: indices 0 to 2 in left orientation,
     * 5 to 7 otherwise.
     */
    private void layoutFoundation(int index, CardPile pile, MoveMode moveMode) {
        float startX;
        float startY;
        float endX;

        if (SolitaireHelper.isPortrait()) {
            float shift = GameHub.sizeMultiplier;
            if (index < 4) {
                startX = GameHub.boardWidth + boardWidth + index * (boardSize.stepX + boardWidth);
            } else {
                startX = GameHub.boardWidth + boardWidth + (index + 2) * (boardSize.stepX + boardWidth);
            }
            startY = GameHub.boardBottomY - (boardSize.stepY + shift) * 2f;
            startY -= GameHub.topPanelPadding;
            endX = GameHub.boardRightX - (boardSize.stepY + shift) - GameHub.topPanelPadding;

            endX -= shift * 2;
            if (SolitaireHelper.isOrientationLeft()) {
                if (index < 3) {
                    endX = GameHub.boardRightX - (boardSize.stepY + shift) * 2f - GameHub.topPanelPadding;
                    endX -= shift * 2;
                }
            } else {
                if (index > 4) {
                    endX = GameHub.boardRightX - (boardSize.stepY + shift) * 2f - GameHub.topPanelPadding;
                    endX -= shift * 2;
                }
            }
        } else {
            float shift = Math.min(GameHub.sizeMultiplier, smallerGap());
            if (index < 4) {
                startX = GameHub.boardWidth + boardWidth + index * (boardSize.stepX + boardWidth);
            } else {
                startX = GameHub.boardWidth + boardWidth + (index + 2) * (boardSize.stepX + boardWidth);
            }
            startY = GameHub.boardBottomY - (boardSize.stepY + shift) * 2f;
            // Equals the portrait default without padding: boardRightX - (stepY + shift) - 2 *
            // shift.
            endX = GameHub.boardRightX - boardSize.stepY - shift * 3;
            if (SolitaireHelper.isOrientationLeft()) {
                if (index < 3) {
                    endX = GameHub.boardRightX - (boardSize.stepY + shift) * 2f - shift * 2f;
                }
            } else {
                if (index > 4) {
                    endX = GameHub.boardRightX - (boardSize.stepY + shift) * 2f - shift * 2f;
                }
            }
        }
        // Both orientations fan the pile down from startY toward endX, using overlap
        // boardSize.halfStepY.
        pile.fanDownOverlap(startX, startY, endX, boardSize.halfStepY, moveMode, 0.016f);
    }

    /**
     * The waste sits one slot (stepX + boardWidth) inward from the stock on the same edge, at the
     * stock's height.
     */
    private void layoutWaste(CardPile pile, MoveMode moveMode) {
        float startX;
        float startY;

        if (SolitaireHelper.isPortrait()) {
            if (SolitaireHelper.isOrientationLeft()) {
                startX = GameHub.boardWidth + boardWidth + (boardSize.stepX + boardWidth);
            } else {
                startX = GameHub.boardHeight - (boardWidth + boardWidth + boardSize.stepX * 2);
            }
            startY = GameHub.boardTopY + GameHub.sizeMultiplier;
        } else {
            float shift = Math.min(GameHub.sizeMultiplier, smallerGap());
            if (SolitaireHelper.isOrientationLeft()) {
                startX = GameHub.boardWidth + boardWidth + (boardSize.stepX + boardWidth);
            } else {
                startX = GameHub.boardHeight - (boardWidth + boardWidth + boardSize.stepX * 2);
            }
            startY = shift + GameHub.boardTopY;
        }
        pile.placeAll(startX, startY, moveMode, 0.1f);
    }

    @Override
    public void fitBoard() {
        positionHorizontal(0);
    }

    /**
     * barX and barY must be set before super.showSideBar runs. They are set to the stock's
     * position, so the side bar is anchored there.
     */
    @Override
    protected void showSideBar() {
        if (SolitaireHelper.isPortrait()) {
            if (SolitaireHelper.isOrientationLeft()) {
                barX = GameHub.boardWidth + boardWidth;
            } else {
                barX = GameHub.boardHeight - boardWidth - boardSize.stepX;
            }
            barY = GameHub.boardTopY + GameHub.sizeMultiplier;
        } else {
            float shift = Math.min(GameHub.sizeMultiplier, smallerGap());
            if (SolitaireHelper.isOrientationLeft()) {
                barX = GameHub.boardWidth + boardWidth;
            } else {
                barX = GameHub.boardHeight - boardWidth - boardSize.stepX;
            }
            barY = GameHub.boardTopY + shift;
        }
        super.showSideBar();
    }

    /**
     * The viewport is 10 by 5 in portrait and 10 by 4 in landscape. Both are set before
     * super.updateBoardScale, so that call sees them.
     */
    @Override
    public void updateBoardScale(boolean showLabel) {
        if (SolitaireHelper.isPortrait()) {
            viewportWidth = 10;
            viewportHeight = 5;
        } else {
            viewportWidth = 10;
            viewportHeight = 4;
        }
        super.updateBoardScale(showLabel);
    }

    /**
     * Creates the game object bound to this screen. Its overrides call back into this view for
     * overlays, the side bar and pile positions.
     */
    @Override
    protected void setLevelListener(GameCallback callback) {
        board = new SolitaireGame(level, boardSize, callback) {

            @Override
            public void refreshOverlays() {
                bringOverlaysToFront();
            }

            @Override
            public void updateSideBar() {
                setSideBarVisible(true);
                // Shows the stock's cards without its slot, then the recycles left. A stock of
                // size 21 with recycleCount 2 shows 20/2.
                setSideBarText((layout.gridCells.size() - 1) + "/" + recycleCount);
            }

            @Override
            public void layoutPiles(MoveMode moveMode) {
                // Rows go through layoutReserve and columns through layoutFoundation, then the
                // grid, the stock and the waste. Each pile's list index picks its slot.
                for (int i = 0; i < layout.rowList.size(); i++) {
                    layoutReserve(i, layout.rowList.get(i), moveMode);
                }
                for (int i = 0; i < layout.columnList.size(); i++) {
                    layoutFoundation(i, layout.columnList.get(i), moveMode);
                }
                layoutTableau(layout.stateArray, moveMode);
                layoutStock(layout.gridCells, moveMode);
                layoutWaste(layout.cellList, moveMode);
            }
        };
    }
}
