/*
 * Lays out the screen for this solitaire board. It keeps one shared screen instance, sets the
 * viewport by orientation, and creates the board as an anonymous SolitaireBoard that supplies side
 * bar and pile placement. layoutPiles places the eight foundations, twelve columns and stock in
 * that order. Each position is computed from GameHub's board measures and the card step sizes,
 * with separate formulas for portrait and landscape and for left or right orientation. The side
 * bar sits at the stock's position and shows the stock count.
 */
package game.solitaire4;

import app.cards.MoveMode;

import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;
import app.menu.GameScreen;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import ui.GameCallback;

public class SolitaireView extends GameScreen {

    /**
     * One screen is shared; getInstance creates it on first use and ignores later arguments until
     * reset clears it.
     */
    private static SolitaireView instance = null;

    public static void reset() {
        instance = null;
    }

    public static SolitaireView getInstance(SpriteBatch batch, ActionCounter screenListener) {
        if (instance == null) {
            instance = new SolitaireView(batch, screenListener);
        }
        return instance;
    }

    private SolitaireView(SpriteBatch batch, ActionCounter listener) {
        super(batch, listener);
        pendingRefresh = true;
    }

    /**
     * Panel 1 is set to half the top panel offset plus half of horizontalOffset(6), the same value
     * in both orientations.
     */
    @Override
    public void fitBoard() {
        if (SolitaireHelper.isOrientationLeft()) {
            float stepX = horizontalOffset(6);

            positionPanel(1, GameHub.topPanelOffset / 2f + stepX / 2f);
        } else {
            float stepX = horizontalOffset(6);

            positionPanel(1, GameHub.topPanelOffset / 2f + stepX / 2f);
        }
    }

    /**
     * Places the side bar at the coordinates placeStockPile uses, so the count from updateSideBar
     * sits on the stock. barX and barY must be set before the base class shows the bar.
     */
    @Override
    protected void showSideBar() {
        float paddingH = smallerGap();

        if (SolitaireHelper.isPortrait()) {
            if (SolitaireHelper.isOrientationLeft()) {
                barX = boardWidth + GameHub.boardWidth + (boardWidth + boardSize.stepX) * 7;
            } else {
                barX = GameHub.boardWidth + boardWidth;
            }

            barY = GameHub.boardBottomY - (paddingH + boardSize.stepY) * 2;
        } else {
            if (SolitaireHelper.isOrientationLeft()) {
                barX = boardWidth + GameHub.boardWidth + (boardWidth + boardSize.stepX) * 8 + GameHub.topPanelOffset;
            } else {
                barX = GameHub.boardWidth + boardWidth;
            }

            barY = GameHub.boardBottomY - paddingH - boardSize.stepY;
        }

        super.showSideBar();
    }

    /**
     * Portrait uses an 8 by 7 viewport and landscape a 9 by 4 viewport scrolled by the top panel
     * offset. These values must be set before the base class computes the scale.
     */
    @Override
    public void updateBoardScale(boolean isClosing) {
        if (SolitaireHelper.isPortrait()) {
            viewportWidth = 8;
            viewportHeight = 7;
        } else {
            viewportWidth = 9;
            viewportHeight = 4;

            scrollX = GameHub.topPanelOffset;
        }

        super.updateBoardScale(isClosing);
    }

    @Override
    protected void setLevelListener(GameCallback listener) {
        board = new SolitaireBoard(level, boardSize, listener) {
            @Override
            public void refreshOverlays() {
                bringOverlaysToFront();
            }

            @Override
            public void updateSideBar() {
                // The bar hides once the stock is empty and otherwise shows the cards left, e.g.
                // 92 - 5 * 12 = 32 after five full deals.
                setSideBarVisible(layout.gridCells.size() != 0);
                setSideBarText(String.valueOf(layout.gridCells.size()));
            }

            @Override
            public void layoutPiles(MoveMode moveMode) {
                for (int i = 0; i < layout.rowList.size(); i++) {
                    placeFoundationPile(i, layout.rowList.get(i), moveMode);
                }

                for (int i = 0; i < layout.columnList.size(); i++) {
                    placeTableauPile(i, layout.columnList.get(i), moveMode);
                }

                placeStockPile(layout.gridCells, moveMode);
            }
        };
    }

    /**
     * Portrait puts the stock two rows down, at the left edge or seven card widths further right
     * for left orientation. Landscape puts it one row down, at the left or eight card widths plus
     * the top panel offset to the right.
     */
    private void placeStockPile(CardPile pile, MoveMode moveMode) {
        float paddingH = smallerGap();

        float x;
        float y;

        if (SolitaireHelper.isPortrait()) {
            x = boardWidth + GameHub.boardWidth;

            if (SolitaireHelper.isOrientationLeft()) {
                x = x + (boardWidth + boardSize.stepX) * 7;
            }

            y = GameHub.boardBottomY - (paddingH + boardSize.stepY) * 2;
        } else {
            if (SolitaireHelper.isOrientationLeft()) {
                x = GameHub.boardWidth + boardWidth + (boardWidth + boardSize.stepX) * 8 + GameHub.topPanelOffset;
            } else {
                x = GameHub.boardWidth + boardWidth;
            }

            y = GameHub.boardBottomY - paddingH - boardSize.stepY;
        }

        pile.placeAll(x, y, moveMode, 0.05f);
    }

    /**
     * Places the twelve columns as two rows of six: index % 6 picks the slot and index / 6 the
     * row, so index 7 is slot 1 of the second row. Rows are offset by half the available height,
     * and the same half height is passed to fanDownOverlap.
     */
    private void placeTableauPile(int index, CardPile pile, MoveMode moveMode) {
        float paddingH = smallerGap();

        if (SolitaireHelper.isPortrait()) {
            float x;

            if (SolitaireHelper.isOrientationLeft()) {
                x = GameHub.boardWidth + boardWidth + (index % 6) * (paddingH + boardSize.stepX) + ((boardWidth + boardSize.stepX) * 0.5f);
            } else {
                x = GameHub.boardWidth + boardWidth + (index % 6) * (paddingH + boardSize.stepX) + ((boardWidth + boardSize.stepX) * 1.5f);
            }

            float y = GameHub.boardBottomY - (paddingH + boardSize.stepY) * 2 - (index / 6) * ((GameHub.boardRightX - paddingH - boardSize.stepY - paddingH) / 2f);

            pile.fanDownOverlap(x, y, (GameHub.boardRightX - paddingH - boardSize.stepY - paddingH) / 2f, boardSize.halfStepY, moveMode, 0.03f);
        } else {
            float x;

            if (SolitaireHelper.isOrientationLeft()) {
                x = GameHub.boardWidth + boardWidth + (index % 6) * (paddingH + boardSize.stepX) + ((boardWidth + boardSize.stepX) * 2) + horizontalOffset(6);
            } else {
                x = GameHub.boardWidth + boardWidth + (index % 6) * (paddingH + boardSize.stepX) + ((boardWidth + boardSize.stepX) * 1) + horizontalOffset(6) + GameHub.topPanelOffset;
            }

            float y = GameHub.boardBottomY - paddingH - boardSize.stepY - (index / 6) * ((GameHub.screenHeight - paddingH) / 2f);

            pile.fanDownOverlap(x, y, (GameHub.screenHeight - paddingH) / 2f, boardSize.halfStepY, moveMode, 0.03f);
        }
    }

    /**
     * Portrait lines the eight foundations in one row. Landscape stacks them as two columns of
     * four: index / 4 picks the column and index % 4 + 1 the steps down, so index 5 is column 1,
     * two steps down. Left orientation counts columns from the left edge, right orientation from
     * boardHeight leftward.
     */
    private void placeFoundationPile(int index, CardPile pile, MoveMode moveMode) {
        float paddingH = smallerGap();

        float x;
        float y;

        if (SolitaireHelper.isPortrait()) {
            x = GameHub.boardWidth + boardWidth + index * (boardWidth + boardSize.stepX);
            y = GameHub.boardBottomY - boardSize.stepY - paddingH;
        } else {
            if (SolitaireHelper.isOrientationLeft()) {
                x = boardWidth + GameHub.boardWidth + (index / 4) * (paddingH + boardSize.stepX);
            } else {
                x = GameHub.boardHeight - boardWidth - ((index / 4) + 1) * (paddingH + boardSize.stepX);
            }
            y = GameHub.boardBottomY - (paddingH + boardSize.stepY) * (index % 4 + 1);
        }

        pile.placeAll(x, y, moveMode, 0.05f);
    }
}
