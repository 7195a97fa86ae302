/*
 * Runs a two-deck solitaire on ten columns, eight foundations seeded with a 2 of each suit, a
 * face-down stock and a one-card waste. Until restored is set, each layoutTable call makes one
 * dealInitialCards step. After that, each call refills the waste, auto-moves cards to foundations
 * and checks for the end of the game. Touch input goes through onCardPressed and onCardReleased,
 * which select cards into held and move them with moveStack or moveCardTo, both gated by canStack.
 * onMoveMade runs the 23 hint passes, starting after passIndex and stopping at the first pass that
 * finds a move.
 */
package game.spider3;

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

public abstract class SpiderGame extends SolitaireBase implements GameListener2 {
 /**
  * Cards the player has selected. refreshView empties it, and selectCard fills it with either a
  * column's cards from index 1 on or a single card from another pile.
  */
 private final CardPile held;
 /**
  * Working pile built from board2 at the first deal step; each later deal step takes its cards out
  * of it.
  */
 private CardPile deck;
 
	public SpiderGame(ActionCounter iLevel, CardSpacing iSize, GameCallback callback) {
	    super(iLevel, iSize, callback);
	    held = new CardPile();
	}

	@Override
	protected void setupPiles() {
		dealCards(52);
		dealCards(52);
	}

	@Override
	public int getPassCount() {
		// There is one pass per hint check in onMoveMade: 0 is waste to foundation, 1-10 each
		// column top to foundation, 11 waste onto a column, 12-21 each column's run onto another
		// column, and 22 waste onto the findSingleTopCard target, so 23 covers indices 0 to 22.
		return 23;
	}

	private void autoMoveToPile() {
		if (isAnimating()) {
			return;
		}
		if (SolitaireHelper.isAutoProcessOff()) {
			return;
		}
		
		CardPile target = null;
		CardPile waste = null;
		Card top = null;
		
		// The loop stops at the first column, in index order, whose top fits a foundation. waste
		// and top are left pointing at the column just checked, so the move below uses them.
		for (int i = 0; i < layout.columnList.size(); i++) {
			top = layout.columnList.get(i).getTop();
			waste = layout.columnList.get(i);
			if (!(top == null || top.isEmpty())) {
		       target = findTargetPile(top);
		       if (target != null) {
		    	   break;
		       	}
			}
		}
		
		// The waste is only tried when no column card fits a foundation.
		if (target == null && layout.cellList.size() > 0) {
			top = layout.cellList.getTop();
			waste = layout.cellList;
			if (!(top == null || top.isEmpty())) {
	    	  target = findTargetPile(top);
			}
		}

		if (target != null) {
			   finishMove();
		       target.addCard(top);
		       waste.removeCard(top);
		       refreshView();
		       CardHelper.undimCard(top);
		       GameHub.playSlideSound();
		       playMoveSound();
		}
	}
	
	private void autoMoveFromWaste() {
		if (isAnimating()) {
			return;
		}
		// Moves the waste top onto the pile owning the card that findSingleTopCard picks from the
		// columns, and does nothing if it finds none. finishMove runs as soon as such a card is
		// found, even if its owner pile then comes back null.
		if (layout.cellList.size() > 0) {
			Card movingCard = layout.cellList.getTop();
			Card emptyFoundationCard = SolitaireHelper.findSingleTopCard(layout.columnList);
			if (emptyFoundationCard != null) {
				finishMove();
				CardPile pile = findOwnerPile(emptyFoundationCard);
				if (pile != null && movingCard != null) {
					pile.addCard(movingCard);
					layout.cellList.removeCard(movingCard);
					refreshView();
					CardHelper.undimCard(movingCard);
					playMoveSound();
				}
			}
		}
	}
	
	private void refillWaste() {
		if (isAnimating()) {
			return;
		}
		// Refills only an empty waste, turning the stock's last card face up.
		if (layout.gridCells.size() > 0 && layout.cellList.size() == 0) {
			layout.cellList.addFaceUp(layout.gridCells.removeLast());
			GameHub.playSlideSound();
			playMoveSound();
		}
	}
	
	/**
	 * Tells whether c1 may go on c2. c2 must sit in a column or foundation, and c1 in a column or
	 * the waste. Columns build down in suit and foundations build up in suit, both wrapping
	 * between King and Ace. Example: a foundation topped by a suit's 2 takes that suit's 3, since
	 * 2 == 3 - 1; a column topped by a 7 takes the same suit's 6.
	 */
	private boolean canStack(Card c1, Card c2) {
		boolean stack = false;
		if (c1 == null || c2 == null) {
			return stack;
		}
		// A card whose isEmpty() is true can never be moved.
		if (c1.isEmpty()) {
			return stack;
		}
		
		CardPile pile2 = findOwnerPile(c2);
		CardPile pile1 = findOwnerPile(c1);
		if (!(layout.columnList.contains(pile2) || layout.rowList.contains(pile2))) {
			return stack;
		}
		
		if (!(layout.columnList.contains(pile1) || layout.cellList.containsCard(c1))) {
			return stack;
		}
		
		// An empty top card lets any card onto the column, and an Ace on a column accepts the King
		// of its suit.
		if (layout.columnList.contains(pile2)) { 
		    stack = (c2.isEmpty() || 
		    		(CardHelper.hasSameSuit(c2, c1) && (c2.getRankValue() == c1.getRankValue() + 1 || (CardHelper.hasRank(c2, Rank.RANK_A) && CardHelper.hasRank(c1, Rank.RANK_K)))));
		} else if (layout.rowList.contains(pile2)) {
			// From a foundation's 2 up to the King is 12 cards; the King-to-Ace wrap adds the
			// 13th, which is the size isWon waits for on every foundation.
			stack = (CardHelper.hasSameSuit(c2, c1) && (c2.getRankValue() == c1.getRankValue() - 1 || (CardHelper.hasRank(c2, Rank.RANK_K) && CardHelper.hasRank(c1, Rank.RANK_A))));
		}
		return stack;
	}
	
	/**
	 * Returns the first foundation, in index order, whose top card accepts c1, or null if none
	 * does.
	 */
	private CardPile findTargetPile(Card c1) {
		for (int i = 0; i < layout.rowList.size(); i++) {
			Card c2 = layout.rowList.get(i).getTop();
			if (canStack(c1, c2)) {
				return layout.rowList.get(i);
			}
		}
		return null;
	}
	
	/**
	 * Moves the single card c1 onto the pile holding c2. refreshView drops any selection before
	 * the card changes piles.
	 */
	private void moveCardTo(Card c1, Card c2) {
		 completeTurn();
		 CardPile pile1 = findOwnerPile(c1);
		 CardPile pile2 = findOwnerPile(c2);
		 if (pile1 == null || pile2 == null) {
			 return;
		 }
		 refreshView();
		 pile1.removeCard(c1);
		 pile2.addCard(c1);
		 GameHub.playSlideSound();
		 playMoveSound();
	}
	
	/**
	 * Turns the stock's last card face up onto the waste without checking whether the waste
	 * already holds one, then updates the side bar's stock count.
	 */
	private void dealFromStock() {
		completeTurn();
		refreshView();
		layout.cellList.addFaceUp(layout.gridCells.removeLast());
		GameHub.playSlideSound();
		updateSideBar();
		playMoveSound();
	}

	@Override
	public boolean isLost() {
		// The game cannot be lost while the stock still has cards to deal.
		if (layout.gridCells.size() > 0) {
			return false;
		}
		
		// The waste card keeps the game alive if it fits a foundation or any column top, empty
		// tops included.
		if (layout.cellList.size() > 0) {
			Card movingCard = layout.cellList.getTop();
			CardPile target = findTargetPile(movingCard);
			if (target != null) {
				return false;
			}
			for (int i = 0; i < layout.columnList.size(); i++) {
		        Card dropCard = layout.columnList.get(i).getTop();
				if (canStack(movingCard, dropCard)) {
				   return false;
				}
			}
		}
		
		for (int i = 0; i < layout.columnList.size(); i++) {
			if (findTargetPile(layout.columnList.get(i).getTop()) != null) {
			   return false;
			}
			
		    // size() > 1 means the column holds cards past index 0. Its run from index 1 is what
		    // selectCard picks up, so cardAt(1) is tested against every other column whose top is
		    // a real card.
		    if (layout.columnList.get(i).size() > 1) {
			   Card c1 = layout.columnList.get(i).cardAt(1);
			   for (int j = 0; j < layout.columnList.size(); j++) {
				   if (j != i) {
			         Card c2 = layout.columnList.get(j).getTop();
			         if (c2 != null && !c2.isEmpty() && canStack(c1, c2)) {
			        	 return false;
			         }
				   }
			   }
		    }
		}
		return true;
	}
	
	@Override
	public boolean canRestart() {
		boolean restart = false;
		int totalCards = 0;
		// Restart is offered once the eight foundations hold more than 60 cards between them.
		for (int j = 0; j < layout.rowList.size(); j++) {
			totalCards = totalCards + layout.rowList.get(j).size();
		}
		if (totalCards > 60) {
			restart = true;
		}
		return restart;
	}

	@Override
	public boolean isWon() {
		return (!isAnimating()
				&& SolitaireHelper.allPilesHaveSize(layout.rowList, 13));
	}
	
	@Override
	public void layoutTable() {
		// restored stays false until the last deal step sets it, so early calls deal one step
		// each. Afterwards the upkeep chain runs in order: the waste is refilled before the
		// auto-moves so they can see its card, and the end check comes last.
		if (!restored) {
		   dealInitialCards();
		} else { 
		   updateSideBar();
		   pauseAudio();
		   checkAutoRestart();
		   refillWaste();
		   autoMoveToPile();
		   autoMoveFromWaste();
		   checkGameEnd();
		}
	}

	@Override
	public void onCardReleased(Card c1) {
		if (isAnimating()) {
			return;
		}
		
		// The code acts on the top card of the pile holding the released card, not on c1 itself.
		CardPile pile1 = findOwnerPile(c1);
		if (pile1 == null) {
			return;
		}
	    Card c2 = pile1.getTop();
	    if (c2 == null) {
	    	return;
	    }
	    
	    if (layout.gridCells.equals(pile1)) {
	    	dealFromStock();
	    } else if (held.size() == 0) {
	           selectCard(c2);
	    } else if (layout.rowList.contains(pile1)) {
	    	   Card c3 = held.getTop();
	           if (canStack(c3, c2)) {
	        	   moveStack(held.copyFrom(held.size() - 1), pile1);
	           } else {
	        	   selectCard(c2);
	           }
	    }else if (canStack(held.cardAt(0), c2)) {
	        moveStack(held, pile1);
	    } else {
	    	   selectCard(c2);
	    }
	}
	
	@Override
	public void onCardPressed(Card c1) {
		if (isAnimating()) {
			return;
		}
		if (SolitaireHelper.isDoubleClickOff()) {
			return;
		}
		CardPile owner = findOwnerPile(c1);
		if (owner == null) {
			return;
		}
		// Pressing a stock card does nothing.
		if (layout.gridCells.equals(owner)) {
			return;
		}
		Card c2 = owner.getTop();
		if (c2 == null) {
			return;
		}
		// The pile's top card goes to the first foundation that accepts it; otherwise it is
		// selected.
		CardPile pile = findTargetPile(c2);
		if (pile != null) {
			moveCardTo(c2, pile.getTop());
		} else {
			selectCard(c2);
		}
		playMoveSound();
	}

	/**
	 * Moves every card of pile1 from the pile owning pile1's first card onto pile2. addAll must
	 * run before refreshView, because refreshView clears held and pile1 may be held.
	 */
	private void moveStack(CardPile pile1, CardPile pile2) {
		if (pile1 == null || pile2 == null) {
			return;
		}
		 Card c1 = pile1.cardAt(0);
		 CardPile source = findOwnerPile(c1);
		 if (source == null) {
			 return;
		 }
		 completeTurn();
	     source.removeAll(pile1);
		 pile2.addAll(pile1);
		 refreshView();
		 GameHub.playSlideSound();
		 playMoveSound();
	}

	/**
	 * Drops the current selection, then selects. Foundation cards can't be picked, a column yields
	 * all its cards from index 1 on, and any other pile yields just c1.
	 */
	private void selectCard(Card c1) {
		refreshView();
		if (c1.isEmpty()) {
			return;
		}
		
		CardPile pile1 = findOwnerPile(c1);
		if (pile1 == null) {
			return;
		}
		
		if (layout.rowList.contains(pile1)) {
			return;
		}

		if (layout.columnList.contains(pile1)) {
			held.addAll(pile1.copyFrom(1));
		} else {
			held.addCard(c1);
		}
		held.updateAll();
	}

	@Override
	public void onMoveMade() {
		if (isAnimating()) {
			return;
		}
		// The loop starts after passIndex, so each call continues from the pass after the one that
		// last gave a hint.
		initPasses();
		
		// Each pass index checks one kind of hint move.
		for (int i = passIndex + 1; i < passLimit; i++) {
			passIndex = i;

			if (i > -1 && i < 1) {
				if(layout.cellList.size() > 0) {
				    Card c2 = layout.cellList.getTop();
				    CardPile pile = findTargetPile(c2);
				    if (pile != null) {
				    	alignCardTo(c2, pile.getTop());
				    	passEnded = true;
				    	break;
				    }
				}
			}
			
			// Passes 1-10 map to column i - 1; for example, pass 5 checks column 4. Columns with
			// nothing past index 0 are skipped.
			if (i > 0 && i < 11) {
				if (layout.columnList.get(i - 1).size() > 1) {
				   Card c2 = layout.columnList.get(i - 1).getTop();
				   CardPile pile = findTargetPile(c2);
				   if (pile != null) {
				    	alignCardTo(c2, pile.getTop());
				    	passEnded = true;
				    	break;
				   }
			    }
			}
			
		    // Pass 11 tries the waste top on the first column, in index order, that holds a real
		    // card and whose top accepts it.
		    if (i > 10 && i < 12) {
		    	if(layout.cellList.size() > 0) {
		    	  Card c3 = layout.cellList.getTop();
		    	  Card c2 = null;
		    	  for (int j = 0; j < layout.columnList.size(); j++) {
		    		  if (layout.columnList.get(j).size() > 1 && canStack(c3, layout.columnList.get(j).getTop())) {
		    			  c2 = layout.columnList.get(j).getTop();
		    			  break;
		    		  }
		    	  }
		    	  if (c2 != null) {
		    		placeBelow(c3, c2);
				    passEnded = true;
				    break;
		    	  }
		       }
		    }
			
			// Passes 12-21 map to column i - 12, whose run from index 1 is tried on every other
			// non-empty column; for example, pass 15 tries to move column 3's run.
			if (i > 11 && i < 22) {
				if (layout.columnList.get(i - 12).size() > 1) {
					CardPile pile1 = layout.columnList.get(i - 12).copyFrom(1);
					Card c1 = null;
					for (int j = 0; j < layout.columnList.size(); j++) {
						if (i - 12 != j) {
						   if (layout.columnList.get(j).size() > 1) {
			    			   if (canStack(pile1.cardAt(0), layout.columnList.get(j).getTop())) {
			    				   c1 = layout.columnList.get(j).getTop();
			    				   break;
			    			   }
			    		   }
						}
					}
					if (c1 != null) {
					   stackOnPile(pile1, c1);
						 passEnded = true;
						 break;
					}
				}
			}
			
			if (i > 21 && i < 23) {
				if(layout.cellList.size() > 0) {
			      Card c3 = layout.cellList.getTop();
			      Card c2 = SolitaireHelper.findSingleTopCard(layout.columnList);
			      if (c2 != null) {
			    	  alignCardTo(c3, c2);
				      passEnded = true;
				      break;
			      }
				}
			}
			
			i = adjustPassIndex(i);
		}

		// When no pass found a move, the stock's top card is pulsed instead.
		if (!passEnded) {
			CardHelper.pulseCard(layout.gridCells.getTop());
		}
	}
	
	// Deals one step per call until the layout is complete.
	private void dealInitialCards() {
		if (isAnimating()) {
			return;
		}
		// hintIndex is pre-incremented, so the first call is step 1, and a call made during
		// animation returns before counting. Steps 1-8 put one rank-2 card on each foundation,
		// with suits cycling 1 to 4 twice.
		if (++hintIndex == 1) {
			deck = new CardPile(board2);
			layout.rowList.get(0).addCard(deck.removeFirstWithSuitAndFace(Suit.SUIT_1, Rank.RANK_2));
		} else if (hintIndex == 2) {
			layout.rowList.get(1).addCard(deck.removeFirstWithSuitAndFace(Suit.SUIT_2, Rank.RANK_2));
		} else if (hintIndex == 3) {
			 layout.rowList.get(2).addCard(deck.removeFirstWithSuitAndFace(Suit.SUIT_3, Rank.RANK_2));
		} else if (hintIndex == 4) {
			 layout.rowList.get(3).addCard(deck.removeFirstWithSuitAndFace(Suit.SUIT_4, Rank.RANK_2));
		} else if (hintIndex == 5) {
			 layout.rowList.get(4).addCard(deck.removeFirstWithSuitAndFace(Suit.SUIT_1, Rank.RANK_2));
		} else if (hintIndex == 6) {
			 layout.rowList.get(5).addCard(deck.removeFirstWithSuitAndFace(Suit.SUIT_2, Rank.RANK_2));
		} else if (hintIndex == 7) {
			 layout.rowList.get(6).addCard(deck.removeFirstWithSuitAndFace(Suit.SUIT_3, Rank.RANK_2));
		} else if (hintIndex == 8) {
			 layout.rowList.get(7).addCard(deck.removeFirstWithSuitAndFace(Suit.SUIT_4, Rank.RANK_2));
		} else if (hintIndex == 9) {
			 // Steps 9-18 fill columns 0-9 in turn from deck, step 19 fills the waste, and step 20
			 // moves the rest into the stock face down.
			 layout.columnList.get(0).addAll(deck.subPile(0, 1));
		} else if (hintIndex == 10) {
			 layout.columnList.get(1).addAll(deck.subPile(1, 1));
		} else if (hintIndex == 11) {
			 layout.columnList.get(2).addAll(deck.subPile(2, 1));
		} else if (hintIndex == 12) {
			 layout.columnList.get(3).addAll(deck.subPile(3, 1));
		} else if (hintIndex == 13) {
			 layout.columnList.get(4).addAll(deck.subPile(4, 1));
		} else if (hintIndex == 14) {
			 layout.columnList.get(5).addAll(deck.subPile(5, 1));
		} else if (hintIndex == 15) {
			 layout.columnList.get(6).addAll(deck.subPile(6, 1));
		} else if (hintIndex == 16) {
			 layout.columnList.get(7).addAll(deck.subPile(7, 1));
		} else if (hintIndex == 17) {
			 layout.columnList.get(8).addAll(deck.subPile(8, 1));
		} else if (hintIndex == 18) {
			 layout.columnList.get(9).addAll(deck.subPile(9, 1));
		} else if (hintIndex == 19) {
			 layout.cellList.addAll(deck.subPile(10, 1));
		} else if (hintIndex == 20) {
			 layout.gridCells.appendAllTurnedDown(deck.subPile(11, 85));
			// Dealing ends here, and from the next call layoutTable runs the play upkeep instead.
			restored = true;
		}		 
		playPutSound();
	}

	@Override
	public void refreshView() {
		if (isAnimating()) {
			return;
		}
		
		// Clears the selection. This is skipped while animating, so a selection lasts until the
		// animation ends.
		if (held.size() > 0) {
			held.refreshAll();
			held.clear();
		}
	}

	@Override
	protected void createPiles() {
		layout = new LevelData();
		// Ten columns, each given an empty slot before any card is dealt, and eight foundations.
		// The stock and waste piles are not created here; they are read from the new LevelData.
		for (int i = 0; i < 10; i++) {
			layout.columnList.add(new CardPile());
			addEmptySlot(layout.columnList.get(i));
		}
		
		for (int j = 0; j < 8; j++) {
			    layout.rowList.add(new CardPile());
		}
		
	}
}
