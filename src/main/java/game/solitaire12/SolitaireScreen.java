/*
 * Draws the eight foundations in a row and the eight columns fanned at a smaller y under them. The
 * stock and the fanned discard sit at one side x. Portrait or landscape and left or right
 * orientation pick the coordinates. One shared instance is created lazily. setLevelListener builds
 * the game as an anonymous SolitaireLogic whose layoutPiles, updateSideBar and refreshOverlays
 * call back into this screen.
 */
package game.solitaire12;

import app.cards.MoveMode;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;
import app.menu.GameScreen;
import ui.GameCallback;

public class SolitaireScreen extends GameScreen {
    private static SolitaireScreen instance;

    private SolitaireScreen(SpriteBatch context, ActionCounter counter) {
        super(context, counter);
        pendingRefresh = true;
    }

    /**
     * Creates the single screen on the first call; later calls return it and ignore their
     * arguments until resetInstance clears it.
     */
    public static SolitaireScreen getInstance(SpriteBatch context, ActionCounter counter) {
        if (instance == null) {
            instance = new SolitaireScreen(context, counter);
        }
        return instance;
    }

    /**
     * Fans the discard from the stock's x, starting at the same y as the columns, with the spread
     * cut by twice the size multiplier.
     */
    private void drawDiscard(CardPile pile, MoveMode type) {
        float startX, startY, spread, span;
        if (SolitaireHelper.isPortrait()) {
            startX = (SolitaireHelper.isOrientationLeft() ? GameHub.boardWidth + boardWidth : GameHub.boardHeight - boardWidth - boardSize.stepX);
            startY = GameHub.boardBottomY - boardSize.stepY * 2 - GameHub.sizeMultiplier * 2;
            spread = GameHub.boardRightX - boardSize.stepY;
            span = GameHub.sizeMultiplier;
        } else {
            startX = (SolitaireHelper.isOrientationLeft() ? GameHub.boardWidth + boardWidth : GameHub.boardHeight - boardWidth - boardSize.stepX);
            startY = GameHub.boardBottomY - GameHub.sizeMultiplier * 2 - boardSize.stepY * 2;
            spread = GameHub.boardRightX - boardSize.stepY;
            span = GameHub.sizeMultiplier;
        }
        pile.fanDownOverlapEven(startX, startY, spread - span * 2, boardSize.halfStepY, type, 0.1f);
    }

    /**
     * Foundation index shares the x of column index. In portrait with left orientation both shift
     * one slot right, leaving the first slot's x to the stock and discard. In landscape with left
     * orientation they shift two slot widths.
     */
    private void drawReserve(int index, CardPile pile, MoveMode type) {
        float x, y;
        if (SolitaireHelper.isPortrait()) {
            x = (SolitaireHelper.isOrientationLeft() ? GameHub.boardWidth + boardWidth + (index + 1) * (boardSize.stepX + boardWidth) : GameHub.boardWidth + boardWidth + index * (boardSize.stepX + boardWidth));
        } else {
            float offset = smallerGap();
            float margin = horizontalOffset(7);
            x = (SolitaireHelper.isOrientationLeft() ? GameHub.boardWidth + boardWidth + margin + index * (boardSize.stepX + offset) + (boardSize.stepX + boardWidth) * 2 : GameHub.boardWidth + boardWidth + margin + index * (boardSize.stepX + offset));
        }
        y = GameHub.boardBottomY - boardSize.stepY - GameHub.sizeMultiplier;
        pile.placeAll(x, y, type, 0.1f);
    }

    /**
     * The stock sits at the discard's x and at boardTopY plus the size multiplier, the same point
     * showSideBar uses for the counter bar.
     */
    private void drawStock(CardPile pile, MoveMode type) {
        float x, y;
        if (SolitaireHelper.isPortrait()) {
            x = (SolitaireHelper.isOrientationLeft() ? GameHub.boardWidth + boardWidth : GameHub.boardHeight - boardWidth - boardSize.stepX);
            y = GameHub.boardTopY + GameHub.sizeMultiplier;
        } else {
            y = GameHub.boardTopY + GameHub.sizeMultiplier;
            x = (SolitaireHelper.isOrientationLeft() ? GameHub.boardWidth + boardWidth : GameHub.boardHeight - boardWidth - boardSize.stepX);
        }
        pile.placeAll(x, y, type, 0.1f);
    }

    private void drawTableau(int index, CardPile pile, MoveMode type) {
        float startX, startY, spread;
        if (SolitaireHelper.isPortrait()) {
            startX = (SolitaireHelper.isOrientationLeft() ? GameHub.boardWidth + boardWidth + (index + 1) * (boardSize.stepX + boardWidth) : GameHub.boardWidth + boardWidth + index * (boardSize.stepX + boardWidth));
            startY = GameHub.boardBottomY - boardSize.stepY * 2 - GameHub.sizeMultiplier * 2;
            spread = GameHub.boardRightX - boardSize.stepY - GameHub.sizeMultiplier;
        } else {
            float offset = smallerGap();
            float margin = horizontalOffset(7);
            startX = (SolitaireHelper.isOrientationLeft() ? GameHub.boardWidth + boardWidth + margin + index * (boardSize.stepX + offset) + (boardSize.stepX + boardWidth) * 2 : GameHub.boardWidth + boardWidth + margin + index * (boardSize.stepX + offset));
            startY = GameHub.boardBottomY - GameHub.sizeMultiplier * 2 - boardSize.stepY * 2;
            spread = GameHub.boardRightX - boardSize.stepY - GameHub.sizeMultiplier * 2;
        }
        // Columns fan over the spread height with half-step overlap, so long columns compress to
        // fit.
        pile.fanDownOverlapEven(startX, startY, spread, boardSize.halfStepY, type, 0.1f);
    }

    public static void resetInstance() {
        instance = null;
    }

    @Override
    public void fitBoard() {
        positionLeftPanel(9);
    }

    /**
     * Puts the side bar at the stock's position.
     */
    @Override
    protected void showSideBar() {
        if (SolitaireHelper.isOrientationLeft()) {
            barX = GameHub.boardWidth + boardWidth;
        } else {
            barX = GameHub.boardHeight - boardWidth - boardSize.stepX;
        }
        barY = GameHub.boardTopY + GameHub.sizeMultiplier;
        super.showSideBar();
    }

    @Override
    public void updateBoardScale(boolean check) {
        if (SolitaireHelper.isPortrait()) {
            // Board grid units are 9 by 5 in portrait and 10 by 4 in landscape; they must be set
            // before the superclass rescales.
            viewportWidth = 9;
            viewportHeight = 5;
        } else {
            viewportWidth = 10;
            viewportHeight = 4;
        }
        super.updateBoardScale(check);
    }

    @Override
    protected void setLevelListener(GameCallback handler) {
        board = new SolitaireLogic(level, boardSize, handler) {
            @Override
            public void refreshOverlays() {
                SolitaireScreen.this.bringOverlaysToFront();
            }

            @Override
            public void updateSideBar() {
                // The stock's last card is not counted: the bar hides at size 1 and otherwise
                // shows size - 1.
                SolitaireScreen.this.setSideBarVisible(this.layout.gridCells.size() != 1);
                SolitaireScreen.this.setSideBarText(String.valueOf(this.layout.gridCells.size() - 1));
            }

            @Override
            public void layoutPiles(MoveMode mode) {
                // Pile order is foundations, columns, stock, then discard.
                for (int i = 0; i < this.layout.rowList.size(); i++) {
                    SolitaireScreen.this.drawReserve(i, this.layout.rowList.get(i), mode);
                }
                for (int i = 0; i < this.layout.columnList.size(); i++) {
                    SolitaireScreen.this.drawTableau(i, this.layout.columnList.get(i), mode);
                }
                SolitaireScreen.this.drawStock(this.layout.gridCells, mode);
                SolitaireScreen.this.drawDiscard(this.layout.markList, mode);
            }
        };
    }
}
