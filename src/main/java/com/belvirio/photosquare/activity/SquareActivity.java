/*
 * Builds a picture when the screen is created, shows it in the preview, and saves that same bitmap
 * through ActivityHelper when the menu's save item is chosen. makePicture is the hook that
 * subclasses such as CollageActivity replace, and readImage is the decoder they share. A null
 * picture closes the screen with a toast before anything is shown.
 */
package com.belvirio.photosquare.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.photo.core.helper.ActivityHelper;
import app.photo.core.ui.BaseActivity;
import app.photo.core.util.ActivityUtils;

import com.belvirio.photosquare.R;

import java.io.InputStream;

/** The square editor: the whole picture, uncropped, centred on a square canvas. */
public class SquareActivity extends BaseActivity {
    public ActivityHelper helper;
    public Bitmap square;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        ActivityUtils.setupToolbar(this, getToolbar(), getTitle().toString(), Boolean.TRUE);
        helper = new ActivityHelper(this);
        square = makePicture();
        if (square == null) {
            Toast.makeText(this, R.string.cannot_open_image, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        ((ImageView) findViewById(R.id.image_preview)).setImageBitmap(square);
    }

    /** The picture to show and save, or null when an image can't be read. */
    protected Bitmap makePicture() {
        Bitmap picture = readImage(getIntent().getData());
        if (picture == null) {
            return null;
        }
        // The side is the longer edge, so nothing is cropped: e.g. 1200 by 800 gives a 1200 square
        // with the image drawn at (0, 200), leaving 200-pixel bands of the background colour above
        // and below.
        int side = Math.max(picture.getWidth(), picture.getHeight());
        Bitmap result = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(ContextCompat.getColor(this, R.color.square_background));
        canvas.drawBitmap(picture, (side - picture.getWidth()) / 2f, (side - picture.getHeight()) / 2f, null);
        return result;
    }

    protected Bitmap readImage(Uri uri) {
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            // decodeStream returns null for data that is not a decodable image, and any exception
            // while opening or reading also ends in null.
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            // The result is ignored because ActivityHelper reports success or failure itself with
            // a toast.
            helper.saveCreation(square);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
