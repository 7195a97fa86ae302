/*
 * Holds an empty LevelData shaped like a given level: one fresh CardPile per column, row and row
 * slot, a Card array of the same length when the source has one, plus an empty flag list and a
 * counter.
 */
package app.core2;

import java.util.ArrayList;

class Snapshot {
    final LevelData state;
    final ArrayList<Boolean> flags;
    int count;

    Snapshot(LevelData level) {
        state = new LevelData();
        for (int i = 0; i < level.columnList.size(); i++) {
            state.columnList.add(new CardPile());
        }
        for (int i = 0; i < level.rowList.size(); i++) {
            state.rowList.add(new CardPile());
        }
        for (int i = 0; i < level.rowSlots.size(); i++) {
            state.rowSlots.add(new CardPile());
        }
        if (level.stateArray != null) {
            state.stateArray = new Card[level.stateArray.length];
        }
        flags = new ArrayList<>();
    }

    Snapshot() {
        state = new LevelData();
        flags = new ArrayList<>();
    }
}
