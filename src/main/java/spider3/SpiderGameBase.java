/*
 * Runs a two-deck solitaire on SolitaireBase with eight columns that build down in suit, eight
 * rows that build up in suit from a King (King, Ace, 2 … Queen), a stock, a waste and a
 * foundation. layoutTable first deals the table one step per call through dealInitialCard. After
 * that, each call runs a fixed chain of automatic helpers, and each helper makes at most one move.
 * Player input arrives through onCardReleased and onCardPressed, which fill dragStack, the shared
 * hold, and commit moves through moveRunOnto. canStackOn holds the placement rules used by player
 * moves, automatic moves, the hint search in onMoveMade and isLost.
 */
package spider3;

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

import java.util.ArrayList;

/**
 * layout, recycleCount, hintIndex, restored, passIndex, passLimit and passEnded are inherited
 * through SolitaireBase. Piles are told apart by which part of layout holds them: columnList and
 * rowList hold eight piles each, gridCells acts as the stock, cellList as the waste and tileList
 * as the foundation.
 */
public abstract class SpiderGameBase extends SolitaireBase implements GameListener2
{
  /**
   * Cards the player is holding. The press and release handlers and the pick-up helpers add to it,
   * and only refreshView empties it, so every refreshView call drops the current hold.
   */
  private final CardPile dragStack = new CardPile();

  public SpiderGameBase(ActionCounter count, CardSpacing spacing, GameCallback callback)
  {
    super(count, spacing, callback);
  }

  /**
   * Makes one automatic single-card move onto a row. Sources are tried in order: column tops, then
   * the waste top, then lone face-up non-King row cards, and the first card with a row destination
   * wins. A candidate is dropped whenever isSafeToMove returns true, which happens when a
   * same-rank, same-suit card is exposed elsewhere or more than one row would accept it.
   */
  private void moveRunToColumn()
  {
    if (isAnimating())
    {
      return;
    }

    // Auto moves can be switched off globally; the check comes before any pile is read.
    if (SolitaireHelper.isAutoProcessOff())
    {
      return;
    }

    // Source
    // ------------
    CardPile sourcePile = null;

    // Destination
    // ------------
    CardPile destinationPile = null;

    // Get top card.
    // -------------------
    Card originCard = null;

    // Check the columns for a run to move.
    // --------------------------------------
    for (int columnIndex = 0; columnIndex < layout.columnList.size(); columnIndex++)
    {
      // sourcePile keeps the last pile examined, so after a break it is the pile the card is taken
      // from.
      sourcePile = layout.columnList.get(columnIndex);

      // Columns need more than one card to count. createPiles passes each column and the stock to
      // addEmptySlot, and the tests for those piles use one, not zero, as the threshold.
      if (sourcePile.size() > 1)
      {
        originCard = sourcePile.getTop();
        // The destination is found first and then cancelled if isSafeToMove reports true;
        // findColumnAccepting scans rows, so only rows are destinations here.
        destinationPile = findColumnAccepting(originCard);

        if (isSafeToMove(originCard))
        {
          destinationPile = null;
        }

        if (destinationPile != null)
        {
          break;
        }
      }
    }

    // Check the cell for a card to move.
    // ------------------------------------
    if (destinationPile == null && layout.cellList.size() > 0)
    {
      sourcePile = layout.cellList;
      originCard = sourcePile.getTop();
      destinationPile = findColumnAccepting(originCard);

      if (isSafeToMove(originCard))
      {
        destinationPile = null;
      }
    }

    // Check the rows for a card to move.
    // ------------------------------------
    if (destinationPile == null)
    {
      for (int rowIndex = 0; rowIndex < layout.rowList.size(); rowIndex++)
      {
        sourcePile = layout.rowList.get(rowIndex);

        // Only a row holding exactly one face-up card that is not a King can give up its card;
        // lone Kings in rows are left to moveKingToEmptyColumn.
        if (sourcePile.size() == 1 && !sourcePile.cardAt(0).isFaceDown() && !CardHelper.hasRank(sourcePile.getTop(), Rank.RANK_K))
        {
          originCard = sourcePile.getTop();
          destinationPile = findColumnAccepting(originCard);

          if (isSafeToMove(originCard))
          {
            destinationPile = null;
          }

          if (destinationPile != null)
          {
            break;
          }
        }
      }
    }

    // Move the card.
    // ----------------
    if (destinationPile != null && originCard != null)
    {
      // finishMove runs before the piles change, and the card is added to the destination before
      // it is removed from its source.
      finishMove();

      destinationPile.addCard(originCard);
      sourcePile.removeCard(originCard);

      // refreshView empties dragStack, so a hold taken before this automatic move does not outlive
      // it.
      refreshView();

      CardHelper.undimCard(originCard);
      GameHub.playSlideSound();
      playMoveSound();
    }
  }

  /**
   * Scans each row from index 0 upward, passing the cards copyFrom returns for each start index to
   * isCompleteSuit. The first passing run is moved to the foundation and both loops stop, so at
   * most one suit is collected per call. isTrue carries the result out of the inner loop so the
   * outer loop can stop too.
   */
  private void collectCompletedSuit()
  {
    if (isAnimating())
    {
      return;
    }

    boolean isTrue = false;

    // For each stack...
    // -------------------
    for (int rowIndex = 0; rowIndex < layout.rowList.size(); rowIndex++)
    {
      CardPile sourcePile = layout.rowList.get(rowIndex);

      // For each card...
      // ------------------
      for (int checkIndex = 0; checkIndex < sourcePile.size(); checkIndex++)
      {
        CardPile toPile = sourcePile.copyFrom(checkIndex);

        isTrue = isCompleteSuit(toPile);

        if (isTrue)
        {
          // Place the run on the foundation.
          // ----------------------------------
          layout.tileList.addAll(toPile);

          // Remove the run.
          // -----------------
          sourcePile.removeAll(toPile);

          // Turn the card up.
          // -------------------
          if (sourcePile.size() == 1 && sourcePile.cardAt(0).isFaceDown())
          {
            // A card is turned only when the row is down to exactly one face-down card, which is
            // how dealInitialCard lays out rows 0 to 6; a row left empty or with more cards is not
            // flipped.
            CardHelper.flipCard(sourcePile.cardAt(0));
          }

          // Play the sound, then exit.
          // --------------------------
          GameHub.playSlideSound();

          break;
        }
      }

      // Stop when a run is found.
      // ---------------------------
      if (isTrue)
      {
        break;
      }
    }

    // The move sound is requested even when nothing was collected.
    playMoveSound();
  }

  /**
   * Picks one King to move. It uses the waste top if that is a King; otherwise the first column
   * whose top is a King; and only if neither exists, a King standing alone face up in a row. The
   * King is placed on the first row holding a single face-down card. A King not taken from a row
   * may instead go to the first empty row, and failing that onto the last row. At most one King
   * moves per call.
   */
  private void moveKingToEmptyColumn()
  {
    if (isAnimating())
    {
      return;
    }

    // Get King.
    // -----------
    Card originCard = null;

    // Get King from the cell.
    // -------------------------
    if (layout.cellList.size() > 0 && CardHelper.hasRank(layout.cellList.getTop(), Rank.RANK_K))
    {
      originCard = layout.cellList.getTop();
    }

    // Get King from a column.
    // -------------------------
    else
    {
      for (int columnIndex = 0; columnIndex < layout.columnList.size(); columnIndex++)
      {
        if (CardHelper.hasRank(layout.columnList.get(columnIndex).getTop(), Rank.RANK_K))
        {
          originCard = layout.columnList.get(columnIndex).getTop();
          break;
        }
      }
    }

    // Get single King from a row.
    // ------------------------------
    if (originCard == null)
    {
      for (int rowIndex = 0; rowIndex < layout.rowList.size(); rowIndex++)
      {
        CardPile sourcePile = layout.rowList.get(rowIndex);

        if (sourcePile.size() == 1 && !sourcePile.cardAt(0).isFaceDown() && CardHelper.hasRank(sourcePile.getTop(), Rank.RANK_K))
        {
          originCard = sourcePile.getTop();
          break;
        }
      }
    }

    // Get owner pile.
    // ------------------
    CardPile ownerPile = findOwnerPile(originCard);
    // targetCard tracks whether the King is still unplaced; setting it to null marks a finished
    // move so the later fallbacks skip.
    Card targetCard = originCard;

    // Look for a row holding a single selected card.
    // ------------------------------------------------
    if (originCard != null && ownerPile != null)
    {
      for (int rowIndex = 0; rowIndex < layout.rowList.size(); rowIndex++)
      {
        // A row made of one face-down card counts as open for a King; the King is stacked on that
        // card without going through canStackOn.
        if (layout.rowList.get(rowIndex).size() == 1 && layout.rowList.get(rowIndex).cardAt(0).isFaceDown())
        {
          layout.rowList.get(rowIndex).addCard(originCard);
          ownerPile.removeCard(originCard);

          GameHub.playSlideSound();

          // We are done.
          // --------------
          originCard = null;
          targetCard = null;

          break;
        }
      }

      // Check for empty slot.
      // -----------------------
      if (!layout.rowList.contains(ownerPile))
      {
        if (originCard != null)
        {
          for (int rowIndex = 0; rowIndex < layout.rowList.size(); rowIndex++)
          {
            // Rows are created without addEmptySlot, so zero is the empty test here.
            if ((layout.rowList.get(rowIndex).size()) == 0)
            {
              layout.rowList.get(rowIndex).addCard(originCard);
              ownerPile.removeCard(originCard);

              GameHub.playSlideSound();

              targetCard = null;

              break;
            }
          }
        }

        // Place on the last row.
        // ------------------------
        if (targetCard != null)
        {
          // When no row is a face-down single or empty, the King is added onto whatever the last
          // row holds, with no rank check.
          layout.rowList.get(layout.rowList.size() - 1).addCard(targetCard);
          GameHub.playSlideSound();

          ownerPile.removeCard(targetCard);
        }
      }
    }

    playMoveSound();
  }

  /**
   * Keeps the waste from staying empty. When it has no cards and the stock holds more than one
   * card, the stock's last card is turned face up onto the waste. Unlike drawOrRecycleStock, it
   * never recycles and leaves recycleCount alone.
   */
  private void drawFromStock()
  {
    if (isAnimating())
    {
      return;
    }

    if (layout.gridCells.size() > 1 && layout.cellList.size() == 0)
    {
      // Remove card from the stock and place it in the cell.
      // ------------------------------------------------------
      layout.cellList.addFaceUp(layout.gridCells.removeLast());
      GameHub.playSlideSound();

      playMoveSound();
    }
  }

  /**
   * selectedCard must be still, non-empty and face up. Then every card from it to the pile's top,
   * copied by copyRunFrom, must share the suit of its neighbour and fall by exactly one rank.
   * Example: 9, 8, 7 of spades passes, while 9, 7 of spades or 9 of spades, 8 of hearts fails. A
   * lone card passes because neither check has a pair to compare.
   */
  private boolean isMovableRunFrom(Card selectedCard)
  {
    if (selectedCard.isAnimating() || selectedCard.isEmpty() || selectedCard.isFaceDown())
    {
      return false;
    }

    CardPile tempPile = copyRunFrom(selectedCard);

    // Check for same suit.
    // ----------------------
    for (int cardIndex = 0; cardIndex < tempPile.size() - 1; cardIndex++)
    {
      if (!CardHelper.hasSameSuit(tempPile.cardAt(cardIndex), tempPile.cardAt(cardIndex + 1)))
      {
        return false;
      }
    }

    // Check for descending cards.
    // -----------------------------
    if (isDescendingRun(tempPile))
    {
      return true;
    }

    return false;
  }

  /**
   * Decides whether bottomCard, the card being moved, may go onto topCard, the destination's
   * current top; both owner piles come from findOwnerPile. Rows build upward in suit, allow an Ace
   * on a King, and take a card from another row only if that row holds just that one face-up card.
   * Columns build downward in suit and take cards only from columns or the waste. Every other
   * destination returns false.
   */
  private boolean canStackOn(Card bottomCard, Card topCard)
  {
    if (bottomCard == null || topCard == null)
    {
      return false;
    }

    if (bottomCard.isEmpty())
    {
      return false;
    }

    if (topCard.isFaceDown())
    {
      return false;
    }

    CardPile topPile = findOwnerPile(topCard);
    CardPile bottomPile = findOwnerPile(bottomCard);

    if (topPile == null || bottomPile == null)
    {
      return false;
    }

    // Don't place on a single card other than a King.
    // -------------------------------------------------
    if (layout.rowList.contains(topPile) && topPile.size() == 1)
    {
      // A row down to one non-King card is closed, so nothing can be stacked on it; a lone King
      // still takes an Ace.
      if (!CardHelper.hasRank(topPile.cardAt(0), Rank.RANK_K))
      {
        return false;
      }
    }

    if (layout.rowList.contains(topPile))
    {
      // Check for a valid run...if applicable.
      // ----------------------------------------
      if (layout.rowList.contains(bottomPile))
      {
        if (bottomPile.size() != 1)
        {
          return false;
        }

        Card tempCard = bottomPile.cardAt(0);

        if (tempCard == null || tempCard.isFaceDown())
        {
          return false;
        }
      }

      // With a row top of rank value 5, only a same-suit card of value 6 fits; the King exception
      // starts the King, Ace, 2 … Queen order that isCompleteSuit looks for.
      if (bottomCard.getRankValue() != topCard.getRankValue() + 1 && !(CardHelper.hasRank(topCard, Rank.RANK_K)
          && CardHelper.hasRank(bottomCard, Rank.RANK_A)))
      {
        return false;
      }

      if (!CardHelper.hasSameSuit(bottomCard, topCard))
      {
        return false;
      }

      return true;
    }

    else if (layout.columnList.contains(topPile))
    {
      // Check for cell...if applicable.
      // ----------------------------------
      if (!layout.columnList.contains(bottomPile) && !layout.cellList.equals(bottomPile))
      {
        return false;
      }

      // An empty top card in a column accepts any card from a column or the waste, skipping the
      // rank and suit tests.
      if (topCard.isEmpty())
      {
        return true;
      }

      // Columns run the other way: with a top of rank value 7, only a same-suit card of value 6
      // fits.
      if (topCard.getRankValue() - 1 != bottomCard.getRankValue() || !CardHelper.hasSameSuit(bottomCard, topCard))
      {
        return false;
      }

      return true;
    }

    return false;
  }

  /**
   * Returns true when an automatic move of selectedCard is to be skipped. This happens when
   * another card of the same rank and suit is on a column top, on the waste top, or alone face up
   * in a row as a non-King. It also happens when more than one row would accept selectedCard. It
   * returns false only when no such card is found and at most one row accepts.
   */
  private boolean isSafeToMove(Card selectedCard)
  {
    // Try all of the columns.
    // -------------------------
    boolean isTrue = true;
    Card tempCard = null;

    for (int columnIndex = 0; columnIndex < layout.columnList.size(); columnIndex++)
    {
      if (layout.columnList.get(columnIndex).size() > 0)
      {
        tempCard = layout.columnList.get(columnIndex).getTop();

        if (tempCard != null && !tempCard.equals(selectedCard) && CardHelper.hasSameRank(tempCard, selectedCard))
        {
          if (CardHelper.hasSameSuit(tempCard, selectedCard))
          {
            isTrue = false;
            break;
          }
        }
      }
    }

    // Try the cell.
    // ---------------
    if (isTrue && layout.cellList.size() > 0)
    {
      tempCard = layout.cellList.getTop();

      if (tempCard != null && !tempCard.equals(selectedCard) && CardHelper.hasSameRank(tempCard, selectedCard))
      {
        if (CardHelper.hasSameSuit(tempCard, selectedCard))
        {
          isTrue = false;
        }
      }
    }

    // Try the rows.
    // ---------------
    if (isTrue)
    {
      for (int rowIndex = 0; rowIndex < layout.rowList.size(); rowIndex++)
      {
        CardPile sourcePile = layout.rowList.get(rowIndex);

        if (sourcePile.size() == 1 && !sourcePile.cardAt(0).isFaceDown() && !CardHelper.hasRank(sourcePile.getTop(), Rank.RANK_K))
        {
          tempCard = sourcePile.getTop();

          if (!tempCard.equals(selectedCard) && CardHelper.hasSameRank(tempCard, selectedCard))
          {
            if (CardHelper.hasSameSuit(tempCard, selectedCard))
            {
              isTrue = false;
              break;
            }
          }
        }
      }
    }

    // matchCount counts rows whose top accepts the card: 0 or 1 leaves the result false, and 2 or
    // more turns it true.
    int matchCount = 0;

    // Try the rows again.
    // ---------------------
    if (isTrue)
    {
      for (int rowIndex = 0; rowIndex < layout.rowList.size(); rowIndex++)
      {
        if (layout.rowList.get(rowIndex).size() > 0)
        {
          if (canStackOn(selectedCard, layout.rowList.get(rowIndex).getTop()))
          {
            matchCount++;
          }
        }
      }
    }

    // Evaluate.
    // -----------
    if (isTrue && matchCount > 1)
    {
      isTrue = false;
    }

    // The internal flag is the opposite of the answer, so it is inverted on return.
    return !isTrue;
  }

  /**
   * Scans rowList, not columnList, in index order and returns the first row whose top accepts card
   * under canStackOn, or null. Lower-numbered rows therefore win when several fit. Auto moves,
   * presses and isLost all use it to find row destinations.
   */
  private CardPile findColumnAccepting(Card card)
  {
    for (int columnIndex = 0; columnIndex < layout.rowList.size(); columnIndex++)
    {
      if (canStackOn(card, layout.rowList.get(columnIndex).getTop()))
      {
        return layout.rowList.get(columnIndex);
      }
    }

    return null;
  }

  /**
   * Copies card and every card after it in its owner pile, in pile order, into a new pile without
   * removing them. A card with no owner yields an empty pile.
   */
  private CardPile copyRunFrom(Card card)
  {
    CardPile newPile = new CardPile();
    CardPile ownerPile = findOwnerPile(card);

    if (ownerPile != null)
    {
      // For each card...
      // ------------------
      for (int cardIndex = ownerPile.indexOfCard(card); cardIndex < ownerPile.size(); cardIndex++)
      {
        newPile.addCard(ownerPile.cardAt(cardIndex));
      }
    }

    return newPile;
  }

  /**
   * Walks movablePile from index 0 and returns copyRunFrom of the first face-up, non-empty card
   * that starts a movable run, which is the longest run ending at the top. Example: face-down, 9,
   * 8, 7 of one suit gives all three face-up cards, while face-down, 9 of hearts, 8 of spades
   * gives just the 8. If no card qualifies, it returns an empty pile.
   */
  private CardPile findMovableRun(CardPile movablePile)
  {
    Card tempCard = null;

    for (int cardIndex = 0; cardIndex < movablePile.size(); cardIndex++)
    {
      tempCard = movablePile.cardAt(cardIndex);

      if (tempCard == null || tempCard.isFaceDown())
      {
        continue;
      }

      if (tempCard.isEmpty())
      {
        continue;
      }

      if (!isMovableRunFrom(tempCard))
      {
        continue;
      }

      return copyRunFrom(tempCard);
    }

    return new CardPile();
  }

  /**
   * Each card must be exactly one rank value below the card before it. Any null card or gap
   * returns false. Example: values 9, 8, 7 pass, while 9, 7 or 9, 9 fail.
   */
  private boolean isDescendingRun(CardPile testPile)
  {
    Card lastCard = testPile.cardAt(0);

    if (lastCard == null)
    {
      return false;
    }

    for (int cardIndex = 1; cardIndex < testPile.size(); cardIndex++)
    {
      Card tempCard = testPile.cardAt(cardIndex);

      if (tempCard == null)
      {
        return false;
      }

      if (tempCard.getRankValue() == lastCard.getRankValue() - 1)
      {
        lastCard = tempCard;
      }
      else
      {
        return false;
      }
    }

    return true;
  }

  /**
   * Accepts exactly 13 face-up cards of the first card's suit in the order King, Ace, 2 … 10,
   * Jack, Queen, the order rows build in under canStackOn. Any other size returns false before a
   * card is read, so the many shorter tails collectCompletedSuit tries cost only a size check.
   */
  private boolean isCompleteSuit(CardPile inputPile)
  {
    if (inputPile.size() != 13)
    {
      return false;
    }

    for (int cardIndex = 0; cardIndex < inputPile.size(); cardIndex++)
    {
      if (!CardHelper.hasSameSuit(inputPile.cardAt(0), inputPile.cardAt(cardIndex)))
      {
        return false;
      }

      else if (inputPile.cardAt(cardIndex).isFaceDown())
      {
        return false;
      }
    }

    if (CardHelper.hasRank(inputPile.cardAt(0), Rank.RANK_K) && CardHelper.hasRank(inputPile.cardAt(1), Rank.RANK_A) && CardHelper.hasRank(inputPile.cardAt(2),
        Rank.RANK_2) && CardHelper.hasRank(inputPile.cardAt(3), Rank.RANK_3) && CardHelper.hasRank(inputPile.cardAt(4), Rank.RANK_4) &&
    CardHelper.hasRank(inputPile.cardAt(5), Rank.RANK_5) && CardHelper.hasRank(inputPile.cardAt(6), Rank.RANK_6) && CardHelper.hasRank(inputPile.cardAt(7),
        Rank.RANK_7) && CardHelper.hasRank(inputPile.cardAt(8), Rank.RANK_8) && CardHelper.hasRank(inputPile.cardAt(9), Rank.RANK_9) &&
    CardHelper.hasRank(inputPile.cardAt(10), Rank.RANK_10) && CardHelper.hasRank(inputPile.cardAt(11), Rank.RANK_J) && CardHelper.hasRank(inputPile.cardAt(12),
        Rank.RANK_Q))
    {
      return true;
    }

    return false;
  }

  /**
   * Tapping the stock draws one card face up to the waste. When the stock is exhausted, it
   * recycles the waste instead, limited by recycleCount (2 after setupPiles). With no recycles
   * left, it returns before updating the side bar.
   */
  private void drawOrRecycleStock()
  {
    // The hold is dropped before the stock is looked at, even when no recycles are left and the
    // method returns early.
    completeTurn();
    refreshView();

    if (layout.gridCells.getTop() == null || layout.gridCells.getTop().isEmpty())
    {
      if (recycleCount == 0)
      {
        return;
      }

      // Return the wastepile cards to the stock.
      // ------------------------------------------
      for (int cardIndex = layout.cellList.size() - 1; cardIndex > -1; cardIndex--)
      {
        // The loop runs from the waste's top card down to its bottom. Example: waste c0, c1, c2
        // with c2 on top is added back as c2, then c1, then c0.
        layout.gridCells.addCard(layout.cellList.cardAt(cardIndex));
      }

      layout.cellList.clear();

      layout.gridCells.turnDownAll();

      GameHub.playSlideSound();

      recycleCount--;
    }
    else
    {
      layout.cellList.addFaceUp(layout.gridCells.removeLast());
      GameHub.playSlideSound();
    }

    updateSideBar();

    playMoveSound();
  }

  /**
   * Moves the cards of initialPile off the pile that owns its first card and onto destinationPile;
   * initialPile may be dragStack itself or a new one-card pile. refreshView empties dragStack, so
   * it has to come after addAll; called earlier, a dragStack move would have nothing left to add.
   */
  private void moveRunOnto(CardPile initialPile, CardPile destinationPile)
  {
    if (initialPile == null || destinationPile == null)
    {
      return;
    }

    CardPile removePile = findOwnerPile(initialPile.cardAt(0));

    if (removePile == null)
    {
      return;
    }

    completeTurn();

    removePile.removeAll(initialPile);
    destinationPile.addAll(initialPile);

    refreshView();

    GameHub.playSlideSound();

    playMoveSound();
  }

  /**
   * Replaces the hold with the part of the owner's movable run from startCard upward, dimming each
   * card taken. If startCard is not in findMovableRun's result, the method returns before
   * refreshView, so the old hold stays.
   */
  private void pickUpRun(Card startCard)
  {
    CardPile pickUpPile = findOwnerPile(startCard);

    if (pickUpPile == null)
    {
      return;
    }

    // Copy the run to move.
    // -----------------------
    pickUpPile = findMovableRun(pickUpPile);

    // Check for a valid run.
    // ------------------------
    if (!pickUpPile.containsCard(startCard))
    {
      return;
    }

    refreshView();

    // Starting at startCard's index in the run copy leaves out run cards below it, so releasing on
    // the middle of a run lifts only its upper part.
    for (int cardIndex = pickUpPile.indexOfCard(startCard); cardIndex < pickUpPile.size(); cardIndex++)
    {
      Card tempCard = pickUpPile.cardAt(cardIndex);

      if (!tempCard.isEmpty())
      {
        CardHelper.dimCard(tempCard);
        dragStack.addCard(tempCard);
      }
    }
  }

  /**
   * Holds the whole movable run of startCard's pile, whichever of its cards was released on. For a
   * row this is allowed only when the row is exactly one face-up non-King card, so the run is that
   * card. Cards are passed through updateAll rather than dimmed as in pickUpRun.
   */
  private void pickUpCard(Card startCard)
  {
    CardPile pickUpPile = findOwnerPile(startCard);

    if (pickUpPile == null)
    {
      return;
    }

    // Single card rule...if applicable.
    //------------------------------------
    if (layout.rowList.contains(pickUpPile) && (pickUpPile.size() != 1 || CardHelper.hasRank(pickUpPile.getTop(), Rank.RANK_K) || pickUpPile.getTop()
        .isFaceDown()))
    {
      return;
    }

    // refreshView drops the earlier hold first, so the new cards replace it instead of joining it.
    refreshView();

    // Copy the run to move.
    // -----------------------
    pickUpPile = findMovableRun(pickUpPile);

    pickUpPile.updateAll();
    dragStack.addAll(pickUpPile);
  }

  /**
   * Deals the opening table one step per call, keyed on hintIndex, which is incremented first.
   * Step 1 puts 64 cards face down in the stock and step 2 sends takeCard to the waste. Steps 3 to
   * 9 give one face-down card to rows 0 to 6, and row 7 gets none. Steps 10 to 41 add takeCard
   * four times to each column 0 to 7 in turn, and step 41 sets restored, which ends dealing in
   * layoutTable.
   */
  private void dealInitialCard()
  {
    if (isAnimating())
    {
      return;
    }

    hintIndex++;

    // Column steps come in blocks of four: hintIndex 27 lies in 26 to 29, the fifth block, so
    // column 4 receives the card.
    if (hintIndex == 1)
    {
      // Move the card.
      // ----------------
      layout.gridCells.appendAllTurnedDown(board2.takeCards(64));
    }

    else if (hintIndex == 2)
    {
      // Move the card.
      // ----------------
      layout.cellList.addAll(board2.takeCard());
    }

    else if (hintIndex == 3)
    {
      // Move the card.
      // ----------------
      layout.rowList.get(0).addFaceDown(board2.dealNext());
    }

    else if (hintIndex == 4)
    {
      // Move the card.
      // ----------------
      layout.rowList.get(1).addFaceDown(board2.dealNext());
    }

    else if (hintIndex == 5)
    {
      // Move the card.
      // ----------------
      layout.rowList.get(2).addFaceDown(board2.dealNext());
    }

    else if (hintIndex == 6)
    {
      // Move the card.
      // ----------------
      layout.rowList.get(3).addFaceDown(board2.dealNext());
    }

    else if (hintIndex == 7)
    {
      // Move the card.
      // ----------------
      layout.rowList.get(4).addFaceDown(board2.dealNext());
    }

    else if (hintIndex == 8)
    {
      // Move the card.
      // ----------------
      layout.rowList.get(5).addFaceDown(board2.dealNext());
    }

    else if (hintIndex == 9)
    {
      // Move the card.
      // ----------------
      layout.rowList.get(6).addFaceDown(board2.dealNext());
    }

    else if (hintIndex == 10)
    {
      // Move the card.
      // ----------------
      layout.columnList.get(0).addAll(board2.takeCard());
    }

    else if (hintIndex == 11)
    {
      // Move the card.
      // ----------------
      layout.columnList.get(0).addAll(board2.takeCard());
    }

    else if (hintIndex == 12)
    {
      // Move the card.
      // ----------------
      layout.columnList.get(0).addAll(board2.takeCard());
    }

    else if (hintIndex == 13)
    {
      // Move the card.
      // ----------------
      layout.columnList.get(0).addAll(board2.takeCard());
    }

    else if (hintIndex == 14)
    {
      // Move the card.
      // ----------------
      layout.columnList.get(1).addAll(board2.takeCard());
    }

    else if (hintIndex == 15)
    {
      // Move the card.
      // ----------------
      layout.columnList.get(1).addAll(board2.takeCard());
    }

    else if (hintIndex == 16)
    {
      // Move the card.
      // ----------------
      layout.columnList.get(1).addAll(board2.takeCard());
    }

    else if (hintIndex == 17)
    {
      // Move the card.
      // ----------------
      layout.columnList.get(1).addAll(board2.takeCard());
    }

    else if (hintIndex == 18)
    {
      // Move the card.
      // ----------------
      layout.columnList.get(2).addAll(board2.takeCard());
    }

    else if (hintIndex == 19)
    {
      // Move the card.
      // ----------------
      layout.columnList.get(2).addAll(board2.takeCard());
    }

    else if (hintIndex == 20)
    {
      // Move the card.
      // ----------------
      layout.columnList.get(2).addAll(board2.takeCard());
    }

    else if (hintIndex == 21)
    {
      // Move the card.
      // ----------------
      layout.columnList.get(2).addAll(board2.takeCard());
    }

    else if (hintIndex == 22)
    {
      // Move the card.
      // ----------------
      layout.columnList.get(3).addAll(board2.takeCard());
    }

    else if (hintIndex == 23)
    {
      // Move the card.
      // ----------------
      layout.columnList.get(3).addAll(board2.takeCard());
    }

    else if (hintIndex == 24)
    {
      // Move the card.
      // ----------------
      layout.columnList.get(3).addAll(board2.takeCard());
    }

    else if (hintIndex == 25)
    {
      // Move the card.
      // ----------------
      layout.columnList.get(3).addAll(board2.takeCard());
    }

    else if (hintIndex == 26)
    {
      // Move the card.
      // ----------------
      layout.columnList.get(4).addAll(board2.takeCard());
    }

    else if (hintIndex == 27)
    {
      // Move the card.
      // ----------------
      layout.columnList.get(4).addAll(board2.takeCard());
    }

    else if (hintIndex == 28)
    {
      // Move the card.
      // ----------------
      layout.columnList.get(4).addAll(board2.takeCard());
    }

    else if (hintIndex == 29)
    {
      // Move the card.
      // ----------------
      layout.columnList.get(4).addAll(board2.takeCard());
    }

    else if (hintIndex == 30)
    {
      // Move the card.
      // ----------------
      layout.columnList.get(5).addAll(board2.takeCard());
    }

    else if (hintIndex == 31)
    {
      // Move the card.
      // ----------------
      layout.columnList.get(5).addAll(board2.takeCard());
    }

    else if (hintIndex == 32)
    {
      // Move the card.
      // ----------------
      layout.columnList.get(5).addAll(board2.takeCard());
    }

    else if (hintIndex == 33)
    {
      // Move the card.
      // ----------------
      layout.columnList.get(5).addAll(board2.takeCard());
    }

    else if (hintIndex == 34)
    {
      // Move the card.
      // ----------------
      layout.columnList.get(6).addAll(board2.takeCard());
    }

    else if (hintIndex == 35)
    {
      // Move the card.
      // ----------------
      layout.columnList.get(6).addAll(board2.takeCard());
    }

    else if (hintIndex == 36)
    {
      // Move the card.
      // ----------------
      layout.columnList.get(6).addAll(board2.takeCard());
    }

    else if (hintIndex == 37)
    {
      // Move the card.
      // ----------------
      layout.columnList.get(6).addAll(board2.takeCard());
    }

    else if (hintIndex == 38)
    {
      // Move the card.
      // ----------------
      layout.columnList.get(7).addAll(board2.takeCard());
    }

    else if (hintIndex == 39)
    {
      // Move the card.
      // ----------------
      layout.columnList.get(7).addAll(board2.takeCard());
    }

    else if (hintIndex == 40)
    {
      // Move the card.
      // ----------------
      layout.columnList.get(7).addAll(board2.takeCard());
    }

    else if (hintIndex == 41)
    {
      // Move the card.
      // ----------------
      layout.columnList.get(7).addAll(board2.takeCard());

      // Mark game as restored.
      // ------------------------
      restored = true;
    }

    // The put sound plays on every call, including one whose hintIndex matches no step.
    playPutSound();
  }

  /**
   * Hint search over numbered passes, resuming at passIndex + 1 so repeated calls move on to the
   * next hint. Each passVal range encodes one kind of move and its piles. The first hit is shown
   * with alignCardTo, stackOnPile, placeBelow or fanOnPile, passEnded is set, and the loop stops.
   * If nothing hits and the stock can still be drawn or recycled, the stock's top card pulses.
   */
  @Override
  public void onMoveMade()
  {
    if (isAnimating())
    {
      return;
    }

    initPasses();

    for (int passVal = passIndex + 1; passVal < passLimit; passVal++)
    {
      // passIndex is written before the checks, so a hint that breaks out leaves that pass as the
      // resume point.
      passIndex = passVal;

      if (passVal > -1 && passVal < 64)
      {
        // Passes 0 to 63 pair a column top (passVal / 8) with a row top (passVal % 8); pass 19
        // tests column 2 onto row 3.
        int columnIndex = passVal / 8;
        int rowIndex = passVal % 8;

        if ((layout.columnList.get(columnIndex).size()) > 1)
        {
          if (layout.rowList.get(rowIndex).size() > 0)
          {
            Card sourceCard = layout.columnList.get(columnIndex).getTop();
            Card canStackOn = layout.rowList.get(rowIndex).getTop();

            if (canStackOn(sourceCard, canStackOn))
            {
              alignCardTo(sourceCard, canStackOn);

              passEnded = true;
              break;
            }
          }
        }
      }

      else if (passVal > 63 && passVal < 72)
      {
        // Check for a valid move.
        // -------------------------
        if (layout.cellList.size() > 0)
        {
          // Passes 64 to 71 test the waste top against rows 0 to 7.
          Card sourceCard = layout.cellList.getTop();

          // Check to see if card can be added...if applicable.
          // ----------------------------------------------------
          int rowIndex = passVal - 64;

          if ((layout.rowList.get(rowIndex).size()) > 0)
          {
            Card canStackOn = layout.rowList.get(rowIndex).getTop();

            if (canStackOn(sourceCard, canStackOn))
            {
              alignCardTo(sourceCard, canStackOn);

              passEnded = true;
              break;
            }
          }
        }
      }

      else if (passVal > 71 && passVal < 128)
      {
        // Passes 72 to 127 move a lone face-up non-King row card onto another row; here
        // columnIndex selects the source row and rowIndex the target. Example: pass 100 gives
        // sourceIndex 28, source row 3 and target row 4. sourceIndex stops at 55, so source rows
        // run 0 to 6.
        int sourceIndex = passVal - 72;
        int columnIndex = sourceIndex / 8;
        int rowIndex = sourceIndex % 8;

        // Check for a valid move.
        // -------------------------
        CardPile sourcePile = layout.rowList.get(columnIndex);

        if (columnIndex != rowIndex && ((sourcePile.size()) == 1) && !sourcePile.cardAt(0).isFaceDown() && !CardHelper.hasRank(sourcePile
            .getTop(), Rank.RANK_K))
        {
          // Check to see if card can be added...if applicable.
          // ----------------------------------------------------
          if ((layout.rowList.get(rowIndex).size()) > 0)
          {
            Card sourceCard = sourcePile.getTop();
            Card canStackOn = layout.rowList.get(rowIndex).getTop();

            if (canStackOn(sourceCard, canStackOn))
            {
              alignCardTo(sourceCard, canStackOn);

              passEnded = true;
              break;
            }
          }
        }
      }

      // Run from one column to another.
      // ---------------------------------
      else if (passVal > 127 && passVal < 192)
      {
        // Passes 128 to 191 try the movable run of column displayIndex onto column movableIndex;
        // pass 150 gives pileIndex 22, source column 2 and target column 6. Both columns must hold
        // more than one card.
        int pileIndex = passVal - 128;

        int displayIndex = pileIndex / 8;
        int movableIndex = pileIndex % 8;

        if (displayIndex != movableIndex && ((layout.columnList.get(displayIndex).size()) > 1) && ((layout.columnList.get(movableIndex).size()) > 1))
        {
          // Check for a valid move.
          // -------------------------
          CardPile sourcePile = findMovableRun(layout.columnList.get(displayIndex));

          if (sourcePile.size() > 0)
          {
            Card sourceCard = sourcePile.cardAt(0);
            Card canStackOn = layout.columnList.get(movableIndex).getTop();

            if (canStackOn(sourceCard, canStackOn))
            {
              stackOnPile(sourcePile, canStackOn);

              passEnded = true;
              break;
            }
          }
        }
      }

      // Cell card onto a column.
      // --------------------------
      else if (passVal > 191 && passVal < 200)
      {
        // Passes 192 to 199 test the waste top on column passVal - 192.
        int columnIndex = passVal - 192;

        if (layout.cellList.size() > 0 && ((layout.columnList.get(columnIndex).size()) > 1))
        {
          // Check for a valid move.
          // -------------------------
          Card canStackOn = layout.columnList.get(columnIndex).getTop();
          Card dimmedCard = layout.cellList.getTop();

          if (canStackOn(dimmedCard, canStackOn))
          {
            placeBelow(dimmedCard, canStackOn);

            passEnded = true;
            break;
          }
        }
      }

      else if (passVal > 199 && passVal < 208)
      {
        // Passes 200 to 207 look for a run in column passVal - 200 whose length differs from the
        // column size minus one, then fan it onto the card findSingleTopCard returns; no
        // canStackOn check is made.
        int columnIndex = passVal - 200;

        // Check for a valid fan.
        // ------------------------
        if ((layout.columnList.get(columnIndex).size()) > 1)
        {
          CardPile fanPile = findMovableRun(layout.columnList.get(columnIndex));

          if (fanPile.size() != (layout.columnList.get(columnIndex).size() - 1))
          {
            // Pick a destination.
            // ---------------------
            Card canStackOn = SolitaireHelper.findSingleTopCard(layout.columnList);

            if (canStackOn != null)
            {
              fanOnPile(fanPile, canStackOn);

              passEnded = true;
              break;
            }
          }
        }
      }

      // Cell card onto a single column card.
      // --------------------------------------
      else if (passVal > 207 && passVal < 209)
      {
        // Pass 208 alone aims the waste top at findSingleTopCard's card, again without canStackOn.
        if (layout.cellList.size() > 0)
        {
          Card dimmedCard = layout.cellList.getTop();
          Card canStackOn = SolitaireHelper.findSingleTopCard(layout.columnList);

          if (canStackOn != null)
          {
            alignCardTo(dimmedCard, canStackOn);

            passEnded = true;
            break;
          }
        }
      }

      // adjustPassIndex may change passVal before the loop's own increment, so the next pass tried
      // is its result plus one.
      passVal = adjustPassIndex(passVal);
    }

    // The stock conditions match the ones isLost treats as a playable stock.
    if (!passEnded && (layout.gridCells.size() > 1 || (layout.cellList.size() > 0 && recycleCount > 0)))
    {
      CardHelper.pulseCard(layout.gridCells.getTop());
    }
  }

  /**
   * Deals 52 cards twice through dealCards and allows two recycles of the waste; 2 × 52 is the 104
   * that isWon waits for.
   */
  @Override
  protected void setupPiles()
  {
    dealCards(52);
    dealCards(52);

    recycleCount = 2;
  }

  @Override
  public int getPassCount()
  {
    // The count covers every range onMoveMade decodes: 64 + 8 + 56 + 64 + 8 + 8 + 1 = 209.
    return 209;
  }

  /**
   * Reports a loss only when every check finds no move. A stock with more than one card, or a
   * waste with cards and recycles left, ends the check at once. Then each column top is tried
   * against rows, each column's movable run against other columns, the waste top against rows and
   * columns, and each lone face-up non-King row card against rows. Any hit returns false.
   */
  @Override
  public boolean isLost()
  {
    // Check the stock.
    // ------------------
    if (layout.gridCells.size() > 1)
    {
      return false;
    }

    if (layout.cellList.size() > 0 && recycleCount > 0)
    {
      return false;
    }

    for (int columnIndex = 0; columnIndex < layout.columnList.size(); columnIndex++)
    {
      if (layout.columnList.get(columnIndex).size() > 1)
      {
        // Check for a valid move.
        // -----------------------
        if (findColumnAccepting(layout.columnList.get(columnIndex).getTop()) != null)
        {
          return false;
        }

        CardPile movePile = findMovableRun(layout.columnList.get(columnIndex));

        if (movePile.size() > 0)
        {
          // Check for valid move.
          // ------------------------
          for (int rowIndex = 0; rowIndex < layout.columnList.size(); rowIndex++)
          {
            if (rowIndex != columnIndex)
            {
              if (layout.columnList.get(rowIndex).size() > 1)
              {
                if (canStackOn(movePile.cardAt(0), layout.columnList.get(rowIndex).getTop()))
                {
                  return false;
                }
              }
              else if (movePile.size() != (layout.columnList.get(columnIndex).size() - 1))
              {
                // A target column of one card or fewer counts as a move when the run is not the
                // whole column minus one; with column size 5 and a run of 2, 2 differs from 4, so
                // the game is not lost.
                return false;
              }
            }
          }
        }
      }
    }

    if (layout.cellList.size() > 0)
    {
      // Check for a valid move.
      // ------------------------
      Card dimmedCard = layout.cellList.getTop();

      if (findColumnAccepting(dimmedCard) != null)
      {
        return false;
      }

      // Check the columns.
      // --------------------
      for (int rowIndex = 0; rowIndex < layout.columnList.size(); rowIndex++)
      {
        // A column of exactly one card ends the check for the waste card with a not-lost result.
        if (layout.columnList.get(rowIndex).size() == 1)
        {
          return false;
        }

        if (canStackOn(dimmedCard, layout.columnList.get(rowIndex).getTop()))
        {
          return false;
        }
      }
    }

    for (int columnIndex = 0; columnIndex < layout.rowList.size(); columnIndex++)
    {
      CardPile sourcePile = layout.rowList.get(columnIndex);

      if (sourcePile.size() == 1 && !sourcePile.cardAt(0).isFaceDown() && !CardHelper.hasRank(sourcePile.getTop(), Rank.RANK_K))
      {
        // Check for a valid move.
        // ------------------------
        if (findColumnAccepting(sourcePile.getTop()) != null)
        {
          return false;
        }
      }
    }

    return true;
  }

  @Override
  public boolean canRestart()
  {
    // Foundation cards arrive 13 at a time, so this turns true at seven collected suits: 78 is not
    // above 80, while 91 is.
    if (layout.tileList.size() > 80)
    {
      return true;
    }

    return false;
  }

  @Override
  public boolean isWon()
  {
    // It stays false while animating, even with 104 cards collected.
    if (!isAnimating() && layout.tileList.size() == 104)
    {
      return true;
    }

    return false;
  }

  /**
   * Until restored is set, each call deals one step and returns. After that, each call runs the
   * helpers in a fixed order, each making at most one move: collect a finished suit, refill an
   * empty waste, move a King, move a card onto a row, then checkGameEnd. Because the collect runs
   * first, a finished suit leaves its row before the King and card moves look at the rows.
   */
  @Override
  public void layoutTable()
  {
    if (!restored)
    {
      dealInitialCard();
      return;
    }

    // Update the side bar.
    // ---------------------
    updateSideBar();

    pauseAudio();

    checkAutoRestart();

    // Check for a collect.
    // ----------------------
    collectCompletedSuit();

    // Draw from the stock.
    // ----------------------
    drawFromStock();

    // Check the K.
    // --------------
    moveKingToEmptyColumn();

    // Move run to column.
    // ---------------------
    moveRunToColumn();

    // Check for end of game.
    // ------------------------
    checkGameEnd();
  }

  /**
   * Handles a release according to releasedCard's pile, in this order. The foundation is ignored,
   * and the stock draws or recycles. The waste replaces the hold with its top card, dimmed. With
   * nothing held, pickUpCard runs, and a release on the first held card's own pile re-lifts from
   * releasedCard. A pile whose top accepts the first held card receives the hold. Otherwise the
   * released pile is picked up.
   */
  @Override
  public void onCardReleased(Card releasedCard)
  {
    // If animating...exit.
    // ----------------------
    if (isAnimating())
    {
      return;
    }

    // Check for ownership.
    // ----------------------
    CardPile ownerPile = findOwnerPile(releasedCard);

    if (ownerPile == null)
    {
      return;
    }

    // Ignore the foundation.
    // ------------------------
    if (layout.tileList.equals(ownerPile))
    {
      return;
    }

    // Stockpile.
    // -------------
    if (layout.gridCells.equals(ownerPile))
    {
      drawOrRecycleStock();
    }

    // Wastepile.
    // ------------
    else if (layout.cellList.equals(ownerPile))
    {
      // Refresh the view.
      // -------------------
      refreshView();

      dragStack.addCard(layout.cellList.getTop());
      CardHelper.dimCard(layout.cellList.getTop());
    }

    // Nothing held yet.
    // -------------------
    else if (dragStack.size() == 0)
    {
      pickUpCard(releasedCard);
    }

    // Lift the run.
    // ---------------
    else if (ownerPile.equals(findOwnerPile(dragStack.cardAt(0))))
    {
      pickUpRun(releasedCard);
    }

    // Does it fit?
    // --------------
    else if (canStackOn(dragStack.cardAt(0), ownerPile.getTop()))
    {
      // Is it located in the column?
      // ------------------------------
      if (!layout.rowList.contains(ownerPile) || dragStack.size() == 1)
      {
        // Rows take only a one-card hold; a longer hold released on an accepting row does nothing
        // and stays held.
        moveRunOnto(dragStack, ownerPile);
      }
    }

    // Pick up the card again.
    // -------------------------
    else
    {
      pickUpCard(releasedCard);
    }
  }

  /**
   * When double clicks are enabled, a press sends one card to the first accepting row: a lone
   * face-up non-King row card, a column top or the waste top. Presses on empty cards, the
   * foundation, the stock or lower cards of a column or the waste return early. With no accepting
   * row, the pile's top card becomes the hold instead, and the move sound plays in both cases.
   */
  @Override
  public void onCardPressed(Card clickedCard)
  {
    if (isAnimating())
    {
      return;
    }

    if (SolitaireHelper.isDoubleClickOff())
    {
      return;
    }

    // Skip empty cards.
    // -------------------
    if (clickedCard.isEmpty())
    {
      return;
    }

    // Find owner pile.
    // ------------------
    CardPile ownerPile = findOwnerPile(clickedCard);

    if (ownerPile == null)
    {
      return;
    }

    // Skip the foundation and stock.
    // --------------------------------
    if (layout.tileList.equals(ownerPile) || layout.gridCells.equals(ownerPile))
    {
      return;
    }

    // Single card rule... if applicable.
    // ------------------------------------
    if (layout.rowList.contains(ownerPile) && (ownerPile.size() != 1 || CardHelper.hasRank(ownerPile.getTop(), Rank.RANK_K) || ownerPile.getTop()
        .isFaceDown()))
    {
      return;
    }

    // Move run.
    // -----------
    else if (layout.columnList.contains(ownerPile))
    {
      if (!clickedCard.equals(ownerPile.getTop()))
      {
        return;
      }
    }

    // Move card.
    // ------------
    else if (layout.cellList.equals(ownerPile))
    {
      if (!clickedCard.equals(layout.cellList.getTop()))
      {
        return;
      }
    }

    // Locate a destination pile.
    // ----------------------------
    CardPile destinationPile = findColumnAccepting(clickedCard);

    // Move the card.
    // ----------------
    if (destinationPile != null)
    {
      // A fresh one-card pile is moved, not the current hold, though moveRunOnto's refreshView
      // still empties dragStack.
      moveRunOnto(new CardPile(clickedCard), destinationPile);
    }

    // Drag the card.
    // ----------------
    else
    {
      // Refresh the view.
      // -------------------
      refreshView();

      dragStack.addCard(ownerPile.getTop());
      dragStack.updateAll();
    }

    playMoveSound();
  }

  @Override
  public void refreshView()
  {
    // The held cards get refreshAll before the clear; without the clear, the next pick-up would
    // add to the old hold.
    if (dragStack.size() > 0)
    {
      dragStack.refreshAll();
      dragStack.clear();
    }
  }

  @Override
  protected void createPiles()
  {
    // Rebuilds layout as a new LevelData with eight columns passed to addEmptySlot and eight rows
    // that are not, then passes the stock to addEmptySlot. Column and stock tests elsewhere use
    // size() > 1, while row tests use zero.
    layout = new LevelData();

    for (int cardIndex = 0; cardIndex < 8; cardIndex++)
    {
      layout.columnList.add(new CardPile());
      addEmptySlot(layout.columnList.get(cardIndex));
    }

    for (int cardIndex = 0; cardIndex < 8; cardIndex++)
    {
      layout.rowList.add(new CardPile());
    }

    addEmptySlot(layout.gridCells);
  }
}
