/*
 * Runs five menu jobs on one started Harness, in order, reporting each failure on its own through
 * an ErrorCollector. The first job calls create, so it must come first, and it also accepts the
 * privacy notice the later jobs depend on. job always returns to the main menu and closes any open
 * panel showing Close, whether the job passed or failed, so the next job starts from the menu.
 * search types into the All list's field, and titles reads back the registry titles of the items
 * shown. Favourites change the launcher's database; they persist for the jobs that follow.
 */
package app.menu;

import static app.core2.GameRegistry.GameType.SPIDER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.cards.PrefKey;
import app.core2.GameRegistry;
import app.core2.GameRegistry.GameType;
import app.help.GameListItem;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ErrorCollector;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.Harness;

/**
 * The main menu's jobs, as a player does them (taps and keys on the screen's Stage), on one start of the program:
 * splash then the menu of every game, the search filter, favourites kept in the database over a restart, and the
 * rules and statistics screens the game's details open. Each job is reported on its own.
 */
@RunWith(RobolectricTestRunner.class)
public class MainMenuScreenTest {
    @Rule
    public final ErrorCollector jobs = new ErrorCollector();
    private Harness program;

    @Test
    public void menuJobs() {
        program = Harness.start();
        job("splash, then the menu of every game", this::splashThenEveryGame);
        job("search filter", this::searchFilter);
        job("favourites over a restart", this::favouritesOverARestart);
        job("rules screen", this::rulesScreen);
        job("statistics screen", this::statisticsScreen);
    }

    private void splashThenEveryGame() {
        assertTrue(program.call(() -> {
            // Calling create and reading the screen in one call sees the splash before any frame
            // runs.
            program.game.create();
            return program.game.getScreen() instanceof SplashScreen;
        }));
        program.until(() -> program.game.getScreen() instanceof MainMenuScreen);
        // the privacy notice of a first start, accepted once
        Ui.tap(program, "Accept");
        // The setting is stored as "1" and the notice's button is gone.
        assertEquals("1", program.launcher.readSetting(PrefKey.PRIVACY_SHOWN));
        assertFalse(Ui.texts(program).contains("Accept"));
        List<GameType> listed = program.call(() -> Ui.shown(group("allGroup"), GameListItem.class).stream()
                .map(GameListItem::getSource).collect(Collectors.toList()));
        // The set comparison catches a missing or extra type. The count of 154 also catches a type
        // listed twice, since duplicates collapse in the set.
        assertEquals(154, listed.size());
        // TEST is listed only in a debug build, and this build is a release build
        assertEquals(EnumSet.complementOf(EnumSet.of(GameType.TEST)), EnumSet.copyOf(listed));
        // the top bar's back and settings buttons show their icons whole on the screen
        for (String button : new String[] {"leftArrow", "rightArrow"}) {
            // The icon sits three fields deep: screen, then tabBar, then the button. Its bottom
            // and top, mapped to stage coordinates, must lie within the stage height.
            Actor icon = (Actor) Ui.field(Ui.field(Ui.field(program.game.getScreen(), "tabBar"), button), "iconWidget");
            float bottom = program.call(() -> icon.localToStageCoordinates(new Vector2(0, 0)).y);
            float top = program.call(() -> icon.localToStageCoordinates(new Vector2(0, icon.getHeight())).y);
            assertTrue(button + " from " + bottom + " to " + top, bottom >= 0 && top <= icon.getStage().getHeight());
        }
    }

    private void searchFilter() {
        // A trailing newline submits the search, and the list keeps the filter's order. An empty
        // search brings back all 154 games.
        search("SPIDER\n");
        assertEquals(Arrays.asList("Spider", "Spider (simple)", "Spider (hard)", "Spider Female 1", "Spider Female 3",
                "Spider Female 2", "Little Spider"), titles("allGroup"));
        search("no such game");
        assertTrue(titles("allGroup").isEmpty());
        Ui.shows(program, "Nothing here yet");
        search("");
        assertEquals(154, titles("allGroup").size());
    }

    private void favouritesOverARestart() {
        // Each game's details panel switches its button to Remove once the game is added to
        // favourites.
        for (String game : new String[] {"Spider", "FreeCell"}) {
            search(game.toLowerCase());
            Ui.tap(program, game);
            Ui.tap(program, "Add to favorites");
            Ui.shows(program, "[Remove from favorites]");
            Ui.tap(program, "Close");
        }
        // The launcher stores favourites by type name; the favourites list shows them in the order
        // they were added.
        assertEquals(Set.of("SPIDER", "FREECELL"), Set.copyOf(program.launcher.getRecent()));
        assertEquals(Arrays.asList("Spider", "FreeCell"), titles("newsGroup"));
        Ui.tap(program, "FreeCell");
        Ui.tap(program, "Remove from favorites");
        Ui.tap(program, "Close");
        assertEquals(Arrays.asList("Spider"), titles("newsGroup"));
        // a new start of the launcher reads the favourites from the same database
        assertEquals(Arrays.asList("SPIDER"), Ui.relaunch().getRecent());
    }

    private void rulesScreen() {
        search("spider");
        Ui.tap(program, "Spider");
        Ui.tap(program, "Rules");
        // The rules open a MenuScreen, and back returns to the main menu with the details panel
        // still open.
        assertTrue(program.game.getScreen() instanceof MenuScreen);
        Ui.shows(program, "Spider\n");
        // Spider's own page: its introduction, its deal, its goal (a shared fragment filled in), its rules
        Ui.shows(program, "A two-deck Spider game that uses only hearts and spades: build runs down in suit inside ten columns.\n");
        Ui.shows(program, "Chance to win\n1 in 3\n");
        Ui.shows(program, "Cards\n104 cards. Ten columns get 54 of them");
        Ui.shows(program, "The deck holds four sets of hearts and four sets of spades.\n");
        Ui.shows(program, "Goal\nEach full run from king down to ace in one suit leaves the board by itself. You win when all eight runs, 104 cards, are gone.\n");
        Ui.shows(program, "Rules\nTap a column to pick up its top run");
        program.run(() -> Ui.back(program.game.getScreen()));
        assertTrue(program.game.getScreen() instanceof MainMenuScreen);
        Ui.shows(program, "[Rules]");
    }

    private void statisticsScreen() {
        // Three onGameReset calls and one onGameStart show as Played 3 and Won 1, a 33 % rate. 754
        // seconds show as 12:34, that is 12 × 60 + 34.
        for (int start = 0; start < 3; start++) program.launcher.onGameReset(SPIDER);
        program.launcher.onGameStart(SPIDER);
        program.launcher.setGameCounter(SPIDER, 120);
        program.launcher.setGameInt(SPIDER, 754);
        program.launcher.setCounter(SPIDER, 5210);
        // the counts the registry read from the database at the start, read again
        program.run(() -> GameRegistry.getInstance().refreshAll());
        search("spider");
        Ui.tap(program, "Spider");
        Ui.tap(program, "Statistics");
        assertTrue(program.game.getScreen() instanceof StatsScreen);
        Ui.shows(program, "Moves\n120\nTime\n12:34\nBest score\n5210\nPlayed\n3\nWon\n1\nWin rate\n33 % (1  / 3)\n");
        Ui.tap(program, "Clear");
        Ui.tap(program, "Yes");
        // Clear resets every figure and removes SPIDER's entry from the launcher's starts.
        Ui.shows(program, "Moves\n0\nTime\n00:00\nBest score\n0\nPlayed\n0\nWon\n0\nWin rate\n--\n");
        assertEquals(null, program.launcher.getStarts().get("SPIDER"));
    }

    private void job(String name, Runnable steps) {
        jobs.checkSucceeds(() -> {
            try {
                steps.run();
            } catch (Throwable t) {
                throw new AssertionError(name, t);
            } finally {
                // Runs after a pass as well as a failure. It leaves the main menu showing and
                // closes a panel still showing Close.
                program.run(() -> program.game.showMainMenu());
                program.frames(3);
                if (Ui.texts(program).contains("[Close]")) Ui.tap(program, "Close");
            }
            return null;
        });
    }

    private void search(String keys) {
        // The first text field in the All list is cleared first, so each search replaces the last.
        // Keys without a newline are submitted with the search button.
        program.run(() -> {
            TextField field = Ui.shown(group("allGroup"), TextField.class).get(0);
            Ui.tap(field);
            field.setText("");
            Ui.type(program.game.getScreen(), keys);
            if (!keys.endsWith("\n")) Ui.tap((Actor) Ui.field(program.game.getScreen(), "searchButton"));
        });
        program.frames(3);
    }

    private List<String> titles(String list) {
        return program.call(() -> {
            List<String> titles = new ArrayList<>();
            // Titles come from the registry in the order the items are shown.
            for (GameListItem item : Ui.shown(group(list), GameListItem.class)) {
                titles.add(GameRegistry.getInstance().getTitle(item.getSource()));
            }
            return titles;
        });
    }

    private Group group(String name) {
        // Reads the named group field of the current screen; the cast fails if that screen has no
        // such group.
        return (Group) Ui.field(program.game.getScreen(), name);
    }
}
