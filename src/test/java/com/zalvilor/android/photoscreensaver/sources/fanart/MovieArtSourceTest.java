/*
 * Covers the Movie art source, which turns a Kodi library into albums of TMDb backdrops. library()
 * writes a TMDb folder tree of JPEG backdrops, with each vote at the start of the file name, plus
 * a text file listing Kodi's titles. KodiStandIn and TmdbStandIn serve those two. The tests turn
 * the source on from the settings screen, change how many backdrops are kept, turn it off, sync
 * while Kodi is stopped, and look ids up with TheMovieDbClient. The albums and photos helpers turn
 * the database into sorted strings and lists, which lets each check be a single equality.
 */
package com.zalvilor.android.photoscreensaver.sources.fanart;

import static com.zalvilor.android.photoscreensaver.settings.SettingsSteps.click;
import static com.zalvilor.android.photoscreensaver.settings.SettingsSteps.step;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Size;
import android.widget.ImageView;
import com.zalvilor.android.photoscreensaver.PhotoScreensaverApplication;
import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.dao.Source;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.db.dao.album.Album;
import com.zalvilor.android.photoscreensaver.db.dao.album.AlbumQueryParameters;
import com.zalvilor.android.photoscreensaver.db.dao.mediaidmapping.MediaSource;
import com.zalvilor.android.photoscreensaver.db.dao.photo.Photo;
import com.zalvilor.android.photoscreensaver.db.dao.photo.queries.PhotoQueryParameters;
import com.zalvilor.android.photoscreensaver.db.dao.report.Report;
import com.zalvilor.android.photoscreensaver.photos.HttpPhotoHandler;
import com.zalvilor.android.photoscreensaver.photos.downloader.PhotoDownloadService;
import com.zalvilor.android.photoscreensaver.settings.steps.sources.ProviderSettingsActivity;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.fanart.client.themoviedb.TheMovieDbClient;
import com.zalvilor.android.photoscreensaver.sources.fanart.data.KodiFanartAccountData;
import com.zalvilor.android.photoscreensaver.start.TvHost;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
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
import standin.KodiStandIn;
import standin.TmdbStandIn;

/** Settings → Photo sources → Movie art: Kodi's films and shows sync as albums of their TMDb backdrops. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class MovieArtSourceTest {

    /**
     * Each test gets a fresh folder, which holds both the tmdb tree and kodi.txt.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /** A backdrop of the TMDb stand-in's folder, its vote in its name. */
    static void backdrop(final File dir, final String name, final int width, final int height) throws Exception {
        // mkdirs lets several backdrops share one title folder, since it does nothing when the
        // folder already exists.
        dir.mkdirs();
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // floorMod keeps the hue between 0 and 359 even when hashCode is negative, and files with
        // different names usually get different colours.
        bitmap.eraseColor(Color.HSVToColor(new float[]{Math.floorMod(name.hashCode(), 360), 0.6f, 0.8f}));
        try (OutputStream out = new FileOutputStream(new File(dir, name))) {
            // The backdrop is written as a JPEG at quality 80, and its pixel size is what the
            // width check reads back.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
    }

    /** Two films and a show on TMDb; Kodi's library has both films, the show and a film that TMDb lacks. */
    File library() throws Exception {
        final File tmdb = temp.newFolder("tmdb");
        // The folder name carries the type directory, the id, the title and a date in brackets.
        // The TV show folder at the end carries two dates.
        final File harbour = new File(tmdb, "movie/tt0000101 The Long Harbour (1998-05-14)");
        backdrop(harbour, "7.9 dawn.jpg", 64, 36);
        backdrop(harbour, "6.2 quay.jpg", 64, 36);
        // This is the best-voted backdrop, and it is the only one made 48 pixels wide. That lets
        // the later width check tell which file was fetched.
        backdrop(harbour, "8.4 storm.jpg", 48, 27);
        backdrop(harbour, "5.1 nets.jpg", 64, 36);
        backdrop(new File(tmdb, "movie/tt0000102 Night Train North (2004-10-01)"), "6.8 platform.jpg", 64, 36);
        backdrop(new File(tmdb, "tv/70001 Lighthouse Keepers (2015-03-02 2016-03-07)"), "5.5 cliff.jpg", 64, 36);
        final File library = temp.newFile("kodi.txt");
        // Each line holds a type, an id and a title. tt0000199 has no folder in the tmdb tree, so
        // that film must not become an album.
        Files.write(library.toPath(), List.of("movie tt0000101 The Long Harbour", "movie tt0000102 Night Train North",
                "movie tt0000199 A Film Nobody Catalogued", "tvshow 70001 Lighthouse Keepers"));
        return library;
    }

    static Database db() {
        return PhotoScreensaverApplication.getDatabase(Robolectric.buildActivity(Activity.class).get());
    }

    @Test
    public void kodiLibrarySyncsAsAlbumsOfTopBackdrops() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final File library = library();
        final Database db = db();
        try (KodiStandIn kodi = new KodiStandIn(library.toPath()); TmdbStandIn tmdb = new TmdbStandIn(new File(temp.getRoot(), "tmdb"))) {
            final Intent open = new Intent(app, ProviderSettingsActivity.class).putExtra("provider", PhotoProviderType.FANART);
            try (ActivityController<ProviderSettingsActivity> settings = Robolectric.buildActivity(ProviderSettingsActivity.class, open).setup()) {
                // "Kodi" and then "This device" turn the source on, and settle lets the sync it
                // starts finish before the checks.
                click(settings.get(), "Kodi");
                click(settings.get(), "This device");
                TvHost.settle();
                // one album per title TMDb knows, its backdrops best vote first, up to 10
                assertEquals(Map.of("Lighthouse Keepers", "TV Shows [5.5]", "Night Train North", "Movies [6.8]",
                        "The Long Harbour", "Movies [8.4, 7.9, 6.2, 5.1]"), albums(db));
                // each backdrop is fetched at its sizes from the configured base URL
                final Photo best = photos(db, "The Long Harbour").get(0);
                assertEquals(4, best.getSources().size());
                // A 4000x4000 target is larger than any listed size, so the largest source is
                // chosen.
                final Source original = best.getPhotoSource(new Size(4000, 4000), ImageView.ScaleType.CENTER_CROP, false).get();
                final byte[] image = new HttpPhotoHandler().asImageByteSource(app, db, original, new Size(960, 540), ImageView.ScaleType.CENTER_CROP).read();
                // The decoded width is 48, the file's own width as written. So the fetched bytes
                // are the original file and have not been scaled to 960x540.
                assertEquals(48, BitmapFactory.decodeByteArray(image, 0, image.length).getWidth());

                click(settings.get(), "Albums");
                click(settings.get(), "Backdrops per title");
                click(settings.get(), "3 backdrops");
                // Going back from the albums screen saves the new limit, and the settle that
                // follows lets the resync finish.
                settings.get().onBackPressed();
                TvHost.settle();
                // With the limit at 3, the lowest vote, 5.1, drops out and the other three keep
                // their order.
                assertEquals("Movies [8.4, 7.9, 6.2]", albums(db).get("The Long Harbour"));

                click(settings.get(), "Kodi");
                // Turning Kodi off must remove both the account and all of its albums.
                click(settings.get(), "Off");
                TvHost.settle();
                assertTrue(db.accounts().get(PhotoProviderType.FANART).isEmpty());
                assertEquals(Map.of(), albums(db));
            }
        }
    }

    @Test
    public void kodiStoppedIsReportedAndTheAlbumsStay() throws Exception {
        final Database db = db();
        final Account<KodiFanartAccountData> account = KodiFanartAccountData.create(RuntimeEnvironment.getApplication(),
                new KodiFanartAccountData("localhost", 2));
        db.accounts().save(account);
        try (TmdbStandIn tmdb = new TmdbStandIn(new File(temp.getRoot(), "tmdb"))) {
            // Kodi is up only for the first sync. After this block it is closed while TMDb stays
            // up.
            try (KodiStandIn kodi = new KodiStandIn(library().toPath())) {
                sync(account);
            }
            // The first sync keeps two backdrops for this title.
            assertEquals("Movies [8.4, 7.9]", albums(db).get("The Long Harbour"));
            // This second sync runs with Kodi stopped.
            sync(account);
        }
        final Report report = db.reports().getLatestByAccount(account).get();
        assertEquals(Report.Status.WARNING, report.getStatus());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.source_fanart_reporter_kodi_error), report.getMessage());
        // The failed sync leaves all three albums from the first sync in place.
        assertEquals(3, albums(db).size());
    }

    @Test
    public void idsAreLookedUpOnTmdbOnceAndKept() throws Exception {
        // library() is called only to write the tmdb tree, and the kodi.txt file it returns is not
        // used.
        library();
        final Database db = db();
        try (TmdbStandIn tmdb = new TmdbStandIn(new File(temp.getRoot(), "tmdb"))) {
            // The client is given the database, which is where it keeps the id mappings it learns.
            final TheMovieDbClient client = new TheMovieDbClient("key", db);
            assertEquals("The Long Harbour", client.findMovie("tt0000101", MediaSource.IMDB).get().getTitle());
            // After the lookup, the IMDb id maps to a TMDb id in the database.
            assertEquals(Optional.of("101"), db.mediaIdMapping().lookup("tt0000101", MediaSource.IMDB, MediaSource.MOVIEDB));
            // A show is found by its TVDB id, and its original name is compared.
            assertEquals("Lighthouse Keepers", client.findTvShow("70001", MediaSource.TVDB).get().getOriginalName());
            // a film TMDb doesn't know, by its IMDb id or by TMDb's own id
            assertFalse(client.findMovie("tt0000199", MediaSource.IMDB).isPresent());
            assertFalse(client.findMovie("199", MediaSource.MOVIEDB).isPresent());
            // a kept mapping is not looked up again
            db.mediaIdMapping().save("tt0000777", MediaSource.IMDB, "102", MediaSource.MOVIEDB);
            // tt0000777 has no folder in the tmdb tree, so the title can only come from the saved
            // mapping to 102.
            assertEquals("Night Train North", client.findMovie("tt0000777", MediaSource.IMDB).get().getTitle());
        }
    }

    static void sync(final Account<?> account) throws Exception {
        // Syncs only the given account, and settle lets the sync finish before the callers check
        // the database.
        PhotoDownloadService.start(RuntimeEnvironment.getApplication(), false, List.of(account), true);
        TvHost.settle();
    }

    static List<Photo> photos(final Database db, final String album) {
        // Returns the photos of the first album whose title matches, with the highest sort value
        // first.
        for (final Album each : db.albums().getAlbums(new AlbumQueryParameters())) {
            if (each.getTitle().equals(album)) {
                return db.photos().getPhotos(new PhotoQueryParameters().withAlbum(each.getId())).stream()
                        .sorted(Comparator.comparing(Photo::getSortValue).reversed()).collect(Collectors.toList());
            }
        }
        // An unknown title fails the test here with the title named, rather than later on a null.
        throw new AssertionError("No album " + album);
    }

    /** Each album's title with its context and its backdrops' votes, best first. */
    static Map<String, String> albums(final Database db) {
        // A TreeMap gives a stable order. The maps are compared with equals, so they still match
        // the unordered Map.of values in the tests.
        final Map<String, String> albums = new TreeMap<>();
        for (final Album album : db.albums().getAlbums(new AlbumQueryParameters())) {
            // The value is the album's context followed by its backdrops' sort values, highest
            // first, for example "Movies [8.4, 7.9]".
            albums.put(album.getTitle(), album.getContext() + " " + photos(db, album.getTitle()).stream()
                    .map(Photo::getSortValue).collect(Collectors.toList()));
        }
        return albums;
    }
}
