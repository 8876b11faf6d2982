package com.zalvilor.android.photoscreensaver.screensaver;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewRootImpl;
import com.zalvilor.android.photoscreensaver.PhotoScreensaverApplication;
import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.photos.downloader.PhotoDownloadService;
import com.zalvilor.android.photoscreensaver.settings.SettingsHelper;
import com.zalvilor.android.photoscreensaver.sources.file.local.data.LocalAccountData;
import com.zalvilor.android.photoscreensaver.start.TvHost;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The screensaver's tests' part: photos of one colour each, synced from a local folder; the remote; the screen. */
final class Dream {

    private Dream() {
    }

    static Database db() {
        return PhotoScreensaverApplication.getDatabase(Robolectric.buildActivity(Activity.class).get());
    }

    static SettingsHelper settings() {
        return PhotoScreensaverApplication.getSettings(Robolectric.buildActivity(Activity.class).get());
    }

    /** A photo of one colour. */
    static File photo(final File dir, final String name, final int colour) throws IOException {
        dir.mkdirs();
        final File file = new File(dir, name);
        final Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(name.endsWith(".jpg") ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Adds the folder as the local folders step does, and lets its sync run. */
    static Account<LocalAccountData> sync(final File storage, final File dir) throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        TvHost.storage(storage, null);
        TvHost.mediaStore();
        final Account<LocalAccountData> account = db().accounts().save(LocalAccountData.create(new LocalAccountData(dir.getPath(), false)));
        PhotoDownloadService.start(app, true, Collections.singleton(account), false);
        TvHost.settle();
        return account;
    }

    /** A key of the remote, through the window as the system delivers it. */
    static void key(final Activity activity, final int code) throws Exception {
        final ViewRootImpl root = activity.getWindow().getDecorView().getViewRootImpl();
        root.touchModeChanged(false);
        root.windowFocusChanged(true);
        root.dispatchKeyFromIme(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        root.dispatchKeyFromIme(new KeyEvent(KeyEvent.ACTION_UP, code));
        settle(activity, 0);
    }

    /** Lets real seconds pass for the slideshow's timers, then the app's work and the screen's animations end. */
    static void settle(final Activity activity, final int seconds) throws Exception {
        Thread.sleep(TimeUnit.SECONDS.toMillis(seconds) + 100);
        for (int i = 0; i < 3; i++) {
            TvHost.settle();
            TvHost.frames(activity.getWindow().getDecorView(), 1000);
        }
    }

    /** The screen as the TV shows it. */
    static Bitmap screen(final Activity activity) {
        final View root = activity.getWindow().getDecorView();
        final Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        return screen;
    }

    /** Colours of as many hues, for photos that tell themselves apart on the screen. */
    static int[] colours(final int count) {
        final int[] colours = new int[count];
        for (int i = 0; i < count; i++) {
            colours[i] = Color.HSVToColor(new float[] {360f * i / count, 1f, 1f});
        }
        return colours;
    }

    /** Which of the colours shows at a point of the screen (in tenths of its width and height), shaded or not; -1 for none. */
    static int shown(final Bitmap screen, final float x, final float y, final int... colours) {
        final int pixel = screen.getPixel((int) (screen.getWidth() * x / 10), (int) (screen.getHeight() * y / 10));
        final float[] hsv = new float[3];
        Color.colorToHSV(pixel, hsv);
        for (int i = 0; i < colours.length; i++) {
            final float[] colour = new float[3];
            Color.colorToHSV(colours[i], colour);
            if (hsv[1] > 0.5f && hsv[2] > 0.45f && Math.abs(hsv[0] - colour[0]) < 180f / colours.length) {
                return i;
            }
        }
        return -1;
    }

    /** Which of the colours show over the screen, at the points of a grid. */
    static List<Integer> shownAll(final Bitmap screen, final int... colours) {
        final List<Integer> shown = new ArrayList<>();
        for (float y = 0.25f; y < 10; y += 0.5f) {
            for (float x = 0.25f; x < 10; x += 0.5f) {
                shown.add(shown(screen, x, y, colours));
            }
        }
        return shown;
    }
}
