/*
 * Singleton screen that places this game's piles on a grid of cells, eight across and three rows
 * high. Row piles go one cell-height below the board base, the stock two below, and the columns
 * three below. Each pile's x position steps by one cell width per index. setLevelListener()
 * creates the game logic as an anonymous CardGameBase. Its layoutPiles() calls the three placement
 * helpers, so the board layout and the rules share the same pile lists.
 */
package app.solitaire30;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import app.cards.MoveMode;
import app.core2.ActionCounter;
import app.core2.Card;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;
import ui.GameCallback;

public class GameScreen extends app.menu.GameScreen {
    /**
     * getInstance() ignores its arguments once an instance exists; a new one is built only after
     * releaseInstance().
     */
    private static GameScreen instance;

    private GameScreen(SpriteBatch batch, ActionCounter counter) {
        super(batch, counter);
    }


    /**
     * Example: a cell gap of 10 and stepX of 90 give 100 per pile, so pile 3 starts 300 right of
     * the first; all columns sit three cell-heights below the base, shifted by scrollY.
     */
    private void drawTableauPile(int index, CardPile pile, MoveMode moveMode) {
        float stepX = smallerGap();
        final int spacing = 7;
        float offsetX = horizontalOffset(spacing);
        int heightPercentage = 2;
        float offsetY = verticalOffset(heightPercentage);
        float scaledHeight = (boardHeight);
        float startY = GameHub.boardBottomY - scaledHeight - offsetY;
        float stepY = stepX + boardSize.stepY;
        float cardY = startY - stepY * 3 - scrollY;
        float boardX = boardWidth;
        float startX = GameHub.boardWidth + boardX + offsetX;
        float spacingTmp = stepX + boardSize.stepX;
        float cardX = startX + index * spacingTmp;
        pile.placeAll(cardX, cardY, moveMode, 0.03f);
    }


    public static void releaseInstance() {
        instance = null;
    }

    public static GameScreen getInstance(SpriteBatch batcher, ActionCounter gameLevel) {
        if (instance == null) {
            instance = new GameScreen(batcher, gameLevel);
        }
        return instance;
    }


    private void drawFoundationPile(int index, CardPile pile, MoveMode moveMode) {
        float cellWidth = smallerGap();
        final int cardsPerRow = 7;
        float boardOffsetX = horizontalOffset(cardsPerRow);
        int marginPercentage = 2;
        float boardOffsetY = verticalOffset(marginPercentage);
        float scaledBoardHeight = (boardHeight);
        float baseY = GameHub.boardBottomY - scaledBoardHeight - boardOffsetY;
        float cellHeight = cellWidth + boardSize.stepY;
        float pileY = baseY - cellHeight * 1 - scrollY;
        float boardWidthFull = boardWidth;
        float basePileX = GameHub.boardWidth + boardWidthFull + boardOffsetX;
        float cellStep = cellWidth + boardSize.stepX;
        float pileX = basePileX + index * cellStep;
        pile.placeAll(pileX, pileY, moveMode, 0.03f);
    }


    /**
     * Spreads the stock cards across the stock row instead of stacking them. The x position wraps
     * every eight cards, so card 10 lands in cell 2 on top of cards 2 and 18. Every card shares
     * the same y.
     */
    private void drawStockPile(CardPile stock, MoveMode moveMode) {
        float cellWidth = smallerGap();
        final int cardsPerRow = 7;
        float boardOffsetX = horizontalOffset(cardsPerRow);
        int marginPercentage = 2;
        float boardOffsetY = verticalOffset(marginPercentage);
        float scaledBoardHeight = (boardHeight);
        float baseY = GameHub.boardBottomY - scaledBoardHeight - boardOffsetY;
        float cellHeight = cellWidth + boardSize.stepY;
        float pileY = baseY - cellHeight * 2 - scrollY;
        for (int i = 0; i < stock.size(); i++) {
            float boardWidthFull = boardWidth;
            float basePileX = GameHub.boardWidth + boardWidthFull + boardOffsetX;
            float cellStep = cellWidth + boardSize.stepX;
            final int divisor = 8;
            float pileX = basePileX + (i % divisor) * cellStep;
            Card currentCard = stock.cardAt(i);
            if (currentCard != null) {
                currentCard.moveWithMode(pileX, pileY, moveMode, 0.03f);
            }
        }
    }

    @Override
    public void updateBoardScale(boolean suppressRestart) {
        // Both orientations use an 8 by 3 viewport; only landscape also scrolls by the top panel
        // height, and portrait leaves scrollY as it was. These values are set before the
        // superclass recomputes the scale.
        if (SolitaireHelper.isPortrait()) {

            viewportWidth = 8;
            viewportHeight = 3;
        } else {

            viewportWidth = 8;
            viewportHeight = 3;
            scrollY = GameHub.topPanelHeight;
        }

        super.updateBoardScale(suppressRestart);
    }


    @Override
    protected void setLevelListener(GameCallback gameCallback) {
        // Binds the game rules to this screen's placement helpers; onBoardChanged is a no-op here.
        board = new CardGameBase(level, boardSize, gameCallback) {


            @Override
            public void onBoardChanged() {

            }

            @Override
            public void refreshOverlays() {
                bringOverlaysToFront();
            }


            @Override
            public void layoutPiles(MoveMode moveMode) {
                // Piles are placed in this order: row piles, then columns, then the stock.
                for (int i = 0; i < layout.rowList.size(); i++) {
                    drawFoundationPile(i, layout.rowList.get(i), moveMode);
                }

                for (int i = 0; i < layout.columnList.size(); i++) {
                    drawTableauPile(i, layout.columnList.get(i), moveMode);
                }
                drawStockPile(layout.gridCells, moveMode);
            }
        };
    }
}
