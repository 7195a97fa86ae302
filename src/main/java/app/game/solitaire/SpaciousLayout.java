/*
 * Draws the SolitaireScreen board with wide spacing: four foundations, nine fanned tableau columns
 * and gridCells fanned to the right as the stock, with separate positions for portrait, landscape
 * and, for foundations and stock, left-oriented landscape. setLevelListener installs an anonymous
 * SolitaireScreen whose layoutPiles calls the private draw methods, and one shared instance is
 * kept until clearInstance.
 */
package app.game.solitaire;

import app.cards.MoveMode;
import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;
import app.menu.GameScreen;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import ui.GameCallback;

/**
 * Alternate solitaire layout that allocates extra gutters between piles for clearer tap targets
 * while still supporting both orientations.
 */
public class SpaciousLayout extends GameScreen {
    /**
     * Shared instance handed out by getInstance; reset only through clearInstance.
     */
    private static SpaciousLayout instance;

    private SpaciousLayout(SpriteBatch batch, ActionCounter level) {
        super(batch, level);
    }

    /**
     * Column x is the same in both orientations: column c starts c × (boardWidth + stepX) right of
     * column 0. Only the fan height differs: portrait leaves out two stepY and 4 × sizeMultiplier,
     * landscape one stepY and 3 × sizeMultiplier.
     */
    private void drawTableauColumn(int column, CardPile pile, MoveMode mode) {
        float fanStartX;
        float fanStartY;
        float fanHeight;
        int heightReduction;
        if (SolitaireHelper.isPortrait()) {
            fanStartX = GameHub.boardWidth + boardWidth
                + column * (boardWidth + boardSize.stepX);
            fanStartY = GameHub.boardBottomY - boardSize.stepY * 2 - GameHub.sizeMultiplier * 2;
            fanHeight = GameHub.boardRightX - boardSize.stepY * 2;
            heightReduction = GameHub.sizeMultiplier * 4;
        } else {
            fanStartX = GameHub.boardWidth + boardWidth
                + column * (boardWidth + boardSize.stepX);
            fanStartY = GameHub.boardBottomY - boardSize.stepY * 2 - GameHub.sizeMultiplier * 2;
            fanHeight = GameHub.boardRightX - boardSize.stepY;
            heightReduction = GameHub.sizeMultiplier * 3;
        }
        pile.fanDownOverlap(
            fanStartX,
            fanStartY,
            fanHeight - heightReduction,
            boardSize.halfStepY,
            mode,
            0.016f
        );
    }

    public static void clearInstance() {
        instance = null;
    }

    /**
     * Returns the singleton layout instance,
     * lazily creating it during the first draw cycle for a level.
     */
    public static SpaciousLayout getInstance(SpriteBatch batch, ActionCounter level) {
        // The arguments are used only on first creation; later calls return the existing instance
        // with its original batch and level.
        if (instance == null) instance = new SpaciousLayout(batch, level);
        return instance;
    }

    /**
     * Places a foundation pile, mirrored for left orientation.
     */
    private void drawFoundationPile(int index, CardPile pile, MoveMode mode) {
        float startX;
        if (SolitaireHelper.isPortrait()) {
            // Portrait uses the tableau column grid at slot index + 5, so foundation 0 lines up
            // with column 5.
            startX = GameHub.boardWidth + boardWidth
                + (index + 5) * (boardSize.stepX + boardWidth);
        } else {
            if (SolitaireHelper.isOrientationLeft()) {
                // Measured from boardHeight: foundation 3 sits one stepX inside the right edge
                // less a card width, foundation 0 four stepX further left.
                startX = GameHub.boardHeight - boardWidth - boardSize.stepX * (4 - index);
            } else {
                startX = GameHub.boardWidth + boardWidth + index * boardSize.stepX;
            }
        }
        pile.placeAll(
            startX,
            GameHub.boardBottomY - boardSize.stepY - GameHub.sizeMultiplier,
            mode,
            0.03f
        );
    }

    /**
     * Fans the stock pile, keeping the step below one card width.
     */
    private void drawStock(CardPile stock, MoveMode mode) {
        float startX;
        float stockY;
        float tightFactor;
        if (SolitaireHelper.isPortrait()) {
            startX = GameHub.boardWidth + boardWidth;
            stockY = GameHub.boardTopY + GameHub.sizeMultiplier;
            // Divides the free width among stock.size() - 1 gaps so the fan spans the space left
            // beside the other piles.
            tightFactor = (GameHub.boardLeftX - boardWidth * 2 - boardSize.stepX) / (stock.size() - 1);
        } else {

            if (SolitaireHelper.isOrientationLeft()) {
                startX = GameHub.boardWidth + boardWidth;
            } else {
                startX = GameHub.boardWidth + boardWidth * 3 + boardSize.stepX * 4;
                startX += GameHub.topPanelOffset;
            }

            stockY = GameHub.boardBottomY - boardSize.stepY - GameHub.sizeMultiplier;
            tightFactor = Math.min((GameHub.boardLeftX - boardWidth * 4 - GameHub.topPanelOffset - boardSize.stepX * 5) / (stock.size() - 1), boardSize.stepX * 2 / 3f);
        }
        // In every orientation the step is capped at stepX - sizeMultiplier; landscape is already
        // limited to two thirds of stepX above.
        if (tightFactor > boardSize.stepX - GameHub.sizeMultiplier)
            tightFactor = boardSize.stepX - GameHub.sizeMultiplier;
        stock.fanRight(
            startX,
            stockY,
            tightFactor,
            mode,
            0.016f
        );
    }

    /**
     * Positions the board panel using the horizontal space left over by the piles.
     */
    @Override
    public void fitBoard() {
        // Half of the width left after six card widths and nine stepX, used as a side margin;
        // baseSpace adds four stepX before positionPanel gets it.
        float baseSpaceLeft = (GameHub.boardLeftX
            - boardWidth * 2 - boardSize.stepX * 4
            - boardSize.stepX * 5
            - boardWidth * 4) / 2f;

        float baseSpace = boardSize.stepX * 4 + baseSpaceLeft;

        int offset = 0;
        positionPanel(offset, baseSpace);
    }

    @Override
    public void updateBoardScale(boolean keepViewport) {
        if (SolitaireHelper.isPortrait()) {
            // Viewport sizes are assigned before the super call, which gets keepViewport
            // unchanged.
            viewportWidth = 9;
            viewportHeight = 5;
        } else {
            viewportWidth = 9;
            viewportHeight = 4;
        }
        super.updateBoardScale(keepViewport);
    }

    /**
     * Binds solitaire callbacks so this layout can modify rendering while reusing engine logic.
     */
    @Override
    protected void setLevelListener(GameCallback gameListener) {
        // Overlays come to the front on refresh, the side bar is never updated, and layoutPiles
        // draws foundations, then tableau columns, then gridCells as the stock.
        board = new SolitaireScreen(level, boardSize, gameListener) {
            @Override
            public void refreshOverlays() {
                bringOverlaysToFront();
            }

            @Override
            public void updateSideBar() {
            }

            @Override
            public void layoutPiles(MoveMode mode) {
                int foundationCount = layout.rowList.size();
                for (int i = 0; i < foundationCount; i++) {
                    drawFoundationPile(i, layout.rowList.get(i), mode);
                }
                int tableauCount = layout.columnList.size();
                for (int i = 0; i < tableauCount; i++) {
                    drawTableauColumn(i, layout.columnList.get(i), mode);
                }
                drawStock(layout.gridCells, mode);
            }
        };
    }
}
