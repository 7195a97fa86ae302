package app.cards.screen;

import app.cards.Rank;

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

/**
 * Abstract base class for the board logic of this card game.
 * Provides common functionality for card pile management, game state tracking,
 * and card movement logic.
 */
public abstract class AbstractCardScreen extends SolitaireBase implements GameListener2 {

	/**
	 * Constructs a new AbstractCardScreen with the specified parameters.
	 *
	 * @param counter The action counter
	 * @param boardSize The spacing configuration for the game board
	 * @param callback The game callback listener for game events
	 */
	public AbstractCardScreen(ActionCounter counter, CardSpacing boardSize, GameCallback callback) {
		super(counter, boardSize, callback);
	}

	/**
	 * Checks if a card can be played based on game rules.
	 * The algorithm checks:
	 * a card from the grid cells pile can always be played
	 * otherwise no card may cover it on the tableau
	 * and its rank must be one above or below the top card of the tile list,
	 * where king and ace are neighbours
	 *
	 * @param card The card to check for playability
	 * @return true if the card can be played, false otherwise
	 */
	private boolean canPlayCard(Card card) {
		if (card == null) {
			return false;
		}

		if (card.isEmpty()) {
			return false;
		}

		// This local pile shadows the layout field, so the grid cells check below must compare
		// against this.layout.gridCells.
		CardPile layout = findOwnerPile(card);

		// can always play cards from the grid cells pile
		if (this.layout.gridCells.equals(layout)) {
			return true;
		}

		if (!hasFreeNeighbors(card)) {
			return false;
		}

		Card top = this.layout.tileList.getTop();
		if (top == null) {
			return false;
		} 

		// King and ace wrap around. A king on top accepts a queen or an ace, and an ace on top
		// accepts a two or a king.
		if (CardHelper.hasRank(top, Rank.RANK_K)) {
			return CardHelper.hasRank(card, Rank.RANK_Q) || CardHelper.hasRank(card, Rank.RANK_A);
		}
		else {
			if (CardHelper.hasRank(top, Rank.RANK_A)) {
				return CardHelper.hasRank(card, Rank.RANK_2) || CardHelper.hasRank(card, Rank.RANK_K);
			}

			// Any other top needs a rank value exactly one apart. For example, a top of value 7
			// accepts 6 or 8.
			return card.getRankValue() - top.getRankValue() == 1 || card.getRankValue() - top.getRankValue() == -1;	
		}
	}
	
	/**
	 * Determines if the positions covering a card are all free.
	 * The board layout is structured with specific neighbor relationships.
	 *
	 * @param card The card to check for free neighbors
	 * @return true if every covering position is free (null)
	 */
	private boolean hasFreeNeighbors(Card card) {
		// The tableau alternates one centred position with a pair: 0, 3, 6, 9, 12 and 15 are
		// single, and the rest form pairs. A single is covered by the pair after it, and each card
		// of a pair is covered by the next single.
		int index = indexOfCard(card);
		if (index == 0) {
			return layout.stateArray[1] == null && layout.stateArray[2] == null;
		}
		else {
			if (index == 1) {
				return layout.stateArray[3] == null;
			}
			else if (index == 2) {
				return layout.stateArray[3] == null;
			}
			else if (index == 3) {
				return layout.stateArray[4] == null && layout.stateArray[5] == null;
			}
			else if (index == 4) {
				return layout.stateArray[6] == null;
			}
			else if (index == 5) {
				return layout.stateArray[6] == null;
			}
			else if (index == 6) {
				return layout.stateArray[7] == null && layout.stateArray[8] == null;
			}
			else if (index == 7) {
				return layout.stateArray[9] == null;
			}
			else if (index == 8) {
				return layout.stateArray[9] == null;
			}
			else if (index == 9) {
				return layout.stateArray[10] == null && layout.stateArray[11] == null;
			}
			else if (index == 10) {
				return layout.stateArray[12] == null;
			}
			else if (index == 11) {
				return layout.stateArray[12] == null;
			}
			else if (index == 12) {
				return layout.stateArray[13] == null && layout.stateArray[14] == null;
			}
			else if (index == 13) {
				return layout.stateArray[15] == null;
			}
			else if (index == 14) {
				return layout.stateArray[15] == null;
			}
		}

		// Position 15 is the last row, so nothing covers it.
		return true;
	}

	/**
	 * Returns the index of a card in the game state array.
	 *
	 * @param card The card to find
	 * @return The index of the card, or 0 if not found
	 */
	private int indexOfCard(Card card) {
		for (int i = 0; i < layout.stateArray.length; i++) {
			// Empty positions hold null and never match. The card itself must not be null.
			if (card.equals(layout.stateArray[i])) {
				return i;
			}
		}

		// A result of 0 cannot be told apart from a card at position 0. Callers must know the card
		// lies on the tableau.
		return 0;
	}

	/**
	 * Removes a card from its current pile and moves it to the tile list.
	 *
	 * @param card The card to remove and move
	 */
	private void playCard(Card card) {
		if (card == null) {
			return;
		}

		completeTurn();

		if (layout.gridCells.containsCard(card)) {
			layout.gridCells.removeCard(card);
		}
		else {
			// The card is known not to be in the grid cells pile, so it is expected on the
			// tableau. Otherwise position 0 would be cleared.
			int index = indexOfCard(card);
			layout.stateArray[index] = null;
		}

		layout.tileList.addCard(card);
		GameHub.playSlideSound();
		updateSideBar();
		playMoveSound();
	}

	/**
	 * Performs the next step of the initial deal: first the grid cells pile,
	 * then the tile list card, then the tableau positions one by one.
	 */
	private void dealNextCard() {
		// Only one deal step runs per call, and none while animating, so each card lands before
		// the next one is placed.
		if (isAnimating()) {
			return;
		}

		hintIndex++;

		if (hintIndex == 1) {
			// 87 cards here, 1 for the tile list and 16 for the tableau add up to 104, the two
			// decks of 52 dealt in setupPiles.
			layout.gridCells.addAll(board2.takeCards(87));
		}
		else if (hintIndex == 2) {
			layout.tileList.addCard(board2.dealNext());
		}
		else if (hintIndex == 3) {
			// Steps 3 to 18 fill tableau positions 0 to 15 in order.
			Card emptyCard = board2.dealNext();
			layout.stateArray[0] = emptyCard;
		}
		else if (hintIndex == 4) {
			Card emptyCard1 = board2.dealNext();
			layout.stateArray[1] = emptyCard1;
		}
		else if (hintIndex == 5) {
			Card emptyCard2 = board2.dealNext();
			layout.stateArray[2] = emptyCard2;
		}
		else if (hintIndex == 6) {
			Card emptyCard3 = board2.dealNext();
			layout.stateArray[3] = emptyCard3;
		}
		else if (hintIndex == 7) {
			Card emptyCard4 = board2.dealNext();
			layout.stateArray[4] = emptyCard4;
		}
		else if (hintIndex == 8) {
			Card emptyCard5 = board2.dealNext();
			layout.stateArray[5] = emptyCard5;
		}
		else if (hintIndex == 9) {
			Card emptyCard6 = board2.dealNext();
			layout.stateArray[6] = emptyCard6;
		}
		else if (hintIndex == 10) {
			Card emptyCard7 = board2.dealNext();
			layout.stateArray[7] = emptyCard7;
		}
		else if (hintIndex == 11) {
			Card emptyCard8 = board2.dealNext();
			layout.stateArray[8] = emptyCard8;
		}
		else if (hintIndex == 12) {
			Card emptyCard9 = board2.dealNext();
			layout.stateArray[9] = emptyCard9;
		}
		else if (hintIndex == 13) {
			Card emptyCard10 = board2.dealNext();
			layout.stateArray[10] = emptyCard10;
		}
		else if (hintIndex == 14) {
			Card emptyCard11 = board2.dealNext();
			layout.stateArray[11] = emptyCard11;
		}
		else if (hintIndex == 15) {
			Card emptyCard12 = board2.dealNext();
			layout.stateArray[12] = emptyCard12;
		}
		else if (hintIndex == 16) {
			Card emptyCard13 = board2.dealNext();
			layout.stateArray[13] = emptyCard13;
		}
		else if (hintIndex == 17) {
			Card emptyCard14 = board2.dealNext();
			layout.stateArray[14] = emptyCard14;
		}
		else if (hintIndex == 18) {
			Card emptyCard15 = board2.dealNext();
			layout.stateArray[15] = emptyCard15;
			// Setting this flag ends the deal, and update switches to status and end-of-game
			// checks.
			restored = true;
		}

		playPutSound();
	}
	
	/**
	 * Searches the tableau, starting after the last checked position, for a playable card
	 * and pairs it with the first card of the tile list.
	 * If none is found, the top card of the grid cells pile is pulsed.
	 */
	@Override
	public void onMoveMade() {
		if (isAnimating()) {
			return;
		}

		initPasses();

		// The search resumes after the last position checked, so repeated hints cycle through the
		// playable cards. adjustPassIndex may move i.
		for (int i = passIndex + 1; i < passLimit; i++) {
			passIndex = i;

			Card c = layout.stateArray[i];
			if (c != null && canPlayCard(c)) {
				Card wasteCard = layout.tileList.cardAt(0);
				alignCardTo(c, wasteCard);
				passEnded = true;
				break;
			}

			i = adjustPassIndex(i);
		}

		// When no tableau card matched, the hint points to the grid cells pile instead.
		if (!passEnded) {
			CardHelper.pulseCard(layout.gridCells.getTop());
		}
	}
	
	/**
	 * Sets up the initial card piles for the game from two decks of 52 cards.
	 */
	@Override
	protected void setupPiles() {
		// Two decks give the 104 cards that dealNextCard distributes.
		this.dealCards(52);
		this.dealCards(52);
	}
	
	/**
	 * Returns the number of positions checked in a pass.
	 *
	 * @return The number of tableau positions (16)
	 */
	@Override
	public int getPassCount() {
		// This must match the 16 tableau positions created in createPiles.
		return 16;
	}

	/**
	 * Checks if the game is lost.
	 * Game is considered lost when the grid cells pile is empty and no tableau card can be played.
	 *
	 * @return true if the game is lost, false otherwise
	 */
	@Override
	public boolean isLost() {
		// Grid cells cards are always playable, so any card left there means a move remains.
		if (layout.gridCells.size() > 0) {
			return false;
		}

		for (int i = 0; i < layout.stateArray.length; i++) {
			Card c = layout.stateArray[i];
			if (c != null && canPlayCard(c)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Checks if the game can be restarted.
	 * A game can be restarted if fewer than 2 cards are left on the board.
	 *
	 * @return true if the game can be restarted, false otherwise
	 */
	@Override
	public boolean canRestart() {
		int numRest = 0;

		for (int i = 0; i < layout.stateArray.length; i++) {
			if (layout.stateArray[i] != null) {
				numRest++;
			}
		}

		// True when zero or one tableau card is left.
		return numRest < 2;
	}

	/**
	 * Checks if the game is won.
	 * Game is considered won when all cards are removed from the board.
	 *
	 * @return true if the game is won, false otherwise
	 */
	@Override
	public boolean isWon() {
		// Only the tableau counts toward a win. The check waits for animations so the last move is
		// shown first.
		if (isAnimating()) {
			return false;
		}

		for (int i = 0; i < layout.stateArray.length; i++) {
			if (layout.stateArray[i] != null) {
				return false;
			}
		}

		return true;
	}
	
	/**
	 * Advances the initial deal until it is complete,
	 * afterwards refreshes the state and checks for the end of the game.
	 */
	@Override
	public void layoutTable() {
		// Until the deal completes, each update performs one deal step.
		if (!restored) {
			dealNextCard();
		}
		else {
			updateSideBar();
			pauseAudio();
			checkAutoRestart();
			checkGameEnd();
		}
	}
	
	/**
	 * Handles card release events from the user.
	 * Attempts to move the released card if it's playable.
	 *
	 * @param fromCard The card that was released by the user
	 */
	@Override
	public void onCardReleased(Card fromCard) { 
		if (isAnimating()) {
			return;
		}

		Card toCard = fromCard;
		// Releasing any card of the grid cells pile plays its top card rather than the card
		// touched.
		if (layout.gridCells.containsCard(fromCard)) {
			toCard = layout.gridCells.getTop();
		}
		
		if (canPlayCard(toCard)) {
			playCard(toCard);
		}
	}
	
	/**
	 * Event handler for card press events.
	 * Does nothing in this game.
	 *
	 * @param card The card that was pressed by the user
	 */
	@Override
	public void onCardPressed(Card card) {
	}

    /**
	* Initializes the game board piles.
	* Sets up the layout and state array for the card game.
	*/
    @Override
    protected void createPiles() {
		layout = new LevelData();
		// 16 positions, the layout that hasFreeNeighbors and getPassCount assume.
		layout.stateArray = new Card[16];
	}

	/**
	* Does nothing in this game.
	*/
    @Override
    public void refreshView() {

	}
}
