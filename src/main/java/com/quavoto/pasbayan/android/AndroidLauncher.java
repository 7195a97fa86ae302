/*
 * Hosts the libGDX game inside an Android activity and answers the game's platform callbacks.
 * onCreate opens the local database, loads debug flags from stored settings, starts AppMetrica and
 * the AppLovin SDK, and builds a root RelativeLayout that holds the game view. The ad managers are
 * only created later, in the SDK's init callback, so ad calls check for null first. Most interface
 * methods pass straight through to the GameDatabaseHelper in bridge, so they need onCreate to have
 * run. Ad and toast work is posted to the UI thread or the activity handler before touching views,
 * and event reporting goes through one AppMetrica helper that swallows failures.
 */
package com.quavoto.pasbayan.android;

import app.core.GameApp;
import app.core.ImageIds;
import app.core.LayoutIds;
import app.core.StringIds;

import app.cards.DialogId;
import app.cards.Platform;
import app.cards.PrefKey;
import app.cards.PromptId;

import ui.DeviceBridge;
import ui.DeviceInfoFiller;
import ui.DialogListener;
import ui.EventListener;
import ui.EventLogger;
import ui.GameListener;
import ui.MenuListener;
import ui.PlatformBridge;

import app.core2.ActionCounter;
import app.core2.DebugFlags;
import app.core2.GameHub;
import app.core2.GameRegistry.GameType;
import app.core2.ScreenPadding;
import app.core2.SolitaireHelper;
import app.core2.TextEntry;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;

import android.app.backup.BackupManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;
import com.google.android.gms.tasks.Task;

import io.appmetrica.analytics.AppMetrica;
import io.appmetrica.analytics.AppMetricaConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The game talks to Android only through the listener and bridge interfaces implemented here, and
 * this activity is passed for all of those roles at once.
 */
public class AndroidLauncher extends AndroidApplication implements
        PlatformBridge,
        GameListener,
        MenuListener,
        DialogListener,
        EventListener,
        DeviceInfoFiller,
        EventLogger,
        DeviceBridge {

    /**
     * Opened in onCreate before anything else; every persistence method below dereferences it
     * without a null check.
     */
    private GameDatabaseHelper bridge = null;
    private final AndroidLauncher activity = this;
    /**
     * Both ad managers stay null until the AppLovin init callback runs, and for good when test-ads
     * or promo mode skips ad setup.
     */
    private BannerAdManager banner = null;
    private InterstitialAdManager interstitial = null;
    /**
     * Flips to true on the first initAppLovin call so the SDK is initialised at most once per
     * activity instance.
     */
    private final AtomicBoolean initStarted = new AtomicBoolean(false);
    /**
     * Parent for the game view and, once ads start, the banner, so it must exist before the SDK
     * callback creates the banner.
     */
    private RelativeLayout rootLayout = null;

    private View createContentView(AndroidApplicationConfiguration config) {
        AndroidLauncher context = activity;
        // The same activity fills five constructor roles, and the banner height is read now, so it
        // reflects the debug flags and orientation at creation time.
        GameApp game = GameApp.createInstance(
                context, context, context, context, context, getBannerHeight()
        );

        View gameView = initializeForView(game, config);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        // Pinning both top and bottom plus MATCH_PARENT makes the game view fill the root layout's
        // full height.
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        gameView.setLayoutParams(lp);
        return gameView;
    }

    private void initInterstitial() {
        interstitial = new InterstitialAdManager();
        interstitial.initialize();
    }

    private void initBanner() {
        // Size and the layout flag come from resources, the same ones getBannerHeight reads, so
        // the space the game leaves free matches the banner.
        banner = new BannerAdManager(
                rootLayout,
                getResources().getDimensionPixelSize(StringIds.appName),
                getResources().getBoolean(LayoutIds.mainLayout));

        banner.createAd();
    }

    private void initAds() {
        // In test-ads or promo mode neither manager is created, which is why banner and
        // interstitial may stay null for the whole session.
        if (DebugFlags.testAds || DebugFlags.promo)
            return;

        DebugFlags.logConsent("initAd");
        initInterstitial();
        initBanner();
    }

    private void initAppLovin() {
        // getAndSet returns the old value, so only the first caller sees false and continues; any
        // later call returns at once.
        if (initStarted.getAndSet(true)) {
            return;
        }

        AppLovinSdkInitializationConfiguration initConfig =
                AppLovinSdkInitializationConfiguration.builder("YOUR_APPLOVIN_SDK_KEY")
                        .setMediationProvider("max")
                        .build();

        AppLovinSdkSettings sdkSettings = AppLovinSdk.getInstance(AndroidLauncher.this).getSettings();
        // The SDK's own terms and privacy flow is turned off and ads are muted before initialize
        // is called.
        sdkSettings.getTermsAndPrivacyPolicyFlowSettings().setEnabled(false);
        sdkSettings.setMuted(true);

        AndroidLauncher context = AndroidLauncher.this;
        // Completion arrives asynchronously; onSdkInitialized then sets privacy flags and builds
        // the ad managers.
        AppLovinSdk.getInstance(this).initialize(initConfig, sdkConfig -> context.onSdkInitialized(sdkConfig));
    }

    private boolean isLandscape() {
        boolean result = false;
        try {
            // Reads the application context's configuration; any exception leaves the result
            // false, so a failure is treated as portrait.
            Configuration config = getApplicationContext().getResources().getConfiguration();
            result = config.orientation == Configuration.ORIENTATION_LANDSCAPE;
        } catch (Exception ignored) {
        }

        return result;
    }

    private boolean isLandscapeConfig(Configuration configuration) {
        // Compares dp sizes instead of the orientation field; a square screen counts as not
        // landscape, while 800 by 400 dp gives true.
        return configuration.screenWidthDp > configuration.screenHeightDp;
    }

    private void showBanner() {
        banner.hideAd();
    }

    private void updateBannerOrientation() {
        banner.showAd(isLandscape());
    }

    private void showToast(String text, boolean longToast) {
        try {
            // Failures while building or showing the toast are ignored so a bad message cannot
            // crash the caller.
            Toast.makeText(activity, text, longToast ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        } catch (Exception ignored) {
        }
    }

    private void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
        // Privacy flags are set before initAds so they are already in place when the first ad
        // managers are created.
        AppLovinPrivacySettings.setDoNotSell(true);
        AppLovinPrivacySettings.setHasUserConsent(false);
        initAds();
    }

    private static void logReviewComplete(Task<Void> task) {
        DebugFlags.log("REQUEST_REVIEW: addOnCompleteListener");
    }

    /**
     * Called when the task started in requestReview completes; only a successful task yields the
     * result passed on to manager.a, and failure is just logged.
     */
    private void launchReviewFlow(d2.c_2 manager, Task<d2.b_2> task) {
        if (task.isSuccessful()) {
            DebugFlags.log("REQUEST_REVIEW: show");
            d2.b_2 info = task.getResult();
            Task<Void> flow = manager.a(this, info);
            flow.addOnCompleteListener(Task -> logReviewComplete(Task));
        } else {
            DebugFlags.log("REQUEST_REVIEW: can not show");
        }
    }

    private void showInterstitial() {
        interstitial.showIfReady(this);
    }

    private void reportEvent(String name, String text) {
        try {
            // An empty text sends a bare event; otherwise the text goes under the single "value"
            // parameter. A null text throws inside the try and ends in the log line.
            if (text.isEmpty()) {
                AppMetrica.reportEvent(name);
            } else {
                Map<String, Object> eventParameters = new HashMap<>();
                eventParameters.put("value", text);
                AppMetrica.reportEvent(name, eventParameters);
            }
        } catch (Exception e) {
            log("PASBAYAN", "exception when send event");
        }
    }

    @Override
    public void requestReview() {
        try {
            DebugFlags.log("REQUEST_REVIEW: start");
            // The whole chain only logs its outcome; any exception thrown while starting it is
            // caught and logged with its message.
            d2.c_2 manager = d2.d_2.a(this);
            Task<d2.b_2> request = manager.b();
            AndroidLauncher context = AndroidLauncher.this;
            request.addOnCompleteListener(Task -> context.launchReviewFlow(manager, Task));

        } catch (Exception e) {
            DebugFlags.log("REQUEST_REVIEW: can not show. " + e.getMessage());
        }
    }

    @Override
    public void reload() {
        // banner may be null before the SDK callback or in test-ads or promo mode, so the call is
        // skipped then; the view work runs on the UI thread.
        if (banner != null) {
            AndroidLauncher context = AndroidLauncher.this;
            runOnUiThread(() -> context.showBanner());
        }
    }

    @Override
    public void setSetting(PrefKey key, String value) {
        bridge.saveSetting(key.toString(), value);
    }

    @Override
    public void onFavoriteRemoved(GameType gameType) {
        bridge.removeFavorite(gameType);
    }

    @Override
    public void refreshBanner() {
        // While recording video the banner is never touched, matching the zero banner height
        // returned in that mode.
        if (DebugFlags.recordingVideo)
            return;

        if (banner != null) {
            AndroidLauncher context = AndroidLauncher.this;
            runOnUiThread(() -> context.updateBannerOrientation());
        }
    }

    @Override
    public void onGameReset(GameType gameType) {
        bridge.recordStart(gameType);
    }

    @Override
    public void logEvent(DialogId id, String text) {
        // A null id drops the event silently.
        if (id != null)
            reportEvent(id.toString(), text);
    }

    @Override
    public void setGameString(GameType gameType, String text) {
        bridge.saveCurrentHistory(gameType, text);
    }

    @Override
    public Integer getBestMoves(GameType gameType) {
        return bridge.bestMoves(gameType);
    }

    @Override
    public ArrayList<String> getRecent() {
        return bridge.getFavorites();
    }

    @Override
    public void resetItems() {
        bridge.deleteAllData();
    }

    @Override
    public void applyPadding(ScreenPadding insets) {
        // Copies libGDX's safe-area insets for each of the four sides into the game's padding
        // object.
        insets.setLeft(Gdx.graphics.getSafeInsetLeft());
        insets.setRight(Gdx.graphics.getSafeInsetRight());
        insets.setTop(Gdx.graphics.getSafeInsetTop());
        insets.setBottom(Gdx.graphics.getSafeInsetBottom());
    }

    @Override
    public void setEvent(String text, boolean longToast) {
        // handler is the one inherited from the libGDX activity; the toast is posted through it so
        // it runs on the thread that owns that handler.
        if (handler != null) {
            AndroidLauncher context = AndroidLauncher.this;
            handler.post(() -> context.showToast(text, longToast));
        }
    }

    @Override
    public Integer countGames() {
        return bridge.totalStarts();
    }

    @Override
    public void setGameState(GameType gameType, TextEntry entry) {
        bridge.saveHistoryHead(gameType, entry);
    }

    @Override
    public void sendEmail() {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/html");
        // The recipient comes from GameHub's string table, and the subject joins a resource
        // string, a space and the app name.
        String email = GameHub.getString("EMAIL_VALUE");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(ImageIds.logo) + " " + getAppName());
        emailIntent.putExtra(Intent.EXTRA_TEXT, "");
        startActivity(Intent.createChooser(emailIntent, "Send Email"));
    }

    @Override
    public void finish(ActionCounter log) {
        bridge.deleteGameData(log);
    }

    @Override
    public Integer getBestScore(GameType gameType) {
        return bridge.bestRate(gameType);
    }

    @Override
    public void report(PromptId position, String message) {
        try {
            // The message is shortened before sending, and the event name has the form
            // ERROR:position; any exception, including a null position, is swallowed.
            String text = SolitaireHelper.truncateText(message);
            reportEvent(DialogId.ERROR + ":" + position.toString(), text);

        } catch (Exception e) {
        }
    }

    @Override
    public void resetFinishedCount() {
        // Nothing happens until the interstitial manager exists; showing is posted to the UI
        // thread and only shows if the manager reports an ad ready.
        if (interstitial == null)
            return;

        AndroidLauncher context = this;
        runOnUiThread(() -> context.showInterstitial());
    }

    @Override
    public void onGameStarted(GameType gameType) {
        bridge.removeLastHistoryStep(gameType);
    }

    @Override
    public String readRawSetting(String key) {
        return bridge.getSetting(key);
    }

    @Override
    public void setCounter(GameType gameType, Integer level) {
        bridge.saveRate(gameType, level);
    }

    @Override
    public void setGameText(GameType gameType, String text) {
        bridge.appendHistoryStep(gameType, text);
    }

    @Override
    public void update() {
    }

    @Override
    public void setGameInt(GameType gameType, Integer score) {
        bridge.saveBestTime(gameType, score);
    }

    @Override
    public String readSetting(PrefKey key) {
        return bridge.getSetting(key.toString());
    }

    @Override
    public void track(DialogId id) {
        // Always sends the value "1", so these events carry a parameter, unlike logEvent with
        // empty text.
        if (id != null)
            reportEvent(id.toString(), "1");
    }

    @Override
    public void setGameCounter(GameType gameType, Integer amount) {
        bridge.saveNewRecord(gameType, amount);
    }

    @Override
    public void onGameStart(GameType gameType) {
        bridge.recordEnd(gameType);
    }

    @Override
    public void showRate() {
        String appPackageName = activity.getPackageName();

        Uri uri = Uri.parse("market://details?id=" + appPackageName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

        // NO_HISTORY with NEW_DOCUMENT and MULTIPLE_TASK opens the store page in its own task and
        // keeps it off this activity's back stack.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    @Override
    public Map<String, Integer> getSettings() {
        return bridge.countEndsByGame();
    }

    @Override
    public int getBannerHeight() {
        // A zero height tells the game no space is reserved for an ad.
        if (DebugFlags.recordingVideo || DebugFlags.promo)
            return 0;

        // In landscape the banner height counts only when the boolean layout resource is true;
        // otherwise landscape also gets zero.
        if (isLandscape() && !getResources().getBoolean(LayoutIds.mainLayout))
            return 0;

        return getResources().getDimensionPixelSize(StringIds.appName);
    }

    @Override
    public Platform getPlatformType() {
        return Platform.android;
    }

    @Override
    public Map<String, Integer> getStarts() {
        return bridge.countStartsByGame();
    }

    @Override
    public TextEntry getGameData(GameType gameType) {
        return bridge.loadHistory(gameType);
    }

    @Override
    public void onFavoriteAdded(GameType gameType) {
        bridge.addFavorite(gameType);
    }

    @Override
    public void openMediationDebugger() {
        AppLovinSdk.getInstance(this).showMediationDebugger();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Uses the new configuration's dp sizes rather than isLandscape, which reads the
        // application context.
        if (banner != null) {
            boolean landscape = isLandscapeConfig(newConfig);
            banner.refreshAd(landscape);
        }
    }

    @Override
    public void onStopped() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The database must be open before the debug flags are read from it just below.
        bridge = new GameDatabaseHelper(this);
        bridge.openDatabase();

        // Each flag is true only when its stored setting is exactly "1"; any other stored value
        // gives false.
        DebugFlags.setAll(
                bridge.getSetting(PrefKey.SHOW_LOGS.toString()).equals("1"),
                bridge.getSetting(PrefKey.SHOW_ADS_LOGS.toString()).equals("1"),
                bridge.getSetting(PrefKey.SHOW_CARD_SIZE.toString()).equals("1"),
                bridge.getSetting(PrefKey.SHOW_CONSENT_LOGS.toString()).equals("1"),
                bridge.getSetting(PrefKey.SHOW_RESTART_LOGS.toString()).equals("1"),
                bridge.getSetting(PrefKey.TEST_SOLITAIRE.toString()).equals("1"),
                bridge.getSetting(PrefKey.RECORDING_VIDEO.toString()).equals("1"),
                bridge.getSetting(PrefKey.SHOW_FPS.toString()).equals("1"),
                bridge.getSetting(PrefKey.TEST_ADS.toString()).equals("1"),
                bridge.getSetting(PrefKey.TABLE_DEBUG.toString()).equals("1"),
                bridge.getSetting(PrefKey.RECORD_ALL_CARDS.toString()).equals("1"),
                bridge.getSetting(PrefKey.PROMO.toString()).equals("1")
        );

        GameHub.resetTimestamp();
        AppMetricaConfig metricaConfig = AppMetricaConfig.newConfigBuilder("YOUR_APPMETRICA_API_KEY").build();
        AppMetrica.activate(this, metricaConfig);

        AndroidApplicationConfiguration libConfig = new AndroidApplicationConfiguration();
        libConfig.useImmersiveMode = true;
        libConfig.useAccelerometer = false;
        libConfig.useCompass = false;

        // Android requires window features to be requested before content is set, so this stays
        // ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        rootLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        rootLayout.setLayoutParams(rlParams);

        // The SDK starts before the game view is built, but its callback may come later, and the
        // banner is attached to rootLayout whenever it does.
        initAppLovin();
        View gameView = createContentView(libConfig);
        rootLayout.addView(gameView);
        setContentView(rootLayout);

        // Tells the backup service that this package's data has changed and should be included in
        // the next backup.
        BackupManager.dataChanged("com.quavoto.pasbayan");
        if (SolitaireHelper.isPrivacyPending())
            GameHub.markInitialized();
    }

    @Override
    public void setRawSetting(String key, String value) {
        bridge.saveSetting(key, value);
    }

    @Override
    public String getAppName() {
        return getResources().getString(ImageIds.background);
    }

    @Override
    public void logEventIfPresent(DialogId id, String text) {
        try {
            // Long texts are sent as numbered pieces of this length
            final int CHUNK = 28;
            // Each piece is sent as a separate event prefixed with its index, so if splitting
            // gives three pieces they arrive as 0:…, 1:… and 2:…; any exception stops the rest
            // quietly.
            ArrayList<String> chunks = SolitaireHelper.splitIntoChunks(text, CHUNK);

            for (int i = 0; i < chunks.size(); ++i)
                logEvent(id, i + ":" + chunks.get(i));

        } catch (Exception ignored) {
        }
    }

    @Override
    public Integer getBestTime(GameType gameType) {
        return bridge.bestTime(gameType);
    }

    @Override
    public void removeGame(GameType gameType) {
        bridge.clearHistory(gameType);
    }

    @Override
    public void setValue(String url) {
        try {
            // Any failure to open the URL, including no app to handle it, is ignored.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception ignored) {
        }
    }

    @Override
    public String getLanguage() {
        return null;
    }
}
