package app.ui.game;

import app.cards.MoveMode;
import app.core2.ActionCounter;
import app.core2.Card;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;
import app.menu.GameScreen;
import com.badlogic.gdx.graphics.g2d.i_2;
import ui.GameCallback;

/**
 * Single shared screen. It is reached through getInstance and cleared through resetInstance.
 */
public class GameBoardView extends GameScreen {
    private static GameBoardView instance;

    /**
     * @see #getInstance(i_2, ActionCounter)
     */
    private GameBoardView(i_2 batch, ActionCounter counter) {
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
    public static GameBoardView getInstance(i_2 batch, ActionCounter counter) {
        if (instance == null) {
            instance = new GameBoardView(batch, counter);
        }
        return instance;
    }

    /**
     * Lays out the grid three cards per row in two board slots. Column 1 sits at slot 4 and column
     * 2 at slot 5. Column 0 is centred between them, half a slot (stepX/2 + boardWidth/2) right of
     * slot 4. Null entries are skipped.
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
            // Row gap is a tenth of the height left after three card rows and two steps, capped at
            // half a step. Example: boardRightX 100, cardRowY 20, stepY 10 gives (100 - 60 - 20) /
            // 10 = 2, which is under the cap of 5, so 2 is used.
            vGap = (GameHub.boardRightX - 3 * cardRowY - spacing.stepY * 2) / 10f;
            if (vGap > spacing.stepY / 2f) {
                vGap = spacing.stepY / 2f;
            }
            for (int i = 0; i < cardGrid.length; i++) {
                // Each row drops by 2 * vGap. Columns 1 and 2 sit a further vGap lower than column
                // 0, so the three cards form a staggered pattern.
                int row = i / ROW_COUNT;
                int col = i % ROW_COUNT;
                if (col == 0) {
                    // Portrait positions also subtract topPanelPadding. The landscape branch below
                    // omits it.
                    startX = GameHub.boardLeftX + boardWidth + (spacing.stepX + boardWidth) * 4 + (spacing.stepX / 2f) + (boardWidth / 2f);
                    startY = GameHub.boardBottomY - row * (vGap * 2) - cardRowY * 2 - (spacing.stepY * 2);
                    startY -= GameHub.topPanelPadding;
                } else if (col == 1) {
                    startX = GameHub.boardLeftX + boardWidth + (spacing.stepX + boardWidth) * 4;
                    startY = GameHub.boardBottomY - row * (vGap * 2) - cardRowY * 2 - vGap - (spacing.stepY * 2);
                    startY -= GameHub.topPanelPadding;
                } else {
                    startX = GameHub.boardLeftX + boardWidth + (spacing.stepX + boardWidth) * 5;
                    startY = GameHub.boardBottomY - row * (vGap * 2) - cardRowY * 2 - vGap - (spacing.stepY * 2);
                    startY -= GameHub.topPanelPadding;
                }
                Card card = cardGrid[i];
                if (card != null) card.moveWithMode(startX, startY, moveMode, 0.016f);
            }
        } else {
            // In landscape the row height is limited by pushHistory(), so cards never use more
            // than that value even when sizeMultiplier is larger.
            cardRowY = Math.min(GameHub.sizeMultiplier, pushHistory());
            vGap = (GameHub.boardRightX - 3 * cardRowY - spacing.stepY * 2) / 10f;
            if (vGap > spacing.stepY / 2f) {
                vGap = spacing.stepY / 2f;
            }
            for (int i = 0; i < cardGrid.length; i++) {
                int row = i / ROW_COUNT;
                int col = i % ROW_COUNT;
                if (col == 0) {
                    startX = GameHub.boardLeftX + boardWidth + (spacing.stepX + boardWidth) * 4 + (spacing.stepX / 2f) + (boardWidth / 2f);
                    startY = GameHub.boardBottomY - row * (vGap * 2) - cardRowY * 2;
                    startY -= spacing.stepY * 2;
                } else if (col == 1) {
                    startX = GameHub.boardLeftX + boardWidth + (spacing.stepX + boardWidth) * 4;
                    startY = GameHub.boardBottomY - row * (vGap * 2) - cardRowY * 2 - vGap;
                    startY -= spacing.stepY * 2;
                } else {
                    startX = GameHub.boardLeftX + boardWidth + (spacing.stepX + boardWidth) * 5;
                    startY = GameHub.boardBottomY - row * (vGap * 2) - cardRowY * 2 - vGap;
                    startY -= spacing.stepY * 2;
                }
                Card card = cardGrid[i];
                if (card != null) card.moveWithMode(startX, startY, moveMode, 0.016f);
            }
        }
    }


    /**
     * Pile index 0 goes one slot right of the left anchor (index + 1 slots), so piles fill slots
     * 1, 2, 3 and so on in one row.
     */
    private void layoutReserve(int index, CardPile pile, MoveMode moveMode) {
        float startX;
        float startY;

        if (SolitaireHelper.isPortrait()) {
            startX = GameHub.boardLeftX + boardWidth + (index + 1) * (spacing.stepX + boardWidth);
            startY = GameHub.boardBottomY - (spacing.stepY + GameHub.sizeMultiplier);
            startY -= GameHub.topPanelPadding;
        } else {
            float shift = Math.min(GameHub.sizeMultiplier, pushHistory());
            startX = (index + 1) * (spacing.stepX + boardWidth) + (GameHub.boardLeftX + boardWidth);
            startY = GameHub.boardBottomY - (spacing.stepY + shift);
        }
        pile.placeAll(startX, startY, moveMode, 0.1f);
    }

    /**
     * The stock sits at the left anchor for left orientation. Otherwise it sits one card width
     * plus one step in from boardHeight. showSideBar uses the same position.
     */
    private void layoutStock(CardPile pile, MoveMode moveMode) {
        float startX;
        float startY;

        if (SolitaireHelper.isPortrait()) {
            if (SolitaireHelper.isOrientationLeft()) {
                startX = GameHub.boardLeftX + boardWidth;
            } else {
                startX = GameHub.boardHeight - boardWidth - spacing.stepX;
            }
            startY = GameHub.boardTopY + GameHub.sizeMultiplier;
        } else {
            float shift = Math.min(GameHub.sizeMultiplier, pushHistory());
            if (SolitaireHelper.isOrientationLeft()) {
                startX = GameHub.boardLeftX + boardWidth;
            } else {
                startX = GameHub.boardHeight - boardWidth - spacing.stepX;
            }
            startY = shift + GameHub.boardTopY;
        }
        pile.placeAll(startX, startY, moveMode, 0.1f);
    }

    /**
     * Piles 0 to 3 take slots 0 to 3. Piles from 4 on skip two slots (index + 2), leaving slots 4
     * and 5 for the grid laid out by layoutTableau.
     */
    private void layoutFoundation(int index, CardPile pile, MoveMode moveMode) {
        float startX;
        float startY;
        float endX;

        if (SolitaireHelper.isPortrait()) {
            float shift = GameHub.sizeMultiplier;
            if (index < 4) {
                startX = GameHub.boardLeftX + boardWidth + index * (spacing.stepX + boardWidth);
            } else {
                startX = GameHub.boardLeftX + boardWidth + (index + 2) * (spacing.stepX + boardWidth);
            }
            startY = GameHub.boardBottomY - (spacing.stepY + shift) * 2f;
            startY -= GameHub.topPanelPadding;
            // endX is the limit for the downward fan. The default is boardRightX minus one (stepY
            // + shift) and two card heights. Portrait also subtracts the panel padding.
            endX = GameHub.boardRightX - (spacing.stepY + shift) - GameHub.topPanelPadding;

            endX -= shift * 2;
            // Some piles end one further (stepY + shift) earlier. With left orientation these are
            // the first three piles; otherwise they are piles above index 4.
            if (SolitaireHelper.isOrientationLeft()) {
                if (index < 3) {
                    endX = GameHub.boardRightX - (spacing.stepY + shift) * 2f - GameHub.topPanelPadding;
                    endX -= shift * 2;
                }
            } else {
                if (index > 4) {
                    endX = GameHub.boardRightX - (spacing.stepY + shift) * 2f - GameHub.topPanelPadding;
                    endX -= shift * 2;
                }
            }
        } else {
            float shift = Math.min(GameHub.sizeMultiplier, pushHistory());
            if (index < 4) {
                startX = GameHub.boardLeftX + boardWidth + index * (spacing.stepX + boardWidth);
            } else {
                startX = GameHub.boardLeftX + boardWidth + (index + 2) * (spacing.stepX + boardWidth);
            }
            startY = GameHub.boardBottomY - (spacing.stepY + shift) * 2f;
            endX = GameHub.boardRightX - spacing.stepY - shift * 3;
            if (SolitaireHelper.isOrientationLeft()) {
                if (index < 3) {
                    endX = GameHub.boardRightX - (spacing.stepY + shift) * 2f - shift * 2f;
                }
            } else {
                if (index > 4) {
                    endX = GameHub.boardRightX - (spacing.stepY + shift) * 2f - shift * 2f;
                }
            }
        }
        // Both orientations fan the pile down from startY toward endX, using overlap
        // spacing.halfStepY.
        pile.fanDownOverlap(startX, startY, endX, spacing.halfStepY, moveMode, 0.016f);
    }

    /**
     * The waste sits one slot inward from the stock: to its right for left orientation, and to its
     * left (two widths and two steps from boardHeight) otherwise.
     */
    private void layoutWaste(CardPile pile, MoveMode moveMode) {
        float startX;
        float startY;

        if (SolitaireHelper.isPortrait()) {
            if (SolitaireHelper.isOrientationLeft()) {
                startX = GameHub.boardLeftX + boardWidth + (spacing.stepX + boardWidth);
            } else {
                startX = GameHub.boardHeight - (boardWidth + boardWidth + spacing.stepX * 2);
            }
            startY = GameHub.boardTopY + GameHub.sizeMultiplier;
        } else {
            float shift = Math.min(GameHub.sizeMultiplier, pushHistory());
            if (SolitaireHelper.isOrientationLeft()) {
                startX = GameHub.boardLeftX + boardWidth + (spacing.stepX + boardWidth);
            } else {
                startX = GameHub.boardHeight - (boardWidth + boardWidth + spacing.stepX * 2);
            }
            startY = shift + GameHub.boardTopY;
        }
        pile.placeAll(startX, startY, moveMode, 0.1f);
    }

    @Override
    public void fitBoard() {
        positionHorizontal(0);
    }

    @Override
    protected void showSideBar() {
        if (SolitaireHelper.isPortrait()) {
            if (SolitaireHelper.isOrientationLeft()) {
                barX = GameHub.boardLeftX + boardWidth;
            } else {
                barX = GameHub.boardHeight - boardWidth - spacing.stepX;
            }
            barY = GameHub.boardTopY + GameHub.sizeMultiplier;
        } else {
            float shift = Math.min(GameHub.sizeMultiplier, pushHistory());
            if (SolitaireHelper.isOrientationLeft()) {
                barX = GameHub.boardLeftX + boardWidth;
            } else {
                barX = GameHub.boardHeight - boardWidth - spacing.stepX;
            }
            barY = GameHub.boardTopY + shift;
        }
        super.showSideBar();
    }

    @Override
    public void updateBoardScale(boolean showLabel) {
        // Viewport is 10 by 5 units in portrait and 10 by 4 in landscape. It must be set before
        // the base call rescales the board.
        if (SolitaireHelper.isPortrait()) {
            viewportWidth = 10;
            viewportHeight = 5;
        } else {
            viewportWidth = 10;
            viewportHeight = 4;
        }
        super.updateBoardScale(showLabel);
    }

    @Override
    protected void setLevelListener(GameCallback callback) {
        board = new SolitaireGame(level, spacing, callback) {

            @Override
            public void onLayoutChanged() {
                bringOverlaysToFront();
            }

            @Override
            public void onStockChanged() {
                setSideBarVisible(true);
                setSideBarText((levelData.gridCells.size() - 1) + "/" + recycleCount);
            }

            @Override
            public void layoutAll(MoveMode moveMode) {
                for (int i = 0; i < levelData.rowList.size(); i++) {
                    layoutReserve(i, levelData.rowList.get(i), moveMode);
                }
                for (int i = 0; i < levelData.columnList.size(); i++) {
                    layoutFoundation(i, levelData.columnList.get(i), moveMode);
                }
                layoutTableau(levelData.stateArray, moveMode);
                layoutStock(levelData.gridCells, moveMode);
                layoutWaste(levelData.cellList, moveMode);
            }
        };
    }
}
