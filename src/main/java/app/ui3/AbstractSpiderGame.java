/*
 * Runs a nine-column solitaire in which same-suit cards stack in descending rank onto columns and
 * onto a separate mark pile. Before play, each layoutTable call performs one deal step, which
 * together place 23 stock cards and 81 column cards. During play, taps in onCardReleased deal from
 * the stock, pick up cards into the shared held pile, or drop them, and refreshView empties that
 * pile. onMoveMade walks numbered passes of candidate moves and hands the first that applies to
 * stackOnPile or fanOnPile. isLost tests the same kinds of move, and isWon reports a win when
 * exactly eight columns each hold a full king-to-ace suit.
 */
package app.ui3;

import app.cards.Rank;

import app.core2.Card;
import app.core2.CardHelper;
import app.core2.CardPile;
import app.core2.CardSpacing;
import app.core2.SolitaireBase;
import app.core2.SolitaireHelper;
import app.core2.ActionCounter;
import app.core2.GameHub;
import app.core2.LevelData;

import ui.GameCallback;
import ui.GameListener2;

/**
 * Implements GameListener2 so card presses and releases arrive here; presses are ignored and
 * releases drive every player move.
 */
public abstract class AbstractSpiderGame extends SolitaireBase implements GameListener2 {

    /**
     * Cards currently picked up by the player: returnHeldCards fills it from the tapped card
     * upward and refreshView empties it. Its first card decides legality when the player taps a
     * destination.
     */
    private final CardPile held = new CardPile();

    public AbstractSpiderGame(ActionCounter actions, CardSpacing spacing, GameCallback events) {
        super(actions, spacing, events);
    }

    /**
     * A move is legal only onto a column or the mark pile. An empty slot card accepts anything;
     * otherwise the target must share mainCard's suit and be exactly one rank higher, e.g. a seven
     * onto an eight of the same suit. An empty mainCard is never movable, and any other owner pile
     * yields false.
     */
    private boolean isLegalMove(Card mainCard, Card topCard) {
        if (mainCard == null || topCard == null) { return false; }
        if (mainCard.isEmpty()) { return false; }

        CardPile ownerPile = findOwnerPile(topCard);

        if (layout.columnList.contains(ownerPile)) {
            if (topCard.isEmpty()) {
                return true;
            } else if (CardHelper.hasSameSuit(mainCard, topCard)) {
                return mainCard.getRankValue() == topCard.getRankValue() -1;
            }
            return false;
        }

        if (layout.markList.equals(ownerPile)) {
            if (topCard.isEmpty()) {
                return true;
            } else if (CardHelper.hasSameSuit(mainCard, topCard)) {
                return mainCard.getRankValue() == topCard.getRankValue() -1;
            }
        }

        return false;
    }

    /**
     * Numbers face-up, non-empty cards column by column, bottom to top within each column, and
     * returns the one at position idx. An idx at or beyond countFaceUpCards() gives null.
     */
    private Card getNthFaceUpCard(int idx) {

        int n = 0;

        for (CardPile pile : layout.columnList) {

            for (int i = 0; i  < pile.size(); i++) {

                Card card = pile.cardAt(i);

                if (card == null) { continue; }
                if (card.isFaceDown()) { continue; }
                if (card.isEmpty()) { continue; }

                // n advances only for cards that pass the filter, so idx counts face-up cards
                // alone.
                if (n == idx) { return card; }
                n++;
            }
        }

        return null;
    }

    /**
     * Uses exactly the filter of getNthFaceUpCard, so 0 to count-1 are the valid indexes there.
     */
    private int countFaceUpCards() {

        int n = 0;

        for (CardPile pile : layout.columnList) {

            for (int i = 0; i < pile.size(); i++) {

                Card card = pile.cardAt(i);

                if (card == null) { continue; }
                if (card.isFaceDown()) { continue; }
                if (card.isEmpty()) { continue; }

                n++;
            }
        }

        return n;
    }

    /**
     * Copies topCard and every card above it in its pile into a new pile. It yields an empty pile
     * when topCard belongs to no pile.
     */
    private CardPile getCardsFrom(Card topCard) {

        CardPile pile = new CardPile();

        CardPile ownerPile = findOwnerPile(topCard);

        if (ownerPile != null) {
            int idx = ownerPile.indexOfCard(topCard);

            for (int i = idx; i < ownerPile.size(); i++) {
                pile.addCard(ownerPile.cardAt(i));
            }
        }

        return pile;
    }

    /**
     * Tries suffixes starting at the lowest face-up card and moving up, and returns the first
     * suffix that forms a same-suit descending run, which is the longest such run reaching the
     * top. With face-down cards followed by 9, 7, 6 of one suit, the suffix from 9 fails on 9 to
     * 7, so 7, 6 is returned. If no suffix qualifies, an empty pile is returned.
     */
    private CardPile findFirstRun(CardPile pile) {

        for (int i = 0; i < pile.size(); i++) {

            Card card = pile.cardAt(i);

            if (card == null) { continue; }
            if (card.isFaceDown()) { continue; }
            if (card.isEmpty()) { continue; }

            CardPile clone = new CardPile(pile.copyFrom(i));

            if (isDescendingRun(clone)) {
                return clone;
            }
        }

        return new CardPile();
    }

    /**
     * Requires one suit throughout and each card exactly one rank below the card before it, e.g.
     * Q, J, 10. A single card passes because the loop never runs, and face-down state is not
     * checked here.
     */
    private boolean isDescendingRun(CardPile pile) {

        if (pile.hasMixedSuits()) { return false; }

        Card mainCard = pile.cardAt(0);

        for (int i = 1; i < pile.size(); i++) {

            Card topCard = pile.cardAt(i);

            if (topCard.getRankValue() != mainCard.getRankValue() -1) {
                return false;
            }

            mainCard = topCard;
        }

        return true;
    }

    /**
     * A column counts as complete only when allFree() holds and it has 14 entries. Index 0 is left
     * unchecked, and indexes 1 to 13 must hold face-up cards of one suit running from king down to
     * ace.
     */
    private boolean isCompleteSuit(CardPile pile) {

        if (!pile.allFree()) { return false; }

        if (pile.size() != 14) { return false; }

        for (int i = 1; i < pile.size(); i++) {

            Card card = pile.cardAt(i);

            if (card == null) { return false; }

            final Card topCard = pile.cardAt(1);

            // Each card is compared against the card at index 1, so one differing suit anywhere
            // fails the pile.
            if (!CardHelper.hasSameSuit(topCard, card)) {
                return false;
            }

            if (card.isFaceDown()) { return false; }
        }

        if (CardHelper.hasRank(pile.cardAt(1), Rank.RANK_K)) {} else { return false; }
        if (CardHelper.hasRank(pile.cardAt(2), Rank.RANK_Q)) {} else { return false; }
        if (CardHelper.hasRank(pile.cardAt(3), Rank.RANK_J)) {} else { return false; }
        if (CardHelper.hasRank(pile.cardAt(4), Rank.RANK_10)) {} else { return false; }
        if (CardHelper.hasRank(pile.cardAt(5), Rank.RANK_9)) {} else { return false; }
        if (CardHelper.hasRank(pile.cardAt(6), Rank.RANK_8)) {} else { return false; }
        if (CardHelper.hasRank(pile.cardAt(7), Rank.RANK_7)) {} else { return false; }
        if (CardHelper.hasRank(pile.cardAt(8), Rank.RANK_6)) {} else { return false; }
        if (CardHelper.hasRank(pile.cardAt(9), Rank.RANK_5)) {} else { return false; }
        if (CardHelper.hasRank(pile.cardAt(10), Rank.RANK_4)) {} else { return false; }
        if (CardHelper.hasRank(pile.cardAt(11), Rank.RANK_3)) {} else { return false; }
        if (CardHelper.hasRank(pile.cardAt(12), Rank.RANK_2)) {} else { return false; }
        if (CardHelper.hasRank(pile.cardAt(13), Rank.RANK_A)) {} else { return false; }

        return true;
    }

    /**
     * Returns 19 × level + 28, the total width of the pass ranges in onMoveMade when level is the
     * face-up count: 9·level + level + 9 + 9 + 9 + 1 + 9·level. For level 4 that is 36 + 4 + 28 +
     * 36 = 104 passes.
     */
    @Override
    public int getPassCountFor(int level) {

        int count = 0;

        count += (level * 9);
        count += level;

        count += 28;

        count += (level * 9);

        return count;
    }

    /**
     * Puts the stock's top card on each column in turn and selects it. A short stock reaches only
     * the first columns. Sounds and the side bar update happen only if the stock was non-empty.
     */
    private void dealFromStock() {

        completeTurn();

        // Drops any held selection before the stock changes the columns.
        refreshView();

        if (layout.gridCells.size() > 0) {

            for (int i = 0; i < layout.columnList.size(); i++) {

                if (layout.gridCells.size() > 0) {

                    Card card = layout.gridCells.getTop();

                    if (card != null) {
                        layout.columnList.get(i).addCard(card);
                        // Dealt cards land face down. flipExposedCards turns face-down column tops
                        // up, one per call, so they are revealed over the following layoutTable
                        // calls.
                        card.turnFaceDown();
                        layout.gridCells.removeCard(card);
                    }
                }
            }

            GameHub.playSlideSound();

            updateSideBar();

            playMoveSound();
        }
    }

    /**
     * Moves the cards of pile off the pile that owns its first card and appends them to dest. A
     * null argument or an ownerless first card does nothing.
     */
    private void moveRun(CardPile pile, CardPile dest) {

        if (pile  == null) { return; }
        if (dest == null) { return; }

        CardPile ownerPile = findOwnerPile(pile.cardAt(0));
        if (ownerPile == null) { return; }

        completeTurn();

        ownerPile.removeAll(pile);
        dest.addAll(pile);

        // refreshView empties held, and pile is held when called from onCardReleased, so this must
        // come after addAll or the run would be cleared before it lands.
        refreshView();

        GameHub.playSlideSound();

        playMoveSound();
    }

    /**
     * Turns at most one face-down column top face up per call, taking the leftmost one, so
     * repeated layoutTable calls expose the rest. Nothing happens while an animation runs.
     */
    private void flipExposedCards() {

        if (isAnimating()) { return; }

        for (int i = 0; i < layout.columnList.size(); i++) {

            Card topCard = layout.columnList.get(i).getTop();

            if (topCard != null) {
                if (topCard.isFaceDown()) {
                    CardHelper.flipCard(layout.columnList.get(i).getTop());
                    playMoveSound();
                    break;
                }
            }
        }
    }

    /**
     * Starts a new selection. refreshView first releases any earlier held cards, then the tapped
     * card and every face-up, non-empty card above it are dimmed and collected into held. A tap on
     * a face-down card still collects the face-up cards above it.
     */
    private void returnHeldCards(Card topCard) {

        refreshView();

        CardPile ownerPile = findOwnerPile(topCard);
        if (ownerPile == null) { return; }

        for (int i = ownerPile.indexOfCard(topCard); i < ownerPile.size(); i++) {

            Card card = ownerPile.cardAt(i);

            if (card == null) { continue; }
            if (card.isFaceDown()) { continue; }
            if (card.isEmpty()) { continue; }

            CardHelper.dimCard(card);
            held.addCard(card);
        }
    }

    // Deals the opening layout one step per call; the final step marks the deal as done.
    private void playNextDemoMove() {

        // While an animation runs, the call returns before hintIndex advances, so no deal step is
        // skipped.
        if (isAnimating()) { return; }

        // hintIndex counts deal steps: step 1 moves 23 cards into the stock, and steps 2 to 82
        // place one card each. Column i receives 8 - i turned-down cards, then i + 1 cards through
        // addAll, so column 0 gets 8 + 1 and column 8 gets 0 + 9. That is 81 cards, which with the
        // stock makes 104, the two 52-card deals of setupPiles.
        hintIndex++;

        if (hintIndex == 1) {
            layout.gridCells.appendAllTurnedDown(board2.takeCards(23));
        }
        else if (hintIndex == 2) {
            layout.columnList.get(0).appendAllTurnedDown(board2.takeCard());
        }
        else if (hintIndex == 3) {
            layout.columnList.get(0).appendAllTurnedDown(board2.takeCard());
        }
        else if (hintIndex == 4) {
            layout.columnList.get(0).appendAllTurnedDown(board2.takeCard());
        }
        else if (hintIndex == 5) {
            layout.columnList.get(0).appendAllTurnedDown(board2.takeCard());
        }
        else if (hintIndex == 6) {
            layout.columnList.get(0).appendAllTurnedDown(board2.takeCard());
        }
        else if (hintIndex == 7) {
            layout.columnList.get(0).appendAllTurnedDown(board2.takeCard());
        }
        else if (hintIndex == 8) {
            layout.columnList.get(0).appendAllTurnedDown(board2.takeCard());
        }
        else if (hintIndex == 9) {
            layout.columnList.get(0).appendAllTurnedDown(board2.takeCard());
        }
        else if (hintIndex == 10) {
            layout.columnList.get(0).addAll(board2.takeCard());
        }
        else if (hintIndex == 11) {
            layout.columnList.get(1).appendAllTurnedDown(board2.takeCard());
        }
        else if (hintIndex == 12) {
            layout.columnList.get(1).appendAllTurnedDown(board2.takeCard());
        }
        else if (hintIndex == 13) {
            layout.columnList.get(1).appendAllTurnedDown(board2.takeCard());
        }
        else if (hintIndex == 14) {
            layout.columnList.get(1).appendAllTurnedDown(board2.takeCard());
        }
        else if (hintIndex == 15) {
            layout.columnList.get(1).appendAllTurnedDown(board2.takeCard());
        }
        else if (hintIndex == 16) {
            layout.columnList.get(1).appendAllTurnedDown(board2.takeCard());
        }
        else if (hintIndex == 17) {
            layout.columnList.get(1).appendAllTurnedDown(board2.takeCard());
        }
        else if (hintIndex == 18) {
            layout.columnList.get(1).addAll(board2.takeCard());
        }
        else if (hintIndex == 19) {
            layout.columnList.get(1).addAll(board2.takeCard());
        }
        else if (hintIndex == 20) {
            layout.columnList.get(2).appendAllTurnedDown(board2.takeCard());
        }
        else if (hintIndex == 21) {
            layout.columnList.get(2).appendAllTurnedDown(board2.takeCard());
        }
        else if (hintIndex == 22) {
            layout.columnList.get(2).appendAllTurnedDown(board2.takeCard());
        }
        else if (hintIndex == 23) {
            layout.columnList.get(2).appendAllTurnedDown(board2.takeCard());
        }
        else if (hintIndex == 24) {
            layout.columnList.get(2).appendAllTurnedDown(board2.takeCard());
        }
        else if (hintIndex == 25) {
            layout.columnList.get(2).appendAllTurnedDown(board2.takeCard());
        }
        else if (hintIndex == 26) {
            layout.columnList.get(2).addAll(board2.takeCard());
        }
        else if (hintIndex == 27) {
            layout.columnList.get(2).addAll(board2.takeCard());
        }
        else if (hintIndex == 28) {
            layout.columnList.get(2).addAll(board2.takeCard());
        }
        else if (hintIndex == 29) {
            layout.columnList.get(3).appendAllTurnedDown(board2.takeCard());
        }
        else if (hintIndex == 30) {
            layout.columnList.get(3).appendAllTurnedDown(board2.takeCard());
        }
        else if (hintIndex == 31) {
            layout.columnList.get(3).appendAllTurnedDown(board2.takeCard());
        }
        else if (hintIndex == 32) {
            layout.columnList.get(3).appendAllTurnedDown(board2.takeCard());
        }
        else if (hintIndex == 33) {
            layout.columnList.get(3).appendAllTurnedDown(board2.takeCard());
        }
        else if (hintIndex == 34) {
            layout.columnList.get(3).addAll(board2.takeCard());
        }
        else if (hintIndex == 35) {
            layout.columnList.get(3).addAll(board2.takeCard());
        }
        else if (hintIndex == 36) {
            layout.columnList.get(3).addAll(board2.takeCard());
        }
        else if (hintIndex == 37) {
            layout.columnList.get(3).addAll(board2.takeCard());
        }
        else if (hintIndex == 38) {
            layout.columnList.get(4).appendAllTurnedDown(board2.takeCard());
        }
        else if (hintIndex == 39) {
            layout.columnList.get(4).appendAllTurnedDown(board2.takeCard());
        }
        else if (hintIndex == 40) {
            layout.columnList.get(4).appendAllTurnedDown(board2.takeCard());
        }
        else if (hintIndex == 41) {
            layout.columnList.get(4).appendAllTurnedDown(board2.takeCard());
        }
        else if (hintIndex == 42) {
            layout.columnList.get(4).addAll(board2.takeCard());
        }
        else if (hintIndex == 43) {
            layout.columnList.get(4).addAll(board2.takeCard());
        }
        else if (hintIndex == 44) {
            layout.columnList.get(4).addAll(board2.takeCard());
        }
        else if (hintIndex == 45) {
            layout.columnList.get(4).addAll(board2.takeCard());
        }
        else if (hintIndex == 46) {
            layout.columnList.get(4).addAll(board2.takeCard());
        }
        else if (hintIndex == 47) {
            layout.columnList.get(5).appendAllTurnedDown(board2.takeCard());
        }
        else if (hintIndex == 48) {
            layout.columnList.get(5).appendAllTurnedDown(board2.takeCard());
        }
        else if (hintIndex == 49) {
            layout.columnList.get(5).appendAllTurnedDown(board2.takeCard());
        }
        else if (hintIndex == 50) {
            layout.columnList.get(5).addAll(board2.takeCard());
        }
        else if (hintIndex == 51) {
            layout.columnList.get(5).addAll(board2.takeCard());
        }
        else if (hintIndex == 52) {
            layout.columnList.get(5).addAll(board2.takeCard());
        }
        else if (hintIndex == 53) {
            layout.columnList.get(5).addAll(board2.takeCard());
        }
        else if (hintIndex == 54) {
            layout.columnList.get(5).addAll(board2.takeCard());
        }
        else if (hintIndex == 55) {
            layout.columnList.get(5).addAll(board2.takeCard());
        }
        else if (hintIndex == 56) {
            layout.columnList.get(6).appendAllTurnedDown(board2.takeCard());
        }
        else if (hintIndex == 57) {
            layout.columnList.get(6).appendAllTurnedDown(board2.takeCard());
        }
        else if (hintIndex == 58) {
            layout.columnList.get(6).addAll(board2.takeCard());
        }
        else if (hintIndex == 59) {
            layout.columnList.get(6).addAll(board2.takeCard());
        }
        else if (hintIndex == 60) {
            layout.columnList.get(6).addAll(board2.takeCard());
        }
        else if (hintIndex == 61) {
            layout.columnList.get(6).addAll(board2.takeCard());
        }
        else if (hintIndex == 62) {
            layout.columnList.get(6).addAll(board2.takeCard());
        }
        else if (hintIndex == 63) {
            layout.columnList.get(6).addAll(board2.takeCard());
        }
        else if (hintIndex == 64) {
            layout.columnList.get(6).addAll(board2.takeCard());
        }
        else if (hintIndex == 65) {
            layout.columnList.get(7).appendAllTurnedDown(board2.takeCard());
        }
        else if (hintIndex == 66) {
            layout.columnList.get(7).addAll(board2.takeCard());
        }
        else if (hintIndex == 67) {
            layout.columnList.get(7).addAll(board2.takeCard());
        }
        else if (hintIndex == 68) {
            layout.columnList.get(7).addAll(board2.takeCard());
        }
        else if (hintIndex == 69) {
            layout.columnList.get(7).addAll(board2.takeCard());
        }
        else if (hintIndex == 70) {
            layout.columnList.get(7).addAll(board2.takeCard());
        }
        else if (hintIndex == 71) {
            layout.columnList.get(7).addAll(board2.takeCard());
        }
        else if (hintIndex == 72) {
            layout.columnList.get(7).addAll(board2.takeCard());
        }
        else if (hintIndex == 73) {
            layout.columnList.get(7).addAll(board2.takeCard());
        }
        else if (hintIndex == 74) {
            layout.columnList.get(8).addAll(board2.takeCard());
        }
        else if (hintIndex == 75) {
            layout.columnList.get(8).addAll(board2.takeCard());
        }
        else if (hintIndex == 76) {
            layout.columnList.get(8).addAll(board2.takeCard());
        }
        else if (hintIndex == 77) {
            layout.columnList.get(8).addAll(board2.takeCard());
        }
        else if (hintIndex == 78) {
            layout.columnList.get(8).addAll(board2.takeCard());
        }
        else if (hintIndex == 79) {
            layout.columnList.get(8).addAll(board2.takeCard());
        }
        else if (hintIndex == 80) {
            layout.columnList.get(8).addAll(board2.takeCard());
        }
        else if (hintIndex == 81) {
            layout.columnList.get(8).addAll(board2.takeCard());
        }
        else if (hintIndex == 82) {
            layout.columnList.get(8).addAll(board2.takeCard());
            // Setting restored ends the deal, so layoutTable stops calling this method and runs
            // its per-call game checks instead.
            restored = true;
        }

        playPutSound();
    }

    /**
     * Each pass number names one candidate move, tried in order from just after passIndex up to
     * passLimit; the first that applies is performed, sets passEnded and stops the loop. With n
     * face-up cards the ranges are: 9n card-to-column passes, n card-to-single-top passes, nine
     * column-to-mark passes for a one-entry mark, nine more for a larger mark, nine mark-to-column
     * passes, one mark-to-single-top pass, and finally 9n card-to-column passes for the moves the
     * first range filtered out.
     */
    @Override
    public void onMoveMade() {

        if (isAnimating()) { return; }

        final int numFaceUp = countFaceUpCards();

        // initPassesWith receives the same face-up count that sizes every range below.
        initPassesWith(numFaceUp);

        // Each pass index stands for one candidate move; the ranges below select the kind of move tried.
        for (int pass = passIndex +1; pass < passLimit; pass++) {

            // passIndex records the pass just tried, so the next call resumes after it rather than
            // repeating the same move.
            passIndex = pass;

            // Pass p picks face-up card p / 9 and target column p % 9; with n = 5, pass 23 tries
            // card 2 onto column 5.
            if (pass > -1 && pass < numFaceUp * 9) {

                int row = pass / 9;
                int col = pass % 9;

                Card mainCard = getNthFaceUpCard(row);
                CardPile mainPile = getCardsFrom(mainCard);

                CardPile ownerPile = findOwnerPile(mainCard);

                Card previousCard = null;

                if (ownerPile != null) {

                    // The card below mainCard is noted only when mainCard sits above index 1 and
                    // that card is face up.
                    if (ownerPile.indexOfCard(mainCard) > 1) {
                        previousCard = ownerPile.cardAt(ownerPile.indexOfCard(mainCard) -1);
                        if (previousCard != null) {
                            if (previousCard.isFaceDown()) { previousCard = null; }
                        }
                    }
                }

                // The target column must differ from mainCard's own column and hold more than one
                // entry.
                if (!layout.columnList.get(col).equals(ownerPile) && layout.columnList.get(col).size() > 1) {
                    Card topCard = layout.columnList.get(col).getTop();

                    if (topCard != null) {

                        // A move is skipped here when the card below mainCard already equals the
                        // target top in rank and suit; such moves are tried only in the last
                        // range.
                        if (previousCard == null || previousCard.isEmpty() || !CardHelper.hasSameRank(previousCard, topCard) || !CardHelper.hasSameSuit(previousCard, topCard)) {
                            if (isLegalMove(mainCard, topCard)) {
                                stackOnPile(mainPile, topCard);
                                passEnded = true;
                                break;
                            }
                        }
                    }
                }
            }

            // Pass 9n + k takes face-up card k. Unless that card is at index 1 of its pile, it is
            // fanned onto whatever findSingleTopCard returns; isLost's matching check looks for
            // any column of size 1.
            if (pass > numFaceUp * 9 -1 && pass < numFaceUp * 9 + numFaceUp) {

                Card mainCard = getNthFaceUpCard(pass - (numFaceUp * 9));
                CardPile mainPile = getCardsFrom(mainCard);

                CardPile ownerPile = findOwnerPile(mainCard);

                if (ownerPile != null) {

                    if (ownerPile.indexOfCard(mainCard) != 1) {

                        Card topCard = SolitaireHelper.findSingleTopCard(layout.columnList);

                        if (topCard != null) {
                            fanOnPile(mainPile, topCard);
                            passEnded = true;
                            break;
                        }
                    }
                }
            }

            // These nine passes apply only while the mark pile holds one entry. Pass 10n + c fans
            // column c's topmost run onto the mark's top without a legality check.
            if (pass > (numFaceUp * 9 + numFaceUp -1) && pass < (numFaceUp * 9 + numFaceUp + 9) &&
                    layout.markList.size() == 1) {

                int col = pass - (numFaceUp * 9 + numFaceUp);

                CardPile mainPile = findFirstRun(layout.columnList.get(col));

                if (mainPile.size() > 0) {

                    Card markCard = layout.markList.getTop();

                    fanOnPile(mainPile, markCard);
                    passEnded = true;
                    break;
                }
            }

            // With more than one entry on the mark pile, pass 10n + 9 + c moves column c's run
            // onto it only if the run's first card is legal on the mark's top.
            if (pass > (numFaceUp * 9 + numFaceUp + 8) && pass < (numFaceUp * 9 + numFaceUp + 18) &&
                    layout.markList.size() > 1) {

                int col = pass - (numFaceUp * 9 + numFaceUp + 9);

                CardPile mainPile = findFirstRun(layout.columnList.get(col));

                if (mainPile.size() > 0) {

                    Card markCard = layout.markList.getTop();

                    if (isLegalMove(mainPile.cardAt(0), markCard)) {
                        stackOnPile(mainPile, markCard);
                        passEnded = true;
                        break;
                    }
                }
            }

            // Pass 10n + 18 + c tries the mark's cards from index 1 upward onto column c's top;
            // the column must hold more than one entry.
            if (pass > (numFaceUp * 9 + numFaceUp + 17) && pass < (numFaceUp * 9 + numFaceUp + 27) &&
                    layout.markList.size() > 1) {

                CardPile mainPile = layout.markList.copyFrom(1);

                int col = pass - (numFaceUp * 9 + numFaceUp + 18);

                if (layout.columnList.get(col).size() > 1) {

                    Card topCard = layout.columnList.get(col).getTop();

                    if (isLegalMove(mainPile.cardAt(0), topCard)) {
                        stackOnPile(mainPile, topCard);
                        passEnded = true;
                        break;
                    }
                }
            }

            // The single pass 10n + 27 fans the mark's cards from index 1 onto the card found by
            // findSingleTopCard.
            if (pass > (numFaceUp * 9 + numFaceUp + 26) && pass < (numFaceUp * 9 + numFaceUp + 28) &&
                    layout.markList.size() > 1) {

                CardPile mainPile = layout.markList.copyFrom(1);

                Card topCard = SolitaireHelper.findSingleTopCard(layout.columnList);

                if (topCard != null) {
                    fanOnPile(mainPile, topCard);
                    passEnded = true;
                    break;
                }
            }

            // Pass 10n + 28 + m repeats the first range's card m / 9 to column m % 9, but keeps
            // only the moves that range skipped, where the card below matches the target top. For
            // n = 4 this covers passes 68 to 103, ending at getPassCountFor(4).
            if (pass > (numFaceUp * 9 + numFaceUp + 27) && pass < (numFaceUp * 9 + numFaceUp + 28 + numFaceUp *9) ) {

                int index = pass - (numFaceUp * 9 + numFaceUp + 28);

                int row = index / 9;
                int col = index % 9;

                Card mainCard = getNthFaceUpCard(row);
                CardPile mainPile = getCardsFrom(mainCard);

                CardPile ownerPile = findOwnerPile(mainCard);

                if (ownerPile != null) {

                    Card previousCard = null;

                    if (ownerPile.indexOfCard(mainCard) > 1) {
                        previousCard = ownerPile.cardAt(ownerPile.indexOfCard(mainCard) -1);
                        if (previousCard != null) {
                            if (!previousCard.isFaceDown()) {} else { previousCard = null; }
                        }
                    }

                    if (!ownerPile.equals(layout.columnList.get(col)) && layout.columnList.get(col).size() > 1) {

                        Card topCard = layout.columnList.get(col).getTop();

                        if (topCard != null) {
                            if (CardHelper.hasSameRank(previousCard, topCard) && CardHelper.hasSameSuit(previousCard, topCard)) {
                                if (isLegalMove(mainCard, topCard)) {
                                    stackOnPile(mainPile, topCard);
                                    passEnded = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            // adjustPassIndex can change pass before the loop's increment, so the next pass tried
            // is its result plus one.
            pass = adjustPassIndex(pass);
        }

        // When no candidate applied, the stock's top card is pulsed instead.
        if (!passEnded) {
            CardHelper.pulseCard(layout.gridCells.getTop());
        }
    }

    /**
     * Two 52-card deals give the 104 cards that the deal steps split into 23 for the stock and 81
     * for the columns.
     */
    @Override
    protected void setupPiles() {
        dealCards(52);
        dealCards(52);
    }

    /**
     * Reports a loss only when the stock is empty, the mark pile holds more than one entry, and
     * none of the move kinds that onMoveMade searches applies. Unlike that search, it does not
     * filter moves by the card beneath, so any legal card-to-column move counts.
     */
    @Override
    public boolean isLost() {

        if (layout.gridCells.size() > 0) { return false; }

        // A one-entry mark pile is treated as an open move, as onMoveMade fans any column run onto
        // it.
        if (layout.markList.size() == 1) { return false; }

        int faceUpCardCount = countFaceUpCards();

        for (int row = 0; row < faceUpCardCount; row++) {

            Card mainCard = getNthFaceUpCard(row);

            CardPile ownerPile = findOwnerPile(mainCard);

            for (int col = 0; col < layout.columnList.size(); col++) {

                if (!layout.columnList.get(col).equals(ownerPile) && layout.columnList.get(col).size() > 1) {

                    Card topCard = layout.columnList.get(col).getTop();

                    if (isLegalMove(mainCard, topCard)) {
                        return false;
                    }
                }
            }

            // A card not at index 1 could go to a column holding one entry, so any such column
            // means the game is not lost.
            if (ownerPile != null) {

                if (ownerPile.indexOfCard(mainCard) != 1) {

                    for (int col = 0; col < layout.columnList.size(); col++) {

                        if (layout.columnList.get(col).size() == 1) {
                            return false;
                        }
                    }
                }
            }
        }

        // Mirrors the column-run-to-mark passes for a mark with more than one entry.
        if (layout.markList.size() > 1) {

            for (int col = 0; col < layout.columnList.size(); col++) {

                CardPile mainPile = findFirstRun(layout.columnList.get(col));

                if (mainPile.size() > 0) {

                    Card markCard = layout.markList.getTop();

                    if (isLegalMove(mainPile.cardAt(0), markCard)) {
                        return false;
                    }
                }
            }
        }

        // Mirrors the mark-to-column and mark-to-single-top passes; a column of size 1 counts as a
        // destination.
        if (layout.markList.size() > 1) {

            CardPile mainPile = layout.markList.copyFrom(1);

            for (int col = 0; col < layout.columnList.size(); col++) {

                if (layout.columnList.get(col).size() > 1) {

                    Card topCard = layout.columnList.get(col).getTop();

                    if (isLegalMove(mainPile.cardAt(0), topCard)) {
                        return false;
                    }
                }
            }

            for (int col = 0; col < layout.columnList.size(); col++) {

                if (layout.columnList.get(col).size() == 1) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Not checked while animating. Counts the columns that pass isCompleteSuit and wins only on
     * exactly eight, e.g. eight of the nine columns each holding one king-to-ace suit.
     */
    @Override
    public boolean isWon() {

        if (isAnimating()) { return false; }

        int result = 0;

        if (isCompleteSuit(layout.columnList.get(0))) { result++; }
        if (isCompleteSuit(layout.columnList.get(1))) { result++; }
        if (isCompleteSuit(layout.columnList.get(2))) { result++; }
        if (isCompleteSuit(layout.columnList.get(3))) { result++; }
        if (isCompleteSuit(layout.columnList.get(4))) { result++; }
        if (isCompleteSuit(layout.columnList.get(5))) { result++; }
        if (isCompleteSuit(layout.columnList.get(6))) { result++; }
        if (isCompleteSuit(layout.columnList.get(7))) { result++; }
        if (isCompleteSuit(layout.columnList.get(8))) { result++; }

        if (result == 8) { return true; }

        return false;
    }

    /**
     * Looks only at columns 0 through 6 and returns true once three or more of them hold a
     * complete suit.
     */
    @Override
    public boolean canRestart() {

        int result = 0;

        if (isCompleteSuit(layout.columnList.get(0))) { result++; }
        if (isCompleteSuit(layout.columnList.get(1))) { result++; }
        if (isCompleteSuit(layout.columnList.get(2))) { result++; }
        if (isCompleteSuit(layout.columnList.get(3))) { result++; }
        if (isCompleteSuit(layout.columnList.get(4))) { result++; }
        if (isCompleteSuit(layout.columnList.get(5))) { result++; }
        if (isCompleteSuit(layout.columnList.get(6))) { result++; }

        if (result > 2) { return true; }

        return false;
    }

    /**
     * Builds a fresh LevelData with nine columns and gives each column and the mark pile an entry
     * through addEmptySlot. Elsewhere a column of size 1 is treated as holding no real card, and
     * index 1 as its lowest real card.
     */
    @Override
    protected void createPiles() {
        layout = new LevelData();
        for (int i = 0; i < 9; i++) {
            layout.columnList.add(new CardPile());
            addEmptySlot(layout.columnList.get(i));
        }
        addEmptySlot(layout.markList);
    }

    /**
     * Presses are ignored; all selection and moving happens on release.
     */
    @Override
    public void onCardPressed(Card card) {}

    /**
     * A tap on the stock deals. With nothing held, or on the pile the held cards came from, the
     * tap picks up cards from the tapped card. Otherwise the held cards move onto the tapped pile
     * when their first card is legal on its top; moves onto the mark pile also require a same-suit
     * descending run, and a rejected move becomes a new pick-up.
     */
    @Override
    public void onCardReleased(Card card) {

        if (isAnimating()) { return; }

        CardPile ownerPile = findOwnerPile(card);

        if (ownerPile == null) { return; }

        if (layout.gridCells.equals(ownerPile)) {

            dealFromStock();
        }
        else if (held.size() == 0) {

            returnHeldCards(card);
        }
        else if (ownerPile.equals(findOwnerPile(held.cardAt(0)))) {

            // Tapping the source pile again reselects from the new card, and returnHeldCards
            // clears the old selection first.
            returnHeldCards(card);
        }
        else {

            // Legality is judged against the tapped pile's top card rather than the card tapped,
            // so a tap anywhere on the destination works.
            if (isLegalMove(held.cardAt(0), ownerPile.getTop())) {

                if (layout.markList.equals(ownerPile)) {

                    if (isDescendingRun(held)) {
                        moveRun(held, ownerPile);
                    } else {
                        returnHeldCards(card);
                    }
                }
                else {
                    moveRun(held, ownerPile);
                }

            }
            else { returnHeldCards(card); }
        }
    }

    /**
     * Until the deal finishes, each call performs one deal step. Afterwards, each call updates the
     * side bar, pauses audio, checks auto restart, flips at most one exposed card and checks for
     * game end, in that order.
     */
    @Override
    public void layoutTable() {

        if (!restored) {
            playNextDemoMove();
        }
        else {

            updateSideBar();

            pauseAudio();

            checkAutoRestart();

            flipExposedCards();

            checkGameEnd();
        }
    }

    /**
     * Releases the selection: refreshAll is applied to the held cards, which returnHeldCards
     * dimmed, and held is emptied. It does nothing when nothing is held.
     */
    @Override
    public void refreshView() {

        if (held.size() > 0) {
            held.refreshAll();
            held.clear();
        }
    }
}
