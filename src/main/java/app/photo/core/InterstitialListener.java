/*
 * Continues a click's navigation once the interstitial ad is out of the way. The ad SDK calls this
 * listener, and dismissal and an error both lead to the same step. That step opens the held
 * intent, optionally finishes the current screen, and asks the application's shared interstitial
 * to load again so a later click has one ready.
 */
package app.photo.core;

import android.app.Activity;
import android.content.Intent;

import com.belvirio.photosquare.MyApplication;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

/**
 * Opens the screen that the click asked for once the interstitial is gone, whether it was
 * dismissed or failed, and loads the next interstitial.
 */
public class InterstitialListener implements InterstitialAdListener {
    private final MyApplication application;
    private final Activity activity;
    private final Intent intent;
    private final boolean finishActivity;

    public InterstitialListener(MyApplication application, Activity activity, Intent intent, boolean finishActivity) {
        this.application = application;
        this.activity = activity;
        this.intent = intent;
        this.finishActivity = finishActivity;
    }

    /**
     * Nothing happens on display; the held screen opens only when the ad is dismissed or fails.
     */
    @Override
    public void onInterstitialDisplayed(InterstitialAd ad) {
    }

    @Override
    public void onInterstitialDismissed(InterstitialAd ad) {
        proceed();
    }

    @Override
    public void onError(InterstitialAd ad, String message) {
        proceed();
    }

    private void proceed() {
        activity.startActivity(intent);
        if (finishActivity) {
            activity.finish();
        }
        application.interstitialAd.loadAd();
    }
}
