/*
 * Builds a single shared game screen whose board lays out card piles on a fixed grid.
 * setLevelListener replaces the board with an anonymous CardGame whose layoutPiles passes each
 * pile in layout.columnList to drawSlot by index, then places layout.tileList with drawHeader.
 * Positions come from GameHub's static board metrics plus the inherited boardSize, boardWidth and
 * boardHeight, so those must be current when layoutPiles runs. updateBoardScale picks viewport
 * dimensions by orientation before the superclass applies them. Portrait uses three columns and
 * landscape four, and any index past 16 lands at the origin.
 */
package app.ui.slots;

import app.cards.MoveMode;

import app.core2.CardPile;
import app.core2.ActionCounter;
import app.core2.GameHub;
import app.core2.SolitaireHelper;

import app.menu.GameScreen;

import ui.GameCallback;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class ItemSlotPanel extends GameScreen {
    /**
     * Created lazily by getInstance and cleared by reset, so at most one panel exists between
     * resets.
     */
    private static ItemSlotPanel instance;

    /**
     * Private so that getInstance is the only way to build a panel.
     */
    private ItemSlotPanel(SpriteBatch atlas, ActionCounter counter) { super(atlas, counter); }

    /**
     * Drops the cached panel so the next getInstance call builds a new one from its own arguments.
     */
    public static void reset() { instance = null; }
    /**
     * The arguments matter only when no instance is cached; otherwise the existing panel is
     * returned and the passed atlas and counter are ignored.
     */
    public static ItemSlotPanel getInstance(SpriteBatch atlas, ActionCounter counter) {
        if (instance == null) {
            instance = new ItemSlotPanel(atlas, counter);
        }
        return instance;
    }

    @Override
    protected void setLevelListener(GameCallback callback) {
        // level and boardSize are inherited fields read at the moment the board is built.
        board = new CardGame(level, boardSize, callback) {
            @Override public void refreshOverlays() {
                bringOverlaysToFront();
            }

            // Board changes trigger no extra work on this screen.
            @Override public void onBoardChanged() {
            }

            // Columns are placed before the header, and the list position i is what selects each
            // pile's grid cell in drawSlot.
            @Override public void layoutPiles(MoveMode move) {
                for (int i = 0; i < layout.columnList.size(); i++) {
                    drawSlot(i, layout.columnList.get(i), move);
                }
                drawHeader(layout.tileList, move);
            }
        };
    }

    @Override
    public void updateBoardScale(boolean forFoundationSize) {
        // Portrait also shifts scrollX by 2 * sizeMultiplier, while landscape leaves scrollX as it
        // was.
        if (SolitaireHelper.isPortrait()) {
            viewportWidth = 6;
            viewportHeight = 6;
            scrollX = 2 * GameHub.sizeMultiplier;
        } else {
            viewportWidth = 10;
            viewportHeight = 4;
        }
        // Runs last so the superclass scales with the viewport size chosen above.
        super.updateBoardScale(forFoundationSize);
    }

    /**
     * The header x is the same in both orientations, and only its y depends on orientation; piles
     * are placed with a 0.03f factor, larger than the 0.016f used for slots.
     */
    private void drawHeader(CardPile slot, MoveMode mode) {
        float headerX;
        float headerY;

        if (SolitaireHelper.isPortrait()) {
            // With boardLeftX = 30 and stepX = 10 the header sits at GameHub.boardWidth + 10.
            headerX = GameHub.boardWidth + (GameHub.boardLeftX - boardSize.stepX) / 2f;
            // Shares row three's y with slots 6 and 7, the one portrait row that has no
            // middle-column slot.
            headerY = GameHub.boardBottomY - boardSize.stepY * 3 - boardHeight * 3;

        } else {
            headerX = GameHub.boardWidth + (GameHub.boardLeftX - boardSize.stepX) / 2f;
            // With boardRightX = 30 and stepY = 10 this gives boardTopY + 10.
            headerY = GameHub.boardTopY + (GameHub.boardRightX - boardSize.stepY) / 2f;
        }

        slot.placeAll(headerX, headerY, mode, 0.03f);
    }

    /**
     * Maps a column index to a fixed grid cell and fans the pile to the right by an
     * orientation-specific overlap.
     */
    private void drawSlot(int i, CardPile slot, MoveMode mode) {
        float slotX;
        float slotY;
        float overlap;

        if (SolitaireHelper.isPortrait()) {
            // Fan offset is half of one column pitch; stepX = 10 and boardWidth = 2 give 6.
            overlap = (boardSize.stepX + boardWidth) / 2f;

            // Portrait grid has three columns (left, middle, right) and rows one to six, each row
            // k at boardBottomY - k * (stepY + boardHeight); stepY = 10, boardHeight = 1, k = 2 gives
            // boardBottomY - 22.
            if (i == 0) {
                // Left column x, shared by indices 0, 3, 6, 8, 11 and 14.
                slotX = GameHub.boardWidth + boardWidth;
                // Rows do not follow index order: 0 to 2 are row two, 3 to 5 row one, 6 and 7 row
                // three, then 8 to 10, 11 to 13 and 14 to 16 are rows four to six.
                slotY = GameHub.boardBottomY - boardSize.stepY * 2 - boardHeight * 2;
            } else if (i == 1) {
                // Middle column; with boardLeftX = 40, stepX = 10 and boardWidth = 2 this is
                // GameHub.boardWidth + 9.
                slotX = GameHub.boardWidth + GameHub.boardLeftX / 2f - boardSize.stepX - boardWidth / 2f;
                slotY = GameHub.boardBottomY - boardSize.stepY * 2 - boardHeight * 2;
            } else if (i == 2) {
                // Right column; with stepX = 10, boardWidth = 2 and overlap = 6 this is boardHeight
                // - 24.
                slotX = GameHub.boardHeight - boardWidth - boardSize.stepX - 2 * overlap;
                slotY = GameHub.boardBottomY - boardSize.stepY * 2 - boardHeight * 2;

            } else if (i == 3) {
                slotX = GameHub.boardWidth + boardWidth;
                // Row one, the row closest to boardBottomY.
                slotY = GameHub.boardBottomY - boardSize.stepY -boardHeight * 1;
            } else if (i == 4) {
                slotX = GameHub.boardWidth + GameHub.boardLeftX / 2f - boardSize.stepX - boardWidth / 2f;
                slotY = GameHub.boardBottomY - boardSize.stepY -boardHeight;
            } else if (i == 5) {
                slotX = GameHub.boardHeight - boardWidth - boardSize.stepX - 2 * overlap;
                slotY = GameHub.boardBottomY - boardSize.stepY -boardHeight;

            } else if (i == 6) {
                // Row three holds only a left and a right slot, so index 7 goes straight to the
                // right column.
                slotX = GameHub.boardWidth + boardWidth;
                slotY = GameHub.boardBottomY - boardSize.stepY * 3 - boardHeight * 3;
            } else if (i == 7) {
                slotX = GameHub.boardHeight - boardWidth - boardSize.stepX - 2 * overlap;
                slotY = GameHub.boardBottomY - boardSize.stepY * 3 - boardHeight * 3;

            } else if (i == 8) {
                slotX = GameHub.boardWidth + boardWidth;
                slotY = GameHub.boardBottomY - boardSize.stepY * 4 - boardHeight * 4;
            } else if (i == 9) {
                slotX = GameHub.boardWidth + GameHub.boardLeftX / 2f - boardSize.stepX - boardWidth / 2f;
                slotY = GameHub.boardBottomY - boardSize.stepY * 4 - boardHeight * 4;
            } else if (i == 10) {
                slotX = GameHub.boardHeight - boardWidth - boardSize.stepX - 2 * overlap;
                slotY = GameHub.boardBottomY - boardSize.stepY * 4 - boardHeight * 4;

            } else if (i == 11) {
                slotX = GameHub.boardWidth + boardWidth;
                slotY = GameHub.boardBottomY - boardSize.stepY * 5 - boardHeight * 5;
            } else if (i == 12) {
                slotX = GameHub.boardWidth + GameHub.boardLeftX / 2f - boardSize.stepX - boardWidth / 2f;
                slotY = GameHub.boardBottomY - boardSize.stepY * 5 - boardHeight * 5;
            } else if (i == 13) {
                slotX = GameHub.boardHeight - boardWidth - boardSize.stepX - 2 * overlap;
                slotY = GameHub.boardBottomY - boardSize.stepY * 5 - boardHeight * 5;

            } else if (i == 14) {
                slotX = GameHub.boardWidth + boardWidth;
                slotY = GameHub.boardBottomY - boardSize.stepY * 6 - boardHeight * 6;
            } else if (i == 15) {
                slotX = GameHub.boardWidth + GameHub.boardLeftX / 2f - boardSize.stepX - boardWidth / 2f;
                slotY = GameHub.boardBottomY - boardSize.stepY * 6 - boardHeight * 6;
            } else if (i == 16) {
                slotX = GameHub.boardHeight - boardWidth - boardSize.stepX - 2 * overlap;
                slotY = GameHub.boardBottomY - boardSize.stepY * 6 - boardHeight * 6;

            } else {
                // Any index past 16 falls back to the origin.
                slotX = 0.0f;
                slotY = 0.0f;
            }
        } else {
            // Landscape overlap uses sizeMultiplier rather than boardWidth; stepX = 10 and
            // sizeMultiplier = 2 give 4, narrower than gap.
            overlap = (boardSize.stepX - GameHub.sizeMultiplier) / 2f;
            // Half a column pitch, used to space the four landscape columns; stepX = 10 and
            // boardWidth = 2 give 6.
            float gap = (boardSize.stepX + boardWidth) / 2f;

            if (i == 0) {
                // Landscape left column uses only half of boardWidth as its margin.
                slotX = GameHub.boardWidth + boardWidth / 2f;
                // Landscape row order: 0 to 3 are row two, 4 to 7 row three, 8 to 11 row one, and
                // 12 to 16 row four.
                slotY = GameHub.boardBottomY - boardSize.stepY * 2 - boardHeight * 2;
            } else if (i == 1) {
                // Second column from the left; with stepX = 10, boardWidth = 2 and gap = 6 this is
                // GameHub.boardWidth + 24.
                slotX = GameHub.boardWidth + boardWidth / 2f + boardSize.stepX + 2 * gap + boardWidth / 2f;
                slotY = GameHub.boardBottomY - boardSize.stepY * 2 - boardHeight * 2;
            } else if (i == 2) {
                // Rightmost column; with the same numbers this is boardHeight - 23.
                slotX = GameHub.boardHeight - boardWidth / 2f - boardSize.stepX - 2 * gap;
                slotY = GameHub.boardBottomY - boardSize.stepY * 2 - boardHeight * 2;

            } else if (i == 3) {
                // Second column from the right; with stepX = 10, boardWidth = 2 and gap = 6 this is
                // boardHeight - 46.
                slotX = GameHub.boardHeight - boardWidth / 2f - boardSize.stepX * 2 - 4 * gap - boardWidth / 2f;
                slotY = GameHub.boardBottomY - boardSize.stepY * 2 - boardHeight * 2;
            } else if (i == 4) {
                slotX = GameHub.boardWidth + boardWidth / 2f;
                slotY = GameHub.boardBottomY - boardSize.stepY * 3 - boardHeight * 3;
            } else if (i == 5) {
                slotX = GameHub.boardWidth + boardWidth / 2f + boardSize.stepX + 2 * gap + boardWidth / 2f;
                slotY = GameHub.boardBottomY - boardSize.stepY * 3 - boardHeight * 3;
            } else if (i == 6) {
                slotX = GameHub.boardHeight - boardWidth / 2f - boardSize.stepX - 2 * gap;
                slotY = GameHub.boardBottomY - boardSize.stepY * 3 - boardHeight * 3;

            } else if (i == 7) {
                slotX = GameHub.boardHeight - boardWidth / 2f - boardSize.stepX * 2 - 4 * gap - boardWidth / 2f;
                slotY = GameHub.boardBottomY - boardSize.stepY * 3 - boardHeight * 3;
            } else if (i == 8) {
                slotX = GameHub.boardWidth + boardWidth / 2f;
                slotY = GameHub.boardBottomY - boardSize.stepY - boardHeight * 1;
            } else if (i == 9) {
                slotX = GameHub.boardWidth + boardWidth / 2f + boardSize.stepX + 2 * gap + boardWidth / 2f;
                slotY = GameHub.boardBottomY - boardSize.stepY - boardHeight * 1;
            } else if (i == 10) {
                slotX = GameHub.boardHeight - boardWidth / 2f - boardSize.stepX - 2 * gap;
                slotY = GameHub.boardBottomY - boardSize.stepY - boardHeight * 1;

            } else if (i == 11) {
                slotX = GameHub.boardHeight - boardWidth / 2f - boardSize.stepX * 2 - 4 * gap - boardWidth / 2f;
                slotY = GameHub.boardBottomY - boardSize.stepY - boardHeight * 1;
            } else if (i == 12) {
                slotX = GameHub.boardWidth + boardWidth / 2f;
                slotY = GameHub.boardBottomY - boardSize.stepY * 4 - boardHeight * 4;
            } else if (i == 13) {
                slotX = GameHub.boardWidth + boardWidth / 2f + boardSize.stepX + 2 * gap + boardWidth / 2f;
                slotY = GameHub.boardBottomY - boardSize.stepY * 4 - boardHeight * 4;
            } else if (i == 14) {
                // Index 14 reuses the portrait middle-column formula, which gives row four a fifth
                // x position between the other four.
                slotX = GameHub.boardWidth + GameHub.boardLeftX / 2f - boardSize.stepX - boardWidth / 2f;
                slotY = GameHub.boardBottomY - boardSize.stepY * 4 - boardHeight * 4;
            } else if (i == 15) {
                slotX = GameHub.boardHeight - boardWidth / 2f - boardSize.stepX - 2 * gap;
                slotY = GameHub.boardBottomY - boardSize.stepY * 4 - boardHeight * 4;
            } else if (i == 16) {
                slotX = GameHub.boardHeight - boardWidth / 2f - boardSize.stepX * 2 - 4 * gap - boardWidth / 2f;
                slotY = GameHub.boardBottomY - boardSize.stepY * 4 - boardHeight * 4;

            } else {
                // As in portrait, indices past 16 go to the origin.
                slotX = 0.0f;
                slotY = 0.0f;
            }
        }

        // The overlap chosen for the orientation sets the spacing between fanned cards, with a
        // 0.016f factor against the header's 0.03f.
        slot.fanRight(slotX, slotY, overlap, mode, 0.016f);
    }
}
