/*
 * Opens the provider settings for Dropbox and signs in as a user would: it clicks the sign-in row,
 * waits for the browser intent, then hands the redirect to the AppAuth activity while the settings
 * activity is stopped. In the approved case Browser.load turns the page intent into the redirect,
 * with DropboxSync.standIns started on the temporary folder; the test checks the one saved
 * account's name, its username and its root path "/", and that the folder-choosing row appears. In
 * the refused case a hand-built redirect carries an access_denied error and its description, and
 * the test expects no account and a toast with the formatted message. Both waits in browse poll
 * with short sleeps and stop as soon as their condition is met.
 */
package com.zalvilor.android.photoscreensaver.sources.dropbox;

import static com.zalvilor.android.photoscreensaver.settings.SettingsSteps.click;
import static com.zalvilor.android.photoscreensaver.settings.SettingsSteps.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.settings.steps.sources.ProviderSettingsActivity;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.dropbox.data.DropboxAccountData;
import com.zalvilor.android.photoscreensaver.start.Browser;
import com.zalvilor.android.photoscreensaver.start.TvHost;
import com.zalvilor.android.photoscreensaver.util.auth.oauth.AppAuth;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import standin.WebStandIns;

/** Dropbox's sign-in through the browser: approved, the account has the user's name; refused, its message shows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class DropboxSourceTest {
    /**
     * The folder that DropboxSync.standIns is started with in the approved test.
     */
    @Rule
    public final TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void signInGivesTheAccountWithTheUsersNameAndItsFolderStep() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // The "provider" extra makes the settings screen show Dropbox.
        final Intent open = new Intent(app, ProviderSettingsActivity.class).putExtra("provider", PhotoProviderType.DROPBOX);
        try (WebStandIns standIns = DropboxSync.standIns(temp.getRoot());
             ActivityController<ProviderSettingsActivity> settings = Robolectric.buildActivity(ProviderSettingsActivity.class, open).setup()) {
            // A null refusal takes the approved path through Browser.load.
            browse(settings, null);

            final List<Account<DropboxAccountData>> accounts = new ArrayList<>(DropboxSync.db().accounts().<DropboxAccountData>get(PhotoProviderType.DROPBOX));
            // The latest toast is the failure message, so a login error shows up in the report.
            assertEquals(String.valueOf(ShadowToast.getTextOfLatestToast()), 1, accounts.size());
            assertEquals("Alex Morgan", accounts.get(0).getName());
            // Username and path are joined with a space; the path "/" is the root folder.
            assertEquals("Alex Morgan /", accounts.get(0).getData().getUsername() + " " + accounts.get(0).getData().getPath());
            assertTrue(titles(settings.get()).toString(), titles(settings.get()).contains(app.getString(R.string.source_dropbox_choose_path)));
        }
    }

    @Test
    public void refusedSignInShowsItsMessage() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final Intent open = new Intent(app, ProviderSettingsActivity.class).putExtra("provider", PhotoProviderType.DROPBOX);
        try (ActivityController<ProviderSettingsActivity> settings = Robolectric.buildActivity(ProviderSettingsActivity.class, open).setup()) {
            // The '+' signs in the query decode to spaces, giving the description "The user
            // refused".
            browse(settings, "http://localhost//oauth2redirect?error=access_denied&error_description=The+user+refused");

            // A refused sign-in saves no account.
            assertTrue(DropboxSync.db().accounts().get(PhotoProviderType.DROPBOX).isEmpty());
            assertEquals(app.getString(R.string.pref_login_error, "The user refused"), ShadowToast.getTextOfLatestToast());
        }
    }

    /** Signs in as the user does; the browser loads the page (or, with a refusal, comes back with it). */
    private static void browse(final ActivityController<ProviderSettingsActivity> settings, final String refusal) throws Exception {
        click(settings.get(), settings.get().getString(R.string.pref_account_name_sign_in_title));
        Intent page = null;
        // Polls up to 500 times at 10 ms, about 5 seconds, until the browser intent has been
        // started; if none appears, page stays null and the next line fails.
        for (int i = 0; i < 500 && page == null; i++) {
            Thread.sleep(10);
            page = shadowOf(settings.get()).getNextStartedActivity();
        }
        assertEquals("www.dropbox.com", page.getData().getHost());
        // Approved: Browser.load produces the intent to return with; refused: an ACTION_VIEW of
        // the refusal URI aimed explicitly at AppAuth.
        final Intent back = refusal == null ? Browser.load(settings.get(), page)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(refusal)).setClass(settings.get(), AppAuth.class);
        // Stopping the settings screen before AppAuth and restarting it afterwards follows the
        // lifecycle of leaving for the browser and coming back.
        settings.pause().stop();
        Robolectric.buildActivity(AppAuth.class, back).setup();
        settings.restart().resume();
        // Waits up to 500 rounds until an account is saved or a toast shows, settling the host and
        // idling the looper in each round.
        for (int i = 0; i < 500 && DropboxSync.db().accounts().get(PhotoProviderType.DROPBOX).isEmpty()
                && ShadowToast.getTextOfLatestToast() == null; i++) {
            TvHost.settle();
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // A last settle and idle run whatever the final round posted before the caller's checks.
        TvHost.settle();
        ShadowLooper.idleMainLooper();
    }
}
