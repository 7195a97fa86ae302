/*
 * Lays out the accordion line. updateBoardScale sets how many cards fit in a row, and layoutLine
 * places each card of chipList by its index. The anonymous AccordionGame from setLevelListener
 * calls layoutLine from layoutPiles. One shared instance is kept until resetInstance drops it.
 */
package mainscreen;

import app.cards.MoveMode;
import app.core2.ActionCounter;
import app.core2.Card;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;
import app.menu.GameScreen;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import ui.GameCallback;

/**
 * The line of cards wraps into rows: seven cards a row in portrait, thirteen in landscape. Cards
 * that leave the line are parked off the board.
 */
public class MainScreen extends GameScreen {
    private static MainScreen instance = null;

    private MainScreen(SpriteBatch spriteBatch, ActionCounter actionCounter) {
        super(spriteBatch, actionCounter);
    }

    public static void resetInstance() {
        instance = null;
    }

    public static MainScreen getInstance(SpriteBatch spriteBatch, ActionCounter actionCounter) {
        if (instance == null) {
            instance = new MainScreen(spriteBatch, actionCounter);
        }
        return instance;
    }

    @Override
    protected void updateBoardScale(boolean z) {
        if (SolitaireHelper.isPortrait()) {
            this.viewportWidth = 7;
            this.viewportHeight = 8;
        } else {
            this.viewportWidth = 13;
            this.viewportHeight = 4;
            this.scrollY = GameHub.topPanelHeight;
        }
        super.updateBoardScale(z);
    }

    private void layoutLine(CardPile cardPile, MoveMode moveMode) {
        // The row width is the viewport width, so portrait wraps after seven cards and landscape
        // after thirteen.
        int columns = this.viewportWidth;
        float spacing = smallerGap();
        // marginX is half of what remains of GameHub.boardLeftX once the columns and the gaps
        // between them are taken out, which centres the rows.
        float marginX = (GameHub.boardLeftX - this.boardSize.stepX * columns - (columns - 1) * spacing) / 2.0f;
        for (int i = 0; i < cardPile.size(); i++) {
            Card card = cardPile.cardAt(i);
            if (card != null) {
                // Index i goes to column i % columns and row i / columns; in portrait, card 9
                // lands in column 2 of the second row.
                float x = GameHub.boardWidth + marginX + (i % columns) * (this.boardSize.stepX + spacing);
                // Rows step down one card step plus gap at a time from the top edge, less scrollY,
                // which landscape sets to the top panel height.
                float y = GameHub.boardBottomY - (i / columns + 1) * (this.boardSize.stepY + spacing) - this.scrollY;
                card.moveWithMode(x, y, moveMode, 0.016f);
            }
        }
    }

    @Override
    protected void setLevelListener(final GameCallback gameCallback) {
        this.board = new AccordionGame(this.level, this.boardSize, gameCallback) {
            @Override
            public void refreshOverlays() {
                MainScreen.this.bringOverlaysToFront();
            }

            @Override
            public void layoutPiles(MoveMode moveMode) {
                MainScreen.this.layoutLine(this.layout.chipList, moveMode);
                // One step plus the margin beyond the left and bottom edges keeps the pile out of view.
                this.layout.tileList.placeAll(-MainScreen.this.boardSize.stepX - GameHub.sizeMultiplier,
                        -MainScreen.this.boardSize.stepY - GameHub.sizeMultiplier, MoveMode.mmPut, 0.0f);
            }
        };
    }
}
