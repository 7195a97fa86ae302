/*
 * Runs a pairing game on a grid of up to 20 cards (chipList, five columns by four rows) that is
 * fed from a face-down stock (gridCells). Releasing one grid card selects it, and releasing a
 * touching card of equal rank moves both onto tileList. layoutTable drives the flow: while
 * restored is false, each call deals one more stage. After that, each call refills the grid from
 * the stock, refreshes the view and checks for the end. canMatch holds the pairing rule shared by
 * play, hints (onMoveMade) and the loss test.
 */
package game.puzzle;

import app.core2.ActionCounter;
import app.core2.Card;
import app.core2.CardHelper;
import app.core2.CardPile;
import app.core2.CardSpacing;
import app.core2.GameHub;
import app.core2.LevelData;
import app.core2.SolitaireBase;
import ui.GameCallback;
import ui.GameListener2;

public abstract class PuzzleGame extends SolitaireBase implements GameListener2 {
    /**
     * The grid card currently dimmed as the first of a pair, or null when there is none; select
     * sets it and refreshView clears it.
     */
    private Card selected = null;

    /**
     Constructor method for PuzzleGame
     @param moveCounter The action counter used to track and update the number of moves taken in the game.
     @param userInterface The card spacing used in the game's user interface (UI).
     @param callback The callback
     */
    public PuzzleGame(ActionCounter moveCounter, CardSpacing userInterface, GameCallback callback) {
        super(moveCounter, userInterface, callback);
    }

    /**
     * True only for two distinct cards of the same rank whose chipList positions touch, diagonals
     * included. A null card, an empty first card or a different rank gives false, and any index
     * outside 0 to 19 matches nothing.
     */
    private boolean canMatch(Card a, Card b) {
        if (a == null || b == null) {
            return false;
        } else if (a.isEmpty()) {
            return false;
        } else if (a.equals(b)) {
            return false;
        } else if (CardHelper.hasSameRank(a, b)) {
            // Index i sits at row i/5, column i%5. For example, 6 (row 1, column 1) touches 0, 1,
            // 2, 5, 7, 10, 11 and 12, while corner 15 touches only 10, 11 and 16.
            int indexA = layout.chipList.indexOfCard(a);
            int indexB = layout.chipList.indexOfCard(b);

            // Positions touch each other (including diagonally) in a grid of 5 columns and 4 rows
            return (indexA == 0 && (indexB == 1 || indexB == 5 || indexB == 6))
                    || (indexA == 1 && (indexB == 0 || indexB == 2 || indexB == 5 || indexB == 6 || indexB == 7))
                    || (indexA == 2 && (indexB == 1 || indexB == 3 || indexB == 6 || indexB == 7 || indexB == 8))
                    || (indexA == 3 && (indexB == 2 || indexB == 4 || indexB == 7 || indexB == 8 || indexB == 9))
                    || (indexA == 4 && (indexB == 3 || indexB == 8 || indexB == 9))
                    || (indexA == 5 && (indexB == 0 || indexB == 1 || indexB == 6 || indexB == 10 || indexB == 11))
                    || (indexA == 6 && (indexB == 0 || indexB == 1 || indexB == 2 || indexB == 5 || indexB == 7 || indexB == 10 || indexB == 11 || indexB == 12))
                    || (indexA == 7 && (indexB == 1 || indexB == 2 || indexB == 3 || indexB == 6 || indexB == 8 || indexB == 11 || indexB == 12 || indexB == 13))
                    || (indexA == 8 && (indexB == 2 || indexB == 3 || indexB == 4 || indexB == 7 || indexB == 9 || indexB == 12 || indexB == 13 || indexB == 14))
                    || (indexA == 9 && (indexB == 3 || indexB == 4 || indexB == 8 || indexB == 13 || indexB == 14))
                    || (indexA == 10 && (indexB == 5 || indexB == 6 || indexB == 11 || indexB == 15 || indexB == 16))
                    || (indexA == 11 && (indexB == 5 || indexB == 6 || indexB == 7 || indexB == 10 || indexB == 12 || indexB == 15 || indexB == 16 || indexB == 17))
                    || (indexA == 12 && (indexB == 6 || indexB == 7 || indexB == 8 || indexB == 11 || indexB == 13 || indexB == 16 || indexB == 17 || indexB == 18))
                    || (indexA == 13 && (indexB == 7 || indexB == 8 || indexB == 9 || indexB == 12 || indexB == 14 || indexB == 17 || indexB == 18 || indexB == 19))
                    || (indexA == 14 && (indexB == 8 || indexB == 9 || indexB == 13 || indexB == 18 || indexB == 19))
                    || (indexA == 15 && (indexB == 10 || indexB == 11 || indexB == 16))
                    || (indexA == 16 && (indexB == 10 || indexB == 11 || indexB == 12 || indexB == 15 || indexB == 17))
                    || (indexA == 17 && (indexB == 11 || indexB == 12 || indexB == 13 || indexB == 16 || indexB == 18))
                    || (indexA == 18 && (indexB == 12 || indexB == 13 || indexB == 14 || indexB == 17 || indexB == 19))
                    || (indexA == 19 && (indexB == 13 || indexB == 14 || indexB == 18));
        } else {
            return false;
        }
    }

    private void commitSwap(Card a, Card b) {
        if (a == null || b == null) return;

        // completeTurn runs before the owner piles are looked up, so it still runs when either
        // card has no pile and the pair is not moved.
        completeTurn();

        CardPile aPile = findOwnerPile(a);
        CardPile bPile = findOwnerPile(b);

        if (aPile == null || bPile == null) return;

        // Each card leaves its own pile before both are appended to tileList, a first and then b.
        aPile.removeCard(a);
        bPile.removeCard(b);

        layout.tileList.addCard(a);
        layout.tileList.addCard(b);

        GameHub.playSlideSound();
        playMoveSound();
    }

    /**
     * Tops the grid back up to 20 cards, moving cards face up from the end of gridCells. Example:
     * with 18 grid cards and 5 in the stock, two cards move and three stay; with an empty stock
     * nothing moves. The whole step is skipped while animating.
     */
    private void fillPieces() {
        if (isAnimating()) return;
        int emptySpaces = 20 - layout.chipList.size();

        for (int i = 0; i < emptySpaces; i++) {
            if (layout.gridCells.size() <= 0) continue;
            layout.chipList.addFaceUp(layout.gridCells.removeLast());
            GameHub.playSlideSound();
        }
        updateSideBar();
        playMoveSound();
    }

    private void select(Card card) {
        // Undims any earlier selection first, so only the new card stays dimmed.
        refreshView();
        this.selected = card;
        CardHelper.dimCard(card);
    }

    /**
     * Advances the deal by one stage per call, with hintIndex as the stage counter. Stage 1 puts
     * 32 cards face down into gridCells, and stages 2 to 21 each add one card from board2 to
     * chipList, giving 20 grid cards. Stage 21 sets restored, so layoutTable stops dealing. While
     * animating, the counter does not advance.
     */
    private void dealNextBatch() {
        if (isAnimating()) return;
        hintIndex += 1;

        if (hintIndex == 1) {
            layout.gridCells.appendAllTurnedDown(board2.takeCards(32));
        } else if (hintIndex == 2) {
            layout.chipList.addAll(board2.takeCard());
        } else if (hintIndex == 3) {
            layout.chipList.addAll(board2.takeCard());
        } else if (hintIndex == 4) {
            layout.chipList.addAll(board2.takeCard());
        } else if (hintIndex == 5) {
            layout.chipList.addAll(board2.takeCard());
        } else if (hintIndex == 6) {
            layout.chipList.addAll(board2.takeCard());
        } else if (hintIndex == 7) {
            layout.chipList.addAll(board2.takeCard());
        } else if (hintIndex == 8) {
            layout.chipList.addAll(board2.takeCard());
        } else if (hintIndex == 9) {
            layout.chipList.addAll(board2.takeCard());
        } else if (hintIndex == 10) {
            layout.chipList.addAll(board2.takeCard());
        } else if (hintIndex == 11) {
            layout.chipList.addAll(board2.takeCard());
        } else if (hintIndex == 12) {
            layout.chipList.addAll(board2.takeCard());
        } else if (hintIndex == 13) {
            layout.chipList.addAll(board2.takeCard());
        } else if (hintIndex == 14) {
            layout.chipList.addAll(board2.takeCard());
        } else if (hintIndex == 15) {
            layout.chipList.addAll(board2.takeCard());
        } else if (hintIndex == 16) {
            layout.chipList.addAll(board2.takeCard());
        } else if (hintIndex == 17) {
            layout.chipList.addAll(board2.takeCard());
        } else if (hintIndex == 18) {
            layout.chipList.addAll(board2.takeCard());
        } else if (hintIndex == 19) {
            layout.chipList.addAll(board2.takeCard());
        } else if (hintIndex == 20) {
            layout.chipList.addAll(board2.takeCard());
        } else if (hintIndex == 21) {
            layout.chipList.addAll(board2.takeCard());
            restored = true;
        }

        playPutSound();
    }

    @Override
    public void onMoveMade() {
        if (isAnimating()) return;
        // Searches for a hint pair, resuming after the last pass tried. Each pass number i encodes
        // an ordered pair of chipList positions counted from the end. Only pairs with bottomIndex
        // below topIndex are tested, so each unordered pair is checked once.
        initPasses();

        for (int i = this.passIndex + 1; i < passLimit; i++) {
            this.passIndex = i;

            // Example with 20 grid cards: i = 20 gives bottomIndex 18 and topIndex 19, which is
            // tested; i = 22 gives 18 and 17, which is skipped.
            int bottomIndex = (layout.chipList.size() - 1) - (i / layout.chipList.size());
            int topIndex = (layout.chipList.size() - 1) - (i % layout.chipList.size());

            if (bottomIndex < topIndex) {
                Card bottomCard = layout.chipList.cardAt(bottomIndex);
                Card topCard = layout.chipList.cardAt(topIndex);

                if (topCard != null && canMatch(bottomCard, topCard)) {
                    // On a match, both cards are aligned to the top of tileList and the method
                    // returns with passIndex left at this pass, so the next call continues after
                    // it.
                    alignCardTo(bottomCard, layout.tileList.getTop());
                    alignCardTo(topCard, layout.tileList.getTop());
                    return;
                }
            }

            // The loop counter is replaced by whatever adjustPassIndex returns, before the loop
            // increments it.
            i = adjustPassIndex(i);
        }
    }

    @Override
    protected void setupPiles() {
        // Matches dealNextBatch, which takes 32 cards for the stock and 20 single cards for the
        // grid.
        dealCards(52);
    }

    @Override
    public int getPassCount() {
        // One pass per ordered pair of grid positions, for example 400 with 20 grid cards.
        return layout.chipList.size() * layout.chipList.size();
    }

    @Override
    public boolean isLost() {
        // The game counts as lost when no two distinct grid positions can match, and an empty grid
        // also counts as lost; the stock is not consulted. Both orders are tried because canMatch
        // checks only the first card for emptiness.
        for (int i = 0; i < layout.chipList.size(); i++) {
            Card firstCard = layout.chipList.cardAt(i);

            for (int j = 0; j < layout.chipList.size(); j++) {
                if (i == j) continue;

                Card secondCard = layout.chipList.cardAt(j);
                if (canMatch(firstCard, secondCard)) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public boolean canRestart() {
        // True once tileList holds at least 45 entries.
        return layout.tileList.size() > 44;
    }

    @Override
    public boolean isWon() {
        // All 52 cards are dealt, so 53 counts every card plus the slot that createPiles adds to
        // tileList; this is never true while animating.
        return !isAnimating() && layout.tileList.size() == 53;
    }

    /**
     Deals the next batch of cards until all batches are dealt; afterwards refills the grid and refreshes the view.
     */
    @Override
    public void layoutTable() {
        if(!restored) {
            dealNextBatch();
        } else {
            updateSideBar();
            pauseAudio();

            // The grid is refilled before refreshView clears the selection and before checkGameEnd
            // runs, so the end check sees the refilled grid.
            checkAutoRestart();
            fillPieces();

            refreshView();
            checkGameEnd();
        }
    }

    @Override
    public void onCardReleased(Card card) {
        // Only grid cards react: a release is ignored during animation, on a card with no pile, or
        // on a card in the stock or tileList. A second card that cannot match the selection
        // becomes the new selection instead.
        if (isAnimating()) return;
        CardPile originPile = findOwnerPile(card);
        if (originPile == null) return;

        if (layout.gridCells.equals(originPile) || layout.tileList.equals(originPile)) return;

        if (selected == null) {
            select(card);
        } else if (canMatch(this.selected, card)) {
            commitSwap(this.selected, card);
        } else {
            select(card);
        }
    }

    @Override public void onCardPressed(Card card) {}

    @Override
    public void refreshView() {
        // Does nothing while animating, so a selection survives until the next call outside an
        // animation.
        if (isAnimating()) return;
        if (selected != null) {
            CardHelper.undimCard(selected);
            selected = null;
        }
    }

    @Override
    protected void createPiles() {
        // A fresh LevelData replaces all piles, and tileList starts with the slot from
        // addEmptySlot.
        this.layout = new LevelData();
        addEmptySlot(layout.tileList);
    }
}
