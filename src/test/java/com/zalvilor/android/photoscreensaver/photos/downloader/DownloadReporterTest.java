/*
 * Robolectric test of how DownloadReporter turns a sync failure into a stored report for an
 * account, and of how Report ranks reports. It saves a local-folder account and passes the
 * reporter four exceptions, each wrapping its cause. After each one it reads the account's latest
 * report to check the status and message. The boolean from exception() is true for the recognized
 * causes and false for the unrecognized one. A success then leaves a single report, and the last
 * assertions rank hand-made reports with getMostImportant.
 */
package com.zalvilor.android.photoscreensaver.photos.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import com.google.api.client.auth.oauth2.TokenResponseException;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.testing.http.MockHttpTransport;
import com.google.api.client.testing.http.MockLowLevelHttpResponse;
import com.zalvilor.android.photoscreensaver.PhotoScreensaverApplication;
import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.db.dao.report.Report;
import com.zalvilor.android.photoscreensaver.sources.file.FileMissingPermissionsException;
import com.zalvilor.android.photoscreensaver.sources.file.local.data.LocalAccountData;
import com.zalvilor.android.photoscreensaver.util.JsonUtil;
import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.concurrent.ExecutionException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The report levels: what the user must act on is an error, what may pass a warning, anything else an unknown error. */
@RunWith(RobolectricTestRunner.class)
public class DownloadReporterTest {

    @Test
    public void failuresBecomeErrorsWarningsOrUnknownErrorsAndSuccessReplacesThem() throws IOException {
        // Built but not set up: the activity is only needed as a context.
        final Activity activity = Robolectric.buildActivity(Activity.class).get();
        final Database db = PhotoScreensaverApplication.getDatabase(activity);
        final DownloadReporter reporter = new DownloadReporter(activity, db.reports(), PhotoScreensaverApplication.getMonitoring(activity));
        // The reports are attached to this saved account and are read back by it.
        final Account<LocalAccountData> account = db.accounts().save(LocalAccountData.create(new LocalAccountData("/photos", false)));

        // The permission failure sits two wrappers deep, yet it still becomes an error with the
        // missing-permissions message.
        assertTrue(reporter.exception(account, new ExecutionException(new RuntimeException(new FileMissingPermissionsException()))));
        Report report = db.reports().getLatestByAccount(account).get();
        assertEquals(Report.Status.ERROR, report.getStatus());
        assertEquals(activity.getString(R.string.sync_reporter_missing_android_permissions), report.getMessage());

        // An unknown host inside an IOException is reported as a network warning.
        assertTrue(reporter.exception(account, new IOException(new UnknownHostException("nas.local"))));
        report = db.reports().getLatestByAccount(account).get();
        assertEquals(Report.Status.WARNING, report.getStatus());
        assertEquals(activity.getString(R.string.sync_reporter_network_error), report.getMessage());

        // a token refresh whose 503 body was no JSON, so it carries no details
        final MockLowLevelHttpResponse busy = new MockLowLevelHttpResponse().setStatusCode(503).setContentType("text/html").setContent("<html>busy</html>");
        // The mock transport answers with the 503 response; with throwing turned off, execute()
        // returns that response, and from() builds the exception from it, which the reporter
        // classes as a server-error warning.
        assertTrue(reporter.exception(account, TokenResponseException.from(JsonUtil.JSON_FACTORY, new MockHttpTransport.Builder().setLowLevelHttpResponse(busy).build()
                .createRequestFactory().buildPostRequest(new GenericUrl("https://oauth2.googleapis.com/token"), null).setThrowExceptionOnExecuteError(false).execute())));
        report = db.reports().getLatestByAccount(account).get();
        assertEquals(Report.Status.WARNING, report.getStatus());
        assertEquals(activity.getString(R.string.sync_reporter_server_error), report.getMessage());

        // An unrecognized cause returns false, is stored as an error, and its message uses the
        // innermost cause's text.
        assertFalse(reporter.exception(account, new RuntimeException(new IllegalStateException("disk on fire"))));
        report = db.reports().getLatestByAccount(account).get();
        assertEquals(Report.Status.ERROR, report.getStatus());
        assertEquals(activity.getString(R.string.sync_reporter_unknown_error, "disk on fire"), report.getMessage());

        reporter.success(account);
        // The success replaces all four earlier reports, so exactly one remains.
        assertEquals(1, db.reports().getByAccount(account).size());
        assertEquals(Report.Status.SUCCESS, db.reports().getLatestByAccount(account).get().getStatus());

        final Report error = Report.error(account, "e");
        final Report warning = Report.warning(account, "w");
        final Report success = Report.success(account, "s");
        // An error outranks the warning and the success, and of the two errors the earlier in the
        // list is returned.
        assertEquals(error, Report.getMostImportant(Arrays.asList(success, warning, error, Report.error(account, "later"))).get());
        // With no error present, the warning wins over the successes.
        assertEquals(warning, Report.getMostImportant(Arrays.asList(success, warning, success)).get());
    }
}
