/*
 * Drives MainActivity under Robolectric and checks its behaviour from outside: which screens it
 * starts and with what extras, which toasts it shows, and the ad and update state it leaves
 * behind. Each test launches a fresh activity and inspects started intents one at a time through
 * the shadow. It idles the main looper when posted work has to run, and feeds permission, picker
 * and update results straight into the activity's callbacks.
 */
package com.belvirio.photosquare.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvirio.photosquare.MyApplication;
import com.belvirio.photosquare.R;
import com.github.dhaval2404.imagepicker.ImagePickerActivity;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;

    /**
     * Idling the main looper after setup lets work posted during start-up run before the test
     * inspects the screen.
     */
    private MainActivity launch(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private MainActivity launch() {
        return launch(new Intent(Intent.ACTION_MAIN));
    }

    /**
     * Each call consumes one started intent, so null means nothing further was started since the
     * last call.
     */
    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String className(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /**
     * Grants the application the permissions that MainActivity lists, before the activity is
     * launched.
     */
    private static void grantStorage() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(MainActivity.storagePermissions);
    }

    @Test
    public void launchShowsTheMainScreenLoadsTheAdAndChecksForUpdates() {
        MainActivity activity = launch();
        assertEquals("Photo Square", activity.getSupportActionBar().getTitle());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_photo_square).getVisibility());
        // The one child in the ads container is the banner.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.ll_main_ads)).getChildCount());
        assertTrue(MyApplication.instance.interstitialAd.isAdLoaded());
        assertNotNull(activity.appUpdateManager);
        // The value -1 shows that no update flow was started.
        assertEquals(-1, activity.appUpdateManager.startedRequestCode);
    }

    @Test
    public void photoSquareOpensThePickerWhenBothPermissionsAreGranted() {
        grantStorage();
        MainActivity activity = launch();
        activity.findViewById(R.id.ll_photo_square).performClick();
        Intent picker = next(activity);
        assertEquals(ImagePickerActivity.class.getName(), className(picker));
        // The picker is asked not to crop and to cap the file at 1024 KB and each side at 1080
        // pixels.
        assertFalse(picker.getBooleanExtra("extra.crop", true));
        assertEquals(1024, picker.getIntExtra("extra.max_kb", 0));
        assertEquals(1080, picker.getIntExtra("extra.max_width", 0));
        assertEquals(1080, picker.getIntExtra("extra.max_height", 0));
    }

    @Test
    public void permissionRequestOpensThePickerOnlyWhenAllAreGranted() {
        MainActivity activity = launch();
        // Without granted storage permissions, the click asks for them with request code 1 instead
        // of opening the picker.
        activity.findViewById(R.id.animation_view).performClick();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, next(activity).getAction());
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);

        // One denied permission is enough to start nothing; only an all-granted result opens the
        // picker.
        activity.onRequestPermissionsResult(1, MainActivity.storagePermissions, new int[]{GRANTED, PackageManager.PERMISSION_DENIED});
        assertNull(next(activity));
        activity.onRequestPermissionsResult(1, MainActivity.storagePermissions, new int[]{GRANTED, GRANTED});
        assertEquals(ImagePickerActivity.class.getName(), className(next(activity)));
    }

    @Test
    public void pickedImageOpensTheSquareEditorAndPickerErrorsAreShown() {
        MainActivity activity = launch();
        Uri picked = Uri.parse("file:///picked.jpg");
        // An OK result under request code 2404 with a URI opens SquareActivity carrying that same
        // URI.
        activity.onActivityResult(2404, Activity.RESULT_OK, new Intent().setData(picked));
        Intent square = next(activity);
        assertEquals(SquareActivity.class.getName(), className(square));
        assertEquals(picked, square.getData());

        // With result code 64 the extra.error text is toasted, or "Unknown Error!" when no intent
        // comes back, and no screen opens.
        activity.onActivityResult(2404, 64, new Intent().putExtra("extra.error", "No space left"));
        assertEquals("No space left", ShadowToast.getTextOfLatestToast());
        activity.onActivityResult(2404, 64, null);
        assertEquals("Unknown Error!", ShadowToast.getTextOfLatestToast());
        assertNull(next(activity));
    }

    @Test
    public void tilesAndSettingsItemOpenTheirScreens() {
        MainActivity activity = launch();
        activity.findViewById(R.id.ll_collage_maker).performClick();
        assertEquals(SelectImageActivity.class.getName(), className(next(activity)));
        activity.findViewById(R.id.ll_my_creation).performClick();
        assertEquals(MyCreationActivity.class.getName(), className(next(activity)));
        // The settings item is reached through the options menu rather than a view click.
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), className(next(activity)));
    }

    @Test
    public void sharedImagesOpenTheEditorOrACollageUpToTen() {
        Uri image = Uri.parse("content://media/1");
        // A single shared image goes to the square editor, with the stream URI as the intent data.
        Intent one = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, image);
        Intent square = next(launch(one));
        assertEquals(SquareActivity.class.getName(), className(square));
        assertEquals(image, square.getData());

        ArrayList<Uri> three = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            three.add(Uri.parse("content://media/" + i));
        }
        // Several images go to the collage as URI strings, with both counts equal to the number
        // shared.
        Intent collage = next(launch(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, three)));
        assertEquals(CollageActivity.class.getName(), className(collage));
        assertEquals(3, collage.getIntExtra("imageCount", 0));
        assertEquals(3, collage.getIntExtra("imagesInTemplate", 0));
        assertEquals("content://media/2", collage.getStringArrayListExtra("selectedImages").get(2));

        // Eleven images, one over the limit of ten, open nothing and show the limit toast instead.
        ArrayList<Uri> eleven = new ArrayList<>(three);
        while (eleven.size() < 11) {
            eleven.add(image);
        }
        MainActivity tooMany = launch(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, eleven));
        assertNull(next(tooMany));
        assertEquals("The maximum supported image count is limited to 10.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void everyThirdClickShowsTheInterstitialAndOpensTheScreenWhenItCloses() {
        MainActivity activity = launch();
        View collageMaker = activity.findViewById(R.id.ll_collage_maker);
        // The first two clicks open their screen at once.
        collageMaker.performClick();
        collageMaker.performClick();
        assertNotNull(next(activity));
        assertNotNull(next(activity));

        // The third click, with clickLimit at 3, shows the interstitial instead: nothing starts
        // yet and the loaded ad has been used.
        collageMaker.performClick();
        assertNull(next(activity));
        assertFalse(MyApplication.instance.interstitialAd.isAdLoaded());
        // Idling lets the ad close; the screen that was clicked then opens and the ad is loaded
        // again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SelectImageActivity.class.getName(), className(next(activity)));
        assertTrue(MyApplication.instance.interstitialAd.isAdLoaded());
    }

    @Test
    public void clicksWithNoAdLoadedOpenAtOnceAndAreNotCounted() {
        MainActivity activity = launch();
        // With no interstitial object, every click opens its screen directly.
        MyApplication.instance.interstitialAd = null;
        for (int i = 0; i < 3; i++) {
            activity.findViewById(R.id.ll_my_creation).performClick();
            assertNotNull(next(activity));
        }
        // No click is counted, so the "click" preference key is never written.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).contains("click"));
    }

    @Test
    public void availableUpdatesStartTheirFlows() {
        MainActivity activity = launch();
        AppUpdateManager manager = activity.appUpdateManager;
        // A flexible update with listen_for_update(false) starts the flexible flow under 1001; an
        // immediate one with true starts the immediate flow under 1002.
        manager.setUpdate(new AppUpdateInfo(UpdateAvailability.UPDATE_AVAILABLE, InstallStatus.UNKNOWN, AppUpdateType.FLEXIBLE));
        activity.listen_for_update(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1001, manager.startedRequestCode);
        assertEquals(AppUpdateType.FLEXIBLE, manager.startedUpdateType);

        manager.setUpdate(new AppUpdateInfo(UpdateAvailability.UPDATE_AVAILABLE, InstallStatus.UNKNOWN, AppUpdateType.IMMEDIATE));
        activity.listen_for_update(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1002, manager.startedRequestCode);
        assertEquals(AppUpdateType.IMMEDIATE, manager.startedUpdateType);
    }

    @Test
    public void downloadedUpdateIsInstalledFromTheSnackbarAndThenNoLongerHeard() {
        MainActivity activity = launch();
        AppUpdateManager manager = activity.appUpdateManager;
        // A DOWNLOADED install state makes a snackbar appear with an Install action.
        manager.setUpdate(new AppUpdateInfo(UpdateAvailability.UPDATE_NOT_AVAILABLE, InstallStatus.DOWNLOADED));
        manager.pushState(InstallStatus.DOWNLOADED);
        shadowOf(Looper.getMainLooper()).idle();
        View content = activity.findViewById(android.R.id.content);
        assertNotNull(findText(content, "New app is ready!"));

        // After Install is pressed, the install-state listener no longer reacts. ShadowToast.reset
        // clears the last toast, so a CANCELED state that would otherwise toast leaves null.
        findText(content, "Install").performClick();
        ShadowToast.reset();
        manager.pushState(InstallStatus.CANCELED);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelledDownloadAndUpdateFlowResultsAreToasted() {
        MainActivity activity = launch();
        AppUpdateManager manager = activity.appUpdateManager;
        // A CANCELED install state is toasted, and results for 1001 and 1002 are toasted according
        // to their outcome.
        manager.pushState(InstallStatus.CANCELED);
        assertEquals("Update download cancelled", ShadowToast.getTextOfLatestToast());
        activity.onActivityResult(1001, Activity.RESULT_CANCELED, null);
        assertEquals("Update canceled by user!", ShadowToast.getTextOfLatestToast());
        activity.onActivityResult(1002, Activity.RESULT_OK, null);
        assertEquals("Update success!", ShadowToast.getTextOfLatestToast());

        manager.setUpdate(new AppUpdateInfo(UpdateAvailability.UPDATE_AVAILABLE, InstallStatus.UNKNOWN, AppUpdateType.FLEXIBLE));
        // RESULT_FIRST_USER counts as failure and, once the looper runs, starts the flexible flow
        // again under 1001.
        activity.onActivityResult(1001, Activity.RESULT_FIRST_USER, null);
        assertEquals("Update Failed!", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1001, manager.startedRequestCode);
    }

    @Test
    public void secondBackPressWithinTwoSecondsCloses() {
        MainActivity activity = launch();
        // The first press only warns.
        activity.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // After 2.1 seconds the window has passed, so the next press only warns again, and the one
        // right after it closes the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    private static View findText(View view, String text) {
        // contentEquals compares against any CharSequence the TextView holds, styled text
        // included; the search is depth-first and returns the first match, or null.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
