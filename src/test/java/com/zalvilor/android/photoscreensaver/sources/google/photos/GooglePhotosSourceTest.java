package com.zalvilor.android.photoscreensaver.sources.google.photos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.util.Size;
import android.widget.ImageView;
import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.VerticalGridView;
import com.zalvilor.android.photoscreensaver.PhotoScreensaverApplication;
import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.dao.Source;
import com.zalvilor.android.photoscreensaver.db.dao.report.Report;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.db.dao.album.Album;
import com.zalvilor.android.photoscreensaver.db.dao.album.AlbumQueryParameters;
import com.zalvilor.android.photoscreensaver.db.dao.photo.Photo;
import com.zalvilor.android.photoscreensaver.db.dao.photo.queries.PhotoQueryParameters;
import com.zalvilor.android.photoscreensaver.photos.PhotoHandler;
import com.zalvilor.android.photoscreensaver.photos.downloader.PhotoDownloadService;
import com.zalvilor.android.photoscreensaver.sources.SourceType;
import com.zalvilor.android.photoscreensaver.settings.steps.sources.ProviderSettingsActivity;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.google.photos.data.GooglePhotosAccountData;
import com.zalvilor.android.photoscreensaver.start.TvHost;
import com.zalvilor.android.photoscreensaver.util.auth.device.DeviceSignInClient;
import com.zalvilor.android.photoscreensaver.util.io.NetworkUtil;
import com.google.common.io.ByteSource;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import standin.GooglePhotosStandIn;
import standin.GoogleSignInStandIn;

/** Settings → Photo sources → Google Photos: sign in with a code, then the albums, shared albums and all photos sync. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class GooglePhotosSourceTest {

    /**
     * Gives each test a fresh folder for its changeable copy of the sample user.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /** Clicks the step's action of this title as the remote's center key does. */
    static void click(final FragmentActivity activity, final String title) {
        // Pending main-thread work runs first, so the current step and its actions are built
        // before they are searched.
        ShadowLooper.idleMainLooper();
        // Only the step on top is searched; an action on an earlier step is reported as missing.
        final GuidedStepSupportFragment step = GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(activity.getSupportFragmentManager());
        for (final GuidedAction action : step.getActions()) {
            // contentEquals compares the wanted String with the action's CharSequence title, which
            // need not itself be a String.
            if (title.contentEquals(action.getTitle())) {
                final VerticalGridView list = step.getGuidedActionsStylist().getActionsGridView();
                final int position = step.findActionPositionById(action.getId());
                // The row is selected and the looper idled before clicking, because a view holder
                // exists only for a position the grid has laid out; otherwise
                // findViewHolderForAdapterPosition can return null.
                list.setSelectedPosition(position);
                ShadowLooper.idleMainLooper();
                list.findViewHolderForAdapterPosition(position).itemView.performClick();
                // Idling after the click lets the action's handler and any step change run before
                // the caller looks again.
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // An unknown title fails the test and names the step that was searched.
        throw new AssertionError("No action " + title + " in " + step);
    }

    static Database db() {
        // The database is obtained through a plain activity that is built only for its context.
        return PhotoScreensaverApplication.getDatabase(Robolectric.buildActivity(Activity.class).get());
    }

    /** Waits up to ten seconds for the sign-in's background thread. */
    static void await(final java.util.function.BooleanSupplier done) throws Exception {
        // Up to 500 rounds each idle the main looper and sleep 20 ms. Idling each round lets
        // callbacks posted from the background run. If the condition never holds, the final
        // assertTrue fails the test.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void signInShowsTheCodeAndSavesTheAccount() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final Database db = db();
        final Intent open = new Intent(app, ProviderSettingsActivity.class).putExtra("provider", PhotoProviderType.GOOGLE_PHOTOS);
        try (ActivityController<ProviderSettingsActivity> settings = Robolectric.buildActivity(ProviderSettingsActivity.class, open).setup()) {
            // Google can't be reached: the step says why
            click(settings.get(), "Sign in to Google Photos");
            await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Sign-in failed: "));
            assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        }
        try (GoogleSignInStandIn signIn = new GoogleSignInStandIn("104729", "Ada Lovelace")) {
            try (ActivityController<ProviderSettingsActivity> settings = Robolectric.buildActivity(ProviderSettingsActivity.class, open).setup()) {
                click(settings.get(), "Sign in to Google Photos");
                await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
                final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                final String title = shadowOf(dialog).getTitle().toString();
                // The dialog title shows the user code as two groups of four capital letters, and
                // the message names the device page to visit.
                assertTrue(title, title.matches("Your code is [A-Z]{4}-[A-Z]{4}"));
                assertTrue(shadowOf(dialog).getMessage().toString().contains("www.google.com/device"));
                // The account is saved once the device flow completes. The test waits for it, then
                // settles the work that remains.
                await(() -> !db.accounts().get(PhotoProviderType.GOOGLE_PHOTOS).isEmpty());
                TvHost.settle();
                final Collection<Account<GooglePhotosAccountData>> accounts = db.accounts().get(PhotoProviderType.GOOGLE_PHOTOS);
                final Account<GooglePhotosAccountData> account = accounts.iterator().next();
                assertEquals("Ada Lovelace", account.getName());
                assertEquals("104729", account.getData().getUserId());
                assertTrue(signIn.isAccessToken(account.getData().toCredential(app).getAccessToken()));
                // By the time the account is saved, the code dialog is no longer showing.
                assertTrue(!dialog.isShowing());
            }
        }
    }

    static final File USER = new File("stubs/web/sample/google/104729 Ada Lovelace");

    /** An account signed in on the stand-in through the app's own device sign-in client. */
    static Account<GooglePhotosAccountData> account(final boolean sharedInGallery) throws Exception {
        final DeviceSignInClient client = new DeviceSignInClient(Uri.parse("https://accounts.google.com"),
                Uri.parse("https://accounts.google.com/o/oauth2/device/code"), Uri.parse("https://www.googleapis.com/oauth2/v4/token"),
                "client", "secret", List.of("openid"));
        final String refreshToken = client.getToken(client.getDeviceCode().getDeviceCode()).getRefreshToken();
        // sharedInGallery decides whether shared albums are synced for the gallery. Tests pass
        // true where Family is expected and false where it is absent.
        return GooglePhotosAccountData.create(new GooglePhotosAccountData("client", "secret", refreshToken, "104729",
                "Ada Lovelace", sharedInGallery, false));
    }

    static void sync(final Account<?> account, final boolean force) throws Exception {
        // Starts the download service for this one account, forced or not. Settling the host then
        // lets the sync finish before any assertion reads the database.
        PhotoDownloadService.start(RuntimeEnvironment.getApplication(), false, List.of(account), force);
        TvHost.settle();
    }

    /** Each album's title with its parent's and its photos' file names, as the gallery orders them. */
    static Map<String, String> albums(final Database db) {
        // Two passes over the albums are needed. The first maps each id to its title so the second
        // can name a parent by title, and an album with no parent shows "null". Each value is the
        // parent title followed by the sorted file names, for example "Shared Albums
        // [picnic.jpg]".
        final Map<String, String> titles = new java.util.HashMap<>();
        // The TreeMap keeps titles in order, and albums sharing a title keep only the last one
        // read.
        final Map<String, String> albums = new TreeMap<>();
        for (final Album album : db.albums().getAlbums(new AlbumQueryParameters())) {
            titles.put(album.getId(), album.getTitle());
        }
        for (final Album album : db.albums().getAlbums(new AlbumQueryParameters())) {
            albums.put(album.getTitle(), titles.get(album.getParentId()) + " " + photos(db, album).stream()
                    .map(Photo::getFilename).sorted().collect(Collectors.toList()));
        }
        return albums;
    }

    static List<Photo> photos(final Database db, final Album album) {
        // The photos are copied into a list so callers can use them after the query.
        return new ArrayList<>(db.photos().getPhotos(new PhotoQueryParameters().withAlbum(album.getId())));
    }

    static Photo photo(final Database db, final String filename) {
        // Searches every album's photos in query order and returns the first with this file name.
        // A photo in two albums, such as rose.jpg in Garden and All Photos, is returned from
        // whichever album comes first.
        for (final Album album : db.albums().getAlbums(new AlbumQueryParameters())) {
            for (final Photo photo : photos(db, album)) {
                if (photo.getFilename().equals(filename)) {
                    return photo;
                }
            }
        }
        // An unknown file name fails the test.
        throw new AssertionError("No photo " + filename);
    }

    @Test
    public void albumsSharedAlbumsAndAllPhotosSync() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final Database db = db();
        try (GooglePhotosStandIn photos = GooglePhotosStandIn.start(USER)) {
            // account(true) syncs shared albums for the gallery, and the forced sync fetches the
            // whole library.
            final Account<GooglePhotosAccountData> account = account(true);
            db.accounts().save(account);
            sync(account, true);
            // All Photos holds every library item, and Holidays and Garden are the user's albums.
            // The shared album Family sits under a Shared Albums parent that holds no photos of
            // its own, and picnic.jpg appears only in Family.
            assertEquals(Map.of(
                    "All Photos", "null [beach.jpg, fern.jpg, harbour.jpg, rose.jpg, sunset.jpg, waves.mp4]",
                    "Shared Albums", "null []",
                    "Garden", "null [fern.jpg, rose.jpg]",
                    "Holidays", "null [beach.jpg, harbour.jpg, waves.mp4]",
                    "Family", "Shared Albums [picnic.jpg]"), albums(db));
            // the facts of each photo: EXIF, contributor, video
            final Photo rose = photo(db, "rose.jpg");
            // EXIF values are looked up by numeric tag and stored as strings.
            assertEquals("Fujifilm", rose.getExif().get(271));
            assertEquals("5.6", rose.getExif().get(33437));
            assertEquals("0.004", rose.getExif().get(33434));
            assertEquals(new Size(320, 180), rose.getSize());
            // The photographer comes from the contributor of the shared item.
            assertEquals("Grace Hopper", photo(db, "picnic.jpg").getPhotographer());
            assertEquals("Low tide", photo(db, "beach.jpg").getDescription());
            final Photo waves = photo(db, "waves.mp4");
            assertEquals(Photo.Type.VIDEO, waves.getType());
            // the handler fetches each image at the size the screen asks, and plays the video from its base URL
            final PhotoHandler handler = SourceType.GOOGLE_PHOTOS.getItemHandler();
            // The image is fetched for a 160x90 center crop, and the decoded width shows that the
            // requested size reached the source.
            final byte[] image = handler.asImageByteSource(app, db, rose.getPhotoSource(new Size(160, 90), ImageView.ScaleType.CENTER_CROP,
                    false).get(), new Size(160, 90), ImageView.ScaleType.CENTER_CROP).read();
            assertEquals(160, BitmapFactory.decodeByteArray(image, 0, image.length).getWidth());
            // The video URI is opened directly and must stream exactly the bytes of the sample
            // file.
            final Uri video = handler.asVideoUri(app, db, waves.getVideoSource(new Size(960, 540), ImageView.ScaleType.CENTER_CROP,
                    false).get(), new Size(960, 540), ImageView.ScaleType.CENTER_CROP);
            try (InputStream in = new URL(video.toString()).openStream()) {
                assertArrayEquals(Files.readAllBytes(new File(USER, "Holidays/waves.mp4").toPath()), in.readAllBytes());
            }
        }
    }

    /** A copy of the sample user's folder that a test may change. */
    File user() throws Exception {
        // Files.walk visits the root first and each directory before its contents, so every folder
        // exists before the files inside it are copied.
        final File user = temp.newFolder("104729 Ada Lovelace");
        try (java.util.stream.Stream<java.nio.file.Path> files = Files.walk(USER.toPath())) {
            for (final java.nio.file.Path file : (Iterable<java.nio.file.Path>) files::iterator) {
                // Each entry's path relative to the sample folder is resolved against the copy.
                // The root maps to the copy's root, which already exists, and createDirectories
                // accepts that.
                final java.nio.file.Path copy = user.toPath().resolve(USER.toPath().relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(copy);
                } else {
                    Files.copy(file, copy);
                }
            }
        }
        return user;
    }

    /** A photo taken now, without EXIF, outside the albums. */
    static void newPhoto(final File user, final String name) throws Exception {
        // The image is a 64x48 cyan PNG written straight into the user's root, so it lands in no
        // album folder, only in All Photos.
        final Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.CYAN);
        try (OutputStream out = new FileOutputStream(new File(user, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void allPhotosReachBackAWeekBeforeTheLastSyncAndWholeOnRefresh() throws Exception {
        final Database db = db();
        final File user = user();
        try (GooglePhotosStandIn photos = GooglePhotosStandIn.start(user)) {
            final Account<GooglePhotosAccountData> account = account(false);
            db.accounts().save(account);
            // The first sync is not forced, yet the second one below still shows the old photos,
            // so a first sync fetches the whole library.
            sync(account, false);
            newPhoto(user, "today.png");
            newPhoto(user, "also today.png");
            // The second unforced sync picks up the two new photos, which lie within the window
            // before the last sync.
            sync(account, false);
            assertEquals("null [also today.png, beach.jpg, fern.jpg, harbour.jpg, rose.jpg, sunset.jpg, today.png, waves.mp4]",
                    albums(db).get("All Photos"));
            // an incremental sync judges removals only within its window: the old photos stay until a refresh
            assertTrue(new File(user, "sunset.jpg").delete());
            assertTrue(new File(user, "Garden/rose.jpg").delete());
            assertTrue(new File(user, "also today.png").delete());
            // sunset.jpg and rose.jpg stay in All Photos because they fall outside the window,
            // while "also today.png", inside it, is gone. Garden is listed in full, so rose.jpg
            // leaves it at once.
            sync(account, false);
            assertEquals("null [beach.jpg, fern.jpg, harbour.jpg, rose.jpg, sunset.jpg, today.png, waves.mp4]", albums(db).get("All Photos"));
            assertEquals("null [fern.jpg]", albums(db).get("Garden"));
            // A forced refresh scans the whole library and drops the older deletions too.
            sync(account, true);
            assertEquals("null [beach.jpg, fern.jpg, harbour.jpg, today.png, waves.mp4]", albums(db).get("All Photos"));
        }
    }

    @Test
    public void imagesComeAtTheSizeAskedAndExpiredBaseUrlsAreFetchedAgain() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final Database db = db();
        try (GoogleSignInStandIn signIn = new GoogleSignInStandIn("104729", "Ada Lovelace");
             GooglePhotosStandIn photos = new GooglePhotosStandIn(USER, signIn, 2000)) {
            final Account<GooglePhotosAccountData> account = account(false);
            db.accounts().save(account);
            sync(account, true);
            final PhotoHandler handler = SourceType.GOOGLE_PHOTOS.getItemHandler();
            final Photo rose = photo(db, "rose.jpg");
            // One source is taken from a 90x90 request and reused for every size below. The
            // handler picks the fetched size from the screen size and scale type.
            final Source source = rose.getPhotoSource(new Size(90, 90), ImageView.ScaleType.CENTER_CROP, false).get();
            // a crop fills the screen: the short side is asked at the screen's size; a fit fits the long side
            assertEquals(new Size(160, 90), size(handler.asImageByteSource(app, db, source, new Size(90, 90), ImageView.ScaleType.CENTER_CROP)));
            assertEquals(new Size(90, 51), size(handler.asImageByteSource(app, db, source, new Size(90, 90), ImageView.ScaleType.FIT_CENTER)));
            // At 1920x1080 a fit would enlarge the image, and it comes back at its own 320x180
            // instead.
            assertEquals(new Size(320, 180), size(handler.asImageByteSource(app, db, source, new Size(1920, 1080), ImageView.ScaleType.FIT_CENTER)));
            // Google's base URLs expire: the refused fetch drops the cached one, and the next asks for the item again
            Thread.sleep(2500);
            // The test waits long enough that the base URL cached at sync time is refused. The
            // same ByteSource is then read twice: the first read fails with 403 and the second
            // returns the image, so the two reads must stay in this order.
            final ByteSource expired = handler.asImageByteSource(app, db, source, new Size(90, 90), ImageView.ScaleType.FIT_CENTER);
            assertEquals(403, assertThrows(NetworkUtil.HttpException.class, expired::read).getCode());
            assertEquals(new Size(90, 51), size(expired));
        }
    }

    static Size size(final ByteSource image) throws Exception {
        // Decodes the fetched bytes only to measure them; a failed read propagates to the caller.
        final byte[] bytes = image.read();
        final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        return new Size(bitmap.getWidth(), bitmap.getHeight());
    }

    @Test
    public void aRefusedTokenAsksToSignInAgain() throws Exception {
        final Database db = db();
        try (GooglePhotosStandIn photos = GooglePhotosStandIn.start(USER)) {
            final Account<GooglePhotosAccountData> account = GooglePhotosAccountData.create(new GooglePhotosAccountData("client",
                    "secret", "1//revoked", "104729", "Ada Lovelace", false, false));
            db.accounts().save(account);
            sync(account, true);
            final Report report = db.reports().getLatestByAccount(account).get();
            assertEquals(Report.Status.ERROR, report.getStatus());
            // The report carries the invalid-account message with "Google" as its argument.
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.sync_reporter_invalid_account, "Google"), report.getMessage());
        }
    }

    @Test
    public void sharedAlbumsShowWhereChosenAndSignOutRemovesTheAccount() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final Database db = db();
        try (GooglePhotosStandIn photos = GooglePhotosStandIn.start(USER)) {
            final Account<GooglePhotosAccountData> account = account(false);
            db.accounts().save(account);
            sync(account, true);
            // With shared albums off for the gallery, Family isn't synced at all.
            assertEquals(null, albums(db).get("Family"));
            final Intent open = new Intent(app, ProviderSettingsActivity.class).putExtra("provider", PhotoProviderType.GOOGLE_PHOTOS);
            try (ActivityController<ProviderSettingsActivity> settings = Robolectric.buildActivity(ProviderSettingsActivity.class, open).setup()) {
                // The path goes through the account's entry, Albums and Shared albums, and
                // choosing Gallery turns shared albums on for the gallery only.
                click(settings.get(), "Ada Lovelace");
                click(settings.get(), "Albums");
                click(settings.get(), "Shared albums");
                click(settings.get(), "Gallery");
                // Backing out of two steps saves the choice and leads to a sync, and settling lets
                // that sync finish.
                settings.get().onBackPressed();
                settings.get().onBackPressed();
                TvHost.settle();
                assertEquals("Shared Albums [picnic.jpg]", albums(db).get("Family"));
                for (final Album album : db.albums().getAlbums(new AlbumQueryParameters())) {
                    if (album.getTitle().equals("Family")) {
                        // Family shows in the gallery but not in the screensaver, since only
                        // Gallery was chosen.
                        assertTrue(album.isVisibleInGallery() && !album.isVisibleInScreensaver());
                    }
                }
                // Signing out deletes the account and every album it synced, leaving the album map
                // empty.
                click(settings.get(), "Sign out of Google Photos");
                TvHost.settle();
                assertTrue(db.accounts().get(PhotoProviderType.GOOGLE_PHOTOS).isEmpty());
                assertEquals(Map.of(), albums(db));
            }
        }
    }
}
