/*
 * Runs the rules of a single-foundation solitaire. The 52 cards are dealt as 19 to a cell pile, 1
 * to the foundation (tileList) and 4 to each of eight columns. A card moves to the foundation when
 * its rank is one above or below the foundation's top card. layoutTable drives both the
 * step-by-step deal and, once restored is set, the end-of-turn checks. Taps, the onMoveMade hint
 * scan and isLost all share the canMoveToBuild test, and subclasses place the piles and the side
 * bar.
 */
package game.solitaire9;

import app.cards.Rank;

import app.core2.Card;
import app.core2.CardHelper;
import app.core2.CardPile;
import app.core2.CardSpacing;
import app.core2.SolitaireBase;
import app.core2.ActionCounter;
import app.core2.GameHub;
import app.core2.LevelData;
import app.core2.SolitaireHelper;

import ui.GameCallback;
import ui.GameListener2;

/**
 * Game rules for this solitaire variant.
 * <p>
 * Handles dealing, card move validation, hints and card taps.
 * Concrete subclasses provide the rendering of the piles.
 */
public abstract class BaseSolitaireGame extends SolitaireBase implements GameListener2 {


   public BaseSolitaireGame(ActionCounter counter, CardSpacing size, GameCallback callback) {
      super(counter, size, callback);
   }

   @Override
   protected void createPiles() {
      // A fresh LevelData replaces any earlier layout; dealInitialCards and layoutPiles both index
      // these eight columns as 0 to 7.
      layout = new LevelData();
      for (int i = 0; i < 8; i++) {
         layout.columnList.add(new CardPile());
      }
   }

   @Override
   protected void setupPiles() {
      dealCards(52);
   }

   /**
    * Cell-pile cards skip the rank test entirely. A column card must be its column's top card, and
    * cards in any other pile never qualify. Ranks do not wrap: on a King only a Queen plays and on
    * an Ace only a 2. Otherwise the difference must be exactly one, so on a 7 both a 6 and an 8
    * qualify.
    */
   private boolean canMoveToBuild(Card card) {
      if (card == null) return false;
      if (card.isEmpty()) return false;
      CardPile pile = findOwnerPile(card);
      if (pile == null) return false;
      // A card from the cell pile is always eligible.
      // From a column, only its top card is eligible.
      if (layout.gridCells.equals(pile)) {
         return true;
      } else if (!layout.columnList.contains(pile)) {
         return false;
      } else {
         if (pile.getTop() != null && !card.equals(pile.getTop())) return false;
      }
      Card foundation = layout.tileList.getTop();
      // Before deal step 2 puts a card here, no column card can move.
      if (foundation == null) return false;
      if (CardHelper.hasRank(foundation, Rank.RANK_K)) {
         return CardHelper.hasRank(card, Rank.RANK_Q);
      } else if (CardHelper.hasRank(foundation, Rank.RANK_A)) {
         return CardHelper.hasRank(card, Rank.RANK_2);
      } else {
         return card.getRankValue() - foundation.getRankValue() == 1 || card.getRankValue() - foundation.getRankValue() == -1;
      }
   }

   /**
    * completeTurn runs before the card leaves its pile; the card then lands face up on the
    * foundation and the side bar count is refreshed.
    */
   private void playCard(Card card) {
      if (card == null) return;
      CardPile pile = findOwnerPile(card);
      if (pile == null) return;
      completeTurn();
      pile.removeCard(card);
      layout.tileList.addFaceUp(card);
      GameHub.playSlideSound();
      updateSideBar();
      playMoveSound();
   }

   /**
    * Each call advances hintIndex by one deal step. Step 1 moves 19 cards to the cell pile and
    * step 2 puts one card on the foundation. Steps 3 to 34 each add one card to column (step − 3)
    * / 4, so step 18 feeds column 3. That totals 19 + 1 + 32 = 52 cards. The early return while
    * animating leaves the counter unchanged, so no step is skipped.
    */
   private void dealInitialCards() {
      if (isAnimating()) return;
      hintIndex++;
      if (hintIndex == 1) {
         layout.gridCells.addAll(board2.takeCards(19));
      } else if (hintIndex == 2) {
         layout.tileList.addCard(board2.dealNext());
      } else if (hintIndex == 3) {
         layout.columnList.get(0).addCard(board2.dealNext());
      } else if (hintIndex == 4) {
         layout.columnList.get(0).addCard(board2.dealNext());
      } else if (hintIndex == 5) {
         layout.columnList.get(0).addCard(board2.dealNext());
      } else if (hintIndex == 6) {
         layout.columnList.get(0).addCard(board2.dealNext());
      } else if (hintIndex == 7) {
         layout.columnList.get(1).addCard(board2.dealNext());
      } else if (hintIndex == 8) {
         layout.columnList.get(1).addCard(board2.dealNext());
      } else if (hintIndex == 9) {
         layout.columnList.get(1).addCard(board2.dealNext());
      } else if (hintIndex == 10) {
         layout.columnList.get(1).addCard(board2.dealNext());
      } else if (hintIndex == 11) {
         layout.columnList.get(2).addCard(board2.dealNext());
      } else if (hintIndex == 12) {
         layout.columnList.get(2).addCard(board2.dealNext());
      } else if (hintIndex == 13) {
         layout.columnList.get(2).addCard(board2.dealNext());
      } else if (hintIndex == 14) {
         layout.columnList.get(2).addCard(board2.dealNext());
      } else if (hintIndex == 15) {
         layout.columnList.get(3).addCard(board2.dealNext());
      } else if (hintIndex == 16) {
         layout.columnList.get(3).addCard(board2.dealNext());
      } else if (hintIndex == 17) {
         layout.columnList.get(3).addCard(board2.dealNext());
      } else if (hintIndex == 18) {
         layout.columnList.get(3).addCard(board2.dealNext());
      } else if (hintIndex == 19) {
         layout.columnList.get(4).addCard(board2.dealNext());
      } else if (hintIndex == 20) {
         layout.columnList.get(4).addCard(board2.dealNext());
      } else if (hintIndex == 21) {
         layout.columnList.get(4).addCard(board2.dealNext());
      } else if (hintIndex == 22) {
         layout.columnList.get(4).addCard(board2.dealNext());
      } else if (hintIndex == 23) {
         layout.columnList.get(5).addCard(board2.dealNext());
      } else if (hintIndex == 24) {
         layout.columnList.get(5).addCard(board2.dealNext());
      } else if (hintIndex == 25) {
         layout.columnList.get(5).addCard(board2.dealNext());
      } else if (hintIndex == 26) {
         layout.columnList.get(5).addCard(board2.dealNext());
      } else if (hintIndex == 27) {
         layout.columnList.get(6).addCard(board2.dealNext());
      } else if (hintIndex == 28) {
         layout.columnList.get(6).addCard(board2.dealNext());
      } else if (hintIndex == 29) {
         layout.columnList.get(6).addCard(board2.dealNext());
      } else if (hintIndex == 30) {
         layout.columnList.get(6).addCard(board2.dealNext());
      } else if (hintIndex == 31) {
         layout.columnList.get(7).addCard(board2.dealNext());
      } else if (hintIndex == 32) {
         layout.columnList.get(7).addCard(board2.dealNext());
      } else if (hintIndex == 33) {
         layout.columnList.get(7).addCard(board2.dealNext());
      } else if (hintIndex == 34) {
         layout.columnList.get(7).addCard(board2.dealNext());
         // Ends the deal; from now on layoutTable runs the end-of-turn checks instead of dealing.
         restored = true;
      }
      playPutSound();
   }

   /**
    * Scans the columns after passIndex up to passLimit, storing each examined index in passIndex.
    * It stops at the first top card that fits the foundation and aligns that card with the
    * foundation's card. If no column qualifies, it pulses the cell pile's top card instead.
    */
   @Override
   public void onMoveMade() {
      if (isAnimating()) return;
      initPasses();
      int index = passIndex;
      while (++index < passLimit) {
         passIndex = index;
         if (layout.columnList.get(index).size() > 0) {
            Card card = layout.columnList.get(index).getTop();
            if (canMoveToBuild(card)) {
               alignCardTo(card, layout.tileList.cardAt(0));
               passEnded = true;
               break;
            }
         }
         index = adjustPassIndex(index);
      }
      if (!passEnded) CardHelper.pulseCard(layout.gridCells.getTop());
   }

   @Override
   public int getPassCount() {
      return layout.columnList.size();
   }

   @Override
   public boolean isWon() {
      // Only the columns must be empty; cards left in the cell pile do not block a win.
      return !isAnimating() && SolitaireHelper.totalCardsEquals(layout.columnList, 0);
   }

   @Override
   public boolean isLost() {
      // A non-empty cell pile always leaves a move, since canMoveToBuild accepts any cell card.
      if (layout.gridCells.size() > 0) return false;
      for (int i = 0; i < layout.columnList.size(); i++) {
         CardPile cascade = layout.columnList.get(i);
         if (cascade.size() > 0 && canMoveToBuild(cascade.getTop())) return false;
      }
      return true;
   }

   @Override
   public boolean canRestart() {
      // True once the foundation holds at least 46 of the 52 cards.
      return layout.tileList.size() > 45;
   }

   @Override
   public void layoutTable() {
      // Each call before restored deals exactly one step, so the full deal takes 34 calls.
      if (!restored) {
         dealInitialCards();
      } else {
         updateSideBar();
         pauseAudio();
         checkAutoRestart();
         checkGameEnd();
      }
   }

   @Override
   public void onCardPressed(Card card) {
      // not used
   }

   /**
    * A tap anywhere on the cell pile plays that pile's top card, whichever card was tapped; a
    * column card plays only if canMoveToBuild allows it.
    */
   @Override
   public void onCardReleased(Card card) {
      if (isAnimating()) return;
      CardPile pile = findOwnerPile(card);
      if (pile == null) return;
      if (layout.gridCells.equals(pile)) {
         playCard(layout.gridCells.getTop());
      } else if (canMoveToBuild(card)) {
         playCard(card);
      }
   }

   @Override
   public void refreshView() {
      // not used
   }
}
