/*
 * Runs a patience game where cards from the waste are placed onto 21 empty placeholder slots
 * stacked above a dealt bottom row of seven cards. A slot accepts a card only when both slots
 * beneath it are filled, and then only if one of them is a King or the card ranks one above either
 * of them. Input arrives through onCardReleased: a stock tap draws a card, a waste tap holds the
 * waste's top card, and a placeholder tap places the held card. layoutTable deals one card per
 * call until the deal finishes, then refills the waste and checks for the end of the game.
 */
package solitaire25;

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

public abstract class AbstractSolitaireScreen extends SolitaireBase implements GameListener2
{
    /**
     * Waste card picked by a tap and waiting for a target slot; it is shown dimmed while held, and
     * refreshView undims it and clears it.
     */
    private Card heldCard = null;

    public AbstractSolitaireScreen(ActionCounter level, CardSpacing newSpacing, GameCallback callback)
    {
        super(level, newSpacing, callback);
    }

    /**
     * Turns the last stock card face up onto the waste, but only when the waste is empty; called
     * on every layoutTable pass once the deal is done.
     */
    private void refillStock()
    {
        if (isAnimating())
        {
            return;
        }
        // Nothing to do while the waste still has a card, or when the stock has none left to give.
        if ((layout.cellList.size() > 0) || (layout.gridCells.size() == 0))
        {
            return;
        }

        completeTurn();
        layout.cellList.addFaceUp(layout.gridCells.removeLast());
        refreshView();
        GameHub.playSlideSound();
        playMoveSound();
    }

    /**
     * Decides whether card from may go into placeholder slot to. from must come from the waste,
     * and both slots beneath to must hold real cards. Example: for slot 4 the slots beneath are 7
     * and 8; holding 5 and 9 there, a 6 or a 10 may be placed, and any card may be placed if
     * either is a King.
     */
    private boolean canStackOn(Card from, Card to)
    {
        if (from == null) return false;
        if (to == null) return false;
        if (!to.isEmpty()) return false;

        CardPile sourcePile = findOwnerPile(from);
        if (sourcePile == null) return false;

        boolean isEmpty = containsSpecialCard(to);
        if (!isEmpty) return false;

        // Only the waste is a legal source, so cards already in the pyramid never move.
        if (layout.cellList.equals(sourcePile) == false) return false;

        int emptyIndex = indexOfSpecial(to);

        int firstTarget = firstTargetSlot(emptyIndex);
        int secondTarget = secondTargetSlot(emptyIndex);

        // Slots 21 to 27 get -1 because nothing lies beneath the bottom row.
        if (firstTarget == -1) return false;
        if (secondTarget == -1) return false;
        if (layout.stateArray[firstTarget] == null) return false;
        if (layout.stateArray[secondTarget] == null) return false;
        if (layout.stateArray[firstTarget].isEmpty()) return false;
        if (layout.stateArray[secondTarget].isEmpty()) return false;

        Card at1 = layout.stateArray[firstTarget];
        Card at2 = layout.stateArray[secondTarget];

        if (at1 == null) return false;
        if (at2 == null) return false;

        // King rule
        boolean rank1 = CardHelper.hasRank(at1, Rank.RANK_K);
        boolean rank2 = CardHelper.hasRank(at2, Rank.RANK_K);

        // A King beneath the slot accepts any rank, since nothing ranks one above it.
        if (rank1 || rank2) return true;

        if (from.getRankValue() == at1.getRankValue() + 1) return true;
        if (from.getRankValue() == at2.getRankValue() + 1) return true;

        return false;
    }

    // First of the two slots in the next row that lie beneath the given slot
    private int firstTargetSlot(int emptyIndex)
    {
        // Rows hold 1, 2, 3, 4, 5 and 6 slots from slot 0 down, so the row a slot is in gives the
        // step to the row below. Example: slot 4 is in the row 3..5, and 4 + 3 = 7 is its left
        // neighbour below.
        switch (emptyIndex)
        {
            case 0: return emptyIndex + 1;
            case 1: case 2: return emptyIndex + 2;
            case 3: case 4: case 5: return emptyIndex + 3;
            case 6: case 7: case 8: case 9: return emptyIndex + 4;
            case 10: case 11: case 12: case 13: case 14: return emptyIndex + 5;
            case 15: case 16: case 17: case 18: case 19: case 20: return emptyIndex + 6;
            default: return -1;
        }
    }

    // Second of the two slots in the next row that lie beneath the given slot
    private int secondTargetSlot(int emptyIndex)
    {
        // Always one past firstTargetSlot; for slot 4 this gives 8, and for slot 20 it gives 27.
        switch (emptyIndex)
        {
            case 0: return emptyIndex + 2;
            case 1: case 2: return emptyIndex + 3;
            case 3: case 4: case 5: return emptyIndex + 4;
            case 6: case 7: case 8: case 9: return emptyIndex + 5;
            case 10: case 11: case 12: case 13: case 14: return emptyIndex + 6;
            case 15: case 16: case 17: case 18: case 19: case 20: return emptyIndex + 7;
            default: return -1;
        }
    }

    /**
     * Moves from out of its pile into the placeholder's array slot. The placeholder itself goes to
     * tileList, which GameScreen lays out away from the board.
     */
    private void placeHeldCard(Card from, Card to)
    {
        if (from == null) return;
        if (to == null) return;

        CardPile sourcePile = findOwnerPile(from);
        if (sourcePile == null) return;

        completeTurn();

        int index = indexOfSpecial(to);
        refreshView();
        sourcePile.removeCard(from);
        layout.stateArray[index] = from;
        layout.tileList.addCard(to);
        GameHub.playSlideSound();
        playMoveSound();
    }

    /**
     * Despite the name, draws one card from the stock face up onto the waste, then updates the
     * stock counter.
     */
    private void recycleWaste()
    {
        completeTurn();
        refreshView();
        if (layout.gridCells.size() > 0)
        {
            layout.cellList.addFaceUp(layout.gridCells.removeLast());
            updateSideBar();
            playMoveSound();
        }
    }

    /**
     * Clears any earlier hold first, so only one card is dimmed at a time. Placeholders and cards
     * without a pile are ignored.
     */
    private void grabCard(Card card)
    {
        refreshView();

        if (card.isEmpty()) return;

        CardPile pile = findOwnerPile(card);
        if (pile == null) return;

        boolean isEmpty = containsSpecialCard(card);
        if (isEmpty) return;
        // Holds the pile's top card rather than the tapped one, so a tap anywhere on the waste
        // picks up its playable card.
        heldCard = pile.getTop();
        CardHelper.dimCard(heldCard);
    }

    // Deals one step per call; the ninth step fills the stock and ends the deal
    private void dealInitialCard()
    {
        if (isAnimating())
        {
            return;
        }
        // hintIndex serves as the deal step counter. Steps 1 to 7 fill the bottom row 21..27, step
        // 8 puts one card on the waste, and step 9 puts 44 cards face down in the stock: 7 + 1 +
        // 44 = 52, the count dealt by setupPiles.
        hintIndex++;
        if (hintIndex == 1)
        {
            layout.stateArray[21] = board2.dealNext();
        }
        else if (hintIndex == 2)
        {
            layout.stateArray[22] = board2.dealNext();
        }
        else if (hintIndex == 3)
        {
            layout.stateArray[23] = board2.dealNext();
        }
        else if (hintIndex == 4)
        {
            layout.stateArray[24] = board2.dealNext();
        }
        else if (hintIndex == 5)
        {
            layout.stateArray[25] = board2.dealNext();
        }
        else if (hintIndex == 6)
        {
            layout.stateArray[26] = board2.dealNext();
        }
        else if (hintIndex == 7)
        {
            layout.stateArray[27] = board2.dealNext();
        }
        else if (hintIndex == 8)
        {
            layout.cellList.addCard(board2.dealNext());
        }
        else if (hintIndex == 9)
        {
            layout.gridCells.appendAllTurnedDown(board2.takeCards(44));
            restored = true;
        }

        playPutSound();
    }

    /**
     * Hint search that resumes after the last slot it reported. It walks placeholder slots until
     * the waste top fits one, and aligns the card with that slot as the hint.
     */
    @Override
    public void onMoveMade()
    {
        if (isAnimating())
        {
            return;
        }

        initPasses();

        int passIndex = this.passIndex + 1;

        while (passIndex < passLimit)
        {
            this.passIndex = passIndex;

            // Only indices 0 to 20 can hold placeholders, so later indices are stepped over
            // without a check.
            if (passIndex > -1)
            {
                if (passIndex < 21)
                {
                    if (layout.cellList.size() > 0)
                    {
                        if (layout.stateArray[passIndex] != null)
                        {
                            if (layout.stateArray[passIndex].isEmpty())
                            {
                                Card card = layout.cellList.getTop();
                                Card empty = layout.stateArray[passIndex];

                                if (canStackOn(card, empty))
                                {
                                    alignCardTo(card, empty);
                                    passEnded = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            passIndex = adjustPassIndex(passIndex) + 1;
        }

        // No slot accepts the waste card, so the stock is pulsed to suggest drawing instead.
        if (passEnded == false)
        {
            if (layout.gridCells.size() > 0)
            {
                CardHelper.pulseCard(layout.gridCells.getTop());
            }
        }
    }

    @Override
    protected void setupPiles()
    {
        dealCards(52);
    }

    @Override
    public int getPassCount()
    {
        return 21;
    }

    /**
     * The game is lost only once the stock is empty and the waste either is empty or has a top
     * card that fits none of the 28 slots.
     */
    @Override
    public boolean isLost()
    {
        if (layout.gridCells.size() > 0) return false;
        if (layout.cellList.size() > 0)
        {
            Card card = layout.cellList.getTop();

            for (int i = 0; i < layout.stateArray.length; i++)
            {
                Card empty = layout.stateArray[i];
                if (canStackOn(card, empty)) return false;
            }

            return true;
        }

        return true;
    }

    /**
     * Offered only while the count in rowList is over 40.
     */
    @Override
    public boolean canRestart()
    {
        return SolitaireHelper.countCards(layout.rowList) > 40;
    }

    /**
     * Won when all 28 slots hold a real card, meaning every placeholder has been filled.
     */
    @Override
    public boolean isWon()
    {
        if (isAnimating())
        {
            return false;
        }

        for (int i = 0; i < layout.stateArray.length; i++)
        {
            if (layout.stateArray[i] == null) return false;
            if (layout.stateArray[i].isEmpty())
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Deals one step per call until dealInitialCard sets restored; after that, each call refreshes
     * the sidebar, refills the waste and checks for a restart or the end of the game.
     */
    @Override
    public void layoutTable()
    {
        if (!restored)
        {
            dealInitialCard();
        }
        else
        {
            updateSideBar();
            pauseAudio();
            checkAutoRestart();
            refillStock();
            checkGameEnd();
        }
    }

    /**
     * Sends the tap by where the card lies: stock draws, waste holds, and anything else is treated
     * as a placement target for the held card.
     */
    @Override
    public void onCardReleased(Card card)
    {
        if (isAnimating())
        {
            return;
        }

        CardPile pile = findOwnerPile(card);
        if (pile == null)
        {
            // Placeholders have no owner pile but must still get through to the placement branch.
            if (!containsSpecialCard(card)) return;
        }

        boolean isStock = layout.gridCells.containsCard(card);
        boolean isTab = layout.cellList.containsCard(card);

        if (isStock)
        {
            recycleWaste();
        }
        else if (isTab)
        {
            grabCard(card);
        }
        else
        {
            if (heldCard != null)
            {
                if (canStackOn(heldCard, card))
                {
                    placeHeldCard(heldCard, card);
                }
            }
        }
    }

    @Override
    public void onCardPressed(Card card)
    {
    }

    /**
     * Called at the start of each move, so any held card is dropped and undimmed whenever another
     * action begins.
     */
    @Override
    public void refreshView()
    {
        if (isAnimating())
        {
            return;
        }

        if (heldCard != null)
        {
            CardHelper.undimCard(heldCard);
            heldCard = null;
        }
    }

    /**
     * Builds 28 slots: 0 to 20 get empty placeholders, and 21 to 27 stay null until the deal fills
     * them.
     */
    @Override
    protected void createPiles()
    {
        layout = new LevelData();
        layout.stateArray = new Card[28];
        for (int i = 0; i < 21; i++)
        {
            layout.stateArray[i] = addEmptyCard();
        }
    }
}
