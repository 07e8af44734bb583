package app.photo.core.ui;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.ids.ResourceIds;

public class BaseActivity extends AppCompatActivity {

    /** The screen's toolbar. */
    public Toolbar getToolbar() {
        // null when the layout has no view with this id.
        return findViewById(ResourceIds.toolbar);
    }

    /** The toolbar's back arrow closes the screen. */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        // true marks the up event as handled.
        return true;
    }
}
