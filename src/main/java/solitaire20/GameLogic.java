/*
 * Rules of a two-deck solitaire game. Cards from the stock (gridCells) and the tops of eight
 * columns are moved onto one played pile (tileList). A column top may be played only if its rank
 * is one above or below that pile's top. layoutTable is called repeatedly: until restored is set,
 * each call runs one step of advanceDeal, and after that each call refreshes the side bar and runs
 * the restart and end checks. Player input comes in through onCardReleased, which sends stock
 * cards and playable column tops to moveCard. onMoveMade scans the columns for a playable top to
 * show as a hint. The game is won when every column is empty, and lost when the stock is empty and
 * no column top can be played.
 */
package solitaire20;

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

public abstract class GameLogic extends SolitaireBase implements GameListener2 {

  public GameLogic(ActionCounter counter, CardSpacing sz, GameCallback observer) {
    super(counter, sz, observer);
  }

  private boolean isValidTarget(Card card) {
    boolean isValidTarget = false;

    if (card == null) return false;
    if (card.isEmpty()) return false;
    CardPile target = findOwnerPile(card);
    if (target == null) return false;
    // Any card in the stock counts as playable, because releasing on the stock moves its top card
    // rather than the card itself.
    if (layout.gridCells.equals(target)) return true;

    // check pile is tableau
    if (!(layout.columnList.contains(target))) return false;

    // check card is at the last
    if (!(card.equals(target.getTop()))) return false;
    // The card would be placed on the top of the played pile, so its rank is the one compared.
    Card top = layout.tileList.getTop();
    if (top == null) {
      return false;
    }


    // check rank one lesser or greater
    if (CardHelper.hasRank(top, Rank.RANK_K)) {
      isValidTarget = CardHelper.hasRank(card, Rank.RANK_Q);
    } else if (CardHelper.hasRank(top, Rank.RANK_A)) {
      isValidTarget = CardHelper.hasRank(card, Rank.RANK_2);
    } else {
      isValidTarget = ((card.getRankValue() - top.getRankValue() == 1) || ((card.getRankValue() - top.getRankValue() == -1)));
    }
    return isValidTarget;
  }

  private void moveCard(Card card) {
    if (card == null) {
      return;
    }

    CardPile target = findOwnerPile(card);
    if (target == null) return;

    completeTurn();
    // The card leaves whichever pile owns it and is added face up to the played pile.
    target.removeCard(card);
    layout.tileList.addFaceUp(card);
    GameHub.playSlideSound();
    updateSideBar();
    playMoveSound();
  }

  // deals one step of the opening layout per call
  private void advanceDeal() {
    // While an animation runs the step counter is not advanced, so no step is skipped or repeated.
    if (isAnimating()) {
      return;
    }

    // hintIndex serves as the deal step counter and starts the first step at 1.
    hintIndex++;
    int i = hintIndex;

    // Step 1 puts 47 cards face down in the stock and step 2 puts one card on the played pile.
    // Steps 3 to 58 each put one card into a column, seven per column: column c gets steps 3+7c to
    // 9+7c, so column 2 gets steps 17 to 23. The total is 47+1+56 = 104 cards, the two 52-card
    // deals.
    if (i == 1) {
      layout.gridCells.appendAllTurnedDown(board2.takeCards(47));
    } else if (i == 2) {
      layout.tileList.addAll(board2.takeCard());
    } else if (i == 3) {
      layout.columnList.get(0).addAll(board2.takeCard());
    } else if (i == 4) {
      layout.columnList.get(0).addAll(board2.takeCard());
    } else if (i == 5) {
      layout.columnList.get(0).addAll(board2.takeCard());
    } else if (i == 6) {
      layout.columnList.get(0).addAll(board2.takeCard());
    } else if (i == 7) {
      layout.columnList.get(0).addAll(board2.takeCard());
    } else if (i == 8) {
      layout.columnList.get(0).addAll(board2.takeCard());
    } else if (i == 9) {
      layout.columnList.get(0).addAll(board2.takeCard());
    } else if (i == 10) {
      layout.columnList.get(1).addAll(board2.takeCard());
    } else if (i == 11) {
      layout.columnList.get(1).addAll(board2.takeCard());
    } else if (i == 12) {
      layout.columnList.get(1).addAll(board2.takeCard());
    } else if (i == 13) {
      layout.columnList.get(1).addAll(board2.takeCard());
    } else if (i == 14) {
      layout.columnList.get(1).addAll(board2.takeCard());
    } else if (i == 15) {
      layout.columnList.get(1).addAll(board2.takeCard());
    } else if (i == 16) {
      layout.columnList.get(1).addAll(board2.takeCard());
    } else if (i == 17) {
      layout.columnList.get(2).addAll(board2.takeCard());
    } else if (i == 18) {
      layout.columnList.get(2).addAll(board2.takeCard());
    } else if (i == 19) {
      layout.columnList.get(2).addAll(board2.takeCard());
    } else if (i == 20) {
      layout.columnList.get(2).addAll(board2.takeCard());
    } else if (i == 21) {
      layout.columnList.get(2).addAll(board2.takeCard());
    } else if (i == 22) {
      layout.columnList.get(2).addAll(board2.takeCard());
    } else if (i == 23) {
      layout.columnList.get(2).addAll(board2.takeCard());
    } else if (i == 24) {
      layout.columnList.get(3).addAll(board2.takeCard());
    } else if (i == 25) {
      layout.columnList.get(3).addAll(board2.takeCard());
    } else if (i == 26) {
      layout.columnList.get(3).addAll(board2.takeCard());
    } else if (i == 27) {
      layout.columnList.get(3).addAll(board2.takeCard());
    } else if (i == 28) {
      layout.columnList.get(3).addAll(board2.takeCard());
    } else if (i == 29) {
      layout.columnList.get(3).addAll(board2.takeCard());
    } else if (i == 30) {
      layout.columnList.get(3).addAll(board2.takeCard());
    } else if (i == 31) {
      layout.columnList.get(4).addAll(board2.takeCard());
    } else if (i == 32) {
      layout.columnList.get(4).addAll(board2.takeCard());
    } else if (i == 33) {
      layout.columnList.get(4).addAll(board2.takeCard());
    } else if (i == 34) {
      layout.columnList.get(4).addAll(board2.takeCard());
    } else if (i == 35) {
      layout.columnList.get(4).addAll(board2.takeCard());
    } else if (i == 36) {
      layout.columnList.get(4).addAll(board2.takeCard());
    } else if (i == 37) {
      layout.columnList.get(4).addAll(board2.takeCard());
    } else if (i == 38) {
      layout.columnList.get(5).addAll(board2.takeCard());
    } else if (i == 39) {
      layout.columnList.get(5).addAll(board2.takeCard());
    } else if (i == 40) {
      layout.columnList.get(5).addAll(board2.takeCard());
    } else if (i == 41) {
      layout.columnList.get(5).addAll(board2.takeCard());
    } else if (i == 42) {
      layout.columnList.get(5).addAll(board2.takeCard());
    } else if (i == 43) {
      layout.columnList.get(5).addAll(board2.takeCard());
    } else if (i == 44) {
      layout.columnList.get(5).addAll(board2.takeCard());
    } else if (i == 45) {
      layout.columnList.get(6).addAll(board2.takeCard());
    } else if (i == 46) {
      layout.columnList.get(6).addAll(board2.takeCard());
    } else if (i == 47) {
      layout.columnList.get(6).addAll(board2.takeCard());
    } else if (i == 48) {
      layout.columnList.get(6).addAll(board2.takeCard());
    } else if (i == 49) {
      layout.columnList.get(6).addAll(board2.takeCard());
    } else if (i == 50) {
      layout.columnList.get(6).addAll(board2.takeCard());
    } else if (i == 51) {
      layout.columnList.get(6).addAll(board2.takeCard());
    } else if (i == 52) {
      layout.columnList.get(7).addAll(board2.takeCard());
    } else if (i == 53) {
      layout.columnList.get(7).addAll(board2.takeCard());
    } else if (i == 54) {
      layout.columnList.get(7).addAll(board2.takeCard());
    } else if (i == 55) {
      layout.columnList.get(7).addAll(board2.takeCard());
    } else if (i == 56) {
      layout.columnList.get(7).addAll(board2.takeCard());
    } else if (i == 57) {
      layout.columnList.get(7).addAll(board2.takeCard());
    } else if (i == 58) {
      layout.columnList.get(7).addAll(board2.takeCard());
      // Setting restored ends the deal, so later layoutTable calls run the game checks instead.
      restored = true;
    }
    playPutSound();
  }
  @Override
  public void onMoveMade
          () {
    if (isAnimating()) {
      return;
    }

    Card sourceCard = null;
    Card targetCard = null;
    Card nextTop = null;
    initPasses();
    // The scan resumes from passIndex and stores progress there, so a later call continues after
    // the last column it checked.
    for (int i = passIndex; i < passLimit - 1; ) {
      passIndex = i + 1;
      if (layout.columnList.get(i + 1).size() > 0) {
        nextTop = layout.columnList.get(i + 1).getTop();
        if (isValidTarget(nextTop)) {
          sourceCard = nextTop;
          // The hint aligns the playable column top with the card at index 0 of the played pile.
          targetCard = layout.tileList.cardAt(0);
          alignCardTo(sourceCard, targetCard);
          passEnded = true;
          break;
        }

      }

      // The counter is advanced through adjustPassIndex rather than by the loop header.
      i = adjustPassIndex(i + 1);
    }

    if (!passEnded) {
      // When the scan ends without finding a playable column top, the stock's top card is pulsed
      // instead.
      CardHelper.pulseCard(layout.gridCells.getTop());
    }
  }

  @Override
  protected void setupPiles() {
    // Two 52-card deals give the 104 cards that advanceDeal places.
    dealCards(52);
    dealCards(52);
  }
  @Override
  public int getPassCount() {
    return layout.columnList.size();
  }
  @Override
  protected void createPiles() {
    layout = new LevelData();
    // advanceDeal addresses columns 0 to 7, so exactly eight must exist.
    for (int i = 0; i < 8; i++) {
      layout.columnList.add(new CardPile());
    }
  }


  @Override
  public boolean isLost
          () {
    // A non-empty stock always leaves a move, since any stock card is a valid target.
    if (layout.gridCells.size() > 0) return false;
    for (int i = 0; i < layout.columnList.size(); i++) {
      CardPile col = layout.columnList.get(i);
      if (col.size() > 0 && isValidTarget(col.getTop())) return false;
    }

    return true;
  }

  @Override
  public void refreshView
          () {
  }
  @Override
  public boolean canRestart() {
    // A restart is offered once more than 45 cards have reached the played pile.
    return layout.tileList.size() > 45;
  }

  @Override
  public boolean isWon() {
    // All eight columns must be empty; cards left in the stock do not prevent a win.
    return !isAnimating() && SolitaireHelper.totalCardsEquals(layout.columnList, 0);
  }
  @Override
  public void layoutTable() {
    if (!restored) {
      advanceDeal();
    } else {
      updateSideBar();
      pauseAudio();
      checkAutoRestart();
      checkGameEnd();
    }
  }
  @Override
  public void onCardReleased(Card card) {
    if (isAnimating()) {
      return;
    }

    CardPile targetPile = findOwnerPile(card);
    if (targetPile == null) return;


    // Releasing any stock card plays the stock's top card, not the released one.
    if (layout.gridCells.equals(targetPile)) {
      moveCard(layout.gridCells.getTop());
    } else {
      if (isValidTarget(card)) {
        moveCard(card);
      }
    }
  }
  @Override
  public void onCardPressed
          (Card card) {
  }

}
