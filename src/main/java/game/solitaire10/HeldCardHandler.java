package game.solitaire10;

/* Takes the held card off the stage. */
interface HeldCardHandler {
    /**
     * Implemented per screen; the game calls it once no reshuffles remain.
     */
    void removeHeldCard();
}
