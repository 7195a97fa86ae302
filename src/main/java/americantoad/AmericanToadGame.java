/*
 * Plays American Toad on top of TapMoveGame's tap-and-move loop. The base class drives the deal
 * one dealCard step at a time, asks isPlayable and canMoveTo when the player taps, and scans the
 * 288 hint passes that sourceOf and targetOf describe. After the deal, each layout call runs
 * fillSpaces, which either moves one reserve card into a space or turns the reserve top face up.
 * isLost waits for those pending steps before it looks for a useful move. Foundations and tableau
 * piles keep their slot card at index 0, so their real cards start at index 1 and a size of 1
 * means empty.
 */
package americantoad;

import app.core2.ActionCounter;
import app.core2.Card;
import app.core2.CardHelper;
import app.core2.CardPile;
import app.core2.CardSpacing;
import app.core2.LevelData;
import app.core2.SolitaireHelper;

import ui.GameCallback;

/**
 * American Toad, two decks. Twenty cards form the reserve (markList), its top card face up; one card
 * lies face up on each of the eight tableau piles (columnList); the next card starts the first
 * foundation (rowList), and its rank is the base of all eight foundations, which build up in suit,
 * king going on to ace. The tableau builds down in suit, ace going on to king; either a pile's top
 * card or the whole pile moves. A space is filled from the reserve, and takes any card once the
 * reserve is empty. The stock (gridCells) is turned one card at a time onto the waste (cellList),
 * with one redeal. Foundations, tableau piles and the stock start with an empty slot card.
 */
public abstract class AmericanToadGame extends TapMoveGame {

    public AmericanToadGame(ActionCounter level, CardSpacing boardSize, GameCallback listener) {
        super(level, boardSize, listener);
    }

    // A pile's top card, the first card of a tableau pile (which carries the pile), or the top of
    // the waste or of the reserve.
    @Override
    protected boolean isPlayable(Card card) {
        if (card == null || card.isEmpty() || card.isFaceDown()) return false;
        CardPile pile = findOwnerPile(card);
        if (pile == null) return false;
        // Index 1 is the first real card above the slot, so picking it takes the whole pile. Stock
        // cards never pass this method; the base class turns the stock before it tries to select
        // anything.
        if (layout.columnList.contains(pile)) return card.equals(pile.getTop()) || pile.indexOfCard(card) == 1;
        // Foundation cards are never playable, so nothing comes back off a foundation.
        return card.equals(pile.getTop()) && (layout.cellList.equals(pile) || layout.markList.equals(pile));
    }

    @Override
    protected boolean canMoveTo(Card card, CardPile target) {
        if (!isPlayable(card) || target == null || target.equals(findOwnerPile(card))) return false;
        // single is false only for a tableau pile's first card with cards on it, that is a
        // whole-pile move. A pile of one card counts as single.
        boolean single = card.equals(findOwnerPile(card).getTop());
        Card top = target.getTop();
        if (layout.rowList.contains(target)) {
            // The base card is the first card on foundation 0, after its slot.
            Card base = layout.rowList.get(0).cardAt(1);
            if (!single) return false;
            // base stays null until deal step 10 lays the base card, and until then no empty
            // foundation takes a card.
            if (top.isEmpty()) return base != null && card.getRankValue() == base.getRankValue();
            // Size 14 is the slot plus thirteen cards, so a full foundation takes nothing. The
            // rank wraps: on a king (13) the next card is 13 % 13 + 1 = 1, an ace; on a 5 it is 6.
            return target.size() < 14 && CardHelper.hasSameSuit(card, top)
                    && card.getRankValue() == top.getRankValue() % 13 + 1;
        }
        if (layout.columnList.contains(target)) {
            // Spaces are the reserve's while it holds cards.
            if (top.isEmpty()) return layout.markList.size() == 0;
            // The same wrap works downward. A king (13) needs a top of 13 % 13 + 1 = 1, so it goes
            // on an ace; a 5 goes on a 6 of its suit.
            return CardHelper.hasSameSuit(card, top) && top.getRankValue() == card.getRankValue() % 13 + 1;
        }
        return false;
    }

    // A whole pile moved to a space changes nothing, so it does not count as a move.
    @Override
    protected boolean isUsefulMove(Card card, CardPile target) {
        // Without this check, hints would keep offering a whole pile moved from one space to
        // another, which leaves the position unchanged.
        return canMoveTo(card, target) && !(target.getTop().isEmpty() && layout.columnList.contains(target)
                && layout.columnList.contains(findOwnerPile(card)) && findOwnerPile(card).indexOfCard(card) == 1);
    }

    // Sources: waste 0, reserve 1, tableau tops 2 to 9, tableau first cards 10 to 17. Targets:
    // foundations 0 to 7, tableau piles 8 to 15. Pass p pairs source p / 16 with target p % 16.
    @Override
    protected Card sourceOf(int p) {
        int s = p / 16;
        if (s == 0) return layout.cellList.getTop();
        if (s == 1) return layout.markList.getTop();
        if (s < 10) return layout.columnList.get(s - 2).getTop();
        // Example: p = 170 gives s = 10, the first card of tableau pile 0, and target 170 % 16 =
        // 10, which is tableau pile 2.
        return layout.columnList.get(s - 10).cardAt(1);
    }

    @Override
    protected CardPile targetOf(int p) {
        int t = p % 16;
        return t < 8 ? layout.rowList.get(t) : layout.columnList.get(t - 8);
    }

    // One step per call: a space takes the reserve top, then the reserve's new top turns face up.
    @Override
    protected void fillSpaces() {
        if (isAnimating()) return;
        if (layout.markList.size() == 0) return;
        for (CardPile pile : layout.columnList) {
            // Size 1 means only the slot card is left. Returning after one fill leaves any other
            // space for the next layout call, and the flip below waits until no space remains.
            if (pile.size() == 1) {
                pile.addFaceUp(layout.markList.removeLast());
                playMoveSound();
                return;
            }
        }
        // The reserve is laid face down, so this is also what turns its top up after the deal, on
        // the first call that finds no space.
        if (layout.markList.getTop().isFaceDown()) CardHelper.flipCard(layout.markList.getTop());
    }

    @Override
    protected void dealCard() {
        // Step 1 lays the reserve, steps 2 to 9 one card on each tableau pile, step 10 the base
        // card, step 11 the other 75 cards as the stock.
        if (hintIndex == 1) {
            // The base class raises hintIndex before each call, so the first step sees 1. The
            // steps deal 20 + 8 + 1 + 75 = 104 cards, both decks.
            layout.markList.appendAllTurnedDown(board2.takeCards(20));
        } else if (hintIndex < 10) {
            layout.columnList.get(hintIndex - 2).addFaceUp(board2.dealNext());
        } else if (hintIndex == 10) {
            layout.rowList.get(0).addFaceUp(board2.dealNext());
        } else {
            layout.gridCells.appendAllTurnedDown(board2.takeCards(75));
            // Setting restored ends the deal, so later layout calls run play steps instead.
            restored = true;
        }
    }

    @Override
    protected void setupPiles() {
        dealCards(52);
        dealCards(52);
        // One redeal: turnStock lowers this to 0 when the waste goes back onto the stock.
        recycleCount = 1;
    }

    @Override
    public int getPassCount() {
        return 18 * 16;
    }

    @Override
    public boolean isLost() {
        if (isAnimating()) return false;
        if (canTurnStock()) return false;
        if (layout.markList.size() > 0) {
            // A face-down reserve top, or a space while reserve cards remain, means fillSpaces
            // still has a step to take, so the game is not over yet.
            if (layout.markList.getTop().isFaceDown()) return false;
            for (CardPile pile : layout.columnList) {
                if (pile.size() == 1) return false;
            }
        }
        return !hasUsefulMove();
    }

    @Override
    public boolean canRestart() {
        return SolitaireHelper.countCards(layout.rowList) > 60;
    }

    @Override
    public boolean isWon() {
        if (isAnimating()) return false;
        // Each of the eight foundations must hold its slot plus thirteen cards.
        return SolitaireHelper.allPilesHaveSize(layout.rowList, 14);
    }

    @Override
    protected void createPiles() {
        layout = new LevelData();
        for (int i = 0; i < 8; i++) {
            layout.rowList.add(new CardPile());
            // Only foundations, tableau piles and the stock get slot cards here. The reserve and
            // the waste get none, which is why their emptiness is tested with size 0.
            addEmptySlot(layout.rowList.get(i));
        }
        for (int i = 0; i < 8; i++) {
            layout.columnList.add(new CardPile());
            addEmptySlot(layout.columnList.get(i));
        }
        addEmptySlot(layout.gridCells);
    }
}
