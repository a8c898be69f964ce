// Stand-in for the Google Mobile Ads SDK's InterstitialAd: no ad ever loads (isLoaded() is
// always false), nothing is fetched and show() has nothing to show.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    // Kept for an ad that never comes: with nothing loaded no ad event is ever reported.
    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
