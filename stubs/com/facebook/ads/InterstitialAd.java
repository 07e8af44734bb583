/*
 * Stand-in for the ad network's full-screen ad; the ad service itself is not rebuilt. loadAd marks
 * the ad loaded; show() tells the listener that the ad was displayed and dismissed, after which
 * it is no longer loaded. Showing an ad that is not loaded reports an error instead.
 */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd {
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void loadAd() {
        loaded = true;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public LoadConfigBuilder buildLoadAdConfig() {
        return new LoadConfigBuilder();
    }

    public void show() {
        if (listener == null) {
            loaded = false;
        } else if (!loaded) {
            listener.onError(this, "Ad " + placementId + " is not loaded");
        } else {
            loaded = false;
            listener.onInterstitialDisplayed(this);
            listener.onInterstitialDismissed(this);
        }
    }

    public class LoadConfigBuilder {
        public LoadConfigBuilder withAdListener(InterstitialAdListener adListener) {
            listener = adListener;
            return this;
        }
    }
}
