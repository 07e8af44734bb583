/*
 * Replacement for the image picker library's screen: asks the system picker for one image, then
 * applies the options (crop: the centred square, as there is no crop screen; scale down to the
 * max size; JPEG of at most the given KB) into a file whose Uri it returns.
 */
package com.github.dhaval2404.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImagePickerActivity extends Activity {
    private static final int PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            setResult(RESULT_CANCELED);
        } else {
            try {
                setResult(RESULT_OK, new Intent().setData(process(data.getData())));
            } catch (IOException | RuntimeException e) {
                setResult(ImagePicker.RESULT_ERROR, new Intent().putExtra(ImagePicker.EXTRA_ERROR, e.getMessage()));
            }
        }
        finish();
    }

    private Uri process(Uri source) throws IOException {
        Bitmap bitmap;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        if (bitmap == null) {
            throw new IOException("Not an image: " + source);
        }
        Intent options = getIntent();
        if (options.getBooleanExtra(ImagePicker.EXTRA_CROP, false)) {
            // Takes the centred square outright, where the library opens a crop screen; 300×200
            // gives 200×200 from x 50.
            int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
            bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
        }
        int maxWidth = options.getIntExtra(ImagePicker.EXTRA_MAX_WIDTH, 0);
        int maxHeight = options.getIntExtra(ImagePicker.EXTRA_MAX_HEIGHT, 0);
        if (maxWidth > 0 && maxHeight > 0) {
            float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
            if (scale < 1f) {
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                        Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            }
        }
        int maxBytes = options.getIntExtra(ImagePicker.EXTRA_MAX_KB, 0) * 1024;
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        for (int quality = 95; ; quality -= 10) {
            jpeg.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, jpeg);
            if (maxBytes <= 0 || jpeg.size() <= maxBytes || quality <= 5) {
                break;
            }
        }
        File file = new File(getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            jpeg.writeTo(out);
        }
        return Uri.fromFile(file);
    }
}
