/*
 * Declares the persistent storage the game code relies on. Settings are plain key-value strings
 * read back as "" when unset. Per-game saved play is split into progress counters, an undo history
 * grown and shrunk one step at a time, and a current position. Best results change only on a new
 * best. Start and finish counts come with per-game and bulk deletion. Several method names differ
 * from their documented effect (onGameStart records a finished game, onGameReset a started one,
 * onGameStarted drops an undo step), so go by each method's comment rather than its name.
 */
package ui;

import app.cards.PrefKey;
import app.core2.ActionCounter;
import app.core2.GameRegistry.GameType;
import app.core2.TextEntry;

import java.util.ArrayList;
import java.util.Map;

/**
 * Storage side of the platform: settings, statistics, saved games and favourites. GameHub holds it
 * as its settings store and GameRegistry reports counts and favourites to it. The launcher keeps
 * everything in its database helper.
 */
public interface GameListener {
    /** Stored value of a setting, or "" when unset. */
    String readSetting(PrefKey key);

    /**
     * Stores the value that readSetting returns for the same key from then on.
     */
    void setSetting(PrefKey key, String value);

    /** Stored value of a setting named by a plain key (for example PrefKey.GAME_ + type). */
    String readRawSetting(String key);

    /**
     * Plain-key counterpart of setSetting; readRawSetting reads back what it stores.
     */
    void setRawSetting(String key, String value);

    /** Names of the favourite games. */
    ArrayList<String> getRecent();

    /** Finished-game count per game name. */
    Map<String, Integer> getSettings();

    /** Started-game count per game name. */
    Map<String, Integer> getStarts();

    /** Saved progress and history of a game, or null. */
    TextEntry getGameData(GameType gameType);

    /** Saves the progress counters (time, moves, undo, hint). */
    void setGameState(GameType gameType, TextEntry entry);

    /** Appends one step to the saved undo history. */
    void setGameText(GameType gameType, String text);

    /** Saves the current position. */
    void setGameString(GameType gameType, String text);

    /** Best (fewest) moves. */
    Integer getBestMoves(GameType gameType);

    /** Best (shortest) time in seconds. */
    Integer getBestTime(GameType gameType);

    /** Best score. */
    Integer getBestScore(GameType gameType);

    /** Records the moves of a won game if they are a new best. */
    void setGameCounter(GameType gameType, Integer moves);

    /** Records the time of a won game if it is a new best. */
    void setGameInt(GameType gameType, Integer seconds);

    /** Records the score of a won game if it is a new best. */
    void setCounter(GameType gameType, Integer score);

    /** Total number of recorded starts. */
    Integer countGames();

    /** Deletes the statistics and saved game of one game. */
    void finish(ActionCounter game);

    /** Deletes the statistics and saved games of every game. */
    void resetItems();

    /** Deletes the saved game (progress, history and position). */
    void removeGame(GameType gameType);

    /** Drops the last step of the saved undo history. */
    void onGameStarted(GameType gameType);

    /** Records a finished game. */
    void onGameStart(GameType gameType);

    /** Records a started game. */
    void onGameReset(GameType gameType);

    /**
     * Reports a game the player marked as favourite; getRecent lists the favourites by name.
     */
    void onFavoriteAdded(GameType gameType);

    /**
     * Reports a game taken off the favourites.
     */
    void onFavoriteRemoved(GameType gameType);
}
