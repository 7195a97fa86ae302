/*
 * Supplies only the slot-blocking table for the 22-slot layout. The inherited game reads it
 * through blockers() to decide which slots are open, and the constructor passes its arguments
 * straight to the superclass.
 */
package app.layout.wide;

import app.core2.ActionCounter;
import app.core2.CardSpacing;
import ui.GameCallback;

/**
 * Collect-the-deck game of 22 slots dealt by index, for the WideLayout screen: a top row of six
 * (0-5), four slots set between them (10-13), a tower of four in the middle (6-9, 9 on top), two
 * pairs (14-15, 16-17) and four single slots (18-21) below. Same rules as the 20-slot game of
 * solitaire27 (its rules are shared from there): a slot card moves to the waste (tileList) when it
 * is open, face up and one rank away from the waste top, with wraparound between King and Ace. The
 * stock (gridCells) can always be turned onto the waste. Won when all slots are empty.
 */
public abstract class BaseGameBoard extends app.solitaire27.SpiderGame {

    /**
     * For each slot, the later slots that WideLayout draws over it (stateArray z-order follows the
     * index); indices 0-21 are shared with WideLayout.layoutCardRow. A slot is open once all of
     * them are empty; slots with blockers are dealt face down and turned when they open.
     */
    private static final int[][] BLOCKERS = {
            {10}, {11}, {9, 11}, {9, 12}, {12}, {13},
            {7, 8}, {8, 9}, {9}, {},
            {}, {}, {}, {},
            {15, 18, 19}, {18, 19}, {17, 20, 21}, {20, 21},
            {}, {}, {}, {}
    };

    @Override
    protected int[][] blockers() {
        // Returns the same static table on every call, so every board reads the same rows.
        // Example: slot 14 opens only once slots 15, 18 and 19 are all empty, while slot 9 has no
        // blockers and is open from the deal.
        return BLOCKERS;
    }

    public BaseGameBoard(ActionCounter counter, CardSpacing spacing, GameCallback listener) {
        super(counter, spacing, listener);
    }
}
