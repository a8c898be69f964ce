// Stand-in for the Google Mobile Ads SDK's AdListener: the ad events a listener may override.
// The stand-in ads never load, so these are never called.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
