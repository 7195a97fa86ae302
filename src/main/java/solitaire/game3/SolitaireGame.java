/*
 * Implements the rules of a ten-column, two-deck game on top of SolitaireBase. Cards are dealt in
 * a step-by-step intro, tapped to build a selection, and moved onto columns whose top is one rank
 * higher. Completed King-to-Ace runs are lifted into the foundation, layout.tileList. layoutTable
 * runs after each update and either advances the intro or does the automatic flips, collection and
 * end checks, while onCardReleased turns taps into deals, selections or moves. The selection pile
 * is the state shared by tap handling and refreshView, and onMoveMade searches numbered candidate
 * moves, up to getPassCount, to offer a hint.
 */
package solitaire.game3;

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
import app.core2.SolitaireHelper;

import ui.GameCallback;
import ui.GameListener2;

/**
 * SolitaireGame (ten columns, 104 cards)
 * - Same-suit descending runs can be moved between columns
 * - Complete King-to-Ace same-suit runs are collected to the foundation
 */
public abstract class SolitaireGame extends SolitaireBase implements GameListener2
{
    /**
     * Cards chosen by the player's taps, bottom card first. selectCards and selectMovable fill it,
     * onCardReleased and moveSelectionTo read it, and only refreshView empties it; every selecting
     * path calls refreshView before adding cards.
     */
    private final CardPile selection = new CardPile();

    /**
     * Instantiates a new solitaire game.
     *
     * @param level      the level
     * @param boardSize  the board size
     * @param ownerLevel the owner level
     */
    public SolitaireGame(ActionCounter level, CardSpacing boardSize, GameCallback ownerLevel)
    {
        super(level, boardSize, ownerLevel);
    }

    /**
     * A card can start a move only if the cards from it to the top of its column
     * form a same-suit descending run.
     *
     * @param card the card
     * @return true, if successful
     */
    private boolean isMovableRun(Card card)
    {
        // Animating, empty or face-down cards can never start a move, so isLost skips them.
        if (card.isAnimating() || card.isEmpty() || card.isFaceDown()) return false;

        // The slice runs from the card to the column top, and every card in it must share the
        // card's suit and drop exactly one rank per step: 9, 8, 7 passes, while 9, 8, 6 fails at
        // the 6. A card with no owner column gives a null slice and counts as movable.
        CardPile pile = sliceFrom(findOwnerPile(card), card);
        if (pile != null)
        {
            for (int i = 1; i < pile.size(); i++)
                if (!CardHelper.hasSameSuit(pile.cardAt(i), card)) return false;
            return isDescendingRun(pile);
        }

        return true;
    }

    /**
     * Stacking: source rank must be exactly 1 less than target rank,
     * any non-empty source may go on an empty target.
     *
     * @param source the source
     * @param target the target
     * @return true, if successful
     */
    private boolean canStackOn(Card source, Card target)
    {
        // Only ranks are compared, never suits, so a 7 of any suit may go on any 8. An empty
        // target card accepts any non-empty source.
        if (source == null || target == null) return false;
        if (source.isEmpty()) return false;

        if (target.isEmpty()) return true;

        // For a source 7 on a target 8 this gives 7 == 8 - 1, which is true; a 7 on a 9 is
        // rejected.
        return source.getRankValue() == target.getRankValue() - 1;
    }

    /**
     * Slice from.
     *
     * @param pile the pile
     * @param card the card
     * @return the card pile
     */
    private CardPile sliceFrom(CardPile pile, Card card)
    {
        CardPile slice = new CardPile();
        if (pile == null) return null;

        // Copies the cards from the card's position up to the top in order and leaves the pile
        // unchanged. Every caller passes a card taken from that pile.
        for (int i = pile.indexOfCard(card); i < pile.size(); i++)
            slice.addCard(pile.cardAt(i));

        return slice;
    }

    /**
     * Gets the movable tail from the pile.
     * (Bottom-up scan so we only move the same-suit, consecutive-rank run.)
     *
     * @param pile the pile
     * @return the movable tail
     */
    private CardPile getMovableTail(CardPile pile)
    {
        CardPile cards = new CardPile();

        // A column with a single entry gives an empty tail, which callers read as nothing to move.
        if (pile.size() == 1) return cards;

        // Walks down from the top card. The top is always taken, and each lower card is prepended
        // while it is face-up, shares the suit of the card above it and is exactly one rank
        // higher. The scan stops at the first card that breaks this, so face-up ranks 10, 9, 7, 6
        // from bottom to top give the tail [7, 6].
        for (int i = pile.size() - 1; i > -1; i--)
        {
            if (i == pile.size() - 1)
            {
                cards.addCard(pile.getTop());
            } else
            {
                Card higherCard = pile.cardAt(i + 1);
                Card current = pile.cardAt(i);

                if (current != null
                        && !current.isFaceDown()
                        && CardHelper.hasSameSuit(current, higherCard)
                        && current.getRankValue() == higherCard.getRankValue() + 1)
                {
                    cards.insertAt(0, current);
                } else return cards;
            }
        }

        return cards;
    }

    /**
     * Is descending run.
     *
     * @param pile the pile
     * @return true, if successful
     */
    private boolean isDescendingRun(CardPile pile)
    {
        // Compares each card with the one below it, requiring the same suit and exactly one rank
        // lower. A pile of one card passes.
        Card previous = pile.cardAt(0);
        for (int i = 1; i < pile.size(); i++)
        {
            Card card = pile.cardAt(i);
            if (!CardHelper.hasSameSuit(card, previous)) return false;
            if (card.getRankValue() != previous.getRankValue() - 1) return false;
            previous = card;
        }
        return true;
    }

    /**
     * Moves the part of a column's movable tail that starts at the given card
     * onto the top card of the target column.
     */
    private boolean moveRun(final int p, final int s, final int t)
    {
        // p is the source column, s is the card's position in that column and t is the target
        // column, as decoded by onMoveMade.
        Card card = layout.columnList.get(p).cardAt(s);
        if (!card.isFaceDown() && !card.isEmpty())
        {
            CardPile movableTail = getMovableTail(layout.columnList.get(p));
            if (movableTail.size() != 0)
            {
                // The card must lie inside the movable tail without being its bottom card, so only
                // an upper part of a run is split off; whole-tail moves belong to the earlier hint
                // passes. With a tail of 9, 8, 7, choosing the 8 moves 8 and 7, while choosing the
                // 9 is refused.
                if (movableTail.containsCard(card) && !movableTail.cardAt(0).equals(card))
                {
                    // On top of the rank check in canStackOn, the target's top card must also
                    // share the moving card's suit.
                    if (CardHelper.hasSameSuit(layout.columnList.get(t).getTop(), card))
                    {
                        if (canStackOn(card, layout.columnList.get(t).getTop()))
                        {
                            // The cards moved are the part of the tail from the chosen card
                            // upward, handed to stackOnPile together with the target's top card.
                            CardPile sliceFrom = sliceFrom(movableTail, card);
                            if (sliceFrom != null) stackOnPile(sliceFrom, layout.columnList.get(t).getTop());
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Checks if is king to ace run.
     *
     * @param cards the cards
     * @return true, if is king to ace run
     */
    private boolean isKingToAceRun(CardPile cards)
    {
        // Requires exactly 13 non-null, face-up cards of one suit, then checks the ranks position
        // by position, from the King at index 0 down to the Ace at index 12.
        if (cards.size() != 13) return false;

        for (int i = 0; i < cards.size(); i++)
        {
            Card card = cards.cardAt(i);
            if (card == null) return false;

            if (!CardHelper.hasSameSuit(cards.cardAt(0), card)) return false;
            if (card.isFaceDown()) return false;
        }

        return (CardHelper.hasRank(cards.cardAt(0), Rank.RANK_K)
                && CardHelper.hasRank(cards.cardAt(1), Rank.RANK_Q)
                && CardHelper.hasRank(cards.cardAt(2), Rank.RANK_J)
                && CardHelper.hasRank(cards.cardAt(3), Rank.RANK_10)
                && CardHelper.hasRank(cards.cardAt(4), Rank.RANK_9)
                && CardHelper.hasRank(cards.cardAt(5), Rank.RANK_8)
                && CardHelper.hasRank(cards.cardAt(6), Rank.RANK_7)
                && CardHelper.hasRank(cards.cardAt(7), Rank.RANK_6)
                && CardHelper.hasRank(cards.cardAt(8), Rank.RANK_5)
                && CardHelper.hasRank(cards.cardAt(9), Rank.RANK_4)
                && CardHelper.hasRank(cards.cardAt(10), Rank.RANK_3)
                && CardHelper.hasRank(cards.cardAt(11), Rank.RANK_2)
                && CardHelper.hasRank(cards.cardAt(12), Rank.RANK_A));
    }

    /**
     * Deal stock (adds 1 card to each pile).
     */
    private void dealStock()
    {
        // completeTurn and refreshView run first, so any selection is cleared before the deal.
        completeTurn();
        refreshView();

        if (layout.gridCells.size() > 0)
        {
            // Deals one card face-up from the end of the stock onto each of the ten columns in
            // turn. The inner size check stops the deal if the stock runs out partway. With the 50
            // cards the intro puts in the stock, this gives five full deals.
            for (int i = 0; i < layout.columnList.size(); i++)
                if (layout.gridCells.size() > 0) layout.columnList.get(i).addFaceUp(layout.gridCells.removeLast());

            GameHub.playSlideSound();
            updateSideBar();
            playMoveSound();
        }
    }

    /**
     * Place a collected sequence onto a target pile.
     */
    private void moveSelectionTo(CardPile source, CardPile target)
    {
        if (source == null || target == null) return;

        // The source column is found from the selection's bottom card, and if that card has no
        // owner nothing moves.
        CardPile owner = findOwnerPile(source.cardAt(0));
        if (owner == null) return;

        completeTurn();
        // Cards leave the source before they are appended to the target, keeping their
        // bottom-to-top order. No rank or suit check happens here, so onCardReleased checks with
        // canStackOn first.
        owner.removeAll(source);
        target.addAll(source);

        refreshView();
        GameHub.playSlideSound();
        playMoveSound();
    }

    /**
     * If the top card of any column is selected, flip it.
     */
    private void autoFlipCard()
    {
        // Flips at most one face-down top card per call: the first one found scanning from column
        // 0. Any others wait for a later call.
        if (isAnimating()) return;

        for (int i = 0; i < layout.columnList.size(); i++)
        {
            Card top = layout.columnList.get(i).getTop();
            if (top != null && top.isFaceDown())
            {
                CardHelper.flipCard(top);
                break;
            }
        }
    }

    /**
     * Auto collect a completed King-to-Ace same-suit run to foundation.
     */
    private void autoCollectRuns()
    {
        if (isAnimating()) return;

        for (int i = 0; i < layout.columnList.size(); i++)
        {
            CardPile pile = layout.columnList.get(i);
            // A run needs 13 cards plus at least one entry below it, because the search starts at
            // index 1, so columns with fewer than 14 entries are skipped.
            if (pile.size() < 14) continue;

            // Tries each start index from 1 upward, copying from there to the top. Only a copy of
            // exactly 13 cards can pass isKingToAceRun, so the run must end at the column top: a
            // column of 20 entries can match only at start index 7.
            for (int aceIndex = 1; aceIndex < pile.size(); aceIndex++)
            {
                CardPile cards = new CardPile(pile.copyFrom(aceIndex));
                if (isKingToAceRun(cards))
                {
                    // At most one run is collected per call: it is added to the foundation,
                    // removed from its column, and the method returns.
                    layout.tileList.addAll(cards);
                    pile.removeAll(cards);
                    GameHub.playSlideSound();
                    playMoveSound();
                    return;
                }
            }
        }

        playMoveSound();
    }

    /**
     * Select cards.
     *
     * @param card the card
     */
    private void selectCards(Card card)
    {
        CardPile owner = findOwnerPile(card);
        if (owner == null) return;

        // Only a card inside the owner's movable tail can narrow the selection; a tap elsewhere in
        // the same column leaves the current selection as it is.
        if (!getMovableTail(owner).containsCard(card)) return;

        refreshView();

        // Selects from the tapped card to the column top and dims each non-empty card, so tapping
        // the 8 in a tail of 9, 8, 7 selects the 8 and the 7.
        for (int i = owner.indexOfCard(card); i < owner.size(); i++)
        {
            Card select = owner.cardAt(i);
            if (!select.isEmpty())
            {
                CardHelper.dimCard(select);
                selection.addCard(select);
            }
        }
    }

    /**
     * Select movable.
     *
     * @param card the card
     */
    private void selectMovable(Card card)
    {
        // Any earlier selection is cleared first. A tap on the foundation selects nothing;
        // otherwise the whole movable tail of the tapped card's column is selected, whichever card
        // in it was tapped.
        refreshView();

        CardPile owner = findOwnerPile(card);
        if (owner == null) return;
        if (owner.equals(layout.tileList)) return;

        CardPile pile = getMovableTail(owner);
        pile.updateAll();
        selection.addAll(pile);
    }

    /**
     * Play demo step.
     */
    private void playDemoStep()
    {
        // Each call that animation does not block advances hintIndex by one step. Step 1 puts 50
        // cards face down in the stock. Steps 2 to 55 deal one card each, giving columns 0 to 3
        // six cards and columns 4 to 9 five, 54 in all. The last card of each column is added with
        // addAll rather than appendAllTurnedDown.
        if (isAnimating()) return;

        /* DEALING INTRO */
        if (++hintIndex == 1) layout.gridCells.appendAllTurnedDown(board2.takeCards(50));

        else if (hintIndex == 2) layout.columnList.get(0).appendAllTurnedDown(board2.takeCard());
        else if (hintIndex == 3) layout.columnList.get(0).appendAllTurnedDown(board2.takeCard());
        else if (hintIndex == 4) layout.columnList.get(0).appendAllTurnedDown(board2.takeCard());
        else if (hintIndex == 5) layout.columnList.get(0).appendAllTurnedDown(board2.takeCard());
        else if (hintIndex == 6) layout.columnList.get(0).appendAllTurnedDown(board2.takeCard());
        else if (hintIndex == 7) layout.columnList.get(0).addAll(board2.takeCard());
        else if (hintIndex == 8) layout.columnList.get(1).appendAllTurnedDown(board2.takeCard());
        else if (hintIndex == 9) layout.columnList.get(1).appendAllTurnedDown(board2.takeCard());
        else if (hintIndex == 10) layout.columnList.get(1).appendAllTurnedDown(board2.takeCard());
        else if (hintIndex == 11) layout.columnList.get(1).appendAllTurnedDown(board2.takeCard());
        else if (hintIndex == 12) layout.columnList.get(1).appendAllTurnedDown(board2.takeCard());
        else if (hintIndex == 13) layout.columnList.get(1).addAll(board2.takeCard());
        else if (hintIndex == 14) layout.columnList.get(2).appendAllTurnedDown(board2.takeCard());
        else if (hintIndex == 15) layout.columnList.get(2).appendAllTurnedDown(board2.takeCard());
        else if (hintIndex == 16) layout.columnList.get(2).appendAllTurnedDown(board2.takeCard());
        else if (hintIndex == 17) layout.columnList.get(2).appendAllTurnedDown(board2.takeCard());
        else if (hintIndex == 18) layout.columnList.get(2).appendAllTurnedDown(board2.takeCard());
        else if (hintIndex == 19) layout.columnList.get(2).addAll(board2.takeCard());
        else if (hintIndex == 20) layout.columnList.get(3).appendAllTurnedDown(board2.takeCard());
        else if (hintIndex == 21) layout.columnList.get(3).appendAllTurnedDown(board2.takeCard());
        else if (hintIndex == 22) layout.columnList.get(3).appendAllTurnedDown(board2.takeCard());
        else if (hintIndex == 23) layout.columnList.get(3).appendAllTurnedDown(board2.takeCard());
        else if (hintIndex == 24) layout.columnList.get(3).appendAllTurnedDown(board2.takeCard());
        else if (hintIndex == 25) layout.columnList.get(3).addAll(board2.takeCard());
        else if (hintIndex == 26) layout.columnList.get(4).appendAllTurnedDown(board2.takeCard());
        else if (hintIndex == 27) layout.columnList.get(4).appendAllTurnedDown(board2.takeCard());
        else if (hintIndex == 28) layout.columnList.get(4).appendAllTurnedDown(board2.takeCard());
        else if (hintIndex == 29) layout.columnList.get(4).appendAllTurnedDown(board2.takeCard());
        else if (hintIndex == 30) layout.columnList.get(4).addAll(board2.takeCard());
        else if (hintIndex == 31) layout.columnList.get(5).appendAllTurnedDown(board2.takeCard());
        else if (hintIndex == 32) layout.columnList.get(5).appendAllTurnedDown(board2.takeCard());
        else if (hintIndex == 33) layout.columnList.get(5).appendAllTurnedDown(board2.takeCard());
        else if (hintIndex == 34) layout.columnList.get(5).appendAllTurnedDown(board2.takeCard());
        else if (hintIndex == 35) layout.columnList.get(5).addAll(board2.takeCard());
        else if (hintIndex == 36) layout.columnList.get(6).appendAllTurnedDown(board2.takeCard());
        else if (hintIndex == 37) layout.columnList.get(6).appendAllTurnedDown(board2.takeCard());
        else if (hintIndex == 38) layout.columnList.get(6).appendAllTurnedDown(board2.takeCard());
        else if (hintIndex == 39) layout.columnList.get(6).appendAllTurnedDown(board2.takeCard());
        else if (hintIndex == 40) layout.columnList.get(6).addAll(board2.takeCard());
        else if (hintIndex == 41) layout.columnList.get(7).appendAllTurnedDown(board2.takeCard());
        else if (hintIndex == 42) layout.columnList.get(7).appendAllTurnedDown(board2.takeCard());
        else if (hintIndex == 43) layout.columnList.get(7).appendAllTurnedDown(board2.takeCard());
        else if (hintIndex == 44) layout.columnList.get(7).appendAllTurnedDown(board2.takeCard());
        else if (hintIndex == 45) layout.columnList.get(7).addAll(board2.takeCard());
        else if (hintIndex == 46) layout.columnList.get(8).appendAllTurnedDown(board2.takeCard());
        else if (hintIndex == 47) layout.columnList.get(8).appendAllTurnedDown(board2.takeCard());
        else if (hintIndex == 48) layout.columnList.get(8).appendAllTurnedDown(board2.takeCard());
        else if (hintIndex == 49) layout.columnList.get(8).appendAllTurnedDown(board2.takeCard());
        else if (hintIndex == 50) layout.columnList.get(8).addAll(board2.takeCard());
        else if (hintIndex == 51) layout.columnList.get(9).appendAllTurnedDown(board2.takeCard());
        else if (hintIndex == 52) layout.columnList.get(9).appendAllTurnedDown(board2.takeCard());
        else if (hintIndex == 53) layout.columnList.get(9).appendAllTurnedDown(board2.takeCard());
        else if (hintIndex == 54) layout.columnList.get(9).appendAllTurnedDown(board2.takeCard());
        else if (hintIndex == 55)
        {
            layout.columnList.get(9).addAll(board2.takeCard());
            // Setting restored after the last card, when 50 + 54 = 104 cards have been placed,
            // makes layoutTable switch from the intro to normal play.
            restored = true;
        }

        playPutSound();
    }

    /* GAME HINTS */

    @Override
    public void onMoveMade()
    {
        // Resumes the hint search from the passIndex set by initPasses and stops at the first
        // candidate move that can be made. The pass number encodes which move is tried.
        if (isAnimating()) return;

        initPasses();
        int pass = passIndex;
        passes:
        while (++pass < passLimit)
        {
            passIndex = pass;

            int sourceRunSize;
            int targetPile;
            int index;

            /* MOVE A RUN ONTO A TOP CARD OF THE SAME SUIT */
            if (passIndex > -1 && passIndex < 100)
            {
                // Passes 0 to 99 try moving a column's whole movable tail: the tens digit is the
                // source column and the units digit the target. Pass 37 moves column 3's tail onto
                // column 7 when that column's top shares the suit and is one rank higher.
                sourceRunSize = passIndex / 10;
                targetPile = passIndex % 10;

                CardPile pile = getMovableTail(layout.columnList.get(sourceRunSize));
                if (pile.size() != 0)
                {
                    // A target column with a single entry is skipped, so these passes never move
                    // onto an empty column.
                    if (layout.columnList.get(targetPile).size() != 1)
                    {
                        if (CardHelper.hasSameSuit(layout.columnList.get(targetPile).getTop(), pile.cardAt(0)))
                        {
                            if (canStackOn(pile.cardAt(0), layout.columnList.get(targetPile).getTop()))
                            {
                                stackOnPile(pile, layout.columnList.get(targetPile).getTop());
                                passEnded = true;
                                break;
                            }
                        }
                    }
                }
            }

            /* MOVE A RUN ONTO A TOP CARD OF ANOTHER SUIT */
            if (passIndex > 99 && passIndex < 200)
            {
                // Passes 100 to 199 use the same encoding after subtracting 100, so pass 137 again
                // means column 3 onto column 7, but only when the suits differ.
                sourceRunSize = (passIndex - 100) / 10;
                targetPile = (passIndex - 100) % 10;

                CardPile pile = getMovableTail(layout.columnList.get(sourceRunSize));
                if (pile.size() != 0)
                {
                    if (layout.columnList.get(targetPile).size() != 1)
                    {
                        if (!CardHelper.hasSameSuit(layout.columnList.get(targetPile).getTop(), pile.cardAt(0)))
                        {
                            if (canStackOn(pile.cardAt(0), layout.columnList.get(targetPile).getTop()))
                            {
                                stackOnPile(pile, layout.columnList.get(targetPile).getTop());
                                passEnded = true;
                                break;
                            }
                        }
                    }
                }
            }

            /* FAN THE SAME CARDS ON A PILE */
            if (passIndex > 199 && passIndex < 210)
            {
                // Passes 200 to 209 take column pass - 200 if it has more than two entries and fan
                // its movable tail onto the single top card found by
                // SolitaireHelper.findSingleTopCard.
                CardPile cards = layout.columnList.get(passIndex - 200);
                if (cards.size() > 2)
                {
                    CardPile pile = getMovableTail(cards);
                    if (pile.size() != 0)
                    {
                        // If the tail already starts at index 1, the whole column is one run and
                        // is left alone. The continue goes straight to the next pass and skips
                        // adjustPassIndex.
                        if (pile.cardAt(0).equals(cards.cardAt(1))) continue;

                        /* STACK ON SINGLE TOP CARD */
                        Card singleTopCard = SolitaireHelper.findSingleTopCard(layout.columnList);
                        if (singleTopCard != null)
                        {
                            fanOnPile(pile, singleTopCard);
                            passEnded = true;
                            break;
                        }
                    }
                }
            }

            /* MOVE PART OF A RUN BY RANK AND SUIT */
            index = 210;

            // From 210 on, each column i owns a block of size × 10 passes, in column order. Within
            // a block, offset / 10 is the card's position and offset % 10 is the target column,
            // and both go to moveRun. If column 0 holds 7 entries, its block is 210 to 279, and
            // pass 245 gives offset 35: card 3 onto column 5.
            for (int i = 0; i < 10; i++)
            {
                sourceRunSize = layout.columnList.get(i).size();
                if (passIndex > index - 1 && passIndex < sourceRunSize * 10 + index)
                {
                    targetPile = (passIndex - index) % 10;

                    if (moveRun(i, (passIndex - index) / 10, targetPile))
                    {
                        passEnded = true;
                        // A successful split ends the whole search through the passes label, not
                        // just the column loop.
                        break passes;
                    }
                }

                index += sourceRunSize * 10;
            }

            // If no pass sets passEnded, the stock's top card is pulsed after the loop as the
            // fallback hint.
            pass = adjustPassIndex(passIndex);
        }

        /* SHOW POSSIBLE CARD FOR A STEP */
        if (!passEnded) CardHelper.pulseCard(layout.gridCells.getTop());
    }

    @Override
    protected void setupPiles()
    {
        // Eight calls, all with the same suit, supply the cards, and isWon expects 104 of them in
        // the foundation.
        final Suit suit = Suit.SUIT_1;
        addRankSuit(suit);
        addRankSuit(suit);
        addRankSuit(suit);
        addRankSuit(suit);

        addRankSuit(suit);
        addRankSuit(suit);
        addRankSuit(suit);
        addRankSuit(suit);
        fillBoard();
    }

    @Override
    public int getPassCount()
    {
        // The count is 210 for the fixed passes plus ten per entry in each column, which matches
        // the end of the last block searched in onMoveMade. With 64 entries in all, this gives 210
        // + 640 = 850.
        return layout.columnList.get(0).size() * 10
                + 210 + layout.columnList.get(1).size() * 10
                + layout.columnList.get(2).size() * 10
                + layout.columnList.get(3).size() * 10
                + layout.columnList.get(4).size() * 10
                + layout.columnList.get(5).size() * 10
                + layout.columnList.get(6).size() * 10
                + layout.columnList.get(7).size() * 10
                + layout.columnList.get(8).size() * 10
                + layout.columnList.get(9).size() * 10;
    }

    @Override
    public boolean isLost()
    {
        // The game is not lost while the stock has cards or a single top card exists. Otherwise
        // each face-up run start is checked against every other column's top. Since canStackOn
        // ignores suit and accepts any card on an empty top, one matching pair is enough to keep
        // playing.
        if (layout.gridCells.size() > 0) return false;
        if (SolitaireHelper.findSingleTopCard(layout.columnList) != null) return false;

        for (int p = 0; p < layout.columnList.size(); p++)
        {
            CardPile pile = layout.columnList.get(p);

            for (int s = 0; s < pile.size(); s++)
            {
                Card card = pile.cardAt(s);
                if (isMovableRun(card))
                {
                    for (int t = 0; t < layout.columnList.size(); t++)
                    {
                        if (t == p) continue;
                        if (canStackOn(card, layout.columnList.get(t).getTop())) return false;
                    }
                }
            }
        }

        return true;
    }

    @Override
    public boolean canRestart()
    {
        // Needs more than 70 foundation cards, which means at least six collected runs (6 × 13 =
        // 78); five runs give only 65.
        return (layout.tileList.size() > 70);
    }

    @Override
    public boolean isWon()
    {
        // Won once all 104 cards are in the foundation and no animation is running.
        return (!isAnimating() && (layout.tileList.size() == 104));
    }

    @Override
    public void layoutTable()
    {
        // Until the intro sets restored, each layout call only deals one more intro step.
        if (!restored)
        {
            playDemoStep();
            return;
        }

        updateSideBar();
        pauseAudio();

        checkAutoRestart();
        autoFlipCard();
        // Collection runs before checkGameEnd, so a run completed in this update is already in the
        // foundation when the end is checked.
        autoCollectRuns();

        checkGameEnd();
    }

    /**
     * Standard-ish interaction:
     * - tap a row to select a movable run starting at that card
     * - tap a destination top card to stack it (only if rank is one less)
     */
    @Override
    public void onCardReleased(Card card)
    {
        if (isAnimating()) return;

        // A tap on the stock deals. With nothing selected, a tap selects the tapped column's tail,
        // and a tap in the selection's own column narrows the selection from the tapped card. A
        // tap on another column moves the selection there if its bottom card is one rank below
        // that column's top, judged by rank alone. Any other tap reselects from the tapped card's
        // column.
        CardPile owner = findOwnerPile(card);
        if (owner == null) return;

        /* PLAY CARDS FROM THE GRID PILE */
        if (layout.gridCells.equals(owner)) dealStock();

        else if (selection.size() == 0) selectMovable(card);
        else if (owner.equals(findOwnerPile(selection.cardAt(0)))) selectCards(card);
        else if (canStackOn(selection.cardAt(0), owner.getTop())) moveSelectionTo(selection, owner);

        /* DRAG STARTING FROM THE WRONG CARDS */
        else selectMovable(card);
    }

    @Override
    public void onCardPressed(Card card)
    {
        /* NOTHING YET */
    }

    @Override
    public void refreshView()
    {
        // refreshAll is applied to the selected cards before the selection is emptied.
        if (selection.size() > 0)
        {
            selection.refreshAll();
            selection.clear();
        }
    }

    @Override
    protected void createPiles()
    {
        /* CREATE PILES NEEDED BY THE GAME */
        layout = new LevelData();

        // Creates a fresh LevelData and ten columns, and passes each column to addEmptySlot.
        for (int i = 0; i < 10; i++)
        {
            layout.columnList.add(new CardPile());
            addEmptySlot(layout.columnList.get(i));
        }
    }
}
