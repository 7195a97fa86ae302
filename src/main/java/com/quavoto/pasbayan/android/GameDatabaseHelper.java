/*
 * Stores per-game play statistics, best records, favorites, key/value settings and undo history in
 * a SQLite database, through SQLiteOpenHelper at schema version 6. openDatabase must run first,
 * because it caches the writable database in a field that every read and write method uses. Rows
 * are keyed by GameType.toString(). The best-score readers and deleteGameData also look at rows
 * whose name is stored in lowercase and combine them with the rest. Most methods swallow
 * exceptions and fall back to 0, an empty string, false, an empty collection or null.
 * deleteGameData and deleteAllData let exceptions through.
 */
package com.quavoto.pasbayan.android;

import app.core2.ActionCounter;
import app.core2.GameRegistry;
import app.core2.TextEntry;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

@SuppressLint("SdCardPath")
class GameDatabaseHelper extends SQLiteOpenHelper {
    private final String logTag = GameDatabaseHelper.class.getName();
    /**
     * Null until openDatabase succeeds. If getWritableDatabase throws, it stays null, and the
     * methods wrapped in try blocks return their fallback values.
     */
    private SQLiteDatabase database = null;

    GameDatabaseHelper(Context context) {
        // Raising this version number makes the platform call onUpgrade with the old and new
        // numbers on the next open.
        super(context, "pasDB.db", null, 6);
    }

    /**
     * Returns the column value from the first matching row, or 0 when no row matches or anything
     * throws. A missing column gives index -1, which also ends in 0. Callers read 0 as "no
     * record", so a stored 0 cannot be told apart from an absent row.
     */
    private int queryInt(String tableName, String whereClause, String columnName) {
        try {
            try (Cursor cursor = database.query(tableName, new String[] { columnName }, whereClause, null, null, null, null)) {
                if (cursor.moveToFirst()) {
                    return cursor.getInt(cursor.getColumnIndex(columnName));
                }
            }
        } catch (Exception ignored) {
        }
        return 0;
    }

    /**
     * Returns the value of the first matching Settings row, or an empty string when there is none
     * or on error.
     */
    private String querySetting(String whereClause) {
        try {
            try (Cursor cursor = database.query("Settings", new String[] { "value" }, whereClause, null, null, null, null)) {
                if (cursor.moveToFirst())
                    return cursor.getString(cursor.getColumnIndex("value"));
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * Decides between insert and update for the per-game HistoryCurrent row.
     */
    private boolean hasNoCurrentHistory(GameRegistry.GameType gameType) {
        return !exists("HistoryCurrent", "game='" + gameType.toString() + "'");
    }

    private boolean hasNoHistoryHead(GameRegistry.GameType gameType) {
        return !exists("HistoryHead", "game='" + gameType.toString() + "'");
    }

    /**
     * Moves level-2 spider and solitaire rows to their own game names at level 1. For example, a
     * Starts row with game 'spider' and level 2 becomes game 'spiderhard' and level 1. All six
     * updates share one try, so the first failure skips the statements after it.
     */
    private void splitHardLevels(SQLiteDatabase db) {
        try {
            db.execSQL("update Starts set game='spiderhard', level=1 where game='spider' and level = 2;");
            db.execSQL("update Ends set game='spiderhard', level=1 where game='spider' and level = 2;");
            db.execSQL("update Records set game='spiderhard', level=1 where game='spider' and level = 2;");
            db.execSQL("update Starts set game='solitairehard', level=1 where game='solitaire' and level = 2;");
            db.execSQL("update Ends set game='solitairehard', level=1 where game='solitaire' and level = 2;");
            db.execSQL("update Records set game='solitairehard', level=1 where game='solitaire' and level = 2;");
        } catch (Exception ignored) {
        }
    }

    /**
     * The column name key is quoted in the SQL, and the same quoting is used in createIndexes. The
     * four creates share one try, so an existing table stops the creates after it.
     */
    private void createBaseTables(SQLiteDatabase db) {
        try {
            db.execSQL("create table Rates (id integer primary key autoincrement,game text not null,rate integer not null);");
            db.execSQL("create table Favorites (id integer primary key autoincrement,game text not null);");
            db.execSQL("create table News (id integer primary key autoincrement,game text not null,value text);");
            db.execSQL("create table Settings (id integer primary key autoincrement,'key' text,value text);");
        } catch (Exception ignored) {
        }
    }

    private void createRecordTables(SQLiteDatabase db) {
        try {
            db.execSQL("create table TimeRecords (id integer primary key autoincrement,game text not null,time integer not null);");
            db.execSQL("create table NewRecords (id integer primary key autoincrement,game text not null,moves integer not null);");
            db.execSQL("create table RateRecords (id integer primary key autoincrement,game text not null,rate integer not null);");
        } catch (Exception ignored) {
        }
    }

    private void createHistoryTables(SQLiteDatabase db) {
        try {
            // The unique game column allows only one head row per game. HistoryStep numbers grow
            // with each insert and give the step order.
            db.execSQL("create table HistoryHead (id integer primary key autoincrement,game text not null unique,time integer not null,moves integer not null,undo integer not null,hint integer not null);");
            db.execSQL("create table HistoryStep (number integer primary key autoincrement,game text not null,content text not null);");
            db.execSQL("create table HistoryCurrent (game text not null unique,content text not null);");
        } catch (Exception ignored) {
        }
    }

    /**
     * References Ends and Starts, which only onCreate creates, so this must run after those tables
     * exist. The first failing statement skips the remaining indexes.
     */
    private void createIndexes(SQLiteDatabase db) {
        try {
            db.execSQL("create index NewRecords_game on NewRecords (game);");
            db.execSQL("create index TimeRecords_game on TimeRecords (game);");
            db.execSQL("create index RateRecords_game on RateRecords (game);");
            db.execSQL("create index Ends_game on Ends (game);");
            db.execSQL("create index Starts_game on Starts (game);");
            db.execSQL("create index Favorites_game on Favorites (game);");
            db.execSQL("create index HistoryHead_game on HistoryHead (game);");
            db.execSQL("create index HistoryStep_game on HistoryStep (game);");
            db.execSQL("create index HistoryCurrent_game on HistoryCurrent (game);");
            db.execSQL("create index Settings_key on Settings ('key');");
        } catch (Exception ignored) {
        }
    }

    /**
     * True when at least one row matches. False when none match or the query throws.
     */
    private boolean exists(String tableName, String whereClause) {
        try {
            try (Cursor cursor = database.query(tableName, null, whereClause, null, null, null, null)) {
                if (cursor.moveToFirst())
                    return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Counts matching rows by stepping through the cursor, so the cost grows with the row count.
     * Returns 0 on error.
     */
    private int count(String tableName, String whereClause) {
        try {
            try (Cursor cursor = database.query(tableName, null, whereClause, null, null, null, null)) {
                int cnt = 0;
                if (cursor.moveToFirst()) {
                    do {
                        cnt++;
                    } while (cursor.moveToNext());
                }
                return cnt;
            }
        } catch (Exception ignored) {
            return 0;
        }
    }

    // Matches rows stored with the lowercase game name
    private String buildLowerGameClause(GameRegistry.GameType gameType) {
        // Locale.US keeps lowercasing the same whatever the device locale is.
        return "game = '" + gameType.toString().toLowerCase(Locale.US) + "'";
    }

    private String buildGameClause(GameRegistry.GameType gameType) {
        return "game = '" + gameType.toString() + "'";
    }

    /**
     * Builds one TextEntry from three tables. It maps time to y, moves to x, undo to width and
     * hint to height, mirroring saveHistoryHead. It adds every step in insertion order to lines
     * and puts the current snapshot in text. A missing head row or current row leaves those fields
     * as TextEntry sets them. No steps gives an empty list. Any exception returns null.
     */
    TextEntry loadHistory(GameRegistry.GameType gameType) {
        Cursor cursor = null;
        try {
            TextEntry result = new TextEntry();

            cursor = database.query("HistoryHead", new String[] { "time", "moves", "undo", "hint" }, buildGameClause(gameType), null, null, null, null);
            if (cursor.moveToFirst()) {
                result.y = cursor.getInt(cursor.getColumnIndexOrThrow("time"));
                result.x = cursor.getInt(cursor.getColumnIndexOrThrow("moves"));
                result.width = cursor.getInt(cursor.getColumnIndexOrThrow("undo"));
                result.height = cursor.getInt(cursor.getColumnIndexOrThrow("hint"));
            }
            // Each cursor is closed before the variable is reused, because the finally block only
            // closes the last one.
            cursor.close();

            // Sorting by the number column gives the order the steps were appended.
            cursor = database.query("HistoryStep", null, buildGameClause(gameType), null, null, null, "number");
            result.lines = new ArrayList<>();
            if (cursor.moveToFirst()) {
                do {
                    result.lines.add(cursor.getString(cursor.getColumnIndexOrThrow("content")));
                } while (cursor.moveToNext());
            }
            cursor.close();

            cursor = database.query("HistoryCurrent", null, buildGameClause(gameType), null, null, null, null);
            if (cursor.moveToFirst()) {
                result.text = cursor.getString(cursor.getColumnIndexOrThrow("content"));
            }

            return result;
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * A higher rate is better, so it takes the larger of the current-name and lowercase-name rows.
     * For example, 7 and 9 gives 9, and a missing row counts as 0.
     */
    int bestRate(GameRegistry.GameType gameType) {
        return Math.max(queryInt("RateRecords", buildGameClause(gameType), "rate"), queryInt("RateRecords", buildLowerGameClause(gameType), "rate"));
    }

    /**
     * Fewer moves is better. The legacy lowercase value replaces the current one only when it is
     * nonzero and smaller or no current record (0) exists, for example current 40 and legacy 35 gives 35.
     */
    int bestMoves(GameRegistry.GameType gameType) {
        int bestMoves = queryInt("NewRecords", buildGameClause(gameType), "moves");
        int legacyBestMoves = queryInt("NewRecords", buildLowerGameClause(gameType), "moves");
        if (legacyBestMoves != 0 && (bestMoves == 0 || legacyBestMoves < bestMoves))
            bestMoves = legacyBestMoves;
        return bestMoves;
    }

    /**
     * The key is spliced into the where clause as is. A missing key yields an empty string.
     */
    String getSetting(String key) {
        return querySetting("key='" + key + "'");
    }

    /**
     * The empty where clause adds no filter, so every Starts row is counted.
     */
    int totalStarts() {
        return count("Starts", "");
    }

    /**
     * Groups Starts rows by stored game name. Column 0 is the count and column 1 is the name,
     * following the projection order.
     */
    Map<String, Integer> countStartsByGame() {
        Map<String, Integer> result = new HashMap<>();
        try {
            try (Cursor cursor = database.query("Starts", new String[] { "COUNT(id)", "game" }, null, null, "game", null, null)) {
                if (cursor.moveToFirst()) {
                    do {
                        int count = cursor.getInt(0);
                        // Uppercasing merges names that differ only in case. For example, groups
                        // 'Spider' with 3 rows and 'spider' with 2 rows give SPIDER mapped to 5.
                        String game = cursor.getString(1).toUpperCase(Locale.US);

                        if (result.containsKey(game))
                            result.put(game, result.get(game) + count);
                        else
                            result.put(game, count);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Lower is better, with 0 meaning no record. For example, current 0 and legacy 120 gives 120,
     * and current 90 and legacy 120 keeps 90.
     */
    int bestTime(GameRegistry.GameType gameType) {
        int bestTime = queryInt("TimeRecords", buildGameClause(gameType), "time");
        int legacyBestTime = queryInt("TimeRecords", buildLowerGameClause(gameType), "time");
        if (legacyBestTime != 0 && (bestTime == 0 || legacyBestTime < bestTime))
            bestTime = legacyBestTime;
        return bestTime;
    }

    /**
     * Must be called before any other method. A failure is swallowed and leaves database null.
     */
    void openDatabase() {
        try {
            database = getWritableDatabase();
        } catch (Exception ignored) {
        }
    }

    void saveCurrentHistory(GameRegistry.GameType gameType, String historyText) {
        try {
            // A null text leaves any stored snapshot unchanged.
            if (historyText != null) {
                ContentValues cv = new ContentValues();
                cv.put("game", gameType.toString());
                cv.put("content", historyText);
                if (hasNoCurrentHistory(gameType))
                    database.insert("HistoryCurrent", null, cv);
                else
                    database.update("HistoryCurrent", cv, buildGameClause(gameType), null);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Upserts the single head row for the game, using the same field-to-column mapping that
     * loadHistory reads back.
     */
    void saveHistoryHead(GameRegistry.GameType gameType, TextEntry historyEntry) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("game", gameType.toString());
            cv.put("time", historyEntry.y);
            cv.put("moves", historyEntry.x);
            cv.put("undo", historyEntry.width);
            cv.put("hint", historyEntry.height);
            if (hasNoHistoryHead(gameType))
                database.insert("HistoryHead", null, cv);
            else
                database.update("HistoryHead", cv, buildGameClause(gameType), null);
        } catch (Exception ignored) {
        }
    }

    /**
     * Each insert gets a larger number, which sets the order for loadHistory and
     * removeLastHistoryStep.
     */
    void appendHistoryStep(GameRegistry.GameType gameType, String stepText) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("game", gameType.toString());
            cv.put("content", stepText);
            database.insert("HistoryStep", null, cv);
        } catch (Exception ignored) {
        }
    }

    void removeFavorite(GameRegistry.GameType gameType) {
        try {
            database.delete("Favorites", buildGameClause(gameType), null);
        } catch (Exception ignored) {
        }
    }

    void removeLastHistoryStep(GameRegistry.GameType gameType) {
        try {
            // Deletes only the highest-numbered step of this game, which pops the latest step. The
            // game name appears twice: once spliced into the clause and once bound to the
            // placeholder in the subquery.
            database.delete("HistoryStep", "game = '" + gameType.toString() + "' AND number IN (select max(number) from HistoryStep where game = ?)", new String[] { gameType.toString() });
        } catch (Exception ignored) {
        }
    }

    /**
     * Adds one row per finished game with level fixed at 1. countEndsByGame tallies these rows.
     */
    void recordEnd(GameRegistry.GameType gameType) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("game", gameType.toString());
            cv.put("level", "1");
            database.insert("Ends", null, cv);
        } catch (Exception ignored) {
        }
    }

    /**
     * Inserts only when no row exists yet, so each game appears at most once.
     */
    void addFavorite(GameRegistry.GameType gameType) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("game", gameType.toString());
            if (!exists("Favorites", "game='" + gameType.toString() + "'"))
                database.insert("Favorites", null, cv);
        } catch (Exception ignored) {
        }
    }

    /**
     * Keeps the highest rate. For example, stored 5 and new 8 writes 8, while stored 8 and new 5
     * leaves 8. Only the exact-name row is compared, because lowercase rows are merged only by
     * bestRate. A null value throws when unboxed, and the catch swallows it.
     */
    void saveRate(GameRegistry.GameType gameType, Integer moves) {
        try {
            int oldMoves = queryInt("RateRecords", buildGameClause(gameType), "rate");
            if (oldMoves == 0 || oldMoves < moves) {
                ContentValues cv = new ContentValues();
                cv.put("game", gameType.toString());
                cv.put("rate", moves);
                if (!exists("RateRecords", buildGameClause(gameType)))
                    database.insert("RateRecords", null, cv);
                else
                    database.update("RateRecords", cv, buildGameClause(gameType), null);
            }
        } catch (Exception ignored) {
        }
    }

    void saveNewRecord(GameRegistry.GameType gameType, Integer moves) {
        try {
            int oldMoves = queryInt("NewRecords", buildGameClause(gameType), "moves");
            // Fewer moves wins, and 0 means no record yet. For example, stored 40 and new 35
            // writes 35, while new 45 is ignored.
            if (oldMoves == 0 || oldMoves > moves) {
                ContentValues cv = new ContentValues();
                cv.put("game", gameType.toString());
                cv.put("moves", moves);
                if (!exists("NewRecords", buildGameClause(gameType)))
                    database.insert("NewRecords", null, cv);
                else
                    database.update("NewRecords", cv, buildGameClause(gameType), null);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Upserts by key, so each key keeps one row.
     */
    void saveSetting(String key, String value) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("key", key);
            cv.put("value", value);
            if (!exists("Settings", "key = '" + key + "'"))
                database.insert("Settings", null, cv);
            else
                database.update("Settings", cv, "key = '" + key + "'", null);
        } catch (Exception ignored) {
        }
    }

    /**
     * Adds one row per started game with level fixed at 1. These rows feed totalStarts and
     * countStartsByGame.
     */
    void recordStart(GameRegistry.GameType gameType) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("game", gameType.toString());
            cv.put("level", "1");
            database.insert("Starts", null, cv);
        } catch (Exception ignored) {
        }
    }

    void saveBestTime(GameRegistry.GameType gameType, Integer time) {
        try {
            int oldTime = queryInt("TimeRecords", buildGameClause(gameType), "time");
            // Shorter time wins, and 0 means no stored record. For example, stored 0 and new 300
            // writes 300.
            if (oldTime == 0 || oldTime > time) {
                ContentValues cv = new ContentValues();
                cv.put("game", gameType.toString());
                cv.put("time", time);
                if (!exists("TimeRecords", buildGameClause(gameType)))
                    database.insert("TimeRecords", null, cv);
                else
                    database.update("TimeRecords", cv, buildGameClause(gameType), null);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Removes the head, steps and snapshot stored under the exact name only. Lowercase-named
     * history rows stay.
     */
    void clearHistory(GameRegistry.GameType gameType) {
        try {
            database.delete("HistoryHead", buildGameClause(gameType), null);
            database.delete("HistoryStep", buildGameClause(gameType), null);
            database.delete("HistoryCurrent", buildGameClause(gameType), null);
        } catch (Exception ignored) {
        }
    }

    /**
     * Deletes the game held in actionCounter.listener from eight tables, under both its exact and
     * its lowercase name. Favorites and Settings are kept. Nothing is caught, so an exception
     * leaves the earlier deletes done and reaches the caller.
     */
    void deleteGameData(ActionCounter actionCounter) {
        database.delete("NewRecords", buildGameClause(actionCounter.listener), null);
        database.delete("NewRecords", buildLowerGameClause(actionCounter.listener), null);

        database.delete("TimeRecords", buildGameClause(actionCounter.listener), null);
        database.delete("TimeRecords", buildLowerGameClause(actionCounter.listener), null);

        database.delete("RateRecords", buildGameClause(actionCounter.listener), null);
        database.delete("RateRecords", buildLowerGameClause(actionCounter.listener), null);

        database.delete("Starts", buildGameClause(actionCounter.listener), null);
        database.delete("Starts", buildLowerGameClause(actionCounter.listener), null);

        database.delete("Ends", buildGameClause(actionCounter.listener), null);
        database.delete("Ends", buildLowerGameClause(actionCounter.listener), null);

        database.delete("HistoryHead", buildGameClause(actionCounter.listener), null);
        database.delete("HistoryHead", buildLowerGameClause(actionCounter.listener), null);

        database.delete("HistoryStep", buildGameClause(actionCounter.listener), null);
        database.delete("HistoryStep", buildLowerGameClause(actionCounter.listener), null);

        database.delete("HistoryCurrent", buildGameClause(actionCounter.listener), null);
        database.delete("HistoryCurrent", buildLowerGameClause(actionCounter.listener), null);
    }

    /**
     * A null where clause deletes every row. The first call empties each table, so the repeated
     * call finds nothing to delete. Favorites and Settings are kept, and exceptions reach the
     * caller.
     */
    void deleteAllData() {
        database.delete("NewRecords", null, null);
        database.delete("NewRecords", null, null);

        database.delete("TimeRecords", null, null);
        database.delete("TimeRecords", null, null);

        database.delete("RateRecords", null, null);
        database.delete("RateRecords", null, null);

        database.delete("Starts", null, null);
        database.delete("Starts", null, null);

        database.delete("Ends", null, null);
        database.delete("Ends", null, null);

        database.delete("HistoryHead", null, null);
        database.delete("HistoryHead", null, null);

        database.delete("HistoryStep", null, null);
        database.delete("HistoryStep", null, null);

        database.delete("HistoryCurrent", null, null);
        database.delete("HistoryCurrent", null, null);
    }

    /**
     * Builds the full version-6 schema on a fresh file. Ends, Records and Starts are created only
     * here, and the indexes come last because they reference every table.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            Log.d(logTag, "onCreate1: ");
            db.execSQL("create table Ends (id integer primary key autoincrement,game text not null,level integer not null);");
            db.execSQL("create table Records (id integer primary key autoincrement,game text not null,turns integer not null,level integer not null);");
            db.execSQL("create table Starts (id integer primary key autoincrement,game text not null,level integer not null);");
            createBaseTables(db);
            createRecordTables(db);
            createHistoryTables(db);
            createIndexes(db);
        } catch (Exception ignored) {
        }
    }

    /**
     * Chooses steps by the target version and then by the old version. For example, 2 to 6 runs
     * base, record and history tables and then indexes, while 4 or 5 to 6 runs only history tables
     * and indexes. splitHardLevels runs for any upgrade to 2 or 3, but for targets 4 to 6 only
     * from version 1. All errors are swallowed.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            Log.d(logTag, "onUpgrade1: oldVersion = " + Integer.valueOf(oldVersion).toString() + ", newVersion = " + Integer.valueOf(newVersion).toString());
            if (newVersion == 2) {
                splitHardLevels(db);
            } else if (newVersion == 3) {
                splitHardLevels(db);
                createBaseTables(db);
            } else if (newVersion == 4) {
                if (oldVersion == 1) {
                    splitHardLevels(db);
                    createBaseTables(db);
                } else if (oldVersion == 2) {
                    createBaseTables(db);
                }
                createRecordTables(db);
            } else if (newVersion == 5) {
                if (oldVersion == 1) {
                    splitHardLevels(db);
                    createBaseTables(db);
                    createRecordTables(db);
                } else if (oldVersion == 2) {
                    createBaseTables(db);
                    createRecordTables(db);
                } else if (oldVersion == 3) {
                    createRecordTables(db);
                }
                createHistoryTables(db);
            } else if (newVersion == 6) {
                if (oldVersion == 1) {
                    splitHardLevels(db);
                    createBaseTables(db);
                    createRecordTables(db);
                } else if (oldVersion == 2) {
                    createBaseTables(db);
                    createRecordTables(db);
                } else if (oldVersion == 3) {
                    createRecordTables(db);
                }
                createHistoryTables(db);
                createIndexes(db);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Works like countStartsByGame on the Ends table, merging names that differ only in case under
     * the uppercase key.
     */
    Map<String, Integer> countEndsByGame() {
        Map<String, Integer> result = new HashMap<>();
        try {
            try (Cursor cursor = database.query("Ends", new String[] { "COUNT(id)", "game" }, null, null, "game", null, null)) {
                if (cursor.moveToFirst()) {
                    do {
                        int count = cursor.getInt(0);
                        String game = cursor.getString(1).toUpperCase(Locale.US);

                        if (result.containsKey(game))
                            result.put(game, result.get(game) + count);
                        else
                            result.put(game, count);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Returns each favorite name uppercased, in query order, or an empty list on error.
     */
    ArrayList<String> getFavorites() {
        ArrayList<String> result = new ArrayList<>();
        try {
            try (Cursor cursor = database.query("Favorites", new String[] { "game" }, null, null, null, null, null)) {
                if (cursor.moveToFirst()) {
                    do {
                        result.add(cursor.getString(0).toUpperCase(Locale.US));
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception ignored) {
        }
        return result;
    }
}
