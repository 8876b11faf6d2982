/*
 * Copies four sample files, three videos and one image, from stubs/web/sample/aerial into an
 * "aerial" folder under the temporary root, then syncs a new aerial account while WebStandIns is
 * started with that root. Afterwards it turns each album's photos into strings of type, size and
 * each source's type and URI scheme, sorts them, and compares the whole map to one expected
 * string. A TreeMap keyed by title makes the albums print in alphabetical order whatever order the
 * query returns them in.
 */
package com.zalvilor.android.photoscreensaver.sources.aerial;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import com.zalvilor.android.photoscreensaver.PhotoScreensaverApplication;
import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.dao.Source;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.db.dao.album.Album;
import com.zalvilor.android.photoscreensaver.db.dao.album.AlbumQueryParameters;
import com.zalvilor.android.photoscreensaver.db.dao.photo.Photo;
import com.zalvilor.android.photoscreensaver.db.dao.photo.queries.PhotoQueryParameters;
import com.zalvilor.android.photoscreensaver.photos.downloader.PhotoDownloadService;
import com.zalvilor.android.photoscreensaver.sources.aerial.data.AerialAccountData;
import com.zalvilor.android.photoscreensaver.start.TvHost;
import java.io.File;
import java.util.Collections;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import standin.WebStandIns;

/** The aerial videos synced from the stand-in's feed: an album per label, video photos with thumbnails made here. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AerialPhotoProviderTest {
    /**
     * The temporary root that WebStandIns is started with; the aerial files sit in its "aerial"
     * folder.
     */
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void syncGroupsTheVideosByLabelWithThumbnails() throws Exception {
        final File aerial = folder.newFolder("aerial");
        // A path relative to the working directory of the test run.
        final File sample = new File("stubs/web/sample/aerial");
        // Only "Hawaii 1" has an image beside it; "Hawaii 2" and "London" are videos alone.
        for (final String name : new String[] {"Hawaii 1.mp4", "Hawaii 1.jpg", "Hawaii 2.mp4", "London.mp4"}) {
            Files.copy(new File(sample, name).toPath(), new File(aerial, name).toPath());
        }
        final Application app = RuntimeEnvironment.getApplication();
        final Database db = PhotoScreensaverApplication.getDatabase(Robolectric.buildActivity(Activity.class).get());
        final Account<AerialAccountData> account = AerialAccountData.create(app, new AerialAccountData());
        // The account must be saved before the service is started with it.
        db.accounts().save(account);
        // try-with-resources closes WebStandIns once the block ends, so the jobs must run inside
        // it.
        try (WebStandIns standIns = WebStandIns.start(folder.getRoot().getPath())) {
            PhotoDownloadService.start(app, false, Collections.singleton(account), true);
        // Runs the sync's jobs while WebStandIns is still open.
        TvHost.runJobs();
        }

        final Map<String, List<String>> albums = new TreeMap<>();
        for (final Album album : db.albums().getAlbums(new AlbumQueryParameters())) {
            final List<String> videos = new ArrayList<>();
            for (final Photo photo : db.photos().getPhotos(new PhotoQueryParameters().withAlbum(album.getId()))) {
                // Starts each entry with type and size, e.g. "VIDEO 1280x720".
                final StringBuilder sources = new StringBuilder(photo.getType() + " " + photo.getSize());
                for (final Source source : photo.getSources()) {
                    // Appends each source as its type and URI scheme, e.g. " VIDEO:https".
                    sources.append(' ').append(source.getType()).append(':').append(source.getUri().getScheme());
                }
                videos.add(sources.toString());
            }
            // Natural order makes each album's list independent of query order.
            videos.sort(null);
            albums.put(album.getTitle(), videos);
        }
        // The two Hawaii videos share one album and London has its own; each entry has an https
        // video source and a file-scheme photo source.
        assertEquals("{Hawaii=[VIDEO 1280x720 VIDEO:https PHOTO:file, VIDEO 1280x720 VIDEO:https PHOTO:file], London=[VIDEO 1920x1080 VIDEO:https PHOTO:file]}",
                albums.toString());
    }
}
