/*
 * Checks the debug section of the settings. Turning the debug-information toggle on stores it and
 * shows it on its row, and the cache step deletes the cached .jpg photo but keeps a file of
 * another kind. Two files are written into the application's cache folder before the activity
 * starts, so the cache row's summary reflects them from the first display. The test then reads the
 * toast and the summary after clearing to confirm the freed size and the new size of zero.
 */
package com.zalvilor.android.photoscreensaver.settings;

import static com.zalvilor.android.photoscreensaver.settings.SettingsSteps.action;
import static com.zalvilor.android.photoscreensaver.settings.SettingsSteps.click;
import static com.zalvilor.android.photoscreensaver.settings.SettingsSteps.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import com.zalvilor.android.photoscreensaver.PhotoScreensaverApplication;
import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.util.io.FileUtil;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Debug: the debug-information toggle is stored and the cache step empties the photo cache. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class DebugAndCacheTest {

    @Test
    public void debugToggleIsStoredAndClearCacheEmptiesTheCacheFolder() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // A 3000-byte .jpg is the photo the cache step should count and delete.
        final File cached = new File(app.getCacheDir(), "0123abcd.jpg");
        Files.write(cached.toPath(), new byte[3000]);
        // A 10-byte .tmp file that must survive clearing and, since the expected summary is built
        // from 3000 alone, must not be counted in the cache size.
        final File other = new File(app.getCacheDir(), "kept.tmp");
        Files.write(other.toPath(), new byte[10]);
        final String using = app.getString(R.string.pref_cache_summary, FileUtil.readableFileSize(3000));
        final String debugInformation = app.getString(R.string.pref_debug_mode_title);
        try (ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup()) {
            final SettingsActivity activity = controller.get();
            click(activity, app.getString(R.string.pref_debug_title));
            // Only the first three rows are fixed: debug information, cache and database, in that
            // order.
            assertEquals(Arrays.asList(debugInformation, app.getString(R.string.pref_cache_title), app.getString(R.string.pref_database_title)),
                    titles(activity).subList(0, 3));
            assertEquals(using, String.valueOf(action(activity, app.getString(R.string.pref_cache_title)).getDescription()));

            click(activity, debugInformation);
            // The toggle is a step with on and off options, so turning it on takes two clicks.
            click(activity, app.getString(R.string.pref_boolean_option_on));
            assertTrue(PhotoScreensaverApplication.getSettings(activity).get(Setting.SHOW_DEBUG_INFORMATION));
            assertEquals(app.getString(R.string.pref_boolean_option_on), String.valueOf(action(activity, debugInformation).getDescription()));

            click(activity, app.getString(R.string.pref_cache_title));
            click(activity, app.getString(R.string.pref_cache_clear_title));
            // Clearing removes only the cached photo. The .tmp file still exists.
            assertFalse(cached.exists());
            assertTrue(other.exists());
            // The toast reports the 3000 bytes freed, formatted by the same readableFileSize the
            // screen uses.
            assertEquals(app.getString(R.string.pref_cache_removed_toast, FileUtil.readableFileSize(3000)), ShadowToast.getTextOfLatestToast());
            // The summary after clearing is read from the clear action's row and must show a size
            // of zero.
            assertEquals(app.getString(R.string.pref_cache_summary, FileUtil.readableFileSize(0)),
                    String.valueOf(action(activity, app.getString(R.string.pref_cache_clear_title)).getDescription()));
        }
    }
}
