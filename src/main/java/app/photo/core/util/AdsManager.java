package app.photo.core.util;

import android.app.Activity;
import android.content.res.TypedArray;
import android.util.Log;
import android.view.Window;

import com.facebook.ads.InterstitialAd;

public class AdsManager {
    public final Activity context;
    public InterstitialAd interstitialAd;
    public Class<?> activityClass;

    public AdsManager(Activity context) {
        this.context = context;
    }

    /** Gives the status bar the theme's dark primary colour. */
    public void setupWindow(Window window) {
        // The colour is read from the activity's theme; when the theme has none, the current
        // status bar colour is kept.
        TypedArray colors = context.obtainStyledAttributes(new int[]{android.R.attr.colorPrimaryDark});
        window.setStatusBarColor(colors.getColor(0, window.getStatusBarColor()));
        // The array must not be read after recycle.
        colors.recycle();
    }

    /** The screen that this manager serves. */
    public void setActivityClass(Class<?> activityClass) {
        this.activityClass = activityClass;
    }

    public boolean isOnline() {
        // false when there is no active network or it isn't connected.
        return Utils.isConnected(context);
    }

    /** Stand-in for the remote analytics service: the event is written to the log. */
    public void logEvent(String event) {
        Log.i("Analytics", event);
    }
}
