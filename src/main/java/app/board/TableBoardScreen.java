/*
 * Lays out a card table for a singleton game screen, building the board as an anonymous SpiderGame
 * subclass whose layoutPiles places each pile group through the private place methods. Every
 * placer takes its coordinates from GameHub measurements, the screen's card width and height, and
 * the boardSize steps, and branches first on portrait versus landscape. In landscape, left
 * orientation shifts the tableau, reserve and stock columns right by one card width plus one
 * horizontal step.
 */
package app.board;

import app.cards.MoveMode;
import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;
import app.menu.GameScreen;
import ui.GameCallback;

public class TableBoardScreen extends GameScreen {
    /**
     * Holds the one shared screen: getInstance creates it on first use, and resetInstance clears
     * it so the next call builds a new one.
     */
    private static TableBoardScreen instance;

    private TableBoardScreen(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, ActionCounter counter) {
        super(batch, counter);
    }

    public static void resetInstance() {
        instance = null;
    }

    /**
     * The batch and counter matter only when no instance exists; once a screen is built, later
     * arguments are ignored.
     */
    public static TableBoardScreen getInstance(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, ActionCounter counter) {
        if (instance == null) {
            instance = new TableBoardScreen(batch, counter);
        }
        return instance;
    }

    @Override
    public void fitBoard() {
        // Shifts by minus half of horizontalOffset(7), the same value the landscape placers add to
        // every column as hOffset.
        positionHorizontalOffset(8, -horizontalOffset(7) / 2f);
    }

    @Override
    public void updateBoardScale(boolean animated) {
        // Sizes are assigned before the base rescale is called: 8 by 6 in portrait, 9 by 4
        // otherwise.
        if (SolitaireHelper.isPortrait()) {
            viewportWidth = 8;
            viewportHeight = 6;
        } else {
            viewportWidth = 9;
            viewportHeight = 4;
        }
        super.updateBoardScale(animated);
    }

    @Override
    protected void setLevelListener(GameCallback callback) {
        board = new SpiderGame(level, boardSize, callback) {
            @Override
            public void refreshOverlays() {
                bringOverlaysToFront();
            }

            @Override
            public void onBoardReady() {

            }

            // The marker at markList position 0 is set from recycleCount on every call. In libGDX,
            // adding an actor that already has a parent first removes it, so re-adding it moves it
            // to the end of the root and draws it last.
            @Override
            public void recordMove() {
                // the marker card is hidden once the stock has been recycled eight times
                if (recycleCount == 8)
                    stage.getRoot().removeActor(layout.markList.cardAt(0));
                else
                    stage.addActor(layout.markList.cardAt(0));
            }

            @Override
            public void layoutPiles(MoveMode mode) {
                // Reserve piles are placed first, then tableau, stock, the waste row and the
                // foundation hint; the reserve and hint placers always use mmPut and ignore the
                // mode passed in.
                int index;
                for (index = 0; index < layout.rowSlots.size(); index++) {
                    placeReservePile(index, layout.rowSlots.get(index));
                }
                for (index = 0; index < layout.rowList.size(); index++) {
                    placeTableauPile(index, layout.rowList.get(index), mode);
                }
                for (index = 0; index < layout.columnList.size(); index++) {
                    placeStockPile(index, layout.columnList.get(index), mode);
                }
                placeWasteRow(layout.markList, mode);
                placeFoundationHint(layout.gridCells);
            }
        };
    }

    /**
     * The tableau is fanned downward with a fixed gap of stepY/13 in portrait and stepY/26 in
     * landscape, so for the same card count a landscape fan is half as tall.
     */
    private void placeTableauPile(int index, CardPile pile, MoveMode mode) {
        float x;
        float y;
        float spacing;

        if (SolitaireHelper.isPortrait()) {
            // Portrait columns step by one card width plus stepX; with boardWidth 10 and stepX 2,
            // index 3 lands 36 units right of index 0.
            x = GameHub.boardWidth + boardWidth + index * (boardWidth + boardSize.stepX);
            y = (GameHub.boardBottomY - ((GameHub.sizeMultiplier + boardSize.stepY) * 2) - GameHub.topPanelPadding);
            spacing = boardSize.stepY;
            pile.fanDownFixed(x, y, spacing / 13f, mode, 0.05f);
        } else {
            // Landscape columns are spaced by smallerGap() plus stepX instead of a card width,
            // after an hOffset lead-in.
            float horizontalOffset = smallerGap();
            float hOffset = horizontalOffset(7);
            if (SolitaireHelper.isOrientationLeft()) {
                x = GameHub.boardWidth + boardWidth + hOffset + index * (horizontalOffset + boardSize.stepX) + boardSize.stepX + boardWidth;
            } else {
                x = GameHub.boardWidth + boardWidth + hOffset + index * (horizontalOffset + boardSize.stepX);
            }
            y = (GameHub.boardBottomY - ((boardSize.stepY + boardHeight) * 2f));
            spacing = boardSize.stepY;
            pile.fanDownFixed(x, y, spacing / 26f, mode, 0.05f);
        }
    }

    /**
     * Placed at negative coordinates, two steps left of and below the origin, always with mmPut.
     */
    private void placeFoundationHint(CardPile pile) {
        pile.placeAll(-boardSize.stepX * 2, -boardSize.stepY * 2, MoveMode.mmPut, 0.05f);
    }

    /**
     * Uses the same column x positions as the tableau in each orientation; y is lowered by
     * topPanelPadding in portrait and by one card height in landscape.
     */
    private void placeReservePile(int index, CardPile pile) {
        float x;
        float y;
        float yOffset;

        if (SolitaireHelper.isPortrait()) {
            x = GameHub.boardWidth + boardWidth + index * (boardWidth + boardSize.stepX);
            y = GameHub.boardBottomY - boardSize.stepY - GameHub.sizeMultiplier;
            yOffset = GameHub.topPanelPadding;
        } else {
            float horizontalOffset = smallerGap();
            float hOffset = horizontalOffset(7);
            if (SolitaireHelper.isOrientationLeft()) {
                x = GameHub.boardWidth + boardWidth + hOffset + index * (horizontalOffset + boardSize.stepX) + boardWidth + boardSize.stepX;
            } else {
                x = GameHub.boardWidth + boardWidth + hOffset + index * (horizontalOffset + boardSize.stepX);
            }
            y = GameHub.boardBottomY - boardSize.stepY;
            yOffset = boardHeight;
        }
        pile.placeAll(x, y - yOffset, MoveMode.mmPut, 0.05f);
    }

    private void placeStockPile(int index, CardPile pile, MoveMode mode) {
        float x;
        float y;
        float fanStep;
        if (SolitaireHelper.isPortrait()) {
            x = GameHub.boardWidth  + boardWidth + index * (boardWidth  + boardSize.stepX);
            y = (GameHub.boardBottomY - ((boardSize.stepY + GameHub.sizeMultiplier) * 4) - GameHub.topPanelPadding);
            // Up to 13 cards the gap is fixed at stepY/13, so 13 cards span stepY; larger piles
            // share stepY, e.g. stepY 26 with 20 cards gives 1.3 per card. The cast keeps the
            // division in floating point.
            if (pile.size() <= 13) {
                fanStep = boardSize.stepY / 13f;
            } else {
                fanStep = (float) boardSize.stepY / pile.size();
            }
            pile.fanDownFixed(x, y, fanStep, mode, 0.05f);
        } else {
            float horizontalOffset = smallerGap();
            float hOffset = horizontalOffset(7);
            if (SolitaireHelper.isOrientationLeft()) {
                x = GameHub.boardWidth + boardWidth + hOffset + index * (horizontalOffset + boardSize.stepX) + boardWidth + boardSize.stepX;
            } else {
                x = GameHub.boardWidth + boardWidth + hOffset + index * (horizontalOffset + boardSize.stepX);
            }
            y = (GameHub.boardBottomY - ((boardSize.stepY + boardHeight) * 3.5f));
            // Landscape halves both cases, so the per-card gap times the pile size is stepY/2 from
            // 13 cards upward; with stepY 26 and 13 cards each gap is 1.
            if (pile.size() <= 13) {
                fanStep = boardSize.stepY / 26f;
            } else {
                fanStep = (boardSize.stepY / 2f) / pile.size();
            }
            pile.fanDownFixed(x, y, fanStep, mode, 0.05f);
        }
    }

    /**
     * Left orientation puts the row at the left margin; otherwise x is measured back from
     * GameHub.boardHeight, with one extra card width subtracted in portrait.
     */
    private void placeWasteRow(CardPile pile, MoveMode mode) {
        float x;
        float y;

        if (SolitaireHelper.isPortrait()) {
            if (SolitaireHelper.isOrientationLeft()) {
                x = GameHub.boardWidth + boardWidth;
            } else {
                x = GameHub.boardHeight - boardWidth - boardSize.stepX - boardWidth;
            }
            y = GameHub.boardTopY + GameHub.sizeMultiplier;
        } else {
            if (SolitaireHelper.isOrientationLeft()) {
                x = GameHub.boardWidth + boardWidth;
            } else {
                x = GameHub.boardHeight - boardWidth - boardSize.stepX;
            }
            y = GameHub.boardTopY + boardHeight + (GameHub.boardRightX - scrollY - boardSize.stepY) / 2f;
        }
        pile.placeAll(x, y, mode, 0.05f);
    }
}
