/*
 * Keeps a single AppLovin MAX banner view pinned to the bottom of the given container, full width
 * and adHeight tall. createAd builds the view hidden, and showAd and hideAd then toggle its
 * visibility and auto-refresh. hideAd and showAd use adView without a null check, so createAd or
 * refreshAd must run first. refreshAd destroys the view, builds a new one and shows it again if
 * shouldShow is set. The listener callbacks only log load and display failures and successful
 * loads.
 */
package com.quavoto.pasbayan.android;

import app.core2.DebugFlags;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;

class BannerAdManager implements MaxAdViewAdListener {
    private final ViewGroup container;
    private final int adHeight;
    /**
     * When true, showAd and refreshAd act even while the pause screen is visible. When false, both
     * do nothing in that case beyond their bookkeeping.
     */
    private final boolean reloadWhenHidden;

    /**
     * Remembers that the banner should be visible, even while the pause screen blocks it, so
     * refreshAd can show the new view.
     */
    private boolean shouldShow = false;
    /**
     * Makes sure loadAd is called once per created view. createAd resets it so a replacement view
     * loads again.
     */
    private boolean adLoadRequested = false;

    private MaxAdView adView;

    BannerAdManager(ViewGroup container, int adHeight, boolean reloadWhenHidden) {
        this.container = container;
        this.adHeight = adHeight;
        this.reloadWhenHidden = reloadWhenHidden;
    }

    /**
     * Clearing shouldShow here stops a later refreshAd from showing the banner again.
     */
    void hideAd() {
        adView.setVisibility(View.GONE);
        adView.stopAutoRefresh();
        shouldShow = false;
    }

    void showAd(boolean isPauseVisible) {
        // Set before the check so the request is remembered. For example, with isPauseVisible true
        // and reloadWhenHidden false, nothing is displayed, but the next refreshAd that passes the
        // check shows the banner.
        shouldShow = true;
        if (!isPauseVisible || reloadWhenHidden) {
            if (!adLoadRequested)
            {
                adLoadRequested = true;
                adView.loadAd();
            }
            adView.setVisibility(View.VISIBLE);
            adView.startAutoRefresh();
        }
    }

    public void createAd() {
        adView = new MaxAdView("YOUR_BANNER_AD_UNIT_ID");
        adView.setListener(this);

        // Stretch to the width of the screen
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, adHeight);
        rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        rl.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        adView.setLayoutParams(rl);

        adView.setBackgroundColor(0x0D913AFF);

        container.addView(adView);

        // A new view has loaded nothing yet, so the next showAd must call loadAd. Until then the
        // view stays hidden and does not refresh.
        adLoadRequested = false;
        adView.setVisibility(View.GONE);
        adView.stopAutoRefresh();
    }

    /**
     * Hides and stops the current view first in every case. If the pause check then fails, the old
     * view stays in the container hidden and shouldShow keeps its value.
     */
    public void refreshAd(boolean isPauseVisible) {
        if (adView != null) {
            adView.setVisibility(View.GONE);
            adView.stopAutoRefresh();
        }

        if (!isPauseVisible || reloadWhenHidden) {
            // adView is null only before the first createAd, so the first refresh just creates the
            // view.
            if (adView != null) {
                container.removeView(adView);
                adView.destroy();
            }
            createAd();

            if (shouldShow) {
                showAd(isPauseVisible);
            }
        }
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        DebugFlags.logAds("BANNER: display failed. ErrorCode = " + error.getCode() + ". " + error.getMessage() + ". " + error.getMediatedNetworkErrorMessage());
    }

    // MAX Ad Listener
    @Override
    public void onAdLoaded(final MaxAd maxAd) {
        DebugFlags.logAds("BANNER: loaded");
    }

    @Override
    public void onAdLoadFailed(final String adUnitId, final MaxError error) {
        DebugFlags.logAds("BANNER: load failed. ErrorCode = " + error.getCode() + ". " + error.getMessage() + ". " + error.getMediatedNetworkErrorMessage());
    }

    @Override
    public void onAdDisplayed(final MaxAd maxAd) {
    }
    @Override
    public void onAdClicked(final MaxAd maxAd) {
    }
    @Override
    public void onAdHidden(final MaxAd maxAd) {
    }
    @Override
    public void onAdExpanded(final MaxAd ad) {
    }
    @Override
    public void onAdCollapsed(final MaxAd ad) {
    }
}
