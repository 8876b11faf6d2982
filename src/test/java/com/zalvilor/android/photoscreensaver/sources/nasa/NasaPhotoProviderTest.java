package com.zalvilor.android.photoscreensaver.sources.nasa;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import com.zalvilor.android.photoscreensaver.PhotoScreensaverApplication;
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
import com.zalvilor.android.photoscreensaver.sources.nasa.data.NasaAccountData;
import com.zalvilor.android.photoscreensaver.start.TvHost;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import javax.imageio.ImageIO;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.WebStandIns;

/** NASA's photo a day synced from its stand-in: one album, a photo per feed item; an image too large falls back; with the stand-in stopped, the sync reports it. */
@RunWith(RobolectricTestRunner.class)
public class NasaPhotoProviderTest {
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void syncGivesOneAlbumWithAPhotoPerImageAndFallsBackWhenTooLarge() throws Exception {
        final File nasa = folder.newFolder("nasa");
        ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "jpg", new File(nasa, "blue_marble.jpg"));
        ImageIO.write(new BufferedImage(5000, 2500, BufferedImage.TYPE_INT_RGB), "jpg", new File(nasa, "saturn-rings.jpg"));
        final Application app = RuntimeEnvironment.getApplication();
        final Database db = PhotoScreensaverApplication.getDatabase(Robolectric.buildActivity(Activity.class).get());
        final Account<NasaAccountData> account = NasaAccountData.create(app, new NasaAccountData());
        db.accounts().save(account);
        try (WebStandIns standIns = WebStandIns.start(folder.getRoot().getPath())) {
            PhotoDownloadService.start(app, false, Collections.singleton(account), true);
        TvHost.runJobs();
        }

        final List<Album> albums = db.albums().getAlbums(new AlbumQueryParameters());
        assertEquals(1, albums.size());
        assertEquals("NASA Image of the Day", albums.get(0).getTitle());
        final Map<String, Photo> photos = new TreeMap<>();
        for (final Photo photo : db.photos().getPhotos(new PhotoQueryParameters().withAlbum(albums.get(0).getId()))) {
            photos.put(photo.getDescription(), photo);
        }
        assertEquals("[Blue marble, Saturn rings]", photos.keySet().toString());
        final Source large = photos.get("Blue marble").getSources().iterator().next();
        assertEquals("https://www.nasa.gov/sites/default/files/thumbnails/image/blue_marble.jpg " + "800x600",
                large.getUri() + " " + large.getSize());
        final Source fallback = photos.get("Saturn rings").getSources().iterator().next();
        assertEquals("https://www.nasa.gov/sites/default/files/styles/full_width_feature/public/thumbnails/image/saturn-rings.jpg"
                + " 1600x800", fallback.getUri() + " " + fallback.getSize());
    }

    @Test
    public void syncWithTheStandInStoppedIsReportedForTheSource() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final Database db = PhotoScreensaverApplication.getDatabase(Robolectric.buildActivity(Activity.class).get());
        final Account<NasaAccountData> account = NasaAccountData.create(app, new NasaAccountData());
        db.accounts().save(account);
        PhotoDownloadService.start(app, false, Collections.singleton(account), true);
        TvHost.runJobs();

        final Report report = db.reports().getLatestByAccount(account).get();
        assertEquals(Report.Status.WARNING + " " + app.getString(R.string.sync_reporter_network_error),
                report.getStatus() + " " + report.getMessage());
        assertEquals(0, db.albums().count(new AlbumQueryParameters()));
    }
}
