/*
 * Runs a sliding puzzle on sixteen card piles arranged as a 4x4 grid, where a pile holding exactly
 * one element counts as the open square. Fifteen chosen cards are shuffled and dealt one per call
 * into piles 0 through 14; hintIndex counts the deals, and restored is set when the last card
 * lands. Releasing a card whose pile touches the open pile along an edge moves the card there.
 * isWon checks for one fixed ordering, and onMoveMade tries four direction passes to point out a
 * card that can slide. Pile index i sits at row i / 4 and column i % 4, a mapping shared by
 * hasOpenNeighbor, onMoveMade and BoardScreen's layoutCard.
 */
package app.cards2;

import androidx.annotation.NonNull;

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

import ui.GameCallback;
import ui.GameListener2;

/**
 * BoardScreen creates this class as an anonymous subclass that supplies pile positions through
 * layoutPiles and brings overlays to the front in refreshOverlays.
 */
public abstract class CardGameScreen extends SolitaireBase implements GameListener2 {

  // Member variables

  // The deck
  private CardPile deck;

  // Constructor

  public CardGameScreen(
      @NonNull ActionCounter session,
      @NonNull CardSpacing cardSpacing,
      GameCallback listener) {
    super(session, cardSpacing, listener);
  }

  // Overrides

  @Override
  public void layoutTable() {
    // restored stays false until the fifteenth deal sets it, so until then each call deals just
    // one more card instead of refreshing the board.
    if (!restored) {
      dealNextDeal();

    } else {
      // Once dealing is finished, the board is refreshed, audio is paused, and the auto-restart
      // and game-end checks run in this order.
      onBoardChanged();

      pauseAudio();

      checkAutoRestart();

      checkGameEnd();
    }
  }

  @Override
  public void onCardPressed(@NonNull Card card) {}

  /**
   * A release counts as a move only when nothing is animating and the card's pile borders the open
   * pile; presses do nothing at all.
   */
  @Override
  public void onCardReleased(@NonNull Card card) {
    // Ignore releases while cards are moving
    if (!isAnimating()) {
      if (hasOpenNeighbor(card)) {
        moveToOpenPile(card);
      }
    }
  }

  @Override
  public void refreshView() {}

  @Override
  public int getPassCount() {
    // Four passes, one for each direction that the hint search in onMoveMade tries: above, right,
    // below and left.
    return 4;
  }

  @Override
  public boolean isLost() {
    // No position is ever reported as lost.
    return false;
  }

  @Override
  public boolean canRestart() {
    // The puzzle does not offer a restart through this check.
    return false;
  }

  @Override
  public boolean isWon() {
    // A win is reported only after cards have stopped moving.
    if (isAnimating()) return false;

    // The open square must end in pile 15, the bottom-right corner of the grid.
    if (layout.columnList.get(15).size() != 1) return false;

    Card card0 = layout.columnList.get(0).getTop();
    Card card1 = layout.columnList.get(1).getTop();
    Card card2 = layout.columnList.get(2).getTop();
    Card card3 = layout.columnList.get(3).getTop();
    Card card4 = layout.columnList.get(4).getTop();
    Card card5 = layout.columnList.get(5).getTop();
    Card card6 = layout.columnList.get(6).getTop();
    Card card7 = layout.columnList.get(7).getTop();
    Card card8 = layout.columnList.get(8).getTop();
    Card card9 = layout.columnList.get(9).getTop();
    Card card10 = layout.columnList.get(10).getTop();
    Card card11 = layout.columnList.get(11).getTop();
    Card card12 = layout.columnList.get(12).getTop();
    Card card13 = layout.columnList.get(13).getTop();
    Card card14 = layout.columnList.get(14).getTop();

    // The solved order reads row by row: piles 0 to 11 hold ranks 2 through K of SUIT_1, pile 12
    // holds its ace, and piles 13 and 14 hold the aces of SUIT_2 and SUIT_3. These are the same
    // fifteen cards that the first deal builds.
    return CardHelper.hasRank(card0, Rank.RANK_2)
        && CardHelper.hasSuit(card0, Suit.SUIT_1)

        && CardHelper.hasRank(card1, Rank.RANK_3)
        && CardHelper.hasSuit(card1, Suit.SUIT_1)

        && CardHelper.hasRank(card2, Rank.RANK_4)
        && CardHelper.hasSuit(card2, Suit.SUIT_1)

        && CardHelper.hasRank(card3, Rank.RANK_5)
        && CardHelper.hasSuit(card3, Suit.SUIT_1)

        && CardHelper.hasRank(card4, Rank.RANK_6)
        && CardHelper.hasSuit(card4, Suit.SUIT_1)

        && CardHelper.hasRank(card5, Rank.RANK_7)
        && CardHelper.hasSuit(card5, Suit.SUIT_1)

        && CardHelper.hasRank(card6, Rank.RANK_8)
        && CardHelper.hasSuit(card6, Suit.SUIT_1)

        && CardHelper.hasRank(card7, Rank.RANK_9)
        && CardHelper.hasSuit(card7, Suit.SUIT_1)

        && CardHelper.hasRank(card8, Rank.RANK_10)
        && CardHelper.hasSuit(card8, Suit.SUIT_1)

        && CardHelper.hasRank(card9, Rank.RANK_J)
        && CardHelper.hasSuit(card9, Suit.SUIT_1)

        && CardHelper.hasRank(card10, Rank.RANK_Q)
        && CardHelper.hasSuit(card10, Suit.SUIT_1)

        && CardHelper.hasRank(card11, Rank.RANK_K)
        && CardHelper.hasSuit(card11, Suit.SUIT_1)

        && CardHelper.hasRank(card12, Rank.RANK_A)
        && CardHelper.hasSuit(card12, Suit.SUIT_1)

        && CardHelper.hasRank(card13, Rank.RANK_A)
        && CardHelper.hasSuit(card13, Suit.SUIT_2)

        && CardHelper.hasRank(card14, Rank.RANK_A)
        && CardHelper.hasSuit(card14, Suit.SUIT_3);
  }

  // Implementation

  private boolean hasOpenNeighbor(Card sourceCard){
  // Checks whether the pile of the input card is next to a pile of size 1.
  // The 16 piles form a 4x4 grid; neighbours are the piles above, below, left and right.
    if (sourceCard == null) return false;

    // This is the grid index of the card's pile. If the card is in none of these piles, indexOf
    // gives -1, no branch matches and the method returns false.
    int column = layout.columnList.indexOf(findOwnerPile(sourceCard));

    // Each branch checks only the edge neighbours of its index: i - 1 and i + 1 within the same
    // row, and i - 4 and i + 4 across rows. For example, pile 5 (row 1, column 1) checks piles 1,
    // 4, 6 and 9, while corner pile 0 checks only piles 1 and 4.
    if (column == 0){
      if (layout.columnList.get(1).size() == 1){
        return true;
      }
      if (layout.columnList.get(4).size() == 1){
        return true;
      }
    }
    else if (column == 1){
      if (layout.columnList.get(0).size() == 1){
        return true;
      }
      if (layout.columnList.get(5).size() == 1){
        return true;
      }
      if (layout.columnList.get(2).size() == 1){
        return true;
      }
    }
    else if (column == 2){
      if (layout.columnList.get(1).size() == 1){
        return true;
      }
      if (layout.columnList.get(6).size() == 1){
        return true;
      }
      if (layout.columnList.get(3).size() == 1){
        return true;
      }
    }
    else if (column == 3){
      if (layout.columnList.get(2).size() == 1){
        return true;
      }
      if (layout.columnList.get(7).size() == 1){
        return true;
      }
    }
    else if (column == 4){
      if (layout.columnList.get(0).size() == 1){
        return true;
      }
      if (layout.columnList.get(5).size() == 1){
        return true;
      }
      if (layout.columnList.get(8).size() == 1){
        return true;
      }
    }
    else if (column == 5){
      if (layout.columnList.get(1).size() == 1){
        return true;
      }
      if (layout.columnList.get(4).size() == 1){
        return true;
      }
      if (layout.columnList.get(6).size() == 1){
        return true;
      }
      if (layout.columnList.get(9).size() == 1){
        return true;
      }
    }
    else if (column == 6){
      if (layout.columnList.get(2).size() == 1){
        return true;
      }
      if (layout.columnList.get(5).size() == 1){
        return true;
      }
      if (layout.columnList.get(7).size() == 1){
        return true;
      }
      if (layout.columnList.get(10).size() == 1){
        return true;
      }
    }
    else if (column == 7){
      if (layout.columnList.get(3).size() == 1){
        return true;
      }
      if (layout.columnList.get(6).size() == 1){
        return true;
      }
      if (layout.columnList.get(11).size() == 1){
        return true;
      }
    }
    else if (column == 8){
      if (layout.columnList.get(4).size() == 1){
        return true;
      }
      if (layout.columnList.get(9).size() == 1){
        return true;
      }
      if (layout.columnList.get(12).size() == 1){
        return true;
      }
    }
    else if (column == 9){
      if (layout.columnList.get(5).size() == 1){
        return true;
      }
      if (layout.columnList.get(8).size() == 1){
        return true;
      }
      if (layout.columnList.get(10).size() == 1){
        return true;
      }
      if (layout.columnList.get(13).size() == 1){
        return true;
      }
    }
    else if (column == 10){
      if (layout.columnList.get(6).size() == 1){
        return true;
      }
      if (layout.columnList.get(9).size() == 1){
        return true;
      }
      if (layout.columnList.get(11).size() == 1){
        return true;
      }
      if (layout.columnList.get(14).size() == 1){
        return true;
      }
    }
    else if (column == 11){
      if (layout.columnList.get(7).size() == 1){
        return true;
      }
      if (layout.columnList.get(10).size() == 1){
        return true;
      }
      // Pile 15 gets no card during the deal, and it is also where isWon expects the open square
      // to be.
      if (layout.columnList.get(15).size() == 1){
        return true;
      }
    }
    else if (column == 12){
      if (layout.columnList.get(8).size() == 1){
        return true;
      }
      if (layout.columnList.get(13).size() == 1){
        return true;
      }
    }
    else if (column == 13){
      if (layout.columnList.get(9).size() == 1){
        return true;
      }
      if (layout.columnList.get(12).size() == 1){
        return true;
      }
      if (layout.columnList.get(14).size() == 1){
        return true;
      }
    }
    else if (column == 14){
      if (layout.columnList.get(10).size() == 1){
        return true;
      }
      if (layout.columnList.get(13).size() == 1){
        return true;
      }
      if (layout.columnList.get(15).size() == 1){
        return true;
      }
    }
    else if (column == 15){
      if (layout.columnList.get(11).size() == 1){
        return true;
      }
      if (layout.columnList.get(14).size() == 1){
        return true;
      }
    }

    // Any index outside 0 to 15, including -1, falls through to here.
    return false;
  }

  private void moveToOpenPile(Card sourceCard){
    // Moves the input card to the open pile

    if (sourceCard == null) return;

    // completeTurn runs before any pile is looked up, even when no move follows.
    completeTurn();

    // Get original pile of source card
    CardPile sourcePile = findOwnerPile(sourceCard);

    // Find the open pile (the first pile of size 1)
    CardPile openPile = null;
    // The search goes by size, not by adjacency, so the card goes to the first pile of size 1 in
    // index order.
    for (int i = 0; i < layout.columnList.size(); i++){
      if (layout.columnList.get(i).size() == 1){
        openPile = layout.columnList.get(i);
        break;
      }
    }

    // Move the card to the open pile
    if (sourcePile != null && openPile != null){
      // The card is added to the open pile before it is removed from its source. Both piles must
      // be found, or nothing moves and no sound plays.
      openPile.addCard(sourceCard);
      sourcePile.removeCard(sourceCard);

      GameHub.playSlideSound();
      playMoveSound();
    }
  }

  /**
   * Each call deals at most one card. hintIndex doubles as the deal counter, so deal n puts a card
   * into pile n - 1.
   */
  private void dealNextDeal(){
    // Deal the next card

    if (isAnimating()) {
      // While cards are animating, the call returns without counting a deal, so each deal waits
      // for the previous card to settle.
      return;
    }

    // Next deal
    hintIndex++;

    // The first deal builds the fifteen-card deck by pulling specific cards from board2, shuffles
    // it, and deals into pile 0.
    if (hintIndex == 1){
      // Build a deck of fifteen cards
      deck = new CardPile();
      deck.addCard(board2.findFirstWithSuit(Suit.SUIT_1, Rank.RANK_2));
      deck.addCard(board2.findFirstWithSuit(Suit.SUIT_1, Rank.RANK_3));
      deck.addCard(board2.findFirstWithSuit(Suit.SUIT_1, Rank.RANK_4));
      deck.addCard(board2.findFirstWithSuit(Suit.SUIT_1, Rank.RANK_5));
      deck.addCard(board2.findFirstWithSuit(Suit.SUIT_1, Rank.RANK_6));
      deck.addCard(board2.findFirstWithSuit(Suit.SUIT_1, Rank.RANK_7));
      deck.addCard(board2.findFirstWithSuit(Suit.SUIT_1, Rank.RANK_8));
      deck.addCard(board2.findFirstWithSuit(Suit.SUIT_1, Rank.RANK_9));
      deck.addCard(board2.findFirstWithSuit(Suit.SUIT_1, Rank.RANK_10));
      deck.addCard(board2.findFirstWithSuit(Suit.SUIT_1, Rank.RANK_J));
      deck.addCard(board2.findFirstWithSuit(Suit.SUIT_1, Rank.RANK_Q));
      deck.addCard(board2.findFirstWithSuit(Suit.SUIT_1, Rank.RANK_K));
      deck.addCard(board2.findFirstWithSuit(Suit.SUIT_1, Rank.RANK_A));
      deck.addCard(board2.findFirstWithSuit(Suit.SUIT_2, Rank.RANK_A));
      deck.addCard(board2.findFirstWithSuit(Suit.SUIT_3, Rank.RANK_A));

      // Shuffle the deck
      deck.shuffle();

      // Only deal 1 fills the deck, and deals 2 to 15 draw from it, so the deck field has to
      // survive between calls.
      layout.columnList.get(0).addAll(deck.takeCard());
    }
    else if (hintIndex == 2){
      layout.columnList.get(1).addAll(deck.takeCard());
    }
    else if (hintIndex == 3){
      layout.columnList.get(2).addAll(deck.takeCard());
    }
    else if (hintIndex == 4){
      layout.columnList.get(3).addAll(deck.takeCard());
    }
    else if (hintIndex == 5){
      layout.columnList.get(4).addAll(deck.takeCard());
    }
    else if (hintIndex == 6){
      layout.columnList.get(5).addAll(deck.takeCard());
    }
    else if (hintIndex == 7){
      layout.columnList.get(6).addAll(deck.takeCard());
    }
    else if (hintIndex == 8){
      layout.columnList.get(7).addAll(deck.takeCard());
    }
    else if (hintIndex == 9){
      layout.columnList.get(8).addAll(deck.takeCard());
    }
    else if (hintIndex == 10){
      layout.columnList.get(9).addAll(deck.takeCard());
    }
    else if (hintIndex == 11){
      layout.columnList.get(10).addAll(deck.takeCard());
    }
    else if (hintIndex == 12){
      layout.columnList.get(11).addAll(deck.takeCard());
    }
    else if (hintIndex == 13){
      layout.columnList.get(12).addAll(deck.takeCard());
    }
    else if (hintIndex == 14){
      layout.columnList.get(13).addAll(deck.takeCard());
    }
    else if (hintIndex == 15){
      layout.columnList.get(14).addAll(deck.takeCard());
      // The fifteenth deal marks dealing as finished, so the next layoutTable call takes its
      // restored branch.
      restored = true;
    }

    // The put sound plays on every call that is not blocked by animation, including a call whose
    // hintIndex matches none of the deal branches.
    playPutSound();
  }

  // Overrides

  @Override
  public void onMoveMade() {
    // Wait until moves have finished
    if (isAnimating()) return;

    // Initialize passes to display the hint
    initPasses();

    // Loop through the passes until a hint is found
    int pass = passIndex;
    // pass starts just after the stored passIndex, so repeated calls resume the search with the
    // next direction. Each pass that is tried is written back to passIndex.
    while (++pass < passLimit) {
      passIndex = pass;
      // Find the open pile (the first pile of size 1)
      int index = 0;
      for (; index < layout.columnList.size(); index++){
        if (layout.columnList.get(index).size() == 1){
          break;
        }
      }
      // Top card of the open pile
      Card card = layout.columnList.get(index).getTop();

      // For open pile 5, pass 0 hints pile 1, pass 1 hints pile 6, pass 2 hints pile 9 and pass 3
      // hints pile 4. alignCardTo receives the neighbour's top card and the open pile's top card,
      // and a shown hint ends the loop.
      if (pass == 0){
        // Pile above the open pile
        index -= 4;
        if (index > 0) {
          alignCardTo(layout.columnList.get(index).getTop(), card);
          break;
        }
      }
      else if (pass == 1){
        // Pile to the right of the open pile
        if (index%4+1 < 4) {
          // index % 4 + 1 < 4 keeps the right neighbour in the same row. For index 3 the value is
          // 4, so no hint is shown and the loop moves on to the next pass.
          alignCardTo(layout.columnList.get(index+1).getTop(), card);
          break;
        }
      }
      else if (pass == 2){
        // Pile below the open pile
        index += 4;
        if (index < 15) {
          alignCardTo(layout.columnList.get(index).getTop(), card);
          break;
        }
      }
      else if (pass == 3){
        // Pile to the left of the open pile
        if (index%4-1 > -1) {
          // index % 4 - 1 > -1 rejects the left edge. For index 8 the value is 8 % 4 - 1 = -1, so
          // there is no left neighbour.
          alignCardTo(layout.columnList.get(index-1).getTop(), card);
          break;
        }
      }

      // The returned value becomes the pass that the loop increments next.
      pass = adjustPassIndex(pass);
    }
  }

  @Override
  protected void setupPiles() {
    dealCards(52);
  }

  @Override
  protected void createPiles() {
    // Create the piles
    layout = new LevelData();
    // This creates exactly sixteen piles, indexes 0 to 15 in row-major grid order, and gives each
    // one addEmptySlot before any card is dealt.
    for (int i = 0; i < 16; i++){
      layout.columnList.add(new CardPile());
      addEmptySlot(layout.columnList.get(i));
    }
  }
}
