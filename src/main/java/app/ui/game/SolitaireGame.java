/*
 * Implements a two-deck solitaire game on top of SolitaireBase. It has eight columns built down in
 * suit, eight foundations built up in suit from the Ace, a stock and waste that can be recycled
 * twice, and a 16-slot stateArray of extra cards whose last one or two are playable. layoutTable
 * drives play: until restored is set it deals one step per call through dealNextCard, and after
 * that it refills the waste, auto-moves safe cards to the foundations and checks for the end. Taps
 * arrive through onCardReleased and onCardPressed, which build or spend the selectedCards
 * selection. Every move rule goes through canStackOn, and onMoveMade walks numbered passes to show
 * one hint per call.
 */
package app.ui.game;

import app.cards.Rank;

import app.core2.Card;
import app.core2.CardHelper;
import app.core2.CardPile;
import app.core2.CardSpacing;
import app.core2.SolitaireBase;
import app.core2.ActionCounter;
import app.core2.GameHub;
import app.core2.LevelData;
import app.core2.SolitaireHelper;
import ui.GameCallback;
import ui.GameListener2;

/**
 * Piles come from layout: columnList holds the columns, rowList the foundations, gridCells the
 * stock, cellList the waste and stateArray the extra cards. createPiles gives each column, each
 * foundation and the stock an empty placeholder card, so for those piles a size of 1 means empty.
 */
public abstract class SolitaireGame extends SolitaireBase implements GameListener2 {

    /**
     * Cards currently picked up, ordered deepest first: cardAt(0) is the card that must fit a
     * column target and getTop is the uppermost. pickUpCard fills this pile, and refreshView
     * empties it, including at the end of every moveCardsTo.
     */
    private final CardPile selectedCards = new CardPile();

    public SolitaireGame(ActionCounter actionCounter, CardSpacing cardSpacing, GameCallback gameCallback) {
        super(actionCounter, cardSpacing, gameCallback);
    }

    /**
     * Calls dealCards(52) twice and sets recycleCount to 2, the number of times drawFromStock may
     * turn the waste back into the stock.
     */
    @Override
    protected void setupPiles() {
        dealCards(52);
        dealCards(52);
        recycleCount = 2;
    }

    /**
     * onMoveMade has branches for pass indices 0 through 32, which is 33 passes.
     */
    @Override
    public int getPassCount() {
        return 33;
    }

    /**
     * The game counts as lost only when nothing below can happen. That means no stock draw (a
     * stock size above 1 means a real card past the placeholder), no recycle of a non-empty waste
     * while recycles remain, and no column top, waste top or exposed stateArray card that can go
     * to a foundation. It also means none of those can stack onto another column. A column holding
     * only its placeholder has an empty top card, which canStackOn always rejects.
     */
    @Override
    public boolean isLost() {
        if (layout.gridCells.size() > 1) {
            return false;
        }
        if (layout.cellList.size() > 0 && recycleCount > 0) {
            return false;
        }
        for (int i = 0; i < layout.columnList.size(); i++) {
            Card card = layout.columnList.get(i).getTop();
            CardPile baseCardPile = findFoundationFor(card);
            if (baseCardPile != null) return false;
            CardPile cardPile = getMovableSequence((layout.columnList.get(i)));
            if (cardPile.size() > 0) {
                // A run counts unless its deepest card is a King that already sits at index 1, the
                // column's first real card above the placeholder.
                if (!cardPile.cardAt(0).equals(layout.columnList.get(i).cardAt(1)) || !CardHelper.hasRank(cardPile.cardAt(0), Rank.RANK_K)) {
                    for (int j = 0; j < layout.columnList.size(); j++) {
                        if (i != j) {
                            Card card2 = layout.columnList.get(j).getTop();
                            if (canStackOn(cardPile.cardAt(0), card2))
                                return false;
                        }
                    }
                }
            }
        }
        // The waste has no placeholder, so size 0 means it is empty; only its top card is
        // playable.
        if (layout.cellList.size() > 0) {
            Card card = layout.cellList.getTop();
            CardPile cardPile = findFoundationFor(card);
            if (cardPile != null) return false;
            for (int j = 0; j < layout.columnList.size(); j++) {
                Card card2 = layout.columnList.get(j).getTop();
                if (canStackOn(card, card2))
                    return false;
            }
        }
        // Only the one or two stateArray cards exposed by getWasteCards are tested, not the whole
        // array.
        CardPile cardPile = getWasteCards();
        for (int i = 0; i < cardPile.size(); i++) {
            Card card = cardPile.cardAt(i);
            CardPile cardPile2 = findFoundationFor(card);
            if (cardPile2 != null) return false;
            for (int j = 0; j < layout.columnList.size(); j++) {
                Card card2 = layout.columnList.get(j).getTop();
                if (canStackOn(card, card2))
                    return false;
            }
        }
        return true;
    }

    @Override
    public boolean canRestart() {
        return SolitaireHelper.countCards(layout.rowList) > 80;
    }

    /**
     * Returns false while a card is animating, even if the foundations are already full, so the
     * win is reported only after motion stops.
     */
    @Override
    public boolean isWon() {
        boolean result = false;
        if (!isAnimating()) {
            result = SolitaireHelper.totalCardsEquals(layout.rowList, 112);
        }
        return result;
    }

    /**
     * Until dealNextCard sets restored, each call only advances the deal by one step and returns.
     * After that the order matters: refillWasteFromStock runs before autoMoveToFoundation, so a
     * freshly turned waste card can be auto-moved in the same call, and checkGameEnd runs last so
     * it sees the result of both.
     */
    @Override
    public void layoutTable() {
        if (!restored) {
            dealNextCard();
            return;
        }
        updateSideBar();
        pauseAudio();
        checkAutoRestart();
        refillWasteFromStock();
        autoMoveToFoundation();
        checkGameEnd();
    }

    /**
     * Treats a tap as either a pick-up or a drop. The tapped card is replaced by its pile's top,
     * so touching any card of a pile acts on the top. With nothing selected, the card is picked
     * up. With a selection, a drop on a column tests the deepest selected card so a whole run
     * moves, while a drop on a foundation moves only the uppermost selected card. A drop that does
     * not fit becomes a fresh pick-up of the tapped card.
     */
    @Override
    public void onCardReleased(Card card) {
        if (isAnimating()) return;
        CardPile cardPile = findOwnerPile(card);
        if (cardPile != null) {
            card = cardPile.getTop();
        }
        // A tap on the stock draws or recycles whatever is currently selected.
        if (layout.gridCells.equals(cardPile)) {
            drawFromStock();
        } else if (selectedCards.size() == 0) {
            pickUpCard(card);
        } else if (!layout.rowList.contains(cardPile)) {
            if (canStackOn(selectedCards.cardAt(0), card)) {
                moveCardsTo(selectedCards, cardPile);
            } else {
                pickUpCard(card);
            }
        } else if (canStackOn(selectedCards.getTop(), card)) {
            // topCardPile carries just the uppermost selected card, so a foundation receives one
            // card per drop.
            moveCardsTo(selectedCards.topCardPile(), cardPile);
        } else {
            pickUpCard(card);
        }
    }

    /**
     * Double-press shortcut: sends the pressed card straight to a foundation when one accepts it,
     * and otherwise selects it. Only column tops, the waste top and exposed stateArray cards
     * qualify. Any other card is ignored, as is any press while animating or while SolitaireHelper
     * reports double-click off.
     */
    @Override
    public void onCardPressed(Card source) {
        if (isAnimating()) {
            return;
        }
        if (SolitaireHelper.isDoubleClickOff()) {
            return;
        }
        CardPile owner = findOwnerPile(source);
        if (!layout.columnList.contains(owner) && !layout.cellList.equals(owner) && !containsSpecialCard(source)) {
            return;
        }
        // When findOwnerPile returns a pile the press acts on its top; when it returns null, as
        // for stateArray cards, the pressed card itself is used.
        Card selected = owner != null ? owner.getTop() : source;
        // A stateArray card must be one that getWasteCards currently exposes, that is, among the
        // last one or two filled slots.
        if (containsSpecialCard(selected)) {
            if (!getWasteCards().containsCard(selected)) {
                return;
            }
        } else if (owner != null && selected != null && !selected.equals(owner.getTop())) {
            return;
        }
        CardPile foundation = findFoundationFor(selected);
        if (foundation != null) {
            // Only the single chosen card moves, wrapped in a new pile so moveCardsTo can treat it
            // like a run.
            moveCardsTo(new CardPile(selected), foundation);
        } else {
            pickUpCard(selected);
        }
    }

    /**
     * Drops the current selection. refreshAll is called on the selected cards while they are still
     * in the pile, and then the pile is cleared. pickUpCard and moveCardsTo rely on this to reset
     * the selection. While animating nothing happens, so the selection survives until motion ends.
     */
    @Override
    public void refreshView() {
        if (isAnimating()) {
            return;
        }
        if (selectedCards.size() > 0) {
            selectedCards.refreshAll();
            selectedCards.clear();
        }
    }

    /**
     * Moves at most one card per call to a foundation. It searches column tops in order, then the
     * waste top, then the exposed stateArray cards. It takes the first card whose foundation
     * accepts it and which isSafeToFoundation approves, so further cards move on later layoutTable
     * calls. It does nothing while animating or when SolitaireHelper reports auto-processing off.
     */
    private void autoMoveToFoundation() {
        if (isAnimating()) {
            return;
        }
        if (SolitaireHelper.isAutoProcessOff()) {
            return;
        }
        Card card = null;
        Card card2 = null;
        for (int i = 0; i < layout.columnList.size(); i++) {
            Card card3 = layout.columnList.get(i).getTop();
            CardPile baseCardPile = findFoundationFor(card3);
            if (baseCardPile != null) {
                if (isSafeToFoundation(card3)) {
                    card = card3;
                    // card2 is the accepting foundation's current top; the pile owning it is
                    // looked up again below to learn where card goes.
                    card2 = baseCardPile.getTop();
                    break;
                }
            }
        }
        if (card2 == null) {
            if (layout.cellList.size() > 0) {
                Card card3 = layout.cellList.getTop();
                CardPile baseCardPile = findFoundationFor(card3);
                if (baseCardPile != null) {
                    if (isSafeToFoundation(card3)) {
                        card = card3;
                        card2 = baseCardPile.getTop();
                    }
                }
            }
        }
        if (card2 == null) {
            CardPile cardPile = getWasteCards();
            for (int i = 0; i < cardPile.size(); i++) {
                Card card3 = cardPile.cardAt(i);
                CardPile baseCardPile = findFoundationFor(card3);
                if (baseCardPile != null) {
                    if (isSafeToFoundation(card3)) {
                        card = card3;
                        card2 = baseCardPile.getTop();
                        break;
                    }
                }
            }
        }
        if (card != null && card2 != null) {
            // refreshView drops any selection first, since the selection could still include the
            // card about to move.
            refreshView();
            finishMove();
            CardPile owner = findOwnerPile(card);
            CardPile target = findOwnerPile(card2);
            // A card with no owner pile that containsSpecialCard recognises has its stateArray
            // slot set to null, which lets getWasteCards expose the slots before it.
            if (owner != null) {
                owner.removeCard(card);
            } else {
                if (containsSpecialCard(card)) {
                    layout.stateArray[indexOfSpecial(card)] = null;
                }
            }
            if (target != null) {
                target.addCard(card);
            }
            GameHub.playSlideSound();
            playMoveSound();
        }
    }

    // A card is safe to auto-move unless a twin of the same rank and suit is still playable elsewhere
    private boolean isSafeToFoundation(Card card) {
        // Aces return true at once, without looking for a twin. For any other card, the twin is
        // searched in the same three places autoMoveToFoundation uses: column tops, the waste top
        // and the exposed stateArray cards, and a twin anywhere returns false. Example: 5♣ on a
        // column top stays put while the other 5♣ is the waste top.
        boolean bl = true;
        if (CardHelper.hasRank(card, Rank.RANK_A)) {
            return true;
        }
        for (int i = 0; i < layout.columnList.size(); i++) {
            Card card2 = layout.columnList.get(i).getTop();
            if (card2 != null && !card2.equals(card) && CardHelper.hasSameRank(card2, card) && CardHelper.hasSameSuit(card2, card)) {
                bl = false;
                break;
            }
        }
        if (bl) {
            if (layout.cellList.size() > 0) {
                Card card2 = layout.cellList.getTop();
                if (card2 != null && !card2.equals(card) && CardHelper.hasSameRank(card2, card) && CardHelper.hasSameSuit(card2, card)) {
                    bl = false;
                }
            }
        }
        if (bl) {
            CardPile cardPile = getWasteCards();
            for (int i = 0; i < cardPile.size(); i++) {
                Card card2 = cardPile.cardAt(i);
                if (!card2.equals(card) && CardHelper.hasSameRank(card2, card) && CardHelper.hasSameSuit(card2, card)) {
                    bl = false;
                }
            }
        }
        return bl;
    }

    /**
     * When the waste is empty and the stock still holds more than its placeholder, one stock card
     * is turned face up onto the waste. An empty waste with an exhausted stock is left alone;
     * recycling happens only through drawFromStock.
     */
    private void refillWasteFromStock() {
        if (isAnimating()) {
            return;
        }
        if (layout.gridCells.size() > 1) {
            if (layout.cellList.size() == 0) {
                layout.cellList.addFaceUp(layout.gridCells.removeLast());
                GameHub.playSlideSound();
                playMoveSound();
            }
        }
    }

    /**
     * Central move rule used by hints, loss detection, auto-moves and taps. The moving card must
     * come from the waste, a column or the exposed stateArray cards, and the target must lie on a
     * column or a foundation. On a foundation, the placeholder takes only an Ace, and any other
     * top takes the same suit one rank higher (6♥ on 5♥). On a column, the placeholder takes any
     * card, and any other top takes the same suit one rank lower (6♥ on 7♥).
     */
    private boolean canStackOn(Card move, Card target) {
        if (move == null) {
            return false;
        }
        if (target == null) {
            return false;
        }
        // An empty card, such as a placeholder, can never be the moving card.
        if (move.isEmpty()) {
            return false;
        }
        CardPile destination = findOwnerPile(target);
        CardPile origin = findOwnerPile(move);

        // Cards lying in the stock or on a foundation are rejected here, even when their rank and
        // suit would fit.
        if (!layout.cellList.equals(origin) && !containsSpecialCard(move) && !layout.columnList.contains(origin)) {
            return false;
        }
        if (!layout.columnList.contains(destination) && !layout.rowList.contains(destination)) {
            return false;
        }
        // A stateArray card covered by later filled slots cannot move until those slots are
        // cleared.
        if (containsSpecialCard(move)) {
            if (!getWasteCards().containsCard(move)) {
                return false;
            }
        }
        boolean result = false;
        if (layout.rowList.contains(destination)) {
            if (target.isEmpty() && CardHelper.hasRank(move, Rank.RANK_A)) {
                result = true;
            } else {
                if (CardHelper.hasSameSuit(move, target)) {
                    if (move.getRankValue() == (target.getRankValue() + 1)) {
                        result = true;
                    }
                }
            }
        } else if (layout.columnList.contains(destination)) {
            if (target.isEmpty()) {
                result = true;
            } else {
                if (CardHelper.hasSameSuit(move, target)) {
                    if (move.getRankValue() == (target.getRankValue() - 1)) {
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    // Collects the run of same-suit descending cards at the top of a column
    private CardPile getMovableSequence(CardPile pile) {
        // The walk starts with the top card, which is always included, and moves down while each
        // lower card is face up, of the same suit and exactly one rank higher than the card above
        // it. The first break ends the run. Cards are inserted at index 0, so the result is
        // ordered deepest first. Example: placeholder, 9♠ face down, 8♣, 7♣, 6♣ gives 8♣, 7♣, 6♣.
        CardPile sequence = new CardPile();
        // A column holding only its placeholder yields an empty run.
        if (pile.size() == 1) {
            return sequence;
        }
        for (int i = pile.size() - 1; i > -1; i--) {
            if (i == pile.size() - 1) {
                sequence.addCard(pile.getTop());
            } else {
                Card lower = pile.cardAt(i + 1);
                Card card = pile.cardAt(i);
                if (card != null) {
                    if (card.isFaceDown() || !CardHelper.hasSameSuit(card, lower) || card.getRankValue() != lower.getRankValue() + 1) {
                        return sequence;
                    }
                    sequence.insertAt(0, card);
                }
            }
        }
        return sequence;
    }

    /**
     * Reached by tapping the stock. completeTurn and refreshView run first, ending the turn and
     * dropping the selection. If the stock holds only its placeholder, the waste is turned back
     * face down while recycles remain; with recycleCount at 0 the tap does nothing, not even the
     * sidebar update. Otherwise one stock card is turned face up onto the waste.
     */
    private void drawFromStock() {
        completeTurn();
        refreshView();
        Card card = layout.gridCells.getTop();
        if (card == null || card.isEmpty()) {
            if (recycleCount == 0) {
                return;
            }
            // Waste cards are pushed from the top down, so the waste's bottom card ends on top of
            // the stock. Since draws take the last card, the cards come out again in their earlier
            // draw order.
            for (int i = layout.cellList.size() - 1; i > -1; i--) {
                layout.gridCells.addFaceDown(layout.cellList.cardAt(i));
            }
            layout.cellList.clear();
            GameHub.playSlideSound();
            // Each recycle uses up one of the two that setupPiles allows; isLost and onMoveMade
            // read recycleCount to see whether another recycle is possible.
            recycleCount--;
        } else {
            GameHub.playSlideSound();
            layout.cellList.addFaceUp(layout.gridCells.removeLast());
        }
        updateSideBar();
        playMoveSound();
    }

    // Returns the playable cards from the end of the special-card array
    private CardPile getWasteCards() {
        // a is one past the last filled slot, and a % 3 decides how many cards are exposed. For 1
        // or 2 only the last filled card is exposed; for 0 the last two are, last first. Example:
        // with all 16 slots filled a is 16 and 16 % 3 = 1, so only slot 15 plays. After slot 15
        // leaves, a is 15 and 15 % 3 = 0, so slots 14 and 13 both play. With every slot null the
        // pile is empty.
        CardPile cardPile = new CardPile();
        int a = -1;
        for (int i = layout.stateArray.length - 1; i > -1; i--) {
            if (layout.stateArray[i] != null) {
                a = i + 1;
                break;
            }
        }
        if (a == -1) {
            return cardPile;
        }
        int r = a % 3;
        if (r == 1) {
            Card card = layout.stateArray[a - 1];
            if (card != null) {
                cardPile.addCard(card);
            }
        } else if (r == 2) {
            Card card = layout.stateArray[a - 1];
            if (card != null) {
                cardPile.addCard(card);
            }
        } else {
            Card card = layout.stateArray[a - 1];
            if (card != null) {
                cardPile.addCard(card);
            }
            card = layout.stateArray[a - 2];
            if (card != null) {
                cardPile.addCard(card);
            }
        }
        return cardPile;
    }

    /**
     * Returns the first foundation in rowList order whose top accepts the card under canStackOn,
     * or null. The full rule applies, source check included, so a card already on the stock or a
     * foundation never finds one.
     */
    private CardPile findFoundationFor(Card card) {
        for (int i = 0; i < layout.rowList.size(); i++) {
            if (layout.rowList.get(i).size() > 0) {
                if (canStackOn(card, layout.rowList.get(i).getTop())) {
                    return layout.rowList.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Moves a run, all owned by the pile of its first card, or a single stateArray card onto
     * target. completeTurn runs before any pile changes. target.addAll must come before
     * refreshView, because start is often selectedCards itself, which refreshView empties.
     */
    private void moveCardsTo(CardPile start, CardPile target) {
        if (start == null) {
            return;
        }
        if (target == null) {
            return;
        }
        completeTurn();
        CardPile owner = findOwnerPile(start.cardAt(0));
        if (owner != null) {
            owner.removeAll(start);
        } else {
            if (containsSpecialCard(start.cardAt(0))) {
                layout.stateArray[indexOfSpecial(start.cardAt(0))] = null;
            }
        }
        target.addAll(start);
        refreshView();
        GameHub.playSlideSound();
        playMoveSound();
    }

    /**
     * Replaces the selection: refreshView clears the old one, and then the card's source decides
     * what is taken. Foundation cards are never taken. A column gives its whole movable run,
     * whichever card was tapped; the waste gives its top; an exposed stateArray card gives itself.
     * Any other card leaves the selection empty before updateAll runs.
     */
    private void pickUpCard(Card card) {
        refreshView();
        CardPile owner = findOwnerPile(card);
        if (layout.rowList.contains(owner)) {
            return;
        }
        if (owner != null && layout.columnList.contains(owner)) {
            CardPile cardPile = getMovableSequence(owner);
            selectedCards.addAll(cardPile);
        } else if (layout.cellList.equals(owner)) {
            selectedCards.addAll(owner.topCardPile());
        } else if (getWasteCards().containsCard(card)) {
            selectedCards.addCard(card);
        }
        selectedCards.updateAll();
    }

    /**
     * Deals one step per call, using hintIndex as the step counter, and returns while a card
     * animates so each step finishes first. Steps 1–40 give each of the eight columns five
     * takeCard batches in turn. Steps 41–56 fill stateArray slots 0–15 from dealNext, step 57
     * starts the waste, and step 58 sends 47 cards face down to the stock and sets restored. If
     * takeCard yields one card, that totals 40 + 16 + 1 + 47 = 104, the two 52-card deals.
     */
    private void dealNextCard() {
        if (isAnimating()) {
            return;
        }
        hintIndex++;
        if (hintIndex == 1) {
            layout.columnList.get(0).addAll(board2.takeCard());
        } else if (hintIndex == 2) {
            layout.columnList.get(0).addAll(board2.takeCard());
        } else if (hintIndex == 3) {
            layout.columnList.get(0).addAll(board2.takeCard());
        } else if (hintIndex == 4) {
            layout.columnList.get(0).addAll(board2.takeCard());
        } else if (hintIndex == 5) {
            layout.columnList.get(0).addAll(board2.takeCard());
        } else if (hintIndex == 6) {
            layout.columnList.get(1).addAll(board2.takeCard());
        } else if (hintIndex == 7) {
            layout.columnList.get(1).addAll(board2.takeCard());
        } else if (hintIndex == 8) {
            layout.columnList.get(1).addAll(board2.takeCard());
        } else if (hintIndex == 9) {
            layout.columnList.get(1).addAll(board2.takeCard());
        } else if (hintIndex == 10) {
            layout.columnList.get(1).addAll(board2.takeCard());
        } else if (hintIndex == 11) {
            layout.columnList.get(2).addAll(board2.takeCard());
        } else if (hintIndex == 12) {
            layout.columnList.get(2).addAll(board2.takeCard());
        } else if (hintIndex == 13) {
            layout.columnList.get(2).addAll(board2.takeCard());
        } else if (hintIndex == 14) {
            layout.columnList.get(2).addAll(board2.takeCard());
        } else if (hintIndex == 15) {
            layout.columnList.get(2).addAll(board2.takeCard());
        } else if (hintIndex == 16) {
            layout.columnList.get(3).addAll(board2.takeCard());
        } else if (hintIndex == 17) {
            layout.columnList.get(3).addAll(board2.takeCard());
        } else if (hintIndex == 18) {
            layout.columnList.get(3).addAll(board2.takeCard());
        } else if (hintIndex == 19) {
            layout.columnList.get(3).addAll(board2.takeCard());
        } else if (hintIndex == 20) {
            layout.columnList.get(3).addAll(board2.takeCard());
        } else if (hintIndex == 21) {
            layout.columnList.get(4).addAll(board2.takeCard());
        } else if (hintIndex == 22) {
            layout.columnList.get(4).addAll(board2.takeCard());
        } else if (hintIndex == 23) {
            layout.columnList.get(4).addAll(board2.takeCard());
        } else if (hintIndex == 24) {
            layout.columnList.get(4).addAll(board2.takeCard());
        } else if (hintIndex == 25) {
            layout.columnList.get(4).addAll(board2.takeCard());
        } else if (hintIndex == 26) {
            layout.columnList.get(5).addAll(board2.takeCard());
        } else if (hintIndex == 27) {
            layout.columnList.get(5).addAll(board2.takeCard());
        } else if (hintIndex == 28) {
            layout.columnList.get(5).addAll(board2.takeCard());
        } else if (hintIndex == 29) {
            layout.columnList.get(5).addAll(board2.takeCard());
        } else if (hintIndex == 30) {
            layout.columnList.get(5).addAll(board2.takeCard());
        } else if (hintIndex == 31) {
            layout.columnList.get(6).addAll(board2.takeCard());
        } else if (hintIndex == 32) {
            layout.columnList.get(6).addAll(board2.takeCard());
        } else if (hintIndex == 33) {
            layout.columnList.get(6).addAll(board2.takeCard());
        } else if (hintIndex == 34) {
            layout.columnList.get(6).addAll(board2.takeCard());
        } else if (hintIndex == 35) {
            layout.columnList.get(6).addAll(board2.takeCard());
        } else if (hintIndex == 36) {
            layout.columnList.get(7).addAll(board2.takeCard());
        } else if (hintIndex == 37) {
            layout.columnList.get(7).addAll(board2.takeCard());
        } else if (hintIndex == 38) {
            layout.columnList.get(7).addAll(board2.takeCard());
        } else if (hintIndex == 39) {
            layout.columnList.get(7).addAll(board2.takeCard());
        } else if (hintIndex == 40) {
            layout.columnList.get(7).addAll(board2.takeCard());
        } else if (hintIndex == 41) {
            layout.stateArray[0] = board2.dealNext();
        } else if (hintIndex == 42) {
            layout.stateArray[1] = board2.dealNext();
        } else if (hintIndex == 43) {
            layout.stateArray[2] = board2.dealNext();
        } else if (hintIndex == 44) {
            layout.stateArray[3] = board2.dealNext();
        } else if (hintIndex == 45) {
            layout.stateArray[4] = board2.dealNext();
        } else if (hintIndex == 46) {
            layout.stateArray[5] = board2.dealNext();
        } else if (hintIndex == 47) {
            layout.stateArray[6] = board2.dealNext();
        } else if (hintIndex == 48) {
            layout.stateArray[7] = board2.dealNext();
        } else if (hintIndex == 49) {
            layout.stateArray[8] = board2.dealNext();
        } else if (hintIndex == 50) {
            layout.stateArray[9] = board2.dealNext();
        } else if (hintIndex == 51) {
            layout.stateArray[10] = board2.dealNext();
        } else if (hintIndex == 52) {
            layout.stateArray[11] = board2.dealNext();
        } else if (hintIndex == 53) {
            layout.stateArray[12] = board2.dealNext();
        } else if (hintIndex == 54) {
            layout.stateArray[13] = board2.dealNext();
        } else if (hintIndex == 55) {
            layout.stateArray[14] = board2.dealNext();
        } else if (hintIndex == 56) {
            layout.stateArray[15] = board2.dealNext();
        } else if (hintIndex == 57) {
            layout.cellList.addAll(board2.takeCard());
        } else if (hintIndex == 58) {
            layout.gridCells.appendAllTurnedDown(board2.takeCards(47));
            restored = true;
        }
        playPutSound();
    }

    /**
     * Finds one hint per call by trying numbered passes after passIndex, so repeated calls step
     * through different hints. Passes 0–1 send exposed stateArray cards to a foundation, 2–9 the
     * top of column passIndex − 2, and 10 the waste top. Passes 11–12 put stateArray cards on a
     * non-empty column, 13–20 move a column's run onto another one, and 21 moves the waste top.
     * Passes 22–23, 24–31 and 32 use the card from SolitaireHelper.findSingleTopCard. The first
     * hit is shown through an animation helper, sets passEnded and stops the loop.
     */
    @Override
    public void onMoveMade() {
        if (isAnimating()) {
            return;
        }
        initPasses();
        // resume the hint search after the last checked pass
        int next = passIndex;
        // adjustPassIndex chooses the index the next pass starts from; the loop ends once that
        // index plus one reaches passLimit.
        while (next + 1 < passLimit) {
            passIndex = next + 1;
            Card card2 = null;
            Card card3 = null;
            // In getWasteCards, index 0 is the last filled stateArray slot and index 1 the slot
            // before it, present only when two cards are exposed.
            if (passIndex > -1 && passIndex < 2) {
                CardPile cardPile = getWasteCards();
                if (passIndex == 0) {
                    if (cardPile.size() > 0) card2 = cardPile.cardAt(0);
                } else {
                    if (cardPile.size() > 1) card2 = cardPile.cardAt(1);
                }
                if (card2 != null) {
                    CardPile baseCardPile = findFoundationFor(card2);
                    if (baseCardPile != null) {
                        alignCardTo(card2, baseCardPile.getTop());
                        passEnded = true;
                        break;
                    }
                }
            }
            if (passIndex > 1 && passIndex < 10) {
                // A size above 1 means the column holds a real card above its placeholder; the
                // same test keeps passes 11–21 from targeting empty columns.
                if (layout.columnList.get(passIndex - 2).size() > 1) {
                    card2 = layout.columnList.get(passIndex - 2).getTop();
                    CardPile baseCardPile = findFoundationFor(card2);
                    if (baseCardPile != null) {
                        alignCardTo(card2, baseCardPile.getTop());
                        passEnded = true;
                        break;
                    }
                }
            }
            if (passIndex > 9 && passIndex < 11) {
                if (layout.cellList.size() > 0) {
                    card2 = layout.cellList.getTop();
                    CardPile baseCardPile = findFoundationFor(card2);
                    if (baseCardPile != null) {
                        alignCardTo(card2, baseCardPile.getTop());
                        passEnded = true;
                        break;
                    }
                }
            }
            if (passIndex > 10 && passIndex < 13) {
                CardPile cardPile = getWasteCards();
                if (passIndex - 11 == 0) {
                    if (cardPile.size() > 0) card2 = cardPile.cardAt(0);
                } else {
                    if (cardPile.size() > 1) card2 = cardPile.cardAt(1);
                }
                if (card2 != null) {
                    for (int i = 0; i < layout.columnList.size(); i++) {
                        if (layout.columnList.get(i).size() > 1) {
                            if (canStackOn(card2, layout.columnList.get(i).getTop())) {
                                card3 = layout.columnList.get(i).getTop();
                                break;
                            }
                        }
                    }
                    if (card3 != null) {
                        placeBelow(card2, card3);
                        passEnded = true;
                        break;
                    }
                }
            }
            if (passIndex > 12 && passIndex < 21) {
                CardPile cardPile1 = layout.columnList.get(passIndex - 13);
                if (cardPile1.size() > 1) {
                    CardPile cardPile2 = getMovableSequence(cardPile1);
                    if (cardPile2.size() > 0) {
                        if (!CardHelper.hasRank(cardPile2.cardAt(0), Rank.RANK_K) || !cardPile1.cardAt(1).equals(cardPile2.cardAt(0))) {
                            for (int i = 0; i < layout.columnList.size(); i++) {
                                if ((passIndex - 13) != i) {
                                    if (layout.columnList.get(i).size() > 1) {
                                        if (canStackOn(cardPile2.cardAt(0), layout.columnList.get(i).getTop())) {
                                            card3 = layout.columnList.get(i).getTop();
                                            break;
                                        }
                                    }
                                }
                            }
                            if (card3 != null) {
                                stackOnPile(cardPile2, card3);
                                passEnded = true;
                                break;
                            }
                        }
                    }
                }
            }
            if (passIndex > 20 && passIndex < 22) {
                if (layout.cellList.size() > 0) {
                    card2 = layout.cellList.getTop();
                    for (int i = 0; i < layout.columnList.size(); i++) {
                        if (layout.columnList.get(i).size() > 1) {
                            if (canStackOn(card2, layout.columnList.get(i).getTop())) {
                                card3 = layout.columnList.get(i).getTop();
                                break;
                            }
                        }
                    }
                    if (card3 != null) {
                        placeBelow(card2, card3);
                        passEnded = true;
                        break;
                    }
                }
            }
            if (passIndex > 21 && passIndex < 24) {
                CardPile cardPile = getWasteCards();
                if ((passIndex - 22) == 0) {
                    if (cardPile.size() > 0) card2 = cardPile.cardAt(0);
                } else if ((passIndex - 22) == 1) {
                    if (cardPile.size() > 1) card2 = cardPile.cardAt(1);
                }
                if (card2 != null) {
                    card3 = SolitaireHelper.findSingleTopCard(layout.columnList);
                    if (card3 != null) {
                        alignCardTo(card2, card3);
                        passEnded = true;
                        break;
                    }
                }
            }
            if (passIndex > 23 && passIndex < 32) {
                CardPile cardPile1 = layout.columnList.get(passIndex - 24);
                if (cardPile1.size() > 1) {
                    CardPile cardPile2 = getMovableSequence(cardPile1);
                    if (cardPile2.size() > 0) {
                        // Unlike passes 13–20, any run starting at index 1 is skipped here,
                        // whatever its rank.
                        if (!cardPile1.cardAt(1).equals(cardPile2.cardAt(0))) {
                            card3 = SolitaireHelper.findSingleTopCard(layout.columnList);
                            if (card3 != null) {
                                fanOnPile(cardPile2, card3);
                                passEnded = true;
                                break;
                            }
                        }
                    }
                }
            }
            if (passIndex > 31 && passIndex < 33) {
                if (layout.cellList.size() > 0) {
                    card2 = layout.cellList.getTop();
                    card3 = SolitaireHelper.findSingleTopCard(layout.columnList);
                    if (card3 != null) {
                        alignCardTo(card2, card3);
                        passEnded = true;
                        break;
                    }
                }
            }
            next = adjustPassIndex(passIndex);
        }
        // With no hint found, the stock's top card is pulsed when a draw or recycle is still
        // possible, the same condition isLost checks first.
        if (!passEnded) {
            if (layout.gridCells.size() > 1 || (layout.cellList.size() > 0 && recycleCount > 0)) {
                CardHelper.pulseCard(layout.gridCells.getTop());
            }
        }
    }

    /**
     * Builds eight columns and eight foundations, each seeded with an empty placeholder by
     * addEmptySlot, and gives the stock one too. stateArray is sized for the 16 cards dealt in
     * steps 41–56. The waste gets no placeholder, which is why its emptiness is tested with size 0
     * while the other piles use size above 1.
     */
    @Override
    protected void createPiles() {
        layout = new LevelData();
        for (int i = 0; i < 8; i++) {
            layout.columnList.add(new CardPile());
            addEmptySlot(layout.columnList.get(i));
        }
        for (int i = 0; i < 8; i++) {
            layout.rowList.add(new CardPile());
            addEmptySlot(layout.rowList.get(i));
        }
        addEmptySlot(layout.gridCells);
        layout.stateArray = new Card[16];
    }

}
