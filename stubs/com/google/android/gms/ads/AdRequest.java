// Stand-in for the ad request of Google's Mobile Ads SDK, which is not served here: it carries
// nothing, since the stand-in InterstitialAd loads no ad.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    /**
     * Only build() exists here; the SDK's Builder also takes targeting options, such as keywords,
     * before building.
     */
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
