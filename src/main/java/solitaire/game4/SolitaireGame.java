package solitaire.game4;

import app.cards.Rank;
import app.cards.Suit;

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
 * Layout:
 * gridCells = stock, holds the 48 cards left after the foundation bases are dealt
 * rowList.get(0..3) = foundations, based on a 4, 3, 2 and ace, built up in steps of 4, 3, 2 and 1
 * columnList.get(0..3) = columns, each starting with an empty slot; the stock top may be put on any of them
 * Column cards may only go to the foundations. One redeal gathers the columns back onto the stock.
 */
public abstract class SolitaireGame extends SolitaireBase implements GameListener2 {

    /**
     * The dimmed top card awaiting a second click; null when nothing is selected. refreshView
     * undims it and clears it.
     */
    private Card selectedCard = null;
    private CardPile dealPile;

    /**
    * Constructor of level
    *
    * @param counter ActionCounter passed on to the base class
    * @param sb CardSpacing passed on to the base class
    * @param cao GameCallback passed on to the base class
    */
    public SolitaireGame(ActionCounter counter, CardSpacing sb, GameCallback cao) {
        super(counter, sb, cao);
    }

    /**
     * Whether top may be put on target. Column cards may only go to a foundation,
     * the stock top may go to a column or a foundation. Any card may go to a column.
     * A foundation holding fewer than 13 cards takes the card whose rank is its step
     * (4, 3, 2, 1 for piles 0 to 3) above its top card, wrapping past the king.
     */
    private boolean canStack(Card top, Card target) {
        if (top == null || target == null) {
            return false;
        }
        if (top.isEmpty()) {
            return false;
        }

        // A card found in no pile, or top and target in the same pile, never stacks.
        CardPile targetOwner = findOwnerPile(target);
        CardPile owner = findOwnerPile(top);

        if (owner == null) {
            return false;
        }
        if (targetOwner == null) {
            return false;
        }
        if (targetOwner == owner) {
            return false;
        }
        // Column cards may go only to foundations, and stock cards to columns or foundations.
        // Cards on a foundation never move.
        if (layout.columnList.contains(owner)) {
            if (!layout.rowList.contains(targetOwner)) {
                return false;
            }
        } else if (layout.gridCells.equals(owner)) {
            if (!layout.columnList.contains(targetOwner) &&
                !layout.rowList.contains(targetOwner)) {
                return false;
            }
        } else {
            return false;
        }
        // Columns take any card from the stock, whatever the rank.
        if (layout.columnList.contains(targetOwner)) {
            return true;
        }
        // A foundation is full at 13 cards. Each base ends on a king: the 4 pile runs 4, 8, Q, 3,
        // 7, J, 2, 6, 10, A, 5, 9, K.
        if (targetOwner.size() == 13) {
            return false;
        }
        if (layout.rowList.get(3).equals(targetOwner)) {
            return top.getRankValue() == target.getRankValue() + 1;
        }
        if (layout.rowList.get(2).equals(targetOwner)) {
            if (top.getRankValue() == target.getRankValue() + 2) {
                return true;
            }
            // Wrap past the king for step 2: K then 2, Q then A.
            if (CardHelper.hasRank(top, Rank.RANK_2) && CardHelper.hasRank(target, Rank.RANK_K)) {
                return true;
            }
            if (CardHelper.hasRank(top, Rank.RANK_A) && CardHelper.hasRank(target, Rank.RANK_Q)) {
                return true;
            }
            return false;
        }
        if (layout.rowList.get(1).equals(targetOwner)) {
            if (top.getRankValue() == target.getRankValue() + 3) {
                return true;
            }
            // Wrap for step 3: K then 3, Q then 2, J then A.
            if (CardHelper.hasRank(top, Rank.RANK_3) && CardHelper.hasRank(target, Rank.RANK_K)) {
                return true;
            }
            if (CardHelper.hasRank(top, Rank.RANK_2) && CardHelper.hasRank(target, Rank.RANK_Q)) {
                return true;
            }
            if (CardHelper.hasRank(top, Rank.RANK_A) && CardHelper.hasRank(target, Rank.RANK_J)) {
                return true;
            }
            return false;
        }
        if (layout.rowList.get(0).equals(targetOwner)) {
            if (top.getRankValue() == target.getRankValue() + 4) {
                return true;
            }
            // Wrap for step 4: K then 4, Q then 3, J then 2, 10 then A.
            if (CardHelper.hasRank(top, Rank.RANK_4) && CardHelper.hasRank(target, Rank.RANK_K)) {
                return true;
            }
            if (CardHelper.hasRank(top, Rank.RANK_3) && CardHelper.hasRank(target, Rank.RANK_Q)) {
                return true;
            }
            if (CardHelper.hasRank(top, Rank.RANK_2) && CardHelper.hasRank(target, Rank.RANK_J)) {
                return true;
            }
            if (CardHelper.hasRank(top, Rank.RANK_A) && CardHelper.hasRank(target, Rank.RANK_10)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Moves c1 onto the pile holding c2.
     */
    private void moveOntoPile(Card c1, Card c2) {
        if(c1 == null || c2 == null) {
            return;
        }
        CardPile pile2 = findOwnerPile(c2);
        CardPile pile1 = findOwnerPile(c1);
        if(pile2 == null || pile1 == null) {
            return;
        }
        completeTurn();
        // The card is added to the target before it is removed from its source.
        pile2.addCard(c1);
        pile1.removeCard(c1);
        refreshView();
        GameHub.playSlideSound();
        playMoveSound();
    }

    private CardPile findFoundationFor(Card card) {
        for(int i = 0; i < layout.rowList.size(); i++) {
            // Foundations start without a slot card, so empty ones have no top to test. The first
            // match in order 0 to 3 wins.
            if(layout.rowList.get(i).size() > 0) {
                if(canStack(card, layout.rowList.get(i).getTop())) {
                    return layout.rowList.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Redeal: moves all column cards back onto the stock while redeals remain.
     */
    private void gatherCards() {
        // setupPiles allows a single redeal. After that a click on the empty stock does nothing.
        if(recycleCount == 0) {
            return;
        }
        recycleCount--;
        for(int i = 0; i < layout.columnList.size(); i++) {
            CardPile pile = layout.columnList.get(i);
            // Stops at 1 so each column keeps its empty slot. Cards go from the top down, column 0
            // first.
            while(pile.size() > 1) {
                layout.gridCells.addCard(pile.removeLast());
            }
        }
        playMoveSound();
        GameHub.playSlideSound();
    }

    /**
     * Selects and dims the top card of the card's pile, unless it lies on a foundation.
     */
    private void selectCard(Card card) {
        // Clears any earlier selection first, so at most one card is dimmed.
        refreshView();
        if(card.isEmpty()) {
            return;
        }
        CardPile owner = findOwnerPile(card);
        if(owner == null) {
            return;
        }
        if(layout.rowList.contains(owner)) {
            return;
        }
        // The top card is selected even when a lower card was clicked.
        selectedCard = owner.getTop();
        CardHelper.dimCard(selectedCard);
    }

    /**
     * Deals one step: the four foundation base cards one at a time, then the remaining 48 cards onto the stock.
     */
    private void dealStep() {
        if(isAnimating()) {
            return;
        }
        // hintIndex counts deal steps here, one card per call. At step 5 the 48 remaining cards
        // (52 less the 4 bases) go to the stock, and restored stops further dealing.
        hintIndex++;
        if(hintIndex == 1) {
            dealPile = new CardPile(board2);
            layout.rowList.get(0).addCard(dealPile.removeFirstWithSuitAndFace(Suit.SUIT_1, Rank.RANK_4));
        } else if(hintIndex == 2) {
            layout.rowList.get(1).addCard(dealPile.removeFirstWithSuitAndFace(Suit.SUIT_2, Rank.RANK_3));
        } else if(hintIndex == 3) {
            layout.rowList.get(2).addCard(dealPile.removeFirstWithSuitAndFace(Suit.SUIT_3, Rank.RANK_2));
        } else if(hintIndex == 4) {
            layout.rowList.get(3).addCard(dealPile.removeFirstWithSuitAndFace(Suit.SUIT_4, Rank.RANK_A));
        } else if(hintIndex == 5) {
            layout.gridCells.addAll(dealPile.subPile(0, 48));
            restored = true;
        }
        playPutSound();
    }

    /**
     * Looks for the next possible move, going on from the pass where the last search stopped:
     * passes 0-3 stock to foundations, 4-19 columns to foundations, 20-23 stock to columns.
     * When nothing is found, the stock is pointed at.
     */
    @Override
    public void onMoveMade() {
        if(isAnimating()) {
            return;
        }
        initPasses();
        Card discard;
        // Resumes after the pass where the last search stopped. Passes are 4 stock-to-foundation +
        // 16 column-to-foundation + 4 stock-to-column = getPassCount's 24.
        for(int i = passIndex + 1; i < passLimit; i = adjustPassIndex(i) + 1) {
            passIndex = i;
            if(i > -1 && i < 4) {
                // Size 1 means only the empty slot is left.
                if(layout.gridCells.size() > 1) {
                    discard = layout.gridCells.getTop(); // card from the stock
                    Card foundation = layout.rowList.get(i).getTop(); // card from foundation
                    if(canStack(discard, foundation)) {
                        alignCardTo(discard, foundation);
                        passEnded = true;
                        break;
                    }
                }
            }
            if(i > 3 && i < 20) {
                // Example: i = 9 gives pair 5, so column 1 against foundation 1.
                int pairIndex = i - 4; // each column paired with each foundation
                int columnIndex = pairIndex / 4;
                int rowIndex = pairIndex % 4;
                if(layout.columnList.get(columnIndex).size() > 1) {
                    discard = layout.columnList.get(columnIndex).getTop(); // card from column
                    Card foundation = layout.rowList.get(rowIndex).getTop(); // card from foundation
                    if(canStack(discard, foundation)) {
                        alignCardTo(discard, foundation);
                        passEnded = true;
                        break;
                    }
                }
            }
            if(i > 19 && i < 24) {
                if(layout.gridCells.size() > 1) {
                    discard = layout.gridCells.getTop();
                    Card column = layout.columnList.get(i - 20).getTop();
                    if(column != null) {
                        // A column holding only its slot gets the card aligned onto the slot.
                        // Otherwise the card is placed below the column's top.
                        if(column.isEmpty()) {
                            alignCardTo(discard, column);
                            passEnded = true;
                            break;
                        } else if(discard != null) {
                            placeBelow(discard, column);
                            passEnded = true;
                            break;
                        }
                    }
                }
            }
        }
        if(!passEnded) { // nothing found: point at the stock
            // Pulses the stock when only its slot is left or a redeal remains.
            if(layout.gridCells.size() == 1 || recycleCount > 0) {
                CardHelper.pulseCard(layout.gridCells.getTop());
            }
        }
    }

    @Override
    protected void createPiles() {
        layout = new LevelData();
        // Columns and the stock keep an empty slot at the bottom, so "size() > 1" means they hold
        // real cards.
        for(int i = 0; i < 4; i++) { // columns, each with an empty slot
            layout.columnList.add(new CardPile());
            addEmptySlot(layout.columnList.get(i));
        }
        for(int i = 0; i < 4; i++) { // foundations
            layout.rowList.add(new CardPile());
        }
        addEmptySlot(layout.gridCells);
    }

    @Override
    protected void setupPiles() {
        dealCards(52);
        recycleCount = 1;
    }

    @Override
    public int getPassCount() {
        return 24;
    }

    @Override
    public boolean isLost() {
        // Not lost while the stock has cards or a redeal remains. Stock cards can always go to a
        // column.
        boolean lost = true;
        if(layout.gridCells.size() > 1) {
            lost = false;
        }
        if(recycleCount > 0) {
            lost = false;
        }
        if(lost) {
            for(int i = 0; i < layout.columnList.size(); i++) {
                if(layout.columnList.get(i).size() > 1) {
                    Card discard = layout.columnList.get(i).getTop();
                    CardPile foundation = findFoundationFor(discard);
                    if(foundation != null) {
                        return false;
                    }
                }
            }
        }
        return lost;
    }

    @Override
    public boolean canRestart() {
        return SolitaireHelper.countCards(layout.rowList) > 30;
    }

    @Override
    public boolean isWon() {
        // Won only with all 52 cards on the foundations and no animation running.
        return !isAnimating() && SolitaireHelper.totalCardsEquals(layout.rowList, 52);
    }

    @Override
    public void layoutTable() {
        if(!restored) {
            dealStep();
        } else {
            onBoardReady();
            pauseAudio();
            checkAutoRestart();
            checkGameEnd();
        }
    }

    @Override
    public void onCardReleased(Card card) {
        if(isAnimating()) {
            return;
        }
        if(card == null) {
            return;
        }
        if(layout.gridCells.containsCard(card)) {
            // A click on the empty stock slot redeals.
            if(card.isEmpty()) { // empty stock slot
                refreshView();
                gatherCards(); // redeal (limited)
                return;
            }
        }
        if(selectedCard == null) {
            selectCard(card);
        } else {
            // The selection is judged against the top of the clicked card's pile. If it can't go
            // there, the click selects that pile's top instead.
            CardPile pile = findOwnerPile(card);
            if(pile != null && canStack(selectedCard, pile.getTop())) {
                moveOntoPile(selectedCard, card);
            } else {
                selectCard(card);
            }
        }
    }

    @Override
    public void onCardPressed(Card card) {
        if(isAnimating()) {
            return;
        }
        if(SolitaireHelper.isDoubleClickOff()) {
            return;
        }
        CardPile ownerPile = findOwnerPile(card);
        if(ownerPile == null) {
            return;
        }
        // Acts on the pile's top card, whichever card was pressed. It moves to the first
        // foundation that takes it, or else it is selected.
        Card target = ownerPile.getTop();
        if(target == null) {
            return;
        }
        CardPile foundationPile = findFoundationFor(target);
        if(foundationPile != null) {
            moveOntoPile(target, foundationPile.getTop());
        } else {
            selectCard(target);
        }
    }

    @Override
    public void refreshView() {
        if(selectedCard != null) {
            CardHelper.undimCard(selectedCard);
            selectedCard = null;
        }
    }

}
