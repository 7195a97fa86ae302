/*
 * Keeps an ordered list of Card objects and offers dealing, searching, removing, sorting and
 * on-screen layout over it. addCard and insertAt refuse a card already present by equals, so cards
 * added through them appear at most once. A deal cursor moves forward through dealNext and
 * takeCards, which copy cards out without removing them from the pile. Layout methods walk the
 * list from index 0 upward, placing each card relative to the one before it; empty placeholder
 * cards snap into place without animation and, in most layouts, add no spacing. The pile also acts
 * as a single-use Iterator with its own cursor, while iterator() hands out fresh list iterators.
 */
package app.core2;

import app.cards.MoveMode;
import app.cards.Rank;
import app.cards.Suit;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Random;

/**
 * Ordered pile of cards; iterator() gives each for-each a cursor of its own.
 */
public class CardPile implements Iterable<Card>, Iterator<Card> {
    /**
     * Index 0 is the first card dealt and the first placed by each layout; getTop reads the last
     * element.
     */
    private final ArrayList<Card> cards;
    /**
     * Index of the card dealNext returns next. takeCards advances it by the requested count even
     * when fewer cards remain, after which dealNext returns null.
     */
    private int dealIndex = 0;
    /**
     * Cursor for next and hasNext called on the pile itself; for-each loops use iterator()'s own.
     */
    private int iterIndex = 0;

    public CardPile() {
        this.cards = new ArrayList<Card>();
    }

    /**
     * A fresh list has nothing to clash with, so the pile starts with exactly this card.
     */
    public CardPile(Card card) {
        this.cards = new ArrayList<Card>();
        addCard(card);
    }

    private int getDealIndex() {
        return dealIndex;
    }

    /**
     * Counts real cards, skipping empty placeholders; face-down cards are counted here, unlike in
     * countFree.
     */
    private int countNotFixed() {
        int n = 0;
        for (Card card : cards) {
            if (card.isEmpty()) continue;
            n++;
        }
        return n;
    }

    /**
     * Counts face-up real cards.
     */
    private int countFree() {
        int n = 0;
        for (Card card : cards)
            if (!card.isFaceDown() && !card.isEmpty()) n++;
        return n;
    }

    /**
     * Returns null for an empty pile instead of throwing; otherwise returns the last element.
     */
    public Card getTop() throws RuntimeException {
        if (cards.size() == 0) {
            return null;
        }
        return cards.get(cards.size() - 1);
    }

    public CardPile takeCard() {
        return takeCards(1);
    }

    /**
     * Copies up to number cards starting at the deal cursor into a new pile and leaves this pile's
     * list untouched. Only the cursor moves, so the same cards can still be reached by index.
     */
    public CardPile takeCards(int number) {
        CardPile pile = new CardPile();
        pile.addAll(subPile(dealIndex, number));
        dealIndex += number;
        return pile;
    }

    /**
     * Returns null once the cursor reaches the end, so callers can loop until null.
     */
    public Card dealNext() {
        if (cards.size() <= dealIndex) {
            return null;
        }
        Card c = cards.get(dealIndex);
        dealIndex++;
        return c;
    }

    /**
     * Returns null when the card is first in the pile.
     */
    public Card previousOf(Card card) {
        int ix = cards.indexOf(card);
        if (ix == 0)
            return null;
        return cards.get(ix - 1);
    }

    public int size() {
        return cards.size();
    }

    public int sumValues() {
        int sum = 0;
        for (int i = cards.size() - 1; i > -1; i--)
            sum += cards.get(i).getRankValue();
        return sum;
    }

    /**
     * Compares every card against the first card's suit, which stays fixed. An empty or one-card
     * pile gives false.
     */
    public boolean hasMixedSuits() {
        Suit lastSuit = null;
        for (Card card : cards) {
            if (lastSuit == null)
                lastSuit = card.getSuit();
            else {
                if (!lastSuit.equals(card.getSuit()))
                    return true;
            }
        }
        return false;
    }

    /**
     * Matching goes through CardHelper.hasRank; -1 means no card matched.
     */
    public int indexOfFace(Rank face) {
        for (int i = 0; i < cards.size(); i++) {
            if (CardHelper.hasRank(cards.get(i), face))
                return i;
        }
        return -1;
    }

    public int indexOfCard(Card card) {
        return cards.indexOf(card);
    }

    /**
     * Only the face-down state is checked; an empty pile gives true.
     */
    public boolean allFree() {
        for (Card c : cards) {
            if (c.isFaceDown())
                return false;
        }
        return true;
    }

    /**
     * Every card, the first included, lands a half step below the previous position, so the first
     * sits one half step below the anchor card.
     */
    public void fanDownInverted(Card card, CardSpacing cardSpacing) {
        float x = card.getX();
        float y = card.getY();
        for (int i = 0; i < size(); i++) {
            if (cardAt(i) == null)
                continue;
            y -= cardSpacing.halfStepY;
            cardAt(i).moveTo(x, y);
        }
    }

    /**
     * The first card takes the anchor card's own position, and each later card sits a half step
     * lower.
     */
    public void fanDown(Card card, CardSpacing cardSpacing) {
        float x = card.getX();
        float y = card.getY();
        for (int i = 0; i < size(); i++) {
            if (cardAt(i) == null)
                continue;
            cardAt(i).moveTo(x, y);
            y -= cardSpacing.halfStepY;
        }
    }

    /**
     * Stacks all cards on one spot; empty placeholders jump there at once, while real cards move
     * using the given mode and speed.
     */
    public void placeAll(float positionX, float positionY, MoveMode fromSpotMode, float setMoveSpeedSec) {
        for (int i = 0; i < size(); i++) {
            Card c = cards.get(i);
            if (c.isEmpty()) {
                c.snapTo(positionX, positionY);
                continue;
            }
            c.moveWithMode(positionX, positionY, fromSpotMode, setMoveSpeedSec);
        }
    }

    /**
     * i is an index into the list after removal: for [a, b, c], moveTo(a, 2) gives [b, c, a].
     */
    public void moveTo(Card cNth, int i) {
        cards.remove(cNth);
        cards.add(i, cNth);
    }

    /**
     * The offset of each card comes from the card before it: a face-down predecessor adds a small
     * fixed step, and a face-up one adds a share of the free width. An empty predecessor adds
     * nothing. left flips the direction so the fan grows toward smaller x.
     */
    public void fanRightOverlap(float x, float y, float bigWidth, int selectedOverlap, MoveMode moveMode, float moveSpeedSec, boolean left) {
        int sign = left ? -1 : 1;
        int selected = 0;
        float gap = 0;
        for (int i = 0; i < size(); i++) {
            Card c = cards.get(i);
            if (i != 0) {
                Card notC = cards.get(i - 1);
                if (!notC.isEmpty()) {
                    if (notC.isFaceDown()) {
                        selected++;
                        // Integer division: a selectedOverlap of 12 adds 2 per face-down card.
                        gap += (selectedOverlap / 5);
                    } else {
                        // Spreads the width left after one card, minus the space taken by
                        // face-down steps, over the gaps between face-up cards, capped at
                        // selectedOverlap. If only one face-up card exists, the divisor is zero; a
                        // positive numerator then gives infinity, the test fails, and
                        // selectedOverlap is used.
                        float gspace = ((bigWidth - c.getWidth()) - selected * selectedOverlap / 5f) / (countFree() - 1);
                        if (gspace < selectedOverlap) gap += gspace;
                        else gap += selectedOverlap;
                    }
                }
            }
            float posX = x + sign * gap;
            if (c.isEmpty()) {
                c.snapTo(posX, y);
                continue;
            }
            c.moveWithMode(posX, y, moveMode, moveSpeedSec);
        }
    }

    /**
     * An empty placeholder takes the current x without advancing it, so the next real card shares
     * its spot.
     */
    public void fanRight(float x, float y, float gap, MoveMode mv, float moveSpeedSec) {
        for (int i = 0; i < size(); i++) {
            Card c = cards.get(i);
            if (c.isEmpty()) {
                c.snapTo(x, y);
                continue;
            }
            c.moveWithMode(x, y, mv, moveSpeedSec);
            x += gap;
        }
    }

    /**
     * Same spacing rule as fanRightOverlap, applied downward. Example: maxHeight 300, card height
     * 100, five face-up cards and selectedOverlap 30 gives 200 / 4 = 50, which is capped to 30.
     * With eleven face-up cards it gives 200 / 10 = 20, so each step is 20.
     */
    public void fanDownOverlap(float x, float y, float maxHeight, int selectedOverlap, MoveMode moveMode, float moveSpeedSec) {
        int selected = 0;
        float gap = 0;
        for (int i = 0; i < size(); i++) {
            Card c = cards.get(i);
            if (i != 0) {
                Card notC = cards.get(i - 1);
                if (!notC.isEmpty()) {
                    if (notC.isFaceDown()) {
                        selected++;
                        gap += (selectedOverlap / 5);
                    } else {
                        // countFree is recomputed on each pass, and the current card's height, not
                        // the predecessor's, sets the free space.
                        float gspace = ((maxHeight - c.getHeight()) - selected * selectedOverlap / 5f) / (countFree() - 1);
                        if (gspace < selectedOverlap) gap += gspace;
                        else gap += selectedOverlap;
                    }
                }
            }
            float posY = y - gap;
            if (c.isEmpty()) {
                c.snapTo(x, posY);
                continue;
            }
            c.moveWithMode(x, posY, moveMode, moveSpeedSec);
        }
    }

    public void fanDownOverlapEven(float x, float y, float maxHeight, int selectedOverlap, MoveMode moveMode, float moveSpeedSec) {
        int selected = 0;
        float gap = 0;
        for (int i = 0; i < size(); i++) {
            Card c = cards.get(i);
            if (i != 0) {
                Card nc = cards.get(i - 1);
                if (!nc.isEmpty()) {
                    if (nc.isFaceDown()) {
                        selected++;
                        gap += (selectedOverlap / 5);
                    } else {
                        // Dividing by countFree rather than countFree - 1 leaves one step of
                        // slack: 200 / 5 = 40 instead of 50.
                        float gspace = ((maxHeight - c.getHeight()) - selected * selectedOverlap / 5f) / countFree();
                        if (gspace < selectedOverlap) gap += gspace;
                        else gap += selectedOverlap;
                    }
                }
            }
            float posY = y - gap;
            if (c.isEmpty()) {
                c.snapTo(x, posY);
                continue;
            }
            c.moveWithMode(x, posY, moveMode, moveSpeedSec);
        }
    }

    /**
     * Ignores face-up and face-down state: every real predecessor adds the same step, (maxHeight -
     * height) / (real cards - 1), capped at selectedOverlap.
     */
    public void fanDownCompact(float x, float y, float maxHeight, int selectedOverlap, MoveMode moveMode, float moveSpeedSec) {
        float gap = 0;
        for (int i = 0; i < size(); i++) {
            Card c = cards.get(i);
            if (i != 0) {
                Card nc = cards.get(i - 1);
                if (!nc.isEmpty()) {
                    float gspace = (maxHeight - c.getHeight()) / (countNotFixed() - 1);
                    if (gspace < selectedOverlap) gap += gspace;
                    else gap += selectedOverlap;
                }
            }
            float posY = y - gap;
            if (c.isEmpty()) {
                c.snapTo(x, posY);
                continue;
            }
            c.moveWithMode(x, posY, moveMode, moveSpeedSec);
        }
    }

    public void fanDownCompactEven(float x, float y, float bigHeight, int selectedOverlap, MoveMode moveMode, float moveSpeedSec) {
        float gap = 0;
        for (int i = 0; i < size(); i++) {
            Card c = cards.get(i);
            if (i != 0) {
                Card notCard = cards.get(i - 1);
                if (!notCard.isEmpty()) {
                    // Divides by the full real-card count, so the fan stops one step short of
                    // bigHeight.
                    float gspace = (bigHeight - c.getHeight()) / (countNotFixed());
                    if (gspace < selectedOverlap) gap += gspace;
                    else gap += selectedOverlap;
                }
            }
            float posY = y - gap;
            if (c.isEmpty()) {
                c.snapTo(x, posY);
                continue;
            }
            c.moveWithMode(x, posY, moveMode, moveSpeedSec);
        }
    }

    /**
     * Fixed steps with no fitting; as in fanRight, placeholders do not advance y.
     */
    public void fanDownFixed(float x, float y, float gap, MoveMode mv, float moveSpeedSec) {
        for (int i = 0; i < size(); i++) {
            Card c = cards.get(i);
            if (c.isEmpty()) {
                c.snapTo(x, y);
                continue;
            }
            c.moveWithMode(x, y, mv, moveSpeedSec);
            y -= gap;
        }
    }

    @Override
    public Card next() {
        // Throws once iterIndex reaches the end.
        if (iterIndex == cards.size()) {
            throw new NoSuchElementException();
        }
        // iterIndex is never reset, so the pile works as its own Iterator only once; the copy
        // constructor carries the position over.
        Card c = cards.get(iterIndex);
        iterIndex++;
        return c;
    }

    /**
     * Empty placeholders keep their state; only real cards are flipped.
     */
    public void turnUpAll() {
        if (cards.size() == 0) return;
        for (int i = 0; i < cards.size(); i++) {
            if (cards.get(i).isEmpty()) continue;
            cards.get(i).turnFaceUp();
        }
    }

    public void updateAll() {
        for (int i = 0; i < cards.size(); i++)
            CardHelper.dimCard(cards.get(i));
    }

    /**
     * A card already present by equals is ignored, and ix is not checked against a duplicate.
     */
    public void insertAt(int ix, Card card) {
        if (cards.contains(card)) return;
        cards.add(ix, card);
    }

    public void removeAt(int ix) {
        cards.remove(ix);
    }

    public void addCard(Card card) {
        if (cards.contains(card)) return;
        cards.add(card);
    }

    public void removeCard(Card card) {
        cards.remove(card);
    }

    /**
     * Goes through addCard, so cards already here are skipped and the rest keep the argument's
     * order.
     */
    public void addAll(CardPile pile) {
        for (int i = 0; i < pile.size(); i++)
            addCard(pile.cardAt(i));
    }

    public void removeAll(CardPile pile) {
        for (int i = 0; i < pile.size(); i++)
            removeCard(pile.cardAt(i));
    }

    public void clear() {
        cards.clear();
    }

    /**
     * The card is flipped even when addCard then skips it as already present.
     */
    public void addFaceDown(Card c) {
        c.turnFaceDown();
        addCard(c);
    }

    public void setCardAt(int ix, Card card) {
        cards.set(ix, card);
    }

    /**
     * Flips the argument's own cards before adding them, so the source pile is changed as well.
     */
    public void appendAllTurnedDown(CardPile pile) {
        pile.turnDownAll();
        for (int i = 0; i < pile.size(); i++)
            addCard(pile.cardAt(i));
    }

    /**
     * Draws a random remaining card without replacement until none are left, so every order can
     * occur; each call uses a new unseeded Random.
     */
    public void shuffle() {
        ArrayList<Card> cardArrayList = new ArrayList<Card>(cards);
        cards.clear();
        Random rand = new Random();
        while (cardArrayList.size() > 0) {
            int index = rand.nextInt(cardArrayList.size());
            Card aCard = cardArrayList.get(index);
            cards.add(aCard);
            cardArrayList.remove(index);
        }
    }

    public void addFaceUp(Card c) {
        c.turnFaceUp();
        addCard(c);
    }

    /**
     * Builds a descending-by-rank-value copy and then refills this emptied list from it. Example:
     * values [3, 9, 5] are taken as 5, then 9 inserted before 5, then 3 appended, giving [9, 5,
     * 3].
     */
    public void sortByValue() {
        CardPile sortedCardPile = new CardPile();
        // Walking from the end lets removeCard shrink the list without shifting the indices still
        // to visit.
        for (int i = cards.size() - 1; i > -1; i--) {
            Card asCard = cards.get(i);
            if (sortedCardPile.size() > 0) {
                for (int j = 0; j < sortedCardPile.size(); j++) {
                    Card comp = sortedCardPile.cardAt(j);
                    if (comp == null) continue;
                    int jValue = comp.getRankValue();
                    // Strictly greater, so a card goes after existing equal values; equal cards
                    // end up in the reverse of their original order.
                    if (asCard.getRankValue() > jValue) {
                        sortedCardPile.insertAt(j, asCard);
                        removeCard(asCard);
                        break;
                    }
                }
                // No lower value was found, so the card belongs at the end.
                if (!sortedCardPile.containsCard(asCard)) {
                    sortedCardPile.addCard(asCard);
                    removeCard(asCard);
                }
            } else {
                sortedCardPile.addCard(asCard);
                removeCard(asCard);
            }
        }
        addAll(sortedCardPile);
    }

    public void addAllTurnedUp(CardPile pile) {
        pile.turnUpAll();
        addAll(pile);
    }

    /**
     * From index topN, copies up to batch cards whose rank is not face and skips matching ones.
     * Example: [K, 5, K, 7, 9] with topN 0, batch 2 and face K gives [5, 7]. It stops at 9 because
     * the count reaches 3.
     */
    public CardPile takeNonMatching(int topN, int batch, Rank face) {
        int cnt = 0;
        CardPile pile = new CardPile();
        for (int i = topN; i < cards.size(); i++) {
            Card ca = cards.get(i);
            if (!CardHelper.hasRank(ca, face)) {
                cnt++;
                if (cnt > batch) break;
                pile.addCard(ca);
            }
        }
        return pile;
    }

    /**
     * Copies from topN to the end; the cards stay in this pile.
     */
    public CardPile copyFrom(int topN) {
        CardPile pile = new CardPile();
        for (int i = topN; i < cards.size(); i++)
            pile.addCard(cards.get(i));
        return pile;
    }

    @Override
    public boolean hasNext() {
        return iterIndex < cards.size();
    }

    /**
     * Empty placeholders keep their state; only real cards are turned down.
     */
    public void turnDownAll() {
        if (cards.size() == 0) return;
        for (int i = 0; i < cards.size(); i++) {
            if (cards.get(i).isEmpty()) continue;
            cards.get(i).turnFaceDown();
        }
    }

    /**
     * Copies at most num cards from index off; for a pile of 4, off 3 and num 2 gives only the
     * card at index 3.
     */
    public CardPile subPile(int off, int num) {
        int cnt = 0;
        CardPile pile = new CardPile();
        for (int i = off; i < cards.size(); i++) {
            cnt++;
            if (cnt > num) break;
            pile.addCard(cards.get(i));
        }
        return pile;
    }

    /**
     * Each call gets the list's own cursor, so a for-each nested in another over this pile leaves
     * the outer one where it was.
     */
    @Override
    public Iterator<Card> iterator() {
        return cards.iterator();
    }

    /**
     * Order matters: the same cards in another order give false.
     */
    public boolean sameCardsAs(CardPile pile) {
        if (cards.size() != pile.size())
            return false;
        for (int i = 0; i < cards.size(); i++) {
            if (!cards.get(i).equals(pile.cardAt(i)))
                return false;
        }
        return true;
    }

    /**
     * The pile must not be empty, since get(-1) throws.
     */
    public CardPile topCardPile() {
        CardPile retPile = new CardPile();
        retPile.addCard(cards.get(cards.size() - 1));
        return retPile;
    }

    /**
     * Checks identity with ==, unlike addCard, whose contains check uses equals.
     */
    public boolean containsCard(Card c) {
        for (int i = 0; i < cards.size(); i++) {
            if (cards.get(i) == c)
                return true;
        }
        return false;
    }

    public void refreshAll() {
        for (int i = 0; i < cards.size(); i++)
            CardHelper.undimCard(cards.get(i));
    }

    public boolean anyMatches(Rank face) {
        for (int i = 0; i < cards.size(); i++) {
            if (CardHelper.hasRank(cards.get(i), face))
                return true;
        }
        return false;
    }

    /**
     * Empty placeholders are ignored, and an empty pile gives true.
     */
    public boolean allMatch(Rank face) {
        for (int i = 0; i < cards.size(); i++) {
            Card c = cards.get(i);
            if (!c.isEmpty())
                if (!CardHelper.hasRank(c, face))
                    return false;
        }
        return true;
    }

    public int countMatching(Rank target) {
        int cnt = 0;
        for (Card c : cards) {
            if (CardHelper.hasRank(c, target))
                cnt++;
        }
        return cnt;
    }

    /**
     * The pile must not be empty. Removal is by equals, which hits this element when the pile
     * holds no duplicates.
     */
    public Card removeFirst() {
        Card card = cards.get(0);
        cards.remove(card);
        return card;
    }

    public Card removeLast() {
        Card card = cards.get(cards.size() - 1);
        cards.remove(card);
        return card;
    }

    /**
     * Collects cards in their pile order by repeatedly removing the first match until none is
     * left.
     */
    public CardPile removeAllMatching(Rank targetRank) {
        CardPile foundPile = new CardPile();
        Card found = removeFirstWithFace(targetRank);
        while (found != null) {
            foundPile.addCard(found);
            found = removeFirstWithFace(targetRank);
        }
        return foundPile;
    }

    /**
     * Matches on direct rank equality, not through CardHelper.hasRank as the find methods do.
     */
    public Card removeFirstWithFace(Rank targetRank) {
        for (int i = 0; i < cards.size(); i++) {
            Card ci = cards.get(i);
            if (targetRank.equals(ci.getRank())) {
                cards.remove(ci);
                return ci;
            }
        }
        return null;
    }

    public Card removeFirstWithSuitAndFace(Suit suit, Rank rank) {
        for (int i = 0; i < cards.size(); i++) {
            Card ci = cards.get(i);
            if (rank.equals(ci.getRank()) && suit.equals(ci.getSuit())) {
                cards.remove(ci);
                return ci;
            }
        }
        return null;
    }

    /**
     * Gathers every card of the rank, then removes one picked uniformly at random; null when none
     * match.
     */
    public Card removeRandomMatching(Rank targetRank) {
        CardPile pile = new CardPile();
        for (int i = 0; i < cards.size(); i++) {
            Card ci = cards.get(i);
            if (targetRank.equals(ci.getRank())) {
                pile.addCard(cards.get(i));
            }
        }
        if (pile.size() == 0) return null;
        else if (pile.size() == 0) {
            Card c = pile.cardAt(0);
            cards.remove(c);
            return c;
        }
        Card c = pile.cardAt(new Random().nextInt(pile.size()));
        cards.remove(c);
        return c;
    }

    /**
     * The pile's own iteration cannot remove cards.
     */
    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }

    /**
     * Indexes at or past the end give null instead of throwing.
     */
    public Card cardAt(int ix) {
        if (cards.size() <= ix)
            return null;
        return cards.get(ix);
    }

    public Card findFirst(Rank target) {
        for (int i = 0; i < cards.size(); i++) {
            Card c = cards.get(i);
            if (CardHelper.hasRank(c, target)) {
                return cards.get(i);
            }
        }
        return null;
    }

    public Card findFirstWithSuit(Suit targetSuit, Rank faceCode) {
        for (int i = 0; i < cards.size(); i++) {
            Card c = cards.get(i);
            if (CardHelper.hasSuit(c, targetSuit) && CardHelper.hasRank(c, faceCode)) {
                return c;
            }
        }
        return null;
    }

    /**
     * Skips empty placeholders, so only a real card is returned.
     */
    public Card findFirstNotMatching(Rank faceCode) {
        for (Card card : cards) {
            if (!CardHelper.hasRank(card, faceCode)) {
                if (!card.isEmpty()) {
                    return card;
                }
            }
        }
        return null;
    }

    /**
     * Carries over both cursors and shares the same Card objects in a new list.
     */
    public CardPile(CardPile o) {
        dealIndex = o.getDealIndex();
        iterIndex = o.iterIndex;
        cards = new ArrayList<Card>();
        addAll(o);
    }

    /**
     * Shows only the card count.
     */
    @Override
    public String toString() {
        return Integer.valueOf(cards.size()).toString();
    }

}
