/*
 * Rules and turn flow for a solitaire with seven tableau columns built down in suit and four
 * foundations that each take a full K-to-A run of one suit. createPiles puts a slot at index 0 of
 * every pile, and the column loops skip it by starting at 1. layoutTable is called repeatedly:
 * until restored is set, it deals one card per call through dealNextStep. After that, each call
 * flips a face-down top card, moves at most one finished run and checks the game end. Players
 * select a run with one release and move it with a second, while onMoveMade walks a shared
 * passIndex to make one automatic move per call.
 */
package app.solitaire32;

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

/**
 * Game logic with 7 tableau columns built down in suit and 4 foundation piles
 * that take complete K..A runs.
 */
public abstract class SolitaireGameBase extends SolitaireBase implements GameListener2 {

    /**
     * Holds the current selection from selectRunFrom, bottom card first. onCardReleased treats its
     * first card as the card being moved, and refreshView empties it.
     */
    private final CardPile heldCards = new CardPile();

    public SolitaireGameBase(ActionCounter level, CardSpacing boardSize, GameCallback gameListener) {
        super(level, boardSize, gameListener);
    }

    // ── Dealing ───────────────────────────────────────────────────────────────

    @Override
    protected void setupPiles() {
        dealCards(52);
    }

    // ── Table operations ──────────────────────────────────────────────────────

    @Override
    protected void createPiles() {
        // Each pile gets its slot before any card. So a column of size 1 holds no cards, and a
        // foundation of size 1 is free for a run.
        layout = new LevelData();
        final int tableauColumns = 7;
        final int foundationColumns = 4;
        for (int i = 0; i < tableauColumns; i++) {
            layout.columnList.add(new CardPile());
            addEmptySlot(layout.columnList.get(i));
        }
        for (int i = 0; i < foundationColumns; i++) {
            layout.rowList.add(new CardPile());
            addEmptySlot(layout.rowList.get(i));
        }
    }

    /**
     * Returns false to reject a deal order that starts with locked same-suit sequences. Each
     * start/length pair matches where dealNextStep puts the face-up cards, if position n is the
     * (n+1)th card dealt. Positions 0-20 fill columns 0-2 face up. Columns 3-6 first get 1, 2, 3
     * and 4 face-down cards (from 21, 28, 36 and 44), and their face-up stretches start at 22, 30,
     * 39 and 48. Case 2 and Case 3 compare the first face-up cards of columns 3-6 with the
     * face-down cards under them.
     */
    @Override
    public boolean isDealComplete(CardPile pile) {
        // Case 1: face-up part of each column
        { int start = 0; int len = 7; CardPile sub = pile.subPile(start, len); if (hasBlockingSequence(sub)) { DebugFlags.logRestart("Case 1: restart + " + new Date()); return false; } }
        { int start = 7; int len = 7; CardPile sub = pile.subPile(start, len); if (hasBlockingSequence(sub)) { DebugFlags.logRestart("Case 1: restart + " + new Date()); return false; } }
        { int start = 14; int len = 7; CardPile sub = pile.subPile(start, len); if (hasBlockingSequence(sub)) { DebugFlags.logRestart("Case 1: restart + " + new Date()); return false; } }
        { int start = 22; int len = 6; CardPile sub = pile.subPile(start, len); if (hasBlockingSequence(sub)) { DebugFlags.logRestart("Case 1: restart + " + new Date()); return false; } }
        { int start = 30; int len = 6; CardPile sub = pile.subPile(start, len); if (hasBlockingSequence(sub)) { DebugFlags.logRestart("Case 1: restart + " + new Date()); return false; } }
        { int start = 39; int len = 5; CardPile sub = pile.subPile(start, len); if (hasBlockingSequence(sub)) { DebugFlags.logRestart("Case 1: restart + " + new Date()); return false; } }
        { int start = 48; int len = 4; CardPile sub = pile.subPile(start, len); if (hasBlockingSequence(sub)) { DebugFlags.logRestart("Case 1: restart + " + new Date()); return false; } }

        // ... Case 2 checks
        { int indexA = 22; int indexB = 21; CardPile sub = pile.subPile(indexA, 2); CardPile check = pile.subPile(indexB, 1);   if (hasSplitRun(sub, check)) { DebugFlags.logRestart("Case 2: restart + " + new Date()); return false; }}
        { int indexA = 30; int indexB = 28; CardPile sub = pile.subPile(indexA, 2); CardPile check = pile.subPile(indexB, 2);   if (hasSplitRun(sub, check)) { DebugFlags.logRestart("Case 2: restart + " + new Date()); return false; }}
        { int indexA = 39; int indexB = 36; CardPile sub = pile.subPile(indexA, 2); CardPile check = pile.subPile(indexB, 3);   if (hasSplitRun(sub, check)) { DebugFlags.logRestart("Case 2: restart + " + new Date()); return false; }}
        { int indexA = 48; int indexB = 44; CardPile sub = pile.subPile(indexA, 2); CardPile check = pile.subPile(indexB, 4);   if (hasSplitRun(sub, check)) { DebugFlags.logRestart("Case 2: restart + " + new Date()); return false; }}

        // ... Case 3 checks
        { int indexA = 22; int indexB = 21; CardPile sub = pile.subPile(indexA, 1); CardPile check = pile.subPile(indexB, 1);   if (hasOpenRunEnd(sub, check)) { DebugFlags.logRestart("Case 3: restart + " + new Date()); return false; }}
        { int indexA = 30; int indexB = 28; CardPile sub = pile.subPile(indexA, 1); CardPile check = pile.subPile(indexB, 2);   if (hasOpenRunEnd(sub, check)) { DebugFlags.logRestart("Case 3: restart + " + new Date()); return false; }}
        { int indexA = 39; int indexB = 36; CardPile sub = pile.subPile(indexA, 1); CardPile check = pile.subPile(indexB, 3);   if (hasOpenRunEnd(sub, check)) { DebugFlags.logRestart("Case 3: restart + " + new Date()); return false; }}
        { int indexA = 48; int indexB = 44; CardPile sub = pile.subPile(indexA, 1); CardPile check = pile.subPile(indexB, 4);   if (hasOpenRunEnd(sub, check)) { DebugFlags.logRestart("Case 3: restart + " + new Date()); return false; }}

        // Reached only when none of the fifteen checks fired.
        return true;
    }

    /**
     * @param passLimit the base count
     * @return the base count plus four extra passes
     */
    @Override
    public int getPassCountFor(int passLimit) {
        // The four extra match the four king passes that onMoveMade runs after its one pass per
        // card.
        return passLimit + 4;
    }

    /**
     * The search resumes from the stored passIndex, so each call makes at most one move and the
     * next call continues with the following pass.
     */
    @Override
    public void onMoveMade() {
        if (isAnimating()) return;
        int tableCardCount = countRemainingCards();
        initPassesWith(tableCardCount);
        // Passes 0 to tableCardCount - 1 each try one face-up card, and the next four passes try
        // kings. adjustPassIndex decides the step. passIndex is written before the work, so a
        // return leaves the search just past the pass that moved.
        for (int currentPass = passIndex + 1; currentPass < passLimit; currentPass = adjustPassIndex(currentPass) + 1) {
            passIndex = currentPass;
            if (currentPass > -1 && currentPass < tableCardCount) {
                Card singleMove = null;
                Card selected = findFaceUpCard(currentPass);
                if (selected != null) {
                    CardPile owner = findOwnerPile(selected);
                    if (layout.columnList.contains(owner) && !selected.isFaceDown()) {
                        for (int i = 0; i < layout.columnList.size(); i++) {
                            // Columns holding only their slot are skipped here, so this path never
                            // sends a card to an empty column. The first column whose top accepts
                            // the card wins.
                            if (layout.columnList.get(i).size() > 1 && canStackOn(selected, layout.columnList.get(i).getTop())) {
                                singleMove = layout.columnList.get(i).getTop();
                                break;
                            }
                        }
                        if (singleMove != null) {
                            stackOnPile(collectCardsFrom(selected), singleMove);
                            return;
                        }
                    }
                }
            }
            // shiftedPass 0-3 picks the first to fourth king met while scanning columns left to
            // right from index 1. Example: with tableCardCount 10, pass 12 gives shiftedPass 2,
            // the third king. A king at index 1 sits directly on the slot and is not taken (j >
            // 1).
            if (currentPass > tableCardCount - 1 && currentPass < tableCardCount + 4) {
                int shiftedPass = currentPass - tableCardCount;
                int counter = -1;
                Card startKing = null;
                for (int i = 0; i < layout.columnList.size(); i++) {
                    for (int j = 1; j < layout.columnList.get(i).size(); j++) {
                        Card card = layout.columnList.get(i).cardAt(j);
                        if (CardHelper.hasRank(card, Rank.RANK_K)) counter++;
                        if (counter == shiftedPass) {
                            if (j > 1) startKing = card;
                            break;
                        }
                    }
                }
                // The cards from the king to the top move as one stack onto the card
                // SolitaireHelper.findSingleTopCard picks from the columns. If it finds none, the
                // pass moves nothing.
                if (startKing != null && !startKing.isEmpty() && !startKing.isFaceDown()) {
                    CardPile pile = collectCardsFrom(startKing);
                    Card target = SolitaireHelper.findSingleTopCard(layout.columnList);
                    if (target != null) {
                        fanOnPile(pile, target);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Returns the offset-th face-up card (counting from zero), scanning columns in order and each
     * column bottom to top, or null when there are fewer. Example: with 2 face-up cards in column
     * 0 and 3 in column 1, offset 3 is the second face-up card of column 1.
     */
    private Card findFaceUpCard(int offset) {
        int counter = 0;
        for (int i = 0; i < layout.columnList.size(); i++) {
            for (int j = 1; j < layout.columnList.get(i).size(); j++) {
                Card card = layout.columnList.get(i).cardAt(j);
                if (card != null && !card.isFaceDown()) {
                    if (offset == counter) return card;
                    counter++;
                }
            }
        }
        return null;
    }

    /**
     * Counts, per column, every card from the lowest face-up card to the top; this sets how many
     * card passes onMoveMade runs. Example: slot, two face-down, three face-up gives size 6 with
     * the first face-up at j = 3, so it adds 3. A column with no face-up card adds 0.
     */
    private int countRemainingCards() {
        int count = 0;
        for (int i = 0; i < layout.columnList.size(); i++) {
            for (int j = 1; j < layout.columnList.get(i).size(); j++) {
                if (layout.columnList.get(i).cardAt(j) != null && !layout.columnList.get(i).cardAt(j).isFaceDown()) {
                    count += layout.columnList.get(i).size() - j;
                    break;
                }
            }
        }
        return count;
    }

    /**
     * The moving card must be a real face-up card, and both cards must lie in different tableau
     * columns. A king may go onto an empty target card. Otherwise the target must share its suit
     * and be one rank higher, so a 9 of diamonds goes on a 10 of diamonds. && binds tighter than
     * ||, so the suit test belongs only to the second alternative.
     */
    private boolean canStackOn(Card movingCard, Card targetCard) {
        if (movingCard == null || targetCard == null) return false;
        if (movingCard.isEmpty()) return false;
        if (movingCard.isFaceDown()) return false;
        CardPile target = findOwnerPile(targetCard);
        CardPile moving = findOwnerPile(movingCard);
        if (moving == null || target == null) return false;
        if (moving.equals(target)) return false;
        if (!layout.columnList.contains(moving) || !layout.columnList.contains(target)) return false;
        return (targetCard.isEmpty() && CardHelper.hasRank(movingCard, Rank.RANK_K)) ||
                CardHelper.hasSameSuit(targetCard, movingCard) && targetCard.getRankValue() - 1 == movingCard.getRankValue();
    }

    /**
     * Builds a new pile from the given card up to the top of its owner pile. A card with no owner
     * gives an empty pile.
     */
    private CardPile collectCardsFrom(Card card) {
        CardPile stack = new CardPile();
        CardPile pile = findOwnerPile(card);
        if (pile != null) {
            for (int i = pile.indexOfCard(card); i < pile.size(); i++) {
                stack.addCard(pile.cardAt(i));
            }
        }
        return stack;
    }

    /**
     * Looks for three cards of one suit in a row whose top card is ranked between the two below
     * it. At positions i-2, i-1, i they rank r+1, r-1, r, e.g. 7, 5, 6 of clubs. The scan stops at
     * i = 2 because each check needs two cards below, and an ace or king at position i is skipped.
     */
    private boolean hasBlockingSequence(CardPile subPile) {
        for (int i = subPile.size() - 1; i > 1; i--) {
            Card current = subPile.cardAt(i);
            if (current == null || current.hasRank(Rank.RANK_A) || current.hasRank(Rank.RANK_K)) continue;

            Card first = subPile.cardAt(i - 2);
            Card second = subPile.cardAt(i - 1);

            if (CardHelper.hasSameSuit(first, second) &&
                    CardHelper.hasSameSuit(first, current) &&
                    current.getRankValue() == first.getRankValue() - 1 &&
                    current.getRankValue() == second.getRankValue() + 1) {
                return true; // вот она – абсолютно запрещённая комбинация
            }
        }
        return false;
    }

    /**
     * True when the two top cards share a suit with the second one rank higher (head 5, tail 6),
     * and a card in bottom has that suit and is one rank above tail (7). Both top cards are read,
     * so top must hold two cards.
     */
    private boolean hasSplitRun(CardPile top, CardPile bottom) {
        Card head = top.cardAt(0);
        Card tail = top.cardAt(1);
        if (!CardHelper.hasSameSuit(head, tail)) return false;
        if (tail.getRankValue() != head.getRankValue() + 1) return false;

        for (int i = 0; i < bottom.size(); i++) {
            Card card = bottom.cardAt(i);
            if (CardHelper.hasSameSuit(card, head) &&
                    tail.getRankValue() == card.getRankValue() - 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the first card is not an ace and some card in targetPile has its suit and is
     * exactly one rank higher, e.g. an 8 with a 9 of the same suit.
     */
    private boolean hasOpenRunEnd(CardPile pile, CardPile targetPile) {
        Card tail = pile.cardAt(0);
        if (CardHelper.hasRank(tail, Rank.RANK_A)) return false;

        for (int i = 0; i < targetPile.size(); i++) {
            Card target = targetPile.cardAt(i);
            if (CardHelper.hasSameSuit(target, tail) &&
                    tail.getRankValue() == target.getRankValue() - 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches a column holding exactly its slot plus four cards, all of one rank. canRestart
     * counts such columns.
     */
    private boolean isSameRankQuad(CardPile pile) {
        if (pile.size() != 5) return false;
        Card base = pile.cardAt(1);
        if (base == null) return false;
        Rank rank = base.getRank();
        return CardHelper.hasRank(pile.cardAt(2), rank) &&
                CardHelper.hasRank(pile.cardAt(3), rank) &&
                CardHelper.hasRank(pile.cardAt(4), rank);
    }

    /**
     * Needs exactly 13 face-up cards of the first card's suit, ordered K at index 0 down to A at
     * index 12. That is the order a run built down in suit has from bottom to top.
     */
    private boolean isCompleteSuite(CardPile pile) {
        if (pile.size() != 13) return false;
        for (int i = 0; i < pile.size(); i++) {
            Card card = pile.cardAt(i);
            if (card == null || card.isFaceDown()) return false;
            if (!CardHelper.hasSameSuit(pile.cardAt(0), card)) return false;
        }
        return CardHelper.hasRank(pile.cardAt(0), Rank.RANK_K) &&
                CardHelper.hasRank(pile.cardAt(1), Rank.RANK_Q) &&
                CardHelper.hasRank(pile.cardAt(2), Rank.RANK_J) &&
                CardHelper.hasRank(pile.cardAt(3), Rank.RANK_10) &&
                CardHelper.hasRank(pile.cardAt(4), Rank.RANK_9) &&
                CardHelper.hasRank(pile.cardAt(5), Rank.RANK_8) &&
                CardHelper.hasRank(pile.cardAt(6), Rank.RANK_7) &&
                CardHelper.hasRank(pile.cardAt(7), Rank.RANK_6) &&
                CardHelper.hasRank(pile.cardAt(8), Rank.RANK_5) &&
                CardHelper.hasRank(pile.cardAt(9), Rank.RANK_4) &&
                CardHelper.hasRank(pile.cardAt(10), Rank.RANK_3) &&
                CardHelper.hasRank(pile.cardAt(11), Rank.RANK_2) &&
                CardHelper.hasRank(pile.cardAt(12), Rank.RANK_A);
    }

    /**
     * Moves at most one finished run per call. A column needs 14 cards, its slot plus 13, before
     * its top 13 are tested. The run goes to the first foundation holding only its slot, and stays
     * in the column when all four foundations are taken.
     */
    private void removeCompletedRuns() {
        if (isAnimating()) return;
        for (int i = 0; i < layout.columnList.size(); i++) {
            CardPile pile = layout.columnList.get(i);
            if (pile.size() < 14) continue;

            CardPile tail = pile.subPile(pile.size() - 13, 13);
            if (isCompleteSuite(tail)) {
                CardPile target = null;
                for (int j = 0; j < layout.rowList.size(); j++) {
                    if (layout.rowList.get(j).size() == 1) {
                        target = layout.rowList.get(j);
                        break;
                    }
                }
                if (target != null) {
                    // finishMove runs before the cards change piles. The return ends the scan, so
                    // other columns wait for the next layoutTable call.
                    finishMove();
                    target.addAll(tail);
                    pile.removeAll(tail);
                    refreshView();
                    GameHub.playSlideSound();
                    playMoveSound();
                    return;
                }
            }
        }
    }

    private void moveStackTo(CardPile selectedPile, CardPile targetPile) {
        if (selectedPile == null || targetPile == null) return;
        // The source column is found from the first selected card, so the selection has to start
        // at the bottom of the stack.
        CardPile pile = findOwnerPile(selectedPile.cardAt(0));
        if (pile == null) return;
        completeTurn();
        pile.removeAll(selectedPile);
        targetPile.addAll(selectedPile);
        // The caller passes heldCards as selectedPile, and refreshView empties heldCards, so
        // refreshView comes after the move.
        refreshView();
        GameHub.playSlideSound();
        playMoveSound();
    }

    /**
     * Flips only the first face-down top card found, leftmost column first; other columns wait for
     * later layoutTable calls.
     */
    private void flipTopCard() {
        if (isAnimating()) return;
        for (int i = 0; i < layout.columnList.size(); i++) {
            Card card = layout.columnList.get(i).getTop();
            if (card != null && card.isFaceDown()) {
                CardHelper.flipCard(card);
                break;
            }
        }
    }

    /**
     * refreshView first restores and drops any earlier selection, so each call starts a fresh one.
     * Face-down and empty cards above startCard are not held.
     */
    private void selectRunFrom(Card startCard) {
        CardPile pile = findOwnerPile(startCard);
        if (pile == null) return;
        refreshView();
        for (int i = pile.indexOfCard(startCard); i < pile.size(); i++) {
            Card card = pile.cardAt(i);
            if (card != null && !card.isFaceDown() && !card.isEmpty()) {
                CardHelper.dimCard(card);
                heldCards.addCard(card);
            }
        }
    }

    /**
     * Deals one card per call, counted by hintIndex from 1 to 52. Columns 0-2 get seven face-up
     * cards each. Columns 3, 4, 5 and 6 get 1, 2, 3 and 4 face-down cards, then 6, 6, 5 and 4
     * face-up. The 52nd card sets restored, which switches layoutTable to play.
     */
    private void dealNextStep() {
        if (isAnimating()) return;
        hintIndex++;
        if (hintIndex == 1) { layout.columnList.get(0).addFaceUp(board2.dealNext()); }
        else if (hintIndex == 2) { layout.columnList.get(0).addFaceUp(board2.dealNext()); }
        else if (hintIndex == 3) { layout.columnList.get(0).addFaceUp(board2.dealNext()); }
        else if (hintIndex == 4) { layout.columnList.get(0).addFaceUp(board2.dealNext()); }
        else if (hintIndex == 5) { layout.columnList.get(0).addFaceUp(board2.dealNext()); }
        else if (hintIndex == 6) { layout.columnList.get(0).addFaceUp(board2.dealNext()); }
        else if (hintIndex == 7) { layout.columnList.get(0).addFaceUp(board2.dealNext()); }
        else if (hintIndex == 8) { layout.columnList.get(1).addFaceUp(board2.dealNext()); }
        else if (hintIndex == 9) { layout.columnList.get(1).addFaceUp(board2.dealNext()); }
        else if (hintIndex == 10) { layout.columnList.get(1).addFaceUp(board2.dealNext()); }
        else if (hintIndex == 11) { layout.columnList.get(1).addFaceUp(board2.dealNext()); }
        else if (hintIndex == 12) { layout.columnList.get(1).addFaceUp(board2.dealNext()); }
        else if (hintIndex == 13) { layout.columnList.get(1).addFaceUp(board2.dealNext()); }
        else if (hintIndex == 14) { layout.columnList.get(1).addFaceUp(board2.dealNext()); }
        else if (hintIndex == 15) { layout.columnList.get(2).addFaceUp(board2.dealNext()); }
        else if (hintIndex == 16) { layout.columnList.get(2).addFaceUp(board2.dealNext()); }
        else if (hintIndex == 17) { layout.columnList.get(2).addFaceUp(board2.dealNext()); }
        else if (hintIndex == 18) { layout.columnList.get(2).addFaceUp(board2.dealNext()); }
        else if (hintIndex == 19) { layout.columnList.get(2).addFaceUp(board2.dealNext()); }
        else if (hintIndex == 20) { layout.columnList.get(2).addFaceUp(board2.dealNext()); }
        else if (hintIndex == 21) { layout.columnList.get(2).addFaceUp(board2.dealNext()); }
        else if (hintIndex == 22) { layout.columnList.get(3).addFaceDown(board2.dealNext()); }
        else if (hintIndex == 23) { layout.columnList.get(3).addFaceUp(board2.dealNext()); }
        else if (hintIndex == 24) { layout.columnList.get(3).addFaceUp(board2.dealNext()); }
        else if (hintIndex == 25) { layout.columnList.get(3).addFaceUp(board2.dealNext()); }
        else if (hintIndex == 26) { layout.columnList.get(3).addFaceUp(board2.dealNext()); }
        else if (hintIndex == 27) { layout.columnList.get(3).addFaceUp(board2.dealNext()); }
        else if (hintIndex == 28) { layout.columnList.get(3).addFaceUp(board2.dealNext()); }
        else if (hintIndex == 29) { layout.columnList.get(4).addFaceDown(board2.dealNext()); }
        else if (hintIndex == 30) { layout.columnList.get(4).addFaceDown(board2.dealNext()); }
        else if (hintIndex == 31) { layout.columnList.get(4).addFaceUp(board2.dealNext()); }
        else if (hintIndex == 32) { layout.columnList.get(4).addFaceUp(board2.dealNext()); }
        else if (hintIndex == 33) { layout.columnList.get(4).addFaceUp(board2.dealNext()); }
        else if (hintIndex == 34) { layout.columnList.get(4).addFaceUp(board2.dealNext()); }
        else if (hintIndex == 35) { layout.columnList.get(4).addFaceUp(board2.dealNext()); }
        else if (hintIndex == 36) { layout.columnList.get(4).addFaceUp(board2.dealNext()); }
        else if (hintIndex == 37) { layout.columnList.get(5).addFaceDown(board2.dealNext()); }
        else if (hintIndex == 38) { layout.columnList.get(5).addFaceDown(board2.dealNext()); }
        else if (hintIndex == 39) { layout.columnList.get(5).addFaceDown(board2.dealNext()); }
        else if (hintIndex == 40) { layout.columnList.get(5).addFaceUp(board2.dealNext()); }
        else if (hintIndex == 41) { layout.columnList.get(5).addFaceUp(board2.dealNext()); }
        else if (hintIndex == 42) { layout.columnList.get(5).addFaceUp(board2.dealNext()); }
        else if (hintIndex == 43) { layout.columnList.get(5).addFaceUp(board2.dealNext()); }
        else if (hintIndex == 44) { layout.columnList.get(5).addFaceUp(board2.dealNext()); }
        else if (hintIndex == 45) { layout.columnList.get(6).addFaceDown(board2.dealNext()); }
        else if (hintIndex == 46) { layout.columnList.get(6).addFaceDown(board2.dealNext()); }
        else if (hintIndex == 47) { layout.columnList.get(6).addFaceDown(board2.dealNext()); }
        else if (hintIndex == 48) { layout.columnList.get(6).addFaceDown(board2.dealNext()); }
        else if (hintIndex == 49) { layout.columnList.get(6).addFaceUp(board2.dealNext()); }
        else if (hintIndex == 50) { layout.columnList.get(6).addFaceUp(board2.dealNext()); }
        else if (hintIndex == 51) { layout.columnList.get(6).addFaceUp(board2.dealNext()); }
        else if (hintIndex == 52) { layout.columnList.get(6).addFaceUp(board2.dealNext()); restored = true; }
        // Plays once per call, so the deal sounds card by card.
        playPutSound();
    }

    @Override
    public boolean canRestart() {
        // Counts the columns that hold four cards of one rank above the slot and compares the
        // count with 10.
        int half = 0;
        for (int i = 0; i < layout.columnList.size(); i++) {
            if (isSameRankQuad(layout.columnList.get(i))) half++;
        }
        return half > 10;
    }

    @Override
    public boolean isLost() {
        for (int i = 0; i < layout.columnList.size(); i++) {
            for (int j = 1; j < layout.columnList.get(i).size(); j++) {
                Card target = layout.columnList.get(i).cardAt(j);
                for (int k = 0; k < layout.columnList.size(); k++) {
                    Card search;
                    if (layout.columnList.get(k).size() == 1) {
                        search = j > 1 ? layout.columnList.get(k).getTop() : null;
                    } else {
                        search = layout.columnList.get(k).getTop();
                    }
                    if (canStackOn(target, search)) return false;
                }
            }
        }
        return true;
    }

    @Override
    public boolean isWon() {
        // 56 is four foundations of one slot plus 13 cards each, the total once every run has
        // moved. The animation check waits until moves settle.
        return !isAnimating() && SolitaireHelper.totalCardsEquals(layout.rowList, 56);
    }

    @Override
    public void layoutTable() {
        // Until restored is set, each call deals one card. After that the order matters:
        // isCompleteSuite needs every card face up, and checkGameEnd runs after
        // removeCompletedRuns, so a run moved in this call is already on its foundation.
        if (!restored) {
            dealNextStep();
        } else {
            onBoardReady();
            pauseAudio();
            checkAutoRestart();
            flipTopCard();
            removeCompletedRuns();
            checkGameEnd();
        }
    }

    @Override
    public void onCardPressed(Card card) {

    }

    /**
     * With nothing held, or on a release in the held stack's own column, the stack from the
     * released card is selected anew. A release on another column moves the held stack when its
     * bottom card fits that column's top; otherwise it starts a new selection there. Only tableau
     * cards react.
     */
    @Override
    public void onCardReleased(Card card) {
        if (isAnimating()) return;
        CardPile cardPile = findOwnerPile(card);
        if (cardPile == null) return;
        if (!layout.columnList.contains(cardPile)) return;

        if (heldCards.size() == 0) {
            selectRunFrom(card);
        } else if (cardPile.equals(findOwnerPile(heldCards.cardAt(0)))) {
            selectRunFrom(card);
        } else if (canStackOn(heldCards.cardAt(0), cardPile.getTop())) {
            moveStackTo(heldCards, cardPile);
        } else {
            selectRunFrom(card);
        }
    }

    @Override
    public void refreshView() {
        // refreshAll runs on the held cards before clearing, restoring the look that selectRunFrom
        // dimmed. With nothing held, this does nothing.
        if (heldCards.size() > 0) {
            heldCards.refreshAll();
            heldCards.clear();
        }
    }

}
