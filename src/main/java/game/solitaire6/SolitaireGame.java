/*
 * Runs the rules of a six-column solitaire with four row piles built up by suit from the Ace, six
 * columns built down one rank in any suit, and sixteen free cells held in stateArray. Until
 * restored is set, each layoutTable call deals one step; after that, each call flips a face-down
 * column top, tries one automatic move to a row pile and checks for the end of the game. Taps
 * build a selection in dragPile, and a later tap on another pile moves it there if canStackOn
 * allows. onMoveMade walks a numbered list of candidate moves to offer hints.
 */
package game.solitaire6;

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

/**
 * SolitaireScreen creates this through an anonymous subclass that supplies layoutPiles,
 * refreshOverlays and updateSideBar.
 */
public abstract class SolitaireGame extends SolitaireBase implements GameListener2 {
    /**
     * Cards the player has picked and that wait for a destination tap, base card first.
     * refreshView restores their look and empties the pile, so a new selection starts with that
     * call.
     */
    private final CardPile dragPile;

    public SolitaireGame(ActionCounter actionCounter, CardSpacing cardSpacing, GameCallback finishState) {
        super(actionCounter, cardSpacing, finishState);
        this.dragPile = new CardPile();
    }

    /**
     * Moves at most one card per call to a row pile. It first tries the top of each column, in
     * column order, then each free-cell card, and skips any move that wouldBlockFoundation
     * rejects. layoutTable calls it on every pass, so cards keep flowing up while such moves
     * remain.
     */
    private void tryAutoMove() {
        // Nothing moves while an animation runs or when the player has switched automatic play
        // off.
        if (isAnimating() || SolitaireHelper.isAutoProcessOff()) {
            return;
        }
        CardPile targetPile = null;
        CardPile sourcePile = null;
        Card top = null;
        for (CardPile column : this.layout.columnList) {
            // A column of size 1 holds only its empty slot, so it has no card to send.
            if (column.size() == 1) {
                continue;
            }
            top = column.getTop();
            if (top != null) {
                targetPile = findTargetPile(top);
                if (wouldBlockFoundation(top, targetPile)) {
                    targetPile = null;
                }
                // The first acceptable column wins, and the break keeps sourcePile pointing at the
                // column that holds top.
                if (targetPile != null) {
                    sourcePile = column;
                    break;
                }
            }
            sourcePile = column;
        }
        if (targetPile == null) {
            for (int i = 0; i < this.layout.stateArray.length; i++) {
                Card card = this.layout.stateArray[i];
                if (card != null) {
                    CardPile pile = findTargetPile(card);
                    if (wouldBlockFoundation(card, pile)) {
                        pile = null;
                    }
                    if (pile != null) {
                        finishMove();
                        pile.addCard(card);
                        // The cell is cleared so the card is not held both there and in the row
                        // pile.
                        this.layout.stateArray[i] = null;
                        refreshView();
                        CardHelper.undimCard(card);
                        GameHub.playSlideSound();
                        playMoveSound();
                        return;
                    }
                }
            }
        } else {
            finishMove();
            targetPile.addCard(top);
            sourcePile.removeCard(top);
            refreshView();
            CardHelper.undimCard(top);
            GameHub.playSlideSound();
            playMoveSound();
        }
    }

    /**
     * Turns the first face-down column top it finds face up and stops, so at most one card flips
     * per layoutTable pass.
     */
    private void collectFinished() {
        if (isAnimating()) {
            return;
        }
        for (int i = 0; i < this.layout.columnList.size(); i++) {
            Card top = ((CardPile) this.layout.columnList.get(i)).getTop();
            if (top != null && top.isFaceDown()) {
                CardHelper.flipCard(top);
                return;
            }
        }
    }

    /**
     * True when card is face up, is not an empty slot and is not animating, and when it and every
     * card above it pass allFree and fall by exactly one rank per step, as in 9, 8, 7. Suits are
     * not compared.
     */
    private boolean isMovableStack(Card card) {
        if (!card.isAnimating() && !card.isEmpty() && !card.isFaceDown()) {
            CardPile stack = copyStackFrom(card);
            return stack.allFree() && isDescendingSequence(stack);
        }
        return false;
    }

    /**
     * Decides whether card may be placed on card2, the top of a destination pile. The move fails
     * when both cards share a pile, when the destination is neither a row pile nor a column, or
     * when card is neither in a free cell nor in a column.
     */
    private boolean canStackOn(Card card, Card card2) {
        if (card != null && card2 != null) {
            CardPile pile = findOwnerPile(card2);
            CardPile pile2 = findOwnerPile(card);
            if (pile2 == pile) {
                return false;
            }
            if (pile == null || (!this.layout.rowList.contains(pile) && !this.layout.columnList.contains(pile))) {
                return false;
            }
            if (!containsSpecialCard(card) && !this.layout.columnList.contains(pile2)) {
                return false;
            }
            // A row pile takes an Ace on its empty slot, or the next rank of the same suit, for
            // example the 5 of hearts onto the 4 of hearts.
            if (this.layout.rowList.contains(pile)) {
                if (card2.isEmpty() && CardHelper.hasRank(card, Rank.RANK_A)) {
                    return true;
                }
                if (card2.getRankValue() == card.getRankValue() - 1 && CardHelper.hasSameSuit(card2, card)) {
                    return true;
                }
            } else if (card2.getRankValue() == card.getRankValue() + 1 || card2.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Holds back an automatic move of a non-Ace card while any other row pile's top is below the
     * card's predecessor. For example, sending a 6 while another row shows a 3 gives 3 < 5, so the
     * move is refused; it goes ahead only once every other row shows a 5 or higher. pile itself is
     * left out of the comparison.
     */
    private boolean wouldBlockFoundation(Card card, CardPile pile) {
        if (CardHelper.hasRank(card, Rank.RANK_A)) {
            return false;
        }
        for (int i = 0; i < this.layout.rowList.size(); i++) {
            if (!((CardPile) this.layout.rowList.get(i)).equals(pile)) {
                Card top = ((CardPile) this.layout.rowList.get(i)).getTop();
                if (top != null && top.getRankValue() < card.getRankValue() - 1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Counts, over all columns, the cards above the base of each movable stack. A column whose run
     * is 9, 8, 7 adds 2, and a single free card adds 0. The total is the number of places a run
     * can be split, and it sizes the last block of hint passes.
     */
    private int countHiddenCards() {
        int count = 0;
        for (int i = 0; i < this.layout.columnList.size(); i++) {
            CardPile copyStackFrom = findMovableStack(this.layout.columnList.get(i));
            if (copyStackFrom.size() > 0) {
                count += copyStackFrom.size() - 1;
            }
        }
        return count;
    }

    /**
     * Returns the first row pile, in rowList order, that canStackOn accepts for card, or null when
     * none does.
     */
    private CardPile findTargetPile(Card card) {
        for (int i = 0; i < this.layout.rowList.size(); i++) {
            if (canStackOn(card, this.layout.rowList.get(i).getTop())) {
                return (CardPile) this.layout.rowList.get(i);
            }
        }
        return null;
    }

    /**
     * Collects card and every card above it in its owner pile into a new pile. A card in no pile,
     * such as a free-cell card, gives an empty pile.
     */
    private CardPile copyStackFrom(Card card) {
        CardPile pile = new CardPile();
        CardPile ownerPile = findOwnerPile(card);
        if (ownerPile != null) {
            for (int i = ownerPile.indexOfCard(card); i < ownerPile.size(); i++) {
                pile.addCard(ownerPile.cardAt(i));
            }
        }
        return pile;
    }

    /**
     * Scans the column from the bottom and returns a copy starting at the first face-up card that
     * begins a movable stack, so the longest valid run ending at the top is found. An empty pile
     * means no card can be lifted.
     */
    private CardPile findMovableStack(CardPile cardPile) {
        for (int i = 0; i < cardPile.size(); i++) {
            Card cardAt = cardPile.cardAt(i);
            if (cardAt != null && !cardAt.isFaceDown() && !cardAt.isEmpty() && isMovableStack(cardAt)) {
                return copyStackFrom(cardAt);
            }
        }
        return new CardPile();
    }

    /**
     * Expects at least one card, since cardAt(0) is read first. Only ranks are checked, each one
     * lower than the card before it.
     */
    private boolean isDescendingSequence(CardPile cardPile) {
        Card card = cardPile.cardAt(0);
        int i = 1;
        while (i < cardPile.size()) {
            Card cardAt = cardPile.cardAt(i);
            if (cardAt.getRankValue() != card.getRankValue() - 1) {
                return false;
            }
            i++;
            card = cardAt;
        }
        return true;
    }

    /**
     * Moves the cards in cardPile onto cardPile2. If the base card has an owner pile, all of
     * cardPile is removed from it; if the base sits in a free cell, that cell is cleared instead.
     * A base in neither place leaves everything unchanged. completeTurn runs before the piles
     * change.
     */
    private void moveStack(CardPile cardPile, CardPile cardPile2) {
        if (cardPile != null && cardPile2 != null) {
            Card cardAt = cardPile.cardAt(0);
            CardPile ownerPile = findOwnerPile(cardAt);
            if (ownerPile == null) {
                if (containsSpecialCard(cardAt)) {
                    completeTurn();
                    this.layout.stateArray[indexOfSpecial(cardAt)] = null;
                    cardPile2.addAll(cardPile);
                    refreshView();
                    GameHub.playSlideSound();
                    playMoveSound();
                    return;
                }
                return;
            }
            completeTurn();
            ownerPile.removeAll(cardPile);
            cardPile2.addAll(cardPile);
            refreshView();
            GameHub.playSlideSound();
            playMoveSound();
        }
    }

    /**
     * Selects card and every non-slot card above it, dimming each, but only when card lies inside
     * its column's movable stack. Otherwise the current selection is kept.
     */
    private void pickUpStack(Card card) {
        CardPile ownerPile = findOwnerPile(card);
        if (ownerPile == null || !findMovableStack(ownerPile).containsCard(card)) {
            return;
        }
        refreshView();
        for (int indexOfCard = ownerPile.indexOfCard(card); indexOfCard < ownerPile.size(); indexOfCard++) {
            Card cardAt = ownerPile.cardAt(indexOfCard);
            if (cardAt != null && !cardAt.isEmpty()) {
                CardHelper.dimCard(cardAt);
                this.dragPile.addCard(cardAt);
            }
        }
    }

    /**
     * Replaces the selection with the one a tap on card should make: a free-cell card alone, or
     * the whole movable stack of its column. A tap on a row pile only clears the selection and
     * skips updateAll.
     */
    private void dropCard(Card card) {
        refreshView();
        CardPile ownerPile = findOwnerPile(card);
        if (ownerPile == null) {
            if (containsSpecialCard(card)) {
                this.dragPile.addCard(card);
            }
        } else if (this.layout.rowList.contains(ownerPile)) {
            return;
        } else {
            this.dragPile.addAll(findMovableStack(ownerPile));
        }
        this.dragPile.updateAll();
    }

    // Deals one step per call: the 16 free cells first, then six cards to each column.
    private void dealNextStep() {
        if (isAnimating()) {
            return;
        }
        // hintIndex serves as the deal counter here and is incremented before use, so step n from
        // 1 to 16 fills free cell n - 1.
        int step = this.hintIndex + 1;
        this.hintIndex = step;
        if (step == 1) {
            this.layout.stateArray[0] = board2.dealNext();
        } else if (step == 2) {
            this.layout.stateArray[1] = board2.dealNext();
        } else if (step == 3) {
            this.layout.stateArray[2] = board2.dealNext();
        } else if (step == 4) {
            this.layout.stateArray[3] = board2.dealNext();
        } else if (step == 5) {
            this.layout.stateArray[4] = board2.dealNext();
        } else if (step == 6) {
            this.layout.stateArray[5] = board2.dealNext();
        } else if (step == 7) {
            this.layout.stateArray[6] = board2.dealNext();
        } else if (step == 8) {
            this.layout.stateArray[7] = board2.dealNext();
        } else if (step == 9) {
            this.layout.stateArray[8] = board2.dealNext();
        } else if (step == 10) {
            this.layout.stateArray[9] = board2.dealNext();
        } else if (step == 11) {
            this.layout.stateArray[10] = board2.dealNext();
        } else if (step == 12) {
            this.layout.stateArray[11] = board2.dealNext();
        } else if (step == 13) {
            this.layout.stateArray[12] = board2.dealNext();
        } else if (step == 14) {
            this.layout.stateArray[13] = board2.dealNext();
        } else if (step == 15) {
            this.layout.stateArray[14] = board2.dealNext();
        } else if (step == 16) {
            this.layout.stateArray[15] = board2.dealNext();
        } else if (step == 17) {
            // Steps 17 to 22 each give one column three face-down and three face-up cards,
            // alternating from the bottom, so every column ends with a face-up top. The total is
            // 16 + 6 × 6 = 52, matching dealCards(52).
            this.layout.columnList.get(0).addFaceDown(board2.dealNext());
            this.layout.columnList.get(0).addFaceUp(board2.dealNext());
            this.layout.columnList.get(0).addFaceDown(board2.dealNext());
            this.layout.columnList.get(0).addFaceUp(board2.dealNext());
            this.layout.columnList.get(0).addFaceDown(board2.dealNext());
            this.layout.columnList.get(0).addFaceUp(board2.dealNext());
        } else if (step == 18) {
            this.layout.columnList.get(1).addFaceDown(board2.dealNext());
            this.layout.columnList.get(1).addFaceUp(board2.dealNext());
            this.layout.columnList.get(1).addFaceDown(board2.dealNext());
            this.layout.columnList.get(1).addFaceUp(board2.dealNext());
            this.layout.columnList.get(1).addFaceDown(board2.dealNext());
            this.layout.columnList.get(1).addFaceUp(board2.dealNext());
        } else if (step == 19) {
            this.layout.columnList.get(2).addFaceDown(board2.dealNext());
            this.layout.columnList.get(2).addFaceUp(board2.dealNext());
            this.layout.columnList.get(2).addFaceDown(board2.dealNext());
            this.layout.columnList.get(2).addFaceUp(board2.dealNext());
            this.layout.columnList.get(2).addFaceDown(board2.dealNext());
            this.layout.columnList.get(2).addFaceUp(board2.dealNext());
        } else if (step == 20) {
            this.layout.columnList.get(3).addFaceDown(board2.dealNext());
            this.layout.columnList.get(3).addFaceUp(board2.dealNext());
            this.layout.columnList.get(3).addFaceDown(board2.dealNext());
            this.layout.columnList.get(3).addFaceUp(board2.dealNext());
            this.layout.columnList.get(3).addFaceDown(board2.dealNext());
            this.layout.columnList.get(3).addFaceUp(board2.dealNext());
        } else if (step == 21) {
            this.layout.columnList.get(4).addFaceDown(board2.dealNext());
            this.layout.columnList.get(4).addFaceUp(board2.dealNext());
            this.layout.columnList.get(4).addFaceDown(board2.dealNext());
            this.layout.columnList.get(4).addFaceUp(board2.dealNext());
            this.layout.columnList.get(4).addFaceDown(board2.dealNext());
            this.layout.columnList.get(4).addFaceUp(board2.dealNext());
        } else if (step == 22) {
            this.layout.columnList.get(5).addFaceDown(board2.dealNext());
            this.layout.columnList.get(5).addFaceUp(board2.dealNext());
            this.layout.columnList.get(5).addFaceDown(board2.dealNext());
            this.layout.columnList.get(5).addFaceUp(board2.dealNext());
            this.layout.columnList.get(5).addFaceDown(board2.dealNext());
            this.layout.columnList.get(5).addFaceUp(board2.dealNext());
            // Setting restored after the last column stops layoutTable from dealing and switches
            // it to normal play.
            this.restored = true;
        }
        // Every step plays the put sound, once per dealt group.
        playPutSound();
    }

    // Hint search: each pass index stands for one candidate move, tried in order.
    @Override
    public void onMoveMade() {
        // Pass blocks are: 0-5 a column top to a row pile; 6-21 a free cell to a row pile; 22-57 a
        // column's movable stack onto another column (6 × 6 pairs); 58-153 a free cell onto a
        // column (16 × 6); 154-159 a column's stack onto the card from findSingleTopCard; 160-175
        // a free cell onto that card; then six passes per split point for partial stacks.
        int targetCol;
        Card cardAt, card;
        CardPile copyFrom, pile;
        if (!isAnimating()) {
            int countHiddenCards = countHiddenCards();
            // getPassCountFor yields the same total, 176 + 6 × countHiddenCards. The loop starts
            // after the stored passIndex and stores each pass it tries, so repeated calls step on
            // to later hints.
            initPassesWith(countHiddenCards);
            for (int i = this.passIndex + 1; i < this.passLimit; i++) {
                this.passIndex = i;
                if (i > -1 && i < 6 && this.layout.columnList.get(i).size() > 1 && (card = this.layout.columnList.get(i).getTop()) != null && (pile = findTargetPile(card)) != null) {
                    alignCardTo(card, pile.getTop());
                    return;
                }
                if (i > 5 && i < 22 && (card = this.layout.stateArray[i - 6]) != null && (pile = findTargetPile(card)) != null) {
                    alignCardTo(card, pile.getTop());
                    return;
                }
                if (i > 21 && i < 58) {
                    // Example: i = 31 gives sourceCol 1 and targetCol 3, while equal pairs such as
                    // i = 29 (1 and 1) are skipped.
                    int sourceCol = (i - 22) / 6; //0-5
                    targetCol = (i - 22) % 6; //0-5
                    if (sourceCol != targetCol && this.layout.columnList.get(sourceCol).size() > 1 && this.layout.columnList.get(targetCol).size() > 1 && (copyFrom = findMovableStack(this.layout.columnList.get(sourceCol))).size() > 0 && canStackOn(copyFrom.cardAt(0), this.layout.columnList.get(targetCol).getTop())) {
                        stackOnPile(copyFrom, this.layout.columnList.get(targetCol).getTop());
                        return;
                    }
                }
                if (i > 57 && i < 154) {
                    // Example: i = 100 gives 42, which pairs free cell 7 with column 0.
                    int cellIndex = (i - 58) / 6; //0-15
                    targetCol = (i - 58) % 6; //0-5
                    if (this.layout.columnList.get(targetCol).size() > 1 && (card = this.layout.stateArray[cellIndex]) != null && canStackOn(card, (pile = this.layout.columnList.get(targetCol)).getTop())) {
                        placeBelow(card, pile.getTop());
                        return;
                    }
                }
                // The movable stack must not start at index 1, the first entry above the slot, so
                // that moving it leaves a card behind in the column.
                if (i > 153 && i < 160 && this.layout.columnList.get(i - 154).size() > 2 && (copyFrom = findMovableStack(this.layout.columnList.get(i - 154))).size() > 0 && !copyFrom.cardAt(0).equals(this.layout.columnList.get(i - 154).cardAt(1))) {
                    cardAt = SolitaireHelper.findSingleTopCard(this.layout.columnList);
                    if (cardAt != null) {
                        fanOnPile(copyFrom, cardAt);
                        return;
                    }
                }
                if (i > 159 && i < 176 && (card = this.layout.stateArray[i - 160]) != null && (cardAt = SolitaireHelper.findSingleTopCard(this.layout.columnList)) != null) {
                    alignCardTo(card, cardAt);
                    return;
                }
                // Split passes: with countHiddenCards = 2 this block covers 176 to 187, and i =
                // 181 gives slot 1 and col 2. With a count of 0 the block is empty, so the modulo
                // never divides by zero.
                if (i > 175 && i < countHiddenCards * 6 + 176) {
                    int slot = (i - 176) % countHiddenCards;
                    int col = (i - 176) / countHiddenCards; //0-5
                    if (this.layout.columnList.get(col).size() > 1) {
                        copyFrom = null;
                        int lastSlot = 0;
                        boolean foundSame = false;
                        // Numbers every split point column by column, one for each card after the
                        // first of each movable stack, and copies the run upward from the slot-th
                        // point.
                        for (int pileIndex = 0; pileIndex < this.layout.columnList.size(); pileIndex++) {
                            CardPile middleOver = findMovableStack(this.layout.columnList.get(pileIndex));
                            for (int cardIndex = 1; cardIndex < middleOver.size(); cardIndex++) {
                                if (lastSlot == slot) {
                                    copyFrom = new CardPile();
                                    copyFrom.addAll(middleOver.copyFrom(cardIndex));
                                    foundSame = true;
                                    break;
                                }
                                lastSlot++;
                            }
                            if (foundSame) {
                                break;
                            }
                        }
                        if (copyFrom != null && copyFrom.size() > 0 && canStackOn(copyFrom.cardAt(0), this.layout.columnList.get(col).getTop())) {
                            stackOnPile(copyFrom, this.layout.columnList.get(col).getTop());
                            return;
                        }
                    }
                }
                // The loop continues from whatever index adjustPassIndex returns.
                i = adjustPassIndex(i);
            }
        }
    }

    @Override
    protected void setupPiles() {
        dealCards(52);
    }

    @Override
    public int getPassCountFor(int i) {
        // The result is 176 fixed passes plus six per split point, one for each target column;
        // with 3 split points that is 194.
        return (i * 6) + 176;
    }

    @Override
    public boolean isLost() {
        // The game counts as lost only when none of these checks finds a move: a card from
        // findSingleTopCard, a free-cell card that fits a row pile or any column, or a movable
        // stack whose top fits a row pile or any of whose cards fits a column top.
        if (SolitaireHelper.findSingleTopCard(this.layout.columnList) != null) {
            return false;
        }
        for (int i = 0; i < this.layout.stateArray.length; i++) {
            Card card = this.layout.stateArray[i];
            if (card != null) {
                if (findTargetPile(card) != null) {
                    return false;
                }
                Iterator<CardPile> it = this.layout.columnList.iterator();
                while (it.hasNext()) {
                    if (canStackOn(card, it.next().getTop())) {
                        return false;
                    }
                }
            }
        }
        for (CardPile cardPile : this.layout.columnList) {
            if (cardPile.size() > 1) {
                CardPile findMovableStack = findMovableStack(cardPile);
                if (findMovableStack.size() > 0) {
                    if (findTargetPile(findMovableStack.getTop()) != null) {
                        return false;
                    }
                    Iterator<CardPile> it = this.layout.columnList.iterator();
                    while (it.hasNext()) {
                        if (canStackOn(findMovableStack.cardAt(0), it.next().getTop())) {
                            return false;
                        }
                    }
                    // Cards above the base are tried too, because a run may be split and moved
                    // from any of its cards.
                    for (int i = 1; i < findMovableStack.size(); i++) {
                        Iterator<CardPile> targetIt = this.layout.columnList.iterator();
                        while (targetIt.hasNext()) {
                            if (canStackOn(findMovableStack.cardAt(i), targetIt.next().getTop())) {
                                return false;
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    @Override
    public boolean canRestart() {
        // Restart is offered only once SolitaireHelper.countCards reports more than 40 for the row
        // piles.
        return SolitaireHelper.countCards(this.layout.rowList) > 40;
    }

    @Override
    public boolean isWon() {
        if (isAnimating()) {
            return false;
        }
        // Each row pile needs 14 entries, the empty slot plus Ace to King, so all 52 cards are
        // home.
        return SolitaireHelper.allPilesHaveSize(this.layout.rowList, 14);
    }

    @Override
    public void layoutTable() {
        // Until restored is set, each call deals one step and returns, so dealing and play never
        // mix in one pass.
        if (!this.restored) {
            dealNextStep();
            return;
        }
        // collectFinished and tryAutoMove each do nothing while an animation runs, and each starts
        // at most one change per call.
        updateSideBar();
        pauseAudio();
        checkAutoRestart();
        collectFinished();
        tryAutoMove();
        checkGameEnd();
    }

    @Override
    public void onCardReleased(Card card) {
        if (isAnimating()) {
            return;
        }
        // A free-cell tap always restarts the selection with that card alone. With nothing
        // selected, the tap selects. A tap in the selected pile reselects from the tapped card. A
        // tap on another pile tries to move the selection there and otherwise selects from the
        // tapped card.
        CardPile ownerPile = findOwnerPile(card);
        if (containsSpecialCard(card)) {
            refreshView();
            this.dragPile.addCard(card);
            CardHelper.dimCard(card);
        } else if (this.dragPile.size() == 0) {
            dropCard(card);
        } else if (ownerPile.equals(findOwnerPile(this.dragPile.cardAt(0)))) {
            pickUpStack(card);
        } else if (this.layout.rowList.contains(ownerPile)) {
            // A row pile takes one card at a time, so only the selection's top card is tested and
            // moved.
            if (canStackOn(this.dragPile.getTop(), ownerPile.getTop())) {
                moveStack(this.dragPile.copyFrom(this.dragPile.size() - 1), ownerPile);
            } else {
                dropCard(card);
            }
        } else if (canStackOn(this.dragPile.cardAt(0), ownerPile.getTop())) {
            moveStack(this.dragPile, ownerPile);
        } else {
            dropCard(card);
        }
    }

    @Override
    public void onCardPressed(Card card) {
        // Quick move: sends a free-cell card or a column's top card straight to the first row pile
        // that accepts it, and otherwise selects it as a tap would. Taps on row piles and on
        // buried column cards are ignored.
        if (isAnimating() || SolitaireHelper.isDoubleClickOff()) {
            return;
        }
        CardPile ownerPile = findOwnerPile(card);
        if (this.layout.rowList.contains(ownerPile)) {
            return;
        }
        // For a free-cell card ownerPile is null, so this check lets it through.
        if (this.layout.columnList.contains(ownerPile) && !card.equals(ownerPile.getTop())) {
            return;
        }
        CardPile targetPile = findTargetPile(card);
        if (targetPile != null) {
            moveStack(new CardPile(card), targetPile);
        } else {
            dropCard(card);
        }
        playMoveSound();
    }

    @Override
    public void refreshView() {
        // Selection changes call this first, so old picks lose their dimmed look before new ones
        // are added.
        if (this.dragPile.size() > 0) {
            this.dragPile.refreshAll();
            this.dragPile.clear();
        }
    }

    @Override
    protected void createPiles() {
        // Builds four row piles and six columns, each seeded by addEmptySlot right after it is
        // added so get(i) is the new pile, and sixteen empty free cells. This order is the column
        // and cell order used by dealing, hints and drawing.
        this.layout = new LevelData();
        for (int i = 0; i < 4; i++) {
            LevelData levelData = this.layout;
            layout.rowList.add(new CardPile());
            addEmptySlot(this.layout.rowList.get(i));
        }
        for (int i = 0; i < 6; i++) {
            LevelData levelData = this.layout;
            layout.columnList.add(new CardPile());
            addEmptySlot(this.layout.columnList.get(i));
        }
        this.layout.stateArray = new Card[16];
    }
}
