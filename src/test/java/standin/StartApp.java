// The start of the program here (README): the Harness starts AndroidLauncher under Robolectric (onCreate as written)
// and runs GameApp on libGDX's headless backend with the GL stand-in until the main menu shows; this prints what the
// screen shows as text (the labels and buttons of the current screen's Stage). Not a test: run it with -Dtest=StartApp.
package standin;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/**
 * Runs under the Robolectric runner because Harness builds the Android activity.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Throwable {
        Harness program = Harness.start();
        // describe runs on the game thread through call, since the actors it reads are changed by
        // that thread's frames.
        System.out.print(program.call(() -> describe(program.game.getScreen())));
    }

    /** The labels and buttons of the screen's Stage that lie on the screen, one a line, indented by depth. */
    static String describe(Screen screen) throws IllegalAccessException {
        StringBuilder out = new StringBuilder("Screen: " + screen.getClass().getSimpleName() + "\n");
        // The Stage fields may be private or declared in a base screen class, so the walk covers
        // every superclass and makes each field accessible; every Stage found is walked with its
        // full size as the clip.
        for (Class<?> c = screen.getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Stage.class.isAssignableFrom(f.getType())) {
                    f.setAccessible(true);
                    Stage stage = (Stage) f.get(screen);
                    if (stage != null) {
                        walk(stage.getRoot(), new Rectangle(0, 0, stage.getWidth(), stage.getHeight()), out, 1);
                    }
                }
            }
        }
        return out.toString();
    }

    /** clip: the part of the stage the actor can show in (the screen, cut down by the scroll panes above it). */
    static void walk(Actor actor, Rectangle clip, StringBuilder out, int depth) {
        if (!actor.isVisible()) return;
        // The actor's local origin, its bottom-left corner, mapped into stage coordinates.
        Vector2 corner = actor.localToStageCoordinates(new Vector2(0, 0));
        Rectangle bounds = new Rectangle(corner.x, corner.y, actor.getWidth(), actor.getHeight());
        // The second test counts an actor of zero width as on screen when its corner lies inside
        // the clip.
        boolean onScreen = bounds.overlaps(clip) || actor.getWidth() == 0 && clip.contains(corner);
        String text = null, kind = null;
        // CheckBox is tested before TextButton and Button because it is a subclass of both, so a
        // later branch would catch it first.
        if (actor instanceof CheckBox) {
            kind = ((CheckBox) actor).isChecked() ? "checkbox x" : "checkbox  ";
            text = ((CheckBox) actor).getText().toString();
        } else if (actor instanceof TextButton) {
            kind = "button";
            text = ((TextButton) actor).getText().toString();
        } else if (actor instanceof Button) {
            kind = "button";
            text = actor.getName() != null ? actor.getName() : "(image)";
        } else if (actor instanceof Label) {
            kind = "label";
            text = ((Label) actor).getText().toString();
        } else if (actor instanceof TextField) {
            kind = "field";
            text = "\"" + ((TextField) actor).getText() + "\"";
        }
        // Only recognised widgets that lie on screen and carry visible text are printed.
        boolean printed = kind != null && onScreen && !text.isBlank();
        if (printed) {
            // Two spaces of indent per depth; text spread over several lines is joined with " / "
            // so that each entry fits on one line.
            out.append("  ".repeat(depth)).append('[').append(kind).append("] ").append(text.trim().replace("\n", " / ")).append('\n');
        }
        // TextButton is not descended into because its own Label child would print its text a
        // second time.
        if (actor instanceof Group && !(actor instanceof TextButton)) {
            Rectangle inner = clip;
            if (actor instanceof ScrollPane) {
                inner = new Rectangle();
                // A scroll pane narrows the clip to the part of its bounds inside the current
                // clip; if it lies wholly outside, nothing under it is printed.
                if (!Intersector.intersectRectangles(clip, bounds, inner)) return;
            }
            // Children are indented one level deeper only under an actor that was printed, so
            // layout containers add no levels.
            for (Actor child : ((Group) actor).getChildren()) walk(child, inner, out, printed ? depth + 1 : depth);
        }
    }
}
