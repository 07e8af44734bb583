/*
 * Replacement for the image picker library, which is not served. start() opens
 * ImagePickerActivity for a result with the chosen options; it returns the processed image's Uri
 * with RESULT_OK, RESULT_CANCELED on cancel, or RESULT_ERROR with the message in EXTRA_ERROR.
 */
package com.github.dhaval2404.imagepicker;

import android.app.Activity;
import android.content.Intent;

import com.github.dhaval2404.imagepicker.constant.ImageProvider;

public class ImagePicker {
    public static final int REQUEST_CODE = 2404;
    public static final int RESULT_ERROR = 64;
    public static final String EXTRA_ERROR = "extra.error";
    static final String EXTRA_CROP = "extra.crop";
    static final String EXTRA_MAX_KB = "extra.max_kb";
    static final String EXTRA_MAX_WIDTH = "extra.max_width";
    static final String EXTRA_MAX_HEIGHT = "extra.max_height";

    public static class Builder {
        private final Activity activity;
        private boolean crop;
        private int maxKb;
        private int maxWidth;
        private int maxHeight;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder crop() {
            crop = true;
            return this;
        }

        /** GALLERY is the only source there is. */
        public Builder provider(ImageProvider provider) {
            return this;
        }

        public Builder compress(int maxSizeKb) {
            maxKb = maxSizeKb;
            return this;
        }

        public Builder maxResultSize(int width, int height) {
            maxWidth = width;
            maxHeight = height;
            return this;
        }

        public void start() {
            Intent intent = new Intent(activity, ImagePickerActivity.class)
                    .putExtra(EXTRA_CROP, crop)
                    .putExtra(EXTRA_MAX_KB, maxKb)
                    .putExtra(EXTRA_MAX_WIDTH, maxWidth)
                    .putExtra(EXTRA_MAX_HEIGHT, maxHeight);
            activity.startActivityForResult(intent, REQUEST_CODE);
        }
    }
}
