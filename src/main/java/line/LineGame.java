/*
 * Plays Line and serves as the base for variants. pileCount and buildsOn are the hooks a subclass
 * overrides, and targetCount, getPassCount, sourceOf, targetOf and createPiles all follow
 * pileCount. dealCard fills the line four cards at a time, and isDealComplete rejects deals with
 * no opening move. canMoveTo checks each move, and isUsefulMove keeps a lone card's shift to an
 * empty pile out of the move search. Every pile starts with an empty slot card, so an empty pile
 * shows an empty top rather than no top.
 */
package line;

import americantoad.TapMoveGame;

import app.cards.Rank;

import app.core2.ActionCounter;
import app.core2.Card;
import app.core2.CardHelper;
import app.core2.CardPile;
import app.core2.CardSpacing;
import app.core2.LevelData;
import app.core2.SolitaireHelper;

import ui.GameCallback;

/**
 * Line. No known game has this name, so the rules follow it: all 52 cards lie face up in one line
 * of thirteen piles of four (columnList), and the four foundations (rowList) start with the aces
 * and build up in suit. Only the top card of a pile moves, one at a time, onto a foundation or onto
 * a pile top of its suit one rank higher; an empty pile takes any card. Every pile starts with an
 * empty slot card. SiegeGame and FortressDefenderGame play on this table and its moves, and supply
 * their own pile count, building rule and deal.
 */
public abstract class LineGame extends TapMoveGame {

    public LineGame(ActionCounter level, CardSpacing boardSize, GameCallback listener) {
        super(level, boardSize, listener);
    }

    /** The number of tableau piles (columnList). */
    protected int pileCount() {
        return 13;
    }

    /** Whether a card may go on a tableau pile whose top card is top: here its suit, one rank lower. */
    protected boolean buildsOn(Card card, Card top) {
        return CardHelper.hasSameSuit(card, top) && card.getRankValue() == top.getRankValue() - 1;
    }

    @Override
    protected void dealCard() {
        // Steps 1 to 52 give four cards to each pile of the line in turn.
        layout.columnList.get((hintIndex - 1) / 4).addFaceUp(board2.dealNext());
        if (hintIndex == 52) restored = true;
    }

    // A pass pairs one pile with each target: the four foundations, then the piles.
    private int targetCount() {
        return 4 + pileCount();
    }

    @Override
    protected boolean isPlayable(Card card) {
        if (card == null || card.isEmpty()) return false;
        CardPile pile = findOwnerPile(card);
        // The empty slot card is never playable, and cards on a foundation never move back.
        return pile != null && layout.columnList.contains(pile) && card.equals(pile.getTop());
    }

    @Override
    protected boolean canMoveTo(Card card, CardPile target) {
        if (!isPlayable(card) || target == null || target.equals(findOwnerPile(card))) return false;
        Card top = target.getTop();
        if (layout.rowList.contains(target)) {
            // An empty top here is the slot card, so an empty foundation takes only an ace.
            if (top.isEmpty()) return CardHelper.hasRank(card, Rank.RANK_A);
            return CardHelper.hasSameSuit(card, top) && card.getRankValue() == top.getRankValue() + 1;
        }
        if (layout.columnList.contains(target)) {
            return top.isEmpty() || buildsOn(card, top);
        }
        return false;
    }

    // A lone card moved to an empty pile changes nothing, so it does not count as a move.
    @Override
    protected boolean isUsefulMove(Card card, CardPile target) {
        return canMoveTo(card, target)
                && !(target.getTop().isEmpty() && layout.columnList.contains(target) && findOwnerPile(card).size() == 2);
    }

    // Pass p pairs pile p / targetCount() with target p % targetCount(): foundations 0 to 3, then
    // the piles.
    @Override
    protected Card sourceOf(int p) {
        // With 13 piles targetCount is 17, so p = 40 pairs pile 2 with target 6, which is pile 2
        // itself and is rejected by canMoveTo.
        return layout.columnList.get(p / targetCount()).getTop();
    }

    @Override
    protected CardPile targetOf(int p) {
        int t = p % targetCount();
        return t < 4 ? layout.rowList.get(t) : layout.columnList.get(t - 4);
    }

    // A deal whose pile tops give no move at all is shuffled again: the tops are every fourth card.
    @Override
    public boolean isDealComplete(CardPile deck) {
        // Index 3 is pile 0's top once four cards are dealt to it, up to index 51 for pile 12. An
        // ace on top, or any top that builds on another top, accepts the deal.
        for (int i = 3; i < 52; i += 4) {
            Card card = deck.cardAt(i);
            if (CardHelper.hasRank(card, Rank.RANK_A)) return true;
            for (int j = 3; j < 52; j += 4) {
                if (buildsOn(card, deck.cardAt(j))) return true;
            }
        }
        return false;
    }

    @Override
    protected void setupPiles() {
        dealCards(52);
    }

    @Override
    public int getPassCount() {
        // 13 piles times 17 targets gives 221 passes.
        return pileCount() * targetCount();
    }

    @Override
    public boolean isLost() {
        return !hasUsefulMove();
    }

    @Override
    public boolean canRestart() {
        // The count includes the four slot cards, so this means more than 26 dealt cards on the
        // foundations.
        return SolitaireHelper.countCards(layout.rowList) > 30;
    }

    @Override
    public boolean isWon() {
        if (isAnimating()) return false;
        // Fourteen is the slot card plus ace to king.
        return SolitaireHelper.allPilesHaveSize(layout.rowList, 14);
    }

    @Override
    protected void createPiles() {
        layout = new LevelData();
        for (int i = 0; i < pileCount(); i++) {
            layout.columnList.add(new CardPile());
            addEmptySlot(layout.columnList.get(i));
        }
        for (int i = 0; i < 4; i++) {
            layout.rowList.add(new CardPile());
            addEmptySlot(layout.rowList.get(i));
        }
    }
}
