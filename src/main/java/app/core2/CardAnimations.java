/*
 * Builds scene2d action sequences for cards and panels, using the timing and layout values in
 * GameHub. Each card animation first sets the card's animating flag. It then runs its steps in
 * order and finishes with an inline action that clears the flag and calls the card's completion.
 * The panel and actor helpers run a single move or fade and can append a GameCallback that fires
 * once the move or fade is done. An inline Action that returns true completes in the same frame,
 * which lets it work as a one-off step inside a sequence.
 */
package app.core2;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import app.help.RegionWidget;
import ui.GameCallback;

public class CardAnimations {
    /**
     * Ease in and out (smoothstep) for the card moves and panel slides; the shakes use none.
     */
    private static final Interpolation interpolation = Interpolation.smooth;

    /**
     * A null callback is allowed and turns the step into a no-op. Returning true ends the action
     * after a single call, so the callback runs once.
     */
    private static Action createCallbackAction(final GameCallback callback) {
        return new Action() {
            @Override
            public boolean act(float delta) {
                if (callback != null) {
                    callback.run();
                }

                return true;
            }
        };
    }

    public static void fadeIn(Actor actor) {
        actor.addAction(Actions.fadeIn(GameHub.animSpeedSlow));
    }

    public static void fadeInThen(Actor actor, GameCallback callback) {
        actor.addAction(Actions.sequence(Actions.fadeIn(GameHub.animSpeedSlow), createCallbackAction(callback)));
    }

    public static void fadeOut(Actor actor) {
        actor.addAction(Actions.fadeOut(GameHub.animSpeedSlow));
    }

    public static void fadeOutThen(Actor actor, GameCallback callback) {
        actor.addAction(Actions.sequence(Actions.fadeOut(GameHub.animSpeedSlow), createCallbackAction(callback)));
    }

    /**
     * With zero duration, alpha reaches 0 on the next act, with no visible fade.
     */
    public static void fadeOutInstant(Actor actor) {
        actor.addAction(Actions.fadeOut(0.0F));
    }

    static void flip(final Card card) {
        card.setAnimating(true);
        // A z-index of 1000 moves the card to the end of its parent's children, so it draws above
        // its siblings while it moves.
        card.setZIndex(1000);
        // The face change happens at the midpoint, while the card is scaled to zero width, so it
        // is never seen. setFaceDown refreshes the region. A card that starts face down is turned
        // face up, and one that starts face up is turned face down.
        card.addAction(Actions.sequence(Actions.scaleTo(0.0F, 1.0F, GameHub.animSpeedFast), new Action() {
            @Override
            public boolean act(float delta) {
                if (card.isFaceDown()) {
                    card.turnFaceUp();
                } else {
                    card.turnFaceDown();
                }

                return true;
            }
        }, Actions.scaleTo(1.0F, 1.0F, GameHub.animSpeedFast), new Action() {
            @Override
            public boolean act(float delta) {
                card.setAnimating(false);
                card.notifyCompletion();
                return true;
            }
        }));
    }

    static void flipAndHold(final Card card) {
        card.setAnimating(true);
        card.setZIndex(1000);
        // Unlike flip, this always ends face up, whatever the starting state.
        card.addAction(Actions.sequence(Actions.scaleTo(0.0F, 1.0F, GameHub.animSpeedFast), new Action() {
            @Override
            public boolean act(float delta) {
                card.turnFaceUp();
                return true;
            }
        }, Actions.scaleTo(1.0F, 1.0F, GameHub.animSpeedFast), Actions.delay(GameHub.animSpeedSlow), new Action() {
            @Override
            public boolean act(float delta) {
                card.setAnimating(false);
                card.notifyCompletion();
                return true;
            }
        }));
    }

    public static void moveToTarget(final Card card, float x, float y) {
        card.setAnimating(true);
        card.setZIndex(1000);
        card.addAction(Actions.sequence(Actions.moveTo(x, y, GameHub.animSpeedMedium, interpolation), new Action() {
            @Override
            public boolean act(float delta) {
                card.setAnimating(false);
                card.notifyCompletion();
                return true;
            }
        }));
    }

    /**
     * The start position is captured before the sequence is queued, so the return leg goes back to
     * where the card stood at call time. The timing is a medium move out, a default hold and a
     * medium move back.
     */
    static void moveToAndBack(final Card card, float x, float y) {
        float startX = card.getX();
        float startY = card.getY();
        card.setAnimating(true);
        card.setZIndex(1000);
        float duration = GameHub.animSpeedMedium;
        card.addAction(Actions.sequence(Actions.moveTo(x, y, duration, interpolation), Actions.delay(GameHub.animSpeedDefault), Actions.moveTo(startX, startY, GameHub.animSpeedMedium, interpolation), new Action() {
            @Override
            public boolean act(float delta) {
                card.setAnimating(false);
                card.notifyCompletion();
                return true;
            }
        }));
    }

    static void moveToAndBackRotated(final Card card, float x, float y) {
        float startX = card.getX();
        float startY = card.getY();
        card.setAnimating(true);
        card.setZIndex(1000);
        // The card is unrotated before it travels and rotated forward at the end. Because rotated
        // is false by then, the card always ends rotated, even if it did not start that way.
        card.rotateBackward();
        float duration = GameHub.animSpeedDefault;
        card.addAction(Actions.sequence(Actions.moveTo(x, y, duration, interpolation), Actions.delay(GameHub.animSpeedMedium), Actions.moveTo(startX, startY, GameHub.animSpeedDefault, interpolation), new Action() {
            @Override
            public boolean act(float delta) {
                card.rotateForward();
                card.setAnimating(false);
                card.notifyCompletion();
                return true;
            }
        }));
    }

    public static void slideDown(Group group, GameCallback callback) {
        // This travels height minus top panel minus top padding. slideUp moves by exactly the
        // opposite amount, so a pair cancels out if those values don't change in between.
        group.addAction(Actions.sequence(Actions.moveBy(0.0F, -group.getHeight() + GameHub.topPanelHeight + GameHub.getScreenPadding().getTop(), GameHub.animSpeedSlow, interpolation), createCallbackAction(callback)));
    }

    /**
     * clearActions cancels any slide still pending on the widget. The widget waits 4 slow units,
     * slides over 2, and then waits 10 more before the callback fires, for a total of 16 slow
     * units.
     */
    public static void slideDownDelayed(RegionWidget widget, float distance, GameCallback callback) {
        widget.clearActions();
        widget.addAction(Actions.sequence(Actions.delay(GameHub.animSpeedSlow * 4.0F), Actions.moveBy(0.0F, -distance, GameHub.animSpeedSlow * 2.0F, interpolation), Actions.delay(GameHub.animSpeedSlow * 10.0F), createCallbackAction(callback)));
    }

    public static void slideLeft(Actor actor, float distance) {
        actor.addAction(Actions.sequence(Actions.moveBy(-distance, 0.0F, GameHub.animSpeedSlow, interpolation)));
    }

    public static void slideLeftThen(Actor actor, float distance, GameCallback callback) {
        actor.addAction(Actions.sequence(Actions.moveBy(-distance, 0.0F, GameHub.animSpeedSlow, interpolation), createCallbackAction(callback)));
    }

    public static void slideLeftDelayed(RegionWidget widget, float distance, GameCallback callback) {
        widget.clearActions();
        widget.addAction(Actions.sequence(Actions.delay(GameHub.animSpeedSlow * 4.0F), Actions.moveBy(-distance, 0.0F, GameHub.animSpeedSlow * 2.0F, interpolation), Actions.delay(GameHub.animSpeedSlow * 10.0F), createCallbackAction(callback)));
    }

    public static void slideRight(Actor actor, float distance) {
        actor.addAction(Actions.sequence(Actions.moveBy(distance, 0.0F, GameHub.animSpeedSlow, interpolation)));
    }

    public static void slideRightThen(Actor actor, float distance, GameCallback callback) {
        actor.addAction(Actions.sequence(Actions.moveBy(distance, 0.0F, GameHub.animSpeedSlow, interpolation), createCallbackAction(callback)));
    }

    public static void slideRightDelayed(RegionWidget widget, float distance, GameCallback callback) {
        widget.clearActions();
        widget.addAction(Actions.sequence(Actions.delay(GameHub.animSpeedSlow * 4.0F), Actions.moveBy(distance, 0.0F, GameHub.animSpeedSlow * 2.0F, interpolation), Actions.delay(GameHub.animSpeedSlow * 10.0F), createCallbackAction(callback)));
    }

    /**
     * This is the exact inverse of slideDown's offset, measured from the group's height at the
     * time of the call.
     */
    public static void slideUp(Group group, GameCallback callback) {
        group.addAction(Actions.sequence(Actions.moveBy(0.0F, group.getHeight() - GameHub.topPanelHeight - GameHub.getScreenPadding().getTop(), GameHub.animSpeedSlow, interpolation), createCallbackAction(callback)));
    }

    /**
     * This does not raise the z-index and does not tween. The card stays put for the delay and
     * then jumps to the target.
     */
    static void setPositionDelayed(final Card card, final float x, final float y, float delay) {
        card.setAnimating(true);
        card.addAction(Actions.sequence(Actions.delay(delay), new Action() {
            @Override
            public boolean act(float delta) {
                card.setPosition(x, y);
                card.setAnimating(false);
                card.notifyCompletion();
                return true;
            }
        }));
    }

    /**
     * Two beats to 110 percent and back, with four steps of fast duration each. The card ends at
     * scale 1 whatever scale it started at.
     */
    static void pulse(final Card card) {
        card.setAnimating(true);
        card.addAction(Actions.sequence(Actions.scaleTo(1.1F, 1.1F, GameHub.animSpeedFast), Actions.scaleTo(1.0F, 1.0F, GameHub.animSpeedFast), Actions.scaleTo(1.1F, 1.1F, GameHub.animSpeedFast), Actions.scaleTo(1.0F, 1.0F, GameHub.animSpeedFast), new Action() {
            @Override
            public boolean act(float delta) {
                card.setAnimating(false);
                card.notifyCompletion();
                return true;
            }
        }));
    }

    /**
     * Unlike the slides, the shakes pass no interpolation and so move linearly. They go out by
     * gridGap and back again, for no net change in position.
     */
    public static void shakeLeft(Actor actor, GameCallback callback) {
        actor.addAction(Actions.sequence(Actions.moveBy(-GameHub.gridGap, 0.0F, GameHub.animSpeedSlow), Actions.moveBy(GameHub.gridGap, 0.0F, GameHub.animSpeedSlow), createCallbackAction(callback)));
    }

    public static void shakeRight(Actor actor, GameCallback callback) {
        actor.addAction(Actions.sequence(Actions.moveBy(GameHub.gridGap, 0.0F, GameHub.animSpeedSlow), Actions.moveBy(-GameHub.gridGap, 0.0F, GameHub.animSpeedSlow), createCallbackAction(callback)));
    }
}
