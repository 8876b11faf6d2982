/*
 * Shared helpers for the settings tests that play the remote on leanback guided steps: they find
 * the current step, list its action titles, find an action by title, and click by moving the
 * selection before performing a click on the row's view. photos writes small JPEG albums into a
 * folder, and syncFolder saves that folder as a local account, starts the download service for it
 * and runs the host's jobs. step idles the main looper first, so fragment transactions posted by
 * an earlier click are applied before the current step is read, and every other helper here goes
 * through it.
 */
package com.zalvilor.android.photoscreensaver.settings;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.VerticalGridView;
import com.zalvilor.android.photoscreensaver.PhotoScreensaverApplication;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.photos.downloader.PhotoDownloadService;
import com.zalvilor.android.photoscreensaver.sources.file.local.data.LocalAccountData;
import com.zalvilor.android.photoscreensaver.start.TvHost;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The remote's part in the guided steps, and a synced local folder for the steps to act on. */
public final class SettingsSteps {

    /**
     * Only static helpers; no instances.
     */
    private SettingsSteps() {
    }

    /**
     * Returns the guided step currently shown in the activity's support fragment manager, after
     * pending main-looper work has run.
     */
    public static GuidedStepSupportFragment step(final FragmentActivity activity) {
        ShadowLooper.idleMainLooper();
        return GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(activity.getSupportFragmentManager());
    }

    public static List<String> titles(final FragmentActivity activity) {
        // Action titles are CharSequences; String.valueOf makes them comparable strings and gives
        // "null" for an action without a title.
        return step(activity).getActions().stream().map(action -> String.valueOf(action.getTitle())).collect(Collectors.toList());
    }

    public static GuidedAction action(final FragmentActivity activity, final String title) {
        // contentEquals matches any CharSequence type; with duplicate titles the first match wins,
        // and the error lists the titles that were visible.
        return step(activity).getActions().stream().filter(action -> title.contentEquals(action.getTitle())).findFirst()
                .orElseThrow(() -> new AssertionError("No action " + title + " in " + titles(activity)));
    }

    /** Moves to the row and presses the center key on it. */
    public static void click(final FragmentActivity activity, final String title) {
        final GuidedStepSupportFragment step = step(activity);
        // The position comes from the action's id, so it is the row's place in the step's list.
        click(step, step.findActionPositionById(action(activity, title).getId()));
    }

    /** Moves to the row at this position of a step's list and presses the center key on it. */
    public static void click(final GuidedStepSupportFragment step, final int position) {
        final VerticalGridView list = step.getGuidedActionsStylist().getActionsGridView();
        // Selecting the row and idling lets the grid bind it before its view holder is looked up.
        list.setSelectedPosition(position);
        ShadowLooper.idleMainLooper();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The second idle runs work that the click handler posted, such as a step change.
        ShadowLooper.idleMainLooper();
    }

    /** Each album a folder of two small photos. */
    public static void photos(final File dir, final String... albums) throws Exception {
        for (final String album : albums) {
            final File folder = new File(dir, album);
            folder.mkdirs();
            for (final String name : new String[] {"a.jpg", "b.jpg"}) {
                // Each photo is a 40 by 30 pixel bitmap filled with one colour.
                final Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
                // The hue comes from the hash of album plus file name; floorMod keeps it in 0 to
                // 359 even for a negative hash, e.g. -10 gives 350.
                bitmap.eraseColor(Color.HSVToColor(new float[] {Math.floorMod((album + name).hashCode(), 360), 0.6f, 0.8f}));
                try (OutputStream out = new FileOutputStream(new File(folder, name))) {
                    // Written as JPEG at quality 80; the stream closes before the next file.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                }
            }
        }
    }

    /** The folder added as the local source step adds it, then synced. */
    public static Account<LocalAccountData> syncFolder(final Activity activity, final File dir) throws Exception {
        // Read access to external storage is granted before the sync; SettingsRootTest leaves it
        // out to make a sync fail.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The saved account is what the sync is started with and what is returned, so callers can
        // use its id.
        final Account<LocalAccountData> account = PhotoScreensaverApplication.getDatabase(activity).accounts().save(LocalAccountData.create(new LocalAccountData(dir.getPath(), false)));
        PhotoDownloadService.start(activity, true, Collections.singleton(account), false);
        // The jobs are run and the host settled before returning, so callers can read the synced
        // albums straight away.
        TvHost.runJobs();
        TvHost.settle();
        return account;
    }
}
