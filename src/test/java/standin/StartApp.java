// The start of the program here (README): builds AndroidLauncher under Robolectric (onCreate as written), then runs
// GameApp on libGDX's headless backend with the GL stand-in until the main menu shows, and prints what the screen
// shows as text (the labels and buttons of the current screen's Stage). Not a test: run it with -Dtest=StartApp.
package standin;

import android.os.Looper;
import app.core.GameApp;
import app.menu.MainMenuScreen;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.GL30;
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
import com.quavoto.pasbayan.android.AndroidLauncher;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    static final int WIDTH = 720, HEIGHT = 1280;
    static final float DENSITY = 2f;
    static final long TIMEOUT_MS = 120_000;

    private volatile Throwable failure;
    private volatile String shown;

    @Test
    public void start() throws Throwable {
        Robolectric.buildActivity(AndroidLauncher.class).setup();
        GameApp game = GameApp.getInstance();
        if (game == null) throw new AssertionError("AndroidLauncher.onCreate made no GameApp");
        // the launcher's Files read the assets that aapt packed from src/main/assets
        Files files = Gdx.files;
        GL30 gl = GlStandIn.install();

        HeadlessApplication app = new HeadlessApplication(new ApplicationListener() {
            int framesOnMenu;

            @Override
            public void create() {
                try {
                    Gdx.files = files;
                    Gdx.graphics = new Display((MockGraphics) Gdx.app.getGraphics(), gl);
                    game.create();
                    game.resize(WIDTH, HEIGHT);
                } catch (Throwable t) {
                    failure = t;
                }
            }

            @Override
            public void render() {
                if (failure != null || shown != null) return;
                try {
                    game.render();
                    // a few frames on the menu, so that its actions and layout have run
                    if (game.getScreen() instanceof MainMenuScreen && ++framesOnMenu == 5) {
                        shown = describe(game.getScreen());
                    }
                } catch (Throwable t) {
                    failure = t;
                }
            }

            @Override public void resize(int width, int height) { }
            @Override public void pause() { }
            @Override public void resume() { }
            @Override public void dispose() { }
        }, new HeadlessApplicationConfiguration());

        // the game thread posts to the Android UI thread: run those Runnables until the menu shows
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (failure == null && shown == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        app.exit();
        if (failure != null) throw failure;
        if (shown == null) throw new AssertionError("no main menu after " + TIMEOUT_MS / 1000 + " s; screen: " + game.getScreen());
        System.out.print(shown);
    }

    /** The labels and buttons of the screen's Stage that lie on the screen, one a line, indented by depth. */
    static String describe(Screen screen) throws IllegalAccessException {
        StringBuilder out = new StringBuilder("Screen: " + screen.getClass().getSimpleName() + "\n");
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
        Vector2 corner = actor.localToStageCoordinates(new Vector2(0, 0));
        Rectangle bounds = new Rectangle(corner.x, corner.y, actor.getWidth(), actor.getHeight());
        boolean onScreen = bounds.overlaps(clip) || actor.getWidth() == 0 && clip.contains(corner);
        String text = null, kind = null;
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
        boolean printed = kind != null && onScreen && !text.isBlank();
        if (printed) {
            out.append("  ".repeat(depth)).append('[').append(kind).append("] ").append(text.trim().replace("\n", " / ")).append('\n');
        }
        if (actor instanceof Group && !(actor instanceof TextButton)) {
            Rectangle inner = clip;
            if (actor instanceof ScrollPane) {
                inner = new Rectangle();
                if (!Intersector.intersectRectangles(clip, bounds, inner)) return;
            }
            for (Actor child : ((Group) actor).getChildren()) walk(child, inner, out, printed ? depth + 1 : depth);
        }
    }

    /** The headless clock with a phone's screen: 720 x 1280 pixels at density 2. */
    static class Display extends MockGraphics {
        private final MockGraphics clock;
        private final GL30 gl;

        Display(MockGraphics clock, GL30 gl) {
            this.clock = clock;
            this.gl = gl;
        }

        @Override public int getWidth() { return WIDTH; }
        @Override public int getHeight() { return HEIGHT; }
        @Override public int getBackBufferWidth() { return WIDTH; }
        @Override public int getBackBufferHeight() { return HEIGHT; }
        @Override public float getPpiX() { return 160 * DENSITY; }
        @Override public float getPpiY() { return 160 * DENSITY; }
        @Override public float getPpcX() { return 160 * DENSITY / 2.54f; }
        @Override public float getPpcY() { return 160 * DENSITY / 2.54f; }
        @Override public float getDensity() { return DENSITY; }
        @Override public float getDeltaTime() { return clock.getDeltaTime(); }
        @Override public long getFrameId() { return clock.getFrameId(); }
        @Override public int getFramesPerSecond() { return clock.getFramesPerSecond(); }
        @Override public GL20 getGL20() { return gl; }
        @Override public GL30 getGL30() { return gl; }
        @Override public boolean isGL30Available() { return true; }
    }
}
