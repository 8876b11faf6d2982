/*
 * Test helpers for gallery tests. album writes a folder of generated files with controlled
 * modification times; sync grants storage permission, prepares TvHost, saves one local account per
 * folder, starts a download for each and waits with TvHost.settle; cards and texts then read what
 * the screen shows. Folders must be made with album before sync is called, since the sync reads
 * them from disk.
 */
package com.zalvilor.android.photoscreensaver.gallery;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import androidx.leanback.widget.ImageCardView;
import com.zalvilor.android.photoscreensaver.PhotoScreensaverApplication;
import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.photos.downloader.PhotoDownloadService;
import com.zalvilor.android.photoscreensaver.sources.file.local.data.LocalAccountData;
import com.zalvilor.android.photoscreensaver.start.TvHost;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The tests' albums: a folder each on the TV's storage, dated by the day given, with small photos
 * and (by an .mp4 name) a video; added as the local folder step adds them and synced.
 */
public final class GalleryAlbums {

    /** A one-frame 32x32 H.264 video in an MP4 file, made with ffmpeg. */
    private static final String CLIP = ""
            + "AAAAIGZ0eXBpc29tAAACAGlzb21pc28yYXZjMW1wNDEAAAAIZnJlZQAAACVtZGF0AAAAGWWIhAAr//7Y5/Msp/Tau/CsxJmKpZqx"
            + "C/EAAALwbW9vdgAAAGxtdmhkAAAAAAAAAAAAAAAAAAAD6AAAACgAAQAAAQAAAAAAAAAAAAAAAAEAAAAAAAAAAAAAAAAAAAABAAAA"
            + "AAAAAAAAAAAAAABAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAgAAAj90cmFrAAAAXHRraGQAAAADAAAAAAAAAAAAAAAB"
            + "AAAAAAAAACgAAAAAAAAAAAAAAAAAAAAAAAEAAAAAAAAAAAAAAAAAAAABAAAAAAAAAAAAAAAAAABAAAAAACAAAAAgAAAAAAAkZWR0"
            + "cwAAABxlbHN0AAAAAAAAAAEAAAAoAAAAAAABAAAAAAG3bWRpYQAAACBtZGhkAAAAAAAAAAAAAAAAAAAyAAAAAgBVxAAAAAAALWhk"
            + "bHIAAAAAAAAAAHZpZGUAAAAAAAAAAAAAAABWaWRlb0hhbmRsZXIAAAABYm1pbmYAAAAUdm1oZAAAAAEAAAAAAAAAAAAAACRkaW5m"
            + "AAAAHGRyZWYAAAAAAAAAAQAAAAx1cmwgAAAAAQAAASJzdGJsAAAAvnN0c2QAAAAAAAAAAQAAAK5hdmMxAAAAAAAAAAEAAAAAAAAA"
            + "AAAAAAAAAAAAACAAIABIAAAASAAAAAAAAAABDExhdmMgbGlieDI2NAAAAAAAAAAAAAAAAAAAAAAAAAAAGP//AAAANGF2Y0MBZAAK"
            + "/+EAF2dkAAqs2UlsBEAAAAMAQAAADIPEiWWAAQAGaOvjyyLA/fj4AAAAABBwYXNwAAAAAQAAAAEAAAAUYnRydAAAAAAAABaoAAAW"
            + "qAAAABhzdHRzAAAAAAAAAAEAAAABAAACAAAAABxzdHNjAAAAAAAAAAEAAAABAAAAAQAAAAEAAAAUc3RzegAAAAAAAAAdAAAAAQAA"
            + "ABRzdGNvAAAAAAAAAAEAAAAwAAAAPXVkdGEAAAA1bWV0YQAAAAAAAAAhaGRscgAAAAAAAAAAbWRpcmFwcGwAAAAAAAAAAAAAAAAI"
            + "aWxzdA==";

    /**
     * Holds only static helpers and is never instantiated.
     */
    private GalleryAlbums() {
    }

    /** A folder of photos and videos taken the day given (yyyy-mm-dd), an hour apart in their order. */
    public static File album(final File parent, final String title, final String day, final String... names) throws Exception {
        final File dir = new File(parent, title);
        // mkdirs' result is ignored, so an existing folder is simply reused.
        dir.mkdirs();
        for (int i = 0; i < names.length; i++) {
            final String name = names[i];
            final File file = new File(dir, name);
            // Names ending in ".mp4" get the fixed clip bytes; every other name becomes a JPEG,
            // whatever its extension.
            if (name.endsWith(".mp4")) {
                Files.write(file.toPath(), Base64.getDecoder().decode(CLIP));
            } else {
                final Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
                // Hue comes from the name's hash, and floorMod keeps it in 0..359 even for a
                // negative hash: -10 gives 350. String.hashCode is fixed, so a name always gets
                // the same colour.
                bitmap.eraseColor(Color.HSVToColor(new float[] {Math.floorMod(name.hashCode(), 360), 0.6f, 0.8f}));
                try (OutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                }
            }
            // Every file is first set to noon UTC of the day, then moved i hours later: the third
            // name (i = 2) lands at 14:00 UTC, which gives the files a fixed order by time.
            date(file, day);
            file.setLastModified(file.lastModified() + i * 3_600_000L);
        }
        // The folder is dated last because creating files inside it changes its own modification
        // time.
        return date(dir, day);
    }

    private static File date(final File file, final String day) {
        // Midnight UTC of the parsed day plus 43,200,000 ms, i.e. noon UTC, which stays on the
        // same calendar day in zones within twelve hours of UTC; a malformed day makes
        // LocalDate.parse throw.
        file.setLastModified(LocalDate.parse(day).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli() + 43_200_000L);
        return file;
    }

    /** Each folder becomes a local source, as "Use this folder" saves it, and the sync runs to its end. */
    public static Database sync(final File storage, final File... folders) throws Exception {
        // The permission is granted before any sync starts, so the sync can read the folders.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        TvHost.storage(storage, null);
        TvHost.mediaStore();
        final Activity activity = Robolectric.buildActivity(Activity.class).get();
        // The database is reached through a plain built Activity used as the context.
        final Database db = PhotoScreensaverApplication.getDatabase(activity);
        for (final File folder : folders) {
            // One account per folder, saved with the folder's path and the flag false, before its
            // download is started.
            final Account<LocalAccountData> account = db.accounts().save(LocalAccountData.create(new LocalAccountData(folder.getPath(), false)));
            // Each account gets its own start call with a one-element set.
            PhotoDownloadService.start(activity, true, Collections.singleton(account), false);
        }
        // Called once after every start, so the returned database reflects all the folders.
        TvHost.settle();
        return db;
    }

    /** The cards shown under a view, in the order they are laid out. */
    public static List<ImageCardView> cards(final View view) {
        // Depth-first in child order; a card's own children are not searched. A non-visible group
        // is skipped with everything in it, but a card that is itself hidden is still returned.
        final List<ImageCardView> cards = new ArrayList<>();
        if (view instanceof ImageCardView) {
            cards.add((ImageCardView) view);
        } else if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                cards.addAll(cards(((ViewGroup) view).getChildAt(i)));
            }
        }
        return cards;
    }

    /** Each card's title and text, as "title: text". */
    public static List<String> texts(final View view) {
        final List<String> texts = new ArrayList<>();
        for (final ImageCardView card : cards(view)) {
            // Plain concatenation, so a card whose title is T and whose content text is null gives
            // "T: null".
            texts.add(card.getTitleText() + ": " + card.getContentText());
        }
        return texts;
    }
}
