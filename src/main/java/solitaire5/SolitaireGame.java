/*
 * Runs a solitaire game on the layout built by createPiles: gridCells is the stock, rowSlots take
 * one card each per deal, columnList builds down and rowList builds up in suit. The first card
 * dealt to rowList 0 is the base card, and empty columns and empty rowList piles key on its rank.
 * layoutTable is called repeatedly and deals one card per call until restored is set. Touches then
 * flow through selectCard, stageFromPile and moveRun, with dragPile holding the selection between
 * calls. canPlaceOn is the one legality rule, shared by player moves, the hint search in
 * onMoveMade and the loss test in isLost.
 */
package solitaire5;

import app.cards.Rank;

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

import java.util.Iterator;

public abstract class SolitaireGame extends SolitaireBase implements GameListener2 {

 /**
  * The current selection, filled by selectCard or stageFromPile and emptied by refreshView;
  * moveRun can be handed it whole as the run to move.
  */
 private final CardPile dragPile;

 public SolitaireGame(ActionCounter level, CardSpacing boardSize, GameCallback listener) {
  super(level, boardSize, listener);
  dragPile = new CardPile();
 }

 /**
  * Decides whether topCard, the moving card, may go onto bottomCard, the top entry of the target
  * pile. Both owners must exist and differ. Cards from columnList or rowSlots may go to columnList
  * or rowList, and cards from rowList may go only to columnList.
  */
 private boolean canPlaceOn(Card topCard, Card bottomCard) {
  boolean flag = false;
  if (topCard != null && bottomCard != null) {
   // A placeholder entry can be a target but never the card that moves.
   if (topCard.isEmpty())
    return false;
   CardPile targetPile = findOwnerPile(bottomCard);
   CardPile sourcePile = findOwnerPile(topCard);
   if (targetPile == null)
    return false;
   if (sourcePile == null)
    return false;
   if (sourcePile.equals(targetPile))
    return false;
   if (layout.columnList.contains(sourcePile)) {
    if (!layout.columnList.contains(targetPile) && !layout.rowList.contains(targetPile))
     return false;
   } else if (layout.rowSlots.contains(sourcePile)) {
    if (!layout.columnList.contains(targetPile) && !layout.rowList.contains(targetPile))
     return false;
   } else if (layout.rowList.contains(sourcePile)) {
    // Index 1 of rowList 0 is the base card that the empty-pile rules below read, so it is refused
    // as a moving card.
    if (layout.rowList.get(0).equals(sourcePile) && sourcePile.size() > 1
      && topCard.equals(sourcePile.cardAt(1)))
     return false;
    if (!layout.columnList.contains(targetPile))
     return false;
   }
   // && binds tighter than ||, so there are two alternatives. An empty column takes a card one
   // rank below the base card, or a king when the base is an ace. Otherwise columns build down by
   // one with isValidPair false, and a king may go on an ace. With a 7 as base, an empty column
   // accepts a 6.
   if (layout.columnList.contains(targetPile))
    return bottomCard.isEmpty()
            && layout.rowList.get(0).size() > 1
            && (topCard.getRankValue() == layout.rowList.get(0).cardAt(1).getRankValue() - 1
            || CardHelper.hasRank(topCard, Rank.RANK_K) && CardHelper.hasRank(layout.rowList.get(0).cardAt(1), Rank.RANK_A))
            || !SolitaireBase.isValidPair(bottomCard, topCard) &&
            (topCard.getRankValue() == bottomCard.getRankValue() - 1
                    || CardHelper.hasRank(bottomCard, Rank.RANK_A) && CardHelper.hasRank(topCard, Rank.RANK_K));
   // Foundations build up by one in the same suit, and an ace may go on a king. An empty rowList
   // pile takes a card of the base card's rank.
   if (layout.rowList.contains(targetPile)
           && (bottomCard.isEmpty() && layout.rowList.get(0).size() > 1
           && CardHelper.hasSameRank(topCard, layout.rowList.get(0).cardAt(1))
           || CardHelper.hasSameSuit(bottomCard, topCard)
           && (topCard.getRankValue() == bottomCard.getRankValue() + 1
           || CardHelper.hasRank(bottomCard, Rank.RANK_K) && CardHelper.hasRank(topCard, Rank.RANK_A))))
    flag = true;
  }
  return flag;
 }

 /**
  * Counts the places where a movable run can be split above its first card: a run of n cards adds
  * n − 1, so runs of 3 and 2 give 3. onMoveMade gives each such place seven hint passes.
  */
 private int countSplitPlaces() {
  int i = 0;
  CardPile pile;
  for (Iterator<CardPile> it = layout.columnList.iterator(); it.hasNext(); ) {
   pile = getMovableRun(it.next());
   if (pile.size() > 0)
    i += pile.size() - 1;
  }

  return i;
 }

 /**
  * Returns the first rowList pile whose top accepts the card, or null when none does.
  */
 private CardPile findFoundationFor(Card card) {
  Card topCard;
  for (Iterator<CardPile> it = layout.rowList.iterator(); it.hasNext(); ) {
   CardPile pile = it.next();
   topCard = pile.getTop();
   if (canPlaceOn(card, topCard))
    return pile;
  }

  return null;
 }

 /**
  * Returns a copy of the longest top run in which each card is one rank below the card under it (a
  * king on an ace counts) and isValidPair is false for the pair. For columns, 9, 8, 5 above the
  * placeholder gives just the 5, while 9, 8, 7 gives all three.
  */
 private CardPile getMovableRun(CardPile cardPile) {

  for (int i = cardPile.size() - 1; i > 0; i--) {
   Card currentCard = cardPile.cardAt(i);
   Card bottomCard = cardPile.cardAt(i - 1);
   if (currentCard != null && bottomCard != null
           && (SolitaireBase.isValidPair(bottomCard, currentCard)
           || currentCard.getRankValue() != bottomCard.getRankValue() - 1
               && (!CardHelper.hasRank(bottomCard, Rank.RANK_A) || !CardHelper.hasRank(currentCard, Rank.RANK_K))))
    return cardPile.copyFrom(i);
  }

  // No break was found, so everything from index 1 upward is the run; a pile of one entry or none
  // gives an empty run.
  if (cardPile.size() > 1)
   return cardPile.copyFrom(1);
  else
   return new CardPile();
 }

 /**
  * Deals one face-up card from the end of gridCells onto each rowSlots pile in order, stopping
  * early when gridCells runs out. The slide sound plays only if the stock had cards.
  */
 private void dealFromStock() {
  completeTurn();
  refreshView();
  if (layout.gridCells.size() > 0) {
   for (Iterator<CardPile> it = layout.rowSlots.iterator(); it.hasNext(); ) {
    CardPile pile = it.next();
    // Checked again on each pile because fewer than seven cards may remain.
    if (layout.gridCells.size() > 0) {
     Card card = layout.gridCells.removeLast();
     if (card != null)
      pile.addFaceUp(card);
    }
   }

   GameHub.playSlideSound();
  }
  updateSideBar();
  playMoveSound();
 }

 /**
  * Moves the cards of from out of the pile that owns its first card and onto to. refreshView comes
  * after addAll because from may be dragPile itself, which refreshView empties; clearing first
  * would move nothing.
  */
 private void moveRun(CardPile from, CardPile to) {
  if (from != null && to != null) {
   CardPile pile = findOwnerPile(from.cardAt(0));
   if (pile != null) {
    completeTurn();
    pile.removeAll(from);
    to.addAll(from);
    refreshView();
    playMoveSound();
    GameHub.playSlideSound();
   }
  }
 }

 /**
  * Narrows the selection when its own pile is touched again. If card lies in that pile's movable
  * run, the selection is rebuilt from card up to the top, with each card dimmed; otherwise nothing
  * changes.
  */
 private void stageFromPile(Card card) {
  CardPile cardPile = findOwnerPile(card);
  if (cardPile == null)
   return;
  if (!getMovableRun(cardPile).containsCard(card))
   return;
  // Drops the old selection before the new range is added.
  refreshView();
  int i = cardPile.indexOfCard(card);

  for (; i < cardPile.size(); i++) {
   card = cardPile.cardAt(i);
   if (card == null || !card.isEmpty()) {
    CardHelper.dimCard(card);
    dragPile.addCard(card);
   }
  }

 }

 /**
  * Replaces the selection with what the card's pile lets go: the top card of a rowSlots or rowList
  * pile, or the whole movable run of any other pile.
  */
 private void selectCard(Card card) {
  refreshView();
  if (card.isEmpty())
   return;
  CardPile cardPile = findOwnerPile(card);
  if (cardPile == null)
   return;
  if (layout.rowSlots.contains(cardPile))
   dragPile.addCard(cardPile.getTop());
  else if (layout.rowList.contains(cardPile)) {
   // rowList 0 with two entries holds only its base card, which canPlaceOn refuses to move, so it
   // is not selected.
   if (!layout.rowList.get(0).equals(cardPile) || cardPile.size() != 2)
    dragPile.addCard(cardPile.getTop());
  } else {
   CardPile cs = getMovableRun(cardPile);
   dragPile.addAll(cs);
  }
  dragPile.updateAll();
 }

 /**
  * Each call deals one step and advances hintIndex. Step 1 puts 16 cards face down on gridCells,
  * step 2 puts the base card on rowList 0, and steps 3–9 put one card on each rowSlots pile. Steps
  * 10–37 give column c exactly c + 1 cards, 28 in all. That makes 16 + 1 + 7 + 28 = 52, the count
  * passed to dealCards.
  */
 private void dealStep() {
  if (isAnimating())
   return;
  hintIndex++;
  if (hintIndex == 1)
   layout.gridCells.appendAllTurnedDown(board2.takeCards(16));
  else if (hintIndex == 2)
   layout.rowList.get(0).addAll(board2.takeCard());
  else if (hintIndex == 3)
   layout.rowSlots.get(0).addAll(board2.takeCard());
  else if (hintIndex == 4)
   layout.rowSlots.get(1).addAll(board2.takeCard());
  else if (hintIndex == 5)
   layout.rowSlots.get(2).addAll(board2.takeCard());
  else if (hintIndex == 6)
   layout.rowSlots.get(3).addAll(board2.takeCard());
  else if (hintIndex == 7)
   layout.rowSlots.get(4).addAll(board2.takeCard());
  else if (hintIndex == 8)
   layout.rowSlots.get(5).addAll(board2.takeCard());
  else if (hintIndex == 9)
   layout.rowSlots.get(6).addAll(board2.takeCard());
  else if (hintIndex == 10)
   layout.columnList.get(0).addAll(board2.takeCard());
  else if (hintIndex == 11)
   layout.columnList.get(1).addAll(board2.takeCard());
  else if (hintIndex == 12)
   layout.columnList.get(1).addAll(board2.takeCard());
  else if (hintIndex == 13)
   layout.columnList.get(2).addAll(board2.takeCard());
  else if (hintIndex == 14)
   layout.columnList.get(2).addAll(board2.takeCard());
  else if (hintIndex == 15)
   layout.columnList.get(2).addAll(board2.takeCard());
  else if (hintIndex == 16)
   layout.columnList.get(3).addAll(board2.takeCard());
  else if (hintIndex == 17)
   layout.columnList.get(3).addAll(board2.takeCard());
  else if (hintIndex == 18)
   layout.columnList.get(3).addAll(board2.takeCard());
  else if (hintIndex == 19)
   layout.columnList.get(3).addAll(board2.takeCard());
  else if (hintIndex == 20)
   layout.columnList.get(4).addAll(board2.takeCard());
  else if (hintIndex == 21)
   layout.columnList.get(4).addAll(board2.takeCard());
  else if (hintIndex == 22)
   layout.columnList.get(4).addAll(board2.takeCard());
  else if (hintIndex == 23)
   layout.columnList.get(4).addAll(board2.takeCard());
  else if (hintIndex == 24)
   layout.columnList.get(4).addAll(board2.takeCard());
  else if (hintIndex == 25)
   layout.columnList.get(5).addAll(board2.takeCard());
  else if (hintIndex == 26)
   layout.columnList.get(5).addAll(board2.takeCard());
  else if (hintIndex == 27)
   layout.columnList.get(5).addAll(board2.takeCard());
  else if (hintIndex == 28)
   layout.columnList.get(5).addAll(board2.takeCard());
  else if (hintIndex == 29)
   layout.columnList.get(5).addAll(board2.takeCard());
  else if (hintIndex == 30)
   layout.columnList.get(5).addAll(board2.takeCard());
  else if (hintIndex == 31)
   layout.columnList.get(6).addAll(board2.takeCard());
  else if (hintIndex == 32)
   layout.columnList.get(6).addAll(board2.takeCard());
  else if (hintIndex == 33)
   layout.columnList.get(6).addAll(board2.takeCard());
  else if (hintIndex == 34)
   layout.columnList.get(6).addAll(board2.takeCard());
  else if (hintIndex == 35)
   layout.columnList.get(6).addAll(board2.takeCard());
  else if (hintIndex == 36)
   layout.columnList.get(6).addAll(board2.takeCard());
  else if (hintIndex == 37) {
   layout.columnList.get(6).addAll(board2.takeCard());
   // Ends the deal, so later layoutTable calls skip dealStep.
   restored = true;
  }
  SolitaireGame.this.playPutSound();
 }

 // Each pass index stands for one candidate move; the search resumes after the last one shown.
 @Override
 public void onMoveMade() {
  if (isAnimating())
   return;
  // Passes, in order: 0–6 send a rowSlots top to a foundation and 7–13 a column top to a
  // foundation. 14–62 put a column run on another column, 63–111 a rowSlots top on a column,
  // 112–118 a run into an empty column and 119–125 a rowSlots top into one. Next come undealt × 7
  // split moves, 28 rowList tops onto columns and 4 into an empty column. The fixed blocks add up
  // to getPassCountFor's 158.
  int undealt = countSplitPlaces();
  initPassesWith(undealt);
  int i = passIndex;
  // Ends at passLimit or at the first pass with a legal move, which is shown and marked by
  // passEnded; a pass that finds nothing moves on through adjustPassIndex.
  do {
   if (i + 1 >= passLimit)
    break;
   passIndex = i + 1;
   if (passIndex > -1 && passIndex < 7 && layout.rowSlots.get(passIndex).size() > 0) {
    Card currentCard = layout.rowSlots.get(passIndex).getTop();
    CardPile targetPile = findFoundationFor(currentCard);
    if (targetPile != null) {
     Card topCard = targetPile.getTop();
     if (topCard != null) {
      alignCardTo(currentCard, topCard);
      passEnded = true;
      break;
     }
    }
   }
   if (passIndex > 6 && passIndex < 14 && layout.columnList.get(passIndex - 7).size() > 1) {
    int columnIndex = passIndex - 7;
    Card currentCard = layout.columnList.get(columnIndex).getTop();
    CardPile targetPile = findFoundationFor(currentCard);
    if (targetPile != null) {
     Card topCard = targetPile.getTop();
     if (topCard != null) {
      alignCardTo(currentCard, topCard);
      passEnded = true;
      break;
     }
    }
   }
   if (passIndex > 13 && passIndex < 63) {
    // The offset is 7 × source column + target column, so pass 24 tries column 1's run onto column
    // 3. The source needs at least two cards above its placeholder.
    int column = ((passIndex - 14) % 49) / 7;
    int row = ((passIndex - 14) % 49) % 7;
    if (layout.columnList.get(column).size() > 2 && layout.columnList.get(row).size() > 1
      && column != row) {
     CardPile selectedRun = getMovableRun(layout.columnList.get(column));
     if (selectedRun != null && selectedRun.size() > 0) {
      Card targetCard = layout.columnList.get(row).getTop();
      if (canPlaceOn(selectedRun.cardAt(0), targetCard)) {
       stackOnPile(selectedRun, targetCard);
       passEnded = true;
       break;
      }
     }
    }
   }
   if (passIndex > 62 && passIndex < 112) {
    int column = ((passIndex - 63) % 49) / 7;
    int row = ((passIndex - 63) % 49) % 7;
    if (layout.rowSlots.get(column).size() > 0 && layout.columnList.get(row).size() > 1) {
     Card currentCard = layout.rowSlots.get(column).getTop();
     Card targetCard = layout.columnList.get(row).getTop();
     if (canPlaceOn(currentCard, targetCard)) {
      placeBelow(currentCard, targetCard);
      passEnded = true;
      break;
     }
    }
   }
   // A run goes into an empty column only if it does not start at the column's lowest card, so a
   // whole column is never just shifted.
   if (passIndex > 111 && passIndex < 119) {
    int column = passIndex - 112;
    if (layout.columnList.get(column).size() > 2) {
     Card targetCard = SolitaireHelper.findSingleTopCard(layout.columnList);
     if (targetCard != null) {
      CardPile cs = getMovableRun(layout.columnList.get(column));
      if (cs != null && cs.size() > 0) {
       Card currentCard = cs.cardAt(0);
       if (currentCard != null && !currentCard.equals(layout.columnList.get(column).cardAt(1))
               && canPlaceOn(currentCard, targetCard)) {
        cs.fanDown(targetCard, dimensions);
        passEnded = true;
        break;
       }
      }
     }
    }
   }
   if (passIndex > 118 && passIndex < 126) {
    int column = passIndex - 119;
    if (layout.rowSlots.get(column).size() > 0) {
     Card targetCard = SolitaireHelper.findSingleTopCard(layout.columnList);
     if (targetCard != null) {
      Card currentCard = layout.rowSlots.get(column).getTop();
      if (canPlaceOn(currentCard, targetCard)) {
       alignCardTo(currentCard, targetCard);
       passEnded = true;
       break;
      }
     }
    }
   }
   // The offset is split position + target column × undealt. Positions are numbered across columns
   // in order, skipping each run's first card. With runs of 3 in column 0 and 2 elsewhere, undealt
   // is 3, and pass 130 gives position 1 and target column 1. That moves the top card of column
   // 0's run onto column 1.
   if (passIndex > 125 && passIndex < 126 + undealt * 7) {
    int column = (passIndex - 126) % undealt;
    int row = (passIndex - 126) / undealt;
    if (layout.columnList.get(row).size() > 1) {
     CardPile selectedRun = null;
     int position = 0;
loop:
     for (int i1 = 0; i1 < layout.columnList.size(); i1++) {
      CardPile movablePile = getMovableRun(layout.columnList.get(i1));
      for (int k = 1; k < movablePile.size(); k++) {
       if (position == column) {
        selectedRun = new CardPile(movablePile.copyFrom(k));
        break loop;
       }
       position++;
      }

     }

     if (selectedRun != null && selectedRun.size() > 0) {
      Card columnTopCard = layout.columnList.get(row).getTop();
      if (canPlaceOn(selectedRun.cardAt(0), columnTopCard)) {
       stackOnPile(selectedRun, columnTopCard);
       passEnded = true;
       break;
      }
     }
    }
   }
   // Seven passes per rowList pile send its top onto a column; rowList 0 must hold more than its
   // base card.
   if (passIndex > 126 + undealt * 7 - 1 && passIndex < 126 + undealt * 7 + 28) {
    int column = (passIndex - (126 + undealt * 7)) % 29 / 7;
    int row = (passIndex - (126 + undealt * 7)) % 29 % 7;
    if ((column != 0 || layout.rowList.get(column).size() > 2) && (column == 0 || layout.rowList.get(column).size() > 1)
      && layout.columnList.get(row).size() > 1) {
     Card currentCard = layout.rowList.get(column).getTop();
     Card targetCard = layout.columnList.get(row).getTop();
     if (canPlaceOn(currentCard, targetCard)) {
      placeBelow(currentCard, targetCard);
      passEnded = true;
      break;
     }
    }
   }
   // Sends a rowList top into an empty column, under the same base-card rule.
   if (passIndex > 126 + undealt * 7 + 27 && passIndex < 126 + undealt * 7 + 32) {
    int column = passIndex - (126 + undealt * 7 + 28);
    if (column == 0 && layout.rowList.get(column).size() > 2 || column != 0 && layout.rowList.get(column).size() > 1) {
     Card currentCard = layout.rowList.get(column).getTop();
     Card targetCard = SolitaireHelper.findSingleTopCard(layout.columnList);
     if (targetCard != null && canPlaceOn(currentCard, targetCard)) {
      alignCardTo(currentCard, targetCard);
      passEnded = true;
      break;
     }
    }
   }
   i = adjustPassIndex(i + 1);
   continue;
  } while (true);
  // With no move found, the top of gridCells pulses to point at the stock.
  if (!passEnded)
   CardHelper.pulseCard(layout.gridCells.getTop());
 }

 @Override
 protected void setupPiles() {
  dealCards(52);
 }

 /**
  * 158 fixed passes plus seven per place counted by countSplitPlaces; see onMoveMade.
  */
 @Override
 public int getPassCountFor(int i) {
  return i * 7 + 158;
 }

 @Override
 public boolean isLost() {
  // The game is not lost while gridCells can still deal.
  if (layout.gridCells.size() > 0)
   return false;
  // Each rowSlots top that fits a foundation or a column leaves a move.
  for (Iterator<CardPile> it = layout.rowSlots.iterator(); it.hasNext(); ) {
   CardPile pile = it.next();
   if (pile.size() > 0) {
    Card card = pile.getTop();
    if (findFoundationFor(card) != null)
     return false;
    for (Iterator<CardPile> it1 = layout.columnList.iterator(); it1.hasNext(); ) {

     CardPile pile1 = it1.next();
     if (canPlaceOn(card, pile1.getTop()))
      return false;
    }

   }
  }

  for (Iterator<CardPile> it2 = layout.columnList.iterator(); it2.hasNext(); ) {
   CardPile pile2 = it2.next();
   if (pile2.size() > 1) {
    Card card = pile2.getTop();
    if (findFoundationFor(card) != null)
     return false;
    CardPile cs = getMovableRun(pile2);
    if (cs != null && cs.size() > 0) {
     Card topMovableCard = cs.cardAt(0);
     if (topMovableCard != null) {
      for (Iterator<CardPile> it3 = layout.columnList.iterator(); it3.hasNext(); ) {
       CardPile pile4 = it3.next();
       if (pile2 == pile4)
        continue;
       // A single-entry column is empty, and moving a whole column into it does not count,
       // matching onMoveMade.
       if (pile4.size() == 1) {
        if (!topMovableCard.equals(pile2.cardAt(1)) && canPlaceOn(topMovableCard, pile4.getTop()))
         return false;
        continue;
       }
       if (canPlaceOn(topMovableCard, pile4.getTop()))
        return false;
      }
      // Deeper cards of the run may still split off onto another column.
      for (int j = 1; j < cs.size(); j++) {
       Card movableCard = cs.cardAt(j);
       Iterator<CardPile> it4 = layout.columnList.iterator();
       while (it4.hasNext()) {
        CardPile destination = it4.next();
        if (pile2 != destination && canPlaceOn(movableCard, destination.getTop()))
         return false;
       }
      }

     }
    }
   }
  }

  // Foundation tops that can go back onto a column also leave a move.
  for (Iterator<CardPile> iterator3 = layout.rowList.iterator(); iterator3.hasNext(); ) {
   CardPile pile5 = iterator3.next();
   Card card = pile5.getTop();
   for (Iterator<CardPile> it6 = layout.columnList.iterator(); it6.hasNext(); ) {
    CardPile pile6 = it6.next();
    if (canPlaceOn(card, pile6.getTop()))
     return false;
   }

  }

  return true;
 }

 @Override
 public boolean canRestart() {
  // A restart is offered once rowList holds more than 30 cards as countCards counts them.
  return SolitaireHelper.countCards(layout.rowList) > 30;
 }

 @Override
 public boolean isWon() {
  return !isAnimating() && SolitaireHelper.totalCardsEquals(layout.rowList, 56);
 }

 @Override
 public void layoutTable() {
  // Until restored is set, each call deals one step; after that it refreshes the side bar and runs
  // the restart and end checks.
  if (!restored)
   dealStep();
  else {
   updateSideBar();
   pauseAudio();
   checkAutoRestart();
   checkGameEnd();
  }
 }

 @Override
 public void onCardReleased(Card card) {
  if (isAnimating())
   return;
  CardPile cardPile = findOwnerPile(card);
  if (cardPile == null)
   return;
  // Touching gridCells deals, an empty selection takes the touched card, and touching the
  // selection's own pile narrows it through stageFromPile.
  if (layout.gridCells.equals(cardPile))
   dealFromStock();
  else if (dragPile.size() == 0)
   selectCard(card);
  else if (cardPile.equals(findOwnerPile(dragPile.cardAt(0)))) {
   stageFromPile(card);
  } else if (layout.rowList.contains(cardPile)) {
   // Only the selection's last card goes to a foundation, since foundations take one card at a
   // time.
   if (dragPile.getTop() != null && cardPile.getTop() != null && canPlaceOn(dragPile.getTop(), cardPile.getTop()))
    moveRun(dragPile.copyFrom(dragPile.size() - 1), cardPile);
   else
    selectCard(card);
  } else if (cardPile.getTop() != null && canPlaceOn(dragPile.cardAt(0), cardPile.getTop())) {
   // Any other pile takes the whole selection when its first card fits.
   moveRun(dragPile, cardPile);
  } else {
   selectCard(card);
  }
 }

 @Override
 public void onCardPressed(Card card) {
  if (isAnimating())
   return;
  // Quick moves work only while double-click is on, and rowList cards are never sent on this way.
  if (SolitaireHelper.isDoubleClickOff())
   return;
  CardPile cardPile = findOwnerPile(card);
  if (cardPile == null)
   return;
  if (layout.rowList.contains(cardPile))
   return;
  // A top card that is not in gridCells goes straight to a foundation if one takes it; otherwise
  // the card just becomes the selection.
  CardPile targetPile = card.equals(cardPile.getTop()) && !layout.gridCells.equals(cardPile)
          ? findFoundationFor(card) : null;
  if (targetPile != null)
   moveRun(new CardPile(card), targetPile);
  else
   selectCard(card);
  SolitaireGame.this.playMoveSound();
 }

 @Override
 public void refreshView() {
  // Restores the selected cards' look and empties the selection.
  if (dragPile.size() > 0) {
   dragPile.refreshAll();
   dragPile.clear();
  }
 }

 @Override
 protected void createPiles() {
  // Columns and rowList piles get an entry from addEmptySlot, which the size() > 1 and cardAt(1)
  // checks step over. rowSlots piles get none, so for them size() > 0 means a card.
  layout = new LevelData();
  int i = 0;
  while (i < 7) {
   layout.columnList.add(new CardPile());
   addEmptySlot(layout.columnList.get(i));
   i++;
  }
  i = 0;
  while (i < 7) {
   layout.rowSlots.add(new CardPile());
   i++;
  }
  i = 0;
  while (i < 4) {
   layout.rowList.add(new CardPile());
   addEmptySlot(layout.rowList.get(i));
   i++;
  }
 }

}
