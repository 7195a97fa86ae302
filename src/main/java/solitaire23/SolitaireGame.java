/*
 * Enforces the rules of a 104-card, seven-column solitaire on the inherited layout, where
 * columnList holds the tableau, rowList the foundations, gridCells the stock and cellList the
 * waste. Repeated layoutTable calls first deal one step at a time through dealStep, then on each
 * later call flip a column top, refill the waste, auto-move one card to a foundation and check for
 * an end. Player input arrives through onCardReleased and onCardPressed, which select cards into
 * dragPile and move them with moveRun once canStackOn accepts. onMoveMade walks numbered passes
 * over candidate moves and acts on the first one it finds; refreshView empties dragPile, so every
 * path that calls it drops the current selection.
 */
package solitaire23;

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

/**
 * Solitaire with seven tableau columns, a stock, a waste pile and eight foundations that are built up by suit from the aces.
 */
public abstract class SolitaireGame extends SolitaireBase implements GameListener2 {

  public SolitaireGame(ActionCounter c, CardSpacing s, GameCallback e) {
    super(c, s, e);
  }

  //-----------------------------------------------------------------------------------------------

  // cards currently picked up
  private final CardPile dragPile = new CardPile();

  /**
   * Sends at most one card to a foundation per call: column tops are tried left to right, and the
   * waste top only when no column qualifies; a target for which leavesGap reports true is
   * discarded. Columns with one entry or fewer are skipped, since createPiles gives every column
   * an empty slot as its first entry.
   */
  private void autoMove() {
    if (isAnimating()) return;
    if (SolitaireHelper.isAutoProcessOff()) return;

    // tableauTop and tableauCard keep the last column examined even when it found no target; they
    // are used below only when p was set by a column.
    CardPile p = null;
    Card tableauTop = null;
    CardPile tableauCard = null;

    for (int i = 0; i < layout.columnList.size(); i++) {
      tableauCard = layout.columnList.get(i);

      if (tableauCard.size() > 1) {
        tableauTop = tableauCard.getTop();
      } else {
        continue;
      }

      p = findTargetFoundation(tableauTop);

      boolean gap = leavesGap(tableauTop, p);
      if (gap) {
        p = null;
      }
      if (p != null) {
        break;
      }
    }

    Card cellTop = null;
    CardPile cellPile = null;
    // cellTop is set only here, so a non-null cellTop means the waste card is the one to move, and
    // the ternaries below pick it and its pile.
    if (p == null && layout.cellList.size() > 0) {
      cellPile = layout.cellList;
      cellTop = cellPile.getTop();

      p = findTargetFoundation(cellTop);

      boolean gap = leavesGap(cellTop, p);
      if (gap) {
        p = null;
      }
    }

    if (p != null && null != (cellTop != null ? cellTop : tableauTop)) {
      finishMove();
      p.addCard(cellTop != null ? cellTop : tableauTop);
      (cellPile != null ? cellPile : tableauCard).removeCard(cellTop != null ? cellTop : tableauTop);
      refreshView();
      // The card may still be dimmed from a selection made in pickUp or onCardReleased.
      CardHelper.undimCard(cellTop != null ? cellTop : tableauTop);
      GameHub.playSlideSound();
      playMoveSound();
    }
  }

  /**
   * Moves one stock card, the last, face up to the waste, and only when the waste is empty and the
   * stock is not.
   */
  private void refillWaste() {
    if (isAnimating()) return;
    if (layout.gridCells.size() > 0 && layout.cellList.size() == 0) {
      layout.cellList.addFaceUp(layout.gridCells.removeLast());
      GameHub.playSlideSound();
      playMoveSound();
    }
  }

  /**
   * A card starts a movable run when it and every card above it in its pile are face up and each
   * rank is one below the card beneath it; only ranks are compared. For example 9, 8, 7 qualifies
   * from the 9, while 9, 7 does not.
   */
  private boolean isMovableRun(Card startCard) {
    if (startCard.isAnimating()) return false;
    if (startCard.isEmpty()) return false;
    if (startCard.isFaceDown()) return false;

    CardPile p = pileFrom(startCard);
    for (int i = 0; i < p.size(); i++) {
      if (p.cardAt(i).isFaceDown()) return false;
    }
    return isDescendingRun(p);
  }

  /**
   * target is the card being moved and k the card it would cover. A column accepts any card on its
   * empty slot, otherwise a card one rank lower (6 onto 7, suits not compared). A foundation
   * accepts an ace while it holds only its slot, otherwise the next higher rank of the same suit
   * (7♣ onto 6♣).
   */
  private boolean canStackOn(Card target, Card k) {
    if (target == null || k == null) return false;
    if (target.isEmpty()) return false;

    // to is the pile of k, the card covered, and from is the pile of the card being moved.
    CardPile to = findOwnerPile(k);
    CardPile from = findOwnerPile(target);

    if (to == null || from == null) return false; // invalid pile

    if (!layout.columnList.contains(from) &&
        !layout.gridCells.equals(from) &&
        !layout.cellList.equals(from)) {
      return false; // only tableau, stock, or waste piles allowed
    }

    if (layout.columnList.contains(to)) {
      if (k.isEmpty()) return true;
      return target.getRankValue() == k.getRankValue() - 1;
    }

    if (layout.rowList.contains(to)) {
      if (CardHelper.hasRank(target, Rank.RANK_A) && to.size() == 1) {
        return true;
      }
      if (CardHelper.hasSameSuit(target, k)) {
        return target.getRankValue() == k.getRankValue() + 1;
      }
    }
    return false;
  }

  /**
   * Only autoMove uses this, to drop foundation moves that would put one foundation too far ahead
   * of another. Worked: a card of rank 5 with another foundation topped by rank 3 gives 3 < 4, so
   * true; a top of rank 4 gives false. Aces are never held back, and when p is null every
   * foundation is compared.
   */
  private boolean leavesGap(Card card, CardPile p) {
    if (CardHelper.hasRank(card, Rank.RANK_A)) return false;

    // check whether another foundation lags more than one rank behind
    for (int i = 0; i < layout.rowList.size(); i++) {
      if (!layout.rowList.get(i).equals(p)) {
        Card check = layout.rowList.get(i).getTop();
        if (check != null && check.getRankValue() < card.getRankValue() - 1) {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Sums, over all columns, the size of the column's top movable run minus one, which is the
   * number of places a run could be split. Runs of 3 and 1 cards give 2 + 0 = 2. onMoveMade uses
   * this count to size its partial-run passes.
   */
  private int countPendingMoves() {
    int count = 0;
    for (int i = 0; i < layout.columnList.size(); i++) {
      CardPile src2 = topMovableRun(layout.columnList.get(i));
      if (src2.size() > 0) {
        count += src2.size() - 1;
      }
    }
    return count;
  }

  // --------------------------------------------------------------------------

  private CardPile findTargetFoundation(Card k) {
    // Returns the first foundation in rowList order whose top accepts k, or null, so when two
    // foundations fit the earlier one wins.
    for (int i = 0; i < layout.rowList.size(); i++) {
      if (canStackOn(k, layout.rowList.get(i).getTop())) {
        return layout.rowList.get(i);
      }
    }
    return null;
  }

  // --------------------------------------------------------------------------

  private CardPile pileFrom(Card c) {
    // The owner is left unchanged; a card without an owner yields an empty pile.
    CardPile result = new CardPile();

    // find owner pile
    CardPile owner = findOwnerPile(c);
    if (owner == null) return result;

    // get index of card within pile
    int index = owner.indexOfCard(c);

    // copy all cards from index to end
    for (int i = index; i < owner.size(); i++) {
      result.addCard(owner.cardAt(i));
    }
    return result;
  }

  /**
   * Scans from the bottom of the pile upward, so the first card that starts a movable run gives
   * the longest run ending at the top. An empty pile comes back when no card qualifies, for
   * example when the top card is face down.
   */
  private CardPile topMovableRun(CardPile p) {
    for (int i = 0; i < p.size(); i++) {
      Card c = p.cardAt(i);
      if (c != null && !c.isFaceDown() && !c.isEmpty() && isMovableRun(c)) {
        return pileFrom(c);
      }
    }
    return new CardPile();
  }

  /**
   * A single card counts as a run; each further card must be exactly one rank below the card
   * before it.
   */
  private boolean isDescendingRun(CardPile p) {
    Card previous = p.cardAt(0);
    for (int i = 1; i < p.size(); i++) {
      Card current = p.cardAt(i);

      if (current.getRankValue() != previous.getRankValue() - 1) {
        return false;
      }
      previous = current;
    }
    return true;
  }

  // --------------------------------------------------------------------------

  private void recycleStock() {
    // Reached when a stock card is released: after completeTurn and refreshView, which also clears
    // any selection, the last stock card goes face up onto the waste and the side-bar count is
    // refreshed.
    completeTurn();
    refreshView();
    layout.cellList.addFaceUp(layout.gridCells.removeLast());
    GameHub.playSlideSound();
    updateSideBar();
    playMoveSound();
  }

  /**
   * The owner is looked up from the run's first card, so c may be dragPile or a fresh one-card
   * pile; its cards are removed from the owner before being added to d, and nothing moves when the
   * owner is unknown.
   */
  private void moveRun(CardPile c, CardPile d) {
    if (c == null || d == null) return;

    // find owner of source run
    CardPile source = findOwnerPile(c.cardAt(0));
    if (source == null) return;

    completeTurn();

    // remove all cards in run from owner and add to destination
    source.removeAll(c);
    d.addAll(c);
    refreshView();
    GameHub.playSlideSound();
    playMoveSound();
  }

  /**
   * Flips at most one card per call, the face-down top of the leftmost such column; later
   * layoutTable calls turn the rest.
   */
  private void revealCards() {
    if (isAnimating()) return;

    // turn over the first flagged column top card
    for (int i = 0; i < layout.columnList.size(); i++) {
      Card top = layout.columnList.get(i).getTop();
      if (top != null && top.isFaceDown()) {
        CardHelper.flipCard(layout.columnList.get(i).getTop());
        break;
      }
    }
  }

  // --------------------------------------------------------------------------

  private void pickUp(Card c) {
    // Selects c and everything above it, but only when c lies inside the owner's top movable run;
    // a card below that run or face down is ignored and the old selection stays.
    CardPile owner = findOwnerPile(c);
    if (owner == null) return;

    CardPile run = topMovableRun(owner);
    if (!run.containsCard(c)) return;

    // Clears the previous selection before the new one is built, even when the owner then turns
    // out to be a foundation.
    refreshView();

    // only tableau piles are allowed (not foundation piles)
    if (layout.rowList.contains(owner)) return;

    // select all cards from index to end
    int idx = owner.indexOfCard(c);
    for (int i = idx; i < owner.size(); i++) {
      Card card = owner.cardAt(i);
      if (card != null && !card.isEmpty()) {
        CardHelper.dimCard(card);
        dragPile.addCard(card);
      }
    }
  }

  /**
   * Called from onCardPressed when no foundation takes the card: the selection is rebuilt as the
   * waste card alone, or as the whole top movable run of the card's column, which may include
   * cards beneath c.
   */
  private void dropCard(Card c) {
    refreshView();
    if (layout.rowList.contains(findOwnerPile(c))) return; // ignore banked cards

    if (layout.cellList.containsCard(c)) {
      dragPile.addCard(c);
    } else {
      CardPile owner = findOwnerPile(c);
      if (owner != null) {
        CardPile run = topMovableRun(owner);
        dragPile.addAll(run);
      }
    }
    dragPile.updateAll();
  }

  // --------------------------------------------------------------------------

  @Override
  protected void setupPiles() {
    // The two calls with 52 total 104, exactly what dealStep consumes: 54 to the stock, 1 to the
    // waste and 7 × 7 to the columns.
    dealCards(52);
    dealCards(52);
  }

  /**
   * Creates a new LevelData layout with 7 tableau columns and 8 foundations, each starting with an empty slot.
   */
  @Override
  protected void createPiles() {
    layout = new LevelData();

    // add columns
    for (int i = 0; i < 7; i++) {
      layout.columnList.add(new CardPile());
      // Each pile's first entry is this slot, so a column or foundation of size 1 holds no dealt
      // card, and isWon's size of 14 means the slot plus 13 cards.
      addEmptySlot(layout.columnList.get(i));
    }

    //add foundations
    for (int i = 0; i < 8; i++) {
      layout.rowList.add(new CardPile());
      addEmptySlot(layout.rowList.get(i));
    }
  }

  @Override
  public int getPassCountFor(int pathIdx) {
    // 72 fixed passes plus 7 per index, the same shape as onMoveMade's partial-run range, which
    // ends below 72 + pendingCount × 7; pathIdx 2 gives 86.
    return 72 + (pathIdx * 7);
  }

  @Override
  public boolean isLost() {
    // Reports a loss only when the stock is empty and none of these moves is left: the waste top
    // to a foundation or column, a column top to a foundation, or a movable run onto another
    // column's top.
    if (layout.gridCells.size() > 0) {
      return false;
    }

    // check waste pile
    if (layout.cellList.size() > 0) {
      Card k = layout.cellList.getTop();

      // foundation?
      if (findTargetFoundation(k) != null) return false;

      // tableau move from waste?
      for (int i = 0; i < layout.columnList.size(); i++) {
        if (canStackOn(k, layout.columnList.get(i).getTop())) return false;
      }
    }

    // check tableau
    for (int i = 0; i < layout.columnList.size(); i++) {
      Card k = layout.columnList.get(i).getTop();

      // foundation move possible?
      if (k != null && !k.isEmpty()) {
        if (findTargetFoundation(k) != null) return false;
      }
    }

    // check tableau run moves
    for (int i = 0; i < layout.columnList.size(); i++) {
      CardPile p = layout.columnList.get(i);

      for (int idx = 0; idx < p.size(); idx++) {
        Card start = p.cardAt(idx);

        if (!isMovableRun(start)) continue;

        for (int j = 0; j < layout.columnList.size(); j++) {
          if (j == i) continue;

          Card to = layout.columnList.get(j).getTop();
          if (to == null) continue;

          // skip moving a whole column onto an empty column
          if (to.isEmpty() && idx == 1) {
            continue;
          }

          if (canStackOn(start, to)) {
            return false; // meaningful move found
          }
        }
      }
    }

    return true;
  }

  @Override
  public boolean canRestart() {
    // Restart is offered only once SolitaireHelper.countCards reports more than 30 for the
    // foundations.
    return SolitaireHelper.countCards(layout.rowList) > 30;
  }

  @Override
  public boolean isWon() {
    // Every foundation must reach 14 entries, its slot plus 13 cards, and no animation may be
    // running.
    return !isAnimating() && SolitaireHelper.allPilesHaveSize(layout.rowList, 14);
  }

  // --------------------------------------------------------------------------

  // deal step by step until the deal is complete
  @Override
  public void layoutTable() {
    // Until dealStep sets restored, each call deals one step; after that each call runs the upkeep
    // chain in this order, so revealCards flips a top before autoMove looks at column tops.
    // revealCards, refillWaste and autoMove each move at most one card and return early while
    // animating.
    if (!restored) {
      dealStep();
    } else {
      updateSideBar();
      pauseAudio();
      checkAutoRestart();
      revealCards();
      refillWaste();
      autoMove();
      checkGameEnd();
    }
  }

  /**
   * hintIndex counts the steps: 1 puts 54 cards face down on the stock, 2 puts one face up on the
   * waste, and 3 to 9 put seven cards on column hintIndex − 3, so step 5 fills column 2. While
   * animating, the step is not counted and runs again on the next call.
   */
  private void dealStep() {
    if (isAnimating()) return;
    hintIndex++;
    if (hintIndex == 1) {
      layout.gridCells.appendAllTurnedDown(board2.takeCards(54));
    } else if (hintIndex == 2) {
      layout.cellList.addFaceUp(board2.dealNext());
    } else {
      if (hintIndex == 3) {
        // Up, down, up, down, up, down, up: four face-up and three face-down cards, with the top
        // face up.
        layout.columnList.get(0).addFaceUp(board2.dealNext());
        layout.columnList.get(0).addFaceDown(board2.dealNext());
        layout.columnList.get(0).addFaceUp(board2.dealNext());
        layout.columnList.get(0).addFaceDown(board2.dealNext());
        layout.columnList.get(0).addFaceUp(board2.dealNext());
        layout.columnList.get(0).addFaceDown(board2.dealNext());
        layout.columnList.get(0).addFaceUp(board2.dealNext());
      } else if (hintIndex == 4) {
        layout.columnList.get(1).addFaceUp(board2.dealNext());
        layout.columnList.get(1).addFaceDown(board2.dealNext());
        layout.columnList.get(1).addFaceUp(board2.dealNext());
        layout.columnList.get(1).addFaceDown(board2.dealNext());
        layout.columnList.get(1).addFaceUp(board2.dealNext());
        layout.columnList.get(1).addFaceDown(board2.dealNext());
        layout.columnList.get(1).addFaceUp(board2.dealNext());
      } else if (hintIndex == 5) {
        layout.columnList.get(2).addFaceUp(board2.dealNext());
        layout.columnList.get(2).addFaceDown(board2.dealNext());
        layout.columnList.get(2).addFaceUp(board2.dealNext());
        layout.columnList.get(2).addFaceDown(board2.dealNext());
        layout.columnList.get(2).addFaceUp(board2.dealNext());
        layout.columnList.get(2).addFaceDown(board2.dealNext());
        layout.columnList.get(2).addFaceUp(board2.dealNext());
      } else if (hintIndex == 6) {
        layout.columnList.get(3).addFaceUp(board2.dealNext());
        layout.columnList.get(3).addFaceDown(board2.dealNext());
        layout.columnList.get(3).addFaceUp(board2.dealNext());
        layout.columnList.get(3).addFaceDown(board2.dealNext());
        layout.columnList.get(3).addFaceUp(board2.dealNext());
        layout.columnList.get(3).addFaceDown(board2.dealNext());
        layout.columnList.get(3).addFaceUp(board2.dealNext());
      } else if (hintIndex == 7) {
        layout.columnList.get(4).addFaceUp(board2.dealNext());
        layout.columnList.get(4).addFaceDown(board2.dealNext());
        layout.columnList.get(4).addFaceUp(board2.dealNext());
        layout.columnList.get(4).addFaceDown(board2.dealNext());
        layout.columnList.get(4).addFaceUp(board2.dealNext());
        layout.columnList.get(4).addFaceDown(board2.dealNext());
        layout.columnList.get(4).addFaceUp(board2.dealNext());
      } else if (hintIndex == 8) {
        layout.columnList.get(5).addFaceUp(board2.dealNext());
        layout.columnList.get(5).addFaceDown(board2.dealNext());
        layout.columnList.get(5).addFaceUp(board2.dealNext());
        layout.columnList.get(5).addFaceDown(board2.dealNext());
        layout.columnList.get(5).addFaceUp(board2.dealNext());
        layout.columnList.get(5).addFaceDown(board2.dealNext());
        layout.columnList.get(5).addFaceUp(board2.dealNext());
      } else if (hintIndex == 9) {
        layout.columnList.get(6).addFaceUp(board2.dealNext());
        layout.columnList.get(6).addFaceDown(board2.dealNext());
        layout.columnList.get(6).addFaceUp(board2.dealNext());
        layout.columnList.get(6).addFaceDown(board2.dealNext());
        layout.columnList.get(6).addFaceUp(board2.dealNext());
        layout.columnList.get(6).addFaceDown(board2.dealNext());
        layout.columnList.get(6).addFaceUp(board2.dealNext());
        // Ends the deal; layoutTable switches to upkeep from the next call on.
        restored = true;
      }
    }
    playPutSound();
  }

  @Override
  public void onMoveMade() {
    if (isAnimating()) return;

    int pendingCount = countPendingMoves();
    initPassesWith(pendingCount);
    // The loop starts after the stored passIndex and writes each new index back, so once a move is
    // found passIndex names that pass.
    int passIdx = passIndex;

    while (passIdx + 1 < passLimit) {
      passIndex = ++passIdx;

      if (passIdx > -1 && passIdx < 1) {
        // cell -> foundation
        if (layout.cellList.size() > 0) {
          CardPile dstFnd = findTargetFoundation(layout.cellList.getTop());
          if (dstFnd != null) {
            alignCardTo(layout.cellList.getTop(), dstFnd.getTop());
            passEnded = true;
            break;
          }
        }
      }

      //tableau top -> foundation
      if (passIdx > 0 && passIdx < 8) {
        Card top = layout.columnList.get(passIdx - 1).getTop();
        CardPile dstFnd = findTargetFoundation(top);
        if (dstFnd != null) {
          alignCardTo(top, dstFnd.getTop());
          passEnded = true;
          break;
        }
      }

      //tableau run -> tableau
      if (passIdx > 7 && passIdx < 57) {
        // tableau (7 columns)
        int linearIndex = passIdx - 8;
        // The 49 passes 8–56 cover every ordered pair of columns, markCol being the source and
        // srcCol the destination; pass 17 gives index 9, a move from column 1 to column 2.
        int markCol = linearIndex / 7;
        int srcCol = linearIndex % 7;

        if (markCol != srcCol) {
          CardPile srcRun = topMovableRun(layout.columnList.get(markCol));
          if (srcRun.size() > 0) {
            // A destination holding only its slot is skipped, so this pass never moves a run to an
            // empty column.
            if (layout.columnList.get(srcCol).size() > 1) {
              Card from = srcRun.cardAt(0);
              Card to = layout.columnList.get(srcCol).getTop();
              if (canStackOn(from, to)) {
                stackOnPile(srcRun, to);
                passEnded = true;
                break;
              }
            }
          }
        }
      }

      //cell -> tableau
      if (passIdx > 56 && passIdx < 64) {
        // Pass 57 tries column 0 and pass 63 column 6, again only columns holding a dealt card.
        int srcCol = passIdx - 57;
        if (layout.cellList.size() > 0) {
          if (layout.columnList.get(srcCol).size() > 1) {
            Card from = layout.cellList.getTop();
            Card to = layout.columnList.get(srcCol).getTop();

            if (canStackOn(from, to)) {
              placeBelow(from, to);
              passEnded = true;
              break;
            }
          }
        }
      }

      //cell -> tableau card picked by helper
      if (passIdx > 63 && passIdx < 65) {
        if (layout.cellList.size() > 0) {
          Card targetP = SolitaireHelper.findSingleTopCard(layout.columnList);
          if (targetP != null) {
            alignCardTo(layout.cellList.getTop(), targetP);
            passEnded = true;
            break;
          }
        }
      }
      //tableau run -> tableau card picked by helper
      if (passIdx > 64 && passIdx < 72) {
        int from = passIdx - 65;
        CardPile src = layout.columnList.get(from);

        // The column needs its slot plus at least two cards, and a run starting at index 1, which
        // already fills the column, is not moved.
        if (src.size() > 2) {
          CardPile srcRun = topMovableRun(src);
          if (srcRun.size() > 0) {
            if (!srcRun.cardAt(0).equals(src.cardAt(1))) {
              Card a = SolitaireHelper.findSingleTopCard(layout.columnList);
              if (a != null) {
                fanOnPile(srcRun, a);
                passEnded = true;
                break;
              }
            }
          }
        }
      }

      //partial tableau run -> tableau
      if (passIdx > 71 && passIdx < 72 + (pendingCount * 7)) {
        CardPile y = null;
        // dst picks the dst-th split point, counted across the columns' runs from left to right,
        // and from is the column whose top receives it. With pendingCount 3, pass 76 gives offset
        // 4, dst 1 and from 1. When pendingCount is zero the range above is empty, so these
        // divisions never run.
        int offset = passIdx - 72;
        int dst = offset % pendingCount;
        int from = offset / pendingCount;
        if (layout.columnList.get(from).size() > 1) {
          int targetPos = 0;
          for (int src = 0; (src < layout.columnList.size()); src++) {
            CardPile run = topMovableRun(layout.columnList.get(src));
            // Positions start at 1, so a split never takes a run from its first card; whole-run
            // moves belong to passes 8–56.
            for (int i = 1; i < run.size(); i++) {
              if (targetPos == dst) {
                // y is the tail of the run from position i.
                y = new CardPile(run.copyFrom(i));
                break;
              }
              targetPos++;
            }
            if (y != null) {
              break;
            }
          }
          if (y != null && y.size() > 0) {
            Card a = y.cardAt(0);
            Card b = layout.columnList.get(from).getTop();
            if (canStackOn(a, b)) {
              stackOnPile(y, b);
              passEnded = true;
              break;
            }
          }
        }
      }
      passIdx = adjustPassIndex(passIdx);
    }
    // When no pass finds a move, the stock top is pulsed instead.
    if (!passEnded) CardHelper.pulseCard(layout.gridCells.getTop());
  }

  @Override
  public void onCardReleased(Card c) {
    if (isAnimating()) return;
    CardPile owner = findOwnerPile(c);
    if (owner == null) return;

    if (layout.gridCells.equals(owner)) {
      recycleStock();
    } else if (layout.cellList.equals(owner)) {
      refreshView();

      // drag cell card
      dragPile.addCard(layout.cellList.getTop());
      if (layout.cellList.getTop() != null) CardHelper.dimCard(layout.cellList.getTop());
    } else if (dragPile.size() == 0) {
      pickUp(c);
    } else if (owner.equals(findOwnerPile(dragPile.cardAt(0)))) {
      pickUp(c);
    } else {
      if (canStackOn(dragPile.cardAt(0), owner.getTop())) {
        // Foundations take one card at a time; a longer selection that fits is replaced by a new
        // one through pickUp.
        if (layout.rowList.contains(owner)) {
          if (dragPile.size() == 1) {
            moveRun(dragPile, owner);
          } else {
            pickUp(c);
          }
        } else {
          moveRun(dragPile, owner);
        }
      } else {
        pickUp(c);
      }
    }
  }

  @Override
  public void onCardPressed(Card c) {
    if (isAnimating()) return;
    if (SolitaireHelper.isDoubleClickOff()) return;

    CardPile owner = findOwnerPile(c);
    if (owner == null) return;

    if (layout.rowList.contains(owner)) return;

    // only allow top cards
    if (layout.columnList.contains(owner)) {
      if (!c.equals(owner.getTop())) return;
    } else if (layout.cellList.equals(owner)) {
      if (!c.equals(layout.cellList.getTop())) return;
    } else if (layout.gridCells.containsCard(c)) {
      return;
    }

    CardPile d = findTargetFoundation(c);
    if (d != null) {
      // Wrapping the card in its own pile lets moveRun find its owner through the first card.
      moveRun(new CardPile(c), d);
    } else {
      dropCard(c);
    }
    playMoveSound();
  }

  @Override
  public void refreshView() {
    if (dragPile.size() > 0) {
      dragPile.refreshAll();
      dragPile.clear();
    }
  }
}
