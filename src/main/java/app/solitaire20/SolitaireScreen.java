/*
 * Places the piles of the solitaire game on screen and connects the game to this screen. One
 * shared instance is built by the first getInstance call and kept until resetInstance clears it.
 * setLevelListener creates the game as an anonymous subclass whose layoutPiles calls the draw
 * methods for columns, foundations, reserves and stock, and whose updateSideBar shows the stock
 * count. Each draw method picks a starting point from portrait or landscape and left or right
 * orientation, then lets the pile place its cards.
 */
package app.solitaire20;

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
     * The arguments are used only when no instance exists yet; later calls return the existing
     * screen and ignore them.
     */
    public static SolitaireScreen getInstance(SpriteBatch batch, ActionCounter gameLevel) {
        if (instance == null) {
            instance = new SolitaireScreen(batch, gameLevel);
        }
        return instance;
    }

    private SolitaireScreen(SpriteBatch batch, ActionCounter gameLevel) {
        super(batch, gameLevel);
        pendingRefresh = true;
    }

    /**
     * In portrait, foundations are spaced by stepX plus boardWidth and shifted four slots right
     * when oriented left. In landscape they use the capped gap, and left orientation counts back
     * from GameHub.boardHeight, putting foundation 0 four steps back and foundation 3 one step
     * back.
     */
    private void drawFoundationPile(int i, CardPile pile, MoveMode mode) {
        float boardStartX, boardStartY;
        if (SolitaireHelper.isPortrait()) {
            if (SolitaireHelper.isOrientationLeft()) {
                boardStartX = GameHub.boardWidth + boardWidth + (i + 4) * (boardSize.stepX + boardWidth);
            }
            else {
                boardStartX = GameHub.boardWidth + boardWidth + i * (boardSize.stepX + boardWidth);
            }
            boardStartY = GameHub.boardBottomY - GameHub.sizeMultiplier - boardSize.stepY - GameHub.topPanelPadding;
        }
        else {
            // gap between piles, capped at 1
            float stepX = ((!(1 > boardWidth)) ? 1 : boardWidth);
            boardStartY = GameHub.boardBottomY - boardSize.stepY - boardHeight;
            if (SolitaireHelper.isOrientationLeft()) {
                boardStartX = GameHub.boardHeight - boardWidth - (4 - i) * (stepX + boardSize.stepX);
            }
            else {
                boardStartX = GameHub.boardWidth + boardWidth + i * (stepX + boardSize.stepX);
            }
        }
        pile.placeAll(
                boardStartX, boardStartY,
                mode,
                0.016F
        );
    }

    /**
     * Uses the same coordinates as showSideBar, so the side bar is placed where the stock is.
     */
    private void drawStockPile(CardPile pile, MoveMode mode) {
        float boardStartX, boardStartY;
        if (SolitaireHelper.isPortrait()) {
            boardStartY = GameHub.boardTopY + GameHub.sizeMultiplier;
        }
        else {
            boardStartY = GameHub.boardBottomY - boardSize.stepY - boardHeight;
        }
        if (SolitaireHelper.isOrientationLeft()) {
            boardStartX = GameHub.boardWidth + boardWidth;
        }
        else {
            boardStartX = GameHub.boardHeight - boardWidth - boardSize.stepX;
        }
        pile.placeAll(
                boardStartX, boardStartY,
                mode,
                0.016F
        );
    }

    /**
     * In portrait, reserves share the stock's row: oriented left they start two slots right of the
     * stock, otherwise reserve 0 sits three slots in from GameHub.boardHeight and later reserves
     * move leftward. In landscape, oriented left they start one card and one margin past the
     * stock.
     */
    private void drawReservePile(int i, CardPile pile, MoveMode mode) {
        float boardStartX, boardStartY;
        if (SolitaireHelper.isPortrait()) {
            boardStartY = GameHub.boardTopY + GameHub.sizeMultiplier;
            if (SolitaireHelper.isOrientationLeft()) {
                boardStartX = GameHub.boardWidth + boardWidth + (i + 2) * (boardSize.stepX + boardWidth);
            }
            else {
                boardStartX = GameHub.boardHeight - boardWidth - (i + 3) * (boardSize.stepX + boardWidth);
            }
        }
        else {
            // gap between piles, capped at 1
            float stepX = ((!(1 > boardWidth)) ? 1 : boardWidth);
            boardStartY = GameHub.boardBottomY - boardSize.stepY - boardHeight;
            if (SolitaireHelper.isOrientationLeft()) {
                boardStartX = GameHub.boardWidth + boardWidth + boardSize.stepX + boardWidth + i * (stepX + boardSize.stepX);
            }
            else {
                boardStartX = GameHub.boardHeight - boardWidth - boardSize.stepX * 2 - boardWidth - i * (stepX + boardSize.stepX);
            }
        }
        pile.placeAll(
                boardStartX, boardStartY,
                mode,
                0.016F
        );
    }

    /**
     * Columns fan downward from boardStartY toward boardEndY with an overlap step of halfStepY. In
     * landscape, horizontalOffset(7) and half of scrollX shift the whole row; scrollX is the value
     * updateBoardScale sets in that orientation.
     */
    private void drawColumnPile(int i, CardPile pile, MoveMode mode) {
        float boardStartX, boardStartY, boardEndY = 0;
        if (SolitaireHelper.isPortrait()) {
            boardStartX = GameHub.boardWidth + boardWidth + i * (boardSize.stepX + boardWidth);
            boardStartY = GameHub.boardBottomY - boardSize.stepY * 2 - GameHub.sizeMultiplier * 2 - GameHub.topPanelPadding;
            boardEndY = GameHub.boardRightX - boardSize.stepY * 2 - GameHub.sizeMultiplier * 2 - GameHub.topPanelPadding;
        }
        else {
            float freeX = smallerGap();
            boardStartX = GameHub.boardWidth + boardWidth + horizontalOffset(7) + i * (boardSize.stepX + freeX) + scrollX / 2f;
            boardStartY = GameHub.boardBottomY - boardSize.stepY * 2 - boardHeight * 2;
            boardEndY = GameHub.boardRightX - boardSize.stepY - boardHeight * 2 - GameHub.topPanelHeight;
        }
        pile.fanDownOverlapEven(
                boardStartX, boardStartY, boardEndY, boardSize.halfStepY,
                mode,
                0.016F
        );
    }

    /**
     * The body is empty and super is not called, so the base fitting does not run for this screen.
     */
    @Override
    public void fitBoard() {
    }

    /**
     * barX and barY are set before the base method runs, so it works with these values.
     */
    @Override
    protected void showSideBar() {
        if (SolitaireHelper.isPortrait()) {
            barY = GameHub.boardTopY + GameHub.sizeMultiplier;
        }
        else {
            barY = GameHub.boardBottomY - boardSize.stepY - boardHeight;
        }
        if (SolitaireHelper.isOrientationLeft()) {
            barX = GameHub.boardWidth + boardWidth;
        }
        else {
            barX = GameHub.boardHeight - boardWidth - boardSize.stepX;
        }
        super.showSideBar();
    }

    /**
     * The viewport is 8 wide in both orientations, 5 high in portrait and 4 in landscape, and is
     * set before the base call so it sees these values.
     */
    @Override
    public void updateBoardScale(boolean refresh) {
        if (SolitaireHelper.isPortrait()) {
            viewportWidth = 8;
            viewportHeight = 5;
        }
        else {
            viewportWidth = 8;
            viewportHeight = 4;
            scrollX = GameHub.topPanelOffset;
        }
        super.updateBoardScale(refresh);
    }

    @Override
    protected void setLevelListener(GameCallback nextLevel) {
        // Layout and side bar handling live in this subclass because they call this screen's
        // private draw methods and side bar setters.
        board = new SolitaireGame(level, boardSize, nextLevel) {
            @Override
            public void refreshOverlays() {
                bringOverlaysToFront();
            }

            @Override
            public void updateSideBar() {
                // The side bar is hidden once the stock is empty and otherwise shows how many
                // stock cards remain.
                setSideBarVisible(layout.gridCells.size() != 0);
                setSideBarText(
                        String.valueOf(layout.gridCells.size())
                );
            }

            @Override
            public void layoutPiles(MoveMode mode) {
                for (int i = 0; i < layout.columnList.size(); i++) {
                    drawColumnPile(i, layout.columnList.get(i), mode);
                }
                for (int i = 0; i < layout.rowList.size(); i++) {
                    drawFoundationPile(i, layout.rowList.get(i), mode);
                }
                for (int i = 0; i < layout.rowSlots.size(); i++) {
                    drawReservePile(i, layout.rowSlots.get(i), mode);
                }
                drawStockPile(layout.gridCells, mode);
            }
        };
    }

    /**
     * Clears the shared instance so the next getInstance call builds a new screen.
     */
    public static void resetInstance() {
        instance = null;
    }
}
