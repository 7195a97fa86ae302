/*
 * Robolectric tests of the platform work that GameHub hands to AndroidLauncher: review requests,
 * the store page, the mail chooser, links, toasts, ad banners and interstitials, and analytics
 * events. Each test starts a fresh launcher with Launched.start, calls GameHub, then idles the
 * main looper where the launcher posts work to the UI thread. The ads test swaps MaxInterstitialAd
 * for the Interstitial shadow so that it can decide readiness and count shows, and reads banner
 * visibility from the layout.
 */
package com.quavoto.pasbayan.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;
import app.cards.DialogId;
import app.cards.PromptId;
import app.core.ImageIds;
import app.core2.DebugFlags;
import app.core2.GameHub;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import io.appmetrica.analytics.AppMetrica;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The launcher's platform jobs: review, store, e-mail, links, toasts, ads and analytics. */
@RunWith(RobolectricTestRunner.class)
public class LauncherPlatformTest {

    @Test
    public void unavailableReviewIsLogged() {
        AndroidLauncher launcher = Launched.start();
        // With logs shown, the review failure is reported as a toast whose text the test can
        // check.
        DebugFlags.setShowLogs(true);
        launcher.requestReview();
        Launched.idle();
        assertTrue(ShadowToast.showedToast("SLC. REQUEST_REVIEW: can not show"));
    }

    @Test
    public void storeLinkOpensTheMarketOrElseTheWebPage() {
        AndroidLauncher launcher = Launched.start();
        // With activity checking on, starting an intent that nothing resolves throws. In the first
        // round only the web URI resolves, so the launcher has to fall back to it; in the second
        // both resolve and the market URI must win.
        shadowOf(launcher.getApplication()).checkActivities(true);
        Uri web = Uri.parse("http://play.google.com/store/apps/details?id=com.quavoto.pasbayan");
        Uri market = Uri.parse("market://details?id=com.quavoto.pasbayan");
        for (Uri taken : new Uri[] {web, market}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = "store";
            info.activityInfo.name = "store.Page";
            shadowOf(launcher.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, taken), info);
            GameHub.showRate();
            assertEquals(taken, shadowOf(launcher).getNextStartedActivity().getData());
        }
    }

    @Test
    public void feedbackMailAndLinksStartTheirIntents() {
        AndroidLauncher launcher = Launched.start();
        GameHub.reloadBundle();
        GameHub.sendEmail();
        // The started activity wraps the mail intent, which is carried in EXTRA_INTENT.
        Intent mail = shadowOf(launcher).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // Checking that the address is not empty keeps the next assertion from passing with an
        // empty string on both sides when the bundle failed to load.
        assertTrue(!GameHub.getString("EMAIL_VALUE").isEmpty());
        assertArrayEquals(new String[] {GameHub.getString("EMAIL_VALUE")}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(launcher.getString(ImageIds.logo) + " " + launcher.getAppName(), mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // A URL passed to setPlatformValue is opened with an ACTION_VIEW intent for that URI.
        GameHub.setPlatformValue("https://example.com/privacy");
        Intent link = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Arrays.asList(Intent.ACTION_VIEW, Uri.parse("https://example.com/privacy")), Arrays.asList(link.getAction(), link.getData()));
    }

    @Test
    public void toastsShowOnTheUiThread() {
        AndroidLauncher launcher = Launched.start();
        GameHub.enableEvent("long one");
        GameHub.disableEvent("short one");
        // Both toasts are posted to the UI thread, so none shows until the looper idles.
        assertEquals(0, ShadowToast.shownToastCount());
        Launched.idle();
        List<Toast> toasts = shadowOf(launcher.getApplication()).getShownToasts();
        // enableEvent shows a long toast and disableEvent a short one, in call order.
        assertEquals(Arrays.asList(Toast.LENGTH_LONG, Toast.LENGTH_SHORT), Arrays.asList(toasts.get(0).getDuration(), toasts.get(1).getDuration()));
        assertTrue(ShadowToast.showedToast("long one") && ShadowToast.getTextOfLatestToast().equals("short one"));
    }

    @Test
    @Config(shadows = Interstitial.class, instrumentedPackages = "com.applovin.mediation.ads")
    public void adsStartOnceAndFollowTheScreens() {
        // Readiness and the count are reset first, because starting the launcher may already query
        // the ad.
        Interstitial.ready = false;
        Interstitial.shown = 0;
        AndroidLauncher launcher = Launched.start();
        // The AppLovin SDK must be initialized exactly once per launcher start.
        assertEquals(1, ShadowLog.getLogsForTag("AppLovinSdk").stream().filter(l -> l.msg.startsWith("initialize")).count());
        // The banner is hidden while the menu is open, shown after closeMenu and hidden again by
        // reloadMenu.
        assertEquals(Arrays.asList(View.GONE), visibility(launcher));
        GameHub.closeMenu();
        Launched.idle();
        assertEquals(Arrays.asList(View.VISIBLE), visibility(launcher));
        GameHub.reloadMenu();
        Launched.idle();
        assertEquals(Arrays.asList(View.GONE), visibility(launcher));

        GameHub.closeMenu();
        Configuration landscape = new Configuration(launcher.getResources().getConfiguration());
        landscape.screenWidthDp = 800;
        landscape.screenHeightDp = 400;
        // A landscape change (800 by 400 dp) must keep the banner visible while the menu is
        // closed.
        launcher.onConfigurationChanged(landscape);
        Launched.idle();
        assertEquals(Arrays.asList(View.VISIBLE), visibility(launcher));

        // While no interstitial is ready, resetFinishedCount shows none; once one is ready, a
        // single call shows exactly one.
        GameHub.resetFinishedCount();
        Launched.idle();
        Interstitial.ready = true;
        GameHub.resetFinishedCount();
        Launched.idle();
        assertEquals(1, Interstitial.shown);

        // The test-ads flag is turned off right after the start, so only that launcher runs with
        // it.
        DebugFlags.setTestAds(true);
        launcher = Launched.start();
        DebugFlags.setTestAds(false);
        DebugFlags.setPromo(true);
        AndroidLauncher promo = Launched.start();
        GameHub.resetFinishedCount();
        Launched.idle();
        // The count stays at 1 although an ad is still ready: the promo launcher, now GameHub's
        // listener, shows no interstitial, and neither new launcher has a banner view.
        assertEquals(Arrays.asList(1, 0, 0), Arrays.asList(Interstitial.shown, visibility(launcher).size(), visibility(promo).size()));
    }

    @Test
    public void analyticsReachTheAnalyticsService() {
        Launched.start();
        // Events logged while the launcher started are cleared so that only the calls below are
        // compared.
        AppMetrica.EVENTS.clear();
        GameHub.logAnalytics(DialogId.BUNDLE, "v");
        GameHub.logAnalytics(DialogId.BUNDLE, "");
        GameHub.trackDialog(DialogId.RATE);
        GameHub.report(PromptId.cont_game, "0123456789012345678901234567890123456789");
        GameHub.logAnalyticsIfPresent(DialogId.BUNDLE, "abcdefghijklmnopqrstuvwxyz01" + "ABCDEFGHIJKLMNOPQRSTUVWXYZ23" + "end");
        // An empty value logs the bare name and trackDialog sends 1. report adds "ERROR:" and cuts
        // the value to 30 characters (40 in, 30 kept). logAnalyticsIfPresent splits 59 characters
        // into chunks of 28, 28 and 3, each prefixed with its index.
        assertEquals(Arrays.asList("BUNDLE {value=v}", "BUNDLE", "RATE {value=1}", "ERROR:cont_game {value=012345678901234567890123456789}",
                "BUNDLE {value=0:abcdefghijklmnopqrstuvwxyz01}", "BUNDLE {value=1:ABCDEFGHIJKLMNOPQRSTUVWXYZ23}", "BUNDLE {value=2:end}"),
                AppMetrica.EVENTS);
    }

    /** Visibility of each banner view in the launcher's layout, oldest first. */
    private static List<Integer> visibility(AndroidLauncher launcher) {
        // The first child of the content view is the layout root; only its direct children are
        // searched for banners.
        ViewGroup root = (ViewGroup) ((ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0);
        List<Integer> out = new ArrayList<>();
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof MaxAdView) {
                out.add(root.getChildAt(i).getVisibility());
            }
        }
        return out;
    }

    /** Lets the ads test say whether an interstitial is ready, and counts the ones shown. */
    @Implements(value = MaxInterstitialAd.class, isInAndroidSdk = false)
    public static class Interstitial {
        /**
         * The fields are static because Robolectric creates the shadow instances itself, so the
         * test reaches them only through the class.
         */
        static boolean ready;
        static int shown;

        @Implementation
        protected boolean isReady() {
            return ready;
        }

        @Implementation
        protected void showAd(Activity activity) {
            shown++;
        }
    }
}
