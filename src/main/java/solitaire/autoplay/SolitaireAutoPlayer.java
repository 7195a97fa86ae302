package solitaire.autoplay;

import app.cards.Rank;
import app.cards.Suit;

import app.core2.ActionCounter;
import app.core2.DebugFlags;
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

import java.util.Date;

/**
 * Every column, foundation and the joker pile starts with an empty slot card from createPiles.
 * Because of that, "has a real card" tests read size() > 1, and size() == 1 means only the slot
 * remains.
 */
public abstract class SolitaireAutoPlayer extends SolitaireBase implements GameListener2 {

    /**
     * This holds the cards picked up by the player, in pile order. cardAt(0) is the first card of
     * the run and getTop() the last. refreshView empties it.
     */
    private final CardPile selectedCards = new CardPile();

    public SolitaireAutoPlayer(ActionCounter actionCounter, CardSpacing cardSpacing, GameCallback callback) {
        super(actionCounter, cardSpacing, callback);
    }

    // Moves the top card of a tableau column, or else of the waste pile, to a foundation if possible
    private void tryMoveRun() {

        if (isAnimating()) return;

        if (!SolitaireHelper.isAutoProcessOff()) {
            CardPile destinationPile = null;
            CardPile originPile = null;
            CardPile foundPile = null;
            Card topCard = null;
            boolean found = false;
            for (int i = 0; i < layout.columnList.size(); i++) {
                originPile = layout.columnList.get(i);
                // Columns holding only their base slot are skipped.
                if (originPile.size() > 1) {
                    topCard = originPile.getTop();
                    foundPile = findAcceptingPile(topCard);
                    if (hasLowerBlocker(topCard, foundPile)) {
                        foundPile = null;
                    }
                    if (foundPile != null) {
                        found = true;
                        break;
                    }
                }
            }

            // If no column card can go up, try the top of the cellList waste pile
            if (!found && layout.cellList.size() > 0) {
                // originPile keeps pointing at the last column only when foundPile is null, so no
                // move ever uses that value.
                originPile = layout.cellList;
                topCard = originPile.getTop();
                foundPile = findAcceptingPile(topCard);
                if (hasLowerBlocker(topCard, foundPile)) {
                    foundPile = null;
                }
            }
            if (foundPile != null) {
                destinationPile = foundPile;
            }

            if (destinationPile != null && topCard != null) {
                // finishMove runs before the piles change.
                finishMove();
                destinationPile.addCard(topCard);
                originPile.removeCard(topCard);
                refreshView();
                CardHelper.undimCard(topCard);
                GameHub.playSlideSound();
                playMoveSound();
            }
        }
    }

    // When only jokers are left outside the foundations, moves one of them to the joker pile (markList)
    private void tryFoundationMove() {
        if (isAnimating()) return;

        // Look for any non-joker card still in play
        boolean found = false;
        Card top = null;

        if (layout.cellList.size() > 0) {
            for (int i = 0; i < layout.cellList.size(); i++) {
                if (!CardHelper.hasRank(layout.cellList.cardAt(i), Rank.RANK_JOKER)) {
                    found = true;
                    break;
                }
            }
        }

        // Empty cards, such as base slots, do not count as cards in play.
        if (!found) {
            for (int i = 0; i < layout.columnList.size(); i++) {
                for (int j = 0; j < layout.columnList.get(i).size(); j++) {
                    Card temporaryCard = layout.columnList.get(i).cardAt(j);
                    if (temporaryCard != null && !temporaryCard.isEmpty() && !CardHelper.hasRank(temporaryCard, Rank.RANK_JOKER)) {
                        found = true;
                        break;
                    }
                }
                if (found) break;
            }
        }

        // Only jokers remain, so take one from the waste pile or a column
        if (!found) {
            // The waste top is taken first; a column is used only when it holds a real card.
            if (layout.cellList.size() > 0) top = layout.cellList.getTop();
            if (top == null) {
                for (int i = 0; i < layout.columnList.size(); i++) {
                    if (layout.columnList.get(i).size() > 1) {
                        top = layout.columnList.get(i).getTop();
                        break;
                    }
                }
            }

            if (top != null) {
                finishMove();

                // Move the joker to the joker pile
                layout.markList.addCard(top);

                // Remove card from its original pile
                CardPile movingCard = findOwnerPile(top);
                if (movingCard != null) {
                    movingCard.removeCard(top);
                    refreshView();
                    CardHelper.undimCard(top);
                    GameHub.playSlideSound();
                    playMoveSound();
                }
            }
        }
    }

    // Replenishes the cellList wastePile if empty and gridCells talonPile has remaining cards
    // Automatically draws a card from gridCells and adds it to cellList
    private void recycleStock() {
        if (isAnimating()) return;

        // Draw a card from gridCells only if both piles meet the criteria
        if (layout.gridCells.size() > 0 && layout.cellList.size() == 0) {
            layout.cellList.addFaceUp(layout.gridCells.removeLast());
            GameHub.playSlideSound();
            playMoveSound();
        }
    }

    // This method checks whether a given card and its underlying stack form a valid movable sequence
    // Validates each pair in the sequence to ensure they form a valid descending alternating color sequence
    private boolean isMovableRun(Card leader) {
        // Selected, animating or empty cards never start a movable run.
        if (leader == null || leader.isAnimating() || leader.isEmpty() || leader.isFaceDown()) return false;
        CardPile cluster = cardsFrom(leader);
        for (int i = 0; i < cluster.size() - 1; i++) {
            Card a = cluster.cardAt(i);
            Card b = cluster.cardAt(i + 1);
            // If either card is Joker, we allow it by default
            if (CardHelper.hasRank(a, Rank.RANK_JOKER) || CardHelper.hasRank(b, Rank.RANK_JOKER)) continue;

            if (isValidPair(a, b)) return false; // invalid sequence
        }
        return isValidSequence(cluster);
    }

    // Checks if a moving card/stack can be placed on a target card according to solitaire rules
    private boolean canStackOn(Card movingCard, Card targetCard) {
        if (movingCard == null || targetCard == null) return false;
        if (movingCard.isEmpty()) return false;
        // Determine the piles for both target and moving card, and ensure they are valid
        CardPile targetPile = findOwnerPile(targetCard);
        CardPile movingPile = findOwnerPile(movingCard);
        if (movingPile == null || targetPile == null) return false;
        if (movingPile.equals(targetPile)) return false;
        // Foundations and the stock are never sources for a move.
        if (!layout.columnList.contains(movingPile) && !layout.cellList.equals(movingPile) && !layout.markList.equals(movingPile)) return false;
        if (layout.columnList.contains(targetPile)) {
            // Create a temporary pile to test legal moves
            CardPile mergedSequence = new CardPile();
            // When the target column has real cards, its movable tail goes first, so the whole
            // resulting run is checked, not just the joint.
            if (!targetCard.isEmpty()) mergedSequence.addAll(getMovableTail(targetPile));
            // Add the moving card or stack to the temporary sequence
            if (movingPile.equals(layout.cellList)) mergedSequence.addCard(movingCard);
            else mergedSequence.addAll(movingPile.copyFrom(movingPile.indexOfCard(movingCard)));

            // A column holding only its base slot accepts only a run that starts high enough.
            if (targetPile.size() == 1) {
                // Target column holds only its base slot: the sequence must start high enough
                return isValidSequence(mergedSequence) && hasHighCardStart(mergedSequence);
            } else {
                // Index 1 is the first real card above the base slot. If the merged run starts
                // there with a Joker, the whole column is that run, so the same high-start rule as
                // for an empty column applies.
                Card nextCard = targetPile.cardAt(1);
                if (nextCard == null) return false; // Safety check
                // Special rule: the target's second card is the Joker that starts the merged sequence
                if (nextCard.equals(mergedSequence.cardAt(0)) && CardHelper.hasRank(mergedSequence.cardAt(0), Rank.RANK_JOKER)) {
                    return isValidSequence(mergedSequence) && hasHighCardStart(mergedSequence);
                }
                // Otherwise allow move if resulting sequence is valid
                return isValidSequence(mergedSequence);
            }
        }
        // Validate moves to foundation piles
        else if (layout.rowList.contains(targetPile)) {
            // Allow an ACE to be placed if foundation is empty
            if (CardHelper.hasRank(movingCard, Rank.RANK_A) && targetPile.size() == 1) return true;
            // Allow next card of the same suit and sequential rank
            else if (CardHelper.hasSameSuit(movingCard, targetCard) && movingCard.getRankValue() == targetCard.getRankValue() + 1) return true;
            // Move not allowed
            else return false;
        }
        else if (layout.markList.equals(targetPile)) {
            // Only jokers go on the joker pile
            return CardHelper.hasRank(movingCard, Rank.RANK_JOKER);
        }
        return false;
    }

    // Returns true if the card is part of red suit
    private boolean isRedCard(Card card) {
        return card.hasSuit(Suit.SUIT_3) || card.hasSuit(Suit.SUIT_4);
    }

    // Validates whether the starting part of the given CardPile meets the conditions to begin as a sequence
    private boolean hasHighCardStart(CardPile cluster) {
        if (CardHelper.hasRank(cluster.cardAt(0), Rank.RANK_K)) return true;
        if (cluster.allMatch(Rank.RANK_JOKER)) return true;
        if (cluster.size() > 1 && CardHelper.hasRank(cluster.cardAt(1), Rank.RANK_Q)) return true;
        if (cluster.size() > 2 && CardHelper.hasRank(cluster.cardAt(2), Rank.RANK_J)) return true;
        if (cluster.size() > 3 && CardHelper.hasRank(cluster.cardAt(3), Rank.RANK_10)) return true;
        if (cluster.size() > 4 && CardHelper.hasRank(cluster.cardAt(4), Rank.RANK_9)) return true;
        return false;
    }

    // Checks if any cards in the rowList are lower than (rank - 1), considering the target foundation pile
    private boolean hasLowerBlocker(Card topCard, CardPile targetPile) {
        if (CardHelper.hasRank(topCard, Rank.RANK_A)) return false;

        // Iterate through all rowList piles, excluding the designated targetPile
        for (int i = 0; i < layout.rowList.size(); i++) {
            if (!layout.rowList.get(i).equals(targetPile)) {
                Card topRowCard = layout.rowList.get(i).getTop();
                if (topRowCard != null && topRowCard.getRankValue() < topCard.getRankValue() - 1) { // If any card in rowList has a rank less than rank-1
                    return true;
                }
            }
        }
        return false;
    }

    // Counts the cards after the first one in the movable tail of every tableau column
    private int countMovableCards() {
        int totalMovableCards = 0;
        for (int i = 0; i < layout.columnList.size(); i++) {
            CardPile movableCards = getMovableTail(layout.columnList.get(i));
            if (movableCards.size() > 0) {
                totalMovableCards += movableCards.size() - 1;
            }
        }
        return totalMovableCards;
    }

    // This method checks if the given card can be placed on any foundation pile and returns the matching pile
    private CardPile findAcceptingPile(Card card) {
        // The first foundation in list order that accepts the card wins.
        for (int i = 0; i < layout.rowList.size(); i++) {
            if (canStackOn(card, layout.rowList.get(i).getTop())) {
                return layout.rowList.get(i);
            }
        }
        return null;
    }

    // This method creates and returns a CardPile starting from the given card in the same pile
    private CardPile cardsFrom(Card card) {
        CardPile cardPile = new CardPile();
        // With no owner pile, the result is an empty pile.
        CardPile pile = findOwnerPile(card);
        if (pile != null) {
            int cardIndex = pile.indexOfCard(card);
            // Iterates over the pile starting from the cardIndex index to the end
            for (int i = cardIndex; i < pile.size(); i++) {
                cardPile.addCard(pile.cardAt(i));
            }
        }
        return cardPile;
    }

    // Returns the tail segment of a pile from the first movable card onward
    private CardPile getMovableTail(CardPile pile) {
        for (int indexRow = 0; indexRow < pile.size(); indexRow++) {
            Card card = pile.cardAt(indexRow);
            // The scan runs from the bottom of the pile, so the longest movable tail is returned.
            // A pile holding only empty or selected cards gives an empty pile.
            if (card == null || card.isFaceDown() || card.isEmpty()) continue;
            if (isMovableRun(card)) return cardsFrom(card);
        }
        return new CardPile();
    }

    // Checks whether a card sequence is valid: descending order with alternating suit colors
    private boolean isValidSequence(CardPile cardPile) {
        // A leading Joker counts as rank 13 with no color yet. The expected rank drops by one at
        // each position. The first real card may sit at or below that rank and then becomes the
        // reference. For example, Joker, 9 passes because 9 is at most 12.
        Card first = cardPile.cardAt(0);
        if (first == null) return false;

        // Expected rank for the current position of the sequence
        int expectedStartingPoint;
        boolean red;
        boolean started;
        if (CardHelper.hasRank(first, Rank.RANK_JOKER)) {
            expectedStartingPoint = 13;
            red = false;
            started = false;
        } else {
            expectedStartingPoint = first.getRankValue();
            red = isRedCard(first);
            started = true;
        }
        for (int i = 1; i < cardPile.size(); i++) {
            // A sequence can't go below rank 1
            expectedStartingPoint = expectedStartingPoint - 1;
            // The sequence length is therefore bounded: starting from a King, the 14th position
            // would need rank 0 and fails. A sequence starting with an Ace cannot have a second
            // card.
            if (expectedStartingPoint < 1) return false;

            Card card = cardPile.cardAt(i);
            // If joker card, skip color and rank check
            if (CardHelper.hasRank(card, Rank.RANK_JOKER)) {
                // A Joker after the start keeps its place in the color alternation, so the next
                // real card must match the color it would have had.
                if (started) red = !red;
                continue;
            }

            // First non-joker card becomes reference
            if (!started) {
                if (card == null) return false;

                red = isRedCard(card);

                // Sets the starting point for the rank and color checks
                if (card.getRankValue() > expectedStartingPoint) return false;
                expectedStartingPoint = card.getRankValue();
                started = true;
                continue;
            }
            red = !red;
            // Checks the expected rank and the color alternation
            if (card == null || card.getRankValue() != expectedStartingPoint || isRedCard(card) != red) return false;
        }
        return true;
    }

    // Checks the run's first card against the cards of the pile for a rank-parity and color match
    private boolean hasParityMatch(CardPile runCluster, CardPile pile) {
        Card top = runCluster.cardAt(0);
        if (top == null) return false;
        if (CardHelper.hasRank(top, Rank.RANK_K)) return false;
        for (int i = 0; i < pile.size() - 1; i++) {
            Card c = pile.cardAt(i);

            if (c == null) return false;

            int diff = c.getRankValue() - top.getRankValue();
            if (diff <= 0) continue; // only cards ranked above the top card count

            float rem = diff % 2; // determines parity (even or odd)

            // Same parity → must be valid pair
            // Different parity → must be invalid pair
            if ((diff % 2 == 0 && isValidPair(c, top)) || (rem == 1 && !isValidPair(c, top))) {
                for (int j = i + 1; j < pile.size(); j++) {
                    Card duplicate = pile.cardAt(j);
                    if (CardHelper.hasSameRank(c, duplicate) && isValidPair(c, duplicate)) return true;
                }
            }
        }
        return false;
    }

    // This method processes the flipping action triggered from the stack pile (gridCells) of the deck
    // When the deck is clicked, it reveals the card on top of the stack pile (gridCells) and adds it to cellList
    private void revealStockCard() {
        completeTurn();
        refreshView();

        if (layout.gridCells.size() > 0) {
            Card topCard = layout.gridCells.getTop();

            if (topCard != null) {
                // An empty top card is not drawn, but the sound and the state update still run.
                if (!topCard.isEmpty()) {
                    layout.cellList.addFaceUp(layout.gridCells.removeLast());
                }
            }

            GameHub.playSlideSound();
            updateSideBar();
            playMoveSound();
        }
    }

    // Moves the given cards from their owner pile onto the destination pile
    private void moveCards(CardPile origin, CardPile destination) {
        if (origin == null || destination == null) return;
        // The owner pile is found from the first card, and every card of origin is removed from
        // it.
        CardPile owner = findOwnerPile(origin.cardAt(0));
        if (owner == null) return;

        completeTurn();
        owner.removeAll(origin);
        destination.addAll(origin);

        refreshView();
        GameHub.playSlideSound();
        playMoveSound();
    }

    // Flips the first selected top card found in the tableau columnList
    private void flipExposedCards() {
        if (isAnimating()) return;
        for (int i = 0; i < layout.columnList.size(); i++) {
            Card topCard = layout.columnList.get(i).getTop();
            if (topCard != null && topCard.isFaceDown()) {
                CardHelper.flipCard(topCard);
                break;
            }
        }
    }

    // Selects the top card of the pile that holds the given card
    private void pickUpCard(Card card) {
        // This selects the pile's top card, which is not always the card pressed.
        CardPile pile = findOwnerPile(card);
        if (pile == null) return;

        refreshView();
        Card selectedCard = pile.getTop();

        if (selectedCard == null || selectedCard.isEmpty()) return;
        selectedCards.addCard(selectedCard); // Add the selected card to selectedCards
        CardHelper.dimCard(selectedCard); // Dim the selected card
    }

    // This method picks up a specific card and the cards after it, if it is part of the pile's movable tail
    private void pickUpRun(Card card) {
        CardPile pile = findOwnerPile(card);
        if (pile == null) return;

        CardPile validPile = getMovableTail(pile); // Movable tail of the pile
        // Nothing is selected unless the card lies inside the pile's movable tail.
        if (!validPile.containsCard(card)) return;

        refreshView();
        int index = pile.indexOfCard(card); // Get the index of the card
        for (int i = index; i < pile.size(); i++) {
            Card selectedCard = pile.cardAt(i); // Get the card at the current index
            if (selectedCard == null || selectedCard.isEmpty()) continue;
            CardHelper.dimCard(selectedCard); // Dim the selected card
            selectedCards.addCard(selectedCard); // Add the selected card to selectedCards
        }
    }

    // Selects the movable tail of the card's pile, unless the pile is a foundation
    private void pickUpOther(Card card) {
        refreshView();

        CardPile pile = findOwnerPile(card);
        if (pile == null) return;

        if (layout.rowList.contains(pile)) return;
        CardPile cardPile = getMovableTail(pile);

        // Unlike pickUpRun, these cards are not dimmed here.
        cardPile.updateAll();
        selectedCards.addAll(cardPile);
    }

    // <editor-fold defaultstate="collapsed" desc="dealNextCard">
    private void dealNextCard() {

        if (isAnimating()) return;

        hintIndex += 1;
        // Deal cards to the pile, based on counter
        if (hintIndex == 1) layout.gridCells.appendAllTurnedDown(board2.takeCards(27));
        else if (hintIndex == 2) layout.cellList.addAll(board2.takeCard());

        else if (hintIndex == 3) layout.columnList.get(0).addAll(board2.takeCard());

        else if (hintIndex == 4) layout.columnList.get(1).appendAllTurnedDown(board2.takeCard());
        else if (hintIndex == 5) layout.columnList.get(1).addAll(board2.takeCard());

        else if (hintIndex == 6) layout.columnList.get(2).appendAllTurnedDown(board2.takeCard());
        else if (hintIndex == 7) layout.columnList.get(2).appendAllTurnedDown(board2.takeCard());
        else if (hintIndex == 8) layout.columnList.get(2).addAll(board2.takeCard());

        else if (hintIndex == 9) layout.columnList.get(3).appendAllTurnedDown(board2.takeCard());
        else if (hintIndex == 10) layout.columnList.get(3).appendAllTurnedDown(board2.takeCard());
        else if (hintIndex == 11) layout.columnList.get(3).appendAllTurnedDown(board2.takeCard());
        else if (hintIndex == 12) layout.columnList.get(3).addAll(board2.takeCard());

        else if (hintIndex == 13) layout.columnList.get(4).appendAllTurnedDown(board2.takeCard());
        else if (hintIndex == 14) layout.columnList.get(4).appendAllTurnedDown(board2.takeCard());
        else if (hintIndex == 15) layout.columnList.get(4).appendAllTurnedDown(board2.takeCard());
        else if (hintIndex == 16) layout.columnList.get(4).appendAllTurnedDown(board2.takeCard());
        else if (hintIndex == 17) layout.columnList.get(4).addAll(board2.takeCard());

        else if (hintIndex == 18) layout.columnList.get(5).appendAllTurnedDown(board2.takeCard());
        else if (hintIndex == 19) layout.columnList.get(5).appendAllTurnedDown(board2.takeCard());
        else if (hintIndex == 20) layout.columnList.get(5).appendAllTurnedDown(board2.takeCard());
        else if (hintIndex == 21) layout.columnList.get(5).appendAllTurnedDown(board2.takeCard());
        else if (hintIndex == 22) layout.columnList.get(5).appendAllTurnedDown(board2.takeCard());
        else if (hintIndex == 23) layout.columnList.get(5).addAll(board2.takeCard());

        else if (hintIndex == 24) layout.columnList.get(6).appendAllTurnedDown(board2.takeCard());
        else if (hintIndex == 25) layout.columnList.get(6).appendAllTurnedDown(board2.takeCard());
        else if (hintIndex == 26) layout.columnList.get(6).appendAllTurnedDown(board2.takeCard());
        else if (hintIndex == 27) layout.columnList.get(6).appendAllTurnedDown(board2.takeCard());
        else if (hintIndex == 28) layout.columnList.get(6).appendAllTurnedDown(board2.takeCard());
        else if (hintIndex == 29) layout.columnList.get(6).appendAllTurnedDown(board2.takeCard());
        else if (hintIndex == 30) {
            layout.columnList.get(6).addAll(board2.takeCard());
            restored = true;
        }
        playPutSound();
    }
    // </editor-fold>

    // Runs through the numbered passes from the last position and performs the first move found
    @Override
    public void onMoveMade() {

        if (isAnimating()) return; // If the game is animating, do nothing

        int columnsCombination = countMovableCards();

        // The same count sizes the last pass block, so the loop limit and the range test there
        // agree.
        initPassesWith(columnsCombination);
        boolean passCompleted = false;

        // Main loop for auto-playing cards
        for (int indexRow = passIndex + 1; indexRow < passLimit; indexRow++) {
            // passIndex is stored before the pass body runs, so a pass that breaks out of the loop
            // is skipped by the next call.
            passIndex = indexRow;
            // --- Pass: cellList → rowList ---
            if (indexRow > -1 && indexRow < 1) {
                if (layout.cellList.size() > 0) {
                    Card topCard = layout.cellList.getTop();
                    CardPile targetPile = findAcceptingPile(topCard);
                    if (targetPile != null) {
                        alignCardTo(layout.cellList.getTop(), targetPile.getTop());
                        passCompleted = true;
                        break;
                    }
                }
            }
            // --- Pass: columnList → rowList ---
            if (indexRow > 0 && indexRow < 8) {
                Card topCard = layout.columnList.get(indexRow - 1).getTop();
                CardPile targetPile = findAcceptingPile(topCard);
                if (targetPile != null) {
                    alignCardTo(topCard, targetPile.getTop());
                    passCompleted = true;
                    break;
                }
            }
            CardPile pile = null;
            // --- Pass: cellList → columnList (onto a Joker) ---
            if (indexRow > 7 && indexRow < 9) {
                if (layout.cellList.size() > 0) {
                    Card referenceCard = layout.cellList.getTop();
                    Card targetCard = null;
                    // Searches the columns for a Joker top card that accepts the waste card
                    for (int j = 0; j < layout.columnList.size(); j++) {
                        // Check if the pile has a joker card on the top
                        if (layout.columnList.get(j).size() > 0) {
                            if (CardHelper.hasRank(layout.columnList.get(j).getTop(), Rank.RANK_JOKER)) {
                                // Check if the move is legal
                                if (canStackOn(referenceCard, layout.columnList.get(j).getTop())) {
                                    targetCard = layout.columnList.get(j).getTop();
                                    break;
                                }
                            }
                        }
                    }
                    if (targetCard != null) { // If a card is found, place it on the pile
                        placeBelow(referenceCard, targetCard);
                        passCompleted = true;
                        break;
                    }
                }
            }
            // --- Pass: columnList → columnList (onto a Joker) ---
            if (indexRow > 8 && indexRow < 16) {
                int columnIndex = indexRow - 9;
                CardPile indexPile = getMovableTail(layout.columnList.get(columnIndex));
                if (indexPile.size() > 0) {
                    Card targetCard = null;
                    // Searches the other columns for a Joker top card to stack on
                    for (int j = 0; j < layout.columnList.size(); j++) {
                        if (columnIndex != j) {
                            if (layout.columnList.get(j).size() > 0) {
                                // Check if the pile has a joker card on the top
                                if (CardHelper.hasRank(layout.columnList.get(j).getTop(), Rank.RANK_JOKER)) {
                                    // Check if the move is legal
                                    if (canStackOn(indexPile.cardAt(0), layout.columnList.get(j).getTop())) {
                                        targetCard = layout.columnList.get(j).getTop();
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    if (targetCard != null) {
                        stackOnPile(indexPile, targetCard);
                        passCompleted = true;
                        break;
                    }
                }
            }
            // --- Pass: columnList → columnList ---
            if (indexRow > 15 && indexRow < 65) {
                // i is the source column and j the target column. For example, indexRow 30 gives
                // relativeIndex 14, so i is 2 and j is 0. Pairs with i equal to j are skipped, and
                // 49 indices cover all 7 by 7 pairs.
                int relativeIndex = indexRow - 16;
                int i = relativeIndex / 7;
                int j = relativeIndex % 7;
                if (i != j) {
                    CardPile getMovable = getMovableTail(layout.columnList.get(i));
                    // The target must hold a real card. Empty columns are handled by the King and
                    // Joker passes.
                    if (getMovable.size() > 0 && layout.columnList.get(j).size() > 1) {
                        Card card01 = getMovable.cardAt(0);
                        Card card02 = layout.columnList.get(j).getTop();
                        if (canStackOn(card01, card02)) {
                            stackOnPile(getMovable, card02); // moves the run to another column
                            passCompleted = true;
                            break;
                        }
                    }
                }
            }
            // Places the cellList top card on a column top card that isn't a Joker
            // --- Pass: cellList → columnList ---
            if (indexRow > 64 && indexRow < 66) {
                if (layout.cellList.size() > 0) {
                    Card referenceCard = layout.cellList.getTop();
                    Card targetCard = null;
                    for (int j = 0; j < layout.columnList.size(); j++) {
                        Card card = layout.columnList.get(j).getTop();
                        // Empty column tops are skipped here. The waste pile reaches empty columns
                        // only through the King pass.
                        if (card == null || card.isEmpty()) continue;
                        // Check if pile can play on top of it
                        if (canStackOn(referenceCard, card)) {
                            // Make sure it's not already on jokers
                            if (!CardHelper.hasRank(layout.columnList.get(j).getTop(), Rank.RANK_JOKER)) {
                                targetCard = card;
                                break;
                            }
                        }
                    }
                    if (targetCard != null) {
                        placeBelow(referenceCard, targetCard);
                        passCompleted = true;
                        break;
                    }
                }
            }
            // Moves an unselected King from index 2 on, with the cards after it, to an empty column
            // --- Pass: columnList → columnList ---
            if (indexRow > 65 && indexRow < 73) {
                CardPile columnPile = layout.columnList.get(indexRow - 66);
                int largestCardIndex = -1;
                // The search starts at index 2 because a King at index 1 already sits directly on
                // its column's base slot.
                for (int k = 2; k < columnPile.size(); k++) {
                    Card card = columnPile.cardAt(k);
                    if (card != null && !card.isFaceDown() && CardHelper.hasRank(card, Rank.RANK_K)) {
                        largestCardIndex = k;
                        break;
                    }
                }
                if (largestCardIndex != -1) {
                    Card largestCard = SolitaireHelper.findSingleTopCard(layout.columnList);
                    if (largestCard != null) {
                        CardPile subPile = new CardPile(columnPile.copyFrom(largestCardIndex));
                        fanOnPile(subPile, largestCard);
                        passCompleted = true;
                        break;
                    }
                }
            }
            // Move King from cellList pile to an empty column
            // --- Pass: cellList → columnList ---
            if (indexRow > 72 && indexRow < 74) {
                if (layout.cellList.size() > 0 && CardHelper.hasRank(layout.cellList.getTop(), Rank.RANK_K)) {
                    Card largestCard = SolitaireHelper.findSingleTopCard(layout.columnList);
                    if (largestCard != null) {
                        alignCardTo(layout.cellList.getTop(), largestCard);
                        passCompleted = true;
                        break;
                    }
                }
            }
            // Moves a Joker from cellList to the joker pile
            // --- Pass: cellList → markList ---
            if (indexRow > 73 && indexRow < 75) {
                if (layout.cellList.size() > 0 && CardHelper.hasRank(layout.cellList.getTop(), Rank.RANK_JOKER)) {
                    alignCardTo(layout.cellList.getTop(), layout.markList.getTop());
                    passCompleted = true;
                    break;
                }
            }
            // Moves a Joker from a column top to the joker pile
            // --- Pass: columnList → markList ---
            if (indexRow > 74 && indexRow < 82) {
                int i = indexRow - 75;
                if (layout.columnList.get(i).size() > 1) {
                    Card card01 = layout.columnList.get(i).getTop();
                    if (CardHelper.hasRank(card01, Rank.RANK_JOKER)) {
                        alignCardTo(card01, layout.markList.getTop());
                        passCompleted = true;
                        break;
                    }
                }
            }
            // Places the joker pile's top card on each column in turn
            // --- Pass: markList → columnList ---
            if (indexRow > 81 && indexRow < 89) {
                int i = indexRow - 82;
                if (layout.markList.size() > 1 && layout.columnList.get(i).size() > 1) {
                    Card card01 = layout.markList.getTop();
                    Card card02 = layout.columnList.get(i).getTop();
                    if (card01 != null && card02 != null) {
                        placeBelow(card01, card02);
                        passCompleted = true;
                        break;
                    }
                }
            }
            // Try moving a Joker to an empty column pile
            // --- Pass: markList → columnList ---
            if (indexRow > 88 && indexRow < 90) {
                if (layout.markList.size() > 1) {
                    Card card01 = layout.markList.getTop();
                    Card card02 = SolitaireHelper.findSingleTopCard(layout.columnList);
                    if (card02 != null) {
                        alignCardTo(card01, card02);
                        passCompleted = true;
                        break;
                    }
                }
            }
            // Attempts to move Jokers from columnList piles to an empty column
            // --- Pass: columnList → columnList ---
            if (indexRow > 89 && indexRow < 97) {
                int j = indexRow - 90;
                if (CardHelper.hasRank(layout.columnList.get(j).getTop(), Rank.RANK_JOKER)) {
                    // A Joker must have at least one real card under it. A Joker alone above the
                    // slot is not moved to another empty column.
                    if (layout.columnList.get(j).size() > 2) {
                        Card card01 = layout.columnList.get(j).getTop();
                        Card card02 = SolitaireHelper.findSingleTopCard(layout.columnList);
                        if (card02 != null) {
                            alignCardTo(card01, card02);
                            passCompleted = true;
                            break;
                        }
                    }
                }
            }
            // This pass loops all possible target/destination card combinations for movable card sequences
            // across the columnList
            // --- Pass: columnList → columnList ---
            if (indexRow > 96 && indexRow < (96 + (columnsCombination * 7) + 1)) {
                int count = 0;
                // Row i picks the i-th split point counted across all columns, and j is the target
                // column. With columnsCombination 3 and indexRow 101, relativeIndex is 4, so i is
                // 1 and j is 1. With columnsCombination 0 the range test above is never true, so
                // these divisions never see zero.
                int relativeIndex = indexRow - 96 - 1;
                int i = relativeIndex % columnsCombination;
                int j = relativeIndex / columnsCombination;
                if (layout.columnList.get(j).size() > 1) {

                    // count walks positions 1 onward of every column's movable tail, the same
                    // positions countMovableCards adds up. pile becomes the part of that tail from
                    // the chosen split point.
                    for (int k = 0; k < layout.columnList.size(); k++) {
                        CardPile runCluster = getMovableTail(layout.columnList.get(k));
                        for (int t = 1; t < runCluster.size(); t++) {
                            if (count == i) {
                                pile = new CardPile();
                                pile.addAll(runCluster.copyFrom(t));
                                break;
                            }
                            count++;
                        }
                        if (pile != null) break;
                    }

                    if (pile != null && pile.size() > 0) {
                        Card card01 = layout.columnList.get(j).getTop();
                        Card card02 = pile.cardAt(0);
                        // A split that begins with a Joker skips canStackOn. Instead card01 must
                        // pass isValidPair with the card after the Joker and sit exactly two ranks
                        // above it, so the Joker fills the gap. For example, a 9 can take Joker,
                        // 7.
                        if (card01 != null && CardHelper.hasRank(pile.cardAt(0), Rank.RANK_JOKER) && pile.size() > 1) {
                            // card01 must be two ranks above the card after the joker
                            Card card03 = pile.cardAt(1);
                            if (card03 != null && isValidPair(card01, card03) && card01.getRankValue() == card03.getRankValue() + 2) {
                                stackOnPile(pile, card01);
                                passCompleted = true;
                                break;
                            }
                        } else if (canStackOn(card02, card01) && !CardHelper.hasRank(card01, Rank.RANK_JOKER)) {
                            // Locate the column where card02 currently exists
                            CardPile cardsPile = findOwnerPile(card02);
                            if (cardsPile != null) {
                                // Get the index of card02 in that columnList
                                int cardIndex = cardsPile.indexOfCard(card02);
                                // Skip the move if the card above card02 is a usable card with the same suit check as card01
                                Card aboveCard = cardsPile.cardAt(cardIndex - 1);
                                if (aboveCard != null) {
                                    // The move is made only when the card above card02 is empty,
                                    // selected, or of a different suit from card01.
                                    if (!(!aboveCard.isEmpty() && !aboveCard.isFaceDown() && CardHelper.hasSameSuit(aboveCard, card01))) {
                                        stackOnPile(pile, card01);
                                        passCompleted = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            indexRow = adjustPassIndex(indexRow);
        }
        // Highlights the top card of the Grid pile to suggest the next move
        if (!passCompleted) CardHelper.pulseCard(layout.gridCells.getTop());
    }

    // This method checks a shuffled deck to determine if it is suitable for a new game
    // It returns a boolean indicating whether the shuffle was successful (true) or requires a restart (false)
    @Override
    public boolean isDealComplete(CardPile shuffledDeck) {
        // Checks for valid combinations and restarts if any condition fails
        if (hasParityMatch(shuffledDeck.subPile(33, 1), shuffledDeck.subPile(31, 2)) || hasParityMatch(shuffledDeck.subPile(37, 1), shuffledDeck.subPile(34, 3)) ||
                hasParityMatch(shuffledDeck.subPile(42, 1), shuffledDeck.subPile(38, 4)) || hasParityMatch(shuffledDeck.subPile(48, 1), shuffledDeck.subPile(43, 5)) ||
                hasParityMatch(shuffledDeck.subPile(55, 1), shuffledDeck.subPile(49, 6))) {
            DebugFlags.logRestart("Case 1: restart + " + new Date());
            return false;
        }
        return true;
    }

    // This method initializes the game by distributing cards and applying jokers
    @Override
    protected void setupPiles() {
        // 52 cards plus 4 Jokers give the 56 cards placed by dealNextCard: 27 + 1 + 28.
        dealCards(52);
        addJokers(4);
    }

    @Override
    public int getPassCountFor(int count) {
        // The pass count is 97 fixed passes, indices 0 to 96, plus seven per movable card for the
        // last block of onMoveMade. With count 3 the limit is 118, so indices 97 to 117 cover the
        // 21 source and target combinations.
        return 97 + count * 7;
    }

    // Determines whether the game is lost by checking for valid moves across piles
    @Override
    public boolean isLost() {
        // Cards left in the stock
        if (layout.gridCells.size() > 0) return false;
        // A joker pile above its slot still has a card that can be played, so the game is not
        // lost.
        if (layout.markList.size() > 1) return false;
        // If the cellList has any cards, check whether its top card can move
        if (layout.cellList.size() > 0) {
            Card card01 = layout.cellList.getTop();
            if (findAcceptingPile(card01) != null) return false;
            for (int t = 0; t < layout.columnList.size(); t++) {
                if (canStackOn(card01, layout.columnList.get(t).getTop())) return false;
            }
        }
        // Check each column top card against the foundation piles
        for (int j = 0; j < layout.columnList.size(); j++) {
            Card card02 = layout.columnList.get(j).getTop();
            if (card02 == null || !card02.isEmpty()) {
                CardPile targetPile = findAcceptingPile(card02);
                if (targetPile != null) return false;
            }
        }
        // Check whether any movable run can go onto another column
        for (int i = 0; i < layout.columnList.size(); i++) {
            CardPile pile01 = layout.columnList.get(i);
            for (int k = 0; k < pile01.size(); k++) {
                Card card03 = pile01.cardAt(k);
                if (isMovableRun(card03)) {
                    for (int j = 0; j < layout.columnList.size(); j++) {
                        if (j != i) {
                            Card card04 = layout.columnList.get(j).getTop();
                            if (card04 != null) {
                                // An empty column is not counted as a target for a run already
                                // starting just above its own base slot, because that move changes
                                // nothing.
                                if (!(card04.isEmpty() && k == 1)) {
                                    // If the cards can be played on another pile, the game is not lost
                                    if (canStackOn(card03, card04)) return false;
                                }
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    // Returns true when the foundation piles hold more than 60 cards
    @Override
    public boolean canRestart() {
        int total = SolitaireHelper.countCards(layout.rowList);
        return total > 60;
    }

    // This method checks if the game has been won
    // It returns true if no animation is active and all conditions for a win are satisfied
    @Override
    public boolean isWon() {
        // A total of 56 equals 52 cards plus the four foundation base slots. A joker pile size of
        // 5 is its slot plus the four Jokers added in setupPiles.
        return !isAnimating() && SolitaireHelper.totalCardsEquals(layout.rowList, 56) && layout.markList.size() == 5;
    }

    // <editor-fold defaultstate="collapsed" desc="layoutTable">
    @Override
    public void layoutTable() {

        // After the deal, the automatic steps run in a fixed order on every call: flip, refill the
        // waste, move to a foundation, move a Joker, then check for the game's end.
        if (!restored) dealNextCard();

        else {

            // Update the current state and checks for auto restart
            updateSideBar();

            pauseAudio();

            checkAutoRestart();

            // Flip a selected column top card
            flipExposedCards();

            recycleStock();

            // Move a column or waste top card to a foundation
            tryMoveRun();

            // Move a leftover joker to the joker pile
            tryFoundationMove();

            checkGameEnd();
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="onCardReleased">
    @Override
    public void onCardReleased(Card card) {

        if (isAnimating()) return;

        CardPile pile = findOwnerPile(card);
        if (pile == null) return;

        if (layout.gridCells.equals(pile)) revealStockCard();

        else if (layout.cellList.equals(pile)) pickUpCard(card);

        else if (layout.markList.equals(pile)) {
            if (selectedCards.size() == 0) pickUpCard(card); // If no cards are selected, pick up the card

            else {
                // Only the last selected card is moved onto the joker pile.
                if (canStackOn(selectedCards.getTop(), card)) moveCards(selectedCards.copyFrom(selectedCards.size() - 1), pile); // If the card is valid, try to stack it
                else pickUpCard(card); // If the card is not valid, pick up the card
            }
        }

        else {
            if (selectedCards.size() == 0) pickUpOther(card); // If no cards are selected
            else {
                // Pressing inside the selection's own pile selects again from that card. pickUpRun
                // clears the old selection first.
                if (pile.equals(findOwnerPile(selectedCards.cardAt(0)))) pickUpRun(card); // If the card is in the same pile
                else {
                    if (layout.rowList.contains(pile)) {
                        // Foundations take only the last selected card. Columns take the whole
                        // selection, tested by its first card.
                        if (canStackOn(selectedCards.getTop(), pile.getTop())) moveCards(selectedCards.copyFrom(selectedCards.size() - 1), pile);
                        else pickUpOther(card);
                    }
                    else {
                        if (canStackOn(selectedCards.cardAt(0), pile.getTop())) moveCards(selectedCards, pile);
                        else pickUpOther(card);
                    }
                }
            }
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="onCardPressed">
    @Override
    public void onCardPressed(Card card) {

        if (isAnimating()) return;

        if (SolitaireHelper.isDoubleClickOff()) return;

        CardPile pile = findOwnerPile(card);
        if (pile == null) return;
        // Double-press only sends a top card from a column, the waste or the joker pile to the
        // first foundation that accepts it.
        if (layout.rowList.contains(pile) || layout.gridCells.equals(pile)) return;
        if (layout.columnList.contains(pile)) {
            if (!card.equals(pile.getTop())) return;
        }
        else if (layout.cellList.equals(pile)) {
            if (!card.equals(layout.cellList.getTop())) return;
        }
        CardPile targetPile = findAcceptingPile(card);
        if (targetPile != null) moveCards(new CardPile(card), targetPile);
        playMoveSound();
    }
    // </editor-fold>

    // This method refreshes the selected cards and clears the selection
    @Override
    public void refreshView() {
        // Each selected card has its look restored before the selection is cleared, so no
        // selection carries over a move.
        if (selectedCards.size() > 0) {
            selectedCards.refreshAll();
            selectedCards.clear();
        }
    }

    // This method creates piles for the layout
    @Override
    protected void createPiles() {
        // Initialize the layout
        layout = new LevelData();
        // Create column piles and add them to the layout
        for (int i = 0; i < 7; i++) {
            // Column order fixes the indices the passes compute: seven per block, 0 to 6.
            layout.columnList.add(new CardPile());
            addEmptySlot(layout.columnList.get(i));
        }
        // Create foundation piles and add them to the layout
        for (int i = 0; i < 4; i++) {
            layout.rowList.add(new CardPile());
            addEmptySlot(layout.rowList.get(i));
        }
        // Add the joker pile to the layout
        addEmptySlot(layout.markList);
    }
}
