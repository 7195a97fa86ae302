/*
 * Hosts the game inside an Android activity and connects it to platform services: settings
 * storage, ads, Firebase analytics, toasts, store links, in-app review and feedback email.
 * onCreate loads Settings first, because the DebugLog flags and every settings delegate below read
 * from it. It then builds a full-screen RelativeLayout holding the game view and starts the
 * AppLovin SDK. Ads are created only in the SDK's callback, so adLayout and interstitialAd stay
 * null until then, and the banner and interstitial entry points check for null before posting work
 * to the UI thread. The activity implements the game-facing interfaces itself and passes itself to
 * AdViewFactory.create, so calls from the game land in the methods here.
 */
package com.quavoto.pasbayan;

import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;
import com.safedk.android.utils.Logger;
import com.quavoto.pasbayan.s.ConfigKey;
import com.quavoto.pasbayan.s.EventType;
import com.quavoto.pasbayan.s.Platform;
import com.quavoto.pasbayan.s.ViewAction;
import com.quavoto.pasbayan.u.ActivityListener;
import com.quavoto.pasbayan.u.AdsListener;
import com.quavoto.pasbayan.u.Callback;
import com.quavoto.pasbayan.u.SettingsStore;
import com.quavoto.pasbayan.u.ViewListener;
import com.quavoto.pasbayan.w.AppUtils;
import com.quavoto.pasbayan.w.DebugLog;
import com.quavoto.pasbayan.w.SettingValue;
import com.quavoto.pasbayan.w.TextUtils;
import com.quavoto.pasbayan.w.ViewEvent;
import com.quavoto.pasbayan.w.ViewProps;
import com.quavoto.pasbayan.w.p.SettingKey;

import g.a.a.q.a.AndroidApplication;
import g.a.a.q.a.AndroidApplicationConfiguration;
import g.b.a.f.a.d.Task;

import java.util.ArrayList;

public class AndroidLauncher extends AndroidApplication implements SettingsStore, AdsListener, ActivityListener, Callback, ViewListener {

    /**
     * Alias of this, used inside lambdas and helpers that need the activity as an explicit
     * reference.
     */
    private final AndroidLauncher activity = this;
    /**
     * Set near the end of onCreate; sendAnalyticsEvent drops events while it is still null.
     */
    private com.google.firebase.analytics.FirebaseAnalytics analytics;

    /**
     * Created and loaded at the start of onCreate and closed in onDestroy; the storage methods
     * below delegate to it, so they must not run before onCreate.
     */
    private Settings settings = null;

    /**
     * Root content view: it holds the game view and, while bannerAttached is true, the banner view
     * added through AdLayoutController's callback.
     */
    private RelativeLayout bannerContainer = null;


    /**
     * Builds the game view through initializeForView, passing the height from getAdHeight to
     * AdViewFactory. It aligns the view to both the top and bottom of the parent so it fills the
     * container, and also keeps it in adView.
     */
    private View createAdView(AndroidApplicationConfiguration config) {
        View result = this.initializeForView(AdViewFactory.create(activity, activity, activity, activity,activity, getAdHeight()), config);
        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        adParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        adParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        result.setLayoutParams(adParams);
        adView = result;
        return result;
    }


    /**
     * Guards the two callbacks below, so the banner is added at most once and removed only after
     * being added. The flag flips before the add or remove call, so it stays flipped even if that
     * call throws.
     */
    private boolean bannerAttached = false;
    private void addBannerView(ViewGroup view) {
        try {
            if (!bannerAttached) {
                bannerAttached = true;
                bannerContainer.addView(view);
            }
        }
        catch (Exception e) {
            // Failures go to AppUtils.reportError with the add action instead of propagating into
            // the ad code.
            AppUtils.reportError(ViewAction.add, e.getMessage());
        }
    }

    private void removeBannerView(ViewGroup view) {
        try {
            if (bannerAttached) {
                bannerAttached = false;
                bannerContainer.removeView(view);
            }
        }
        catch (Exception e) {
            AppUtils.reportError(ViewAction.rmv, e.getMessage());
        }
    }


    /**
     * AdLayoutController receives the add and remove callbacks plus this activity; init is then
     * given the ad space from AppUtils.getAdsSpace.
     */
    private void initBanner() {
        adLayout = new AdLayoutController(this::addBannerView, this::removeBannerView, this);
        adLayout.init(this, AppUtils.getAdsSpace());
    }

    /**
     * Compares dp dimensions, e.g. 800 by 400 gives true; a square screen counts as portrait.
     */
    private boolean isLandscape(Configuration configuration) {
        return configuration.screenWidthDp > configuration.screenHeightDp;
    }



    @Override
    @Nullable
    public String getToken() {
        // Always null here, so callers must handle the missing token.
        return null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // adLayout stays null until the SDK callback runs initAds, so orientation changes before
        // then are ignored.
        if (adLayout != null) {
            adLayout.setLandscape(this, isLandscape(newConfig));
        }
    }

    private void initInterstitial() {
        interstitialAd = new InterstitialAd();
        interstitialAd.init(this);
    }

    private void initAds() {
        // Skips setup when DebugLog marks ads as already initialized or disabled.
        if (DebugLog.adsInitialized || DebugLog.adsDisabled) return;

        DebugLog.logStep("initAd");

        initInterstitial();
        initBanner();
    }

    /**
     * Runs as the AppLovin initialization callback. It sets do-not-sell to true and user consent
     * to false, and mutes the SDK, before initAds creates any ad objects.
     */
    private void onSdkInitialized(AppLovinSdkConfiguration config) {
        AppLovinPrivacySettings.setDoNotSell(true, this);
        AppLovinPrivacySettings.setHasUserConsent(false, this);
        AppLovinSdk.getInstance(this).getSettings().setMuted(true);
        initAds();
    }

    /**
     * Completion handler for requestReviewFlow. When the task check passes, it launches the review
     * flow with the returned ReviewInfo; otherwise it only logs.
     */
    private void onReviewRequested(ReviewManager manager, Task<ReviewInfo> task) {
        if (task.g()) {
            // We can get the ReviewInfo object
            DebugLog.log("REQUEST_REVIEW: show");
            ReviewInfo reviewInfo = task.getResult();
            Task<Void> flow = manager.launchReviewFlow(this, reviewInfo);
            flow.addOnCompleteListener(f -> DebugLog.log("REQUEST_REVIEW: addOnCompleteListener"));
        } else {
            // There was some problem, continue regardless of the result.
            DebugLog.log("REQUEST_REVIEW: can not show");
        }
    }

    /**
     * Null until initAds runs; showInterstitial checks it before posting showInterstitialAd.
     */
    private com.quavoto.pasbayan.InterstitialAd interstitialAd = null;

    private void showInterstitialAd() {
        interstitialAd.show();
    }

    /**
     * Logs a Firebase select_content event with the name in both item_id and item_name and the
     * type as content_type. Nothing is sent while analytics is null, and exceptions are caught
     * rather than thrown to the caller.
     */
    private void sendAnalyticsEvent(String type, String name) {
        try {
            if (analytics != null) {
                Bundle bundle = new Bundle();
                bundle.putString("item_id", name);
                bundle.putString("item_name", name);
                bundle.putString("content_type", type);
                analytics.logEvent("select_content", bundle);
            }
        } catch (Exception ignored) {
            a("PASBAYAN", "exception when send event");
        }
    }

    private View adView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Settings must be loaded first, because DebugLog.configure below reads its flags from it.
        this.settings = new Settings(this);
        this.settings.load();
        // Each debug flag is on only when its config value is exactly the string 1.
        // getStringSetting must return non-null here, since equals is called on its result.
        DebugLog.configure(
                settings.getStringSetting(ConfigKey.SHOW_LOGS.toString()).equals("1"),
                settings.getStringSetting(ConfigKey.SHOW_ADS_LOGS.toString()).equals("1"),
                settings.getStringSetting(ConfigKey.SHOW_CARD_SIZE.toString()).equals("1"),
                settings.getStringSetting(ConfigKey.SHOW_CONSENT_LOGS.toString()).equals("1"),
                settings.getStringSetting(ConfigKey.TEST_SOLITAIRE.toString()).equals("1"),
                settings.getStringSetting(ConfigKey.RECORDING_VIDEO.toString()).equals("1"),
                settings.getStringSetting(ConfigKey.SHOW_FPS.toString()).equals("1"),
                settings.getStringSetting(ConfigKey.TEST_ADS.toString()).equals("1"),
                settings.getStringSetting(ConfigKey.TABLE_DEBUG.toString()).equals("1"),
                settings.getStringSetting(ConfigKey.RECORD_ALL_CARDS.toString()).equals("1"),
                settings.getStringSetting(ConfigKey.PROMO.toString()).equals("1")
        );

        AppUtils.initApp();

        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        config.h = false;
        config.j = false;

        // requestWindowFeature has to come before setContentView below, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        // The container fills the screen. The game view is added first, so a banner added later is
        // drawn on top of it.
        bannerContainer = new RelativeLayout(this);
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        bannerContainer.setLayoutParams(containerParams);
        // createAdView calls getAdHeight, which reads DebugLog flags, so DebugLog.configure must
        // run before this line.
        bannerContainer.addView(createAdView(config));

        setContentView(bannerContainer);
        if (TextUtils.isDebugBuild()) AppUtils.enableDebug();


        // The mediation provider is set before initializeSdk; onSdkInitialized then creates the
        // ads once the SDK reports ready.
        AppLovinSdk.getInstance(this).setMediationProvider("max");
        AppLovinSdk.initializeSdk(this,  this::onSdkInitialized);

        analytics = FirebaseAnalytics.getInstance(this);

        // Cloud Backup
        BackupManager.dataChanged("com.quavoto.pasbayan");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the Settings opened in onCreate.
        settings.close();
    }

    @Override
    public int getAdHeight() {
        // Returns 0 when debug settings turn ads off, so no space is reserved; otherwise the
        // height comes from AdLayoutController.measureAdHeight.
        return DebugLog.noAdsMode || DebugLog.adsDisabled
                ? 0
                : AdLayoutController.measureAdHeight(this);
    }

    /**
     * Null until initAds; postShowBanner and postHideBanner check it before posting work.
     */
    private AdLayoutController adLayout = null;
    private void showBanner() {
        adLayout.show();
    }

    private void hideBanner() {
        adLayout.hide();
    }





    /**
     * This and the SettingsStore methods that follow each forward the call unchanged to Settings.
     */
    @Override
    public void putStringSetting(SettingKey name, String value) {
        settings.putStringSetting(name, value);
    }

    @Override
    public String getStringSetting(String name) {
        return settings.getStringSetting(name);
    }

    @Override
    public Integer getIntSetting(SettingKey name) {
        return settings.getIntSetting(name);
    }

    @Override
    public void setIntSetting(SettingKey name, Integer value) {
        settings.setIntSetting(name, value);
    }

    @Override
    public void clearSetting(SettingKey name) {
        settings.clearSetting(name);
    }

    @Override
    public Integer getLongSetting(SettingKey name) {
        return settings.getLongSetting(name);
    }

    @Override
    public void clearAll() {
        settings.clearAll();
    }

    @Override
    public Integer getFlag(SettingKey name) {
        return settings.getFlag(name);
    }

    @Override
    public void setLongSetting(SettingKey name, Integer value) {
        settings.setLongSetting(name, value);
    }

    @Override
    public boolean hasSetting(SettingKey name) {
        return settings.hasSetting(name);
    }

    @Override
    public void dropSetting(SettingKey name) {
        settings.dropSetting(name);
    }

    @Override
    public void resetSetting(SettingKey name) {
        settings.resetSetting(name);
    }

    @Override
    public Integer getCountOf(SettingKey name) {
        return settings.getCountOf(name);
    }

    @Override
    public void lockSetting(SettingKey name) {
        settings.lockSetting(name);
    }

    @Override
    public void removeSetting(SettingKey name) {
        settings.removeSetting(name);
    }

    @Override
    public void touchSetting(SettingKey name) {
        settings.touchSetting(name);
    }

    @Override
    public Integer getTotal() {
        return settings.getTotal();
    }

    @Override
    public void resetViewProps(ViewProps viewProps) {
        // Alpha 0 makes the view fully transparent; rotation and both translations are reset, and
        // nothing else on ViewProps is touched.
        viewProps.setAlpha(0f);
        viewProps.setRotation(0f);
        viewProps.setTranslationX(0f);
        viewProps.setTranslationY(0f);
    }

    @Override
    public Platform getPlatform() {
        return Platform.android;
    }

    @Override
    public void putConfigValue(String name, String value) {
        settings.putConfig(name, value);
    }

    /**
     * Config keys are stored under key.toString(), the same name that onCreate and getConfigValue
     * read through getStringSetting.
     */
    @Override
    public void setConfigValue(ConfigKey key, String value) {
        settings.putConfig(key.toString(), value);
    }

    @Override
    public String getConfigValue(ConfigKey key) {
        return settings.getStringSetting(key.toString());
    }

    @Override
    @Nullable
    public SettingValue getSettingValue(SettingKey name) {
        return settings.getSettingValue(name);
    }

    @Override
    public void setSettingValue(SettingKey name, SettingValue value) {
        settings.setSettingValue(name, value);
    }

    @Override
    public void putViewEvent(ViewEvent event) {
        settings.putViewEvent(event);
    }

    @Override
    public void putSetting(SettingKey name, String value) {
        settings.putSetting(name, value);
    }

    @Override
    public Integer getCounter(SettingKey name) {
        return settings.getCounter(name);
    }

    @Override
    public void setCount(SettingKey name, Integer value) {
        settings.setCount(name, value);
    }



    @Override
    public void showToastOnUi(String message, boolean longDelay) {
        // Reads handler into a local before the null check; without a handler the toast is
        // silently dropped.
        Handler handler = this.handler;
        if (handler != null) {
            handler.post(() -> showToast(message, longDelay));
        }
    }

    private void showToast(String message, boolean longDelay)
    {
        // Toast errors are swallowed so a failed toast never interrupts the caller.
        try {
            Toast.makeText(activity, message, longDelay ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        } catch (Exception ignored) {
        }
    }



    @Override
    public void logEvent(EventType event) {
        if (event != null) {
            String contentType = event.toString();
            // Events without a value are sent with the fixed name 1.
            String name = "1";
            sendAnalyticsEvent(contentType, name);
        }
    }

    @Override
    public void logEventList(EventType event, String value) {
        try {
            // Passes 28 to TextUtils.splitText and sends each piece prefixed with its index and a
            // colon, e.g. pieces A and B become 0:A and 1:B. Any exception stops the loop
            // silently.
            ArrayList<String> values = TextUtils.splitText(value, 28);
            for (int counter = 0; counter < values.size(); counter++) {
                logEventValue(event, counter + ":" + values.get(counter));
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void logEventValue(EventType event, String value) {
        if (event != null) {
            String contentType = event.toString();
            String name = value;
            sendAnalyticsEvent(contentType, name);
        }
    }

    @Override
    public void reportError(ViewAction action, String message) {
        try {
            // content_type joins the ERROR event and the action with a colon, e.g. ERROR:add when
            // EventType keeps its default toString. The message is converted by
            // TextUtils.toAnalyticsId to become the name.
            sendAnalyticsEvent(EventType.ERROR + ":" + action.toString(), TextUtils.toAnalyticsId(message));
        } catch (Exception ignored) {
        }
    }



    @Override
    public void postShowBanner() {
        // runOnUiThread moves the view change onto the UI thread, where Android requires it;
        // nothing happens before initAds has created adLayout.
        if (adLayout != null)
            runOnUiThread(this::showBanner);
    }

    @Override
    public void postHideBanner() {
        // Unlike showing, hiding is also skipped in noAdsMode.
        if (!DebugLog.noAdsMode && adLayout != null)
            runOnUiThread(this::hideBanner);
    }

    @Override
    public void onAdOpened() {

    }

    @Override
    public void onAdClosed() {

    }

    @Override
    public void showInterstitial() {
        // Does nothing until initAds has created the interstitial; otherwise the show call runs on
        // the UI thread.
        if (null != interstitialAd) runOnUiThread(this::showInterstitialAd);
    }

    @Override
    public void openStorePage() {
        // Tries the market: URI first and falls back to the web store page when no activity
        // handles it.
        Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later, these flags open the store in its own document task and keep
            // it out of the back stack history.
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        } else {
            startActivitySafely(this, new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName())));
        }

        try {
            // startActivitySafely lets ActivityNotFoundException through, which is what triggers
            // the web fallback below.
            startActivitySafely(this, goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivitySafely(this, new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName())));
        }
    }

    @Override
    public void openUrl(String url) {
        // Failures such as no app able to open the URL are ignored.
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivitySafely(this, browserIntent);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void requestReview()
    {
        try {
            // Asynchronous: the request completes later and onReviewRequested decides whether to
            // launch the flow; exceptions while starting the request are only logged.
            DebugLog.log("REQUEST_REVIEW: start");
            ReviewManager m = ReviewManagerFactory.create(this);
            Task<ReviewInfo> result = m.requestReviewFlow();
            result.addOnCompleteListener(f -> onReviewRequested(m, f));
        }
        catch (Exception ex) {
            DebugLog.log("REQUEST_REVIEW: can not show. " + ex.getMessage());
        }
    }

    @Override
    public void showMediationDebugger2()
    {
        // Opens the AppLovin mediation debugger screen through the shared SDK instance.
        AppLovinSdk sdk = AppLovinSdk.getInstance(this);
        sdk.showMediationDebugger();
    }

    @Override
    public void sendFeedbackEmail()
    {
        // The recipient comes from the EMAIL_VALUE config string and the subject is the app name
        // plus the version, e.g. the name followed by a space and R.string.app_version; a chooser
        // lets the user pick the mail app.
        Intent email = new Intent(Intent.ACTION_SEND);
        email.setType("text/html");
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{
                AppUtils.getConfigString("EMAIL_VALUE")
        });
        email.putExtra(Intent.EXTRA_SUBJECT, this.getResources().getString(R.string.app_name) + " " + getAppVersion());
        email.putExtra(Intent.EXTRA_TEXT, "");
        startActivitySafely(this, Intent.createChooser(email, "Send Email"));
    }

    @Override
    public String getAppVersion()
    {
        // The version is read from string resources, not from the package info.
        return getResources().getString(R.string.app_version);
    }

    /**
     * Logs through Logger and returns without action on a null intent. Otherwise it passes the
     * intent to BrandSafetyUtils.detectAdClick before starting it, and does not catch
     * ActivityNotFoundException from startActivity.
     */
    public static void startActivitySafely(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        BrandSafetyUtils.detectAdClick(intent, "com.badlogic.gdx");
        activity.startActivity(intent);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each touch is passed to DetectTouchUtils before normal dispatch; the result is always
        // the superclass's.
        DetectTouchUtils.activityOnTouch("com.badlogic.gdx", ev);
        return super.dispatchTouchEvent(ev);
    }
}
