package siege;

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
 * Siege, the game also known as Beleaguered Castle or Laying Siege: the four aces start the
 * foundations (rowList), which build up in suit; the other 48 cards lie face up in eight rows of
 * six (columnList). Only the top card of a row moves, one at a time, onto a foundation or onto a
 * row top one rank higher of any suit; an empty row takes any card. Every pile starts with an
 * empty slot card.
 */
public abstract class SiegeGame extends SolitaireBase implements GameListener2 {
    private Card selectedCard = null;
    private CardPile deck = null;

    public SiegeGame(ActionCounter level, CardSpacing boardSize, GameCallback listener) {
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
            return top.isEmpty() || card.getRankValue() == top.getRankValue() - 1;
        }
        return false;
    }

    // A lone card moved to an empty row changes nothing, so it does not count as a move.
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

    // Pass p pairs row p / 12 with target p % 12: foundations 0 to 3, then rows 0 to 7.
    private CardPile targetOf(int p) {
        int t = p % 12;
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
        // Step 1 takes the four aces out to the foundations; steps 2 to 49 deal six cards to
        // each row.
        if (hintIndex == 1) {
            deck = new CardPile(board2);
            for (int i = 0; i < 4; i++) {
                layout.rowList.get(i).addFaceUp(deck.removeFirstWithFace(Rank.RANK_A));
            }
        } else {
            layout.columnList.get((hintIndex - 2) / 6).addFaceUp(deck.dealNext());
            if (hintIndex == 49) restored = true;
        }
        playPutSound();
    }

    // A deal whose row tops give no move at all is shuffled again. The aces leave the deck first,
    // so the tops are every sixth card of the others.
    @Override
    public boolean isDealComplete(CardPile deck) {
        CardPile rest = new CardPile();
        for (int i = 0; i < deck.size(); i++) {
            if (!CardHelper.hasRank(deck.cardAt(i), Rank.RANK_A)) rest.addCard(deck.cardAt(i));
        }
        for (int i = 5; i < 48; i += 6) {
            Card card = rest.cardAt(i);
            if (CardHelper.hasRank(card, Rank.RANK_2)) return true;
            for (int j = 5; j < 48; j += 6) {
                if (card.getRankValue() == rest.cardAt(j).getRankValue() - 1) return true;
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
        return 8 * 12;
    }

    @Override
    public void onMoveMade() {
        if (isAnimating()) return;
        initPasses();
        for (int p = passIndex + 1; p < passLimit; p++) {
            passIndex = p;
            Card card = layout.columnList.get(p / 12).getTop();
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
            if (isUsefulMove(layout.columnList.get(p / 12).getTop(), targetOf(p))) return false;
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
        for (int i = 0; i < 8; i++) {
            layout.columnList.add(new CardPile());
            addEmptySlot(layout.columnList.get(i));
        }
        for (int i = 0; i < 4; i++) {
            layout.rowList.add(new CardPile());
            addEmptySlot(layout.rowList.get(i));
        }
    }
}
