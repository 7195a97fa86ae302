/*
 * Checks one rule family per game in the same way as the first file: each is set up, then played
 * by taps. The test method calls `check` per game, which opens it via `open` and turns any
 * throwable into a line in `failures`. `put`, `clear` and `slot` change piles on the game thread
 * and then `relayout`. `allowed` and `refused` tap through `moves`, which resets the click tap
 * counts and asks `GamesTest.tapsMove` whether the position string changed. `find` resolves names,
 * preferring cards not yet handed out in this check (tracked by identity in `placed`), so two-deck
 * games give distinct copies. The fields `p`, `s`, `b` and `l` are set by `open` and read by every
 * helper.
 */
package app.menu;

import app.cards.PrefKey;
import app.cards.Rank;
import app.cards.Suit;
import app.core2.ActionCounter;
import app.core2.Card;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.GameRegistry;
import app.core2.LevelData;
import app.core2.SolitaireBase;
import app.help.EndGamePanel;
import app.help.GameOverPanel;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.Harness;
import ui.Page;

import static org.junit.Assert.assertTrue;

/**
 * One check per rule family of registry rows 49-96, each on one game that has it: a position is set
 * up on the game thread, then cards are tapped as a player taps them; a move the rule allows must
 * change the piles, one it forbids must leave them as they were. Cards are named rank + suit number,
 * e.g. "10:3"; suits 1-2 and 3-4 are the two colours.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesRows49To96Test {

    private Harness p;
    private GameScreen s;
    private SolitaireBase b;
    private LevelData l;
    /**
     * Compared by identity, so each `Card` object counts once regardless of rank and suit; `open`
     * clears it for every game.
     */
    private final Set<Card> placed = Collections.newSetFromMap(new IdentityHashMap<>());
    private final List<String> failures = new ArrayList<>();

    @Test
    public void eachRuleFamilyHoldsInItsGame() {
        p = Harness.start();
        // no automatic moves to the foundations, which would change the positions set up here
        p.run(() -> GameHub.setSetting(PrefKey.AUTO_PROCESS, "0"));
        check("columns build down in any suit, an empty column takes any card", "BRIGADE", () -> {
            // Column 3 is emptied so its empty top can be the target for "any card"; column 6
            // takes the cards.
            clear(col(3), col(6));
            Card eight = put(col(0), "8:1")[0];
            // `put(...)[0]` is the first card named, here the only one; a 9 onto an 8 goes up and
            // must be refused.
            refused(put(col(1), "9:3")[0], eight);
            allowed(put(col(2), "7:2")[0], eight); // same colour, other suit
            allowed(put(col(4), "5:4")[0], top(col(3)));
        });
        check("columns build down in alternate colours", "WESTFALL", () -> {
            // The first three columns are emptied so the named cards lie alone in them.
            for (int i = 0; i < 3; i++) clear(col(i), col(9));
            Card eight = put(col(0), "8:1")[0];
            refused(put(col(1), "7:2")[0], eight);
            allowed(put(col(2), "7:3")[0], eight);
        });
        check("an empty column takes only a king; the waste is turned over without limit", "SOLITAIREDOUBLE", () -> {
            for (int i = 0; i < 3; i++) clear(col(i), col(8));
            refused(put(col(1), "Q:1")[0], top(col(0)));
            allowed(put(col(2), "K:3")[0], top(col(0)));
            // Three turnovers in a row must all succeed, because the waste may be turned over
            // without limit.
            for (int i = 0; i < 3; i++) redeals(true);
        });
        check("columns build down in suit; the waste is turned over once", "BACKBONE", () -> {
            // Columns are emptied onto the stock, so `redeals` has cards to turn.
            for (int i = 0; i < 3; i++) clear(col(i), l.gridCells);
            Card eight = put(col(0), "8:1")[0];
            refused(put(col(1), "7:2")[0], eight);
            allowed(put(col(2), "7:1")[0], eight);
            redeals(true);
            redeals(false);
        });
        check("any face-up card moves with the cards on it, down in suit; an empty column takes a king; foundations build up in suit from the ace; a full set wins", "RUSSIANHARD", () -> {
            for (int i = 0; i < 5; i++) clear(col(i), col(6));
            Card nine = put(col(0), "9:1")[0];
            // The 8 of suit 2 carries a 4 but is of the wrong suit; the 8 of suit 1 carries two
            // unordered cards and must move with them.
            refused(put(col(1), "8:2", "4:3")[0], nine);
            allowed(put(col(2), "8:1", "3:2", "J:4")[0], nine);
            refused(put(col(4), "Q:3")[0], top(col(3)));
            allowed(put(col(5), "K:3")[0], top(col(3)));
            // foundations build up in suit from the ace; a full set wins
            allowed(put(col(0), "A:1")[0], top(row(0)));
            refused(put(col(1), "2:2")[0], top(row(0)));
            allowed(put(col(2), "2:1")[0], top(row(0)));
            Card last = put(col(3), "K:4")[0];
            // Worked completion: foundation 1 already holds A and 2 of suit 1 from the taps above
            // and gets 3-K, suits 2 and 3 get A-K, and suit 4 gets A-Q. The king of suit 4 then
            // makes the 52nd card.
            for (int suit = 1; suit <= 4; suit++) put(row(suit - 1), run(suit, suit == 1 ? 3 : 1, suit == 4 ? 12 : 13));
            allowed(last, top(row(3)));
            if (!shows(GameOverPanel.class)) fail("no win shown");
        });
        check("columns build up or down in suit; foundations 4-7 build down from the king", "ALGERIAN", () -> {
            for (int i = 0; i < 3; i++) clear(col(i), col(7));
            Card eight = put(col(0), "8:1")[0];
            refused(put(col(1), "9:2")[0], eight);
            allowed(put(col(2), "9:1")[0], eight);
            Card queen = put(col(3), "Q:1")[0];
            // Foundation 4 is empty: a queen is refused there and a king is taken; on that king,
            // only the queen of its own suit goes down.
            refused(queen, top(row(4)));
            Card king = put(col(4), "K:1")[0];
            allowed(king, top(row(4)));
            refused(put(col(5), "Q:2")[0], king);
            allowed(queen, king);
        });
        check("columns build up or down in any suit, king and ace touch; the columns are redealt twice", "SAINTHELENA", () -> {
            Card king = put(col(0), "K:1")[0];
            // A 5 is not next to a king, while the ace of any suit is, through the king-ace wrap.
            refused(put(col(1), "5:1")[0], king);
            allowed(put(col(2), "A:3")[0], king);
            // The redeal control is the mark pile's top card; two taps must work and leave the
            // pile empty.
            Card redeal = p.call(l.markList::getTop);
            if (!moves(redeal) || !moves(redeal)) fail("a redeal refused");
            if (p.call(() -> l.markList.size()) != 0) fail("a third redeal offered");
        });
        check("columns build up in alternate colours; foundations follow the reference pile", "MIRROR", () -> {
            for (int i = 0; i < 3; i++) clear(col(i), col(3));
            Card eight = put(col(0), "8:1")[0];
            // From the 8 of suit 1: a 9 of its colour and a 7 are refused, while a 9 of the other
            // colour is taken.
            refused(put(col(1), "9:2")[0], eight);
            refused(put(col(1), "7:3")[0], eight);
            allowed(put(col(2), "9:3")[0], eight);
            refused(put(col(1), "9:4")[0], eight); // the 8 is covered now
            Card ref = p.call(() -> l.rowSlots.get(0).cardAt(12)); // an empty foundation takes its reference's last card
            // `substring(5)` drops the prefix that `find` adds back with `valueOf`, giving a name
            // such as "Q:".
            String rank = ref.getRank().name().substring(5) + ":";
            // `(ordinal + 1) % 4 + 1` always names another suit: suit 1 (ordinal 0) gives 2, and
            // suit 4 (ordinal 3) gives 1.
            refused(put(col(1), rank + ((ref.getSuit().ordinal() + 1) % 4 + 1))[0], top(row(0)));
            allowed(put(col(1), name(ref))[0], top(row(0)));
            // auto-move holds a card back while another foundation lags two ranks behind it, or has no king yet
            for (int i = 0; i < 4; i++) clear(col(i), l.gridCells);
            p.run(placed::clear); // a new position, whose king may be the one refused above
            // Foundation 0 gets reference 0's card at index 11 and foundations 1-3 their index-12
            // cards. The waste gets a card from the start of reference 0.
            put(row(0), name(p.call(() -> l.rowSlots.get(0).cardAt(11))));
            for (int i = 1; i < 4; i++) { int r = i; put(row(r), name(p.call(() -> l.rowSlots.get(r).cardAt(12)))); }
            put(l.cellList, name(p.call(() -> l.rowSlots.get(0).cardAt(1)))); // a waste card that goes nowhere
            p.run(() -> GameHub.setSetting(PrefKey.AUTO_PROCESS, "1"));
            // With auto-move on, the card at index 10 of reference 0 is dropped on column 0;
            // whether it stays there is read at once.
            Card jack = put(col(0), name(p.call(() -> l.rowSlots.get(0).cardAt(10))))[0];
            boolean heldByKings = on(jack, col(0));
            // Emptying foundations 3-1 onto the stock while auto-move is still on re-lays the
            // view; the card must stay again, and auto-move is switched off before the failures
            // are checked.
            for (int i = 3; i > 0; i--) clear(row(i), l.gridCells);
            p.run(() -> GameHub.setSetting(PrefKey.AUTO_PROCESS, "0"));
            if (!heldByKings) fail("auto-move put " + name(jack) + " up while another foundation lags at its king");
            if (!on(jack, col(0))) fail("auto-move put " + name(jack) + " up while three foundations are empty");
        });
        check("the first foundation card sets every foundation's base; ace goes on king", "KSANTIA", () -> {
            // Foundation 0 gets three cards with the jack at the bottom, so the jack sets every
            // foundation's base.
            put(row(0), "J:1", "Q:1", "K:1");
            refused(put(col(0), "2:2")[0], top(row(1)));
            allowed(put(col(1), "J:2")[0], top(row(1)));
            refused(put(col(2), "A:3")[0], top(row(0)));
            allowed(put(col(3), "A:1")[0], top(row(0)));
        });
        check("foundations start from the base rank and build up in alternate colours", "BLONDES", () -> {
            clear(row(0), col(8));
            Card base = put(row(0), "5:1")[0];
            refused(put(col(0), "6:2")[0], base);
            allowed(put(col(1), "6:3")[0], base);
            refused(put(col(2), "7:3")[0], top(row(1)));
            allowed(put(col(3), "5:4")[0], top(row(1)));
            // The 9 is named first and lies under the queen; the result of `put` is that covered
            // 9, so the 8 is refused.
            refused(put(col(5), "8:3")[0], put(col(4), "9:1", "Q:2")[0]); // the 9 is covered
        });
        check("foundations start with the king, then ace to queen in suit", "PAIRQUEENS", () -> {
            refused(put(col(0), "Q:1")[0], top(row(0)));
            Card king = put(col(1), "K:1")[0];
            allowed(king, top(row(0)));
            refused(put(col(2), "A:2")[0], king);
            allowed(put(col(3), "A:1")[0], king);
        });
        check("foundations build up in any suit; the waste card goes on any column, column cards only home", "SIRTOMMI", () -> {
            // The move count is read before any move, so any count is from the deal alone.
            if (p.call(b::getMoveCount) != 0) fail("hints counted as used right after the deal");
            Card ace = put(row(0), "A:1")[0];
            refused(put(col(0), "3:3")[0], ace);
            allowed(put(col(1), "2:3")[0], ace);
            // Both targets are column tops, so only the column-to-column rule blocks this.
            refused(top(col(0)), top(col(2))); // column to column
            allowed(p.call(l.cellList::getTop), top(col(3)));
        });
        check("columns take no card; an empty reserve cell takes one", "NIVERNE", () -> {
            // Reserve cell 0 is emptied onto the stock, so it can take one card.
            clear(l.rowSlots.get(0), l.gridCells);
            Card eight = put(col(0), "8:1")[0];
            refused(eight, put(col(1), "9:1")[0]);
            allowed(eight, top(l.rowSlots.get(0)));
            // The 8 now sits in the cell, and a card placed onto it must be refused.
            refused(put(col(2), "5:3")[0], eight);
        });
        check("the waste card goes to the first empty cell; cell cards go only home", "MAT", () -> {
            Card nine = put(l.cellList, "9:1")[0];
            // A single tap on the waste card must land it in column 0; a second tap must not move
            // it to another cell.
            if (!moves(nine) || !on(nine, col(0))) fail("the waste card did not go to the first cell");
            if (moves(nine)) fail("a cell card left for another cell");
            Card ace = put(col(1), "A:2")[0];
            if (!moves(ace) || !on(ace, row(0))) fail("the ace did not go home");
        });
        check("cards go on a card of the same rank; an empty pile takes any card", "FIFTEENPUZZLES", () -> {
            // Four columns are emptied onto column 14; column 3 stays empty for the last move.
            for (int i = 0; i < 4; i++) clear(col(i), col(14));
            Card seven = put(col(0), "7:1")[0];
            Card eight = put(col(1), "8:1")[0];
            refused(eight, seven);
            allowed(put(col(2), "7:2")[0], seven);
            allowed(eight, top(col(3)));
        });
        check("a free card goes to the waste one rank up or down, king and ace touch; clearing the tableau wins", "HERRINGBONE", () -> {
            put(l.tileList, "7:1");
            // Slot 14's 8 is covered at first; once slot 15 is empty, the 8 is free.
            Card covered = slot(14, "8:4");
            refused(slot(15, "9:2"), null);
            refused(covered, null);
            // The 6 goes one below the 7 on the waste; afterwards a 7 on the waste lets the freed
            // 8 go one above.
            allowed(slot(15, "6:3"), null);
            put(l.tileList, "7:2");
            allowed(covered, null);
            put(l.tileList, "K:1");
            Card last = slot(15, "A:2");
            // Emptying slots 0-14 sends their cards to the stock, so the ace is the last tableau
            // card; its move onto the king clears the tableau.
            for (int i = 0; i < 15; i++) slot(i, null);
            allowed(last, null);
            if (!shows(GameOverPanel.class)) fail("no win shown");
        });
        check("a column card goes on the waste only one rank up, ace on king; no move left loses", "BLACKHOLE", () -> {
            put(l.tileList, "7:1");
            // Only one rank up counts: a 6 onto a 7 is refused, an 8 is taken, and an ace goes
            // onto a king.
            refused(put(col(0), "6:2")[0], null);
            allowed(put(col(1), "8:3")[0], null);
            put(l.tileList, "K:2");
            allowed(put(col(2), "A:4")[0], null);
            // Every other column is piled onto column 0 with a 9 on top, and the waste shows a 5;
            // with no 6 to play, the loss panel must appear.
            for (int i = 1; i < 17; i++) clear(col(i), col(0));
            put(col(0), "9:1");
            put(l.tileList, "5:1");
            if (!shows(EndGamePanel.class)) fail("no loss shown");
        });
        check("two cards of one suit in one row or column of the grid pair off; aces never", "SQUAREOFACES", () -> {
            // Per the family, each refused pair differs in suit, lies outside one row or column of
            // the grid, or holds an ace.
            refused(put(col(5), "3:2")[0], put(col(10), "J:2")[0]);
            refused(put(col(4), "4:3")[0], top(col(5)));
            refused(put(col(8), "A:4")[0], put(col(9), "7:4")[0]);
            Card five = put(col(0), "5:1")[0], nine = put(col(1), "9:1")[0];
            // Two cards of suit 1 in columns 0 and 1 must both leave for the pile.
            if (!moves(five, nine) || !on(five, l.tileList) || !on(nine, l.tileList)) fail("the pair stayed");
        });
        check("two face-down cards of one rank pair off, others turn back", "MEMORY2", () -> {
            List<Card> all = p.call(() -> GamesTest.allCards(l));
            Card a = all.get(0), same = null, other = null;
            // `same` ends as the last other card of `a`'s rank, and `other` as the last card of a
            // different rank.
            for (Card c : all.subList(1, all.size())) {
                if (c.getRank() == a.getRank()) same = c;
                else other = c;
            }
            // A mismatched pair must turn back, leaving the position unchanged.
            refused(a, other);
            if (!moves(a, same) || !on(a, l.tileList) || !on(same, l.tileList)) fail("the pair stayed");
        });
        check("cards are turned in rank order, a wrong one turns them back; all turned wins", "MEMORY", () -> {
            String dealt = position();
            // Turning a rank out of order must turn the cards back to the dealt position.
            moves(byRank(Rank.RANK_A));
            moves(byRank(Rank.RANK_3));
            if (!position().equals(dealt)) fail("a card out of order stayed up");
            // `(14 - r) % 13` for r = 1 to 13 gives indices 0, then 12 down to 1, so every rank is
            // turned once, in that order.
            for (int r = 1; r <= 13; r++) moves(byRank(Rank.values()[(14 - r) % 13]));
            if (!shows(GameOverPanel.class)) fail("no win shown");
        });
        check("only runs in one suit move, onto any suit; a full run leaves; the stock deals a card to each column", "SPIDERFEMALE2", () -> {
            for (int i = 0; i < 3; i++) clear(col(i), col(6));
            Card nine = put(col(0), "9:1")[0];
            // The 8 and 7 of two suits are not a one-suit run and may not move; the 8 and 7 of
            // suit 4 may, onto a 9 of any suit.
            refused(put(col(1), "8:4", "7:1")[0], nine);
            allowed(put(col(2), "8:4", "7:4")[0], nine);
            refused(put(col(3), "6:1")[0], top(l.tileList));
            int before = p.call(() -> col(5).size());
            // A stock tap must add exactly one card to column 5.
            if (!moves(p.call(l.gridCells::getTop)) || p.call(() -> col(5).size()) != before + 1) fail("the stock dealt no row");
            for (int i = 0; i < 7; i++) clear(col(i), l.gridCells);
            // Three full runs are put on the pile and column 0 holds suit 4 from king to 2; the
            // ace on the 2 completes the fourth run, which wins.
            put(l.tileList, run(1, 1, 13));
            put(l.tileList, run(1, 1, 13));
            put(l.tileList, run(4, 1, 13));
            put(col(0), run(4, 13, 2));
            Card ace = put(col(1), "A:4")[0];
            if (!moves(ace, top(col(0))) || !shows(GameOverPanel.class)) fail("no win shown");
        });
        check("the dealt base card goes home first; rows 1-4 start one rank above it and build up, rows 5-8 one below", "UPDOWN", () -> {
            // The base rank `v` is read from the mark pile's card at index 1.
            int v = p.call(() -> l.markList.cardAt(1).getRankValue());
            // A card of the base rank goes home to the mark pile on re-layout alone, without a
            // tap.
            Card base = put(col(0), rank(v) + ":3")[0];
            if (!on(base, l.markList)) fail("a base card stayed in its column");
            // `rank` counts round, so for `v` = 13 the rank above is the ace. Row 0 takes `v`+1
            // but not `v`+2, row 4 takes `v`-1, and `v`+2 then goes on the `v`+1.
            refused(put(col(1), rank(v + 2) + ":1")[0], top(row(0)));
            Card up = put(col(2), rank(v + 1) + ":1")[0];
            allowed(up, top(row(0)));
            refused(put(col(3), rank(v + 1) + ":2")[0], top(row(4)));
            allowed(put(col(3), rank(v - 1) + ":2")[0], top(row(4)));
            allowed(put(col(1), rank(v + 2) + ":1")[0], up);
        });
        check("columns build down in any suit, a king goes on an ace; the cell takes one card", "ALINA", () -> {
            Card ace = put(col(0), "A:1")[0];
            refused(put(col(1), "Q:2")[0], ace);
            allowed(put(col(2), "K:3")[0], ace);
            Card five = put(col(3), "5:1")[0];
            // The stock's top is the cell; a 6 onto the 5 in it must be refused, since the cell
            // holds one card.
            allowed(five, top(l.gridCells));
            refused(put(col(4), "6:2")[0], five);
        });
        check("the reserve pile takes any card; its top goes back on a column one rank above", "WEB", () -> {
            allowed(put(col(0), "9:1")[0], top(l.markList));
            Card two = put(col(1), "2:3")[0];
            allowed(two, top(l.markList));
            // The reserve's top 2 goes only onto a column card one rank above: a 9 refuses it, a 3
            // takes it.
            refused(two, put(col(2), "9:2")[0]);
            allowed(two, put(col(3), "3:4")[0]);
        });
        check("cards move only between neighbours of the grid, one rank up or down in any suit", "DIAMOND", () -> {
            Card seven = put(col(0), "7:2")[0];
            refused(seven, put(col(1), "9:1")[0]);
            refused(seven, put(col(11), "8:4")[0]);
            allowed(seven, put(col(2), "8:3")[0]);
            // The 8 of suit 1 lies under a queen, so the 7 cannot be placed on it.
            refused(seven, put(col(3), "8:1", "Q:4")[0]);
        });
        // Reports every failing check at once, each with its family and game.
        assertTrue(failures.size() + " rule checks failed:\n" + String.join("\n", failures), failures.isEmpty());
    }

    // ---- the checks' steps -------------------------------------------------------------------

    private interface Step { void run() throws Exception; }

    private void check(String family, String game, Step step) {
        // An empty property runs every game; otherwise only the comma-separated game types listed.
        String only = System.getProperty("games", ""); // e.g. -Dgames=MEMORY,MIRROR to try a few
        if (!only.isEmpty() && !List.of(only.split(",")).contains(game)) return;
        try {
            open(game);
            step.run();
        } catch (Throwable t) {
            // The whole throwable is recorded, with its class as well as its message.
            failures.add(family + " (" + game + "): " + t);
        }
        // The program always returns to the menu, so the next game opens from the same state.
        p.run(() -> p.game.showMainMenu());
        p.frames(3);
    }

    private void open(String type) {
        // The game is opened through the registry as the menu opens it; pages over the board are
        // then closed so taps reach the cards.
        ActionCounter ac = p.call(() -> GameRegistry.getInstance().findGame(type));
        s = p.call(() -> {
            p.game.playGame(ac);
            return (GameScreen) p.game.getScreen();
        });
        p.frames(3);
        p.run(() -> {
            for (Actor a : s.stage.getActors().toArray(Actor.class)) if (a instanceof Page) ((Page) a).onClose();
        });
        GamesTest.settle(p, s);
        b = s.board;
        l = b.layout;
        placed.clear();
    }

    private CardPile col(int i) { return l.columnList.get(i); }

    private CardPile row(int i) { return l.rowList.get(i); }

    /** Puts the named cards face up on top of pile `to`, in order, taking each from where it lies. */
    private Card[] put(CardPile to, String... names) {
        // Finding, removing and adding all run in one game-thread call; the returned array keeps
        // the named order, so index 0 is the lowest of the cards added.
        Card[] cards = p.call(() -> {
            Card[] cs = new Card[names.length];
            for (int i = 0; i < names.length; i++) {
                cs[i] = find(names[i]);
                take(cs[i]);
                to.addFaceUp(cs[i]);
            }
            return cs;
        });
        relayout();
        return cards;
    }

    /** Moves every card of `pile` (not its empty slot) onto `dump`. */
    private void clear(CardPile pile, CardPile dump) {
        p.run(() -> {
            // Empty cards stay, so the pile keeps its base as an empty target.
            for (Card c : GamesTest.cards(pile)) if (!c.isEmpty()) { pile.removeCard(c); dump.addCard(c); }
        });
        relayout();
    }

    private Card top(CardPile pile) { return p.call(pile::getTop); }

    private boolean on(Card c, CardPile pile) { return p.call(() -> pile.containsCard(c)); }

    private boolean shows(Class<?> panel) {
        return p.call(() -> {
            for (Actor a : s.stage.getActors()) if (panel.isInstance(a)) return true;
            return false;
        });
    }

    /** The name of rank v (1 = ace, 13 = king), counted round: 0 is the king, 14 the ace. */
    private static String rank(int v) {
        // Worked: `v` = 14 gives (26 % 13) + 1 = 1, the ace; `v` = 0 gives 13, the king; `v` = 10
        // stays 10.
        int r = (v + 12) % 13 + 1;
        return r == 1 ? "A" : r == 11 ? "J" : r == 12 ? "Q" : r == 13 ? "K" : "" + r;
    }

    /** Names of the cards of one suit from rank `from` to rank `to`, in that order. */
    private static String[] run(int suit, int from, int to) {
        String[] names = new String[Math.abs(to - from) + 1];
        // Counts up or down toward `to`: `run(4, 13, 2)` gives 12 names, from the king of suit 4
        // down to the 2.
        for (int i = 0; i < names.length; i++) names[i] = rank(from + (to > from ? i : -i)) + ":" + suit;
        return names;
    }

    private static String name(Card c) {
        // `substring(5)` removes the same prefix that `find` adds to rank names.
        return c == null ? "nothing" : c.isEmpty() ? "an empty pile" : c.getRank().name().substring(5) + ":" + (c.getSuit().ordinal() + 1);
    }

    /** Puts the named card (or none) into slot i of stateArray; the card there goes to the stock. */
    private Card slot(int i, String name) {
        Card card = p.call(() -> {
            Card c = name == null ? null : find(name);
            if (c != null) take(c);
            // The slot's previous card goes to the stock before the new one is set.
            if (l.stateArray[i] != null) l.gridCells.addCard(l.stateArray[i]);
            l.stateArray[i] = c;
            if (c != null) c.turnFaceUp();
            return c;
        });
        relayout();
        return card;
    }

    private Card byRank(Rank rank) { return p.call(() -> l.chipList.findFirst(rank)); }

    /** Turns the whole stock onto the waste, then taps the stock: the waste must come back, or not. */
    private void redeals(boolean expected) {
        clear(l.gridCells, l.cellList);
        // The tap must change the position and leave the stock with more than one entry; both must
        // hold for the waste to count as turned over.
        boolean moved = moves(top(l.gridCells)) && p.call(() -> l.gridCells.size()) > 1;
        if (moved != expected) fail(expected ? "the waste was not turned over" : "the waste was turned over once more");
    }

    private Card find(String name) {
        String[] rs = name.split(":");
        Rank rank = Rank.valueOf("RANK_" + rs[0]);
        Suit suit = Suit.valueOf("SUIT_" + rs[1]);
        // cards in the references and foundations are taken last
        List<CardPile> piles = new ArrayList<>(l.columnList);
        piles.addAll(List.of(l.gridCells, l.cellList, l.markList, l.tileList, l.chipList));
        // Slot cards are wrapped in single-card piles so they are searched with the same loop.
        if (l.stateArray != null) for (Card c : l.stateArray) if (c != null) piles.add(new CardPile(c));
        piles.addAll(l.rowSlots);
        piles.addAll(l.rowList);
        // a card not yet placed in this check first (two decks have two of each)
        for (boolean again : new boolean[]{false, true})
            for (CardPile pile : piles)
                for (Card c : GamesTest.cards(pile))
                    if (c.getRank() == rank && c.getSuit() == suit && (placed.add(c) || again)) return c;
        // No card of that rank and suit exists in any searched pile.
        throw new AssertionError("no free card " + name);
    }

    private void take(Card c) {
        for (CardPile pile : GamesTest.piles(l)) pile.removeCard(c);
        // Slots are cleared too, so a card taken from a slot leaves no second reference behind.
        if (l.stateArray != null) for (int i = 0; i < l.stateArray.length; i++) if (l.stateArray[i] == c) l.stateArray[i] = null;
    }

    private void relayout() {
        p.run(() -> {
            // The view is rebuilt and then settled, so any move the new position starts finishes
            // before the next step.
            b.refreshView();
            b.playPutSound();
        });
        GamesTest.settle(p, s);
    }

    private String position() { return p.call(() -> GamesTest.position(l)); }

    /** Taps the cards one after another: the first is picked up, the last is the target. */
    private boolean moves(Card... cards) {
        p.run(() -> {
            b.refreshView();
            // taps well apart in time: a second tap on a card soon after the first is a double tap
            for (Card c : cards) for (EventListener e : c.getListeners()) if (e instanceof ClickListener) ((ClickListener) e).setTapCount(0);
        });
        return GamesTest.tapsMove(p, s, position(), cards);
    }

    /** The card tapped, then the target tapped (no target: the card alone), lands on the target's pile (the waste). */
    private void allowed(Card card, Card target) {
        // The target's pile is found before the tap, since the target may be covered afterwards;
        // with no target, the card must land on the waste pile (`tileList`).
        CardPile to = target == null ? l.tileList : p.call(() -> owner(target));
        if (!(target == null ? moves(card) : moves(card, target))) fail("refused " + name(card) + " onto " + name(target));
        if (!on(card, to)) fail(name(card) + " did not land on " + name(target));
    }

    private void refused(Card card, Card target) {
        if (target == null ? moves(card) : moves(card, target)) fail("allowed " + name(card) + " onto " + name(target));
    }

    private CardPile owner(Card c) {
        for (CardPile pile : GamesTest.piles(l)) if (pile.containsCard(c)) return pile;
        // Null when the card lies in no pile, such as a card held in a slot.
        return null;
    }

    private void fail(String what) { throw new AssertionError(what); }
}
