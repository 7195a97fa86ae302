/*
 * Runs a pair-removal solitaire over a 52-slot array read as four rows of thirteen, where slot h
 * sits in row h/13 and column h%13. While restored is false, each layoutTable call deals one card
 * from board2 into the next slot. After that, layoutTable runs the end-of-move checks instead.
 * Taps go through onCardReleased, which keeps one dimmed selection in selectedCard. When a second
 * tap forms an open pair of the same suit or rank, it clears both slots and moves the cards to
 * tileList. onMoveMade searches the same pairs for a hint, and isLost and isWon judge the game
 * from the slots and tileList.
 */
package app.solitaire.pairs;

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

public abstract class PairGameScreen extends SolitaireBase implements GameListener2 {

    /**
     * The card picked by the first tap, kept dimmed while set; refreshView undims it and resets it
     * to null, and selectCard and removePair both call refreshView before changing the board or
     * the selection.
     */
    private Card selectedCard = null;

    public PairGameScreen(ActionCounter actions, CardSpacing spacing, GameCallback callback) {
        super(actions, spacing, callback);
    }

    /**
     * Two cards pair when both are present, distinct, pass containsSpecialCard, are not blocked,
     * and share a suit or a rank; onCardReleased, onMoveMade and isLost all rely on this single
     * rule.
     */
    private boolean isPairable(Card a, Card b) {
        if (a == null) return false;
        if (b == null) return false;
        if (b.equals(a)) return false;
        if (isBlocked(a)) return false;
        if (isBlocked(b)) return false;
        if (!containsSpecialCard(a)) return false;
        if (!containsSpecialCard(b)) return false;
        return CardHelper.hasSameSuit(a, b) || CardHelper.hasSameRank(a, b);
    }

    // A card is blocked while its row holds cards both to its left and to its right.
    private boolean isBlocked(Card card) {
        if (card == null) return true;
        int index = -1;
        index = indexOfSpecial(card);
        // Cards in column 0 or 12 are row ends and so are never blocked.
        if (index % 13 == 0 || index % 13 == 12) return false;

        //looking at left;
        int l = index - 1;
        // Walks left until it meets a card or reaches column 0; an empty column 0 means nothing
        // lies to the left. For a card at slot 5 with slots 0 to 4 empty, l runs 4, 3, 2, 1, 0 and
        // the method returns false at 0; if slot 3 holds a card, the walk stops there and the
        // right side is checked.
        while (true) {
            if (l % 13 == 0) {
                if (layout.stateArray[l] == null) return false;
                else break;
            } else if (layout.stateArray[l] != null) {
                break;
            }

            l--;
        }

        //looking at right;
        int r = index + 1;
        // The same walk to the right, ending at column 12; true is reached only when both walks
        // stopped on a card.
        while (true) {

            if (r % 13 == 12) {
                if (layout.stateArray[r] == null) return false;
                else break;
            } else if (layout.stateArray[r] != null) {
                break;
            }


            r++;
        }

        return true;
    }

    private void removePair(Card a, Card b) {
        // Nothing happens during an animation; otherwise refreshView first undims and drops the
        // selection, even when a null card then ends the call.
        if (isAnimating()) return;
        refreshView();
        if (a == null) return;
        if (b == null) return;
        int aIndex = indexOfSpecial(a);
        int bIndex = indexOfSpecial(b);
        completeTurn();

        // Emptying both slots can unblock their neighbours in the same rows, which isBlocked sees
        // on the next check.
        layout.stateArray[aIndex] = null;
        layout.stateArray[bIndex] = null;
        // tileList gathers every removed card, so its size drives isWon and canRestart.
        layout.tileList.addCard(a);
        layout.tileList.addCard(b);
        GameHub.playSlideSound();
        playMoveSound();
    }

    //==========================================// selecting
    private void selectCard(Card card) {
        // The previous selection is cleared first, so a tap on an empty, non-special or blocked
        // card leaves nothing selected.
        refreshView();
        if (card.isEmpty()) return;
        if (!containsSpecialCard(card)) return;
        if (isBlocked(card)) return;

        //select
        CardHelper.dimCard(card);
        selectedCard = card;
    }

    //==========================================// Events
    private void dealNext() {
        // Each call deals one card: after the increment, hintIndex n in 1..52 fills slot n-1, and
        // hintIndex 52 also sets restored, which makes layoutTable stop dealing.
        if (isAnimating()) return;
        hintIndex++;

        if (hintIndex == 1) {
            layout.stateArray[0] = board2.dealNext();
        } else if (hintIndex == 2) {
            layout.stateArray[1] = board2.dealNext();
        } else if (hintIndex == 3) {
            layout.stateArray[2] = board2.dealNext();
        } else if (hintIndex == 4) {
            layout.stateArray[3] = board2.dealNext();
        } else if (hintIndex == 5) {
            layout.stateArray[4] = board2.dealNext();
        } else if (hintIndex == 6) {
            layout.stateArray[5] = board2.dealNext();
        } else if (hintIndex == 7) {
            layout.stateArray[6] = board2.dealNext();
        } else if (hintIndex == 8) {
            layout.stateArray[7] = board2.dealNext();
        } else if (hintIndex == 9) {
            layout.stateArray[8] = board2.dealNext();
        } else if (hintIndex == 10) {
            layout.stateArray[9] = board2.dealNext();
        } else if (hintIndex == 11) {
            layout.stateArray[10] = board2.dealNext();
        } else if (hintIndex == 12) {
            layout.stateArray[11] = board2.dealNext();
        } else if (hintIndex == 13) {
            layout.stateArray[12] = board2.dealNext();
        } else if (hintIndex == 14) {
            layout.stateArray[13] = board2.dealNext();
        } else if (hintIndex == 15) {
            layout.stateArray[14] = board2.dealNext();
        } else if (hintIndex == 16) {
            layout.stateArray[15] = board2.dealNext();
        } else if (hintIndex == 17) {
            layout.stateArray[16] = board2.dealNext();
        } else if (hintIndex == 18) {
            layout.stateArray[17] = board2.dealNext();
        } else if (hintIndex == 19) {
            layout.stateArray[18] = board2.dealNext();
        } else if (hintIndex == 20) {
            layout.stateArray[19] = board2.dealNext();
        } else if (hintIndex == 21) {
            layout.stateArray[20] = board2.dealNext();
        } else if (hintIndex == 22) {
            layout.stateArray[21] = board2.dealNext();
        } else if (hintIndex == 23) {
            layout.stateArray[22] = board2.dealNext();
        } else if (hintIndex == 24) {
            layout.stateArray[23] = board2.dealNext();
        } else if (hintIndex == 25) {
            layout.stateArray[24] = board2.dealNext();
        } else if (hintIndex == 26) {
            layout.stateArray[25] = board2.dealNext();
        } else if (hintIndex == 27) {
            layout.stateArray[26] = board2.dealNext();
        } else if (hintIndex == 28) {
            layout.stateArray[27] = board2.dealNext();
        } else if (hintIndex == 29) {
            layout.stateArray[28] = board2.dealNext();
        } else if (hintIndex == 30) {
            layout.stateArray[29] = board2.dealNext();
        } else if (hintIndex == 31) {
            layout.stateArray[30] = board2.dealNext();
        } else if (hintIndex == 32) {
            layout.stateArray[31] = board2.dealNext();
        } else if (hintIndex == 33) {
            layout.stateArray[32] = board2.dealNext();
        } else if (hintIndex == 34) {
            layout.stateArray[33] = board2.dealNext();
        } else if (hintIndex == 35) {
            layout.stateArray[34] = board2.dealNext();
        } else if (hintIndex == 36) {
            layout.stateArray[35] = board2.dealNext();
        } else if (hintIndex == 37) {
            layout.stateArray[36] = board2.dealNext();
        } else if (hintIndex == 38) {
            layout.stateArray[37] = board2.dealNext();
        } else if (hintIndex == 39) {
            layout.stateArray[38] = board2.dealNext();
        } else if (hintIndex == 40) {
            layout.stateArray[39] = board2.dealNext();
        } else if (hintIndex == 41) {
            layout.stateArray[40] = board2.dealNext();
        } else if (hintIndex == 42) {
            layout.stateArray[41] = board2.dealNext();
        } else if (hintIndex == 43) {
            layout.stateArray[42] = board2.dealNext();
        } else if (hintIndex == 44) {
            layout.stateArray[43] = board2.dealNext();
        } else if (hintIndex == 45) {
            layout.stateArray[44] = board2.dealNext();
        } else if (hintIndex == 46) {
            layout.stateArray[45] = board2.dealNext();
        } else if (hintIndex == 47) {
            layout.stateArray[46] = board2.dealNext();
        } else if (hintIndex == 48) {
            layout.stateArray[47] = board2.dealNext();
        } else if (hintIndex == 49) {
            layout.stateArray[48] = board2.dealNext();
        } else if (hintIndex == 50) {
            layout.stateArray[49] = board2.dealNext();
        } else if (hintIndex == 51) {
            layout.stateArray[50] = board2.dealNext();
        } else if (hintIndex == 52) {
            layout.stateArray[51] = board2.dealNext();
            restored = true;
        }

        // The put sound plays on every call that gets past the animation check.
        playPutSound();
    }


    @Override
    public void onMoveMade() {
        if (isAnimating()) return;
        initPasses();
        // The search resumes after the pass stored in passIndex, so repeated calls step through
        // successive hints instead of repeating the first one.
        int pass = passIndex;

        while (true) {
            pass++;
            if (pass >= passLimit) return;
            passIndex = pass;

            // Each pass encodes a slot pair: a = pass/52 and b = pass%52, so pass 57 gives slots 1
            // and 5; requiring a < b tests each unordered pair once.
            if (pass > -1 && pass < 2704) {
                int a = pass / 52;
                int b = pass % 52;

                if (a < b) {
                    if (layout.stateArray[a] != null) if (layout.stateArray[b] != null) {

                        Card h = layout.stateArray[a];
                        Card j = layout.stateArray[b];


                        if (isPairable(h, j)) {
                            // Both cards are aligned to the first card of tileList, pointing at
                            // where the pair would go; returning here leaves passIndex on this
                            // pass.
                            Card target1 = layout.tileList.cardAt(0);
                            alignCardTo(h, target1);

                            Card target2 = layout.tileList.cardAt(0);
                            alignCardTo(j, target2);

                            return;
                        }
                    }
                }
            }

            pass = adjustPassIndex(pass);
        }
    }

    //==========================================//
    @Override
    protected void setupPiles() {
        dealCards(52);
    }

    @Override
    public int getPassCount() {
        // 2704 is 52 × 52, the range of pass numbers onMoveMade decodes into slot pairs.
        return 2704;
    }

    //=======================================//
    @Override
    public boolean isLost() {
        if (isAnimating()) return false;
        // Every ordered pair of slots is tried, including a slot with itself, which isPairable
        // rejects as the same card; empty slots are rejected as null, and any open pair means the
        // game can go on.
        for (int h = 0; h < layout.stateArray.length; h++) {
            Card a = layout.stateArray[h];

            for (int j = 0; j < layout.stateArray.length; j++) {

                Card b = layout.stateArray[j];
                if (isPairable(a, b)) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public boolean canRestart() {
        // Each removed pair adds two cards to tileList, so this threshold is passed after about
        // twenty pairs.
        return layout.tileList.size() > 40;
    }

    @Override
    public boolean isWon() {
        if (isAnimating()) return false;
        // Needs 53 entries in tileList, one more than the 52 dealt cards, with two added per
        // removed pair.
        return layout.tileList.size() == 53;
    }

    //=========================================//
    @Override
    public void layoutTable() {
        // Until the deal finishes, each layout pass deals one more card instead of checking the
        // game state.
        if (!restored) {
            dealNext();
        } else {
            onBoardChanged();
            pauseAudio();
            checkAutoRestart();
            checkGameEnd();
        }
    }

    //==========================================//--actions
    @Override
    public void onCardPressed(Card card) {
    }

    @Override
    public void onCardReleased(Card card) {
        if (isAnimating()) return;

        if (!containsSpecialCard(card)) return;

        // A first tap selects; a second tap that forms a pair removes both cards; any other second
        // tap selects the new card. This includes a tap on the selected card itself, since
        // isPairable rejects two equal cards and selectCard clears the old selection before
        // reselecting.
        if (selectedCard == null) {
            //select
            selectCard(card);

        } else if (isPairable(selectedCard, card)) {
            //resolve
            removePair(selectedCard, card);

        } else {
            selectCard(card);
        }

    }

    @Override
    public void refreshView() {
        // Skipped during an animation; otherwise the selected card is undimmed and forgotten.
        if (isAnimating()) return;
        if (selectedCard == null) return;
        CardHelper.undimCard(selectedCard);
        selectedCard = null;


    }
    //===========================================//

    @Override
    protected void createPiles() {
        layout = new LevelData();

        // 52 null slots, filled one per call by dealNext.
        layout.stateArray = new Card[52];
        LevelData level = layout;
        CardPile openings = layout.tileList;
        addEmptySlot(openings);
    }


}
