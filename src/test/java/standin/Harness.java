// Runs the program as it starts here: AndroidLauncher under Robolectric (onCreate as written), then the GameApp that
// onCreate made on libGDX's headless backend with the GL stand-in, until the main menu shows. Tests and StartApp
// drive it from the test (Android main) thread: call() runs code on the game thread between frames, frames() lets
// the loop run; both keep the main looper idle so that the launcher's UI-thread work runs. One program a JVM
// (surefire forks a JVM per test class), since the program keeps its state in statics.
package standin;

import android.os.Looper;
import app.core.GameApp;
import app.menu.MainMenuScreen;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.GL30;
import com.quavoto.pasbayan.android.AndroidLauncher;
import java.util.concurrent.Callable;
import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

public final class Harness {

    /**
     * These are the size and density that Display reports to the game.
     */
    static final int WIDTH = 720, HEIGHT = 1280;
    static final float DENSITY = 2f;
    /** Each frame advances the game's clock by this much, so animations end after a few frames. */
    static final float FRAME_SECONDS = 0.1f;
    /**
     * Bounds every wait in until, so a game that never reaches a state fails the test instead of
     * hanging it.
     */
    static final long TIMEOUT_MS = 120_000;

    public final AndroidLauncher launcher;
    public final GameApp game;
    private final HeadlessApplication app;
    /**
     * failure and frame are written on the game loop's thread and polled from the test thread,
     * hence volatile.
     */
    private volatile Throwable failure;
    private volatile long frame;

    private Harness() {
        // Building the activity runs onCreate, which is what makes the GameApp that getInstance
        // returns.
        launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
        game = GameApp.getInstance();
        if (game == null) throw new AssertionError("AndroidLauncher.onCreate made no GameApp");
        // the launcher's Files read the assets that aapt packed from src/main/assets
        Files files = Gdx.files;
        GL30 gl = GlStandIn.install();
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        // With 0 the headless loop renders without waiting between frames, so tests run as fast as
        // the game renders.
        config.updatesPerSecond = 0;
        app = new HeadlessApplication(new ApplicationListener() {
            @Override
            public void create() {
                // Failures are recorded instead of thrown, so the test thread's until reports them
                // with the cause instead of losing them on the loop's thread.
                try {
                    Gdx.files = files;
                    Gdx.graphics = new Display(gl);
                    game.create();
                    game.resize(WIDTH, HEIGHT);
                } catch (Throwable t) {
                    failure = t;
                }
            }

            @Override
            public void render() {
                // After a failure no further frames render and frame stops growing, so the next
                // wait reports the first error.
                if (failure != null) return;
                try {
                    game.render();
                    frame++;
                } catch (Throwable t) {
                    failure = t;
                }
            }

            @Override public void resize(int width, int height) { }
            @Override public void pause() { }
            @Override public void resume() { }
            @Override public void dispose() { }
        }, config);
    }

    /** Starts the program and waits for the main menu. */
    public static Harness start() {
        Harness h = new Harness();
        // Waits for the main menu, then lets 5 frames run (0.5 s of game time) so its opening
        // animations can finish.
        h.until(() -> h.game.getScreen() instanceof MainMenuScreen);
        h.frames(5);
        return h;
    }

    /** Runs c on the game thread between two frames and returns its result; its exception is thrown here. */
    public <T> T call(Callable<T> c) {
        // Single-slot arrays let the posted lambda hand back its result, exception and completion
        // to the waiting test thread.
        Object[] result = new Object[1];
        Throwable[] thrown = new Throwable[1];
        boolean[] done = new boolean[1];
        // postRunnable runs the code on the game thread before a later frame, never during a
        // render.
        app.postRunnable(() -> {
            try {
                result[0] = c.call();
            } catch (Throwable t) {
                thrown[0] = t;
            }
            done[0] = true;
        });
        until(() -> done[0]);
        // A failure inside c is rethrown here as an AssertionError with it as the cause.
        if (thrown[0] != null) throw new AssertionError(thrown[0]);
        @SuppressWarnings("unchecked") T t = (T) result[0];
        return t;
    }

    public void run(Runnable r) {
        call(() -> {
            r.run();
            return null;
        });
    }

    /** Lets n frames run (each advances the game clock by FRAME_SECONDS). */
    public void frames(int n) {
        // Example: at frame 40 with n = 5, it waits until frame reaches 45.
        long end = frame + n;
        until(() -> frame >= end);
    }

    /** Idles the main looper while the game loop runs, until the condition holds. */
    public void until(Callable<Boolean> condition) {
        // Each pass checks the condition, then a recorded failure, then the deadline, and idles
        // the main looper so UI-thread work posted by the game runs while the test waits.
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        try {
            while (!condition.call()) {
                if (failure != null) throw new AssertionError("the game loop failed", failure);
                if (System.currentTimeMillis() > end) throw new AssertionError("timed out; screen: " + game.getScreen());
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(1);
            }
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // One last idle runs UI-thread work posted just before the condition came true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A phone's screen, 720 x 1280 pixels at density 2, with a game clock of FRAME_SECONDS a frame. */
    static class Display extends MockGraphics {
        private final GL30 gl;
        private long frameId;

        Display(GL30 gl) {
            this.gl = gl;
        }

        @Override public int getWidth() { return WIDTH; }
        @Override public int getHeight() { return HEIGHT; }
        @Override public int getBackBufferWidth() { return WIDTH; }
        @Override public int getBackBufferHeight() { return HEIGHT; }
        /**
         * 160 dpi per density unit gives 320 pixels per inch; divided by 2.54 that is about 126
         * per centimetre.
         */
        @Override public float getPpiX() { return 160 * DENSITY; }
        @Override public float getPpiY() { return 160 * DENSITY; }
        @Override public float getPpcX() { return 160 * DENSITY / 2.54f; }
        @Override public float getPpcY() { return 160 * DENSITY / 2.54f; }
        @Override public float getDensity() { return DENSITY; }
        @Override public float getDeltaTime() { return FRAME_SECONDS; }
        /**
         * The id advances on every call, not once a frame, so two reads in one frame differ.
         */
        @Override public long getFrameId() { return frameId++; }
        /**
         * Math.round(1 / 0.1) reports 10 frames per second, matching the fixed clock.
         */
        @Override public int getFramesPerSecond() { return Math.round(1 / FRAME_SECONDS); }
        @Override public GL20 getGL20() { return gl; }
        @Override public GL30 getGL30() { return gl; }
        @Override public boolean isGL30Available() { return true; }
    }
}
