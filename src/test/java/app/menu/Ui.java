/*
 * Finds and works a screen's scene2d widgets from tests, reaching private fields by reflection.
 * stage finds the Stage, shown walks the visible actors, and named picks one by its text. tap
 * scrolls every enclosing ScrollPane, uses reachable to check that a hit test lands on the actor,
 * and sends touch down and up at the centre of its on-screen part. texts builds a reading-order
 * dump that serves both shows and failure messages. relaunch builds a second launcher while the
 * game loop is held blocked, then restores Gdx's static fields.
 */
package app.menu;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.Gdx;
import com.quavoto.pasbayan.android.AndroidLauncher;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.robolectric.Robolectric;
import standin.Harness;

/** A player's hands on a screen: what its Stage shows, and taps on an actor through the Stage's input. */
final class Ui {
    private Ui() {
    }

    /** The screen's Stage (the Stage field of its class or a superclass). */
    static Stage stage(Object screen) {
        // The walk goes from the concrete class up, so the first Stage-typed field found wins, and
        // a subclass field comes before a superclass one.
        for (Class<?> c = screen.getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Stage.class.isAssignableFrom(f.getType())) return (Stage) field(screen, f.getName());
            }
        }
        throw new AssertionError("no stage in " + screen);
    }

    static Object field(Object owner, String name) {
        // The class chain is searched because getDeclaredField sees only one class's own fields;
        // when names repeat, the nearest declaration wins.
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // look further up
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name + " in " + owner);
    }

    /** The shown actors of a type under root (an actor is shown when it and its parents are visible). */
    static <T extends Actor> List<T> shown(Group root, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Actor a : root.getChildren()) {
            // An invisible actor is skipped together with its whole subtree, so a visible child of
            // a hidden parent is never returned.
            if (!a.isVisible()) continue;
            if (type.isInstance(a)) found.add(type.cast(a));
            // A matching Group is both added and searched, so a TextButton and its inner Label
            // both appear; text later drops the inner Label.
            if (a instanceof Group) found.addAll(shown((Group) a, type));
        }
        return found;
    }

    /** The texts of the labels and text buttons the screen shows, one a line, as read: top to bottom, left to right. */
    static String texts(Object screen) {
        List<Actor> shown = shown(stage(screen).getRoot(), Actor.class);
        // Only labels and text buttons stay, because text returns null for every other actor.
        shown.removeIf(a -> text(a) == null);
        // Actors are sorted by top edge, highest first since stage y grows upward, then by left x.
        // Tops are rounded to whole units, so actors on one row tie and fall to the x order; for
        // example, tops of 400 and 380 put the 400 actor first.
        shown.sort(Comparator.comparing((Actor a) -> -top(a)).thenComparing(a -> a.localToStageCoordinates(new Vector2()).x));
        StringBuilder s = new StringBuilder();
        // Buttons are bracketed so that a caption can be told from plain text in the dump.
        for (Actor a : shown) s.append(a instanceof Label ? text(a) : "[" + text(a) + "]").append('\n');
        return s.toString();
    }

    /** The shown label or text button whose text (trimmed) is text. */
    static Actor named(Object screen, String text) {
        for (Actor a : shown(stage(screen).getRoot(), Actor.class)) {
            // Labels are trimmed here and buttons are already trimmed by text, so padding spaces
            // in captions do not matter; the first match in tree order wins.
            if (text.equals(text(a) == null ? null : text(a).trim())) return a;
        }
        throw new AssertionError("nothing shows \"" + text + "\" on\n" + texts(screen));
    }

    private static int top(Actor a) {
        // The top edge in stage coordinates, taken from the actor's local point (0, height) and
        // rounded.
        return Math.round(a.localToStageCoordinates(new Vector2(0, a.getHeight())).y);
    }

    private static String text(Actor a) {
        if (a instanceof TextButton) return ((TextButton) a).getText().toString().trim();
        // A Label inside a TextButton yields null, so the button's text is counted only once.
        return a instanceof Label && !(a.getParent() instanceof TextButton) ? ((Label) a).getText().toString() : null;
    }

    /** A tap at the centre of the actor's part on the screen, given to its Stage as input (touch down, touch up). */
    static void tap(Actor actor) {
        // Every enclosing ScrollPane, innermost first, is scrolled to bring the actor into view
        // before the hit test.
        for (Actor p = actor.getParent(); p != null; p = p.getParent()) {
            if (p instanceof ScrollPane) { // scrolled to, as a player scrolls
                ScrollPane pane = (ScrollPane) p;
                Vector2 at = actor.localToAscendantCoordinates(pane.getActor(), new Vector2());
                pane.scrollTo(at.x, at.y, actor.getWidth(), actor.getHeight());
                // updateVisualScroll jumps the visible scroll to the target without the smooth
                // scroll, and layout places the child there at once.
                pane.updateVisualScroll();
                pane.layout();
            }
        }
        // Fails rather than send a tap that would land on another actor.
        if (!reachable(actor)) throw new AssertionError(actor + " is off the screen or covered");
        Stage stage = actor.getStage();
        // Stage.touchDown takes screen coordinates with y pointing down, hence the conversion from
        // the stage point.
        Vector2 p = stage.stageToScreenCoordinates(spot(actor));
        stage.touchDown((int) p.x, (int) p.y, 0, Input.Buttons.LEFT);
        stage.touchUp((int) p.x, (int) p.y, 0, Input.Buttons.LEFT);
    }

    /** The shown label or button of the program's screen whose text is text, tapped; then the game runs a second, or
     *  until its cards settle. */
    static void tap(Harness program, String text) {
        // Finding and tapping both run through program.run, and the frames that follow let the
        // screen react.
        program.run(() -> tap(named(program.game.getScreen(), text)));
        program.frames(10);
        Object screen = program.game.getScreen();
        // When the tap leaves a game screen with a board, GamesTest.settle runs so that the caller
        // does not act in the middle of a move.
        if (screen instanceof GameScreen && ((GameScreen) screen).board != null) {
            GamesTest.settle(program, (GameScreen) screen);
        }
    }

    static String texts(Harness program) {
        return program.call(() -> texts(program.game.getScreen()));
    }

    /** Fails unless the program's screen shows these lines. */
    static void shows(Harness program, String lines) {
        String texts = texts(program);
        // A multi-line string must appear as consecutive lines in reading order.
        if (!texts.contains(lines)) throw new AssertionError("\"" + lines + "\" is not shown on\n" + texts);
    }

    /** Whether a tap at the centre of the actor's part on the screen reaches it (nothing covers it there). */
    static boolean reachable(Actor actor) {
        Vector2 at = spot(actor);
        // The hit test skips untouchable actors, and the hit must be the actor or one of its
        // descendants, such as a button's label.
        Actor hit = at == null ? null : actor.getStage().hit(at.x, at.y, true);
        return hit != null && hit.isDescendantOf(actor);
    }

    /** The centre of the actor's part on the screen, in stage coordinates; null when no part of it is on the screen. */
    private static Vector2 spot(Actor actor) {
        Stage stage = actor.getStage();
        if (stage == null) return null;
        Vector2 low = actor.localToStageCoordinates(new Vector2(0, 0));
        Vector2 high = actor.localToStageCoordinates(new Vector2(actor.getWidth(), actor.getHeight()));
        // The actor's rectangle is clipped to the stage. For example, an actor from x -50 to 50
        // gives x0 0 and x1 50, so the tap lands at x 25.
        float x0 = Math.max(low.x, 0), y0 = Math.max(low.y, 0);
        float x1 = Math.min(high.x, stage.getWidth()), y1 = Math.min(high.y, stage.getHeight());
        return x0 < x1 && y0 < y1 ? new Vector2((x0 + x1) / 2, (y0 + y1) / 2) : null;
    }

    /** Keys typed on the screen's keyboard (into the actor that has the keyboard focus). */
    static void type(Object screen, String keys) {
        // Each character goes to Stage.keyTyped, which passes it to the actor with keyboard focus;
        // no key down or key up is sent.
        for (char c : keys.toCharArray()) stage(screen).keyTyped(c);
    }

    /** The Android back key pressed on the screen. */
    static void back(Object screen) {
        stage(screen).keyDown(Input.Keys.BACK);
    }

    /**
     * A new start of the launcher over the same database, as Android makes it after the app was closed (its onCreate
     * as written), while the game loop of this start waits. Its libGDX view is not run here: Gdx keeps this start's.
     */
    static AndroidLauncher relaunch() {
        // held tells this thread that the game loop has entered the posted runnable, and release
        // lets the loop leave it; in between, the loop thread is blocked while the second launcher
        // is built.
        CountDownLatch held = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        Gdx.app.postRunnable(() -> {
            held.countDown();
            await(release);
        });
        await(held);
        // Building the activity can rewrite Gdx's static fields, so their values are saved here
        // and put back in finally, even when the build fails.
        Map<Field, Object> gdx = new HashMap<>();
        try {
            for (Field f : Gdx.class.getFields()) {
                if (Modifier.isStatic(f.getModifiers())) gdx.put(f, f.get(null));
            }
            // Robolectric's setup takes the activity through create, start and resume.
            return Robolectric.buildActivity(AndroidLauncher.class).setup().get();
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        } finally {
            gdx.forEach((f, value) -> {
                try {
                    f.set(null, value);
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            });
            // The loop is released last, after Gdx is restored, so it resumes with its own fields.
            release.countDown();
        }
    }

    private static void await(CountDownLatch latch) {
        try {
            // The wait is capped at 60 seconds, so a loop that never runs the posted runnable
            // fails the test instead of hanging it.
            if (!latch.await(60, TimeUnit.SECONDS)) throw new AssertionError("the game loop did not wait");
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
