/*
 * Implements a 52-card solitaire in which cards move from the tops of 17 three-card columns, or
 * from the grid pile, onto a single tile pile when they rank one above its top card, with an ace
 * following a king. The deal runs one step per layoutTable call through dealNextCard, counted by
 * the inherited hintIndex, until step 52 sets restored; after that layoutTable runs the board and
 * end-of-game checks. Column 0 is topped with a card held back from the deck whose rank is
 * nextRank of the first tile, and isDealComplete rejects decks whose 17 column tops hold three
 * cards of one rank. isValidMove is the one rule shared by play (onCardReleased), hints
 * (onMoveMade) and the loss test, while the tile pile's size decides win and restart.
 */
package app.ui.slots;

import app.cards.Rank;
import app.cards.Suit;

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

public abstract class CardGame extends SolitaireBase implements GameListener2 {

    /**
     * Card held back from the deck at deal step 1: the Suit.SUIT_1 card whose rank is nextRank of
     * the first tile. Step 4 puts it on top of column 0. Null until step 1 runs.
     */
    private Card suggestedCard;
    /**
     * Deck being dealt from. It is created from the inherited board2 at deal step 1 and drawn down
     * by the later steps, so it is null before the first step.
     */
    private CardPile deckPile = null;


    public CardGame(ActionCounter actionCounter, CardSpacing cardSpacing, GameCallback gameCallback) {
        super(actionCounter, cardSpacing, gameCallback);
        suggestedCard = null;
    }

    /**
     * Does nothing.
     */
    @Override
    public void onCardPressed(Card ucard) {
        return;
    }

    /**
     * Perform the given move.
     */
    private void playCard(Card card) {
        // With a null card nothing runs, completeTurn included.
        if (card == null) {
            return;
        }

        // completeTurn runs before the owner lookup, so it still runs when no pile owns the card
        // and the method returns early.
        completeTurn();
        CardPile srcPile = findOwnerPile(card);
        if (srcPile == null) {
            return;
        }
        // The card leaves its source pile before joining the tile pile, so it is not in two piles
        // at once. It becomes the new tile top that the next isValidMove compares against.
        srcPile.removeCard(card);
        layout.tileList.addCard(card);
        card.turnFaceUp();

        GameHub.playSlideSound();
        playMoveSound();

        return;
    }

    /**
     * Plays the released card if it is a valid move.
     */
    @Override
    public void onCardReleased(Card ucard) {
        // Releases during an animation are ignored, so no move starts while another is being
        // drawn.
        if (isAnimating()) {
            return;
        }

        // Move the card immediately.
        if (isValidMove(ucard)) {
            playCard(ucard);
        }
    }
    @Override
    protected void createPiles() {
        // A fresh LevelData replaces any earlier layout, so the columns added below start empty.
        layout = new LevelData();

        // Add 17 card piles.
        for (int i = 0; i < 17; i++) {
            // The count 17 matches the columns dealNextCard fills (indices 0 to 16) and the 17
            // tops sampled in isDealComplete. getPassCount reports this size.
            layout.columnList.add(new CardPile());
        }
        return;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void layoutTable() {
        // Until the deal finishes, each call advances it by one step and skips the checks below.
        // It takes 52 calls before restored becomes true.
        if (restored == false) {
            dealNextCard();
            return;
        }

        // The board refresh and the restart and end checks run only after the deal, so they never
        // see a partly dealt table.
        onBoardChanged();
        pauseAudio();
        checkAutoRestart();
        checkGameEnd();

        return;
    }


    /**
     * A card may be played from the grid pile, or from the top of a column when its rank is one
     * above the top tile (an ace follows a king).
     */
    private boolean isValidMove(Card card) {
        // A null or empty card is never playable.
        if (card == null) {
            return false;
        }
        if (card.isEmpty()) {
            return false;
        }
        // A card that no pile owns cannot be moved.
        CardPile srcPile = findOwnerPile(card);
        if (srcPile == null) {
            return false;
        }
        // Any card owned by the grid pile is accepted here, before the top-card and rank checks
        // below, so neither its position nor its rank is tested.
        if (layout.gridCells.equals(srcPile)) {
            return true;
        }
        // Apart from the grid pile, only the 17 columns are sources; a card in any other pile, the
        // tile pile included, is refused.
        if (!layout.columnList.contains(srcPile)) {
            return false;
        }
        if (srcPile.getTop() == null) {
            return false;
        }
        // Only a column's top card can be played, not one buried beneath it.
        if (!card.equals(srcPile.getTop())) {
            return false;
        }
        // With an empty tile pile there is nothing to follow, so no column card is playable.
        Card tail = layout.tileList.getTop();
        if (tail == null) {
            return false;
        }
        // The card must rank exactly one above the tile top. If getRankValue gives 7 for the tile
        // top, a card with value 8 passes (8 − 7 = 1) and one with 6 fails (−1), so play only
        // climbs.
        if (card.getRankValue() - tail.getRankValue() == 1) {
            return true;
        }
        // This wrap lets play run on past a king, so a run can pass K, A, 2 and onwards.
        if (CardHelper.hasRank(card, Rank.RANK_A) && CardHelper.hasRank(tail, Rank.RANK_K)) {
            return true;
        }
        return false;
    }

    /**
     * Returns the rank following the card's rank; a king is followed by an ace.
     */
    private Rank nextRank(Card card) {
        if (CardHelper.hasRank(card, Rank.RANK_A)) {
            return Rank.RANK_2;
        }
        if (CardHelper.hasRank(card, Rank.RANK_2)) {
            return Rank.RANK_3;
        }
        if (CardHelper.hasRank(card, Rank.RANK_3)) {
            return Rank.RANK_4;
        }
        if (CardHelper.hasRank(card, Rank.RANK_4)) {
            return Rank.RANK_5;
        }
        if (CardHelper.hasRank(card, Rank.RANK_5)) {
            return Rank.RANK_6;
        }
        if (CardHelper.hasRank(card, Rank.RANK_6)) {
            return Rank.RANK_7;
        }
        if (CardHelper.hasRank(card, Rank.RANK_7)) {
            return Rank.RANK_8;
        }
        if (CardHelper.hasRank(card, Rank.RANK_8)) {
            return Rank.RANK_9;
        }
        if (CardHelper.hasRank(card, Rank.RANK_9)) {
            return Rank.RANK_10;
        }
        if (CardHelper.hasRank(card, Rank.RANK_10)) {
            return Rank.RANK_J;
        }
        if (CardHelper.hasRank(card, Rank.RANK_J)) {
            return Rank.RANK_Q;
        }
        if (CardHelper.hasRank(card, Rank.RANK_Q)) {
            return Rank.RANK_K;
        }
        // Reached by a king and by any rank not matched above, so the sequence wraps from K back
        // to A. Deal step 1 and isDealComplete both use this to pick the held card, so the two
        // must agree.
        return Rank.RANK_A;
    }

    /**
     * Return true if the piles contains three-of-a-kind or more.
     */
    private boolean hasTripleRank(CardPile pile) {

        // See if any rank appears at least 3 times.
        if (pile.countMatching(Rank.RANK_2) > 2) {
            // The ranks are checked one at a time, and the first rank counted three or more times
            // ends the scan. For example, with three 9s among the 17 sampled tops, the 9 check
            // returns true.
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
     * Deals the 52 cards.
     */
    @Override
    protected void setupPiles() {
        dealCards(52);
        return;
    }

    /**
     * Remove and show the next card on the deck.
     */
    private void dealNextCard() {
        // While a card animates no step is taken and hintIndex is not advanced, so the same step
        // runs on the next call.
        if (isAnimating()) {
            return;
        }

        // The inherited hintIndex counts deal steps from 1 to 52; each call advances it once, and
        // the branch for that step runs.
        hintIndex++;
        if (hintIndex == 1) {
            // Step 1 builds the deck from the inherited board2 and moves its first card onto the
            // tile pile.
            deckPile = new CardPile(board2);
            layout.tileList.addCard(deckPile.removeFirst());

            if (layout.tileList.getTop() != null) {
                // The held card leaves the deck now, so the column steps cannot deal it. For
                // example, a 5 as first tile holds back a Suit.SUIT_1 6.
                suggestedCard = deckPile.removeFirstWithSuitAndFace(
                        Suit.SUIT_1, nextRank(layout.tileList.getTop()));
            }
        }
        else if (hintIndex == 2) {
            // Steps 2 and 3 put the next two deck cards into column 0, leaving its top slot for
            // the held card.
            layout.columnList.get(0).addAll(deckPile.takeCard());
        }
        else if (hintIndex == 3) {
            layout.columnList.get(0).addAll(deckPile.takeCard());
        }
        else if (hintIndex == 4) {
            // Step 4 tops column 0 with the held card, whose rank is nextRank of the first tile.
            layout.columnList.get(0).addCard(suggestedCard);
        }
        else if (hintIndex == 5) {
            // From step 5 on, each column c (1 to 16) takes steps 3c + 2 to 3c + 4. For example,
            // column 1 takes steps 5, 6 and 7, and column 16 takes steps 50, 51 and 52.
            layout.columnList.get(1).addAll(deckPile.takeCard());
        }
        else if (hintIndex == 6) {
            layout.columnList.get(1).addAll(deckPile.takeCard());
        }
        else if (hintIndex == 7) {
            layout.columnList.get(1).addAll(deckPile.takeCard());
        }
        else if (hintIndex == 8) {
            layout.columnList.get(2).addAll(deckPile.takeCard());
        }
        else if (hintIndex == 9) {
            layout.columnList.get(2).addAll(deckPile.takeCard());
        }
        else if (hintIndex == 10) {
            layout.columnList.get(2).addAll(deckPile.takeCard());
        }
        else if (hintIndex == 11) {
            layout.columnList.get(3).addAll(deckPile.takeCard());
        }
        else if (hintIndex == 12) {
            layout.columnList.get(3).addAll(deckPile.takeCard());
        }
        else if (hintIndex == 13) {
            layout.columnList.get(3).addAll(deckPile.takeCard());
        }
        else if (hintIndex == 14) {
            layout.columnList.get(4).addAll(deckPile.takeCard());
        }
        else if (hintIndex == 15) {
            layout.columnList.get(4).addAll(deckPile.takeCard());
        }
        else if (hintIndex == 16) {
            layout.columnList.get(4).addAll(deckPile.takeCard());
        }
        else if (hintIndex == 17) {
            layout.columnList.get(5).addAll(deckPile.takeCard());
        }
        else if (hintIndex == 18) {
            layout.columnList.get(5).addAll(deckPile.takeCard());
        }
        else if (hintIndex == 19) {
            layout.columnList.get(5).addAll(deckPile.takeCard());
        }
        else if (hintIndex == 20) {
            layout.columnList.get(6).addAll(deckPile.takeCard());
        }
        else if (hintIndex == 21) {
            layout.columnList.get(6).addAll(deckPile.takeCard());
        }
        else if (hintIndex == 22) {
            layout.columnList.get(6).addAll(deckPile.takeCard());
        }
        else if (hintIndex == 23) {
            layout.columnList.get(7).addAll(deckPile.takeCard());
        }
        else if (hintIndex == 24) {
            layout.columnList.get(7).addAll(deckPile.takeCard());
        }
        else if (hintIndex == 25) {
            layout.columnList.get(7).addAll(deckPile.takeCard());
        }
        else if (hintIndex == 26) {
            layout.columnList.get(8).addAll(deckPile.takeCard());
        }
        else if (hintIndex == 27) {
            layout.columnList.get(8).addAll(deckPile.takeCard());
        }
        else if (hintIndex == 28) {
            layout.columnList.get(8).addAll(deckPile.takeCard());
        }
        else if (hintIndex == 29) {
            layout.columnList.get(9).addAll(deckPile.takeCard());
        }
        else if (hintIndex == 30) {
            layout.columnList.get(9).addAll(deckPile.takeCard());
        }
        else if (hintIndex == 31) {
            layout.columnList.get(9).addAll(deckPile.takeCard());
        }
        else if (hintIndex == 32) {
            layout.columnList.get(10).addAll(deckPile.takeCard());
        }
        else if (hintIndex == 33) {
            layout.columnList.get(10).addAll(deckPile.takeCard());
        }
        else if (hintIndex == 34) {
            layout.columnList.get(10).addAll(deckPile.takeCard());
        }
        else if (hintIndex == 35) {
            layout.columnList.get(11).addAll(deckPile.takeCard());
        }
        else if (hintIndex == 36) {
            layout.columnList.get(11).addAll(deckPile.takeCard());
        }
        else if (hintIndex == 37) {
            layout.columnList.get(11).addAll(deckPile.takeCard());
        }
        else if (hintIndex == 38) {
            layout.columnList.get(12).addAll(deckPile.takeCard());
        }
        else if (hintIndex == 39) {
            layout.columnList.get(12).addAll(deckPile.takeCard());
        }
        else if (hintIndex == 40) {
            layout.columnList.get(12).addAll(deckPile.takeCard());
        }
        else if (hintIndex == 41) {
            layout.columnList.get(13).addAll(deckPile.takeCard());
        }
        else if (hintIndex == 42) {
            layout.columnList.get(13).addAll(deckPile.takeCard());
        }
        else if (hintIndex == 43) {
            layout.columnList.get(13).addAll(deckPile.takeCard());
        }
        else if (hintIndex == 44) {
            layout.columnList.get(14).addAll(deckPile.takeCard());
        }
        else if (hintIndex == 45) {
            layout.columnList.get(14).addAll(deckPile.takeCard());
        }
        else if (hintIndex == 46) {
            layout.columnList.get(14).addAll(deckPile.takeCard());
        }
        else if (hintIndex == 47) {
            layout.columnList.get(15).addAll(deckPile.takeCard());
        }
        else if (hintIndex == 48) {
            layout.columnList.get(15).addAll(deckPile.takeCard());
        }
        else if (hintIndex == 49) {
            layout.columnList.get(15).addAll(deckPile.takeCard());
        }
        else if (hintIndex == 50) {
            layout.columnList.get(16).addAll(deckPile.takeCard());
        }
        else if (hintIndex == 51) {
            layout.columnList.get(16).addAll(deckPile.takeCard());
        }
        else if (hintIndex == 52) {
            layout.columnList.get(16).addAll(deckPile.takeCard());
            // The count reaches 1 tile + 2 + 1 held + 16 × 3 = 52 here, so restored turns true and
            // layoutTable switches from dealing to the game checks.
            restored  = true;
        }

        // The put sound plays for every call that passes the animation check, including one whose
        // hintIndex matches no branch.
        playPutSound();
        return;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void refreshView() {
        return;
    }

    /**
     * Rejects a deck whose column top cards contain three or more of one rank.
     */
    @Override
    public boolean isDealComplete(CardPile deck) {
        // Samples the 17 column tops in deal order: card 0 starts the tile pile, column 0's top is
        // the card held back for it (the first suit-1 card one rank above card 0), and column k's
        // top is the third card dealt to it, one place further on once the held card lies before it.
        CardPile testpile = new CardPile();
        // This lookup must pick the same card that deal step 1 removes; otherwise the sampled tops
        // would differ from the dealt ones.
        int held = deck.indexOfCard(deck.findFirstWithSuit(Suit.SUIT_1, nextRank(deck.cardAt(0))));
        testpile.addCard(deck.cardAt(held));
        for (int k = 1; k < 17; k++) {
            // Column k's top is the (3k+2)th card left once card 0 and the held card are gone.
            // Without the gap it sits at index 3k + 2; it moves to 3k + 3 when the held card lies
            // at or before that index. With the held card at index 10, k = 2 reads index 8, and k
            // = 3 reads index 12 because 10 ≤ 11.
            testpile.addCard(deck.cardAt(held <= 3 * k + 2 ? 3 * k + 3 : 3 * k + 2));
        }

        // If the sampled tops hold a triple, the method logs a restart stamped with the current
        // time and returns false.
        if (hasTripleRank(testpile)) {
            Date dd = new Date();
            DebugFlags.logRestart("Case 1: restart + " + dd);
            return false;
        }

        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getPassCount() {
        // Equals the 17 columns made in createPiles.
        return layout.columnList.size();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onMoveMade() {
        // Look for a column whose top card can be played; otherwise pulse the grid pile's top card.

        if (isAnimating()) {
            return;
        }
        // Runs first because the loop and the check after it read the inherited passIndex,
        // passLimit and passEnded.
        initPasses();

        // Each visited column is stored in passIndex, and the scan begins one past it. The next
        // index comes from adjustPassIndex(i) + 1.
        for (int i = passIndex + 1; i < passLimit; i = adjustPassIndex(i) + 1) {
            passIndex = i;
            if (layout.columnList.get(i).size() > 0) {
                Card card = layout.columnList.get(i).getTop();
                if (isValidMove(card)) {
                    // A playable top is aligned against tileList.cardAt(0), and the scan stops at
                    // this first match.
                    alignCardTo(card, layout.tileList.cardAt(0));
                    passEnded = true;
                    break;
                }
            }
        }
        // With no playable column top, the grid pile's top card is pulsed instead.
        if (passEnded == false) {
            CardPile srcPile = layout.gridCells;
            CardHelper.pulseCard(srcPile.getTop());
        }

        return;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isLost() {
        // The game is lost when no non-empty column has a top card that isValidMove accepts. Empty
        // columns are skipped.
        for (int i = 0; i < layout.columnList.size(); i++) {
            if (layout.columnList.get(i).size() > 0) {
                if (isValidMove(layout.columnList.get(i).getTop())) {
                    return false;
                }
            }
        }
        return true;
        }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean canRestart() {

        // Restart is offered once more than 45 cards are on the tile pile, e.g. 46 played with 6
        // still in the columns.
        if (layout.tileList.size() > 45) {
            return true;
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isWon()  {
        if (isAnimating()) {
            return false;
        }
        // Won only when all 52 cards are on the tile pile, and never while animating.
        return (layout.tileList.size() == 52);
    }
}
