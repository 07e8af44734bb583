package app.photo.core.util;

import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.ids.ResourceIds;
import app.photo.core.ui.MainActivityCallback;

import com.facebook.ads.AdView;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;

public final class ActivityUtils {

    /** Sets the toolbar up as the action bar with the title, and the back arrow when showBack. */
    public static void setupToolbar(AppCompatActivity activity, Toolbar toolbar, String title, Boolean showBack) {
        activity.setSupportActionBar(toolbar);
        // getSupportActionBar is only set after setSupportActionBar, so this order is needed.
        activity.getSupportActionBar().setTitle(title);
        // showBack is unboxed here; null throws a NullPointerException.
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(showBack);
    }

    /** Starts the in-app update check: the callback gets the update manager. */
    public static void checkForUpdate(AdsManager adsManager, MainActivityCallback callback) {
        // The factory is given the activity as its context.
        callback.onUpdateManager(AppUpdateManagerFactory.create(adsManager.context));
    }

    /** Fills the screen's ads container with a banner. */
    public static void showBanner(AdsManager adsManager) {
        // When ads are enabled, the layout must have ll_main_ads or addView throws.
        ViewGroup container = adsManager.context.findViewById(ResourceIds.ll_main_ads);
        if (Utils.isAdsEnabled()) {
            // Each call adds one more banner, so call it once per screen.
            container.addView(new AdView(adsManager.context));
        }
    }
}
