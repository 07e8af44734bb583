/*
 * Robolectric tests that drive the app's screens with native graphics, so bitmaps hold real
 * pixels. Each test writes solid-colour PNGs to the cache folder as input and checks toasts,
 * started intents, on-screen views or the pixels of the saved files. Every screen is opened
 * through open, so work posted during start-up has run before anything is checked. saved reads
 * what a screen wrote under Pictures/creations in external files storage.
 */
package com.belvirio.photosquare.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.belvirio.photosquare.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest {

    /**
     * Writes a one-colour PNG of the given size into the cache folder and returns its file Uri;
     * the same name overwrites the earlier file.
     */
    private static Uri image(String name, int width, int height, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /**
     * setup() runs the activity through create, start and resume; idling the main looper then runs
     * anything those steps posted, such as image loading, before the caller asserts.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static File[] saved(Activity activity) {
        File[] files = new File(activity.getExternalFilesDir("Pictures"), "creations").listFiles();
        // listFiles gives null when the folder does not exist yet, so an empty array turns
        // "nothing saved" into a length mismatch instead of a NullPointerException.
        return files == null ? new File[0] : files;
    }

    @Test
    public void pickedImageOpensAsAWholeSquareAndIsSaved() throws IOException {
        MainActivity main = open(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        // 2404 is the image picker's request code, so the picked image reaches MainActivity as if
        // the picker screen had returned it.
        main.onActivityResult(2404, Activity.RESULT_OK, new Intent().setData(image("wide", 300, 200, Color.RED)));
        SquareActivity square = open(SquareActivity.class, shadowOf(main).getNextStartedActivity());

        // A 300x200 image centred in a 300x300 square leaves (300-200)/2 = 50 background rows
        // above and below it. Red therefore covers rows 50 to 249: (150,40) lies in the top band,
        // while (0,51) and (299,248) lie just inside the image's corners.
        assertEquals(300, square.square.getWidth());
        assertEquals(300, square.square.getHeight());
        assertEquals(square.getColor(R.color.square_background), square.square.getPixel(150, 40));
        assertEquals(Color.RED, square.square.getPixel(0, 51));
        assertEquals(Color.RED, square.square.getPixel(299, 248));

        shadowOf(square).clickMenuItem(R.id.action_save);
        File[] files = saved(square);
        assertEquals(1, files.length);
        // The saved file keeps the square's full 300 pixel side.
        assertEquals(300, BitmapFactory.decodeFile(files[0].getPath()).getHeight());
    }

    @Test
    public void unreadableImageToastsAndCloses() {
        // The Uri names a file that does not exist, so the screen cannot decode any image from it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SquareActivity.class)
                .setData(Uri.parse("file:///no/such/image.png"));
        SquareActivity square = open(SquareActivity.class, intent);
        assertEquals("Can't open this image", ShadowToast.getTextOfLatestToast());
        assertTrue(square.isFinishing());
    }

    @Test
    public void threeChosenImagesMakeACollageOfThreeCells() throws IOException {
        SelectImageActivity select = open(SelectImageActivity.class, new Intent());
        Intent picker = shadowOf(select).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertTrue(picker.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));

        // newRawUri supplies the first item and two more are added, giving three images of
        // differing shapes.
        ClipData chosen = ClipData.newRawUri("images", image("red", 40, 60, Color.RED));
        chosen.addItem(new ClipData.Item(image("green", 60, 40, Color.GREEN)));
        chosen.addItem(new ClipData.Item(image("blue", 50, 50, Color.BLUE)));
        Intent result = new Intent();
        result.setClipData(chosen);
        shadowOf(select).receiveResult(picker, Activity.RESULT_OK, result);
        Intent collageIntent = shadowOf(select).getNextStartedActivity();
        assertEquals(3, collageIntent.getIntExtra("imagesInTemplate", 0));

        CollageActivity collage = open(CollageActivity.class, collageIntent);
        shadowOf(collage).clickMenuItem(R.id.action_save);
        Bitmap saved = BitmapFactory.decodeFile(saved(collage)[0].getPath());
        // two cells in the top row, one as wide as the whole bottom row
        assertEquals(Color.RED, saved.getPixel(10, 10));
        // These points require the saved collage to be at least 1071 pixels on each side. Green at
        // (1070,530) and blue at (1070,550) put the edge between the top and bottom rows between y
        // 530 and 550.
        assertEquals(Color.GREEN, saved.getPixel(1070, 530));
        assertEquals(Color.BLUE, saved.getPixel(10, 1070));
        assertEquals(Color.BLUE, saved.getPixel(1070, 550));
    }

    @Test
    public void elevenChosenImagesAreRefused() throws IOException {
        SelectImageActivity select = open(SelectImageActivity.class, new Intent());
        Intent picker = shadowOf(select).getNextStartedActivity();
        ClipData chosen = ClipData.newRawUri("images", image("one", 10, 10, Color.RED));
        // Adds ten more items, for eleven in all, one above the limit of 10; these extra files
        // need not exist, because the test checks only the refusal.
        for (int i = 1; i < 11; i++) {
            chosen.addItem(new ClipData.Item(Uri.parse("file:///image" + i + ".png")));
        }
        Intent result = new Intent();
        result.setClipData(chosen);
        shadowOf(select).receiveResult(picker, Activity.RESULT_OK, result);
        // Null means no collage screen was started.
        assertNull(shadowOf(select).getNextStartedActivity());
        assertEquals("The maximum supported image count is limited to 10.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void myCreationListsNewestFirstOrSaysThereAreNone() throws IOException {
        MyCreationActivity empty = open(MyCreationActivity.class, new Intent());
        // The creations folder does not exist yet, so the screen shows its "not found" text.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.txt_not_found).getVisibility());

        File folder = new File(empty.getExternalFilesDir("Pictures"), "creations");
        folder.mkdirs();
        for (String name : new String[]{"a", "b"}) {
            // renameTo moves each cache PNG into the creations folder that the screen lists.
            assertTrue(new File(image(name, 10, 10, Color.RED).getPath()).renameTo(new File(folder, name + ".png")));
        }
        // a.png is given the later modification time, so newest-first places it at position 0.
        new File(folder, "a.png").setLastModified(2_000_000_000_000L);
        new File(folder, "b.png").setLastModified(1_000_000_000_000L);

        MyCreationActivity list = open(MyCreationActivity.class, new Intent());
        assertEquals(View.GONE, list.findViewById(R.id.txt_not_found).getVisibility());
        RecyclerView recycler = list.findViewById(R.id.recycler_view);
        // getChildCount counts only laid-out rows, and both rows fit on the screen. Each row's tag
        // is expected to hold its File.
        assertEquals(2, recycler.getChildCount());
        assertEquals("a.png", ((File) recycler.getChildAt(0).getTag()).getName());
        assertEquals("b.png", ((File) recycler.getChildAt(1).getTag()).getName());
    }

    @Test
    public void cropSwitchMakesTheMainScreensPickerCrop() {
        SettingsActivity settings = open(SettingsActivity.class, new Intent());
        ListView list = settings.findViewById(android.R.id.list);
        // Clicking item 0 toggles the first preference in the list, which the test relies on being
        // the crop switch.
        shadowOf(list).performItemClick(0);

        // With the permissions already granted, tapping the photo square tile starts the picker
        // directly instead of asking for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MainActivity.storagePermissions);
        MainActivity main = open(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        main.findViewById(R.id.ll_photo_square).performClick();
        // "extra.crop" is the key the picker builder uses to carry crop().
        assertTrue(shadowOf(main).getNextStartedActivity().getBooleanExtra("extra.crop", false));
    }
}
