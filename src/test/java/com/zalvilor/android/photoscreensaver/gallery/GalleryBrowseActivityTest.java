package com.zalvilor.android.photoscreensaver.gallery;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.Row;
import com.zalvilor.android.photoscreensaver.R;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The launcher activity opens the gallery home screen with its four rows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class GalleryBrowseActivityTest {

    @Test
    public void homeScreenShowsItsFourRows() {
        try (ActivityController<GalleryBrowseActivity> controller = Robolectric.buildActivity(GalleryBrowseActivity.class).setup()) {
            ShadowLooper.idleMainLooper();
            final Context context = controller.get();
            final BrowseSupportFragment fragment = (BrowseSupportFragment) controller.get().getSupportFragmentManager()
                    .findFragmentById(R.id.gallery_browse_fragment);
            final ObjectAdapter rows = fragment.getAdapter();
            final List<String> headers = new ArrayList<>();
            for (int i = 0; i < rows.size(); i++) {
                headers.add(((Row) rows.get(i)).getHeaderItem().getName());
            }
            assertEquals(Arrays.asList(context.getString(R.string.gallery_row_title_recent_albums),
                    context.getString(R.string.gallery_row_title_browse), context.getString(R.string.pref_play_title),
                    context.getString(R.string.pref_title)), headers);
        }
    }
}
