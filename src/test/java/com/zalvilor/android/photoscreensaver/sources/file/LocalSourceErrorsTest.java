/*
 * Checks what happens when the storage permission is refused. Through SettingsActivity the test
 * opens the Local folders step, answers its permission request with a denial, and expects a toast
 * and the step to close. It then saves an account directly and runs a sync with no permission
 * granted, expecting an ERROR report with the missing-permission message. That report is then
 * expected in SourceStatusActivity and as the first entry of the settings root. No permission is
 * granted anywhere in this test, which is what every check depends on.
 */
package com.zalvilor.android.photoscreensaver.sources.file;

import static com.zalvilor.android.photoscreensaver.settings.SettingsSteps.click;
import static com.zalvilor.android.photoscreensaver.settings.SettingsSteps.step;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import androidx.leanback.widget.GuidedAction;
import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.db.dao.report.Report;
import com.zalvilor.android.photoscreensaver.photos.downloader.PhotoDownloadService;
import com.zalvilor.android.photoscreensaver.settings.SettingsActivity;
import com.zalvilor.android.photoscreensaver.settings.steps.status.SourceStatusActivity;
import com.zalvilor.android.photoscreensaver.sources.file.local.data.LocalAccountData;
import com.zalvilor.android.photoscreensaver.sources.file.local.settings.LocalSourceStep;
import com.zalvilor.android.photoscreensaver.start.TvHost;
import java.io.File;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** A refused storage permission: the step says so and closes, and a sync reports the missing permission as an error. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class LocalSourceErrorsTest {

    /**
     * A new empty folder per test, deleted afterwards.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void refusedPermissionClosesTheStepAndTheSyncReportsAnError() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        try (ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup()) {
            click(settings.get(), app.getString(R.string.pref_sources_title));
            click(settings.get(), "Local folders");
            // Opening the step is what triggers the permission request read just below.
            assertTrue(step(settings.get()) instanceof LocalSourceStep);
            // Robolectric records the request instead of showing a dialog. The test answers it by
            // calling onRequestPermissionsResult itself with the same request code and
            // permissions.
            final ShadowActivity.PermissionsRequest request = shadowOf(settings.get()).getLastRequestedPermission();
            settings.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_DENIED});
            assertEquals(app.getString(R.string.source_external_storage_permission_required), ShadowToast.getTextOfLatestToast());
            // The step has closed, so the top step is no longer LocalSourceStep.
            assertFalse(step(settings.get()) instanceof LocalSourceStep);
        }

        final File folder = new File(temp.getRoot(), "Holidays");
        LocalMedia.image(folder, "plain.jpg", 40, 30);
        final Database db = LocalMedia.db();
        final Account<LocalAccountData> account = db.accounts().save(LocalAccountData.create(new LocalAccountData(folder.getPath(), false)));
        // The sync still runs for the saved account, but without the permission it files a report
        // instead of albums.
        PhotoDownloadService.start(app, false, Collections.singleton(account), false);
        TvHost.runJobs();
        // The first report for the account is the one this sync wrote.
        final Report report = db.reports().getByAccount(account).iterator().next();
        assertEquals(Report.Status.ERROR, report.getStatus());
        assertEquals(app.getString(R.string.sync_reporter_missing_android_permissions), report.getMessage());

        try (ActivityController<SourceStatusActivity> status = Robolectric.buildActivity(SourceStatusActivity.class).setup()) {
            final GuidedAction row = step(status.get()).getActions().get(0);
            // The status row's description ends with ": " and the report message. The text before
            // it is not checked.
            assertTrue(row.getDescription().toString().endsWith(": " + report.getMessage()));
        }
        try (ActivityController<SettingsActivity> root = Robolectric.buildActivity(SettingsActivity.class).setup()) {
            // With this error report present, the first action of the settings root is the source
            // status entry.
            assertEquals(app.getString(R.string.pref_source_status_title), step(root.get()).getActions().get(0).getTitle().toString());
        }
    }
}
