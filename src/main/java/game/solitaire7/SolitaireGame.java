/*
 * Runs a solitaire variant with four rowList piles built up by suit from aces, a 36-entry
 * stateArray of loose cards, and a gridCells pile whose cards are turned into cellList, with up to
 * three recycles. Dealing is incremental: while restored is false, each layoutTable call deals one
 * card through dealNextCard, and after that it refreshes the side bar, refills cellList and checks
 * for the end. Player input arrives through onCardReleased, which either moves a card via canStack
 * and moveCard or records a dimmed selectedCard that refreshView clears. onMoveMade and isLost
 * test the same groups of moves, so rule changes in canStack or isFreeCard affect both.
 */
package game.solitaire7;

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
 * The screen subclasses this anonymously, supplying updateSideBar, layoutPiles and onBoardReady.
 */
public abstract class SolitaireGame extends SolitaireBase implements GameListener2 {

    /**
     * Built from board2 at step 1 of dealNextCard; every later deal step takes its card from here,
     * and the last step moves 12 cards from it to gridCells.
     */
    private CardPile deck;

    /**
     * The card the player picked, shown dimmed; null when nothing is picked. selectCard sets it,
     * refreshView undims and clears it, and onCardReleased tries to move it onto the next released
     * card.
     */
    private Card selectedCard;

    public SolitaireGame(final ActionCounter counter, final CardSpacing spacing, final GameCallback listener) {
        super(counter, spacing, listener);
        this.selectedCard = null;
    }

    /**
     * Refills an empty cellList with the top card of gridCells, face up, after each layout pass
     * once dealing has finished. Does nothing while animating. A gridCells size of 1 counts as
     * nothing to draw, the same threshold drawOrRecycle, onMoveMade and isLost use.
     */
    private void recycleStock() {
        if (isAnimating()) {
            return;
        }
        if (this.layout.gridCells.size() > 1) {
            if (this.layout.cellList.size() == 0) {
                this.layout.cellList.addFaceUp(this.layout.gridCells.removeLast());
                GameHub.playSlideSound();
                playMoveSound();
            }
        }
    }

    /**
     * Decides whether source may go onto target. Null arguments, an empty source, the same card,
     * an ace source or a move within one pile all give false. Target must be in a rowList pile or
     * in cellList. Source must be in one of those or be a containsSpecialCard card, which must
     * also pass isFreeCard. On rowList the source must be the same suit and exactly one rank
     * higher; on cellList it may be one higher or one lower. Example: onto a 5, a same-suit 6 fits
     * either place, a 4 fits only cellList.
     */
    private boolean canStack(final Card source, final Card target) {
        if (source == null || target == null) {
            return false;
        }
        if (source.isEmpty()) {
            return false;
        }
        if (source.equals(target)) {
            return false;
        }
        if (CardHelper.hasRank(source, Rank.RANK_A)) {
            return false;
        }
        final CardPile targetPile = findOwnerPile(target);
        final CardPile sourcePile = findOwnerPile(source);
        if (targetPile == null) {
            return false;
        }
        if (!this.layout.rowList.contains(targetPile)) {
            if (!this.layout.cellList.equals(targetPile)) {
                return false;
            }
        }
        if (sourcePile == null) {
            if (!this.containsSpecialCard(source)) {
                return false;
            }
        }
        if (!this.layout.rowList.contains(sourcePile)) {
            if (!this.layout.cellList.equals(sourcePile)) {
                if (!this.containsSpecialCard(source)) {
                    return false;
                }
            }
        }
        // A card from stateArray that is still blocked by both of its neighbours cannot move at
        // all.
        if (this.containsSpecialCard(source)) {
            if (!this.isFreeCard(source)) {
                return false;
            }
        }
        if (targetPile.equals(sourcePile)) {
            return false;
        }
        if (this.layout.rowList.contains(targetPile)) {
            return CardHelper.hasSameSuit(source, target) && source.getRankValue() == target.getRankValue() + 1;
        }
        // Reached only when the target is cellList, e.g. a same-suit 7 goes onto an 8 or a 6.
        return CardHelper.hasSameSuit(source, target) && (source.getRankValue() == target.getRankValue() + 1 || source.getRankValue() == target.getRankValue() - 1);
    }

    /**
     * Reports whether the card at its stateArray index may be moved. Twelve indices are always
     * free. Each other index is blocked only while both of its two listed slots still hold cards,
     * and becomes free once either is set to null by removeFromSlots. The two blockers are always
     * either the indices one below and above (slot 8 waits for 7 or 9 to empty) or six below and
     * above (slot 7 waits for 1 or 13). Any index not among the 36 cases yields false.
     */
    private boolean isFreeCard(final Card card) {
        boolean isFree = true;
        switch (indexOfSpecial(card)) {
            case 0:
            case 2:
            case 4:
            case 5:
            case 6:
            case 17:
            case 18:
            case 29:
            case 30:
            case 31:
            case 33:
            case 35:
                // Leaving the switch here keeps isFree true.
                break;
            case 1:
                if (this.layout.stateArray[0] != null && this.layout.stateArray[2] != null) {
                    isFree = false;
                }
                break;
            case 3:
                if (this.layout.stateArray[2] != null && this.layout.stateArray[4] != null) {
                    isFree = false;
                }
                break;
            case 7:
                if (this.layout.stateArray[1] != null && this.layout.stateArray[13] != null) {
                    isFree = false;
                }
                break;
            case 8:
                if (this.layout.stateArray[7] != null && this.layout.stateArray[9] != null) {
                    isFree = false;
                }
                break;
            case 9:
                if (this.layout.stateArray[3] != null && this.layout.stateArray[15] != null) {
                    isFree = false;
                }
                break;
            case 10:
                if (this.layout.stateArray[9] != null && this.layout.stateArray[11] != null) {
                    isFree = false;
                }
                break;
            case 11:
                if (this.layout.stateArray[5] != null && this.layout.stateArray[17] != null) {
                    isFree = false;
                }
                break;
            case 12:
                if (this.layout.stateArray[6] != null && this.layout.stateArray[18] != null) {
                    isFree = false;
                }
                break;
            case 13:
                if (this.layout.stateArray[12] != null && this.layout.stateArray[14] != null) {
                    isFree = false;
                }
                break;
            case 14:
                if (this.layout.stateArray[8] != null && this.layout.stateArray[20] != null) {
                    isFree = false;
                }
                break;
            case 15:
                if (this.layout.stateArray[14] != null && this.layout.stateArray[16] != null) {
                    isFree = false;
                }
                break;
            case 16:
                if (this.layout.stateArray[10] != null && this.layout.stateArray[22] != null) {
                    isFree = false;
                }
                break;
            case 19:
                if (this.layout.stateArray[13] != null && this.layout.stateArray[25] != null) {
                    isFree = false;
                }
                break;
            case 20:
                if (this.layout.stateArray[19] != null && this.layout.stateArray[21] != null) {
                    isFree = false;
                }
                break;
            case 21:
                if (this.layout.stateArray[15] != null && this.layout.stateArray[27] != null) {
                    isFree = false;
                }
                break;
            case 22:
                if (this.layout.stateArray[21] != null && this.layout.stateArray[23] != null) {
                    isFree = false;
                }
                break;
            case 23:
                if (this.layout.stateArray[17] != null && this.layout.stateArray[29] != null) {
                    isFree = false;
                }
                break;
            case 24:
                if (this.layout.stateArray[18] != null && this.layout.stateArray[30] != null) {
                    isFree = false;
                }
                break;
            case 25:
                if (this.layout.stateArray[24] != null && this.layout.stateArray[26] != null) {
                    isFree = false;
                }
                break;
            case 26:
                if (this.layout.stateArray[20] != null && this.layout.stateArray[32] != null) {
                    isFree = false;
                }
                break;
            case 27:
                if (this.layout.stateArray[26] != null && this.layout.stateArray[28] != null) {
                    isFree = false;
                }
                break;
            case 28:
                if (this.layout.stateArray[22] != null && this.layout.stateArray[34] != null) {
                    isFree = false;
                }
                break;
            case 32:
                if (this.layout.stateArray[31] != null && this.layout.stateArray[33] != null) {
                    isFree = false;
                }
                break;
            case 34:
                if (this.layout.stateArray[33] != null && this.layout.stateArray[35] != null) {
                    isFree = false;
                }
                break;
            default:
                return false;
        }
        return isFree;
    }

    /**
     * Marks the 18 stateArray indices whose cards get rotateBackward when moved and go through
     * placeAt rather than alignCardTo in onMoveMade. The set is every index that isFreeCard checks
     * against its one-apart neighbours, plus 5, 6, 17, 18, 29 and 30.
     */
    static boolean isPairSlot(final int index) {
        return index == 1 || index == 3 || index == 5 || index == 6 || index == 8 || index == 10 || index == 13 || index == 15 || index == 17 || index == 18 || index == 20 || index == 22 || index == 25 || index == 27 || index == 29 || index == 30 || index == 32 || index == 34;
    }

    /**
     * Returns the first rowList pile, in index order, whose top accepts source under canStack, or
     * null. Only moves onto rowList are found here, never onto cellList.
     */
    private CardPile findTargetPile(final Card source) {
        for (int i = 0; i < this.layout.rowList.size(); ++i) {
            final Card target = this.layout.rowList.get(i).getTop();
            if (this.canStack(source, target)) {
                return this.layout.rowList.get(i);
            }
        }
        return null;
    }

    /**
     * Calls completeTurn and refreshView, which drops any selection, then puts source on the pile
     * owning target. A containsSpecialCard source has its slot index read while it is still in
     * stateArray, so the rotation is decided before removeFromSlots nulls the entry; any other
     * source is taken from its owning pile. If target belongs to no pile nothing moves, but the
     * sounds still play.
     */
    private void moveCard(final Card source, final Card target) {
        if (source == null || target == null) {
            return;
        }
        this.completeTurn();
        this.refreshView();
        final CardPile targetPile = this.findOwnerPile(target);
        if (targetPile != null) {
            if (this.containsSpecialCard(source)) {
                if (isPairSlot(this.indexOfSpecial(source))) {
                    source.rotateBackward();
                }
                this.removeFromSlots(source);
            } else {
                final CardPile sourcePile = this.findOwnerPile(source);
                if (sourcePile != null) {
                    sourcePile.removeCard(source);
                }
            }
            targetPile.addCard(source);
        }
        GameHub.playSlideSound();
        this.playMoveSound();
    }

    /**
     * Handles a tap on gridCells. With more than one card there, its top goes face up to cellList.
     * Otherwise, while recycleCount is above zero, all of cellList returns to gridCells face down
     * and one recycle is spent; at 0 nothing happens and completeTurn is not called. setupPiles
     * starts the count at 3.
     */
    private void drawOrRecycle() {
        this.refreshView();
        if (this.layout.gridCells.size() > 1) {
            this.completeTurn();
            this.layout.cellList.addFaceUp(this.layout.gridCells.removeLast());
            GameHub.playSlideSound();
            this.updateSideBar();
            this.playMoveSound();
        } else {
            if (this.recycleCount == 0) {
                return;
            }
            this.completeTurn();
            // Walks cellList from its highest index down to 0, so the card at index 0 is added to
            // gridCells last.
            for (int i = this.layout.cellList.size() - 1; i > -1; --i) {
                this.layout.gridCells.addCard(this.layout.cellList.cardAt(i));
            }
            this.layout.cellList.clear();
            this.layout.gridCells.turnDownAll();
            --this.recycleCount;
            GameHub.playSlideSound();
            this.updateSideBar();
            this.playMoveSound();
        }
    }

    /**
     * Clears the first stateArray entry equal to card; the resulting null counts as an empty slot
     * in isFreeCard, onMoveMade and isLost. A card not found leaves the array unchanged.
     */
    private void removeFromSlots(final Card card) {
        int i = 0;
        while (i < this.layout.stateArray.length) {
            if (this.layout.stateArray[i] != null) {
                if (this.layout.stateArray[i].equals(card)) {
                    break;
                }
            }
            ++i;
        }
        if (i >= this.layout.stateArray.length) {
            return;
        }
        this.layout.stateArray[i] = null;
    }

    /**
     * refreshView first undims any earlier pick. Clicking any card of a rowList pile or of
     * cellList selects that pile's top, not necessarily the clicked card. A containsSpecialCard
     * card is selected only if free; any other card leaves nothing selected.
     */
    private void selectCard(final Card selected) {
        this.refreshView();
        if (selected.isEmpty()) {
            return;
        }
        final CardPile selectedPile = this.findOwnerPile(selected);
        if (selectedPile != null) {
            if (this.layout.rowList.contains(selectedPile)) {
                this.selectedCard = selectedPile.getTop();
                CardHelper.dimCard(this.selectedCard);
                return;
            }
            if (this.layout.cellList.equals(selectedPile)) {
                this.selectedCard = selectedPile.getTop();
                CardHelper.dimCard(this.selectedCard);
                return;
            }
        }
        if (this.containsSpecialCard(selected)) {
            if (this.isFreeCard(selected)) {
                this.selectedCard = selected;
                CardHelper.dimCard(this.selectedCard);
            }
        }
    }

    /**
     * Deals one step per call, counted in hintIndex. Step 1 builds deck; steps 1 to 4 put the ace
     * of SUIT_1 to SUIT_4 on rowList 0 to 3; steps 5 to 40 fill stateArray[step - 5], e.g. step 12
     * fills slot 7; the next step moves 12 face-down cards to gridCells and sets restored, ending
     * the deal. 4 + 36 + 12 gives the 52 cards from setupPiles. While animating nothing happens
     * and hintIndex does not advance.
     */
    private void dealNextCard() {
        if (this.isAnimating()) {
            return;
        }
        ++this.hintIndex;
        if (this.hintIndex == 1) {
            this.deck = new CardPile(this.board2);
            this.layout.rowList.get(0).addCard(this.deck.removeFirstWithSuitAndFace(Suit.SUIT_1, Rank.RANK_A));
        } else if (this.hintIndex == 2) {
            this.layout.rowList.get(1).addCard(this.deck.removeFirstWithSuitAndFace(Suit.SUIT_2, Rank.RANK_A));
        } else if (this.hintIndex == 3) {
            this.layout.rowList.get(2).addCard(this.deck.removeFirstWithSuitAndFace(Suit.SUIT_3, Rank.RANK_A));
        } else if (this.hintIndex == 4) {
            this.layout.rowList.get(3).addCard(this.deck.removeFirstWithSuitAndFace(Suit.SUIT_4, Rank.RANK_A));
        } else if (this.hintIndex == 5) {
            this.layout.stateArray[0] = this.deck.dealNext();
        } else if (this.hintIndex == 6) {
            this.layout.stateArray[1] = this.deck.dealNext();
        } else if (this.hintIndex == 7) {
            this.layout.stateArray[2] = this.deck.dealNext();
        } else if (this.hintIndex == 8) {
            this.layout.stateArray[3] = this.deck.dealNext();
        } else if (this.hintIndex == 9) {
            this.layout.stateArray[4] = this.deck.dealNext();
        } else if (this.hintIndex == 10) {
            this.layout.stateArray[5] = this.deck.dealNext();
        } else if (this.hintIndex == 11) {
            this.layout.stateArray[6] = this.deck.dealNext();
        } else if (this.hintIndex == 12) {
            this.layout.stateArray[7] = this.deck.dealNext();
        } else if (this.hintIndex == 13) {
            this.layout.stateArray[8] = this.deck.dealNext();
        } else if (this.hintIndex == 14) {
            this.layout.stateArray[9] = this.deck.dealNext();
        } else if (this.hintIndex == 15) {
            this.layout.stateArray[10] = this.deck.dealNext();
        } else if (this.hintIndex == 16) {
            this.layout.stateArray[11] = this.deck.dealNext();
        } else if (this.hintIndex == 17) {
            this.layout.stateArray[12] = this.deck.dealNext();
        } else if (this.hintIndex == 18) {
            this.layout.stateArray[13] = this.deck.dealNext();
        } else if (this.hintIndex == 19) {
            this.layout.stateArray[14] = this.deck.dealNext();
        } else if (this.hintIndex == 20) {
            this.layout.stateArray[15] = this.deck.dealNext();
        } else if (this.hintIndex == 21) {
            this.layout.stateArray[16] = this.deck.dealNext();
        } else if (this.hintIndex == 22) {
            this.layout.stateArray[17] = this.deck.dealNext();
        } else if (this.hintIndex == 23) {
            this.layout.stateArray[18] = this.deck.dealNext();
        } else if (this.hintIndex == 24) {
            this.layout.stateArray[19] = this.deck.dealNext();
        } else if (this.hintIndex == 25) {
            this.layout.stateArray[20] = this.deck.dealNext();
        } else if (this.hintIndex == 26) {
            this.layout.stateArray[21] = this.deck.dealNext();
        } else if (this.hintIndex == 27) {
            this.layout.stateArray[22] = this.deck.dealNext();
        } else if (this.hintIndex == 28) {
            this.layout.stateArray[23] = this.deck.dealNext();
        } else if (this.hintIndex == 29) {
            this.layout.stateArray[24] = this.deck.dealNext();
        } else if (this.hintIndex == 30) {
            this.layout.stateArray[25] = this.deck.dealNext();
        } else if (this.hintIndex == 31) {
            this.layout.stateArray[26] = this.deck.dealNext();
        } else if (this.hintIndex == 32) {
            this.layout.stateArray[27] = this.deck.dealNext();
        } else if (this.hintIndex == 33) {
            this.layout.stateArray[28] = this.deck.dealNext();
        } else if (this.hintIndex == 34) {
            this.layout.stateArray[29] = this.deck.dealNext();
        } else if (this.hintIndex == 35) {
            this.layout.stateArray[30] = this.deck.dealNext();
        } else if (this.hintIndex == 36) {
            this.layout.stateArray[31] = this.deck.dealNext();
        } else if (this.hintIndex == 37) {
            this.layout.stateArray[32] = this.deck.dealNext();
        } else if (this.hintIndex == 38) {
            this.layout.stateArray[33] = this.deck.dealNext();
        } else if (this.hintIndex == 39) {
            this.layout.stateArray[34] = this.deck.dealNext();
        } else if (this.hintIndex == 40) {
            this.layout.stateArray[35] = this.deck.dealNext();
        } else {
            this.layout.gridCells.appendAllTurnedDown(this.deck.takeCards(12));
            this.restored = true;
        }
        this.playPutSound();
    }

    /**
     * Looks for one available move, hands it to placeAt or alignCardTo, sets passEnded and stops.
     * Positions run from passIndex + 1 up to passLimit - 1, with initPasses setting the range and
     * adjustPassIndex giving the next i: 0 to 35 move that slot to rowList, 36 moves the cellList
     * top to rowList, 37 to 72 move slot passIndex - 37 onto cellList, and 73 to 76 move the top
     * of rowList pile passIndex - 73 onto cellList.
     */
    @Override
    public void onMoveMade() {
        if (this.isAnimating()) {
            return;
        }
        this.initPasses();
        int i = this.passIndex;
        while (i < this.passLimit - 1) {
            this.passIndex = i + 1;
            // Positions 0 to 35: a free stateArray card onto the first rowList pile that accepts
            // it.
            if (this.passIndex > -1) {
                if (this.passIndex < 36) {
                    if (this.layout.stateArray[this.passIndex] != null) {
                        if (this.isFreeCard(this.layout.stateArray[this.passIndex])) {
                            final Card card = this.layout.stateArray[this.passIndex];
                            final CardPile pile = this.findTargetPile(card);
                            if (pile != null) {
                                final Card target = pile.getTop();
                                if (target != null) {
                                    if (isPairSlot(this.indexOfSpecial(card))) {
                                        this.placeAt(card, target);
                                    } else {
                                        this.alignCardTo(card, target);
                                    }
                                    this.passEnded = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            if (this.passIndex > 35) {
                if (this.passIndex < 37) {
                    if (this.layout.cellList.size() > 0) {
                        final Card card = this.layout.cellList.getTop();
                        if (card != null) {
                            final CardPile pile = this.findTargetPile(card);
                            if (pile != null) {
                                final Card target = pile.getTop();
                                if (target != null) {
                                    this.alignCardTo(card, target);
                                    this.passEnded = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            // Positions 37 to 72, e.g. 40 tests slot 3 against the cellList top.
            if (this.passIndex > 36) {
                if (this.passIndex < 73) {
                    if (this.layout.stateArray[this.passIndex - 37] != null && this.isFreeCard(this.layout.stateArray[this.passIndex - 37])) {
                        final Card card = this.layout.stateArray[this.passIndex - 37];
                        Card target = this.layout.stateArray[this.passIndex - 37];
                        if (this.layout.cellList.size() > 0 && this.canStack(target, this.layout.cellList.getTop())) {
                            target = this.layout.cellList.getTop();
                        } else {
                            target = null;
                        }
                        if (target != null) {
                            if (isPairSlot(this.indexOfSpecial(card))) {
                                this.placeAt(card, target);
                            } else {
                                this.alignCardTo(card, target);
                            }
                            this.passEnded = true;
                            break;
                        }
                    }
                }
            }
            // Positions 73 to 76; a pile holding a single card is skipped.
            if (this.passIndex > 72) {
                if (this.passIndex < 77) {
                    if (this.layout.rowList.get(this.passIndex - 73).size() > 1) {
                        final Card card = this.layout.rowList.get(this.passIndex - 73).getTop();
                        Card target = null;
                        if (this.layout.cellList.size() > 0 && this.canStack(card, this.layout.cellList.getTop())) {
                            target = this.layout.cellList.getTop();
                        }
                        if (target != null) {
                            this.alignCardTo(card, target);
                            this.passEnded = true;
                            break;
                        }
                    }
                }
            }
            i = this.adjustPassIndex(this.passIndex);
        }
        if (!this.passEnded) {
            // && binds tighter than ||: the pulse happens when gridCells has more than one card,
            // or when cellList has cards and a recycle is left; either way gridCells's top is
            // pulsed.
            if (this.layout.gridCells.size() > 1 || this.layout.cellList.size() > 0 && this.recycleCount > 0) {
                final Card stockCard = this.layout.gridCells.getTop();
                CardHelper.pulseCard(stockCard);
            }
        }
    }

    @Override
    protected void setupPiles() {
        // 52 matches the 4 + 36 + 12 cards placed by dealNextCard; recycleCount 3 allows three
        // returns of cellList.
        this.dealCards(52);
        this.recycleCount = 3;
    }

    @Override
    public int getPassCount() {
        // 36 slot-to-rowList + 1 cellList-to-rowList + 36 slot-to-cellList + 4 rowList-to-cellList
        // positions scanned by onMoveMade.
        return 77;
    }

    /**
     * Reports a loss only when no draw, recycle or move is left, testing the same four groups as
     * onMoveMade. Slot cards need no separate isFreeCard call here because canStack applies it. A
     * null target makes canStack return false.
     */
    @Override
    public boolean isLost() {
        if (this.layout.gridCells.size() > 1) {
            return false;
        }
        // An empty cellList counts as no recycle, whatever recycleCount holds.
        if (this.layout.cellList.size() > 0) {
            if (this.recycleCount > 0) {
                return false;
            }
        }
        for (int i = 0; i < this.layout.stateArray.length; ++i) {
            final Card card = this.layout.stateArray[i];
            if (card != null) {
                if (this.findTargetPile(card) != null) {
                    return false;
                }
                if (this.canStack(card, this.layout.cellList.getTop())) {
                    return false;
                }
            }
        }
        if (this.layout.cellList.size() > 0) {
            final Card card = this.layout.cellList.getTop();
            if (this.findTargetPile(card) != null) {
                return false;
            }
        }
        for (int i = 0; i < this.layout.rowList.size(); ++i) {
            if (this.canStack(this.layout.rowList.get(i).getTop(), this.layout.cellList.getTop())) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean canRestart() {
        // Example: the 4 starting aces plus 27 more cards give 31, which passes.
        return SolitaireHelper.countCards(this.layout.rowList) > 30;
    }

    @Override
    public boolean isWon() {
        if (this.isAnimating()) {
            return false;
        }
        return SolitaireHelper.allPilesHaveSize(this.layout.rowList, 13);
    }

    @Override
    public void layoutTable() {
        if (!this.restored) {
            this.dealNextCard();
        } else {
            this.updateSideBar();
            this.pauseAudio();
            this.checkAutoRestart();
            this.recycleStock();
            this.checkGameEnd();
        }
    }

    @Override
    public void onCardReleased(final Card releasedCard) {
        if (this.isAnimating()) {
            return;
        }
        if (this.layout.gridCells.containsCard(releasedCard)) {
            this.drawOrRecycle();
            return;
        }
        if (this.containsSpecialCard(releasedCard)) {
            final CardPile pile = this.findTargetPile(releasedCard);
            if (pile != null) {
                this.moveCard(releasedCard, pile.getTop());
            } else if (this.layout.cellList.size() > 0 && this.canStack(releasedCard, this.layout.cellList.getTop())) {
                this.moveCard(releasedCard, this.layout.cellList.getTop());
            } else {
                this.selectCard(releasedCard);
            }
        } else if (this.selectedCard == null && this.layout.cellList.containsCard(releasedCard)) {
            final CardPile pile = this.findTargetPile(releasedCard);
            if (pile != null) {
                this.moveCard(releasedCard, pile.getTop());
            } else {
                this.selectCard(releasedCard);
            }
        } else if (this.canStack(this.selectedCard, releasedCard)) {
            this.moveCard(this.selectedCard, releasedCard);
        } else {
            this.selectCard(releasedCard);
        }
    }

    @Override
    public void onCardPressed(final Card pressedCard) {
    }

    @Override
    public void refreshView() {
        if (this.isAnimating()) {
            return;
        }
        if (this.selectedCard != null) {
            CardHelper.undimCard(this.selectedCard);
            this.selectedCard = null;
        }
    }

    @Override
    protected void createPiles() {
        this.layout = new LevelData();
        this.layout.stateArray = new Card[36];
        for (int i = 0; i < 4; ++i) {
            this.layout.rowList.add(new CardPile());
        }
        this.addEmptySlot(this.layout.gridCells);
    }

}
