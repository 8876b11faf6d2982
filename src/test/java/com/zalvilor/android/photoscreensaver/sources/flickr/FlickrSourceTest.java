package com.zalvilor.android.photoscreensaver.sources.flickr;

import static com.zalvilor.android.photoscreensaver.settings.SettingsSteps.click;
import static com.zalvilor.android.photoscreensaver.sources.file.LocalMedia.image;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.ExifInterface;
import android.net.Uri;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.googlecode.flickrjandroid.Flickr;
import com.googlecode.flickrjandroid.auth.Permission;
import com.googlecode.flickrjandroid.oauth.OAuth;
import com.googlecode.flickrjandroid.oauth.OAuthToken;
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
import com.zalvilor.android.photoscreensaver.settings.steps.sources.ProviderSettingsActivity;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.flickr.data.FlickrAccountData;
import com.zalvilor.android.photoscreensaver.start.Browser;
import com.zalvilor.android.photoscreensaver.start.TvHost;
import com.zalvilor.android.photoscreensaver.util.auth.oauth.AppAuth;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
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
import standin.WebStandIns;

/** Flickr against its stand-in: sign-in through the browser, the people chosen, the sync; then the paging and sizes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class FlickrSourceTest {
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    /**
     * Collects every album in the database by title, each with a copy of its photos. The TreeMap
     * keeps the keys in alphabetical order, so two albums with the same title would keep only the
     * later one.
     */
    private static Map<String, List<Photo>> albums(final Database db) {
        final Map<String, List<Photo>> albums = new TreeMap<>();
        for (final Album album : db.albums().getAlbums(new AlbumQueryParameters())) {
            albums.put(album.getTitle(), ImmutableList.copyOf(db.photos().getPhotos(new PhotoQueryParameters().withAlbum(album.getId()))));
        }
        return albums;
    }

    @Test
    public void signInThroughTheBrowserChoosePeopleAndSync() throws Exception {
        final File flickr = folder.newFolder("flickr");
        final File beach = image(new File(flickr, "Ann Lee/Holidays"), "beach.jpg", 60, 40);
        final ExifInterface exif = new ExifInterface(beach.getPath());
        // beach.jpg gets an original date and a GPS position written as degree, minute and second
        // rationals. 48°30'0" N is 48 + 30/60 = 48.5 and 2°15'0" E is 2 + 15/60 = 2.25, which are
        // the values asserted at the end.
        exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, "2019:05:04 10:11:12");
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, "48/1,30/1,0/1");
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, "2/1,15/1,0/1");
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
        exif.saveAttributes();
        image(new File(flickr, "Ann Lee/Holidays"), "dunes.jpg", 40, 60);
        image(new File(flickr, "Bob Stone/Hikes"), "peak.jpg", 40, 30);
        final Application app = RuntimeEnvironment.getApplication();
        TvHost.otherApps();
        // The database is obtained through a plain activity that is built only for its context.
        final Database db = PhotoScreensaverApplication.getDatabase(Robolectric.buildActivity(android.app.Activity.class).get());
        final Intent open = new Intent(app, ProviderSettingsActivity.class).putExtra("provider", PhotoProviderType.FLICKR);
        try (WebStandIns standIns = WebStandIns.start(folder.getRoot().getPath());
             ActivityController<ProviderSettingsActivity> settings = Robolectric.buildActivity(ProviderSettingsActivity.class, open).setup()) {
            click(settings.get(), app.getString(R.string.pref_account_name_sign_in_title));
            // The browser intent is started asynchronously, so the test polls for it up to 500
            // times with a 10 ms sleep, about five seconds.
            Intent browser = null;
            for (int i = 0; i < 500 && browser == null; i++) {
                Thread.sleep(10);
                browser = shadowOf(settings.get()).getNextStartedActivity();
            }
            // Browser.load follows the page the intent names and returns an intent for the app's
            // callback. AppAuth handles that intent to finish the token exchange.
            Robolectric.buildActivity(AppAuth.class, Browser.load(settings.get(), browser)).setup();
            // Pausing and resuming the settings activity brings it back to the front, as happens
            // when the browser closes.
            settings.pause().resume();
            // The account is saved asynchronously, so the loop waits up to about five seconds for
            // it before the host is settled and jobs run.
            for (int i = 0; i < 500 && db.accounts().get(PhotoProviderType.FLICKR).isEmpty(); i++) {
                Thread.sleep(10);
            }
            TvHost.settle();
            TvHost.runJobs();
            final Account<?> account = db.accounts().get(PhotoProviderType.FLICKR).iterator().next();
            // Only the signed-in user's own sets sync at first, so Holidays is the sole album
            // before another person is chosen.
            assertEquals("Ann Lee", account.getName());
            assertEquals("[Holidays]", albums(db).keySet().toString());

            // Bob Stone is picked in the people step and the step is left with back. The job run
            // then syncs his sets alongside Ann's.
            click(settings.get(), app.getString(R.string.pref_user_id_title));
            click(settings.get(), "Bob Stone");
            settings.get().onBackPressed();
            TvHost.runJobs();
        }
        final Map<String, List<Photo>> albums = albums(db);
        // The expected result is Hikes from Bob and Holidays from Ann, in TreeMap order, with one
        // and two photos.
        assertEquals("[Hikes, Holidays] 1 2", albums.keySet() + " " + albums.get("Hikes").size() + " " + albums.get("Holidays").size());
        // The photo may carry its name as either its file name or its title, so both are checked.
        final Photo photo = albums.get("Holidays").stream().filter(p -> "beach.jpg".equals(p.getFilename()) || "beach.jpg".equals(p.getTitle())).findFirst().get();
        // The timestamp is compared as an instant, so the EXIF time 10:11:12 appears with a Z
        // suffix.
        assertEquals("2019-05-04T10:11:12Z 48.5 2.25", photo.getTimestamp().toInstant() + " " + photo.getLatitude() + " " + photo.getLongitude());
    }

    /** A client of the user that the stand-in signs in, as the helper gets it. */
    private static FlickrAccountData signIn(final Application app) throws Exception {
        final Flickr flickr = new Flickr(app.getString(R.string.keys_flickr_key), app.getString(R.string.keys_flickr_secret));
        final OAuthToken request = flickr.getOAuthInterface().getRequestToken(AppAuth.APP_AUTH_SCHEME + ":" + AppAuth.APP_AUTH_PATH);
        final String page = flickr.getOAuthInterface().buildAuthenticationUrl(Permission.READ, request).toString();
        final Uri back = Browser.load(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_VIEW, Uri.parse(page))).getData();
        final OAuth oauth = flickr.getOAuthInterface().getAccessToken(request.getOauthToken(), request.getOauthTokenSecret(),
                back.getQueryParameter("oauth_verifier"));
        // The user's own id is both the account's user id and the single person followed.
        return new FlickrAccountData(oauth.getToken().getOauthToken(), oauth.getToken().getOauthTokenSecret(),
                oauth.getUser().getId(), oauth.getUser().getRealName(), ImmutableSet.of(oauth.getUser().getId()));
    }

    @Test
    public void photosArePagedEverySizeUpToTheOriginalAndARemovedSetGivesNone() throws Exception {
        // One real 600x400 JPEG is written, and its bytes are copied to 001 through 500. That
        // gives 501 photos in one set, so the listing has to span pages.
        final File set = new File(folder.newFolder("flickr"), "Ann/Many");
        final byte[] small = Files.readAllBytes(image(set, "000.jpg", 600, 400).toPath());
        for (int i = 1; i <= 500; i++) {
            Files.write(new File(set, String.format("%03d.jpg", i)).toPath(), small);
        }
        final Application app = RuntimeEnvironment.getApplication();
        final Database db = PhotoScreensaverApplication.getDatabase(Robolectric.buildActivity(android.app.Activity.class).get());
        try (WebStandIns standIns = WebStandIns.start(folder.getRoot().getPath())) {
            final FlickrAccountData data = signIn(app);
            final Account<FlickrAccountData> account = db.accounts().save(FlickrAccountData.create(data));
            // The provider is built directly, without a sync job, for the saved account and the
            // signed-in user's client.
            final FlickrPhotoProvider provider = new FlickrPhotoProvider(data.getUserId(), "Ann", data.toClient(app), db, account);
            final Album album = provider.loadAlbums().iterator().next();
            // The thumbnail is the 600x400 original scaled to width 500. 400 × 500/600 = 333.3,
            // which gives 333.
            assertEquals("Many 501 500x333", album.getTitle() + " " + album.getNumPhotos() + " " + album.getThumbnail().getSize());
            final List<Photo> photos = ImmutableList.copyOf(provider.loadAlbumPhotos(album, null, false));
            assertEquals(501, photos.size());
            // Photo 500 is the last one and offers every size up to its original. 75x75 is square,
            // and the rest keep the 3:2 ratio: width 100 gives 66 and width 240 gives 160. The
            // sizes are sorted by width so the comparison doesn't depend on the order the provider
            // returns them in.
            assertEquals("[75x75, 100x66, 240x160, 500x333, 600x400]", photos.get(500).getSources().stream()
                    .map(Source::getSize).sorted(Comparator.comparing(android.util.Size::getWidth)).map(String::valueOf)
                    .collect(Collectors.toList()).toString());
            // Once the set's files and folder are deleted, the same album lists no photos, and the
            // call returns an empty result without throwing.
            for (final File file : set.listFiles()) {
                file.delete();
            }
            set.delete();
            assertFalse(provider.loadAlbumPhotos(album, null, false).iterator().hasNext());
        }
    }

    @Test
    public void aTokenFlickrNoLongerKnowsIsReportedAsAnInvalidAccount() throws Exception {
        image(new File(folder.newFolder("flickr"), "Ann/Set"), "a.jpg", 40, 30);
        final Application app = RuntimeEnvironment.getApplication();
        final Database db = PhotoScreensaverApplication.getDatabase(Robolectric.buildActivity(android.app.Activity.class).get());
        final Account<FlickrAccountData> account = db.accounts().save(FlickrAccountData.create(
                new FlickrAccountData("expired", "secret", "1@N00", "Ann", ImmutableSet.of("1@N00"))));
        try (WebStandIns standIns = WebStandIns.start(folder.getRoot().getPath())) {
            PhotoDownloadService.start(app, false, Collections.singleton(account), true);
            TvHost.runJobs();
        }
        // The account's latest report must have an error status and the invalid-account message
        // with "Flickr" as its argument.
        final Report report = db.reports().getLatestByAccount(account).get();
        assertEquals(Report.Status.ERROR + " " + app.getString(R.string.sync_reporter_invalid_account, "Flickr"),
                report.getStatus() + " " + report.getMessage());
    }
}
