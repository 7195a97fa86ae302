/*
 * Lays out the card piles of one solitaire board on a GameScreen, and keeps a single lazily
 * created instance of it. setLevelListener installs an anonymous AbstractCardGame whose
 * layoutPiles sends every row pile to drawUpperSlots, every column pile to drawLowerSlots and the
 * mark pile to drawHeader. Each of these computes an x/y position from GameHub board metrics, the
 * inherited boardSize card steps, boardWidth and orientation-dependent offsets, then calls
 * placeAll with the same 0.03f value. updateBoardScale sets the viewport grid size for portrait or
 * landscape before the parent rescales the board.
 */
package app.game2;

import app.cards.MoveMode;
import app.core2.ActionCounter;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.SolitaireHelper;
import app.menu.GameScreen;
import ui.GameCallback;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class InventoryPanel extends GameScreen {

    /**
     * Shared instance handed out by getInstance; it stays in use until clearInstance sets it back
     * to null.
     */
    private static InventoryPanel instance;

    private InventoryPanel(SpriteBatch batch, ActionCounter level) {
        super(batch, level);
    }

    /**
     * Places row pile i in a grid four piles wide: i % 4 picks the column and i / 4 the row, so i
     * = 5 lands in column 1 of the second row. Rows go downward because y is subtracted from
     * GameHub.boardBottomY.
     */
    private void drawUpperSlots(int i, CardPile pile, MoveMode mode) {
        float x, y;

        if (SolitaireHelper.isPortrait()) {
            float scaledSpacing = smallerGap();
            float scaledHeaderShift = verticalOffset(4);
            // In portrait the column multiplier starts at 1 and the row multiplier at 3, and the
            // grid is shifted right by half of scrollX. For example, i = 0 gives column multiplier
            // 1 and row multiplier 3.
            x = GameHub.boardWidth + boardWidth + (scrollX / 2.0f) + (i % 4 + 1) * (boardSize.stepX + boardWidth);
            y = GameHub.boardBottomY - scaledHeaderShift - (i / 4 + 3) * (boardSize.stepY + scaledSpacing);
        } else {
            float scaledSpacing = smallerGap();
            float scaledHeaderShift = horizontalOffset(3);
            // In landscape the column multiplier starts at 0. The whole grid is pushed right by 3
            // card steps when the orientation is left and by 1 step otherwise.
            x = GameHub.boardWidth + boardWidth + scaledHeaderShift + (i % 4) * (boardSize.stepX + scaledSpacing)
                    + (SolitaireHelper.isOrientationLeft() ? 3 : 1) * (boardSize.stepX + boardWidth);
            // Landscape rows start at multiplier 2 and use no header offset.
            y = GameHub.boardBottomY - ((i / 4) + 2) * (boardSize.stepY + scaledSpacing);
        }
        pile.placeAll(x, y, mode, 0.03f);
    }

    /**
     * Places column pile i on a loop around a rectangle. Indices 0 to 3 run left to right along
     * the top row at column multipliers 1 to 4, and 4 and 5 go down column 5. Indices 6 to 9 run
     * right to left along the bottom row, which is row 4. Index 10 sits at column 0, row 3, and
     * every other index, including 11 and above, shares column 0, row 2.
     */
    private void drawLowerSlots(int i, CardPile pile, MoveMode mode) {
        float x, y;
        int humanize;
        float rowShift;
        float stagger;
        float tableauShift;
        float scaledSpacing;
        float scaledHeaderShift;

        // Portrait uses boardWidth as the gap, drops the loop by verticalOffset(4) plus one extra
        // row through rowShift, and staggers by half of scrollX.
        if (SolitaireHelper.isPortrait()) {
            scaledSpacing = boardWidth;
            scaledHeaderShift = verticalOffset(4);
            stagger = (scrollX / 2.0f);
            tableauShift = 0;
            humanize = 0;
            rowShift = 1;
        } else {
            // Landscape has no stagger and no vertical shift. It offsets by horizontalOffset(5),
            // and with left orientation humanize moves the loop two card steps right.
            scaledSpacing = smallerGap();
            scaledHeaderShift = 0;
            stagger = 0;
            tableauShift = horizontalOffset(5);
            humanize = SolitaireHelper.isOrientationLeft() ? 2 : 0;
            rowShift = 0;
        }

        switch (i) {
            case 0 -> {
                // On the top row stagger is added to both x and y, so in portrait these piles move
                // up and right. The bottom row, cases 6 to 9, subtracts it from y instead.
                x = GameHub.boardWidth + boardWidth + tableauShift + humanize * (boardSize.stepX + boardWidth) + (boardSize.stepX + scaledSpacing) * 1 + (stagger);
                y = GameHub.boardBottomY - scaledHeaderShift - (1 + rowShift) * (boardSize.stepY + scaledSpacing) + (stagger);
            }
            case 1 -> {
                x = GameHub.boardWidth + boardWidth + tableauShift + humanize * (boardSize.stepX + boardWidth) + (boardSize.stepX + scaledSpacing) * 2 + (stagger);
                y = GameHub.boardBottomY - scaledHeaderShift - (1 + rowShift) * (boardSize.stepY + scaledSpacing) + (stagger);
            }
            case 2 -> {
                x = GameHub.boardWidth + boardWidth + tableauShift + humanize * (boardSize.stepX + boardWidth) + (boardSize.stepX + scaledSpacing) * 3 + (stagger);
                y = GameHub.boardBottomY - scaledHeaderShift - (1 + rowShift) * (boardSize.stepY + scaledSpacing) + (stagger);
            }
            case 3 -> {
                x = GameHub.boardWidth + boardWidth + tableauShift + humanize * (boardSize.stepX + boardWidth) + (boardSize.stepX + scaledSpacing) * 4 + (stagger);
                y = GameHub.boardBottomY - scaledHeaderShift - (1 + rowShift) * (boardSize.stepY + scaledSpacing) + (stagger);
            }
            case 4 -> {
                // The right-side piles take twice the stagger in x and none in y, which widens the
                // portrait loop on that side.
                x = GameHub.boardWidth + boardWidth + tableauShift + humanize * (boardSize.stepX + boardWidth) + (boardSize.stepX + scaledSpacing) * 5 + (stagger * 2);
                y = GameHub.boardBottomY - scaledHeaderShift - (2 + rowShift) * (boardSize.stepY + scaledSpacing);
            }
            case 5 -> {
                x = GameHub.boardWidth + boardWidth + tableauShift + humanize * (boardSize.stepX + boardWidth) + (boardSize.stepX + scaledSpacing) * 5 + (stagger * 2);
                y = GameHub.boardBottomY - scaledHeaderShift - (3 + rowShift) * (boardSize.stepY + scaledSpacing);
            }
            case 6 -> {
                x = GameHub.boardWidth + boardWidth + tableauShift + humanize * (boardSize.stepX + boardWidth) + (boardSize.stepX + scaledSpacing) * 4 + (stagger);
                y = GameHub.boardBottomY - scaledHeaderShift - (4 + rowShift) * (boardSize.stepY + scaledSpacing) - (stagger);
            }
            case 7 -> {
                x = GameHub.boardWidth + boardWidth + tableauShift + humanize * (boardSize.stepX + boardWidth) + (boardSize.stepX + scaledSpacing) * 3 + (stagger);
                y = GameHub.boardBottomY - scaledHeaderShift - (4 + rowShift) * (boardSize.stepY + scaledSpacing) - (stagger);
            }
            case 8 -> {
                x = GameHub.boardWidth + boardWidth + tableauShift + humanize * (boardSize.stepX + boardWidth) + (boardSize.stepX + scaledSpacing) * 2 + (stagger);
                y = GameHub.boardBottomY - scaledHeaderShift - (4 + rowShift) * (boardSize.stepY + scaledSpacing) - (stagger);
            }
            case 9 -> {
                x = GameHub.boardWidth + boardWidth + tableauShift + humanize * (boardSize.stepX + boardWidth) + (boardSize.stepX + scaledSpacing) * 1 + (stagger);
                y = GameHub.boardBottomY - scaledHeaderShift - (4 + rowShift) * (boardSize.stepY + scaledSpacing) - (stagger);
            }
            case 10 -> {
                x = GameHub.boardWidth + boardWidth + tableauShift + humanize * (boardSize.stepX + boardWidth);
                y = GameHub.boardBottomY - scaledHeaderShift - (3 + rowShift) * (boardSize.stepY + scaledSpacing);
            }
            // The default branch also catches negative indices, so every pile outside 0 to 10 ends
            // up stacked at the same spot.
            default -> {
                x = GameHub.boardWidth + boardWidth + tableauShift + humanize * (boardSize.stepX + boardWidth);
                y = GameHub.boardBottomY - scaledHeaderShift - (2 + rowShift) * (boardSize.stepY + scaledSpacing);
            }
        }

        // Every slot receives the mode given to layoutPiles and the fixed 0.03f value.
        pile.placeAll(x, y, mode, 0.03f);
    }

    /**
     * After this call, the next getInstance builds a fresh panel from the arguments it receives.
     */
    public static void clearInstance() {
        instance = null;
    }

    /**
     * The batch and level arguments are used only when a new instance is created; while an
     * instance exists they are ignored.
     */
    public static InventoryPanel getInstance(SpriteBatch batch, ActionCounter level) {
        if (instance == null) {
            instance = new InventoryPanel(batch, level);
        }
        return instance;
    }

    /**
     * Puts the mark pile at the left edge when the orientation is left, otherwise at
     * GameHub.boardHeight minus boardWidth minus one card step. Its y is one card step plus
     * boardHeight below boardBottomY. It always uses MoveMode.mmPut, whatever mode layoutPiles
     * received.
     */
    private void drawHeader(CardPile pile) {
        pile.placeAll(SolitaireHelper.isOrientationLeft() ? GameHub.boardWidth + boardWidth : GameHub.boardHeight - boardWidth - boardSize.stepX,
                GameHub.boardBottomY - boardSize.stepY - boardHeight, MoveMode.mmPut, 0.03f);
    }

    @Override
    public void fitBoard() {
        positionHorizontal(6);
    }

    @Override
    public void updateBoardScale(boolean animate) {
        // Portrait sets a 6 by 5 grid and scrollX = 2 * sizeMultiplier, while landscape sets 8 by
        // 4 and leaves scrollX at its previous value. These assignments come before the super call
        // so that it runs with the new values.
        if (SolitaireHelper.isPortrait()) {
            viewportWidth = 1 + 5;
            viewportHeight = 4 + 1;
            scrollX = 2 * GameHub.sizeMultiplier;
        } else {
            viewportWidth = 2 + 6;
            viewportHeight = 3 + 1;
        }
        super.updateBoardScale(animate);
    }

    @Override
    protected void setLevelListener(GameCallback listener) {
        this.board = new AbstractCardGame(this.level, this.boardSize, listener) {
            @Override
            public void onTurnEnd() {
                // The size check keeps cardAt(0) from running on an empty mark pile. When the pile
                // has a card, its first card is removed from the stage root at the end of each
                // turn.
                if (layout.markList.size() > 0) stage.getRoot().removeActor(layout.markList.cardAt(0));
            }

            @Override
            public void refreshOverlays() {
                bringOverlaysToFront();
            }

            @Override
            public void onBoardChanged() {
            }

            @Override
            public void layoutPiles(MoveMode mode) {
                {
                    // Rows are placed first, then columns, then the mark pile. The loop index is
                    // the slot position passed to each draw method.
                    for (var i = 0; i < layout.rowList.size(); i++) {
                        drawUpperSlots(i, layout.rowList.get(i), mode);
                    }
                    for (var i = 0; i < layout.columnList.size(); i++) {
                        drawLowerSlots(i, layout.columnList.get(i), mode);
                    }
                    drawHeader(layout.markList);
                }
            }
        };
    }
}
