package fortressdefender;

import app.cards.Rank;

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

/**
 * Fortress Defender, played as the game Fortress: all 52 cards lie face up in ten piles
 * (columnList), the first two of six cards and the other eight of five. The four foundations
 * (rowList) start with the aces as they come free and build up in suit. Only the top card of a pile
 * moves, one at a time, onto a foundation or onto a pile top of its suit one rank higher or one rank
 * lower; an empty pile takes any card. Every pile starts with an empty slot card.
 */
public abstract class FortressDefenderGame extends SolitaireBase implements GameListener2 {
    private Card selectedCard = null;

    public FortressDefenderGame(ActionCounter level, CardSpacing boardSize, GameCallback listener) {
        super(level, boardSize, listener);
    }

    private boolean isMovable(Card card) {
        if (card == null || card.isEmpty()) return false;
        CardPile pile = findOwnerPile(card);
        return pile != null && layout.columnList.contains(pile) && card.equals(pile.getTop());
    }

    private boolean canMoveTo(Card card, CardPile target) {
        if (!isMovable(card) || target == null || target.equals(findOwnerPile(card))) return false;
        Card top = target.getTop();
        if (layout.rowList.contains(target)) {
            if (top.isEmpty()) return CardHelper.hasRank(card, Rank.RANK_A);
            return CardHelper.hasSameSuit(card, top) && card.getRankValue() == top.getRankValue() + 1;
        }
        if (layout.columnList.contains(target)) {
            return top.isEmpty() || CardHelper.hasSameSuit(card, top)
                    && Math.abs(card.getRankValue() - top.getRankValue()) == 1;
        }
        return false;
    }

    // A lone card moved to an empty pile changes nothing, so it does not count as a move.
    private boolean isUsefulMove(Card card, CardPile target) {
        return canMoveTo(card, target)
                && !(target.getTop().isEmpty() && layout.columnList.contains(target) && findOwnerPile(card).size() == 2);
    }

    private CardPile findFoundation(Card card) {
        for (CardPile pile : layout.rowList) {
            if (canMoveTo(card, pile)) return pile;
        }
        return null;
    }

    // Pass p pairs pile p / 14 with target p % 14: foundations 0 to 3, then piles 0 to 9.
    private CardPile targetOf(int p) {
        int t = p % 14;
        return t < 4 ? layout.rowList.get(t) : layout.columnList.get(t - 4);
    }

    private void moveCard(Card card, CardPile target) {
        CardPile source = findOwnerPile(card);
        if (source == null || target == null) return;
        completeTurn();
        source.removeCard(card);
        target.addCard(card);
        refreshView();
        GameHub.playSlideSound();
        playMoveSound();
    }

    private void selectCard(Card card) {
        refreshView();
        if (!isMovable(card)) return;
        selectedCard = card;
        CardHelper.dimCard(card);
    }

    private void dealStep() {
        if (isAnimating()) return;
        hintIndex++;
        // Steps 1 to 12 give six cards to piles 0 and 1, steps 13 to 52 five cards to piles 2 to 9.
        int pile = hintIndex <= 12 ? (hintIndex - 1) / 6 : 2 + (hintIndex - 13) / 5;
        layout.columnList.get(pile).addFaceUp(board2.dealNext());
        if (hintIndex == 52) restored = true;
        playPutSound();
    }

    // A deal whose pile tops give no move at all is shuffled again: the tops are the 6th, 12th,
    // 17th, 22nd ... 52nd cards in deal order.
    @Override
    public boolean isDealComplete(CardPile deck) {
        CardPile tops = new CardPile();
        for (int i = 5; i < 52; i += i < 11 ? 6 : 5) tops.addCard(deck.cardAt(i));
        for (int i = 0; i < tops.size(); i++) {
            Card card = tops.cardAt(i);
            if (CardHelper.hasRank(card, Rank.RANK_A)) return true;
            for (int j = 0; j < tops.size(); j++) {
                if (CardHelper.hasSameSuit(card, tops.cardAt(j)) && Math.abs(card.getRankValue() - tops.cardAt(j).getRankValue()) == 1) return true;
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
        return 10 * 14;
    }

    @Override
    public void onMoveMade() {
        if (isAnimating()) return;
        initPasses();
        for (int p = passIndex + 1; p < passLimit; p++) {
            passIndex = p;
            Card card = layout.columnList.get(p / 14).getTop();
            CardPile target = targetOf(p);
            if (isUsefulMove(card, target)) {
                alignCardTo(card, target.getTop());
                return;
            }
            p = adjustPassIndex(p);
        }
    }

    @Override
    public boolean isLost() {
        for (int p = 0; p < getPassCount(); p++) {
            if (isUsefulMove(layout.columnList.get(p / 14).getTop(), targetOf(p))) return false;
        }
        return true;
    }

    @Override
    public boolean canRestart() {
        return SolitaireHelper.countCards(layout.rowList) > 30;
    }

    @Override
    public boolean isWon() {
        if (isAnimating()) return false;
        return SolitaireHelper.allPilesHaveSize(layout.rowList, 14);
    }

    @Override
    public void layoutTable() {
        if (!restored) {
            dealStep();
        } else {
            pauseAudio();
            checkAutoRestart();
            checkGameEnd();
        }
    }

    @Override
    public void onCardReleased(Card card) {
        if (isAnimating()) return;
        CardPile pile = findOwnerPile(card);
        if (pile == null) return;
        if (selectedCard != null && canMoveTo(selectedCard, pile)) {
            moveCard(selectedCard, pile);
        } else {
            selectCard(card);
        }
    }

    @Override
    public void onCardPressed(Card card) {
        if (isAnimating()) return;
        if (SolitaireHelper.isDoubleClickOff()) return;
        CardPile target = findFoundation(card);
        if (target != null) moveCard(card, target);
    }

    @Override
    public void refreshView() {
        if (selectedCard != null) {
            CardHelper.undimCard(selectedCard);
            selectedCard = null;
        }
    }

    @Override
    protected void createPiles() {
        layout = new LevelData();
        for (int i = 0; i < 10; i++) {
            layout.columnList.add(new CardPile());
            addEmptySlot(layout.columnList.get(i));
        }
        for (int i = 0; i < 4; i++) {
            layout.rowList.add(new CardPile());
            addEmptySlot(layout.rowList.get(i));
        }
    }
}
