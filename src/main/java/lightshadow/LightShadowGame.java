/*
 * Plays Light and Shade on top of TapMoveGame. dealCard runs a four-step deal, and isPlayable and
 * canMoveTo decide which top card may go where. sourceOf, targetOf and getPassCount list every
 * source and target pair for the move search. fillSpaces refills emptied auxiliaries and rivals
 * one card per call, and isLost counts such a pending fill, or a stock that can still turn, as a
 * move still open. All of these read the same LevelData piles that createPiles builds and the
 * screen lays out.
 */
package lightshadow;

import americantoad.TapMoveGame;

import app.cards.Rank;

import app.core2.ActionCounter;
import app.core2.Card;
import app.core2.CardPile;
import app.core2.CardSpacing;
import app.core2.LevelData;
import app.core2.SolitaireHelper;

import ui.GameCallback;

/**
 * Light and Shade, two decks. The eight aces start the foundations (rowList), which build up in
 * alternate colours (red ace, black two, red three...). Above them lie four auxiliaries
 * (columnList), which build down in alternate colours, and four rivals (rowSlots). Only an
 * auxiliary's top card may go to a foundation. The top card of a rival or of the waste (cellList)
 * may go onto an auxiliary; a space in an auxiliary is filled from the rival of the same index, a space in
 * a rival from the waste, or from the stock (gridCells) when the waste is empty. The stock is
 * turned one card at a time onto the waste; there is no redeal.
 */
public abstract class LightShadowGame extends TapMoveGame {
    /**
     * Working pile built in deal step 1 from board2 and drawn down by steps 2 to 4, so those steps
     * rely on step 1 having run first.
     */
    private CardPile deck = null;

    public LightShadowGame(ActionCounter level, CardSpacing boardSize, GameCallback listener) {
        super(level, boardSize, listener);
    }

    /**
     * True only for a non-empty card that is the current top of a non-null pile, the one card any
     * move may take.
     */
    private boolean isTopOf(Card card, CardPile pile) {
        return card != null && !card.isEmpty() && pile != null && card.equals(pile.getTop());
    }

    // The top card of any pile but a foundation or the stock may be selected.
    @Override
    protected boolean isPlayable(Card card) {
        CardPile pile = findOwnerPile(card);
        return isTopOf(card, pile) && !layout.rowList.contains(pile) && !layout.gridCells.equals(pile);
    }

    // isValidPair is true for two cards of one colour.
    @Override
    protected boolean canMoveTo(Card card, CardPile target) {
        // Empty targets are rejected here because these piles hold no slot card to build on;
        // spaces are filled by fillSpaces instead.
        if (card == null || target == null || target.size() == 0) return false;
        CardPile source = findOwnerPile(card);
        if (!isTopOf(card, source) || target.equals(source)) return false;
        Card top = target.getTop();
        // Foundations take only an auxiliary top of the other colour one rank higher, e.g. a red 4
        // on a black 3.
        if (layout.rowList.contains(target)) {
            return layout.columnList.contains(source)
                    && !isValidPair(card, top) && card.getRankValue() == top.getRankValue() + 1;
        }
        // Auxiliaries take a rival or waste top of the other colour one rank lower, e.g. a black 8
        // from a rival onto a red 9.
        if (layout.columnList.contains(target)) {
            return (layout.rowSlots.contains(source) || layout.cellList.equals(source))
                    && !isValidPair(card, top) && card.getRankValue() == top.getRankValue() - 1;
        }
        return false;
    }

    // Sources: auxiliaries 0 to 3, rivals 4 to 7, the waste 8. Targets: foundations 0 to 7,
    // auxiliaries 8 to 11. Pass p pairs source p / 12 with target p % 12.
    @Override
    protected Card sourceOf(int p) {
        // p runs from 0 to 107, so s runs from 0 to 8; for example p = 50 gives s = 4, rival 0,
        // and p = 105 gives s = 8, the waste.
        int s = p / 12;
        if (s < 4) return layout.columnList.get(s).getTop();
        if (s < 8) return layout.rowSlots.get(s - 4).getTop();
        return layout.cellList.getTop();
    }

    @Override
    protected CardPile targetOf(int p) {
        // p = 50 gives t = 2, foundation 2; p = 105 gives t = 9, auxiliary 1.
        int t = p % 12;
        return t < 8 ? layout.rowList.get(t) : layout.columnList.get(t - 8);
    }

    // One card per call: an empty auxiliary takes the rival of its index, else an empty rival takes
    // the waste top, or the stock top when the waste is empty.
    @Override
    protected void fillSpaces() {
        // While cards are still animating a call does nothing, so no card is taken from a pile in
        // mid-move.
        if (isAnimating()) return;
        for (int i = 0; i < 4; i++) {
            CardPile rival = layout.rowSlots.get(i);
            // The auxiliary loop runs first, so a rival card moves down before that rival is
            // refilled, and the return keeps each call to one card.
            if (layout.columnList.get(i).size() == 0 && rival.size() > 0) {
                layout.columnList.get(i).addCard(rival.removeLast());
                playMoveSound();
                return;
            }
        }
        for (CardPile rival : layout.rowSlots) {
            if (rival.size() == 0) {
                if (layout.cellList.size() > 0) {
                    rival.addCard(layout.cellList.removeLast());
                } else if (layout.gridCells.size() > 0) {
                    // Stock cards lie face down, so they are turned face up here, and the side bar
                    // is refreshed because it shows the stock count.
                    rival.addFaceUp(layout.gridCells.removeLast());
                    updateSideBar();
                } else {
                    // With waste and stock both empty no rival can be refilled, so the loop goes
                    // on without a move.
                    continue;
                }
                playMoveSound();
                return;
            }
        }
    }

    @Override
    protected void dealCard() {
        // Step 1 lays out the eight aces, step 2 the auxiliaries, step 3 the rivals, step 4 the
        // other 88 cards as the stock.
        if (hintIndex == 1) {
            // The eight aces are pulled out wherever they lie in the deck, one per foundation,
            // before any other card is dealt.
            deck = new CardPile(board2);
            for (CardPile foundation : layout.rowList) {
                foundation.addFaceUp(deck.removeFirstWithFace(Rank.RANK_A));
            }
        } else if (hintIndex == 2) {
            for (CardPile auxiliary : layout.columnList) auxiliary.addFaceUp(deck.dealNext());
        } else if (hintIndex == 3) {
            for (CardPile rival : layout.rowSlots) rival.addFaceUp(deck.dealNext());
        } else {
            // 104 cards less 8 aces, 4 auxiliary cards and 4 rival cards leaves exactly 88 for the
            // stock; restored marks the deal as finished.
            layout.gridCells.appendAllTurnedDown(deck.takeCards(88));
            restored = true;
        }
    }

    @Override
    protected void setupPiles() {
        // Two calls of 52 give the 104 cards that dealCard splits as 8, 4, 4 and 88.
        dealCards(52);
        dealCards(52);
    }

    @Override
    public int getPassCount() {
        // Nine sources times twelve targets gives 108 passes, the range that sourceOf and targetOf
        // decode.
        return 9 * 12;
    }

    @Override
    public boolean isLost() {
        if (isAnimating()) return false;
        // A stock that can still turn means play can go on.
        if (canTurnStock()) return false;
        for (int i = 0; i < 4; i++) {
            // A space still to be filled is a pending move.
            if (layout.columnList.get(i).size() == 0 && layout.rowSlots.get(i).size() > 0) return false;
            // An empty rival with cards in the waste will be refilled by fillSpaces, so it also
            // counts as a pending move.
            if (layout.rowSlots.get(i).size() == 0 && layout.cellList.size() > 0) return false;
        }
        return !hasUsefulMove();
    }

    @Override
    public boolean canRestart() {
        // Restart is offered once more than 60 of the 104 cards are on the foundations.
        return SolitaireHelper.countCards(layout.rowList) > 60;
    }

    @Override
    public boolean isWon() {
        if (isAnimating()) return false;
        // Thirteen cards a foundation, ace to king, means all 104 cards are home.
        return SolitaireHelper.allPilesHaveSize(layout.rowList, 13);
    }

    @Override
    protected void createPiles() {
        // Foundations, auxiliaries and rivals start empty with no slot card, which is why
        // canMoveTo and fillSpaces test size() rather than an empty top.
        layout = new LevelData();
        for (int i = 0; i < 8; i++) layout.rowList.add(new CardPile());
        for (int i = 0; i < 4; i++) layout.columnList.add(new CardPile());
        for (int i = 0; i < 4; i++) layout.rowSlots.add(new CardPile());
    }
}
