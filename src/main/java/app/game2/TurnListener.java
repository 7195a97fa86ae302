/*
 * Declares one callback, onTurnEnd, for code reacting when a turn ends.
 */
package app.game2;

interface TurnListener {
    void onTurnEnd();
}
