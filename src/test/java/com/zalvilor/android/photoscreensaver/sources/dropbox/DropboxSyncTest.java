/*
 * Checks a Dropbox account's sync end to end against WebStandIns serving a copied sample tree. It
 * also checks how DropboxPhotoHandler answers a photo URI, with or without a thumbnail query. Each
 * test opens the database and starts the servers through DropboxSync, then either runs a sync
 * through PhotoDownloadService or saves an account and reads photos directly. The servers close
 * when each try block ends. The sync, source and size helpers hold the steps the tests share.
 */
package com.zalvilor.android.photoscreensaver.sources.dropbox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Application;
import android.util.Size;
import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.dao.Source;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.db.dao.album.Album;
import com.zalvilor.android.photoscreensaver.db.dao.album.AlbumQueryParameters;
import com.zalvilor.android.photoscreensaver.db.dao.photo.Photo;
import com.zalvilor.android.photoscreensaver.db.dao.photo.queries.PhotoQueryParameters;
import com.zalvilor.android.photoscreensaver.db.dao.report.Report;
import com.zalvilor.android.photoscreensaver.photos.downloader.PhotoDownloadService;
import com.zalvilor.android.photoscreensaver.sources.dropbox.data.DropboxAccountData;
import com.zalvilor.android.photoscreensaver.start.TvHost;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import javax.imageio.ImageIO;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.WebStandIns;

/** A Dropbox account's sync from the stand-in: an album per folder down the tree; its photos' thumbnails and files. */
@RunWith(RobolectricTestRunner.class)
public class DropboxSyncTest {
    /**
     * Each test gets a fresh root folder for the copied Dropbox tree, and the folder is deleted
     * afterwards.
     */
    @Rule
    public final TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void syncGivesAnAlbumPerFolderAndPhotosWithTheirMediaInfo() throws Exception {
        final Database db = DropboxSync.db();
        try (WebStandIns standIns = DropboxSync.standIns(temp.getRoot())) {
            final Account<DropboxAccountData> account = sync(db, DropboxSync.token());

            final Map<String, Album> albums = new TreeMap<>();
            for (final Album album : db.albums().getAlbums(new AlbumQueryParameters())) {
                // Each key is the title followed by sub-album and photo counts, for example
                // "Holidays 1/2" for one sub-album and two photos. Because the keys sit in a
                // TreeMap, the whole tree can be checked with one sorted string.
                albums.put(album.getTitle() + " " + album.getNumAlbums() + "/" + album.getNumPhotos(), album);
            }
            assertEquals("[Dropbox 2/0, Family 0/4, Holidays 1/2, Paris 0/1]", albums.keySet().toString());
            final Map<String, Photo> photos = new TreeMap<>();
            // The album is looked up by its key, so this call depends on the counts asserted just
            // above.
            for (final Photo photo : db.photos().getPhotos(new PhotoQueryParameters().withAlbum(albums.get("Holidays 1/2").getId()))) {
                photos.put(photo.getFilename(), photo);
            }
            assertEquals("[hills.jpg, sea.jpg]", photos.keySet().toString());
            final Photo sea = photos.get("sea.jpg");
            // toInstant() prints in UTC, and the substring keeps the first 16 characters, up to
            // the minute, for example "2019-07-14T15:30". This drops the seconds and the trailing
            // Z.
            assertEquals("320x200 43.55 7.02 2019-07-14T15:30", sea.getSize() + " " + sea.getLatitude() + " " + sea.getLongitude()
                    + " " + sea.getTimestamp().toInstant().toString().substring(0, 16));
            final StringBuilder sources = new StringBuilder();
            for (final Source source : sea.getSources()) {
                sources.append(source.getSize()).append(' ').append(source.getUri()).append('\n');
            }
            // The URI names the account by its database id and gives the file's Dropbox path after
            // the "@".
            final String uri = "dropbox://" + account.getId() + "@/holidays/sea.jpg";
            // The expected order is the three thumbnails, smallest first, each with a ?t=W…H…
            // query, and then the full file with no query. Only the full file carries the photo's
            // own size, 320x200.
            assertEquals("128x128 " + uri + "?t=W128H128\n640x480 " + uri + "?t=W640H480\n1024x768 " + uri + "?t=W1024H768\n"
                    + "320x200 " + uri + "\n", sources.toString());
        }
    }

    @Test
    public void handlerGivesTheThumbnailFittedToTheSizeAskedOrTheWholeFile() throws Exception {
        final Database db = DropboxSync.db();
        try (WebStandIns standIns = DropboxSync.standIns(temp.getRoot())) {
            // The account is saved without a sync, so the handler gets nothing but the token in
            // the account data and the path in the URI.
            final Account<DropboxAccountData> account = db.accounts().save(
                    DropboxAccountData.create(new DropboxAccountData(DropboxSync.token(), "dbid:1", "Alex Morgan", "/")));
            final DropboxPhotoHandler handler = new DropboxPhotoHandler();
            final String cat = DropboxPhotoHandler.makeUri(account, "/family/cat.jpg").toString();
            // The larger request below gives 240x320. Scaling that 3:4 shape so its longer side
            // fits 128 gives 128/320 = 0.4, which makes 96x128.
            assertEquals("96x128", size(handler, db, cat + "?t=W128H128"));
            assertEquals("240x320", size(handler, db, cat + "?t=W1024H768"));
            // With no query the bytes must equal the copied file exactly, so the full file is not
            // re-encoded.
            assertArrayEquals(Files.readAllBytes(new File(temp.getRoot(), "dropbox/Alex Morgan/Family/cat.jpg").toPath()),
                    source(handler, db, cat).read());
            // W100H100 is not one of the three thumbnail sizes the sync lists, and asking for it
            // throws IllegalArgumentException.
            assertThrows(IllegalArgumentException.class, () -> source(handler, db, cat + "?t=W100H100").read());
        }
    }

    @Test
    public void syncWithAnExpiredTokenIsReportedAndGivesNoAlbums() throws Exception {
        final Database db = DropboxSync.db();
        try (WebStandIns standIns = DropboxSync.standIns(temp.getRoot())) {
            // The WebStandIns server rejects this token. The assertions below show that the sync
            // records the failure and saves nothing.
            final Account<DropboxAccountData> account = sync(db, "sl.expired");

            final Report report = db.reports().getLatestByAccount(account).get();
            // Dropbox's JSON error body is passed unchanged into the unknown-error string, so any
            // change to how the error is formatted breaks this match.
            assertEquals(Report.Status.ERROR + " " + RuntimeEnvironment.getApplication().getString(R.string.sync_reporter_unknown_error,
                    "{\"error_summary\":\"expired_access_token/\",\"error\":{\".tag\":\"expired_access_token\"}}"),
                    report.getStatus() + " " + report.getMessage());
            assertEquals(0, db.albums().count(new AlbumQueryParameters()));
        }
    }

    /**
     * Saves a fresh account with the given token and runs one sync for that account alone. The
     * callers read the database straight afterwards, so they rely on TvHost.runJobs having run the
     * sync's jobs to the end.
     */
    private static Account<DropboxAccountData> sync(final Database db, final String token) throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final Account<DropboxAccountData> account = db.accounts().save(
                DropboxAccountData.create(new DropboxAccountData(token, "dbid:1", "Alex Morgan", "/")));
        PhotoDownloadService.start(app, false, Collections.singleton(account), true);
        TvHost.runJobs();
        return account;
    }

    /**
     * The source is built with zero sizes, and the target size is zero too, with no scale type.
     * Only the URI varies between calls.
     */
    private static com.google.common.io.ByteSource source(final DropboxPhotoHandler handler, final Database db, final String uri) {
        return handler.asImageByteSource(RuntimeEnvironment.getApplication(), db,
                new Source(new Size(0, 0), Photo.Type.PHOTO, android.net.Uri.parse(uri)), new Size(0, 0), null);
    }

    private static String size(final DropboxPhotoHandler handler, final Database db, final String uri) throws Exception {
        // javax.imageio decodes on the JVM, so the result does not depend on Android's bitmap
        // decoding under Robolectric.
        final BufferedImage image = ImageIO.read(source(handler, db, uri).openStream());
        return image.getWidth() + "x" + image.getHeight();
    }
}
