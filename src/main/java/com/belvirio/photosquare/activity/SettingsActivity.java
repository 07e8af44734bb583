/*
 * Hosts a PreferenceFragment that inflates the preference XML into a screen below the toolbar; the
 * framework writes changes to the default shared preferences.
 */
package com.belvirio.photosquare.activity;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import app.photo.core.ui.BaseActivity;
import app.photo.core.util.ActivityUtils;

import com.belvirio.photosquare.R;

/** The preference screen: "Crop image", stored under key_crop_enable, which the picker reads. */
public class SettingsActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        ActivityUtils.setupToolbar(this, getToolbar(), getTitle().toString(), Boolean.TRUE);
        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would leave two copies.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.frame_container, new SettingsFragment())
                    .commit();
        }
    }

    public static class SettingsFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);
        }
    }
}
