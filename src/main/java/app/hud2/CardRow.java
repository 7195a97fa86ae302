/*
 * Lays out a card game board on a fixed grid of slots and keeps one shared screen object.
 * getInstance builds that object once and reset drops it. setLevelListener installs an anonymous
 * board whose layoutPiles hook places the card array with layoutCards, then the tileList pile with
 * layoutSideColumn, then the gridCells pile with layoutSingle. Every layout branches on portrait
 * versus landscape and on left versus right orientation, and reads its sizes from GameHub statics
 * and inherited fields. updateBoardScale sets the grid size, and in landscape scrollX, before the
 * base scaling runs, and layoutCards in portrait overwrites the shared boardHeight.
 */
package app.hud2;

import app.cards.MoveMode;

import app.core2.CardPile;
import app.core2.Card;
import app.core2.GameHub;
import app.core2.SolitaireHelper;
import app.core2.ActionCounter;

import app.menu.GameScreen;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import ui.GameCallback;

/**
 * Singleton game screen that places its cards on a fixed grid of slots.
 */
public class CardRow extends GameScreen {
    /**
     * The one shared screen. getInstance creates it lazily and reset sets it back to null. Because
     * it is static, it outlives any single caller.
     */
    private static CardRow instance;

    /**
     * Private, so screens can only come from getInstance. The batch and counter go unchanged to
     * the base screen, and then the inherited pendingRefresh flag is raised on the new object.
     */
    private CardRow(SpriteBatch batch, ActionCounter counter) {
        super(batch, counter);
        pendingRefresh = true;
    }

    /**
     * Places the side column at the same horizontal spot as the stock in layoutSingle, but one
     * step higher: two pitches below the top instead of three. In portrait it shares the
     * stock's height and is moved stepX + boardWidth further in from the stock, towards the board.
     */
    private void layoutSideColumn(CardPile sideColumn, MoveMode moveMode) {
        // Here the local x holds the stepY-based coordinate and y holds the stepX-based one.
        // placeAll below receives y first, which matches layoutCards, where the first argument to
        // moveWithMode is also the stepX-based value.
        float x;
        float y;
        if (SolitaireHelper.isPortrait()) {
            x = GameHub.sizeMultiplier * 4 + GameHub.boardTopY;
            if (SolitaireHelper.isOrientationLeft()) {
                // Worked example: with GameHub.boardWidth 0, boardWidth 60 and stepX 4, y = 0 + 60
                // + 4 + 60 = 124. The stock in layoutSingle sits at 60 for the same numbers, so
                // the gap is 64, which is stepX + boardWidth.
                y = GameHub.boardWidth + boardWidth + boardSize.stepX + boardWidth;
            } else {
                // Mirror of the left case: it counts back from GameHub.boardHeight by boardWidth,
                // two stepX and boardWidth again. With boardHeight 800, that gives 800 - 60 - 8 -
                // 60 = 672.
                y = GameHub.boardHeight - boardWidth - boardSize.stepX * 2 - boardWidth;
            }
        } else {
            float rightHistoryPusher = smallerGap();
            float topY = verticalOffset(3);
            // This uses the same terms as the landscape firstY in layoutCards, namely boardBottomY
            // - verticalOffset(3) - boardHeight, less two pitches of stepY + smallerGap(). That
            // puts it at the vertical level of the full row holding slots 9 to 17. With stepY 4
            // and a gap of 60 this is 128 below that origin.
            x = GameHub.boardBottomY - topY - boardSize.stepY * 2 - rightHistoryPusher * 2.0f - boardHeight;
            if (SolitaireHelper.isOrientationLeft()) {
                y = GameHub.boardWidth + boardWidth;
            } else {
                y = GameHub.boardHeight - boardWidth - boardSize.stepX;
            }
        }

        // The pile is placed as a whole, with 0.05f as the last argument, the same value
        // layoutSingle passes. layoutCards uses 0.016f for single cards.
        sideColumn.placeAll(y, x, moveMode, 0.05f);
    }

    /**
     * Places the pile it is given, which layoutPiles fills with gridCells, at the same spot that
     * showSideBar writes into barX and barY. That keeps the side bar's count on this pile. In
     * landscape the level is three pitches below the grid origin, the row of slots 18 to 26.
     */
    private void layoutSingle(CardPile sideColumn, MoveMode moveMode) {
        float x;
        float y;
        if (SolitaireHelper.isPortrait()) {
            // The portrait branch does not read boardHeight, so the value layoutCards writes into
            // it in portrait has no effect here.
            x = GameHub.sizeMultiplier * 4 + GameHub.boardTopY;
        } else {
            float rightHistoryPusher = smallerGap();
            float topY = verticalOffset(3);
            x = GameHub.boardBottomY - topY - boardSize.stepY * 3 - rightHistoryPusher * 3.0f - boardHeight;
        }

        // The orientation choice is made apart from portrait mode. Left measures out from
        // GameHub.boardWidth by boardWidth; right measures back from GameHub.boardHeight by
        // boardWidth + stepX. For example, 800 - 60 - 4 = 736.
        if (SolitaireHelper.isOrientationLeft()) {
            y = GameHub.boardWidth + boardWidth;
        } else {
            y = GameHub.boardHeight - boardWidth - boardSize.stepX;
        }

        sideColumn.placeAll(y, x, moveMode, 0.05f);
    }

    // This layout is rigid, it has hardcoded positions.
    private void layoutCards(Card[] cards, MoveMode moveMode) {
        // Grid origin. A slot's step is stepX + rightHistoryPusher across and stepY +
        // rightHistoryPusher down.
        float firstX;
        float firstY;
        float rightHistoryPusher;
        // In portrait the gap between slots is boardWidth rather than smallerGap(), so the pitch
        // becomes stepX + boardWidth across and stepY + boardWidth down.
        if (SolitaireHelper.isPortrait()) {
            firstX = GameHub.boardWidth;
            rightHistoryPusher = boardWidth;
            // This writes the shared field, so after the portrait layout has run, boardHeight stays
            // equal to boardWidth for every later reader. layoutPiles() calls this method before the two
            // pile layouts.
            boardHeight = rightHistoryPusher;
            // Worked example: with boardRightX 600, stepY 4 and sizeMultiplier 10, the term is
            // (600 - 20 - 60) / 2 = 260, so firstY = boardBottomY - 260. It does not depend on
            // orientation.
            firstY = GameHub.boardBottomY - (GameHub.boardRightX - boardSize.stepY * 5 - GameHub.sizeMultiplier * 6) / 2.0f;
        } else {
            rightHistoryPusher = smallerGap();
            float leftHistoryPusher = horizontalOffset(8);
            float topY = verticalOffset(3);
            // boardHeight is read here, so in landscape the origin moves with whatever value a
            // previous portrait pass left in it.
            firstY = GameHub.boardBottomY - topY - boardHeight;

            if (SolitaireHelper.isOrientationLeft()) {
                firstX = GameHub.boardWidth + leftHistoryPusher + boardWidth + boardSize.stepX;
                // Reassigned after firstX is computed, so the add below uses scrollX in
                // left-handed mode and horizontalOffset(8) otherwise. scrollX is set only in the
                // landscape branch of updateBoardScale.
                leftHistoryPusher = scrollX;
            } else {
                firstX = GameHub.boardWidth;
            }

            // Worked example with GameHub.boardWidth 0 and horizontalOffset(8) 40: right
            // orientation gives firstX = 0 + 40 = 40. Left orientation with boardWidth 60, stepX 4
            // and scrollX 10 gives 0 + 40 + 60 + 4 + 10 = 114.
            firstX += leftHistoryPusher;
        }

        for (int i = 0; i < cards.length; i++) {
            Card card = cards[i];
            // A null entry keeps its index, so later cards still land in their own slots. Nothing
            // is moved for the empty slot.
            if (card == null) { continue; }

            // Worked example with stepX = stepY = 4 and rightHistoryPusher = 60, which gives a pitch
            // of 64. Slot 12 is row 2, column 3: x = firstX + boardWidth + 192, y = firstY - 128.
            // Row k of the full grid lies (k + 1) pitches below firstY.
            float x;
            float y;
            // Full rows of 9 slots, then rows shifted by half a slot.
            if (i == 0) {
                // Every slot adds boardWidth to firstX, so column 0 starts boardWidth right of the
                // origin, and row 0 sits one pitch below firstY.
                x = firstX + boardWidth;
                y = firstY - boardSize.stepY - rightHistoryPusher;
            } else if (i == 1) {
                x = firstX + boardWidth + boardSize.stepX + rightHistoryPusher;
                y = firstY - boardSize.stepY - rightHistoryPusher;
            } else if (i == 2) {
                x = firstX + boardWidth + (boardSize.stepX + rightHistoryPusher) * 2.0f;
                y = firstY - boardSize.stepY - rightHistoryPusher;
            } else if (i == 3) {
                x = firstX + boardWidth + (boardSize.stepX + rightHistoryPusher) * 3.0f;
                y = firstY - boardSize.stepY - rightHistoryPusher;
            } else if (i == 4) {
                x = firstX + boardWidth + (boardSize.stepX + rightHistoryPusher) * 4.0f;
                y = firstY - boardSize.stepY - rightHistoryPusher;
            } else if (i == 5) {
                x = firstX + boardWidth + (boardSize.stepX + rightHistoryPusher) * 5.0f;
                y = firstY - boardSize.stepY - rightHistoryPusher;
            } else if (i == 6) {
                x = firstX + boardWidth + (boardSize.stepX + rightHistoryPusher) * 6.0f;
                y = firstY - boardSize.stepY - rightHistoryPusher;
            } else if (i == 7) {
                x = firstX + boardWidth + (boardSize.stepX + rightHistoryPusher) * 7.0f;
                y = firstY - boardSize.stepY - rightHistoryPusher;
            } else if (i == 8) {
                x = firstX + boardWidth + (boardSize.stepX + rightHistoryPusher) * 8.0f;
                y = firstY - boardSize.stepY - rightHistoryPusher;
            } else if (i == 9) {
                x = firstX + boardWidth;
                y = firstY - (boardSize.stepY + rightHistoryPusher) * 2.0f;
            } else if (i == 10) {
                x = firstX + boardWidth + boardSize.stepX + rightHistoryPusher;
                y = firstY - (boardSize.stepY + rightHistoryPusher) * 2.0f;
            } else if (i == 11) {
                x = firstX + boardWidth + (boardSize.stepX + rightHistoryPusher) * 2.0f;
                y = firstY - (boardSize.stepY + rightHistoryPusher) * 2.0f;
            } else if (i == 12) {
                x = firstX + boardWidth + (boardSize.stepX + rightHistoryPusher) * 3.0f;
                y = firstY - (boardSize.stepY + rightHistoryPusher) * 2.0f;
            } else if (i == 13) {
                x = firstX + boardWidth + (boardSize.stepX + rightHistoryPusher) * 4.0f;
                y = firstY - (boardSize.stepY + rightHistoryPusher) * 2.0f;
            } else if (i == 14) {
                x = firstX + boardWidth + (boardSize.stepX + rightHistoryPusher) * 5.0f;
                y = firstY - (boardSize.stepY + rightHistoryPusher) * 2.0f;
            } else if (i == 15) {
                x = firstX + boardWidth + (boardSize.stepX + rightHistoryPusher) * 6.0f;
                y = firstY - (boardSize.stepY + rightHistoryPusher) * 2.0f;
            } else if (i == 16) {
                x = firstX + boardWidth + (boardSize.stepX + rightHistoryPusher) * 7.0f;
                y = firstY - (boardSize.stepY + rightHistoryPusher) * 2.0f;
            } else if (i == 17) {
                x = firstX + boardWidth + (boardSize.stepX + rightHistoryPusher) * 8.0f;
                y = firstY - (boardSize.stepY + rightHistoryPusher) * 2.0f;
            } else if (i == 18) {
                x = firstX + boardWidth;
                y = firstY - (boardSize.stepY + rightHistoryPusher) * 3.0f;
            } else if (i == 19) {
                x = firstX + boardWidth + boardSize.stepX + rightHistoryPusher;
                y = firstY - (boardSize.stepY + rightHistoryPusher) * 3.0f;
            } else if (i == 20) {
                x = firstX + boardWidth + (boardSize.stepX + rightHistoryPusher) * 2.0f;
                y = firstY - (boardSize.stepY + rightHistoryPusher) * 3.0f;
            } else if (i == 21) {
                x = firstX + boardWidth + (boardSize.stepX + rightHistoryPusher) * 3.0f;
                y = firstY - (boardSize.stepY + rightHistoryPusher) * 3.0f;
            } else if (i == 22) {
                x = firstX + boardWidth + (boardSize.stepX + rightHistoryPusher) * 4.0f;
                y = firstY - (boardSize.stepY + rightHistoryPusher) * 3.0f;
            } else if (i == 23) {
                x = firstX + boardWidth + (boardSize.stepX + rightHistoryPusher) * 5.0f;
                y = firstY - (boardSize.stepY + rightHistoryPusher) * 3.0f;
            } else if (i == 24) {
                x = firstX + boardWidth + (boardSize.stepX + rightHistoryPusher) * 6.0f;
                y = firstY - (boardSize.stepY + rightHistoryPusher) * 3.0f;
            } else if (i == 25) {
                x = firstX + boardWidth + (boardSize.stepX + rightHistoryPusher) * 7.0f;
                y = firstY - (boardSize.stepY + rightHistoryPusher) * 3.0f;
            } else if (i == 26) {
                x = firstX + boardWidth + (boardSize.stepX + rightHistoryPusher) * 8.0f;
                y = firstY - (boardSize.stepY + rightHistoryPusher) * 3.0f;
            } else if (i == 27) {
                x = firstX + boardWidth;
                y = firstY - (boardSize.stepY + rightHistoryPusher) * 4.0f;
            } else if (i == 28) {
                x = firstX + boardWidth + boardSize.stepX + rightHistoryPusher;
                y = firstY - (boardSize.stepY + rightHistoryPusher) * 4.0f;
            } else if (i == 29) {
                x = firstX + boardWidth + (boardSize.stepX + rightHistoryPusher) * 2.0f;
                y = firstY - (boardSize.stepY + rightHistoryPusher) * 4.0f;
            } else if (i == 30) {
                x = firstX + boardWidth + (boardSize.stepX + rightHistoryPusher) * 3.0f;
                y = firstY - (boardSize.stepY + rightHistoryPusher) * 4.0f;
            } else if (i == 31) {
                x = firstX + boardWidth + (boardSize.stepX + rightHistoryPusher) * 4.0f;
                y = firstY - (boardSize.stepY + rightHistoryPusher) * 4.0f;
            } else if (i == 32) {
                x = firstX + boardWidth + (boardSize.stepX + rightHistoryPusher) * 5.0f;
                y = firstY - (boardSize.stepY + rightHistoryPusher) * 4.0f;
            } else if (i == 33) {
                x = firstX + boardWidth + (boardSize.stepX + rightHistoryPusher) * 6.0f;
                y = firstY - (boardSize.stepY + rightHistoryPusher) * 4.0f;
            } else if (i == 34) {
                x = firstX + boardWidth + (boardSize.stepX + rightHistoryPusher) * 7.0f;
                y = firstY - (boardSize.stepY + rightHistoryPusher) * 4.0f;
            } else if (i == 35) {
                x = firstX + boardWidth + (boardSize.stepX + rightHistoryPusher) * 8.0f;
                y = firstY - (boardSize.stepY + rightHistoryPusher) * 4.0f;
            } else if (i == 36) {
                // Slots 36–59 are three rows of 8. Each sits half a pitch right of a full-row
                // column and half a pitch below a full row. Example: slot 37 is at x = firstX +
                // boardWidth + 96, y = firstY - 96 with the numbers above, halfway between slots 1,
                // 2, 10 and 11.
                x = firstX + boardWidth + (boardSize.stepX + rightHistoryPusher) / 2.0f;
                y = firstY - (boardSize.stepY + rightHistoryPusher) * 3.0f / 2.0f;
            } else if (i == 37) {
                x = firstX + boardWidth + (boardSize.stepX + rightHistoryPusher) * 3.0f / 2.0f;
                y = firstY - (boardSize.stepY + rightHistoryPusher) * 3.0f / 2.0f;
            } else if (i == 38) {
                x = firstX + boardWidth + (boardSize.stepX + rightHistoryPusher) * 5.0f / 2.0f;
                y = firstY - (boardSize.stepY + rightHistoryPusher) * 3.0f / 2.0f;
            } else if (i == 39) {
                x = firstX + boardWidth + (boardSize.stepX + rightHistoryPusher) * 7.0f / 2.0f;
                y = firstY - (boardSize.stepY + rightHistoryPusher) * 3.0f / 2.0f;
            } else if (i == 40) {
                x = firstX + boardWidth + (boardSize.stepX + rightHistoryPusher) * 9.0f / 2.0f;
                y = firstY - (boardSize.stepY + rightHistoryPusher) * 3.0f / 2.0f;
            } else if (i == 41) {
                x = firstX + boardWidth + (boardSize.stepX + rightHistoryPusher) * 11.0f / 2.0f;
                y = firstY - (boardSize.stepY + rightHistoryPusher) * 3.0f / 2.0f;
            } else if (i == 42) {
                x = firstX + boardWidth + (boardSize.stepX + rightHistoryPusher) * 13.0f / 2.0f;
                y = firstY - (boardSize.stepY + rightHistoryPusher) * 3.0f / 2.0f;
            } else if (i == 43) {
                x = firstX + boardWidth + (boardSize.stepX + rightHistoryPusher) * 15.0f / 2.0f;
                y = firstY - (boardSize.stepY + rightHistoryPusher) * 3.0f / 2.0f;
            } else if (i == 44) {
                x = firstX + boardWidth + (boardSize.stepX + rightHistoryPusher) / 2.0f;
                y = firstY - (boardSize.stepY + rightHistoryPusher) * 5.0f / 2.0f;
            } else if (i == 45) {
                x = firstX + boardWidth + (boardSize.stepX + rightHistoryPusher) * 3.0f / 2.0f;
                y = firstY - (boardSize.stepY + rightHistoryPusher) * 5.0f / 2.0f;
            } else if (i == 46) {
                x = firstX + boardWidth + (boardSize.stepX + rightHistoryPusher) * 5.0f / 2.0f;
                y = firstY - (boardSize.stepY + rightHistoryPusher) * 5.0f / 2.0f;
            } else if (i == 47) {
                x = firstX + boardWidth + (boardSize.stepX + rightHistoryPusher) * 7.0f / 2.0f;
                y = firstY - (boardSize.stepY + rightHistoryPusher) * 5.0f / 2.0f;
            } else if (i == 48) {
                x = firstX + boardWidth + (boardSize.stepX + rightHistoryPusher) * 9.0f / 2.0f;
                y = firstY - (boardSize.stepY + rightHistoryPusher) * 5.0f / 2.0f;
            } else if (i == 49) {
                x = firstX + boardWidth + (boardSize.stepX + rightHistoryPusher) * 11.0f / 2.0f;
                y = firstY - (boardSize.stepY + rightHistoryPusher) * 5.0f / 2.0f;
            } else if (i == 50) {
                x = firstX + boardWidth + (boardSize.stepX + rightHistoryPusher) * 13.0f / 2.0f;
                y = firstY - (boardSize.stepY + rightHistoryPusher) * 5.0f / 2.0f;
            } else if (i == 51) {
                x = firstX + boardWidth + (boardSize.stepX + rightHistoryPusher) * 15.0f / 2.0f;
                y = firstY - (boardSize.stepY + rightHistoryPusher) * 5.0f / 2.0f;
            } else if (i == 52) {
                x = firstX + boardWidth + (boardSize.stepX + rightHistoryPusher) / 2.0f;
                y = firstY - (boardSize.stepY + rightHistoryPusher) * 7.0f / 2.0f;
            } else if (i == 53) {
                x = firstX + boardWidth + (boardSize.stepX + rightHistoryPusher) * 3.0f / 2.0f;
                y = firstY - (boardSize.stepY + rightHistoryPusher) * 7.0f / 2.0f;
            } else if (i == 54) {
                x = firstX + boardWidth + (boardSize.stepX + rightHistoryPusher) * 5.0f / 2.0f;
                y = firstY - (boardSize.stepY + rightHistoryPusher) * 7.0f / 2.0f;
            } else if (i == 55) {
                x = firstX + boardWidth + (boardSize.stepX + rightHistoryPusher) * 7.0f / 2.0f;
                y = firstY - (boardSize.stepY + rightHistoryPusher) * 7.0f / 2.0f;
            } else if (i == 56) {
                x = firstX + boardWidth + (boardSize.stepX + rightHistoryPusher) * 9.0f / 2.0f;
                y = firstY - (boardSize.stepY + rightHistoryPusher) * 7.0f / 2.0f;
            } else if (i == 57) {
                x = firstX + boardWidth + (boardSize.stepX + rightHistoryPusher) * 11.0f / 2.0f;
                y = firstY - (boardSize.stepY + rightHistoryPusher) * 7.0f / 2.0f;
            } else if (i == 58) {
                x = firstX + boardWidth + (boardSize.stepX + rightHistoryPusher) * 13.0f / 2.0f;
                y = firstY - (boardSize.stepY + rightHistoryPusher) * 7.0f / 2.0f;
            } else if (i == 59) {
                x = firstX + boardWidth + (boardSize.stepX + rightHistoryPusher) * 15.0f / 2.0f;
                y = firstY - (boardSize.stepY + rightHistoryPusher) * 7.0f / 2.0f;
            } else if (i == 60) {
                // Slots 60 to 73 reuse spots that full-row slots already hold: 60 to 66 match
                // slots 10 to 16, and 67 to 73 match slots 19 to 25. Each is one pitch further
                // right per index, for example slot 60 at x = firstX + boardWidth + 64 with a
                // pitch of 64.
                x = firstX + boardWidth + (boardSize.stepX + rightHistoryPusher);
                y = firstY - (boardSize.stepY + rightHistoryPusher) * 2.0f;
            } else if (i == 61) {
                x = firstX + boardWidth + (boardSize.stepX + rightHistoryPusher) * 2.0f;
                y = firstY - (boardSize.stepY + rightHistoryPusher) * 2.0f;
            } else if (i == 62) {
                x = firstX + boardWidth + (boardSize.stepX + rightHistoryPusher) * 3.0f;
                y = firstY - (boardSize.stepY + rightHistoryPusher) * 2.0f;
            } else if (i == 63) {
                x = firstX + boardWidth + (boardSize.stepX + rightHistoryPusher) * 4.0f;
                y = firstY - (boardSize.stepY + rightHistoryPusher) * 2.0f;
            } else if (i == 64) {
                x = firstX + boardWidth + (boardSize.stepX + rightHistoryPusher) * 5.0f;
                y = firstY - (boardSize.stepY + rightHistoryPusher) * 2.0f;
            } else if (i == 65) {
                x = firstX + boardWidth + (boardSize.stepX + rightHistoryPusher) * 6.0f;
                y = firstY - (boardSize.stepY + rightHistoryPusher) * 2.0f;
            } else if (i == 66) {
                x = firstX + boardWidth + (boardSize.stepX + rightHistoryPusher) * 7.0f;
                y = firstY - (boardSize.stepY + rightHistoryPusher) * 2.0f;
            } else if (i == 67) {
                x = firstX + boardWidth + (boardSize.stepX + rightHistoryPusher);
                y = firstY - (boardSize.stepY + rightHistoryPusher) * 3.0f;
            } else if (i == 68) {
                x = firstX + boardWidth + (boardSize.stepX + rightHistoryPusher) * 2.0f;
                y = firstY - (boardSize.stepY + rightHistoryPusher) * 3.0f;
            } else if (i == 69) {
                x = firstX + boardWidth + (boardSize.stepX + rightHistoryPusher) * 3.0f;
                y = firstY - (boardSize.stepY + rightHistoryPusher) * 3.0f;
            } else if (i == 70) {
                x = firstX + boardWidth + (boardSize.stepX + rightHistoryPusher) * 4.0f;
                y = firstY - (boardSize.stepY + rightHistoryPusher) * 3.0f;
            } else if (i == 71) {
                x = firstX + boardWidth + (boardSize.stepX + rightHistoryPusher) * 5.0f;
                y = firstY - (boardSize.stepY + rightHistoryPusher) * 3.0f;
            } else if (i == 72) {
                x = firstX + boardWidth + (boardSize.stepX + rightHistoryPusher) * 6.0f;
                y = firstY - (boardSize.stepY + rightHistoryPusher) * 3.0f;
            } else if (i == 73) {
                x = firstX + boardWidth + (boardSize.stepX + rightHistoryPusher) * 7.0f;
                y = firstY - (boardSize.stepY + rightHistoryPusher) * 3.0f;
            } else if (i == 74) {
                // Slots 74 to 79 reuse the half-pitch spots of slots 45 to 50 in the middle
                // shifted row. Slot 74 is at x = firstX + boardWidth + 96 and y = firstY - 160
                // with a pitch of 64.
                x = firstX + boardWidth + (boardSize.stepX + rightHistoryPusher) * 3.0f / 2.0f;
                y = firstY - (boardSize.stepY + rightHistoryPusher) * 5.0f / 2.0f;
            } else if (i == 75) {
                x = firstX + boardWidth + (boardSize.stepX + rightHistoryPusher) * 5.0f / 2.0f;
                y = firstY - (boardSize.stepY + rightHistoryPusher) * 5.0f / 2.0f;
            } else if (i == 76) {
                x = firstX + boardWidth + (boardSize.stepX + rightHistoryPusher) * 7.0f / 2.0f;
                y = firstY - (boardSize.stepY + rightHistoryPusher) * 5.0f / 2.0f;
            } else if (i == 77) {
                x = firstX + boardWidth + (boardSize.stepX + rightHistoryPusher) * 9.0f / 2.0f;
                y = firstY - (boardSize.stepY + rightHistoryPusher) * 5.0f / 2.0f;
            } else if (i == 78) {
                x = firstX + boardWidth + (boardSize.stepX + rightHistoryPusher) * 11.0f / 2.0f;
                y = firstY - (boardSize.stepY + rightHistoryPusher) * 5.0f / 2.0f;
            } else if (i == 79) {
                x = firstX + boardWidth + (boardSize.stepX + rightHistoryPusher) * 13.0f / 2.0f;
                y = firstY - (boardSize.stepY + rightHistoryPusher) * 5.0f / 2.0f;
            } else {
                // Any index of 80 or more gets both coordinates set to -100, so extra cards are
                // moved to a fixed spot instead of causing an error.
                y = x = -100.0f;
            }

            // Each card is moved on its own with the shared moveMode and 0.016f. Its position
            // depends only on its index and the origin computed above, not on the other cards.
            card.moveWithMode(x, y, moveMode, 0.016f);
        }
    }

    /**
     * After this, the next getInstance builds a fresh screen with whatever batch and counter that
     * call passes.
     */
    public static void reset() {
        instance = null;
    }

    /**
     * Once an instance exists, the batch and counter given here are ignored and the existing
     * screen is returned.
     */
    public static CardRow getInstance(SpriteBatch batch, ActionCounter counter) {
        if (instance == null) {
            instance = new CardRow(batch, counter);
        }

        return instance;
    }

    @Override
    public void fitBoard() {
        // Passes 9, the same count as the columns in a full row of layoutCards.
        positionHorizontal(9);
    }

    @Override
    protected void showSideBar() {
        if (SolitaireHelper.isPortrait()) {
            // Same formulas as layoutSingle: barY takes the value layoutSingle keeps in its local
            // x, and barX below takes the value it keeps in y. The bar therefore lands on the
            // gridCells pile.
            barY = GameHub.sizeMultiplier * 4 + GameHub.boardTopY;
        } else {
            float rightHistoryPusher = smallerGap();
            float topY = verticalOffset(3);
            barY = GameHub.boardBottomY - topY - boardSize.stepY * 3 - rightHistoryPusher * 3.0f - boardHeight;
        }

        if (SolitaireHelper.isOrientationLeft()) {
            barX = GameHub.boardWidth + boardWidth;
        } else {
            barX = GameHub.boardHeight - boardWidth - boardSize.stepX;
        }

        // The base call comes after barX and barY are set, so it works with this layout's
        // position.
        super.showSideBar();
    }

    @Override
    public void updateBoardScale(boolean fullScreenChanged) {
        if (SolitaireHelper.isPortrait()) {
            // Set before the super call so the base scaling runs with this layout's grid size: 9
            // by 5 in portrait, 10 by 4 in landscape.
            viewportWidth = 9;
            viewportHeight = 5;
        } else {
            viewportWidth = 10;
            viewportHeight = 4;
            // Only the landscape path sets scrollX. layoutCards reads it only in that path, when
            // left-handed.
            scrollX = GameHub.sizeMultiplier;
        }

        // The base scaling runs last, after viewportWidth, viewportHeight and, in landscape,
        // scrollX have been set for this screen.
        super.updateBoardScale(fullScreenChanged);
    }

    @Override
    protected void setLevelListener(GameCallback listener) {
        // Each call replaces board with a new anonymous subclass whose hooks route back to this
        // screen through CardRow.this. The level, boardSize and listener are handed to its
        // constructor.
        board = new AbstractSolitaire(level, boardSize, listener) {
            @Override
            public void refreshOverlays() {
                CardRow.this.bringOverlaysToFront();
            }

            @Override
            public void updateSideBar() {
                // The bar shows only while gridCells holds something, and its text is the count.
                // Three entries give a visible bar reading "3"; none gives a hidden bar whose text
                // is set to "0".
                CardRow.this.setSideBarVisible(layout.gridCells.size() != 0);
                CardRow.this.setSideBarText(String.valueOf(layout.gridCells.size()));
            }

            @Override
            public void layoutPiles(MoveMode moveMode) {
                // Cards are laid out before the two piles. In portrait this call overwrites
                // boardHeight before anything else in this pass runs.
                CardRow.this.layoutCards(layout.stateArray, moveMode);
                // The two piles are placed after the cards. That order means a portrait pass has
                // already written boardHeight when these run, and the tileList pile is placed
                // before the gridCells pile.
                CardRow.this.layoutSideColumn(layout.tileList, moveMode);
                CardRow.this.layoutSingle(layout.gridCells, moveMode);
            }
        };
    }
}
