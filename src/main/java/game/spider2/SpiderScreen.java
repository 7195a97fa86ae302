/*
 * Shows the ten-column solitaire game on one shared screen. It creates an anonymous SpiderGame
 * whose layoutPiles places each column through drawCard, and it sets the viewport size for the
 * current orientation before the base class rescales. getInstance builds the instance lazily, and
 * resetInstance drops it so that the next call builds a new one.
 */
package game.spider2;

import app.cards.MoveMode;

import app.core2.CardPile;
import app.core2.ActionCounter;
import app.core2.GameHub;
import app.core2.SolitaireHelper;

import app.menu.GameScreen;

import ui.GameCallback;

public class SpiderScreen extends GameScreen {

    private static SpiderScreen instance;

    private SpiderScreen(com.badlogic.gdx.graphics.g2d.SpriteBatch atlas, ActionCounter actionCounter) {
        super(atlas, actionCounter);
    }

    public static void resetInstance() {
        instance = null;
    }

    /**
     * The arguments are used only when no instance exists; later calls return the existing screen,
     * whatever they pass.
     */
    public static SpiderScreen getInstance(com.badlogic.gdx.graphics.g2d.SpriteBatch atlasCards, ActionCounter actionCounter) {
        if (instance == null) {
            instance = new SpiderScreen(atlasCards, actionCounter);
        }
        return instance;
    }

    @Override
    protected void setLevelListener(final GameCallback gameCallback) {
        // Columns are drawn by index, so drawCard knows each one's horizontal position. The side bar
        // shows nothing on this screen.
        this.board = new SpiderGame(this.level, this.boardSize, gameCallback) {
            @Override
            public void layoutPiles(MoveMode moveMode) {
                for (int k = 0; k < this.layout.columnList.size(); k++) {
                    drawCard(k, this.layout.columnList.get(k), moveMode);
                }
            }

            @Override
            public void refreshOverlays() {
                SpiderScreen.this.bringOverlaysToFront();
            }

            @Override
            public void updateSideBar() {

            }
        };
    }

    /**
     * Places column col. In portrait mode columns are spaced by card width plus boardWidth. In
     * landscape mode they are spaced by card width plus the value from smallerGap, and the right
     * orientation shifts every column one more card width plus boardWidth.
     */
    private void drawCard(int col, CardPile cpList, MoveMode moveMode) {
        float startX;
        float startY;
        float width;
        if (SolitaireHelper.isPortrait()) {
            // With col 3 this gives GameHub.boardWidth + boardWidth + 3 * (stepX + boardWidth), so
            // each column sits one card step plus the gap to the right of the one before.
            startX = GameHub.boardWidth + this.boardWidth + col * (boardSize.stepX + this.boardWidth);
            startY = GameHub.boardBottomY;
            startY -= boardSize.stepY;
            startY -= GameHub.sizeMultiplier;
            startY -= GameHub.topPanelPadding;
            width = GameHub.boardRightX;
            width -= GameHub.sizeMultiplier * 2;
            width -= GameHub.topPanelPadding;
        } else {
            float cardHeight = smallerGap();
            // Math.min caps the landscape vertical inset at sizeMultiplier, so a large gap from
            // smallerGap widens the column spacing without also pushing the columns down.
            float cardOverlapHeight = Math.min(GameHub.sizeMultiplier, cardHeight);
            float hOffset = horizontalOffset(9);
            if (SolitaireHelper.isOrientationLeft()) {
                startX = GameHub.boardWidth + this.boardWidth + hOffset + col * (boardSize.stepX + cardHeight);
            } else {
                startX = GameHub.boardWidth + this.boardWidth + hOffset + col * (boardSize.stepX + cardHeight) + boardSize.stepX + this.boardWidth;
            }
            startY = GameHub.boardBottomY;
            startY -= boardSize.stepY;
            startY -= cardOverlapHeight;
            width = GameHub.boardRightX;
            width -= cardOverlapHeight * 2;
        }
        cpList.fanDownOverlap(startX, startY, width, boardSize.halfStepY, moveMode, 0.016F);
    }

    @Override
    public void fitBoard() {
        // Shifts the board left by half of horizontalOffset(9), the same offset drawCard adds to
        // every landscape column.
        positionHorizontalOffset(0, -horizontalOffset(9) / 2.0F);
    }

    @Override
    public void updateBoardScale(boolean isOrientationChanged) {
        // Portrait uses a 10 by 4 viewport and landscape 11 by 3; both are assigned before
        // super.updateBoardScale runs, so the base class sees the new values.
        if (SolitaireHelper.isPortrait()) {
            this.viewportWidth = 10;
            this.viewportHeight = 4;
        } else {
            this.viewportWidth = 11;
            this.viewportHeight = 3;
        }
        super.updateBoardScale(isOrientationChanged);
    }
}
