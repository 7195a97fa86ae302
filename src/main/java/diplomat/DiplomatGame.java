/*
 * Supplies the rule checks and deal steps that TapMoveGame drives. isPlayable and canMoveTo decide
 * legal moves, isUsefulMove drops moves that change nothing, and sourceOf and targetOf turn a pass
 * number below getPassCount into one source card and one target pile. dealCard runs once per deal
 * step, counted by hintIndex, and sets restored after the last tableau card.
 */
package diplomat;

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
 * Diplomat: two decks. Eight tableau piles of four face-up cards (columnList), eight foundations
 * built up in suit from the aces (rowList), a stock (gridCells) dealt one card at a time to the
 * waste (cellList), no redeal. The tableau builds down regardless of suit, one card at a time, and
 * a space takes any card. Every tableau pile and foundation starts with an empty slot card.
 */
public abstract class DiplomatGame extends TapMoveGame {

    public DiplomatGame(ActionCounter level, CardSpacing boardSize, GameCallback listener) {
        super(level, boardSize, listener);
    }

    // True when the card is the top of the waste or of a tableau pile.
    @Override
    protected boolean isPlayable(Card card) {
        if (card == null || card.isEmpty()) return false;
        CardPile pile = findOwnerPile(card);
        // Only the top card can move, so runs are never lifted, and foundation tops are not
        // playable.
        if (pile == null || !card.equals(pile.getTop())) return false;
        return layout.cellList.equals(pile) || layout.columnList.contains(pile);
    }

    @Override
    protected boolean canMoveTo(Card card, CardPile target) {
        if (!isPlayable(card) || target == null) return false;
        CardPile source = findOwnerPile(card);
        if (target.equals(source)) return false;
        Card top = target.getTop();
        if (layout.rowList.contains(target)) {
            // An empty foundation takes only an ace; otherwise same suit and one rank higher, e.g.
            // the 7 of hearts on the 6 of hearts.
            if (top.isEmpty()) return CardHelper.hasRank(card, Rank.RANK_A);
            return CardHelper.hasSameSuit(card, top) && card.getRankValue() == top.getRankValue() + 1;
        }
        if (layout.columnList.contains(target)) {
            if (top.isEmpty()) return true;
            // Any suit, one rank lower: a 9 of any suit goes on any 10. Targets that are neither
            // foundation nor tableau, such as the waste, refuse everything.
            return card.getRankValue() == top.getRankValue() - 1;
        }
        return false;
    }

    // Pass p pairs source p / 16 (0 = waste, 1..8 = tableau piles) with target p % 16 (0..7 =
    // foundations, 8..15 = tableau piles).
    @Override
    protected Card sourceOf(int p) {
        int s = p / 16;
        // Worked example: p = 37 gives s = 2, the top of tableau pile 1; getPassCount's 9 × 16 =
        // 144 passes cover s from 0 to 8.
        return s == 0 ? layout.cellList.getTop() : layout.columnList.get(s - 1).getTop();
    }

    @Override
    protected CardPile targetOf(int p) {
        // Worked example: p = 37 gives t = 5, foundation 5; p = 140 gives t = 12, tableau pile 4.
        int t = p % 16;
        return t < 8 ? layout.rowList.get(t) : layout.columnList.get(t - 8);
    }

    // A lone card moved to a space changes nothing, so it does not count as a move.
    @Override
    protected boolean isUsefulMove(Card card, CardPile target) {
        if (!canMoveTo(card, target)) return false;
        CardPile source = findOwnerPile(card);
        // Size 2 is the slot plus that one card.
        return !(target.getTop().isEmpty() && layout.columnList.contains(target)
                && layout.columnList.contains(source) && source.size() == 2);
    }

    @Override
    protected void dealCard() {
        // Step 1 fills the stock with 72 cards; steps 2 to 33 give four cards to each pile.
        if (hintIndex == 1) {
            layout.gridCells.appendAllTurnedDown(board2.takeCards(72));
        } else {
            // Steps 2 to 5 fill pile 0 and steps 30 to 33 pile 7; with the 72 stock cards that is
            // all 104 cards of the two decks.
            layout.columnList.get((hintIndex - 2) / 4).addFaceUp(board2.dealNext());
            if (hintIndex == 33) restored = true;
        }
    }

    @Override
    protected void setupPiles() {
        dealCards(52);
        // Two 52-card decks, the 104 cards that dealCard hands out.
        dealCards(52);
    }

    @Override
    public int getPassCount() {
        return 9 * 16;
    }

    @Override
    public boolean isLost() {
        // While the stock can still turn a card the game is never lost, whatever the board shows.
        if (canTurnStock()) return false;
        return !hasUsefulMove();
    }

    @Override
    public boolean canRestart() {
        return SolitaireHelper.countCards(layout.rowList) > 60;
    }

    @Override
    public boolean isWon() {
        if (isAnimating()) return false;
        // Slot plus thirteen cards on each of the eight foundations.
        return SolitaireHelper.allPilesHaveSize(layout.rowList, 14);
    }

    @Override
    protected void createPiles() {
        layout = new LevelData();
        for (int i = 0; i < 8; i++) {
            layout.columnList.add(new CardPile());
            // The stock gets no slot card, unlike the tableau piles and foundations.
            addEmptySlot(layout.columnList.get(i));
        }
        for (int i = 0; i < 8; i++) {
            layout.rowList.add(new CardPile());
            addEmptySlot(layout.rowList.get(i));
        }
    }
}
