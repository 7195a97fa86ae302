package com.quavoto.pasbayan.android;

import android.os.Looper;
import app.cards.PrefKey;
import app.core2.*;
import app.core2.GameRegistry.GameType;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TmpSmokeTest {
    @Test public void run() throws Exception {
        AndroidLauncher a = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ActionCounter fc = GameRegistry.getInstance().findGame("FREECELL");
        System.out.println("fc=" + fc);
        GameHub.markFavorite(fc);
        System.out.println("recent=" + GameHub.getRecent());
        GameHub.finishGame(fc);
        System.out.println("finished");
        GameHub.resetGames();
        System.out.println("reset");
        System.out.println("email=" + GameHub.getString("EMAIL_VALUE"));
    }
}
