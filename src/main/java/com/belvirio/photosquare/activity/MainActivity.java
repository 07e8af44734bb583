/*
 * Runs the home screen. It routes tile taps to image picking, which first needs storage
 * permission, or to the collage and creations screens. It opens the square editor for picked or
 * shared images and shows an interstitial on every clickLimit-th navigation, counted in shared
 * preferences. It also drives in-app updates from fetching update info to install.
 * requestPickImage stores the callback in permissionRequester and onRequestPermissionsResult later
 * fires it. listen_for_update leads through onImmediateUpdateAvailable or
 * onFlexibleUpdateAvailable to start_update_flow, whose outcome returns to onActivityResult, while
 * onStateUpdate follows flexible download progress.
 */
package com.belvirio.photosquare.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.photo.core.InterstitialListener;
import app.photo.core.helper.ActivityHelper;
import app.photo.core.helper.PermissionRequester;
import app.photo.core.ui.BaseActivity;
import app.photo.core.ui.MainActivityCallback;
import app.photo.core.util.ActivityUtils;
import app.photo.core.util.AdsManager;
import app.photo.core.util.Constants;
import app.photo.core.util.SharedPref;
import app.photo.core.util.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.facebook.ads.InterstitialAd;
import com.github.dhaval2404.imagepicker.ImagePicker;
import com.github.dhaval2404.imagepicker.constant.ImageProvider;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;
import com.google.android.play.core.tasks.TaskExecutors;
import com.belvirio.photosquare.MyApplication;
import com.belvirio.photosquare.R;

import java.util.ArrayList;

/**
 * Implements InstallStateUpdatedListener so onStateUpdate can react when a flexible update
 * finishes downloading or installing.
 */
public class MainActivity
        extends BaseActivity
        implements InstallStateUpdatedListener {

    /**
     * Both entries must be granted before the picker opens; one denial blocks it.
     */
    public static final String[] storagePermissions =
            {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };
    public static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Request codes let onActivityResult tell the two update flows apart; they differ from the
     * code 1 used for the permission request.
     */
    private static final int FLEXIBLE_APP_UPDATE_REQ_CODE = 1001;
    private static final int IMMEDIATE_APP_UPDATE_REQ_CODE = 1002;
    /**
     * Its callback is set by requestPickImage and fired from onRequestPermissionsResult, so the
     * grant path is the same whether or not a dialog was shown.
     */
    public final PermissionRequester permissionRequester = new PermissionRequester();
    public ActivityHelper helper;
    public LinearLayout adsContainer;
    public AdsManager adsManager;
    public AppUpdateManager appUpdateManager;
    /**
     * True for two seconds after a back press, during which a second press exits.
     */
    public boolean mBackPressedOnce = false;

    /**
     * Chooses IMMEDIATE with code 1002 or FLEXIBLE with code 1001, and the result comes back to
     * onActivityResult under that code. immediateUpdate is unboxed, so it must not be null. A
     * SendIntentException is only printed, so the flow silently does not start.
     */
    public final void start_update_flow(AppUpdateInfo appUpdateInfo, final Boolean immediateUpdate) {
        try {
            if (immediateUpdate) {
                appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, this, IMMEDIATE_APP_UPDATE_REQ_CODE);
            } else {
                appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, this, FLEXIBLE_APP_UPDATE_REQ_CODE);
            }
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

    /**
     * The snackbar stays until acted on; its Install action calls completeUpdate to install the
     * already downloaded flexible update.
     */
    public final void show_update_snackbar() {
        View.OnClickListener listener = view -> {
            if (appUpdateManager != null) {
                appUpdateManager.completeUpdate();
            }
        };

        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content),
                "New app is ready!", Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("Install", listener);
        snackbar.setActionTextColor(getResources().getColor(R.color.install_color));
        snackbar.show();
    }

    /**
     * Cropping is added only when the crop preference is set, defaulting to off. The picked image
     * returns through onActivityResult.
     */
    void openImagePicker() {
        ImagePicker.Builder builder;

        builder = PreferenceManager
                .getDefaultSharedPreferences(this)
                .getBoolean(getString(R.string.key_crop_enable), false)
                ? new ImagePicker.Builder(this).crop()
                : new ImagePicker.Builder(this);

        // gallery only, at most 1 MB and 1080 x 1080
        builder.provider(ImageProvider.GALLERY)
                .compress(1024)
                .maxResultSize(1080, 1080)
                .start();
    }

    /**
     * The callback is assigned before the check so that both the already-granted path and the
     * later permission result open the picker. Below Android M permissions are granted at install,
     * so granted stays true and the picker opens at once. For example, if only READ is denied, the
     * loop stops there and both permissions are requested with code 1.
     */
    public final void requestPickImage() {
        PermissionRequester.Callback permissionCallback = new PermissionRequester.Callback() {
            @Override
            public void onGranted(int requestCode) {
                openImagePicker();
            }
        };
        permissionRequester.callback = permissionCallback;

        boolean granted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : storagePermissions) {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
        }
        if (granted) {
            // Passes the same code 1 that requestPermissions uses, keeping both paths identical
            // for the callback.
            permissionRequester.callback.onGranted(1);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(storagePermissions, 1);
        }
    }

    /**
     * The unused View parameter lets this method serve as a click listener reference in onCreate.
     */
    public void onCollageClick(View view) {
        Intent intent = new Intent(this, SelectImageActivity.class);
        startActivityWithAd(intent);
    }

    public void onMyCreationClick(View view) {
        Intent intent = new Intent(this, MyCreationActivity.class);
        startActivityWithAd(intent);
    }

    /**
     * Fetches update info asynchronously and handles success on the main thread, routed by update
     * type. No failure listener is attached, so a failed fetch ends the check with no message.
     */
    public final void listen_for_update(Boolean immediateUpdate) {
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
        if (immediateUpdate) {
            appUpdateInfoTask.addOnSuccessListener(TaskExecutors.MAIN_THREAD,
                    this::onImmediateUpdateAvailable);
        } else {
            appUpdateInfoTask.addOnSuccessListener(TaskExecutors.MAIN_THREAD,
                    this::onFlexibleUpdateAvailable);
        }
    }

    /**
     * Because && binds tighter than ||, the flow starts when an update is available and IMMEDIATE
     * is allowed, or when a developer-triggered update is already in progress. The second case
     * resumes an interrupted immediate update.
     */
    public void onImmediateUpdateAvailable(AppUpdateInfo appUpdateInfo) {
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)
                || appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
            start_update_flow(appUpdateInfo, true);
        }
    }

    /**
     * When no new flexible update can start but an earlier one has finished downloading, the user
     * is offered the install snackbar instead.
     */
    public void onFlexibleUpdateAvailable(AppUpdateInfo appUpdateInfo) {
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
            start_update_flow(appUpdateInfo, false);
        } else if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
            show_update_snackbar();
        }
    }

    /**
     * Counts navigations only while an interstitial is loaded. The stored "click" value defaults
     * to 1, and each call saves it plus one. The ad shows when the old value is non-zero and
     * divisible by clickLimit, so clickLimit must not be zero. If clickLimit were 3, the first
     * call reads 1 and stores 2, and the ad shows when 3, 6, 9 are read. When the ad is shown, the
     * intent goes to InterstitialListener instead of being started here.
     */
    public final void startActivityWithAd(Intent intent) {

        InterstitialAd interstitialAd = MyApplication.instance.interstitialAd;
        boolean interstitialLoaded = interstitialAd != null && interstitialAd.isAdLoaded();
        if (interstitialLoaded) {
            SharedPref sharedPref = SharedPref.getInstance();
            if (sharedPref.debug) {
                Log.d("SharedPreferences", "Value: click is " + sharedPref.preferences.getInt("click", 1));
            }
            int counting = sharedPref.preferences.getInt("click", 1);

            int count = counting + 1;
            if (sharedPref.debug) {
                Log.d("SharedPreferences", "Saving click with value " + count);
            }
            sharedPref.editor.putInt("click", count);
            sharedPref.editor.apply();

            // an interstitial is shown on every clickLimit-th click
            boolean showAds = counting != 0 && counting % Constants.clickLimit == 0;

            if (showAds) {
                MyApplication application = MyApplication.instance;
                if (Utils.isAdsEnabled() && Utils.isConnected(this)) {
                    InterstitialAd loadedAd = application.interstitialAd;
                    if (loadedAd != null && loadedAd.isAdLoaded()) {
                        Log.e("TAG", "mInterstitialAd.isAdLoaded()");
                        application.interstitialAd.loadAd(application.interstitialAd.buildLoadAdConfig()
                                .withAdListener(new InterstitialListener(application, this, intent, false)).build());
                        application.interstitialAd.show();
                    } else {
                        Log.e("TAG", "startActivity");
                        startActivity(intent);
                    }
                } else {
                    startActivity(intent);
                }
            } else {
                startActivity(intent);
            }
        } else {
            startActivity(intent);
        }
        // Applied on every branch, including the one where the ad is shown instead of starting the
        // activity.
        overridePendingTransition(R.anim.activity_secondary_in, R.anim.activity_primary_out);
    }

    /**
     * Only DOWNLOADED and INSTALLED change behaviour: the first offers the install snackbar and
     * the second stops further state callbacks. The other states only log or toast.
     */
    @Override
    public void onStateUpdate(InstallState state) {
        final int installStatus = state.installStatus();
        if (installStatus == InstallStatus.DOWNLOADING) {
            Log.e("InAppUpdate", "Downloading update...");
        } else if (installStatus == InstallStatus.DOWNLOADED) {
            show_update_snackbar();
        } else if (installStatus == InstallStatus.INSTALLED) {
            Log.e("InAppUpdate", "State update... > INSTALLED");
            if (appUpdateManager != null) {
                appUpdateManager.unregisterListener(this);
            }
        } else if (installStatus == InstallStatus.FAILED) {
            Log.e("InAppUpdate", "State Update... > FAILED");
        } else if (installStatus == InstallStatus.CANCELED) {
            Toast.makeText(getApplicationContext(), "Update download cancelled", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The picker result is recognised by result code and non-null data, not by request code. The
     * update request codes are checked afterwards on the same call.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            Uri uri = data.getData();
            Intent intent = new Intent(this, SquareActivity.class);
            intent.setData(uri);
            startActivityWithAd(intent);
        } else if (resultCode == ImagePicker.RESULT_ERROR) {
            String message;
            if (data != null) {
                message = data.getStringExtra(ImagePicker.EXTRA_ERROR);
            } else {
                message = null;
            }
            Toast.makeText(this, message != null ? message : "Unknown Error!", Toast.LENGTH_SHORT).show();
        }

        // Any result other than cancel or OK counts as failure and restarts the check with the
        // configured update type.
        if (requestCode == FLEXIBLE_APP_UPDATE_REQ_CODE) {
            Log.e(TAG, "FLEXIBLE_APP_UPDATE_REQ_CODE > " + resultCode);
            Context applicationContext = getApplicationContext();
            if (resultCode == RESULT_CANCELED) {
                Toast.makeText(applicationContext, "Update canceled by user!", Toast.LENGTH_LONG).show();
            } else if (resultCode == RESULT_OK) {
                Toast.makeText(applicationContext, "Update success!", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(applicationContext, "Update Failed!", Toast.LENGTH_LONG).show();
                listen_for_update(Constants.immediateUpdate);
            }
        }
        // Handled like the flexible case, including the retry on failure.
        if (requestCode == IMMEDIATE_APP_UPDATE_REQ_CODE) {
            Log.e(TAG, "IMMEDIATE_APP_UPDATE_REQ_CODE > " + resultCode);
            Context applicationContext = getApplicationContext();
            if (resultCode == RESULT_CANCELED) {
                Toast.makeText(applicationContext, "Update canceled by user!", Toast.LENGTH_LONG).show();
            } else if (resultCode == RESULT_OK) {
                Toast.makeText(applicationContext, "Update success!", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(applicationContext, "Update Failed!", Toast.LENGTH_LONG).show();
                listen_for_update(Constants.immediateUpdate);
            }
        }
    }

    /**
     * The first press only arms the flag and shows a hint. A press within the 2000 ms window
     * passes the event to the dispatcher. The delayed reset disarms the flag if no second press
     * comes.
     */
    @Override
    public void onBackPressed() {
        if (mBackPressedOnce) {
            getOnBackPressedDispatcher().onBackPressed();
        }
        this.mBackPressedOnce = true;
        Toast.makeText(this, getResources().getString(R.string.please_click_back_again_to_exit), Toast.LENGTH_SHORT).show();
        new Handler().postDelayed(() -> mBackPressedOnce = false, 2000);
    }

    /**
     * The layout must be set before the findViewById calls. The interstitial is created only when
     * online with ads enabled and is stored in MyApplication.instance, where startActivityWithAd
     * looks for it. While it is null, navigation never counts clicks. The update check and banner
     * also run only when online.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ActivityUtils.setupToolbar(this, getToolbar(), getResources().getString(R.string.app_name), Boolean.FALSE);
        Constants.isMainStarted = Boolean.TRUE;

        adsManager = new AdsManager(this);
        helper = new ActivityHelper(this);
        adsManager.setupWindow(getWindow());
        adsManager.setActivityClass(MainActivity.class);

        LottieAnimationView animationPhotoSquare = findViewById(R.id.animation_view);
        final LinearLayout photoSquare = findViewById(R.id.ll_photo_square);
        final LinearLayout collageMaker = findViewById(R.id.ll_collage_maker);
        final LinearLayout myCreation = findViewById(R.id.ll_my_creation);
        adsContainer = findViewById(R.id.ll_main_ads);

        photoSquare.setOnClickListener(view -> {
            requestPickImage();
        });

        animationPhotoSquare.setOnClickListener(view -> {
            requestPickImage();
        });

        collageMaker.setOnClickListener(this::onCollageClick);
        myCreation.setOnClickListener(this::onMyCreationClick);

        // Runs after the tile listeners are set, so a shared image opens its editor on top of a
        // fully built home screen.
        handleSendIntent();

        if (adsManager.isOnline()) {
            if (Utils.isAdsEnabled()) {
                adsManager.interstitialAd = new InterstitialAd(adsManager.context, Constants.interstitialId);
                Log.e("aaa - inter", Constants.interstitialId);
                adsManager.interstitialAd.loadAd();
                MyApplication.instance.interstitialAd = adsManager.interstitialAd;
            }
        }

        if (adsManager.isOnline()) {
            ActivityUtils.checkForUpdate(adsManager, new MainActivityCallback(this));
            adsManager.logEvent("update_daily");
            ActivityUtils.showBanner(adsManager);
        }
    }

    /**
     * Handles images shared into the app without showing ads. A single image opens SquareActivity
     * directly. Two or more image URIs, up to 10, open CollageActivity with the URIs as strings
     * and the count used for both the image count and the template size. For example, 4 shared
     * images give imageCount 4, while 12 give only a toast. Non-image types and a missing URI list
     * do nothing.
     */
    private void handleSendIntent() {
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if (type.startsWith("image/")) {
                Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (imageUri != null) {
                    Intent squareIntent = new Intent(this, SquareActivity.class);
                    squareIntent.setData(imageUri);
                    startActivity(squareIntent);
                }
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
            if (type.startsWith("image/")) {
                ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                int maxImages = 10;

                if (imageUris != null && imageUris.size() <= maxImages) {
                    ArrayList<String> imagePaths = new ArrayList<>();
                    for (Uri uri : imageUris) {
                        imagePaths.add(uri.toString());
                    }

                    Intent collageIntent = new Intent(this, CollageActivity.class);
                    collageIntent.putExtra("imageCount", imageUris.size());
                    collageIntent.putExtra("selectedImages", imagePaths);
                    collageIntent.putExtra("imagesInTemplate", imageUris.size());
                    startActivity(collageIntent);
                } else if (imageUris != null) {
                    Toast.makeText(this, "The maximum supported image count is limited to " + maxImages + ".",
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


    /**
     * Granted only if results are non-empty and every entry is granted; an empty result from an
     * interrupted request counts as denied. The loop indexes grantResults by the permissions
     * length. A denial does nothing further.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean granted = grantResults.length > 0;
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }
        if (granted) {
            permissionRequester.callback.onGranted(requestCode);
        }
    }

    /**
     * Inflates the menu holding the settings action handled in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        return true;
    }

    /**
     * Only the settings item is handled here; settings opens without the interstitial counter, and
     * other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
