/*
 * Runs the rules of a same-suit solitaire with seven tableau columns and four foundations, each
 * pile starting with an empty slot card. Until restored is set, every layoutTable call deals one
 * card through dealStep. After that, layoutTable flips an exposed face-down top card, sends one
 * column top to a foundation and checks for the end of the game. Presses and releases build a
 * selection in held, and moveSequence moves it once canStack accepts the drop; refreshView ends
 * each selection. onMoveMade, isLost and isDealComplete reuse the same stacking rules to give
 * hints, detect a dead game and reject deals.
 */
package solitaire4;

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
import app.core2.SolitaireHelper;
import ui.GameCallback;
import ui.GameListener2;

import java.util.Date;

public abstract class SolitaireSolver extends SolitaireBase implements GameListener2 {
    /**
     * Cards the player has selected, each dimmed while held. discardFrom fills it and refreshView
     * empties it, so a new selection always replaces the previous one.
     */
    private final CardPile held = new CardPile();

    public SolitaireSolver(ActionCounter actionCounter, CardSpacing layout, GameCallback callback) {
        super(actionCounter, layout, callback);
    }

    /**
     * Moves at most one card per call: the top of the first column, in column order, that some
     * foundation accepts. For example, if column 0's top fits nowhere and column 2's top is an ace
     * while a foundation still holds only its slot, the ace moves.
     */
    private void autoMoveToFoundation() {
        if (isAnimating()) {
            return;
        }
        if (SolitaireHelper.isAutoProcessOff()) {
            return;
        }
        CardPile target = null;
        CardPile source = null;

        Card card = null;
        // card and source are reassigned before the break, so after the loop they name the column
        // whose top matched.
        for (int index = 0; index < layout.columnList.size(); index++) {
            card = layout.columnList.get(index).getTop();
            source = layout.columnList.get(index);
            if (null != card && !card.isEmpty()) {
                target = findTargetPile(card);
                if (null != target) {
                    break;
                }
            }
        }
        if (null == target) {
            return;
        }
        finishMove();
        target.addCard(card);
        source.removeCard(card);
        refreshView();

        // The card is undimmed in case it was still dimmed from a selection made by discardFrom.
        CardHelper.undimCard(card);
        GameHub.playSlideSound();
        playMoveSound();
    }

    /**
     * Decides whether ref may be placed on target, and ref must come from a column. On a column,
     * either target is the empty slot and ref a king, or ref is the same suit and one rank lower,
     * e.g. 6♥ on 7♥. On a foundation, either ref is an ace while the foundation holds only its
     * slot, or ref is the same suit and one rank higher, e.g. 8♣ on 7♣. Because && binds tighter
     * than ||, each return is an either-or of two complete conditions.
     */
    private boolean canStack(Card ref, Card target) {
        if (null == ref || null == target) {
            return false;
        }
        if (ref.isEmpty()) {
            return false;
        }

        CardPile foundPile = findOwnerPile(target);
        CardPile refPile = findOwnerPile(ref);

        if (null == foundPile || null == refPile) {
            return false;
        }

        if (!layout.columnList.contains(refPile)) {
            return false;
        }

        if (layout.columnList.contains(foundPile)) {
            return target.isEmpty() && CardHelper.hasRank(ref, Rank.RANK_K)
                    || CardHelper.hasSameSuit(ref, target) && ref.getRankValue() == target.getRankValue() - 1;
        }
        if (!layout.rowList.contains(foundPile)) {
            return false;
        }
        return CardHelper.hasRank(ref, Rank.RANK_A) &&
                foundPile.size() == 1 || CardHelper.hasSameSuit(ref, target) &&
                ref.getRankValue() == target.getRankValue() + 1;
    }

    /**
     * Returns the first foundation in rowList order that accepts card, or null. A null or empty
     * card yields null because canStack rejects it.
     */
    private CardPile findTargetPile(Card card) {
        for (int index = 0; index < layout.rowList.size(); index++) {
            if (canStack(card, layout.rowList.get(index).getTop())) {
                return layout.rowList.get(index);
            }
        }
        return null;
    }

    /**
     * Looks for three consecutive cards of one suit, in index order high, low, middle: the third
     * is one below the first and one above the second, e.g. 7♦, 5♦, 6♦. The scan runs from the
     * last index down to j = 2, so j - 2 stays in range, and a pile of fewer than three cards
     * returns false. A triple whose third card is an ace is skipped.
     */
    private boolean hasSetOfThree(CardPile pile) {
        Card last = null;
        Card target1 = null;
        Card target2 = null;
        for (int j = pile.size() - 1; j > 1; j--) {
            last = pile.cardAt(j);
            if (CardHelper.hasRank(last, Rank.RANK_A)) {
                continue;
            }

            target1 = pile.cardAt(j - 2);
            target2 = pile.cardAt(j - 1);

            if (CardHelper.hasSameSuit(target1, target2) && CardHelper.hasSameSuit(target1, last)) {
                if (last.getRankValue() == target1.getRankValue() - 1 && last.getRankValue() == target2.getRankValue() + 1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks that the first two cards of pile are one suit with the second one rank higher, and
     * that target holds that suit one rank above the second. For example, 5♠ then 6♠ with 7♠
     * anywhere in target gives true. cardAt(0) and cardAt(1) are read without a size check.
     */
    private boolean canMoveRun(CardPile pile, CardPile target) {
        Card first = pile.cardAt(0);
        Card last = pile.cardAt(1);
        if (!CardHelper.hasSameSuit(first, last)) {
            return false;
        }
        if (last.getRankValue() != first.getRankValue() + 1) {
            return false;
        }
        for (int index = 0; index < target.size(); index++) {
            Card card = target.cardAt(index);
            if (CardHelper.hasSameSuit(card, first) && last.getRankValue() == card.getRankValue() - 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the first card of pile is not an ace and target holds a card of its suit exactly
     * one rank higher, e.g. 4♥ with 5♥ in target.
     */
    private boolean canMoveSingle(CardPile pile, CardPile target) {
        Card first = pile.cardAt(0);
        if (CardHelper.hasRank(first, Rank.RANK_A)) {
            return false;
        }
        for (int index = 0; index < target.size(); index++) {
            Card card = target.cardAt(index);
            if (CardHelper.hasSameSuit(card, first) && first.getRankValue() == card.getRankValue() - 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tries to move the card at index idx of the column numbered target, with every card above it,
     * onto the top of another column; the first column that accepts wins. Only face-up real cards
     * are tried, and the receiving top must be a real card, so this path never fills an empty
     * column.
     */
    private boolean tryMoveCard(int idx, int target) {
        Card card = layout.columnList.get(target).cardAt(idx);
        if (card == null || card.isFaceDown() || card.isEmpty()) {
            return false;
        }
        for (int index = 0; index < layout.columnList.size(); index++) {
            if (target == index) {
                continue;
            }
            Card last = layout.columnList.get(index).getTop();
            if (last != null && !last.isEmpty() && canStack(card, last)) {
                // copyFrom(idx) gathers the card and all cards above it; canStack tested only the
                // bottom card of that run.
                CardPile pile = new CardPile(layout.columnList.get(target).copyFrom(idx));
                stackOnPile(pile, last);
                return true;
            }
        }
        return false;
    }

    /**
     * Moves the cards of source off the pile that owns source's first card and onto target; that
     * one owner is assumed for all of them. source may be held or a fresh one-card pile. The
     * refreshView that follows also empties held, so a moved selection never lingers.
     */
    private void moveSequence(CardPile source, CardPile target) {
        if (null == source || null == target) {
            return;
        }
        Card first = source.cardAt(0);
        CardPile pile = findOwnerPile(first);
        if (null == pile) {
            return;
        }

        completeTurn();
        pile.removeAll(source);
        target.addAll(source);
        refreshView();
        GameHub.playSlideSound();
        playMoveSound();
    }

    /**
     * Turns over at most one card per call: the face-down top of the first column, in order, that
     * has one. Other face-down tops wait for later calls.
     */
    private void flipFaceDown() {
        if (isAnimating()) {
            return;
        }
        for (int index = 0; index < layout.columnList.size(); index++) {
            Card card = layout.columnList.get(index).getTop();
            if (card != null && card.isFaceDown()) {
                CardHelper.flipCard(card);
                break;
            }
        }
    }

    /**
     * Replaces the selection with the face-up real cards from top to the end of top's pile,
     * dimming each and adding it to held. refreshView runs first so the previous selection is
     * released before the new one is built. Face-down cards and the slot in that range are
     * skipped, which lets onCardPressed pass a column's slot card to select all of its face-up
     * cards.
     */
    private void discardFrom(Card top) {
        refreshView();
        CardPile pile = findOwnerPile(top);
        if (pile == null) {
            return;
        }
        for (int index = pile.indexOfCard(top); index < pile.size(); index++) {
            Card card = pile.cardAt(index);
            if (card == null || card.isFaceDown() || card.isEmpty()) {
                continue;
            }
            CardHelper.dimCard(card);
            held.addCard(card);
        }
    }

    /**
     * Deals the next card of board2 on each call, using hintIndex as the step counter. Step 1
     * gives column 0 one card. Column k, for k from 1 to 6, then gets k cards through
     * appendAllTurnedDown followed by five through addAll, for 52 cards in all. Step 52 sets
     * restored, which makes layoutTable stop dealing.
     */
    private void dealStep() {
        if (isAnimating()) {
            return;
        }

        // hintIndex must be 0 before the first call for step 1 to be the first deal; past 52 no
        // branch matches and nothing is dealt.
        hintIndex++;
        if (hintIndex == 1) {
            layout.columnList.get(0).addAll(board2.takeCard());
        } else if (hintIndex == 2) {
            layout.columnList.get(1).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 3) {
            layout.columnList.get(1).addAll(board2.takeCard());
        } else if (hintIndex == 4) {
            layout.columnList.get(1).addAll(board2.takeCard());
        } else if (hintIndex == 5) {
            layout.columnList.get(1).addAll(board2.takeCard());
        } else if (hintIndex == 6) {
            layout.columnList.get(1).addAll(board2.takeCard());
        } else if (hintIndex == 7) {
            layout.columnList.get(1).addAll(board2.takeCard());
        } else if (hintIndex == 8) {
            layout.columnList.get(2).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 9) {
            layout.columnList.get(2).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 10) {
            layout.columnList.get(2).addAll(board2.takeCard());
        } else if (hintIndex == 11) {
            layout.columnList.get(2).addAll(board2.takeCard());
        } else if (hintIndex == 12) {
            layout.columnList.get(2).addAll(board2.takeCard());
        } else if (hintIndex == 13) {
            layout.columnList.get(2).addAll(board2.takeCard());
        } else if (hintIndex == 14) {
            layout.columnList.get(2).addAll(board2.takeCard());
        } else if (hintIndex == 15) {
            layout.columnList.get(3).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 16) {
            layout.columnList.get(3).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 17) {
            layout.columnList.get(3).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 18) {
            layout.columnList.get(3).addAll(board2.takeCard());
        } else if (hintIndex == 19) {
            layout.columnList.get(3).addAll(board2.takeCard());
        } else if (hintIndex == 20) {
            layout.columnList.get(3).addAll(board2.takeCard());
        } else if (hintIndex == 21) {
            layout.columnList.get(3).addAll(board2.takeCard());
        } else if (hintIndex == 22) {
            layout.columnList.get(3).addAll(board2.takeCard());
        } else if (hintIndex == 23) {
            layout.columnList.get(4).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 24) {
            layout.columnList.get(4).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 25) {
            layout.columnList.get(4).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 26) {
            layout.columnList.get(4).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 27) {
            layout.columnList.get(4).addAll(board2.takeCard());
        } else if (hintIndex == 28) {
            layout.columnList.get(4).addAll(board2.takeCard());
        } else if (hintIndex == 29) {
            layout.columnList.get(4).addAll(board2.takeCard());
        } else if (hintIndex == 30) {
            layout.columnList.get(4).addAll(board2.takeCard());
        } else if (hintIndex == 31) {
            layout.columnList.get(4).addAll(board2.takeCard());
        } else if (hintIndex == 32) {
            layout.columnList.get(5).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 33) {
            layout.columnList.get(5).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 34) {
            layout.columnList.get(5).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 35) {
            layout.columnList.get(5).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 36) {
            layout.columnList.get(5).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 37) {
            layout.columnList.get(5).addAll(board2.takeCard());
        } else if (hintIndex == 38) {
            layout.columnList.get(5).addAll(board2.takeCard());
        } else if (hintIndex == 39) {
            layout.columnList.get(5).addAll(board2.takeCard());
        } else if (hintIndex == 40) {
            layout.columnList.get(5).addAll(board2.takeCard());
        } else if (hintIndex == 41) {
            layout.columnList.get(5).addAll(board2.takeCard());
        } else if (hintIndex == 42) {
            layout.columnList.get(6).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 43) {
            layout.columnList.get(6).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 44) {
            layout.columnList.get(6).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 45) {
            layout.columnList.get(6).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 46) {
            layout.columnList.get(6).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 47) {
            layout.columnList.get(6).appendAllTurnedDown(board2.takeCard());
        } else if (hintIndex == 48) {
            layout.columnList.get(6).addAll(board2.takeCard());
        } else if (hintIndex == 49) {
            layout.columnList.get(6).addAll(board2.takeCard());
        } else if (hintIndex == 50) {
            layout.columnList.get(6).addAll(board2.takeCard());
        } else if (hintIndex == 51) {
            layout.columnList.get(6).addAll(board2.takeCard());
        } else if (hintIndex == 52) {
            layout.columnList.get(6).addAll(board2.takeCard());
            restored = true;
        }
        playPutSound();
    }

    /**
     * Searches for the next hint by walking passIndex through the numbering sized by getPassCount.
     * Passes 0 to 6 test each column top against the foundations. The next passes cover every card
     * of column 0, then of column 1 and so on, and the last four look for kings to move. A hit
     * shows the hint and returns with passIndex on it, so the search resumes from there. After a
     * miss, the walk continues from the value adjustPassIndex returns.
     */
    @Override
    public void onMoveMade() {
        if (isAnimating()) {
            return;
        }
        initPasses();

        int pass = passIndex;
        while (pass + 1 < passLimit) {
            passIndex = pass + 1;

            if (passIndex > -1 && passIndex < 7) {
                Card card = layout.columnList.get(passIndex).getTop();
                CardPile target = findTargetPile(card);
                if (null != target) {
                    alignCardTo(card, target.getTop());
                    return;
                }
            }

            // Worked case: if column 0 holds its slot and one card, its size is 2. Passes 7 and 8
            // then try index 0 (the slot, which tryMoveCard rejects) and index 1, and column 1's
            // range starts at pass 9.
            if (passIndex > 6 && passIndex < layout.columnList.get(0).size() + 7) {
                if (tryMoveCard(passIndex - 7, 0)) {
                    return;
                }
            }

            int offset = 7;
            int size = layout.columnList.get(0).size();

            if (passIndex > size + 6 && passIndex < layout.columnList.get(1).size() + offset + size) {
                if (tryMoveCard(passIndex - size - offset, 1)) {
                    return;
                }
            }

            // offset now marks the first pass of column 2: 7 plus the sizes of columns 0 and 1.
            // Each later block adds the previous column's size the same way.
            offset += size + layout.columnList.get(1).size();

            if (passIndex > offset - 1 && passIndex < layout.columnList.get(2).size() + offset) {
                if (tryMoveCard(passIndex - offset, 2)) {
                    return;
                }
            }

            offset += layout.columnList.get(2).size();

            if (passIndex > offset - 1 && passIndex < layout.columnList.get(3).size() + offset) {
                if (tryMoveCard(passIndex - offset, 3)) {
                    return;
                }
            }

            offset += layout.columnList.get(3).size();

            if (passIndex > offset - 1 && passIndex < layout.columnList.get(4).size() + offset) {
                if (tryMoveCard(passIndex - offset, 4)) {
                    return;
                }
            }

            offset += layout.columnList.get(4).size();

            if (passIndex > offset - 1 && passIndex < layout.columnList.get(5).size() + offset) {
                if (tryMoveCard(passIndex - offset, 5)) {
                    return;
                }
            }

            offset += layout.columnList.get(5).size();

            if (passIndex > offset - 1 && passIndex < layout.columnList.get(6).size() + offset) {
                if (tryMoveCard(passIndex - offset, 6)) {
                    return;
                }
            }

            offset += layout.columnList.get(6).size();

            // The final four passes choose a king by position: offs1 from 0 to 3 picks the first
            // to fourth king found at index 1 or above, scanning the columns in order.
            if (passIndex > offset - 1 && passIndex < offset + 4) {
                Card last = null;
                int index = 0;
                // Starts at -1 so the first king found brings it to 0, matching offs1 0.
                int kingCount = -1;
                int offs1 = passIndex - offset;

                // Find the offs1-th king above the base of its column.
                for (int index1 = 0; index1 < layout.columnList.size(); index1++) {
                    for (index = 1; index < layout.columnList.get(index1).size(); index++) {
                        Card card = layout.columnList.get(index1).cardAt(index);
                        if (CardHelper.hasRank(card, Rank.RANK_K)) {
                            kingCount++;
                        }
                        if (kingCount == offs1) {
                            // A king at index 1 sits directly on the slot, so last stays unset for
                            // it. The break ends only this column's scan; the outer loop goes on
                            // to later columns.
                            if (index > 1) {
                                last = card;
                            }
                            break;
                        }
                    }
                }

                if (null != last) {
                    if (last.isEmpty() || last.isFaceDown()) {
                        pass = adjustPassIndex(passIndex);
                        continue;
                    }

                    CardPile pile = findOwnerPile(last);
                    if (pile == null) {
                        pass = adjustPassIndex(passIndex);
                        continue;
                    }

                    // The hint covers the king and every card above it.
                    pile = pile.copyFrom(pile.indexOfCard(last));

                    // If this returns null, the search falls through to the next pass.
                    Card card = SolitaireHelper.findSingleTopCard(layout.columnList);
                    if (null != card) {
                        fanOnPile(pile, card);

                        return;
                    }
                }
            }

            pass = adjustPassIndex(passIndex);
        }
    }

    /**
     * Rejects a fresh deal d if any of three patterns occurs, logging which case fired and
     * returning false; true accepts it. The starts 2, 9, 17, 26, 36 and 47 are one less than
     * dealStep steps 3, 10, 18, 27, 37 and 48, where columns 1 to 6 begin their five addAll cards.
     * Counting d from zero in deal order, each five-card slice is therefore one column's top five.
     * Case 1 looks for a high-low-middle triple there. Case 2 looks for a two-card run at the
     * start of those cards whose next rank is among that column's turned-down cards. Case 3
     * compares a column's last turned-down card with the turned-down cards dealt before it.
     */
    @Override
    public boolean isDealComplete(CardPile d) {
        if ((hasSetOfThree(d.subPile(2, 5))
                || hasSetOfThree(d.subPile(9, 5)))
                || hasSetOfThree(d.subPile(17, 5))
                || hasSetOfThree(d.subPile(26, 5))
                || hasSetOfThree(d.subPile(36, 5))
                || hasSetOfThree(d.subPile(47, 5))) {
            DebugFlags.logRestart("Case 1: restart + " + new Date());
            return false;
        }

        if (canMoveRun(d.subPile(2, 2), d.subPile(1, 1))
                || canMoveRun(d.subPile(9, 2), d.subPile(7, 2))
                || canMoveRun(d.subPile(17, 2), d.subPile(14, 3))
                || canMoveRun(d.subPile(26, 2), d.subPile(22, 3))
                || canMoveRun(d.subPile(36, 2), d.subPile(31, 4))
                || canMoveRun(d.subPile(47, 2), d.subPile(41, 5))) {
            DebugFlags.logRestart("Case 2: restart + " + new Date());
            return false;
        }

        if (canMoveSingle(d.subPile(8, 1), d.subPile(7, 1))
                || canMoveSingle(d.subPile(8, 1), d.subPile(7, 1))
                || canMoveSingle(d.subPile(16, 1), d.subPile(14, 2))
                || canMoveSingle(d.subPile(25, 1), d.subPile(22, 4))
                || canMoveSingle(d.subPile(35, 1), d.subPile(31, 5))
                || canMoveSingle(d.subPile(46, 1), d.subPile(41, 6))) {
            DebugFlags.logRestart("Case 3: restart + " + new Date());
            return false;
        }

        return true;
    }

    @Override
    protected void setupPiles() {
        dealCards(52);
    }

    /**
     * Sizes the pass numbering that onMoveMade walks: 7 column-top passes, one pass per card of
     * each column including its slot, and 4 king passes. For a fresh deal of 52 cards plus 7 slots
     * this gives 7 + 59 + 4 = 70.
     */
    @Override
    public int getPassCount() {
        int count = 7;
        count += layout.columnList.get(0).size();
        count += layout.columnList.get(1).size();
        count += layout.columnList.get(2).size();
        count += layout.columnList.get(3).size();
        count += layout.columnList.get(4).size();
        count += layout.columnList.get(5).size();
        count += layout.columnList.get(6).size();
        count += 4;

        return count;
    }

    /**
     * The game counts as lost when no column top fits a foundation and no face-up card at index 1
     * or above fits on another column's top. A king already on its slot (index2 == 1) moving onto
     * another empty slot does not count, as it would only trade one empty column for another.
     */
    @Override
    public boolean isLost() {
        for (int index = 0; index < layout.columnList.size(); index++) {
            if (findTargetPile(layout.columnList.get(index).getTop()) != null) {
                return false;
            }
            for (int index1 = 0; index1 < layout.columnList.size(); index1++) {
                if (index == index1) {
                    continue;
                }
                for (int index2 = 1; index2 < layout.columnList.get(index).size(); index2++) {
                    Card card = layout.columnList.get(index).cardAt(index2);
                    if (null != card && !card.isFaceDown() && !card.isEmpty()) {
                        if (canStack(card, layout.columnList.get(index1).getTop())
                                && (index2 != 1 || !CardHelper.hasRank(card, Rank.RANK_K)
                                || !CardHelper.hasRank(layout.columnList.get(index1).getTop(), Rank.RANK_EMPTY))) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    @Override
    public boolean canRestart() {
        return SolitaireHelper.countCards(layout.rowList) > 40;
    }

    /**
     * 14 is a foundation's slot plus the thirteen cards of a suit, and any animation must have
     * finished.
     */
    @Override
    public boolean isWon() {
        return !isAnimating() && SolitaireHelper.allPilesHaveSize(layout.rowList, 14);
    }

    /**
     * While dealing, each call deals exactly one card and returns. Once restored is set, the play
     * steps run instead, and the ones shown here return early while a card is animating.
     */
    @Override
    public void layoutTable() {
        if (!restored) {
            dealStep();
            return;
        }
        onBoardReady();
        pauseAudio();
        checkAutoRestart();
        flipFaceDown();
        autoMoveToFoundation();
        checkGameEnd();
    }

    /**
     * On a column, with nothing held or when released on the pile the selection came from, a new
     * selection starts from card. If held's bottom card fits on this column's top, the selection
     * moves there; otherwise the player reselects. On a foundation, only a one-card selection may
     * move.
     */
    @Override
    public void onCardReleased(Card card) {
        if (isAnimating()) {
            return;
        }
        CardPile source = findOwnerPile(card);
        if (null == source) {
            return;
        }

        if (layout.columnList.contains(source)) {
            if (held.size() == 0) {
                discardFrom(card);
                return;
            }

            if (source.equals(findOwnerPile(held.cardAt(0)))) {
                discardFrom(card);
                return;
            }

            if (canStack(held.cardAt(0), source.getTop())) {
                moveSequence(held, source);
                return;
            }
            discardFrom(card);
        } else if (layout.rowList.contains(source)) {
            if (held.size() != 1) {
                return;
            }
            if (canStack(held.getTop(), source.getTop())) {
                moveSequence(held, source);
            }
        }
    }

    /**
     * Acts only on the top card of its pile, and only when double-click handling is on. A top card
     * that a foundation accepts moves there alone. Otherwise the whole face-up part of the pile is
     * selected, starting from its slot at index 0.
     */
    @Override
    public void onCardPressed(Card card) {

        if (isAnimating()) {
            return;
        }

        if (SolitaireHelper.isDoubleClickOff()) {
            return;
        }
        CardPile source = findOwnerPile(card);
        if (null == source) {
            return;
        }

        if (!card.equals(source.getTop())) {
            return;
        }
        CardPile target = findTargetPile(card);
        if (null == target) {
            discardFrom(source.cardAt(0));
            return;
        }
        moveSequence(new CardPile(card), target);
    }

    /**
     * Ends the current selection by running refreshAll on the held cards and then emptying held.
     */
    @Override
    public void refreshView() {
        if (held.size() <= 0) {
            return;
        }
        held.refreshAll();
        held.clear();
    }

    /**
     * Builds a fresh LevelData with seven columns and four foundations, each given an empty slot
     * first. The rest of the class relies on that slot sitting at index 0, which is why column
     * scans start at index 1 and an ace needs a foundation of size 1.
     */
    @Override
    protected void createPiles() {
        layout = new LevelData();

        for (int index = 0; index < 7; index++) {
            layout.columnList.add(new CardPile());
            addEmptySlot(layout.columnList.get(index));
        }
        for (int index = 0; index < 4; index++) {
            layout.rowList.add(new CardPile());
            addEmptySlot(layout.rowList.get(index));
        }
    }
}
