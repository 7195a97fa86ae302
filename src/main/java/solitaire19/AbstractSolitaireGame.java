package solitaire19;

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
import app.core2.SolitaireHelper;

import ui.GameCallback;
import ui.GameListener2;

import java.util.Date;

// This game has 8 tableaus and 8 foundation piles.
public abstract class AbstractSolitaireGame extends SolitaireBase implements GameListener2 {
	// SELECTED CARD
	private Card x = null;
	private int dealCount = 0;

	/*****
	 * CONSTRUCTOR
	 *****/
	public AbstractSolitaireGame(ActionCounter actionCounter,
			CardSpacing cardSpacing, GameCallback gameCallback) {
		super(actionCounter, cardSpacing, gameCallback);
	}

	/****
	 * INITIATE GAME
	 ****/
	@Override
	protected void createPiles() {
		// Create pile container.
		layout = new LevelData();

		// Create tableaus with empty slots.
		for (int n = 0; n < 8; n++) {
			layout.columnList.add(new CardPile());
			addEmptySlot(layout.columnList.get(n));
		}

		// Create foundation piles.
		for (int n = 0; n < 8; n++)
			layout.rowList.add(new CardPile());

		// Put all A's at the bottom.
		for (int m = 0; m < board2.size(); m++) {
			Card x = board2.cardAt(m);
			if (CardHelper.hasRank(x, Rank.RANK_A))
				board2.moveTo(x, 0);
		}
	}

	@Override
	protected void setupPiles() {
		// Load two decks.
		dealCards(52);
		dealCards(52);
	}

	// Checks that the first deal offers at least one move.
	@Override
	public boolean isDealComplete(CardPile deck) {
		// A one-card deck skips the check and is always accepted.
		if (board2.size() == 1)
			return true;

		// Put all A's at the bottom.
		for (int n = 0; n < board2.size(); n++) {
			Card x1 = board2.cardAt(n);
			if (CardHelper.hasRank(x1, Rank.RANK_A))
				deck.moveTo(x1, 0);
		}

		// The cards that go to the foundations.
		CardPile aces = new CardPile(deck.subPile(0, 8));

		// Top card of each tableau after dealing.
		CardPile tops = new CardPile();
		// The deal gives one card to each foundation, then 12 cards to each tableau, so tableau
		// k's top is at index 8 + 12k + 11. For example, tableau 0 ends at index 19 and tableau 7
		// ends at 103, the last of the 104 cards.
		tops.addCard(board2.cardAt(19));
		tops.addCard(board2.cardAt(31));
		tops.addCard(board2.cardAt(43));
		tops.addCard(board2.cardAt(55));
		tops.addCard(board2.cardAt(67));
		tops.addCard(board2.cardAt(79));
		tops.addCard(board2.cardAt(91));
		tops.addCard(board2.cardAt(103));

		boolean found = false;
		for (int n = 0; n < tops.size(); n++) {
			Card x1 = tops.cardAt(n);
			if (x1 != null) {
				// Can go onto a foundation.
				for (int m = 0; m < aces.size(); m++) {
					Card x2 = aces.cardAt(m);
					if (CardHelper.hasSameSuit(x1, x2)
							&& x1.getRankValue() == (x2.getRankValue() + 1)) {
						found = true;
						break;
					}
				}
				if (found)
					break;

				// Can go onto another tableau.
				for (int m = n + 1; m < tops.size(); m++) {
					Card x2 = tops.cardAt(m);
					if (x2 != null
							&& (x2.isEmpty()
									|| x1.getRankValue() == (x2.getRankValue() - 1)
									|| x1.getRankValue() == (x2.getRankValue() + 1))) {
						found = true;
						break;
					}
				}
			}
			if (found)
				break;
		}

		// A false result makes the caller reject this deal.
		if (!found) {
			DebugFlags.log("Case 1: restart + " + new Date());
			return false;
		}
		return true;
	}

	// Hint passes:
	// INDEX[0-7]: Tableau -> foundation.
	// INDEX[8-71]: Tableau -> another non-empty tableau.
	// INDEX[72-79]: Tableau with more than two cards -> free tableau.
	// INDEX[80-143]: Foundation -> non-empty tableau.
	// INDEX[144-151]: Foundation -> free tableau.
	// INDEX[152]: End
	@Override
	public int getPassCount() {
		return 152;
	}

	// Checks every tableau and foundation top for a possible move.
	@Override
	public boolean isLost() {
		// From tableau.
		for (int n = 0; n < layout.columnList.size(); n++) {
			Card x1 = layout.columnList.get(n).getTop();

			// Moving to a Foundation.
			if (findFoundationFor(x1) != null)
				return false;

			// Moving from a Tableau.
			for (int m = 0; m < layout.columnList.size(); m++) {
				if (n != m) {
					Card x2 = layout.columnList.get(m).getTop();

					// Card can be stacked on another tableau.
					if (canStack(x1, x2)) {
						// Is one more card beneath exists?
						Card x3 = layout.columnList.get(n).cardAt(1);
						// Another cards is waiting to be placed.
						if (x3 != null
								&& (!x3.equals(x1) || !CardHelper.hasRank(x2,
										Rank.RANK_EMPTY))) {
							return false;
						}
					}
				}
			}
		}

		// From foundation.
		for (int n = 0; n < layout.rowList.size(); n++) {
			Card x1 = layout.rowList.get(n).getTop();

			// Skip aces.
			if (CardHelper.hasRank(x1, Rank.RANK_A)) {
				continue;
			}

			// Moving to a Tableau.
			for (int m = 0; m < layout.columnList.size(); m++) {
				Card x2 = layout.columnList.get(m).getTop();
				if (canStack(x1, x2)) { // Can stack on tableau.
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public boolean canRestart() {
		// Restart is offered only once more than 80 of the 104 cards are on the foundations.
		return SolitaireHelper.countCards(layout.rowList) > 80;
	}

	@Override
	public boolean isWon() {
		// Won when all 8 foundations hold 13 cards (104 in total) and nothing is still moving.
		return !isAnimating()
				&& SolitaireHelper.allPilesHaveSize(layout.rowList, 13);
	}

	// Determines the acceptance of newly added card.
	private boolean canStack(Card x1, Card x2) {
		boolean pass = false;
		if (x1 != null && x2 != null) {
			if (x1.isEmpty())
				return false;
			CardPile p2 = findOwnerPile(x2);
			CardPile p1 = findOwnerPile(x1);
			if (p2 != null && p1 != null) {
				// A card never stacks onto its own pile, and aces and empty-rank cards never move.
				if (p2.equals(p1))
					return false;
				if (CardHelper.hasRank(x1, Rank.RANK_EMPTY))
					return false;
				if (CardHelper.hasRank(x1, Rank.RANK_A))
					return false;
				// A tableau takes any card onto an empty top, or a card one rank above or below
				// regardless of suit. A foundation takes only the same suit, one rank higher.
				if (layout.columnList.contains(p2)) {
					if (x2.isEmpty())
						pass = true;
					else
						pass = (x1.getRankValue() == (x2.getRankValue() - 1)
								|| x1.getRankValue() == (x2.getRankValue() + 1));
				} else if (layout.rowList.contains(p2)) {
					pass = (CardHelper.hasSameSuit(x1, x2) && x1.getRankValue() == (x2
							.getRankValue() + 1));
				}
			}
		}
		return pass;
	}

	// Deals one step per call: a card to each foundation, then 12 cards to
	// each tableau.
	private void dealNextCard() {
		if (isAnimating())
			return;
		// Steps 1 to 8 each deal one card to foundations 0 to 7. Steps 9 to 16 each deal 12 cards
		// to tableaus 0 to 7. Step 16 ends dealing.
		dealCount++;
		if (dealCount >= 1 && dealCount <= 8) {
			layout.rowList.get(dealCount - 1).addAll(
					board2.takeCard());
		} else if (dealCount >= 9 && dealCount <= 16) {
			layout.columnList.get(dealCount - 9).addAll(
					board2.takeCards(12));
			if (dealCount == 16)
				restored = true;
		}
		playPutSound();
	}

	@Override
	public void layoutTable() {
		// Keep dealing cards.
		if (!restored) {
			// Each call deals a single step, so dealing advances across repeated layout calls
			// until restored is set.
			dealNextCard();
		} else {
			// All cards are dealt.
			onBoardChanged();
			pauseAudio();
			checkAutoRestart();
			refreshView();
			checkGameEnd();
		}
	}

	/*********
	 * INPUT EVENTS
	 *********/
	@Override
	public void onCardReleased(Card x) {
		if (isAnimating())
			return;
		CardPile p = findOwnerPile(x);
		if (p == null)
			return;
		Card x2 = p.getTop(); // The topmost card to compare.
		// Pile has no top card.
		if (x2 == null)
			return;

		// this.x is the card chosen on press. If it can't go onto the released pile, that pile's
		// top becomes the selection instead.
		if (canStack(this.x, x2))
			moveCard(this.x, x2);
		else {
			// Otherwise select the top card instead.
			selectCard(x2);
		}
	}

	// Remove topmost card if applicable.
	@Override
	public void onCardPressed(Card x) {
		if (isAnimating())
			return;
		if (SolitaireHelper.isDoubleClickOff())
			return;
		CardPile p = findOwnerPile(x);
		if (p == null)
			return;
		if (layout.columnList.contains(p)) { // It's a tableau.
			// A press anywhere in a tableau acts on its top card.
			if (p.getTop() != null && !x.equals(p.getTop())) {
				x = p.getTop();
			}
		} else if (layout.rowList.contains(p)) { // It's a foundation.
			// Foundation cards are never auto-moved by a press.
			return;
		}

		// Try putting it in the foundation.
		CardPile f = findFoundationFor(x);
		if (f != null) {
			moveCard(x, f.getTop());
		} else {
			refreshView();
			this.x = x;
			CardHelper.dimCard(x);
		}
	}

	// Attempt to move card.
	private void moveCard(Card x1, Card x2) {
		if (x1 == null || x2 == null)
			return;
		CardPile p1 = findOwnerPile(x1);
		CardPile p2 = findOwnerPile(x2);
		if (p1 == null || p2 == null)
			return;
		completeTurn();
		// Clears the selection and undims it before the card changes pile.
		refreshView();
		p1.removeCard(x1);
		p2.addCard(x1);
		GameHub.playSlideSound();
		playMoveSound();
	}

	// Draws marker.
	private void selectCard(Card x) {
		if (x.isEmpty())
			return;
		CardPile p = findOwnerPile(x);
		if (p == null)
			return;
		if (!x.equals(p.getTop()))
			return;
		// Card is not empty and is on top of its pile.
		refreshView();
		this.x = x;
		CardHelper.dimCard(x);
	}

	// Clears the current selection.
	@Override
	public void refreshView() {
		if (isAnimating())
			return;
		if (x != null) {
			CardHelper.undimCard(x);
			x = null;
		}
	}

	/***********
	 * SORT CARDS TO FOUNDATIONS
	 ************/
	// Looks for a foundation that accepts the card.
	private CardPile findFoundationFor(Card x) {
		for (int n = 0; n < layout.rowList.size(); n++)
			if (canStack(x, layout.rowList.get(n).getTop()))
				return layout.rowList.get(n);
		return null;
	}

	@Override
	public void onMoveMade() {
		// Do nothing if board is moving.
		if (isAnimating())
			return;
		// The search resumes after passIndex, so repeated hints step through different moves.
		initPasses();
		// Start testing from current pass index.
		for (int n = passIndex + 1; n < passLimit; n++) {

			// Store current index.
			passIndex = n;

			// From Tableau to Foundation.
			if (n > -1 && n < 8) {
				Card x_0 = layout.columnList.get(n).getTop();
				CardPile f = findFoundationFor(x_0);
				if (f != null) {
					alignCardTo(x_0, f.getTop());
					return;
				}
			}

			// Tableau -> another non-empty tableau.
			if (n > 7 && n < 72) {
				// [From tableau][To tableau].
				int iStart = (n - 8) / 8;
				int iEnd = (n - 8) % 8;
				if (iStart != iEnd) {
					Card x0 = layout.columnList.get(iStart).getTop();
					Card x1 = layout.columnList.get(iEnd).getTop();
					if (!CardHelper.hasRank(x1, Rank.RANK_EMPTY)
							&& canStack(x0, x1)) {
						alignCardTo(x0, x1);
						return;
					}
				}
			}

			// Tableau with more than two cards -> free tableau.
			if (n > 71 && n < 80) {

				// [From tableau].
				int iStart = n - 72;

				Card x0 = layout.columnList.get(iStart).getTop();

				// Should get more cards under it.
				if (layout.columnList.get(iStart).size() > 2) {
					Card x1 = SolitaireHelper
							.findSingleTopCard(layout.columnList);
					if (x1 != null) {
						alignCardTo(x0, x1);
						return;
					}
				}
			}

			// Foundation -> Non-empty tableau.
			// [From foundation][To tableau].
			if (n > 79 && n < 144) {
				// Same split as the tableau pairs. For example, n = 91 tries foundation 1 onto
				// tableau 3.
				int iStart = (n - 80) / 8;
				int iEnd = (n - 80) % 8;
				Card x0 = layout.rowList.get(iStart).getTop();
				Card x1 = layout.columnList.get(iEnd).getTop();
				if (!CardHelper.hasRank(x1, Rank.RANK_EMPTY)
						&& canStack(x0, x1)) {
					alignCardTo(x0, x1);
					return;
				}
			}

			// Foundation -> Any free tableau.
			if (n > 143 && n < 152) {
				// [Foundation index].
				int iStart = n - 144;
				Card x0 = layout.rowList.get(iStart).getTop();
				Card x1 = SolitaireHelper
						.findSingleTopCard(layout.columnList);
				if (x1 != null && canStack(x0, x1)) {
					alignCardTo(x0, x1);
					return;
				}
			}

			// Adjust pass index to expedite pass.
			n = adjustPassIndex(n);

		}
	}

}
