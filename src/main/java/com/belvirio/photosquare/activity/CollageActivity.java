package com.belvirio.photosquare.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;

import androidx.core.content.ContextCompat;

import com.belvirio.photosquare.R;

import java.util.ArrayList;

/**
 * Draws the chosen images into one square picture, one cell each in a grid of imagesInTemplate
 * cells, each image filling its cell centred. Showing and saving are the square editor's.
 */
public class CollageActivity extends SquareActivity {
    /**
     * Side of the square collage in pixels.
     */
    private static final int SIZE = 1080;

    @Override
    protected Bitmap makePicture() {
        ArrayList<String> images = getIntent().getStringArrayListExtra("selectedImages");
        // With no imagesInTemplate extra there is one cell per image.
        int cells = getIntent().getIntExtra("imagesInTemplate", images == null ? 0 : images.size());
        // null makes the square editor toast and close.
        if (images == null || cells < 1) {
            return null;
        }
        // Columns are the ceiling of the square root, and rows are just enough to hold the cells.
        // For example, 5 cells give 3 columns and 2 rows, and the last row's 2 cells are 540 wide
        // each.
        int columns = (int) Math.ceil(Math.sqrt(cells));
        int rows = (cells + columns - 1) / columns;
        Bitmap result = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(ContextCompat.getColor(this, R.color.square_background));
        // Stops at the smaller of cells and images; undrawn cells keep the background colour.
        for (int i = 0; i < cells && i < images.size(); i++) {
            Bitmap image = readImage(Uri.parse(images.get(i)));
            // A single unreadable image fails the whole collage.
            if (image == null) {
                return null;
            }
            int row = i / columns;
            // the last row's cells share its whole width
            int inRow = row == rows - 1 ? cells - columns * row : columns;
            int column = i - columns * row;
            // Edges are worked out as SIZE * index / count, so neighbouring cells share edges with
            // no gap. For example, 3 columns give 0, 360, 720, 1080.
            Rect cell = new Rect(SIZE * column / inRow, SIZE * row / rows, SIZE * (column + 1) / inRow, SIZE * (row + 1) / rows);
            canvas.drawBitmap(image, centredCrop(image, cell), cell, null);
        }
        return result;
    }

    /** The centred part of the image that has the cell's shape. */
    private static Rect centredCrop(Bitmap image, Rect cell) {
        // The larger ratio makes the crop cover the cell. For example, a 1000x500 image in a
        // 360x540 cell gives scale 1.08, a 333x500 crop, left 333, top 0.
        float scale = Math.max((float) cell.width() / image.getWidth(), (float) cell.height() / image.getHeight());
        int width = Math.round(cell.width() / scale);
        int height = Math.round(cell.height() / scale);
        int left = (image.getWidth() - width) / 2;
        int top = (image.getHeight() - height) / 2;
        return new Rect(left, top, left + width, top + height);
    }
}
