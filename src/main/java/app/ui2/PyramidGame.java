/*
 * Plays Pyramid solitaire on top of SolitaireBase, keeping 28 pyramid slots in layout.stateArray,
 * a face-down deal pile in gridCells, a face-up waste in cellList and a discard pile in tileList.
 * layoutTable is called repeatedly: while restored is false each call deals one more card through
 * dealPyramid, and afterwards it refreshes the side bar, refills the waste, discards a free King
 * and checks for game end. Clicks arrive in onCardReleased, which either turns the deal pile or
 * builds a two-card selection of free cards whose ranks add to 13, then removes the pair via
 * removePair. onMoveMade scans pyramid pairs and waste-against-pyramid pairs for a hint, resuming
 * after the last one found, and isLost applies the same tests to decide that no move remains.
 */
package app.ui2;

import app.cards.Rank;

import app.core2.Card;
import app.core2.CardHelper;
import app.core2.CardPile;
import app.core2.CardSpacing;
import app.core2.DebugFlags;
import app.core2.SolitaireBase;
import app.core2.ActionCounter;
import app.core2.GameHub;
import app.core2.LevelData;

import ui.GameCallback;
import ui.GameListener2;

import java.util.Date;

/**
 * A classic Solitaire game: The Pyramid
 */
public abstract class PyramidGame extends SolitaireBase implements GameListener2 {
    /** The last selected card */
    private Card selected = null;

    /**
     * constructor
     *
     * @param counter action counter
     * @param pileSpacing values to position the cards
     * @param callback reference to external class
     */
    public PyramidGame(  ActionCounter counter,  CardSpacing pileSpacing, GameCallback callback) {
        // All three arguments go straight to SolitaireBase; the only state this class adds is the
        // current selection.
        super(counter,pileSpacing,callback);
    }

    /**
     * The 52 dealt cards are split by dealPyramid into 24 for the deal pile and 28 for the
     * pyramid; recycleCount of 2 lets the waste be turned back twice before recycleWaste refuses.
     */
    @Override
    protected void setupPiles() {
        // deal cards to tableau
        dealCards( 52);

        // allow two recycles of the deal pile
        recycleCount = 2;
    }

    /**
     * Must equal the upper bound of the scan in onMoveMade: ids 0..783 form the 28 by 28 grid of
     * slot pairs and 784..811 the 28 waste-against-slot tests, so 784 + 28 = 812.
     */
    @Override
    public int getPassCount() {
        // 28 * 28 pyramid pairs plus one pass per pyramid card against the waste
        return 812;
    }

    @Override
    public boolean canRestart() {
        // Every removed card is added to tileList, so this turns true only once that pile holds
        // more than 30 entries.
        return layout.tileList.size() > 30;
    }

    @Override
    public boolean isLost() {
        // The game is never lost while the deal pile can still be drawn from; the size is compared
        // with 1 rather than 0, as in every other deal-pile check in this class.
        if (layout.gridCells.size() > 1)
            return false;

        // An empty deal pile with waste cards and a recycle left still allows play, because
        // recycleWaste can turn the waste back.
        if (layout.cellList.size() > 0 && recycleCount > 0)
            return false;

        // With no recycles left, the top waste card is tested against every free pyramid card; a
        // single sum of 13 keeps the game going.
        if (layout.cellList.size() > 0) {
            Card selected = layout.cellList.getTop();

            if (selected != null) {
                for (int i = 0; i < layout.stateArray.length; i++) {
                    if (layout.stateArray[i] != null && isFree(layout.stateArray[i])) {
                        if (sumsToThirteen(selected,layout.stateArray[i]))
                            return false;
                    }
                }
            }
        }

        // Then every ordered pair of distinct free pyramid cards is tried, so each unordered pair
        // is tested twice.
        for (int i = 0; i < layout.stateArray.length; i++) {
            if (layout.stateArray[i] != null && isFree(layout.stateArray[i])) {
                Card selected = layout.stateArray[i];

                for (int j = 0; j < layout.stateArray.length; j++) {
                    if (i != j) {
                        if (layout.stateArray[j] != null && isFree(layout.stateArray[j]))
                            if (sumsToThirteen(selected,layout.stateArray[j]))
                                return false;
                    }
                }
            }
        }

        return true;
    }

    @Override
    public boolean isWon() {
        // A win is not reported while cards are still animating.
        if (isAnimating()) return false;

        // Won means all 28 pyramid slots are null; the waste and deal pile are not examined.
        for (int i = 0; i < layout.stateArray.length; i++) {
       		if (layout.stateArray[i] != null)
       			return false;
        }

        return true;
    }

    @Override
    public void layoutTable() {
        // deal cards step by step until the layout is complete
        if (!restored) {
            // Each call performs one dealing step; dealPyramid sets restored after the last
            // pyramid card, so later calls take the else branch.
            dealPyramid();
        } else {
            updateSideBar();
            pauseAudio();

            // Order on each later call: checkAutoRestart, refill an empty waste, discard one free
            // King, clear the selection, then check for game end.
            checkAutoRestart();
            drawCard();
            removeKing();
            refreshView();

            checkGameEnd();
        }
    }

    @Override
    protected void createPiles() {
        // create piles
        layout = new LevelData();
        // One slot per pyramid card; a null slot means the card has been removed or not yet dealt.
        layout.stateArray = new Card[28];

        // setup tableau
        addEmptySlot(layout.gridCells);
        // gridCells and tileList receive an empty slot here, cellList gets none.
        addEmptySlot(layout.tileList);
    }

    @Override
    public void refreshView() {
        // During animation the selection stays dimmed; it is released by the first call after
        // animating ends.
        if (isAnimating()) return;

        // Undims and forgets the selected card, so the next click starts a new pair.
        if (selected!=null) {
            CardHelper.undimCard(selected);
            selected = null;
        }
    }

    @Override
    public void onCardPressed(Card card) {
    }

    @Override
    public void onCardReleased(Card card) {
        // Clicks are ignored while cards move.
        if (isAnimating()) return;

        // A click on the deal pile draws or recycles and leaves the current selection untouched.
        if (layout.gridCells.containsCard(card)) {
            recycleWaste();
        } else if (isFree(card)) {
            // Only free cards can be picked, so a click on a covered card does nothing; the first
            // free card clicked is dimmed as the selection.
            if (selected==null) {
                selected = card;
                CardHelper.dimCard(selected);
            } else if (sumsToThirteen(selected,card)) {
                // Example: a selected 4 and a clicked 9 give 13, so both go to the discard pile
                // and refreshView clears the selection.
                removePair(selected,card);
                refreshView();
            } else {
                // No match: the old selection is undimmed and the clicked card becomes the new
                // one; clicking the selected card again also lands here, since no rank pairs with
                // itself to 13.
                refreshView();

                selected = card;
                CardHelper.dimCard(selected);
            }
        }
    }

    @Override
    public void onMoveMade() {
        if (isAnimating()) return;

        // id starts one past passIndex, which is updated on every step, so each call continues the
        // scan after the last hint found.
        initPasses();
        // Hint cards are aligned to the top of the discard pile.
        Card tableCard = layout.tileList.getTop();

        int id = passIndex;
        while (++id < passLimit) {
            passIndex = id;

            // passes 0..783: pairs of pyramid cards
            if (id > -1 && id < 784) {

                // Example: id 30 gives a = 1, b = 2; ids with a >= b are skipped, so each slot
                // pair is tried once.
                int a = id / 28;
                int b = id % 28;

                if (a < b) {
                    if (layout.stateArray[a] != null && layout.stateArray[b] != null) {
                        if (isFree(layout.stateArray[a]) && isFree(layout.stateArray[b])) {
                            if (sumsToThirteen(layout.stateArray[a], layout.stateArray[b])) {
                                alignCardTo(layout.stateArray[a], tableCard);
                                alignCardTo(layout.stateArray[b], tableCard);

                                // Setting passEnded and breaking leaves passIndex on this id, so
                                // the next call resumes at id + 1.
                                passEnded = true;
                                break;
                            }
                        }
                    }
                }
            }

            // passes 784..811: top waste card against each pyramid card
            if (id > 783 && id < 812) {
                // c is the pyramid slot 0..27 tested against the top waste card.
                int c = id - 784;

                if (layout.cellList.size() > 0) {
                    Card selected = layout.cellList.getTop();

                    if (selected != null) {
                        if (layout.stateArray[c] != null) {
                            if (isFree(layout.stateArray[c]) && sumsToThirteen(selected,layout.stateArray[c])) {
                                alignCardTo(selected, tableCard);
                                alignCardTo(layout.stateArray[c], tableCard);

                                passEnded = true;
                                break;
                            }
                        }
                    }
                }
            }

            id = adjustPassIndex(id);
        }

        // With no hint, the deal pile is pulsed when drawing or recycling is still possible; &&
        // binds tighter than ||, so this reads gridCells.size() > 1 || (cellList.size() > 0 &&
        // recycleCount > 0), the same test isLost begins with.
        if (!passEnded && (layout.gridCells.size() > 1 || layout.cellList.size() > 0 && recycleCount > 0))
            CardHelper.pulseCard(layout.gridCells.getTop());
    }

    /**
     * return true if specified cards are a pair that adds to 13
     * @param a card
     * @param b card
     * @return boolean
     */
    private boolean sumsToThirteen(Card a, Card b) {
        // Ranks pair as A with Q, 2 with J and so on, as listed in noMatchIn; Kings are handled
        // alone by removeKing. Example: 5 + 8 = 13.
        return a.getRankValue() + b.getRankValue() == 13;
    }

    /**
     * return true if specified card is free (i.e. is not covered by other cards or is the top waste card)
     * @param card selected card
     * @return boolean
     */
    private boolean isFree(Card card) {
        // the top waste card is always free
        if (layout.cellList.size() > 0 && card.equals(layout.cellList.getTop()))
            return true;

        // get index of card in pyramid
        int index = -1;
        // Linear search by equals over the 28 slots; a card not in the pyramid keeps index -1.
        for (int i = 0; i < layout.stateArray.length; i++) {
            if (layout.stateArray[i] != null && layout.stateArray[i].equals(card)) {
                index = i;
                break;
            }
        }

        // card is in the pyramid
        if (index != -1) {

            // first row (0..6)
            if (index == 0 && layout.stateArray[7] == null)
                return true;

            // Each slot is covered by the one or two slots of the next group that follow it, and
            // the end slots of a group have only one. Example: slot 1 is free only once slots 7
            // and 8 are both empty.
            if (index == 1 && layout.stateArray[7] == null && layout.stateArray[8] == null)
                return true;

            if (index == 2 && layout.stateArray[8] == null && layout.stateArray[9] == null)
                return true;

            if (index == 3 && layout.stateArray[9] == null && layout.stateArray[10] == null)
                return true;

            if (index == 4 && layout.stateArray[10] == null && layout.stateArray[11] == null)
                return true;

            if (index == 5 && layout.stateArray[11] == null && layout.stateArray[12] == null)
                return true;

            if (index == 6 && layout.stateArray[12] == null)
                return true;

            // second row (7..12)
            if (index == 7 && layout.stateArray[13] == null)
                return true;

            if (index == 8 && layout.stateArray[13] == null && layout.stateArray[14] == null)
                return true;

            if (index == 9 && layout.stateArray[14] == null && layout.stateArray[15] == null)
                return true;

            if (index == 10 && layout.stateArray[15] == null && layout.stateArray[16] == null)
                return true;

            if (index == 11 && layout.stateArray[16] == null && layout.stateArray[17] == null)
                return true;

            if (index == 12 && layout.stateArray[17] == null)
                return true;

            // third row (13..17)
            if (index == 13 && layout.stateArray[18] == null)
                return true;

            if (index == 14 && layout.stateArray[18] == null && layout.stateArray[19] == null)
                return true;

            if (index == 15 && layout.stateArray[19] == null && layout.stateArray[20] == null)
                return true;

            if (index == 16 && layout.stateArray[20] == null && layout.stateArray[21] == null)
                return true;

            if (index == 17 && layout.stateArray[21] == null)
                return true;

            // fourth row (18..21)
            if (index == 18 && layout.stateArray[22] == null)
                return true;

            if (index == 19 && layout.stateArray[22] == null && layout.stateArray[23] == null)
                return true;

            if (index == 20 && layout.stateArray[23] == null && layout.stateArray[24] == null)
                return true;

            if (index == 21 && layout.stateArray[24] == null)
                return true;

            // fifth row (22..24)
            if (index == 22 && layout.stateArray[25] == null)
                return true;

            if (index == 23 && layout.stateArray[25] == null && layout.stateArray[26] == null)
                return true;

            if (index == 24 && layout.stateArray[26] == null)
                return true;

            // sixth row (25..26)
            if (index == 25 && layout.stateArray[27] == null)
                return true;

            // Slot 27 has no covering slot, so it is free whenever it is present.
            if (index == 26 && layout.stateArray[27] == null)
                return true;

            // last card (27) is never covered
            return index == 27;
        }

        // Cards in the deal pile, on the discard pile, or in the waste below its top card are
        // never free.
        return false;
    }

    /**
     * return true if the rank that adds up to 13 with the specified card occurs at least three times in the stack
     * @param cellStack stack
     * @param card card
     * @return true or false
     */
    private boolean noMatchIn(CardPile cellStack, Card card) {
        // Returns true when the rank that sums to 13 with card appears three or more times in
        // cellStack; a King has no such rank and always yields false.
        if  (CardHelper.hasRank(card, Rank.RANK_A) && cellStack.countMatching(Rank.RANK_Q) >= 3
                || CardHelper.hasRank(card, Rank.RANK_2)  && cellStack.countMatching(Rank.RANK_J) >= 3
                || CardHelper.hasRank(card, Rank.RANK_3)  && cellStack.countMatching(Rank.RANK_10) >= 3
                || CardHelper.hasRank(card, Rank.RANK_4)  && cellStack.countMatching(Rank.RANK_9) >= 3
                || CardHelper.hasRank(card, Rank.RANK_5)  && cellStack.countMatching(Rank.RANK_8) >= 3
                || CardHelper.hasRank(card, Rank.RANK_6)  && cellStack.countMatching(Rank.RANK_7) >= 3
                || CardHelper.hasRank(card, Rank.RANK_7)  && cellStack.countMatching(Rank.RANK_6) >= 3
                || CardHelper.hasRank(card, Rank.RANK_8)  && cellStack.countMatching(Rank.RANK_5) >= 3
                || CardHelper.hasRank(card, Rank.RANK_9)  && cellStack.countMatching(Rank.RANK_4) >= 3
                || CardHelper.hasRank(card, Rank.RANK_10) && cellStack.countMatching(Rank.RANK_3) >= 3
                || CardHelper.hasRank(card, Rank.RANK_J)  && cellStack.countMatching(Rank.RANK_2) >= 3
                || CardHelper.hasRank(card, Rank.RANK_Q)  && cellStack.countMatching(Rank.RANK_A) >= 3)
            return true;

        return false;
    }

    //--------------------
    // Layout Helpers
    //--------------------

    /**
     * Remove matching card pair and discard them to discard pile
     * @param a first card - card to remove
     * @param b second card - card to remove
     */
    private void removePair( Card a,  Card b) {
        // Null cards are ignored and no turn is completed.
        if (a == null || b == null)
            return;

        // complete turn
        completeTurn();

        // remove first card
        if (layout.cellList.containsCard(a)) {
            // The waste is checked first; a card not found there is cleared from its pyramid slot.
            layout.cellList.removeCard(a);
        } else {
            removeFromPyramid(a);
        }
        // Both cards land on tileList in call order, a then b.
        layout.tileList.addCard(a);

        // remove second card
        if (layout.cellList.containsCard(b)) {
            layout.cellList.removeCard(b);
        } else {
            removeFromPyramid(b);
        }
        layout.tileList.addCard(b);

        // notify game
        GameHub.playSlideSound();

        playMoveSound();
    }

    /**
     * Draw a card from the deal pile to the waste, or flip the waste back to the deal pile if recycles are left
     */
    private void recycleWaste() {
    	// A deal pile size above 1 means cards remain; the last one is moved face up onto the
    	// waste.
    	if (layout.gridCells.size() > 1) {
    		completeTurn();

    		layout.cellList.addFaceUp(layout.gridCells.removeLast());

            // notify game
            GameHub.playSlideSound();
            updateSideBar();

            playMoveSound();
    	} else {
        	// With the deal pile empty and no recycles left, the click does nothing, not even
        	// completing a turn.
        	if (recycleCount == 0) return;

            completeTurn();

            // copy waste cards back to deal pile
            for (int i = layout.cellList.size() - 1; i > -1; i--)
                layout.gridCells.addCard(layout.cellList.cardAt(i));
            // Waste cards were copied from the highest index down to 0; the waste is then emptied
            // and the deal pile turned face down.
            layout.cellList.clear();
            layout.gridCells.turnDownAll();

            // Starting from 2, this allows two passes back through the waste.
            recycleCount--;
            GameHub.playSlideSound();
            updateSideBar();

            playMoveSound();
        }
    }

    /**
     * Remove card from pyramid
     * @param card reference to card to remove
     */
    private void removeFromPyramid(Card card) {
        // Lookup by equals; a card not in the pyramid leaves every slot unchanged.
        int a = -1;
        for (int i = 0; i < layout.stateArray.length; i++) {
            if (layout.stateArray[i] != null && layout.stateArray[i].equals(card)) {
                a = i;
                break;
            }
        }

        // card not in pyramid
        if (a == -1)
            return;

        layout.stateArray[a] = null;
    }

    /**
     * Deal the next card of the layout
     */
    private void dealPyramid() {
        if (isAnimating()) return;

        // hintIndex is pre-incremented, so the first call is step 1, moving 24 cards face down to
        // the deal pile; steps 2..29 then fill slots 0..27 one card per call.
        if (++hintIndex == 1) layout.gridCells.appendAllTurnedDown(board2.takeCards(24));
        else if (hintIndex == 2) layout.stateArray[0] = board2.dealNext();
        else if (hintIndex == 3) layout.stateArray[1] = board2.dealNext();
        else if (hintIndex == 4) layout.stateArray[2] = board2.dealNext();
        else if (hintIndex == 5) layout.stateArray[3] = board2.dealNext();
        else if (hintIndex == 6) layout.stateArray[4] = board2.dealNext();
        else if (hintIndex == 7) layout.stateArray[5] = board2.dealNext();
        else if (hintIndex == 8) layout.stateArray[6] = board2.dealNext();
        else if (hintIndex == 9) layout.stateArray[7] = board2.dealNext();
        else if (hintIndex == 10) layout.stateArray[8] = board2.dealNext();
        else if (hintIndex == 11) layout.stateArray[9] = board2.dealNext();
        else if (hintIndex == 12) layout.stateArray[10] = board2.dealNext();
        else if (hintIndex == 13) layout.stateArray[11] = board2.dealNext();
        else if (hintIndex == 14) layout.stateArray[12] = board2.dealNext();
        else if (hintIndex == 15) layout.stateArray[13] = board2.dealNext();
        else if (hintIndex == 16) layout.stateArray[14] = board2.dealNext();
        else if (hintIndex == 17) layout.stateArray[15] = board2.dealNext();
        else if (hintIndex == 18) layout.stateArray[16] = board2.dealNext();
        else if (hintIndex == 19) layout.stateArray[17] = board2.dealNext();
        else if (hintIndex == 20) layout.stateArray[18] = board2.dealNext();
        else if (hintIndex == 21) layout.stateArray[19] = board2.dealNext();
        else if (hintIndex == 22) layout.stateArray[20] = board2.dealNext();
        else if (hintIndex == 23) layout.stateArray[21] = board2.dealNext();
        else if (hintIndex == 24) layout.stateArray[22] = board2.dealNext();
        else if (hintIndex == 25) layout.stateArray[23] = board2.dealNext();
        else if (hintIndex == 26) layout.stateArray[24] = board2.dealNext();
        else if (hintIndex == 27) layout.stateArray[25] = board2.dealNext();
        else if (hintIndex == 28) layout.stateArray[26] = board2.dealNext();
        else if (hintIndex == 29) {
            layout.stateArray[27] = board2.dealNext();
            // Setting restored ends dealing, and layoutTable switches to its play branch on the
            // next call.
            restored = true;
        }

        // notify game
        playPutSound();
    }

    // rejects a deal in which the rank adding up to 13 with a pyramid card appears three or more times in the checked sub piles
    @Override
    public boolean isDealComplete(CardPile pile) {
        CardPile cellStack = pile.subPile(24, 28);

        // The deal is accepted only if none of ten cards, at cellStack indexes 27 down to 18, has
        // its partner rank three or more times in the sub pile given for it. Example: index 27
        // holds a 6 and its sub pile holds three 7s, so noMatchIn is true and the deal is
        // rejected.
        if (!noMatchIn(cellStack.subPile(0, 27), cellStack.cardAt(27))
                && !noMatchIn(cellStack.subPile(0, 25), cellStack.cardAt(26))
                && !noMatchIn(cellStack.subPile(0, 25), cellStack.cardAt(25))
                && !noMatchIn(cellStack.subPile(0, 22), cellStack.cardAt(24))
                && !noMatchIn(cellStack.subPile(0, 22), cellStack.cardAt(23))
                && !noMatchIn(cellStack.subPile(0, 19), cellStack.cardAt(22))
                && !noMatchIn(cellStack.subPile(0, 18), cellStack.cardAt(21))
                && !noMatchIn(cellStack.subPile(0, 17), cellStack.cardAt(20))
                && !noMatchIn(cellStack.subPile(0, 16), cellStack.cardAt(19))
                && !noMatchIn(cellStack.subPile(0, 14), cellStack.cardAt(18))) {
            return true;
        }

        // A rejected deal is logged with the current time before false is returned.
        DebugFlags.logRestart("Case 1: restart + " + new Date());

        return false;
    }

    private void drawCard() {
        if (isAnimating()) return;

        // Refills an empty waste with one card from the deal pile without a click.
        if (layout.gridCells.size() > 1 && layout.cellList.size() == 0) {
            layout.cellList.addFaceUp(layout.gridCells.removeLast());

            // notify game
            GameHub.playSlideSound();

            playMoveSound();
        }
    }

    private void removeKing() {
        if (isAnimating()) return;

    	Card king = null;
    	// A King on top of the waste is taken before any pyramid King.
    	if (layout.cellList.size() > 0 && CardHelper.hasRank(layout.cellList.getTop(), Rank.RANK_K))
    		king = layout.cellList.getTop();

    	// A King could be anywhere in pyramid. Just take the first free one found
    	if (king == null) {
    		// Otherwise the free King in the lowest slot is taken; only one King is discarded per
    		// call.
    		for (int i = 0; i < layout.stateArray.length; i++) {
    			if (layout.stateArray[i] != null && CardHelper.hasRank(layout.stateArray[i], Rank.RANK_K)) {
    				if (isFree(layout.stateArray[i])) {
        				king = layout.stateArray[i];
	    				break;
    				}
    			}
    		}
    	}

    	if (king != null) {
	        finishMove();

	        if (layout.cellList.containsCard(king)) {
	            layout.cellList.removeCard(king);
	        } else {
	        	removeFromPyramid(king);
	        }

	        // The King goes to the discard pile alone, since it needs no partner to make 13.
	        layout.tileList.addCard(king);

	        // notify game
	        GameHub.playSlideSound();

	        playMoveSound();
    	}
    }
}
