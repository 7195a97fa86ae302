package sixpiles;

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

import java.util.Iterator;

public abstract class AbstractSolitaireGame extends SolitaireBase implements GameListener2 {
    private final CardPile heldCards = new CardPile();

    public AbstractSolitaireGame(ActionCounter counter, CardSpacing spacing, GameCallback callback) {
        super(counter, spacing, callback);
    }

    //Automatically move a top tableau card to a foundation pile
    private void autoMoveToFoundation() {
        // check animations
        if(isAnimating())
            return;

        //Automatic moves disabled
        if(SolitaireHelper.isAutoProcessOff())
            return;

        // Declared outside the loop so the match survives the break. When no pile matches,
        // targetPile ends null, because each checked pile either leaves it null or breaks. At most
        // one card moves per call.
        Card card = null;
        CardPile sourcePile = null;
        CardPile targetPile = null;

        for (int i = 0; i < layout.columnList.size(); i++) {
            sourcePile = layout.columnList.get(i);

            //Skip piles with at most one card
            if(sourcePile.size() <= 1)
                continue;

            //Get card to be moved
            card = sourcePile.getTop();

            //Find a foundation pile that accepts the card
            targetPile = findAcceptingPile(card);

            //Do not run ahead of the other foundation piles
            if(blocksLowerCard(card, targetPile))
                targetPile = null;

            //Stop at the first movable card
            if(targetPile != null)
                break;
        }

        //Check if any cards can be moved
        if(targetPile == null || card == null)
            return;

        finishMove();

        //Transfer card
        targetPile.addCard(card);
        sourcePile.removeCard(card);

        //Release held cards and undim the moved card
        refreshView();
        CardHelper.undimCard(card);

        //Play sounds
        GameHub.playSlideSound();
        playMoveSound();
    }

    //Helper: Is a movable group of cards
    private boolean isMovableRun(Card card)
    {
        //Check if card itself can be moved
        if(card.isAnimating() || card.isEmpty() || card.isFaceDown())
            return false;

        //Run must be of one suit and in descending order
        CardPile movePile = runFrom(card);

        // The loop stops one short of the end because it reads cardAt(i + 1). A single-card run
        // passes both checks.
        for (int i = 0; i < movePile.size() - 1; i++) {
            if(!CardHelper.hasSameSuit(movePile.cardAt(i), movePile.cardAt(i + 1)))
                return false;
        }

        return isDescendingRun(movePile);
    }
    private boolean canPlaceOn(Card movingCard, Card placeToCard)
    {
        if(movingCard == null || placeToCard == null)
            return false;

        CardPile targetPile = findOwnerPile(placeToCard);
        CardPile sourcePile = findOwnerPile(movingCard);

        if(sourcePile == null || targetPile == null)
            return false;

        //Target must be a foundation or tableau pile
        if(!layout.rowList.contains(targetPile) && !layout.columnList.contains(targetPile))
            return false;

        //Source must be a tableau pile
        if(!layout.columnList.contains(sourcePile))
            return false;

        // Foundation piles accept by suit and rank. Tableau piles accept by rank alone, so a card
        // of any suit can go on a card one rank higher.
        return layout.rowList.contains(targetPile) ?

                //Foundation: ace on an empty pile, or same suit and one rank higher
                (placeToCard.isEmpty() && CardHelper.hasRank(movingCard, Rank.RANK_A))
                        || (CardHelper.hasSameSuit(placeToCard, movingCard) && (placeToCard.getRankValue()
                        == movingCard.getRankValue() - 1)) :

                //Tableau: empty pile, or one rank lower than the target card
                (placeToCard.isEmpty() || (placeToCard.getRankValue()
                        == movingCard.getRankValue() + 1));
    }
    /**
     * Keeps the foundation piles within one rank of each other during automatic moves. For
     * example, a 5 is held back while another foundation pile shows a 3, because 3 < 5 - 1. With a
     * null target every pile is compared, but the caller discards the result in that case.
     */
    private boolean blocksLowerCard(Card movingCard, CardPile targetPile)
    {
        //Aces are never held back
        if(CardHelper.hasRank(movingCard, Rank.RANK_A))
            return false;

        //Block when another foundation pile lags more than one rank behind
        for (int i = 0; i < layout.rowList.size(); i++) {
            if(!layout.rowList.get(i).equals(targetPile))
            {
                Card cardCompare = layout.rowList.get(i).getTop();
                if(cardCompare != null && cardCompare.getRankValue() < (movingCard.getRankValue() - 1))
                    return true;
            }
        }
        return false;
    }
    private CardPile findAcceptingPile(Card checkCard)
    {
        for (CardPile foundationPile : layout.rowList)
        {
            //Get and check card to be accepted
            Card acceptCard = foundationPile.getTop();
            if(canPlaceOn(checkCard, acceptCard))
                return foundationPile;
        }
        //Target pile not found
        return null;
    }
    //Helper: Get run, slice the pile to a group of cards
    private CardPile runFrom(Card card)
    {
        CardPile fromPile = new CardPile();

        CardPile ownerPile = findOwnerPile(card);

        //Take all cards after (and also) the taking card
        if(ownerPile != null)
        {
            int cardIndex = ownerPile.indexOfCard(card);
            // Copies from the card itself up to the top. A card that belongs to no pile gives an
            // empty pile.
            for (int i = cardIndex; i < ownerPile.size(); i++) {
                fromPile.addCard(ownerPile.cardAt(i));
            }
        }
        return fromPile;
    }
    private CardPile findMovableRun(CardPile sourcePile)
    {
        // Scans from the bottom, so the first match is the longest movable run that ends at the
        // top card. The empty slot is skipped because it isEmpty. An empty result means nothing
        // can move, and callers test size() > 0.
        for (int i = 0; i < sourcePile.size(); i++)
        {
            Card foundCard = sourcePile.cardAt(i);

            //Found first movable card
            if(foundCard != null && !foundCard.isFaceDown() && !foundCard.isEmpty() && isMovableRun(foundCard))
                return runFrom(foundCard);
        }
        //Nothing found
        return new CardPile();
    }
    /**
     * Reads cardAt(0), so the run needs at least one card. A one-card run is always descending.
     */
    private boolean isDescendingRun(CardPile movePile)
    {
        //Each card must be one rank below the previous one
        Card previousCard = movePile.cardAt(0);
        for (int i = 1; i < movePile.size(); i++)
        {
            Card checkCard = movePile.cardAt(i);

            if(checkCard.getRankValue() != (previousCard.getRankValue() - 1))
                return false;

            previousCard = checkCard;
        }
        return true;
    }
    /**
     * Each stock click deals one card face up onto the first tableau pile, whatever that pile
     * holds.
     */
    private void dealStockToFirstColumn() {
        //Stock pile clicked
        completeTurn();

        //Release held cards
        refreshView();

        //When not empty, deal one card
        if (layout.gridCells.size() > 0) {
            //Transfer one card to the first tableau pile
            layout.columnList.get(0).addFaceUp(layout.gridCells.removeLast());

            //Update content stock pile (cards left in pile)
            updateSideBar();

            //Play sound for moving card(s)
            playMoveSound();
        }
    }
    private void moveCards(CardPile sourcePile, CardPile targetPile) {
        //Check
        if (sourcePile == null || targetPile == null)
            return;

        //Find the pile that owns the moving cards
        CardPile checkPile = findOwnerPile(sourcePile.cardAt(0));

        //Do not process move when nothing to move
        if (checkPile == null)
            return;

        // The first moving card identifies the pile the cards are removed from, so the source pile
        // must not be empty.
        completeTurn();

        //Transfer moving cards to target pile
        checkPile.removeAll(sourcePile);
        targetPile.addAll(sourcePile);

        //Release held cards
        refreshView();

        //Play sounds
        GameHub.playSlideSound();
        playMoveSound();
    }

    /**
     * Six tableau piles kept below size 7 hold at most 6 × 7 = 42 entries. Returning false at that
     * point is what makes dealExtraRow finish the deal.
     */
    private boolean dealCard() {
        //Check when limit is reached, do not deal
        if(SolitaireHelper.countCards(layout.columnList) == 42)
            return false;

        //Aces go to an empty foundation pile,
        //other cards to a tableau pile with room
        Card singleCard = board2.dealNext();
        if (CardHelper.hasRank(singleCard, Rank.RANK_A)) {
            for (CardPile row : layout.rowList) {
                // Size 1 means the pile holds only its empty slot. There are only four aces, so
                // one of the four piles always has room.
                if (row.size() == 1) {
                    row.addCard(singleCard);
                    return true;
                }
            }
        } else {
            for (CardPile column : layout.columnList) {
                // Below 7 means the empty slot plus at most five cards, so this pile can take one
                // more.
                if (column.size() < 7) {
                    column.addCard(singleCard);
                    return true;
                }
            }
        }
        return false;
    }
    private void dealExtraRow() {
        if (!dealCard()) {
            //No place left: put the remaining cards on the stock pile
            Iterator<CardPile> iterator = layout.rowList.iterator();
            int filledRows = 0;
            // Aces fill foundation piles in list order, so counting the leading piles that hold
            // more than their empty slot gives the number of aces dealt.
            while (iterator.hasNext() && iterator.next().size() > 1)
                filledRows++;
            // Only the 36 non-ace tableau cards and the aces already placed have left the deck, so
            // the rest goes to the stock: 52 - 36 - filledRows. With two aces placed that is 16 -
            // 2 = 14 cards.
            layout.gridCells.appendAllTurnedDown(board2.takeCards(16 - filledRows));
            //Dealing finished
            restored = true;
        }
    }

    private void pickUpRun(Card clickedCard) {
        CardPile pileForCard = findOwnerPile(clickedCard);
        if (pileForCard == null)
            return;
        // Only a card inside the pile's movable run can start a hold. The hold covers the clicked
        // card up to the top, so clicking higher up holds a shorter run.
        if (!findMovableRun(pileForCard).containsCard(clickedCard))
            return;

        //Release held cards
        refreshView();

        //Hold and dim the cards, skipping empty slots
        for (int i = pileForCard.indexOfCard(clickedCard);
             i < pileForCard.size(); i++) {
            Card curCard = pileForCard.cardAt(i);
            if (!curCard.isEmpty()) {
                CardHelper.dimCard(curCard);
                heldCards.addCard(curCard);
            }
        }
    }
    /**
     * Replaces any hold with the full movable run of the clicked tableau pile. A foundation pile
     * leaves nothing held.
     */
    private void holdMovableRun(Card clickedCard) {
        //Release held cards
        refreshView();

        CardPile pileForCard = findOwnerPile(clickedCard);
        if (pileForCard == null)
            return;

        //Nothing to take from foundation piles
        if(layout.rowList.contains(pileForCard))
            return;

        CardPile foundPile = findMovableRun(pileForCard);

        //Hold the movable run of the pile
        foundPile.updateAll();
        heldCards.addAll(foundPile);
    }

    private void advanceDealStep() {
        //Wait for animations
        if(isAnimating())
            return;

        //Steps 1 to 36 deal single cards, steps 37 to 41 fill the stock pile
        hintIndex++;
        // Each call that is not waiting on an animation runs one step, so every dealt card
        // animates before the next one. At most 36 non-aces and 4 aces can be placed, so dealCard
        // fails by step 41 at the latest and dealExtraRow sets restored.
        if (hintIndex == 1)
            dealCard();
        else if (hintIndex == 2)
            dealCard();
        else if (hintIndex == 3)
            dealCard();
        else if (hintIndex == 4)
            dealCard();
        else if (hintIndex == 5)
            dealCard();
        else if (hintIndex == 6)
            dealCard();
        else if (hintIndex == 7)
            dealCard();
        else if (hintIndex == 8)
            dealCard();
        else if (hintIndex == 9)
            dealCard();
        else if (hintIndex == 10)
            dealCard();
        else if (hintIndex == 11)
            dealCard();
        else if (hintIndex == 12)
            dealCard();
        else if (hintIndex == 13)
            dealCard();
        else if (hintIndex == 14)
            dealCard();
        else if (hintIndex == 15)
            dealCard();
        else if (hintIndex == 16)
            dealCard();
        else if (hintIndex == 17)
            dealCard();
        else if (hintIndex == 18)
            dealCard();
        else if (hintIndex == 19)
            dealCard();
        else if (hintIndex == 20)
            dealCard();
        else if (hintIndex == 21)
            dealCard();
        else if (hintIndex == 22)
            dealCard();
        else if (hintIndex == 23)
            dealCard();
        else if (hintIndex == 24)
            dealCard();
        else if (hintIndex == 25)
            dealCard();
        else if (hintIndex == 26)
            dealCard();
        else if (hintIndex == 27)
            dealCard();
        else if (hintIndex == 28)
            dealCard();
        else if (hintIndex == 29)
            dealCard();
        else if (hintIndex == 30)
            dealCard();
        else if (hintIndex == 31)
            dealCard();
        else if (hintIndex == 32)
            dealCard();
        else if (hintIndex == 33)
            dealCard();
        else if (hintIndex == 34)
            dealCard();
        else if (hintIndex == 35)
            dealCard();
        else if (hintIndex == 36)
            dealCard();
        else if (hintIndex == 37)
            dealExtraRow();
        else if (hintIndex == 38)
            dealExtraRow();
        else if (hintIndex == 39)
            dealExtraRow();
        else if (hintIndex == 40)
            dealExtraRow();
        else if (hintIndex == 41)
            dealExtraRow();

        //Play sound when card moved
        playPutSound();
    }

    //Search the next hint move, continuing after the last pass
    @Override
    public void onMoveMade() {
        //Wait for animations
        if(isAnimating())
            return;

        initPasses();
        // The search resumes after the last pass that produced a hint, so repeated calls step on
        // to the next move instead of showing the same one again.
        for (int i = passIndex + 1; i < passLimit; i++) {
            //Set index
            passIndex = i;

            //First check tableau piles to foundation piles
            if (i > -1 && i < 6) {
                if (layout.columnList.get(i).size() > 1) {
                    Card cardToAnimate = layout.columnList.get(i).getTop();
                    CardPile targetPile = findAcceptingPile(cardToAnimate);

                    if (targetPile != null) {
                        //Show the card moving onto the foundation pile
                        alignCardTo(cardToAnimate, targetPile.getTop());

                        //Initiate animation
                        passEnded = true;
                        break;
                    }
                }
            }

            //Runs onto a tableau pile of the same suit
            if (i > 5 && i < 12) {
                //Calculate source tableau pile
                int sourceIndex = i - 6;

                if (layout.columnList.get(sourceIndex).size() > 1) {
                    //Get run to be moved
                    CardPile sourcePile = findMovableRun(layout.columnList.get(sourceIndex));

                    if (sourcePile.size() > 0) {
                        CardPile targetPile = null;
                        for (CardPile pile : layout.columnList) {
                            //Skip piles with at most one card and the source pile itself
                            if (pile.size() == 1 || pile.equals(layout.columnList.get(sourceIndex)))
                                continue;

                            //Find accepting pile of the same suit
                            if (canPlaceOn(sourcePile.cardAt(0), pile.getTop()) &&
                                    CardHelper.hasSameSuit(sourcePile.cardAt(0), pile.getTop())) {
                                targetPile = pile;
                                break;
                            }
                        }

                        if (targetPile != null) {
                            //Show the run moving onto the top card of the target pile
                            stackOnPile(sourcePile, targetPile.getTop());

                            //Initiate animation
                            passEnded = true;
                            break;
                        }
                    }
                }
            }

            //Runs not starting at the bottom of their pile onto a single top card
            if (i > 11 && i < 18) {
                //Calculate source tableau pile
                int sourceIndex = i - 12;

                // The run is skipped when its first card is the pile's bottom card at index 1,
                // just above the empty slot.
                if (layout.columnList.get(sourceIndex).size() > 1) {
                    //Get run to be moved
                    CardPile pile = findMovableRun(layout.columnList.get(sourceIndex));

                    //Only start destination search on movable pile
                    if (pile.size() > 0 && !pile.cardAt(0).equals(layout.columnList.get(sourceIndex).cardAt(1))) {
                        Card topCard = SolitaireHelper.findSingleTopCard(layout.columnList);

                        if (topCard != null) {
                            fanOnPile(pile, topCard);

                            //Initiate animation
                            passEnded = true;
                            break;
                        }
                    }
                }
            }

            //Runs from every tableau pile onto every other tableau pile
            if (i > 17 && i < 54) {
                //Calculate source and target tableau piles
                int tableauIndex = i - 18;
                // Passes pair piles in order: tableauPileIndex picks the source and
                // tableauRunIndex the target. For example, i = 31 gives 13, which is source 2 and
                // target 1. A pile paired with itself never passes canPlaceOn, because its top
                // card is never one rank above the first card of its own run.
                int tableauPileIndex = tableauIndex / 6;
                int tableauRunIndex = tableauIndex % 6;

                // This size check is on the target pile, so piles holding only their empty slot
                // are skipped.
                if (layout.columnList.get(tableauRunIndex).size() > 1) {
                    //Get run to be moved
                    CardPile pile = findMovableRun(layout.columnList.get(tableauPileIndex));

                    //Only start destination search on movable pile
                    if (pile.size() > 0) {
                        // Same-suit targets were already offered by passes 6 to 11, so this pass
                        // only looks at other suits.
                        Card topCard = layout.columnList.get(tableauRunIndex).getTop();

                        //Target accepts the run and is not of the same suit
                        if (canPlaceOn(pile.cardAt(0), topCard) && !CardHelper.hasSameSuit(topCard, pile.cardAt(0))) {
                            stackOnPile(pile, topCard);

                            //Initiate animation
                            passEnded = true;
                            break;
                        }
                    }
                }
            }

            i = adjustPassIndex(i);
        }

        //Only when no animation was shown
        if(!passEnded)
        {
            //Point at the stock pile when it has cards
            if (layout.gridCells.size() > 0)
                CardHelper.pulseCard(layout.gridCells.getTop());
        }
    }

    @Override
    protected void setupPiles() {
        //Full deck
        dealCards(52);
    }
    /**
     * Must match the pass ranges in onMoveMade: 0–5, 6–11, 12–17 and 18–53, 54 passes in all.
     */
    @Override
    public int getPassCount() {
        //Tableau piles to foundation piles
        return 6
                //Runs onto a tableau pile of the same suit
                + 6
                //Runs onto a single top card
                + 6
                //Runs from each tableau pile onto each tableau pile
                + (6 * 6)
                ;
    }

    /**
     * Cards left on the stock always allow another deal, so the game is never lost while any
     * remain.
     */
    @Override
    public boolean isLost() {
        //Cards left on the stock pile
        if (layout.gridCells.size() > 0)
            return false;

        //A top card that can go to a foundation pile
        for (int i = 0; i < layout.columnList.size(); i++) {
            Card topCard = layout.columnList.get(i).getTop();

            if (topCard != null && !topCard.isEmpty())
                if (findAcceptingPile(topCard) != null)
                    return false;
        }

        //A run that can go to another tableau pile
        for (int i = 0; i < layout.columnList.size(); i++) {
            //Get run to be checked
            CardPile sourcePile = findMovableRun(layout.columnList.get(i));

            if (sourcePile.size() > 0)
                for (int j = 0; j < layout.columnList.size(); j++) {
                    //Do not compare pile to itself
                    if (j == i)
                        continue;

                    Card topCard = layout.columnList.get(j).getTop();

                    if (topCard != null) {
                        // cardAt(1) is the lowest real card. Moving a run that starts there onto
                        // an empty pile only swaps piles, so it does not count as a move.
                        if (topCard.isEmpty()) {
                            //Empty pile helps only when the run is not the whole pile
                            if (!layout.columnList.get(i).cardAt(1).equals(sourcePile.cardAt(0)))
                                return false;
                        } else {
                            if (canPlaceOn(sourcePile.cardAt(0), topCard))
                                return false;
                        }
                    }
                }
        }
        //No more moves left
        return true;
    }
    @Override
    public boolean canRestart() {
        //More than 40 cards on the foundation piles
        return SolitaireHelper.countCards(layout.rowList) > 40;
    }
    /**
     * 14 means the empty slot plus Ace to King on each of the four foundation piles.
     */
    @Override
    public boolean isWon()
    {
        //Wait for animations
        if(isAnimating())
            return false;

        //All foundation piles complete
        return SolitaireHelper.allPilesHaveSize(layout.rowList, 14);
    }

    @Override
    public void layoutTable() {
        //Keep dealing until the deal is done
        if(!restored)
        {
            // Dealing continues until dealExtraRow sets restored. Automatic moves and end checks
            // start only after that.
            advanceDealStep();
        }
        else
        {
            //Update stock counter
            updateSideBar();

            pauseAudio();

            checkAutoRestart();

            //Move cards to the foundation piles automatically
            this.autoMoveToFoundation();

            //Check for the end of the game
            checkGameEnd();
        }
    }

    /**
     * Clicks are resolved in this order: deal from the stock, start a hold, reselect within the
     * held pile, drop on a foundation, drop on a tableau. A refused drop switches the hold to the
     * clicked pile's run. The pile comparison below relies on heldCards not being empty there.
     */
    @Override
    public void onCardReleased(Card releaseCard) {
        //Wait for animations
        if(isAnimating())
            return;

        CardPile releasePile = findOwnerPile(releaseCard);

        //Card not on the table
        if (releasePile == null)
            return;

        //Stock pile clicked
        if (layout.gridCells.containsCard(releaseCard)) {
            dealStockToFirstColumn();
        }

        //Nothing held: take the movable run
        else if (heldCards.size() == 0) {
            holdMovableRun(releaseCard);
        }

        //Clicked on the pile of the held cards
        else if (releasePile.equals(findOwnerPile(heldCards.cardAt(0)))) {
            pickUpRun(releaseCard);
        } else if (layout.rowList.contains(releasePile)) {
            //Drop on foundation pile: only the last held card moves
            if (canPlaceOn(heldCards.getTop(), releasePile.getTop())) {
                // A foundation pile takes one card at a time, so only the top held card moves.
                CardPile movePile = heldCards.copyFrom(heldCards.size() - 1);

                moveCards(movePile, releasePile);
            } else {
                holdMovableRun(releaseCard);
            }
        } else {
            //Drop on tableau pile: all held cards move
            if (canPlaceOn(heldCards.cardAt(0), releasePile.getTop())) {
                moveCards(heldCards, releasePile);
            } else {
                holdMovableRun(releaseCard);
            }
        }
    }

    @Override
    public void onCardPressed(Card pressedCard) {
        //Wait for animations
        if(isAnimating())
            return;

        //Cancel when double-click is disabled
        if (SolitaireHelper.isDoubleClickOff())
            return;

        CardPile pressedPile = findOwnerPile(pressedCard);

        if (pressedPile == null)
            return;

        //Process tableau piles only
        if (!layout.columnList.contains(pressedPile))
            return;

        //Check move to foundation piles
        CardPile targetPile = findAcceptingPile(pressedCard);

        // A pressed top card of a tableau pile goes straight to a foundation pile when one accepts
        // it. Otherwise its pile's movable run is held.
        if (targetPile != null && pressedCard.equals(pressedPile.getTop())) {
            moveCards(new CardPile(pressedCard), targetPile);
        } else {
            //Take the movable run instead
            holdMovableRun(pressedCard);
        }

        playMoveSound();
    }

    //Release held cards
    @Override
    public void refreshView() {
        // Emptying heldCards lets the next click in onCardReleased start a new hold.
        if (heldCards.size() > 0)
        {
            heldCards.refreshAll();
            heldCards.clear();
        }
    }
    @Override
    protected void createPiles() {
        // Create layout first
        layout = new LevelData();

        //Create foundation piles
        for (int i = 0; i < 4; i++) {
            // Every pile starts with an empty slot, so an empty pile has size 1 and its top card
            // reports isEmpty.
            layout.rowList.add(new CardPile());
            addEmptySlot(layout.rowList.get(i));
        }

        //Create tableau piles
        for (int i = 0; i < 6; i++) {
            layout.columnList.add(new CardPile());
            addEmptySlot(layout.columnList.get(i));
        }
    }
}
