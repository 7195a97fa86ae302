/*
 * Models a playing card as a scene2d widget that draws one texture region picked from its suit,
 * rank, index and face-down state. Any change to the face or rank calls refreshRegion, so the
 * drawn image follows the card's state. The animation methods hand work to CardAnimations, which
 * sets the animating flag, runs the motion and then clears the flag and fires the stored
 * completion. While that flag is set, further requests for animations are ignored.
 */
package app.core2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import app.cards.MoveMode;
import app.cards.Rank;
import app.cards.Suit;
import ui.Completion;

public class Card extends Widget {
    /**
     * Always holds a non-null Boolean, set through valueOf, so the unboxing in draw never fails.
     */
    private Boolean dimmed = Boolean.valueOf(false);
    private boolean hidden = false;
    /**
     * Passed to the region lookup along with the suit and rank, so changing it only shows once
     * refreshRegion runs.
     */
    private int index;
    /**
     * Fired at the end of each card animation and kept until it is replaced, so one callback can
     * fire for several animations.
     */
    private Completion completion = null;
    private boolean faceDown = false;
    private boolean animating = false;
    private boolean rotated = false;
    private final Suit suit;
    private Rank rank;
    private TextureRegion region;

    public Card(Suit suit, Rank rank, int index) {
        this.suit = suit;
        this.rank = rank;
        this.index = index;
        this.refreshRegion();
    }

    /**
     * Builds a rank word followed by a suit word. Each rank test overwrites s, and each rank word
     * ends in a space so that the suit word can follow. A special suit and rank match no branch,
     * so no words are added for them.
     */
    private String describe() {
        String s = "";
        if (this.hasRank(Rank.RANK_2)) {
            s = "двойка ";
        }

        if (this.hasRank(Rank.RANK_3)) {
            s = "тройка ";
        }

        if (this.hasRank(Rank.RANK_4)) {
            s = "четверка ";
        }

        if (this.hasRank(Rank.RANK_5)) {
            s = "пятерка ";
        }

        if (this.hasRank(Rank.RANK_6)) {
            s = "шестерка ";
        }

        if (this.hasRank(Rank.RANK_7)) {
            s = "семерка ";
        }

        if (this.hasRank(Rank.RANK_8)) {
            s = "восьмерка ";
        }

        if (this.hasRank(Rank.RANK_9)) {
            s = "девятка ";
        }

        if (this.hasRank(Rank.RANK_10)) {
            s = "десятка ";
        }

        if (this.hasRank(Rank.RANK_J)) {
            s = "валет ";
        }

        if (this.hasRank(Rank.RANK_Q)) {
            s = "дама ";
        }

        if (this.hasRank(Rank.RANK_K)) {
            s = "король ";
        }

        if (this.hasRank(Rank.RANK_A)) {
            s = "туз ";
        }

        if (this.hasSuit(Suit.SUIT_1)) {
            s = s + "черви";
        }

        if (this.hasSuit(Suit.SUIT_2)) {
            s = s + "буби";
        }

        if (this.hasSuit(Suit.SUIT_3)) {
            s = s + "крести";
        }

        if (this.hasSuit(Suit.SUIT_4)) {
            s = s + "пики";
        }

        // The empty words are appended after the suit checks, so an empty card gets two of them.
        if (this.hasRank(Rank.RANK_EMPTY)) {
            s = s + "пусто ";
        }

        if (this.hasSuit(Suit.SUIT_EMPTY)) {
            s = s + "пусто";
        }

        return s;
    }

    /**
     * The rotated flag makes this and rotateBackward idempotent, so repeated calls never turn the
     * card past 90 degrees.
     */
    public void rotateForward() {
        if (!this.rotated) {
            this.rotateBy(90.0f);
            this.rotated = true;
        }
    }

    public void rotateBackward() {
        if (this.rotated) {
            this.rotateBy(-90.0f);
            this.rotated = false;
        }
    }

    void setCompletion(Completion completion) {
        this.completion = completion;
    }

    public void setFaceDown(boolean down) {
        this.faceDown = down;
        this.refreshRegion();
    }

    void setAnimating(boolean animating) {
        this.animating = animating;
    }

    /**
     * Truncates toward zero, so (12.7, -3.9) lands at (12, -3).
     */
    void snapTo(float x, float y) {
        this.setPosition((int) x, (int) y);
    }

    public void setRank(Rank rank) {
        this.rank = rank;
        this.refreshRegion();
    }

    public void pulse() {
        if (!this.isAnimating()) {
            CardAnimations.pulse(this);
        }
    }

    /**
     * The ace is tested last and returns 1, so aces count low. A special rank, or any other rank
     * not listed, falls through to -1, the same value as an empty rank.
     */
    public int getRankValue() {
        if (this.hasRank(Rank.RANK_EMPTY)) {
            return -1;
        } else if (this.hasRank(Rank.RANK_2)) {
            return 2;
        } else if (this.hasRank(Rank.RANK_3)) {
            return 3;
        } else if (this.hasRank(Rank.RANK_4)) {
            return 4;
        } else if (this.hasRank(Rank.RANK_5)) {
            return 5;
        } else if (this.hasRank(Rank.RANK_6)) {
            return 6;
        } else if (this.hasRank(Rank.RANK_7)) {
            return 7;
        } else if (this.hasRank(Rank.RANK_8)) {
            return 8;
        } else if (this.hasRank(Rank.RANK_9)) {
            return 9;
        } else if (this.hasRank(Rank.RANK_10)) {
            return 10;
        } else if (this.hasRank(Rank.RANK_J)) {
            return 11;
        } else if (this.hasRank(Rank.RANK_Q)) {
            return 12;
        } else if (this.hasRank(Rank.RANK_K)) {
            return 13;
        } else {
            return this.hasRank(Rank.RANK_A) ? 1 : -1;
        }
    }

    public void clearDimmed() {
        this.dimmed = Boolean.valueOf(false);
    }

    void setIndex(int index) {
        this.index = index;
    }

    public void refreshRegion() {
        this.region = RendererHolder.getInstance().findCardRegion(this.suit, this.rank, this.index, this.isFaceDown());
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // An empty card draws nothing unless its hidden flag is set.
        if (this.isEmpty() && !this.hidden) {
            return;
        }
        Color color = this.getColor();
        // A dimmed card uses a fixed grey at full alpha and ignores both the actor's color and
        // parentAlpha.
        if (this.dimmed) {
            batch.setColor(0.5F, 0.5F, 0.5F, 1.0F);
        } else {
            batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        }

        // Passing origin, scale and rotation lets the scale and rotate actions show, including the
        // zero-width midpoint of a flip.
        batch.draw(this.region, this.getX(), this.getY(), this.getOriginX(), this.getOriginY(), this.getWidth(), this.getHeight(), this.getScaleX(), this.getScaleY(), this.getRotation());
    }

    public void turnFaceDown() {
        this.setFaceDown(true);
    }

    void disableTouch() {
        this.setTouchable(Touchable.disabled);
    }

    void unhide() {
        this.hidden = false;
    }

    void enableTouch() {
        this.setTouchable(Touchable.enabled);
    }

    void hide() {
        this.hidden = true;
    }

    void notifyCompletion() {
        if (this.completion != null) {
            this.completion.onComplete();
        }

    }

    public void flip() {
        if (!this.isAnimating()) {
            CardAnimations.flip(this);
        }
    }

    public void flipAndHold() {
        if (!this.isAnimating()) {
            CardAnimations.flipAndHold(this);
        }
    }

    public boolean isAnimating() {
        return this.animating;
    }

    public Rank getRank() {
        return this.rank;
    }

    public Suit getSuit() {
        return this.suit;
    }

    public boolean isFaceDown() {
        return this.faceDown;
    }

    public boolean isEmpty() {
        return this.hasSuit(Suit.SUIT_EMPTY) && this.hasRank(Rank.RANK_EMPTY);
    }

    public boolean hasRank(Rank rank) {
        return this.rank.equals(rank);
    }

    boolean isSpecial() {
        return this.hasSuit(Suit.SUIT_SPECIAL) && this.hasRank(Rank.RANK_SPECIAL);
    }

    @Override
    public String toString() {
        return this.describe();
    }

    public boolean hasSuit(Suit suit) {
        return this.suit.equals(suit);
    }

    /**
     * This runs the out-and-return move. The version that also rotates is the one below.
     */
    public void moveTo(float targetX, float targetY) {
        if (!this.isAnimating()) {
            CardAnimations.moveToAndBack(this, targetX, targetY);
        }
    }

    public void moveToAndBack(float targetX, float targetY) {
        if (!this.isAnimating()) {
            CardAnimations.moveToAndBackRotated(this, targetX, targetY);
        }
    }

    /**
     * Both targets are truncated to int before comparison, so a request whose truncated target
     * equals the current position does nothing. mmMove tweens the card there, and any other mode
     * jumps it there after the delay.
     */
    public void moveWithMode(float targetX, float targetY, MoveMode mode, float delay) {
        int x = (int) targetX;
        int y = (int) targetY;
        if (!this.isAnimating() && (this.getX() != (float) x || this.getY() != (float) y)) {
            if (mode.equals(MoveMode.mmMove)) {
                CardAnimations.moveToTarget(this, (float) x, (float) y);
            } else {
                CardAnimations.setPositionDelayed(this, (float) x, (float) y, delay);
            }
        }

    }

    public void turnFaceUp() {
        this.setFaceDown(false);
    }

    public void dim() {
        this.dimmed = Boolean.valueOf(true);
    }
}
