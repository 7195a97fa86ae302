/*
 * Robolectric tests of how GameDatabaseHelper keeps game statistics, driven through
 * AndroidLauncher's listener methods and, for legacy data and old schemas, through raw SQL on the
 * helper's database. One test feeds a sequence of values and checks that only a better value
 * replaces a record. Another writes lower-case rows as older builds did and checks that they are
 * counted, beat new values and are deleted with the game. The upgrade test rebuilds every schema
 * version from 1 to 5 and checks that openDatabase brings it back to exactly what onCreate makes,
 * using the sqlite_master helpers at the end.
 */
package com.quavoto.pasbayan.android;

import static app.core2.GameRegistry.GameType.FREECELL;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import app.core2.GameHub;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** GameDatabaseHelper's rules: better records, legacy lower-case rows, upgrades from versions 1 to 5. */
@RunWith(RobolectricTestRunner.class)
public class GameDatabaseRulesTest {

    @Test
    public void recordsAreKeptOnlyWhenBetter() {
        AndroidLauncher launcher = Launched.start();
        // The order 80, 60, 90, 70 puts the minimum and the maximum in the middle, so a rule
        // keeping the first value (80) or the last (70) would fail the check below.
        for (int value : new int[] {80, 60, 90, 70}) {
            launcher.setGameCounter(FREECELL, value);
            launcher.setGameInt(FREECELL, value);
            launcher.setCounter(FREECELL, value);
        }
        // fewest moves, shortest time, highest rate
        assertEquals(Arrays.asList(60, 60, 90), Launched.stats(launcher, FREECELL).subList(2, 5));
    }

    @Test
    public void lowerCaseLegacyRowsStillCountAndAreDeleted() {
        AndroidLauncher launcher = Launched.start();
        GameDatabaseHelper legacy = new GameDatabaseHelper(launcher);
        SQLiteDatabase db = legacy.getWritableDatabase();
        for (String[] row : new String[][] {{"Starts", "level"}, {"Starts", "level"}, {"Ends", "level"},
                {"NewRecords", "moves"}, {"TimeRecords", "time"}, {"RateRecords", "rate"}}) {
            // Every row names the game in lower case, as legacy rows do, and carries 35, so each
            // stat can be traced back to these inserts.
            db.execSQL("insert into " + row[0] + " (game, " + row[1] + ") values (?, ?)", new Object[] {"freecell", 35});
        }
        legacy.close();
        // onGameReset adds one start to the two legacy Starts rows, so the expected 3 shows that
        // the lower-case rows count under FREECELL together with the new one.
        launcher.onGameReset(FREECELL);
        assertEquals(Arrays.asList(3, 1, 35, 35, 35), Launched.stats(launcher, FREECELL));

        // Neither 40 nor 30 counts as better than the legacy 35 here, so all three records stay at
        // 35.
        launcher.setGameCounter(FREECELL, 40);
        launcher.setCounter(FREECELL, 30);
        assertEquals(Arrays.asList(35, 35, 35), Launched.stats(launcher, FREECELL).subList(2, 5));

        // finishGame removes the legacy rows as well as the current ones: starts and ends become
        // absent (null) and the records read 0.
        GameHub.finishGame(Launched.game(FREECELL));
        assertEquals(Arrays.asList(null, null, 0, 0, 0), Launched.stats(launcher, FREECELL));
    }

    @Test
    public void everyOldVersionIsUpgradedToTheCurrentSchema() {
        Context context = RuntimeEnvironment.getApplication();
        // the tables each version brought in: 3 the base tables, 4 the records, 5 the history
        String[][] added = {{"Rates", "Favorites", "News", "Settings"}, {"TimeRecords", "NewRecords", "RateRecords"},
                {"HistoryHead", "HistoryStep", "HistoryCurrent"}};
        // Each round builds the current schema with onCreate and saves its text, strips it back to
        // what the given version had, marks the database with that version, and lets openDatabase
        // upgrade it.
        for (int version = 1; version <= 5; version++) {
            context.deleteDatabase("pasDB.db");
            SQLiteDatabase db = context.openOrCreateDatabase("pasDB.db", 0, null);
            GameDatabaseHelper helper = new GameDatabaseHelper(context);
            helper.onCreate(db);
            String current = schema(db);
            // Indexes are dropped for every version, so the upgrade has to recreate all of them
            // for the schema texts to match.
            for (String index : names(db, "index")) {
                db.execSQL("drop index " + index);
            }
            for (int since = version + 1; since <= 5; since++) {
                // added[since - 3] holds the tables of version since; versions 1 and 2 add no
                // tables, so for them the loop has nothing to drop. Example: version 3 drops the
                // record tables of 4 and the history tables of 5.
                for (String table : since >= 3 ? added[since - 3] : new String[0]) {
                    db.execSQL("drop table " + table);
                }
            }
            // Two lower-case spider starts with levels 2 and 1 show how each version's rows are
            // migrated.
            db.execSQL("insert into Starts (game, level) values (?, ?)", new Object[] {"spider", 2});
            db.execSQL("insert into Starts (game, level) values (?, ?)", new Object[] {"spider", 1});
            db.setVersion(version);
            db.close();

            helper.openDatabase();
            assertEquals("version " + version, current, schema(helper.getReadableDatabase()));
            // only version 1 still kept the hard level as level 2 of spider
            Map<String, Integer> starts = helper.countStartsByGame();
            // In version 1 the level-2 row turns into SPIDERHARD and the level-1 row stays SPIDER,
            // giving [1, 1]; from version 2 on both count as SPIDER, giving [2, null]. In both
            // cases the name comes back upper-cased.
            assertEquals("version " + version, version == 1 ? "[1, 1]" : "[2, null]",
                    Arrays.asList(starts.get("SPIDER"), starts.get("SPIDERHARD")).toString());
            helper.close();
        }
    }

    private static List<String> names(SQLiteDatabase db, String type) {
        List<String> names = new ArrayList<>();
        // Automatic indexes have no sql in sqlite_master and can't be dropped, so "sql is not
        // null" leaves them out.
        try (Cursor c = db.rawQuery("select name from sqlite_master where type = ? and sql is not null", new String[] {type})) {
            while (c.moveToNext()) {
                names.add(c.getString(0));
            }
        }
        return names;
    }

    private static String schema(SQLiteDatabase db) {
        StringBuilder out = new StringBuilder();
        // Ordering by name makes the text independent of the order in which the upgrade creates
        // tables and indexes, so only their definitions have to match.
        try (Cursor c = db.rawQuery("select sql from sqlite_master where sql is not null order by name", null)) {
            while (c.moveToNext()) {
                out.append(c.getString(0)).append('\n');
            }
        }
        return out.toString();
    }
}
