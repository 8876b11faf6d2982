package com.zalvilor.android.photoscreensaver.sources.google.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.VerticalGridView;
import com.zalvilor.android.photoscreensaver.PhotoScreensaverApplication;
import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.settings.steps.sources.ProviderSettingsActivity;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.google.photos.data.GooglePhotosAccountData;
import com.zalvilor.android.photoscreensaver.start.TvHost;
import java.util.Collection;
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
import standin.GoogleSignInStandIn;

/** Settings → Photo sources → Google Photos: sign in with a code, then the albums, shared albums and all photos sync. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class GooglePhotosSourceTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /** Clicks the step's action of this title as the remote's center key does. */
    static void click(final FragmentActivity activity, final String title) {
        ShadowLooper.idleMainLooper();
        final GuidedStepSupportFragment step = GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(activity.getSupportFragmentManager());
        for (final GuidedAction action : step.getActions()) {
            if (title.contentEquals(action.getTitle())) {
                final VerticalGridView list = step.getGuidedActionsStylist().getActionsGridView();
                final int position = step.findActionPositionById(action.getId());
                list.setSelectedPosition(position);
                ShadowLooper.idleMainLooper();
                list.findViewHolderForAdapterPosition(position).itemView.performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("No action " + title + " in " + step);
    }

    static Database db() {
        return PhotoScreensaverApplication.getDatabase(Robolectric.buildActivity(Activity.class).get());
    }

    /** Waits up to ten seconds for the sign-in's background thread. */
    static void await(final java.util.function.BooleanSupplier done) throws Exception {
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
        try (GoogleSignInStandIn signIn = new GoogleSignInStandIn("104729", "Ada Lovelace")) {
            final Intent open = new Intent(app, ProviderSettingsActivity.class).putExtra("provider", PhotoProviderType.GOOGLE_PHOTOS);
            try (ActivityController<ProviderSettingsActivity> settings = Robolectric.buildActivity(ProviderSettingsActivity.class, open).setup()) {
                click(settings.get(), "Sign in to Google Photos");
                await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
                final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                final String title = shadowOf(dialog).getTitle().toString();
                assertTrue(title, title.matches("Your code is [A-Z]{4}-[A-Z]{4}"));
                assertTrue(shadowOf(dialog).getMessage().toString().contains("www.google.com/device"));
                await(() -> !db.accounts().get(PhotoProviderType.GOOGLE_PHOTOS).isEmpty());
                TvHost.settle();
                final Collection<Account<GooglePhotosAccountData>> accounts = db.accounts().get(PhotoProviderType.GOOGLE_PHOTOS);
                final Account<GooglePhotosAccountData> account = accounts.iterator().next();
                assertEquals("Ada Lovelace", account.getName());
                assertEquals("104729", account.getData().getUserId());
                assertTrue(signIn.isAccessToken(account.getData().toCredential(app).getAccessToken()));
                assertTrue(!dialog.isShowing());
            }
        }
    }
}
