package app.photo.core.helper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.Toast;

import com.belvirio.photosquare.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** What the screens share: the creations folder and saving a picture into it. */
public class ActivityHelper {
    private final Activity activity;

    public ActivityHelper(Activity activity) {
        this.activity = activity;
    }

    public File creationsFolder() {
        return new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "creations");
    }

    /** Saves the picture as a new PNG in the creations folder and says where in a toast. */
    public File saveCreation(Bitmap bitmap) {
        File folder = creationsFolder();
        // The result of mkdirs is not checked; if the folder can't be made, FileOutputStream
        // throws and the failure toast shows.
        folder.mkdirs();
        // The millisecond time in the name keeps saves made at different milliseconds from
        // overwriting each other.
        File file = new File(folder, "creation_" + System.currentTimeMillis() + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Toast.makeText(activity, R.string.save_failed, Toast.LENGTH_SHORT).show();
            // null tells the caller that nothing was saved.
            return null;
        }
        Toast.makeText(activity, activity.getString(R.string.saved_to, file.getPath()), Toast.LENGTH_SHORT).show();
        return file;
    }
}
