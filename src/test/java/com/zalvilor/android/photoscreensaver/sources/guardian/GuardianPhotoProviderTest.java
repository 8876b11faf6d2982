package com.zalvilor.android.photoscreensaver.sources.guardian;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import com.zalvilor.android.photoscreensaver.PhotoScreensaverApplication;
import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.db.dao.album.Album;
import com.zalvilor.android.photoscreensaver.db.dao.album.AlbumQueryParameters;
import com.zalvilor.android.photoscreensaver.db.dao.photo.Photo;
import com.zalvilor.android.photoscreensaver.db.dao.photo.queries.PhotoQueryParameters;
import com.zalvilor.android.photoscreensaver.photos.downloader.PhotoDownloadService;
import com.zalvilor.android.photoscreensaver.sources.guardian.data.GuardianAccountData;
import com.zalvilor.android.photoscreensaver.start.TvHost;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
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

/** The Guardian's galleries synced from the stand-in: an album per gallery, dated from its URL, with captions and credits. */
@RunWith(RobolectricTestRunner.class)
public class GuardianPhotoProviderTest {
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void syncGivesAnAlbumPerGalleryWithItsCaptionsAndCredits() throws Exception {
        final File floods = gallery("world", "Floods in the north", "2024-01-05");
        Files.writeString(new File(floods, "b.jpg.txt").toPath(), "York, England\nWater rises in the city\nAnn Smith\n");
        final Map<String, Album> albums = sync();
        assertEquals("[Floods in the north]", albums.keySet().toString());
        final Map<String, Photo> photos = new TreeMap<>();
        for (final Photo photo : db().photos().getPhotos(new PhotoQueryParameters().withAlbum(albums.get("Floods in the north").getId()))) {
            photos.put(photo.getDescription(), photo);
        }
        assertEquals("[A, Water rises in the city]", photos.keySet().toString());
        final Photo credited = photos.get("Water rises in the city");
        assertEquals("York, England © Ann Smith 1200x800", credited.getLocation() + " " + credited.getPhotographer() + " " + credited.getSize());
        assertEquals("[1200x800, 1000x666, 500x333]", credited.getSources().stream().map(source -> source.getSize().toString()).toList().toString());
    }

    @Test
    public void galleriesAreDatedFromTheirUrlDailyOnesTitledByWeekdayAndFashionLeftOut() throws Exception {
        gallery("news", "Ten best of today", "2024-01-09");
        gallery("fashion", "Spring collections", "2024-01-08");
        gallery("world", "Harvest", "2024-02-29");
        final Map<String, Album> albums = sync();
        assertEquals("[Harvest, Photos of the day: Tuesday]", albums.keySet().toString());
        final SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        assertEquals("2024-02-29", day.format(albums.get("Harvest").getPublished()));
        assertEquals("2024-01-09", day.format(albums.get("Photos of the day: Tuesday").getPublished()));
    }

    /** A gallery of a section with two images, a.jpg and b.jpg, made at noon UTC of the day. */
    private File gallery(final String section, final String name, final String date) throws Exception {
        final File gallery = new File(folder.getRoot(), "guardian/" + section + "/" + name);
        gallery.mkdirs();
        ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "jpg", new File(gallery, "a.jpg"));
        ImageIO.write(new BufferedImage(1200, 800, BufferedImage.TYPE_INT_RGB), "jpg", new File(gallery, "b.jpg"));
        gallery.setLastModified(java.time.Instant.parse(date + "T12:00:00Z").toEpochMilli());
        return gallery;
    }

    private Map<String, Album> sync() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final Account<GuardianAccountData> account = GuardianAccountData.create(app, new GuardianAccountData());
        db().accounts().save(account);
        try (WebStandIns standIns = WebStandIns.start(folder.getRoot().getPath())) {
            PhotoDownloadService.start(app, false, Collections.singleton(account), true);
        TvHost.runJobs();
        }
        final Map<String, Album> albums = new TreeMap<>();
        for (final Album album : db().albums().getAlbums(new AlbumQueryParameters())) {
            albums.put(album.getTitle(), album);
        }
        return albums;
    }

    private static Database db() {
        return PhotoScreensaverApplication.getDatabase(Robolectric.buildActivity(Activity.class).get());
    }
}
