/*
 * Keeps one AppLovin MAX interstitial loaded and shows it on request. initialize creates the ad
 * and starts the first load, and showIfReady shows it only once it is loaded. After the ad is
 * hidden or fails to display, a new load starts at once. A failed load retries after a growing
 * delay. initialize must run before showIfReady, which uses the ad without a null check.
 */
package com.quavoto.pasbayan.android;

import app.core2.DebugFlags;

import android.app.Activity;
import android.os.Handler;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;

import java.util.concurrent.TimeUnit;

class InterstitialAdManager implements MaxAdListener {
    private MaxInterstitialAd interstitialAd;
    /**
     * Counts consecutive failed loads and is reset to 0 by each successful load.
     */
    private int retryAttempt;

    private void reloadAd() {
        interstitialAd.loadAd();
    }

    public void initialize() {
        interstitialAd = new MaxInterstitialAd("YOUR_INTERSTITIAL_AD_UNIT_ID");
        interstitialAd.setListener(this);
        interstitialAd.loadAd();
    }

    void showIfReady(Activity activity) {
        if (interstitialAd.isReady())
            interstitialAd.showAd(activity);
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        DebugFlags.logAds("INTER: load failed. ErrorCode = " + error.getCode() + ". " + error.getMessage() + ". " + error.getMediatedNetworkErrorMessage());
        // Starts a new load right away so a later showIfReady has an ad to show.
        interstitialAd.loadAd();
    }

    // MAX Ad Listener
    @Override
    public void onAdLoaded(final MaxAd maxAd) {
        DebugFlags.logAds("INTER: loaded");
        // Reset retry attempt
        retryAttempt = 0;
    }

    @Override
    public void onAdLoadFailed(final String adUnitId, final MaxError error) {
        DebugFlags.logAds("INTER: load failed. ErrorCode = " + error.getCode() + ". " + error.getMessage() + ". " + error.getMediatedNetworkErrorMessage());
        // Retry with exponentially higher delays, up to 64 seconds
        retryAttempt++;
        // The delay in seconds is 2 raised to the smaller of 6 and the attempt count. Attempt 1
        // waits 2 seconds, attempt 3 waits 8, and attempt 6 or later waits 64.
        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));

        // A Handler built with no arguments posts to the current thread's Looper.
        new Handler().postDelayed(() -> reloadAd(), delayMillis);
    }

    @Override
    public void onAdDisplayed(final MaxAd maxAd) {
    }

    @Override
    public void onAdClicked(final MaxAd maxAd) {
    }

    /**
     * Loads the next ad as soon as the shown one closes.
     */
    @Override
    public void onAdHidden(final MaxAd maxAd) {
        // Interstitial ad is hidden. Pre-load the next ad.
        interstitialAd.loadAd();
    }
}
