/*
 * Plays a solitaire game with four columns, four foundations, a stock, a waste and a reserve,
 * driven by repeated layoutTable calls. The early calls deal the opening layout step by step, and
 * later calls run the automatic moves. Player input arrives through onCardReleased and
 * onCardPressed. A first release on a column selects a run into selected, and a later release
 * moves it when canStack accepts the target. Foundations build up by suit and wrap from K to A,
 * and the card dealt to the first foundation fixes the rank that starts the others.
 */
package app.solitaire22;

import app.cards.Rank;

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

public abstract class AutoPlayer extends SolitaireBase implements GameListener2 {
  /**
   * Holds the player's picked cards with no empty slot, so cardAt(0) is the first real card; every
   * refreshView call empties it.
   */
  private CardPile selected = new CardPile();

  public AutoPlayer(ActionCounter counter, CardSpacing spacing, GameCallback callback) {
    super(counter, spacing, callback);
  }

  // Moves one top card onto a foundation, but only when no other foundation is shorter than the target.
  private void autoMoveCards() {
    if (isAnimating())
      return;
    if (SolitaireHelper.isAutoProcessOff())
      return;
    CardPile toPile = null;
    CardPile fromPile = null;
    Card nextCard = null;
    // The code tries the columns first, then the waste, then the reserve, and stops at the first
    // source with an accepted target, so at most one card moves per call.
    for (int k = 0; k < this.layout.columnList.size(); k++) {
      fromPile = this.layout.columnList.get(k);
      // Index 0 of a column is its empty slot, so a size of 1 means the column holds no real card.
      if (fromPile.size() > 1) {
        nextCard = fromPile.getTop();
        toPile = findTargetPile(nextCard);
        if (hasShorterPile(toPile))
          toPile = null;
        if (toPile != null)
          break;
      }
    }
    if (toPile == null && this.layout.cellList.size() > 0) {
      fromPile = this.layout.cellList;
      nextCard = fromPile.getTop();
      toPile = findTargetPile(nextCard);
      if (hasShorterPile(toPile))
        toPile = null;
    }
    if (toPile == null && this.layout.markList.size() > 0) {
      fromPile = this.layout.markList;
      nextCard = fromPile.getTop();
      toPile = findTargetPile(nextCard);
      if (hasShorterPile(toPile))
        toPile = null;
    }
    if (toPile != null && nextCard != null) {
      finishMove();
      toPile.addCard(nextCard);
      fromPile.removeCard(nextCard);
      refreshView();
      CardHelper.undimCard(nextCard);
      GameHub.playSlideSound();
      playMoveSound();
    }
  }

  /**
   * Turns up to three stock cards onto an empty waste, re-checking size() > 1 each time so it
   * stops at the stock's slot; a stock with two cards gives both and ends.
   */
  private void refillEmptyWaste() {
    if (isAnimating())
      return;
    if (this.layout.gridCells.size() > 1 && this.layout.cellList.size() == 0) {
      int k = 0;
      for (; k < 3 && this.layout.gridCells.size() > 1; k++) {
        Card nextCard = this.layout.gridCells.getTop();
        if (nextCard != null) {
          nextCard.turnFaceUp();
          this.layout.cellList.addCard(nextCard);
          this.layout.gridCells.removeCard(nextCard);
        }
      }
      GameHub.playSlideSound();
      playMoveSound();
    }
  }

  /**
   * The run holds the card and everything above it. It is refused if any adjacent pair satisfies
   * isValidPair, and otherwise it must descend under isRunStep.
   */
  private boolean canMoveRun(Card card) {
    if (card.isAnimating())
      return false;
    if (card.isFaceDown())
      return false;
    CardPile run = getRunFrom(card);
    for (int k = 0; k < run.size() - 1; k++) {
      if (isValidPair(run.cardAt(k), run.cardAt(k + 1)))
        return false;
    }
    return isRunOrdered(run);
  }

  /**
   * Target must be the top of its own pile, and cards never leave a foundation through this path.
   */
  private boolean canStack(Card card, Card target) {
    if (card == null || target == null)
      return false;
    if (card.isEmpty())
      return false;
    if (target.equals(card))
      return false;
    CardPile targetPile = findOwnerPile(target);
    CardPile sourcePile = findOwnerPile(card);
    if (sourcePile == null || targetPile == null)
      return false;
    if (!target.equals(targetPile.getTop()))
      return false;
    if (this.layout.rowList.contains(sourcePile))
      return false;
    // An empty foundation takes only the rank of the first foundation's first real card; otherwise
    // the card needs the target's suit and a rank value one higher, for example 5 onto 4, or an A
    // onto a K.
    if (this.layout.rowList.contains(targetPile)) {
      if (target.isEmpty())
        return (this.layout.rowList.get(0).size() > 1 && CardHelper.hasSameRank(card, this.layout.rowList
            .get(0).cardAt(1)));
      if (CardHelper.hasSameSuit(target, card)) {
        if (CardHelper.hasRank(card, Rank.RANK_A))
          return CardHelper.hasRank(target, Rank.RANK_K);
        return (card.getRankValue() == target.getRankValue() + 1);
      }
    } else {
      // A column takes a K on an A, or a card one rank value below the target, such as 6 onto 7.
      // An empty column takes a card from another column, the reserve or the waste.
      if (!isValidPair(target, card))
        if (CardHelper.hasRank(card, Rank.RANK_K)) {
          if (CardHelper.hasRank(target, Rank.RANK_A))
            return true;
        } else if (card.getRankValue() == target.getRankValue() - 1) {
          return true;
        }
      if (this.layout.columnList.contains(targetPile) && (this.layout.columnList
          .contains(sourcePile) || sourcePile
          .equals(this.layout.markList) || sourcePile
          .equals(this.layout.cellList)))
        return target.isEmpty();
    }
    return false;
  }

  /**
   * A card may go only onto a foundation that is no longer than any other: with sizes 3, 2, 2, 2
   * the first pile is refused until the others reach 3. A null pile also counts as refused.
   */
  private boolean hasShorterPile(CardPile pile) {
    if (pile == null)
      return true;
    for (int k = 0; k < this.layout.rowList.size(); k++) {
      if (!this.layout.rowList.get(k).equals(pile) && this.layout.rowList.get(k).size() < pile.size())
        return true;
    }
    return false;
  }

  /**
   * Nothing is placed while the first foundation holds only its slot. A card of the starting rank
   * goes to the first empty foundation among the other three; any other card needs a same-suit top
   * one rank value lower, or a K under an A.
   */
  private CardPile findTargetPile(Card card) {
    if (this.layout.rowList.get(0).size() == 1)
      return null;
    if (this.layout.rowList.get(0).size() > 1 && CardHelper.hasSameRank(card, this.layout.rowList
        .get(0).cardAt(1))) {
      for (int k = 1; k < this.layout.rowList.size(); k++) {
        if (this.layout.rowList.get(k).size() == 1)
          return this.layout.rowList.get(k);
      }
    } else {
      for (int k = 0; k < this.layout.rowList.size(); k++) {
        Card top = this.layout.rowList.get(k).getTop();
        if (CardHelper.hasSameSuit(top, card)) {
          if (CardHelper.hasRank(top, Rank.RANK_K) && CardHelper
            .hasRank(card, Rank.RANK_A))
            return this.layout.rowList.get(k);
          if (top.getRankValue() == card.getRankValue() - 1)
            return this.layout.rowList.get(k);
        }
      }
    }
    return null;
  }

  private CardPile getRunFrom(Card card) {
    CardPile run = new CardPile();
    CardPile owner = findOwnerPile(card);
    if (owner != null) {
      int k = owner.indexOfCard(card);
      for (int m = k; m < owner.size(); m++)
        run.addCard(owner.cardAt(m));
    }
    return run;
  }

  private boolean isRunOrdered(CardPile run) {
    Card previous = run.cardAt(0);
    for (int k = 1; k < run.size(); k++) {
      Card card = run.cardAt(k);
      if (!isRunStep(card, previous))
        return false;
      previous = card;
    }
    return true;
  }

  /**
   * Runs may wrap with K after A, but never with A after K. Otherwise any strictly lower rank
   * value passes, so 9 then 7 is accepted.
   */
  private boolean isRunStep(Card card, Card previous) {
    if (CardHelper.hasRank(card, Rank.RANK_K) && CardHelper
      .hasRank(previous, Rank.RANK_A))
      return true;
    if (CardHelper.hasRank(card, Rank.RANK_A) && CardHelper
      .hasRank(previous, Rank.RANK_K))
      return false;
    return (card.getRankValue() < previous.getRankValue());
  }

  /**
   * When the stock is empty, the waste is walked from top to bottom: waste A, B, C with C on top
   * gives stock C, B, A, leaving A on top to be drawn first again.
   */
  private void drawOrRecycle() {
    completeTurn();
    refreshView();
    if (this.layout.gridCells.size() > 1) {
      for (int k = 0; k < 3; k++) {
        Card card = this.layout.gridCells.cardAt(this.layout.gridCells
            .size() - 1);
        if (card == null || card.isEmpty())
          break;
        card.turnFaceUp();
        this.layout.cellList.addCard(card);
        this.layout.gridCells.removeCard(card);
      }
      GameHub.playSlideSound();
    } else {
      for (int k = this.layout.cellList.size() - 1; k > -1; k--)
        this.layout.gridCells.addFaceDown(this.layout.cellList.cardAt(k));
      this.layout.cellList.clear();
      GameHub.playSlideSound();
    }
    updateSideBar();
    playMoveSound();
  }

  /**
   * Nothing moves if the first card has no owner; the run leaves the owner before it joins target.
   */
  private void moveRun(CardPile run, CardPile target) {
    if (run == null || target == null)
      return;
    Card first = run.cardAt(0);
    CardPile owner = findOwnerPile(first);
    if (owner == null)
      return;
    completeTurn();
    owner.removeAll(run);
    target.addAll(run);
    refreshView();
    GameHub.playSlideSound();
    playMoveSound();
  }

  /**
   * refreshView runs first, so the new card replaces any earlier selection.
   */
  private void selectCard(Card card) {
    refreshView();
    this.selected.addCard(card);
    this.selected.updateAll();
  }

  /**
   * cardAt(1) is the lowest real card, so the whole column is selected, and only when canMoveRun
   * accepts it.
   */
  private void selectPile(CardPile pile) {
    refreshView();
    if (this.layout.rowList.contains(pile))
      return;
    if (pile.size() == 0 || pile.size() == 1)
      return;
    Card card = pile.cardAt(1);
    if (card == null)
      return;
    if (canMoveRun(card))
      (this.selected = getRunFrom(card)).updateAll();
  }

  // Builds the opening layout one step per call; the last step marks the deal as done.
  private void dealNextCard() {
    if (isAnimating())
      return;
    // hintIndex counts deal steps here. The steps put 31 cards face down in the stock, then 3 in
    // the waste, then 13 single cards in the reserve, then 1 in each column, then 1 on the first
    // foundation: 31 + 3 + 13 + 4 + 1 = 52, matching setupPiles.
    this.hintIndex++;
    if (this.hintIndex == 1) {
      this.layout.gridCells.appendAllTurnedDown(board2.takeCards(31));
    } else if (this.hintIndex == 2) {
      this.layout.cellList.addAll(board2.takeCards(3));
    } else if (this.hintIndex == 3) {
      this.layout.markList.addAll(board2.takeCard());
    } else if (this.hintIndex == 4) {
      this.layout.markList.addAll(board2.takeCard());
    } else if (this.hintIndex == 5) {
      this.layout.markList.addAll(board2.takeCard());
    } else if (this.hintIndex == 6) {
      this.layout.markList.addAll(board2.takeCard());
    } else if (this.hintIndex == 7) {
      this.layout.markList.addAll(board2.takeCard());
    } else if (this.hintIndex == 8) {
      this.layout.markList.addAll(board2.takeCard());
    } else if (this.hintIndex == 9) {
      this.layout.markList.addAll(board2.takeCard());
    } else if (this.hintIndex == 10) {
      this.layout.markList.addAll(board2.takeCard());
    } else if (this.hintIndex == 11) {
      this.layout.markList.addAll(board2.takeCard());
    } else if (this.hintIndex == 12) {
      this.layout.markList.addAll(board2.takeCard());
    } else if (this.hintIndex == 13) {
      this.layout.markList.addAll(board2.takeCard());
    } else if (this.hintIndex == 14) {
      this.layout.markList.addAll(board2.takeCard());
    } else if (this.hintIndex == 15) {
      this.layout.markList.addAll(board2.takeCard());
    } else if (this.hintIndex == 16) {
      this.layout.columnList.get(0).addAll(board2.takeCard());
    } else if (this.hintIndex == 17) {
      this.layout.columnList.get(1)
        .addAll(board2.takeCard());
    } else if (this.hintIndex == 18) {
      this.layout.columnList.get(2)
        .addAll(board2.takeCard());
    } else if (this.hintIndex == 19) {
      this.layout.columnList.get(3)
        .addAll(board2.takeCard());
    } else if (this.hintIndex == 20) {
      this.layout.rowList.get(0).addAll(board2.takeCard());
      this.restored = true;
    }
    playPutSound();
  }

  /**
   * Fills the first empty column with the reserve's top card, at most one per call.
   */
  private void placeReserveCard() {
    if (isAnimating())
      return;
    for (int k = 0; k < this.layout.columnList.size(); k++) {
      CardPile pile = this.layout.columnList.get(k);
      if (pile.size() == 1 && this.layout.markList.size() != 0) {
        pile.addCard(this.layout.markList.removeLast());
        GameHub.playSlideSound();
        playMoveSound();
        break;
      }
    }
  }

  // Hint search: each pass index checks one kind of move and the search stops at the first move found.
  @Override
  public void onMoveMade() {
    if (isAnimating())
      return;
    initPasses();
    // The search starts after the stored passIndex and stores each pass it tries.
    int pass = this.passIndex;
    while (true) {
      int next = pass + 1;
      if (next >= passLimit)
        break;
      this.passIndex = next;
      // Pass 0 tests the waste top against the foundations, pass 1 the reserve top, and passes 2
      // to 5 the top of each column.
      if (next == 0 && this.layout.cellList.size() > 0) {
        Card card = this.layout.cellList.getTop();
        CardPile target = findTargetPile(card);
        if (target != null) {
          alignCardTo(card, target.getTop());
          this.passEnded = true;
          break;
        }
      }
      if (next > 0 && next < 2 && this.layout.markList
        .size() > 0) {
        Card card = this.layout.markList.getTop();
        CardPile target = findTargetPile(card);
        if (target != null) {
          alignCardTo(card, target.getTop());
          this.passEnded = true;
          break;
        }
      }
      if (next > 1 && next < 6) {
        int column = next - 2;
        if (this.layout.columnList.get(column).size() > 1) {
          Card card = this.layout.columnList.get(column)
            .getTop();
          CardPile target = findTargetPile(card);
          if (target != null) {
            alignCardTo(card, target.getTop());
            this.passEnded = true;
            break;
          }
        }
      }
      // Passes 6 to 9 try the waste top on columns 0 to 3, and passes 10 to 13 try the reserve top
      // on them.
      if (next > 5 && next < 10 && this.layout.cellList
        .size() > 0) {
        int column = next - 6;
        if (this.layout.columnList.get(column).size() > 1) {
          Card card = this.layout.cellList.getTop();
          Card target = this.layout.columnList.get(column)
            .getTop();
          if (canStack(card, target)) {
            placeBelow(card, target);
            this.passEnded = true;
            break;
          }
        }
      }
      if (next > 9 && next < 14 && this.layout.markList
        .size() > 0) {
        Card card = this.layout.markList.getTop();
        Card target = this.layout.columnList.get(next - 10)
          .getTop();
        if (canStack(card, target)) {
          placeBelow(card, target);
          this.passEnded = true;
          break;
        }
      }
      // Source k and target m cover every ordered column pair. Pass 20 gives k = 1 and m = 2,
      // while pass 19 gives k = m = 1 and is skipped. The whole source pile above its slot moves.
      if (next > 13 && next < 30) {
        int k = (next - 14) / 4;
        int m = (next - 14) % 4;
        if (k != m && this.layout.columnList.get(k).size() > 1 && this.layout.columnList
          .get(m).size() > 1) {
          Card card = this.layout.columnList.get(k).cardAt(1);
          Card target = this.layout.columnList.get(m).getTop();
          if (canStack(card, target)) {
            CardPile run = new CardPile(this.layout.columnList
                .get(k).copyFrom(1));
            stackOnPile(run, target);
            this.passEnded = true;
            break;
          }
        }
      }
      if (next == 29 && this.layout.cellList.size() > 0) {
        Card card = this.layout.cellList.getTop();
        Card target = SolitaireHelper.findSingleTopCard(this.layout.columnList);
        if (target != null) {
          alignCardTo(card, target);
          this.passEnded = true;
          break;
        }
      }
      pass = adjustPassIndex(next);
    }
    // With no hint found, the stock top is pulsed while the stock or waste still holds cards.
    if (!this.passEnded)
      if (this.layout.gridCells.size() > 1 || this.layout.cellList
        .size() > 0)
        CardHelper.pulseCard(this.layout.gridCells.getTop());
  }

  @Override
  protected void setupPiles() {
    dealCards(52);
  }

  @Override
  public int getPassCount() {
    return 31;
  }

  /**
   * Returns true only when the stock and waste are empty and no column top or reserve top can go
   * to a foundation or onto a column.
   */
  @Override
  public boolean isLost() {
    if (this.layout.gridCells.size() > 1 || this.layout.cellList
      .size() > 0)
      return false;
    for (int k = 0; k < this.layout.columnList.size(); k++) {
      CardPile pile = this.layout.columnList.get(k);
      if (pile.size() != 1) {
        Card top = pile.getTop();
        if (findTargetPile(top) != null)
          return false;
        for (int m = 0; m < this.layout.columnList.size(); m++) {
          // Checks whether another column's whole pile, by its bottom card, can go onto this top.
          if (m != k && this.layout.columnList.get(m).size() > 1 && canStack(this.layout.columnList
              .get(m).cardAt(1), top))
            return false;
        }
      }
    }
    if (this.layout.markList.size() > 0) {
      Card card = this.layout.markList.getTop();
      if (findTargetPile(card) != null)
        return false;
      for (int k = 0; k < this.layout.columnList.size(); k++) {
        Card top = this.layout.columnList.get(k).getTop();
        if ((top == null || !top
          .equals(card)) &&
          canStack(card, top))
          return false;
      }
    }
    return true;
  }

  @Override
  public boolean canRestart() {
    return (SolitaireHelper.countCards(this.layout.rowList) > 30);
  }

  /**
   * Fourteen means each foundation's slot plus 13 cards, so 52 cards in all.
   */
  @Override
  public boolean isWon() {
    return (!isAnimating() && SolitaireHelper.allPilesHaveSize(this.layout.rowList, 14));
  }

  @Override
  public void layoutTable() {
    // Each call deals one step until restored is set; after that, refillEmptyWaste runs before
    // autoMoveCards so a refilled waste is considered in the same call.
    if (!this.restored) {
      dealNextCard();
    } else {
      updateSideBar();
      pauseAudio();
      checkAutoRestart();
      refillEmptyWaste();
      autoMoveCards();
      placeReserveCard();
      checkGameEnd();
    }
  }

  @Override
  public void onCardReleased(Card card) {
    if (isAnimating())
      return;
    CardPile pile = findOwnerPile(card);
    if (pile == null)
      return;
    // With a selection, a foundation takes only the selection's top card, and another pile takes
    // the whole selection when its first card stacks; a refused pile becomes the new selection.
    if (this.layout.gridCells.equals(pile)) {
      drawOrRecycle();
    } else if (this.layout.cellList.equals(pile)) {
      selectCard(this.layout.cellList.getTop());
    } else if (this.layout.markList.equals(pile)) {
      selectCard(this.layout.markList.getTop());
    } else if (this.selected.size() == 0) {
      selectPile(pile);
    } else {
      if (pile.equals(this.selected))
        return;
      if (this.layout.rowList.contains(pile)) {
        if (canStack(this.selected.getTop(), pile.getTop())) {
          moveRun(this.selected
            .copyFrom(this.selected.size() - 1), pile);
        } else {
          selectPile(pile);
        }
      } else if (canStack(this.selected.cardAt(0), pile.getTop())) {
        moveRun(this.selected, pile);
      } else {
        selectPile(pile);
      }
    }
  }

  @Override
  public void onCardPressed(Card card) {
    if (isAnimating())
      return;
    if (SolitaireHelper.isDoubleClickOff())
      return;
    CardPile pile = findOwnerPile(card);
    if (pile == null)
      return;
    if (this.layout.rowList.contains(pile))
      return;
    if (this.layout.gridCells.equals(pile))
      return;
    if (!card.equals(pile.getTop()))
      return;
    // Sends only a top card that is not in a foundation or the stock; the move sound plays even
    // without a target.
    CardPile target = findTargetPile(card);
    if (target != null)
      moveRun(pile
          .copyFrom(pile.size() - 1), target);
    playMoveSound();
  }

  @Override
  public void refreshView() {
    this.selected.refreshAll();
    this.selected.clear();
  }

  @Override
  protected void createPiles() {
    this.layout = new LevelData();
    int k;
    // Columns, foundations and the stock start with an empty slot at index 0; the waste and
    // reserve have none.
    for (k = 0; k < 4; k++) {
      this.layout.columnList.add(new CardPile());
      addEmptySlot(this.layout.columnList.get(k));
    }
    for (k = 0; k < 4; k++) {
      this.layout.rowList.add(new CardPile());
      addEmptySlot(this.layout.rowList.get(k));
    }
    addEmptySlot(this.layout.gridCells);
  }
}
