/*
 * Tests the Facebook source against WebStandIns, which serves a folder tree laid out as
 * facebook/<user>/<album>/<photo>. One test drives the provider settings screen through the SDK's
 * device login, handing the result between activities itself, until a Facebook account is saved.
 * Another gets a token straight from the device endpoints, saves the account and syncs it. It then
 * checks the album count, a 30-photo album, and one photo's EXIF date and GPS position. The last
 * test syncs with a rejected token and expects an invalid-account report. The tests run under
 * native graphics with TV qualifiers, so the settings screens lay out as they do on a television.
 */
package com.zalvilor.android.photoscreensaver.sources.facebook;

import static com.zalvilor.android.photoscreensaver.settings.SettingsSteps.click;
import static com.zalvilor.android.photoscreensaver.sources.file.LocalMedia.image;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.ExifInterface;
import android.os.Looper;
import com.facebook.FacebookActivity;
import com.google.common.collect.ImmutableList;
import facebook4j.User;
import com.zalvilor.android.photoscreensaver.PhotoScreensaverApplication;
import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.db.dao.album.Album;
import com.zalvilor.android.photoscreensaver.db.dao.album.AlbumQueryParameters;
import com.zalvilor.android.photoscreensaver.db.dao.photo.Photo;
import com.zalvilor.android.photoscreensaver.db.dao.photo.queries.PhotoQueryParameters;
import com.zalvilor.android.photoscreensaver.db.dao.report.Report;
import com.zalvilor.android.photoscreensaver.photos.downloader.PhotoDownloadService;
import com.zalvilor.android.photoscreensaver.settings.steps.sources.ProviderSettingsActivity;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.facebook.data.FacebookAccountData;
import com.zalvilor.android.photoscreensaver.start.TvActivity;
import com.zalvilor.android.photoscreensaver.start.TvHost;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import org.json.JSONObject;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import standin.WebStandIns;

/** Facebook against its stand-in: the user of the device login, the user's albums and their photos, paged through paging.next. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi", shadows = TvActivity.class)
public class FacebookSourceTest {
    /**
     * This folder is the root WebStandIns serves, and each test writes its Facebook tree under it.
     */
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    /** The device login, as the SDK's dialog makes it: a code, then its status, approved at once. */
    private static String post(final String call, final String form) throws Exception {
        // The path is appended to the device endpoint, so call is "login" or "login_status".
        final HttpURLConnection connection = (HttpURLConnection) new URL("https://graph.facebook.com/v8.0/device/" + call).openConnection();
        connection.setDoOutput(true);
        // An app access token is added to the form of every device call.
        connection.getOutputStream().write((form + "&access_token=app%7Cclient").getBytes(StandardCharsets.UTF_8));
        // The whole reply body is returned as text, and the callers parse it as JSON.
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void deviceLoginApprovedAtOnceGivesTheAccountOfMe() throws Exception {
        // Only the folder matters here: the user folder's name is what the account name is checked
        // against at the end.
        image(new File(folder.newFolder("facebook"), "Cara Diaz/Paris"), "tower.jpg", 60, 40);
        final Application app = RuntimeEnvironment.getApplication();
        TvHost.providers();
        final Database db = PhotoScreensaverApplication.getDatabase(Robolectric.buildActivity(Activity.class).get());
        final Intent open = new Intent(app, ProviderSettingsActivity.class).putExtra("provider", PhotoProviderType.FACEBOOK);
        try (WebStandIns standIns = WebStandIns.start(folder.getRoot().getPath());
             ActivityController<ProviderSettingsActivity> settings = Robolectric.buildActivity(ProviderSettingsActivity.class, open).setup()) {
            click(settings.get(), app.getString(R.string.pref_account_name_sign_in_title));
            ShadowActivity.IntentForResult login = null;
            // Waits up to 500 rounds of 10 ms for the sign-in click to start an activity for a
            // result. Each round idles the main looper so that tasks posted from other threads can
            // run.
            for (int i = 0; i < 500 && login == null; i++) {
                Thread.sleep(10);
                ShadowLooper.idleMainLooper();
                login = shadowOf(settings.get()).getNextStartedActivityForResult();
            }
            // the SDK's device login, started for a result: it shows the code, which the stand-in approves at once
            final ActivityController<FacebookActivity> device = Robolectric.buildActivity(FacebookActivity.class, login.intent);
            // Giving the device activity a calling activity lets its result be read back from the
            // shadow afterwards.
            shadowOf(device.get()).setCallingActivity(settings.get().getComponentName());
            device.setup();
            // Runs one main-looper task at a time while any are queued. When the looper is idle it
            // sleeps 10 ms, which leaves time for network replies to post back. The loop stops
            // once the activity finishes or after 3000 rounds.
            for (int i = 0; i < 3000 && !device.get().isFinishing(); i++) {
                // the result that the activity holds as it finishes goes back
                if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                    shadowOf(Looper.getMainLooper()).runOneTask();
                } else {
                    Thread.sleep(10);
                }
            }
            // The finished activity's result code and data are delivered to the settings activity
            // by hand, matched by the intent the login was started with.
            shadowOf(settings.get()).receiveResult(login.intent, shadowOf(device.get()).getResultCode(), shadowOf(device.get()).getResultIntent());
            // The account is saved after the result arrives, so this polls the database for up to
            // 500 rounds of 10 ms.
            for (int i = 0; i < 500 && db.accounts().get(PhotoProviderType.FACEBOOK).isEmpty(); i++) {
                Thread.sleep(10);
            }
            TvHost.settle();
        }
        final Account<?> account = db.accounts().get(PhotoProviderType.FACEBOOK).iterator().next();
        // The user ids in the account data must hold exactly the signed-in user's id and nothing
        // else.
        assertEquals("Cara Diaz " + ((FacebookAccountData) account.getData()).getUserIds(), account.getName() + " "
                + Collections.singleton(((FacebookAccountData) account.getData()).getUserId()));
    }

    @Test
    public void albumsAndPhotosPagedThroughNextWithDatesAndPlaces() throws Exception {
        final File user = new File(folder.newFolder("facebook"), "Cara Diaz");
        final File tower = image(new File(user, "Paris"), "Paris_tower.jpg", 600, 400);
        final ExifInterface exif = new ExifInterface(tower.getPath());
        exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, "2019:05:04 10:11:12");
        // GPS values are degree, minute and second rationals. For example, 48°51'0" is 48 + 51/60
        // = 48.85 and 2°15'0" is 2 + 15/60 = 2.25, the values asserted at the end.
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, "48/1,51/1,0/1");
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, "2/1,15/1,0/1");
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
        exif.saveAttributes();
        // One 40x30 JPEG is made and its bytes are copied to 01.jpg through 29.jpg, which gives
        // the "Many" album 30 photos. Every page of photos must be followed to reach them all.
        final byte[] small = Files.readAllBytes(image(new File(user, "Many"), "00.jpg", 40, 30).toPath());
        for (int i = 1; i < 30; i++) {
            Files.write(new File(user, "Many/" + String.format("%02d.jpg", i)).toPath(), small);
        }
        // There are 26 empty folders, Empty 00 to Empty 25. Together with Paris and Many they make
        // the 28 albums expected below, so empty albums still count as albums.
        for (int i = 0; i < 26; i++) {
            new File(user, String.format("Empty %02d", i)).mkdirs();
        }
        final Application app = RuntimeEnvironment.getApplication();
        final Database db = PhotoScreensaverApplication.getDatabase(Robolectric.buildActivity(Activity.class).get());
        try (WebStandIns standIns = WebStandIns.start(folder.getRoot().getPath())) {
            // The device login is done in two posts. "login" with the photo scope returns a code,
            // and "login_status" with that code returns the access token.
            final String token = new JSONObject(post("login_status", "code=" + new JSONObject(post("login", "scope=user_photos"))
                    .getString("code"))).getString("access_token");
            // Data holding only the token is enough to build a client. That client's getMe call
            // supplies the id and name stored in the saved account.
            final User me = new FacebookAccountData(token, null, null, null).toClient(app).getMe();
            final Account<FacebookAccountData> account = db.accounts().save(FacebookAccountData.create(
                    new FacebookAccountData(token, me.getId(), me.getName(), Collections.singleton(me.getId()))));
            PhotoDownloadService.start(app, false, Collections.singleton(account), true);
            TvHost.runJobs();
        }
        final Map<String, List<Photo>> albums = new TreeMap<>();
        for (final Album album : db.albums().getAlbums(new AlbumQueryParameters())) {
            // Albums are keyed by title in a TreeMap, so two albums with the same title would keep
            // only the last one read.
            albums.put(album.getTitle(), ImmutableList.copyOf(db.photos().getPhotos(new PhotoQueryParameters().withAlbum(album.getId()))));
        }
        assertEquals(28, albums.size());
        assertEquals(30, albums.get("Many").size());
        final Photo photo = albums.get("Paris").get(0);
        // The instant prints in UTC, so the EXIF time written without a zone is expected back as
        // 10:11:12Z. The photo is expected to have 4 sources.
        assertEquals("2019-05-04T10:11:12Z 48.85 2.25 Paris 4", photo.getTimestamp().toInstant() + " " + photo.getLatitude() + " "
                + photo.getLongitude() + " " + photo.getLocation() + " " + photo.getSources().size());
    }

    @Test
    public void aTokenFacebookNoLongerKnowsIsReportedAsAnInvalidAccount() throws Exception {
        // The account's user folder exists with one empty album, so the only thing that can make
        // the sync fail is the token.
        new File(folder.newFolder("facebook"), "Cara Diaz/Paris").mkdirs();
        final Application app = RuntimeEnvironment.getApplication();
        final Database db = PhotoScreensaverApplication.getDatabase(Robolectric.buildActivity(Activity.class).get());
        final Account<FacebookAccountData> account = db.accounts().save(FacebookAccountData.create(
                new FacebookAccountData("expired", "1", "Cara Diaz", Collections.singleton("1"))));
        try (WebStandIns standIns = WebStandIns.start(folder.getRoot().getPath())) {
            PhotoDownloadService.start(app, false, Collections.singleton(account), true);
            TvHost.runJobs();
        }
        // The report is read after the try block has closed WebStandIns, so it must already have
        // been saved by the time runJobs returned.
        final Report report = db.reports().getLatestByAccount(account).get();
        assertEquals(Report.Status.ERROR + " " + app.getString(R.string.sync_reporter_invalid_account, "Facebook"),
                report.getStatus() + " " + report.getMessage());
    }
}
