/*
 * Implements the rules of a two-deck Spider solitaire board on top of SolitaireBase. It has ten
 * tableau columns, a face-down stock that deals one card to each column, and a pile that collects
 * finished King-to-Ace suit sets. createPiles and setupPiles build the board; each layoutTable
 * call then either advances dealInitial by one step or, once restored is set, flips exposed cards,
 * removes complete sets and checks the end of the game. Clicks arrive through onCardReleased,
 * which uses the held pile as the selection shared with selectCard, selectRun, moveCards and
 * refreshView. onMoveMade searches numbered candidate moves for a hint, and getPassCount gives how
 * far that numbering reaches.
 */
package app.spider3;

import app.cards.Rank;
import app.cards.Suit;

import app.core2.Card;
import app.core2.CardHelper;
import app.core2.CardPile;
import app.core2.CardSpacing;
import app.core2.GameHub;
import app.core2.LevelData;
import app.core2.SolitaireBase;
import app.core2.SolitaireHelper;
import app.core2.ActionCounter;

import ui.GameCallback;
import ui.GameListener2;

/**
 * The screen subclasses this anonymously to supply drawing and side-bar hooks. All pile state
 * lives in the inherited layout: columnList holds the ten columns, gridCells the stock, and
 * tileList the removed sets.
 */
public abstract class SpiderBoard extends SolitaireBase implements GameListener2 {

   /**
    * Cards the player has selected, from the clicked card up to the column top. It only references
    * cards that their column still owns. refreshView restores their look and empties it, so
    * anything that reads it must do so before refreshView runs.
    */
   private final CardPile held = new CardPile();

   public SpiderBoard(ActionCounter counter, CardSpacing boardSize, GameCallback levelListener) {
      super(counter, boardSize, levelListener);
   }

   /**
    * True when the card is face up, not empty and not animating, and it and every card above it
    * share its suit and descend by one rank. Example: the 9♥ in a column ending 9♥ 8♥ 7♥
    * qualifies, but not in one ending 9♥ 8♠. A card with no owner pile gives true, because
    * sliceFrom then returns null.
    */
   private boolean isMovableRun(Card card) {
      if (card.isAnimating() || card.isEmpty() || card.isFaceDown()) {
         return false;
      }
      CardPile pile = findOwnerPile(card);
      CardPile cards = sliceFrom(pile, card);
      if (cards != null) {
         for (int i = 1; i < cards.size(); i++) {
            if (!CardHelper.hasSameSuit(cards.cardAt(i), card)) {
               return false;
            }
         }
         return isRun(cards);
      }
      return true;
   }

   /**
    * Only ranks are compared: the moving card must be exactly one rank below the target, whatever
    * the suit, so callers that need a suit rule check it themselves. An empty target card accepts
    * any non-empty card. A null on either side, such as getTop of a pile with no cards, gives
    * false.
    */
   private boolean canStackOn(Card card, Card target) {
      if (card == null || target == null) {
         return false;
      } else if (card.isEmpty()) {
         return false;
      } else if (target.isEmpty()) {
         return true;
      } else {
         return card.getRankValue() == target.getRankValue() - 1;
      }
   }

   /**
    * Copies references from the card's position to the end of the pile into a new CardPile and
    * leaves the source pile unchanged. It returns null only for a null pile.
    */
   private CardPile sliceFrom(CardPile pile, Card card) {
      CardPile slice = new CardPile();
      if (pile != null) {
         int start = pile.indexOfCard(card);
         for (int i = start; i < pile.size(); i++) {
            slice.addCard(pile.cardAt(i));
         }
         return slice;
      }
      return null;
   }

   /**
    * Walks down from the top card and collects the same-suit stretch of face-up cards that rise
    * one rank per step. The run comes back bottom-first because each lower card is inserted at
    * index 0. Example: a column holding its first entry, 4♣ face down, 9♥, 8♥, 7♥ yields 9♥ 8♥ 7♥,
    * and the walk stops at the face-down 4♣.
    */
   private CardPile collectRun(CardPile pile) {
      CardPile run = new CardPile();
      // A one-entry pile is treated as having no movable cards, which is also how other methods
      // recognise an empty column. A pile with no entries skips the loop and also returns an empty
      // run.
      if (pile.size() == 1) {
         return run;
      }
      for (int i = pile.size() - 1; i > -1; i--) {
         if (i == pile.size() - 1) {
            run.addCard(pile.getTop());
         } else {
            Card above = pile.cardAt(i + 1);
            Card current = pile.cardAt(i);
            // Only the lower card's face is checked, because the card above was already accepted.
            // The top card itself is taken without a face check.
            if (current != null &&
                    !current.isFaceDown() &&
                    CardHelper.hasSameSuit(current, above) &&
                    current.getRankValue() == above.getRankValue() + 1) {
               run.insertAt(0, current);
            } else {
               return run;
            }
         }
      }
      return run;
   }

   /**
    * Checks that each card after the first has the previous card's suit and is exactly one rank
    * lower; a one-card pile passes. cardAt(0) is read unconditionally, so the pile must hold at
    * least one card.
    */
   private boolean isRun(CardPile pile) {
      Card previousCard = pile.cardAt(0);
      for (int i = 1; i < pile.size(); i++) {
         Card card = pile.cardAt(i);
         if (!CardHelper.hasSameSuit(card, previousCard)) {
            return false;
         } else if (card.getRankValue() == previousCard.getRankValue() - 1) {
            previousCard = card;
         } else {
            return false;
         }
      }
      return true;
   }

   /**
    * Hint helper: source and target are column indices, and column is a card position in the
    * source column. It succeeds only when that card lies inside the source's top run and the
    * target's top card has the same suit and is one rank higher. The cards from that point up are
    * then split off the run and stacked onto the target.
    */
   private boolean tryMoveRunToColumn(int source, int column, int target) {
      Card card = layout.columnList.get(source).cardAt(column);
      if (card.isFaceDown() || card.isEmpty()) {
         return false;
      }
      CardPile pile = collectRun(layout.columnList.get(source));
      if (pile.size() == 0) {
         return false;
      }
      // Excluding the run's bottom card leaves whole-run moves to the lower pass ranges of
      // onMoveMade.
      if (pile.containsCard(card) && !pile.cardAt(0).equals(card)) {
         if (CardHelper.hasSameSuit(layout.columnList.get(target).getTop(), card)) {
            if (canStackOn(card, layout.columnList.get(target).getTop())) {
               CardPile cards = sliceFrom(pile, card);
               if (cards != null) {
                  stackOnPile(cards, layout.columnList.get(target).getTop());
               }
               return true;
            }
         }
      }
      return false;
   }

   /**
    * The same split search as tryMoveRunToColumn, but the target top must be a non-empty card of a
    * different suit, one rank above the chosen card. A target pile with no top card returns false.
    */
   private boolean tryMoveRunOntoCard(int source, int column, int target) {
      Card card = layout.columnList.get(source).cardAt(column);
      if (card.isFaceDown() || card.isEmpty()) {
         return false;
      }
      CardPile pile = collectRun(layout.columnList.get(source));
      if (pile.size() == 0) {
         return false;
      }
      if (pile.containsCard(card) && !pile.cardAt(0).equals(card)) {
         Card targetCard = layout.columnList.get(target).getTop();
         if (targetCard == null) {
            return false;
         }
         if (CardHelper.hasSameSuit(targetCard, card)) {
            return false;
         }
         if (targetCard.isEmpty()) {
            return false;
         }
         if (canStackOn(card, targetCard)) {
            CardPile cards = sliceFrom(pile, card);
            if (cards != null) {
               stackOnPile(cards, targetCard);
            }
            return true;
         }
      }
      return false;
   }

   /**
    * Accepts only exactly 13 non-null, face-up cards of the first card's suit, ordered from index
    * 0 as King, Queen, Jack, then 10 down to Ace.
    */
   private boolean isCompleteSet(CardPile pile) {
      if (pile.size() != 13) {
         return false;
      }
      for (int i = 0; i < pile.size(); i++) {
         Card card = pile.cardAt(i);
         if (card == null) {
            return false;
         }
         if (!CardHelper.hasSameSuit(pile.cardAt(0), card)) {
            return false;
         }
         if (card.isFaceDown()) {
            return false;
         }
      }
      return CardHelper.hasRank(pile.cardAt(0), Rank.RANK_K) && CardHelper.hasRank(pile.cardAt(1), Rank.RANK_Q) && CardHelper.hasRank(pile.cardAt(2), Rank.RANK_J) && CardHelper.hasRank(pile.cardAt(3), Rank.RANK_10) && CardHelper.hasRank(pile.cardAt(4), Rank.RANK_9) && CardHelper.hasRank(pile.cardAt(5), Rank.RANK_8) && CardHelper.hasRank(pile.cardAt(6), Rank.RANK_7) && CardHelper.hasRank(pile.cardAt(7), Rank.RANK_6) && CardHelper.hasRank(pile.cardAt(8), Rank.RANK_5) && CardHelper.hasRank(pile.cardAt(9), Rank.RANK_4) && CardHelper.hasRank(pile.cardAt(10), Rank.RANK_3) && CardHelper.hasRank(pile.cardAt(11), Rank.RANK_2) && CardHelper.hasRank(pile.cardAt(12), Rank.RANK_A);
   }

   /**
    * completeTurn and refreshView run first, so dealing drops any selection. One card is then
    * taken from the end of gridCells and added face up to each column in order. The inner size
    * check stops the deal if the stock runs out part-way; for example, a stock of 4 feeds only
    * columns 0 to 3.
    */
   private void dealStock() {
      completeTurn();
      refreshView();
      if (layout.gridCells.size() > 0) {
         for (int i = 0; i < layout.columnList.size(); i++) {
            if (layout.gridCells.size() > 0) {
               layout.columnList.get(i).addFaceUp(layout.gridCells.removeLast());
            }
         }
         GameHub.playSlideSound();
         updateSideBar();
         playMoveSound();
      }
   }

   /**
    * The source is found from the first card, so all the cards must come from one pile. They are
    * added to the target before refreshView, which clears held; when held is the list being moved,
    * calling it earlier would leave nothing to move.
    */
   private void moveCards(CardPile cards, CardPile target) {
      if (cards != null && target != null) {
         CardPile source = findOwnerPile(cards.cardAt(0));
         if (source != null) {
            completeTurn();
            source.removeAll(cards);
            target.addAll(cards);
            refreshView();
            GameHub.playSlideSound();
            playMoveSound();
         }
      }
   }

   /**
    * Flips at most one face-down top card per call, the one in the lowest-numbered column, so
    * several exposed cards turn over across successive calls. Nothing happens while cards are
    * animating.
    */
   private void flipTopCard() {
      if (isAnimating()) {
         return;
      }
      for (int i = 0; i < layout.columnList.size(); i++) {
         Card topCard = layout.columnList.get(i).getTop();
         if (topCard != null && topCard.isFaceDown()) {
            CardHelper.flipCard(topCard);
            break;
         }
      }
   }

   private void removeCompleteSets() {
      if (isAnimating()) {
         return;
      }
      for (int i = 0; i < layout.columnList.size(); i++) {
         CardPile pile = layout.columnList.get(i);
         // A set needs 13 cards above index 0, which the scan never includes, so at least 14
         // entries are required.
         if (pile.size() >= 14) {
            for (int j = 1; j < pile.size(); j++) {
               // isCompleteSet demands exactly 13 cards, so only j = size - 13 can match: for a
               // column of 20 entries that is the slice from index 7. At most one set moves to
               // tileList per call, and the final playMoveSound runs only when none was found.
               CardPile cards = new CardPile(pile.copyFrom(j));
               if (isCompleteSet(cards)) {
                  layout.tileList.addAll(cards);
                  pile.removeAll(cards);
                  GameHub.playSlideSound();
                  playMoveSound();
                  return;
               }
            }
         }
      }
      playMoveSound();
   }

   /**
    * Used when the player clicks again in the column that already holds the selection. If the
    * clicked card lies in that column's top run, the old selection is cleared and every non-empty
    * card from the clicked one to the top is dimmed and held. A card outside the run leaves the
    * selection unchanged.
    */
   private void selectRun(Card card) {
      CardPile pile = findOwnerPile(card);
      if (pile == null) {
         return;
      }
      CardPile run = collectRun(pile);
      if (run.containsCard(card)) {
         refreshView();
         int start = pile.indexOfCard(card);
         for (int i = start; i < pile.size(); i++) {
            Card current = pile.cardAt(i);
            if (current != null && !current.isEmpty()) {
               CardHelper.dimCard(current);
               held.addCard(current);
            }
         }
      }
   }

   /**
    * Clears the previous selection and ignores cards in tileList. It then holds the column's whole
    * top run, whichever card in the column was clicked; an empty run selects nothing.
    */
   private void selectCard(Card card) {
      refreshView();
      CardPile pile = findOwnerPile(card);
      if (pile == null) {
         return;
      }
      if (pile.equals(layout.tileList)) {
         return;
      }
      CardPile cards = collectRun(pile);
      cards.updateAll();
      held.addAll(cards);
   }

   // Deals one step per call: first the stock, then the tableau columns card by card.
   private void dealInitial() {
      if (isAnimating()) {
         return;
      }
      // hintIndex is the deal step counter here. Step 1 moves 50 cards face down to the stock.
      // Steps 2 to 55 deal 54 cards: six to each of columns 0 to 3 and five to each of columns 4
      // to 9 (24 + 30). The last card of every column goes through addAll instead of
      // appendAllTurnedDown. 50 + 54 accounts for all 104 cards.
      hintIndex++;
      if (hintIndex == 1) {
         layout.gridCells.appendAllTurnedDown(board2.takeCards(50));
      } else if (hintIndex == 2) {
         layout.columnList.get(0).appendAllTurnedDown(board2.takeCard());
      } else if (hintIndex == 3) {
         layout.columnList.get(0).appendAllTurnedDown(board2.takeCard());
      } else if (hintIndex == 4) {
         layout.columnList.get(0).appendAllTurnedDown(board2.takeCard());
      } else if (hintIndex == 5) {
         layout.columnList.get(0).appendAllTurnedDown(board2.takeCard());
      } else if (hintIndex == 6) {
         layout.columnList.get(0).appendAllTurnedDown(board2.takeCard());
      } else if (hintIndex == 7) {
         layout.columnList.get(0).addAll(board2.takeCard());
      } else if (hintIndex == 8) {
         layout.columnList.get(1).appendAllTurnedDown(board2.takeCard());
      } else if (hintIndex == 9) {
         layout.columnList.get(1).appendAllTurnedDown(board2.takeCard());
      } else if (hintIndex == 10) {
         layout.columnList.get(1).appendAllTurnedDown(board2.takeCard());
      } else if (hintIndex == 11) {
         layout.columnList.get(1).appendAllTurnedDown(board2.takeCard());
      } else if (hintIndex == 12) {
         layout.columnList.get(1).appendAllTurnedDown(board2.takeCard());
      } else if (hintIndex == 13) {
         layout.columnList.get(1).addAll(board2.takeCard());
      } else if (hintIndex == 14) {
         layout.columnList.get(2).appendAllTurnedDown(board2.takeCard());
      } else if (hintIndex == 15) {
         layout.columnList.get(2).appendAllTurnedDown(board2.takeCard());
      } else if (hintIndex == 16) {
         layout.columnList.get(2).appendAllTurnedDown(board2.takeCard());
      } else if (hintIndex == 17) {
         layout.columnList.get(2).appendAllTurnedDown(board2.takeCard());
      } else if (hintIndex == 18) {
         layout.columnList.get(2).appendAllTurnedDown(board2.takeCard());
      } else if (hintIndex == 19) {
         layout.columnList.get(2).addAll(board2.takeCard());
      } else if (hintIndex == 20) {
         layout.columnList.get(3).appendAllTurnedDown(board2.takeCard());
      } else if (hintIndex == 21) {
         layout.columnList.get(3).appendAllTurnedDown(board2.takeCard());
      } else if (hintIndex == 22) {
         layout.columnList.get(3).appendAllTurnedDown(board2.takeCard());
      } else if (hintIndex == 23) {
         layout.columnList.get(3).appendAllTurnedDown(board2.takeCard());
      } else if (hintIndex == 24) {
         layout.columnList.get(3).appendAllTurnedDown(board2.takeCard());
      } else if (hintIndex == 25) {
         layout.columnList.get(3).addAll(board2.takeCard());
      } else if (hintIndex == 26) {
         layout.columnList.get(4).appendAllTurnedDown(board2.takeCard());
      } else if (hintIndex == 27) {
         layout.columnList.get(4).appendAllTurnedDown(board2.takeCard());
      } else if (hintIndex == 28) {
         layout.columnList.get(4).appendAllTurnedDown(board2.takeCard());
      } else if (hintIndex == 29) {
         layout.columnList.get(4).appendAllTurnedDown(board2.takeCard());
      } else if (hintIndex == 30) {
         layout.columnList.get(4).addAll(board2.takeCard());
      } else if (hintIndex == 31) {
         layout.columnList.get(5).appendAllTurnedDown(board2.takeCard());
      } else if (hintIndex == 32) {
         layout.columnList.get(5).appendAllTurnedDown(board2.takeCard());
      } else if (hintIndex == 33) {
         layout.columnList.get(5).appendAllTurnedDown(board2.takeCard());
      } else if (hintIndex == 34) {
         layout.columnList.get(5).appendAllTurnedDown(board2.takeCard());
      } else if (hintIndex == 35) {
         layout.columnList.get(5).addAll(board2.takeCard());
      } else if (hintIndex == 36) {
         layout.columnList.get(6).appendAllTurnedDown(board2.takeCard());
      } else if (hintIndex == 37) {
         layout.columnList.get(6).appendAllTurnedDown(board2.takeCard());
      } else if (hintIndex == 38) {
         layout.columnList.get(6).appendAllTurnedDown(board2.takeCard());
      } else if (hintIndex == 39) {
         layout.columnList.get(6).appendAllTurnedDown(board2.takeCard());
      } else if (hintIndex == 40) {
         layout.columnList.get(6).addAll(board2.takeCard());
      } else if (hintIndex == 41) {
         layout.columnList.get(7).appendAllTurnedDown(board2.takeCard());
      } else if (hintIndex == 42) {
         layout.columnList.get(7).appendAllTurnedDown(board2.takeCard());
      } else if (hintIndex == 43) {
         layout.columnList.get(7).appendAllTurnedDown(board2.takeCard());
      } else if (hintIndex == 44) {
         layout.columnList.get(7).appendAllTurnedDown(board2.takeCard());
      } else if (hintIndex == 45) {
         layout.columnList.get(7).addAll(board2.takeCard());
      } else if (hintIndex == 46) {
         layout.columnList.get(8).appendAllTurnedDown(board2.takeCard());
      } else if (hintIndex == 47) {
         layout.columnList.get(8).appendAllTurnedDown(board2.takeCard());
      } else if (hintIndex == 48) {
         layout.columnList.get(8).appendAllTurnedDown(board2.takeCard());
      } else if (hintIndex == 49) {
         layout.columnList.get(8).appendAllTurnedDown(board2.takeCard());
      } else if (hintIndex == 50) {
         layout.columnList.get(8).addAll(board2.takeCard());
      } else if (hintIndex == 51) {
         layout.columnList.get(9).appendAllTurnedDown(board2.takeCard());
      } else if (hintIndex == 52) {
         layout.columnList.get(9).appendAllTurnedDown(board2.takeCard());
      } else if (hintIndex == 53) {
         layout.columnList.get(9).appendAllTurnedDown(board2.takeCard());
      } else if (hintIndex == 54) {
         layout.columnList.get(9).appendAllTurnedDown(board2.takeCard());
      } else if (hintIndex == 55) {
         layout.columnList.get(9).addAll(board2.takeCard());
         // Setting restored ends the deal, and from the next call on layoutTable runs its normal
         // upkeep instead.
         restored = true;
      }
      playPutSound();
   }

   /**
    * Hint search: starting after the current passIndex, it tests each numbered candidate move
    * until one is shown through stackOnPile or fanOnPile. passIndex is left on the move found, and
    * if nothing matches, the stock's top card is pulsed.
    */
   @Override
   public void onMoveMade() {
      if (isAnimating()) {
         return;
      }
      initPasses();
      // Each pass index stands for one candidate move; its range selects the kind of move tried.
      int pass = passIndex;
      for (pass++; pass < passLimit; pass++) {
         passIndex = pass;
         if (passIndex > -1 && passIndex < 100) {
            // Passes 0 to 99 use the tens digit as the source column and the units digit as the
            // target. Example: pass 37 tries to move column 3's top run onto column 7. The whole
            // run moves only onto a same-suit card one rank higher, and a target of size 1 is
            // skipped.
            int coordinate = passIndex;
            int cardIndex = coordinate % 10;
            int pileIndex = coordinate / 10;
            CardPile pile = collectRun(layout.columnList.get(pileIndex));
            if (pile.size() != 0 && layout.columnList.get(cardIndex).size() != 1) {
               if (CardHelper.hasSameSuit(layout.columnList.get(cardIndex).getTop(), pile.cardAt(0))) {
                  if (canStackOn(pile.cardAt(0), layout.columnList.get(cardIndex).getTop())) {
                     stackOnPile(pile, layout.columnList.get(cardIndex).getTop());
                     passEnded = true;
                     break;
                  }
               }
            }
         }
         if (passIndex > 99 && passIndex < 200) {
            // Passes 100 to 199 use the same digits after subtracting 100 and move a whole run
            // onto a different-suit card. The run's bottom card must not be one rank below the
            // card under it, so the move uncovers a card instead of breaking a rank sequence.
            int coordinate = passIndex - 100;
            int cardIndex = coordinate % 10;
            int pileIndex = coordinate / 10;
            CardPile pile = collectRun(layout.columnList.get(pileIndex));
            if (pile.size() != 0) {
               Card card = pile.cardAt(0);
               Card previous = layout.columnList.get(pileIndex).previousOf(card);
               if (card != null && previous != null && !previous.isEmpty()
                       && card.getRankValue() != previous.getRankValue() - 1
                       && layout.columnList.get(cardIndex).size() != 1
                       && !CardHelper.hasSameSuit(layout.columnList.get(cardIndex).getTop(), card)
                       && canStackOn(card, layout.columnList.get(cardIndex).getTop())) {
                  stackOnPile(pile, layout.columnList.get(cardIndex).getTop());
                  passEnded = true;
                  break;
               }
            }
         }
         if (passIndex > 199 && passIndex < 300) {
            // Passes 200 to 299 cover the remaining cases: the run sits on an empty card, or it
            // continues the rank of a card below that differs in suit or is face down. These are
            // tried only after every pass from 100 to 199.
            int coordinate = passIndex - 200;
            int cardIndex = coordinate % 10;
            int pileIndex = coordinate / 10;
            CardPile pile = collectRun(layout.columnList.get(pileIndex));
            if (pile.size() != 0) {
               Card card = pile.cardAt(0);
               Card previous = layout.columnList.get(pileIndex).previousOf(card);
               if (card != null && previous != null
                       && (previous.isEmpty() || card.getRankValue() == previous.getRankValue() - 1)
                       && layout.columnList.get(cardIndex).size() != 1
                       && !CardHelper.hasSameSuit(layout.columnList.get(cardIndex).getTop(), card)
                       && canStackOn(card, layout.columnList.get(cardIndex).getTop())) {
                  stackOnPile(pile, layout.columnList.get(cardIndex).getTop());
                  passEnded = true;
                  break;
               }
            }
         }
         if (passIndex > 299 && passIndex < 310) {
            // Passes 300 to 309 take the column given by the units digit and, if it has more than
            // two entries, fan its top run onto the card returned by findSingleTopCard.
            CardPile pile = layout.columnList.get(passIndex - 300);
            if (pile.size() > 2) {
               CardPile cards = collectRun(pile);
               if (cards.size() != 0) {
                  // A run starting at index 1 already fills the whole column above its first
                  // entry, so it is skipped; continue also bypasses adjustPassIndex for this pass.
                  if (cards.cardAt(0).equals(pile.cardAt(1))) {
                     continue;
                  }
                  Card card = SolitaireHelper.findSingleTopCard(layout.columnList);
                  if (card != null) {
                     fanOnPile(cards, card);
                     passEnded = true;
                     break;
                  }
               }
            }
         }
         // From 310 on, each column i owns size(i) * 10 numbers. The tens part of the offset is a
         // card position in column i, and the units digit is the target column. Example: if column
         // 0 has 6 entries it owns 310 to 369, and pass 342 tries card 3 of column 0 onto column
         // 2.
         int index = 300 + 10;
         for (int i = 0; i < 10; i++) {
            int pileSize = layout.columnList.get(i).size();
            if (passIndex > index - 1 && passIndex < (index + (pileSize) * 10)) {
               int coordinate = passIndex;
               int cardIndex = (coordinate - index) % 10;
               int pileIndex = (coordinate - index) / 10;
               if (tryMoveRunToColumn(i, pileIndex, cardIndex)) {
                  passEnded = true;
                  break;
               }
            }
            index += (pileSize * 10);
         }
         // The break above only leaves the column loop, so passEnded is checked to stop the outer
         // loop.
         if (passEnded) {
            break;
         }
         // The second range continues right after the first one.
         for (int i = 0; i < 10; i++) {
            int pileSize = layout.columnList.get(i).size();
            if (passIndex > index - 1 && passIndex < (index + (pileSize) * 10)) {
               int coordinate = passIndex;
               int cardIndex = (coordinate - index) % 10;
               int pileIndex = (coordinate - index) / 10;
               if (tryMoveRunOntoCard(i, pileIndex, cardIndex)) {
                  passEnded = true;
                  break;
               }
            }
            index += (pileSize * 10);
         }
         if (passEnded) {
            break;
         }
         pass = adjustPassIndex(pass);
      }
      // No candidate matched up to passLimit, so the hint points at the stock's top card instead.
      if (!passEnded) {
         CardHelper.pulseCard(layout.gridCells.getTop());
      }
   }

   /**
    * Calls addRankSuit twice for each of four suits. isWon's 104 equals eight of the 13-card sets
    * that isCompleteSet accepts.
    */
   @Override
   protected void setupPiles() {
      addRankSuit(Suit.SUIT_1);
      addRankSuit(Suit.SUIT_1);
      addRankSuit(Suit.SUIT_2);
      addRankSuit(Suit.SUIT_2);
      addRankSuit(Suit.SUIT_3);
      addRankSuit(Suit.SUIT_3);
      addRankSuit(Suit.SUIT_4);
      addRankSuit(Suit.SUIT_4);
   }

   /**
    * One past the highest pass number onMoveMade decodes: 310 fixed numbers, plus size * 10 for
    * each column counted twice, once for each column-based range. Example: ten columns of 6
    * entries give 310 + 600 + 600 = 1510.
    */
   @Override
   public int getPassCount() {
      return 300 + 10 + (layout.columnList.get(0).size() * 10) + (layout.columnList.get(1).size() * 10) + (layout.columnList.get(2).size() * 10) + (layout.columnList.get(3).size() * 10) + (layout.columnList.get(4).size() * 10) + (layout.columnList.get(5).size() * 10) + (layout.columnList.get(6).size() * 10) + (layout.columnList.get(7).size() * 10) + (layout.columnList.get(8).size() * 10) + (layout.columnList.get(9).size() * 10) + (layout.columnList.get(0).size() * 10) + (layout.columnList.get(1).size() * 10) + (layout.columnList.get(2).size() * 10) + (layout.columnList.get(3).size() * 10) + (layout.columnList.get(4).size() * 10) + (layout.columnList.get(5).size() * 10) + (layout.columnList.get(6).size() * 10) + (layout.columnList.get(7).size() * 10) + (layout.columnList.get(8).size() * 10) + (layout.columnList.get(9).size() * 10);
   }

   /**
    * The game is not lost while the stock has cards or findSingleTopCard finds a card. Otherwise,
    * each face-up card heading a same-suit descending run to its column top is tried against the
    * top of every other column. Any rank fit, or an empty top, means a move still exists; a null
    * top never accepts.
    */
   @Override
   public boolean isLost() {
      if (layout.gridCells.size() > 0) {
         return false;
      }
      if (SolitaireHelper.findSingleTopCard(layout.columnList) != null) {
         return false;
      }
      for (int i = 0; i < layout.columnList.size(); i++) {
         CardPile pile = layout.columnList.get(i);
         for (int j = 0; j < pile.size(); j++) {
            Card card = pile.cardAt(j);
            if (card == null) {
               continue;
            }
            if (isMovableRun(card)) {
               for (int k = 0; k < layout.columnList.size(); k++) {
                  if (k != i) {
                     if (canStackOn(card, layout.columnList.get(k).getTop())) {
                        return false;
                     }
                  }
               }
            }
         }
      }
      return true;
   }

   /**
    * Sets reach tileList 13 cards at a time, so more than 70 means at least six completed sets (78
    * cards).
    */
   @Override
   public boolean canRestart() {
      return layout.tileList.size() > 70;
   }

   /**
    * The game is won only when all 104 cards, eight sets, sit in tileList and no animation is
    * running.
    */
   @Override
   public boolean isWon() {
      if (isAnimating()) {
         return false;
      }
      return layout.tileList.size() == 104;
   }

   /**
    * Before restored is set, each call deals one more step. Afterwards, each call updates the side
    * bar, flips at most one exposed card and removes at most one complete set, then checks whether
    * the game has ended.
    */
   @Override
   public void layoutTable() {
      if (!restored) {
         dealInitial();
      } else {
         updateSideBar();
         pauseAudio();
         checkAutoRestart();
         flipTopCard();
         removeCompleteSets();
         checkGameEnd();
      }
   }

   /**
    * The click's meaning comes from the owner pile and the current selection. The stock deals.
    * With no selection, the click selects. A click in the selection's own column reselects from
    * that card. A column whose top is one rank above the held bottom card receives the selection,
    * and any other click starts a new selection.
    */
   @Override
   public void onCardReleased(Card card) {
      if (isAnimating()) {
         return;
      }
      CardPile pile = findOwnerPile(card);
      if (pile == null) {
         return;
      }
      if (layout.gridCells.equals(pile)) {
         dealStock();
      } else if (held.size() == 0) {
         selectCard(card);
      } else if (pile.equals(findOwnerPile(held.cardAt(0)))) {
         selectRun(card);
      } else if (canStackOn(held.cardAt(0), pile.getTop())) {
         moveCards(held, pile);
      } else {
         selectCard(card);
      }
   }

   @Override
   public void onCardPressed(Card card) {

   }

   /**
    * Restores the look of the held cards and empties the selection; dealStock, selectRun and
    * selectCard call it first, so old dimming does not linger.
    */
   @Override
   public void refreshView() {
      if (held.size() > 0) {
         held.refreshAll();
         held.clear();
      }
   }

   /**
    * Builds a fresh LevelData with ten columns, each starting with the entry from addEmptySlot.
    * That entry is why size 1 counts as an empty column and why removeCompleteSets starts at index
    * 1.
    */
   @Override
   protected void createPiles() {
      layout = new LevelData();
      for (int i = 0; i < 10; i++) {
         layout.columnList.add(new CardPile());
         addEmptySlot(layout.columnList.get(i));
      }
   }
}
