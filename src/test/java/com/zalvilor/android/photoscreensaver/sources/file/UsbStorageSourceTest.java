/*
 * Runs the USB storage source end to end under Robolectric. The test grants storage read
 * permission, points the host's storage at a temporary folder and turns the external source on
 * through the provider settings steps. It then reads the albums stored for the resulting account
 * after each batch of background jobs. Photos on internal storage alone yield no album. A mounted
 * drive yields one album for its root files and one for each subfolder, and removing the drive
 * empties the account's albums again.
 */
package com.zalvilor.android.photoscreensaver.sources.file;

import static com.zalvilor.android.photoscreensaver.sources.file.LocalFolderSourceTest.albums;
import static com.zalvilor.android.photoscreensaver.settings.SettingsSteps.click;
import static com.zalvilor.android.photoscreensaver.settings.SettingsSteps.step;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.db.dao.album.Album;
import com.zalvilor.android.photoscreensaver.settings.steps.sources.ProviderSettingsActivity;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.start.TvHost;
import java.io.File;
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

/** Settings → USB storage → On; a drive mounted later syncs as albums, and its removal drops them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class UsbStorageSourceTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void mountedDriveSyncsAndItsRemovalDropsItsAlbums() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // The permission is granted before any step reads storage.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        final File storage = temp.newFolder("storage");
        // Internal storage gets one image in DCIM. The empty check after enabling therefore shows
        // that internal photos alone produce no album for this source.
        TvHost.storage(storage, null);
        LocalMedia.image(new File(storage, "DCIM"), "internal.jpg", 40, 30);

        final Intent open = new Intent(app, ProviderSettingsActivity.class).putExtra("provider", PhotoProviderType.EXTERNAL);
        try (ActivityController<ProviderSettingsActivity> settings = Robolectric.buildActivity(ProviderSettingsActivity.class, open).setup()) {
            // The first action of the current step opens the on/off choice, and "On" turns the
            // source on. The controller closes before the database is read.
            click(step(settings.get()), 0);
            click(settings.get(), "On");
        }
        final Database db = LocalMedia.db();
        // The first account of the external type is taken as the one the settings created, and
        // every later check is scoped to it.
        final Account<?> account = db.accounts().get(PhotoProviderType.EXTERNAL).iterator().next();
        TvHost.runJobs();
        assertTrue(albums(db, account).isEmpty());

        final File drive = temp.newFolder("usb");
        // The drive holds one image in its root and two in a Trip subfolder. The root becomes an
        // album titled "USB drive" with one photo, and the subfolder becomes an album of its own
        // with two.
        LocalMedia.image(drive, "cover.jpg", 40, 30);
        LocalMedia.image(new File(drive, "Trip"), "mountain.jpg", 40, 30);
        LocalMedia.image(new File(drive, "Trip"), "lake.jpg", 40, 30);
        // The mount is followed by a job run, and only then are the albums read.
        TvHost.mountUsb(drive);
        TvHost.runJobs();
        final Map<String, Album> albums = albums(db, account);
        assertEquals(2, albums.size());
        assertEquals(1, albums.get("USB drive").getNumPhotos());
        assertEquals(2, albums.get("Trip").getNumPhotos());

        // Removal is likewise followed by a job run, which leaves the account with no albums at
        // all.
        TvHost.removeUsb();
        TvHost.runJobs();
        assertTrue(albums(db, account).isEmpty());
    }
}
