/*
 * Runs a reveal game on one pile, chipList. Until the inherited restored flag is set, each
 * layoutTable call deals one step, with hintIndex counting the steps; after that, each call runs
 * the board checks. A tap on a face-down card is judged against the highest face-up rank found by
 * findHighestCard: the next rank up is turned with flip, and any other rank with flipAndHold.
 * collectRemaining walks ranks A to K of SUIT_1 and passes every face-up card to
 * CardHelper.flipCard once a face-up rank follows a face-down one. The game is won when no card is
 * face down.
 */
package app.norbenia;

import app.cards.Rank;
import app.cards.Suit;

import app.core2.Card;
import app.core2.CardHelper;
import app.core2.CardSpacing;
import app.core2.SolitaireBase;
import app.core2.ActionCounter;
import app.core2.GameHub;
import app.core2.LevelData;

import ui.GameCallback;
import ui.GameListener2;

/**
 * Abstract: a screen supplies layoutPiles and the other screen hooks in an anonymous subclass, as
 * CalvenexScreen.setLevelListener does.
 */
public abstract class CalvenexGame
  extends SolitaireBase implements GameListener2 {
  public CalvenexGame(ActionCounter actionCounter,
    CardSpacing boardSize, GameCallback overlayCallback) {
    super(actionCounter, boardSize, overlayCallback);
  }

  /**
   * Returns the face-up card with the greatest rank value. On a tie the earlier card stays,
   * because the test is strict. Returns null when nothing is face up, which onCardReleased handles
   * as its own case.
   */
  private Card findHighestCard() {
    Card card = null;
    for (int i = 0; i < layout.chipList.size(); i++) {
      Card c = layout.chipList.cardAt(i);
      if (c == null) {
        continue;
      }
      if (c.isFaceDown()) {
        continue;
      }
      if (card == null) {
        card = c;
      } else {
        if (c.getRankValue() > card.getRankValue()) {
          card = c;
        }
      }
    }
    return card;
  }

  /**
   * Steps 1 to 13 each move what board2.takeCard returns onto chipList, as many steps as there are
   * ranks that collectRemaining checks. Step 13 sets restored, so layoutTable stops dealing. A
   * call past 13 adds nothing but still plays the put sound.
   */
  private void dealNext() {
    if (isAnimating()) {
      return;
    }
    hintIndex++;
    if (hintIndex == 1) {
      layout.chipList.addAll(board2.takeCard());
    }
    if (hintIndex == 2) {
      layout.chipList.addAll(board2.takeCard());
    }
    if (hintIndex == 3) {
      layout.chipList.addAll(board2.takeCard());
    }
    if (hintIndex == 4) {
      layout.chipList.addAll(board2.takeCard());
    }
    if (hintIndex == 5) {
      layout.chipList.addAll(board2.takeCard());
    }
    if (hintIndex == 6) {
      layout.chipList.addAll(board2.takeCard());
    }
    if (hintIndex == 7) {
      layout.chipList.addAll(board2.takeCard());
    }
    if (hintIndex == 8) {
      layout.chipList.addAll(board2.takeCard());
    }
    if (hintIndex == 9) {
      layout.chipList.addAll(board2.takeCard());
    }
    if (hintIndex == 10) {
      layout.chipList.addAll(board2.takeCard());
    }
    if (hintIndex == 11) {
      layout.chipList.addAll(board2.takeCard());
    }
    if (hintIndex == 12) {
      layout.chipList.addAll(board2.takeCard());
    } else {
      if (hintIndex == 13) {
        layout.chipList.addAll(board2.takeCard());
        restored = true;
      }
    }
    playPutSound();
  }

  // Once an unselected rank follows a selected one, every unselected card is flipped.
  private void collectRemaining() {
    if (isAnimating()) {
      return;
    }
    // found records that a face-down rank has been seen so far, and allSelected records that a
    // later rank is not face down. Example: A up, 2 down, 3 up sets found at 2 and allSelected at
    // 3. A to 4 up with 5 to K down never sets allSelected.
    boolean found = false;
    boolean allSelected = false;
    Card card = layout.chipList.findFirstWithSuit(Suit.SUIT_1,
      Rank.RANK_A);
    if (CardHelper.isFaceDown(card)) {
      found = true;
    } else if (found) {
      allSelected = true;
    }
    card = layout.chipList.findFirstWithSuit(Suit.SUIT_1, Rank.RANK_2);
    if (CardHelper.isFaceDown(card)) {
      found = true;
    } else if (found) {
      allSelected = true;
    }
    card = layout.chipList.findFirstWithSuit(Suit.SUIT_1, Rank.RANK_3);
    if (CardHelper.isFaceDown(card)) {
      found = true;
    } else if (found) {
      allSelected = true;
    }
    card = layout.chipList.findFirstWithSuit(Suit.SUIT_1, Rank.RANK_4);
    if (CardHelper.isFaceDown(card)) {
      found = true;
    } else if (found) {
      allSelected = true;
    }
    card = layout.chipList.findFirstWithSuit(Suit.SUIT_1, Rank.RANK_5);
    if (CardHelper.isFaceDown(card)) {
      found = true;
    } else if (found) {
      allSelected = true;
    }
    card = layout.chipList.findFirstWithSuit(Suit.SUIT_1, Rank.RANK_6);
    if (CardHelper.isFaceDown(card)) {
      found = true;
    } else if (found) {
      allSelected = true;
    }
    card = layout.chipList.findFirstWithSuit(Suit.SUIT_1, Rank.RANK_7);
    if (CardHelper.isFaceDown(card)) {
      found = true;
    } else if (found) {
      allSelected = true;
    }
    card = layout.chipList.findFirstWithSuit(Suit.SUIT_1, Rank.RANK_8);
    if (CardHelper.isFaceDown(card)) {
      found = true;
    } else if (found) {
      allSelected = true;
    }
    card = layout.chipList.findFirstWithSuit(Suit.SUIT_1, Rank.RANK_9);
    if (CardHelper.isFaceDown(card)) {
      found = true;
    } else if (found) {
      allSelected = true;
    }
    card = layout.chipList.findFirstWithSuit(Suit.SUIT_1, Rank.RANK_10);
    if (CardHelper.isFaceDown(card)) {
      found = true;
    } else if (found) {
      allSelected = true;
    }
    card = layout.chipList.findFirstWithSuit(Suit.SUIT_1, Rank.RANK_J);
    if (CardHelper.isFaceDown(card)) {
      found = true;
    } else if (found) {
      allSelected = true;
    }
    card = layout.chipList.findFirstWithSuit(Suit.SUIT_1, Rank.RANK_Q);
    if (CardHelper.isFaceDown(card)) {
      found = true;
    } else if (found) {
      allSelected = true;
    }
    card = layout.chipList.findFirstWithSuit(Suit.SUIT_1, Rank.RANK_K);
    if (CardHelper.isFaceDown(card)) {
      found = true;
    } else if (found) {
      allSelected = true;
    }
    // The flip pass covers every card of chipList, not only the SUIT_1 ranks looked up above;
    // face-down cards are skipped.
    if (allSelected) {
      for (int i = 0; i < layout.chipList.size(); i++) {
        card = layout.chipList.cardAt(i);
        if (!CardHelper.isFaceDown(card)) {
          CardHelper.flipCard(card);
        }
      }
    }
  }

  @Override
  public void onMoveMade() {
  }

  @Override
  protected void setupPiles() {
    addRankSuit(Suit.SUIT_1);
  }

  @Override
  public boolean isLost() {
    return false;
  }

  @Override
  public boolean canRestart() {
    // Restart is offered once more than 10 cards are not face down: 11 qualifies, 10 does not.
    int count = 0;
    for (int i = 0; i < layout.chipList.size(); i++) {
      Card card = layout.chipList.cardAt(i);
      if (!CardHelper.isFaceDown(card)) {
        count++;
      }
    }
    return count > 10;
  }

  @Override
  public boolean isWon() {
    // An empty chipList counts as won, since the loop then finds no face-down card.
    if (isAnimating()) {
      return false;
    }
    for (int i = 0; i < layout.chipList.size(); i++) {
      Card card = layout.chipList.cardAt(i);
      if (CardHelper.isFaceDown(card)) {
        return false;
      }
    }
    return true;
  }

  @Override
  public void layoutTable() {
    // collectRemaining runs before checkGameEnd, so the end check sees the board after any flips.
    if (!restored) {
      dealNext();
    } else {
      onBoardChanged();
      pauseAudio();
      checkAutoRestart();
      collectRemaining();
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
    if (!card.isFaceDown()) {
      return;
    }
    // completeTurn runs before the rank test, so a tap counts as a turn whether or not the rank
    // fits.
    completeTurn();
    Card highest = findHighestCard();
    if (highest == null) {
      GameHub.playSlideSound();
      card.flipAndHold();
      return;
    }
    // Example: when the highest face-up rank value is 4, a tapped 5 is turned with flip and a
    // tapped 7 with flipAndHold.
    if (card.getRankValue() == highest.getRankValue() + 1) {
      GameHub.playSlideSound();
      card.flip();
    } else {
      GameHub.playSlideSound();
      card.flipAndHold();
    }
  }

  @Override
  public void refreshView() {
  }

  @Override
  protected void createPiles() {
    layout = new LevelData();
    // board2 was just rebuilt by resetState, so its deal cursor already starts at the first card.
    // The cards are dealt face down; a resumed game lays its saved faces over them afterwards.
    board2.turnDownAll();
  }

}
