/*
 * Runs a gap-moving patience over four columns of ten slots. As isMisplaced tests it, the solved
 * form holds in column k an ace, then 6 through king of suit k+1, then an empty card. setupPiles
 * puts 36 dealt cards and four empty cards in board2. layoutTable, called over and over, first
 * deals those cards one per call through advanceDeal and, once restored is set, runs the
 * end-of-turn checks instead. A move puts a card into an empty card's slot: onCardReleased selects
 * and then moves, onCardPressed tries every gap at once, and canMoveOnto with isSuccessor decides
 * what is legal, while onMoveMade walks candidate moves for hints and deal reshuffles misplaced
 * cards while recycleCount lasts.
 */
package app.logic;

import app.cards.Rank;
import app.cards.Suit;

import app.core2.ActionCounter;
import app.core2.Card;
import app.core2.CardHelper;
import app.core2.CardPile;
import app.core2.CardSpacing;
import app.core2.GameHub;
import app.core2.LevelData;
import app.core2.SolitaireBase;
import app.core2.SolitaireHelper;

import ui.GameCallback;
import ui.GameListener2;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public abstract class SolitaireGame extends SolitaireBase implements GameListener2, Dealer {
    /**
     * The card picked by the first tap, shown dimmed, or null when nothing is picked. Only
     * selectCard sets it and only refreshView clears it.
     */
    private Card selectedCard = null;
    /**
     * Built from board2 on the first dealing step; every later step draws from this same pile.
     */
    private CardPile stock = null;

    public SolitaireGame(ActionCounter actionCounter, CardSpacing boardSize, GameCallback listener) {
        super(actionCounter, boardSize, listener);
    }

    /**
     * Adds four empty cards after the 36 dealt ones, giving advanceDeal 40 cards, ten per column.
     */
    private void dealStartingCards() {
        board2.addCard(createEmptyCard());
        board2.addCard(createEmptyCard());
        board2.addCard(createEmptyCard());
        board2.addCard(createEmptyCard());
    }

    /**
     * Tells whether card b may move into the slot of empty card a. b must exist, must not be empty
     * and must not be an ace, and a must be empty. It fits when b directly precedes the card right
     * after a; failing that, when a has a card before it, b must directly follow that card.
     * Example: a gap between the 7 and 9 of one suit accepts that suit's 8, while a gap at the end
     * of a pile only checks the card before it.
     */
    private boolean canMoveOnto(Card a, Card b) {
        if ((null == b) || (null == a)) {
            return false;
        }
        if (b.isEmpty()) {
            return false;
        }
        if (!CardHelper.hasRank(b, Rank.RANK_A)) {
            if (a.isEmpty()) {
                CardPile pile = findOwnerPile(a);
                if (null == pile) {
                    return false;
                }
                // Both neighbours are read by index in a's own pile, and either may fall outside
                // it at an end, which the bounds checks below cover.
                int nextIdx = pile.indexOfCard(a) + 1;
                int prevIdx = pile.indexOfCard(a) - 1;
                if (nextIdx < pile.size() && isSuccessor(b, pile.cardAt(nextIdx))) {
                    return true;
                }
                if (prevIdx > -1) {
                    return isSuccessor(pile.cardAt(prevIdx), b);
                }
            }
        }
        return false;
    }

    /**
     * True when card a is not the card the solved layout wants at position i of column k. Position
     * 0 wants the ace, positions 1 to 8 want 6 through king, and position 9 wants an empty card.
     * Columns 0 to 3 want SUIT_1 to SUIT_4, and an i outside 0 to 9 or a k outside 0 to 3 gives
     * false.
     */
    private boolean isMisplaced(Card a, int i, int k) {
        if (i == 0 && k == 0) {
            if (!CardHelper.hasRank(a, Rank.RANK_A) || !CardHelper.hasSuit(a, Suit.SUIT_1)) {
                return true;
            }
        }
        if (i == 0 && k == 1) {
            if (!CardHelper.hasRank(a, Rank.RANK_A) || !CardHelper.hasSuit(a, Suit.SUIT_2)) {
                return true;
            }
        }
        if (i == 0 && k == 2) {
            if (!CardHelper.hasRank(a, Rank.RANK_A) || !CardHelper.hasSuit(a, Suit.SUIT_3)) {
                return true;
            }
        }
        if (i == 0 && k == 3) {
            if (!CardHelper.hasRank(a, Rank.RANK_A) || !CardHelper.hasSuit(a, Suit.SUIT_4)) {
                return true;
            }
        }
        if (i == 1 && k == 0) {
            if (!CardHelper.hasRank(a, Rank.RANK_6) || !CardHelper.hasSuit(a, Suit.SUIT_1)) {
                return true;
            }
        }
        if (i == 1 && k == 1) {
            if (!CardHelper.hasRank(a, Rank.RANK_6) || !CardHelper.hasSuit(a, Suit.SUIT_2)) {
                return true;
            }
        }
        if (i == 1 && k == 2) {
            if (!CardHelper.hasRank(a, Rank.RANK_6) || !CardHelper.hasSuit(a, Suit.SUIT_3)) {
                return true;
            }
        }
        if (i == 1 && k == 3) {
            if (!CardHelper.hasRank(a, Rank.RANK_6) || !CardHelper.hasSuit(a, Suit.SUIT_4)) {
                return true;
            }
        }
        if (i == 2 && k == 0) {
            if (!CardHelper.hasRank(a, Rank.RANK_7) || !CardHelper.hasSuit(a, Suit.SUIT_1)) {
                return true;
            }
        }
        if (i == 2 && k == 1) {
            if (!CardHelper.hasRank(a, Rank.RANK_7) || !CardHelper.hasSuit(a, Suit.SUIT_2)) {
                return true;
            }
        }
        if (i == 2 && k == 2) {
            if (!CardHelper.hasRank(a, Rank.RANK_7) || !CardHelper.hasSuit(a, Suit.SUIT_3)) {
                return true;
            }
        }
        if (i == 2 && k == 3) {
            if (!CardHelper.hasRank(a, Rank.RANK_7) || !CardHelper.hasSuit(a, Suit.SUIT_4)) {
                return true;
            }
        }
        if (i == 3 && k == 0) {
            if (!CardHelper.hasRank(a, Rank.RANK_8) || !CardHelper.hasSuit(a, Suit.SUIT_1)) {
                return true;
            }
        }
        if (i == 3 && k == 1) {
            if (!CardHelper.hasRank(a, Rank.RANK_8) || !CardHelper.hasSuit(a, Suit.SUIT_2)) {
                return true;
            }
        }
        if (i == 3 && k == 2) {
            if (!CardHelper.hasRank(a, Rank.RANK_8) || !CardHelper.hasSuit(a, Suit.SUIT_3)) {
                return true;
            }
        }
        if (i == 3 && k == 3) {
            if (!CardHelper.hasRank(a, Rank.RANK_8) || !CardHelper.hasSuit(a, Suit.SUIT_4)) {
                return true;
            }
        }
        if (i == 4 && k == 0) {
            if (!CardHelper.hasRank(a, Rank.RANK_9) || !CardHelper.hasSuit(a, Suit.SUIT_1)) {
                return true;
            }
        }
        if (i == 4 && k == 1) {
            if (!CardHelper.hasRank(a, Rank.RANK_9) || !CardHelper.hasSuit(a, Suit.SUIT_2)) {
                return true;
            }
        }
        if (i == 4 && k == 2) {
            if (!CardHelper.hasRank(a, Rank.RANK_9) || !CardHelper.hasSuit(a, Suit.SUIT_3)) {
                return true;
            }
        }
        if (i == 4 && k == 3) {
            if (!CardHelper.hasRank(a, Rank.RANK_9) || !CardHelper.hasSuit(a, Suit.SUIT_4)) {
                return true;
            }
        }
        if (i == 5 && k == 0) {
            if (!CardHelper.hasRank(a, Rank.RANK_10) || !CardHelper.hasSuit(a, Suit.SUIT_1)) {
                return true;
            }
        }
        if (i == 5 && k == 1) {
            if (!CardHelper.hasRank(a, Rank.RANK_10) || !CardHelper.hasSuit(a, Suit.SUIT_2)) {
                return true;
            }
        }
        if (i == 5 && k == 2) {
            if (!CardHelper.hasRank(a, Rank.RANK_10) || !CardHelper.hasSuit(a, Suit.SUIT_3)) {
                return true;
            }
        }
        if (i == 5 && k == 3) {
            if (!CardHelper.hasRank(a, Rank.RANK_10) || !CardHelper.hasSuit(a, Suit.SUIT_4)) {
                return true;
            }
        }
        if (i == 6 && k == 0) {
            if (!CardHelper.hasRank(a, Rank.RANK_J) || !CardHelper.hasSuit(a, Suit.SUIT_1)) {
                return true;
            }
        }
        if (i == 6 && k == 1) {
            if (!CardHelper.hasRank(a, Rank.RANK_J) || !CardHelper.hasSuit(a, Suit.SUIT_2)) {
                return true;
            }
        }
        if (i == 6 && k == 2) {
            if (!CardHelper.hasRank(a, Rank.RANK_J) || !CardHelper.hasSuit(a, Suit.SUIT_3)) {
                return true;
            }
        }
        if (i == 6 && k == 3) {
            if (!CardHelper.hasRank(a, Rank.RANK_J) || !CardHelper.hasSuit(a, Suit.SUIT_4)) {
                return true;
            }
        }
        if (i == 7 && k == 0) {
            if (!CardHelper.hasRank(a, Rank.RANK_Q) || !CardHelper.hasSuit(a, Suit.SUIT_1)) {
                return true;
            }
        }
        if (i == 7 && k == 1) {
            if (!CardHelper.hasRank(a, Rank.RANK_Q) || !CardHelper.hasSuit(a, Suit.SUIT_2)) {
                return true;
            }
        }
        if (i == 7 && k == 2) {
            if (!CardHelper.hasRank(a, Rank.RANK_Q) || !CardHelper.hasSuit(a, Suit.SUIT_3)) {
                return true;
            }
        }
        if (i == 7 && k == 3) {
            if (!CardHelper.hasRank(a, Rank.RANK_Q) || !CardHelper.hasSuit(a, Suit.SUIT_4)) {
                return true;
            }
        }
        if (i == 8 && k == 0) {
            if (!CardHelper.hasRank(a, Rank.RANK_K) || !CardHelper.hasSuit(a, Suit.SUIT_1)) {
                return true;
            }
        }
        if (i == 8 && k == 1) {
            if (!CardHelper.hasRank(a, Rank.RANK_K) || !CardHelper.hasSuit(a, Suit.SUIT_2)) {
                return true;
            }
        }
        if (i == 8 && k == 2) {
            if (!CardHelper.hasRank(a, Rank.RANK_K) || !CardHelper.hasSuit(a, Suit.SUIT_3)) {
                return true;
            }
        }
        if (i == 8 && k == 3) {
            if (!CardHelper.hasRank(a, Rank.RANK_K) || !CardHelper.hasSuit(a, Suit.SUIT_4)) {
                return true;
            }
        }
        if (i == 9 && k == 0) {
            if (!CardHelper.hasRank(a, Rank.RANK_EMPTY) || !CardHelper.hasSuit(a, Suit.SUIT_EMPTY)) {
                return true;
            }
        }
        if (i == 9 && k == 1) {
            if (!CardHelper.hasRank(a, Rank.RANK_EMPTY) || !CardHelper.hasSuit(a, Suit.SUIT_EMPTY)) {
                return true;
            }
        }
        if (i == 9 && k == 2) {
            if (!CardHelper.hasRank(a, Rank.RANK_EMPTY) || !CardHelper.hasSuit(a, Suit.SUIT_EMPTY)) {
                return true;
            }
        }
        if (i == 9 && k == 3) {
            if (!CardHelper.hasRank(a, Rank.RANK_EMPTY) || !CardHelper.hasSuit(a, Suit.SUIT_EMPTY)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Plays the move sound once no redeals remain; layoutTable calls it after each settled turn.
     */
    private void finishIfReady() {
        if (recycleCount == 0) {
            playMoveSound();
        }
    }

    /**
     * True when b comes right after a in the same suit: either the rank value rises by one, or a
     * is an ace and b is a 6, matching the ace-then-6 order that isMisplaced expects.
     */
    private boolean isSuccessor(Card a, Card b) {
        if (!CardHelper.hasSameSuit(a, b)) {
            return false;
        }
        if (a.getRankValue() == (b.getRankValue() - 1)) {
            return true;
        } else if (CardHelper.hasRank(a, Rank.RANK_A)) {
            return CardHelper.hasRank(b, Rank.RANK_6);
        }
        return false;
    }

    /**
     * Returns the index-th empty card, counting from 0, column by column and in position order,
     * skipping null slots. Returns null when there are fewer empty cards. Example: with empty
     * cards at column 0 position 9 and column 2 position 3, index 1 yields the one in column 2.
     */
    private Card getFaceUpCard(int index) {
        int count = 0;
        for (int i = 0; i < layout.columnList.size(); i++) {
            CardPile pile = layout.columnList.get(i);
            for (int k = 0; k < pile.size(); k++) {
                Card card = pile.cardAt(k);
                if (null == card) {
                    continue;
                }
                if (card.isEmpty()) {
                    if (count == index) {
                        return card;
                    } else {
                        count++;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Swaps cards a and b between their slots, and a takes b's screen coordinates. Null arguments
     * return before anything changes; a card with no owner pile returns after completeTurn and the
     * position change have already run.
     */
    private void moveCard(Card a, Card b) {
        if ((null == b) || (null == a)) {
            return;
        }
        completeTurn();
        a.setPosition(b.getX(), b.getY());
        CardPile pileB = findOwnerPile(b);
        CardPile pileA = findOwnerPile(a);
        if ((null == pileB) || (null == pileA)) {
            return;
        }
        int indexB = pileB.indexOfCard(b);
        int indexA = pileA.indexOfCard(a);
        pileA.removeCard(a);
        pileB.removeCard(b);
        // Inserting at the lower index first keeps the second index right when both cards share
        // one pile. Example: with b at 2 and a at 5, a goes into 2 and then b into 5.
        if (indexB < indexA) {
            pileB.insertAt(indexB, a);
            pileA.insertAt(indexA, b);
        } else {
            pileA.insertAt(indexA, b);
            pileB.insertAt(indexB, a);
        }
        refreshView();
        resetPassIndex();
        GameHub.playSlideSound();
        playMoveSound();
    }

    /**
     * refreshView runs first so that a previously picked card is undimmed before the new one is
     * dimmed.
     */
    private void selectCard(Card card) {
        refreshView();
        this.selectedCard = card;
        CardHelper.dimCard(card);
    }

    /**
     * Performs one dealing step per call, counted by hintIndex, and does nothing while an
     * animation runs, so each card lands before the next. Steps 1 to 4 put the aces of SUIT_1 to
     * SUIT_4 at the head of columns 0 to 3. Steps 5 to 13, 14 to 22, 23 to 31 and 32 to 40 each
     * add nine stock cards to columns 0, 1, 2 and 3; for example, step 17 feeds column 1.
     */
    private void advanceDeal() {
        if (isAnimating()) {
            return;
        }
        hintIndex++;
        if (hintIndex == 1) {
            this.stock = new CardPile(board2);
            CardPile col = this.layout.columnList.get(0);
            col.addCard(this.stock.removeFirstWithSuitAndFace(Suit.SUIT_1, Rank.RANK_A));
        } else if (hintIndex == 2) {
            CardPile col = this.layout.columnList.get(1);
            col.addCard(this.stock.removeFirstWithSuitAndFace(Suit.SUIT_2, Rank.RANK_A));
        } else if (hintIndex == 3) {
            CardPile col = this.layout.columnList.get(2);
            col.addCard(this.stock.removeFirstWithSuitAndFace(Suit.SUIT_3, Rank.RANK_A));
        } else if (hintIndex == 4) {
            CardPile col = this.layout.columnList.get(3);
            col.addCard(this.stock.removeFirstWithSuitAndFace(Suit.SUIT_4, Rank.RANK_A));
        } else if (hintIndex == 5) {
            CardPile col = this.layout.columnList.get(0);
            col.addAll(this.stock.takeCard());
        } else if (hintIndex == 6) {
            CardPile col = this.layout.columnList.get(0);
            col.addAll(this.stock.takeCard());
        } else if (hintIndex == 7) {
            CardPile col = this.layout.columnList.get(0);
            col.addAll(this.stock.takeCard());
        } else if (hintIndex == 8) {
            CardPile col = this.layout.columnList.get(0);
            col.addAll(this.stock.takeCard());
        } else if (hintIndex == 9) {
            CardPile col = this.layout.columnList.get(0);
            col.addAll(this.stock.takeCard());
        } else if (hintIndex == 10) {
            CardPile col = this.layout.columnList.get(0);
            col.addAll(this.stock.takeCard());
        } else if (hintIndex == 11) {
            CardPile col = this.layout.columnList.get(0);
            col.addAll(this.stock.takeCard());
        } else if (hintIndex == 12) {
            CardPile col = this.layout.columnList.get(0);
            col.addAll(this.stock.takeCard());
        } else if (hintIndex == 13) {
            CardPile col = this.layout.columnList.get(0);
            col.addAll(this.stock.takeCard());
        } else if (hintIndex == 14) {
            CardPile col = this.layout.columnList.get(1);
            col.addAll(this.stock.takeCard());
        } else if (hintIndex == 15) {
            CardPile col = this.layout.columnList.get(1);
            col.addAll(this.stock.takeCard());
        } else if (hintIndex == 16) {
            CardPile col = this.layout.columnList.get(1);
            col.addAll(this.stock.takeCard());
        } else if (hintIndex == 17) {
            CardPile col = this.layout.columnList.get(1);
            col.addAll(this.stock.takeCard());
        } else if (hintIndex == 18) {
            CardPile col = this.layout.columnList.get(1);
            col.addAll(this.stock.takeCard());
        } else if (hintIndex == 19) {
            CardPile col = this.layout.columnList.get(1);
            col.addAll(this.stock.takeCard());
        } else if (hintIndex == 20) {
            CardPile col = this.layout.columnList.get(1);
            col.addAll(this.stock.takeCard());
        } else if (hintIndex == 21) {
            CardPile col = this.layout.columnList.get(1);
            col.addAll(this.stock.takeCard());
        } else if (hintIndex == 22) {
            CardPile col = this.layout.columnList.get(1);
            col.addAll(this.stock.takeCard());
        } else if (hintIndex == 23) {
            CardPile col = this.layout.columnList.get(2);
            col.addAll(this.stock.takeCard());
        } else if (hintIndex == 24) {
            CardPile col = this.layout.columnList.get(2);
            col.addAll(this.stock.takeCard());
        } else if (hintIndex == 25) {
            CardPile col = this.layout.columnList.get(2);
            col.addAll(this.stock.takeCard());
        } else if (hintIndex == 26) {
            CardPile col = this.layout.columnList.get(2);
            col.addAll(this.stock.takeCard());
        } else if (hintIndex == 27) {
            CardPile col = this.layout.columnList.get(2);
            col.addAll(this.stock.takeCard());
        } else if (hintIndex == 28) {
            CardPile col = this.layout.columnList.get(2);
            col.addAll(this.stock.takeCard());
        } else if (hintIndex == 29) {
            CardPile col = this.layout.columnList.get(2);
            col.addAll(this.stock.takeCard());
        } else if (hintIndex == 30) {
            CardPile col = this.layout.columnList.get(2);
            col.addAll(this.stock.takeCard());
        } else if (hintIndex == 31) {
            CardPile col = this.layout.columnList.get(2);
            col.addAll(this.stock.takeCard());
        } else if (hintIndex == 32) {
            CardPile col = this.layout.columnList.get(3);
            col.addAll(this.stock.takeCard());
        } else if (hintIndex == 33) {
            CardPile col = this.layout.columnList.get(3);
            col.addAll(this.stock.takeCard());
        } else if (hintIndex == 34) {
            CardPile col = this.layout.columnList.get(3);
            col.addAll(this.stock.takeCard());
        } else if (hintIndex == 35) {
            CardPile col = this.layout.columnList.get(3);
            col.addAll(this.stock.takeCard());
        } else if (hintIndex == 36) {
            CardPile col = this.layout.columnList.get(3);
            col.addAll(this.stock.takeCard());
        } else if (hintIndex == 37) {
            CardPile col = this.layout.columnList.get(3);
            col.addAll(this.stock.takeCard());
        } else if (hintIndex == 38) {
            CardPile col = this.layout.columnList.get(3);
            col.addAll(this.stock.takeCard());
        } else if (hintIndex == 39) {
            CardPile col = this.layout.columnList.get(3);
            col.addAll(this.stock.takeCard());
        } else if (hintIndex == 40) {
            CardPile col = this.layout.columnList.get(3);
            col.addAll(this.stock.takeCard());
            // Setting restored here makes layoutTable stop dealing and switch to its end-of-turn
            // checks.
            this.restored = true;
        }
        playPutSound();
    }

    /**
     * Searches for the next legal move, starting just after passIndex, and marks it with
     * alignCardTo. passIndex keeps the last pass tried, so the next call continues from there.
     */
    @Override
    public void onMoveMade() {
        if (isAnimating()) {
            return;
        }
        initPasses();
        // each pass encodes a pile, a position in it and one of the four empty slots
        for (int passIx = this.passIndex + 1; passIx < this.passLimit; passIx++) {
            this.passIndex = passIx;
            // idx picks the empty card, i the column and k the position from 1 to 9, so position 0
            // is never tried. Example: passIx 50 gives pass 12, empty card 2, column 1 and
            // position 4.
            int pass = passIx / 4;
            int idx = passIx % 4;
            int i = pass / 9;
            int k = (pass % 9) + 1;
            // A column with k or fewer cards has no card at position k and is passed over.
            if (this.layout.columnList.get(i).size() > k) {
                Card b = this.layout.columnList.get(i).cardAt(k);
                Card a = getFaceUpCard(idx);
                if (a != null) {
                    if (canMoveOnto(a, b)) {
                        alignCardTo(b, a);
                        passEnded = true;
                        break;
                    }
                }
            }
            passIx = adjustPassIndex(passIx);
        }
        // When no move is found and redeals remain, the top of markList pulses instead.
        if (!passEnded) {
            if (recycleCount > 0) {
                CardHelper.pulseCard(layout.markList.getTop());
            }
        }
    }

    /**
     * Deals 36 cards, appends four empty cards and grants three redeals; each call to deal uses
     * one.
     */
    @Override
    protected void setupPiles() {
        dealCards(36);
        dealStartingCards();
        recycleCount = 3;

    }

    @Override
    public int getPassCount() {
        // 4 columns times 9 positions times 4 empty cards, the range of passIx that onMoveMade
        // decodes.
        return 144; //16 * 9
    }

    /**
     * Redeals the board. Each misplaced card is lifted out and its slot refilled at random from
     * the lifted cards, while correctly placed cards stay where they are. The shuffle repeats
     * while all four columns are non-empty and still match the snapshots taken before it.
     * Afterwards the move history is cleared and one redeal is used up.
     */
    @Override
    public void deal() {
        completeTurn();
        CardPile col0 = new CardPile(this.layout.columnList.get(0));
        CardPile col1 = new CardPile(this.layout.columnList.get(1));
        CardPile col2 = new CardPile(this.layout.columnList.get(2));
        CardPile col3 = new CardPile(this.layout.columnList.get(3));

        // reshuffle the misplaced cards until the layout differs from before
        do {
            List<Card> misplacedCards = new ArrayList<Card>();
            for (int k = 0; k < this.layout.columnList.size(); k++) {
                CardPile pile = this.layout.columnList.get(k);
                for (int i = 0; i < pile.size(); i++) {
                    Card a = pile.cardAt(i);
                    if (isMisplaced(a, i, k)) {
                        misplacedCards.add(a);
                        // Slots are nulled while collecting, so the second pass refills exactly
                        // those slots, each taking and removing one lifted card.
                        pile.setCardAt(i, null);
                    }
                }
            }
            Random rand = new Random();
            for (int k = 0; k < this.layout.columnList.size(); k++) {
                CardPile pile = this.layout.columnList.get(k);
                for (int i = 0; i < pile.size(); i++) {
                    if (null == pile.cardAt(i)) {
                        int randomIndex = rand.nextInt(misplacedCards.size());
                        Card randomCard = misplacedCards.get(randomIndex);
                        pile.setCardAt(i, randomCard);
                        misplacedCards.remove(randomIndex);
                    }
                }
            }
        } while ((col0.size() > 0 && col0.sameCardsAs(this.layout.columnList.get(0))) && (col1.size() > 0 && col1.sameCardsAs(this.layout.columnList.get(1)))
                && (col2.size() > 0 && col2.sameCardsAs(this.layout.columnList.get(2))) && (col3.size() > 0 && col3.sameCardsAs(this.layout.columnList.get(3))));
        playMoveSound();
        history.clear();
        recycleCount--;
    }

    /**
     * Never lost while redeals remain. Otherwise every ordered pair of distinct cards at positions
     * 1 and up is tried with canMoveOnto, and a single legal move means the game is not lost.
     */
    @Override
    public boolean isLost() {
        if (recycleCount > 0) {
            return false;
        }
        for (int kA = 0; kA < this.layout.columnList.size(); kA++) {
            CardPile pileA = this.layout.columnList.get(kA);
            for (int iA = 1; iA < pileA.size(); iA++) {
                Card a = pileA.cardAt(iA);
                for (int kB = 0; kB < this.layout.columnList.size(); kB++) {
                    CardPile pileB = this.layout.columnList.get(kB);
                    for (int iB = 1; iB < pileB.size(); iB++) {
                        if (kA == kB && iA == iB) {
                            continue;
                        }
                        Card b = pileB.cardAt(iB);
                        if (canMoveOnto(a, b)) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    public int getRedeals() {
        return recycleCount;
    }

    /**
     * True once 36 or more cards sit in their solved slots; with 40 cards on the board that allows
     * up to four misplaced ones.
     */
    @Override
    public boolean canRestart() {
        int count = 0;
        for (int k = 0; k < this.layout.columnList.size(); k++) {
            CardPile pile = this.layout.columnList.get(k);
            for (int i = 0; i < pile.size(); i++) {
                Card a = pile.cardAt(i);
                if (!isMisplaced(a, i, k)) {
                    count++;
                }
            }
        }
        return count > 35;
    }

    /**
     * Won only after any animation has ended, and only when every column has cards and none of
     * them is misplaced.
     */
    @Override
    public boolean isWon() {
        if (isAnimating()) {
            return false;
        }
        for (int kA = 0; kA < this.layout.columnList.size(); kA++) {
            CardPile pileA = this.layout.columnList.get(kA);
            if (pileA.size() == 0) {
                return false;
            }
            for (int iA = 0; iA < pileA.size(); iA++) {
                Card a = pileA.cardAt(iA);
                if (isMisplaced(a, iA, kA)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Until restored is set, each call advances the deal by one step. After that, each call
     * updates the sidebar, pauses audio, and runs the restart, finish and game-end checks in that
     * order.
     */
    @Override
    public void layoutTable() {
        if (!this.restored) {
            this.advanceDeal();
        } else {
            updateSideBar();
            pauseAudio();
            checkAutoRestart();
            finishIfReady();
            checkGameEnd();
        }
    }

    /**
     * Ignores taps while animating and taps on aces, so an ace is never selected. A tap on
     * markList asks for a hint only while redeals remain. Otherwise a first tap selects, tapping
     * the same card clears the selection, and tapping an empty card that can take the selected
     * card moves it there. Any other tap selects the new card instead.
     */
    @Override
    public void onCardReleased(Card a) {
        if (isAnimating()) {
            return;
        }
        if (CardHelper.hasRank(a, Rank.RANK_A)) {
            return;
        }
        if (this.layout.markList.containsCard(a)) {
            if (getRedeals() > 0) {
                hint();
            }
            return;
        }
        if (null == this.selectedCard) {
            selectCard(a);
        } else if (this.selectedCard.equals(a)) {
            refreshView();
        } else if (canMoveOnto(a, this.selectedCard)) {
            moveCard(a, this.selectedCard);
        } else {
            selectCard(a);
        }
    }

    /**
     * Skipped while animating, when double click is off, and for cards on markList. Otherwise the
     * pressed card goes into the first of the four empty cards that accepts it, in getFaceUpCard
     * order.
     */
    @Override
    public void onCardPressed(Card a) {
        if (isAnimating()) {
            return;
        }

        if (SolitaireHelper.isDoubleClickOff()) {
            return;
        }
        if (this.layout.markList.containsCard(a)) {
            return;
        }
        for (int i = 0; i < 4; i++) {
            Card c = getFaceUpCard(i);
            // canMoveOnto returns false for a null c, so having fewer than four empty cards ends
            // the tries harmlessly.
            if (canMoveOnto(c, a)) {
                moveCard(c, a);
                break;
            }
        }
    }

    /**
     * Undims the selected card and forgets it; selectCard and moveCard both rely on this.
     */
    @Override
    public void refreshView() {
        if (null != this.selectedCard) {
            CardHelper.undimCard(this.selectedCard);
            this.selectedCard = null;
        }
    }

    /**
     * Four columns, one per suit, matching the column range 0 to 3 that isMisplaced checks, plus
     * the special mark slot.
     */
    @Override
    protected void createPiles() {
        layout = new LevelData();
        for (int k = 0; k < 4; k++) {
            layout.columnList.add(new CardPile());
        }
        addSpecialSlot(this.layout.markList);
    }
}
