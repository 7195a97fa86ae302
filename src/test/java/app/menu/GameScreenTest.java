/*
 * Drives SPIDER's game screen through the menu, the toolbar, dialogs and card taps on one started
 * Harness, in a single test split into five jobs. The jobs run in order and share the harness, the
 * launcher and the SPIDER registry entry. Each job finds what the last one left: a screen still
 * open, or a saved game. job wraps each one so that a failure carries the job's name and the
 * remaining jobs still run. Positions are compared as the strings GamesTest.position builds, and
 * each step is followed by settling until no card moves.
 */
package app.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import app.cards.PrefKey;
import app.cards.Suit;
import app.core2.ActionCounter;
import app.core2.Card;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.GameRegistry;
import app.core2.GameRegistry.GameType;
import app.core2.LevelData;
import app.core2.SolitaireBase;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.quavoto.pasbayan.android.AndroidLauncher;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ErrorCollector;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import spider.solitaire.SpiderGameScreen;
import standin.Harness;

/**
 * The game screen's common controls and the rules under them, with the first joined game (SPIDER), driven as a player
 * drives it (the toolbar's buttons, the panels' buttons, taps on cards): hint, undo, the stop-game dialog (cancel,
 * replay, new game), rules and back; the end-game panel of a lost deal; the score and statistics a win stores; a game
 * saved, the app started anew, the game offered and restored with its undo history. Each job is reported on its own.
 */
@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {
    /**
     * Collects each job's failure, so one broken job does not hide the others.
     */
    @Rule
    public final ErrorCollector jobs = new ErrorCollector();
    private Harness program;
    /**
     * Replaced by the launcher of the restart in historyOverARestart; later jobs read settings
     * from the new one.
     */
    private AndroidLauncher launcher;
    /**
     * SPIDER's registry entry: playGame opens it, and getCount is read as its number of wins.
     */
    private ActionCounter spider;

    @Test
    public void gameScreenJobs() {
        program = Harness.start();
        launcher = program.launcher;
        spider = program.call(() -> GameRegistry.getInstance().findGame("SPIDER"));
        // The privacy notice of a first start must be accepted before the menu takes other taps.
        Ui.tap(program, "Accept");
        // The order matters. lostDeal and win reuse the screen commonControls left open, and
        // backOnTheOffer needs the Spider screen still held after historyOverARestart.
        job("common controls", this::commonControls);
        job("end-game panel of a lost deal", this::lostDeal);
        job("score and statistics of a win", this::win);
        job("history over a restart", this::historyOverARestart);
        job("back on the offer of a saved game", this::backOnTheOffer);
    }

    private void commonControls() {
        // opened from the game's details, as the menu opens it; the first game shows the tutorial first
        program.run(() -> Ui.tap((Actor) Ui.field(program.game.getScreen(), "searchField")));
        program.run(() -> Ui.type(program.game.getScreen(), "spider\n"));
        Ui.tap(program, "Spider");
        Ui.tap(program, "Play");
        Ui.tap(program, "Close");
        GameScreen game = game();
        String dealt = position(game);

        // The hint animates cards, so the toolbar helper returns true. Yet the settled position
        // stays the dealt one, and the board's move count reads 1 afterwards.
        assertTrue("the hint shows a move", toolbar(game, "hintButton"));
        assertEquals(dealt, position(game));
        assertEquals(1, game.board.getMoveCount());

        // A stock deal changes the position, and one undo brings back exactly the dealt string.
        String moved = dealFromStock(game);
        assertNotEquals(dealt, moved);
        toolbar(game, "undoButton");
        assertEquals(dealt, position(game));

        // Cancel closes the stop-game dialog, so its Replay button is no longer shown, and the
        // played position stays. Replay restores the dealt position; New game gives a different
        // deal, which becomes the reference for the rest of the job.
        moved = dealFromStock(game);
        toolbar(game, "newButton");
        Ui.tap(program, "Cancel");
        assertFalse(Ui.texts(program).contains("[Replay]"));
        assertEquals(moved, position(game));
        toolbar(game, "newButton");
        Ui.tap(program, "Replay");
        assertEquals(dealt, position(game));
        toolbar(game, "newButton");
        Ui.tap(program, "New game");
        assertNotEquals(dealt, position(game));
        dealt = position(game);

        // Rules switches to a MenuScreen. Back returns to the same GameScreen object with the deal
        // untouched, and the title button leaves for the main menu.
        toolbar(game, "rulesButton");
        assertTrue(program.game.getScreen() instanceof MenuScreen);
        Ui.shows(program, "Spider\n");
        program.run(() -> Ui.back(program.game.getScreen()));
        assertEquals(game, game());
        assertEquals(dealt, position(game));
        toolbar(game, "titleButton");
        assertTrue(program.game.getScreen() instanceof MainMenuScreen);
    }

    private void lostDeal() {
        GameScreen game = open();
        // the even ranks collected, the odd ones on the columns: the stock is empty and no card can move
        arrange(game, c -> c.getRankValue() % 2 == 0, new ArrayList<>(), new ArrayList<>());
        Ui.shows(program, "No more moves\n");
        Ui.tap(program, "New game");
        // The panel's button is gone once tapped. The new deal's stock holds 50 cards, which
        // agrees with 104 cards less the 54 the rules page says the columns get.
        assertFalse(Ui.texts(program).contains("[New game]"));
        assertEquals(50, (int) program.call(() -> game.board.layout.gridCells.size()));
    }

    private void win() {
        GameScreen game = open();
        int wins = spider.getCount();
        // all but one run collected; a king-to-two run on one column and its ace on another
        List<Card> run = new ArrayList<>(), ace = new ArrayList<>();
        // Cards of other suits are collected, and so is any SUIT_1 card whose rank was already
        // taken. The first SUIT_1 ace goes to ace, and one card of each other rank goes to run.
        // run is placed on column 0 highest first; ace goes alone on column 1.
        arrange(game, c -> {
            if (!c.hasSuit(Suit.SUIT_1)) return true;
            List<Card> to = c.getRankValue() == 1 ? ace : run;
            if (to.stream().anyMatch(o -> o.getRankValue() == c.getRankValue())) return true;
            to.add(c);
            return false;
        }, run, ace);
        // arrange sorted run in place, so its last card is the lowest rank, the two. Tapping the
        // ace and then the two finishes the last run.
        tapCard(game, ace.get(0));
        tapCard(game, run.get(run.size() - 1));
        Ui.shows(program, "You won!\n");
        SolitaireBase board = game.board;
        // The win is counted both in the registry entry and in the "SPIDER" setting. The best
        // moves and best time take this game's score and seconds.
        assertEquals(wins + 1, spider.getCount());
        assertEquals(wins + 1, (int) launcher.getSettings().get("SPIDER"));
        assertEquals(board.getScore(), (int) launcher.getBestMoves(GameType.SPIDER));
        assertEquals(board.getSeconds(), (int) launcher.getBestTime(GameType.SPIDER));
        // For example, score 10, 60 seconds, no undo and 2 moves give 10000 - 200 - 240 - 0 - 60 =
        // 9500.
        assertEquals(10000 - 20 * board.getScore() - 4 * board.getSeconds() - 30 * board.getUndoCount()
                - 30 * board.getMoveCount(), (int) launcher.getBestScore(GameType.SPIDER));
        // a won game is no longer offered
        assertEquals("", launcher.readSetting(PrefKey.GAME_STARTED));
        assertEquals("", launcher.readRawSetting("GAME_SPIDER"));
        Ui.tap(program, "Menu");
        assertTrue(program.game.getScreen() instanceof MainMenuScreen);
    }

    private void historyOverARestart() {
        GameScreen game = open();
        String dealt = position(game);
        String played = dealFromStock(game);
        // One stock deal is enough for the launcher to record SPIDER as the started game.
        assertEquals("SPIDER", launcher.readSetting(PrefKey.GAME_STARTED));

        // The new launcher reads the same stored settings, and the saved game is among them.
        launcher = Ui.relaunch();
        // the new start hands GameHub its launcher, as GameApp.createInstance does in a new process
        GameHub.setSettingsStore(launcher);
        GameHub.setEventListener(launcher);
        GameHub.setMenuListener(launcher);
        GameHub.setDialogListener(launcher);
        GameHub.setPlatformBridge(launcher);
        // A fresh main menu, built on the game's own batch, plays the part of a new start. Ten
        // frames give it time to show the offer.
        program.run(() -> program.game.setScreen(new MainMenuScreen((Batch) Ui.field(program.game, "batch"))));
        program.frames(10);
        Ui.shows(program, GameHub.getString("OFFER_TO_CONTINUE_LAST_GAME1") + "Spider");
        Ui.tap(program, "No"); // Yes starts a new game, No goes on with the saved one
        game = game();
        // The restored game is the played position, and one undo still reaches the dealt one, so
        // the undo history was saved with it.
        assertEquals(played, position(game));
        toolbar(game, "undoButton");
        assertEquals(dealt, position(game));
    }

    private void backOnTheOffer() {
        // Leaves a played SPIDER game saved before the screen is built anew.
        String played = dealFromStock(open());
        // a new process builds the screen anew, and opening the saved game then offers a new one instead; the keys go
        // to the input processor the screen sets (the headless Input drops it, so it is kept here)
        Input input = Gdx.input;
        // The proxy forwards every Input call to the real Input and keeps the processor given to
        // setInputProcessor. If the screen never sets one, keys[0] stays null and the job fails at
        // the key press.
        InputProcessor[] keys = new InputProcessor[1];
        program.run(() -> Gdx.input = (Input) Proxy.newProxyInstance(Input.class.getClassLoader(), new Class<?>[]{Input.class},
                (o, m, a) -> {
                    if (m.getName().equals("setInputProcessor")) keys[0] = (InputProcessor) a[0];
                    return m.invoke(input, a);
                }));
        // Without the reset, playGame would reuse the open screen and no offer would appear.
        program.run(SpiderGameScreen::resetInstance);
        program.run(() -> program.game.playGame(spider));
        // The real Input is restored right after the screen's setup, so only that setup goes
        // through the proxy.
        program.run(() -> Gdx.input = input);
        program.frames(10);
        Ui.shows(program, GameHub.getString("OFFER_TO_CONTINUE_GAME"));
        program.run(() -> keys[0].keyDown(Input.Keys.BACK));
        program.frames(10);
        assertEquals(played, position(game())); // back keeps the saved game, as "No" does
    }

    /** SPIDER as the menu opens it: a new deal, or the deal this screen still holds. */
    private GameScreen open() {
        // The screen keeps its deal when it is still held, so this job may start from what an
        // earlier job left.
        program.run(() -> program.game.playGame(spider));
        return game();
    }

    private GameScreen game() {
        // Fails with a ClassCastException if the current screen is not a game screen. The screen
        // is settled before it is returned.
        GameScreen game = program.call(() -> (GameScreen) program.game.getScreen());
        GamesTest.settle(program, game);
        return game;
    }

    /** A move: a tap on the stock, which deals a card onto every column. */
    private String dealFromStock(GameScreen game) {
        // Taps the stock's top card and returns the settled position after the deal.
        tapCard(game, program.call(() -> game.board.layout.gridCells.getTop()));
        return position(game);
    }

    /**
     * Lays the deal out anew, every card face up: the cards collected picks go to the foundation, the first column
     * gets first (highest rank at the bottom), the second gets second, the others go round the columns; then the
     * screen is laid out again.
     */
    private void arrange(GameScreen game, Predicate<Card> collected, List<Card> first, List<Card> second) {
        // Runs on the program's thread, and arrange settles only after it. first and second must
        // hold cards that collected rejected, or they never leave their old piles.
        program.run(() -> {
            LevelData layout = game.board.layout;
            List<Card> cards = GamesTest.allCards(layout);
            layout.gridCells.clear();
            layout.tileList.clear();
            // Each column keeps only its card at index 0 and loses every card above it.
            for (CardPile column : layout.columnList) {
                Card base = column.cardAt(0);
                column.clear();
                column.addCard(base);
            }
            // Leftover cards go round the ten columns starting at column 2: the 9th goes to column
            // (2 + 8) % 10 = 0 and the 11th back to column 2. first and second are added
            // afterwards, so they end on top of columns 0 and 1.
            int next = 2;
            for (Card c : cards) {
                c.setFaceDown(false);
                if (collected.test(c)) layout.tileList.addCard(c);
                else if (!first.contains(c) && !second.contains(c)) layout.columnList.get(next++ % 10).addCard(c);
            }
            first.sort((a, b) -> b.getRankValue() - a.getRankValue());
            first.forEach(layout.columnList.get(0)::addCard);
            second.forEach(layout.columnList.get(1)::addCard);
            // A resize lays every pile out again, so the moved cards take their places on screen.
            game.resize(GameHub.screenWidth, GameHub.screenHeight);
        });
        GamesTest.settle(program, game);
    }

    private void tapCard(GameScreen game, Card card) {
        program.run(() -> GamesTest.tap(card));
        GamesTest.settle(program, game);
    }

    /** A toolbar button tapped; the bar is pulled down by its handle first when it is up. Says whether cards move. */
    private boolean toolbar(GameScreen game, String button) {
        // The buttons are fields of the board view. A button that is not reachable means the bar
        // is up, so its handle is tapped and ten frames let it come down.
        Actor bar = program.call(() -> (Actor) Ui.field(game, "boardView"));
        if (!program.call(() -> Ui.reachable((Actor) Ui.field(bar, button)))) {
            program.run(() -> Ui.tap((Actor) Ui.field(bar, "handle")));
            program.frames(10);
        }
        // The animation is read in the same call as the tap, before any frame runs. A button that
        // only changes screens returns false.
        boolean animating = program.call(() -> {
            Ui.tap((Actor) Ui.field(bar, button));
            return game.board.isAnimating();
        });
        program.frames(10);
        // Rules and title leave this screen, and then there is no board to settle.
        if (program.game.getScreen() == game) GamesTest.settle(program, game);
        return animating;
    }

    private String position(GameScreen game) {
        return program.call(() -> GamesTest.position(game.board.layout));
    }

    private void job(String name, Runnable steps) {
        // Any throwable, assertion or not, is rethrown as an AssertionError named for the job.
        // ErrorCollector records it and the test goes on.
        jobs.checkSucceeds(() -> {
            try {
                steps.run();
            } catch (Throwable t) {
                throw new AssertionError(name, t);
            }
            return null;
        });
    }
}
