/*
 * Checks that a second sync, started from the home screen, follows changes to the folder. After
 * the first sync the test rewrites plain.jpg with EXIF, adds added.png, deletes gone.jpg and
 * deletes the Beach subfolder. It then presses sync now in GalleryBrowseActivity and runs jobs,
 * expecting only the new state in the database. Finally SourceStatusActivity must show the
 * account's success report, and clicking the row must open LocalSourceStep. pressSyncNow finds the
 * button by its title and invokes the browse fragment's click listener directly, without any view.
 */
package com.zalvilor.android.photoscreensaver.sources.file;

import static com.zalvilor.android.photoscreensaver.sources.file.LocalFolderSourceTest.albums;
import static com.zalvilor.android.photoscreensaver.settings.SettingsSteps.click;
import static com.zalvilor.android.photoscreensaver.sources.file.LocalFolderSourceTest.photos;
import static com.zalvilor.android.photoscreensaver.settings.SettingsSteps.step;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;
import com.google.common.io.MoreFiles;
import com.google.common.io.RecursiveDeleteOption;
import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.db.dao.album.Album;
import com.zalvilor.android.photoscreensaver.db.dao.photo.Photo;
import com.zalvilor.android.photoscreensaver.gallery.GalleryBrowseActivity;
import com.zalvilor.android.photoscreensaver.photos.downloader.PhotoDownloadService;
import com.zalvilor.android.photoscreensaver.settings.steps.status.SourceStatusActivity;
import com.zalvilor.android.photoscreensaver.sources.file.local.data.LocalAccountData;
import com.zalvilor.android.photoscreensaver.sources.file.local.settings.LocalSourceStep;
import com.zalvilor.android.photoscreensaver.ui.CustomSetting;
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

/**
 * The home screen's "sync now" picks up what changed in the folder since the last sync; the status
 * screen lists the account's last report and opens its settings.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class SyncNowAndStatusTest {

    /**
     * A new empty folder per test, deleted afterwards.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Assumes the settings row is the last row of the browse adapter and every item in it is a
     * CustomSetting. Any other item fails the cast.
     */
    private static void pressSyncNow(final GalleryBrowseActivity activity) {
        final BrowseSupportFragment browse = (BrowseSupportFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.gallery_browse_fragment);
        final ObjectAdapter rows = browse.getAdapter();
        final ListRow settingsRow = (ListRow) rows.get(rows.size() - 1);
        for (int i = 0; i < settingsRow.getAdapter().size(); i++) {
            final CustomSetting button = (CustomSetting) settingsRow.getAdapter().get(i);
            if (activity.getString(R.string.pref_sources_refresh_title).equals(button.getTitle())) {
                // The listener gets null view holders. Only the item and the row are passed, which
                // is enough to trigger the sync.
                browse.getOnItemViewClickedListener().onItemClicked(null, button, null, settingsRow);
                return;
            }
        }
        // Fails the test if the row has no item titled as the sync action.
        throw new AssertionError("No sync now button");
    }

    @Test
    public void syncNowPicksUpAddedChangedAndDeletedFilesAndTheStatusScreenShowsTheReport() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        final File holidays = new File(temp.getRoot(), "Holidays");
        LocalMedia.image(holidays, "plain.jpg", 40, 30);
        LocalMedia.image(holidays, "gone.jpg", 40, 30);
        LocalMedia.image(new File(holidays, "Beach"), "sea.jpg", 40, 30);
        final Database db = LocalMedia.db();
        // The second argument is true here. With it, the EXIF description written later does reach
        // the photo, unlike in LocalFolderSourceTest.
        final Account<LocalAccountData> account = db.accounts().save(LocalAccountData.create(new LocalAccountData(holidays.getPath(), true)));
        PhotoDownloadService.start(app, false, Collections.singleton(account), false);
        TvHost.runJobs();
        // Holidays and Beach after the first sync.
        assertEquals(2, albums(db, account).size());

        // Overwrites plain.jpg with a same-named JPEG. The pixels match, since the color comes
        // from the name, but the file now has EXIF with a new description, so only its contents
        // changed.
        LocalMedia.exifImage(holidays, "plain.jpg", "Now with a description");
        LocalMedia.image(holidays, "added.png", 30, 40);
        new File(holidays, "gone.jpg").delete();
        // Guava refuses to delete recursively where it cannot do so securely unless ALLOW_INSECURE
        // is given.
        MoreFiles.deleteRecursively(new File(holidays, "Beach").toPath(), RecursiveDeleteOption.ALLOW_INSECURE);
        try (ActivityController<GalleryBrowseActivity> home = Robolectric.buildActivity(GalleryBrowseActivity.class).setup()) {
            pressSyncNow(home.get());
            // Sync now only queues work. runJobs performs it while the home activity is still
            // open.
            TvHost.runJobs();
        }
        final Map<String, Album> albums = albums(db, account);
        // Beach is gone from the database because its folder was deleted.
        assertEquals(Collections.singleton("Holidays"), albums.keySet());
        assertEquals(0, albums.get("Holidays").getNumAlbums());
        final Map<String, Photo> photos = photos(db, albums.get("Holidays"));
        // plain.jpg and added.png. gone.jpg was removed since the deleted file is no longer found.
        assertEquals(2, photos.size());
        // The rewritten file's new EXIF description replaced the old, empty one.
        assertEquals("Now with a description", photos.get("plain.jpg").getDescription());
        // added.png is 30x40, so it is portrait by pixel size alone.
        assertTrue(photos.get("added.png").isPortrait());

        try (ActivityController<SourceStatusActivity> status = Robolectric.buildActivity(SourceStatusActivity.class).setup()) {
            final GuidedAction row = step(status.get()).getActions().get(0);
            // The row title is the source name with the account's folder name in parentheses.
            assertEquals("Local folders (Holidays)", row.getTitle().toString());
            assertTrue(row.getDescription().toString().endsWith(": " + app.getString(R.string.sync_reporter_success)));
            // Clicking the first row opens the local source's settings step for this account.
            click(step(status.get()), 0);
            assertTrue(step(status.get()) instanceof LocalSourceStep);
        }
    }
}
