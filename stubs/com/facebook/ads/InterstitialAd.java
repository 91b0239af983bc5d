/*
 * Stand-in for the ad SDK's interstitial ad: ad services are not rebuilt here. It loads at once,
 * with no network, and each load shows one ad.
 */
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    private final String placementId;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void loadAd() {
        // Loaded at once here; the SDK loads asynchronously.
        loaded = true;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean show() {
        if (!loaded) return false;
        loaded = false;
        Log.i("InterstitialAd", "ad shown for " + placementId);
        return true;
    }
}
