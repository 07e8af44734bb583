/* Stand-in for the ad network: hears what becomes of a full-screen ad. */
package com.facebook.ads;

public interface InterstitialAdListener {
    void onInterstitialDisplayed(InterstitialAd ad);

    void onInterstitialDismissed(InterstitialAd ad);

    /**
     * The library's onError takes an AdError, not a String.
     */
    void onError(InterstitialAd ad, String message);
}
