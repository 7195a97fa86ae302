/*
 * Robolectric tests of the launcher's storage: settings by key, start and end counts per game,
 * favourites, saved game history, and deleting one game's data or everyone's. Data is written
 * through the launcher's listener methods or through GameHub and read back the same two ways, so
 * each test covers both the writing and the reading path.
 */
package com.quavoto.pasbayan.android;

import static app.core2.GameRegistry.GameType.FREECELL;
import static app.core2.GameRegistry.GameType.SPIDER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.cards.PrefKey;
import app.core.ImageIds;
import app.core.StringIds;
import app.core2.GameHub;
import app.core2.GameRegistry.GameType;
import app.core2.TextEntry;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Storage through the launcher's GameListener methods (and GameHub where the game calls it). */
@RunWith(RobolectricTestRunner.class)
public class LauncherStorageTest {

    @Test
    public void settingsAreStoredByKeyAndResourcesResolve() {
        AndroidLauncher launcher = Launched.start();
        GameHub.setSetting(PrefKey.SOUND, "true");
        GameHub.setSetting(PrefKey.SOUND, "false");
        // The raw key is built from PrefKey.GAME_ and read back below with the key spelled out, so
        // both forms must name the same row.
        launcher.setRawSetting(PrefKey.GAME_ + "FREECELL", "saved");

        assertEquals("false", GameHub.getSetting(PrefKey.SOUND));
        assertEquals("saved", GameHub.getRawSetting("GAME_FREECELL"));
        // A setting that was never stored reads as an empty string, not null.
        assertEquals("", GameHub.getSetting(PrefKey.LANGUAGE));
        assertTrue(launcher.getResources().getString(ImageIds.logo).length() > 0);
        assertTrue(launcher.getResources().getDimensionPixelSize(StringIds.appName) > 0);
    }

    @Test
    public void startsAndEndsAreCountedPerGame() {
        AndroidLauncher launcher = Launched.start();
        launcher.onGameReset(FREECELL);
        launcher.onGameReset(FREECELL);
        launcher.onGameReset(SPIDER);
        // onGameStart counts an end, which is why getSettings holds FREECELL=1, and countGames
        // sums all starts: 2 + 1 = 3.
        launcher.onGameStart(FREECELL);

        assertEquals("{FREECELL=2, SPIDER=1}", launcher.getStarts().toString());
        assertEquals("{FREECELL=1}", launcher.getSettings().toString());
        assertEquals(3, (int) launcher.countGames());
    }

    @Test
    public void favouritesAreAddedOnceRemovedAndListed() {
        Launched.start();
        GameHub.markFavorite(Launched.game(FREECELL));
        // Marking the same game twice must not list it twice; getRecent returns the favourites in
        // the order they were added.
        GameHub.markFavorite(Launched.game(FREECELL));
        GameHub.markFavorite(Launched.game(SPIDER));
        assertEquals(Arrays.asList("FREECELL", "SPIDER"), GameHub.getRecent());

        GameHub.unmarkFavorite(Launched.game(FREECELL));
        assertEquals(Arrays.asList("SPIDER"), GameHub.getRecent());
    }

    @Test
    public void savedGameHistoryIsStoredReadBackShortenedAndCleared() {
        AndroidLauncher launcher = Launched.start();
        TextEntry head = new TextEntry();
        // The first call stores an empty entry, and the later call with values must replace it
        // rather than add a second row.
        launcher.setGameState(FREECELL, head);
        head.y = 61;
        head.x = 12;
        head.width = 2;
        head.height = 1;
        launcher.setGameState(FREECELL, head);
        // setGameText adds history steps in order, while setGameString keeps only the latest text,
        // so c2 replaces c1.
        launcher.setGameText(FREECELL, "s1");
        launcher.setGameText(FREECELL, "s2");
        launcher.setGameText(SPIDER, "t1");
        launcher.setGameString(FREECELL, "c1");
        launcher.setGameString(FREECELL, "c2");
        // the last step of FREECELL goes, though SPIDER stored a step after it
        launcher.onGameStarted(FREECELL);

        TextEntry saved = launcher.getGameData(FREECELL);
        assertEquals(Arrays.asList(61, 12, 2, 1, "c2", Arrays.asList("s1")),
                Arrays.asList(saved.y, saved.x, saved.width, saved.height, saved.text, saved.lines));
        assertEquals(Arrays.asList("t1"), launcher.getGameData(SPIDER).lines);

        // removeGame clears FREECELL's position, text and steps but leaves SPIDER's steps alone.
        launcher.removeGame(FREECELL);
        saved = launcher.getGameData(FREECELL);
        assertEquals(Arrays.asList(0, 0, null, Arrays.asList()), Arrays.asList(saved.y, saved.x, saved.text, saved.lines));
        assertEquals(Arrays.asList("t1"), launcher.getGameData(SPIDER).lines);
    }

    @Test
    public void oneGamesDataThenAllDataAreDeleted() {
        AndroidLauncher launcher = Launched.start();
        // Both games get identical data, so whatever survives on SPIDER after FREECELL is finished
        // shows that the deletion stays within one game.
        for (GameType type : Arrays.asList(FREECELL, SPIDER)) {
            launcher.onGameReset(type);
            launcher.onGameStart(type);
            launcher.setGameCounter(type, 50);
            launcher.setGameInt(type, 90);
            launcher.setCounter(type, 700);
            launcher.setGameText(type, "step");
            launcher.setGameString(type, "now");
            launcher.setRawSetting(PrefKey.GAME_ + type.toString(), "saved");
        }
        GameHub.markFavorite(Launched.game(SPIDER));
        List<Object> none = Arrays.asList(null, null, 0, 0, 0);

        // finishGame clears FREECELL's statistics, saved text and raw setting, while SPIDER keeps
        // 1 start, 1 end and its 50, 90 and 700.
        GameHub.finishGame(Launched.game(FREECELL));
        assertEquals(none, Launched.stats(launcher, FREECELL));
        assertNull(launcher.getGameData(FREECELL).text);
        assertEquals("", GameHub.getRawSetting("GAME_FREECELL"));
        assertEquals(Arrays.asList(1, 1, 50, 90, 700), Launched.stats(launcher, SPIDER));
        assertEquals("now", launcher.getGameData(SPIDER).text);

        // resetGames clears every game's data but keeps favourites, so SPIDER is still listed.
        GameHub.resetGames();
        assertEquals(none, Launched.stats(launcher, SPIDER));
        assertEquals(Arrays.asList(), launcher.getGameData(SPIDER).lines);
        assertEquals("", GameHub.getRawSetting("GAME_SPIDER"));
        assertEquals(Arrays.asList("SPIDER"), GameHub.getRecent());
    }
}
