/*
 * Sends the user straight to the system picker, asking for several images, and turns the result
 * into a CollageActivity launch that carries the chosen URIs as strings; the gallery button
 * reopens the picker. A cancelled pick closes the screen. A pick of more than MAX_IMAGES only
 * shows a toast and leaves the screen open, and an empty pick does nothing.
 */
package com.belvirio.photosquare.activity;

import android.content.ClipData;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import app.photo.core.ui.BaseActivity;
import app.photo.core.util.ActivityUtils;

import com.belvirio.photosquare.R;

import java.util.ArrayList;

/** Lets the user choose the collage's images with the system picker. */
public class SelectImageActivity extends BaseActivity {
    private static final int PICK_IMAGES = 1;
    private static final int MAX_IMAGES = 10;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_image);
        ActivityUtils.setupToolbar(this, getToolbar(), getTitle().toString(), Boolean.TRUE);
        findViewById(R.id.lytGalleryPick).setOnClickListener(view -> pickImages());
        // Only on first creation: after a recreation the picker opened earlier still delivers its
        // result, so opening it again would stack a second picker.
        if (savedInstanceState == null) {
            pickImages();
        }
    }

    private void pickImages() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                .setType("image/*")
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        startActivityForResult(intent, PICK_IMAGES);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGES) {
            return;
        }
        if (resultCode != RESULT_OK || data == null) {
            finish();
            return;
        }
        ArrayList<String> imagePaths = new ArrayList<>();
        ClipData clipData = data.getClipData();
        // When several images are chosen the URIs arrive in ClipData; a single one may come only
        // as the intent's data.
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                imagePaths.add(clipData.getItemAt(i).getUri().toString());
            }
        } else if (data.getData() != null) {
            imagePaths.add(data.getData().toString());
        }
        if (imagePaths.size() > MAX_IMAGES) {
            Toast.makeText(this, "The maximum supported image count is limited to " + MAX_IMAGES + ".",
                    Toast.LENGTH_SHORT).show();
        } else if (!imagePaths.isEmpty()) {
            Intent collageIntent = new Intent(this, CollageActivity.class);
            collageIntent.putExtra("imageCount", imagePaths.size());
            collageIntent.putExtra("selectedImages", imagePaths);
            // Both counts equal the number picked, so CollageActivity lays out one cell per image.
            collageIntent.putExtra("imagesInTemplate", imagePaths.size());
            startActivity(collageIntent);
            // Finishing here means Back from the collage skips this screen.
            finish();
        }
    }
}
