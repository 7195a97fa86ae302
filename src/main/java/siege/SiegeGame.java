/*
 * Supplies LineGame with the Siege rules: the row count, the build rule, a deal that runs one step
 * per call, and a test that accepts a shuffle only if some row top can move at once. dealCard and
 * isDealComplete both assume that the four aces leave the deck first and that the other 48 cards
 * are then dealt in order, six to a row.
 */
package siege;

import app.cards.Rank;

import app.core2.ActionCounter;
import app.core2.Card;
import app.core2.CardHelper;
import app.core2.CardPile;
import app.core2.CardSpacing;

import line.LineGame;

import ui.GameCallback;

/**
 * Siege, the game also known as Beleaguered Castle or Laying Siege: the four aces start the
 * foundations (rowList), which build up in suit; the other 48 cards lie face up in eight rows of
 * six (columnList). Only the top card of a row moves, one at a time, onto a foundation or onto a
 * row top one rank higher of any suit; an empty row takes any card. Every pile starts with an
 * empty slot card. The table and its moves are LineGame's.
 */
public abstract class SiegeGame extends LineGame {
    /**
     * Created at deal step 1 from board2 and drawn from on every later step, so step 1 must run
     * before any other.
     */
    private CardPile deck = null;

    public SiegeGame(ActionCounter level, CardSpacing boardSize, GameCallback listener) {
        super(level, boardSize, listener);
    }

    @Override
    protected int pileCount() {
        return 8;
    }

    // Any suit, one rank lower.
    @Override
    protected boolean buildsOn(Card card, Card top) {
        // For example a 7 builds on an 8, and a card never builds on itself.
        return card.getRankValue() == top.getRankValue() - 1;
    }

    @Override
    protected void dealCard() {
        // Step 1 takes the four aces out to the foundations; steps 2 to 49 deal six cards to
        // each row.
        if (hintIndex == 1) {
            deck = new CardPile(board2);
            for (int i = 0; i < 4; i++) {
                layout.rowList.get(i).addFaceUp(deck.removeFirstWithFace(Rank.RANK_A));
            }
        } else {
            // (hintIndex - 2) / 6 picks the row: steps 2 to 7 fill row 0, step 8 starts row 1, and
            // step 49 ends row 7.
            layout.columnList.get((hintIndex - 2) / 6).addFaceUp(deck.dealNext());
            if (hintIndex == 49) restored = true;
        }
    }

    // A deal whose row tops give no move at all is shuffled again. The aces leave the deck first,
    // so the tops are every sixth card of the others.
    @Override
    public boolean isDealComplete(CardPile deck) {
        CardPile rest = new CardPile();
        for (int i = 0; i < deck.size(); i++) {
            if (!CardHelper.hasRank(deck.cardAt(i), Rank.RANK_A)) rest.addCard(deck.cardAt(i));
        }
        // Indices 5, 11, ..., 47 are the eight row tops, and a 2 on top can go straight onto its
        // ace.
        for (int i = 5; i < 48; i += 6) {
            Card card = rest.cardAt(i);
            if (CardHelper.hasRank(card, Rank.RANK_2)) return true;
            for (int j = 5; j < 48; j += 6) {
                if (buildsOn(card, rest.cardAt(j))) return true;
            }
        }
        return false;
    }
}
