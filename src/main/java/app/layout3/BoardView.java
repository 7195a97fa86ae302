/*
 * Runs the thirteen-column game on SolitaireBase's layout loop. layoutTable deals one card per
 * call until the deal ends. After that, each call refreshes the board, auto-moves at most one
 * column top to a foundation and checks the end. Every move rule goes through canStack, which
 * compares a moving top card with the top of its target pile; findFoundationPile, isLost, the hint
 * search and both tap handlers all ask it. A tap selects and dims one card, held in selected until
 * refreshView clears it. During the deal, dealPile holds the reordered cards.
 */
package app.layout3;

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
 * Game model for the SolitaireLayout screen: thirteen tableau columns (columnList) of four cards
 * and four foundations (rowList), no free cells and no stock. Kings are dealt to the bottom of
 * their columns. Foundations build up in suit from the ace; columns build down one rank
 * regardless of suit, one top card at a time, and an emptied column stays empty. Modeled on the
 * thirteen-column sibling app.solitaire.model2.SolitaireGame, without its two free cells.
 */
public abstract class BoardView extends SolitaireBase implements GameListener2 {
    private Card selected = null;
    /**
     * Filled once on deal step 1, then drawn from one card per step.
     */
    private CardPile dealPile = null;

    public BoardView(ActionCounter counter, CardSpacing spacing, GameCallback eventHandler) {
        super(counter, spacing, eventHandler);
    }

    /**
     * Moves at most one column top per call to a foundation, lowest column first, skipping a card
     * while hasLowerCardInFoundation holds. Nothing happens while animating or with auto-move
     * disabled.
     */
    private void moveToFoundation() {
        if (isAnimating()) {
            return;
        }
        if (SolitaireHelper.isAutoProcessOff()) {
            return;
        }
        for (int i = 0; i < layout.columnList.size(); i++) {
            CardPile column = layout.columnList.get(i);
            Card testCard = column.getTop();
            // Columns have no slot card, so an emptied column can give a null top, which is
            // skipped.
            if (testCard == null) {
                continue;
            }
            CardPile foundationPile = findFoundationPile(testCard);
            // The wait applies only to this auto-move. Presses and hints move a card as soon as a
            // foundation takes it.
            if (foundationPile != null && !hasLowerCardInFoundation(testCard, foundationPile)) {
                // finishMove runs before the piles change, and the card joins the foundation
                // before it leaves the column.
                finishMove();
                foundationPile.addCard(testCard);
                column.removeCard(testCard);
                refreshView();
                CardHelper.undimCard(testCard);
                GameHub.playSlideSound();
                playMoveSound();
                return;
            }
        }
    }

    /**
     * Decides whether card may move onto selected, the top of its target pile. Both must be tops
     * of their piles and card must not come from a foundation. On a foundation: an ace on the
     * empty slot, else same suit one rank higher. On a column: one rank lower, any suit.
     */
    private boolean canStack(Card card, Card selected) {
        // The equality check stops a card from being stacked on itself, as in the hint passes that
        // pair a column with itself.
        if (card == null || selected == null || card.isEmpty() || selected.equals(card)) {
            return false;
        }
        CardPile targetPile = findOwnerPile(selected);
        CardPile source = findOwnerPile(card);
        if (source == null || targetPile == null) {
            return false;
        }
        // Only pile tops move, and only pile tops take cards.
        if (!selected.equals(targetPile.getTop()) || !card.equals(source.getTop())) {
            return false;
        }
        if (layout.rowList.contains(source)) {
            return false;
        }
        if (layout.rowList.contains(targetPile)) {
            if (selected.isEmpty()) {
                return CardHelper.hasRank(card, Rank.RANK_A);
            }
            // Example: a 5 of hearts goes on the 4 of hearts, since 4 == 5 - 1.
            return CardHelper.hasSameSuit(selected, card)
                    && selected.getRankValue() == card.getRankValue() - 1;
        }
        if (layout.columnList.contains(targetPile)) {
            // Example: a 7 of any suit goes on an 8.
            return !selected.isEmpty() && selected.getRankValue() == card.getRankValue() + 1;
        }
        return false;
    }

    /**
     * True when a card other than an ace should wait because another foundation's top is more than
     * one rank below it.
     */
    private boolean hasLowerCardInFoundation(Card card, CardPile pile) {
        if (CardHelper.hasRank(card, Rank.RANK_A)) {
            return false;
        }
        for (int i = 0; i < layout.rowList.size(); i++) {
            CardPile foundationPile = layout.rowList.get(i);
            if (!foundationPile.equals(pile)) {
                Card top = foundationPile.getTop();
                // Example: moving a 5 waits while another foundation shows a 3, since 3 < 5 - 1 =
                // 4; with a 4 there, it goes.
                if (top != null && top.getRankValue() < card.getRankValue() - 1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the first foundation whose top accepts card, or null.
     */
    private CardPile findFoundationPile(Card card) {
        for (int i = 0; i < layout.rowList.size(); i++) {
            // The foundation top is passed as the target card, so canStack also checks that card
            // is its own pile's top and not on a foundation.
            if (canStack(card, layout.rowList.get(i).getTop())) {
                return layout.rowList.get(i);
            }
        }
        return null;
    }

    /**
     * Moves card onto the pile that owns target.
     */
    private void moveCards(Card card, Card target) {
        if (card != null && target != null) {
            CardPile source = findOwnerPile(card);
            CardPile destination = findOwnerPile(target);
            if (source != null && destination != null) {
                completeTurn();
                // Only the one card moves; canStack has already made sure it is a top card.
                destination.addCard(card);
                source.removeCard(card);
                refreshView();
                GameHub.playSlideSound();
                playMoveSound();
            }
        }
    }

    /**
     * Clears any earlier selection, then selects card if it is the top of its pile.
     */
    private void selectCard(Card card) {
        refreshView();
        // Foundation slot cards are empty, so they cannot be selected.
        if (card.isEmpty()) {
            return;
        }
        CardPile cards = findOwnerPile(card);
        // A foundation top can be selected as well, but canStack refuses it as a source.
        if (cards != null && card.equals(cards.getTop())) {
            selected = card;
            CardHelper.dimCard(selected);
        }
    }

    /**
     * One deal step per call, counted by hintIndex: step s puts one card on column (s - 1) / 4.
     * Step 1 first orders each group of four so that its kings come first, i.e. at the bottom of
     * their column. Step 52 ends the deal.
     */
    private void dealNextCard() {
        if (isAnimating()) {
            return;
        }
        hintIndex++;
        if (hintIndex == 1) {
            CardPile deck = new CardPile(board2);
            dealPile = new CardPile();
            for (int group = 0; group < 13; group++) {
                for (int k = 0; k < 4; k++) {
                    // Within each group of four, the kings go in first and the other cards after,
                    // each keeping its order. A group with no king is left as it was.
                    if (CardHelper.hasRank(deck.cardAt(group * 4 + k), Rank.RANK_K)) {
                        dealPile.addCard(deck.cardAt(group * 4 + k));
                    }
                }
                for (int k = 0; k < 4; k++) {
                    if (!CardHelper.hasRank(deck.cardAt(group * 4 + k), Rank.RANK_K)) {
                        dealPile.addCard(deck.cardAt(group * 4 + k));
                    }
                }
            }
        }
        if (hintIndex <= 52) {
            // Example: step 7 gives (7 - 1) / 4 = 1, the second column, and steps 49 to 52 fill
            // column 12.
            layout.columnList.get((hintIndex - 1) / 4).addAll(dealPile.takeCard());
        }
        if (hintIndex == 52) {
            // From the next call on, layoutTable starts play instead.
            restored = true;
        }
        playPutSound();
    }

    /**
     * Hint passes: 0-12 column top to a foundation, 13-181 column onto column without breaking a
     * run, 182-350 column onto column off a run. The search resumes after passIndex.
     */
    @Override
    public void onMoveMade() {
        if (isAnimating()) {
            return;
        }
        initPasses();
        int index = this.passIndex;
        while (true) {
            int i = index + 1;
            if (i >= passLimit) {
                return;
            }
            this.passIndex = i;
            // In passes 0-12, i itself is the column index.
            if (i < 13 && layout.columnList.get(i).size() > 0) {
                Card card = layout.columnList.get(i).getTop();
                CardPile taken = findFoundationPile(card);
                if (taken != null) {
                    alignCardTo(card, taken.getTop());
                    return;
                }
            }
            if (i > 12 && i < 351) {
                boolean offRun = i > 181;
                // Example: i = 40 is pair 27, from column 27 / 13 = 2 onto column 27 % 13 = 1. i =
                // 200 is pair 18, from column 1 onto column 5.
                int pair = offRun ? i - 182 : i - 13;
                CardPile from = layout.columnList.get(pair / 13);
                CardPile to = layout.columnList.get(pair % 13);
                // Both columns must hold cards, since an empty column takes nothing.
                if (from.size() > 0 && to.size() > 0) {
                    Card card = from.getTop();
                    Card prev = from.size() > 1 ? from.cardAt(from.size() - 2) : null;
                    // onRun means the top already sits on a card one rank higher. The first 169
                    // pair passes take only cards that are not on such a run, and the later 169
                    // only cards that are.
                    boolean onRun = prev != null && prev.getRankValue() == card.getRankValue() + 1;
                    if (onRun == offRun && canStack(card, to.getTop())) {
                        alignCardTo(card, to.getTop());
                        return;
                    }
                }
            }
            index = adjustPassIndex(i);
        }
    }

    @Override
    protected void setupPiles() {
        dealCards(52);
    }

    @Override
    public int getPassCount() {
        return 351;
    }

    /**
     * Lost when no column top can go to a foundation or onto another column's top.
     */
    @Override
    public boolean isLost() {
        for (int i = 0; i < layout.columnList.size(); i++) {
            Card card = layout.columnList.get(i).getTop();
            if (card == null) {
                continue;
            }
            if (findFoundationPile(card) != null) {
                return false;
            }
            // Any column-to-column move counts here, whether or not it breaks a run.
            for (int j = 0; j < layout.columnList.size(); j++) {
                if (i != j && canStack(card, layout.columnList.get(j).getTop())) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public boolean canRestart() {
        // Restart is offered once countCards over the four foundations exceeds 30.
        return SolitaireHelper.countCards(layout.rowList) > 30;
    }

    @Override
    public boolean isWon() {
        // Each foundation starts with its empty slot, so 14 means thirteen cards.
        return !isAnimating() && SolitaireHelper.allPilesHaveSize(layout.rowList, 14);
    }

    /**
     * Deals one step per call until restored is set; after that each call runs one auto-move and
     * the end check.
     */
    @Override
    public void layoutTable() {
        if (!restored) {
            dealNextCard();
        } else {
            onBoardChanged();
            updateSideBar();
            pauseAudio();
            moveToFoundation();
            checkGameEnd();
        }
    }

    /**
     * The first release selects a card; the next tries to move the selection onto the released
     * card, or else selects the released card.
     */
    @Override
    public void onCardReleased(Card card) {
        if (isAnimating()) {
            return;
        }
        if (selected == null) {
            selectCard(card);
        } else if (canStack(selected, card)) {
            moveCards(selected, card);
        } else {
            selectCard(card);
        }
    }

    /**
     * Pressing a top card sends it straight to a foundation when one accepts it; otherwise the
     * card is selected.
     */
    @Override
    public void onCardPressed(Card card) {
        if (isAnimating() || SolitaireHelper.isDoubleClickOff()) {
            return;
        }
        CardPile cardPile = findOwnerPile(card);
        // Only a pile's top card, or a card whose pile has no top, reacts to a press.
        if (cardPile == null || (cardPile.getTop() != null && !card.equals(cardPile.getTop()))) {
            return;
        }
        CardPile temp = findFoundationPile(card);
        if (temp != null) {
            // temp.getTop() is the foundation's top, its slot card when empty, and moveCards finds
            // the foundation through it.
            moveCards(card, temp.getTop());
        } else {
            selectCard(card);
        }
        playMoveSound();
    }

    @Override
    public void refreshView() {
        if (selected != null) {
            CardHelper.undimCard(selected);
            selected = null;
        }
    }

    /**
     * The 13 columns get no empty slot, so an emptied column takes no card. Each foundation gets
     * one, so its size runs one above the cards it holds.
     */
    @Override
    protected void createPiles() {
        layout = new LevelData();
        for (int i = 0; i < 13; i++) {
            layout.columnList.add(new CardPile());
        }
        for (int i = 0; i < 4; i++) {
            layout.rowList.add(new CardPile());
            addEmptySlot(layout.rowList.get(i));
        }
    }
}
