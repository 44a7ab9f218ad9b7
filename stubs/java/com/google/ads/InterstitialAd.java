// Stand-in for the ad service's InterstitialAd. The ad service is not rebuilt: no ad is ever
// delivered, so there is never one to show.
package com.google.ads;

import android.app.Activity;

public class InterstitialAd implements Ad {

    public InterstitialAd(Activity activity, String adUnitId) {
    }

    /**
     * The listener is never called, as no ad arrives.
     */
    public void setAdListener(AdListener listener) {
    }

    /**
     * Nothing is loaded, as no ad arrives.
     */
    public void loadAd(AdRequest request) {
    }

    /**
     * Nothing to show, as no ad arrives.
     */
    public void show() {
    }
}
