/*
 * Keeps one shared, ordered list of per-game counters, one ActionCounter per GameType, and routes
 * menu actions to those counters and to each game's screen singleton. The constructor builds the
 * list once in initGames and then fills flags and both counts from data read through GameHub;
 * later, refreshAll repeats only the count loading. Menu code reads the list through searchGames,
 * getVisibleGames and getFinishedGames, changes flags and counts through startGame, resetGame,
 * markFavorite and unmarkFavorite, and turns a counter into a screen with createGameScreen.
 * preloadGames resets the static screen instances in bulk, and releaseGame resets them one type at
 * a time. Enum names serve as keys both for the persisted GameHub data and for title strings.
 */
package app.core2;

import app.menu.GameScreen;
import core.BuildConfig;
import ui.GameListener;

import java.util.ArrayList;
import java.util.Map;

/**
 * It can be reached only through getInstance, because the constructor is private. Nothing in this
 * class clears instance, so the list built on first use stays in place for the rest of the run.
 */
public class GameRegistry {

    /**
     * Master list in base order. It stays null until initGames runs in the constructor, so every
     * loop over it depends on construction having finished. The lists returned by the query
     * methods hold the same ActionCounter objects, so a change made through startGame or
     * markFavorite shows up wherever those counters are held.
     */
    private ArrayList<ActionCounter> games = null;

    /**
     * Set lazily by getInstance and never reset here.
     */
    private static GameRegistry instance;

    /**
     * All setup runs here, including the GameHub reads in initGames. GameHub therefore has to
     * answer getString, getSettings, getRecent and getStarts before the first getInstance call.
     */
    private GameRegistry ()
    {
        // Building and loading happen in one step, so a registry that exists always has its list
        // already built and loaded.
        initGames() ;
    }

    /**
     * Sets count to zero on every game. Only refreshAll calls it, right before loadScores. The
     * reset makes a game with no entry in the settings map end at 0 instead of keeping a value
     * from earlier in the session.
     */
    private void resetScores()
    {
        // Index loop over the live list. Nothing is added or removed, so the size stays fixed
        // during the loop.
        for(int i=0; i<games.size() ; i++)
        {
            games.get(i).setCount(0);
        }
    }

    /**
     * Same pattern as resetScores, but for otherCount, which loadTimes then refills from
     * GameHub.getStarts.
     */
    private void resetTimes()
    {
        for(int i=0; i<games.size() ; i++)
        {
            games.get(i).setOtherCount(0);
        }
    }

    /**
     * An empty filter matches every game. Otherwise the test is a case-insensitive substring match
     * against the localized title from getTitle, not against the enum name. For example, the
     * filter "PID" matches the title "Spider", because both are lowercased to "pid" and "spider"
     * before contains runs. A null filter throws on the equals call.
     */
    private boolean matchesFilter(GameType g , String filter)
    {
        // Both strings are lowercased on every call, and the title is fetched from the bundle on
        // every call as well.
        if ((filter.equals("")) || (getTitle(g).toLowerCase().contains(filter.toLowerCase())))
            return true;
        else return false;
    }

    /**
     * Copies persisted values from GameHub.getSettings into each game's count. Keys are enum names
     * such as "GOLF". A game without a key keeps whatever count it already holds, which is why
     * refreshAll zeroes the counts first. It is called from initGames after games is filled, and
     * from refreshAll.
     */
    private void loadScores()
    {
        // The whole map is fetched once, before the loop, rather than once per game.
        Map<String , Integer> m = GameHub.getSettings() ;
        for (int i = 0; i < games.size(); i++) {

            // toString on a GameType gives its declared name, because the enum overrides nothing.
            // The key check leaves games without a stored value untouched.
            if (m.containsKey(games.get(i).listener.toString()))
            {
                games.get(i).setCount(m.get(games.get(i).listener.toString()));
            }
        }
    }

    /**
     * Marks a game as flagged when its enum name appears in GameHub.getRecent. It only ever sets
     * the flag and never clears it, and only initGames calls it. After construction, flags
     * therefore change only through markFavorite and unmarkFavorite. contains on a list is a
     * linear scan, so the cost grows with both list sizes.
     */
    private void loadDone()
    {
          // Fetched once. contains compares with String.equals, so names must match exactly, case
          // included.
          ArrayList<String> m = GameHub.getRecent() ;

          // The backward walk does not affect the result, because each game is checked on its own.
          for(int i= games.size()-1 ; i >-1  ; i--)
          {
              if (m.contains(games.get(i).listener.toString())) games.get(i).setFlag(true);
          }
    }

    /**
     * Builds games in two passes. First, every counter is created into the scratch list ii, with
     * its constructor values, in one order. Then takeGame pulls the counters out by type in the
     * order the list should have. Because takeGame removes what it returns, each type must be
     * added to ii exactly once and taken exactly once. A type that is taken without being added,
     * or taken twice, puts a null into games, and later loops that read listener fail on it. The
     * GameHub loads come last because each of them walks games.
     */
    private void initGames()
    {
          // Scratch list. Only its contents move into games, and it is cleared at the end.
          ArrayList<ActionCounter> ii = new ArrayList<ActionCounter>() ;
          // TEST is created only on debug builds. Its takeGame call further down sits behind the
          // same BuildConfig.DEBUG check, and the two checks must stay in step so the take always
          // finds the counter in ii.
          if (BuildConfig.DEBUG)
		  {
        // On debug builds this is the first entry of ii. Its take is also first, so TEST leads
        // games.
        ii.add(new ActionCounter( GameType.TEST, 1000 , 10000, true, true));
      }
        // Each line keeps the constant in a local so the second pass can name it. The local holds
        // the same enum constant, so the local and GameType.X work the same in takeGame. The
        // numbers and booleans go straight into ActionCounter as written. The order of these lines
        // has no effect on the final order of games.
        GameType T_FD = GameType.FORTRESS_DEFENDER ; ii.add(new ActionCounter( T_FD, 500 , 154, true, true));
        GameType T_SG = GameType.SIEGE ; ii.add(new ActionCounter( T_SG, 800 , 153, true, true));
        GameType T_LN = GameType.LINE ; ii.add(new ActionCounter( T_LN, 200 , 152, true, true));
        // From this entry on, the constructor gets one boolean instead of two, so a different
        // ActionCounter constructor is used.
        GameType T_LS = GameType.LIGHTSHADOW ; ii.add(new ActionCounter( T_LS, 200 , 151, true));
        GameType T_SP = GameType.SIXPILES ; ii.add(new ActionCounter( T_SP, 200 , 150, true));
        GameType T_DP = GameType.DIPLOMAT ; ii.add(new ActionCounter( T_DP, 1000 , 149, true));
        GameType T_WS = GameType.WASP ; ii.add(new ActionCounter( T_WS, 270 , 148, true));
        GameType T_TRANGC = GameType.TRIANGLE_CLOSED ; ii.add(new ActionCounter( T_TRANGC, 470 , 147, true));
        GameType T_TRANG = GameType.TRIANGLE ; ii.add(new ActionCounter( T_TRANG, 480 , 146, true));
        GameType T_EW = GameType.EAGLE_WING ; ii.add(new ActionCounter( T_EW, 770 , 145, true));
        GameType T_AT = GameType.AMERICAN_TOAD ; ii.add(new ActionCounter( T_AT, 840 , 144, true));
        GameType T_BS = GameType.FOURTEEN ; ii.add(new ActionCounter( T_BS, 300 , 143, true));
        GameType T_18 = GameType.AGNESSOREL ; ii.add(new ActionCounter( T_18, 440 , 142, true));
        GameType JOSEPHINE = GameType.JOSEPHINE; ii.add(new ActionCounter(JOSEPHINE , 190 , 141 , true));
        GameType T_HR = GameType.HORIZON ; ii.add(new ActionCounter( T_HR, 80 , 140, true));
        GameType T_JR = GameType.JAPANESE_RUG ; ii.add(new ActionCounter( T_JR, 620 , 139, true));
        GameType T_IG = GameType.IMPERIAL_GUARD ; ii.add(new ActionCounter( T_IG, 490 , 138, true));
        GameType T_SH = GameType.SHOOTING ; ii.add(new ActionCounter( T_SH, 360 , 137, true));
        GameType ROYALCOURT = GameType.ROYALCOURT ; ii.add(new ActionCounter( ROYALCOURT , 510 , 136 , true));
        GameType PAIRS = GameType.PAIRS; ii.add(new ActionCounter(PAIRS , 190 , 135 , true));
        GameType T_SN = GameType.SNOWFLAKE; ii.add(new ActionCounter(T_SN , 670 , 134, true));
        GameType T_MKR = GameType.MENKAURE; ii.add(new ActionCounter(T_MKR , 130 , 133, true));
        GameType T_66 = GameType.SIXTOSIX; ii.add(new ActionCounter(T_66 , 130 , 132, true));
        GameType T_WO = GameType.WITHOUTBEGINNING ; ii.add(new ActionCounter( T_WO, 70 , 131, true));
        GameType VASSAL = GameType.VASSAL ; ii.add(new ActionCounter( VASSAL, 630 , 130 , true));
        GameType T_BR = GameType.BARRIER ; ii.add(new ActionCounter( T_BR, 740 , 129, true));
        GameType T_SO = GameType.SOLITAIREOPEN ; ii.add(new ActionCounter( T_SO, 570 , 128, true));
        GameType T_HP = GameType.HARP ; ii.add(new ActionCounter( T_HP, 150 , 127, true));
        GameType BARRICADE = GameType.BARRICADE; ii.add(new ActionCounter(BARRICADE , 320 , 126 , true));
        GameType FREECELLJOKER = GameType.FREECELLJOKER; ii.add(new ActionCounter(FREECELLJOKER , 440 , 125, true));
        GameType SOLITAIREVEGASJOKER = GameType.SOLITAIREVEGASJOKER; ii.add(new ActionCounter(SOLITAIREVEGASJOKER , 210 , 124 , true));
        GameType SOLITAIREDOUBLEJOKER = GameType.SOLITAIREDOUBLEJOKER; ii.add(new ActionCounter(SOLITAIREDOUBLEJOKER, 860 , 123, true));
        GameType AUDIENCE = GameType.AUDIENCE; ii.add(new ActionCounter(AUDIENCE , 710 , 122 , true));
        GameType MATH = GameType.MATH; ii.add(new ActionCounter(MATH , 160 , 121 , true));
        GameType DUKE = GameType.DUKE; ii.add(new ActionCounter(DUKE , 670 , 120 , true));
        GameType CLOVER = GameType.CLOVER; ii.add(new ActionCounter(CLOVER , 120 , 119 , true));
        GameType ALIBABA = GameType.ALIBABA; ii.add(new ActionCounter(ALIBABA , 400 , 118 , true));
        GameType ARIZONA = GameType.ARIZONA; ii.add(new ActionCounter(ARIZONA , 800 , 117 , true));
        GameType ACCORDION2 = GameType.ACCORDION2; ii.add(new ActionCounter(ACCORDION2 , 20 , 116 , true));
        GameType DEUCES = GameType.DEUCES; ii.add(new ActionCounter(DEUCES , 480 , 115 , true));
        GameType COLONEL = GameType.COLONEL; ii.add(new ActionCounter(COLONEL , 740 , 114 , true));
        GameType INTRIGUE = GameType.INTRIGUE; ii.add(new ActionCounter(INTRIGUE , 820 , 113 , true));
        GameType NAPOLEON_ESCAPE = GameType.NAPOLEON_ESCAPE; ii.add(new ActionCounter(NAPOLEON_ESCAPE , 440 , 112 , true));
        GameType HERRINGBONE4 = GameType.HERRINGBONE4; ii.add(new ActionCounter(HERRINGBONE4 , 690 , 111 , true));
        GameType TWELVEMAIDS2 = GameType.TWELVEMAIDS2; ii.add(new ActionCounter(TWELVEMAIDS2 , 200 , 110 , true));
        GameType TRAVELERS = GameType.TRAVELERS; ii.add(new ActionCounter(TRAVELERS , 180 , 109 , false));
        GameType CONSTITUTION = GameType.CONSTITUTION; ii.add(new ActionCounter(CONSTITUTION , 130 , 108 , true));
        GameType TWELVEMAIDS = GameType.TWELVEMAIDS; ii.add(new ActionCounter(TWELVEMAIDS, 270 , 107, true));
        GameType BARLEYBREAK = GameType.BARLEYBREAK; ii.add(new ActionCounter(BARLEYBREAK , 500 , 106 , true));
        GameType HANOI = GameType.HANOI; ii.add(new ActionCounter(HANOI, 1000 , 105 , true));
        GameType SOLITAIREVEGAS = GameType.SOLITAIREVEGAS; ii.add(new ActionCounter(SOLITAIREVEGAS , 30 , 104 , true));
        GameType COMPUTATION = GameType.COMPUTATION; ii.add(new ActionCounter(COMPUTATION , 160 , 103 , true));
        GameType FORTUNE = GameType.FORTUNE; ii.add(new ActionCounter(FORTUNE , 970 , 102 , true));
        GameType AGNESBERNAU = GameType.AGNESBERNAU; ii.add(new ActionCounter(AGNESBERNAU , 300 , 101 , true));
        GameType OLDTIME = GameType.OLDTIME; ii.add(new ActionCounter(OLDTIME , 680 , 100 , true));
        GameType RAINBOW = GameType.RAINBOW; ii.add(new ActionCounter(RAINBOW , 130 , 99 , true));
        GameType BEETLE = GameType.BEETLE; ii.add(new ActionCounter(BEETLE , 450 , 98 , true));
        GameType TWOCELLS = GameType.TWOCELLS; ii.add(new ActionCounter(TWOCELLS , 600 , 97 , true));
        GameType UKRAINIAN = GameType.UKRAINIAN; ii.add(new ActionCounter(UKRAINIAN , 60 , 96 , true));
        GameType WEB = GameType.WEB; ii.add(new ActionCounter(WEB, 420 , 95, true));
        GameType MEMORY = GameType.MEMORY ; ii.add(new ActionCounter(MEMORY, 1000 , 94, true));
        GameType DIAMOND = GameType.DIAMOND ; ii.add(new ActionCounter(DIAMOND, 430 , 93, true));
        GameType LITTLESPIDER = GameType.LITTLESPIDER; ii.add(new ActionCounter(LITTLESPIDER , 470 , 92 , true));
        GameType UPDOWN = GameType.UPDOWN; ii.add(new ActionCounter(UPDOWN , 60 , 91 , true));
        GameType T_MR2 = GameType.MIRROR; ii.add(new ActionCounter(T_MR2 , 610 , 90 , true));
        GameType KINGS = GameType.KINGS; ii.add(new ActionCounter(KINGS , 150 , 89 , true));
        GameType SIRTOMMI = GameType.SIRTOMMI; ii.add(new ActionCounter(SIRTOMMI , 90 , 88 , true));
        GameType BRISTOL = GameType.BRISTOL; ii.add(new ActionCounter(BRISTOL , 660 , 87 , true));
        GameType BLACKWIDOW = GameType.BLACKWIDOW; ii.add(new ActionCounter(BLACKWIDOW , 520 , 86 , true));
        GameType DOZENBAKERS = GameType.DOZENBAKERS; ii.add(new ActionCounter(DOZENBAKERS , 470 , 85 , true));
        GameType MEMORY2 = GameType.MEMORY2; ii.add(new ActionCounter(MEMORY2 , 1000 , 84 , true));
        GameType SAINTHELENA = GameType.SAINTHELENA; ii.add(new ActionCounter(SAINTHELENA , 200 , 83 , true));
        GameType SQUAREOFACES = GameType.SQUAREOFACES; ii.add(new ActionCounter(SQUAREOFACES , 330 , 82 , false));
        GameType STRATEGY = GameType.STRATEGY; ii.add(new ActionCounter(STRATEGY , 220 , 81 , false));
        GameType KINGALBERT = GameType.KINGALBERT; ii.add(new ActionCounter(KINGALBERT , 280 , 80 , true));
        GameType ALINA = GameType.ALINA; ii.add(new ActionCounter(ALINA , 160 , 79 , true));
        GameType ACCORDION = GameType.ACCORDION; ii.add(new ActionCounter(ACCORDION , 60 , 78 , false));
        GameType SHEAF = GameType.SHEAF; ii.add(new ActionCounter(SHEAF , 770 , 77 , true));
        GameType SIMON = GameType.SIMON; ii.add(new ActionCounter(SIMON , 370 , 76 , true));
        GameType KSANTIA = GameType.KSANTIA; ii.add(new ActionCounter(KSANTIA , 50 , 75 , true));
        GameType TOWERS = GameType.TOWERS; ii.add(new ActionCounter(TOWERS , 260 , 74 , true));
        GameType GIANT = GameType.GIANT; ii.add(new ActionCounter(GIANT , 150 , 73 , true));
        GameType EIGHTSAGES = GameType.EIGHTSAGES; ii.add(new ActionCounter(EIGHTSAGES , 240 , 72 , true));
        GameType BRIGADE = GameType.BRIGADE; ii.add(new ActionCounter(BRIGADE , 610 , 71 , true));
        GameType PENGUINE = GameType.PENGUINE; ii.add(new ActionCounter(PENGUINE , 330 , 70 , true));
        GameType DIAGONAL = GameType.DIAGONAL; ii.add(new ActionCounter(DIAGONAL , 180 , 69 , true));
        GameType FLEA = GameType.FLEA; ii.add(new ActionCounter(FLEA , 490 , 68 , true));
        GameType EASTHARBOUR = GameType.EASTHARBOUR; ii.add(new ActionCounter(EASTHARBOUR , 90 , 67 , true));
        GameType PAIRQUEENS = GameType.PAIRQUEENS; ii.add(new ActionCounter(PAIRQUEENS , 580 , 66 , true));
        GameType SULTAN = GameType.SULTAN; ii.add(new ActionCounter(SULTAN , 440 , 65 , true));
        GameType GARDEN = GameType.GARDEN; ii.add(new ActionCounter(GARDEN , 130 , 64 , true));
        GameType NATALIE = GameType.NATALIE; ii.add(new ActionCounter(NATALIE , 750 , 63 , true));
        GameType MISSMILLIGAN = GameType.MISSMILLIGAN; ii.add(new ActionCounter(MISSMILLIGAN , 190 , 62 , true));
        GameType SPIDERFEMALE3 = GameType.SPIDERFEMALE3; ii.add(new ActionCounter(SPIDERFEMALE3 , 30 , 61 , true));
        GameType SPIDERFEMALE2 = GameType.SPIDERFEMALE2; ii.add(new ActionCounter(SPIDERFEMALE2 , 180 , 60 , true));
        GameType SPIDERFEMALE1 = GameType.SPIDERFEMALE1; ii.add(new ActionCounter(SPIDERFEMALE1 , 620 , 59 , true));
        GameType MATHARD = GameType.MATHARD; ii.add(new ActionCounter(MATHARD , 310 , 58 , true));
        GameType MAT = GameType.MAT; ii.add(new ActionCounter(MAT , 530 , 57 , true));
        GameType ACESUP = GameType.ACESUP; ii.add(new ActionCounter(ACESUP , 30 , 56 , true));
        GameType WESTFALL = GameType.WESTFALL; ii.add(new ActionCounter(WESTFALL , 960 , 55 , true));
        GameType PARADE = GameType.PARADE; ii.add(new ActionCounter(PARADE , 420 , 54 , true));
        GameType FREECELL = GameType.FREECELL; ii.add(new ActionCounter(FREECELL , 580 , 53 , true));
        GameType HUNT = GameType.HUNT; ii.add(new ActionCounter(HUNT , 220 , 52 , false));
        GameType SOLITAIREDOUBLE = GameType.SOLITAIREDOUBLE; ii.add(new ActionCounter(SOLITAIREDOUBLE , 850 , 51 , true));
        GameType ALASKA = GameType.ALASKA; ii.add(new ActionCounter(ALASKA , 80 , 50 , true));
        GameType FIFTEEN = GameType.FIFTEEN; ii.add(new ActionCounter(FIFTEEN , 770 , 49 , false));
        GameType WELL = GameType.WELL; ii.add(new ActionCounter(WELL , 320 , 48 , true));
        GameType BLACKHOLE = GameType.BLACKHOLE; ii.add(new ActionCounter(BLACKHOLE , 20 , 47 , true));
        GameType NIVERNE = GameType.NIVERNE; ii.add(new ActionCounter(NIVERNE , 170 , 46 , true));
        GameType KERCHIEF = GameType.KERCHIEF; ii.add(new ActionCounter(KERCHIEF , 60 , 45 , false));
        GameType ALGERIAN = GameType.ALGERIAN; ii.add(new ActionCounter(ALGERIAN , 430 , 44 , true));
        GameType BLONDES = GameType.BLONDES; ii.add(new ActionCounter(BLONDES , 200 , 43 , true));
        GameType SOMERSET = GameType.SOMERSET; ii.add(new ActionCounter(SOMERSET , 280 , 42 , true));
        GameType FIFTEENPUZZLES = GameType.FIFTEENPUZZLES; ii.add(new ActionCounter(FIFTEENPUZZLES , 210 , 41 , true));
        GameType WAREHOUSE = GameType.WAREHOUSE; ii.add(new ActionCounter(WAREHOUSE , 410 , 40 , true));
        GameType PAGANINI = GameType.PAGANINI; ii.add(new ActionCounter(PAGANINI , 690 , 39 , true));
        GameType GOLF = GameType.GOLF; ii.add(new ActionCounter(GOLF , 550 , 38 , true));
        GameType YUKON = GameType.YUKON; ii.add(new ActionCounter(YUKON , 240 , 37 , true));
        GameType VERTICAL = GameType.VERTICAL; ii.add(new ActionCounter(VERTICAL , 130 , 36 , false));
        GameType MONTECARLO = GameType.MONTECARLO; ii.add(new ActionCounter(MONTECARLO , 100 , 35 , false));
        GameType FIERCE = GameType.FIERCE; ii.add(new ActionCounter(FIERCE , 50 , 34 , true));
        GameType CHAMELEON = GameType.CHAMELEON; ii.add(new ActionCounter(CHAMELEON , 510 , 33 , true));
        GameType HERRINGBONE3 = GameType.HERRINGBONE3; ii.add(new ActionCounter(HERRINGBONE3 , 190 , 32 , true));
        GameType HERRINGBONE2 = GameType.HERRINGBONE2; ii.add(new ActionCounter(HERRINGBONE2 , 540 , 31 , true));
        GameType HERRINGBONE = GameType.HERRINGBONE; ii.add(new ActionCounter(HERRINGBONE , 790 , 30 , true));
        GameType COLLECTDECK3 = GameType.COLLECTDECK3; ii.add(new ActionCounter(COLLECTDECK3 , 960 , 29 , true));
        GameType COLLECTDECK2 = GameType.COLLECTDECK2; ii.add(new ActionCounter(COLLECTDECK2 , 920 , 28 , true));
        GameType COLLECTDECK1 = GameType.COLLECTDECK1; ii.add(new ActionCounter(COLLECTDECK1 , 880 , 27 , true));
        GameType PATRIARCH = GameType.PATRIARCH; ii.add(new ActionCounter(PATRIARCH , 90 , 26 , true));
        GameType MARY = GameType.MARY; ii.add(new ActionCounter(MARY , 130 , 25 , true));
        GameType BACKBONE = GameType.BACKBONE; ii.add(new ActionCounter(BACKBONE , 360 , 24 , true));
        GameType APOLLO = GameType.APOLLO; ii.add(new ActionCounter(APOLLO , 90 , 23 , true));
        GameType CROSSROAD = GameType.CROSSROAD; ii.add(new ActionCounter(CROSSROAD , 470 , 22 , false));
        GameType CARPETHARD = GameType.CARPETHARD; ii.add(new ActionCounter(CARPETHARD , 420 , 21 , true));
        GameType CARPET = GameType.CARPET; ii.add(new ActionCounter(CARPET , 180 , 20 , true));
        GameType SCORPION = GameType.SCORPION; ii.add(new ActionCounter(SCORPION , 120 , 19 , true));
        GameType T_FR = GameType.FORTYROBBERS ; ii.add(new ActionCounter( T_FR, 60 , 18, true));
        GameType THREEPEAKSCLOSED = GameType.THREEPEAKSCLOSED; ii.add(new ActionCounter(THREEPEAKSCLOSED , 490 , 17 , true));
        GameType THREEPEAKS = GameType.THREEPEAKS; ii.add(new ActionCounter(THREEPEAKS , 490 , 16 , true));
        GameType STRIPING = GameType.STRIPING; ii.add(new ActionCounter(STRIPING , 480 , 15 , true));
        GameType RUSSIANHARD = GameType.RUSSIANHARD; ii.add(new ActionCounter( RUSSIANHARD , 40 , 14, true));
        GameType DESIRE = GameType.DESIRE; ii.add(new ActionCounter(DESIRE , 330 , 13 , false));
        GameType SPIDERSIMPLE = GameType.SPIDERSIMPLE; ii.add(new ActionCounter(SPIDERSIMPLE , 820 , 12 , true));
        GameType SPIDERHARD = GameType.SPIDERHARD; ii.add(new ActionCounter(SPIDERHARD , 100 , 11 , true));
        GameType T_SP2 = GameType.SPIDER ; ii.add(new ActionCounter( T_SP2, 330 , 10 , true));
        GameType PYRAMIDCLOSED = GameType.PYRAMIDCLOSED; ii.add(new ActionCounter(PYRAMIDCLOSED , 330 , 9 , true));
        GameType PYRAMID = GameType.PYRAMID; ii.add(new ActionCounter(PYRAMID , 340 , 8 , true));
        GameType NAPOLEON = GameType.NAPOLEON; ii.add(new ActionCounter(NAPOLEON , 190 , 7 , true));
        GameType AUSTRALIAN = GameType.AUSTRALIAN; ii.add(new ActionCounter(AUSTRALIAN , 200 , 6 , true));
        GameType CANFIELD1 = GameType.CANFIELD1; ii.add(new ActionCounter(CANFIELD1 , 490 , 5 , true));
        GameType CANFIELD = GameType.CANFIELD; ii.add(new ActionCounter(CANFIELD , 70 , 4 , true));
        GameType SOLITAIRE = GameType.SOLITAIRE; ii.add(new ActionCounter(SOLITAIRE , 460 , 3 , true));
        GameType SOLITAIREHARD = GameType.SOLITAIREHARD; ii.add(new ActionCounter(SOLITAIREHARD , 140 , 2 , true));
        GameType RUSSIAN = GameType.RUSSIAN; ii.add(new ActionCounter(RUSSIAN , 300 , 1 , true));
        // Second pass: the order of these adds is the base order of games. searchGames returns
        // this order reversed. The two sorted getters use it only to break ties between equal
        // titles. loadDone, loadScores and loadTimes do not depend on it.
        games = new ArrayList<ActionCounter>();
        // Same guard as the TEST creation above. TEST is first in games on debug builds and absent
        // otherwise.
        if (BuildConfig.DEBUG)
		{games.add(takeGame(ii , GameType.TEST));
        }
        // From here on, each type is taken once. This sequence is the one to edit when moving a
        // game within the list.
        games.add(takeGame(ii , T_FD));
        games.add(takeGame(ii , T_SG));
        games.add(takeGame(ii , T_LN));
        games.add(takeGame(ii , T_LS));
        games.add(takeGame(ii , T_SP));
        games.add(takeGame(ii , T_DP));
        games.add(takeGame(ii , T_WS));
        games.add(takeGame(ii , T_TRANGC));
        games.add(takeGame(ii , T_TRANG));
        games.add(takeGame(ii , T_EW));
        games.add(takeGame(ii , T_AT));
        games.add(takeGame(ii , T_BS));
        games.add(takeGame(ii , T_18));
        games.add(takeGame(ii , JOSEPHINE));
        // The base order does not follow the creation order. For example, BARLEYBREAK was created
        // far below JOSEPHINE but is taken right after it.
        games.add(takeGame(ii , BARLEYBREAK));
        games.add(takeGame(ii , MEMORY));
        games.add(takeGame(ii , SAINTHELENA));
        games.add(takeGame(ii , DIAMOND));
        games.add(takeGame(ii , HANOI));
        games.add(takeGame(ii , STRATEGY));
        games.add(takeGame(ii , T_MR2));
        games.add(takeGame(ii , WEB));
        games.add(takeGame(ii , WESTFALL));
        games.add(takeGame(ii , GIANT));
        games.add(takeGame(ii , SHEAF));
        games.add(takeGame(ii , SIRTOMMI));
        games.add(takeGame(ii , DOZENBAKERS));
        games.add(takeGame(ii , BLACKWIDOW));
        games.add(takeGame(ii , TRAVELERS));
        games.add(takeGame(ii , BRIGADE));
        games.add(takeGame(ii , UPDOWN));
        games.add(takeGame(ii , FLEA));
        games.add(takeGame(ii , EIGHTSAGES));
        games.add(takeGame(ii , KINGALBERT));
        games.add(takeGame(ii , LITTLESPIDER));
        games.add(takeGame(ii , ACCORDION2));
        games.add(takeGame(ii , ACCORDION));
        games.add(takeGame(ii , HERRINGBONE4));
        games.add(takeGame(ii , MISSMILLIGAN));
        games.add(takeGame(ii , AUDIENCE));
        games.add(takeGame(ii , BRISTOL));
        games.add(takeGame(ii , KSANTIA));
        games.add(takeGame(ii , SIMON));
        games.add(takeGame(ii , SQUAREOFACES));
        games.add(takeGame(ii , BEETLE));
        games.add(takeGame(ii , EASTHARBOUR));
        games.add(takeGame(ii , ALINA));
        games.add(takeGame(ii , T_SN));
        games.add(takeGame(ii , COLONEL));
        games.add(takeGame(ii , TOWERS));
        games.add(takeGame(ii , KINGS));
        games.add(takeGame(ii , PAIRQUEENS));
        games.add(takeGame(ii , INTRIGUE));
        games.add(takeGame(ii , MEMORY2));
        games.add(takeGame(ii , FORTUNE));
        games.add(takeGame(ii , FIFTEEN));
        games.add(takeGame(ii , DUKE));
        games.add(takeGame(ii , PAIRS));
        games.add(takeGame(ii , TWOCELLS));
        games.add(takeGame(ii , SULTAN));
        games.add(takeGame(ii , FREECELLJOKER));
        games.add(takeGame(ii , SOLITAIREVEGASJOKER));
        games.add(takeGame(ii , SOLITAIREDOUBLEJOKER));
        games.add(takeGame(ii , GARDEN));
        games.add(takeGame(ii , DEUCES));
        games.add(takeGame(ii , ACESUP));
        games.add(takeGame(ii , PENGUINE));
        games.add(takeGame(ii , OLDTIME));
        games.add(takeGame(ii , PARADE));
        games.add(takeGame(ii , COMPUTATION));
        games.add(takeGame(ii , MATHARD));
        games.add(takeGame(ii , MAT));
        games.add(takeGame(ii , AGNESBERNAU));
        games.add(takeGame(ii , NATALIE));
        games.add(takeGame(ii , HUNT));
        games.add(takeGame(ii , BLACKHOLE));
        games.add(takeGame(ii , CONSTITUTION));
        games.add(takeGame(ii , DIAGONAL));
        games.add(takeGame(ii , T_MKR));
        games.add(takeGame(ii , WELL));
        games.add(takeGame(ii , FREECELL));
        games.add(takeGame(ii , RAINBOW));
        games.add(takeGame(ii , ARIZONA));
        games.add(takeGame(ii , PAGANINI));
        games.add(takeGame(ii , SOMERSET));
        games.add(takeGame(ii , ALASKA));
        games.add(takeGame(ii , T_IG));
        games.add(takeGame(ii , KERCHIEF));
        games.add(takeGame(ii , NIVERNE));
        games.add(takeGame(ii , VASSAL));
        games.add(takeGame(ii , BARRICADE));
        games.add(takeGame(ii , TWELVEMAIDS2));
        games.add(takeGame(ii , SPIDERFEMALE2));
        games.add(takeGame(ii , SPIDERFEMALE3));
        games.add(takeGame(ii , SPIDERFEMALE1));
        games.add(takeGame(ii , MATH));
        games.add(takeGame(ii , T_HP));
        games.add(takeGame(ii , ROYALCOURT));
        games.add(takeGame(ii , VERTICAL));
        games.add(takeGame(ii , T_66));
        games.add(takeGame(ii , T_BR));
        games.add(takeGame(ii , CLOVER));
        games.add(takeGame(ii , T_WO));
        games.add(takeGame(ii , WAREHOUSE));
        games.add(takeGame(ii , MONTECARLO));
        games.add(takeGame(ii , FIERCE));
        games.add(takeGame(ii , ALGERIAN));
        games.add(takeGame(ii , COLLECTDECK3));
        games.add(takeGame(ii , COLLECTDECK2));
        games.add(takeGame(ii , COLLECTDECK1));
        games.add(takeGame(ii , BLONDES));
        games.add(takeGame(ii , APOLLO));
        games.add(takeGame(ii , CROSSROAD));
        games.add(takeGame(ii , YUKON));
        games.add(takeGame(ii , PATRIARCH));
        games.add(takeGame(ii , CHAMELEON));
        games.add(takeGame(ii , SOLITAIREVEGAS));
        games.add(takeGame(ii , SOLITAIREDOUBLE));
        games.add(takeGame(ii , T_SO));
        games.add(takeGame(ii , CARPETHARD));
        games.add(takeGame(ii , CARPET));
        games.add(takeGame(ii , GOLF));
        games.add(takeGame(ii , T_SH));
        games.add(takeGame(ii , HERRINGBONE3));
        games.add(takeGame(ii , HERRINGBONE2));
        games.add(takeGame(ii , HERRINGBONE));
        games.add(takeGame(ii , THREEPEAKSCLOSED));
        games.add(takeGame(ii , THREEPEAKS));
        games.add(takeGame(ii , ALIBABA));
        games.add(takeGame(ii , BACKBONE));
        games.add(takeGame(ii , FIFTEENPUZZLES));
        games.add(takeGame(ii , DESIRE));
        games.add(takeGame(ii , UKRAINIAN));
        games.add(takeGame(ii , T_JR));
        games.add(takeGame(ii , T_FR));
        games.add(takeGame(ii , SCORPION));
        games.add(takeGame(ii , T_HR));
        games.add(takeGame(ii , STRIPING));
        games.add(takeGame(ii , NAPOLEON_ESCAPE));
        games.add(takeGame(ii , PYRAMIDCLOSED));
        games.add(takeGame(ii , PYRAMID));
        games.add(takeGame(ii , MARY));
        games.add(takeGame(ii , NAPOLEON));
        games.add(takeGame(ii , SPIDERHARD));
        games.add(takeGame(ii , SPIDERSIMPLE));
        games.add(takeGame(ii , T_SP2));
        games.add(takeGame(ii , RUSSIANHARD));
        games.add(takeGame(ii , TWELVEMAIDS));
        // RUSSIAN comes before the last five games, or at the very end for the RU bundle
        if (!GameHub.getString("ID").equals("RU")) games.add(takeGame(ii , RUSSIAN));
        games.add(takeGame(ii , CANFIELD1));
        games.add(takeGame(ii , CANFIELD));
        games.add(takeGame(ii , AUSTRALIAN));
        games.add(takeGame(ii , SOLITAIREHARD));
        games.add(takeGame(ii , SOLITAIRE));
        // This check is the negation of the one before CANFIELD1. When getString("ID") returns the
        // same value both times, RUSSIAN is taken exactly once. Removing either check would leave
        // RUSSIAN out of games for one of the two cases.
        if (GameHub.getString("ID").equals("RU"))  games.add(takeGame(ii , RUSSIAN));

        // Drops any counters that were created but never taken. The list is local, so this only
        // releases them earlier.
        ii.clear();
        // Loading starts only after games is complete. loadDone sets flags, loadScores fills count
        // and loadTimes fills otherCount, each keyed by enum name.
        loadDone();
        loadScores();
        loadTimes();
    }

    /**
     * Mirror of loadScores for the other counter. Values from GameHub.getStarts, keyed by enum
     * name, go into otherCount, and a game without a key keeps its current value.
     */
    private void loadTimes()
    {
        // Same key scheme as loadScores, but read from the starts map.
        Map<String , Integer> m = GameHub.getStarts() ;
        for (int i = 0; i < games.size(); i++) {

            if (m.containsKey(games.get(i).listener.toString()))
            {
                games.get(i).setOtherCount(m.get(games.get(i).listener.toString()));
            }
        }
    }

    /**
     * Linear search of the scratch list for the first counter whose listener equals t. It removes
     * that counter and returns it. Removal keeps the search shorter as the list drains, and makes
     * a second take of the same type return null. With no match it returns null, and initGames
     * adds that result to games unchecked. Example: if ii holds [FD, SG, LN], takeGame(ii, SG)
     * returns the SG counter and leaves [FD, LN].
     */
    private ActionCounter takeGame(ArrayList<ActionCounter> ii , GameType t)
    {
        // Index-based loop, because the found element is removed by index.
        for(int i=0 ; i < ii.size(); i++)
        {
            if (ii.get(i).listener.equals(t))
            {
                ActionCounter temp = ii.get(i) ;
                // Removing inside the loop works only because the method returns right after.
                // Continuing the loop would skip the element that shifts into index i.
                ii.remove(i);
                return temp;
            }
        }
        // Not found. The caller adds this null to games without a check.
        return null;
    }

    /**
     * Lazy singleton. The first call runs the constructor, and with it initGames and every GameHub
     * read. Later calls return the same object.
     */
    public static GameRegistry getInstance()
    {
        // instance is assigned only after the constructor returns. If setup throws, instance stays
        // null and the next call tries again.
        if (instance == null) { instance = new GameRegistry() ;  }
          return instance;
    }

    /**
     * Adds one to the game's count, then tells the listener which GameType started. The change
     * stays in memory; nothing in this class writes counts back to GameHub. A null listener skips
     * only the callback, not the increment.
     */
    public void startGame(ActionCounter ac, GameListener listener)
    {
        // The increment runs before the callback. A listener that looks the counter up, for
        // example through findGame, already sees the new value.
        ac.incrementCount();
        if (listener!=null) { listener.onGameStart(ac.listener); }
    }

    /**
     * Sets the flag that loadDone also sets and that getFinishedGames filters on, then fires
     * onFavoriteAdded. Calling it on a game that is already flagged still fires the callback.
     */
    public void markFavorite(ActionCounter ac , GameListener listener)
    {
        ac.setFlag(true);
        if (listener!=null) { listener.onFavoriteAdded(ac.listener); }    }

    /**
     * Adds one to otherCount, the value loadTimes fills from GameHub.getStarts, then fires
     * onGameReset. As in startGame, a null listener skips only the callback.
     */
    public void resetGame(ActionCounter ac , GameListener listener)
    {
        ac.incrementOtherCount();

        if (listener!=null) { listener.onGameReset(ac.listener); }
    }

    /**
     * Calls the static reset of the game screen classes in one pass, without looking at games.
     * Each class has its own reset name (resetInstance, reset, clearInstance or releaseInstance),
     * and each call must use the name that class has. The method is package-private and nothing in
     * this class calls it. A new game screen class needs a line here, as well as a case in
     * releaseGame and in createGameScreen.
     */
    void preloadGames()
    {
        app.scoring.ScoreBoardScreen.resetInstance();
        game.board.BoardScreen.reset();
        spider.solitaire.SpiderGameScreen.resetInstance();
        app.spider3.SpiderScreen.reset();
        solitaire.game3.SolitaireScreen.resetInstance();
        app.solver.SolverScreen.resetInstance();
        app.solitaire13.SlotRowActor.resetInstance();
        app.logic.ShuffleScreen.resetInstance();
        solitaire6.SolitaireView.resetInstance();
        app.solitaire22.BonusBar.reset();
        app.solitaire.rules.FoundationLayout.resetInstance();
        solitaire3.SolitaireScreen.clearInstance();
        app.solitaire12.SolitaireScreen.resetInstance();
        game.solitaire3.SolitaireView.resetInstance();
        solitaire21.SolitaireGameScreen.resetInstance();
        app.ui.hud.HudLayout.resetInstance();
        app.solitaire4.SlotRowLayout.resetInstance();
        solitaire7.SolitaireTable.releaseInstance();
        game.solitaire9.SolitaireLayout.resetInstance();
        app.solitaire.core.CoreScreen.resetInstance();
        app.solitaire30.GameScreen.releaseInstance();
        app.solitaire.SolitaireScreen.resetInstance();
        app.game.solitaire.SpaciousLayout.clearInstance();
        app.solitaire2.SolitaireScreen.resetInstance();
        solitaire16.SolitaireScreen.releaseInstance();
        app.solitaire11.SolitaireView.resetInstance();
        app.game.GinRummyHud.reset();
        solitaire19.SolitaireScreen.resetInstance();
        app.spider2.SpiderGame.resetInstance();
        app.calvenex.CalvenexScreen.resetInstance();
        app.freecell.FreeCellScreen.reset();
        app.solitaire24.SolitaireScreen.resetInstance();
        app.solitaire.view.WasteLayer.reset();
        game.solitaire12.SolitaireScreen.resetInstance();
        solitaire28.SolitaireScreen.resetInstance();
        game.puzzle.GameHud.reset();
        app.solitaire.model.TableauLayout.resetInstance();
        app.solitaire.pyramid.PyramidScreen.resetInstance();
        app.freecell2.FreeCellScreen.resetInstance();
        app.solitaire28.SolitaireScreen.resetInstance();
        app.hud.ToolbarLayout.resetInstance();
        solitaire26.SolitaireScreen.clearInstance();
        solitaire20.ScorePanel.resetInstance();
        app.layout2.SlotLayout.resetInstance();
        app.solitaire10.SolitaireRenderer.resetInstance();
        game.solitaire.BoardView.resetInstance();
        app.solitaire5.SolitaireScreen.resetInstance();
        app.solitaire20.SolitaireScreen.resetInstance();
        game.spider4.SpiderScreen.resetInstance();
        solitaire18.SolitaireView.reset();
        app.cards.screen.CardScreen.resetInstance();
        solitaire.ui.SolitaireScreen.resetInstance();
        app.solitaire.tableau.TileRackPanel.clearInstance();
        app.solitaire25.SolitaireGameScreen.resetInstance();
        solitaire13.SolitaireRenderer.resetInstance();
        game.spider2.SpiderScreen.resetInstance();
        solitaire17.CalvenexScreen.resetInstance();
        app.solitaire19.SolitaireScreen.resetInstance();
        solitaire4.SolitaireTable.releaseInstance();
        spider2.SpiderGameScreen.reset();
        solitaire.screen.SolitaireScreen.clearInstance();
        norbenia.CalvenexGame2.resetInstance();
        app.solitaire27.PileLayoutView.resetInstance();
        solitaire24.GameRenderer.clearInstance();
        app.layout.wide.WideLayout.resetInstance();
        fan.FanScreen.resetInstance();
        solitaire23.SolitaireScreen.resetInstance();
        app.solitaire.logic.CellBoardScreen.resetInstance();
        app.solitaire21.SolitaireView.reset();
        app.solitaire31.SolitaireTableView.resetInstance();
        app.bonus.BonusStackScreen.resetInstance();
        spider3.SpiderScreen3.resetInstance();
        solitaire.table.SolitaireScreen.reset();
        app.ui.layout.CompactLayout.clearInstance();
        app.solitaire34.SolitaireScreen.resetInstance();
        app.hud2.CardRow.reset();
        app.solitaire.spider2.LayoutGame.resetInstance();
        app.ui.slots.ItemSlotPanel.reset();
        app.norbenia.CalvenexScreen.resetInstance();
        game.solitaire4.CompactLayout.resetInstance();
        solitaire.game2.SolitaireScreen.resetInstance();
        solitaire.SolitaireTable.resetInstance();
        solitaire.stock.StockScreen.resetInstance();
        app.solitaire.spider.SpiderSolitaireScreen.resetInstance();
        solitaire8.SolitaireScreen.clearInstance();
        app.ui3.SolitaireView.reset();
        solitaire22.SolitaireScreen.resetInstance();
        app.game3.BoardView.resetInstance();
        app.game2.InventoryPanel.clearInstance();
        app.layout3.SolitaireLayout.reset();
        solitaire9.SolitaireScreen.releaseInstance();
        spider.SpiderScreen.resetInstance();
        app.solitaire3.SolitaireScreen.resetInstance();
        app.solitaire18.SolitaireView.resetInstance();
        app.solitaire26.SolitaireScreen.clearInstance();
        app.solitaire32.SolitaireBoardView.resetInstance();
        app.solitaire.model2.ModelScreen.resetInstance();
        ui.table.TableScreen.reset();
        app.solitaire23.SolitaireView.resetInstance();
        app.solitaire6.CalvenexTable.resetInstance();
        app.view.spider.GameLayoutScreen.resetInstance();
        solitaire5.SolitaireScreen.clearInstance();
        game.solitaire2.SolitaireScreen.resetInstance();
        solitaire.game4.TableView.clearInstance();
        app.cards2.BoardScreen.resetInstance();
        solitaire.sequence.SequenceScreen.resetInstance();
        app.solitaire16.SolitaireScreen.resetInstance();
        game.solitaire13.CalvenexScreen.resetInstance();
        freecell.FreeCellView.resetInstance();
        app.solitaire29.FanStackScreen.resetInstance();
        app.model.game.GameModel.resetInstance();
        solitaire12.SolitaireScreen.resetInstance();
        app.ui.game.GameBoardView.resetInstance();
        app.solitaire15.SolitaireScreen.resetInstance();
        game.solitaire11.SolitaireView.resetInstance();
        game.spider3.SpiderScreen.resetInstance();
        // mainscreen.MainScreen is the class that releaseGame and createGameScreen use for
        // ACCORDION2.
        mainscreen.MainScreen.resetInstance();
        solitaire11.SolitaireScreen.resetInstance();
        game.spider.SpiderScreen.resetInstance();
        game.solitaire10.SolitaireScreen.clearInstance();
        solitaire27.SolitaireView.releaseInstance();
        app.board.TableBoardScreen.resetInstance();
        game.calvenex.CalvenexBoard.resetInstance();
        app.ui.board.BoardPanel.clearInstance();
        solitaire.autoplay.GridPanel.clearInstance();
        app.solitaire.screens.ColumnBoardScreen.reset();
        app.solitaire14.SolitaireScreen.resetInstance();
        game.logic.LayoutScreen.clearInstance();
        solitaire15.SolitaireScreen.resetInstance();
        game.solitaire6.SolitaireScreen.resetInstance();
        game.solitaire7.RowPanel.clearInstance();
        app.solitaire17.SolitaireScreen.resetInstance();
        app.solitaire9.SolitaireScreen.clearInstance();
        game.solitaire5.FanLayout.resetInstance();
        solitaire.game.SolitaireScreen.resetInstance();
        app.ui2.ScoreBoard.resetInstance();
        app.hud3.ControlBar.clearInstance();
        calvenex.CalvenexScreen.resetInstance();
        app.view.classic.SolitaireLayoutScreen.resetInstance();
        screen.game.ReserveLayoutScreen.clearInstance();
        game.solitaire8.TrophyBar.resetInstance();
        solitaire.calvenex.CalvenexScreen.resetInstance();
        game.solitaire14.SolitaireScreen.reset();
        app.solitaire7.GameScene.reset();
        // This last block covers the screens kept in their own top-level packages, the same ones
        // that close both switch statements below.
        americantoad.AmericanToadScreen.resetInstance();
        eaglewing.EagleWingScreen.resetInstance();
        triangle.TriangleScreen.resetInstance();
        triangleclosed.TriangleClosedScreen.resetInstance();
        wasp.WaspScreen.resetInstance();
        diplomat.DiplomatScreen.resetInstance();
        sixpiles.SixPilesScreen.resetInstance();
        lightshadow.LightShadowScreen.resetInstance();
        line.LineScreen.resetInstance();
        siege.SiegeScreen.resetInstance();
        fortressdefender.FortressDefenderScreen.resetInstance();
    }

    /**
     * Resets the static screen instance for a single game, chosen by the counter's type. For each
     * type it uses the class that createGameScreen returns for that type, so the instance it drops
     * is the one that method hands out. A type without a case falls to default, and nothing
     * happens.
     */
    void releaseGame(ActionCounter ac)
    {
        // A null ac.listener throws here, before any case is tested.
        switch (ac.listener) {
            // TEST is in games only on debug builds, but this case exists in every build.
            case TEST:
                app.scoring.ScoreBoardScreen.resetInstance();
                break;
            case ACCORDION:
                game.board.BoardScreen.reset();
                break;
            case PAGANINI:
                app.logic.ShuffleScreen.resetInstance();
                break;
            case SPIDER:
                spider.solitaire.SpiderGameScreen.resetInstance();
                break;
            case SPIDERHARD:
                app.spider3.SpiderScreen.reset();
                break;
            case SPIDERSIMPLE:
                solitaire.game3.SolitaireScreen.resetInstance();
                break;
            case SOLITAIRE:
                app.solver.SolverScreen.resetInstance();
                break;
            case SOLITAIREHARD:
                app.solitaire13.SlotRowActor.resetInstance();
                break;
            case FREECELL:
                solitaire6.SolitaireView.resetInstance();
                break;
            case CANFIELD:
                app.solitaire22.BonusBar.reset();
                break;
            case WELL:
                app.solitaire.rules.FoundationLayout.resetInstance();
                break;
            case FORTYROBBERS:
                solitaire3.SolitaireScreen.clearInstance();
                break;
            case AUSTRALIAN:
                app.solitaire12.SolitaireScreen.resetInstance();
                break;
            case RUSSIAN:
                game.solitaire3.SolitaireView.resetInstance();
                break;
            case MARY:
                solitaire21.SolitaireGameScreen.resetInstance();
                break;
            case PYRAMID:
                app.ui.hud.HudLayout.resetInstance();
                break;
            case PYRAMIDCLOSED:
                app.solitaire4.SlotRowLayout.resetInstance();
                break;
            case SCORPION:
                solitaire7.SolitaireTable.releaseInstance();
                break;
            case CARPET:
                game.solitaire9.SolitaireLayout.resetInstance();
                break;
            case YUKON:
                app.solitaire.core.CoreScreen.resetInstance();
                break;
            case DESIRE:
                app.solitaire30.GameScreen.releaseInstance();
                break;
            case EASTHARBOUR:
                app.solitaire.SolitaireScreen.resetInstance();
                break;
            case KINGALBERT:
                app.game.solitaire.SpaciousLayout.clearInstance();
                break;
            case PARADE:
                app.solitaire2.SolitaireScreen.resetInstance();
                break;
            case KERCHIEF:
                solitaire16.SolitaireScreen.releaseInstance();
                break;
            case APOLLO:
                app.solitaire11.SolitaireView.resetInstance();
                break;
            case FIFTEEN:
                app.game.GinRummyHud.reset();
                break;
            case KINGS:
                solitaire19.SolitaireScreen.resetInstance();
                break;
            case HUNT:
                app.spider2.SpiderGame.resetInstance();
                break;
            case ACESUP:
                app.calvenex.CalvenexScreen.resetInstance();
                break;
            case GARDEN:
                app.freecell.FreeCellScreen.reset();
                break;
            case LITTLESPIDER:
                app.solitaire24.SolitaireScreen.resetInstance();
                break;
            case FIERCE:
                app.solitaire.view.WasteLayer.reset();
                break;
            case MISSMILLIGAN:
                game.solitaire12.SolitaireScreen.resetInstance();
                break;
            case VERTICAL:
                solitaire28.SolitaireScreen.resetInstance();
                break;
            case MONTECARLO:
                game.puzzle.GameHud.reset();
                break;
            case PENGUINE:
                app.solitaire.model.TableauLayout.resetInstance();
                break;
            case SULTAN:
                app.solitaire.pyramid.PyramidScreen.resetInstance();
                break;
            case THREEPEAKS:
                app.freecell2.FreeCellScreen.resetInstance();
                break;
            case THREEPEAKSCLOSED:
                app.solitaire28.SolitaireScreen.resetInstance();
                break;
            case PATRIARCH:
                app.hud.ToolbarLayout.resetInstance();
                break;
            case TOWERS:
                solitaire26.SolitaireScreen.clearInstance();
                break;
            case CARPETHARD:
                solitaire20.ScorePanel.resetInstance();
                break;
            case NAPOLEON:
                app.layout2.SlotLayout.resetInstance();
                break;
            case ALASKA:
                app.solitaire10.SolitaireRenderer.resetInstance();
                break;
            case EIGHTSAGES:
                game.solitaire.BoardView.resetInstance();
                break;
            case FLEA:
                app.solitaire5.SolitaireScreen.resetInstance();
                break;
            case BRISTOL:
                app.solitaire20.SolitaireScreen.resetInstance();
                break;
            case DIAMOND:
                game.spider4.SpiderScreen.resetInstance();
                break;
            case BRIGADE:
                solitaire18.SolitaireView.reset();
                break;
            case HERRINGBONE:
                app.cards.screen.CardScreen.resetInstance();
                break;
            case HERRINGBONE2:
                solitaire.ui.SolitaireScreen.resetInstance();
                break;
            case HERRINGBONE3:
                app.solitaire.tableau.TileRackPanel.clearInstance();
                break;
            case SQUAREOFACES:
                app.solitaire25.SolitaireGameScreen.resetInstance();
                break;
            case BACKBONE:
                solitaire13.SolitaireRenderer.resetInstance();
                break;
            case SIMON:
                game.spider2.SpiderScreen.resetInstance();
                break;
            case SPIDERFEMALE1:
                solitaire17.CalvenexScreen.resetInstance();
                break;
            case SPIDERFEMALE2:
                app.solitaire19.SolitaireScreen.resetInstance();
                break;
            case RUSSIANHARD:
                solitaire4.SolitaireTable.releaseInstance();
                break;
            case ALGERIAN:
                spider2.SpiderGameScreen.reset();
                break;
            case KSANTIA:
                solitaire.screen.SolitaireScreen.clearInstance();
                break;
            case UPDOWN:
                norbenia.CalvenexGame2.resetInstance();
                break;
            case COLLECTDECK1:
                app.solitaire27.PileLayoutView.resetInstance();
                break;
            case COLLECTDECK2:
                solitaire24.GameRenderer.clearInstance();
                break;
            case COLLECTDECK3:
                app.layout.wide.WideLayout.resetInstance();
                break;
            case CROSSROAD:
                fan.FanScreen.resetInstance();
                break;
            case STRIPING:
                solitaire23.SolitaireScreen.resetInstance();
                break;
            case SHEAF:
                app.solitaire.logic.CellBoardScreen.resetInstance();
                break;
            case SPIDERFEMALE3:
                app.solitaire21.SolitaireView.reset();
                break;
            case NIVERNE:
                app.solitaire31.SolitaireTableView.resetInstance();
                break;
            case MIRROR:
                app.bonus.BonusStackScreen.resetInstance();
                break;
            case SOMERSET:
                spider3.SpiderScreen3.resetInstance();
                break;
            case MAT:
                solitaire.table.SolitaireScreen.reset();
                break;
            case BLONDES:
                app.ui.layout.CompactLayout.clearInstance();
                break;
            case PAIRQUEENS:
                app.solitaire34.SolitaireScreen.resetInstance();
                break;
            case GOLF:
                app.hud2.CardRow.reset();
                break;
            case MATHARD:
                app.solitaire.spider2.LayoutGame.resetInstance();
                break;
            case BLACKHOLE:
                app.ui.slots.ItemSlotPanel.reset();
                break;
            case MEMORY:
                app.norbenia.CalvenexScreen.resetInstance();
                break;
            case MEMORY2:
                game.solitaire4.CompactLayout.resetInstance();
                break;
            case SOLITAIREDOUBLE:
                solitaire.game2.SolitaireScreen.resetInstance();
                break;
            case WEB:
                solitaire.SolitaireTable.resetInstance();
                break;
            case SIRTOMMI:
                solitaire.stock.StockScreen.resetInstance();
                break;
            case WAREHOUSE:
                app.solitaire.spider.SpiderSolitaireScreen.resetInstance();
                break;
            case GIANT:
                solitaire8.SolitaireScreen.clearInstance();
                break;
            case DIAGONAL:
                app.ui3.SolitaireView.reset();
                break;
            case CHAMELEON:
                solitaire22.SolitaireScreen.resetInstance();
                break;
            case NATALIE:
                app.game3.BoardView.resetInstance();
                break;
            case SAINTHELENA:
                app.game2.InventoryPanel.clearInstance();
                break;
            case DOZENBAKERS:
                app.layout3.SolitaireLayout.reset();
                break;
            case ALINA:
                solitaire9.SolitaireScreen.releaseInstance();
                break;
            case WESTFALL:
                spider.SpiderScreen.resetInstance();
                break;
            case FIFTEENPUZZLES:
                app.solitaire3.SolitaireScreen.resetInstance();
                break;
            case BLACKWIDOW:
                app.solitaire18.SolitaireView.resetInstance();
                break;
            case STRATEGY:
                app.solitaire26.SolitaireScreen.clearInstance();
                break;
            case UKRAINIAN:
                app.solitaire32.SolitaireBoardView.resetInstance();
                break;
            case TWOCELLS:
                app.solitaire.model2.ModelScreen.resetInstance();
                break;
            case BEETLE:
                ui.table.TableScreen.reset();
                break;
            case CANFIELD1:
                app.solitaire23.SolitaireView.resetInstance();
                break;
            case RAINBOW:
                app.solitaire6.CalvenexTable.resetInstance();
                break;
            case OLDTIME:
                app.view.spider.GameLayoutScreen.resetInstance();
                break;
            case AGNESBERNAU:
                solitaire5.SolitaireScreen.clearInstance();
                break;
            case FORTUNE:
                game.solitaire2.SolitaireScreen.resetInstance();
                break;
            case COMPUTATION:
                solitaire.game4.TableView.clearInstance();
                break;
            case SOLITAIREVEGAS:
                app.solitaire16.SolitaireScreen.resetInstance();
                break;
            case HANOI:
                solitaire.sequence.SequenceScreen.resetInstance();
                break;
            case BARLEYBREAK:
                app.cards2.BoardScreen.resetInstance();
                break;
            case TWELVEMAIDS:
                game.solitaire13.CalvenexScreen.resetInstance();
                break;
            case CONSTITUTION:
                freecell.FreeCellView.resetInstance();
                break;
            case TRAVELERS:
                app.solitaire29.FanStackScreen.resetInstance();
                break;
            case TWELVEMAIDS2:
                app.model.game.GameModel.resetInstance();
                break;
            case HERRINGBONE4:
                solitaire12.SolitaireScreen.resetInstance();
                break;
            case NAPOLEON_ESCAPE:
                app.ui.game.GameBoardView.resetInstance();
                break;
            case INTRIGUE:
                app.solitaire15.SolitaireScreen.resetInstance();
                break;
            case COLONEL:
                game.solitaire11.SolitaireView.resetInstance();
                break;
            case DEUCES:
                game.spider3.SpiderScreen.resetInstance();
                break;
            case ACCORDION2:
                mainscreen.MainScreen.resetInstance();
                break;
            case ARIZONA:
                solitaire11.SolitaireScreen.resetInstance();
                break;
            case ALIBABA:
                game.spider.SpiderScreen.resetInstance();
                break;
            case CLOVER:
                game.solitaire10.SolitaireScreen.clearInstance();
                break;
            case DUKE:
                solitaire27.SolitaireView.releaseInstance();
                break;
            case MATH:
                app.board.TableBoardScreen.resetInstance();
                break;
            case AUDIENCE:
                game.calvenex.CalvenexBoard.resetInstance();
                break;
            case SOLITAIREDOUBLEJOKER:
                app.ui.board.BoardPanel.clearInstance();
                break;
            case SOLITAIREVEGASJOKER:
                solitaire.autoplay.GridPanel.clearInstance();
                break;
            case FREECELLJOKER:
                app.solitaire.screens.ColumnBoardScreen.reset();
                break;
            case BARRICADE:
                app.solitaire14.SolitaireScreen.resetInstance();
                break;
            case HARP:
                game.logic.LayoutScreen.clearInstance();
                break;
            case SOLITAIREOPEN:
                solitaire15.SolitaireScreen.resetInstance();
                break;
            case BARRIER:
                game.solitaire6.SolitaireScreen.resetInstance();
                break;
            case VASSAL:
                game.solitaire7.RowPanel.clearInstance();
                break;
            case WITHOUTBEGINNING:
                app.solitaire17.SolitaireScreen.resetInstance();
                break;
            case SIXTOSIX:
                app.solitaire9.SolitaireScreen.clearInstance();
                break;
            case MENKAURE:
                game.solitaire5.FanLayout.resetInstance();
                break;
            case SNOWFLAKE:
                solitaire.game.SolitaireScreen.resetInstance();
                break;
            case PAIRS:
                app.ui2.ScoreBoard.resetInstance();
                break;
            case ROYALCOURT:
                app.hud3.ControlBar.clearInstance();
                break;
            case SHOOTING:
                calvenex.CalvenexScreen.resetInstance();
                break;
            case IMPERIAL_GUARD:
                app.view.classic.SolitaireLayoutScreen.resetInstance();
                break;
            case JAPANESE_RUG:
                screen.game.ReserveLayoutScreen.clearInstance();
                break;
            case HORIZON:
                game.solitaire8.TrophyBar.resetInstance();
                break;
            case JOSEPHINE:
                solitaire.calvenex.CalvenexScreen.resetInstance();
                break;
            case AGNESSOREL:
                game.solitaire14.SolitaireScreen.reset();
                break;
            case FOURTEEN:
                app.solitaire7.GameScene.reset();
                break;
            case AMERICAN_TOAD:
                americantoad.AmericanToadScreen.resetInstance();
                break;
            case EAGLE_WING:
                eaglewing.EagleWingScreen.resetInstance();
                break;
            case TRIANGLE:
                triangle.TriangleScreen.resetInstance();
                break;
            case TRIANGLE_CLOSED:
                triangleclosed.TriangleClosedScreen.resetInstance();
                break;
            case WASP:
                wasp.WaspScreen.resetInstance();
                break;
            case DIPLOMAT:
                diplomat.DiplomatScreen.resetInstance();
                break;
            case SIXPILES:
                sixpiles.SixPilesScreen.resetInstance();
                break;
            case LIGHTSHADOW:
                lightshadow.LightShadowScreen.resetInstance();
                break;
            case LINE:
                line.LineScreen.resetInstance();
                break;
            case SIEGE:
                siege.SiegeScreen.resetInstance();
                break;
            case FORTRESS_DEFENDER:
                fortressdefender.FortressDefenderScreen.resetInstance();
                break;
            // No-op for any type without a case. Java does not require a switch to list every enum
            // constant.
            default:
                break;

        }
    }

    /**
     * Looks up the localized title under the enum name plus "_1". For example, GameType.GOLF reads
     * "GOLF_1" from GameHub.getString. Sorting, filtering and search all call this repeatedly
     * instead of caching the result, and renaming a constant changes the key it reads.
     */
    public String getTitle(GameType t)
    {
        return GameHub.getString(t.toString() + "_1") ;
    }

    /**
     * Returns the flagged games sorted by title, using a hand-written insertion sort. The loop
     * walks the flagged games from last to first. It inserts each one before the first sorted
     * entry whose title is strictly greater, or appends it if there is none. Example with titles
     * read in the order C, A, B: C alone; A goes before C; B goes before C; the result is A, B, C.
     */
    public ArrayList<ActionCounter> getFinishedGames()
    {
        // A new list on each call, so callers can reorder or trim it without touching games.
        ArrayList<ActionCounter> finished = new ArrayList<ActionCounter>() ;

         for (int i = 0 ; i < games.size() ; i++)
         {
            // Collects flagged games in base order; the sort below sets the final order.
            if (games.get(i).isFlagSet()) finished.add( games.get(i));
         }

        ArrayList<ActionCounter> sorted = new ArrayList<ActionCounter>() ;
        int pos ;

        // Because the walk starts at the end, the last flagged game in base order is the first one
        // placed.
        for (int i= finished.size()-1 ; i>-1 ; i--)
        {
            ActionCounter temp = finished.get(i) ;

            if (!sorted.isEmpty() ) // find the place to embed
            {
                // -1 means no greater title was found, so temp goes at the end.
                pos = -1 ;
                for(int k=0 ; k < sorted.size() ; k++)
                {
                    ActionCounter temp_goal = sorted.get(k) ;
                   // Strict comparison: a title equal to one already placed goes after it. Since
                   // the loop reads finished from the end, two games with the same title end up in
                   // reverse base order. String.compareTo orders by UTF-16 code unit, so uppercase
                   // letters sort before all lowercase ones, and characters beyond ASCII sort
                   // after all ASCII letters.
                   if ( (getTitle(temp.listener).compareTo(getTitle (temp_goal.listener) )) < 0) {pos = k; break;}
                }
                // pos stays -1 only when no placed title is greater than temp's, so appending
                // keeps the list sorted.
                if (pos == -1) sorted.add(temp);
                else sorted.add(pos, temp);
            }
            else
            {
                // The first element seeds the sorted list, and every later element is placed
                // relative to it.
                sorted.add(temp) ;
            }
        }
        return sorted ;
    }

    /**
     * Returns the games whose flag2 is true, sorted by title. The filter loop walks games
     * backward, so originalList is in reverse base order. The sort loop then walks originalList
     * backward, which visits the games in base order again.
     */
    public ArrayList<ActionCounter> getVisibleGames()
    {
        ArrayList<ActionCounter> originalList = new ArrayList<ActionCounter>() ;

        // The backward walk reverses the base order; the sort loop below reverses it again.
        for (int i=  games.size()-1 ; i>-1 ; i--)
        {
            // flag2 is read straight from the counter; this method is the only place in the class
            // that reads it.
            if (games.get(i).flag2 )
               originalList.add(games.get(i) ) ;
        }

        // This is an insertion sort, so the worst case is n(n-1)/2 comparisons, each doing two
        // bundle lookups. With the 154 games of a non-debug build that is 11,781 comparisons and
        // 23,562 getTitle calls.
        ArrayList<ActionCounter> sorted = new ArrayList<ActionCounter>() ;
        int pos ;

        for (int i= originalList.size()-1 ; i>-1 ; i--)
        {
            ActionCounter temp = originalList.get(i) ;

            if (!sorted.isEmpty() ) // find the right place to embed
            {
                pos = -1 ;
                // Stops at the first position whose title is at least temp's title; every title
                // before that position is strictly smaller.
                for(int k=0 ; k < sorted.size() ; k++)
                {
                    ActionCounter temp_goal = sorted.get(k) ;

                    // Uses <= where getFinishedGames uses <, yet ties come out in the same order,
                    // because the input is read in the opposite direction. Example: X and then Y
                    // in base order, with equal titles. X is placed first; Y then compares equal
                    // to X and goes before it, giving Y, X. getFinishedGames gives the same
                    // result.
                    if ( (getTitle(temp.listener).compareTo(getTitle (temp_goal.listener) )) <= 0)
                    {
                        pos = k;
                        break;
                    }
                }
                // No placed title was at least as large, so temp is the largest so far and goes
                // last.
                if (pos == -1) sorted.add(temp);
                else sorted.add(pos, temp);
            }
            else
            {
                // The first element seeds the sorted list.
                sorted.add(temp) ;
            }
        }
        return sorted ;
    }

    /**
     * Maps the counter's type to that game's screen by calling the class's static getInstance with
     * the sprite batch and the counter itself, the same object held in games. A type without a
     * case returns null, so callers must handle a null screen. Adding a game means adding a
     * constant to GameType, a case here, in releaseGame and in preloadGames, and both the creation
     * and the take in initGames.
     */
    public GameScreen createGameScreen(ActionCounter ac, com.badlogic.gdx.graphics.g2d.SpriteBatch batch)
    { switch (ac.listener) {
        // A TEST counter is in games only on debug builds, because initGames adds TEST only there.
        case TEST:
            return app.scoring.ScoreBoardScreen.getInstance(batch, ac);
        case ACCORDION:
            return game.board.BoardScreen.getInstance(batch, ac);
        case PAGANINI:
            return app.logic.ShuffleScreen.getInstance(batch, ac);
        case SPIDER:
            return spider.solitaire.SpiderGameScreen.getInstance(batch, ac);
        case SPIDERHARD:
            return app.spider3.SpiderScreen.getInstance(batch, ac);
        case SPIDERSIMPLE:
            return solitaire.game3.SolitaireScreen.getInstance(batch, ac);
        case SOLITAIRE:
            return app.solver.SolverScreen.getInstance(batch, ac);
        case SOLITAIREHARD:
            return app.solitaire13.SlotRowActor.getInstance(batch, ac);
        case FREECELL:
            return solitaire6.SolitaireView.getInstance(batch, ac);
        case CANFIELD:
            return app.solitaire22.BonusBar.getInstance(batch, ac);
        case WELL:
            return app.solitaire.rules.FoundationLayout.getInstance(batch, ac);
        case FORTYROBBERS:
            return solitaire3.SolitaireScreen.getInstance(batch, ac);
        case AUSTRALIAN:
            return app.solitaire12.SolitaireScreen.getInstance(batch, ac);
        // RUSSIAN uses the same class for any bundle ID; the ID changes only its place in games.
        case RUSSIAN:
            return game.solitaire3.SolitaireView.getInstance(batch, ac);
        case MARY:
            return solitaire21.SolitaireGameScreen.getInstance(batch, ac);
        case PYRAMID:
            return app.ui.hud.HudLayout.getInstance(batch, ac);
        case PYRAMIDCLOSED:
            return app.solitaire4.SlotRowLayout.getInstance(batch, ac);
        case SCORPION:
            return solitaire7.SolitaireTable.getInstance(batch, ac);
        case CARPET:
            return game.solitaire9.SolitaireLayout.getInstance(batch, ac);
        case YUKON:
            return app.solitaire.core.CoreScreen.getInstance(batch, ac);
        case DESIRE:
            return app.solitaire30.GameScreen.getInstance(batch, ac);
        case EASTHARBOUR:
            return app.solitaire.SolitaireScreen.getInstance(batch, ac);
        case KINGALBERT:
            return app.game.solitaire.SpaciousLayout.getInstance(batch, ac);
        case PARADE:
            return app.solitaire2.SolitaireScreen.getInstance(batch, ac);
        case KERCHIEF:
            return solitaire16.SolitaireScreen.getInstance(batch, ac);
        case APOLLO:
            return app.solitaire11.SolitaireView.getInstance(batch, ac);
        case FIFTEEN:
            return app.game.GinRummyHud.getInstance(batch, ac);
        case KINGS:
            return solitaire19.SolitaireScreen.getInstance(batch, ac);
        case HUNT:
            return app.spider2.SpiderGame.getInstance(batch, ac);
        case ACESUP:
            return app.calvenex.CalvenexScreen.getInstance(batch, ac);
        case GARDEN:
            return app.freecell.FreeCellScreen.getInstance(batch, ac);
        case LITTLESPIDER:
            return app.solitaire24.SolitaireScreen.getInstance(batch, ac);
        case FIERCE:
            return app.solitaire.view.WasteLayer.getInstance(batch, ac);
        case MISSMILLIGAN:
            return game.solitaire12.SolitaireScreen.getInstance(batch, ac);
        case VERTICAL:
            return solitaire28.SolitaireScreen.getInstance(batch, ac);
        case MONTECARLO:
            return game.puzzle.GameHud.getInstance(batch, ac);
        case PENGUINE:
            return app.solitaire.model.TableauLayout.getInstance(batch, ac);
        case SULTAN:
            return app.solitaire.pyramid.PyramidScreen.getInstance(batch, ac);
        case THREEPEAKS:
            return app.freecell2.FreeCellScreen.getInstance(batch, ac);
        case THREEPEAKSCLOSED:
            return app.solitaire28.SolitaireScreen.getInstance(batch, ac);
        case PATRIARCH:
            return app.hud.ToolbarLayout.getInstance(batch, ac);
        case TOWERS:
            return solitaire26.SolitaireScreen.getInstance(batch, ac);
        case CARPETHARD:
            return solitaire20.ScorePanel.getInstance(batch, ac);
        case NAPOLEON:
            return app.layout2.SlotLayout.getInstance(batch, ac);
        case ALASKA:
            return app.solitaire10.SolitaireRenderer.getInstance(batch, ac);
        case EIGHTSAGES:
            return game.solitaire.BoardView.getInstance(batch, ac);
        case FLEA:
            return app.solitaire5.SolitaireScreen.getInstance(batch, ac);
        case BRISTOL:
            return app.solitaire20.SolitaireScreen.getInstance(batch, ac);
        case DIAMOND:
            return game.spider4.SpiderScreen.getInstance(batch, ac);
        case BRIGADE:
            return solitaire18.SolitaireView.getInstance(batch, ac);
        case HERRINGBONE:
            return app.cards.screen.CardScreen.getInstance(batch, ac);
        case HERRINGBONE2:
            return solitaire.ui.SolitaireScreen.getInstance(batch, ac);
        case HERRINGBONE3:
            return app.solitaire.tableau.TileRackPanel.getInstance(batch, ac);
        case SQUAREOFACES:
            return app.solitaire25.SolitaireGameScreen.getInstance(batch, ac);
        case BACKBONE:
            return solitaire13.SolitaireRenderer.getInstance(batch, ac);
        case SIMON:
            return game.spider2.SpiderScreen.getInstance(batch, ac);
        case SPIDERFEMALE1:
            return solitaire17.CalvenexScreen.getInstance(batch, ac);
        case SPIDERFEMALE2:
            return app.solitaire19.SolitaireScreen.getInstance(batch, ac);
        case RUSSIANHARD:
            return solitaire4.SolitaireTable.getInstance(batch, ac);
        case ALGERIAN:
            return spider2.SpiderGameScreen.getInstance(batch, ac);
        case KSANTIA:
            return solitaire.screen.SolitaireScreen.getInstance(batch, ac);
        case UPDOWN:
            return norbenia.CalvenexGame2.getInstance(batch, ac);
        case COLLECTDECK1:
            return app.solitaire27.PileLayoutView.getInstance(batch, ac);
        case COLLECTDECK2:
            return solitaire24.GameRenderer.getInstance(batch, ac);
        case COLLECTDECK3:
            return app.layout.wide.WideLayout.getInstance(batch, ac);
        case CROSSROAD:
            return fan.FanScreen.getInstance(batch, ac);
        case STRIPING:
            return solitaire23.SolitaireScreen.getInstance(batch, ac);
        case SHEAF:
            return app.solitaire.logic.CellBoardScreen.getInstance(batch, ac);
        case SPIDERFEMALE3:
            return app.solitaire21.SolitaireView.getInstance(batch, ac);
        case NIVERNE:
            return app.solitaire31.SolitaireTableView.getInstance(batch, ac);
        case MIRROR:
            return app.bonus.BonusStackScreen.getInstance(batch, ac);
        case SOMERSET:
            return spider3.SpiderScreen3.getInstance(batch, ac);
        case MAT:
            return solitaire.table.SolitaireScreen.getInstance(batch, ac);
        case BLONDES:
            return app.ui.layout.CompactLayout.getInstance(batch, ac);
        case PAIRQUEENS:
            return app.solitaire34.SolitaireScreen.getInstance(batch, ac);
        case GOLF:
            return app.hud2.CardRow.getInstance(batch, ac);
        case MATHARD:
            return app.solitaire.spider2.LayoutGame.getInstance(batch, ac);
        case BLACKHOLE:
            return app.ui.slots.ItemSlotPanel.getInstance(batch, ac);
        case MEMORY:
            return app.norbenia.CalvenexScreen.getInstance(batch, ac);
        case MEMORY2:
            return game.solitaire4.CompactLayout.getInstance(batch, ac);
        case SOLITAIREDOUBLE:
            return solitaire.game2.SolitaireScreen.getInstance(batch, ac);
        case WEB:
            return solitaire.SolitaireTable.getInstance(batch, ac);
        case SIRTOMMI:
            return solitaire.stock.StockScreen.getInstance(batch, ac);
        case WAREHOUSE:
            return app.solitaire.spider.SpiderSolitaireScreen.getInstance(batch, ac);
        case GIANT:
            return solitaire8.SolitaireScreen.getInstance(batch, ac);
        case DIAGONAL:
            return app.ui3.SolitaireView.getInstance(batch, ac);
        case CHAMELEON:
            return solitaire22.SolitaireScreen.getInstance(batch, ac);
        case NATALIE:
            return app.game3.BoardView.getInstance(batch, ac);
        case SAINTHELENA:
            return app.game2.InventoryPanel.getInstance(batch, ac);
        case DOZENBAKERS:
            return app.layout3.SolitaireLayout.getInstance(batch, ac);
        case ALINA:
            return solitaire9.SolitaireScreen.getInstance(batch, ac);
        case WESTFALL:
            return spider.SpiderScreen.getInstance(batch, ac);
        case FIFTEENPUZZLES:
            return app.solitaire3.SolitaireScreen.getInstance(batch, ac);
        case BLACKWIDOW:
            return app.solitaire18.SolitaireView.getInstance(batch, ac);
        case STRATEGY:
            return app.solitaire26.SolitaireScreen.getInstance(batch, ac);
        case UKRAINIAN:
            return app.solitaire32.SolitaireBoardView.getInstance(batch, ac);
        case TWOCELLS:
            return app.solitaire.model2.ModelScreen.getInstance(batch, ac);
        case BEETLE:
            return ui.table.TableScreen.getInstance(batch, ac);
        case CANFIELD1:
            return app.solitaire23.SolitaireView.getInstance(batch, ac);
        case RAINBOW:
            return app.solitaire6.CalvenexTable.getInstance(batch, ac);
        case OLDTIME:
            return app.view.spider.GameLayoutScreen.getInstance(batch, ac);
        case AGNESBERNAU:
            return solitaire5.SolitaireScreen.getInstance(batch, ac);
        case FORTUNE:
            return game.solitaire2.SolitaireScreen.getInstance(batch, ac);
        case COMPUTATION:
            return solitaire.game4.TableView.getInstance(batch, ac);
        case SOLITAIREVEGAS:
            return app.solitaire16.SolitaireScreen.getInstance(batch, ac);
        case HANOI:
            return solitaire.sequence.SequenceScreen.getInstance(batch, ac);
        case BARLEYBREAK:
            return app.cards2.BoardScreen.getInstance(batch, ac);
        case TWELVEMAIDS:
            return game.solitaire13.CalvenexScreen.getInstance(batch, ac);
        case CONSTITUTION:
            return freecell.FreeCellView.getInstance(batch, ac);
        case TRAVELERS:
            return app.solitaire29.FanStackScreen.getInstance(batch, ac);
        case TWELVEMAIDS2:
            return app.model.game.GameModel.getInstance(batch, ac);
        case HERRINGBONE4:
            return solitaire12.SolitaireScreen.getInstance(batch, ac);
        case NAPOLEON_ESCAPE:
            return app.ui.game.GameBoardView.getInstance(batch, ac);
        case INTRIGUE:
            return app.solitaire15.SolitaireScreen.getInstance(batch, ac);
        case COLONEL:
            return game.solitaire11.SolitaireView.getInstance(batch, ac);
        case DEUCES:
            return game.spider3.SpiderScreen.getInstance(batch, ac);
        case ACCORDION2:
            return mainscreen.MainScreen.getInstance(batch, ac);
        case ARIZONA:
            return solitaire11.SolitaireScreen.getInstance(batch, ac);
        case ALIBABA:
            return game.spider.SpiderScreen.getInstance(batch, ac);
        case CLOVER:
            return game.solitaire10.SolitaireScreen.getInstance(batch, ac);
        case DUKE:
            return solitaire27.SolitaireView.getInstance(batch, ac);
        case MATH:
            return app.board.TableBoardScreen.getInstance(batch, ac);
        case AUDIENCE:
            return game.calvenex.CalvenexBoard.getInstance(batch, ac);
        case SOLITAIREDOUBLEJOKER:
            return app.ui.board.BoardPanel.getInstance(batch, ac);
        case SOLITAIREVEGASJOKER:
            return solitaire.autoplay.GridPanel.getInstance(batch, ac);
        case FREECELLJOKER:
            return app.solitaire.screens.ColumnBoardScreen.getInstance(batch, ac);
        case BARRICADE:
            return app.solitaire14.SolitaireScreen.getInstance(batch, ac);
        case HARP:
            return game.logic.LayoutScreen.getInstance(batch, ac);
        case SOLITAIREOPEN:
            return solitaire15.SolitaireScreen.getInstance(batch, ac);
        case BARRIER:
            return game.solitaire6.SolitaireScreen.getInstance(batch, ac);
        case VASSAL:
            return game.solitaire7.RowPanel.getInstance(batch, ac);
        case WITHOUTBEGINNING:
            return app.solitaire17.SolitaireScreen.getInstance(batch, ac);
        case SIXTOSIX:
            return app.solitaire9.SolitaireScreen.getInstance(batch, ac);
        case MENKAURE:
            return game.solitaire5.FanLayout.getInstance(batch, ac);
        case SNOWFLAKE:
            return solitaire.game.SolitaireScreen.getInstance(batch, ac);
        case PAIRS:
            return app.ui2.ScoreBoard.getInstance(batch, ac);
        case ROYALCOURT:
            return app.hud3.ControlBar.getInstance(batch, ac);
        case SHOOTING:
            return calvenex.CalvenexScreen.getInstance(batch, ac);
        case IMPERIAL_GUARD:
            return app.view.classic.SolitaireLayoutScreen.getInstance(batch, ac);
        case JAPANESE_RUG:
            return screen.game.ReserveLayoutScreen.getInstance(batch, ac);
        case HORIZON:
            return game.solitaire8.TrophyBar.getInstance(batch, ac);
        case JOSEPHINE:
            return solitaire.calvenex.CalvenexScreen.getInstance(batch, ac);
        case AGNESSOREL:
            return game.solitaire14.SolitaireScreen.getInstance(batch, ac);
        case FOURTEEN:
            return app.solitaire7.GameScene.getInstance(batch, ac);
        case AMERICAN_TOAD:
            return americantoad.AmericanToadScreen.getInstance(batch, ac);
        case EAGLE_WING:
            return eaglewing.EagleWingScreen.getInstance(batch, ac);
        case TRIANGLE:
            return triangle.TriangleScreen.getInstance(batch, ac);
        case TRIANGLE_CLOSED:
            return triangleclosed.TriangleClosedScreen.getInstance(batch, ac);
        case WASP:
            return wasp.WaspScreen.getInstance(batch, ac);
        case DIPLOMAT:
            return diplomat.DiplomatScreen.getInstance(batch, ac);
        case SIXPILES:
            return sixpiles.SixPilesScreen.getInstance(batch, ac);
        case LIGHTSHADOW:
            return lightshadow.LightShadowScreen.getInstance(batch, ac);
        case LINE:
            return line.LineScreen.getInstance(batch, ac);
        case SIEGE:
            return siege.SiegeScreen.getInstance(batch, ac);
        case FORTRESS_DEFENDER:
            return fortressdefender.FortressDefenderScreen.getInstance(batch, ac);
        // Reached for any type without a case; the caller gets null rather than an exception.
        default:
            return null;

       }
    }

    /**
     * Returns the games that matchesFilter accepts, unsorted and in reverse base order, because
     * the loop runs from the end of games. An empty filter therefore returns the whole list
     * reversed. Each call fetches every title from the bundle once.
     */
    public ArrayList<ActionCounter> searchGames(String filter)
    {

        // Despite the name original, this list is the result, and no sorting follows.
        ArrayList<ActionCounter> original = new ArrayList<ActionCounter>() ;
        for (int i = games.size()-1 ; i > -1 ; i--)
        {
               if (matchesFilter(games.get(i).listener , filter)) original.add(games.get(i)) ;
        }
        return original;
    }

    /**
     * Clears the flag set by markFavorite or loadDone, which takes the game out of
     * getFinishedGames. It then fires onFavoriteRemoved if a listener is given.
     */
    public void unmarkFavorite(ActionCounter ac , GameListener listener)
    {
        // The setter and the callback both run whether or not the game was flagged.
        ac.setFlag(false);

        if (listener!=null) { listener.onFavoriteRemoved(ac.listener); }
    }

    /**
     * Finds a game by its enum name, the same string used as a key in the GameHub data, for
     * example "GOLF". It returns null for an empty key or for a name not in games, such as "TEST"
     * on a release build. A null key throws on isEmpty.
     */
    public ActionCounter findGame(String key)
    {
        if (key.isEmpty()) return null;
        // Linear scan. Matches are exact and case-sensitive, because String.equals is used.
        for (ActionCounter ac : games)
        {
            if (key.equals(ac.listener.toString())) return ac;
        }
        return null;
    }

    /**
     * Reloads both counters from GameHub and leaves the flags alone. Zeroing runs first so that a
     * game whose key has left a map drops to 0. Loading first and zeroing afterwards would wipe
     * the loaded values.
     */
    public void refreshAll()
    {
        resetScores();
        resetTimes() ;
        loadScores();
        loadTimes() ;
    }

	/**
	 * One constant per game. Each constant's name is used as a text key in several places: with
	 * "_1" added for the title in getTitle, and as the key into the GameHub settings map, starts
	 * map and recent list. Renaming a constant therefore loses that game's stored values and
	 * title. The order of the constants does not set the list order; initGames does.
	 */
	public enum GameType {
		/**
		 * TEST has a counter only on debug builds, but the constant exists in every build.
		 */
		TEST,
		ACCORDION,
		PAGANINI,
		SPIDER,
		SPIDERHARD,
		SPIDERSIMPLE,
		SOLITAIRE,
		SOLITAIREHARD,
		FREECELL,
		CANFIELD,
		WELL,
		FORTYROBBERS,
		AUSTRALIAN,
		RUSSIAN,
		MARY,
		PYRAMID,
		PYRAMIDCLOSED,
		SCORPION,
		CARPET,
		YUKON,
		DESIRE,
		EASTHARBOUR,
		KINGALBERT,
		PARADE,
		KERCHIEF,
		APOLLO,
		FIFTEEN,
		KINGS,
		HUNT,
		ACESUP,
		GARDEN,
		LITTLESPIDER,
		FIERCE,
		MISSMILLIGAN,
		VERTICAL,
		MONTECARLO,
		PENGUINE,
		SULTAN,
		THREEPEAKS,
		THREEPEAKSCLOSED,
		PATRIARCH,
		TOWERS,
		CARPETHARD,
		NAPOLEON,
		ALASKA,
		EIGHTSAGES,
		FLEA,
		BRISTOL,
		DIAMOND,
		BRIGADE,
		HERRINGBONE,
		HERRINGBONE2,
		HERRINGBONE3,
		SQUAREOFACES,
		BACKBONE,
		SIMON,
		SPIDERFEMALE1,
		SPIDERFEMALE2,
		RUSSIANHARD,
		ALGERIAN,
		KSANTIA,
		UPDOWN,
		COLLECTDECK1,
		COLLECTDECK2,
		COLLECTDECK3,
		CROSSROAD,
		STRIPING,
		SHEAF,
		SPIDERFEMALE3,
		NIVERNE,
		MIRROR,
		SOMERSET,
		MAT,
		BLONDES,
		PAIRQUEENS,
		GOLF,
		MATHARD,
		BLACKHOLE,
		MEMORY,
		MEMORY2,
		SOLITAIREDOUBLE,
		WEB,
		SIRTOMMI,
		WAREHOUSE,
		GIANT,
		DIAGONAL,
		CHAMELEON,
		NATALIE,
		SAINTHELENA,
		DOZENBAKERS,
		ALINA,
		WESTFALL,
		FIFTEENPUZZLES,
		BLACKWIDOW,
		STRATEGY,
		UKRAINIAN,
		TWOCELLS,
		BEETLE,
		CANFIELD1,
		RAINBOW,
		OLDTIME,
		AGNESBERNAU,
		FORTUNE,
		COMPUTATION,
		SOLITAIREVEGAS,
		HANOI,
		BARLEYBREAK,
		TWELVEMAIDS,
		CONSTITUTION,
		TRAVELERS,
		TWELVEMAIDS2,
		HERRINGBONE4,
		NAPOLEON_ESCAPE,
		INTRIGUE,
		COLONEL,
		DEUCES,
		ACCORDION2,
		ARIZONA,
		ALIBABA,
		CLOVER,
		DUKE,
		MATH,
		AUDIENCE,
		SOLITAIREDOUBLEJOKER,
		SOLITAIREVEGASJOKER,
		FREECELLJOKER,
		BARRICADE,
		HARP,
		SOLITAIREOPEN,
		BARRIER,
		VASSAL,
		WITHOUTBEGINNING,
		SIXTOSIX,
		MENKAURE,
		SNOWFLAKE,
		PAIRS,
		ROYALCOURT,
		SHOOTING,
		IMPERIAL_GUARD,
		JAPANESE_RUG,
		HORIZON,
		JOSEPHINE,
		AGNESSOREL,
		FOURTEEN,
		AMERICAN_TOAD,
		EAGLE_WING,
		TRIANGLE,
		TRIANGLE_CLOSED,
		WASP,
		DIPLOMAT,
		SIXPILES,
		LIGHTSHADOW,
		LINE,
		SIEGE,
		/**
		 * A new constant also needs entries in initGames, or it has no counter in games. It also
		 * needs a case in createGameScreen, or that method returns null for it.
		 */
		FORTRESS_DEFENDER;
	}
}
