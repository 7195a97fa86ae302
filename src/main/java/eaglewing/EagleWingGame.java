/*
 * Supplies the rules TapMoveGame plays by: isPlayable and canMoveTo decide legal moves,
 * isUsefulMove drops moves that change nothing, and sourceOf and targetOf turn a pass number into
 * one candidate pair. fillSpaces and isLost share the trunk rules, so while the trunk holds more
 * than one card an empty wing is a pending refill and not a lost game. dealCard runs once per step
 * counted by hintIndex, and the base card it deals decides every foundation start.
 */
package eaglewing;

import americantoad.TapMoveGame;

import app.core2.ActionCounter;
import app.core2.Card;
import app.core2.CardHelper;
import app.core2.CardPile;
import app.core2.CardSpacing;
import app.core2.LevelData;
import app.core2.SolitaireHelper;

import ui.GameCallback;

/**
 * Eagle Wing, one deck. Thirteen cards face down form the trunk (markList), one card face up lies
 * on each of the eight wings (columnList), and the next card starts the first foundation (rowList);
 * its rank is the base of all four foundations, which build up in suit, king going on to ace. The
 * wings build down in suit, ace going on to king, one card at a time, at most three cards to a
 * wing. A wing that empties is refilled from the trunk; when the trunk is down to its last card, that
 * card turns face up and may be played, and spaces then take any card. The stock (gridCells) is
 * turned one card at a time onto the waste (cellList) and may be dealt three times. Foundations,
 * wings and the stock start with an empty slot card.
 */
public abstract class EagleWingGame extends TapMoveGame {

    public EagleWingGame(ActionCounter level, CardSpacing boardSize, GameCallback listener) {
        super(level, boardSize, listener);
    }

    @Override
    protected boolean isPlayable(Card card) {
        if (card == null || card.isEmpty() || card.isFaceDown()) return false;
        CardPile pile = findOwnerPile(card);
        if (pile == null || !card.equals(pile.getTop())) return false;
        // && binds before ||, so the trunk counts only when it is down to one card, and face-down
        // cards were already refused above.
        return layout.cellList.equals(pile) || layout.columnList.contains(pile)
                || layout.markList.equals(pile) && layout.markList.size() == 1;
    }

    @Override
    protected boolean canMoveTo(Card card, CardPile target) {
        if (!isPlayable(card) || target == null || target.equals(findOwnerPile(card))) return false;
        Card top = target.getTop();
        if (layout.rowList.contains(target)) {
            // The base card is the first card on foundation 0, after its slot.
            Card base = layout.rowList.get(0).cardAt(1);
            // Until dealCard's step 10 lays the base, cardAt(1) is null and empty foundations take
            // nothing; with a base of 5 they take any 5.
            if (top.isEmpty()) return base != null && card.getRankValue() == base.getRankValue();
            // % 13 wraps the king: 13 % 13 + 1 = 1, so an ace follows a king, and with base 5 a
            // foundation runs 5 up to king, then ace to 4.
            return CardHelper.hasSameSuit(card, top) && card.getRankValue() == top.getRankValue() % 13 + 1;
        }
        if (layout.columnList.contains(target)) {
            // Slot plus three cards is a full wing; spaces are the trunk's while it holds more than one card.
            if (target.size() > 3) return false;
            // A space takes any card only once the trunk holds one card or none; before that
            // fillSpaces refills it.
            if (top.isEmpty()) return layout.markList.size() < 2;
            // Same suit, one rank lower, with the same wrap: a king goes on an ace because 13 % 13
            // + 1 = 1.
            return CardHelper.hasSameSuit(card, top) && top.getRankValue() == card.getRankValue() % 13 + 1;
        }
        return false;
    }

    // A lone wing card moved to a space changes nothing, so it does not count as a move.
    @Override
    protected boolean isUsefulMove(Card card, CardPile target) {
        return canMoveTo(card, target) && !(target.getTop().isEmpty() && layout.columnList.contains(target)
                && layout.columnList.contains(findOwnerPile(card)) && findOwnerPile(card).size() == 2);
    }

    // Sources: waste 0, trunk 1, wings 2 to 9. Targets: foundations 0 to 3, wings 4 to 11. Pass p
    // pairs source p / 12 with target p % 12.
    @Override
    protected Card sourceOf(int p) {
        // Worked example: p = 50 gives s = 4, wing 2, and t = 2, foundation 2; the 10 × 12 = 120
        // passes cover s from 0 to 9.
        int s = p / 12;
        if (s == 0) return layout.cellList.getTop();
        if (s == 1) return layout.markList.getTop();
        return layout.columnList.get(s - 2).getTop();
    }

    @Override
    protected CardPile targetOf(int p) {
        int t = p % 12;
        return t < 4 ? layout.rowList.get(t) : layout.columnList.get(t - 4);
    }

    // One step per call: an empty wing takes a trunk card while the trunk holds more than one,
    // and the trunk's last card is turned face up.
    @Override
    protected void fillSpaces() {
        if (isAnimating()) return;
        if (layout.markList.size() > 1) {
            for (CardPile wing : layout.columnList) {
                if (wing.size() == 1) {
                    // removeLast takes the trunk's top card, and the return ends the call after
                    // one wing. With a trunk of 3 and two empty wings, two calls fill them,
                    // leaving 1, and a third call flips that last card.
                    wing.addFaceUp(layout.markList.removeLast());
                    playMoveSound();
                    return;
                }
            }
        } else if (layout.markList.size() == 1 && layout.markList.getTop().isFaceDown()) {
            CardHelper.flipCard(layout.markList.getTop());
        }
    }

    @Override
    protected void dealCard() {
        // Step 1 lays the trunk, steps 2 to 9 one card on each wing, step 10 the base card, step
        // 11 the other 30 cards as the stock.
        if (hintIndex == 1) {
            layout.markList.appendAllTurnedDown(board2.takeCards(13));
        } else if (hintIndex < 10) {
            layout.columnList.get(hintIndex - 2).addFaceUp(board2.dealNext());
        } else if (hintIndex == 10) {
            // Step 10's card starts foundation 0 and fixes the base rank that canMoveTo reads.
            layout.rowList.get(0).addFaceUp(board2.dealNext());
        } else {
            layout.gridCells.appendAllTurnedDown(board2.takeCards(30));
            // 13 + 8 + 1 + 30 = 52, the whole deck.
            restored = true;
        }
    }

    @Override
    protected void setupPiles() {
        dealCards(52);
        recycleCount = 2;
    }

    @Override
    public int getPassCount() {
        return 10 * 12;
    }

    @Override
    public boolean isLost() {
        if (isAnimating()) return false;
        if (canTurnStock()) return false;
        // A face-down last trunk card is still to be flipped by fillSpaces, so play goes on.
        if (layout.markList.size() == 1 && layout.markList.getTop().isFaceDown()) return false;
        for (CardPile wing : layout.columnList) {
            // An empty wing while the trunk still holds more than one card is a refill fillSpaces
            // has yet to make.
            if (wing.size() == 1 && layout.markList.size() > 1) return false;
        }
        return !hasUsefulMove();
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
    protected void createPiles() {
        layout = new LevelData();
        for (int i = 0; i < 4; i++) {
            layout.rowList.add(new CardPile());
            addEmptySlot(layout.rowList.get(i));
        }
        for (int i = 0; i < 8; i++) {
            layout.columnList.add(new CardPile());
            addEmptySlot(layout.columnList.get(i));
        }
        // Only the stock gets a slot here; the trunk gets none, so markList.size() == 1 means
        // exactly one trunk card.
        addEmptySlot(layout.gridCells);
    }
}
