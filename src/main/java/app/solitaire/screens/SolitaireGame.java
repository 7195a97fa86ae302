/*
 * Runs a solitaire game on top of SolitaireBase with nine columns, four rowList piles built up by
 * suit from the ace, two free cells that hold one card each, and markList, which collects the two
 * jokers. Every pile starts with an empty slot, so a size of 1 means empty. While restored is
 * false, each layoutTable call deals one of the 54 cards. After that, each call runs the automatic
 * moves and the end checks. Presses and releases share selectedCard with selectCard and
 * refreshView, while canStackOn, canChainOnto, findTargetPile and hasBlockingCard hold the move
 * rules that onMoveMade's hint search and isLost reuse. Every move adds the card to its target
 * before removing it from its source.
 */
package app.solitaire.screens;

import app.cards.Rank;
import app.cards.Suit;

import app.core2.Card;
import app.core2.CardPile;
import app.core2.CardSpacing;
import app.core2.SolitaireBase;
import app.core2.ActionCounter;
import app.core2.GameHub;
import app.core2.LevelData;
import app.core2.SolitaireHelper;
import app.core2.CardHelper;

import ui.GameCallback;
import ui.GameListener2;

public abstract class SolitaireGame extends SolitaireBase implements GameListener2 {

    /**
     * Holds the dimmed, selected card, or null when there is none. Only selectCard sets it, and
     * only refreshView undims and clears it, so any refreshView call drops the selection.
     */
    private Card selectedCard = null;

    public SolitaireGame(ActionCounter actionCounter, CardSpacing cardSpacing,
                         GameCallback gameCallback) {
        super(actionCounter, cardSpacing, gameCallback);
    }

    /**
     * Moves at most one card per call onto a rowList pile. It takes the first column top, then the
     * first free-cell top, that findTargetPile accepts and hasBlockingCard does not hold back. It
     * does nothing while animating or when SolitaireHelper reports auto processing off.
     */
    private void autoPlayFromPiles() {
        if (isAnimating())
            return;

        if (SolitaireHelper.isAutoProcessOff()) {
            return;
        }

        // Declared outside the loops so that the matching card and its pile survive the break.
        Card card = null;
        CardPile sourcePile = null;
        CardPile targetPile = null;

        // Check tableau piles for movable cards
        for (int i = 0; i < layout.columnList.size(); i++) {
            card = layout.columnList.get(i).getTop();
            sourcePile = layout.columnList.get(i);
            // Empty slots are skipped, so findTargetPile only ever sees real cards here.
            if (card != null && !card.isEmpty()) {
                targetPile = findTargetPile(card);
                // Keeps one suit from running ahead. For example, a card of value 6 waits while
                // another rowList pile shows value 4, because 4 < 6 - 1.
                if (hasBlockingCard(card, targetPile)) {
                    targetPile = null;
                }
                if (targetPile != null) {
                    break;
                }
            }
        }

        // Check free cells if no tableau card can move
        if (targetPile == null) {
            // Runs only when no column top qualified, so column tops always take priority over
            // free cells.
            for (int i = 0; i < layout.rowSlots.size(); i++) {
                card = layout.rowSlots.get(i).getTop();
                sourcePile = layout.rowSlots.get(i);
                if (card != null && !card.isEmpty()) {
                    targetPile = findTargetPile(card);
                    if (hasBlockingCard(card, targetPile)) {
                        targetPile = null;
                    }
                    if (targetPile != null) {
                        break;
                    }
                }
            }
        }

        // targetPile is non-null only when a loop broke on a match, so card and sourcePile then
        // belong to that match.
        if (targetPile != null) {
            // finishMove runs before either pile changes.
            finishMove();
            targetPile.addCard(card);
            sourcePile.removeCard(card);
            refreshView();
            CardHelper.undimCard(card);
            GameHub.playSlideSound();
            playMoveSound();
        }
    }

    /**
     * Acts only once no non-joker card is left, checking free-cell tops and every card of every
     * column. When only jokers remain, it moves one joker per call to markList.
     */
    private void autoMoveToEmptyPile() {
        if (isAnimating())
            return;

        boolean foundCard = false;

        // Check free cells for non-joker cards
        for (int i = 0; i < layout.rowSlots.size(); i++) {
            Card card = layout.rowSlots.get(i).getTop();
            if (card != null && !card.isEmpty() && !card.hasRank(Rank.RANK_JOKER)) {
                foundCard = true;
                break;
            }
        }

        // Check tableau piles for non-joker cards
        if (!foundCard) {
            outer:
            for (int i = 0; i < layout.columnList.size(); i++) {
                // Checks every position in a column, not just the top, so a non-joker buried under
                // a joker also stops the joker move.
                for (int j = 0; j < layout.columnList.get(i).size(); j++) {
                    Card card = layout.columnList.get(i).cardAt(j);
                    if (card != null && !card.isEmpty() && !card.hasRank(Rank.RANK_JOKER)) {
                        foundCard = true;
                        break outer;
                    }
                }
            }
        }

        // Only jokers are left: move one of them to the joker pile
        if (!foundCard) {
            Card card = null;
            for (int i = 0; i < layout.columnList.size(); i++) {
                // size() > 1 means the pile holds a card besides the slot added by addEmptySlot.
                // Columns are tried before free cells.
                if (layout.columnList.get(i).size() > 1) {
                    card = layout.columnList.get(i).getTop();
                    break;
                }
            }
            if (card == null) {
                for (int i = 0; i < layout.rowSlots.size(); i++) {
                    if (layout.rowSlots.get(i).size() > 1) {
                        card = layout.rowSlots.get(i).getTop();
                        break;
                    }
                }
            }

            // The refresh, undim and sounds run only when findOwnerPile returns a pile to take the
            // joker from.
            if (card != null) {
                finishMove();
                layout.markList.addCard(card);
                CardPile ownerPile = findOwnerPile(card);
                if (ownerPile != null) {
                    ownerPile.removeCard(card);
                    refreshView();
                    CardHelper.undimCard(card);
                    GameHub.playSlideSound();
                    playMoveSound();
                }
            }
        }
    }

    /**
     * Decides whether card may go onto the pile that holds targetCard. The rules test that pile's
     * top, so pointing at any card of a pile targets its top. Null or empty input, the same card,
     * a missing owner pile, or source and target being the same pile all give false.
     */
    private boolean canStackOn(Card card, Card targetCard) {
        if (card == null || targetCard == null)
            return false;

        if (card.isEmpty())
            return false;

        if (targetCard.equals(card)) {
            return false;
        }

        CardPile targetPile = findOwnerPile(targetCard);
        if (targetPile == null)
            return false;

        CardPile cardPile = findOwnerPile(card);
        // A card never moves onto the pile it is in.
        if (cardPile == null || cardPile == targetPile)
            return false;

        // From here on, the target pile's top stands in for targetCard.
        Card targetTop = targetPile.getTop();
        if (targetTop == null)
            return false;

        // Only the top card of its own pile may move; buried cards never do.
        Card cardTop = cardPile.getTop();
        if (!card.equals(cardTop)) {
            return false;
        }

        // Cards already on a rowList pile never move out again.
        if (layout.rowList.contains(cardPile))
            return false;

        // A free cell takes any card, but only while it holds nothing but its slot.
        if (layout.rowSlots.contains(targetPile)) {
            return targetPile.size() == 1;
        }

        // A column accepts the card in four cases. Its top is the empty slot. The card is a joker
        // and the top is not an ace. The top is a joker, the card is not a king, and canChainOnto
        // accepts it. Or the card ranks exactly one below the top and
        // SolitaireBase.isValidPair(targetTop, card) returns false.
        if (layout.columnList.contains(targetPile)) {
            if (targetTop.isEmpty() ||
                    (card.hasRank(Rank.RANK_JOKER) && !targetTop.hasRank(Rank.RANK_A)) ||
                    (targetTop.hasRank(Rank.RANK_JOKER) &&
                            (!card.hasRank(Rank.RANK_K) && canChainOnto(card, targetTop))) ||
                    (card.getRankValue() == targetTop.getRankValue() - 1
                            && !SolitaireBase.isValidPair(targetTop, card)))
                return true;
        } else if (layout.rowList.contains(targetPile)) {
            // Because && binds tighter than ||, this accepts an ace onto an empty pile, or a
            // same-suit card one rank above the top, such as value 7 onto value 6.
            return card.hasRank(Rank.RANK_A) && targetTop.isEmpty() ||
                    CardHelper.hasSameSuit(card, targetTop) &&
                            targetTop.getRankValue() == card.getRankValue() - 1;
        } else if (layout.markList.equals(targetPile)) {
            // markList accepts jokers only.
            return card.hasRank(Rank.RANK_JOKER);
        }

        return false;
    }

    /**
     * Checks that movingCard fits the run under the jokers by letting each joker stand in for the
     * card it replaces. It starts by expecting one rank above movingCard in the opposite color,
     * and each joker met from the top down adds one rank and flips the color. Example: a black 7
     * onto [black 9, joker] expects a red 8, which the joker fills, so it then expects a black 9,
     * which matches.
     */
    private boolean canChainOnto(Card movingCard, Card targetCard) {
        int expectedValue = movingCard.getRankValue() + 1;
        boolean expectedRedSuit = !isRedSuit(movingCard);

        CardPile targetPile = findOwnerPile(targetCard);
        if (targetPile == null)
            return false;

        Card currentCard = targetPile.getTop();
        if (currentCard == null)
            return false;

        // Each joker stands in for the next rank with alternating color
        while (CardHelper.hasRank(currentCard, Rank.RANK_JOKER)) {
            currentCard = targetPile.previousOf(currentCard);
            expectedValue++;
            expectedRedSuit = !expectedRedSuit;
        }

        if (currentCard == null)
            return false;

        // An empty slot under the jokers accepts any chain, while a null from previousOf has
        // already failed above.
        if (!currentCard.isEmpty()) {
            if (currentCard.getRankValue() != expectedValue ||
                    isRedSuit(currentCard) != expectedRedSuit)
                return false;
        }

        return true;
    }

    /**
     * Only SUIT_3 and SUIT_4 count as red; every other suit counts as black for the color
     * alternation in canChainOnto.
     */
    private boolean isRedSuit(Card card) {
        return card.hasSuit(Suit.SUIT_3) || card.hasSuit(Suit.SUIT_4);
    }

    /**
     * Returns true when some rowList pile other than targetPile shows a top whose rank value is
     * below card's value minus one. For a card of value 6, a top of value 4 blocks and a top of
     * value 5 does not. Aces are never blocked, and null tops are ignored.
     */
    private boolean hasBlockingCard(Card card, CardPile targetPile) {
        if (card.hasRank(Rank.RANK_A))
            return false;

        for (int i = 0; i < layout.rowList.size(); i++) {
            if (!layout.rowList.get(i).equals(targetPile)) {
                Card targetCard = layout.rowList.get(i).getTop();
                if (targetCard != null && targetCard.getRankValue() < card.getRankValue() - 1) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns the first rowList pile that card can go to, or null if none fits. An ace takes the
     * first pile that holds only its slot. Any other card needs a same-suit top of rank value
     * exactly one less. Auto play, presses, hints and isLost all rely on this.
     */
    private CardPile findTargetPile(Card card) {
        if (card.hasRank(Rank.RANK_A)) {
            for (int i = 0; i < layout.rowList.size(); i++) {
                if (layout.rowList.get(i).size() == 1) {
                    return layout.rowList.get(i);
                }
            }
        } else {
            for (int i = 0; i < layout.rowList.size(); i++) {
                Card targetCard = layout.rowList.get(i).getTop();
                if (CardHelper.hasSameSuit(targetCard, card) &&
                        targetCard.getRankValue() == card.getRankValue() - 1) {
                    return layout.rowList.get(i);
                }
            }
        }

        return null;
    }

    /**
     * Moves card onto the pile that holds targetCard, and does nothing when either owner pile is
     * missing. It makes no legality check; its caller, onCardReleased, runs canStackOn first. The
     * closing refreshView clears and undims selectedCard, which is the moved card.
     */
    private void moveCardBetweenPiles(Card card, Card targetCard) {
        if (card == null || targetCard == null)
            return;

        CardPile sourcePile = findOwnerPile(card);
        CardPile targetPile = findOwnerPile(targetCard);

        if (sourcePile == null || targetPile == null)
            return;

        // completeTurn runs before either pile changes.
        completeTurn();
        targetPile.addCard(card);
        sourcePile.removeCard(card);

        refreshView();
        GameHub.playSlideSound();
        playMoveSound();
    }

    /**
     * Moves card onto targetPile, then removes it from the first column and the first free cell
     * that contain it. Only those two kinds of pile are searched for the source. Unlike
     * moveCardBetweenPiles, it undims the card itself.
     */
    private void moveCardToPile(Card card, CardPile targetPile) {
        completeTurn();
        targetPile.addCard(card);

        for (int i = 0; i < layout.columnList.size(); i++) {
            if (layout.columnList.get(i).containsCard(card)) {
                layout.columnList.get(i).removeCard(card);
                break;
            }
        }

        for (int i = 0; i < layout.rowSlots.size(); i++) {
            if (layout.rowSlots.get(i).containsCard(card)) {
                layout.rowSlots.get(i).removeCard(card);
                break;
            }
        }

        refreshView();
        CardHelper.undimCard(card);
        GameHub.playSlideSound();
        playMoveSound();
    }

    /**
     * Clears any earlier selection through refreshView, then selects and dims the top of card's
     * pile. Pressing any card of a pile therefore selects its top. Nothing is selected for a
     * rowList pile, a pile with no top, or a pile showing only its empty slot.
     */
    private void selectCard(Card card) {
        refreshView();

        CardPile pile = findOwnerPile(card);
        if (pile == null)
            return;

        if (layout.rowList.contains(pile))
            return;

        Card top = pile.getTop();
        if (top == null)
            return;

        if (top.isEmpty())
            return;

        selectedCard = top;
        CardHelper.dimCard(top);
    }

    /**
     * Deals one card per call face down from board2, six per column: calls 1 to 6 go to column 0,
     * calls 7 to 12 to column 1, and so on. Call n lands in column (n - 1) / 6, so call 20 goes to
     * column 3. 9 columns × 6 cards = 54, the 52 cards plus 2 jokers from setupPiles.
     */
    private void dealNextCard() {
        if (isAnimating())
            return;

        hintIndex++;

        if (hintIndex == 1) {
            layout.columnList.get(0).addFaceDown(board2.dealNext());
        } else if (hintIndex == 2) {
            layout.columnList.get(0).addFaceDown(board2.dealNext());
        } else if (hintIndex == 3) {
            layout.columnList.get(0).addFaceDown(board2.dealNext());
        } else if (hintIndex == 4) {
            layout.columnList.get(0).addFaceDown(board2.dealNext());
        } else if (hintIndex == 5) {
            layout.columnList.get(0).addFaceDown(board2.dealNext());
        } else if (hintIndex == 6) {
            layout.columnList.get(0).addFaceDown(board2.dealNext());
        } else if (hintIndex == 7) {
            layout.columnList.get(1).addFaceDown(board2.dealNext());
        } else if (hintIndex == 8) {
            layout.columnList.get(1).addFaceDown(board2.dealNext());
        } else if (hintIndex == 9) {
            layout.columnList.get(1).addFaceDown(board2.dealNext());
        } else if (hintIndex == 10) {
            layout.columnList.get(1).addFaceDown(board2.dealNext());
        } else if (hintIndex == 11) {
            layout.columnList.get(1).addFaceDown(board2.dealNext());
        } else if (hintIndex == 12) {
            layout.columnList.get(1).addFaceDown(board2.dealNext());
        } else if (hintIndex == 13) {
            layout.columnList.get(2).addFaceDown(board2.dealNext());
        } else if (hintIndex == 14) {
            layout.columnList.get(2).addFaceDown(board2.dealNext());
        } else if (hintIndex == 15) {
            layout.columnList.get(2).addFaceDown(board2.dealNext());
        } else if (hintIndex == 16) {
            layout.columnList.get(2).addFaceDown(board2.dealNext());
        } else if (hintIndex == 17) {
            layout.columnList.get(2).addFaceDown(board2.dealNext());
        } else if (hintIndex == 18) {
            layout.columnList.get(2).addFaceDown(board2.dealNext());
        } else if (hintIndex == 19) {
            layout.columnList.get(3).addFaceDown(board2.dealNext());
        } else if (hintIndex == 20) {
            layout.columnList.get(3).addFaceDown(board2.dealNext());
        } else if (hintIndex == 21) {
            layout.columnList.get(3).addFaceDown(board2.dealNext());
        } else if (hintIndex == 22) {
            layout.columnList.get(3).addFaceDown(board2.dealNext());
        } else if (hintIndex == 23) {
            layout.columnList.get(3).addFaceDown(board2.dealNext());
        } else if (hintIndex == 24) {
            layout.columnList.get(3).addFaceDown(board2.dealNext());
        } else if (hintIndex == 25) {
            layout.columnList.get(4).addFaceDown(board2.dealNext());
        } else if (hintIndex == 26) {
            layout.columnList.get(4).addFaceDown(board2.dealNext());
        } else if (hintIndex == 27) {
            layout.columnList.get(4).addFaceDown(board2.dealNext());
        } else if (hintIndex == 28) {
            layout.columnList.get(4).addFaceDown(board2.dealNext());
        } else if (hintIndex == 29) {
            layout.columnList.get(4).addFaceDown(board2.dealNext());
        } else if (hintIndex == 30) {
            layout.columnList.get(4).addFaceDown(board2.dealNext());
        } else if (hintIndex == 31) {
            layout.columnList.get(5).addFaceDown(board2.dealNext());
        } else if (hintIndex == 32) {
            layout.columnList.get(5).addFaceDown(board2.dealNext());
        } else if (hintIndex == 33) {
            layout.columnList.get(5).addFaceDown(board2.dealNext());
        } else if (hintIndex == 34) {
            layout.columnList.get(5).addFaceDown(board2.dealNext());
        } else if (hintIndex == 35) {
            layout.columnList.get(5).addFaceDown(board2.dealNext());
        } else if (hintIndex == 36) {
            layout.columnList.get(5).addFaceDown(board2.dealNext());
        } else if (hintIndex == 37) {
            layout.columnList.get(6).addFaceDown(board2.dealNext());
        } else if (hintIndex == 38) {
            layout.columnList.get(6).addFaceDown(board2.dealNext());
        } else if (hintIndex == 39) {
            layout.columnList.get(6).addFaceDown(board2.dealNext());
        } else if (hintIndex == 40) {
            layout.columnList.get(6).addFaceDown(board2.dealNext());
        } else if (hintIndex == 41) {
            layout.columnList.get(6).addFaceDown(board2.dealNext());
        } else if (hintIndex == 42) {
            layout.columnList.get(6).addFaceDown(board2.dealNext());
        } else if (hintIndex == 43) {
            layout.columnList.get(7).addFaceDown(board2.dealNext());
        } else if (hintIndex == 44) {
            layout.columnList.get(7).addFaceDown(board2.dealNext());
        } else if (hintIndex == 45) {
            layout.columnList.get(7).addFaceDown(board2.dealNext());
        } else if (hintIndex == 46) {
            layout.columnList.get(7).addFaceDown(board2.dealNext());
        } else if (hintIndex == 47) {
            layout.columnList.get(7).addFaceDown(board2.dealNext());
        } else if (hintIndex == 48) {
            layout.columnList.get(7).addFaceDown(board2.dealNext());
        } else if (hintIndex == 49) {
            layout.columnList.get(8).addFaceDown(board2.dealNext());
        } else if (hintIndex == 50) {
            layout.columnList.get(8).addFaceDown(board2.dealNext());
        } else if (hintIndex == 51) {
            layout.columnList.get(8).addFaceDown(board2.dealNext());
        } else if (hintIndex == 52) {
            layout.columnList.get(8).addFaceDown(board2.dealNext());
        } else if (hintIndex == 53) {
            layout.columnList.get(8).addFaceDown(board2.dealNext());
        } else if (hintIndex == 54) {
            layout.columnList.get(8).addFaceDown(board2.dealNext());
            // Runs once, after the last card: every column is turned face up, and restored
            // switches layoutTable from dealing to play.
            for (CardPile pile : layout.columnList) pile.turnUpAll();
            restored = true;
        }

        // The put sound plays on every call, including calls past 54 that deal nothing.
        playPutSound();
    }

    /**
     * Hint search in which each index from 0 to 330 names one candidate move. The loop resumes
     * after passIndex and shows the first candidate that applies through alignCardTo or
     * placeBelow. It leaves passIndex on that candidate, so the next call continues past it.
     */
    @Override
    public void onMoveMade() {
        if (isAnimating())
            return;

        initPasses();

        // Each pass index stands for one candidate move; the first valid one is shown
        for (int i = this.passIndex + 1; i < passLimit; i++) {
            this.passIndex = i;

            // Indices 0 to 8 cover the top of column i onto a rowList pile.
            if (i > -1 && i < 9) {
                if (layout.columnList.get(i).size() > 1) {
                    Card card = layout.columnList.get(i).getTop();
                    if (card != null) {
                        CardPile targetPile = findTargetPile(card);
                        if (targetPile != null) {
                            alignCardTo(card, targetPile.getTop());
                            return;
                        }
                    }
                }
            }

            // Indices 9 and 10 cover free cell i - 9 onto a rowList pile.
            if (i > 8 && i < 11) {
                if (layout.rowSlots.get(i - 9).size() > 1) {
                    Card card = layout.rowSlots.get(i - 9).getTop();
                    if (card != null) {
                        CardPile targetPile = findTargetPile(card);
                        if (targetPile != null) {
                            alignCardTo(card, targetPile.getTop());
                            return;
                        }
                    }
                }
            }

            // Indices 11 to 91 cover the 81 ordered column pairs, with source (i - 11) / 9 and
            // target (i - 11) % 9. For example, i = 30 gives 19 / 9 = 2 and 19 % 9 = 1, so column
            // 2 onto column 1. Same-column pairs and jokers on either side are skipped.
            if (i > 10 && i < 92) {
                int sourceIndex = (i - 11) / 9;
                int targetIndex = (i - 11) % 9;

                if (layout.columnList.get(sourceIndex).size() > 1 &&
                        layout.columnList.get(targetIndex).size() > 1 &&
                        sourceIndex != targetIndex) {
                    Card card = layout.columnList.get(sourceIndex).getTop();
                    Card targetCard = layout.columnList.get(targetIndex).getTop();

                    if (card != null && targetCard != null &&
                            !card.hasRank(Rank.RANK_JOKER) && !targetCard.hasRank(Rank.RANK_JOKER)) {
                        if (canStackOn(card, targetCard)) {
                            placeBelow(card, targetCard);
                            return;
                        }
                    }
                }
            }

            // Indices 92 to 109 cover 2 free cells × 9 columns, with source (i - 92) / 9 and
            // target (i - 92) % 9. For example, i = 105 gives 13, so free cell 1 onto column 4.
            if (i > 91 && i < 110) {
                int sourceIndex = (i - 92) / 9;
                int targetIndex = (i - 92) % 9;

                if (layout.rowSlots.get(sourceIndex).size() > 1 &&
                        layout.columnList.get(targetIndex).size() > 1) {
                    Card card = layout.rowSlots.get(sourceIndex).getTop();
                    Card targetCard = layout.columnList.get(targetIndex).getTop();

                    if (card != null && targetCard != null &&
                            !card.hasRank(Rank.RANK_JOKER) && !targetCard.hasRank(Rank.RANK_JOKER)) {
                        if (canStackOn(card, targetCard)) {
                            placeBelow(card, targetCard);
                            return;
                        }
                    }
                }
            }

            // Indices 110 to 118 cover the top of column i - 110 toward the card findSingleTopCard
            // picks among the columns. size() > 2 requires two real cards, so a column's only card
            // is never suggested.
            if (i > 109 && i < 119) {
                if (layout.columnList.get(i - 110).size() > 2) {
                    Card card = layout.columnList.get(i - 110).getTop();
                    Card targetCard = SolitaireHelper.findSingleTopCard(layout.columnList);
                    if (targetCard != null) {
                        alignCardTo(card, targetCard);
                        return;
                    }
                }
            }

            // Indices 119 and 120 cover free cell i - 119 toward the card findSingleTopCard picks
            // among the columns.
            if (i > 118 && i < 121) {
                if (layout.rowSlots.get(i - 119).size() > 1) {
                    Card card = layout.rowSlots.get(i - 119).getTop();
                    Card targetCard = SolitaireHelper.findSingleTopCard(layout.columnList);
                    if (targetCard != null) {
                        alignCardTo(card, targetCard);
                        return;
                    }
                }
            }

            // Indices 121 to 129 cover a non-joker column top toward the card findSingleTopCard
            // picks among the free cells.
            if (i > 120 && i < 130) {
                int sourceIndex = i - 121;
                if (layout.columnList.get(sourceIndex).size() > 1) {
                    Card card = layout.columnList.get(sourceIndex).getTop();
                    Card targetCard = SolitaireHelper.findSingleTopCard(layout.rowSlots);

                    if (card != null && !card.hasRank(Rank.RANK_JOKER) && targetCard != null) {
                        alignCardTo(card, targetCard);
                        return;
                    }
                }
            }

            // Indices 130 to 210 repeat the 81 column pairs of the 11 to 91 range, offset by 130,
            // but only where the target top is a joker.
            if (i > 129 && i < 211) {
                int sourceIndex = (i - 130) / 9;
                int targetIndex = (i - 130) % 9;

                if (layout.columnList.get(sourceIndex).size() > 1 &&
                        layout.columnList.get(targetIndex).size() > 1 &&
                        sourceIndex != targetIndex) {
                    Card card = layout.columnList.get(sourceIndex).getTop();
                    Card targetCard = layout.columnList.get(targetIndex).getTop();

                    if (targetCard != null && targetCard.hasRank(Rank.RANK_JOKER) &&
                            canStackOn(card, targetCard)) {
                        placeBelow(card, targetCard);
                        return;
                    }
                }
            }

            // Indices 211 to 228 cover a free-cell card onto a joker-topped column, using the same
            // 2 × 9 indexing as 92 to 109.
            if (i > 210 && i < 229) {
                int sourceIndex = (i - 211) / 9;
                int targetIndex = (i - 211) % 9;

                if (layout.rowSlots.get(sourceIndex).size() > 1 &&
                        layout.columnList.get(targetIndex).size() > 1) {
                    Card card = layout.rowSlots.get(sourceIndex).getTop();
                    Card targetCard = layout.columnList.get(targetIndex).getTop();

                    if (targetCard != null && targetCard.hasRank(Rank.RANK_JOKER) &&
                            canStackOn(card, targetCard)) {
                        placeBelow(card, targetCard);
                        return;
                    }
                }
            }

            // Indices 229 to 237 cover a joker on top of column i - 229 moving to markList.
            if (i > 228 && i < 238) {
                int sourceIndex = i - 229;
                if (layout.columnList.get(sourceIndex).size() > 1) {
                    Card card = layout.columnList.get(sourceIndex).getTop();
                    if (card != null && card.hasRank(Rank.RANK_JOKER)) {
                        alignCardTo(card, layout.markList.getTop());
                        return;
                    }
                }
            }

            // Indices 238 to 318 cover a joker column top onto another column, using the pair
            // indexing of 11 to 91, offset by 238.
            if (i > 237 && i < 319) {
                int sourceIndex = (i - 238) / 9;
                int targetIndex = (i - 238) % 9;

                Card card = layout.columnList.get(sourceIndex).getTop();
                if (CardHelper.hasRank(card, Rank.RANK_JOKER) &&
                        sourceIndex != targetIndex && layout.columnList.get(targetIndex).size() > 1) {
                    Card targetCard = layout.columnList.get(targetIndex).getTop();
                    if (canStackOn(card, targetCard)) {
                        placeBelow(card, targetCard);
                        return;
                    }
                }
            }

            // Indices 319 and 320 cover a joker in free cell i - 319 moving to markList.
            if (i > 318 && i < 321) {
                int sourceIndex = i - 319;
                if (layout.rowSlots.get(sourceIndex).size() > 1) {
                    Card card = layout.rowSlots.get(sourceIndex).getTop();
                    if (card != null && card.hasRank(Rank.RANK_JOKER)) {
                        alignCardTo(card, layout.markList.getTop());
                        return;
                    }
                }
            }

            // Indices 321 to 329 cover the markList top moving onto column i - 321.
            if (i > 320 && i < 330) {
                int sourceIndex = i - 321;
                if (layout.markList.size() > 1 && layout.columnList.get(sourceIndex).size() > 1) {
                    Card card = layout.markList.getTop();
                    Card targetCard = layout.columnList.get(sourceIndex).getTop();

                    if (card != null && targetCard != null) {
                        placeBelow(card, targetCard);
                        return;
                    }
                }
            }

            // Index 330, the last one, covers the markList top toward the card findSingleTopCard
            // picks among the columns.
            if (i > 329 && i < 331) {
                if (layout.markList.size() > 1) {
                    Card card = layout.markList.getTop();
                    Card targetCard = SolitaireHelper.findSingleTopCard(layout.columnList);
                    if (targetCard != null) {
                        alignCardTo(card, targetCard);
                        return;
                    }
                }
            }

            // adjustPassIndex may change i before the loop's own increment.
            i = adjustPassIndex(i);
        }
    }

    /**
     * Sets up 52 cards plus 2 jokers, the 54 that dealNextCard's 9 × 6 schedule deals out.
     */
    @Override
    protected void setupPiles() {
        dealCards(52);
        addJokers(2);
    }

    /**
     * Counts the 331 candidate indices, 0 through 330, laid out in onMoveMade.
     */
    @Override
    public int getPassCount() {
        return 331;
    }

    /**
     * Reports a loss only when no move is left. The game is not lost while markList holds a joker
     * or findSingleTopCard finds a pick among the free cells. Otherwise, each column top is tried
     * against the rowList piles, the other column tops and the free cells, then each free-cell top
     * against the rowList piles and the column tops. Any allowed move returns false.
     */
    @Override
    public boolean isLost() {
        if (layout.markList.size() > 1)
            return false;

        if (SolitaireHelper.findSingleTopCard(layout.rowSlots) != null)
            return false;

        for (int i = 0; i < layout.columnList.size(); i++) {
            Card card = layout.columnList.get(i).getTop();
            if (card != null) {
                if (findTargetPile(card) != null) {
                    return false;
                }

                for (int j = 0; j < layout.columnList.size(); j++) {
                    if (j != i) {
                        Card target = layout.columnList.get(j).getTop();
                        // Moving a column's only card (size 2, counting its slot) into an empty
                        // pile does not count as a move, since it just trades one empty pile for
                        // another.
                        if (target != null &&
                                (!target.isEmpty() || layout.columnList.get(i).size() != 2)
                                && canStackOn(card, target)) {
                            return false;
                        }
                    }
                }

                for (int j = 0; j < layout.rowSlots.size(); j++) {
                    Card targetCard = layout.rowSlots.get(j).getTop();
                    if (targetCard != null &&
                            (!targetCard.isEmpty() || layout.columnList.get(i).size() != 2) &&
                            canStackOn(card, targetCard)) {
                        return false;
                    }
                }
            }
        }

        for (int i = 0; i < layout.rowSlots.size(); i++) {
            Card card = layout.rowSlots.get(i).getTop();
            if (card != null) {
                if (findTargetPile(card) != null)
                    return false;

                for (int j = 0; j < layout.columnList.size(); j++) {
                    Card targetCard = layout.columnList.get(j).getTop();
                    if (canStackOn(card, targetCard))
                        return false;
                }
            }
        }

        return true;
    }

    /**
     * Returns true once SolitaireHelper.countCards over the rowList piles exceeds 30.
     */
    @Override
    public boolean canRestart() {
        return SolitaireHelper.countCards(layout.rowList) > 30;
    }

    /**
     * The game is won when nothing is animating, every rowList pile has size 14 (its slot plus 13
     * cards), and markList has size 3 (its slot plus both jokers).
     */
    @Override
    public boolean isWon() {
        return !isAnimating() && SolitaireHelper.allPilesHaveSize(layout.rowList, 14)
                && layout.markList.size() == 3;
    }

    /**
     * Until restored is set, each call only deals one card. After that, auto play and the joker
     * move each move at most one card per call, and checkGameEnd runs last so it sees the board
     * after them.
     */
    @Override
    public void layoutTable() {
        if (!restored) {
            dealNextCard();
        } else {
            onBoardReady();
            pauseAudio();
            checkAutoRestart();
            autoPlayFromPiles();
            autoMoveToEmptyPile();
            checkGameEnd();
        }
    }

    /**
     * A two-step move. The first release selects the top of the released card's pile. The next
     * release moves the selection there if canStackOn allows it, and otherwise selects the new
     * pile's top. A release on the selected card's own pile fails canStackOn and reselects it.
     */
    @Override
    public void onCardReleased(Card card) {
        if (isAnimating())
            return;

        if (selectedCard == null) {
            selectCard(card);
        } else if (canStackOn(selectedCard, card)) {
            moveCardBetweenPiles(selectedCard, card);
        } else {
            selectCard(card);
        }
    }

    /**
     * Sends the top of the pressed pile straight to a rowList pile when findTargetPile finds one,
     * and selects it otherwise. It is skipped while animating, when double-click is off, or when
     * no owner pile or top is found.
     */
    @Override
    public void onCardPressed(Card card) {
        if (isAnimating())
            return;

        if (SolitaireHelper.isDoubleClickOff()) {
            return;
        }

        CardPile cardPile = findOwnerPile(card);
        if (cardPile == null)
            return;

        Card topCard = cardPile.getTop();
        if (topCard == null)
            return;

        CardPile targetCardPile = findOwnerPile(topCard);
        // Presses on rowList piles are ignored, matching canStackOn's rule that their cards never
        // move out.
        if (layout.rowList.contains(targetCardPile)) {
            return;
        }

        CardPile targetPile = findTargetPile(topCard);
        if (targetPile != null) {
            moveCardToPile(topCard, targetPile);
        } else {
            selectCard(topCard);
        }
    }

    /**
     * Undims and clears the selection. selectCard and each player move call this to drop a stale
     * selection.
     */
    @Override
    public void refreshView() {
        if (selectedCard != null) {
            CardHelper.undimCard(selectedCard);
            selectedCard = null;
        }
    }

    /**
     * Gives 9 columns, 4 rowList piles, 2 free cells and markList an empty slot each, which is why
     * a size of 1 means empty everywhere. The counts 9 and 2 are built into onMoveMade's index
     * arithmetic, and 9 into dealNextCard, so they must change together.
     */
    @Override
    protected void createPiles() {
        layout = new LevelData();

        for (int i = 0; i < 9; i++) {
            layout.columnList.add(new CardPile());
            addEmptySlot(layout.columnList.get(i));
        }

        for (int i = 0; i < 4; i++) {
            layout.rowList.add(new CardPile());
            addEmptySlot(layout.rowList.get(i));
        }

        for (int i = 0; i < 2; i++) {
            layout.rowSlots.add(new CardPile());
            addEmptySlot(layout.rowSlots.get(i));
        }

        addEmptySlot(layout.markList);
    }
}
