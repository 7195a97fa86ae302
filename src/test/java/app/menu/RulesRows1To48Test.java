/*
 * Plays one game per rule family through the real program and checks that each rule allows and
 * forbids the moves it should. `ruleFamiliesOfRows1To48` calls `family` once per game type.
 * `family` opens the game through the registry, closes any open `Page`, settles, and stores the
 * board layout in `l` before running that family's lambda. Each lambda builds a position with
 * `put`, `slot` or `lay`, which change piles on the game thread and then re-lay the view. It then
 * taps cards through `allows` or `refuses`, which compare the position string before and after the
 * taps. The fields `l`, `placed` and `spare` are reset per family and shared by every helper, so
 * the helpers only work after `family` has opened a game.
 */
package app.menu;

import app.cards.PrefKey;
import app.core2.ActionCounter;
import app.core2.Card;
import app.core2.CardPile;
import app.core2.GameHub;
import app.core2.GameRegistry;
import app.core2.LevelData;
import com.badlogic.gdx.scenes.scene2d.Actor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.Harness;
import ui.Page;

import static org.junit.Assert.assertTrue;

/**
 * The rule families of registry rows 1-48, one game each, played through the program: a position is laid out on the
 * game's piles, then cards are tapped as a player taps them; a move the rule allows changes the piles, a move it
 * forbids leaves them as they were; where a win or a loss is cheap to reach, the end panel is checked. Cards are named
 * rank.suit ("10.3"); suits 1-2 and 3-4 are the two colours. -Drules=SPIDER,WELL runs a few families only.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesRows1To48Test {
    private Harness program;
    private GameScreen screen;
    private LevelData l;
    /**
     * One message per failing family; families keep running after a failure and the single
     * assertion at the end reports them all.
     */
    private final List<String> failures = new ArrayList<>();
    /**
     * Name-to-card cache for the current family, so a name used twice resolves to the same card
     * even in two-deck games; `family` clears it before each game.
     */
    private final Map<String, Card> placed = new HashMap<>();
    private CardPile spare; // where put() parks the cards it lifts: the stock, else the last column (a check may choose)

    @Test
    public void ruleFamiliesOfRows1To48() {
        program = Harness.start();
        // Set once before any game opens, so every family below runs without automatic moves that
        // would disturb the laid-out positions.
        program.run(() -> GameHub.setSetting(PrefKey.AUTO_PROCESS, "0")); // no move but the player's
        family("SOLITAIRE", "alternate colours down, kings into empty columns, foundations in suit from the ace", () -> {
            // `put` with no cards, as for column 3 here, leaves only the pile's empty foot, and
            // `top` of that pile is then the foot itself, used as the tap target for "into an
            // empty column".
            put(col(0), "10.3");
            put(col(1), "9.4");
            put(col(2), "9.1");
            put(col(3));
            put(col(4), "Q.1");
            put(col(5), "K.2");
            put(row(0));
            refuses("a 9 onto a 10 of its colour", "9.4", "10.3");
            allows("a 9 onto a 10 of the other colour", "9.1", "10.3");
            refuses("a queen into an empty column", "Q.1", top(col(3)));
            allows("a king into an empty column", "K.2", top(col(3)));
            put(col(4), "2.1", "A.1");
            put(col(6), "2.2");
            refuses("a 2 onto an empty foundation", "2.2", top(row(0)));
            allows("an ace onto an empty foundation", "A.1", top(row(0)));
            refuses("a 2 of another suit onto the ace", "2.2", "A.1");
            allows("the 2 of the ace's suit onto it", "2.1", "A.1");
            // Each pass pours the whole stock onto the waste and taps the stock's empty top; a
            // redeal must refill the stock, so all three passes must find cards there again.
            for (int i = 1; i <= 3; i++) {
                lay(() -> pour(l.gridCells, l.cellList));
                taps(top(l.gridCells));
                check("redeal " + i + " (no limit) is taken", size(l.gridCells) > 0);
            }
        });
        family("FORTYROBBERS", "in suit down, any card into an empty column", () -> {
            put(col(0), "10.3");
            put(col(1), "9.1");
            put(col(2), "9.3");
            put(col(3));
            put(col(4), "Q.2");
            refuses("a 9 of another suit onto a 10", "9.1", "10.3");
            allows("the 9 of the 10's suit onto it", "9.3", "10.3");
            allows("any card into an empty column", "Q.2", top(col(3)));
        });
        family("AUSTRALIAN", "a double tap sends a column's top card to its foundation", () -> {
            put(row(0));
            // The ace lies under the 6, so it is not a top card; the foundation must still be
            // empty after the double tap.
            put(col(0), "7.3", "A.1", "6.4");
            Card ace = card("A.1");
            doubleTaps(ace);
            check("a double tap on an ace under a 6 leaves it in its column", size(row(0)) == 0);
        });
        family("SPIDER", "any suit down, any card into an empty column, a deal onto every column, K-A of a suit leaves", () -> {
            put(col(0), "10.1");
            put(col(1), "9.4");
            put(col(2), "8.1");
            put(col(3));
            refuses("an 8 onto a 10", "8.1", "10.1");
            allows("a 9 onto a 10 of another suit", "9.4", "10.1");
            allows("any card into an empty column", "8.1", top(col(3)));
            // Column sizes are taken before the stock tap so the deal can be checked as exactly
            // one card more per column, over the ten columns the loop below expects.
            int[] before = sizes(l.columnList);
            allows("a tap on the stock", top(l.gridCells));
            int[] after = sizes(l.columnList);
            for (int i = 0; i < 10; i++) check("the stock deals one card onto column " + i, after[i] == before[i] + 1);
            // No tap follows: laying a full king-to-ace run of one suit and letting the game
            // re-lay is enough for the run to leave column 4 for the 13-card pile.
            put(col(4), "K.1", "Q.1", "J.1", "10.1", "9.1", "8.1", "7.1", "6.1", "5.1", "4.1", "3.1", "2.1", "A.1");
            check("a king-to-ace run of one suit leaves the columns", size(l.tileList) == 13 && size(col(4)) == 0);
        });
        family("KINGS", "one up or one down in any suit, aces stay, any card into an empty column", () -> {
            put(col(0), "10.1");
            put(col(1), "J.2");
            put(col(2), "10.4");
            put(col(3), "8.3");
            put(col(4), "2.1");
            put(col(5), "A.3");
            put(col(6));
            allows("a jack onto a 10 of another suit", "J.2", "10.1");
            // The hint counts as shown when the board starts an animation right after
            // `onPlayerMove`.
            check("the hint shows a move", program.call(() -> {
                screen.board.onPlayerMove(); // what the hint button does
                return screen.board.isAnimating();
            }));
            // Lets the hint animation finish, so the next tap is not swallowed by a running move.
            GamesTest.settle(program, screen);
            check("the hint keeps the saved-game marker", program.call(() -> GameHub.getSetting(PrefKey.GAME_STARTED)).equals("KINGS"));
            allows("a 10 onto that jack", "10.4", "J.2");
            refuses("an 8 onto a 10", "8.3", "10.4");
            refuses("an ace onto a 2", "A.3", "2.1");
            allows("any card into an empty column", "8.3", top(col(6)));
        });
        family("WELL", "alternate colours down with a king on an ace, the foundation up with an ace on a king, two redeals", () -> {
            put(col(0), "A.1");
            put(col(1), "K.2");
            put(col(2), "K.3");
            put(col(3), "A.3");
            put(l.tileList, "K.4");
            put(l.cellList, "A.2");
            refuses("a king onto an ace of its colour", "K.2", "A.1");
            allows("a king onto an ace of the other colour", "K.3", "A.1");
            refuses("an ace onto the foundation's king of its colour", "A.3", "K.4");
            allows("an ace onto the foundation's king of the other colour", "A.2", "K.4");
            for (int i = 1; i <= 3; i++) {
                lay(() -> pour(l.gridCells, l.cellList));
                taps(top(l.gridCells));
                // `>` and `<` bind tighter than `==`, so this compares two booleans: passes 1 and
                // 2 expect cards back in the stock, pass 3 (`i < 3` false) expects the stock to
                // stay empty.
                check("redeal " + i + (i < 3 ? " is taken" : " is refused"), size(l.gridCells) > 0 == i < 3);
            }
            // Moving the ace of suit 1 onto the foundation frees it before column 0 is rebuilt as
            // a 2 under a 9.
            put(l.tileList, "A.1");
            put(col(0), "2.3", "9.4");
            Card two = card("2.3");
            doubleTaps(two);
            check("a double tap on a 2 under a 9 leaves it in its column", size(col(0)) == 2);
        });
        family("CANFIELD", "foundations start at the first foundation's rank, in suit up with an ace on a king", () -> {
            // The 7 on foundation 0 fixes the base rank for the empty foundations, so only a 7 may
            // open foundation 1 below.
            put(row(0), "7.1");
            put(row(1));
            put(row(2), "K.4");
            put(col(0), "8.2");
            put(col(1), "7.2");
            put(col(2), "A.4");
            put(col(3), "8.3");
            refuses("another rank into an empty foundation", "8.2", top(row(1)));
            allows("the first foundation's rank into an empty foundation", "7.2", top(row(1)));
            allows("the next card of the suit onto it", "8.2", "7.2");
            refuses("the next card of another suit", "8.3", "7.1");
            allows("an ace onto the king of its suit", "A.4", "K.4");
            put(col(0), "A.1");
            put(col(1), "K.2");
            put(col(2), "K.3");
            refuses("a king onto an ace of its colour", "K.2", "A.1");
            allows("a king onto an ace of the other colour", "K.3", "A.1");
            // The waste is counted before the stock tap, so the check can require exactly three
            // more cards after it.
            int waste = size(l.cellList);
            allows("a tap on the stock", top(l.gridCells));
            check("the stock turns three cards", size(l.cellList) == waste + 3);
        });
        family("PENGUINE", "an empty column takes the rank below the first foundation's, in suit down with a king on an ace", () -> {
            check("right after the deal no hint counts as used", program.call(() -> screen.board.getMoveCount()) == 0);
            // A 5 on the first foundation makes 4 the only rank an empty column accepts.
            put(row(0), "5.1");
            put(col(0));
            put(col(1), "9.2");
            put(col(2), "4.3");
            put(col(3), "A.4");
            put(col(4), "K.4");
            put(col(5), "K.1");
            refuses("another rank into an empty column", "9.2", top(col(0)));
            allows("the rank below the first foundation's into an empty column", "4.3", top(col(0)));
            refuses("a king onto an ace of another suit", "K.1", "A.4");
            allows("a king onto the ace of its suit", "K.4", "A.4");
        });
        family("CARPET", "one up or one down onto the pile, no king-ace wrap; lost when the stock is out and no card plays", () -> {
            put(l.tileList, "K.1");
            put(col(0), "A.2");
            put(col(1), "Q.3");
            put(col(2), "J.3");
            put(col(3), "K.2");
            // A single tap sends a card toward the pile (`tileList`), so moves here name only the
            // card tapped.
            refuses("an ace onto a king", "A.2");
            refuses("a card two below", "J.3");
            allows("a card one below", "Q.3");
            allows("a card one above", "K.2");
            // From here, cards that `place` lifts go face down onto the pile rather than into the
            // stock, so the stock stays empty.
            spare = l.tileList;
            // Worked loss: the stock is poured onto the pile, the eight columns hold only 5s and
            // 8s, and the king of suit 4 tops the pile. No 5 or 8 is one rank from a king, and no
            // king-ace wrap counts, so no card plays.
            lay(() -> {
                pour(l.gridCells, l.tileList);
                for (int i = 0; i < 8; i++) place(col(i), (i < 4 ? "5." : "8.") + (i % 4 + 1));
                add(l.tileList, "K.4");
            });
            check("the game reports the loss", Ui.texts(program).contains("No more moves"));
        });
        family("THREEPEAKS", "one up or one down onto the pile with a king-ace wrap, covered cards stay", () -> {
            put(l.tileList, "K.1");
            // Positions in the slot array follow the game's layout; per the checks below, the card
            // in slot 19 covers the card in slot 9.
            slot(18, "A.2");
            slot(19, "7.4");
            slot(9, "2.3");
            slot(20, "4.1");
            allows("an ace onto a king", "A.2");
            refuses("a card still covered", "2.3");
            // Emptying slot 19 is what lets the 2 in slot 9 be played next.
            slot(19, null);
            allows("a card once uncovered", "2.3");
            // After the previous move the pile shows the 2, so a 4 is two ranks above it.
            refuses("a card two above", "4.1");
        });
        family("PYRAMID", "two free cards adding up to 13 leave, covered cards stay, kings leave alone", () -> {
            slot(21, "6.1");
            slot(22, "8.2");
            slot(23, "7.3");
            slot(15, "5.4");
            slot(24, "8.3");
            // 6 + 8 = 14 is refused, while 6 + 7 = 13 is taken; the 5 in slot 15 is covered, so it
            // may not pair with the free 8.
            refuses("a pair adding up to 14", "6.1", "8.2");
            allows("a pair adding up to 13", "6.1", "7.3");
            refuses("a pair with a covered card", "5.4", "8.3");
            // A king needs no partner: once it is free, re-laying the view alone moves it to the
            // 13-card pile.
            slot(25, "K.4");
            check("a free king leaves alone", l.tileList.containsCard(card("K.4")));
        });
        family("KERCHIEF", "two top cards of the same rank leave", () -> {
            put(col(0), "9.1");
            put(col(1), "9.2");
            put(col(2), "5.3");
            // The 5 of suit 4 lies under a jack, so it is not a top card and may not pair.
            put(col(3), "5.4", "J.1");
            refuses("a pair of two ranks", "9.1", "5.3");
            refuses("a pair with a covered card", "5.3", "5.4");
            allows("a pair of one rank", "9.1", "9.2");
        });
        family("MONTECARLO", "two neighbours of the same rank leave (rows of five)", () -> {
            check("right after the deal no hint counts as used", program.call(() -> screen.board.getMoveCount()) == 0);
            // Laid out in this order, five to a row: the first and second 5s are two places apart,
            // the 5s at the fifth and sixth places end one row and start the next, and the first
            // and sixth stand one above the other.
            put(l.chipList, "5.1", "9.2", "5.3", "J.1", "5.2", "5.4");
            refuses("a pair two places apart", "5.1", "5.3");
            refuses("the end of a row and the start of the next", "5.2", "5.4");
            allows("a pair one above the other", "5.1", "5.4");
        });
        family("ACCORDION", "a card onto one of the three before it of its suit or rank; won at one pile", () -> {
            // Lifted cards go to the pile here, so the chip row holds only the six cards named.
            spare = l.tileList;
            // Worked positions 0-5: the J (3) is three places after the 9 (0) but matches neither
            // suit nor rank, and the 9 of suit 4 (5) is five places on. The 6 of suit 3 (4) onto
            // the 6 of suit 2 (1) is three places; it then sits at place 1, right after the K of
            // suit 3 (2).
            put(l.chipList, "9.1", "6.2", "K.3", "J.4", "6.3", "9.4");
            refuses("a card of another suit and rank", "J.4", "9.1");
            refuses("a card five places on", "9.4", "9.1");
            allows("a card of the same rank three places on", "6.3", "6.2");
            allows("a card of the same suit one place on", "K.3", "6.3");
            // With only two cards left, joining them leaves one pile, which wins.
            put(l.chipList, "7.1", "7.2");
            allows("the last pair", "7.2", "7.1");
            check("the game reports the win", Ui.texts(program).contains("You won!"));
        });
        family("ACESUP", "a card leaves when a higher card of its suit tops another column (aces high), any card into an empty column", () -> {
            put(col(0), "5.1");
            put(col(1), "9.1");
            put(col(2), "K.2");
            put(col(3), "A.2");
            // The 9 lies beside the king and ace of suit 2, which are higher but of another suit;
            // the 5 has the 9 of its own suit on another column.
            refuses("a card with only higher cards of other suits", "9.1", top(l.tileList));
            allows("a card under a higher card of its suit", "5.1", top(l.tileList));
            // Aces count high, so the ace of suit 2 beats its king.
            allows("a king under an ace of its suit", "K.2", top(l.tileList));
            // The column the 5 left is now empty.
            allows("any card into an empty column", "9.1", top(col(0)));
        });
        family("FIFTEEN", "cards adding up to 15 leave, or four 10s, jacks, queens or kings", () -> {
            // One card per column, so every card is a top card that can be tapped.
            String[] cards = {"7.1", "9.2", "8.3", "5.4", "3.1", "7.2", "J.1", "4.2", "10.1", "10.2", "10.3", "10.4"};
            lay(() -> {
                for (int i = 0; i < cards.length; i++) place(col(i), cards[i]);
            });
            refuses("cards adding up to 16", "7.1", "9.2");
            allows("two cards adding up to 15", "7.1", "8.3");
            // 5 + 3 + 7 = 15 with three taps; the jack and 4 make 15 by value but face cards only
            // leave in fours.
            allows("three cards adding up to 15", "5.4", "3.1", "7.2");
            refuses("a jack and a 4", "J.1", "4.2");
            allows("four 10s", "10.1", "10.2", "10.3", "10.4");
            spare = l.tileList;
            String[] last = {"9.1", "7.3", "7.4", "5.1", "5.2", "5.3"};
            // The stock goes onto the pile so it is empty; six columns get the cards listed and
            // the other ten are emptied. Three 5s still add up to 15, so the loss panel must not
            // appear.
            lay(() -> {
                pour(l.gridCells, l.tileList);
                for (int i = 0; i < 16; i++) if (i < 6) place(col(i), last[i]); else place(col(i));
            });
            check("three 5s beside a 9 and two 7s keep the game going", !Ui.texts(program).contains("No more moves"));
        });
        family("PARADE", "foundations start with a 2, 3 or 4 and go up by threes in any suit", () -> {
            put(row(0));
            put(col(0), "2.1");
            put(col(1), "5.3");
            put(col(2), "6.2");
            // Foundations open only with 2, 3 or 4, so the 5 is refused; 2 to 5 is a step of
            // three.
            refuses("a 5 into an empty foundation", "5.3", top(row(0)));
            allows("a 2 into an empty foundation", "2.1", top(row(0)));
            refuses("a 6 onto a 2", "6.2", "2.1");
            allows("a 5 of another suit onto a 2", "5.3", "2.1");
            put(row(1));
            // The king covers the 3, so the 3 cannot be played even though its rank could open a
            // foundation.
            put(col(3), "3.4", "K.1");
            refuses("a 3 under a king into an empty foundation", "3.4", top(row(1)));
        });
        family("PAGANINI", "a gap takes the card after its left neighbour in suit (a 6 after an ace)", () -> {
            // Gaps are the empty cards inside the columns; they are collected on the game thread
            // and used as tap targets below.
            List<Card> gaps = program.call(() -> {
                List<Card> found = new ArrayList<>();
                for (CardPile p : l.columnList) for (Card c : GamesTest.cards(p)) if (c.isEmpty()) found.add(c);
                return found;
            });
            // Gap 0 follows the 6 of suit 1, so it takes only the 7 of suit 1; gap 1 follows an
            // ace, so it takes a 6 of that ace's suit.
            put(col(0), "A.1", "6.1", gaps.get(0), "8.1");
            put(col(1), "A.2", gaps.get(1));
            refuses("a card of another suit", "7.2", gaps.get(0));
            allows("the next card of the suit", "7.1", gaps.get(0));
            refuses("a 6 of another suit after an ace", "6.3", gaps.get(1));
            allows("the 6 of the ace's suit", "6.2", gaps.get(1));
            // Reads the redeal counter straight from the board, since it is not shown on the
            // piles.
            Callable<Integer> left = () -> ((app.logic.SolitaireGame) screen.board).getRedeals();
            int redeals = program.call(left);
            // A tap on the mark pile asks before redealing; "No" must leave the counter and "Yes"
            // must lower it by one.
            taps(top(l.markList));
            Ui.shows(program, "Redeal now? Redeals left: three");
            Ui.tap(program, "No");
            check("No keeps the redeals", program.call(left) == redeals);
            taps(top(l.markList));
            Ui.tap(program, "Yes");
            check("Yes redeals", program.call(left) == redeals - 1);
        });
        family("FREECELL", "a free cell holds one card, alternate colours down, any card into an empty column", () -> {
            put(col(0), "10.3");
            put(col(1), "9.4");
            put(col(2), "9.2");
            put(col(3), "8.1");
            // Cell 0 is emptied and cell 1 holds the 5 of suit 1, so "full cell" is tested on a
            // card that is alone in its cell.
            put(l.rowSlots.get(0));
            put(l.rowSlots.get(1), "5.1");
            refuses("a 9 onto a 10 of its colour", "9.4", "10.3");
            allows("a 9 onto a 10 of the other colour", "9.2", "10.3");
            allows("a card into an empty cell", "9.4", top(l.rowSlots.get(0)));
            refuses("a card into a full cell", "8.1", "5.1");
            // Column 1 became empty when its 9 went to the free cell.
            allows("any card into an empty column", "5.1", top(col(1)));
        });
        family("EIGHTSAGES", "columns take the waste's card, alternate colours down, on their top card", () -> {
            put(col(0), "10.3");
            put(col(1), "9.1");
            put(col(2), "10.4", "4.4");
            put(l.cellList, "9.2");
            refuses("a column's card onto a column", "9.1", "10.3");
            // The 10 of suit 4 lies under a 4, so it is not a target even though colour and rank
            // fit.
            refuses("the waste's card onto a covered card", "9.2", "10.4");
            allows("the waste's card onto a column", "9.2", "10.3");
            put(l.cellList, "8.1");
            refuses("the waste's card onto a card of its colour", "8.1", "9.2");
            put(col(0), "10.3");
            // The 9 of suit 2 is now covered on the waste by a 4; none of the three taps may
            // change the piles.
            put(l.cellList, "9.2", "4.4");
            refuses("a covered waste card onto a column", "10.3", "9.2", "10.3");
        });
        family("FLEA", "one up or one down in suit with a king-ace wrap, an empty column takes the waste's card", () -> {
            put(col(0), "K.1");
            put(col(1), "A.1");
            put(col(2), "2.1");
            put(col(3), "Q.2");
            refuses("a queen onto a king of another suit", "Q.2", "K.1");
            allows("an ace onto a king of its suit", "A.1", "K.1");
            allows("a 2 onto the ace", "2.1", "A.1");
            // The waste top is read before column 4 is emptied, because the game fills the empty
            // column from the waste on re-layout without any tap.
            Card waste = top(l.cellList);
            put(col(4));
            check("an empty column takes the waste's card", top(col(4)) == waste);
        });
        family("YUKON", "any face-up card moves with the cards on it, alternate colours down, kings into empty columns", () -> {
            put(col(0), "10.3");
            // The 4 and queen over the 9 are out of order, yet they must travel with it: column 0
            // then holds the 10 plus three cards.
            put(col(1), "9.1", "4.4", "Q.2");
            put(col(2));
            put(col(3), "Q.1");
            put(col(4), "K.2");
            allows("a 9 with unordered cards on it onto a 10 of the other colour", "9.1", "10.3");
            check("the cards on the 9 move with it", size(col(0)) == 4);
            refuses("a queen into an empty column", "Q.1", top(col(2)));
            allows("a king into an empty column", "K.2", top(col(2)));
        });
        family("DESIRE", "columns' cards go up onto foundations in any suit, an ace onto a king", () -> {
            // Eight foundations get these tops; a single tap on a column card must find the
            // foundation it fits.
            String[] tops = {"K.1", "5.2", "2.1", "2.2", "2.3", "2.4", "3.1", "3.2"};
            lay(() -> {
                for (int i = 0; i < 8; i++) place(row(i), tops[i]);
                place(col(0), "A.3");
                place(col(1), "6.4");
                place(col(2), "9.4");
            });
            allows("an ace onto a king", "A.3");
            // Both the pile change and the card's place are checked, since a change alone could
            // come from another move.
            check("the ace lies on the king", top(row(0)) == card("A.3"));
            allows("a 6 onto a 5 of another suit", "6.4");
            refuses("a 9 with no 8 on a foundation", "9.4");
        });
        family("KINGALBERT", "a card goes onto a column's top card one rank higher of the other colour", () -> {
            put(col(0), "9.3", "6.1");
            put(col(1), "8.1");
            // The tap names the 9 under the 6, not the column's top card, so the move must be
            // refused.
            refuses("an 8 onto a 6 by a tap on the 9 under it", "8.1", "9.3");
        });
        family("GARDEN", "a card goes onto a column's top card one rank higher in any suit", () -> {
            put(col(0), "4.1", "Q.2");
            put(col(1), "3.3");
            refuses("a 3 onto a queen by a tap on the 4 under it", "3.3", "4.1");
        });
        family("FIERCE", "a card goes onto a column's top card one rank higher of its suit", () -> {
            put(col(0), "9.3", "6.1");
            put(col(1), "8.3");
            refuses("an 8 onto a 6 by a tap on the 9 under it", "8.3", "9.3");
        });
        family("MISSMILLIGAN", "once the stock is out, the reserve holds one card", () -> {
            // Lifted cards go to column 7, and emptying the stock first makes the reserve usable.
            spare = col(7);
            put(l.gridCells);
            put(col(0), "9.3");
            put(col(1), "4.1");
            allows("a card into the empty reserve", "9.3", top(l.markList));
            refuses("a card into the full reserve", "4.1", "9.3");
        });
        family("LITTLESPIDER", "foundations: two suits up from the ace, two down from the king; columns one up or down in any suit once the stock is out", () -> {
            // Lifted cards go to the pile, so emptying the stock later leaves the columns as laid.
            spare = l.tileList;
            put(row(0), "A.1");
            put(row(2), "K.3");
            String[] cards = {"2.1", "Q.3", "Q.4", "9.2", "10.3", "J.1", "10.2", "8.4"};
            // Eight columns each hold one named card, so each is a top card.
            lay(() -> {
                for (int i = 0; i < 8; i++) place(col(i), cards[i]);
            });
            allows("a 2 onto the ace of its suit", "2.1", "A.1");
            refuses("a queen onto a king of another suit", "Q.4", "K.3");
            allows("a queen onto the king of its suit", "Q.3", "K.3");
            // The stock still holds cards at this point, so a column-to-column move is refused;
            // emptying it next opens column moves.
            refuses("a column move while the stock has cards", "9.2", "10.3");
            put(l.gridCells);
            allows("a jack onto a 10 of another suit", "J.1", "10.3");
            allows("a 10 onto that jack", "10.2", "J.1");
            refuses("an 8 onto a 10", "8.4", "10.2");
        });
        family("HUNT", "two top cards of the same rank leave", () -> {
            put(col(0), "9.1");
            put(col(1), "9.2");
            put(col(2), "7.3");
            refuses("a pair of two ranks", "9.1", "7.3");
            allows("a pair of one rank", "9.1", "9.2");
        });
        // Reports every failing family at once, with the message each one recorded.
        assertTrue(failures.size() + " rule families fail:\n" + String.join("\n", failures), failures.isEmpty());
    }

    // ---------------------------------------------------------------- the game and its position

    /** Opens the game as the menu does, then runs the family's checks; a failure names the family and the game. */
    private void family(String type, String family, Runnable checks) {
        // An empty property runs every family; otherwise only the comma-separated game types
        // listed.
        String only = System.getProperty("rules", ""); // e.g. -Drules=SPIDER,WELL to try a few
        if (!only.isEmpty() && !List.of(only.split(",")).contains(type)) return;
        try {
            // The registry lookup and `playGame` both run on the game thread, as the menu would
            // call them.
            ActionCounter ac = program.call(() -> GameRegistry.getInstance().findGame(type));
            screen = program.call(() -> {
                program.game.playGame(ac);
                return (GameScreen) program.game.getScreen();
            });
            // A few frames let the new screen show before its pages are closed.
            program.frames(3);
            program.run(() -> {
                // Any page open over the board is closed, so taps reach the cards.
                for (Actor a : screen.stage.getActors().toArray(Actor.class)) if (a instanceof Page) ((Page) a).onClose();
            });
            GamesTest.settle(program, screen);
            l = screen.board.layout;
            placed.clear();
            // The spare pile is the stock while it holds cards; with no columns it is the pile;
            // otherwise it is the last column. A family may override it before calling `put`.
            spare = size(l.gridCells) > 0 ? l.gridCells : l.columnList.isEmpty() ? l.tileList : col(l.columnList.size() - 1);
            checks.run();
        } catch (Throwable t) {
            // An `AssertionError` from `check` or `card` contributes only its message; any other
            // throwable is recorded whole.
            failures.add(type + " [" + family + "]: " + (t instanceof AssertionError ? t.getMessage() : t));
        }
        // Returning to the menu even after a failure makes each family start from the same state.
        program.run(() -> program.game.showMainMenu());
        program.frames(3);
    }

    private CardPile col(int i) {
        return l.columnList.get(i);
    }

    private CardPile row(int i) {
        return l.rowList.get(i);
    }

    /**
     * On an emptied pile this is its empty foot, which the checks use as an "empty column" tap
     * target.
     */
    private static Card top(CardPile p) {
        return p.getTop();
    }

    /**
     * Counts only real cards: null entries and the empty foot are skipped, so an emptied column
     * gives 0.
     */
    private static int size(CardPile p) {
        int n = 0;
        for (Card c : GamesTest.cards(p)) if (c != null && !c.isEmpty()) n++;
        return n;
    }

    private static int[] sizes(List<CardPile> piles) {
        return piles.stream().mapToInt(RulesRows1To48Test::size).toArray();
    }

    /** A card by name ("K.1" the king of suit 1): the one laid out under that name, else the first found. */
    private Card card(Object name) {
        if (name instanceof Card) return (Card) name;
        return placed.computeIfAbsent((String) name, n -> {
            String[] rs = n.split("\\.");
            // The empty string takes index 0, so "A" maps to 1 and "K" to 13, the same scale as
            // `getRankValue`.
            int rank = List.of("", "A", "2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K").indexOf(rs[0]);
            for (CardPile p : GamesTest.piles(l))
                for (Card c : GamesTest.cards(p)) if (c.getRankValue() == rank && c.getSuit().ordinal() + 1 == Integer.parseInt(rs[1])) return c;
            // Thrown inside `family`, this becomes that family's failure, with the whole position
            // printed.
            throw new AssertionError("no " + n + " in the game:\n" + GamesTest.position(l));
        });
    }

    /** Changes the position on the game thread, then lets the game lay its piles out anew. */
    private void lay(Runnable change) {
        // `change` runs on the game thread first; the view is then rebuilt, and the settle waits
        // for any moves this triggers.
        program.run(() -> {
            change.run();
            screen.board.refreshView();
            screen.board.playPutSound();
        });
        GamesTest.settle(program, screen);
    }

    /** The pile holds these cards, face up, over its empty foot if it has one; its other cards go to the spare pile. */
    private void put(CardPile pile, Object... cards) {
        lay(() -> place(pile, cards));
    }

    private void place(CardPile pile, Object... cards) {
        // Lifted cards go to the spare pile, except when the pile being laid is the spare itself;
        // then they go to the last column.
        CardPile to = pile == spare ? col(l.columnList.size() - 1) : spare;
        // The empty foot is kept in place so the pile keeps its base, which empty-column moves
        // tap.
        Card foot = pile.size() > 0 && pile.cardAt(0).isEmpty() ? pile.cardAt(0) : null;
        for (Card c : GamesTest.cards(pile)) {
            if (c == foot) continue;
            pile.removeCard(c);
            // Lifted cards go face down so they are not free to play in the new position.
            to.addFaceDown(c);
        }
        add(pile, cards);
    }

    private void add(CardPile pile, Object... cards) {
        for (Object o : cards) {
            Card c = card(o);
            // The card is first removed from every pile and slot, so it never sits in two places.
            take(c);
            pile.addFaceUp(c);
        }
    }

    /** Slot i of the game's slot array holds the card (null: nothing); the card it held goes to the spare pile. */
    private void slot(int i, Object card) {
        lay(() -> {
            // The old card is returned face down to the spare pile before the slot is cleared or
            // refilled.
            if (l.stateArray[i] != null) spare.addFaceDown(l.stateArray[i]);
            l.stateArray[i] = null;
            if (card == null) return;
            Card c = card(card);
            take(c);
            // Cards in slots are turned face up so they can be tapped.
            c.turnFaceUp();
            l.stateArray[i] = c;
        });
    }

    private void take(Card c) {
        // Removal is tried on every pile, so the caller need not know where the card lies.
        for (CardPile p : GamesTest.piles(l)) p.removeCard(c);
        if (l.stateArray != null)
            for (int i = 0; i < l.stateArray.length; i++) if (l.stateArray[i] == c) l.stateArray[i] = null;
    }

    private void pour(CardPile from, CardPile to) {
        for (Card c : GamesTest.cards(from)) {
            // The empty foot stays, so the source pile keeps its base after pouring.
            if (c.isEmpty()) continue;
            from.removeCard(c);
            to.addCard(c);
        }
    }

    // ---------------------------------------------------------------- a player's taps

    /** Taps the cards one after another as a player taps (each a single tap); says whether the piles changed. */
    private boolean taps(Object... cards) {
        // The view is rebuilt before the snapshot, so the "before" position and the taps see the
        // same layout.
        program.run(() -> screen.board.refreshView());
        String before = program.call(() -> GamesTest.position(l));
        for (Object o : cards) {
            // A name is resolved on the game thread because `card` reads the piles.
            Card c = program.call(() -> card(o));
            program.run(() -> GamesTest.tap(c));
            // Each tap's animation is settled before the next tap, so a two-card move acts as
            // pick-up then drop.
            GamesTest.settle(program, screen);
        }
        return !program.call(() -> GamesTest.position(l)).equals(before);
    }

    /** Taps the card twice, as a double tap. */
    private void doubleTaps(Card card) {
        program.run(() -> {
            GamesTest.tap(card);
            // Both taps run in one game-thread call with no frame between, so the game receives
            // them as a double tap.
            GamesTest.touch(card); // the second tap of a double tap
        });
        GamesTest.settle(program, screen);
    }

    private void allows(String move, Object... cards) {
        check(move + " is taken", taps(cards));
    }

    private void refuses(String move, Object... cards) {
        check(move + " is refused", !taps(cards));
    }

    private void check(String what, boolean holds) {
        // Throwing here ends the current family's remaining checks; `family` catches it and
        // records the message.
        if (!holds) throw new AssertionError("wrong: " + what);
    }
}
