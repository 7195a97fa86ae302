/*
 * Implements the rules of a solitaire game whose four foundations must be filled in the exact
 * reverse of four 13-card reference piles dealt at the start. layoutTable drives play: while
 * restored is false each call runs one step of dealInitialCards, and afterwards each call refills
 * the waste, makes at most one automatic foundation move and clears the selection. Player input
 * arrives through onCardPressed and onCardReleased, which select a card into pendingCard and then
 * move it with moveBetweenPiles or draw from the stock. canStackOn holds every placement rule and
 * is shared by those handlers, the hint search in onMoveMade and isLost. Columns, foundations and
 * the stock get an extra bottom entry from addEmptySlot, so an empty one has size 1.
 */
package app.bonus;

import app.cards.Rank;
import app.cards.Suit;

import app.core2.Card;
import app.core2.CardHelper;
import app.core2.CardPile;
import app.core2.CardSpacing;
import app.core2.LevelData;
import app.core2.SolitaireBase;
import app.core2.ActionCounter;
import app.core2.GameHub;
import app.core2.SolitaireHelper;

import ui.GameCallback;
import ui.GameListener2;

/**
 * Rules for a solitaire layout with four columns, four foundations,
 * a stock and a waste pile.
 */
public abstract class CardGameBase extends SolitaireBase implements GameListener2 {

    /**
     * Cards left after buildDeck has pulled out the ordered set; created in deal step 1, it
     * supplies 47 stock cards and then one card each to the four columns and the waste, 52 cards
     * in all.
     */
    private CardPile deck;
    /**
     * One card of each suit and rank, built by buildDeck; deal steps 2 to 5 empty it into the four
     * reference piles in rowSlots, 13 cards each.
     */
    private CardPile orderedCards;
    /**
     * Card the player has selected and dimmed, waiting for a target; null when nothing is
     * selected. selectCard is the only place that sets it and calls refreshView first, so at most
     * one card is held here.
     */
    private Card pendingCard;

    public CardGameBase(ActionCounter counter, CardSpacing spacing, GameCallback callback) {
        super(counter, spacing, callback);
        pendingCard = null;
        // deck and orderedCards stay null until the first deal step creates them.
        deck = null;
        orderedCards = null;
    }

    // Moves one exposed column or waste card onto a foundation when allowed.
    private void autoMoveToFoundation() {
        if (isAnimating()) {
            return;
        }

        if (SolitaireHelper.isAutoProcessOff()) {
            return;
        }

        CardPile sourcePile = null;
        Card topCard = null;
        CardPile targetPile = null;
        CardPile nextTarget = null;

        // A column of size 1 holds only its slot, so only columns with a real top card are tried;
        // the first column whose top has a foundation target that isBlockingMove does not hold
        // back wins, which puts columns ahead of the waste.
        firstMatch:
        for (int i = 0; i < layout.columnList.size(); i++) {
            sourcePile = layout.columnList.get(i);
            if (sourcePile.size() > 1) {
                topCard = sourcePile.getTop();
                nextTarget = findMoveTarget(topCard);
                if (isBlockingMove(topCard, nextTarget)) {
                    nextTarget = null;
                }
                if (nextTarget != null) {
                    targetPile = nextTarget;
                    break firstMatch;
                }
            }
        }

        // The waste gets no slot in createPiles, so size > 0 means it has a real top card; it is
        // tried only when no column move was found.
        if (targetPile == null && layout.cellList.size() > 0) {
            sourcePile = layout.cellList;
            topCard = sourcePile.getTop();
            nextTarget = findMoveTarget(topCard);
            if (isBlockingMove(topCard, nextTarget)) {
                nextTarget = null;
            }
            targetPile = nextTarget;
        }

        // Only one card moves per call, and later layoutTable calls pick up any further moves. The
        // card is added to the target before it is removed from the source, and refreshView then
        // drops any pending selection.
        if (targetPile != null && topCard != null) {
			finishMove();
			targetPile.addCard(topCard);
			sourcePile.removeCard(topCard);
			refreshView();
			CardHelper.undimCard(topCard);
            GameHub.playSlideSound();
            playMoveSound();
        }
    }

    /**
     * Turns the top stock card face up onto the waste when the waste is empty and the stock holds
     * more than its slot. layoutTable calls it on every pass after the deal, so the waste is
     * refilled from the stock whenever it runs out.
     */
    private void recycleStock() {
        if (isAnimating()) {
            return;
        }

        if (layout.gridCells.size() > 1 && layout.cellList.size() == 0) {
            layout.cellList.addFaceUp(layout.gridCells.removeLast());
            GameHub.playSlideSound();
            playMoveSound();
        }
    }

    /**
     * Decides whether movingCard may be placed on targetCard, finding both piles with
     * findOwnerPile. A null card, a moving slot card, or a card in no pile gives false. Only
     * column and waste cards may move, and only onto a foundation or a column.
     */
    private boolean canStackOn(Card movingCard, Card targetCard) {
        boolean allowed = false;
        if (movingCard != null && targetCard != null) {
            if (movingCard.isEmpty()) {
                return false;
            }

            CardPile targetOwner = findOwnerPile(targetCard);
            CardPile sourceOwner = findOwnerPile(movingCard);
			if (targetOwner != null && sourceOwner != null) {
                if (layout.rowList.contains(targetOwner)) {
                    if (!layout.columnList.contains(sourceOwner) && !layout.cellList.equals(sourceOwner)) {
                        return false;
                    }

                    // A foundation takes the card that comes next in its reference pile.
                    int rowIndex = layout.rowList.indexOf(targetOwner);
                    int cardIndex = targetOwner.indexOfCard(targetCard);
                    // Foundation index 0 is its slot, so a top card at index k calls for reference
                    // card 12 - k. The slot needs reference index 12, the King dealt last. A
                    // foundation holding its slot plus three cards (top index 3) needs reference
                    // index 9, the 10. Index 13 means all 13 cards are played. A reference pile
                    // still being dealt, with fewer than 13 cards, accepts nothing.
                    if (layout.rowSlots.get(rowIndex).size() == 13 && cardIndex != 13) {
                        Card lastCard = layout.rowSlots.get(rowIndex).cardAt(12 - cardIndex);
                        allowed = CardHelper.hasSameRank(lastCard, movingCard) && CardHelper.hasSameSuit(lastCard, movingCard);
                    }
                } else if (layout.columnList.contains(targetOwner)) {
                    if (!layout.columnList.contains(sourceOwner) && !layout.cellList.equals(sourceOwner)) {
                        return false;
                    }

                    // An empty column, where the target is its slot, accepts any card. Otherwise
                    // the moving card must be one rank above the target, for example value 8 onto
                    // 7, and isValidPair must return false for the pair.
                    if (targetCard.isEmpty()) {
                        allowed = true;
                    } else if (!isValidPair(movingCard, targetCard) && movingCard.getRankValue() == targetCard.getRankValue() + 1) {
                        allowed = true;
                    }
                }
            }
        }

        return allowed;
    }

	/**
	 * Returns true to hold a card back from the automatic move while another foundation is empty or
	 * two ranks above it. A King is never held back.
	 */
	private boolean isBlockingMove(Card movingCard, CardPile targetPile) {
		if (CardHelper.hasRank(movingCard, Rank.RANK_K)) {
			return false;
		}

		// Foundations build downward, so the loop skips the target foundation and compares with
		// each other one. A moving card of value 5 is held while any other top has value 7 or more
		// (5 < 7 - 1), but not when it is 6 (5 < 5 fails). An unstarted foundation, whose top is
		// its slot, also holds the card back. Null tops are skipped.
		for (int i = 0; i < layout.rowList.size(); i++) {
			if (!layout.rowList.get(i).equals(targetPile) && layout.rowList.get(i).getTop() != null) {
				if (layout.rowList.get(i).getTop().isEmpty() || movingCard.getRankValue() < layout.rowList.get(i).getTop().getRankValue() - 1) {
					return true;
				}
			}
		}

		return false;
	}

    /**
     * Pulls one card of every suit and rank out of source into a new pile, Ace to King with the
     * four suits in turn, so source loses those 52 cards. Later use takes from this pile by rank
     * only, through removeRandomMatching.
     */
    private CardPile buildDeck(CardPile source) {
        CardPile ordered = new CardPile();
        Suit suit1 = Suit.SUIT_1;
        Suit suit2 = Suit.SUIT_2;
        Suit suit3 = Suit.SUIT_3;
        Suit suit4 = Suit.SUIT_4;
        ordered.addCard(source.removeFirstWithSuitAndFace(suit1, Rank.RANK_A));
        ordered.addCard(source.removeFirstWithSuitAndFace(suit2, Rank.RANK_A));
        ordered.addCard(source.removeFirstWithSuitAndFace(suit3, Rank.RANK_A));
        ordered.addCard(source.removeFirstWithSuitAndFace(suit4, Rank.RANK_A));
        ordered.addCard(source.removeFirstWithSuitAndFace(suit1, Rank.RANK_2));
        ordered.addCard(source.removeFirstWithSuitAndFace(suit2, Rank.RANK_2));
        ordered.addCard(source.removeFirstWithSuitAndFace(suit3, Rank.RANK_2));
        ordered.addCard(source.removeFirstWithSuitAndFace(suit4, Rank.RANK_2));
        ordered.addCard(source.removeFirstWithSuitAndFace(suit1, Rank.RANK_3));
        ordered.addCard(source.removeFirstWithSuitAndFace(suit2, Rank.RANK_3));
        ordered.addCard(source.removeFirstWithSuitAndFace(suit3, Rank.RANK_3));
        ordered.addCard(source.removeFirstWithSuitAndFace(suit4, Rank.RANK_3));
        ordered.addCard(source.removeFirstWithSuitAndFace(suit1, Rank.RANK_4));
        ordered.addCard(source.removeFirstWithSuitAndFace(suit2, Rank.RANK_4));
        ordered.addCard(source.removeFirstWithSuitAndFace(suit3, Rank.RANK_4));
        ordered.addCard(source.removeFirstWithSuitAndFace(suit4, Rank.RANK_4));
        ordered.addCard(source.removeFirstWithSuitAndFace(suit1, Rank.RANK_5));
        ordered.addCard(source.removeFirstWithSuitAndFace(suit2, Rank.RANK_5));
        ordered.addCard(source.removeFirstWithSuitAndFace(suit3, Rank.RANK_5));
        ordered.addCard(source.removeFirstWithSuitAndFace(suit4, Rank.RANK_5));
        ordered.addCard(source.removeFirstWithSuitAndFace(suit1, Rank.RANK_6));
        ordered.addCard(source.removeFirstWithSuitAndFace(suit2, Rank.RANK_6));
        ordered.addCard(source.removeFirstWithSuitAndFace(suit3, Rank.RANK_6));
        ordered.addCard(source.removeFirstWithSuitAndFace(suit4, Rank.RANK_6));
        ordered.addCard(source.removeFirstWithSuitAndFace(suit1, Rank.RANK_7));
        ordered.addCard(source.removeFirstWithSuitAndFace(suit2, Rank.RANK_7));
        ordered.addCard(source.removeFirstWithSuitAndFace(suit3, Rank.RANK_7));
        ordered.addCard(source.removeFirstWithSuitAndFace(suit4, Rank.RANK_7));
        ordered.addCard(source.removeFirstWithSuitAndFace(suit1, Rank.RANK_8));
        ordered.addCard(source.removeFirstWithSuitAndFace(suit2, Rank.RANK_8));
        ordered.addCard(source.removeFirstWithSuitAndFace(suit3, Rank.RANK_8));
        ordered.addCard(source.removeFirstWithSuitAndFace(suit4, Rank.RANK_8));
        ordered.addCard(source.removeFirstWithSuitAndFace(suit1, Rank.RANK_9));
        ordered.addCard(source.removeFirstWithSuitAndFace(suit2, Rank.RANK_9));
        ordered.addCard(source.removeFirstWithSuitAndFace(suit3, Rank.RANK_9));
        ordered.addCard(source.removeFirstWithSuitAndFace(suit4, Rank.RANK_9));
        ordered.addCard(source.removeFirstWithSuitAndFace(suit1, Rank.RANK_10));
        ordered.addCard(source.removeFirstWithSuitAndFace(suit2, Rank.RANK_10));
        ordered.addCard(source.removeFirstWithSuitAndFace(suit3, Rank.RANK_10));
        ordered.addCard(source.removeFirstWithSuitAndFace(suit4, Rank.RANK_10));
        ordered.addCard(source.removeFirstWithSuitAndFace(suit1, Rank.RANK_J));
        ordered.addCard(source.removeFirstWithSuitAndFace(suit2, Rank.RANK_J));
        ordered.addCard(source.removeFirstWithSuitAndFace(suit3, Rank.RANK_J));
        ordered.addCard(source.removeFirstWithSuitAndFace(suit4, Rank.RANK_J));
        ordered.addCard(source.removeFirstWithSuitAndFace(suit1, Rank.RANK_Q));
        ordered.addCard(source.removeFirstWithSuitAndFace(suit2, Rank.RANK_Q));
        ordered.addCard(source.removeFirstWithSuitAndFace(suit3, Rank.RANK_Q));
        ordered.addCard(source.removeFirstWithSuitAndFace(suit4, Rank.RANK_Q));
        ordered.addCard(source.removeFirstWithSuitAndFace(suit1, Rank.RANK_K));
        ordered.addCard(source.removeFirstWithSuitAndFace(suit2, Rank.RANK_K));
        ordered.addCard(source.removeFirstWithSuitAndFace(suit3, Rank.RANK_K));
        ordered.addCard(source.removeFirstWithSuitAndFace(suit4, Rank.RANK_K));
        return ordered;
    }

    /**
     * Returns the first foundation, in rowList order, whose top accepts card, or null when none
     * does.
     */
    private CardPile findMoveTarget(Card card) {
        for (int i = 0; i < layout.rowList.size(); i++) {
            if (canStackOn(card, layout.rowList.get(i).getTop())) {
                return layout.rowList.get(i);
            }
        }
        return null;
    }

    /**
     * Moves movingCard onto the pile holding targetCard without rechecking the rules; its callers
     * test findMoveTarget or canStackOn first. completeTurn and refreshView run before the cards
     * move, so the selection is already cleared.
     */
    private void moveBetweenPiles(Card movingCard, Card targetCard) {
        if (movingCard != null && targetCard != null) {
            CardPile sourceOwner = findOwnerPile(movingCard);
            CardPile targetOwner = findOwnerPile(targetCard);
            if (sourceOwner != null && targetOwner != null) {
				completeTurn();
				refreshView();

                sourceOwner.removeCard(movingCard);
                targetOwner.addCard(movingCard);
                GameHub.playSlideSound();
                playMoveSound();
            }
        }
    }

    /**
     * Handles a release on the stock. It draws the top card face up onto the waste. When only the
     * slot is left, it puts the waste back into the stock face down and uses one recycle.
     */
    private void drawFromStock() {
		completeTurn();
        refreshView();
        Card topStock = layout.gridCells.getTop();
        if (topStock != null && !topStock.isEmpty()) {
            layout.cellList.addFaceUp(layout.gridCells.removeLast());
            GameHub.playSlideSound();
        } else {
            // With no recycles left the stock stays empty. completeTurn and refreshView have
            // already run by this point.
            if (recycleCount == 0) {
                return;
            }

            // Walking the waste from top to bottom leaves its bottom card on top of the stock. The
            // next round therefore draws the cards in the same order as before.
            for(int i = layout.cellList.size() - 1; i > -1; --i) {
                layout.gridCells.addCard(layout.cellList.cardAt(i));
            }

            layout.cellList.clear();
            layout.gridCells.turnDownAll();
            GameHub.playSlideSound();
            // setupPiles starts recycleCount at 2, allowing two redeals of the waste.
            --recycleCount;
        }

        updateSideBar();
        playMoveSound();
    }

    /**
     * Makes card the pending selection and dims it, after refreshView clears the old one. Slot
     * cards, cards in no pile, cards under a top, and cards on a foundation or reference pile are
     * ignored, which leaves nothing selected.
     */
    private void selectCard(Card card) {
        refreshView();
        if (card.isEmpty()) {
            return;
        }

        CardPile ownerPile = findOwnerPile(card);
        if (ownerPile == null) {
            return;
        }

        if (!card.equals(ownerPile.getTop())) {
            return;
        }

        if (!layout.rowList.contains(ownerPile) && !layout.rowSlots.contains(ownerPile)) {
            pendingCard = card;
            CardHelper.dimCard(pendingCard);
        }
    }

    /**
     * Runs one deal step per call, counting steps in hintIndex. Step 1 builds deck and
     * orderedCards and stocks 47 cards face down. Steps 2 to 5 fill reference piles 0 to 3. Steps
     * 6 to 9 give each column one card, and step 10 gives the waste one card and sets restored,
     * after which layoutTable stops calling this.
     */
    private void dealInitialCards() {
        if (isAnimating()) {
            return;
        }

        ++hintIndex;
        if (hintIndex == 1) {
			deck = new CardPile(board2);
			orderedCards = buildDeck(deck);
			layout.gridCells.appendAllTurnedDown(deck.takeCards(47));
        } else if (hintIndex == 2) {
            // Each reference pile takes one card of each rank from Ace to King, so it ends with
            // its King at index 12. Four piles take four cards of each rank, which is every card
            // of that rank that buildDeck placed in orderedCards.
            layout.rowSlots.get(0).addCard(orderedCards.removeRandomMatching(Rank.RANK_A));
            layout.rowSlots.get(0).addCard(orderedCards.removeRandomMatching(Rank.RANK_2));
            layout.rowSlots.get(0).addCard(orderedCards.removeRandomMatching(Rank.RANK_3));
            layout.rowSlots.get(0).addCard(orderedCards.removeRandomMatching(Rank.RANK_4));
            layout.rowSlots.get(0).addCard(orderedCards.removeRandomMatching(Rank.RANK_5));
            layout.rowSlots.get(0).addCard(orderedCards.removeRandomMatching(Rank.RANK_6));
            layout.rowSlots.get(0).addCard(orderedCards.removeRandomMatching(Rank.RANK_7));
            layout.rowSlots.get(0).addCard(orderedCards.removeRandomMatching(Rank.RANK_8));
            layout.rowSlots.get(0).addCard(orderedCards.removeRandomMatching(Rank.RANK_9));
            layout.rowSlots.get(0).addCard(orderedCards.removeRandomMatching(Rank.RANK_10));
            layout.rowSlots.get(0).addCard(orderedCards.removeRandomMatching(Rank.RANK_J));
            layout.rowSlots.get(0).addCard(orderedCards.removeRandomMatching(Rank.RANK_Q));
            layout.rowSlots.get(0).addCard(orderedCards.removeRandomMatching(Rank.RANK_K));
        } else if (hintIndex == 3) {
            layout.rowSlots.get(1).addCard(orderedCards.removeRandomMatching(Rank.RANK_A));
            layout.rowSlots.get(1).addCard(orderedCards.removeRandomMatching(Rank.RANK_2));
            layout.rowSlots.get(1).addCard(orderedCards.removeRandomMatching(Rank.RANK_3));
            layout.rowSlots.get(1).addCard(orderedCards.removeRandomMatching(Rank.RANK_4));
            layout.rowSlots.get(1).addCard(orderedCards.removeRandomMatching(Rank.RANK_5));
            layout.rowSlots.get(1).addCard(orderedCards.removeRandomMatching(Rank.RANK_6));
            layout.rowSlots.get(1).addCard(orderedCards.removeRandomMatching(Rank.RANK_7));
            layout.rowSlots.get(1).addCard(orderedCards.removeRandomMatching(Rank.RANK_8));
            layout.rowSlots.get(1).addCard(orderedCards.removeRandomMatching(Rank.RANK_9));
            layout.rowSlots.get(1).addCard(orderedCards.removeRandomMatching(Rank.RANK_10));
            layout.rowSlots.get(1).addCard(orderedCards.removeRandomMatching(Rank.RANK_J));
            layout.rowSlots.get(1).addCard(orderedCards.removeRandomMatching(Rank.RANK_Q));
            layout.rowSlots.get(1).addCard(orderedCards.removeRandomMatching(Rank.RANK_K));
        } else if (hintIndex == 4) {
            layout.rowSlots.get(2).addCard(orderedCards.removeRandomMatching(Rank.RANK_A));
            layout.rowSlots.get(2).addCard(orderedCards.removeRandomMatching(Rank.RANK_2));
            layout.rowSlots.get(2).addCard(orderedCards.removeRandomMatching(Rank.RANK_3));
            layout.rowSlots.get(2).addCard(orderedCards.removeRandomMatching(Rank.RANK_4));
            layout.rowSlots.get(2).addCard(orderedCards.removeRandomMatching(Rank.RANK_5));
            layout.rowSlots.get(2).addCard(orderedCards.removeRandomMatching(Rank.RANK_6));
            layout.rowSlots.get(2).addCard(orderedCards.removeRandomMatching(Rank.RANK_7));
            layout.rowSlots.get(2).addCard(orderedCards.removeRandomMatching(Rank.RANK_8));
            layout.rowSlots.get(2).addCard(orderedCards.removeRandomMatching(Rank.RANK_9));
            layout.rowSlots.get(2).addCard(orderedCards.removeRandomMatching(Rank.RANK_10));
            layout.rowSlots.get(2).addCard(orderedCards.removeRandomMatching(Rank.RANK_J));
            layout.rowSlots.get(2).addCard(orderedCards.removeRandomMatching(Rank.RANK_Q));
            layout.rowSlots.get(2).addCard(orderedCards.removeRandomMatching(Rank.RANK_K));
        } else if (hintIndex == 5) {
            layout.rowSlots.get(3).addCard(orderedCards.removeRandomMatching(Rank.RANK_A));
            layout.rowSlots.get(3).addCard(orderedCards.removeRandomMatching(Rank.RANK_2));
            layout.rowSlots.get(3).addCard(orderedCards.removeRandomMatching(Rank.RANK_3));
            layout.rowSlots.get(3).addCard(orderedCards.removeRandomMatching(Rank.RANK_4));
            layout.rowSlots.get(3).addCard(orderedCards.removeRandomMatching(Rank.RANK_5));
            layout.rowSlots.get(3).addCard(orderedCards.removeRandomMatching(Rank.RANK_6));
            layout.rowSlots.get(3).addCard(orderedCards.removeRandomMatching(Rank.RANK_7));
            layout.rowSlots.get(3).addCard(orderedCards.removeRandomMatching(Rank.RANK_8));
            layout.rowSlots.get(3).addCard(orderedCards.removeRandomMatching(Rank.RANK_9));
            layout.rowSlots.get(3).addCard(orderedCards.removeRandomMatching(Rank.RANK_10));
            layout.rowSlots.get(3).addCard(orderedCards.removeRandomMatching(Rank.RANK_J));
            layout.rowSlots.get(3).addCard(orderedCards.removeRandomMatching(Rank.RANK_Q));
            layout.rowSlots.get(3).addCard(orderedCards.removeRandomMatching(Rank.RANK_K));
        } else if (hintIndex == 6) {
			layout.columnList.get(0).addAll(deck.takeCard());
        } else if (hintIndex == 7) {
			layout.columnList.get(1).addAll(deck.takeCard());
        } else if (hintIndex == 8) {
			layout.columnList.get(2).addAll(deck.takeCard());
        } else if (hintIndex == 9) {
			layout.columnList.get(3).addAll(deck.takeCard());
        } else if (hintIndex == 10) {
			layout.cellList.addAll(deck.takeCard());
			restored = true;
        }

        playPutSound();
    }

    /**
     * Finds one hint by trying numbered candidate moves, stopping at the first that works; it
     * marks that move with alignCardTo and sets passEnded. Indices 0 to 3 try column tops to a
     * foundation, and 4 the waste to a foundation. Indices 5 to 20 try column moves that lift a
     * top off a card it is not in order on, and 21 to 24 the waste onto a column. Indices 25 to 29
     * try column tops and the waste onto the card from findSingleTopCard. Indices 30 to 45 try
     * column moves of tops that already sit in order.
     */
    @Override
    public void onMoveMade() {
        if (isAnimating()) {
            return;
        }

        Card leadCard = null;
        Card sourceCard = null;
        Card targetCard = null;
        CardPile sourcePile = null;
        CardPile targetPile = null;
        initPasses();

        // Starting one past passIndex, and storing each tried index back into it, lets a later
        // search begin after the last hint unless initPasses resets it.
        int i = passIndex + 1;
        while(i < passLimit) {
            passIndex = i;
            if (i > -1 && i < 4 && layout.columnList.get(i).size() > 1) {
                sourceCard = layout.columnList.get(i).getTop();
                targetPile = findMoveTarget(sourceCard);
                if (targetPile != null) {
                    alignCardTo(sourceCard, targetPile.getTop());
                    passEnded = true;
                    break;
                }
            }

            if (i > 3 && i < 5 && layout.cellList.size() > 0) {
                sourceCard = layout.cellList.getTop();
                targetPile = findMoveTarget(sourceCard);
                if (targetPile != null) {
                    alignCardTo(sourceCard, targetPile.getTop());
                    passEnded = true;
                    break;
                }
            }

            if (i > 4 && i < 21) {
                // Java binds - before >> and &, so the source column is (i - 5) >> 2 and the
                // target is (i - 5) & 3. For example, i = 11 gives 6 >> 2 = 1 and 6 & 3 = 2, so
                // column 1 onto column 2. Pairs with the same column are skipped.
                sourcePile = layout.columnList.get(i - 5 >> 2);
                targetPile = layout.columnList.get(i - 5 & 3);
                if (!sourcePile.equals(targetPile) && sourcePile.size() > 1 && targetPile.size() > 1) {
                    sourceCard = sourcePile.getTop();
                    leadCard = targetPile.getTop();
                    targetCard = sourcePile.cardAt(sourcePile.size() - 2);
                    if (targetCard != null && canStackOn(sourceCard, leadCard)) {
                        // The card under the source top is checked against the column rule in
                        // canStackOn. The move is offered only when the top is not already in
                        // order on that card, or lies directly on the slot.
                        if (targetCard.isEmpty() || isValidPair(sourceCard, targetCard) || sourceCard.getRankValue() != targetCard.getRankValue() + 1) {
                            alignCardTo(sourceCard, leadCard);
                            passEnded = true;
                            break;
                        }
                    }
                }
            }

            if (i > 20 && i < 25) {
                if (layout.cellList.size() > 0) {
                    if (layout.columnList.get(i - 21).size() > 1) {
                        sourceCard = layout.cellList.getTop();
                        leadCard = layout.columnList.get(i - 21).getTop();
                        if (canStackOn(sourceCard, leadCard)) {
                            alignCardTo(sourceCard, leadCard);
                            passEnded = true;
                            break;
                        }
                    }
                }
            }

            if (i > 24 && i < 29) {
                // size > 2 means the column has at least two real cards, so a column's only card
                // is not offered here.
                if (layout.columnList.get(i - 25).size() > 2) {
                    sourceCard = layout.columnList.get(i - 25).getTop();
                    leadCard = SolitaireHelper.findSingleTopCard(layout.columnList);
                    if (leadCard != null) {
                        alignCardTo(sourceCard, leadCard);
                        passEnded = true;
                        break;
                    }
                }
            }

            if (i > 28 && i < 30 && layout.cellList.size() > 0) {
                sourceCard = layout.cellList.getTop();
                leadCard = SolitaireHelper.findSingleTopCard(layout.columnList);
                if (leadCard != null) {
                    alignCardTo(sourceCard, leadCard);
                    passEnded = true;
                    break;
                }
            }

            if (i > 29 && i < 46) {
                sourcePile = layout.columnList.get(i - 30 >> 2);
                targetPile = layout.columnList.get(i - 30 & 3);
                if (!sourcePile.equals(targetPile) && sourcePile.size() > 1 && targetPile.size() > 1) {
                    sourceCard = sourcePile.getTop();
                    leadCard = targetPile.getTop();
                    targetCard = sourcePile.cardAt(sourcePile.size() - 2);
                    if (canStackOn(sourceCard, leadCard)) {
                        // This is the opposite test to the 5 to 20 range: only tops that already
                        // sit in order, or on the slot, are offered, and only after every other
                        // kind of move has been tried.
                        if (targetCard.isEmpty() || !isValidPair(sourceCard, targetCard) && sourceCard.getRankValue() == targetCard.getRankValue() + 1) {
                            alignCardTo(sourceCard, leadCard);
                            passEnded = true;
                            break;
                        }
                    }
                }
            }

            // The next index tried is one past what adjustPassIndex returns for i.
            i = adjustPassIndex(i) + 1;
        }

        // When no hint is found, the stock's top is pulsed if drawing can still change something:
        // real stock cards remain, or the waste can be recycled.
        if (!passEnded && (layout.gridCells.size() > 1 || layout.cellList.size() > 0 && recycleCount > 0)) {
            CardHelper.pulseCard(layout.gridCells.getTop());
        }

    }

    @Override
    protected void setupPiles() {
        dealCards(52);
        dealCards(52);
        // recycleCount = 2 lets drawFromStock turn the waste back into the stock twice.
        recycleCount = 2;
    }

    /**
     * Columns, foundations and the stock each get a slot from addEmptySlot, while the reference
     * piles and the waste do not. This is why a column counts as empty at size 1 and the waste at
     * size 0.
     */
    @Override
    protected void createPiles() {
        layout = new LevelData();

        int i;
        for(i = 0; i < 4; ++i) {
            layout.columnList.add(new CardPile());
            addEmptySlot(layout.columnList.get(i));
        }

        for(i = 0; i < 4; ++i) {
            layout.rowList.add(new CardPile());
            addEmptySlot(layout.rowList.get(i));
        }

        for(i = 0; i < 4; ++i) {
            layout.rowSlots.add(new CardPile());
        }

        addEmptySlot(layout.gridCells);
    }

    @Override
    public int getPassCount() {
        // onMoveMade numbers its candidate moves 0 to 45, which is 46 entries.
        return 46;
    }

    @Override
    public boolean isLost() {
        Card currentCard = null;

        // Reports a loss only when the stock is spent, no recycle is left for a non-empty waste,
        // and no card can move to a foundation or another column.
        if (layout.gridCells.size() > 1) {
            return false;
        }

        if (layout.cellList.size() > 0 && recycleCount > 0) {
            return false;
        }

        for(int i = 0; i < layout.columnList.size(); ++i) {
            if (layout.columnList.get(i).size() > 1) {
                currentCard = layout.columnList.get(i).getTop();
                if (findMoveTarget(currentCard) != null) {
                    return false;
                }

                for(int j = 0; j < layout.columnList.size(); ++j) {
                    if (i != j) {
                        // An empty column counts as a move only for a column with at least two
                        // real cards, since moving a lone card to an empty column changes nothing.
                        if (layout.columnList.get(j).size() == 1) {
                            if (layout.columnList.get(i).size() > 2) {
                                return false;
                            }
                        } else if (canStackOn(currentCard, layout.columnList.get(j).getTop())) {
                            return false;
                        }
                    }
                }
            }
        }

        if (layout.cellList.size() > 0) {
            currentCard = layout.cellList.getTop();
            if (findMoveTarget(currentCard) != null) {
                return false;
            }

            for(int i = 0; i < layout.columnList.size(); ++i) {
                // The waste top can always go to an empty column.
                if (layout.columnList.get(i).size() == 1) {
                    return false;
                }

                if (canStackOn(currentCard, layout.columnList.get(i).getTop())) {
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    public boolean canRestart() {
        int totalCards = SolitaireHelper.countCards(layout.rowList);
        return totalCards > 30;
    }

    @Override
    public boolean isWon() {
        // Size 14 is the slot plus all 13 cards of the foundation's reference pile, and any
        // animation must have finished first.
        return !isAnimating() && SolitaireHelper.allPilesHaveSize(layout.rowList, 14);
    }

    @Override
    public void layoutTable() {
        // Before the deal ends, each call runs one deal step. Afterwards the order is side bar,
        // end and restart checks, refilling the waste, one automatic foundation move, then
        // refreshView, which drops any pending selection.
        if (!restored) {
            dealInitialCards();
        } else {
            updateSideBar();
            checkGameEnd();
            checkAutoRestart();
            recycleStock();
            autoMoveToFoundation();
            refreshView();
        }
    }

    @Override
    public void onCardPressed(Card card) {
        // Sends a pressed card straight to a foundation that accepts it, otherwise selects it.
        // Cards under a column's top, stock cards and foundation cards are not moved. Nothing
        // happens while animating or when isDoubleClickOff returns true.
        if (isAnimating()) {
            return;
        }

        if (SolitaireHelper.isDoubleClickOff()) {
            return;
        }

        CardPile ownerPile = findOwnerPile(card);
        if (ownerPile == null) {
            return;
        }

        if (layout.columnList.contains(ownerPile) && !card.equals(ownerPile.getTop())) {
            return;
        }

        if (layout.gridCells.equals(ownerPile)) {
            return;
        }

        CardPile targetPile = findMoveTarget(card);
        if (targetPile != null) {
            moveBetweenPiles(card, targetPile.getTop());
        } else if (!layout.rowList.contains(ownerPile)) {
            selectCard(card);
        }
    }

    @Override
    public void onCardReleased(Card card) {
        // A stock card draws. A top card that accepts pendingCard receives it. Any other card
        // becomes the new selection, so a first click selects and a second click on a legal target
        // moves. canStackOn returns false while pendingCard is null.
        if (isAnimating()) {
            return;
        }

        CardPile ownerPile = findOwnerPile(card);
        if (ownerPile == null) {
            return;
        }

        if (layout.gridCells.equals(ownerPile)) {
            drawFromStock();
        } else if (card.equals(ownerPile.getTop()) && canStackOn(pendingCard, card)) {
            moveBetweenPiles(pendingCard, card);
        } else {
            selectCard(card);
        }
    }

    @Override
    public void refreshView() {
        // Undims and forgets the selection. moveBetweenPiles, drawFromStock, selectCard, the
        // automatic move and layoutTable all call it, so a moved or abandoned card does not stay
        // selected.
        if (pendingCard != null) {
			CardHelper.undimCard(pendingCard);
            pendingCard = null;
        }
    }

}
