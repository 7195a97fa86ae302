/*
 * Lays out the game on screen through one shared screen instance, which wraps an anonymous
 * AbstractSolitaireGame whose layoutPiles places the foundations, the nine columns and the stock
 * from GameHub board metrics. Positions differ between portrait and landscape and between left and
 * right orientation, and the board is scaled for a viewport of 9 by 4.
 */
package solitaire15;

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
     * Fans column i downward; the value held in yOffset, built from slot i across the board, is
     * the first argument to fanDownOverlap. In portrait, columns 0 and 1 under left orientation,
     * or 7 and 8 otherwise, get a gap one stepY and one sizeMultiplier larger than the other
     * columns.
     */
    private void drawTableauPile(int i, CardPile pile, MoveMode MoveMode) {
        float gap;
        float startY;
        float yOffset;
        if (SolitaireHelper.isPortrait()) {
            float speed = (GameHub.boardWidth + boardWidth) + i * (boardSize.stepX + boardWidth);
            startY = (GameHub.boardBottomY - (boardSize.stepY * 2)) - ((GameHub.sizeMultiplier) * 2) - GameHub.topPanelPadding;
            if (SolitaireHelper.isOrientationLeft()) {
                if (i < 2) {
                    gap = (GameHub.boardRightX - boardSize.stepY) - (GameHub.sizeMultiplier * 3) - GameHub.topPanelPadding;
                } else {
                    gap = (GameHub.boardRightX - (boardSize.stepY * 2)) - ((GameHub.sizeMultiplier) * 4) - GameHub.topPanelPadding;
                }
            } else if (i > 6) {
                gap = (GameHub.boardRightX - boardSize.stepY) - (GameHub.sizeMultiplier * 3) - GameHub.topPanelPadding;
            } else {
                gap = (GameHub.boardRightX - (boardSize.stepY * 2)) - ((GameHub.sizeMultiplier) * 4) - GameHub.topPanelPadding;
            }
            yOffset = speed;
        } else {
            float cardWidth = smallerGap();
            float unit = Math.min(GameHub.sizeMultiplier, cardWidth);
            float startX = GameHub.boardWidth + this.boardWidth + horizontalOffset(8);
            yOffset = (startX + (i * (boardSize.stepX + cardWidth)));
            startY = (GameHub.boardBottomY - (boardSize.stepY * 2)) - (2.0f * unit);
            gap = GameHub.boardRightX - boardSize.stepY - (3.0f * unit);
        }
        pile.fanDownOverlap(yOffset, startY, gap, boardSize.halfStepY, MoveMode, 0.016f);
    }

    /**
     * Drops the shared instance, so the next getInstance call builds a new screen.
     */
    public static void resetInstance() {
        instance = null;
    }

    /**
     * Creates the screen on the first call; later calls return the same instance and ignore their
     * arguments.
     */
    public static SolitaireScreen getInstance(SpriteBatch batch, ActionCounter level) {
        if (instance == null) {
            instance = new SolitaireScreen(batch, level);
        }
        return instance;
    }

    /**
     * Under left orientation foundation i takes slot i, otherwise slot i + 5, so the four
     * foundations fill slots 5 to 8. The pile is placed cardHeight below startY.
     */
    private void drawFoundationPile(int i, CardPile pile, MoveMode MoveMode) {
        float startX;
        float startY;
        float cardHeight;
        if (SolitaireHelper.isPortrait()) {
            startX = SolitaireHelper.isOrientationLeft()
                ? (GameHub.boardWidth + this.boardWidth) + i * (boardSize.stepX + this.boardWidth)
                : (GameHub.boardWidth + this.boardWidth) + (i + 5) * (boardSize.stepX + this.boardWidth);
            startY = GameHub.boardBottomY - boardSize.stepY - GameHub.sizeMultiplier;
            cardHeight = GameHub.topPanelPadding;
        } else {
            float cardWidth = smallerGap();
            cardHeight = Math.min(GameHub.sizeMultiplier, cardWidth);
            startX = SolitaireHelper.isOrientationLeft()
                ? GameHub.boardWidth + this.boardWidth + horizontalOffset(3) + i * (boardSize.stepX + cardWidth)
                : (GameHub.boardWidth + this.boardWidth) + horizontalOffset(3) + (i * (cardWidth + boardSize.stepX)) + ((boardSize.stepX + this.boardWidth) * 5);
            startY = GameHub.boardBottomY - boardSize.stepY;
        }
        pile.placeAll(startX, startY - cardHeight, MoveMode, 0.05f);
    }

    /**
     * In landscape the step (totalWidth - stepX) / 6 makes seven cards span totalWidth: the
     * seventh starts at startX + totalWidth - stepX and ends at startX + totalWidth.
     */
    private void drawStockPile(CardPile pile, MoveMode MoveMode) {
        if (SolitaireHelper.isPortrait()) {
            pile.fanRight(GameHub.boardWidth + this.boardWidth, GameHub.sizeMultiplier + GameHub.boardTopY, boardSize.stepX + 1, MoveMode, 0.05f);
        } else {
            float cardWidth = smallerGap();
            float unit = Math.min(GameHub.sizeMultiplier, cardWidth);
            float totalWidth = (boardSize.stepX * 4) + (this.boardWidth * 3);
            float startX = SolitaireHelper.isOrientationLeft()
                ? (GameHub.boardHeight - this.boardWidth) - totalWidth
                : GameHub.boardWidth + this.boardWidth;
            pile.fanRight(startX,
                (GameHub.boardBottomY - boardSize.stepY) - unit,
                (totalWidth - boardSize.stepX) / 6.0f, MoveMode, 0.05f);
        }
    }

    /**
     * stockWidth reduces to 4 * stepX + 3 * boardWidth, the landscape stock span, and newStartX is
     * the landscape x of the first foundation on the right. The panel value is the distance from
     * the stock's left edge to the middle of the gap between the stock and those foundations.
     */
    @Override
    public void fitBoard() {
        float horizontalOffset = horizontalOffset(3);
        float newStartX = (GameHub.boardWidth + this.boardWidth) + horizontalOffset
            + ((boardSize.stepX + this.boardWidth) * 5);
        float stockWidth = boardSize.stepX +
            (4 * boardSize.stepX + 3 * this.boardWidth - boardSize.stepX) / 6.0f * 6;
        positionPanel(0, stockWidth + (newStartX - (GameHub.boardWidth + this.boardWidth + stockWidth)) / 2.0f);
    }

    @Override
    public void updateBoardScale(boolean b) {
        // The viewport is set before the super call, so the scaling uses 9 by 4.
        viewportWidth = 9;
        viewportHeight = 4;
        super.updateBoardScale(b);
    }

    @Override
    protected void setLevelListener(GameCallback listener) {
        // The game draws through this screen's layout helpers, and its updateSideBar does nothing.
        board = new AbstractSolitaireGame(level, boardSize, listener) {
            @Override
            public void updateSideBar() {
            }
            @Override
            public void layoutPiles(MoveMode moveMode) {
                for (int i = 0; i < layout.rowList.size(); i++) {
                    drawFoundationPile(i, layout.rowList.get(i), moveMode);
                }
                for (int i = 0; i < layout.columnList.size(); i++) {
                    drawTableauPile(i, layout.columnList.get(i), moveMode);
                }
                drawStockPile(layout.gridCells, moveMode);
            }
            @Override
            public void refreshOverlays() {
                bringOverlaysToFront();
            }
        };
    }
}
