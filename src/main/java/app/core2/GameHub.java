/*
 * Keeps the game's shared static state: screen and board geometry, spacing and animation values,
 * the selected card pack, card back and color theme, the loaded text bundle and the registered
 * platform, menu, dialog, event and settings callbacks. The callbacks are installed through the
 * set methods, and most other methods forward to one of them. When that callback is unset, a
 * method does nothing or returns an empty or zero value. applyScreenSize is the central recompute
 * step. It reads the banner height, density, bridge padding and the top-panel setting, then
 * rebuilds board bounds and spacing, and on its first call loads the bundle and the slide sound.
 * Game progress is routed through GameRegistry together with the settings store.
 */
package app.core2;

import app.cards.CardBack;
import app.cards.CardPack;
import app.cards.ColorTheme;
import app.cards.DialogId;
import app.cards.Language;
import app.cards.Platform;
import app.cards.PrefKey;
import app.cards.PromptId;
import app.core.GameApp;
import app.help.GameListItem;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.I18NBundle;
import ui.DialogListener;
import ui.EventListener;
import ui.GameListener;
import ui.MenuListener;
import ui.PlatformBridge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class GameHub {

    /**
     * Read only by getScaledSize, and nothing shown changes it, so the scaled size equals
     * sizeMultiplier.
     */
    private static float baseScale = 1.0f;
    /**
     * Set in applyScreenSize as density times 6, truncated to int. It is the base unit for
     * halfGap, gridGap and the board offsets.
     */
    public static int sizeMultiplier = 1;

    private static final ScreenPadding screenPadding = new ScreenPadding();

    public static float topInset = 0;
    /**
     * Built on the first applyScreenSize as height, "x", width, ":" and density, for example
     * "1920x1080:2.0". It is not rebuilt on later size changes.
     */
    private static String screenKey = "";

    public static Integer screenHeight = 0;
    public static Integer screenWidth = 0;

    public static float textScale = 0;

    public static int boardBottomY = 0;

    public static int boardTopY = 0;

    public static float boardRightX = 0;

    public static float boardLeftX = 0;

    public static float boardHeight = 0;

    public static float boardWidth = 0;

    public static float panelHeight = 0;

    public static float panelHeightAlt = 0;

    public static float orientationMargin = 0;

    public static float topPanelHeight = 0;

    public static float topPanelOffset = 0;

    /**
     * Starts true, and applyScreenSize also treats an empty HIDE_TOP_PANEL setting as true.
     */
    private static boolean topPanelHidden = true;

    public static float topPanelPadding = 0;


    public static int halfGap;

    public static float gridGap;

    /**
     * Card size steps 01 to 25 are zero until setCardPack runs initCardSizeSteps.
     */
    static int cardSizeStep01;

    static int cardSizeStep02;

    static int cardSizeStep03;

    static int cardSizeStep04;

    public static float gridScaleLarge;

    static int cardSizeStep05;

    public static float gridScaleDouble;

    static int cardSizeStep06;

    /**
     * The animation speeds stay zero until the first applyScreenSize assigns their fixed values.
     */
    public static float animSpeedSlow;

    static int cardSizeStep07;

    public static float animSpeedFast;

    static int cardSizeStep08;

    public static float animSpeedMedium;

    static int cardSizeStep09;

    public static float animSpeedDefault;

    static int cardSizeStep10;


    static int cardSizeStep11;
    static int cardSizeStep12;
    static int cardSizeStep13;
    static int cardSizeStep14;
    static int cardSizeStep15;
    static int cardSizeStep16;

    static int cardSizeStep17;
    static int cardSizeStep18;
    static int cardSizeStep19;
    static int cardSizeStep20;
    static int cardSizeStep21;

    static int cardSizeStep22;

    static int cardSizeStep23;

    static int cardSizeStep24;

    static int cardSizeStep25;

    /**
     * Backs every settings and game-progress delegate below. While it is null, reads return "", 0,
     * empty collections or null, and writes are dropped.
     */
    private static GameListener settingsStore = null;

    private static EventListener eventListener = null;

    private static MenuListener menuListener = null;

    private static DialogListener dialogListener = null;

    private static PlatformBridge platformBridge = null;

    private static I18NBundle bundle = null;

    /**
     * Holds the banner height from the menu listener, refreshed at the start of applyScreenSize.
     * It keeps its old value when no menu listener is set.
     */
    public static float topPadding  = 0;

    private static Sound sound = null;
    private static boolean soundEnabled = true;
    private static float density = 0;
    /**
     * Reference time for logTimestamp. It is zero until resetTimestamp is first called.
     */
    private static long timestampMillis = 0;

    /**
     * Pack, back and theme all start as UNKNOWN until their setters are called.
     */
    private static CardPack packType = CardPack.UNKNOWN;

    private static CardBack qualityLevel = CardBack.UNKNOWN;

    private static ColorTheme orientation = ColorTheme.UNKNOWN;

    public static boolean initialized = false;


    /**
     * False whenever no platform bridge is registered.
     */
    public static boolean isIos () {
        return platformBridge != null && platformBridge.getPlatformType().equals(Platform.iOS);
    }

    /**
     * iOS gets a different host over plain HTTP and a path without the slc segment. The id is
     * appended exactly as given.
     */
    public static String getGameUrl(String id) {
        if (isIos()) {
            return "http://legacy.games.example/getUrl.php?game_id=" + id;
        } else {
            return "https://api.games.example/slc/getUrl.php?game_id=" + id;
        }
    }



    public static String getPromoUrl(String promo) {
        if (isIos()) {
            return "http://legacy.games.example/applyPromo.php?promo=" + promo;
        } else {
            return "https://api.games.example/slc/applyPromo.php?promo=" + promo;
        }
    }


    /**
     * Boolean.parseBoolean yields false for an empty or missing value, so sound is off unless the
     * stored value is "true".
     */
    public static void loadSoundSetting() {
        soundEnabled =  Boolean.parseBoolean(getSetting(PrefKey.SOUND));
    }

    public static int getBestTime(GameRegistry.GameType type) {
        if (settingsStore != null) {
            return settingsStore.getBestTime(type);
        }
        return 0;
    }

    public static void playSlideSound() {
        if (sound != null && soundEnabled)  {
            sound.play(0.7f);
        }
    }

    public static void enableEvent(String id) {
        if (eventListener != null) {
            eventListener.setEvent(id, true);
        }
    }

    public static void disableEvent(String id) {
        if (eventListener != null) {
            eventListener.setEvent(id, false);
        }
    }

    /**
     * Without a menu listener even the stored count is left unchanged. With one, zero is persisted
     * before the listener is told.
     */
    public static void resetFinishedCount() {
        if (menuListener != null) {
            setSetting(PrefKey.FINISHED_GAME_COUNT, "0");
            menuListener.resetFinishedCount();
        }
    }

    public static void setSetting(PrefKey prefKey, String value) {
        if (settingsStore != null) {
            settingsStore.setSetting(prefKey, value);
        }
    }

    public static void setPlatformValue(String value) {
        if (platformBridge != null) {
            platformBridge.setValue(value);
        }
    }

    public static void refreshMenu() {
        if (menuListener != null) {
            menuListener.onStopped();
        }
    }

    public static void updateMenu() {
        if (menuListener != null) {
            menuListener.update();
        }
    }

    public static void sendEmail() {
        if (platformBridge != null) {
            platformBridge.sendEmail();
        }
    }

    private static String getPlatformLanguage() {
        if (platformBridge != null) {
            return platformBridge.getLanguage();
        }
        return null;
    }

    /**
     * Falls back to android when no bridge is set, so loadBundle then skips its iOS
     * device-language branch.
     */
    private static Platform getPlatform() {
        if (platformBridge != null) {
            return platformBridge.getPlatformType();
        }
        return Platform.android;
    }

    /**
     * Logs the milliseconds since the last reset, then resets, so consecutive calls measure
     * intervals. A call 250 ms after the reset logs "TimeStamp (text) = 250".
     */
    public static void logTimestamp(String text) {
        if (DebugFlags.logsEnabled) {
            long t = System.currentTimeMillis() - timestampMillis;
            text = "TimeStamp (" + text + ") = " + t;
            DebugFlags.log(text);
            System.out.println((text));
            resetTimestamp();
        }
    }

    public static void resetTimestamp() {
        timestampMillis = System.currentTimeMillis();
    }


    /**
     * Called only from applyScreenSize while bundle is null. A stored language tag other than the
     * system value wins. On iOS with the system choice, only a long-text device language gets its
     * own bundle. Every other case leaves bundle null here.
     */
    private static void loadBundle() {
        String tag = getSetting(PrefKey.LANGUAGE);
        FileHandle fileHandle = Gdx.files.internal("i18n/MyBundle");
        if (!tag.equals(Language.system.toString()) && !tag.isEmpty()) {
            DebugFlags.log("Load bundle " + tag);
            bundle = I18NBundle.createBundle(fileHandle, new Locale(tag));
        } else {
            if (getPlatform().equals(Platform.iOS)) {
                tag = getPlatformLanguage();
                if (SolitaireHelper.isLongTextLanguage(tag)) {
                    DebugFlags.log("Load bundle " + tag);
                    bundle = I18NBundle.createBundle(fileHandle, new Locale(tag));
                }
            }
        }
        // Guarantees a non-null bundle when this method returns, because any path that loaded
        // nothing falls back to the default bundle.
        if (bundle == null) {
            DebugFlags.log("Load default bundle");
            bundle = I18NBundle.createBundle(fileHandle);
        }
    }

    /**
     * Same language choice as loadBundle, but also runs when a bundle already exists. On the iOS
     * path the default bundle is loaded when the device language is not a long-text language.
     */
    public static void reloadBundle() {
        DebugFlags.log("Language. reloadBundle");
        String tag = getSetting(PrefKey.LANGUAGE);
        DebugFlags.log("Language. Settings.LANGUAGE = " + tag);
        FileHandle fileHandle = Gdx.files.internal("i18n/MyBundle");
        if (!tag.equals(Language.system.toString()) && !tag.isEmpty()) {
            DebugFlags.log("Language. Load bundle " + tag);
            bundle = I18NBundle.createBundle(fileHandle, new Locale(tag));
        } else if (getPlatform().equals(Platform.iOS)) {
            String language = getPlatformLanguage();
            if (SolitaireHelper.isLongTextLanguage(language)) {
                DebugFlags.log("Load bundle " + language);
                bundle = I18NBundle.createBundle(fileHandle, new Locale(language));
            } else {
                DebugFlags.log("Language. Load default bundle");
                bundle = I18NBundle.createBundle(fileHandle);
            }
        } else {
            DebugFlags.log("Language. Load default bundle");
            bundle = I18NBundle.createBundle(fileHandle);
        }
    }

    public static ColorTheme getColorTheme() {
        return orientation;
    }

    public static CardBack getCardBack() {
        return qualityLevel;
    }

    public static CardPack getCardPack() {
        return packType;
    }

    public static float getDensity() {
        return density;
    }

    /**
     * I18NBundle.get throws for a missing key, and that is caught here, so a missing key and a
     * missing bundle both return "".
     */
    public static String getString(String key) {
        if (bundle != null)  {
            try {
                return bundle.get(key);
            } catch (Exception e) {
                return "";
            }
        }
        return "";
    }


    public static boolean isTopPanelHidden() {
        return topPanelHidden;
    }

    /**
     * The rate dialog is tracked before it is shown. Without a dialog listener neither step
     * happens.
     */
    public static void showRate() {
        if (dialogListener != null) {
            trackDialog(DialogId.RATE);
            dialogListener.showRate();
        }
    }


    /**
     * Clears the store's items, then each game's saved state, then the started-game marker.
     * preloadGames runs last, after all of that is cleared.
     */
    public static void resetGames() {
        if (settingsStore != null) {
            settingsStore.resetItems();
            // Only keys that currently hold text are rewritten to "".
            for (ActionCounter entry : GameRegistry.getInstance().searchGames("")) {
                String key = PrefKey.GAME_ + entry.listener.toString();
                String text = getRawSetting(key);
                if (!text.isEmpty()) {
                    setRawSetting(key, "");
                }
            }
            setSetting(PrefKey.GAME_STARTED, "");
            GameRegistry.getInstance().preloadGames();
        }
    }

    static void setCounter(GameRegistry.GameType gameType, int counter) {
        if (settingsStore != null) {
            settingsStore.setCounter(gameType, counter);
        }
    }

    static void setGameCounter(GameRegistry.GameType gameType, int gameCounter) {
        if (settingsStore  != null) {
            settingsStore.setGameCounter(gameType, gameCounter);
        }
    }

    static void setRawSetting(String key, String value) {
        if (settingsStore != null) {
            settingsStore.setRawSetting(key, value);
        }
    }

    public static ArrayList<String> getRecent() {
        if (settingsStore != null) {
            return settingsStore.getRecent();
        }
        return new ArrayList<>();
    }

    static Map<String, Integer> getSettings() {
        if (settingsStore != null) {
            return settingsStore.getSettings();
        }
        return new HashMap<>();
    }

    static Map<String, Integer> getStarts() {
        if (settingsStore != null) {
            return settingsStore.getStarts();
        }
        return new HashMap<>();
    }


    static void removeGame(GameRegistry.GameType gameType) {
        if (settingsStore != null) {
            settingsStore.removeGame(gameType);
        }
    }

    static TextEntry getGameData(GameRegistry.GameType gameType) {
        if (settingsStore != null) {
            return settingsStore.getGameData(gameType);
        }
        return null;

    }

    /**
     * The store is passed even when null. GameRegistry decides what to do without one.
     */
    static void startGame(ActionCounter actionCounter) {
        GameRegistry.getInstance().startGame(actionCounter, settingsStore);
    }


    static void markGameStarted(GameRegistry.GameType gameType) {
        if (settingsStore != null) {
            settingsStore.onGameStarted(gameType);
        }
    }


    static void setGameInt(GameRegistry.GameType gameType, int mode) {
        if (settingsStore != null) {
            settingsStore.setGameInt(gameType, mode);
        }
    }

    static int countGames() {
        if (settingsStore != null) {
            return settingsStore.countGames();
        }
        return 0;
    }


    // Card size steps, largest first, for the selected pack.
    private static void initCardSizeSteps() {
        // PACK1 uses the smaller table. Every other pack, including UNKNOWN, gets the larger one.
        if (packType.equals(CardPack.PACK1)) {
            cardSizeStep01 = 320;
            cardSizeStep02 = 284;
            cardSizeStep03 = 250;
            cardSizeStep04 = 232;
            cardSizeStep05 = 220;
            cardSizeStep06 = 208;
            cardSizeStep07 = 200;
            cardSizeStep08 = 185;
            cardSizeStep09 = 174;
            cardSizeStep10 = 165;
            cardSizeStep11 = 158;
            cardSizeStep12 = 150;
            cardSizeStep13 = 142;
            cardSizeStep14 = 122;
            cardSizeStep15 = 111;
            cardSizeStep16 = 103;
            cardSizeStep17 = 97;
            cardSizeStep18 = 88;
            cardSizeStep19 = 82;
            cardSizeStep20 = 76;
            cardSizeStep21 = 71;
            cardSizeStep22 = 65;
            cardSizeStep23 = 58;
            cardSizeStep24 = 50;
            cardSizeStep25 = 39;
        } else {
            cardSizeStep01 = 351;
            cardSizeStep02 = 311;
            cardSizeStep03 = 275;
            cardSizeStep04 = 255;
            cardSizeStep05 = 241;
            cardSizeStep06 = 229;
            cardSizeStep07 = 220;
            cardSizeStep08 = 203;
            cardSizeStep09 = 191;
            cardSizeStep10 = 182;
            cardSizeStep11 = 174;
            cardSizeStep12 = 165;
            cardSizeStep13 = 156;
            cardSizeStep14 = 134;
            cardSizeStep15 = 122;
            cardSizeStep16 = 113;
            cardSizeStep17 = 107;
            cardSizeStep18 = 96;
            cardSizeStep19 = 90;
            cardSizeStep20 = 84;
            cardSizeStep21 = 78;
            cardSizeStep22 = 72;
            cardSizeStep23 = 64;
            cardSizeStep24 = 55;
            cardSizeStep25 = 43;
        }
    }

    private static void updateTopPadding() {
        if (menuListener != null) {
            topPadding = menuListener.getBannerHeight();
        }
    }

    /**
     * Before the first applyScreenSize, both stored sizes are 0.
     */
    public static void reapplyScreenSize() {
        applyScreenSize(screenWidth, screenHeight);
    }

    public static void applyScreenSize(int width, int height) {
        // The banner height is read first because the board bounds below subtract topPadding.
        updateTopPadding();
        screenWidth = width;
        screenHeight = height;

        // Density must be current before screenKey, sizeMultiplier and gridScaleLarge are derived
        // from it.
        updateDensity();

        RendererHolder.getInstance();
        if (screenKey.isEmpty()) {
            screenKey = screenHeight.toString() + "x" + screenWidth.toString() + ":" + getDensity();
        }

        panelHeight = SolitaireHelper.getSmallMargin();
        panelHeightAlt = SolitaireHelper.getLargeMargin();
        orientationMargin = SolitaireHelper.getMarginForOrientation();

        // An unset value counts as hidden. Any stored text other than "true" (case-insensitive)
        // counts as shown.
        if (getSetting(PrefKey.HIDE_TOP_PANEL).isEmpty()) {
            topPanelHidden = true;
        } else {
            topPanelHidden = Boolean.parseBoolean(getSetting(PrefKey.HIDE_TOP_PANEL));
        }
        // When hidden, the top panel takes the arrow-down region's height and width and
        // orientationMargin as padding. When shown, all three are zero.
        if (topPanelHidden) {
            topPanelHeight = RendererHolder.getInstance().getArrowDown().getRegionHeight();
            topPanelOffset = RendererHolder.getInstance().getArrowDown().getRegionWidth();
            topPanelPadding = orientationMargin;
        } else {
            topPanelHeight = 0;
            topPanelOffset = 0;
            topPanelPadding = 0;
        }
        // Set to the arrow height in both branches, independent of the top panel state.
        topInset = RendererHolder.getInstance().getArrowDown().getRegionHeight();


        // With density 2.0 this gives 12, so halfGap is 6 and gridGap is 48. With density 1.5 it
        // gives 9, halfGap 4 and gridGap 36.
        int sizeStep = (int) (getDensity() * 6);
        sizeMultiplier = sizeStep;
        // The bridge fills the shared padding before the board math below reads it.
        applyScreenPadding();

        halfGap = sizeMultiplier / 2;
        gridGap = 4f * sizeMultiplier;

        // With topPadding 100, left padding 0 and a multiplier of 12, this gives 100 + 0 + 3 =
        // 103.
        boardTopY = (int) (topPadding + screenPadding.getLeft() + sizeMultiplier / 4f);
        boardLeftX = screenWidth - screenPadding.getTotalVertical();
        boardHeight = screenWidth - screenPadding.getBottom();
        boardWidth = screenPadding.getTop();
        // When shown, the panel subtracts orientationMargin in both orientations. When hidden,
        // portrait subtracts topPanelHeight and landscape subtracts nothing extra. Portrait
        // example with height 1920, topPadding 100, topPanelHeight 60, zero padding and a
        // multiplier of 12: boardRightX = 1920 - 100 - 60 - 0 - 3 = 1757 and boardBottomY = 1860.
        if (SolitaireHelper.isPortrait()) {
            if (topPanelHidden) {
                // sizeMultiplier / 4 is integer division here, so a multiplier of 9 subtracts 2.
                boardRightX = height - topPadding - topPanelHeight - screenPadding.getTotalHorizontal() - sizeMultiplier / 4;
                boardBottomY = (int) (height - topPanelHeight - screenPadding.getRight());
            } else {
                boardRightX = height - topPadding - orientationMargin - screenPadding.getTotalHorizontal() - sizeMultiplier / 4;
                boardBottomY = (int) (height - orientationMargin - screenPadding.getRight());
            }
        } else {
            if (topPanelHidden) {
                boardRightX = height - topPadding - screenPadding.getTotalHorizontal() - sizeMultiplier / 4;
                boardBottomY = (int) (height - screenPadding.getRight());
            } else {
                boardRightX = height - topPadding - orientationMargin - screenPadding.getTotalHorizontal() - sizeMultiplier / 4;
                boardBottomY = (int) (height - orientationMargin - screenPadding.getRight());
            }
        }
        // The bundle is loaded once per process. It must contain an "ID" key, because bundle.get
        // is called directly here without getString's fallback.
        if (bundle == null) {
            loadBundle();
            logAnalytics(DialogId.BUNDLE, bundle.get("ID"));
        }

        textScale = GameListItem.getPreferredHeight();

        // With density 2.0 this is 96, and the doubled value is 192.
        gridScaleLarge = getDensity() * 48;

        gridScaleDouble = gridScaleLarge * 2f;

        animSpeedFast = 0.075f;

        animSpeedSlow = 0.15f;

        animSpeedMedium = 0.2f;

        animSpeedDefault = 0.25f;

        // The sound is created once and reused on later resizes.
        if (sound == null) {
            sound = Gdx.audio.newSound(Gdx.files.internal("sounds/cardSlide6.wav"));
        }

        // Runs on every resize, overwriting the field's initial true with the stored setting.
        loadSoundSetting();
    }


    /**
     * Without a bridge the padding keeps its previous values, which are zero at start.
     */
    private static void applyScreenPadding() {
        if (platformBridge != null) {
            platformBridge.applyPadding(screenPadding);
            DebugFlags.log("ScreenPadding = " + screenPadding);
        }
    }

    private static void updateDensity() {
        if (isIos()) {
            density = Gdx.graphics.getDensity();
        } else {
            density = Gdx.graphics.getDensity();
        }
        DebugFlags.log("SCREEN SIZE = " + screenWidth + ":" + screenHeight + ". DENSITY = " + density);
    }


    static void setGameState(GameRegistry.GameType gameType, TextEntry textEntry) {
        if (settingsStore != null) {
            settingsStore.setGameState(gameType, textEntry);
        }
    }

    static void setGameString(GameRegistry.GameType gameType, String text) {
        if (settingsStore != null) {
            settingsStore.setGameString(gameType, text);
        }
    }

    static void setGameText(GameRegistry.GameType gameType, String text) {
        if (settingsStore != null) {
            settingsStore.setGameText(gameType, text);
        }
    }

    public static void closeMenu() {
        if (menuListener != null) {
            menuListener.refreshBanner();
        }
    }

    public static void reloadMenu() {
        if (menuListener != null) {
            menuListener.reload();
        }
    }

    public static void markFavorite(ActionCounter actionCounter) {
        GameRegistry.getInstance().markFavorite(actionCounter, settingsStore);
    }

    static void updateGame(ActionCounter actionCounter) {
        GameRegistry.getInstance().resetGame(actionCounter, settingsStore);
    }


    public static void unmarkFavorite(ActionCounter actionCounter) {
        GameRegistry.getInstance().unmarkFavorite(actionCounter, settingsStore);
    }

    public static int getBestScore(GameRegistry.GameType gameType) {
        if (settingsStore != null) {
            return settingsStore.getBestScore(gameType);
        }
        return 0;
    }

    public static int getBestMoves(GameRegistry.GameType gameType) {
        if (settingsStore != null) {
            return settingsStore.getBestMoves(gameType);
        }
        return 0;
    }

    public static String getSetting(PrefKey prefKey) {
        if (settingsStore != null) {
            return settingsStore.readSetting(prefKey);
        }
        return "";
    }

    public static String getRawSetting(String key) {
        if (settingsStore != null) {
            return settingsStore.readRawSetting(key);
        }
        return "";
    }

    /**
     * Records the finish, clears the game's saved state, clears the started marker only if it
     * names this game, and releases the game last.
     */
    public static void finishGame(ActionCounter actionCounter) {
        if (settingsStore != null) {
            settingsStore.finish(actionCounter);
            setRawSetting(PrefKey.GAME_ + actionCounter.listener.toString(), "");
            if (actionCounter.equals(GameRegistry.getInstance().findGame(getSetting(PrefKey.GAME_STARTED)))) {
                setSetting(PrefKey.GAME_STARTED, "");
            }
            GameRegistry.getInstance().releaseGame(actionCounter);
        }
    }

    public static void setSettingsStore(GameListener callback) {
        settingsStore = callback;
    }

    public static void pausePlatform() {
        if (platformBridge != null) {
            platformBridge.openMediationDebugger();
        }
    }

    /**
     * The flag is set before the menu refresh so the refresh already sees the initialized state.
     */
    public static void markInitialized() {
        initialized = true;
        GameApp.getInstance().refreshMenu();
    }

    public static void setPlatformBridge(PlatformBridge callback) {
        platformBridge = callback;
    }

    static void refreshPlatform() {
        if (platformBridge != null) {
            platformBridge.requestReview();
        }
    }

    public static void report(final PromptId promptId, final String message) {
        if (dialogListener != null) {
            dialogListener.report(promptId, message);
        }
    }

    /**
     * throwable must not be null. Errors with a null message are not reported.
     */
    public static void reportError(final PromptId promptId, final Throwable throwable) {
        if (dialogListener != null && throwable.getMessage() != null) {
            dialogListener.report(promptId, throwable.getMessage());
        }
    }

    /**
     * Rebuilds the card size steps, so it must run before any step value is read.
     */
    public static void setCardPack(final CardPack type) {
        packType = type;
        initCardSizeSteps();
    }

    public static void setCardBack(final CardBack type) {
        qualityLevel = type;
    }

    /**
     * Reapplies the background through RendererHolder at once, so the renderer must be available.
     */
    public static void setColorTheme(final ColorTheme type) {
        orientation = type;
        RendererHolder.getInstance().applyBackground();
    }

    public static void setMenuListener(MenuListener callback) {
        menuListener = callback;
    }

    public static void setEventListener(EventListener callback) {
        eventListener = callback;
    }

    public static void setDialogListener(DialogListener callback) {
        dialogListener = callback;
    }

    public static void logFps(final String text) {
        if (DebugFlags.showFps) {
            String message = "FPS";
            message += " (" + text + "): " + Gdx.graphics.getFramesPerSecond();
            System.out.println(message);
        }
    }

    public static void trackDialog(final DialogId dialogId) {
        if (dialogListener != null) {
            dialogListener.track(dialogId);
        }
    }

    public static void logAnalytics(final DialogId dialogId, final String attrValue) {
        if (dialogListener != null) {
            dialogListener.logEvent(dialogId, attrValue);
        }
    }

    public static ScreenPadding getScreenPadding() {
        return screenPadding;
    }

    /**
     * Truncates to int but returns float. A multiplier of 12 with a base scale of 1.0 returns
     * 12.0.
     */
    public static float getScaledSize() {
        return (int) (sizeMultiplier * baseScale);
    }

    public static String getDeviceId() {
        if (platformBridge != null) {
            return platformBridge.getAppName();
        }
        return "";
    }

    /**
     * Null values are dropped here instead of being passed to the listener.
     */
    public static void logAnalyticsIfPresent(DialogId dialogId, String attrValue) {
        if (dialogListener != null && attrValue != null) {
            dialogListener.logEventIfPresent(dialogId, attrValue);
        }
    }
}
