/*
 * Declares the deal and hint actions required of SolitaireGame, which implements it.
 */
package app.logic;

interface Dealer {
    void deal();

    void hint();
}
