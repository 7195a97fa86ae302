/*
 * Runs a 104-card solitaire game on top of SolitaireBase. While `restored` is false, each
 * `layoutTable` call deals one more step of the opening layout. After that, each call runs the
 * automatic moves and the end checks. Card taps go through `onCardReleased`, which collects a
 * selection in the shared `pickup` pile and moves it with `moveStackOnto`. `canStackOn` holds
 * every placement rule used by taps, auto moves, the 44-pass search in `onMoveMade` and the
 * stuck-game test in `isLost`. `refreshView` is called before most actions so that a stale
 * selection is released first.
 */
package game.solitaire8

import app.cards.Rank
import app.core2.ActionCounter
import app.core2.Card
import app.core2.CardHelper
import app.core2.CardPile
import app.core2.CardSpacing
import app.core2.GameHub
import app.core2.LevelData
import app.core2.SolitaireBase
import app.core2.SolitaireHelper
import ui.GameCallback
import ui.GameListener2

/**
 * Piles are laid out by `createPiles`: eight `rowList` piles that start from aces, four
 * `columnList` piles, four `rowSlots` piles, plus the `cellList` and `gridCells` piles that come
 * with LevelData.
 */
abstract class SolitaireGame(counter: ActionCounter, spacing: CardSpacing, callback: GameCallback)
    : SolitaireBase(counter, spacing, callback), GameListener2 {
    /**
     * Only assigned at deal step 1 in `dealStep`, so any read before the first deal step would
     * throw for an uninitialized lateinit property.
     */
    private lateinit var deck: CardPile
    /**
     * Holds the currently selected cards. They stay in their owner pile while selected;
     * `refreshView` refreshes and empties this list.
     */
    private val pickup = CardPile()

    /**
     * Auto move: finds the first column, in index order, whose top card fits on a row and moves
     * just that one card. Columns of size 1 are skipped, as everywhere else in this class.
     */
    private fun moveStackAgain() {
        if (isAnimating) return
        if (SolitaireHelper.isAutoProcessOff()) return
        // Declared outside the loop so the matching column and card are still available after
        // `break`. When nothing matches, `t` stays null and no move is made.
        var t: CardPile? = null
        var bottom: CardPile? = null
        var sourceCard: Card? = null
        for (colI in layout.columnList.indices) {
            bottom = layout.columnList[colI]
            if (bottom.size() > 1) {
                sourceCard = bottom.top
                t = findStackTarget(sourceCard)
                if (t != null) break
            }
        }
        // The card is added to the row before it is removed from its column, then dimming is
        // undone in case the card was part of a selection.
        if (t != null && sourceCard != null) {
            finishMove()
            t.addCard(sourceCard)
            bottom?.removeCard(sourceCard)
            refreshView()
            CardHelper.undimCard(sourceCard)
            GameHub.playSlideSound()
            playMoveSound()
        }
    }

    /**
     * Auto move: fills the first empty `rowSlots` pile with the last card of `cellList`. Nothing
     * happens when no slot is empty or `cellList` has no cards.
     */
    private fun moveReserveToSpace() {
        if (isAnimating) return
        var spot: CardPile? = null
        for (i in layout.rowSlots) {
            if (i.size() != 0) continue
            spot = i
            break
        }
        // Only one card moves per call. Each `layoutTable` pass can fill at most one empty slot.
        if (spot != null && layout.cellList.size() > 0) {
            spot.addCard(layout.cellList.removeLast())
            GameHub.playSlideSound()
            playMoveSound()
        }
    }

    /**
     * Auto move: turns the last stock card face up onto `cellList`, but only while `cellList` is
     * empty. This differs from `drawStockCard`, which draws whatever `cellList` holds.
     */
    private fun moveStockToReserve() {
        if (isAnimating) return
        if (layout.gridCells.size() > 0 && layout.cellList.size() == 0) {
            layout.cellList.addFaceUp(layout.gridCells.removeLast())
            GameHub.playSlideSound()
            playMoveSound()
        }
    }

    /**
     * A card starts a movable run when it is live, face up and not an empty marker. Also, no
     * adjacent pair from it to the pile top may pass `SolitaireBase.isValidPair`, and every rank
     * must drop by exactly one.
     */
    private fun isMovableSequence(card: Card?): Boolean {
        if (card == null) return false
        if (card.isAnimating) return false
        if (card.isEmpty) return false
        if (card.isFaceDown) return false
        val subPile = getRunFrom(card)
        val lastI = subPile.size() - 1
        // `0..<lastI` visits each adjacent pair once; for a single-card run the loop is skipped.
        for (subIndex in 0..<lastI) {
            if (SolitaireBase.isValidPair(subPile.cardAt(subIndex), subPile.cardAt(subIndex + 1))) return false
        }
        return isDescendingSequence(subPile)
    }

    /**
     * Central placement rule. It requires two distinct cards in two different known piles, and the
     * accepted pairs depend on which kind of pile each card belongs to. Any combination not listed
     * falls through to false.
     */
    private fun canStackOn(firstCard: Card?, secondCard: Card?): Boolean {
        if (firstCard == null || secondCard == null) return false
        if (firstCard == secondCard) return false
        val sourcePile = findOwnerPile(firstCard)
        val targetPile = findOwnerPile(secondCard)
        if (sourcePile == null || targetPile == null) return false
        if (sourcePile == targetPile) return false
        // True when the moving card is one rank below the target, for example a 6 onto a 7.
        val isSameDescendingRank = firstCard.rankValue == (secondCard.rankValue - 1)
        // A `cellList` card may go only onto a real column card one rank higher; unlike the other
        // sources, it can never go onto an empty column.
        if (sourcePile == layout.cellList) {
            if (layout.columnList.contains(targetPile)) {
                return !secondCard.isEmpty &&
                    !SolitaireBase.isValidPair(firstCard, secondCard) &&
                    firstCard.rankValue == (secondCard.rankValue - 1)
            }
        }
        else if (layout.rowSlots.contains(sourcePile)) {
            // A `rowSlots` card may go onto a column card one rank higher, or onto a column whose
            // top is an empty marker.
            if (layout.columnList.contains(targetPile)) {
                return (!SolitaireBase.isValidPair(firstCard, secondCard) && (firstCard.rankValue == (secondCard.rankValue - 1))) || secondCard.isEmpty
            }
        }
        else if (layout.columnList.contains(sourcePile)) {
            // A column card may go onto another column under the same rank rule, or onto an empty
            // column top.
            if (layout.columnList.contains(targetPile)) {
                return (!SolitaireBase.isValidPair(firstCard, secondCard) && isSameDescendingRank) || secondCard.isEmpty
            }
            else if (layout.rowList.contains(targetPile)) {
                // Rows build upward: a column card goes onto a row top one rank lower, for example
                // a 2 onto the ace dealt there.
                return !SolitaireBase.isValidPair(firstCard, secondCard) &&
                    (firstCard.rankValue == (secondCard.rankValue + 1))
            }
        }
        // `cellList` and `rowSlots` cards never go to a row through this rule, and nothing is
        // accepted from a row.
        return false
    }

    /**
     * Returns the first row pile, in index order, whose top card accepts the given card, or null
     * when none does.
     */
    private fun findStackTarget(firstOfStack: Card?): CardPile? {
        for (slotI in layout.rowList.indices) {
            val lowerRow = layout.rowList[slotI]
            val targetCard = lowerRow.top
            if (canStackOn(firstOfStack, targetCard)) {
                return layout.rowList[slotI]
            }
        }
        return null
    }

    // return list of descending sequence of cards
    private fun getRunFrom(startCard: Card): CardPile {
        // Copies the cards from `startCard` up to the top of its pile. When the card's owner pile
        // is not found, the copy is empty.
        val result = CardPile()
        val ownerPile = findOwnerPile(startCard)
        if (ownerPile != null) {
            for (i in ownerPile.indexOfCard(startCard)..<ownerPile.size()) {
                result.addCard(ownerPile.cardAt(i))
            }
        }
        return result
    }

    /**
     * Scans from the bottom upward, so it returns the longest movable run ending at the top. For
     * example, with 9, 7, 6, 5 the scan fails at 9 because 7 is not 8. If `isValidPair` rejects
     * each pair, it returns 7, 6, 5. When nothing qualifies it returns an empty pile, whose
     * `cardAt(0)` callers then pass on to `canStackOn`.
     */
    private fun findMovableRun(aPile: CardPile): CardPile {
        for (ci in 0..<aPile.size()) {
            val aCard = aPile.cardAt(ci)
            if (aCard != null) {
                if (aCard.isFaceDown || aCard.isEmpty) {
                    continue
                }
                if (isMovableSequence(aCard)) return getRunFrom(aCard)
            }
        }
        return CardPile()
    }

    /**
     * Checks that each card is exactly one rank below the one before it. One card counts as
     * descending, and a null first or later card gives false.
     */
    private fun isDescendingSequence(aPile: CardPile): Boolean {
        var prev: Card? = aPile.cardAt(0) ?: return false
        for (subIndex in 1..<aPile.size()) {
            val subPileCard: Card = aPile.cardAt(subIndex) ?: return false
            if (subPileCard.rankValue != (prev!!.rankValue - 1)) return false
            prev = subPileCard!!
        }
        return true
    }

    /**
     * Manual stock tap: finishes the turn and drops any selection before turning the last stock
     * card face up onto `cellList`.
     */
    private fun drawStockCard() {
        completeTurn()
        refreshView()
        if (layout.gridCells.size() > 0) {
            layout.cellList.addFaceUp(layout.gridCells.removeLast())
            GameHub.playSlideSound()
            updateSideBar()
            playMoveSound()
        }
    }

    /**
     * Moves the given cards from the pile that owns their first card onto the destination. The
     * source is found through the first card only, so all cards are assumed to share that pile.
     */
    private fun moveStackOnto(cardsToStack: CardPile?, destinationPile: CardPile?) {
        if (cardsToStack == null || destinationPile == null) return
        val card1 = cardsToStack.cardAt(0)
        val cardSourcePile = findOwnerPile(card1)
        if (cardSourcePile == null) return
        completeTurn()
        // `refreshView` runs only after the move, because it clears `pickup`. When `pickup` itself
        // is the argument, clearing first would leave nothing to move.
        cardSourcePile.removeAll(cardsToStack)
        destinationPile.addAll(cardsToStack)
        refreshView()
        GameHub.playSlideSound()
        playMoveSound()
    }

    /**
     * Selects a single card: the previous selection is dropped first. Row cards, cards below the
     * top and empty markers cannot be picked, so the selection ends up empty instead.
     */
    private fun pickUpCard(aCard: Card) {
        refreshView()
        val sourcePile = findOwnerPile(aCard)
        if (sourcePile == null) return
        if (layout.rowList.contains(sourcePile)) return
        if (aCard != sourcePile.top) return
        if (aCard.isEmpty) return
        pickup.addCard(aCard)
        CardHelper.dimCard(pickup.top)
    }

    /**
     * Re-picks within the pile already holding the selection. The tapped card must lie inside the
     * pile's movable run, and then the cards from it to the top are selected. The old selection is
     * released only after that check passes, so a failed check keeps it.
     */
    private fun pickUpRun(anyCard: Card) {
        val aPile = findOwnerPile(anyCard)
        if (aPile == null) return
        val stackCards = findMovableRun(aPile)
        if (!stackCards.containsCard(anyCard)) return
        refreshView()
        val anyCardIndex = aPile.indexOfCard(anyCard)
        // Empty markers are skipped, so the selection holds real cards only.
        for (i in anyCardIndex..<aPile.size()) {
            val aCard = aPile.cardAt(i)
            if (aCard == null) continue
            if (aCard.isEmpty) continue
            CardHelper.dimCard(aCard)
            pickup.addCard(aCard)
        }
    }

    /**
     * Selects the pile's whole movable run whatever card was tapped in it. If nothing is movable,
     * the selection stays empty after `refreshView`.
     */
    private fun pickUpTableauRun(anyCard: Card) {
        refreshView()
        val sourcePile = findOwnerPile(anyCard) ?: return
        if (layout.rowList.contains(sourcePile)) return

        val movableRun = findMovableRun(sourcePile)
        movableRun.updateAll()
        pickup.addAll(movableRun)
    }

    /**
     * Deals one step per call, driven by `hintIndex`. Steps 1 to 8 pull an ace out of the deck
     * onto each row in turn. Steps 9 to 12 fill the columns, 13 to 16 the `rowSlots`, 17
     * `cellList`, and 18 puts 87 cards face down into the stock. Calls made while animating do
     * nothing, so the counter advances only once per real step.
     */
    private fun dealStep() {
        if (this.isAnimating) return
        hintIndex++
        if (hintIndex == 1) {
            // first
            deck = CardPile(board2)
            layout.rowList[0].addCard(deck.removeFirstWithFace(Rank.RANK_A))
        } else if (hintIndex == 2) {
            layout.rowList[1].addCard(deck.removeFirstWithFace(Rank.RANK_A))
        } else if (hintIndex == 3) {
            layout.rowList[2].addCard(deck.removeFirstWithFace(Rank.RANK_A))
        } else if (hintIndex == 4) {
            layout.rowList[3].addCard(deck.removeFirstWithFace(Rank.RANK_A))
        } else if (hintIndex == 5) {
            layout.rowList[4].addCard(deck.removeFirstWithFace(Rank.RANK_A))
        } else if (hintIndex == 6) {
            layout.rowList[5].addCard(deck.removeFirstWithFace(Rank.RANK_A))
        } else if (hintIndex == 7) {
            layout.rowList[6].addCard(deck.removeFirstWithFace(Rank.RANK_A))
        } else if (hintIndex == 8) {
            layout.rowList[7].addCard(deck.removeFirstWithFace(Rank.RANK_A))
        } else if (hintIndex == 9) {
            layout.columnList[0].addAll(deck.takeCard())
        } else if (hintIndex == 10) {
            layout.columnList[1].addAll(deck.takeCard())
        } else if (hintIndex == 11) {
            layout.columnList[2].addAll(deck.takeCard())
        } else if (hintIndex == 12) {
            layout.columnList[3].addAll(deck.takeCard())
        } else if (hintIndex == 13) {
            layout.rowSlots[0].addAll(deck.takeCard())
        } else if (hintIndex == 14) {
            layout.rowSlots[1].addAll(deck.takeCard())
        } else if (hintIndex == 15) {
            layout.rowSlots[2].addAll(deck.takeCard())
        } else if (hintIndex == 16) {
            layout.rowSlots[3].addAll(deck.takeCard())
        } else if (hintIndex == 17) {
            layout.cellList.addAll(deck.takeCard())
        } else if (hintIndex == 18) {
            // Setting `restored` ends dealing; from the next `layoutTable` call onward the auto
            // moves and end checks run instead.
            val pileB = deck.takeCards(87)
            layout.gridCells.appendAllTurnedDown(pileB)
            this.restored = true
        }
        playPutSound()
    }

    /**
     * Searches for one possible move, resuming after `passIndex`. For example, pass 6 gives ti 2,
     * col0 0 and col1 2, which tries column 0's movable run onto column 2's top. Passes 0–3 try
     * column tops onto rows, 4–19 try run-to-column moves, 20–39 try reserve cards onto column
     * tops, and 40–43 pair a slot card with `findSingleTopCard`. The first hit sets `passEnded`
     * and stops the scan.
     */
    override fun onMoveMade() {
        if (isAnimating) return
        initPasses()
        var n = passIndex
        while ((n + 1) < passCount) {
            n += 1
            passIndex = n
            if (n in 0..3) {
                // match one card stacks
                if (layout.columnList[n].size() > 1) {
                    val cardTop = layout.columnList[n].top
                    val cardTarget = findStackTarget(cardTop)
                    if (cardTarget != null) {
                        val cardTargetTop = cardTarget.top
                        alignCardTo(cardTop, cardTargetTop)
                        passEnded = true
                        break
                    }
                }
            }
            if (n in 4..19) {
                // match column top sequence
                val ti = n - 4
                val col0 = ti / 4
                val col1 = ti % 4
                if (col1 != col0) {
                    if (layout.columnList[col0].size() > 1) {
                        if (layout.columnList[col1].size() > 1) {
                            val pile = layout.columnList[col0]
                            val pile2 = findMovableRun(pile)
                            val card2 = layout.columnList[col1].top
                            if (canStackOn(pile2.cardAt(0), card2)) {
                                stackOnPile(pile2, card2)
                                passEnded = true
                                break
                            }
                        }
                    }
                }
            }
            if (n in 20..35) {
                // For example, pass 27 gives ti 7, so `rowSlots[1]` is tried against the top of
                // column 3.
                val ti = n - 20
                val slotInd = ti / 4
                val stackInd = ti % 4
                // match reserve row card
                if (layout.rowSlots[slotInd].size() > 0) {
                    if (layout.columnList[stackInd].size() > 1) {
                        val targetCard = layout.rowSlots[slotInd].top
                        val pickupCard = layout.columnList[stackInd].top
                        if (canStackOn(targetCard, pickupCard)) {
                            placeBelow(targetCard, pickupCard)
                            passEnded = true
                            break
                        }
                    }
                }
            }
            if (n in 36..39) {
                val pileInd = n - 36
                if (layout.cellList.size() > 0) {
                    if (layout.columnList[pileInd].size() > 1) {
                        val targetCard = layout.cellList.top
                        val pickupCard = layout.columnList[pileInd].top
                        if (canStackOn(targetCard, pickupCard)) {
                            placeBelow(targetCard, pickupCard)
                            passEnded = true
                            break
                        }
                    }
                }
            }
            if (n in 40..43) {
                // match reserve row card
                val pileInd = n - 40
                if (layout.rowSlots[pileInd].size() > 0) {
                    val targetCard = layout.rowSlots[pileInd].top
                    val matchCard = SolitaireHelper.findSingleTopCard(layout.columnList)
                    if (matchCard != null) {
                        alignCardTo(targetCard, matchCard)
                        passEnded = true
                        break
                    }
                }
            }
            n = adjustPassIndex(n)
        }
        // When no pass found a move and the stock still has cards, the stock top is pulsed
        // instead.
        if (!passEnded) {
            // no move found: hint at the stock
            if (layout.gridCells.size() > 0) {
                val deckPile = layout.gridCells
                val deckCard = deckPile.top
                CardHelper.pulseCard(deckCard)
            }
        }
    }

    /**
     * Deals twice with a count of 52, matching the 104 cards `isWon` expects on the rows.
     */
    override fun setupPiles() {
        dealCards(52)
        dealCards(52)
    }

    /**
     * One pass number for each check in `onMoveMade`: 4 + 16 + 16 + 4 + 4 = 44.
     */
    override fun getPassCount(): Int
        = 44

    /**
     * Reports a loss only when the stock is empty, `findSingleTopCard` finds nothing and none of
     * the move kinds that `onMoveMade` searches is possible. Each check mirrors one pass range
     * there.
     */
    override fun isLost(): Boolean {
        if (layout.gridCells.size() > 0) return false
        if (SolitaireHelper.findSingleTopCard(layout.columnList) != null) return false
        for (sourcePile in layout.columnList) {
            if (sourcePile.size() == 1) continue
            val stackCard = sourcePile.top
            if (findStackTarget(stackCard) != null) return false
            for (targetPile in layout.columnList) {
                if (sourcePile == targetPile) continue
                if (targetPile.size() > 1) {
                    // The movable run depends only on `sourcePile`, so it is the same for every
                    // target in this inner loop.
                    val pile2 = findMovableRun(sourcePile)
                    val card1 = pile2.cardAt(0)
                    val card2 = targetPile.top
                    if (canStackOn(card1, card2)) return false
                }
            }
        }
        for (rowPile in layout.rowSlots) {
            if (rowPile.size() == 0) continue
            val rownCard = rowPile.top
            for (pile3 in layout.columnList) {
                if (pile3.size() > 1) {
                    if (canStackOn(rownCard, pile3.top)) return false
                }
            }
        }
        if (layout.cellList.size() > 0) {
            val reserveCard = layout.cellList.top
            for (pile3 in layout.columnList) {
                if (pile3.size() > 1) {
                    if (canStackOn(reserveCard, pile3.top)) return false
                }
            }
        }
        return true
    }

    /**
     * Restart is offered once more than 60 cards sit on the rows.
     */
    override fun canRestart(): Boolean
        = SolitaireHelper.countCards(layout.rowList) > 60

    /**
     * Won when all 104 cards are on the rows and no animation is running.
     */
    override fun isWon(): Boolean
        = (!isAnimating && SolitaireHelper.totalCardsEquals(layout.rowList, 104))

    /**
     * Called repeatedly. It deals one step per call until dealing is done, then runs the auto
     * moves in a fixed order before the end checks.
     */
    override fun layoutTable() {
        if (!this.restored) {
            dealStep()
        }
        else {
            updateSideBar()
            pauseAudio()
            // additional moves
            moveStockToReserve()
            // The stock-to-reserve move runs first, so a freshly drawn card can fill an empty slot
            // in the same call.
            moveReserveToSpace()
            moveStackAgain()
            checkAutoRestart()
            checkGameEnd()
        }
    }

    /**
     * Dispatch order matters. A stock tap draws. With nothing held, the tap picks up. A tap on the
     * held cards' own pile re-picks from that card. A column tap moves the held cards if legal,
     * otherwise it picks there. Any other pile takes a single held card when legal on its top.
     */
    override fun onCardReleased(aCard: Card) {
        if (isAnimating) return
        val sourcePile = findOwnerPile(aCard)
        if (sourcePile == null) return
        // A stock tap always draws, whatever is selected.
        if (layout.gridCells.containsCard(aCard)) {
            drawStockCard()
        }
        else if (pickup.size() == 0) {
            if (layout.columnList.contains(sourcePile)) {
                pickUpTableauRun(aCard)
            }
            else {
                pickUpCard(aCard)
            }
        }
        else if (sourcePile == findOwnerPile(pickup.cardAt(0))) {
            pickUpRun(aCard)
        }
        else 
        if (layout.columnList.contains(sourcePile)) {
            // A legal column target takes the whole selection. Otherwise the tap re-selects the
            // movable run of the tapped column.
            val firstMoveCard = pickup.cardAt(0)
            if (canStackOn(firstMoveCard, sourcePile.top)) {
                moveStackOnto(pickup, sourcePile)
            }
            else pickUpTableauRun(aCard)
        }
        else if (pickup.size() == 1 && canStackOn(pickup.cardAt(0), sourcePile.top)) {
            moveStackOnto(pickup, sourcePile)
        }
        else pickUpCard(aCard)
    }

    /**
     * Press shortcut: only a column's top card can pass the checks below, and it is sent as a
     * single card to the first row that accepts it.
     */
    override fun onCardPressed(card: Card) {
        if (isAnimating) return
        if (SolitaireHelper.isDoubleClickOff()) return
        val fromPile = findOwnerPile(card)
        if (fromPile == null) return
        if (layout.rowList.contains(fromPile)) return
        if (layout.rowSlots.contains(fromPile)) return
        // Below the top, a column card is ignored. Stock and `cellList` presses are rejected
        // outright.
        if (layout.columnList.contains(fromPile)) {
            if (card != fromPile.top) return
        }
        else if (fromPile == layout.gridCells
            || fromPile == layout.cellList) return
        val findTarget = findStackTarget(card)
        if (findTarget != null) {
            val movingPile = CardPile(card)
            moveStackOnto(movingPile, findTarget)
            playMoveSound()
        }
    }

    /**
     * Releases the selection: its cards are refreshed and the list emptied, while the cards stay
     * in their piles.
     */
    override fun refreshView() {
        if (pickup.size() > 0) {
            pickup.refreshAll()
            pickup.clear()
        }
    }

    /**
     * Builds a fresh LevelData with eight rows, four columns that each get an empty slot and four
     * `rowSlots`, matching the fixed indices used by `dealStep` and `onMoveMade`.
     */
    override fun createPiles() {
        layout = LevelData()
        // row piles
        repeat(8) {
            layout.rowList.add(CardPile())
        }
        repeat(4) {
            layout.columnList.add(CardPile())
            addEmptySlot(layout.columnList[it])
        }
        repeat(4) {
            layout.rowSlots.add(CardPile())
        }
    }
}
