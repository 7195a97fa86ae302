/*
 * Runs a pairing solitaire on ten face-up columns: the 52 cards are dealt one per call into the
 * columns, and the player removes the tops of two different columns whose ranks match, moving both
 * onto the tile list. dealNext fills the columns while restored is false, after which layoutTable
 * switches to the end-of-deal checks. isDealComplete rejects a shuffle unless two block-end cards
 * share a rank and no column block holds three of one rank. Taps go through onCardReleased, which
 * keeps one dimmed card in selected until a matching second tap removes the pair, while onMoveMade
 * walks column pairs to show a hint.
 */
package solitaire16;

import app.cards.Rank;
import app.core2.ActionCounter;
import app.core2.Card;
import app.core2.CardHelper;
import app.core2.CardPile;
import app.core2.CardSpacing;
import app.core2.DebugFlags;
import app.core2.GameHub;
import app.core2.LevelData;
import app.core2.SolitaireBase;
import ui.GameCallback;
import ui.GameListener2;

import java.util.Date;

public abstract class SolitaireBoard extends SolitaireBase implements GameListener2 {
    /**
     * The column top the player has tapped, shown dimmed; null when nothing is selected. Only
     * select and refreshView assign it.
     */
    private Card selected = null;

    public SolitaireBoard(ActionCounter actionCounter, CardSpacing cardSpacing,
                          GameCallback callback) {
        super(actionCounter, cardSpacing, callback);
    }

    /**
     * True only for two distinct, non-null cards of equal rank whose first card is not empty, so
     * tapping the same card twice never counts as a pair.
     */
    private boolean canMatch(Card a, Card b) {
        if (a == null || b == null) {
            return false;
        }
        if (a.isEmpty()) {
            return false;
        }
        if (a.equals(b)) {
            return false;
        }
        return CardHelper.hasSameRank(a, b);
    }

    /**
     * True when any of the thirteen ranks occurs three or more times in the pile. For example, a
     * five-card block holding three sevens returns true at the RANK_7 check.
     */
    private boolean hasTripleRank(CardPile pile) {
        if (pile.countMatching(Rank.RANK_2) > 2) {
            return true;
        }
        if (pile.countMatching(Rank.RANK_3) > 2) {
            return true;
        }
        if (pile.countMatching(Rank.RANK_4) > 2) {
            return true;
        }
        if (pile.countMatching(Rank.RANK_5) > 2) {
            return true;
        }
        if (pile.countMatching(Rank.RANK_6) > 2) {
            return true;
        }
        if (pile.countMatching(Rank.RANK_7) > 2) {
            return true;
        }
        if (pile.countMatching(Rank.RANK_8) > 2) {
            return true;
        }
        if (pile.countMatching(Rank.RANK_9) > 2) {
            return true;
        }
        if (pile.countMatching(Rank.RANK_10) > 2) {
            return true;
        }
        if (pile.countMatching(Rank.RANK_J) > 2) {
            return true;
        }
        if (pile.countMatching(Rank.RANK_Q) > 2) {
            return true;
        }
        if (pile.countMatching(Rank.RANK_K) > 2) {
            return true;
        }
        if (pile.countMatching(Rank.RANK_A) > 2) {
            return true;
        }
        return false;
    }

    /**
     * Moves a matched pair from their columns onto the tile list, lower card first, then plays
     * both sounds. completeTurn runs before the owner lookup, so it runs even when a card has no
     * owning pile and nothing is moved.
     */
    private void removePair(Card lower, Card upper) {
        if (lower == null || upper == null) {
            return;
        }
        completeTurn();
        CardPile firstPile = findOwnerPile(lower);
        CardPile secondPile = findOwnerPile(upper);
        if (firstPile == null || secondPile == null) {
            return;
        }
        firstPile.removeCard(lower);
        secondPile.removeCard(upper);
        layout.tileList.addCard(lower);
        layout.tileList.addCard(upper);
        GameHub.playSlideSound();
        playMoveSound();
    }

    /**
     * refreshView runs first so the previous selection is undimmed before the new card is stored
     * and dimmed, keeping at most one card dimmed.
     */
    private void select(Card card) {
        refreshView();
        selected = card;
        CardHelper.dimCard(card);
    }

    /**
     * Deals one card per call, using hintIndex as the count dealt so far. Calls 1 to 40 give
     * columns 0 to 7 five cards each, and calls 41 to 52 give columns 8 and 9 six each, for 52 in
     * all; the 23rd call, for example, lands on column 4. Returning during an animation leaves
     * hintIndex unchanged, so no card is skipped.
     */
    private void dealNext() {
        if (isAnimating()) {
            return;
        }
        hintIndex++;
        if (hintIndex == 1) {
            layout.columnList.get(0).addFaceUp(board2.dealNext());
        } else if (hintIndex == 2) {
            layout.columnList.get(0).addFaceUp(board2.dealNext());
        } else if (hintIndex == 3) {
            layout.columnList.get(0).addFaceUp(board2.dealNext());
        } else if (hintIndex == 4) {
            layout.columnList.get(0).addFaceUp(board2.dealNext());
        } else if (hintIndex == 5) {
            layout.columnList.get(0).addFaceUp(board2.dealNext());
        } else if (hintIndex == 6) {
            layout.columnList.get(1).addFaceUp(board2.dealNext());
        } else if (hintIndex == 7) {
            layout.columnList.get(1).addFaceUp(board2.dealNext());
        } else if (hintIndex == 8) {
            layout.columnList.get(1).addFaceUp(board2.dealNext());
        } else if (hintIndex == 9) {
            layout.columnList.get(1).addFaceUp(board2.dealNext());
        } else if (hintIndex == 10) {
            layout.columnList.get(1).addFaceUp(board2.dealNext());
        } else if (hintIndex == 11) {
            layout.columnList.get(2).addFaceUp(board2.dealNext());
        } else if (hintIndex == 12) {
            layout.columnList.get(2).addFaceUp(board2.dealNext());
        } else if (hintIndex == 13) {
            layout.columnList.get(2).addFaceUp(board2.dealNext());
        } else if (hintIndex == 14) {
            layout.columnList.get(2).addFaceUp(board2.dealNext());
        } else if (hintIndex == 15) {
            layout.columnList.get(2).addFaceUp(board2.dealNext());
        } else if (hintIndex == 16) {
            layout.columnList.get(3).addFaceUp(board2.dealNext());
        } else if (hintIndex == 17) {
            layout.columnList.get(3).addFaceUp(board2.dealNext());
        } else if (hintIndex == 18) {
            layout.columnList.get(3).addFaceUp(board2.dealNext());
        } else if (hintIndex == 19) {
            layout.columnList.get(3).addFaceUp(board2.dealNext());
        } else if (hintIndex == 20) {
            layout.columnList.get(3).addFaceUp(board2.dealNext());
        } else if (hintIndex == 21) {
            layout.columnList.get(4).addFaceUp(board2.dealNext());
        } else if (hintIndex == 22) {
            layout.columnList.get(4).addFaceUp(board2.dealNext());
        } else if (hintIndex == 23) {
            layout.columnList.get(4).addFaceUp(board2.dealNext());
        } else if (hintIndex == 24) {
            layout.columnList.get(4).addFaceUp(board2.dealNext());
        } else if (hintIndex == 25) {
            layout.columnList.get(4).addFaceUp(board2.dealNext());
        } else if (hintIndex == 26) {
            layout.columnList.get(5).addFaceUp(board2.dealNext());
        } else if (hintIndex == 27) {
            layout.columnList.get(5).addFaceUp(board2.dealNext());
        } else if (hintIndex == 28) {
            layout.columnList.get(5).addFaceUp(board2.dealNext());
        } else if (hintIndex == 29) {
            layout.columnList.get(5).addFaceUp(board2.dealNext());
        } else if (hintIndex == 30) {
            layout.columnList.get(5).addFaceUp(board2.dealNext());
        } else if (hintIndex == 31) {
            layout.columnList.get(6).addFaceUp(board2.dealNext());
        } else if (hintIndex == 32) {
            layout.columnList.get(6).addFaceUp(board2.dealNext());
        } else if (hintIndex == 33) {
            layout.columnList.get(6).addFaceUp(board2.dealNext());
        } else if (hintIndex == 34) {
            layout.columnList.get(6).addFaceUp(board2.dealNext());
        } else if (hintIndex == 35) {
            layout.columnList.get(6).addFaceUp(board2.dealNext());
        } else if (hintIndex == 36) {
            layout.columnList.get(7).addFaceUp(board2.dealNext());
        } else if (hintIndex == 37) {
            layout.columnList.get(7).addFaceUp(board2.dealNext());
        } else if (hintIndex == 38) {
            layout.columnList.get(7).addFaceUp(board2.dealNext());
        } else if (hintIndex == 39) {
            layout.columnList.get(7).addFaceUp(board2.dealNext());
        } else if (hintIndex == 40) {
            layout.columnList.get(7).addFaceUp(board2.dealNext());
        } else if (hintIndex == 41) {
            layout.columnList.get(8).addFaceUp(board2.dealNext());
        } else if (hintIndex == 42) {
            layout.columnList.get(8).addFaceUp(board2.dealNext());
        } else if (hintIndex == 43) {
            layout.columnList.get(8).addFaceUp(board2.dealNext());
        } else if (hintIndex == 44) {
            layout.columnList.get(8).addFaceUp(board2.dealNext());
        } else if (hintIndex == 45) {
            layout.columnList.get(8).addFaceUp(board2.dealNext());
        } else if (hintIndex == 46) {
            layout.columnList.get(8).addFaceUp(board2.dealNext());
        } else if (hintIndex == 47) {
            layout.columnList.get(9).addFaceUp(board2.dealNext());
        } else if (hintIndex == 48) {
            layout.columnList.get(9).addFaceUp(board2.dealNext());
        } else if (hintIndex == 49) {
            layout.columnList.get(9).addFaceUp(board2.dealNext());
        } else if (hintIndex == 50) {
            layout.columnList.get(9).addFaceUp(board2.dealNext());
        } else if (hintIndex == 51) {
            layout.columnList.get(9).addFaceUp(board2.dealNext());
        } else if (hintIndex == 52) {
            layout.columnList.get(9).addFaceUp(board2.dealNext());
            // The last card is out, so layoutTable stops dealing and runs its end-of-deal steps
            // from now on.
            restored = true;
        }
        playPutSound();
    }

    /**
     * Hint search. It resumes after the stored passIndex and walks indices up to passLimit,
     * reading each index as a pair of columns. The first pair of matching tops is shown by
     * aligning both cards to the tile list top, and passIndex keeps that position so the next call
     * tries the following pair. Reaching passLimit ends the search with no hint.
     */
    @Override
    public void onMoveMade() {
        if (isAnimating()) {
            return;
        }
        initPasses();
        int index = passIndex;
        while (true) {
            index++;
            if (index >= passLimit) {
                return;
            }
            passIndex = index;
            // Tens digit and units digit of the pass index select the two columns
            int i = index / 10;
            int j = index % 10;
            // Only i below j is tested, so each column pair is tried once and a column is never
            // paired with itself; index 37 checks columns 3 and 7, and index 73 is skipped.
            if (i < j) {
                Card a = layout.columnList.get(i).getTop();
                Card b = layout.columnList.get(j).getTop();
                // A null top in column j is skipped here, and a null top in column i is turned
                // away inside canMatch.
                if (b != null) {
                    if (canMatch(a, b)) {
                        alignCardTo(a, layout.tileList.getTop());
                        alignCardTo(b, layout.tileList.getTop());
                        return;
                    }
                }
            }
            index = adjustPassIndex(index);
        }
    }

    /**
     * Judges a shuffled deck before play. A one-card pile is accepted at once; any other deal is
     * rejected with a logged reason unless both checks below pass.
     */
    @Override
    public boolean isDealComplete(CardPile pile) {
        if (pile.size() == 1) {
            return true;
        }

        // Check case #1
        CardPile subPile = new CardPile();
        // Positions 4, 9, …, 39, 45 and 51 are the last card of each of the ten blocks used in
        // case 2: eight blocks of five, then two of six, matching dealNext's column sizes. Case 1
        // passes only when at least two of these ten cards share a rank.
        subPile.addCard(pile.cardAt(4));
        subPile.addCard(pile.cardAt(9));
        subPile.addCard(pile.cardAt(14));
        subPile.addCard(pile.cardAt(19));
        subPile.addCard(pile.cardAt(24));
        subPile.addCard(pile.cardAt(29));
        subPile.addCard(pile.cardAt(34));
        subPile.addCard(pile.cardAt(39));
        subPile.addCard(pile.cardAt(45));
        subPile.addCard(pile.cardAt(51));
        boolean found = false;
        // Tries every pair with i below j; found stops both loops at the first equal-rank pair.
        for (int i = 0; i < subPile.size() - 1; i++) {
            Card a = subPile.cardAt(i);
            for (int j = i + 1; j < subPile.size(); j++) {
                Card b = subPile.cardAt(j);
                if (CardHelper.hasSameRank(a, b)) {
                    found = true;
                    break;
                }
            }
            if (found) {
                break;
            }
        }
        if (!found) {
            DebugFlags.logRestart("Case 1: restart + " + new Date());
            return false;
        }

        // Check case #2
        if (!hasTripleRank(pile.subPile(0, 5)) &&
                !hasTripleRank(pile.subPile(5, 5)) &&
                !hasTripleRank(pile.subPile(10, 5)) &&
                !hasTripleRank(pile.subPile(15, 5)) &&
                !hasTripleRank(pile.subPile(20, 5)) &&
                !hasTripleRank(pile.subPile(25, 5)) &&
                !hasTripleRank(pile.subPile(30, 5)) &&
                !hasTripleRank(pile.subPile(35, 5)) &&
                !hasTripleRank(pile.subPile(40, 6)) &&
                !hasTripleRank(pile.subPile(46, 6))) {
            // Reached only when none of the blocks 0–4, 5–9, …, 35–39, 40–45 and 46–51 holds three
            // cards of one rank.
            return true;
        }

        DebugFlags.logRestart("Case 2: restart + " + new Date());
        return false;
    }

    @Override
    protected void setupPiles() {
        dealCards(52);
    }

    /**
     * Ten columns give 100 passes, so pass indices run from 0 to 99 and split cleanly into the
     * tens and units digits that onMoveMade reads as column numbers.
     */
    @Override
    public int getPassCount() {
        return layout.columnList.size() * layout.columnList.size();
    }

    /**
     * Lost when no two different non-empty columns have tops of equal rank. With zero or one
     * non-empty column the loops find nothing and it returns true.
     */
    @Override
    public boolean isLost() {
        for (int i = 0; i < layout.columnList.size(); i++) {
            CardPile pile1 = layout.columnList.get(i);
            if (pile1.size() > 0) {
                for (int j = 0; j < layout.columnList.size(); j++) {
                    if (i != j) {
                        CardPile pile2 = layout.columnList.get(j);
                        if (pile2.size() > 0) {
                            if (canMatch(pile1.getTop(), pile2.getTop())) {
                                return false;
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Counting the empty slot added in createPiles, more than 44 entries means at least 22 pairs
     * have been removed.
     */
    @Override
    public boolean canRestart() {
        return (layout.tileList.size() > 44);
    }

    /**
     * 53 is the empty slot plus all 52 cards. No animation may be running.
     */
    @Override
    public boolean isWon() {
        return (!isAnimating() && layout.tileList.size() == 53);
    }

    /**
     * While restored is false, each call deals just one card through dealNext. Once all 52 are
     * out, it runs the ready, audio, auto-restart, view and game-end steps in that order.
     */
    @Override
    public void layoutTable() {
        if (!restored) {
            dealNext();
        } else {
            onBoardReady();
            pauseAudio();
            checkAutoRestart();
            refreshView();
            checkGameEnd();
        }
    }

    @Override
    public void onCardPressed(Card card) {
    }

    /**
     * Only the top card of a column reacts. A first tap selects it. A second tap removes the pair
     * when canMatch allows; otherwise the new card replaces the selection, and tapping the
     * selected card again simply reselects it.
     */
    @Override
    public void onCardReleased(Card card) {
        if (isAnimating()) {
            return;
        }
        CardPile pile = findOwnerPile(card);
        if (pile == null) {
            return;
        }
        if (layout.columnList.contains(pile)) {
            if (card.equals(pile.getTop())) {
                if (selected == null) {
                    select(card);
                } else {
                    if (canMatch(selected, card)) {
                        removePair(selected, card);
                    } else {
                        select(card);
                    }
                }
            }
        }
    }

    /**
     * Skipped while animating, so a dimmed selection stays dimmed until a later call.
     */
    @Override
    public void refreshView() {
        if (isAnimating()) {
            return;
        }
        if (selected != null) {
            CardHelper.undimCard(selected);
            selected = null;
        }
    }

    /**
     * Builds the ten columns that dealNext's indices 0 to 9 and the pass digits in onMoveMade
     * assume, plus the tile list with its empty slot.
     */
    @Override
    protected void createPiles() {
        layout = new LevelData();
        for (int i = 0; i < 10; i++) {
            layout.columnList.add(new CardPile());
        }
        addEmptySlot(layout.tileList);
    }
}
