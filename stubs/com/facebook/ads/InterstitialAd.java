/*
 * Stand-in for the ad network's full-screen ad; the ad service itself is not rebuilt. loadAd marks
 * the ad loaded, and a built load config also attaches its listener; show() tells the listener
 * that the ad was displayed, and then, posted to the main thread as a user's close would be,
 * dismissed; once shown it is no longer loaded. Showing an ad that is not loaded reports an error
 * instead.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void loadAd() {
        // Loaded at once with no callback; the real ad loads over the network and reports to its
        // listener.
        loaded = true;
    }

    public void loadAd(LoadAdConfig config) {
        listener = config.adListener;
        loadAd();
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public LoadConfigBuilder buildLoadAdConfig() {
        return new LoadConfigBuilder();
    }

    /** Displays the ad; the user's dismissal comes later on the main thread. */
    public void show() {
        if (!loaded) {
            if (listener != null) {
                listener.onError(this, "Ad " + placementId + " is not loaded");
            }
            return;
        }
        loaded = false;
        if (listener != null) {
            InterstitialAdListener shown = listener;
            shown.onInterstitialDisplayed(this);
            new Handler(Looper.getMainLooper()).post(() -> shown.onInterstitialDismissed(this));
        }
    }

    public static class LoadAdConfig {
        private InterstitialAdListener adListener;
    }

    public class LoadConfigBuilder {
        private final LoadAdConfig config = new LoadAdConfig();

        public LoadConfigBuilder withAdListener(InterstitialAdListener adListener) {
            config.adListener = adListener;
            return this;
        }

        public LoadAdConfig build() {
            return config;
        }
    }
}
