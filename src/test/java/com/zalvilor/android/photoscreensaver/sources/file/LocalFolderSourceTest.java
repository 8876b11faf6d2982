/*
 * Drives the whole local-folder flow through the TV settings screens. The test opens the provider
 * settings and chooses a storage root, then browses a FileChooserActivity to a folder and hands
 * the chooser's result back to the settings activity. Jobs are then run so the sync fills the
 * database. Robolectric does not link activities, so the test takes the started intent, runs the
 * chooser itself and feeds its result back by hand. The static helpers listed, albums and photos
 * are also used by the other tests in this package.
 */
package com.zalvilor.android.photoscreensaver.sources.file;

import static com.zalvilor.android.photoscreensaver.settings.SettingsSteps.click;
import static com.zalvilor.android.photoscreensaver.settings.SettingsSteps.step;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.GuidedStepSupportFragment;
import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.dao.Source;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.db.dao.album.Album;
import com.zalvilor.android.photoscreensaver.db.dao.album.AlbumQueryParameters;
import com.zalvilor.android.photoscreensaver.db.dao.photo.Photo;
import com.zalvilor.android.photoscreensaver.db.dao.photo.queries.PhotoQueryParameters;
import com.zalvilor.android.photoscreensaver.settings.filechooser.FileChooserActivity;
import com.zalvilor.android.photoscreensaver.settings.steps.sources.ProviderSettingsActivity;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.file.local.data.LocalAccountData;
import com.zalvilor.android.photoscreensaver.start.TvHost;
import java.io.File;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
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

/** Settings → Local folders → Add a folder → the chooser → the sync makes one album per folder. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class LocalFolderSourceTest {

    /**
     * A new empty folder per test, deleted afterwards.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /** Waits for the chooser's folder listing, which runs on its own thread. */
    static GuidedStepSupportFragment listed(final FragmentActivity chooser, final String title) throws InterruptedException {
        // Polls up to 200 times with 10 ms sleeps, about two seconds in all, before giving up.
        for (int i = 0; i < 200; i++) {
            final GuidedStepSupportFragment step = step(chooser);
            // contentEquals compares the title as a CharSequence, so a styled or non-String action
            // title still matches. A null step means no guided step is on screen yet.
            if (step != null && step.getActions().stream().anyMatch(a -> title.contentEquals(a.getTitle()))) {
                return step;
            }
            Thread.sleep(10);
        }
        // Fails the test with the missing title, rather than letting a later click find nothing.
        throw new AssertionError("Chooser never listed " + title);
    }

    /**
     * Albums are keyed by title, and Collectors.toMap throws IllegalStateException if two albums
     * of the account share a title. So each test here keeps folder names unique within an account.
     */
    static Map<String, Album> albums(final Database db, final Account<?> account) {
        return db.albums().getAlbums(new AlbumQueryParameters().withAccountIds(account.getId())).stream()
                .collect(Collectors.toMap(Album::getTitle, Function.identity()));
    }

    /**
     * Photos of one album keyed by filename. Duplicate filenames in one album would throw in toMap
     * as well.
     */
    static Map<String, Photo> photos(final Database db, final Album album) {
        return db.photos().getPhotos(new PhotoQueryParameters().withAlbum(album.getId())).stream()
                .collect(Collectors.toMap(Photo::getFilename, Function.identity()));
    }

    @Test
    public void addedFolderSyncsIntoOneAlbumPerFolder() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // READ_EXTERNAL_STORAGE is granted up front, so neither the step nor the sync stops at the
        // permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        final File storage = temp.newFolder("storage");
        // Sets up the temporary folder as device storage, so the settings below can offer it as
        // Internal shared storage.
        TvHost.storage(storage, null);
        final File holidays = new File(storage, "Holidays");
        // Holidays holds four media files: a tagged JPEG, a landscape JPEG (40x30), a portrait PNG
        // (20x40) and a video. It also has three subfolders, but only Beach should survive.
        // .thumbnails starts with a dot, and Private holds a .nomedia file.
        LocalMedia.exifImage(holidays, "rome.jpg", "The Colosseum");
        LocalMedia.image(holidays, "plain.jpg", 40, 30);
        LocalMedia.image(holidays, "drawing.png", 20, 40);
        LocalMedia.video(holidays, "clip.mp4", 64, 36);
        LocalMedia.image(new File(holidays, "Beach"), "sea.jpg", 40, 30);
        LocalMedia.image(new File(holidays, ".thumbnails"), "hidden.jpg", 40, 30);
        LocalMedia.image(new File(holidays, "Private"), "private.jpg", 40, 30);
        new File(holidays, "Private/.nomedia").createNewFile();

        final Intent open = new Intent(app, ProviderSettingsActivity.class).putExtra("provider", PhotoProviderType.LOCAL);
        try (ActivityController<ProviderSettingsActivity> settings = Robolectric.buildActivity(ProviderSettingsActivity.class, open).setup()) {
            click(settings.get(), "Add a folder");
            click(settings.get(), "Internal shared storage");
            // The intent the settings activity sent for a result. It is needed both to start the
            // chooser and to deliver the chooser's result back under the same request.
            final Intent choose = shadowOf(settings.get()).getNextStartedActivityForResult().intent;
            try (ActivityController<FileChooserActivity> chooser = Robolectric.buildActivity(FileChooserActivity.class, choose).setup()) {
                // The listing runs on its own thread, so each click waits for the expected row
                // before acting.
                listed(chooser.get(), "Holidays");
                click(chooser.get(), "Holidays");
                listed(chooser.get(), "Beach");
                assertEquals(3, step(chooser.get()).getActions().size()); // use this folder, back, Beach; no hidden or .nomedia folder
                click(chooser.get(), "Use this folder");
                assertTrue(chooser.get().isFinishing());
                // Passes the chooser's result intent back to the settings activity as RESULT_OK,
                // which is what makes it save the account.
                shadowOf(settings.get()).receiveResult(choose, Activity.RESULT_OK, shadowOf(chooser.get()).getResultIntent());
            }
        }

        final Database db = LocalMedia.db();
        // Exactly one LOCAL account is expected, so the first one is the one just created.
        final Account<LocalAccountData> account = db.accounts().<LocalAccountData>get(PhotoProviderType.LOCAL).iterator().next();
        assertEquals(holidays.getPath(), account.getData().getDir());
        // Runs the queued sync. Nothing below exists in the database before this.
        TvHost.runJobs();

        final Map<String, Album> albums = albums(db, account);
        // Two albums: Holidays and its child Beach. The hidden and .nomedia folders produce none.
        assertEquals(2, albums.size());
        final Album album = albums.get("Holidays");
        // Four photos: rome.jpg, plain.jpg, drawing.png and clip.mp4. The video counts as a photo
        // entry, and sea.jpg belongs to Beach, not here.
        assertEquals(4, album.getNumPhotos());
        assertEquals(1, album.getNumAlbums());
        assertEquals(album.getId(), albums.get("Beach").getParentId());
        final Map<String, Photo> photos = photos(db, album);
        assertEquals(4, photos.size());
        final Photo rome = photos.get("rome.jpg");
        assertEquals(1556964672000L, rome.getTimestamp().getTime()); // 2019-05-04 10:11:12 UTC
        assertEquals(48.5, rome.getLatitude(), 1e-6);
        assertEquals(2.25, rome.getLongitude(), 1e-6);
        // rome.jpg is 40x30, but EXIF orientation 6 turns it a quarter turn, so it is stored as
        // portrait.
        assertTrue(rome.isPortrait());
        // The EXIF description is not kept for the account this flow creates. In
        // SyncNowAndStatusTest, an account built with true does get its description.
        assertNull(rome.getDescription());
        assertFalse(photos.get("plain.jpg").isPortrait());
        assertTrue(photos.get("drawing.png").isPortrait());
        final Photo clip = photos.get("clip.mp4");
        assertEquals(Photo.Type.VIDEO, clip.getType());
        assertEquals(Uri.fromFile(new File(holidays, "clip.mp4")), clip.getVideoSource(clip.getSize(), null, false).map(Source::getUri).orElse(null));
        // The photo source of a video is expected to be a non-empty file on disk, the still kept
        // for the video. Its length is checked rather than its pixels.
        assertTrue(clip.getPhotoSource(clip.getSize(), null, false).map(s -> new File(s.getUri().getPath()).length() > 0).orElse(false));
        assertNotNull(album.getThumbnail());
    }
}
