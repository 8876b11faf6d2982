/*
 * Covers the manage steps of an existing local account. An account is saved and synced once, then
 * "Include new albums" is turned off through ProviderSettingsActivity. A folder added after that
 * is checked to sync as an album hidden from both gallery and screensaver, while the existing
 * album stays visible. The test then signs out and waits until the account and its albums are
 * gone. The order matters: the setting is changed after the first sync and before the folder is
 * added.
 */
package com.zalvilor.android.photoscreensaver.sources.file;

import static com.zalvilor.android.photoscreensaver.sources.file.LocalFolderSourceTest.albums;
import static com.zalvilor.android.photoscreensaver.settings.SettingsSteps.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.db.dao.album.Album;
import com.zalvilor.android.photoscreensaver.photos.downloader.PhotoDownloadService;
import com.zalvilor.android.photoscreensaver.settings.steps.sources.ProviderSettingsActivity;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.file.local.data.LocalAccountData;
import com.zalvilor.android.photoscreensaver.start.TvHost;
import java.io.File;
import java.util.Collections;
import java.util.Map;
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
import org.robolectric.shadows.ShadowLooper;

/** A local account's manage steps: new albums left out after "Include new albums" is off, then the account removed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class LocalManageStepsTest {

    /**
     * A new empty folder per test, deleted afterwards.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void newAlbumsLeftOutThenAccountRemoved() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        final File holidays = new File(temp.getRoot(), "Holidays");
        LocalMedia.image(holidays, "plain.jpg", 40, 30);
        final Database db = LocalMedia.db();
        // The account is saved directly, not through the chooser, and starts with one album,
        // Holidays.
        final Account<LocalAccountData> account = db.accounts().save(LocalAccountData.create(new LocalAccountData(holidays.getPath(), false)));
        // Queues a sync for just this account, which runJobs then performs.
        PhotoDownloadService.start(app, false, Collections.singleton(account), false);
        TvHost.runJobs();

        final Intent open = new Intent(app, ProviderSettingsActivity.class).putExtra("provider", PhotoProviderType.LOCAL);
        try (ActivityController<ProviderSettingsActivity> settings = Robolectric.buildActivity(ProviderSettingsActivity.class, open).setup()) {
            // Opens this account's row, then walks Albums → Include new albums → Off.
            click(settings.get(), "Holidays");
            click(settings.get(), "Albums");
            click(settings.get(), "Include new albums");
            click(settings.get(), "Off");
            settings.get().onBackPressed();
            // Drains the main looper after leaving the step, so the posted UI work finishes before
            // the folder is changed and the next sync runs.
            ShadowLooper.idleMainLooper();
            // Makes the subfolder New, and with it a new album, only after the setting is off.
            LocalMedia.image(new File(holidays, "New"), "new.jpg", 40, 30);
            TvHost.runJobs();
            final Map<String, Album> albums = albums(db, account);
            assertTrue(albums.get("Holidays").isVisibleInGallery());
            // Only the album found after the change is hidden. Holidays, found in the first sync,
            // stays visible.
            assertFalse(albums.get("New").isVisibleInGallery());
            assertFalse(albums.get("New").isVisibleInScreensaver());

            click(settings.get(), "Sign out");
            // Removal is waited for by polling up to 100 times at 10 ms, about one second, until
            // the account's albums are gone.
            for (int i = 0; i < 100 && !albums(db, account).isEmpty(); i++) {
                Thread.sleep(10);
            }
            assertTrue(db.accounts().get(PhotoProviderType.LOCAL).isEmpty());
            // The query still uses the removed account's id. An empty result shows its albums were
            // deleted along with it.
            assertEquals(0, albums(db, account).size());
        }
    }
}
