/*
 * Runs the rules of a one-deck solitaire with a base card on the first of four foundations, eight
 * one-card columns, a waste pile (cellList), a thirteen-card pile dealt face down (markList) and a
 * stock (gridCells) holding the rest. Until restored is set, each layoutTable call deals one more
 * step of the layout; after that, each call runs the automatic moves and the end checks. Player
 * input arrives through onCardReleased, which selects a card on one tap and drops it on the next,
 * and through onCardPressed, which sends a top card to a foundation. pickedCard holds the
 * selection between taps. canStack holds the placement rules and is shared by manual moves,
 * auto-play, hints and the loss test.
 */
package solitaire.game;

import app.cards.Rank;

import app.core2.ActionCounter;
import app.core2.Card;
import app.core2.CardHelper;
import app.core2.CardPile;
import app.core2.CardSpacing;
import app.core2.GameHub;
import app.core2.LevelData;
import app.core2.SolitaireHelper;

import ui.GameCallback;
import ui.GameListener2;

public abstract class SolitaireBase extends app.core2.SolitaireBase implements GameListener2 {
   /**
    * Card chosen by the last tap and shown dimmed, or null when nothing is chosen; refreshView
    * undims and clears it, so a finished move or a new pick drops the old selection.
    */
   private Card pickedCard = null;

   public SolitaireBase(ActionCounter counter, CardSpacing boardSize, GameCallback listener) {
      super(counter, boardSize, listener);
   }

   /**
    * Moves at most one card per call to a foundation: column tops first in column order, then the
    * top of cellList, then the top of markList. The first source that findTargetPile accepts is
    * used. Columns are tried only above size 1, the same threshold used for the stock.
    */
   private void autoMoveCard() {
      if (!this.isAnimating()) {
         CardPile targetPile = null;
         Card card = null;
         CardPile sourcePile = null;
         if (!SolitaireHelper.isAutoProcessOff()) {
            for(int column = 0; column < this.layout.columnList.size(); ++column) {
               sourcePile = this.layout.columnList.get(column);
               if (sourcePile.size() > 1) {
                  card = sourcePile.getTop();
                  targetPile = this.findTargetPile(card);
                  if (targetPile != null) {
                     break;
                  }
               }
            }

            // Reached only when no column top fits, so columns always take priority over the two
            // side piles.
            if (targetPile == null && this.layout.cellList.size() > 0) {
               sourcePile = this.layout.cellList;
               card = sourcePile.getTop();
               targetPile = this.findTargetPile(card);
            }

            if (targetPile == null && this.layout.markList.size() > 0) {
               sourcePile = this.layout.markList;
               card = sourcePile.getTop();
               targetPile = this.findTargetPile(card);
            }

            // sourcePile and card still hold the last pile examined, which is the one that
            // matched, because each search stops as soon as a target is found and a later search
            // runs only while targetPile is null.
            if (targetPile != null && card != null) {
               this.finishMove();
               targetPile.addCard(card);
               sourcePile.removeCard(card);
               this.refreshView();
               CardHelper.undimCard(card);
               GameHub.playSlideSound();
               this.playMoveSound();
            }

         }
      }
   }

   /**
    * Moves the top of markList onto the pile that owns the card returned by findSingleTopCard for
    * the columns. Nothing happens when markList is empty, when no card is returned, or when that
    * card has no owner pile.
    */
   private void autoMoveWaste() {
      if (!this.isAnimating()) {
         Card target;
         if (this.layout.markList.size() > 0) {
            Card card = this.layout.markList.getTop();
            target = SolitaireHelper.findSingleTopCard(this.layout.columnList);
            if (target != null) {
               CardPile targetPile = this.findOwnerPile(target);
               if (targetPile != null) {
                  this.finishMove();
                  targetPile.addCard(card);
                  this.layout.markList.removeCard(card);
                  this.refreshView();
                  CardHelper.undimCard(card);
                  GameHub.playSlideSound();
                  this.playMoveSound();
               }
            }
         }

      }
   }

   /**
    * Keeps a card showing on cellList: when cellList is empty and the stock has more than one
    * entry, the stock's last card moves across face up.
    */
   private void refillWasteFromStock() {
      if (!this.isAnimating()) {
         if (this.layout.cellList.size() == 0 && this.layout.gridCells.size() > 1) {
            this.layout.cellList.addFaceUp(this.layout.gridCells.removeLast());
            GameHub.playSlideSound();
            this.playMoveSound();
         }

      }
   }

   /**
    * Turns the top of markList face up whenever it is face down; because layoutTable calls this on
    * every pass, a newly exposed card is shown face up.
    */
   private void autoFlipWaste() {
      if (!this.isAnimating()) {
         if (this.layout.markList.size() > 0) {
            Card card = this.layout.markList.getTop();
            if (card != null && card.isFaceDown()) {
               card.flip();
               this.playMoveSound();
            }
         }

      }
   }

   /**
    * Decides whether card may go onto target, the top entry of some pile. The source must be a
    * column, the stock, cellList or markList, so foundation cards never move again. On a column, a
    * target of empty rank takes any card. Otherwise the card must share target's suit and be one
    * rank lower, and a king is allowed on an ace. A column whose size is already 4 takes nothing
    * more.
    */
   private boolean canStack(Card card, Card target) {
      boolean stackable = false;
      if (card != null && target != null) {
         if (card.isEmpty()) {
            return false;
         } else {
            CardPile targetPile = this.findOwnerPile(target);
            CardPile sourcePile = this.findOwnerPile(card);
            if (targetPile != null && sourcePile != null) {
               if (!this.layout.columnList.contains(sourcePile) && !this.layout.gridCells.equals(sourcePile) && !this.layout.cellList.equals(sourcePile) && !this.layout.markList.equals(sourcePile)) {
                  return false;
               } else if (this.layout.columnList.contains(targetPile)) {
                  if (targetPile.size() == 4) {
                     return false;
                  } else {
                     return CardHelper.hasRank(target, Rank.RANK_EMPTY) || CardHelper.hasSameSuit(card, target) && (card.getRankValue() == target.getRankValue() - 1 || CardHelper.hasRank(card, Rank.RANK_K) && CardHelper.hasRank(target, Rank.RANK_A));
                  }
               } else if (this.layout.rowList.contains(targetPile)) {
                  if (targetPile.size() == 14) {
                     return false;
                  } else if (!CardHelper.hasSameRank(card, this.layout.rowList.get(0).cardAt(1)) || targetPile.size() != 1) {
                     if (CardHelper.hasSameSuit(card, target) && (card.getRankValue() == target.getRankValue() + 1 || CardHelper.hasRank(card, Rank.RANK_A) && CardHelper.hasRank(target, Rank.RANK_K))) {
                        stackable = true;
                     }

                     return stackable;
                  } else {
                     return true;
                  }
               } else {
                  return false;
               }
            } else {
               return false;
            }
         }
      } else {
         return false;
      }
   }

   /**
    * Returns the first foundation, in row order, whose top accepts card, or null when none does;
    * auto-play, double-press moves, hints and the loss test all use it.
    */
   private CardPile findTargetPile(Card card) {
      for(int row = 0; row < this.layout.rowList.size(); ++row) {
         if (this.canStack(card, this.layout.rowList.get(row).getTop())) {
            return this.layout.rowList.get(row);
         }
      }

      return null;
   }

   /**
    * Plays the selected card onto target. The owner pile is looked up before the card is added to
    * target, so it names the pile the card came from. The refreshView call afterwards clears the
    * selection.
    */
   private void moveCardToPile(Card card, CardPile target) {
      if (card != null && target != null) {
         this.completeTurn();
         CardPile ownerPile = this.findOwnerPile(card);
         target.addCard(card);
         if (ownerPile != null) {
            ownerPile.removeCard(card);
         }

         this.refreshView();
         GameHub.playSlideSound();
         this.playMoveSound();
      }
   }

   /**
    * Handles a tap on the stock. When the stock has a real card on top, that card goes face up
    * onto cellList. When it has none and recycles remain, cellList is poured back from its top
    * down: with cellList A, B, C (C on top), the stock receives C, B, A, so A is dealt first
    * again. The stock is then turned face down and one recycle is used. With no recycles left, the
    * method returns before the side bar and move sound update.
    */
   private void dealFromStock() {
      this.completeTurn();
      this.refreshView();
      Card top = this.layout.gridCells.getTop();
      if (top != null && !top.isEmpty()) {
         this.layout.cellList.addFaceUp(this.layout.gridCells.removeLast());
         GameHub.playSlideSound();
      } else {
         if (this.recycleCount == 0) {
            return;
         }

         for(int index = this.layout.cellList.size() - 1; index > -1; --index) {
            this.layout.gridCells.addCard(this.layout.cellList.cardAt(index));
         }

         this.layout.cellList.clear();
         this.layout.gridCells.turnDownAll();
         GameHub.playSlideSound();
         --this.recycleCount;
      }

      this.updateSideBar();
      this.playMoveSound();
   }

   /**
    * Moves all cards of stack from the pile that owns its first card onto target, and returns
    * without moving anything when that card has no owner.
    */
   private void moveStack(CardPile stack, CardPile target) {
      if (stack != null && target != null) {
         CardPile ownerPile = this.findOwnerPile(stack.cardAt(0));
         if (ownerPile == null) {
            return;
         }

         this.completeTurn();
         ownerPile.removeAll(stack);
         target.addAll(stack);
         this.refreshView();
         GameHub.playSlideSound();
         this.playMoveSound();
      }
   }

   /**
    * Selects a pile's top card: refreshView first undims any earlier selection, then the top is
    * dimmed and remembered. An empty pile or a top of empty rank leaves the earlier selection in
    * place.
    */
   private void pickUpCard(CardPile pile) {
      if (pile.size() > 0) {
         Card top = pile.getTop();
         if (top != null && !top.isEmpty()) {
            this.refreshView();
            CardHelper.dimCard(top);
            this.pickedCard = top;
         }
      }

   }

   /**
    * Deals the opening layout one step per call, counted by hintIndex. Step 1 puts the base card
    * on foundation 0, steps 2-9 put one card on each column, step 10 puts one on cellList, step 11
    * puts thirteen face down on markList, and step 12 puts the remaining 29 on the stock and sets
    * restored, which ends the dealing. 1 + 8 + 1 + 13 + 29 = 52.
    */
   private void dealNextCard() {
      if (!this.isAnimating()) {
         ++this.hintIndex;
         switch (this.hintIndex) {
            case 1:
               this.layout.rowList.get(0).addCard(board2.dealNext());
               break;
            case 2:
               this.layout.columnList.get(0).addCard(board2.dealNext());
               break;
            case 3:
               this.layout.columnList.get(1).addCard(board2.dealNext());
               break;
            case 4:
               this.layout.columnList.get(2).addCard(board2.dealNext());
               break;
            case 5:
               this.layout.columnList.get(3).addCard(board2.dealNext());
               break;
            case 6:
               this.layout.columnList.get(4).addCard(board2.dealNext());
               break;
            case 7:
               this.layout.columnList.get(5).addCard(board2.dealNext());
               break;
            case 8:
               this.layout.columnList.get(6).addCard(board2.dealNext());
               break;
            case 9:
               this.layout.columnList.get(7).addCard(board2.dealNext());
               break;
            case 10:
               this.layout.cellList.addCard(board2.dealNext());
               break;
            case 11:
               this.layout.markList.appendAllTurnedDown(board2.takeCards(13));
               break;
            case 12:
               this.layout.gridCells.appendAllTurnedDown(board2.takeCards(29));
               this.restored = true;
         }

         this.playPutSound();
      }
   }

   @Override
   protected void setupPiles() {
      this.dealCards(52);
      // Number of times dealFromStock may return cellList to the stock.
      this.recycleCount = 2;
   }

   /**
    * One pass per hint candidate checked in onMoveMade: 8 column tops, 2 side piles, 64 column
    * pairs and 4 side-pile-to-column checks, which gives 78.
    */
   @Override
   public int getPassCount() {
      return 78;
   }

   /**
    * Reports a dead game only when no move of any kind remains. Play continues if the stock has
    * more than one entry, if cellList has cards and recycles remain, or if findSingleTopCard
    * returns a card. Otherwise the tops of cellList, markList and every column are tested against
    * every foundation and every nonempty column.
    */
   @Override
   public boolean isLost() {
      if (this.layout.gridCells.size() > 1) {
         return false;
      } else if (this.layout.cellList.size() > 0 && this.recycleCount > 0) {
         return false;
      } else {
         if (SolitaireHelper.findSingleTopCard(this.layout.columnList) == null) {
            Card card;
            int other;
            if (this.layout.cellList.size() > 0) {
               card = this.layout.cellList.getTop();
               if (this.findTargetPile(card) != null) {
                  return false;
               }

               for(other = 0; other < this.layout.columnList.size(); ++other) {
                  if (this.layout.columnList.get(other).size() > 0 && this.canStack(card, this.layout.columnList.get(other).getTop())) {
                     return false;
                  }
               }
            }

            if (this.layout.markList.size() > 0) {
               card = this.layout.markList.getTop();
               if (this.findTargetPile(card) != null) {
                  return false;
               }

               for(other = 0; other < this.layout.columnList.size(); ++other) {
                  if (this.layout.columnList.get(other).size() > 0 && this.canStack(card, this.layout.columnList.get(other).getTop())) {
                     return false;
                  }
               }
            }

            for(int column = 0; column < this.layout.columnList.size(); ++column) {
               if (this.layout.columnList.get(column).size() > 0) {
                  if (this.findTargetPile(this.layout.columnList.get(column).getTop()) != null) {
                     return false;
                  }

                  card = this.layout.columnList.get(column).getTop();

                  for(other = 0; other < this.layout.columnList.size(); ++other) {
                     // A column top is never tested against its own column.
                     if (column != other && this.layout.columnList.get(other).size() > 0 && this.canStack(card, this.layout.columnList.get(other).getTop())) {
                        return false;
                     }
                  }
               }
            }

            return true;
         } else {
            return false;
         }
      }
   }

   @Override
   public boolean canRestart() {
      // Restarting is offered only once countCards reports more than 30 for the foundations.
      return SolitaireHelper.countCards(this.layout.rowList) > 30;
   }

   @Override
   public boolean isWon() {
      // True only when no animation is running and every foundation has reached size 14.
      return !this.isAnimating() && SolitaireHelper.allPilesHaveSize(this.layout.rowList, 14);
   }

   @Override
   public void layoutTable() {
      // Before restored is set, each call deals one more opening step. Afterwards the automatic
      // steps run in this order, so cellList is refilled and markList's top is flipped before
      // autoMoveCard and autoMoveWaste read those tops, and checkGameEnd runs last.
      if (!this.restored) {
         this.dealNextCard();
      } else {
         this.updateSideBar();
         this.pauseAudio();
         this.checkAutoRestart();
         this.refillWasteFromStock();
         this.autoFlipWaste();
         this.autoMoveCard();
         this.autoMoveWaste();
         this.checkGameEnd();
      }

   }

   @Override
   public void onCardReleased(Card card) {
      // A tap on the stock deals, and a tap on cellList or markList selects its top. A tap on a
      // column drops the selection there if canStack allows; otherwise it selects that column's
      // top instead. A tap on a foundation only drops a selected card, and an invalid drop there
      // keeps the selection.
      if (!this.isAnimating()) {
         CardPile pile = this.findOwnerPile(card);
         if (pile != null) {
            if (this.layout.gridCells.equals(pile)) {
               this.dealFromStock();
            } else if (!this.layout.cellList.equals(pile) && !this.layout.markList.equals(pile)) {
               if (this.layout.columnList.contains(pile)) {
                  if (this.pickedCard != null) {
                     if (this.canStack(this.pickedCard, pile.getTop())) {
                        this.moveCardToPile(this.pickedCard, pile);
                     } else {
                        this.pickUpCard(pile);
                     }
                  } else {
                     this.pickUpCard(pile);
                  }
               } else if (this.layout.rowList.contains(pile) && this.pickedCard != null && this.canStack(this.pickedCard, pile.getTop())) {
                  this.moveCardToPile(this.pickedCard, pile);
               }

            } else {
               this.pickUpCard(pile);
            }
         }
      }
   }

   @Override
   public void onCardPressed(Card card) {
      // Sends a top card straight to the first foundation that accepts it. Presses on foundation
      // and stock cards, and on cards below the top of their pile, are ignored. The move sound
      // plays even when no foundation accepts the card.
      if (!this.isAnimating()) {
         if (SolitaireHelper.isDoubleClickOff()) {
            return;
         }

         CardPile pile = this.findOwnerPile(card);
         if (pile == null) {
            return;
         }

         if (this.layout.rowList.contains(pile)) {
            return;
         }

         if (this.layout.gridCells.equals(pile)) {
            return;
         }

         if (this.layout.columnList.contains(pile)) {
            if (!card.equals(pile.getTop())) {
               return;
            }
         } else if (this.layout.cellList.equals(pile)) {
            if (!card.equals(this.layout.cellList.getTop())) {
               return;
            }
         } else if (this.layout.markList.equals(pile) && !card.equals(this.layout.markList.getTop())) {
            return;
         }

         pile = this.findTargetPile(card);
         if (pile != null) {
            // Wrapping the card in a one-card pile lets moveStack do the owner lookup and removal.
            this.moveStack(new CardPile(card), pile);
         }

         this.playMoveSound();
      }
   }

   // Passes 0-7 try columns to foundations, 8 and 9 the two waste piles,
   // 10-73 every column pair, and 74-77 the waste piles onto the columns.
   @Override
   public void onMoveMade() {
      if (!this.isAnimating()) {
         this.initPasses();
         // Scanning resumes after the pass stored in passIndex, so repeated hint requests move on
         // to later suggestions instead of showing the first one again.
         int index = this.passIndex;

         while (true) {
            int pass = index + 1;
            if (pass >= this.passLimit) {
               break;
            }

            this.passIndex = pass;
            if (pass > -1 && pass < 8 && this.layout.columnList.get(pass).size() > 1) {
               Card card = this.layout.columnList.get(pass).getTop();
               CardPile targetPile = this.findTargetPile(card);
               if (targetPile != null) {
                  this.alignCardTo(card, targetPile.getTop());
                  // passEnded records that a hint was shown, which stops the stock pulse below;
                  // breaking here leaves passIndex on this pass.
                  this.passEnded = true;
                  break;
               }
            }

            if (pass > 7 && pass < 9 && this.layout.markList.size() > 0) {
               Card card = this.layout.markList.getTop();
               CardPile targetPile = this.findTargetPile(card);
               if (targetPile != null) {
                  this.alignCardTo(card, targetPile.getTop());
                  this.passEnded = true;
                  break;
               }
            }

            if (pass > 8 && pass < 10 && this.layout.cellList.size() > 0) {
               Card card = this.layout.cellList.getTop();
               CardPile targetPile = this.findTargetPile(card);
               if (targetPile != null) {
                  this.alignCardTo(card, targetPile.getTop());
                  this.passEnded = true;
                  break;
               }
            }

            if (pass > 9 && pass < 74) {
               // Pass numbers encode 10 + 8 * from + to. For example, pass 27 gives pair 17, so
               // column 2's top is tried on column 1; passes where from equals to are skipped.
               int pair = pass - 10;
               int from = pair / 8;
               int to = pair % 8;
               if (from != to) {
                  if (this.layout.columnList.get(from).size() > 1 && this.layout.columnList.get(to).size() > 1) {
                     Card card = this.layout.columnList.get(from).getTop();
                     Card target = this.layout.columnList.get(to).getTop();
                     if (this.canStack(card, target)) {
                        this.placeBelow(card, target);
                        this.passEnded = true;
                        break;
                     }
                  }
               }
            }

            if (pass > 73 && pass < 75 && this.layout.markList.size() > 0) {
               Card card = this.layout.markList.getTop();
               Card target = null;

               for(int column = 0; column < this.layout.columnList.size(); ++column) {
                  if (this.layout.columnList.get(column).size() > 1 && this.canStack(card, this.layout.columnList.get(column).getTop())) {
                     target = this.layout.columnList.get(column).getTop();
                     break;
                  }
               }

               if (target != null) {
                  this.placeBelow(card, target);
                  this.passEnded = true;
                  break;
               }
            }

            if (pass > 74 && pass < 76 && this.layout.cellList.size() > 0) {
               Card card = this.layout.cellList.getTop();
               Card target = null;

               for(int column = 0; column < this.layout.columnList.size(); ++column) {
                  if (this.layout.columnList.get(column).size() > 1 && this.canStack(card, this.layout.columnList.get(column).getTop())) {
                     target = this.layout.columnList.get(column).getTop();
                     break;
                  }
               }

               if (target != null) {
                  this.placeBelow(card, target);
                  this.passEnded = true;
                  break;
               }
            }

            if (pass > 75 && pass < 77 && this.layout.markList.size() > 0) {
               Card card = this.layout.markList.getTop();
               Card target = SolitaireHelper.findSingleTopCard(this.layout.columnList);
               if (target != null) {
                  this.alignCardTo(card, target);
                  this.passEnded = true;
                  break;
               }
            }

            if (pass > 76 && pass < 78 && this.layout.cellList.size() > 0) {
               Card card = this.layout.cellList.getTop();
               Card target = SolitaireHelper.findSingleTopCard(this.layout.columnList);
               if (target != null) {
                  this.alignCardTo(card, target);
                  this.passEnded = true;
                  break;
               }
            }

            index = this.adjustPassIndex(pass);
         }

         // When no hint was found, the stock's top is pulsed if the stock has more than one entry
         // or cellList can still be recycled, the same test isLost starts with.
         if (!this.passEnded && (this.layout.gridCells.size() > 1 || this.layout.cellList.size() > 0 && this.recycleCount > 0)) {
            CardHelper.pulseCard(this.layout.gridCells.getTop());
         }

      }
   }

   @Override
   public void refreshView() {
      // Only clears the selection, which is how every move that calls refreshView drops the dimmed
      // card.
      if (this.pickedCard != null) {
         CardHelper.undimCard(this.pickedCard);
         this.pickedCard = null;
      }

   }

   @Override
   protected void createPiles() {
      // Builds four foundations and eight columns, and passes each of them and the stock to
      // addEmptySlot. cellList and markList get no slot, and the code tests them with size() > 0
      // rather than > 1.
      this.layout = new LevelData();

      int index;
      for(index = 0; index < 4; ++index) {
         this.layout.rowList.add(new CardPile());
         this.addEmptySlot(this.layout.rowList.get(index));
      }

      for(index = 0; index < 8; ++index) {
         this.layout.columnList.add(new CardPile());
         this.addEmptySlot(this.layout.columnList.get(index));
      }

      this.addEmptySlot(this.layout.gridCells);
   }
}
