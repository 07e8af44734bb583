package com.belvirio.photosquare;

import android.app.Application;

import com.facebook.ads.InterstitialAd;

public class MyApplication extends Application {
    public static MyApplication instance;
    /** The interstitial that the main screen loads and startActivityWithAd shows. */
    public InterstitialAd interstitialAd;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set in onCreate; read before then, instance is null.
        instance = this;
    }
}
