/*
 * Plays Wasp on SolitaireBase. layoutTable deals one card per call until restored is set; after
 * that, each call refreshes the side bar, flips at most one face-down pile top and checks for the
 * end. A release deals the stock, drops the picked cards onto a pile, or picks up the touched card
 * with everything above it into dragPile. moveCards does the transfer, and refreshView empties
 * dragPile after every change. Hints and the loss test share one numbered grid that pairs each
 * card, found with cardByIndex, with each pile through isUsefulMove.
 */
package wasp;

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
 * Wasp: Scorpion with free spaces. One deck in seven tableau piles of seven (columnList): piles 0
 * to 3 hold three face-down cards under four face-up ones, piles 4 to 6 are all face up. The last
 * three cards wait in the stock (gridCells); a touch deals them onto piles 0 to 2. Any face-up card
 * moves together with every card above it onto the card of its suit one rank higher, and any card
 * with the cards above it may go to a space. The game is won when the four suits stand as runs from
 * king down to ace. Index 0 of every pile is its empty slot card.
 */
public abstract class WaspGame extends SolitaireBase implements GameListener2 {
    /**
     * The picked-up cards, bottom first; empty when nothing is picked, and cleared by refreshView.
     */
    private final CardPile dragPile = new CardPile();

    /**
     * Only forwards to SolitaireBase.
     */
    public WaspGame(ActionCounter level, CardSpacing size, GameCallback listener) {
        super(level, size, listener);
    }

    private boolean canStackOn(Card card, Card target) {
        // Face-down cards never move, and a slot card can't be the mover.
        if (card == null || target == null || card.isEmpty() || card.isFaceDown()) return false;
        // A space accepts any face-up card.
        if (target.isEmpty()) return true;
        // Otherwise the card must be one rank lower in the same suit: a nine of diamonds goes on
        // the ten of diamonds.
        return CardHelper.hasSameSuit(card, target) && card.getRankValue() == target.getRankValue() - 1;
    }

    // A card that already lies on the slot gains nothing by moving to a space.
    private boolean isUsefulMove(Card card, CardPile target) {
        CardPile source = findOwnerPile(card);
        // Moves within one pile are never offered.
        if (source == null || target == null || source.equals(target)) return false;
        // Only tableau cards move; stock cards only deal.
        if (!layout.columnList.contains(source)) return false;
        if (!canStackOn(card, target.getTop())) return false;
        // Example: the card at index 1 of pile 2 may not go to an empty pile 5, but the card at
        // index 3 may.
        return !(target.getTop().isEmpty() && source.indexOfCard(card) == 1);
    }

    // Card n counted over all piles in pile order, slots skipped; null past the last card.
    private Card cardByIndex(int n) {
        for (CardPile pile : layout.columnList) {
            // pile.size() - 1 leaves out the slot. Example: with seven cards on each pile, n = 9
            // passes pile 0 (n becomes 2) and returns pile 1's card at index 3.
            if (n < pile.size() - 1) return pile.cardAt(n + 1);
            n -= pile.size() - 1;
        }
        return null;
    }

    private boolean isCompletedRun(CardPile pile) {
        // A completed pile is the slot plus 13 cards; any other size doesn't count.
        if (pile.size() != 14) return false;
        for (int i = 1; i < 14; i++) {
            Card card = pile.cardAt(i);
            if (card.isFaceDown() || !CardHelper.hasSameSuit(card, pile.cardAt(1))) return false;
            // Index i must carry rank 14 - i, from rank 13 at index 1 down to rank 1 at index 13,
            // all face up and in the suit of index 1.
            if (card.getRankValue() != 14 - i) return false;
        }
        return true;
    }

    private void moveCards(CardPile cards, CardPile target) {
        // cards must not be empty; onCardReleased calls this only with a filled dragPile.
        CardPile source = findOwnerPile(cards.cardAt(0));
        if (source == null || target == null) return;
        completeTurn();
        // Removing and adding come before refreshView, which clears dragPile, the usual cards
        // argument.
        source.removeAll(cards);
        target.addAll(cards);
        refreshView();
        GameHub.playSlideSound();
        playMoveSound();
    }

    private void dealStock() {
        completeTurn();
        refreshView();
        // removeLast takes the stock's top, so one touch puts its three cards on piles 0, 1 and 2.
        for (int i = 0; i < 3 && layout.gridCells.size() > 0; i++) {
            layout.columnList.get(i).addFaceUp(layout.gridCells.removeLast());
        }
        GameHub.playSlideSound();
        updateSideBar();
        playMoveSound();
    }

    private void pickUpCards(Card card) {
        refreshView();
        CardPile pile = findOwnerPile(card);
        // Only tableau piles can be picked from.
        if (pile == null || !layout.columnList.contains(pile)) return;
        if (card.isEmpty() || card.isFaceDown()) return;
        // Takes the touched card and every card above it, whatever their order, dimming each one.
        for (int i = pile.indexOfCard(card); i < pile.size(); i++) {
            CardHelper.dimCard(pile.cardAt(i));
            dragPile.addCard(pile.cardAt(i));
        }
    }

    private void revealTopCard() {
        // Flips at most one card per call; later layoutTable calls turn the rest.
        if (isAnimating()) return;
        for (CardPile pile : layout.columnList) {
            Card top = pile.getTop();
            // The first pile in order with a face-down top gets its top flipped.
            if (top != null && top.isFaceDown()) {
                CardHelper.flipCard(top);
                break;
            }
        }
    }

    private void dealStep() {
        if (isAnimating()) return;
        hintIndex++;
        // Steps 1 to 49 deal pile by pile, seven cards each; the first three cards of piles 0 to
        // 3 go face down. Step 50 puts the last three cards in the stock.
        if (hintIndex < 50) {
            // Example: step 10 gives pile 1, row 2 (face down); step 12 gives pile 1, row 4 (face
            // up); step 49 gives pile 6, row 6.
            int pile = (hintIndex - 1) / 7;
            int row = (hintIndex - 1) % 7;
            if (pile < 4 && row < 3) {
                layout.columnList.get(pile).addFaceDown(board2.dealNext());
            } else {
                layout.columnList.get(pile).addFaceUp(board2.dealNext());
            }
        } else {
            // restored then switches layoutTable over to play.
            layout.gridCells.appendAllTurnedDown(board2.takeCards(3));
            restored = true;
        }
        playPutSound();
    }

    @Override
    protected void setupPiles() {
        // One deck: 49 cards to the piles and 3 to the stock.
        dealCards(52);
    }

    @Override
    public int getPassCount() {
        // Every card against every pile: 52 * 7.
        return 364;
    }

    @Override
    public void onMoveMade() {
        if (isAnimating()) return;
        initPasses();
        // Resumes after the stored pass; passIndex is saved before each test, so the next hint
        // moves on.
        for (int p = passIndex + 1; p < passLimit; p++) {
            passIndex = p;
            // Pass p pairs card p % 52 with pile p / 52. Example: p = 60 tests card 8 against pile
            // 1. Card numbers beyond the cards on the piles give null and are skipped.
            Card card = cardByIndex(p % 52);
            CardPile target = layout.columnList.get(p / 52);
            if (card != null && isUsefulMove(card, target)) {
                alignCardTo(card, target.getTop());
                return;
            }
            // The for loop adds one to whatever adjustPassIndex returns.
            p = adjustPassIndex(p);
        }
        // With no hint, the stock is pointed at if it still has cards.
        if (layout.gridCells.size() > 0) CardHelper.pulseCard(layout.gridCells.getTop());
    }

    @Override
    public boolean isLost() {
        // While the stock holds cards, a deal remains.
        if (layout.gridCells.size() > 0) return false;
        // Tests the whole grid from pass 0, regardless of the hint position.
        for (int p = 0; p < getPassCount(); p++) {
            Card card = cardByIndex(p % 52);
            if (card != null && isUsefulMove(card, layout.columnList.get(p / 52))) return false;
        }
        return true;
    }

    @Override
    public boolean canRestart() {
        int runs = 0;
        for (CardPile pile : layout.columnList) {
            if (isCompletedRun(pile)) runs++;
        }
        // Two or more finished suit piles.
        return runs > 1;
    }

    @Override
    public boolean isWon() {
        if (isAnimating()) return false;
        int runs = 0;
        for (CardPile pile : layout.columnList) {
            if (isCompletedRun(pile)) runs++;
        }
        // Four finished piles hold all 52 cards.
        return runs == 4;
    }

    @Override
    public void layoutTable() {
        if (!restored) {
            dealStep();
        } else {
            updateSideBar();
            pauseAudio();
            checkAutoRestart();
            // Flips a newly uncovered face-down top, one per call.
            revealTopCard();
            checkGameEnd();
        }
    }

    @Override
    public void onCardReleased(Card card) {
        if (isAnimating()) return;
        CardPile pile = findOwnerPile(card);
        if (pile == null) return;
        // A stock touch deals, with or without a selection.
        if (layout.gridCells.equals(pile)) {
            dealStock();
        } else if (dragPile.size() > 0 && !pile.equals(findOwnerPile(dragPile.cardAt(0)))
                && layout.columnList.contains(pile) && canStackOn(dragPile.cardAt(0), pile.getTop())) {
            // Reached when cards are picked up, the touched pile is not their own, it is a tableau
            // pile, and its top accepts the first picked card.
            moveCards(dragPile, pile);
        } else {
            // Otherwise the touched card starts a new pick-up; pickUpCards first drops the old
            // selection, so a touch on a refused pile moves the selection there.
            pickUpCards(card);
        }
    }

    /**
     * Presses do nothing in this game; all play goes through onCardReleased.
     */
    @Override
    public void onCardPressed(Card card) {
    }

    @Override
    public void refreshView() {
        // refreshAll runs on the picked cards before the list is emptied.
        if (dragPile.size() > 0) {
            dragPile.refreshAll();
            dragPile.clear();
        }
    }

    @Override
    protected void createPiles() {
        // Seven tableau piles with slot cards and no foundations, because suits are completed
        // inside the tableau.
        layout = new LevelData();
        for (int i = 0; i < 7; i++) {
            layout.columnList.add(new CardPile());
            addEmptySlot(layout.columnList.get(i));
        }
    }
}
