/*
 * Turns a sync failure for one account into a stored, user-facing Report, and forwards every
 * report to monitoring. exception first runs the error through ERROR_MAP, which picks failures the
 * user must act on: rejected credentials, missing permissions or an unsupported RPC method. It
 * then tries WARNING_MAP, which picks network or server trouble that a later sync may clear. The
 * first match decides the level and the message, and anything neither map knows becomes an error
 * report built from the root cause's message. Every path ends in report, which saves to the
 * ReportWriteDao and logs the same Report to Monitoring, while success and remove handle the other
 * account outcomes.
 */
package com.zalvilor.android.photoscreensaver.photos.downloader;

import android.content.Context;
import android.util.Range;

import com.fasterxml.jackson.databind.JsonMappingException;
import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.db.dao.report.Report;
import com.zalvilor.android.photoscreensaver.db.dao.report.ReportWriteDao;
import com.zalvilor.android.photoscreensaver.logging.Monitoring;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.facebook.FacebookMissingPermissionsException;
import com.zalvilor.android.photoscreensaver.sources.fanart.KodiUnavailableException;
import com.zalvilor.android.photoscreensaver.sources.file.FileMissingPermissionsException;
import com.zalvilor.android.photoscreensaver.util.ErrorUtil;
import com.zalvilor.android.photoscreensaver.util.jsonrpc.JsonRpcException;
import com.google.api.client.auth.oauth2.TokenResponseException;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableSet;
import com.googlecode.flickrjandroid.FlickrException;
import com.rometools.rome.io.ParsingFeedException;

import com.google.api.gax.rpc.ApiException;

import facebook4j.FacebookException;

import info.movito.themoviedbapi.model.core.ResponseStatusException;
import info.movito.themoviedbapi.tools.MovieDbException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

import jcifs.smb.SmbException;

import org.json.JSONException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DownloadReporter {

    /**
     * Null entries are skipped, so a null permission name never appears as "null" in the joined
     * list.
     */
    private static final Joiner COMMA_JOINER = Joiner.on(", ").skipNulls();

    private static final Set<String> GOOGLE_INVALID_ACCOUNT_ERRORS = ImmutableSet.of("invalid_grant");
    private static final Set<Integer> FACEBOOK_INVALID_ACCOUNT_ERROR_CODES = ImmutableSet.of(190);
    /**
     * NT status codes, read from SmbException.getNtStatus, that ERROR_MAP treats as an account
     * problem; an SMB status outside this set falls through to WARNING_MAP, which reports every
     * SmbException as a warning.
     */
    private static final Set<Integer> SMB_INVALID_ACCOUNT_ERROR_CODES = ImmutableSet.of(
            -1073741790,
            -1073741757,
            -1073741724,
            -1073741718,
            -1073741715,
            -1073741714,
            -1073741713,
            -1073741712,
            -1073741711,
            -1073741710,
            -1073741622,
            -1073741477,
            -1073741429,
            -1073741276,
            -1073741260
    );
    private static final Set<String> FLICKR_INVALID_ACCOUNT_ERRORS = ImmutableSet.of("98");
    private static final Set<Integer> THEMOVIEDB_SERVER_ERROR_CODES = ImmutableSet.of(9, 11, 15, 24);
    private static final Set<String> FLICKR_SERVER_ERRORS = ImmutableSet.of("0", "105", "106");
    /**
     * android.util.Range is inclusive at both ends, so every status from 500 through 599 counts as
     * a server failure.
     */
    private static final Range<Integer> SERVER_ERROR_RANGE = Range.create(500, 599);
    /**
     * Also inclusive: 401, 402 and 403 all mark the Google account as invalid in ERROR_MAP.
     */
    private static final Range<Integer> AUTH_ERROR_RANGE = Range.create(401, 403);
    private static final Set<Integer> JSONRPC_SERVER_ERRORS = ImmutableSet.of(-32603);

    private static final Logger LOG = LoggerFactory.getLogger(DownloadReporter.class);

    private final Context context;
    private final ReportWriteDao reports;
    private final Monitoring monitoring;

    public DownloadReporter(final Context context,
                            final ReportWriteDao reports,
                            final Monitoring monitoring) {
        this.context = context;
        this.reports = reports;
        this.monitoring = monitoring;
    }

    /**
     * Returns an error message for a single throwable, or null if it is none of the account or
     * permission failures below. getReport tries this map before WARNING_MAP. A
     * TokenResponseException, for example, becomes an error when its detail is "invalid_grant". It
     * becomes a warning when it carries a 5xx status and no such detail.
     */
    private final Function<Throwable, String> ERROR_MAP = new Function<Throwable, String>() {
        @Override
        public String apply(final Throwable error) {
            if (error instanceof TokenResponseException) {
                final TokenResponseException authException = (TokenResponseException) error;
                // getDetails is null-checked, so a response without details skips this test and
                // can still reach the status-code check in WARNING_MAP.
                if (authException.getDetails() != null && GOOGLE_INVALID_ACCOUNT_ERRORS.contains(authException.getDetails().getError())) {
                    return context.getString(R.string.sync_reporter_invalid_account, "Google");
                }
            }

            if (error instanceof GoogleJsonResponseException) {
                final GoogleJsonResponseException jsonException = (GoogleJsonResponseException) error;
                if (jsonException.getDetails() != null && AUTH_ERROR_RANGE.contains(jsonException.getDetails().getCode())) {
                    return context.getString(R.string.sync_reporter_invalid_account, "Google");
                }
            }

            if (error instanceof FlickrException) {
                final FlickrException flickrException = (FlickrException) error;
                if (FLICKR_INVALID_ACCOUNT_ERRORS.contains(flickrException.getErrorCode())) {
                    final String name = PhotoProviderType.FLICKR.getName(context);
                    return context.getString(R.string.sync_reporter_invalid_account, name);
                }
            }

            if (error instanceof FacebookException) {
                final FacebookException fbException = (FacebookException) error;
                if (FACEBOOK_INVALID_ACCOUNT_ERROR_CODES.contains(fbException.getErrorCode())) {
                    final String name = PhotoProviderType.FACEBOOK.getName(context);
                    return context.getString(R.string.sync_reporter_invalid_account, name);
                }
            }

            // The plural form is chosen by how many permissions are missing, and their names are
            // listed comma-separated; two missing permissions "a" and "b" pick the plural form
            // with "a, b".
            if (error instanceof FacebookMissingPermissionsException) {
                final Set<String> permissions = ((FacebookMissingPermissionsException) error).getPermissions();
                return context.getResources().getQuantityString(R.plurals.source_facebook_reporter_missing_permissions, permissions.size(), COMMA_JOINER.join(permissions));
            }

            if (error instanceof FileMissingPermissionsException) {
                return context.getString(R.string.sync_reporter_missing_android_permissions);
            }

            // Only the listed NT status codes become errors. The message uses the root cause's
            // text rather than the SmbException's own, so the detail of a wrapped cause is what
            // the user sees.
            if (error instanceof SmbException) {
                final SmbException smbException = (SmbException) error;
                if (SMB_INVALID_ACCOUNT_ERROR_CODES.contains(smbException.getNtStatus())) {
                    final Throwable rootCause = Throwables.getRootCause(smbException);
                    return context.getString(R.string.source_network_reporter_server_reported, rootCause.getMessage());
                }
            }

            // Recognised by message text alone; other JSON-RPC failures fall to WARNING_MAP, where
            // only the code in JSONRPC_SERVER_ERRORS is classed as a server error.
            if (error instanceof JsonRpcException && ((JsonRpcException) error).getMessage().contains("Method not found")) {
                return context.getString(R.string.source_fanart_reporter_kodi_rpc_error);
            }

            return null;
        }
    };

    /**
     * Returns a warning message for conditions that may clear on a later sync; it is consulted
     * only when ERROR_MAP found nothing, and null again means unrecognised.
     */
    private final Function<Throwable, String> WARNING_MAP = new Function<Throwable, String>() {
        @Override
        public String apply(Throwable error) {
            // Tested first, so whatever ErrorUtil.isNetworkException accepts gets the network
            // message regardless of the server-error checks below.
            if (ErrorUtil.isNetworkException(error)) {
                return context.getString(R.string.sync_reporter_network_error);
            }

            if (error instanceof JsonMappingException) {
                return context.getString(R.string.sync_reporter_server_error);
            }

            if (error instanceof KodiUnavailableException) {
                return context.getString(R.string.source_fanart_reporter_kodi_error);
            }

            if (error instanceof ResponseStatusException) {
                final ResponseStatusException responseStatusException = (ResponseStatusException) error;
                if (THEMOVIEDB_SERVER_ERROR_CODES.contains(responseStatusException.getResponseStatus().getStatusCode())) {
                    return context.getString(R.string.sync_reporter_server_error);
                }
            }

            // MovieDbException is recognised only through its message text; nullToEmpty makes a
            // null message simply fail both substring tests.
            if (error instanceof MovieDbException) {
                final String message = Strings.nullToEmpty(error.getMessage());
                if (message.contains("502 Bad Gateway") || message.contains("504 Gateway")) {
                    return context.getString(R.string.sync_reporter_server_error);
                }
            }

            if (error instanceof FileNotFoundException) {
                return context.getString(R.string.sync_reporter_server_error);
            }

            if (error instanceof ParsingFeedException) {
                return context.getString(R.string.sync_reporter_server_error);
            }

            if (error instanceof JsonRpcException) {
                JsonRpcException rpcException = (JsonRpcException) error;
                if (JSONRPC_SERVER_ERRORS.contains(rpcException.getCode())) {
                    return context.getString(R.string.sync_reporter_server_error);
                }
            }

            // Every ApiException counts as a server error, whatever its status.
            if (error instanceof ApiException) {
                final ApiException smbException = (ApiException) error;
                return context.getString(R.string.sync_reporter_server_error);
            }

            if (error instanceof TokenResponseException) {
                final TokenResponseException authException = (TokenResponseException) error;
                if (SERVER_ERROR_RANGE.contains(authException.getStatusCode())) {
                    return context.getString(R.string.sync_reporter_server_error);
                }
            }

            if (error instanceof GoogleJsonResponseException) {
                final GoogleJsonResponseException jsonException = (GoogleJsonResponseException) error;
                if (jsonException.getDetails() != null && SERVER_ERROR_RANGE.contains(jsonException.getDetails().getCode())) {
                    return context.getString(R.string.sync_reporter_server_error);
                }
            }

            // An SmbException reaching this point is one whose NT status is not in
            // SMB_INVALID_ACCOUNT_ERROR_CODES. It becomes a warning that carries the same
            // root-cause message ERROR_MAP would have shown as an error.
            if (error instanceof SmbException) {
                final Throwable rootCause = Throwables.getRootCause(error);
                return context.getString(R.string.source_network_reporter_server_reported, rootCause.getMessage());
            }

            // Only IOExceptions whose message starts with this exact prefix match; other
            // IOExceptions end up unrecognised unless the network check above accepted them.
            if (error instanceof IOException && Strings.nullToEmpty(error.getMessage()).startsWith("Connection Failed. Response Code:")) {
                return context.getString(R.string.sync_reporter_server_error);
            }

            if (error instanceof FlickrException) {
                final FlickrException flickrException = (FlickrException) error;
                if (FLICKR_SERVER_ERRORS.contains(flickrException.getErrorCode())) {
                    return context.getString(R.string.sync_reporter_server_error);
                }
            }

            if (error instanceof JSONException) {
                return context.getString(R.string.sync_reporter_server_error);
            }

            if (error instanceof FacebookException) {
                final FacebookException fbException = (FacebookException) error;
                if (SERVER_ERROR_RANGE.contains(fbException.getStatusCode())) {
                    return context.getString(R.string.sync_reporter_server_error);
                }
            }

            // Null lets ErrorUtil.getCause treat this throwable as unrecognised.
            return null;
        }
    };

    /**
     * Fallback that exception uses when neither map matched; the root cause's message is embedded
     * in the generic unknown-error text.
     */
    private Report createUnrecognisedReport(final Account<?> account, final Throwable error) {
        final Throwable rootCause = Throwables.getRootCause(error);
        return Report.error(account, context.getString(R.string.sync_reporter_unknown_error, rootCause.getMessage()));
    }

    /**
     * The error mapping is applied before the warning mapping, and the warning mapping is tried
     * only when the first yields nothing, so a throwable accepted by both becomes an error. An
     * empty result means neither map recognised it.
     */
    private Optional<Report> getReport(final Account<?> account, final Throwable error) {
        final Optional<Report> errorResult = ErrorUtil.getCause(error, ERROR_MAP)
                .map(message -> Report.error(account, message));
        if (errorResult.isPresent()) {
            return errorResult;
        }

        return ErrorUtil.getCause(error, WARNING_MAP)
                .map(message -> Report.warning(account, message));
    }

    /**
     * Logs, persists, then notifies monitoring, in that order; if save throws, monitoring never
     * sees the report.
     */
    private void report(final Report report) {
        LOG.debug("Reporting {}", report);
        reports.save(report);
        monitoring.logSyncReport(report);
    }

    /**
     * Always writes exactly one report. The return value only tells the caller whether the failure
     * was recognised (true) or fell back to the unknown-error report (false).
     */
    public boolean exception(final Account<?> account, final Throwable error) {
        final Optional<Report> report = getReport(account, error);
        if (!report.isPresent()) {
            report(createUnrecognisedReport(account, error));
            return false;
        }

        report(report.get());
        return true;
    }

    /**
     * Deletes every stored report for the account; monitoring is not told.
     */
    public void remove(final Account<?> account) {
        reports.deleteByAccount(account);
    }

    /**
     * Package-private, so only this package records successes; it goes through report just like
     * failures do.
     */
    void success(final Account<?> account) {
        report(Report.success(account, context.getString(R.string.sync_reporter_success)));
    }
}
