/*
 * Computes screen positions for every pile group of a card board, with separate formulas for
 * portrait and for left- or right-oriented landscape. The screen is a lazily built singleton:
 * getInstance creates it once, and clearInstance drops it so the next call builds a fresh one.
 * setLevelListener builds the board as an anonymous scene whose layoutPiles calls one draw helper
 * per pile group. Each helper derives an x,y anchor from GameHub metrics plus this screen's
 * boardWidth, boardHeight and boardSize steps, then moves cards with the given move mode and a
 * 0.016f argument.
 */
package app.layout;

import app.cards.MoveMode;
import app.core2.ActionCounter;
import app.core2.Card;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;
import app.menu.GameScreen;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import ui.GameCallback;

public class TableauLayoutScreen extends GameScreen {

    /**
     * Null until the first getInstance call and again after clearInstance.
     */
    private static TableauLayoutScreen instance;

    private TableauLayoutScreen(SpriteBatch sr, ActionCounter counter) {
        super(sr, counter);
        // Starts every new screen with the inherited pendingRefresh flag set.
        pendingRefresh = true;
    }

    public static void clearInstance() {
        instance = null;
    }

    /**
     * The arguments only matter when a new screen is built; while an instance exists, sr and
     * counter are ignored and the cached screen is returned.
     */
    public static TableauLayoutScreen getInstance(SpriteBatch sr, ActionCounter counter) {
        if (instance == null) {
            instance = new TableauLayoutScreen(sr, counter);
        }
        return instance;
    }

    private void drawTopRow(CardPile cards, MoveMode moveMode) {
        float x, y;
        float emptySpace;

        if (SolitaireHelper.isPortrait()) {
            // Centres one card step horizontally, e.g. screenWidth 1080 and stepX 100 give x = 540
            // - 50 = 490.
            x = GameHub.screenWidth.intValue() / 2f - boardSize.stepX / 2f;
            y = GameHub.boardBottomY - boardSize.stepY - boardHeight;
        } else {
            emptySpace = smallerGap();
            if (SolitaireHelper.isOrientationLeft()) {
                x = (emptySpace / 2f) + (GameHub.boardWidth + boardWidth + horizontalOffset(3) + boardSize.stepX + emptySpace
                        + boardSize.stepX / 2f);
                y = GameHub.boardBottomY - boardSize.stepY - boardHeight;
            } else {
                // Right orientation adds two extra slot widths, (stepX + boardWidth) * 2, to the
                // left-orientation formula, shifting the row past the side column and discard
                // pile.
                x = (emptySpace / 2f) + ((GameHub.boardWidth + boardWidth) + horizontalOffset(3) + boardSize.stepX + emptySpace
                        + (boardSize.stepX + boardWidth) * 2
                        + boardSize.stepX / 2f);
                y = GameHub.boardBottomY - boardSize.stepY - boardHeight;
            }

        }

        // placeAll receives a single anchor for the whole pile, so the top row is placed as one
        // stack.
        cards.placeAll(x, y, moveMode, 0.016f);
    }

    private void drawSideColumn(CardPile slots, MoveMode moveMode) {
        float x, y;
        if (SolitaireHelper.isPortrait()) {
            // Sits left of centre by half a boardWidth plus one step; drawDiscardPile mirrors this
            // at centre + boardWidth / 2, so the two flank the centre.
            x = GameHub.screenWidth.intValue() / 2f - boardWidth / 2f - boardSize.stepX;
            y = GameHub.boardTopY + boardHeight;
        } else {
            if (SolitaireHelper.isOrientationLeft()) {
                x = GameHub.boardHeight - boardWidth - boardSize.stepX;
            } else {
                x = GameHub.boardWidth + boardWidth;
            }
            y = GameHub.screenHeight.intValue() / 2f - boardSize.stepY / 2f;
        }

        slots.placeAll(x, y, moveMode, 0.016f);
    }

    private void drawStockStacks(int i, CardPile piles, MoveMode moveMode) {
        float x, y;
        if (SolitaireHelper.isPortrait()) {
            // Slot i is offset by i full slot widths, e.g. i = 2 adds 2 * (stepX + boardWidth) to
            // the base x.
            x = (GameHub.boardWidth + boardWidth) + i * (boardSize.stepX + boardWidth);
            y = GameHub.boardTopY + boardHeight * 2 + boardSize.stepY;
        } else {
            float emptySpace = smallerGap();
            if (SolitaireHelper.isOrientationLeft()) {

                x = GameHub.boardWidth + boardWidth + horizontalOffset(3) + i * (boardSize.stepX + emptySpace);
                y = GameHub.boardTopY + boardHeight;

            } else {
                x = (GameHub.boardWidth + boardWidth)
                        + horizontalOffset(3)
                        + i * (boardSize.stepX + emptySpace)
                        + (boardSize.stepX + boardWidth) * 2;
                y = GameHub.boardTopY + boardHeight;
            }

        }

        piles.placeAll(x, y, moveMode, 0.016f);
    }

    private void drawTableauColumn(int j, CardPile cards, MoveMode moveMode) {
        float x, y, vy;
        if (SolitaireHelper.isPortrait()) {
            // Uses j + 1 so column 0 already sits one slot right of the base x used by the stock
            // stacks.
            x = (GameHub.boardWidth + boardWidth) + (j + 1) * (boardSize.stepX + boardWidth);
            y = GameHub.boardBottomY - boardSize.stepY * 2 - boardHeight * 2;
            // Portrait fan step; with sizeMultiplier 15 this is 60 / 15 = 4, while landscape uses
            // 15 / 5 = 3.
            vy = (4f * GameHub.sizeMultiplier) / 15f;

            for (int i = 0; i < cards.size(); i++) {
                Card card = cards.cardAt(i);

                // Null entries are skipped and do not lower y for the following card.
                if (card != null) {
                    card.moveWithMode(x, y, moveMode, 0.016f);
                    // Only the gap below the second-to-last card is the large sizeMultiplier * 6
                    // drop, so the last card stands apart; a one-card pile never reaches it.
                    if (i == cards.size() - 2) {
                        y -= (float) GameHub.sizeMultiplier * 6; // lower before showing
                    } else {
                        y -= vy; // keep lower when face down
                    }

                }
            }
        } else  {
            float emptySpace = smallerGap();
            if (SolitaireHelper.isOrientationLeft()) {

                x = (GameHub.boardWidth + boardWidth) + horizontalOffset(3) + (j + 1) * (boardSize.stepX + emptySpace);

            } else {
                x = (GameHub.boardWidth + boardWidth)
                        + horizontalOffset(3)
                        + (j + 1) * (boardSize.stepX + emptySpace) + (boardSize.stepX + boardWidth) * 2;
            }
            y = GameHub.boardBottomY - boardSize.stepY * 2 - boardHeight * 2;
            vy = (float) GameHub.sizeMultiplier / 5f;

            for (int i = 0; i < cards.size(); i++) {
                Card card = cards.cardAt(i);

                if (card != null) {
                    card.moveWithMode(x, y, moveMode, 0.016f);
                    if (i == cards.size() - 2) {
                        y -= (float) GameHub.sizeMultiplier * 6; // lower before showing
                    } else {
                        y -= vy; // keep lower when face down
                    }

                }
            }
        }
    }

    private void drawDiscardPile(CardPile cards, MoveMode moveMode) {
        float x, y;

        if (SolitaireHelper.isPortrait()) {
            x = GameHub.screenWidth.intValue() / 2f + boardWidth / 2f;
            y = GameHub.boardTopY + boardHeight;
        } else {

            if (SolitaireHelper.isOrientationLeft()) {
                x = GameHub.boardHeight - (boardWidth * 2) - boardSize.stepX * 2;
            } else {
                x = GameHub.boardWidth + boardWidth * 2 + boardSize.stepX;
            }
            y = GameHub.screenHeight.intValue() / 2f - boardSize.stepY / 2f;
        }

        cards.placeAll(x, y, moveMode, 0.016f);
    }

    @Override
    protected void showSideBar() {

        // Must match drawSideColumn's anchor so the bar lines up with the side-column pile.
        if (SolitaireHelper.isPortrait()) {
            barX = GameHub.screenWidth.intValue() / 2f - boardWidth / 2f - boardSize.stepX;
            barY = GameHub.boardTopY + boardHeight;
        } else {
            if (SolitaireHelper.isOrientationLeft()) {
                barX = GameHub.boardHeight - boardWidth - boardSize.stepX;
            } else {
                barX = GameHub.boardWidth + boardWidth;
            }
            barY = GameHub.screenHeight.intValue() / 2f - boardSize.stepY / 2f;
        }


        // Called after barX and barY are set so the parent uses the new position.
        super.showSideBar();
    }

    @Override
    public void updateBoardScale(boolean animated) {
        if (SolitaireHelper.isPortrait()) {
            viewportWidth = 4;
            viewportHeight = 4;
            // Portrait scrollY is sizeMultiplier * 10, landscape sizeMultiplier * 9; set before
            // super.updateBoardScale so the rescale uses them.
            scrollY = GameHub.sizeMultiplier * 4 + GameHub.sizeMultiplier * 6;
        } else {
            viewportWidth = 6;
            viewportHeight = 3;
            scrollY = GameHub.sizeMultiplier * 3 + GameHub.sizeMultiplier * 6;
            // Only landscape assigns scrollX; portrait keeps whatever value was there before.
            scrollX = 14f;

        }

        super.updateBoardScale(animated);
    }

    @Override
    protected void setLevelListener(GameCallback listener) {
        board = new AbstractSpiderScene(level, boardSize, listener) {


            @Override
            public void refreshOverlays() {
                bringOverlaysToFront();
            }

            @Override
            public void updateSideBar() {

                // The bar shows only when gridCells has cards and displays their count, e.g. 5
                // cards gives "5".
                setSideBarVisible(layout.gridCells.size() != 0);
                setSideBarText(String.valueOf(layout.gridCells.size()));
            }




            @Override
            public void layoutPiles(MoveMode moveMode) {
                // Each helper places its pile on its own; this loop order only fixes which group
                // moves first.
                for (int i = 0; i < layout.columnList.size(); i++) {
                    drawTableauColumn(i, layout.columnList.get(i), moveMode);
                }

                for (int i = 0; i < layout.rowSlots.size(); i++) {
                    drawStockStacks(i, layout.rowSlots.get(i), moveMode);
                }

                drawTopRow(layout.tileList, moveMode);
                drawDiscardPile(layout.cellList, moveMode);
                drawSideColumn(layout.gridCells, moveMode);
            }
        };
    }
}
