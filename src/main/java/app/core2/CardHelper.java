/*
 * Gives null-tolerant static wrappers over Card queries and actions, so callers can pass a slot
 * that may hold no card. A null card makes each action a no-op and each query false, and the
 * same-rank and same-suit checks need both cards to be non-null.
 */
package app.core2;

import com.badlogic.gdx.scenes.scene2d.Group;
import app.cards.Rank;
import app.cards.Suit;

public class CardHelper extends Group {
    public static void turnFaceDown(Card card) {
        if (card != null) {
            card.turnFaceDown();
        }

    }

    public static void flipCard(Card card) {
        if (card != null) {
            card.flip();
        }

    }

    public static boolean isFaceDown(Card card) {
        return card != null && card.isFaceDown();
    }

    public static boolean hasRank(Card card, Rank r) {
        return card != null && card.hasRank(r);
    }

    /**
     * This compares the rank only, so two cards of different suits still match.
     */
    public static boolean hasSameRank(Card card, Card other) {
        return card != null && other != null && card.hasRank(other.getRank());
    }

    public static boolean hasSuit(Card card, Suit s) {
        return card != null && card.hasSuit(s);
    }

    public static boolean hasSameSuit(Card card, Card other) {
        return card != null && other != null && card.hasSuit(other.getSuit());
    }

    public static void dimCard(Card card) {
        if (card != null) {
            card.dim();
        }

    }

    public static void pulseCard(Card card) {
        if (card != null) {
            card.pulse();
        }

    }

    public static void undimCard(Card card) {
        if (card != null) {
            card.clearDimmed();
        }

    }
}
