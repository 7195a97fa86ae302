/*
 * Runs a solitaire variant whose board, built in createPiles, has seven tableau columns, four
 * foundations in rowList and seven holding slots in rowSlots that each take one card. Dealing
 * happens one card per layoutTable call through dealStep until restored is set. After that, each
 * layoutTable call refreshes state, sends at most one card to a foundation and checks whether the
 * game has ended. Foundations build upward by suit from a base rank set by three same-rank cards
 * dealt first, with a king wrapping to an ace; columns build downward in suit. Input from
 * onCardPressed and onCardReleased shares selectedCard and goes through canStackOn,
 * findMovableTarget and moveCard.
 */
package app.solitaire.model;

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

import java.util.ArrayList;

// --- Solitaire board logic and game flow ---

public abstract class SolitaireGame extends SolitaireBase implements GameListener2 {

    /**
     * Card picked up by pickUpCard and dimmed; refreshView undims and clears it, and
     * onCardReleased treats it as the card to move.
     */
    private Card selectedCard = null;  // Selected card
    /**
     * Deck built from board2 on the first deal step; cards leave it as they are dealt.
     */
    private CardPile stockDeck = null;  // Stock pile
    /**
     * One card per suit other than the first deck card's suit, all of that card's rank, collected
     * on the first deal step and placed on foundations 0 to 2 over steps 1 to 3.
     */
    private CardPile dealtCards = null;  // Dealt cards

    // Constructor
    public SolitaireGame(ActionCounter actionCounter, CardSpacing boardSize, GameCallback callback) {
        super(actionCounter, boardSize, callback);
    }

    /**
     * Moves at most one card per call: the first column top, or failing that the first slot top,
     * that findMovableTarget can place on a foundation. Nothing happens while animating or when
     * auto processing is off. fromPile and cardTop are the source only because each loop breaks as
     * soon as a target is found.
     */
    private void autoMoveToFoundation() {
        if (isAnimating()) return;
        if (SolitaireHelper.isAutoProcessOff()) return;
        CardPile fromPile = null;
        CardPile toPile = null;
        Card cardTop = null;
        for (int i = 0; i < layout.columnList.size(); i++) {
            cardTop = layout.columnList.get(i).getTop();
            fromPile = layout.columnList.get(i);
            if (cardTop != null && !cardTop.isEmpty()) {
                toPile = findMovableTarget(cardTop);
                if (toPile != null) break;
            }
        }
        if (toPile == null) {
            for (int i = 0; i < layout.rowSlots.size(); i++) {
                cardTop = layout.rowSlots.get(i).getTop();
                fromPile = layout.rowSlots.get(i);
                if (cardTop != null && !cardTop.isEmpty()) {
                    toPile = findMovableTarget(cardTop);
                    if (toPile != null) break;
                }
            }
        }
        if (toPile != null) {
            // finishMove runs before the piles change, and refreshView clears any selection before
            // the moved card is undimmed.
            finishMove();
            toPile.addCard(cardTop);
            fromPile.removeCard(cardTop);
            refreshView();
            CardHelper.undimCard(cardTop);
            GameHub.playSlideSound();
            playMoveSound();
        }
    }

    /**
     * Reports whether toCard, the card being moved, may go on the pile that owns fromCard; callers
     * pass the target first. toCard must be the top of its pile and must not sit on a foundation.
     * The rules test the target pile's top rather than fromCard itself.
     */
    private boolean canStackOn(Card fromCard, Card toCard) {
        if (fromCard != null && toCard != null) {
            if (toCard.isEmpty()) return false;
            if (fromCard.equals(toCard)) return false;
            CardPile fromPile = findOwnerPile(fromCard);
            CardPile toPile = findOwnerPile(toCard);
            if (toPile != null && fromPile != null) {
                Card fromTop = fromPile.getTop();
                if (fromTop == null) return false;
                if (!fromTop.equals(fromPile.getTop())) return false;
                if (!toCard.equals(toPile.getTop())) return false;
                if (layout.rowList.contains(toPile)) return false;
                // A holding slot takes a card only while its size is 1, and never from another
                // slot.
                if (layout.rowSlots.contains(fromPile)) {
                    if (layout.rowSlots.contains(toPile)) return false;
                    if (fromPile.size() != 1) return false;
                    return true;
                } else if (layout.columnList.contains(fromPile)) {
                    // An empty column takes only a card one rank below the base card at cardAt(1)
                    // of the first foundation: with a base of 5 it takes a 4, and with an ace base
                    // it takes a king.
                    if (fromTop.isEmpty()) {
                        if (layout.rowList.get(0).size() > 1 && (layout.rowList.get(0).cardAt(1).getRankValue() == toCard.getRankValue() + 1 || CardHelper.hasRank(layout.rowList.get(0).cardAt(1), Rank.RANK_A) && CardHelper.hasRank(toCard, Rank.RANK_K))) return true;
                        return false;
                    } else if (CardHelper.hasSameSuit(toCard, fromTop) && (toCard.getRankValue() == fromTop.getRankValue() - 1 || CardHelper.hasRank(toCard, Rank.RANK_K) && CardHelper.hasRank(fromTop, Rank.RANK_A))) {
                        // Otherwise the card must share the top's suit and be one rank lower, for
                        // example a 6 on a 7 of that suit, with a king allowed onto an ace.
                        return true;
                    } else {
                        return false;
                    }
                } else if (layout.rowList.contains(fromPile)) {
                    // A foundation target is allowed only when it is the very foundation
                    // findMovableTarget would choose for the card.
                    CardPile targetPile = findMovableTarget(toCard);
                    if (targetPile != null) return targetPile.equals(fromPile);
                }
            }
        }
        return false;
    }

    /**
     * Returns the foundation that can take card, or null. cardAt(1) of the first foundation is
     * read as the base card. A card of that rank goes to the first foundation whose size is 1. Any
     * other card goes to the foundation whose top has its suit and one rank less, with a king top
     * taking an ace.
     */
    private CardPile findMovableTarget(Card card) {
        ArrayList<CardPile> rows = layout.rowList;
        if (rows.get(0).size() > 1 && CardHelper.hasSameRank(card, layout.rowList.get(0).cardAt(1))) {
            for (int i = 0; i < layout.rowList.size(); i++) {
                if (layout.rowList.get(i).size() != 1) continue;
                return layout.rowList.get(i);
            }
        } else {
            for (int i = 0; i < layout.rowList.size(); i++) {
                Card rowCard = layout.rowList.get(i).getTop();
                if (CardHelper.hasSameSuit(rowCard, card) && (rowCard.getRankValue() == card.getRankValue() - 1 || CardHelper.hasRank(rowCard, Rank.RANK_K) && CardHelper.hasRank(card, Rank.RANK_A))) {
                    return layout.rowList.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Moves fromCard onto the pile owning toCard without checking any rule; callers check
     * canStackOn or findMovableTarget first. completeTurn runs before the piles change.
     */
    private void moveCard(Card fromCard, Card toCard) {
        if (fromCard != null && toCard != null) {
            CardPile fromPile = findOwnerPile(fromCard);
            CardPile toPile = findOwnerPile(toCard);
            if (fromPile != null && toPile != null) {
                completeTurn();
                fromPile.removeCard(fromCard);
                toPile.addCard(fromCard);
                GameHub.playSlideSound();
                playMoveSound();
            }
        }
    }

    private void pickUpCard(Card card) {
        // refreshView runs first so any earlier selection is undimmed and cleared; an empty card
        // then leaves nothing selected.
        refreshView();
        if (!card.isEmpty()) {
            selectedCard = card;
            CardHelper.dimCard(selectedCard);
        }
    }

    /**
     * Deals one card per call, using hintIndex as the step counter. Call 52 sets restored and ends
     * dealing.
     */
    private void dealStep() {
        // Returning before the increment means an animation delays a step instead of skipping it.
        if (isAnimating()) return;
        ++hintIndex;
        if (hintIndex == 1) {
            // Step 1 builds the deck and finds the three same-rank cards. Each is removed from the
            // deck only when placed, so the fourth foundation starts empty and waits for the
            // remaining card of that rank.
            stockDeck = new CardPile(board2);
            Card starterCard = stockDeck.cardAt(0);
            dealtCards = new CardPile();
            if (!CardHelper.hasSuit(starterCard, Suit.SUIT_1)) {
                dealtCards.addCard(stockDeck.findFirstWithSuit(Suit.SUIT_1, starterCard.getRank()));
            }
            if (!CardHelper.hasSuit(starterCard, Suit.SUIT_2)) {
                dealtCards.addCard(stockDeck.findFirstWithSuit(Suit.SUIT_2, starterCard.getRank()));
            }
            if (!CardHelper.hasSuit(starterCard, Suit.SUIT_3)) {
                dealtCards.addCard(stockDeck.findFirstWithSuit(Suit.SUIT_3, starterCard.getRank()));
            }
            if (!CardHelper.hasSuit(starterCard, Suit.SUIT_4)) {
                dealtCards.addCard(stockDeck.findFirstWithSuit(Suit.SUIT_4, starterCard.getRank()));
            }
            layout.rowList.get(0).addCard(dealtCards.cardAt(0));
            stockDeck.removeCard(dealtCards.cardAt(0));
        } else if (hintIndex == 2) {
            layout.rowList.get(1).addCard(dealtCards.cardAt(1));
            stockDeck.removeCard(dealtCards.cardAt(1));
        } else if (hintIndex == 3) {
            layout.rowList.get(2).addCard(dealtCards.cardAt(2));
            stockDeck.removeCard(dealtCards.cardAt(2));
        } else if (hintIndex == 4) {
            // Steps 4 to 52 move one deck card each into the columns, seven per column: steps 4 to
            // 10 fill column 0, 11 to 17 column 1, up to 46 to 52 for column 6. This deals the 49
            // cards left after the three base cards.
            layout.columnList.get(0).addAll(stockDeck.takeCard());
        } else if (hintIndex == 5) {
            layout.columnList.get(0).addAll(stockDeck.takeCard());
        } else if (hintIndex == 6) {
            layout.columnList.get(0).addAll(stockDeck.takeCard());
        } else if (hintIndex == 7) {
            layout.columnList.get(0).addAll(stockDeck.takeCard());
        } else if (hintIndex == 8) {
            layout.columnList.get(0).addAll(stockDeck.takeCard());
        } else if (hintIndex == 9) {
            layout.columnList.get(0).addAll(stockDeck.takeCard());
        } else if (hintIndex == 10) {
            layout.columnList.get(0).addAll(stockDeck.takeCard());
        } else if (hintIndex == 11) {
            layout.columnList.get(1).addAll(stockDeck.takeCard());
        } else if (hintIndex == 12) {
            layout.columnList.get(1).addAll(stockDeck.takeCard());
        } else if (hintIndex == 13) {
            layout.columnList.get(1).addAll(stockDeck.takeCard());
        } else if (hintIndex == 14) {
            layout.columnList.get(1).addAll(stockDeck.takeCard());
        } else if (hintIndex == 15) {
            layout.columnList.get(1).addAll(stockDeck.takeCard());
        } else if (hintIndex == 16) {
            layout.columnList.get(1).addAll(stockDeck.takeCard());
        } else if (hintIndex == 17) {
            layout.columnList.get(1).addAll(stockDeck.takeCard());
        } else if (hintIndex == 18) {
            layout.columnList.get(2).addAll(stockDeck.takeCard());
        } else if (hintIndex == 19) {
            layout.columnList.get(2).addAll(stockDeck.takeCard());
        } else if (hintIndex == 20) {
            layout.columnList.get(2).addAll(stockDeck.takeCard());
        } else if (hintIndex == 21) {
            layout.columnList.get(2).addAll(stockDeck.takeCard());
        } else if (hintIndex == 22) {
            layout.columnList.get(2).addAll(stockDeck.takeCard());
        } else if (hintIndex == 23) {
            layout.columnList.get(2).addAll(stockDeck.takeCard());
        } else if (hintIndex == 24) {
            layout.columnList.get(2).addAll(stockDeck.takeCard());
        } else if (hintIndex == 25) {
            layout.columnList.get(3).addAll(stockDeck.takeCard());
        } else if (hintIndex == 26) {
            layout.columnList.get(3).addAll(stockDeck.takeCard());
        } else if (hintIndex == 27) {
            layout.columnList.get(3).addAll(stockDeck.takeCard());
        } else if (hintIndex == 28) {
            layout.columnList.get(3).addAll(stockDeck.takeCard());
        } else if (hintIndex == 29) {
            layout.columnList.get(3).addAll(stockDeck.takeCard());
        } else if (hintIndex == 30) {
            layout.columnList.get(3).addAll(stockDeck.takeCard());
        } else if (hintIndex == 31) {
            layout.columnList.get(3).addAll(stockDeck.takeCard());
        } else if (hintIndex == 32) {
            layout.columnList.get(4).addAll(stockDeck.takeCard());
        } else if (hintIndex == 33) {
            layout.columnList.get(4).addAll(stockDeck.takeCard());
        } else if (hintIndex == 34) {
            layout.columnList.get(4).addAll(stockDeck.takeCard());
        } else if (hintIndex == 35) {
            layout.columnList.get(4).addAll(stockDeck.takeCard());
        } else if (hintIndex == 36) {
            layout.columnList.get(4).addAll(stockDeck.takeCard());
        } else if (hintIndex == 37) {
            layout.columnList.get(4).addAll(stockDeck.takeCard());
        } else if (hintIndex == 38) {
            layout.columnList.get(4).addAll(stockDeck.takeCard());
        } else if (hintIndex == 39) {
            layout.columnList.get(5).addAll(stockDeck.takeCard());
        } else if (hintIndex == 40) {
            layout.columnList.get(5).addAll(stockDeck.takeCard());
        } else if (hintIndex == 41) {
            layout.columnList.get(5).addAll(stockDeck.takeCard());
        } else if (hintIndex == 42) {
            layout.columnList.get(5).addAll(stockDeck.takeCard());
        } else if (hintIndex == 43) {
            layout.columnList.get(5).addAll(stockDeck.takeCard());
        } else if (hintIndex == 44) {
            layout.columnList.get(5).addAll(stockDeck.takeCard());
        } else if (hintIndex == 45) {
            layout.columnList.get(5).addAll(stockDeck.takeCard());
        } else if (hintIndex == 46) {
            layout.columnList.get(6).addAll(stockDeck.takeCard());
        } else if (hintIndex == 47) {
            layout.columnList.get(6).addAll(stockDeck.takeCard());
        } else if (hintIndex == 48) {
            layout.columnList.get(6).addAll(stockDeck.takeCard());
        } else if (hintIndex == 49) {
            layout.columnList.get(6).addAll(stockDeck.takeCard());
        } else if (hintIndex == 50) {
            layout.columnList.get(6).addAll(stockDeck.takeCard());
        } else if (hintIndex == 51) {
            layout.columnList.get(6).addAll(stockDeck.takeCard());
        } else if (hintIndex == 52) {
            layout.columnList.get(6).addAll(stockDeck.takeCard());
            // Setting restored ends dealing; layoutTable then switches to the play cycle.
            restored = true;
        }
        playPutSound();
    }

    /**
     * Searches for one suggested move, resuming after the passIndex left by the previous call, and
     * hands the moving card and its target to alignCardTo before returning. Passes come in seven
     * bands of seven, one per column or slot index. Passes 0 to 6 send column tops to a foundation
     * and 7 to 13 send slot tops there. Passes 14 to 20 put a column top on another column, and 21
     * to 27 put a slot top on a column. Passes 28 to 41 test column and slot tops against
     * findSingleTopCard's card, and 42 to 48 send a column top to a free slot.
     */
    @Override
    public void onMoveMade() {
        int i, j, k;
        Card card = null, newCard = null;
        if (isAnimating()) return;
        // initPasses runs before passIndex and passLimit are read, and passIndex is stored on
        // every pass so the next call continues after the last hint.
        initPasses();
        for (i = passIndex + 1; i < passLimit; ++i) {
            passIndex = i;
            if (i > -1 && i < 7) {
                j = i;
                card = layout.columnList.get(j).getTop();
                CardPile pile = findMovableTarget(card);
                if (pile != null) {
                    alignCardTo(card, pile.getTop());
                    return;
                }
            }
            if (i > 6 && i < 14) {
                // For example pass 9 gives j = 2, the third holding slot.
                j = i - 7;
                card = layout.rowSlots.get(j).getTop();
                CardPile pile = findMovableTarget(card);
                if (pile != null) {
                    alignCardTo(card, pile.getTop());
                    return;
                }
            }
            if (i > 13 && i < 21) {
                j = i - 14;
                newCard = layout.columnList.get(j).getTop();
                if (newCard != null) {
                    for (k = 0; k < layout.columnList.size(); ++k) {
                        if (k == j) continue;
                        card = layout.columnList.get(k).getTop();
                        // canStackOn takes the target first, so card is the column top being
                        // stacked on and newCard the one moved; card is reset to null on each miss
                        // so only a match survives the loop.
                        if (card != null && !card.isEmpty() && canStackOn(card, newCard)) break;
                        card = null;
                    }
                    if (card != null) {
                        alignCardTo(newCard, card);
                        return;
                    }
                }
            }
            if (i > 20 && i < 28) {
                j = i - 21;
                newCard = layout.rowSlots.get(j).getTop();
                if (newCard != null) {
                    for (k = 0; k < layout.columnList.size(); ++k) {
                        card = layout.columnList.get(k).getTop();
                        if (card == null || card.isEmpty() || !canStackOn(card, newCard)) {
                            card = null;
                            continue;
                        }
                        break;
                    }
                    if (card != null) {
                        alignCardTo(newCard, card);
                        return;
                    }
                }
            }
            if (i > 27 && i < 35) {
                j = i - 28;
                // Only columns larger than two entries are tried in this band.
                if (layout.columnList.get(j).size() > 2) {
                    newCard = layout.columnList.get(j).getTop();
                    card = SolitaireHelper.findSingleTopCard(layout.columnList);
                    if (canStackOn(card, newCard)) {
                        alignCardTo(newCard, card);
                        return;
                    }
                }
            }
            if (i > 34 && i < 42) {
                j = i - 35;
                newCard = layout.rowSlots.get(j).getTop();
                card = SolitaireHelper.findSingleTopCard(layout.columnList);
                if (canStackOn(card, newCard)) {
                    alignCardTo(newCard, card);
                    return;
                }
            }
            if (i > 41 && i < 49) {
                j = i - 42;
                newCard = layout.columnList.get(j).getTop();
                if (newCard != null && !newCard.isEmpty()) {
                    card = null;
                    for (k = 0; k < layout.rowSlots.size(); ++k) {
                        // A slot of size 1 is free, and its top is passed to alignCardTo as the
                        // target.
                        if (layout.rowSlots.get(k).size() != 1) {
                            continue;
                        }
                        card = layout.rowSlots.get(k).getTop();
                        break;
                    }
                    if (card != null) {
                        alignCardTo(newCard, card);
                        return;
                    }
                }
            }
            // adjustPassIndex may change i before the loop's own increment, so the next pass
            // tested depends on its result.
            i = adjustPassIndex(i);
        }
    }

    @Override
    protected void setupPiles() {
        dealCards(52);
    }

    /**
     * 49 matches the seven bands of seven passes in onMoveMade, numbered 0 to 48.
     */
    @Override
    public int getPassCount() {
        return 49;
    }

    /**
     * Returns false as soon as any column top or slot top can reach a foundation, any column top
     * fits on another column top or a slot, or any slot top fits on a column top. canStackOn again
     * takes the target first.
     */
    @Override
    public boolean isLost() {
        int i, j;
        Card card, newCard;
        for (i = 0; i < layout.columnList.size(); ++i) {
            newCard = layout.columnList.get(i).getTop();
            if (findMovableTarget(newCard) != null) {
                return false;
            }
            for (j = 0; j < layout.columnList.size(); ++j) {
                if (j == i) continue;
                card = layout.columnList.get(j).getTop();
                // Moves onto an empty target are ignored when the source column has size 2, so
                // shifting a lone card into another empty pile does not count as a move.
                if (card == null || card.isEmpty() && layout.columnList.get(i).size() == 2 || !canStackOn(card, newCard)) continue;
                return false;
            }
            for (j = 0; j < layout.rowSlots.size(); ++j) {
                card = layout.rowSlots.get(j).getTop();
                if (card == null || card.isEmpty() && layout.columnList.get(i).size() == 2 || !canStackOn(card, newCard)) continue;
                return false;
            }
        }
        for (i = 0; i < layout.rowSlots.size(); ++i) {
            newCard = layout.rowSlots.get(i).getTop();
            if (findMovableTarget(newCard) != null) {
                return false;
            }
            for (j = 0; j < layout.columnList.size(); ++j) {
                card = layout.columnList.get(j).getTop();
                if (!canStackOn(card, newCard)) continue;
                return false;
            }
        }
        return true;
    }

    /**
     * Restart is offered once the foundations hold more than 30 entries in total, as counted by
     * SolitaireHelper.countCards.
     */
    @Override
    public boolean canRestart() {
        return SolitaireHelper.countCards(layout.rowList) > 30;
    }

    /**
     * A win needs every foundation at size 14, the slot added by createPiles plus thirteen cards,
     * and is never reported during an animation.
     */
    @Override
    public boolean isWon() {
        if (isAnimating()) return false;
        return SolitaireHelper.allPilesHaveSize(layout.rowList, 14);
    }

    /**
     * Until restored is set, each call deals one card. Afterwards each call auto-moves at most one
     * card to a foundation before checking for the end of the game.
     */
    @Override
    public void layoutTable() {
        if (!restored) {
            dealStep();
        } else {
            updateSideBar();
            pauseAudio();
            checkAutoRestart();
            refreshView();
            autoMoveToFoundation();
            checkGameEnd();
        }
    }

    /**
     * A release on a column or slot card first tries to move the selected card there; failing that
     * it selects the card if it sits in a slot or is its column's top. A release on a foundation
     * can only move, never select.
     */
    @Override
    public void onCardReleased(Card card) {
        CardPile pile;
        if (isAnimating()) return;
        pile = findOwnerPile(card);
        if (pile == null) return;
        if (layout.columnList.contains(pile) || layout.rowSlots.contains(pile)) {
            if (selectedCard != null && canStackOn(card, selectedCard)) {
                moveCard(selectedCard, card);
            } else if (layout.rowSlots.contains(pile) || card.equals(pile.getTop())) {
                pickUpCard(card);
            }
        } else if (layout.rowList.contains(pile)) {
            if (selectedCard != null && canStackOn(card, selectedCard)) {
                moveCard(selectedCard, card);
            }
        }
    }

    /**
     * Ignores foundation cards and column cards below the top, and does nothing while animating or
     * when double click is off. An eligible card goes straight to a foundation when
     * findMovableTarget finds one, otherwise it becomes the selection.
     */
    @Override
    public void onCardPressed(Card card) {
        if (isAnimating()) return;
        if (SolitaireHelper.isDoubleClickOff()) return;
        CardPile pile = findOwnerPile(card);
        if (pile == null) return;
        if (layout.rowList.contains(pile)) return;
        if (layout.columnList.contains(pile) && !card.equals(pile.getTop())) return;
        CardPile targetPile = findMovableTarget(card);
        if (targetPile != null) {
            moveCard(card, targetPile.getTop());
        } else {
            if (layout.rowList.contains(pile)) return;
            pickUpCard(card);
        }
    }

    @Override
    public void refreshView() {
        // The selection survives calls made during an animation.
        if (isAnimating()) return;
        if (selectedCard != null) {
            CardHelper.undimCard(selectedCard);
            selectedCard = null;
        }
    }

    @Override
    protected void createPiles() {
        // Builds seven columns, four foundations and seven slots, each given its empty slot before
        // any card is dealt. This is why other methods treat size 1 as empty and cardAt(1) as the
        // first card.
        layout = new LevelData();
        int j;
        for (j = 0; j < 7; ++j) {
            layout.columnList.add(new CardPile());
            addEmptySlot(layout.columnList.get(j));
        }
        for (j = 0; j < 4; ++j) {
            layout.rowList.add(new CardPile());
            addEmptySlot(layout.rowList.get(j));
        }
        for (j = 0; j < 7; ++j) {
            layout.rowSlots.add(new CardPile());
            addEmptySlot(layout.rowSlots.get(j));
        }
    }
}
