/*
 * Static helpers for a card game that turn a game snapshot into a semicolon-separated string and
 * back, choose card sizes from the board space, and read and write settings through GameHub.
 * serializeGameState writes each pile group with encodeCard, and parseGameState reads the same
 * sections in the same order, using parseCard to take each matching card out of a pool built from
 * the pack. layoutCards picks a card size by snapping the available width and height onto two
 * parallel size ladders, one fixed and one held in GameHub, and mapping each across to the other.
 * Settings are stored as strings, and the getters treat an empty value as "not set".
 */
package app.core2;

import app.cards.CardBack;
import app.cards.CardPack;
import app.cards.ColorTheme;
import app.cards.DialogId;
import app.cards.NewsFilter;
import app.cards.PrefKey;
import app.cards.PromptId;
import app.cards.Rank;
import app.cards.Suit;
import ui.GameCallback;
import ui.VideoUrlCallback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SolitaireHelper {

    /**
     * Adds up the sizes of all piles; an empty list gives 0.
     */
    public static int countCards(ArrayList<CardPile> list) {
        int numCards = 0;
        for (CardPile cardDeck : list)
            numCards += cardDeck.size();
        return numCards;
    }

    /**
     * Splits a count of seconds into hours, minutes and seconds, and pads each part to two digits.
     * For example, 3725 gives hours 1, minutes 62 % 60 = 2 and seconds 5, so "01:02:05"; 65 gives
     * "01:05", because the hours part is written only when it is above zero.
     */
    public static String formatTime(int time) {
        int seconds = time % 60;
        int minutes = (time / 60) % 60;
        int hours = time / 3600;

        String text = "";
        if (hours > 0) {
            if (hours < 10)
                text += "0" + hours + ":";
            else
                text += hours + ":";
        }
        // A zero minutes part still writes "00:", so the result always has at least the mm:ss
        // form, and 0 seconds gives "00:00".
        if (minutes > 0) {
            if (minutes < 10)
                text += "0" + minutes + ":";
            else
                text += minutes + ":";
        } else if (minutes == 0) {
            text += "00:";
        }
        if (seconds > 0) {
            if (seconds < 10)
                text += "0" + seconds;
            else
                text += Integer.toString(seconds);
        } else if (seconds == 0) {
            text += "00";
        }
        return text;
    }

    /**
     * The fetch runs on a new thread, so the callback is invoked on that background thread, not on
     * the caller's thread. Any UI work in the callback has to be moved back to the UI thread by
     * the receiver.
     */
    public static void loadVideoUrlAsync(String game, VideoUrlCallback callback) {
        new Thread(() -> fetchVideoUrl(game, callback)).start();
    }

    /**
     * Turns a value in thousandths into a rough "n FROM m" phrase, with the middle word taken from
     * the "FROM" bundle string. The value is first rounded to one decimal: 333 gives 0.333, then
     * round(3.33) = 3, so 0.3, which is case 3 and "1 FROM 3". Anything that rounds to 1.0 or more
     * falls to the default "10 FROM 10".
     */
    static String formatProbability(int time) {
        String text;
        String bundleText = GameHub.getString("FROM");
        float value = time / 1000F;
        float probability = (float) (Math.round(value * 10) / 10F);
        // Values below 50 round to 0.0 at one decimal, so they are shown in hundredths out of 100
        // instead of falling to a ten-step fraction.
        if (probability == 0) {
            value = (float) Math.round(value * 100) / 100;
            text = (int) (value * 100) + " " + bundleText + " 100";
            return text;
        }
        switch ((int) (probability * 10)) {
            case 1:
                text = "1 " + bundleText + " 10";
                break;
            case 2:
                text = "1 " + bundleText + " 5";
                break;
            case 3:
                text = "1 " + bundleText + " 3";
                break;
            case 4:
                text = "2 " + bundleText + " 5";
                break;
            case 5:
                text = "1 " + bundleText + " 2";
                break;
            case 6:
                text = "3 " + bundleText + " 5";
                break;
            case 7:
                text = "7 " + bundleText + " 10";
                break;
            case 8:
                text = "4 " + bundleText + " 5";
                break;
            case 9:
                text = "9 " + bundleText + " 10";
                break;
            default:
                text = "10 " + bundleText + " 10";
                break;
        }
        return text;
    }

    /**
     * The percentage uses integer division before it is stored in the float, so it is truncated.
     * For example, 2 wins out of 3 gives 200 / 3 = 66, and the result is "66 % (2  / 3)". A total
     * of 0 returns "--" before the division, which avoids dividing by zero.
     */
    public static String formatStats(ActionCounter counter) {
        String text = "";
        int wins = counter.getCount();
        int total = counter.getOtherCount();
        float win;
        if (total == 0)
            return "--";
        win = (wins * 100) / total;
        text = (String) (((int) win) + " %");
        text += (String) (" (" + wins);
        text += (String) ("  / " + total + ")");
        return text;
    }

    /**
     * isFirstLaunch reads this key and stays true until this method has written "1".
     */
    public static void markHelpShown() {
        GameHub.setSetting(PrefKey.HELP_SHOWN, "1");
    }

    /**
     * Only an explicit "0" turns hints off, so an unset (empty) setting counts as enabled. The two
     * swipe checks below work the same way.
     */
    public static boolean isHintsEnabled() {
        return !GameHub.getSetting(PrefKey.HINTS).equals("0");
    }

    public static boolean isSwipeLeftDisabled() {
        return GameHub.getSetting(PrefKey.SWIPE_LEFT).equals("0");
    }

    public static boolean isSwipeRightDisabled() {
        return GameHub.getSetting(PrefKey.SWIPE_RIGHT).equals("0");
    }

    /**
     * Runs start-up setup. Sound is turned off only on the first run, while INITIALIZED is not yet
     * "1". The finished-game counter used by onGameFinished is reset to "0" on every call, so it
     * counts per launch. HIDE_TOP_PANEL is defaulted to true only when it is empty. After that,
     * the rate-request check runs and analytics records the current pack, back, theme and screen
     * size.
     */
    public static void initSettings() {
        if (!GameHub.getSetting(PrefKey.INITIALIZED).equals("1")) {
            GameHub.setSetting(PrefKey.SOUND, Boolean.FALSE.toString());
            GameHub.setSetting(PrefKey.INITIALIZED, "1");
        }
        GameHub.setSetting(PrefKey.FINISHED_GAME_COUNT, "0");
        if (GameHub.getSetting(PrefKey.HIDE_TOP_PANEL).isEmpty())
            GameHub.setSetting(PrefKey.HIDE_TOP_PANEL, Boolean.TRUE.toString());
        RateRequest rateRequest = RateRequest.getInstance();
        rateRequest.checkRequest();

        GameHub.logAnalytics(DialogId.CUSTOM_PACK, GameHub.getCardPack().toString());
        GameHub.logAnalytics(DialogId.CUSTOM_BACK, GameHub.getCardBack().toString());
        GameHub.logAnalytics(DialogId.CUSTOM_BACKGROUND, GameHub.getColorTheme().toString());

        GameHub.logAnalytics(DialogId.SCREEN_SIZE, GameHub.screenWidth + "x" + GameHub.screenHeight);
        DebugFlags.log("SCREEN SIZE = " + GameHub.screenWidth + ":" + GameHub.screenHeight + ". DENSITY = " + GameHub.getDensity());
    }

    /**
     * The check is strict, so a square screen counts as landscape.
     */
    public static boolean isPortrait() {
        return GameHub.screenHeight > GameHub.screenWidth;
    }

    /**
     * True when msg differs from today's yyyyMMdd on the device clock. A null msg throws
     * inside the try and gives false. msg must be built with the same pattern and locale as
     * getTodayDate.
     */
    public static boolean isDateOutdated(String msg) {
        try {
            SimpleDateFormat formatter;
            formatter = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
            Date date = new Date(System.currentTimeMillis());
            return !msg.equals(formatter.format(date));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Sends a POST with no body to the game's URL and reads the whole reply. readLine drops line
     * breaks, so the reply's lines are joined with no separator. The joined text is used as a
     * video id and appended to a watch URL. An empty reply and any IOException both report "", so
     * callers should test for the empty string, not for null.
     */
    private static void fetchVideoUrl(String game, VideoUrlCallback callback) {
        try {
            URL mUrl = new URL(GameHub.getGameUrl(game));
            HttpURLConnection connection = (HttpURLConnection) mUrl.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.connect();
            String line;
            StringBuilder dataBuilder = new StringBuilder();
            // try-with-resources closes the reader even when readLine throws; the IOException then
            // reaches the catch below.
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(connection.getInputStream()))) {
                while ((line = reader.readLine()) != null) {
                    dataBuilder.append(line);
                }
            }
            String data = dataBuilder.toString();
            if (data.isEmpty()) {
                callback.onUrl("");
            } else {
                callback.onUrl("https://www.youtube.com/watch?v=" + data);
            }
        } catch (IOException e) {
            GameHub.reportError(PromptId.getVideoUrl, e);
            callback.onUrl("");
        }
    }

    /**
     * Matching is exact and case-sensitive against bare language codes. A null code gives false,
     * and a tag with a region or upper-case letters, such as "de_DE" or "DE", also gives false.
     */
    static boolean isLongTextLanguage(String lang) {
        if (lang == null) {
            return false;
        }
        return lang.equals("bg") || lang.equals("ca") || lang.equals("cs") ||
                lang.equals("da") || lang.equals("de") || lang.equals("es") ||
                lang.equals("et") || lang.equals("fi") || lang.equals("fil") ||
                lang.equals("fr") || lang.equals("hr") || lang.equals("hu") ||
                lang.equals("in") || lang.equals("it") || lang.equals("lt") ||
                lang.equals("lv") || lang.equals("nb") || lang.equals("nl") ||
                lang.equals("pl") || lang.equals("pt") || lang.equals("ro") ||
                lang.equals("ru") || lang.equals("sk") || lang.equals("sl") ||
                lang.equals("sv") || lang.equals("tr") || lang.equals("uk") ||
                lang.equals("vi");
    }

    /**
     * Only the exact value "left" counts; an empty or any other value gives false.
     */
    public static boolean isOrientationLeft() {
        return GameHub.getSetting(PrefKey.ORIENTATION).equals("left");
    }

    /**
     * The minimum starts at 100, so an empty list, or a list whose piles all hold 100 or more
     * cards, returns 100.
     */
    public static int minCardCount(ArrayList<CardPile> list) {
        int minCount = 100;
        for (int i = 0; i < list.size(); i++)
            if (list.get(i).size() < minCount) {
                minCount = list.get(i).size();
            }
        return minCount;
    }

    /**
     * True until markHelpShown stores a value under HELP_SHOWN.
     */
    public static boolean isFirstLaunch() {
        return GameHub.getSetting(PrefKey.HELP_SHOWN).isEmpty();
    }

    /**
     * A player who already has games (countGames above 0) is never asked, whatever PRIVACY_SHOWN
     * holds. Otherwise the prompt stays pending until PRIVACY_SHOWN equals "1"; this method does
     * not write that value.
     */
    public static boolean isPrivacyPending() {
        if (GameHub.countGames() > 0)
            return false;
        return !GameHub.getSetting(PrefKey.PRIVACY_SHOWN).equals("1");
    }

    /**
     * First treats msg itself as a bundle key, then doubles every newline so that paragraphs are
     * separated by a blank line, and then expands the "@" keys.
     */
    public static String translateMarkup(String msg) {
        String message = msg;
        message = GameHub.getString(message).replace("\n", "\n\n");
        // each "@" starts a 5-character key that is replaced by its bundle text
        while (message.contains("@")) {
            // The loop searches again from the start after each replacement, so an "@" inside the
            // replacement text is expanded as well. Each "@" needs at least four characters after
            // it; otherwise substring(idx, idx + 5) throws.
            int idx = message.indexOf("@");
            String tarStr = message.substring(0, idx);
            String fmt = message.substring(idx + 5);
            message = tarStr + GameHub.getString(message.substring(idx, idx + 5)) + fmt;
        }
        return message;
    }

    /**
     * Finds how many pixels one card may take across (space left of headerLen from
     * GameHub.boardLeftX, divided by stepX) and down (space left of footerLen from
     * GameHub.boardRightX, divided by stepY). The width is snapped down onto the fixed ladder and
     * mapped to its height step, and the height is snapped down onto the GameHub ladder and mapped
     * back to its width. The pair with the smaller width is kept, so the chosen size fits both
     * limits. For example, w1 = 170 gives w2 = 167; if h1 snaps to cardSizeStep06, then h3 = 150,
     * so the step-06 pair wins.
     */
    public static void layoutCards(float stepX, float stepY, CardSpacing cardSpacing, int headerLen, int footerLen, boolean isPortrait) {
        int w1 = (int) ((GameHub.boardLeftX - headerLen) / stepX);
        int h1 = (int) ((GameHub.boardRightX - footerLen) / stepY);

        int w2 = snapCardWidth(w1);
        int h2 = getCardDimension(w2);

        int w3 = nearestCardWidth(h1);
        int h3 = getCardSizeFromDimension(w3);

        // On a tie (w2 == h3) the pair from the height limit is used.
        if (w2 < h3) {
            if (isPortrait) {
                DebugFlags.logCards("Card = " + w2 + "x" + h2 + ", expected = " + w1 + "x" + h1);
            }
            cardSpacing.setSteps(w2, h2);
        } else {
            if (isPortrait) {
                DebugFlags.logCards("Card = " + h3 + "x" + w3 + ", expected = " + w1 + "x" + h1);
            }
            cardSpacing.setSteps(h3, w3);
        }
    }

    /**
     * The enum's toString is the stored form; getBackground, getCardBack and getCardPack compare
     * against the same strings when they read the values back.
     */
    public static void setBackground(ColorTheme val) {
        GameHub.setSetting(PrefKey.BACKGROUND, val.toString());
    }

    public static void setCardBack(CardBack val) {
        GameHub.setSetting(PrefKey.CARD_BACK, val.toString());
    }

    public static void setCardPack(CardPack val) {
        GameHub.setSetting(PrefKey.CARD_PACK, val.toString());
    }

    /**
     * Writes only when nothing is stored yet, so an existing value, including "0", is never
     * overwritten.
     */
    public static void setDefaultSetting(PrefKey key, String value) {
        if (GameHub.getSetting(key).isEmpty())
            GameHub.setSetting(key, value);
    }

    /**
     * Counts finished games in the setting that initSettings resets at each launch. The menu is
     * refreshed on every finish. On the third finish GameHub.resetFinishedCount is called instead
     * of storing 3.
     */
    public static void onGameFinished() {
        try {
            // An empty or non-numeric stored value makes parseInt throw. The empty catch then
            // skips the count and the menu refresh without any error.
            int val = Integer.parseInt(GameHub.getSetting(PrefKey.FINISHED_GAME_COUNT));
            val++;
            GameHub.refreshMenu();
            if (val >= 3) {
                GameHub.resetFinishedCount();
            } else {
                GameHub.setSetting(PrefKey.FINISHED_GAME_COUNT, String.valueOf(val));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Turns one token written by encodeCard into a card taken out of deck. The matched card is
     * removed, so two identical tokens pick two different matching cards. The result is null when
     * nothing in the deck matches.
     */
    private static Card parseCard(String card, CardPile deck) {
        Card crd = null;
        String rank, suit, state;
        switch (card) {
            case "special":
                for (int i = 0; i < deck.size(); i++) {
                    crd = deck.cardAt(i);
                    if (crd != null) {
                        if (crd.isSpecial()) {
                            deck.removeCard(crd);
                            break;
                        } else
                            crd = null;
                    }
                }
                break;
            case "empty":
                for (int i = 0; i < deck.size(); i++) {
                    crd = deck.cardAt(i);
                    if (crd != null) {
                        if (crd.isEmpty()) {
                            deck.removeCard(crd);
                            break;
                        } else
                            crd = null;
                    }
                }
                break;
            default:
                // Token positions are: face state, suit digit, rank character. For example, "13D"
                // means face down, SUIT_3 and RANK_10. A token shorter than three characters makes
                // substring throw.
                state = card.substring(0, 1);
                suit = card.substring(1, 2);
                // A suit character other than 1 to 4 leaves SUIT_SPECIAL; this is how the joker's
                // "5" from encodeCard is read.
                Suit suitVal = Suit.SUIT_SPECIAL;
                switch (suit) {
                    case "1":
                        suitVal = Suit.SUIT_1;
                        break;
                    case "2":
                        suitVal = Suit.SUIT_2;
                        break;
                    case "3":
                        suitVal = Suit.SUIT_3;
                        break;
                    case "4":
                        suitVal = Suit.SUIT_4;
                        break;
                    default:
                        break;
                }
                rank = card.substring(2, 3);
                // There is no "A" case: the ace is the default, so any unknown rank character is
                // also read as an ace.
                Rank rankVal = Rank.RANK_A;
                switch (rank) {
                    case "2":
                        rankVal = Rank.RANK_2;
                        break;
                    case "3":
                        rankVal = Rank.RANK_3;
                        break;
                    case "4":
                        rankVal = Rank.RANK_4;
                        break;
                    case "5":
                        rankVal = Rank.RANK_5;
                        break;
                    case "6":
                        rankVal = Rank.RANK_6;
                        break;
                    case "7":
                        rankVal = Rank.RANK_7;
                        break;
                    case "8":
                        rankVal = Rank.RANK_8;
                        break;
                    case "9":
                        rankVal = Rank.RANK_9;
                        break;
                    case "D":
                        rankVal = Rank.RANK_10;
                        break;
                    case "J":
                        rankVal = Rank.RANK_J;
                        break;
                    case "Q":
                        rankVal = Rank.RANK_Q;
                        break;
                    case "K":
                        rankVal = Rank.RANK_K;
                        break;
                    case "S":
                        rankVal = Rank.RANK_JOKER;
                        break;
                    default:
                        break;
                }
                // A card matches only when both rank and suit match. Breaking right after the
                // removal keeps the index shift from skipping anything. The face state is applied
                // to the matched card, with "1" for face down and anything else for face up.
                for (int i = 0; i < deck.size(); i++) {
                    crd = deck.cardAt(i);
                    if (CardHelper.hasRank(crd, rankVal) && suitVal.equals(crd.getSuit())) {
                        deck.removeCard(crd);
                        if (state.equals("1"))
                            crd.turnFaceDown();
                        else
                            crd.turnFaceUp();
                        break;
                    } else
                        crd = null;
                }
                break;
        }
        return crd;
    }

    /**
     * Cuts msg into pieces of maxLength characters, and the last piece holds the remainder. For
     * example, "abcdefg" with 3 gives "abc", "def", "g", and "abcdef" gives "abc", "def" with no
     * empty tail. A null or empty msg gives an empty list. maxLength must be positive, because 0
     * never shortens src.
     */
    public static ArrayList<String> splitIntoChunks(String msg, int maxLength) {
        ArrayList<String> parts = new ArrayList<>();
        String src = msg;
        if (src == null) {
            return parts;
        }
        if (src.isEmpty()) {
            return parts;
        }
        while (src.length() > maxLength) {
            String block = src.substring(0, maxLength);
            src = src.substring(maxLength);
            parts.add(block);
        }
        parts.add(src);
        return parts;
    }

    /**
     * Only an explicit "0" counts as off.
     */
    public static boolean isAutoProcessOff() {
        return GameHub.getSetting(PrefKey.AUTO_PROCESS).equals("0");
    }

    /**
     * Reads the format written by serializeGameState, in the same section order: count, tableau,
     * foundations, reserves, stock, waste, discard, extra, spare, specials (the LevelData fields
     * columnList, rowList, rowSlots, gridCells, cellList, tileList, chipList, markList and
     * stateArray, in that order). Every token ends with
     * ";", and each pile group starts with its pile count and then, per pile, its card count.
     * Malformed data throws from Integer.parseInt or substring, and nothing here catches it.
     */
    static Snapshot parseGameState(String data, CardPile pack) {
        // Every card is taken from this pool by parseCard, which removes it, so each token uses up
        // one card and no card object lands in two piles.
        CardPile cardPool = new CardPile(pack);

        Card card;

        Snapshot snapshot = new Snapshot();

        String src = data;

        //счетчик
        snapshot.count = Integer.parseInt(src.substring(0, src.indexOf(";")));
        // Each read takes the text up to the next ";" and then cuts off that text and its
        // separator, so src always starts at the next token.
        src = src.substring(src.indexOf(";") + 1);

        //tableau
        int count = Integer.parseInt(src.substring(0, src.indexOf(";")));
        src = src.substring(src.indexOf(";") + 1);
        // For example, "2;1;03K;0;" reads two piles: the first holds one face-up SUIT_3 king, and
        // the second is empty.
        for (int i = 0; i < count; i++) {
            snapshot.state.columnList.add(new CardPile());
            int x = Integer.parseInt(src.substring(0, src.indexOf(";")));
            src = src.substring(src.indexOf(";") + 1);
            for (int y = 0; y < x; y++) {
                String sub = src.substring(0, src.indexOf(";"));
                src = src.substring(src.indexOf(";") + 1);
                card = parseCard(sub, cardPool);   //сразу убираем из пула текущий флеш
                snapshot.state.columnList.get(i).addCard(card);
            }
        }

        //foundations
        count = Integer.parseInt(src.substring(0, src.indexOf(";")));
        src = src.substring(src.indexOf(";") + 1);
        for (int i = 0; i < count; i++) {
            snapshot.state.rowList.add(new CardPile());
            int x = Integer.parseInt(src.substring(0, src.indexOf(";")));
            src = src.substring(src.indexOf(";") + 1);
            for (int y = 0; y < x; y++) {
                String sub = src.substring(0, src.indexOf(";"));
                src = src.substring(src.indexOf(";") + 1);
                card = parseCard(sub, cardPool);   //сразу убираем из пула текущий флеш
                snapshot.state.rowList.get(i).addCard(card);
            }
        }

        //reserves
        count = Integer.parseInt(src.substring(0, src.indexOf(";")));
        src = src.substring(src.indexOf(";") + 1);
        for (int i = 0; i < count; i++) {
            snapshot.state.rowSlots.add(new CardPile());
            int x = Integer.parseInt(src.substring(0, src.indexOf(";")));
            src = src.substring(src.indexOf(";") + 1);
            for (int y = 0; y < x; y++) {
                String sub = src.substring(0, src.indexOf(";"));
                src = src.substring(src.indexOf(";") + 1);
                card = parseCard(sub, cardPool);   //сразу убираем из пула текущий флеш
                snapshot.state.rowSlots.get(i).addCard(card);
            }
        }

        //stock
        count = Integer.parseInt(src.substring(0, src.indexOf(";")));
        src = src.substring(src.indexOf(";") + 1);
        // Stock and the sections after it are single piles, so they have a card count but no pile
        // count.
        for (int i = 0; i < count; i++) {
            String sub = src.substring(0, src.indexOf(";"));
            src = src.substring(src.indexOf(";") + 1);
            card = parseCard(sub, cardPool);   //сразу убираем из пула текущий флеш
            snapshot.state.gridCells.addCard(card);
        }

        //waste
        count = Integer.parseInt(src.substring(0, src.indexOf(";")));
        src = src.substring(src.indexOf(";") + 1);
        for (int i = 0; i < count; i++) {
            String sub = src.substring(0, src.indexOf(";"));
            src = src.substring(src.indexOf(";") + 1);
            card = parseCard(sub, cardPool);   //сразу убираем из пула текущий флеш
            snapshot.state.cellList.addCard(card);
        }

        //discard
        count = Integer.parseInt(src.substring(0, src.indexOf(";")));
        src = src.substring(src.indexOf(";") + 1);
        for (int i = 0; i < count; i++) {
            String sub = src.substring(0, src.indexOf(";"));
            src = src.substring(src.indexOf(";") + 1);
            card = parseCard(sub, cardPool);   //сразу убираем из пула текущий флеш
            snapshot.state.tileList.addCard(card);
        }

        //extra
        count = Integer.parseInt(src.substring(0, src.indexOf(";")));
        src = src.substring(src.indexOf(";") + 1);
        for (int i = 0; i < count; i++) {
            String sub = src.substring(0, src.indexOf(";"));
            src = src.substring(src.indexOf(";") + 1);
            card = parseCard(sub, cardPool);   //сразу убираем из пула текущий флеш
            snapshot.state.chipList.addCard(card);
        }

        //spare
        count = Integer.parseInt(src.substring(0, src.indexOf(";")));
        src = src.substring(src.indexOf(";") + 1);
        for (int i = 0; i < count; i++) {
            String sub = src.substring(0, src.indexOf(";"));
            src = src.substring(src.indexOf(";") + 1);
            card = parseCard(sub, cardPool);   //сразу убираем из пула текущий флеш
            snapshot.state.markList.addCard(card);
        }

        //specials
        count = Integer.parseInt(src.substring(0, src.indexOf(";")));
        src = src.substring(src.indexOf(";") + 1);
        // A count of 0 leaves stateArray as the new Snapshot set it. A "null" token restores an
        // empty slot, which is what the serializer writes for a null entry.
        if (count > 0) {
            snapshot.state.stateArray = new Card[count];
            for (int i = 0; i < count; i++) {
                String sub = src.substring(0, src.indexOf(";"));
                src = src.substring(src.indexOf(";") + 1);
                if (sub.equals("null"))
                    snapshot.state.stateArray[i] = null;
                else
                    snapshot.state.stateArray[i] = parseCard(sub, cardPool);   //сразу убираем из пула текущий флеш
            }
        }

        //формируем состояние включения карт в выделение
        for (int i = 0; i < pack.size(); i++) {
            card = pack.cardAt(i);
            if (card != null)
                snapshot.flags.add(card.isFaceDown());
        }
        return snapshot;
    }

    /**
     * Spreads the space that is not taken by len and period card steps over period + 1 gaps, one
     * before, one between each pair of cards and one after. For example, width 1000, len 100, 4
     * cards with stepX 200 give 1000 − 100 − 800 = 100, so each gap is 100 / 5 = 20. The result is
     * negative when the cards do not fit.
     */
    public static float computeHorizontalGap(CardSpacing cardSpacing, int period, float len) {
        float freeSpace = GameHub.boardLeftX - len - period * cardSpacing.stepX;
        return freeSpace / (period + 1);
    }

    /**
     * This is a plain string comparison, not a numeric one: "10.0" against "9.0" gives false,
     * because '1' sorts before '9'.
     */
    static boolean isGreaterThan(String version, String refVersion) {
        return version.compareTo(refVersion) > 0;
    }

    /**
     * The same split as computeHorizontalGap, along the height, using boardRightX and stepY.
     */
    public static float computeVerticalGap(CardSpacing cardSpacing, int period, float len) {
        float freeSpace = GameHub.boardRightX - len - period * cardSpacing.stepY;
        return freeSpace / (period + 1);
    }

    /**
     * Every token, the last one included, ends with ";". For example, two tableau piles holding
     * one face-up card and nothing give "2;1;<card>;0;". The section order must stay in step
     * with parseGameState. Face-down flags are not written here; they travel inside each card
     * token.
     */
    static String serializeGameState(Snapshot snapshot) {
        StringBuilder data = new StringBuilder();

        data.append(snapshot.count);
        data.append(";");

        data.append(snapshot.state.columnList.size());
        data.append(";");

        // Each pile writes its size and then one token per card, from the bottom (index 0) upward,
        // which is the order in which parseGameState adds them back.
        for (CardPile pile : snapshot.state.columnList) {
            data.append(pile.size());
            data.append(";");
            for (int z = 0; z < pile.size(); z++) {
                data.append(encodeCard(pile.cardAt(z)));
                data.append(";");
            }
        }
        data.append(snapshot.state.rowList.size());
        data.append(";");
        for (CardPile pile : snapshot.state.rowList) {
            data.append(pile.size());
            data.append(";");
            for (int z = 0; z < pile.size(); z++) {
                data.append(encodeCard(pile.cardAt(z)));
                data.append(";");
            }
        }

        data.append(snapshot.state.rowSlots.size());
        data.append(";");
        for (CardPile pile : snapshot.state.rowSlots) {
            data.append(pile.size());
            data.append(";");
            for (int z = 0; z < pile.size(); z++) {
                data.append(encodeCard(pile.cardAt(z)));
                data.append(";");
            }
        }

        // Single piles write only their card count and tokens, matching the flat reads in
        // parseGameState.
        data.append(snapshot.state.gridCells.size());
        data.append(";");
        for (int z = 0; z < snapshot.state.gridCells.size(); z++) {
            data.append(encodeCard(snapshot.state.gridCells.cardAt(z)));
            data.append(";");
        }

        data.append(snapshot.state.cellList.size());
        data.append(";");
        for (int z = 0; z < snapshot.state.cellList.size(); z++) {
            data.append(encodeCard(snapshot.state.cellList.cardAt(z)));
            data.append(";");
        }

        data.append(snapshot.state.tileList.size());
        data.append(";");
        for (int z = 0; z < snapshot.state.tileList.size(); z++) {
            data.append(encodeCard(snapshot.state.tileList.cardAt(z)));
            data.append(";");
        }

        data.append(snapshot.state.chipList.size());
        data.append(";");
        for (int z = 0; z < snapshot.state.chipList.size(); z++) {
            data.append(encodeCard(snapshot.state.chipList.cardAt(z)));
            data.append(";");
        }

        data.append(snapshot.state.markList.size());
        data.append(";");
        for (int z = 0; z < snapshot.state.markList.size(); z++) {
            data.append(encodeCard(snapshot.state.markList.cardAt(z)));
            data.append(";");
        }

        // A missing stateArray is written as count 0, so parsing it back leaves the array
        // unassigned.
        if (snapshot.state.stateArray != null) {
            data.append(snapshot.state.stateArray.length);
            data.append(";");
            for (int z = 0; z < snapshot.state.stateArray.length; z++) {
                if (snapshot.state.stateArray[z] == null)
                    data.append("null").append(";");
                else {
                    data.append(encodeCard(snapshot.state.stateArray[z]));
                    data.append(";");
                }
            }
        } else {
            data.append(0);
            data.append(";");
        }

        return data.toString();
    }

    /**
     * Starts from 10000 and takes off 4 per second, 30 per undo and 30 per move; with autoplay on,
     * it also takes off 20 times getScore. For example, 100 s, 2 undos and 50 moves without
     * autoplay give 10000 − 400 − 60 − 1500 = 8040. Results below 0 are raised to 0.
     */
    public static int computeScore(SolitaireBase match) {
        int x = 0;
        if (match.isAutoplayOn()) {
            x = 10000 - match.getScore() * 20 - match.getSeconds() * 4 - match.getUndoCount() * 30;
            x -= match.getMoveCount() * 30;
        } else {
            x = 10000 - match.getSeconds() * 4 - match.getUndoCount() * 30;
            x -= match.getMoveCount() * 30;
        }

        x = Math.max(x, 0);
        return x;
    }

    /**
     * Runs the default choice once, guarded by NEW_PACK being empty. A player who already has
     * games gets MYPACK, the OLD theme and BACK1, and gameCallback is run. A new player gets
     * PACK1, GREEN and BACK1, and there is no callback. Each choice is both applied to GameHub and
     * stored. On later calls the stored choices are read back and applied.
     */
    public static void initNewPackDefaults(GameCallback gameCallback) {
        if (GameHub.getSetting(PrefKey.NEW_PACK).isEmpty()) {
            String code = "0";
            if (GameHub.countGames() > 0) {
                code = "1";
            }

            CardPack val = CardPack.PACK1;
            if (code.equals("1"))
                val = CardPack.MYPACK;
            GameHub.setCardPack(val);
            GameHub.setSetting(PrefKey.CARD_PACK, val.toString());

            ColorTheme col = ColorTheme.GREEN;
            if (code.equals("1")) {
                col = ColorTheme.OLD;
                GameHub.setColorTheme(col);
                GameHub.setSetting(PrefKey.BACKGROUND, col.toString());
                CardBack qual = CardBack.BACK1;
                GameHub.setCardBack(qual);
                GameHub.setSetting(PrefKey.CARD_BACK, qual.toString());

                gameCallback.run();
            } else {
                CardBack qual = CardBack.BACK1;
                GameHub.setCardBack(qual);
                GameHub.setSetting(PrefKey.CARD_BACK, qual.toString());

                GameHub.setColorTheme(col);
                GameHub.setSetting(PrefKey.BACKGROUND, col.toString());
            }

            GameHub.setSetting(PrefKey.NEW_PACK, "1");
        } else {
            GameHub.setCardPack(getCardPack());
            GameHub.setCardBack(getCardBack());
            GameHub.setColorTheme(getBackground());
        }
    }

    /**
     * A normal card becomes three characters: face down (1 or 0), suit digit, rank character. For
     * example, a face-down SUIT_3 ten gives "13D". Ten uses "D" so that every rank is a single
     * character, which parseCard reads by position.
     */
    private static String encodeCard(Card crd) {
        String state, card = "";
        // A null card gives an empty token.
        if (crd == null) {
            return card;
        } else if (crd.isEmpty())
            return "empty";
        else if (crd.isSpecial())
            return "special";
        else {
            if (crd.isFaceDown()) {
                state = card + "1";
            } else
                state = card + "0";

            // A joker with none of the four suits gets "5"; parseCard has no "5" case, so it reads
            // it back as SUIT_SPECIAL.
            if (Suit.SUIT_1.equals(crd.getSuit()))
                card = state + "1";
            else if (Suit.SUIT_2.equals(crd.getSuit()))
                card = state + "2";
            else if (Suit.SUIT_3.equals(crd.getSuit()))
                card = state + "3";
            else if (Suit.SUIT_4.equals(crd.getSuit()))
                card = state + "4";
            else if (Rank.RANK_JOKER.equals(crd.getRank()))
                card = state + "5";
            else
                card = state;

            if (Rank.RANK_2.equals(crd.getRank()))
                card += "2";
            else if (Rank.RANK_3.equals(crd.getRank()))
                card += "3";
            else if (Rank.RANK_4.equals(crd.getRank()))
                card += "4";
            else if (Rank.RANK_5.equals(crd.getRank()))
                card += "5";
            else if (Rank.RANK_6.equals(crd.getRank()))
                card += "6";
            else if (Rank.RANK_7.equals(crd.getRank()))
                card += "7";
            else if (Rank.RANK_8.equals(crd.getRank()))
                card += "8";
            else if (Rank.RANK_9.equals(crd.getRank()))
                card += "9";
            else if (Rank.RANK_10.equals(crd.getRank()))
                card += "D";
            else if (Rank.RANK_J.equals(crd.getRank()))
                card += "J";
            else if (Rank.RANK_Q.equals(crd.getRank()))
                card += "Q";
            else if (Rank.RANK_K.equals(crd.getRank()))
                card += "K";
            else if (Rank.RANK_A.equals(crd.getRank()))
                card += "A";
            else if (Rank.RANK_JOKER.equals(crd.getRank()))
                card += "S";

            return card;
        }
    }

    /**
     * An empty list gives true, since no pile breaks the rule.
     */
    public static boolean allPilesHaveSize(ArrayList<CardPile> list, int value) {
        for (CardPile pile : list) {
            if (pile.size() != value)
                return false;
        }
        return true;
    }

    /**
     * Gives the same answer as countCards(list) == value.
     */
    public static boolean totalCardsEquals(ArrayList<CardPile> list, int value) {
        int count = 0;
        for (CardPile p : list)
            count += p.size();
        return count == value;
    }

    /**
     * Calendar handles month and year rollover: adding 1 to the last day of a month gives the
     * first day of the next month, and a negative addDay goes back.
     */
    static String formatDateOffset(Date msg, int addDay) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(msg);
        calendar.add(Calendar.DAY_OF_MONTH, addDay);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        return format.format(calendar.getTime());
    }

    public static boolean isDoubleClickOff() {
        return GameHub.getSetting(PrefKey.DOUBLE_CLICK).equals("0");
    }

    /**
     * Empty gives GREEN, but any other value that is not recognised gives OLD.
     */
    public static ColorTheme getBackground() {
        String val = GameHub.getSetting(PrefKey.BACKGROUND);
        if (val.isEmpty())
            return ColorTheme.GREEN;
        if (ColorTheme.GREEN.toString().equals(val))
            return ColorTheme.GREEN;
        if (ColorTheme.GREEN2.toString().equals(val))
            return ColorTheme.GREEN2;
        if (ColorTheme.RED.toString().equals(val))
            return ColorTheme.RED;
        if (ColorTheme.BLUE.toString().equals(val))
            return ColorTheme.BLUE;
        return ColorTheme.OLD;
    }

    /**
     * Empty gives BACK1, while a stored value that is not recognised falls through to BACK16.
     */
    public static CardBack getCardBack() {
        String val = GameHub.getSetting(PrefKey.CARD_BACK);
        if (val.isEmpty())
            return CardBack.BACK1;
        if (CardBack.BACK1.toString().equals(val))
            return CardBack.BACK1;
        if (CardBack.BACK2.toString().equals(val))
            return CardBack.BACK2;
        if (CardBack.BACK3.toString().equals(val))
            return CardBack.BACK3;
        if (CardBack.BACK4.toString().equals(val))
            return CardBack.BACK4;
        if (CardBack.BACK5.toString().equals(val))
            return CardBack.BACK5;
        if (CardBack.BACK6.toString().equals(val))
            return CardBack.BACK6;
        if (CardBack.BACK7.toString().equals(val))
            return CardBack.BACK7;
        if (CardBack.BACK8.toString().equals(val))
            return CardBack.BACK8;
        if (CardBack.BACK9.toString().equals(val))
            return CardBack.BACK9;
        if (CardBack.BACK10.toString().equals(val))
            return CardBack.BACK10;
        if (CardBack.BACK11.toString().equals(val))
            return CardBack.BACK11;
        if (CardBack.BACK12.toString().equals(val))
            return CardBack.BACK12;
        if (CardBack.BACK13.toString().equals(val))
            return CardBack.BACK13;
        if (CardBack.BACK14.toString().equals(val))
            return CardBack.BACK14;
        if (CardBack.BACK15.toString().equals(val))
            return CardBack.BACK15;
        return CardBack.BACK16;
    }

    /**
     * Returns the first GameHub step, checked from 01 to 25, that limit reaches, and step 25 when
     * none is reached. It picks the largest step that fits only if the steps are set up from
     * largest to smallest.
     */
    private static int nearestCardWidth(int limit) {
        if (limit >= GameHub.cardSizeStep01)
            return GameHub.cardSizeStep01;
        else if (limit >= GameHub.cardSizeStep02)
            return GameHub.cardSizeStep02;
        else if (limit >= GameHub.cardSizeStep03)
            return GameHub.cardSizeStep03;
        else if (limit >= GameHub.cardSizeStep04)
            return GameHub.cardSizeStep04;
        else if (limit >= GameHub.cardSizeStep05)
            return GameHub.cardSizeStep05;
        else if (limit >= GameHub.cardSizeStep06)
            return GameHub.cardSizeStep06;
        else if (limit >= GameHub.cardSizeStep07)
            return GameHub.cardSizeStep07;
        else if (limit >= GameHub.cardSizeStep08)
            return GameHub.cardSizeStep08;
        else if (limit >= GameHub.cardSizeStep09)
            return GameHub.cardSizeStep09;
        else if (limit >= GameHub.cardSizeStep10)
            return GameHub.cardSizeStep10;
        else if (limit >= GameHub.cardSizeStep11)
            return GameHub.cardSizeStep11;
        else if (limit >= GameHub.cardSizeStep12)
            return GameHub.cardSizeStep12;
        else if (limit >= GameHub.cardSizeStep13)
            return GameHub.cardSizeStep13;
        else if (limit >= GameHub.cardSizeStep14)
            return GameHub.cardSizeStep14;
        else if (limit >= GameHub.cardSizeStep15)
            return GameHub.cardSizeStep15;
        else if (limit >= GameHub.cardSizeStep16)
            return GameHub.cardSizeStep16;
        else if (limit >= GameHub.cardSizeStep17)
            return GameHub.cardSizeStep17;
        else if (limit >= GameHub.cardSizeStep18)
            return GameHub.cardSizeStep18;
        else if (limit >= GameHub.cardSizeStep19)
            return GameHub.cardSizeStep19;
        else if (limit >= GameHub.cardSizeStep20)
            return GameHub.cardSizeStep20;
        else if (limit >= GameHub.cardSizeStep21)
            return GameHub.cardSizeStep21;
        else if (limit >= GameHub.cardSizeStep22)
            return GameHub.cardSizeStep22;
        else if (limit >= GameHub.cardSizeStep23)
            return GameHub.cardSizeStep23;
        else if (limit >= GameHub.cardSizeStep24)
            return GameHub.cardSizeStep24;
        else
            return GameHub.cardSizeStep25;
    }

    /**
     * Maps each exact width from snapCardWidth to the GameHub step with the same position. Any
     * other value, including the lowest width 28, gives step 25.
     */
    private static int getCardDimension(int val) {
        if (val == 230)
            return GameHub.cardSizeStep01;
        else if (val == 204)
            return GameHub.cardSizeStep02;
        else if (val == 180)
            return GameHub.cardSizeStep03;
        else if (val == 167)
            return GameHub.cardSizeStep04;
        else if (val == 158)
            return GameHub.cardSizeStep05;
        else if (val == 150)
            return GameHub.cardSizeStep06;
        else if (val == 144)
            return GameHub.cardSizeStep07;
        else if (val == 133)
            return GameHub.cardSizeStep08;
        else if (val == 125)
            return GameHub.cardSizeStep09;
        else if (val == 119)
            return GameHub.cardSizeStep10;
        else if (val == 114)
            return GameHub.cardSizeStep11;
        else if (val == 108)
            return GameHub.cardSizeStep12;
        else if (val == 102)
            return GameHub.cardSizeStep13;
        else if (val == 88)
            return GameHub.cardSizeStep14;
        else if (val == 80)
            return GameHub.cardSizeStep15;
        else if (val == 74)
            return GameHub.cardSizeStep16;
        else if (val == 70)
            return GameHub.cardSizeStep17;
        else if (val == 63)
            return GameHub.cardSizeStep18;
        else if (val == 59)
            return GameHub.cardSizeStep19;
        else if (val == 55)
            return GameHub.cardSizeStep20;
        else if (val == 51)
            return GameHub.cardSizeStep21;
        else if (val == 47)
            return GameHub.cardSizeStep22;
        else if (val == 42)
            return GameHub.cardSizeStep23;
        else if (val == 36)
            return GameHub.cardSizeStep24;
        else
            return GameHub.cardSizeStep25;
    }

    /**
     * Only PACK1 and MYPACK are recognised; empty or any other value gives PACK1.
     */
    private static CardPack getCardPack() {
        String val = GameHub.getSetting(PrefKey.CARD_PACK);
        CardPack pack = CardPack.PACK1;
        if (pack.toString().equals(val))
            return pack;
        pack = CardPack.MYPACK;
        if (pack.toString().equals(val))
            return pack;
        return CardPack.PACK1;
    }

    /**
     * Rounds limit down to the nearest width on the fixed ladder. For example, 170 gives 167 and
     * 1000 gives 230. Anything below 36, zero and negatives included, gives 28.
     */
    private static int snapCardWidth(int limit) {
        if (limit >= 230)
            return 230;
        else if (limit >= 204)
            return 204;
        else if (limit >= 180)
            return 180;
        else if (limit >= 167)
            return 167;
        else if (limit >= 158)
            return 158;
        else if (limit >= 150)
            return 150;
        else if (limit >= 144)
            return 144;
        else if (limit >= 133)
            return 133;
        else if (limit >= 125)
            return 125;
        else if (limit >= 119)
            return 119;
        else if (limit >= 114)
            return 114;
        else if (limit >= 108)
            return 108;
        else if (limit >= 102)
            return 102;
        else if (limit >= 88)
            return 88;
        else if (limit >= 80)
            return 80;
        else if (limit >= 74)
            return 74;
        else if (limit >= 70)
            return 70;
        else if (limit >= 63)
            return 63;
        else if (limit >= 59)
            return 59;
        else if (limit >= 55)
            return 55;
        else if (limit >= 51)
            return 51;
        else if (limit >= 47)
            return 47;
        else if (limit >= 42)
            return 42;
        else if (limit >= 36)
            return 36;
        else
            return 28;
    }

    /**
     * The reverse of getCardDimension. If two GameHub steps are equal, the earlier one wins, and a
     * value that matches no step gives 28.
     */
    private static int getCardSizeFromDimension(int val) {
        if (val == GameHub.cardSizeStep01)
            return 230;
        else if (val == GameHub.cardSizeStep02)
            return 204;
        else if (val == GameHub.cardSizeStep03)
            return 180;
        else if (val == GameHub.cardSizeStep04)
            return 167;
        else if (val == GameHub.cardSizeStep05)
            return 158;
        else if (val == GameHub.cardSizeStep06)
            return 150;
        else if (val == GameHub.cardSizeStep07)
            return 144;
        else if (val == GameHub.cardSizeStep08)
            return 133;
        else if (val == GameHub.cardSizeStep09)
            return 125;
        else if (val == GameHub.cardSizeStep10)
            return 119;
        else if (val == GameHub.cardSizeStep11)
            return 114;
        else if (val == GameHub.cardSizeStep12)
            return 108;
        else if (val == GameHub.cardSizeStep13)
            return 102;
        else if (val == GameHub.cardSizeStep14)
            return 88;
        else if (val == GameHub.cardSizeStep15)
            return 80;
        else if (val == GameHub.cardSizeStep16)
            return 74;
        else if (val == GameHub.cardSizeStep17)
            return 70;
        else if (val == GameHub.cardSizeStep18)
            return 63;
        else if (val == GameHub.cardSizeStep19)
            return 59;
        else if (val == GameHub.cardSizeStep20)
            return 55;
        else if (val == GameHub.cardSizeStep21)
            return 51;
        else if (val == GameHub.cardSizeStep22)
            return 47;
        else if (val == GameHub.cardSizeStep23)
            return 42;
        else if (val == GameHub.cardSizeStep24)
            return 36;
        else
            return 28;
    }

    /**
     * This is the same yyyyMMdd pattern and default locale that isDateOutdated compares against,
     * so a stored value from here reads as current until the device date changes.
     */
    public static String getTodayDate() {
        SimpleDateFormat formatter;
        formatter = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        Date date = new Date(System.currentTimeMillis());
        return formatter.format(date);
    }

    /**
     * Uses the device clock, as getTodayDate does.
     */
    static String getSystemDate() {
        SimpleDateFormat formatter;
        formatter = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        Date date = new Date();
        return formatter.format(date);
    }

    /**
     * Looks only at piles holding exactly one card. It returns the first such card that isEmpty()
     * reports, scanning piles in list order, and null when there is none.
     */
    public static Card findSingleTopCard(ArrayList<CardPile> source) {
        Card crd = null;
        for (int n = 0; n < source.size(); n++) {
            if (source.get(n).size() == 1) {
                crd = source.get(n).getTop();
                if (crd != null)
                    if (crd.isEmpty())
                        return crd;
            }
        }
        return null;
    }

    /**
     * Scales a base size by the screen density and truncates toward zero: density 2.5 gives 100.
     */
    static int getSmallMargin() {
        return (int) (40 * GameHub.getDensity());
    }

    static int getLargeMargin() {
        return (int) (80 * GameHub.getDensity());
    }

    /**
     * 60 density-scaled units in portrait and 40 otherwise, using the strict height > width test
     * of isPortrait.
     */
    static int getMarginForOrientation() {
        if (isPortrait())
            return (int) (60 * GameHub.getDensity());
        else
            return (int) (40 * GameHub.getDensity());
    }

    /**
     * Picks one of four policy addresses by platform and by whether the bundle's "ID" string
     * equals "RU".
     */
    public static String getPrivacyUrl() {
        if (GameHub.isIos()) {
            if (GameHub.getString("ID").equals("RU")) {
                return "https://privacy.example/ru-ios";
            }
            return "https://privacy.example/ios";
        }
        if (GameHub.getString("ID").equals("RU")) {
            return "https://privacy.example/ru";
        }
        return "https://privacy.example/";
    }

    /**
     * Only "news" and "favorites" are recognised. An empty or unknown value, or an exception while
     * reading the setting, gives smAll.
     */
    public static NewsFilter getShowMode() {
        try {
            String val = GameHub.getSetting(PrefKey.SHOW_MODE);
            if (!val.isEmpty()) {
                switch (val) {
                    case "news":
                        return NewsFilter.smNews;
                    case "favorites":
                        return NewsFilter.smFavorites;
                }
            }
        } catch (Exception e) {
        }
        return NewsFilter.smAll;
    }

    /**
     * Keeps the first 30 UTF-16 chars, so a character made of a surrogate pair can be cut in half
     * at the limit. Null gives "".
     */
    public static String truncateText(String msg) {
        if (msg == null)
            return "";
        if (msg.length() > 30)
            return msg.substring(0, 30);
        return msg;
    }
}
