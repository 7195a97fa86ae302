/*
 * Runs a solitaire in which 28 tableau slots, arranged so that cards in a lower row cover cards in
 * the row above, are cleared onto a single pile by playing cards one rank above or below its top
 * card, with king and ace wrapping around. All state lives in layout: stateArray holds the slots
 * and uses null for a slot whose card has left, gridCells is the face-down stock, and tileList is
 * the pile that cards are played onto. layoutTable calls dealInitial once per call until all 52
 * cards are placed, and after that it refreshes the board and runs the end checks. Released cards
 * go through canStackOn and moveCard, and onMoveMade scans the slots for a hint.
 */
package app.freecell2;

import app.cards.Rank;

import app.core2.Card;
import app.core2.CardHelper;
import app.core2.CardSpacing;
import app.core2.SolitaireBase;
import app.core2.ActionCounter;
import app.core2.GameHub;
import app.core2.LevelData;

import ui.GameCallback;
import ui.GameListener2;

public abstract class FreeCellGame extends SolitaireBase implements GameListener2 {
  public FreeCellGame(ActionCounter actionCounter,
    CardSpacing boardSize, GameCallback overlayCallback) {
    super(actionCounter, boardSize, overlayCallback);
  }

  /**
   * A card is playable only if it sits in a slot, is face up, is not covered (checked by
   * isPathClear) and is one rank from the pile top. For example, a top 7 accepts a 6 or an 8, a
   * top K accepts a Q or an A, and a top A accepts a 2 or a K.
   */
  private boolean canStackOn(Card card) {
    if (card == null) {
      return false;
    }
    if (card.isEmpty()) {
      return false;
    }
    // The slot lookup rejects stock and pile cards, because they are in no slot.
    int index = -1;
    for (int i = 0; i < layout.stateArray.length; i++) {
      Card c = layout.stateArray[i];
      if (c != null && c.equals(card)) {
        index = i;
        break;
      }
    }
    if (index == -1) {
      return false;
    }
    if (card.isFaceDown()) {
      return false;
    }
    if (!isPathClear(card)) {
      return false;
    }
    Card lastCard = layout.tileList.getTop();
    if (lastCard == null) {
      return false;
    }
    // King and ace are handled separately because their neighbours wrap around, and the plain
    // difference test below would reject those wrapped pairs.
    if (CardHelper.hasRank(lastCard, Rank.RANK_K)) {
      if (CardHelper.hasRank(card, Rank.RANK_A)) return true;
      if (CardHelper.hasRank(card, Rank.RANK_Q)) return true;
      return false;
    } else if (CardHelper.hasRank(lastCard, Rank.RANK_A)) {
      if (CardHelper.hasRank(card, Rank.RANK_2)) return true;
      if (CardHelper.hasRank(card, Rank.RANK_K)) return true;
      return false;
    }
    if (card.getRankValue() - lastCard.getRankValue() == 1) return true;
    if (card.getRankValue() - lastCard.getRankValue() == -1) return true;
    return false;
  }

  // A card is free when both cards overlapping it in the next row are gone.
  private boolean isPathClear(Card card) {
    int index = -1;
    for (int i = 0; i < layout.stateArray.length; i++) {
      Card c = layout.stateArray[i];
      if (c != null && c.equals(card)) {
        index = i;
        break;
      }
    }
    // The two covering slots are the adjacent pair in the next row. Slot 0 is covered by 3 and 4,
    // slot 2 by 7 and 8, slot 4 by 10 and 11, and slot 17 by 26 and 27.
    boolean clear = false;
    if (index == 0) {
      clear = layout.stateArray[index + 3] == null &&
        layout.stateArray[index + 4] == null;
    } else if (index == 1) {
      clear = layout.stateArray[index + 4] == null &&
        layout.stateArray[index + 5] == null;
    } else if (index == 2) {
      clear = layout.stateArray[index + 5] == null &&
        layout.stateArray[index + 6] == null;
    } else if (index >= 3 && index <= 4) {
      clear = layout.stateArray[index + 6] == null &&
        layout.stateArray[index + 7] == null;
    } else if (index >= 5 && index <= 6) {
      clear = layout.stateArray[index + 7] == null &&
        layout.stateArray[index + 8] == null;
    } else if (index >= 7 && index <= 8) {
      clear = layout.stateArray[index + 8] == null &&
        layout.stateArray[index + 9] == null;
    } else if (index >= 9 && index <= 17) {
      clear = layout.stateArray[index + 9] == null &&
        layout.stateArray[index + 10] == null;
    } else {
      return true;
    }
    return clear;
  }

  /**
   * A slot card leaves a null behind, which uncovers the cards above it for isPathClear and counts
   * toward isWon. A stock card is removed from gridCells instead.
   */
  private void moveCard(Card card) {
    if (card == null) {
      return;
    }
    completeTurn();
    if (!layout.gridCells.containsCard(card)) {
      for (int i = 0; i < layout.stateArray.length; i++) {
        Card c = layout.stateArray[i];
        if (c != null && c.equals(card)) {
          layout.stateArray[i] = null;
          break;
        }
      }
    } else {
      layout.gridCells.removeCard(card);
    }
    // Stock cards are dealt face down, so the card is turned up before it joins the pile.
    card.turnFaceUp();
    layout.tileList.addCard(card);
    GameHub.playSlideSound();
    onBoardChanged();
    playMoveSound();
  }

  /**
   * Each call performs one dealing step, counted by hintIndex. Step 1 puts 23 cards face down in
   * the stock, step 2 starts the pile with one card, and steps 3 to 30 fill slots 0 to 27 in
   * order. That is 23 + 1 + 28 = 52 cards, matching setupPiles.
   */
  private void dealInitial() {
    // Returning while an animation runs leaves hintIndex unchanged, so the same step runs on a
    // later call.
    if (isAnimating()) {
      return;
    }
    hintIndex++;
    if (hintIndex == 1) {
      layout.gridCells.appendAllTurnedDown(board2.takeCards(23));
    } else if (hintIndex == 2) {
      layout.tileList.addAll(board2.takeCard());
    } else if (hintIndex == 3) {
      layout.stateArray[0] = board2.dealNext();
    } else if (hintIndex == 4) {
      layout.stateArray[1] = board2.dealNext();
    } else if (hintIndex == 5) {
      layout.stateArray[2] = board2.dealNext();
    } else if (hintIndex == 6) {
      layout.stateArray[3] = board2.dealNext();
    } else if (hintIndex == 7) {
      layout.stateArray[4] = board2.dealNext();
    } else if (hintIndex == 8) {
      layout.stateArray[5] = board2.dealNext();
    } else if (hintIndex == 9) {
      layout.stateArray[6] = board2.dealNext();
    } else if (hintIndex == 10) {
      layout.stateArray[7] = board2.dealNext();
    } else if (hintIndex == 11) {
      layout.stateArray[8] = board2.dealNext();
    } else if (hintIndex == 12) {
      layout.stateArray[9] = board2.dealNext();
    } else if (hintIndex == 13) {
      layout.stateArray[10] = board2.dealNext();
    } else if (hintIndex == 14) {
      layout.stateArray[11] = board2.dealNext();
    } else if (hintIndex == 15) {
      layout.stateArray[12] = board2.dealNext();
    } else if (hintIndex == 16) {
      layout.stateArray[13] = board2.dealNext();
    } else if (hintIndex == 17) {
      layout.stateArray[14] = board2.dealNext();
    } else if (hintIndex == 18) {
      layout.stateArray[15] = board2.dealNext();
    } else if (hintIndex == 19) {
      layout.stateArray[16] = board2.dealNext();
    } else if (hintIndex == 20) {
      layout.stateArray[17] = board2.dealNext();
    } else if (hintIndex == 21) {
      layout.stateArray[18] = board2.dealNext();
    } else if (hintIndex == 22) {
      layout.stateArray[19] = board2.dealNext();
    } else if (hintIndex == 23) {
      layout.stateArray[20] = board2.dealNext();
    } else if (hintIndex == 24) {
      layout.stateArray[21] = board2.dealNext();
    } else if (hintIndex == 25) {
      layout.stateArray[22] = board2.dealNext();
    } else if (hintIndex == 26) {
      layout.stateArray[23] = board2.dealNext();
    } else if (hintIndex == 27) {
      layout.stateArray[24] = board2.dealNext();
    } else if (hintIndex == 28) {
      layout.stateArray[25] = board2.dealNext();
    } else if (hintIndex == 29) {
      layout.stateArray[26] = board2.dealNext();
    } else if (hintIndex == 30) {
      layout.stateArray[27] = board2.dealNext();
      // Setting restored once the last slot is filled sends layoutTable to its other branch, so
      // dealing stops.
      restored = true;
    }
    playPutSound();
  }

  /**
   * Scans the slots after passIndex for the first playable card, aligns it to the pile's first
   * card as a hint and stops. If the scan ends without a match, the stock's top card is pulsed
   * instead.
   */
  @Override
  public void onMoveMade() {
    if (isAnimating()) {
      return;
    }
    initPasses();
    for (int i = passIndex + 1; i < passLimit; i++) {
      passIndex = i;
      Card card = layout.stateArray[passIndex];
      if (card == null) {
        // adjustPassIndex's result replaces the loop index, so it decides which slot is checked next.
        i = adjustPassIndex(passIndex);
        continue;
      }
      if (canStackOn(card)) {
        alignCardTo(card, layout.tileList.cardAt(0));
        passEnded = true;
        break;
      } else {
        i = adjustPassIndex(passIndex);
      }
    }
    if (!passEnded) {
      CardHelper.pulseCard(layout.gridCells.getTop());
    }
  }

  @Override
  protected void setupPiles() {
    // The full deck, which dealInitial splits into stock, pile and slots.
    dealCards(52);
  }

  @Override
  public int getPassCount() {
    // One pass per slot, 28 after createPiles.
    return layout.stateArray.length;
  }

  @Override
  public boolean isLost() {
    // A non-empty stock still allows a draw, so the game cannot be lost yet.
    if (layout.gridCells.size() > 0) {
      return false;
    }
    for (int i = 0; i < layout.stateArray.length; i++) {
      Card card = layout.stateArray[i];
      // canStackOn returns false for null, so empty slots never count as a move.
      if (canStackOn(card)) {
        return false;
      }
    }
    return true;
  }

  @Override
  public boolean canRestart() {
    // More than 48 cards on the pile means at most three cards remain between stock and slots (52
    // - 49 = 3).
    return layout.tileList.size() > 48;
  }

  @Override
  public boolean isWon() {
    if (isAnimating()) {
      return false;
    }
    // The game is won when every slot is empty, however many cards remain in the stock.
    for (int i = 0; i < layout.stateArray.length; i++) {
      Card card = layout.stateArray[i];
      if (card != null) {
        return false;
      }
    }
    return true;
  }

  @Override
  public void layoutTable() {
    if (!restored) {
      dealInitial();
    } else {
      onBoardChanged();
      pauseAudio();
      checkAutoRestart();
      checkGameEnd();
    }
  }

  @Override
  public void onCardPressed(Card card) {
  }

  @Override
  public void onCardReleased(Card card) {
    if (isAnimating()) {
      return;
    }
    // Releasing any stock card plays the stock's top card, not necessarily the card that was
    // released.
    if (layout.gridCells.containsCard(card)) {
      moveCard(layout.gridCells.getTop());
    } else if (canStackOn(card)) {
      moveCard(card);
    }
  }

  @Override
  public void refreshView() {
  }

  @Override
  protected void createPiles() {
    layout = new LevelData();
    // The slots form rows of 3, 6, 9 and 10 cards (indices 0-2, 3-8, 9-17 and 18-27), matching the
    // index ranges in isPathClear.
    layout.stateArray = new Card[28];
  }

}
