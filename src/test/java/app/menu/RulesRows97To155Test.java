/*
 * Checks the move rules of many games by laying out positions in the real game screen and tapping
 * cards the way a player would. The single test runs one family after another. Each family opens a
 * game by its registry key, closes any pages on the stage, then runs checks built from lay, put
 * and set (to build a position) and yes, no, lands and taps (to play). A move counts as taken only
 * when the text snapshot of the layout differs before and after the taps. Failures are collected
 * per family and reported together by one assertion at the end.
 */
package app.menu;

import app.cards.PrefKey;
import app.cards.Rank;
import app.core2.ActionCounter;
import app.core2.Card;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.GameRegistry;
import app.core2.LevelData;
import com.badlogic.gdx.scenes.scene2d.Actor;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.Harness;
import ui.Page;

import static org.junit.Assert.assertTrue;

/**
 * The rule families of registry rows 97-155, one game each, played as a player
 * plays: a position is laid out in the game's own piles, then cards are tapped (a tap on the card, a tap on where it
 * goes); a move the rule allows is taken, one it forbids leaves the position as it was. Cards are named "7h", "Ks",
 * "10d" (suits h, d, c, s are the game's suits 1 to 4; h and d are one colour, c and s the other).
 */
@RunWith(RobolectricTestRunner.class)
public class RulesRows97To155Test {
    /**
     * Started once for the whole test; every layout read or change and every tap goes through its
     * run and call.
     */
    private Harness program;
    /**
     * Set by family when it opens a game. L() reads this screen's board layout, so the helpers
     * only make sense while a family's checks are running.
     */
    private GameScreen screen;
    /**
     * Cards taken by put or set since the last lay. card() searches these first, so when a game
     * holds several decks, a name refers to the copy just placed.
     */
    private final List<Card> placed = new ArrayList<>();
    /**
     * One line per failed family, as "family (game): message". A family's checks stop at its first
     * thrown error, so at most one line per family is recorded.
     */
    private final List<String> failures = new ArrayList<>();

    @Test
    public void ruleFamilies() {
        program = Harness.start();
        // Auto-processing is off so that no card moves on its own after a tap; FORTUNE switches it
        // on only while laying one position.
        program.run(() -> GameHub.setSetting(PrefKey.AUTO_PROCESS, "0"));

        family("build down in alternate colours, a space takes a king; foundations up in suit from the ace; win",
                "SOLITAIREVEGAS", () -> {
            lay(L().gridCells, () -> {
                put(col(0), "7h"); put(col(1), "6s"); put(col(2), "6d"); put(col(3), "Qc"); put(col(4), "Kc");
            });
            // Columns 5 and beyond were left empty by this lay, so column 5 is a space.
            no("6d", "7h"); yes("6s", "7h"); no("Qc", col(5)); yes("Kc", col(5));
            lay(L().gridCells, () -> { put(row(0), "Ah"); put(col(0), "2d"); put(col(1), "2h"); put(col(2), "2s", "As"); });
            no("2d", row(0)); yes("2h", row(0)); yes("As", row(1)); no("2s", row(2));
            lay(L().gridCells, () -> {
                // The condition s + r < 15 fills hearts, diamonds and clubs to the king and spades
                // only to the queen (s=3 allows r<12). That is 51 cards, so the king of spades is
                // the last card to win.
                for (int s = 0; s < 4; s++) for (int r = 0; r < 13; r++) if (s + r < 15) put(row(s), name(r, s));
                put(col(0), "Ks");
            });
            yes("Ks", row(3));
            shows("You won!");
        });

        family("build down in suit, a space takes any card; foundations up in suit", "FORTUNE", () -> {
            lay(L().gridCells, () -> {
                // name(0, s) is the ace of suit s, so every foundation starts with a bare ace.
                for (int s = 0; s < 4; s++) put(row(s), name(0, s));
                put(col(0), "7s"); put(col(1), "6h"); put(col(2), "6s"); put(col(3), "9d"); put(col(5), "2c"); put(col(6), "2h");
            });
            no("6h", "7s"); yes("6s", "7s"); yes("9d", col(4)); no("2c", row(0)); yes("2h", row(0));
            // Switched on only around this lay, so that laying the position is what gives the game
            // its chance to move cards by itself.
            program.run(() -> GameHub.setSetting(PrefKey.AUTO_PROCESS, "1"));
            lay(L().gridCells, () -> {
                for (int s = 0; s < 4; s++) put(row(s), name(0, s));
                put(row(3), "2s"); put(col(0), "3s"); put(L().cellList, "Kh");
            });
            program.run(() -> GameHub.setSetting(PrefKey.AUTO_PROCESS, "0"));
            // Read after the setting is back off; it checks where 3s stands once the lay with
            // auto-processing has settled.
            ok("auto-move puts 3s up beside three bare aces", () -> col(0).getTop() == card("3s"));
            lay(L().gridCells, () -> { for (int s = 0; s < 4; s++) put(row(s), name(0, s)); put(col(0), "7s", "Kh"); put(col(1), "6s"); });
            no("6s", "7s");
        });

        family("build down regardless of suit, a space takes any card", "ARIZONA", () -> {
            // ARIZONA takes its spare from slot 15, not from the grid cells.
            lay(slot(15), () -> { put(col(0), "7s"); put(col(1), "5c"); put(col(2), "6c"); put(col(3), "9h"); });
            no("5c", "7s"); yes("6c", "7s"); yes("9h", col(4));
        });

        family("build down in suit, king on ace; foundations from the two up in suit, ace on king", "DEUCES", () -> {
            lay(L().gridCells, () -> {
                // Row 0 gets 2h up to Kh, so with the two as the base the ace of hearts is next,
                // after the king.
                for (int r = 1; r < 13; r++) put(row(0), name(r, 0));
                // s % 4 for s = 1..7 cycles d, c, s, h, d, c, s, so rows 1 to 7 each start with a
                // two.
                for (int s = 1; s < 8; s++) put(row(s), name(1, s % 4));
                put(col(0), "Ac"); put(col(1), "Kd"); put(col(2), "Kc"); put(col(3), "Ad"); put(col(4), "Ah");
            });
            no("Kd", "Ac"); yes("Kc", "Ac"); no("Ad", row(0)); yes("Ah", row(0));
        });

        family("foundations from the first one's base card, up in suit, ace on king; build down in alternate colours, king on ace",
                "CANFIELD1", () -> {
            lay(L().gridCells, () -> { put(row(0), "5h"); put(col(0), "6d"); put(col(1), "6h"); put(col(2), "6s"); put(col(3), "5c"); });
            no("6d", row(0)); yes("6h", row(0)); no("6s", row(1)); yes("5c", row(1));
            lay(L().gridCells, () -> {
                // Row 0 holds 5d up to Kd (ranks 4..12 of suit 1), so the ace of diamonds follows
                // the king.
                for (int r = 4; r < 13; r++) put(row(0), name(r, 1));
                put(col(0), "Ah"); put(col(1), "Ad"); put(col(2), "Kc"); put(col(3), "Kh");
            });
            no("Ah", row(0)); yes("Ad", row(0)); no("Kh", "Ah"); yes("Kc", "Ah");
            lay(L().tileList, () -> { put(row(0), "5h"); put(col(0), "10c"); put(col(1), "9h", "8s"); });
            // Checked right after the lay, before any tap: 9h with 8s on it fits 10c, so the game
            // must not call this position lost.
            if (Ui.texts(program).contains("No more moves")) throw new AssertionError("a loss while a whole column fits a top");
            yes("9h", "10c");
        });

        family("build down in one colour, king on ace", "SIXTOSIX", () -> {
            lay(L().gridCells, () -> { put(row(0), "5h"); put(col(0), "Ac"); put(col(1), "Kh"); put(col(2), "Ks"); });
            no("Kh", "Ac"); yes("Ks", "Ac");
        });

        family("build down regardless of suit, king on ace", "RAINBOW", () -> {
            lay(L().gridCells, () -> { put(row(0), "5h"); put(col(0), "Ac"); put(col(1), "Qs"); put(col(2), "Ks"); });
            no("Qs", "Ac"); yes("Ks", "Ac");
        });

        family("build up regardless of suit; foundations down from the ace regardless of suit, king on ace; one redeal",
                "OLDTIME", () -> {
            lay(L().gridCells, () -> {
                put(row(0), "Ah"); put(row(1), "As"); put(col(0), "7c"); put(col(1), "6h"); put(col(2), "8d");
            });
            no("6h", "7c"); yes("8d", "7c");
            lay(L().gridCells, () -> { put(row(0), "Ah"); put(row(1), "As"); put(col(0), "Qh"); put(col(1), "Kd"); });
            no("Qh", row(1)); yes("Kd", row(0)); yes("Qh", row(0));
            // An empty position sends every card face down to column 0, leaving the stock pile
            // empty.
            lay(col(0), () -> { });
            // Tapping the empty stock must change the position and refill it to at least 40 cards.
            if (!taps(L().gridCells) || program.call(() -> L().gridCells.size()) < 40) throw new AssertionError("no redeal");
            lay(col(0), () -> { });
            // After the same emptying a second time, a tap on the stock must change nothing.
            if (taps(L().gridCells)) throw new AssertionError("a second redeal");
        });

        family("foundations from the jack down regardless of suit, king on ace", "TWELVEMAIDS", () -> {
            lay(L().gridCells, () -> {
                // Row 1 gets ranks 10 down to 0 of clubs (Jc down to Ac), so its top is an ace and
                // a king may follow it.
                put(row(0), "Jh"); for (int r = 10; r >= 0; r--) put(row(1), name(r, 2));
                put(slot(0), "9c"); put(slot(1), "10s"); put(slot(2), "Kd"); put(slot(3), "Jd");
            });
            // lands with no target pile means the single tap on the card must send it to the named
            // pile.
            no("9c"); lands(row(0), "10s"); lands(row(1), "Kd"); lands(row(2), "Jd");
            lay(L().gridCells, () -> { put(row(0), "Jh"); put(col(0), "10s", "5c"); });
            // 10s is covered by 5c, so tapping it must do nothing.
            no("10s");
        });

        family("foundations from a base card up by steps of 4, 3, 2 and 1 regardless of suit, past the king; the stock top to any column, "
                + "column cards to foundations only", "COMPUTATION", () -> {
            lay(L().gridCells, () -> {
                // Row 1 steps by 3: Q is 12, and 12 + 3 = 15 passes the king to 2. So 2h fits row
                // 1 and Kh does not. Row 0 steps by 4 from the four, so 8s fits.
                put(row(0), "4h"); put(row(1), "3d", "6d", "9d", "Qd"); put(row(2), "2c"); put(row(3), "As");
                put(col(0), "8s"); put(col(1), "5c"); put(col(2), "2h"); put(col(3), "Kh");
            });
            no("5c", row(0)); yes("8s", row(0)); no("Kh", row(1)); yes("2h", row(1)); no("Kh", "5c");
            // A tap on the stock, then on column 2, must move the stock's top there.
            yes(L().gridCells, col(2));
            // Column 3 is the spare here, so the grid cells start this position empty.
            lay(col(3), () -> { put(col(0), "8s"); put(col(1), "5c"); });
            taps("8s", L().gridCells, col(2)); // select, redeal, then a column
            ok("a selected card gathered into the stock by the redeal stays there", () -> L().gridCells.containsCard(card("8s")));
            // 9s is not 6d + 3, so it must not go on row 1.
            lay(L().gridCells, () -> { put(row(1), "3d", "6d", "9d", "Qd"); put(col(0), "9s"); });
            no("9s", "6d");
        });

        family("foundations up regardless of suit, ace on king, from the columns", "CONSTITUTION", () -> {
            lay(L().gridCells, () -> { put(row(0), "5h"); put(row(1), "Kc"); put(col(0), "7h"); put(col(1), "6d"); put(col(2), "As"); });
            no("7h", row(0)); yes("6d", row(0)); yes("As", row(1));
        });

        family("a card goes under the pile of its rank, never onto the pile it is in; win", "TRAVELERS", () -> {
            // Column 12 is the spare. The columns used by the checks each hold one chosen card.
            lay(col(12), () -> { put(col(0), "5h"); put(col(4), "2d"); put(col(1), "9c"); put(col(7), "8h"); });
            yes("5h", "2d"); no("9c", "2d"); no("8h", col(7));
            lay(col(12), () -> {
                // Column r gets the four cards of rank r for ranks A to Q, except column 0 gets
                // only three aces. As is then put in column 1, so moving it to column 0 completes
                // the last pile.
                for (int r = 0; r < 12; r++) for (int s = 0; s < 4; s++) if (r > 0 || s < 3) put(col(r), name(r, s));
                put(col(1), "As");
            });
            yes("As", col(0));
            shows("You won!");
        });

        family("a card onto any higher card, a space takes any card; win", "HANOI", () -> {
            // Checked before any tap, right after the game opened.
            ok("right after the deal no hint counts as used", () -> screen.board.getMoveCount() == 0);
            lay(col(3), () -> { put(col(0), "7h"); put(col(1), "5h"); put(col(2), "6h"); });
            no("7h", "5h"); yes("5h", "7h"); yes("6h", col(1));
            lay(col(3), () -> { put(col(0), "9h", "3h"); put(col(1), "5h"); });
            no("5h", "9h");
            // Column 0 gets Kh down to 2h, so Ah is the one card left to finish it.
            lay(col(3), () -> { for (int r = 12; r > 0; r--) put(col(0), name(r, 0)); put(col(1), "Ah"); });
            yes("Ah", col(0));
            shows("You won!");
        });

        family("a card slides into the open neighbouring place; win", "BARLEYBREAK", () -> {
            // Columns 0 to 11 get 2h to Kh, and columns 12 and 13 get Ah and Ad. Column 14 stays
            // open, and Ac lies in the spare column 15.
            lay(col(15), () -> { for (int i = 0; i < 12; i++) put(col(i), name(i + 1, 0)); put(col(12), "Ah"); put(col(13), "Ad"); });
            // 2h has no open neighbour, so its tap must do nothing; a tap on Ac must slide it into
            // column 14.
            no("2h"); lands(col(14), "Ac");
            shows("You won!");
        });

        family("a space on the foundations takes a king, the king takes the ace of its suit, then up in suit", "TWELVEMAIDS2", () -> {
            lay(L().gridCells, () -> { put(row(0), "Kh"); put(col(0), "Ad"); put(col(1), "Ah"); put(col(2), "Qs"); put(col(3), "Ks"); });
            no("Ad", row(0)); yes("Ah", row(0)); no("Qs", row(1)); yes("Ks", row(1));
        });

        family("jack foundations down in suit; a king or queen beside a started jack of its suit", "HERRINGBONE4", () -> {
            lay(L().gridCells, () -> { put(col(0), "Jh"); put(col(1), "9h"); put(col(2), "10h"); put(col(3), "Ks"); put(col(4), "Kh"); });
            // Row 8 must take Jh before 10h and refuses 9h out of order. Row 0, beside a started
            // jack of hearts, takes Kh but not Ks.
            no("10h", row(8)); yes("Jh", row(8)); no("9h", row(8)); yes("10h", row(8)); no("Ks", row(0)); yes("Kh", row(0));
        });

        family("rows up from the six and down from the five regardless of suit; a queen alone in a column takes one card", "INTRIGUE", () -> {
            lay(L().gridCells, () -> {
                // Row 0 builds up from 6c (7c on top) and row 8 down from 5d (4d on top).
                put(row(0), "6c", "7c"); put(row(8), "5d", "4d"); put(col(0), "Qh"); put(col(1), "8s"); put(col(2), "3h"); put(col(3), "9d");
                put(col(4), "Jc");
            });
            no("9d", row(0)); yes("8s", row(0)); yes("3h", row(8)); yes("Jc", "Qh"); no("9d", "Jc");
        });

        family("a card in a row of columns is free only as the rows around it allow", "COLONEL", () -> {
            // Columns 0, 10 and 20 sit in different rows of the grid. Moving 6h away frees the way
            // for 9s, which the first tap refused.
            lay(L().gridCells, () -> { put(col(0), "8d"); put(col(10), "9s"); put(col(20), "6h"); put(col(2), "7h"); put(col(3), "10s"); });
            no("9s", "10s"); yes("6h", "7h"); yes("9s", "10s");
        });

        family("a space takes the reserve's card, and any card once the reserve is empty", "DUKE", () -> {
            lay(L().gridCells, () -> { put(slot(0), "9h"); put(col(0), "5c"); put(col(1), "8s"); });
            no("5c", col(2)); yes("9h", col(2)); yes("5c", col(3));
        });

        family("a space takes only the rank below the foundations' base card", "AGNESBERNAU", () -> {
            lay(L().gridCells, () -> { put(row(0), "7d"); put(col(0), "9c"); put(col(1), "6s"); });
            no("9c", col(2)); yes("6s", col(2));
            lay(L().gridCells, () -> { put(row(0), "7d"); put(col(0), "8d", "5c"); });
            // A tap followed by a touch, run in one block, makes the double tap.
            program.run(() -> {
                GamesTest.tap(card("8d"));
                GamesTest.touch(card("8d")); // the second tap of a double tap
            });
            GamesTest.settle(program, screen);
            ok("a double tap on an 8 under a 5 leaves it in its column", () -> col(0).containsCard(card("8d")));
        });

        family("jokers stand for any card but go on no ace nor onto their own column", "FREECELLJOKER", () -> {
            // "*" names the joker in card() and code().
            lay(col(8), () -> { put(col(0), "7h"); put(col(1), "*"); put(col(2), "Ah"); put(col(3), "6d"); put(col(4), "5d"); });
            // The joker goes onto 7h once. After that 7h is in the joker's own column, so the same
            // tap pair is refused.
            no("*", "Ah"); yes("*", "7h"); no("*", "7h"); no("6d", col(0)); yes("5d", col(0));
        });

        family("a free cell takes one card", "TWOCELLS", () -> {
            lay(col(12), () -> { put(col(0), "7h"); put(col(1), "6s"); put(col(2), "9c"); });
            // Once 6s fills slot 0, 9c cannot join it. 6s can still leave the cell onto 7h.
            yes("6s", slot(0)); no("9c", slot(0)); yes("6s", "7h");
        });

        family("build down in suit, king on ace, at most three cards a column", "SNOWFLAKE", () -> {
            // Column 0 already holds three cards, so 8s cannot be added to it even in suit.
            lay(L().gridCells, () -> { put(col(0), "Js", "10s", "9s"); put(col(1), "8s"); put(col(2), "9d"); put(col(3), "8d"); });
            no("8s", "9s"); yes("8d", "9d");
        });

        family("build up or down in suit", "FORTRESS_DEFENDER", () -> {
            lay(col(9), () -> { put(col(0), "7s"); put(col(1), "8s"); put(col(2), "6h"); put(col(3), "9d"); put(col(4), "8d"); });
            no("6h", "7s"); yes("8s", "7s"); yes("8d", "9d");
        });

        family("foundations up in alternate colours from the auxiliaries only; auxiliaries down in alternate colours from the rivals",
                "LIGHTSHADOW", () -> {
            lay(L().gridCells, () -> {
                put(row(0), "Ah"); put(col(0), "2d"); put(col(1), "2s"); put(col(2), "Kd"); put(slot(0), "3h"); put(slot(1), "Qc");
            });
            yes("Qc", "Kd"); no("2d", row(0)); yes("2s", row(0)); no("3h", row(0));
        });

        family("pairs of uncovered cards adding to 13 leave; the waste turned over twice; win", "PAIRS", () -> {
            // set fills places 0, 26 and 27 of the grid array; 7d goes to the cell list, where it
            // is the waste's top.
            lay(L().gridCells, () -> { set(0, "Qh"); set(27, "6h"); set(26, "7s"); put(L().cellList, "7d"); });
            // The pair must land in the tile list, the pile that receives discarded pairs.
            no("6h", "7s"); no("6h", "Qh"); lands(L().tileList, "6h", "7d");
            for (int turn = 0; turn < 3; turn++) {
                lay(L().tileList, () -> { set(0, "Qh"); put(L().cellList, "2c", "3c"); });
                // The tap on the stock must change the position on turns 0 and 1 and must not on
                // turn 2, hence the comparison with turn < 2.
                if (taps(L().gridCells) != turn < 2) throw new AssertionError(turn < 2 ? "the waste is not turned over" : "a third turn");
            }
            lay(L().gridCells, () -> { set(0, "Qh"); put(L().cellList, "Ac"); });
            lands(L().tileList, "Qh", "Ac");
            shows("You won!");
        });

        family("a closed pyramid's card turns up once uncovered; the stock is dealt face down, the side bar shows its cards "
                + "and the turns left", "ROYALCOURT", () -> {
            ok("the stock is dealt face up", () -> L().gridCells.getTop().isFaceDown());
            // The side bar shows the stock's size less one, over 2.
            shows(program.call(() -> L().gridCells.size() - 1) + "/2");
            // The "~" prefix makes take lay 9s face down.
            lay(L().gridCells, () -> { set(0, "Qh"); set(27, "6h"); set(26, "~9s"); put(L().cellList, "7d"); });
            ok("a covered card shows", () -> card("9s").isFaceDown());
            lands(L().tileList, "6h", "7d");
            ok("an uncovered card stays face down", () -> !card("9s").isFaceDown());
        });

        family("top cards of two piles adding to 13 leave; the stock deals a card onto every pile", "JAPANESE_RUG", () -> {
            lay(L().gridCells, () -> { put(col(0), "6h"); put(col(1), "7s", "9c"); put(col(2), "8d"); put(col(3), "7d"); });
            no("6h", "7s"); no("6h", "8d"); lands(L().tileList, "6h", "7d");
            // Stock size before the deal. A full deal takes six cards from it.
            int stock = program.call(() -> L().gridCells.size());
            taps(L().gridCells); // a king dealt leaves by itself
            // Six fewer in the stock and at least two cards in column 1, which held only 7s after
            // 9c's pair left.
            ok("the stock did not deal onto every pile", () -> L().gridCells.size() == stock - 6 && col(1).size() >= 2);
        });

        family("a card goes onto its neighbour or the third card to its left of its suit or rank", "ACCORDION2", () -> {
            // The chip list gets the six cards in order; 5h is at the bottom and 7h on top.
            lay(L().tileList, () -> put(L().chipList, "5h", "Kc", "9s", "8h", "7c", "7h"));
            no("7h", "8h"); no("9s", "Kc"); yes("7h", "7c"); yes("8h", "5h");
            // 8h at index 0 of the chip list means it now lies at the bottom, where 5h was.
            ok("the covered cards stay", () -> L().tileList.containsCard(card("5h")) && L().chipList.indexOfCard(card("8h")) == 0);
        });

        family("onto another suit one rank higher, or two tops of a suit swap, only between piles of a grid row, column or quadrant",
                "CROSSROAD", () -> {
            // Columns 0 and 10 lie in no shared row, column or quadrant, while columns 0 and 2 do.
            lay(col(15), () -> { put(col(0), "6h"); put(col(10), "7s"); put(col(2), "7c"); put(col(5), "Kd"); put(col(6), "3d"); });
            no("6h", "7s"); yes("6h", "7c"); yes("Kd", "3d");
            ok("the tops of a suit do not swap", () -> col(5).getTop() == card("3d"));
        });

        family("a free card of the grid goes up on its foundation or on the waste one up or down in suit", "VASSAL", () -> {
            lay(L().gridCells, () -> { set(0, "9s"); set(2, "5c"); set(1, "2h"); put(row(0), "Ah"); put(L().cellList, "8s"); });
            // 2h is blocked, so its tap does nothing. 9s goes onto the waste (8s), after which 2h
            // is free and goes onto Ah. 5c then has no place.
            no("2h"); lands(L().cellList, "9s"); lands(row(0), "2h"); no("5c");
        });

        family("a king and queen, an ace and jack of a suit go up by themselves; the jack's row builds down in suit", "AUDIENCE", () -> {
            lay(L().gridCells, () -> { put(col(0), "Ah"); put(col(1), "Jh"); put(col(2), "10h"); put(col(3), "10s"); put(col(4), "Kd"); put(col(5), "Qd"); });
            // Read right after the lay: the court pairs must already have moved up by themselves.
            ok("the court pairs stay", () -> row(4).getTop() == card("Jh") && row(0).getTop() == card("Qd"));
            no("10s", row(4)); yes("10h", row(4));
        });

        family("each foundation starts from its own rank and builds by its own step", "MATH", () -> {
            lay(L().gridCells, () -> { put(col(0), "2h"); put(col(1), "4d"); put(col(2), "5c"); put(col(3), "6s"); });
            // Row 0 starts from the two and row 1 from the four. Row 1 then steps by two, so it
            // takes 6s but not 5c.
            no("4d", row(0)); yes("2h", row(0)); yes("4d", row(1)); no("5c", row(1)); yes("6s", row(1));
        });

        family("any face-up card moves with the cards on it, onto its suit one rank higher", "SHOOTING", () -> {
            // 8h carries 3c and Jd with it onto 9h.
            lay(col(6), () -> { put(col(0), "8h", "3c", "Jd"); put(col(1), "9h"); put(col(2), "9s"); });
            no("8h", "9s"); yes("8h", "9h");
            ok("the cards on it stay", () -> col(1).getTop() == card("Jd"));
        });

        family("the top card or a whole pile moves, onto its suit one rank higher", "AMERICAN_TOAD", () -> {
            lay(L().gridCells, () -> { put(col(0), "8h", "9c", "3d"); put(col(1), "9h"); put(col(2), "10c"); });
            no("9c", "10c"); yes("8h", "9h");
            ok("the cards on it stay", () -> col(1).getTop() == card("3d"));
            lay(L().gridCells, () -> {
                // r % 13 for r = 4..16 gives 5h up to Kh, then Ah to 4h: thirteen cards.
                for (int r = 4; r < 17; r++) put(row(0), name(r % 13, 0));
                // With placed empty, card() searches the piles in order. The grid cells come
                // before row 0 there, so the 5h taken is the spare's copy.
                placed.clear();
                put(col(0), "5h"); // the other deck's 5h
            });
            no("5h", row(0)); // a full foundation takes no fourteenth card
        });

        // A single assertion listing every failed family.
        assertTrue(failures.size() + " rule checks failed:\n" + String.join("\n", failures), failures.isEmpty());
    }

    /** Opens the game as the menu does and runs the checks of one family; a failure names the family and the game. */
    private void family(String family, String game, Runnable checks) {
        // The "rules" system property, when given, is a comma list of game keys; any family not
        // listed is skipped.
        String only = System.getProperty("rules", "");
        if (!only.isEmpty() && !List.of(only.split(",")).contains(game)) return;
        try {
            // The game is looked up and opened inside program calls. The screen is read back after
            // playGame so the helpers see the new board.
            ActionCounter ac = program.call(() -> GameRegistry.getInstance().findGame(game));
            screen = program.call(() -> {
                program.game.playGame(ac);
                return (GameScreen) program.game.getScreen();
            });
            // A few frames let the screen build before pages are looked for.
            program.frames(3);
            program.run(() -> {
                // Closing every page on the stage leaves the board itself to receive taps.
                for (Actor a : screen.stage.getActors().toArray(Actor.class)) if (a instanceof Page) ((Page) a).onClose();
            });
            GamesTest.settle(program, screen);
            checks.run();
        } catch (Throwable t) {
            failures.add(family + " (" + game + "): " + t.getMessage());
        }
        // Always returns to the main menu, even after a failure, so the next family opens from the
        // same place.
        program.run(() -> program.game.showMainMenu());
        program.frames(3);
    }

    private LevelData L() {
        return screen.board.layout;
    }

    private CardPile col(int i) {
        return L().columnList.get(i);
    }

    private CardPile row(int i) {
        return L().rowList.get(i);
    }

    private CardPile slot(int i) {
        return L().rowSlots.get(i);
    }

    /** Lays a position out: every card to the spare pile (face down), then what put places; the game lays it out. */
    private void lay(CardPile spare, Runnable position) {
        program.run(() -> {
            // Cleared first, so card() does not prefer cards from an earlier position.
            placed.clear();
            for (CardPile p : piles())
                if (p != spare)
                    for (Card c : GamesTest.cards(p))
                        if (real(c)) {
                            // Every real card outside the spare goes face down into it, so names
                            // not placed by the position come from there.
                            p.removeCard(c);
                            spare.addFaceDown(c);
                        }
            Card[] state = L().stateArray;
            // The grid of single cards is also emptied into the spare, since take and card treat
            // its entries as part of the layout.
            for (int i = 0; state != null && i < state.length; i++)
                if (state[i] != null) {
                    spare.addFaceDown(state[i]);
                    state[i] = null;
                }
            position.run();
            // The board's view is refreshed after the position is built so it matches the piles.
            screen.board.refreshView();
            screen.board.playPutSound();
        });
        GamesTest.settle(program, screen);
    }

    /** Puts the named cards on the pile, in order, taking each from where it lies; face up, or face down if named "~7h". */
    private void put(CardPile pile, String... cards) {
        // Each card is added only after take has removed it from its old place, so no card sits in
        // two piles.
        for (String name : cards) pile.addCard(take(name));
    }

    /** Puts the named card in place i of the game's grid of single cards. */
    private void set(int i, String name) {
        // Writes straight into the layout's array; take has already cleared the card from any pile
        // or other place in the array.
        L().stateArray[i] = take(name);
    }

    private Card take(String name) {
        // The "~" only marks face down; the card is found by the rest of the name.
        Card c = card(name.replace("~", ""));
        CardPile from = owner(c);
        if (from != null) from.removeCard(c);
        Card[] state = L().stateArray;
        // The card is also cleared from any place in the grid array it held.
        for (int i = 0; state != null && i < state.length; i++) if (state[i] == c) state[i] = null;
        if (name.startsWith("~")) c.turnFaceDown();
        else c.turnFaceUp();
        // Recorded so later names prefer this copy.
        placed.add(c);
        return c;
    }

    private static String name(int rank, int suit) {
        // Index 9 is the character '1', completed with "0", so name(9, 2) is "10c" and name(0, 3)
        // is "As".
        return "A234567891JQK".charAt(rank) + (rank == 9 ? "0" : "") + "hdcs".charAt(suit);
    }

    private static boolean real(Card c) {
        // Cards whose suit ordinal is below 4, and jokers, are the ones lay gathers.
        return c.getSuit().ordinal() < 4 || c.hasRank(Rank.RANK_JOKER);
    }

    /** The card of that name: one placed in this position if there is one, else the first one found. */
    private Card card(String name) {
        // "10" is mapped to 'T' and the index is shifted by one, so "Ac" is rank 1, "10d" is 10
        // and "Ks" is 13.
        int rank = "A23456789TJQK".indexOf(name.startsWith("10") ? 'T' : name.charAt(0)) + 1;
        int suit = "hdcs".indexOf(name.charAt(name.length() - 1));
        // Placed cards come first, then every pile, then the grid array; the first match in that
        // order wins.
        List<Card> all = new ArrayList<>(placed);
        for (CardPile p : piles()) all.addAll(GamesTest.cards(p));
        if (L().stateArray != null) for (Card c : L().stateArray) if (c != null) all.add(c);
        for (Card c : all)
            if (name.equals("*") ? c.hasRank(Rank.RANK_JOKER) : c.getRankValue() == rank && c.getSuit().ordinal() == suit)
                return c;
        throw new AssertionError("no card " + name);
    }

    private List<CardPile> piles() {
        LevelData l = L();
        // This order also decides which copy card() returns when nothing placed matches.
        List<CardPile> piles = new ArrayList<>(List.of(l.gridCells, l.cellList, l.tileList, l.chipList, l.markList));
        piles.addAll(l.rowList);
        piles.addAll(l.columnList);
        piles.addAll(l.rowSlots);
        return piles;
    }

    private CardPile owner(Card c) {
        for (CardPile p : piles()) if (p.containsCard(c)) return p;
        return null;
    }

    /** A card by name, or the top card (or empty slot) of a pile. */
    private Card at(Object o) {
        // A pile maps to its top, which may be an empty slot card when the pile is empty.
        return o instanceof Card ? (Card) o : o instanceof String ? card((String) o) : ((CardPile) o).getTop();
    }

    private String position() {
        return program.call(() -> GamesTest.position(L()));
    }

    /** Taps each in turn (a card by name, or a pile's top); says whether the position changed. */
    private boolean taps(Object... targets) {
        // The view is refreshed before the snapshot so taps hit the current actors.
        program.run(() -> screen.board.refreshView());
        String before = position();
        for (Object o : targets) {
            Card c = program.call(() -> at(o));
            program.run(() -> GamesTest.tap(c));
            // Each tap is settled before the next, so a select-then-target pair acts in order.
            GamesTest.settle(program, screen);
        }
        // True only if the layout snapshot differs; a move that is undone within the same taps
        // reads as no change.
        return !position().equals(before);
    }

    /** The rule allows it: the card lands on the target's pile. */
    private void yes(Object moving, Object target) {
        // A card target means the pile that card lies in; a pile target is used as is.
        CardPile to = program.call(() -> target instanceof CardPile ? (CardPile) target : owner(at(target)));
        lands(to, moving, target);
    }

    /** A tap on the card (and on the targets) puts it on that pile. */
    private void lands(CardPile to, Object moving, Object... targets) {
        Card m = program.call(() -> at(moving));
        // The moving card is tapped first, then each target.
        List<Object> all = new ArrayList<>(List.of(m));
        all.addAll(List.of(targets));
        taps(all.toArray());
        // Checks only that the card ended up in the pile, not its place within it.
        if (!program.call(() -> to.containsCard(m))) throw new AssertionError("tapping " + names(all) + " does not move " + code(m));
    }

    /** The rule forbids it: the position stays. */
    private void no(Object... targets) {
        // Any change in the snapshot counts as taken, even if it is not the move named.
        if (taps(targets)) throw new AssertionError("tapping " + names(List.of(targets)) + " is taken");
    }

    private static String code(Card c) {
        // Ranks are shifted back by one for name, so rank 10 of suit 1 prints "10d".
        return c.hasRank(Rank.RANK_JOKER) ? "*" : c.isEmpty() ? "a space" : name(c.getRankValue() - 1, c.getSuit().ordinal());
    }

    private String names(List<Object> targets) {
        List<String> names = new ArrayList<>();
        for (Object o : targets) names.add(name(o));
        return String.join(", ", names);
    }

    private String name(Object target) {
        if (target instanceof Card) return code((Card) target);
        if (!(target instanceof CardPile)) return String.valueOf(target);
        LevelData l = L();
        // A pile is named by its index in the first list that holds it; any other pile is just "a
        // pile".
        return l.columnList.contains(target) ? "column " + l.columnList.indexOf(target)
                : l.rowList.contains(target) ? "row " + l.rowList.indexOf(target)
                : l.rowSlots.contains(target) ? "slot " + l.rowSlots.indexOf(target) : "a pile";
    }

    private void ok(String what, java.util.concurrent.Callable<Boolean> holds) {
        // The condition is evaluated through program.call, like the other layout reads.
        if (!program.call(holds)) throw new AssertionError(what);
    }

    private void shows(String text) {
        // Matches a whole text among those Ui.texts gathers, so a longer text containing it does
        // not count.
        if (!Ui.texts(program).contains(text)) throw new AssertionError("\"" + text + "\" is not shown");
    }
}
