/*
 * Drives the settings screen in a Robolectric-run launcher: it is reached from the main menu's tab
 * bar, then each control option, appearance choice, consent and about link, and two languages are
 * tapped. The helpers option and choice each tap one setting, then compare the value read back by
 * launcher.readSetting and run a check on the app through program.call. back sends the Android
 * back key and lets a few frames pass. Order matters: each back returns to the page the next tap
 * expects, and the game opened later must see every value set before it.
 */
package app.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import app.cards.CardBack;
import app.cards.CardPack;
import app.cards.ColorTheme;
import app.cards.PrefKey;
import app.core2.Card;
import app.core2.GameHub;
import app.core2.GameRegistry;
import app.core2.SolitaireHelper;
import com.badlogic.gdx.graphics.glutils.FileTextureData;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.util.Properties;
import java.util.concurrent.Callable;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.Harness;

/**
 * The settings screen, opened from the menu and walked as a player walks it: each option it offers changes the
 * stored setting (read back from the launcher's database) and what the running app uses; a game opened afterwards is
 * laid out and drawn with the chosen hand, table colour, card faces and card back.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
    /**
     * Set at the start of the test and used by every helper, so the helpers can only run after
     * Harness.start.
     */
    private Harness program;

    @Test
    public void everyOptionChangesTheStoredSettingAndTheRunningApp() throws Exception {
        program = Harness.start();
        Ui.tap(program, "Accept");
        // The settings screen is not reached by a caption but through the tab bar's right arrow,
        // read by reflection from the main menu screen; three frames let the switch happen before
        // the instanceof check.
        program.run(() -> Ui.tap((Actor) Ui.field(Ui.field(program.game.getScreen(), "tabBar"), "rightArrow")));
        program.frames(3);
        assertTrue(program.game.getScreen() instanceof SettingsScreen);

        Ui.tap(program, "Controls");
        // The stored value is compared as the string the launcher reads back, so "false", "0" or
        // "left" must match the form the launcher writes.
        option("Hide the top panel", PrefKey.HIDE_TOP_PANEL, "false", () -> !GameHub.isTopPanelHidden());
        option("Sound", PrefKey.SOUND, "true", () -> {
            // soundEnabled is read by reflection as a static field, hence the null owner given to
            // getBoolean.
            Field sound = GameHub.class.getDeclaredField("soundEnabled");
            sound.setAccessible(true);
            return sound.getBoolean(null);
        });
        option("Left hand", PrefKey.ORIENTATION, "left", SolitaireHelper::isOrientationLeft);
        option("Play obvious moves automatically", PrefKey.AUTO_PROCESS, "0", SolitaireHelper::isAutoProcessOff);
        option("Show hints", PrefKey.HINTS, "0", () -> !SolitaireHelper.isHintsEnabled());
        option("Double tap sends a card home", PrefKey.DOUBLE_CLICK, "0", SolitaireHelper::isDoubleClickOff);
        option("Swipe left for a hint", PrefKey.SWIPE_LEFT, "0", SolitaireHelper::isSwipeLeftDisabled);
        option("Swipe right to undo", PrefKey.SWIPE_RIGHT, "0", SolitaireHelper::isSwipeRightDisabled);
        back();

        Ui.tap(program, "Appearance");
        // Appearance entries are tapped as actors found by field name, not by caption, and are
        // stored as enum constant names.
        choice("cardpack_mypack", PrefKey.CARD_PACK, "MYPACK", () -> GameHub.getCardPack() == CardPack.MYPACK);
        choice("cardback_back2", PrefKey.CARD_BACK, "BACK2", () -> GameHub.getCardBack() == CardBack.BACK2);
        choice("cardback_color_blue", PrefKey.BACKGROUND, "BLUE", () -> GameHub.getColorTheme() == ColorTheme.BLUE);
        back();

        Ui.tap(program, "Consent");
        Ui.tap(program, "Privacy policy");
        // Each link is checked through the next activity the launcher started, as Robolectric's
        // shadow records it; the privacy link must carry exactly the URL that SolitaireHelper
        // returns.
        assertEquals(SolitaireHelper.getPrivacyUrl(), shadowOf(program.launcher).getNextStartedActivity().getDataString());
        back();
        Ui.tap(program, "About");
        Ui.tap(program, "Open the store");
        assertEquals(Intent.ACTION_VIEW, shadowOf(program.launcher).getNextStartedActivity().getAction());
        Ui.tap(program, "feedback@example.com");
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(program.launcher).getNextStartedActivity().getAction());
        back();
        // One back leaves the About page and the next leaves the settings, so the main menu must
        // show afterwards.
        back();
        assertTrue(program.game.getScreen() instanceof MainMenuScreen);

        // a game laid out for the left hand (stock on the left), on the blue table, with the chosen faces and back
        GameScreen game = program.call(() -> {
            // The game is started and its screen taken in the same call, so game refers to the new
            // GameScreen.
            program.game.playGame(GameRegistry.getInstance().findGame("SPIDER"));
            return (GameScreen) program.game.getScreen();
        });
        program.frames(10);
        Ui.tap(program, "Close"); // the first game's tutorial
        // The wait lasts until the board exists, its layout has filled gridCells to the count
        // checked here and no animation runs, so the positions and regions read next are final.
        program.until(() -> game.board != null && game.board.layout != null && game.board.layout.gridCells.size() == 50
                && !game.board.isAnimating());
        program.run(() -> {
            // The top of gridCells is taken as the stock, and its right edge must lie left of x
            // 360 in stage units.
            Card stock = game.board.layout.gridCells.getTop();
            assertTrue(stock.getX() + stock.getWidth() < 360);
            assertEquals("background-blue", region(Ui.field(game, "boardActor")).name);
            AtlasRegion back = region(stock);
            assertTrue(back.name, back.name.endsWith("_back2_"));
            // The path of the file the back's texture was loaded from is checked only by its
            // prefix.
            String faces = ((FileTextureData) back.getTexture().getTextureData()).getFileHandle().path();
            assertTrue(faces, faces.startsWith("cards_back_"));
        });

        // a language chosen in the settings: the menu shows its texts (Indonesian's legacy tag "in" included)
        for (String tag : new String[] {"es", "in"}) {
            // Each round starts again from the main menu, because the language entry is found by
            // its caption in the current language: after the "es" round that caption is Spanish.
            program.run(() -> program.game.showMainMenu());
            program.frames(3);
            program.run(() -> Ui.tap((Actor) Ui.field(Ui.field(program.game.getScreen(), "tabBar"), "rightArrow")));
            program.frames(3);
            Ui.tap(program, program.call(() -> GameHub.getString("SETTINGS_LANGUAGE")));
            // The bundle held before the choice is kept so that identity alone can show a new one
            // was loaded on leaving the language page.
            Object bundle = bundle();
            choice("language_" + tag, PrefKey.LANGUAGE, tag,
                    () -> ((CheckBox) Ui.field(program.game.getScreen(), "language_" + tag)).isChecked());
            back();
            // leaving the languages loads the strings of the chosen one
            assertNotSame(bundle, bundle());
            back();
            assertTrue(program.game.getScreen() instanceof MainMenuScreen);
            Properties texts = new Properties();
            // The expected texts come from the app's own properties files, read as UTF-8 so that
            // accented characters compare equal.
            try (Reader in = new InputStreamReader(new FileInputStream("src/main/assets/i18n/MyBundle_" + tag + ".properties"), UTF_8)) {
                texts.load(in);
            }
            // Both texts must appear among the menu's text lines, as Ui.shows checks them.
            Ui.shows(program, texts.getProperty("PAGE_ALL"));
            Ui.shows(program, texts.getProperty("SOLITAIREHARD_1"));
        }
    }

    /** A checkbox row of the controls: its caption tapped, the stored value, and the running app reading it. */
    private void option(String caption, PrefKey key, String stored, Callable<Boolean> applied) throws Exception {
        // The caption doubles as the assertion message, so a failure names the row.
        Ui.tap(program, caption);
        assertEquals(caption, stored, program.launcher.readSetting(key));
        assertTrue(caption, program.call(applied));
    }

    /** A checkbox of the appearance or the languages, tapped, and the overlay that changes the cards let finish. */
    private void choice(String checkbox, PrefKey key, String stored, Callable<Boolean> applied) throws Exception {
        // The checkbox is tapped straight through its field on the screen, not found by text, so
        // no frames run inside the tap.
        program.run(() -> Ui.tap((Actor) Ui.field(program.game.getScreen(), checkbox)));
        // Twenty frames, twice what Ui.tap(Harness, String) runs, pass before anything is read
        // back.
        program.frames(20);
        assertEquals(checkbox, stored, program.launcher.readSetting(key));
        assertTrue(checkbox, program.call(applied));
    }

    /**
     * Sends the Android back key to the current screen's Stage and lets three frames pass for the
     * screen switch.
     */
    private void back() {
        program.run(() -> Ui.back(program.game.getScreen()));
        program.frames(3);
    }

    /**
     * Reads GameHub's static bundle field by reflection; the caller uses only its identity.
     */
    private Object bundle() {
        return program.call(() -> {
            Field bundle = GameHub.class.getDeclaredField("bundle");
            bundle.setAccessible(true);
            return bundle.get(null);
        });
    }

    /**
     * Reads the actor's region field by reflection and casts it to AtlasRegion, so its name and
     * texture can be checked.
     */
    private static AtlasRegion region(Object actor) {
        return (AtlasRegion) Ui.field(actor, "region");
    }
}
