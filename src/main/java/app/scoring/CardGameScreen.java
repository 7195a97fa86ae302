/*
 * Runs a four-card game on top of SolitaireBase. setupPiles puts an ace, two, three and four into
 * board2. layoutTable deals them one per call into four columns. The player then moves cards onto
 * the tile pile, either by pressing a column card or by releasing one card to select it and a
 * second to move onto that card's pile. selectedCard ties selectCard, moveCard and refreshView
 * together, and most handlers do nothing while an animation runs.
 */
package app.scoring;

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
import ui.GameCallback;
import ui.GameListener2;

public abstract class CardGameScreen extends SolitaireBase implements GameListener2 {
    /**
     * The card picked by the first release, dimmed until refreshView undims it and resets this to
     * null.
     */
    private Card selectedCard;

    public CardGameScreen(ActionCounter counter, CardSpacing spacing, GameCallback callback) {
        super(counter, spacing, callback);
        selectedCard = null;
    }

    /**
     * Always true, so onCardReleased never blocks a move here.
     */
    private boolean allowsMove() {
        return true;
    }

    /**
     * Nothing happens unless both cards and both owner piles exist. completeTurn runs before the
     * piles change, and moving a card also clears any selection through refreshView.
     */
    private void moveCard(Card card, Card target) {
        if (card != null) {
            if (target != null) {
                CardPile sourcePile = findOwnerPile(card);
                CardPile targetPile = findOwnerPile(target);
                if (sourcePile != null) {
                    if (targetPile != null) {
                        completeTurn();
                        sourcePile.removeCard(card);
                        targetPile.addCard(card);
                        refreshView();
                        GameHub.playSlideSound();
                        playMoveSound();
                    }
                }
            }
        }
    }

    /**
     * Only the non-empty top card of a pile can be selected. refreshView runs first so a
     * previously selected card is undimmed before the new one is dimmed.
     */
    private void selectCard(Card card) {
        CardPile pile = findOwnerPile(card);
        if (pile == null) {
            return;
        }
        if (!card.equals(pile.getTop())) {
            return;
        }
        if (card.isEmpty()) {
            return;
        }
        refreshView();
        selectedCard = card;
        CardHelper.dimCard(card);
    }

    // deals one card to each of the four columns in turn; after the fourth the deal is complete
    private void dealNextCard() {
        if (isAnimating()) {
            return;
        }
        // hintIndex counts calls, and layoutTable keeps calling until the fourth call sets
        // restored.
        hintIndex++;
        if (hintIndex == 1) {
            layout.columnList.get(0).addAll(board2.takeCard());
        }
        if (hintIndex == 2) {
            layout.columnList.get(1).addAll(board2.takeCard());
        }
        if (hintIndex == 3) {
            layout.columnList.get(2).addAll(board2.takeCard());
        }
        if (hintIndex == 4) {
            layout.columnList.get(3).addAll(board2.takeCard());
            restored = true;
        }
        playPutSound();
    }

    @Override
    public int getPassCount() {
        return 4;
    }

    @Override
    public boolean isLost() {
        // Five entries whose positions 1 to 4 are not ace, two, three, four count as a loss. Index
        // 0 is not checked. With any other size, this returns false.
        if (layout.tileList.size() == 5) {
            if (CardHelper.hasRank(layout.tileList.cardAt(1), Rank.RANK_A) &&
                    CardHelper.hasRank(layout.tileList.cardAt(2), Rank.RANK_2) &&
                    CardHelper.hasRank(layout.tileList.cardAt(3), Rank.RANK_3) &&
                    CardHelper.hasRank(layout.tileList.cardAt(4), Rank.RANK_4)) {
            } else {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onMoveMade() {
        if (isAnimating()) {
            return;
        }
        initPasses();
        // passIndex is stored before the emptiness check, so the next call resumes after the
        // column chosen here.
        int index = passIndex;
        // advance to the next non-empty column and move its first card onto the tile pile
        while (true) {
            index++;
            if (index >= passLimit) {
                return;
            }
            passIndex = index;
            if (layout.columnList.get(index).size() > 0) {
                break;
            }
            index = adjustPassIndex(index);
        }
        alignCardTo(layout.columnList.get(index).cardAt(0), layout.tileList.getTop());
    }

    @Override
    public boolean canRestart() {
        // True once the tile pile holds more than two entries, for example its slot and two moved
        // cards.
        if (layout.tileList.size() > 2) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isWon() {
        if (isAnimating()) {
            return false;
        }
        // For example, [slot, A, 2, 3, 4] wins, while [slot, 2, A, 3, 4] makes isLost true
        // instead.
        if (layout.tileList.size() == 5) {
            if (CardHelper.hasRank(layout.tileList.cardAt(1), Rank.RANK_A) &&
                    CardHelper.hasRank(layout.tileList.cardAt(2), Rank.RANK_2) &&
                    CardHelper.hasRank(layout.tileList.cardAt(3), Rank.RANK_3) &&
                    CardHelper.hasRank(layout.tileList.cardAt(4), Rank.RANK_4)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void setupPiles() {
        // Each card takes its suit in order, and its width comes from dimensions.stepX.
        board2.addCard(new Card(Suit.SUIT_1, Rank.RANK_A, dimensions.stepX));
        board2.addCard(new Card(Suit.SUIT_2, Rank.RANK_2, dimensions.stepX));
        board2.addCard(new Card(Suit.SUIT_3, Rank.RANK_3, dimensions.stepX));
        board2.addCard(new Card(Suit.SUIT_4, Rank.RANK_4, dimensions.stepX));
    }

    @Override
    public void layoutTable() {
        // Until all four cards are dealt, each layout pass deals one more; after that, the
        // end-of-game checks run on every pass.
        if (!restored) {
            dealNextCard();
        } else {
            onBoardReady();
            pauseAudio();
            checkAutoRestart();
            checkGameEnd();
        }
    }

    @Override
    public void onCardReleased(Card card) {
        if (isAnimating()) {
            return;
        }
        // The extra refreshView clears the selection even when moveCard does nothing, for example
        // when the released card has no owner pile.
        if (selectedCard != null) {
            if (allowsMove()) {
                moveCard(selectedCard, card);
                refreshView();
            }
        } else {
            selectCard(card);
        }
    }

    @Override
    public void onCardPressed(Card card) {
        CardPile pile = findOwnerPile(card);
        // A pressed column card skips selection and goes straight to the tile pile.
        if (layout.columnList.contains(pile)) {
            moveCard(card, layout.tileList.getTop());
        }
    }

    @Override
    public void refreshView() {
        if (isAnimating()) {
            return;
        }
        if (selectedCard != null) {
            CardHelper.undimCard(selectedCard);
            selectedCard = null;
        }
    }

    @Override
    protected void createPiles() {
        // A new LevelData replaces any earlier layout, so every pile starts empty apart from the
        // tile pile's slot.
        layout = new LevelData();
        for (int index = 0; index < 4; index++) {
            layout.columnList.add(new CardPile());
        }
        addEmptySlot(layout.tileList);
    }
}
