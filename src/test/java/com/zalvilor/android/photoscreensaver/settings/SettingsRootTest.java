/*
 * Drives SettingsActivity, the root guided step, through Robolectric, reading its row titles and
 * guidance description with SettingsSteps. The first test checks the full order of the rows, the
 * counts in the description before and after syncing a folder, and where three of the rows lead.
 * The second marks this app's dream service as the chosen screensaver in secure settings, so the
 * set-as-screensaver row is absent. It then syncs a folder without the storage permission and
 * pauses and resumes the activity, after which a status row heads the list.
 */
package com.zalvilor.android.photoscreensaver.settings;

import static com.zalvilor.android.photoscreensaver.settings.SettingsSteps.click;
import static com.zalvilor.android.photoscreensaver.settings.SettingsSteps.step;
import static com.zalvilor.android.photoscreensaver.settings.SettingsSteps.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.provider.Settings;
import com.zalvilor.android.photoscreensaver.PhotoScreensaverApplication;
import com.zalvilor.android.photoscreensaver.PhotoScreensaverDreamService;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.help.HelpActivity;
import com.zalvilor.android.photoscreensaver.photos.downloader.PhotoDownloadService;
import com.zalvilor.android.photoscreensaver.settings.steps.screensaver.CustomiseScreensaverStepFragment;
import com.zalvilor.android.photoscreensaver.sources.file.local.data.LocalAccountData;
import com.zalvilor.android.photoscreensaver.start.TvHost;
import com.zalvilor.android.photoscreensaver.util.android.DaydreamUtil;
import java.util.Arrays;
import java.util.Collections;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The settings root: its rows open their screens, its counts follow a sync, the status and set-as-screensaver rows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class SettingsRootTest {

    /**
     * Holds the album folders that the first test syncs.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Resolves a string resource against the application so titles compare as plain strings.
     */
    private String text(final int id) {
        return app.getString(id);
    }

    @Test
    public void rowsOpenTheirScreensAndTheCountsFollowASync() throws Exception {
        // TvHost.otherApps is called before the activity is built, so the root sees that host
        // state from its first layout.
        TvHost.otherApps();
        try (ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup()) {
            final SettingsActivity activity = controller.get();
            // The expected order of every row; the two purchase rows format the purchase-button
            // string with each unlock title.
            assertEquals(Arrays.asList(text(R.string.pref_sources_title), text(R.string.pref_customise_screensaver_title),
                    text(R.string.pref_customise_gallery_title), text(R.string.pref_daydream_set_daydream_title),
                    app.getString(R.string.purchases_purchase_button, text(R.string.purchases_unlock_screensaver_title)),
                    app.getString(R.string.purchases_purchase_button, text(R.string.purchases_unlock_gallery_title)),
                    text(R.string.help_title), text(R.string.pref_debug_title)), titles(activity));
            // The summary formatted with 0 and 0 before any sync; startsWith allows further text
            // after it.
            assertTrue(description(activity).startsWith(app.getString(R.string.pref_summary, 0, 0)));

            SettingsSteps.photos(temp.getRoot(), "Beach", "Snow");
            SettingsSteps.syncFolder(activity, temp.getRoot());
            // After syncing two albums of two photos, the summary is formatted with 4 and 3; the
            // description is passed as the failure message so a mismatch shows the actual text.
            assertTrue(description(activity), description(activity).startsWith(app.getString(R.string.pref_summary, 4, 3)));

            click(activity, text(R.string.pref_daydream_set_daydream_title));
            // The set-as-screensaver row starts the system's dream settings screen.
            assertEquals(Settings.ACTION_DREAM_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
            click(activity, text(R.string.help_title));
            assertEquals(HelpActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            click(activity, text(R.string.pref_customise_screensaver_title));
            // The customise row replaces the current step inside the same activity rather than
            // starting a new one.
            assertTrue(step(activity) instanceof CustomiseScreensaverStepFragment);
        }
    }

    @Test
    public void aFailedSyncAddsTheStatusRowAndAChosenDreamDropsTheSetRow() throws Exception {
        // The secure setting "screensaver_components" holds the flattened component name of the
        // chosen dream service.
        Settings.Secure.putString(app.getContentResolver(), "screensaver_components",
                new ComponentName(app, PhotoScreensaverDreamService.class).flattenToString());
        // Confirms the precondition, so the missing row below is explained by this choice.
        assertTrue(DaydreamUtil.isSelectedDaydream(app));
        try (ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup()) {
            final SettingsActivity activity = controller.get();
            assertFalse(titles(activity).contains(text(R.string.pref_daydream_set_daydream_title)));
            // the folder cannot be read without the storage permission, so its sync fails
            final Account<LocalAccountData> account = PhotoScreensaverApplication.getDatabase(activity).accounts()
                    .save(LocalAccountData.create(new LocalAccountData(temp.getRoot().getPath(), false)));
            // The same sync as SettingsSteps.syncFolder but without granting the storage
            // permission first.
            PhotoDownloadService.start(activity, true, Collections.singleton(account), false);
            TvHost.runJobs();
            TvHost.settle();
            // Pausing and resuming makes the root rebuild its rows after the failed sync.
            controller.pause().resume();
            // Only the first two rows are checked: the status row is placed above the sources row.
            assertEquals(Arrays.asList(text(R.string.pref_source_status_title), text(R.string.pref_sources_title)), titles(activity).subList(0, 2));
        }
    }

    private static String description(final SettingsActivity activity) {
        // Reads the current step's guidance description; String.valueOf turns missing text into
        // "null" instead of throwing.
        return String.valueOf(step(activity).getGuidanceStylist().getDescriptionView().getText());
    }
}
