/*
 * Builds the creations gallery when the screen is created: it reads the files of the shared
 * creations folder into the creations list, sorts them, and shows a not-found message when there
 * are none. A three-column grid shows the list, and its adapter decodes each file into a
 * downsampled thumbnail when a cell is bound. The list is filled only once, so files saved later
 * appear only when the screen is created again.
 */
package com.belvirio.photosquare.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.photo.core.helper.ActivityHelper;
import app.photo.core.ui.BaseActivity;
import app.photo.core.util.ActivityUtils;

import com.belvirio.photosquare.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/** Lists the saved creations, newest first, as thumbnails. */
public class MyCreationActivity extends BaseActivity {
    public final List<File> creations = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_creation);
        ActivityUtils.setupToolbar(this, getToolbar(), getTitle().toString(), Boolean.TRUE);

        // The filter keeps plain files only; listFiles returns null when the folder does not exist
        // yet, which leaves the list empty.
        File[] files = new ActivityHelper(this).creationsFolder().listFiles(File::isFile);
        if (files != null) {
            creations.addAll(Arrays.asList(files));
        }
        // reversed() flips the whole comparator: newer files come first, and files with equal
        // times go by name from Z to A, e.g. b.png before a.png.
        creations.sort(Comparator.comparingLong(File::lastModified).thenComparing(File::getName).reversed());
        findViewById(R.id.txt_not_found).setVisibility(creations.isEmpty() ? View.VISIBLE : View.GONE);

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_creation, parent, false);
                // ViewHolder is abstract, so an empty anonymous subclass is enough here.
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                ImageView thumbnail = holder.itemView.findViewById(R.id.img_creation);
                thumbnail.setImageBitmap(thumbnail(creations.get(position)));
                thumbnail.setTag(creations.get(position));
            }

            @Override
            public int getItemCount() {
                return creations.size();
            }
        });
    }

    private static Bitmap thumbnail(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Each side is decoded at a quarter, e.g. 1080 by 1080 becomes 270 by 270, one sixteenth
        // of the pixels.
        options.inSampleSize = 4;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }
}
