package app.menu;

import app.core2.ActionCounter;
import app.core2.Card;
import app.core2.CardPile;
import app.cards.PrefKey;
import app.cards.Rank;
import app.cards.Suit;
import app.core2.GameHub;
import app.core2.GameRegistry;
import app.core2.GameRegistry.GameType;
import app.core2.LevelData;
import app.core2.SolitaireBase;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.Harness;
import ui.CardTouchListener;
import ui.Page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Every game the menu lists, opened as the menu opens it (GameApp.playGame): the deal places every card in one pile;
 * a card tapped as a player taps it (through its touch listener) makes the first move the game's rules take; undo puts
 * the position back.
 */
@RunWith(RobolectricTestRunner.class)
public class GamesTest {
    private static Harness program; // one program for the class: a second start in the same run fails

    private static Harness started() {
        if (program == null) program = Harness.start();
        return program;
    }

    @Test
    public void everyGameOpensDealsMovesAndUndoes() {
        Harness program = started();
        // the player's setting that stops the games from moving cards on their own, which would redo an undone move
        program.run(() -> GameHub.setSetting(PrefKey.AUTO_PROCESS, "0"));
        List<String> failures = new ArrayList<>();
        String only = System.getProperty("games", ""); // e.g. -Dgames=SPIDER,FREECELL to try a few
        for (GameType type : GameType.values()) {
            if (!only.isEmpty() && !List.of(only.split(",")).contains(type.toString())) continue;
            ActionCounter ac = program.call(() -> GameRegistry.getInstance().findGame(type.toString()));
            if (ac == null) continue; // TEST is only registered in a debug build
            try {
                play(program, ac);
            } catch (Throwable t) {
                failures.add(type + ": " + t);
            }
        }
        assertTrue(failures.size() + " games failed:\n" + String.join("\n", failures), failures.isEmpty());
    }

    @Test
    public void aForEachNestedInAnotherOverTheSamePileLeavesTheOuterOneWhereItWas() {
        int pairs = started().call(() -> {
            CardPile pile = new CardPile();
            for (int i = 0; i < 3; i++) pile.addCard(new Card(Suit.values()[i], Rank.values()[i], i));
            int n = 0;
            for (Card a : pile) for (Card b : pile) n++;
            return n;
        });
        assertEquals(9, pairs);
    }

    private static void play(Harness program, ActionCounter ac) {
        GameScreen screen = program.call(() -> {
            program.game.playGame(ac);
            return program.game.getScreen() instanceof GameScreen ? (GameScreen) program.game.getScreen() : null;
        });
        if (screen == null) throw new AssertionError("no game screen opens");
        program.frames(3);
        // the first game shows the swipe help first; the player closes it, and the game is dealt
        program.run(() -> {
            for (Actor a : screen.stage.getActors().toArray(Actor.class)) if (a instanceof Page) ((Page) a).onClose();
        });
        settle(program, screen);
        SolitaireBase board = screen.board;
        String dealt = program.call(() -> position(board.layout));
        program.call(() -> {
            Map<Card, Boolean> seen = new IdentityHashMap<>();
            for (CardPile pile : piles(board.layout))
                for (Card c : cards(pile))
                    if (seen.put(c, true) != null) throw new AssertionError("a card lies in two piles: " + c);
            if (seen.isEmpty()) throw new AssertionError("nothing dealt");
            // and where a player sees it: every card lies whole on the screen (an empty slot's marker may be put aside)
            for (Card c : seen.keySet()) {
                if (c.isEmpty()) continue;
                Vector2 from = c.localToStageCoordinates(new Vector2(0, 0));
                Vector2 to = c.localToStageCoordinates(new Vector2(c.getWidth(), c.getHeight()));
                if (Math.min(from.x, to.x) < 0 || Math.min(from.y, to.y) < 0
                        || Math.max(from.x, to.x) > c.getStage().getWidth() || Math.max(from.y, to.y) > c.getStage().getHeight())
                    throw new AssertionError(c + " lies off the screen from " + from + " to " + to);
            }
            return null;
        });
        // a tap on one card, else a double tap on one card, else a tap on one card and then on the top card of a pile,
        // else on two cards of one pile, else on three top cards, else a tap on a card of markList
        boolean moved = false;
        List<Card> all = program.call(() -> allCards(board.layout));
        List<Card> marks = program.call(() -> cards(board.layout.markList));
        for (Card card : all) {
            if (moved = triesMove(program, screen, dealt, card)) break;
        }
        for (int i = 0; i < all.size() && !moved; i++) {
            Card card = all.get(i);
            program.run(() -> {
                tap(card);
                touch(card); // the second tap of a double tap
            });
            settle(program, screen);
            moved = !program.call(() -> position(board.layout)).equals(dealt);
        }
        List<Card> tops = program.call(() -> tops(board.layout));
        for (int i = 0; i < all.size() && !moved; i++) {
            for (Card top : tops) {
                if (top != all.get(i) && (moved = triesMove(program, screen, dealt, all.get(i), top))) break;
            }
        }
        // two cards of one pile, up to six places apart (games that pair or slide cards within a row or grid)
        for (CardPile pile : program.call(() -> piles(board.layout))) {
            List<Card> row = program.call(() -> cards(pile));
            for (int i = 0; i < row.size() && !moved; i++)
                for (int j = Math.max(0, i - 6); j <= Math.min(row.size() - 1, i + 6) && !moved; j++)
                    if (j != i && !row.get(i).isEmpty() && !row.get(j).isEmpty())
                        moved = triesMove(program, screen, dealt, row.get(i), row.get(j));
        }
        // three top cards (games that take a meld of several cards)
        for (int i = 0; i < tops.size() && !moved; i++)
            for (int j = i + 1; j < tops.size() && !moved; j++)
                for (int k = j + 1; k < tops.size() && !moved; k++)
                    moved = triesMove(program, screen, dealt, tops.get(i), tops.get(j), tops.get(k));
        for (int i = 0; i < marks.size() && !moved; i++) moved = triesMove(program, screen, dealt, marks.get(i));
        if (!moved) throw new AssertionError("no tap, nor two taps, make a move");
        program.run(board::undo);
        settle(program, screen);
        String undone = program.call(() -> position(board.layout));
        if (!undone.equals(dealt)) throw new AssertionError("undo gives\n" + undone + "\ninstead of\n" + dealt);
        program.run(() -> program.game.showMainMenu());
        program.frames(3);
    }

    /** Taps the cards one after another and says whether the position then differs from before. */
    static boolean tapsMove(Harness program, GameScreen screen, String before, Card... cards) {
        for (Card card : cards) {
            program.run(() -> tap(card));
            settle(program, screen);
        }
        return !program.call(() -> position(screen.board.layout)).equals(before);
    }

    /**
     * Like tapsMove, but stops at the first tap after which the position changed (a tap may make a move of its own).
     * Some games gather a selection over several taps; a try that makes no move taps the cards once more, which takes
     * them back out.
     */
    static boolean triesMove(Harness program, GameScreen screen, String before, Card... cards) {
        for (int pass = 0; pass < (cards.length > 1 ? 2 : 1); pass++) {
            for (Card card : cards) {
                if (tapsMove(program, screen, before, card)) return true;
            }
        }
        return false;
    }

    /** Lets the game run until no card moves and the position stays the same for some frames (a deal runs in steps). */
    static void settle(Harness program, GameScreen screen) {
        String last = null;
        for (int stable = 0; stable < 3; ) {
            program.frames(4);
            program.until(() -> screen.board != null && !screen.board.isAnimating());
            String now = program.call(() -> position(screen.board.layout));
            stable = now.equals(last) ? stable + 1 : 0;
            last = now;
        }
    }

    /** A tap: a touch down and up in the middle of the card, given to its touch listener as the stage gives them. */
    static void tap(Card card) {
        // taps here come faster than a player's: start a new tap count, so that a tap is not taken for a double tap
        for (int i = 0; i < card.getListeners().size; i++)
            if (card.getListeners().get(i) instanceof CardTouchListener) ((CardTouchListener) card.getListeners().get(i)).setTapCount(0);
        touch(card);
    }

    static void touch(Card card) {
        Vector2 middle = card.localToStageCoordinates(new Vector2(card.getWidth() / 2, card.getHeight() / 2));
        for (int i = 0; i < card.getListeners().size; i++) {
            EventListener l = card.getListeners().get(i);
            if (!(l instanceof CardTouchListener)) continue;
            for (InputEvent.Type type : new InputEvent.Type[]{InputEvent.Type.touchDown, InputEvent.Type.touchUp}) {
                InputEvent e = new InputEvent();
                e.setType(type);
                e.setListenerActor(card);
                e.setTarget(card);
                e.setStage(card.getStage());
                e.setStageX(middle.x);
                e.setStageY(middle.y);
                l.handle(e);
            }
        }
    }

    static List<CardPile> piles(LevelData l) {
        List<CardPile> piles = new ArrayList<>(List.of(l.gridCells, l.cellList, l.tileList, l.chipList));
        piles.addAll(l.rowList);
        piles.addAll(l.columnList);
        piles.addAll(l.rowSlots);
        piles.add(l.markList);
        if (l.stateArray != null)
            for (Card c : l.stateArray) if (c != null) piles.add(new CardPile(c));
        return piles;
    }

    static List<Card> cards(CardPile pile) {
        List<Card> cards = new ArrayList<>();
        for (int i = 0; i < pile.size(); i++) cards.add(pile.cardAt(i));
        return cards;
    }

    /** Cards to tap but those of markList: some games keep a redeal control there, and a redeal clears the undo history. */
    static List<Card> allCards(LevelData l) {
        List<Card> all = new ArrayList<>();
        for (CardPile p : piles(l)) if (p != l.markList) for (Card c : cards(p)) if (!c.isEmpty()) all.add(c);
        return all;
    }

    static List<Card> tops(LevelData l) {
        List<Card> tops = new ArrayList<>();
        for (CardPile p : piles(l)) if (p != l.markList && p.size() > 0) tops.add(p.cardAt(p.size() - 1));
        return tops;
    }

    /** Which cards lie where, face up or down: one line a pile. */
    static String position(LevelData l) {
        StringBuilder s = new StringBuilder();
        for (CardPile p : piles(l)) {
            for (Card c : cards(p)) s.append(c).append(c.isFaceDown() ? "v " : "^ ");
            s.append('\n');
        }
        return s.toString();
    }
}
