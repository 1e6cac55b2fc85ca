// Stand-in for the interstitial ad of Google's Mobile Ads SDK, which is not served here, and an ad
// service is not rebuilt. It loads no ad, so isLoaded() answers false and show() shows nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    /**
     * The id is dropped here, where the SDK stores it for loadAd to use.
     */
    public void setAdUnitId(String adUnitId) {
    }

    /**
     * The SDK throws IllegalStateException here when no ad unit id was set.
     */
    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
