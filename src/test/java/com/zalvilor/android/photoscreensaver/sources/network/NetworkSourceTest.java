package com.zalvilor.android.photoscreensaver.sources.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.media.ExifInterface;
import android.widget.ImageView;
import com.zalvilor.android.photoscreensaver.PhotoScreensaverApplication;
import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.db.dao.album.Album;
import com.zalvilor.android.photoscreensaver.db.dao.album.AlbumQueryParameters;
import com.zalvilor.android.photoscreensaver.db.dao.photo.Photo;
import com.zalvilor.android.photoscreensaver.db.dao.photo.queries.PhotoQueryParameters;
import com.zalvilor.android.photoscreensaver.db.dao.report.Report;
import com.zalvilor.android.photoscreensaver.photos.downloader.PhotoDownloadService;
import com.zalvilor.android.photoscreensaver.sources.SourceType;
import com.zalvilor.android.photoscreensaver.sources.network.data.NetworkAccountData;
import com.zalvilor.android.photoscreensaver.start.TvHost;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The network source against Debian's samba sharing a folder made here (SambaServer). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NetworkSourceTest {
    private static final File SHARE = new File("target/smb-share").getAbsoluteFile();
    private static boolean started;

    /**
     * Holidays/ with two photos (one with an EXIF date) and Holidays/Beach/ with one; then what the
     * sync skips: a folder with .nomedia, a hidden folder, a text file and a photo that can't be read.
     */
    @Before
    public void startShare() throws Exception {
        if (started) {
            return;
        }
        started = true;
        if (SHARE.exists()) {
            try (var paths = Files.walk(SHARE.toPath())) {
                paths.sorted(Collections.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
        photo("Holidays/sea.jpg", 64, 48);
        final ExifInterface exif = new ExifInterface(new File(SHARE, "Holidays/sea.jpg").getPath());
        exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, "2019:07:14 10:30:00");
        exif.saveAttributes();
        photo("Holidays/hill.jpg", 48, 64);
        photo("Holidays/Beach/sand.jpg", 64, 48);
        photo("Private/secret.jpg", 64, 48);
        Files.write(new File(SHARE, "Private/.nomedia").toPath(), new byte[0]);
        photo(".trash/old.jpg", 64, 48);
        Files.writeString(new File(SHARE, "notes.txt").toPath(), "not a photo");
        Files.writeString(new File(SHARE, "broken.jpg").toPath(), "not a jpeg");
        SambaServer.start(SHARE);
    }

    private static void photo(final String path, final int width, final int height) throws IOException {
        final File file = new File(SHARE, path);
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
    }

    private static NetworkAccountData data(final String password, final String path) {
        return new NetworkAccountData(SambaServer.USER, password, SambaServer.SERVER, path, false);
    }

    /** Saves the account as the add step does; the sync job that it schedules runs as on the TV (TvHost). */
    private static Database sync(final Account<NetworkAccountData> account) throws Exception {
        final Database db = PhotoScreensaverApplication.getDatabase(Robolectric.buildActivity(Activity.class).get());
        PhotoDownloadService.start(RuntimeEnvironment.getApplication(), false, Collections.singleton(db.accounts().save(account)), true);
        assertTrue(TvHost.runJobs());
        return db;
    }

    @Test
    public void syncMakesOneAlbumPerFolderWithItsPhotos() throws Exception {
        final Database db = sync(NetworkAccountData.create(data(SambaServer.PASSWORD, "/photos/Holidays/")));
        final Map<String, Album> albums = db.albums().getAlbums(new AlbumQueryParameters()).stream()
                .collect(Collectors.toMap(Album::getTitle, album -> album));
        assertEquals(Collections.singleton("sand.jpg"), photoNames(db, albums.get("Beach")).keySet());
        final Map<String, Photo> photos = photoNames(db, albums.get("Holidays"));
        assertEquals(2, photos.size());
        assertEquals(albums.get("Holidays").getId(), albums.get("Beach").getParentId());

        final Calendar taken = Calendar.getInstance();
        taken.setTime(photos.get("sea.jpg").getTimestamp());
        assertEquals(2019, taken.get(Calendar.YEAR));
        assertTrue(photos.get("hill.jpg").isPortrait());
        // the gallery and the dream get the photo's bytes through the handler
        final Photo sea = photos.get("sea.jpg");
        final byte[] bytes = SourceType.NETWORK.getItemHandler().asImageByteSource(RuntimeEnvironment.getApplication(), db,
                sea.getSources().iterator().next(), null, ImageView.ScaleType.CENTER_CROP).read();
        assertArrayEquals(Files.readAllBytes(new File(SHARE, "Holidays/sea.jpg").toPath()), bytes);
    }

    private static Map<String, Photo> photoNames(final Database db, final Album album) {
        return db.photos().getPhotos(new PhotoQueryParameters().withAlbum(album.getId())).stream()
                .collect(Collectors.toMap(Photo::getFilename, photo -> photo, (a, b) -> a, TreeMap::new));
    }

    @Test
    public void foldersWithNomediaHiddenOnesAndFilesThatAreNoPhotosAreSkipped() throws Exception {
        final Account<NetworkAccountData> account = NetworkAccountData.create(data(SambaServer.PASSWORD, "/photos/"));
        final NetworkPhotoProvider provider = new NetworkPhotoProvider(null, account);
        final Map<String, Album> albums = new TreeMap<>();
        provider.loadAlbums().forEach(album -> albums.put(album.getTitle(), album));
        assertEquals("[Beach, Holidays, photos]", albums.keySet().toString());
        assertFalse(provider.loadAlbumPhotos(albums.get("photos"), null, true).iterator().hasNext());
    }

    @Test
    public void accountIdComesFromUserPasswordServerAndPath() {
        final String id = NetworkAccountData.create(new NetworkAccountData("u", "p", "s", "/a/", false)).getId();
        assertEquals(id, NetworkAccountData.create(new NetworkAccountData("u", "p", "s", "/a/", true)).getId());
        assertNotEquals(id, NetworkAccountData.create(new NetworkAccountData("v", "p", "s", "/a/", false)).getId());
        assertNotEquals(id, NetworkAccountData.create(new NetworkAccountData("u", "q", "s", "/a/", false)).getId());
        assertNotEquals(id, NetworkAccountData.create(new NetworkAccountData("u", "p", "t", "/a/", false)).getId());
        assertNotEquals(id, NetworkAccountData.create(new NetworkAccountData("u", "p", "s", "/b/", false)).getId());
    }

    @Test
    public void wrongPasswordIsReportedAsAnErrorAndMakesNoAlbums() throws Exception {
        final Account<NetworkAccountData> account = NetworkAccountData.create(data("wrong", "/photos/"));
        final Database db = sync(account);
        assertTrue(db.albums().getAlbums(new AlbumQueryParameters()).isEmpty());
        final Report report = db.reports().getLatestByAccount(account).get();
        assertEquals(Report.Status.ERROR, report.getStatus());
        assertTrue(report.getMessage(), report.getMessage().contains("Logon failure"));
    }
}
