/*
 * Starts AndroidLauncher under Robolectric for the launcher tests and wires it into GameHub, then
 * reads games and their statistics back through GameRegistry and GameHub. start() has to run
 * before the other helpers, because they rely on the bridges it installs.
 */
package com.quavoto.pasbayan.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import app.core2.ActionCounter;
import app.core2.GameHub;
import app.core2.GameRegistry;
import app.core2.GameRegistry.GameType;
import java.util.Arrays;
import java.util.List;
import org.robolectric.Robolectric;

/** Starts the launcher under Robolectric as Android does (onCreate as written), for the launcher tests. */
final class Launched {
    private Launched() {
    }

    static AndroidLauncher start() {
        // setup() drives the activity through create, start and resume, so onCreate runs as it
        // does on a device.
        AndroidLauncher launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
        // GameApp.createInstance hands GameHub the bridges only once per process, and the tests of one
        // process each start a new launcher: hand this one in as createInstance does.
        GameHub.setSettingsStore(launcher);
        GameHub.setEventListener(launcher);
        GameHub.setMenuListener(launcher);
        GameHub.setDialogListener(launcher);
        GameHub.setPlatformBridge(launcher);
        // Idling runs the work that onCreate posted to the UI thread before the test begins.
        idle();
        return launcher;
    }

    /** Runs what was posted to the UI thread (the SDK callback, toasts, ad calls). */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ActionCounter game(GameType type) {
        // Games are looked up by the enum constant's name, which the storage tables also use as
        // the key.
        return GameRegistry.getInstance().findGame(type.toString());
    }

    /** What the statistics screen shows of a game: starts, ends, best moves, time, rate. */
    static List<Object> stats(AndroidLauncher launcher, GameType type) {
        String name = type.toString();
        // The second entry is what getSettings holds for the game, shown as ends. A game with no
        // starts or ends gives null rather than 0, which is why the tests expect nulls after data
        // is deleted.
        return Arrays.asList(launcher.getStarts().get(name), launcher.getSettings().get(name),
                GameHub.getBestMoves(type), GameHub.getBestTime(type), GameHub.getBestScore(type));
    }
}
