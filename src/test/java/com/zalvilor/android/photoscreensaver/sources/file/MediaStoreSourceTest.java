/*
 * Checks the media-store source end to end. Files are written under storage/DCIM, then
 * TvHost.storage and TvHost.mediaStore are called. The source is switched on in
 * ProviderSettingsActivity, and jobs are run so the sync fills the database. Folders come back as
 * a tree of albums under the storage root. Photo sources use content: Uris, and reading one back
 * through the source's item handler yields the file's exact bytes.
 */
package com.zalvilor.android.photoscreensaver.sources.file;

import static com.zalvilor.android.photoscreensaver.sources.file.LocalFolderSourceTest.albums;
import static com.zalvilor.android.photoscreensaver.settings.SettingsSteps.click;
import static com.zalvilor.android.photoscreensaver.sources.file.LocalFolderSourceTest.photos;
import static com.zalvilor.android.photoscreensaver.settings.SettingsSteps.step;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import com.google.common.io.Files;
import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.dao.Source;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.db.dao.album.Album;
import com.zalvilor.android.photoscreensaver.db.dao.photo.Photo;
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

/** Settings → the media store → On: the indexed files sync as a folder tree of albums, read through the content resolver. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class MediaStoreSourceTest {

    /**
     * A new empty folder per test, deleted afterwards.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void indexedFilesSyncAsAFolderTree() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        final File storage = temp.newFolder("storage");
        // DCIM/Rome gets the tagged JPEG and a plain one. DCIM gets one PNG, and .thumbnails one
        // JPEG that must not sync.
        final File rome = LocalMedia.exifImage(new File(storage, "DCIM/Rome"), "rome.jpg", "The Colosseum");
        final File plain = LocalMedia.image(new File(storage, "DCIM/Rome"), "plain.jpg", 40, 30);
        LocalMedia.image(new File(storage, "DCIM"), "top.png", 30, 40);
        LocalMedia.image(new File(storage, "DCIM/.thumbnails"), "hidden.jpg", 40, 30);
        TvHost.storage(storage, null);
        TvHost.mediaStore();

        final Intent open = new Intent(app, ProviderSettingsActivity.class).putExtra("provider", PhotoProviderType.MEDIA_STORE);
        try (ActivityController<ProviderSettingsActivity> settings = Robolectric.buildActivity(ProviderSettingsActivity.class, open).setup()) {
            // Clicks the step's first action, then chooses On.
            click(step(settings.get()), 0);
            click(settings.get(), "On");
        }
        final Database db = LocalMedia.db();
        // Exactly one MEDIA_STORE account is expected after switching the source on.
        final Account<?> account = db.accounts().get(PhotoProviderType.MEDIA_STORE).iterator().next();
        TvHost.runJobs();

        final Map<String, Album> albums = albums(db, account);
        // Three albums: the storage root, DCIM and Rome. The dot-named .thumbnails folder gives
        // none.
        assertEquals(3, albums.size());
        final Album root = albums.get("Internal shared storage");
        assertEquals(root.getId(), albums.get("DCIM").getParentId());
        assertEquals(albums.get("DCIM").getId(), albums.get("Rome").getParentId());
        // DCIM holds only top.png. The Rome photos belong to the child album.
        assertEquals(1, albums.get("DCIM").getNumPhotos());
        final Map<String, Photo> photos = photos(db, albums.get("Rome"));
        assertEquals(2, photos.size());
        // The timestamp comes from the EXIF original date, 2019:05:04 10:11:12 read as UTC.
        assertEquals(1556964672000L, photos.get("rome.jpg").getTimestamp().getTime());
        assertTrue(photos.get("rome.jpg").isPortrait());
        // With no EXIF date, plain.jpg gets the file's modification time. Both sides are cut to
        // whole seconds, so any difference below a second is ignored.
        assertEquals(plain.lastModified() / 1000, photos.get("plain.jpg").getTimestamp().getTime() / 1000);

        final Source source = photos.get("rome.jpg").getSources().iterator().next();
        assertEquals("content", source.getUri().getScheme());
        // Asking for the source at its own size returns the stored JPEG byte for byte, compared
        // with the file on disk.
        assertArrayEquals(Files.toByteArray(rome), PhotoProviderType.MEDIA_STORE.getSource().getItemHandler()
                .asImageByteSource(app, db, source, source.getSize(), null).read());
    }
}
