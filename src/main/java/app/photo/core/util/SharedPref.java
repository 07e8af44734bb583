/*
 * Gives the app one cached wrapper around the default shared preferences, built from
 * MyApplication.instance. It must therefore not be called before the Application's onCreate has
 * set that field.
 */
package app.photo.core.util;

import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.preference.PreferenceManager;

import com.belvirio.photosquare.MyApplication;

/** The app's default shared preferences, with an editor and a debug flag for logging. */
public class SharedPref {
    private static SharedPref instance;
    private final MyApplication application;
    public final boolean debug;
    public final SharedPreferences preferences;
    public final SharedPreferences.Editor editor;

    private SharedPref(MyApplication application) {
        this.application = application;
        debug = (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        preferences = PreferenceManager.getDefaultSharedPreferences(application);
        editor = preferences.edit();
    }

    public static SharedPref getInstance() {
        // A new wrapper is built when none exists or when MyApplication.instance has become a
        // different Application object, so a wrapper for an old application is not handed out.
        if (instance == null || instance.application != MyApplication.instance) {
            instance = new SharedPref(MyApplication.instance);
        }
        return instance;
    }
}
