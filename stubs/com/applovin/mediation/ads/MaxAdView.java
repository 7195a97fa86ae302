// Stand-in for the AppLovin MAX SDK (com.applovin), not the real SDK: only the members the
// launcher and the ad managers call. No network, no ads: initialization calls back, no ad ever
// fills.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;

/**
 * A banner view that stays empty: every load is reported to the listener as "no fill".
 */
public class MaxAdView extends RelativeLayout {
    private final String adUnitId;
    private MaxAdViewAdListener listener;

    /** Built with the context the SDK was set up with (AppLovinSdk.getInstance). */
    public MaxAdView(String adUnitId) {
        super(AppLovinSdk.getContext());
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    /** No ad fills: the failure reaches the listener on the main thread. */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onAdLoadFailed(adUnitId, new MaxError(MaxError.NO_FILL, "No fill"));
            }
        });
    }

    /** Nothing refreshes: no ad ever fills. */
    public void startAutoRefresh() {
    }

    /**
     * Empty, whereas the real view stops its banner's refresh; here nothing refreshes, so there is
     * nothing to stop.
     */
    public void stopAutoRefresh() {
    }

    /** The view is done with: no load reaches its listener any more. */
    public void destroy() {
        listener = null;
    }
}
