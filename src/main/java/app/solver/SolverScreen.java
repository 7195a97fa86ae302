/*
 * Lays out the board of the SolitaireSolver built in setLevelListener: each layoutPiles call
 * places foundations, columns, stock and waste in that order from GameHub metrics, the card size
 * fields and the orientation. stockY() is the shared row value for stock, waste and side bar, so
 * changing it moves all three together. updateBoardScale chooses the slot grid before the base
 * scaling runs, and fitBoard passes half of the horizontalOffset(6) shift that layoutColumn adds
 * in landscape.
 */
package app.solver;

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
 * Singleton screen for SolitaireSolver: seven columns (columnList), four foundations (rowList),
 * the stock (gridCells) and the waste (cellList). The piles sit where the sibling screen of the
 * same pile set puts them (app.solitaire13.SlotRowActor): in portrait the foundations on the
 * right of the top row, the columns below them, stock and waste along the bottom edge; in
 * landscape the foundations stacked down one side and the stock and waste on the other.
 */
public class SolverScreen extends GameScreen {

    /**
     * The one shared screen; null until getInstance first runs and again after resetInstance.
     */
    private static SolverScreen instance;

    private SolverScreen(SpriteBatch batch, ActionCounter counter) {
        super(batch, counter);
        // The side bar shows the stock count.
        pendingRefresh = true;
    }

    /**
     * The batch and counter are used only when the instance is built; resetInstance clears it.
     */
    public static SolverScreen getInstance(SpriteBatch batch, ActionCounter counter) {
        if (instance == null) {
            instance = new SolverScreen(batch, counter);
        }
        return instance;
    }

    public static void resetInstance() {
        // The next getInstance call then builds a fresh screen from the arguments it is given.
        instance = null;
    }

    private void layoutFoundation(int index, CardPile pile, MoveMode mode) {
        float x;
        float y;
        // Portrait puts foundation index in slot index + 3, so index 0 is in slot 3 and index 3 in
        // slot 6, above the last four columns.
        if (SolitaireHelper.isPortrait()) {
            // Columns 3 to 6 of the top row.
            x = GameHub.boardWidth + boardWidth + (index + 3) * (boardSize.stepX + boardWidth);
            y = GameHub.boardBottomY - boardSize.stepY - GameHub.sizeMultiplier;
        } else {
            // In landscape the foundations stack one card height plus stepY apart: index 0 is one
            // card and one gap from boardBottomY, and index 3 three such steps further.
            y = GameHub.boardBottomY - boardHeight - boardSize.stepY - index * (boardSize.stepY + boardHeight);
            // Foundations take the side opposite the stock: the far slot when oriented left and
            // slot 0 otherwise, while layoutStock does the reverse.
            if (SolitaireHelper.isOrientationLeft()) {
                x = GameHub.boardHeight - boardWidth - boardSize.stepX;
            } else {
                x = GameHub.boardWidth + boardWidth;
            }
        }
        pile.placeAll(x, y, mode, 0.05F);
    }

    /**
     * Places the stock; showSideBar uses the same coordinates so the count sits on it.
     */
    private void layoutStock(CardPile pile, MoveMode mode) {
        float x;
        // Stock x depends only on orientation; portrait and landscape differ only through
        // stockY().
        if (SolitaireHelper.isOrientationLeft()) {
            x = GameHub.boardWidth + boardWidth;
        } else {
            x = GameHub.boardHeight - boardWidth - boardSize.stepX;
        }
        pile.placeAll(x, stockY(), mode, 0.05F);
    }

    private float stockY() {
        if (SolitaireHelper.isPortrait()) {
            return GameHub.boardTopY + GameHub.sizeMultiplier;
        }
        // Landscape caps the margin at smallerGap(), so on a tight board the stock row moves in by
        // the gap rather than a full sizeMultiplier.
        return GameHub.boardTopY + Math.min(GameHub.sizeMultiplier, smallerGap());
    }

    private void layoutColumn(int index, CardPile pile, MoveMode mode) {
        float x;
        float y;
        float maxHeight;
        if (SolitaireHelper.isPortrait()) {
            x = GameHub.boardWidth + boardWidth + index * (boardSize.stepX + boardWidth);
            y = GameHub.boardBottomY - 2 * boardSize.stepY - 2 * GameHub.sizeMultiplier;
            // The three columns above the stock and waste stop one card higher.
            boolean aboveStock = SolitaireHelper.isOrientationLeft() ? index <= 2 : index >= 4;
            // With left orientation the stock and waste are in slots 0 and 1, so columns 0 to 2
            // count as above them; right orientation mirrors this to columns 4 to 6. Their limit
            // is a further stepY + sizeMultiplier shorter.
            maxHeight = aboveStock
                    ? GameHub.boardRightX - 2 * boardSize.stepY - 3 * GameHub.sizeMultiplier
                    : GameHub.boardRightX - boardSize.stepY - 2 * GameHub.sizeMultiplier;
        } else {
            // Landscape shifts the columns by horizontalOffset(6) plus one slot and spaces them
            // stepX + smallerGap() apart; margin is sizeMultiplier capped at that gap.
            float gap = smallerGap();
            float margin = Math.min(GameHub.sizeMultiplier, gap);
            // One slot is left on each side: the foundations take one, the stock the other.
            x = GameHub.boardWidth + boardWidth + horizontalOffset(6) + index * (boardSize.stepX + gap) + (boardWidth + boardSize.stepX);
            y = GameHub.boardBottomY - boardSize.stepY - margin;
            // The two columns above the waste stop one card higher.
            boolean aboveWaste = SolitaireHelper.isOrientationLeft() ? index <= 1 : index >= 5;
            // Columns 0 and 1 (left) or 5 and 6 (right) lose a further stepY + margin from their
            // fan limit.
            maxHeight = aboveWaste
                    ? GameHub.boardRightX - boardSize.stepY - 3 * margin
                    : GameHub.boardRightX - 2 * margin;
        }
        pile.fanDownOverlap(x, y, maxHeight, boardSize.halfStepY, mode, 0.05F);
    }

    /**
     * The waste sits one slot in from the stock; its top two cards fan out toward the board.
     */
    private void layoutWaste(CardPile pile, MoveMode mode) {
        float y = stockY();
        // Cards are placed one by one instead of through placeAll so the top two can get their own
        // x.
        for (int i = 0; i < pile.size(); i++) {
            Card card = pile.cardAt(i);
            if (card == null) {
                continue;
            }
            float x;
            float shift = 0;
            // Worked example with stepX 16: the top card moves 12 from the base x and the one
            // below it 6, the rest stay on the base x. A one-card waste gives its only card the
            // full 12.
            if (i == pile.size() - 1) {
                shift = 3 * boardSize.stepX / 4f;
            } else if (i == pile.size() - 2) {
                shift = 3 * boardSize.stepX / 8f;
            }
            if (SolitaireHelper.isOrientationLeft()) {
                x = GameHub.boardWidth + boardWidth + (boardWidth + boardSize.stepX) + shift;
            } else {
                // The shift is subtracted here because the stock is on the right, so the fan still
                // points away from it.
                x = GameHub.boardHeight - boardWidth - boardSize.stepX - (boardWidth + boardSize.stepX) - shift;
            }
            card.moveWithMode(x, y, mode, 0.05F);
        }
    }

    @Override
    public void fitBoard() {
        // Passes half of horizontalOffset(6), the shift layoutColumn adds to every landscape
        // column.
        positionHorizontalOffset(1, horizontalOffset(6) / 2f);
    }

    @Override
    protected void showSideBar() {
        if (SolitaireHelper.isOrientationLeft()) {
            barX = GameHub.boardWidth + boardWidth;
        } else {
            barX = GameHub.boardHeight - boardWidth - boardSize.stepX;
        }
        // Same x as layoutStock and y from stockY(), assigned before the base call so the count is
        // drawn on the stock.
        barY = stockY();
        super.showSideBar();
    }

    @Override
    public void updateBoardScale(boolean animate) {
        // 7 by 3 slots in portrait; landscape adds the foundation slot and the stock slot.
        if (SolitaireHelper.isPortrait()) {
            viewportWidth = 7;
            viewportHeight = 3;
        } else {
            viewportWidth = 9;
            viewportHeight = 4;
        }
        super.updateBoardScale(animate);
    }

    @Override
    protected void setLevelListener(GameCallback listener) {
        // An anonymous SolitaireSolver whose hooks call back into this screen's layout methods and
        // side bar.
        board = new SolitaireSolver(level, boardSize, listener) {
            @Override
            public void refreshOverlays() {
                bringOverlaysToFront();
            }

            @Override
            public void updateSideBar() {
                // Always shown; with only the slot left in gridCells the text is "0/-", and with
                // 25 entries it is "24/-".
                setSideBarVisible(true);
                // The stock holds an empty slot under its cards, so one is taken off.
                setSideBarText((layout.gridCells.size() - 1) + "/-");
            }

            @Override
            public void layoutPiles(MoveMode mode) {
                // The loop indexes become slot positions in layoutFoundation and layoutColumn, so
                // list order is on-screen order.
                for (int i = 0; i < layout.rowList.size(); i++) {
                    layoutFoundation(i, layout.rowList.get(i), mode);
                }
                for (int i = 0; i < layout.columnList.size(); i++) {
                    layoutColumn(i, layout.columnList.get(i), mode);
                }
                layoutStock(layout.gridCells, mode);
                layoutWaste(layout.cellList, mode);
            }
        };
    }
}
