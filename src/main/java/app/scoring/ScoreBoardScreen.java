/*
 * Singleton screen that hosts the four-card game as an anonymous CardGameScreen subclass on a 4 by
 * 2 viewport. Its layoutPiles places the four columns in a row and the tile pile beneath them.
 * Once the board is ready, the side bar is shown with a fixed text.
 */
package app.scoring;

import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.cards.MoveMode;
import app.menu.GameScreen;
import ui.GameCallback;

public class ScoreBoardScreen extends GameScreen {

    private static ScoreBoardScreen instance;

    private ScoreBoardScreen(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, ActionCounter counter) {
        super(batch, counter);
        pendingRefresh = true;
    }

    public static void resetInstance() {
        instance = null;
    }

    public static ScoreBoardScreen getInstance(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, ActionCounter counter) {
        if (instance == null) {
            instance = new ScoreBoardScreen(batch, counter);
        }
        return instance;
    }

    @Override
    protected void showSideBar() {
        // These coordinates equal those drawFoundationSlots gives column 0, so the bar sits at the
        // first column's position.
        barX = GameHub.boardWidth + boardWidth;
        barY = GameHub.boardBottomY - boardSize.stepY - boardHeight;
        super.showSideBar();
    }

    @Override
    public void updateBoardScale(boolean animated) {
        viewportWidth = 4;
        viewportHeight = 2;
        super.updateBoardScale(animated);
    }

    @Override
    protected void setLevelListener(GameCallback callback) {
        board = new CardGameScreen(level, boardSize, callback) {
            @Override
            public void onBoardReady() {
                setSideBarVisible(true);
                setSideBarText("100/-");
            }

            @Override
            public void refreshOverlays() {
                bringOverlaysToFront();
            }

            @Override
            public void layoutPiles(MoveMode mode) {
                for (int index = 0; index < layout.columnList.size(); index++) {
                    drawFoundationSlots(index, layout.columnList.get(index), mode);
                }
                drawScoreLabel(layout.tileList, mode);
            }
        };
    }

    private void drawFoundationSlots(int index, CardPile pile, MoveMode mode) {
        float x = GameHub.boardWidth + boardWidth + index * (boardWidth + boardSize.stepX);
        float y = GameHub.boardBottomY - boardSize.stepY - boardHeight;
        pile.placeAll(x, y, mode, 0.016f);
    }

    private void drawScoreLabel(CardPile pile, MoveMode mode) {
        float width = boardWidth;
        float height = boardHeight;
        // The x offset is 1.5 column pitches, the midpoint of the four column positions 0 to 3,
        // and y lies one card height plus one stepY below the column row.
        float x = GameHub.boardWidth + boardWidth + (width + boardSize.stepX) * 1.5f;
        float y = GameHub.boardBottomY - boardSize.stepY * 2 - (height * 2);
        pile.placeAll(x, y, mode, 0.016f);
    }
}
