/*
 * Supplies the Fortress rules that LineGame asks for: the pile count, the build rule, the pile
 * each dealing step lands on, and a check that rejects deals with no opening move.
 */
package fortressdefender;

import app.cards.Rank;

import app.core2.ActionCounter;
import app.core2.Card;
import app.core2.CardHelper;
import app.core2.CardPile;
import app.core2.CardSpacing;

import line.LineGame;

import ui.GameCallback;

/**
 * Fortress Defender, played as the game Fortress: all 52 cards lie face up in ten piles
 * (columnList), the first two of six cards and the other eight of five. The four foundations
 * (rowList) start with the aces as they come free and build up in suit. Only the top card of a pile
 * moves, one at a time, onto a foundation or onto a pile top of its suit one rank higher or one rank
 * lower; an empty pile takes any card. Every pile starts with an empty slot card. The table and its
 * moves are LineGame's.
 */
public abstract class FortressDefenderGame extends LineGame {

    public FortressDefenderGame(ActionCounter level, CardSpacing boardSize, GameCallback listener) {
        super(level, boardSize, listener);
    }

    @Override
    protected int pileCount() {
        return 10;
    }

    // Its suit, one rank higher or lower.
    @Override
    protected boolean buildsOn(Card card, Card top) {
        // Equal ranks give 0, so they never build. For example, the 7 of hearts builds on the 8 or
        // the 6 of hearts.
        return CardHelper.hasSameSuit(card, top) && Math.abs(card.getRankValue() - top.getRankValue()) == 1;
    }

    @Override
    protected void dealCard() {
        // Steps 1 to 12 give six cards to piles 0 and 1, steps 13 to 52 five cards to piles 2 to 9.
        int pile = hintIndex <= 12 ? (hintIndex - 1) / 6 : 2 + (hintIndex - 13) / 5;
        layout.columnList.get(pile).addFaceUp(board2.dealNext());
        if (hintIndex == 52) restored = true;
    }

    // A deal whose pile tops give no move at all is shuffled again: the tops are the 6th, 12th,
    // 17th, 22nd ... 52nd cards in deal order.
    @Override
    public boolean isDealComplete(CardPile deck) {
        CardPile tops = new CardPile();
        // The step is 6 while i < 11 and 5 after that, so i runs 5, 11, 16, 21 ... 51, which gives
        // ten tops.
        for (int i = 5; i < 52; i += i < 11 ? 6 : 5) tops.addCard(deck.cardAt(i));
        for (int i = 0; i < tops.size(); i++) {
            Card card = tops.cardAt(i);
            // An ace on top can go straight to a foundation, so it counts as a move.
            if (CardHelper.hasRank(card, Rank.RANK_A)) return true;
            for (int j = 0; j < tops.size(); j++) {
                if (buildsOn(card, tops.cardAt(j))) return true;
            }
        }
        return false;
    }
}
