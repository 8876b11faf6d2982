/*
 * Holds one immutable outcome record for an account: provider, account id, time, status and
 * message. The `error`, `warning` and `success` factories copy the provider and id from an
 * `Account` and stamp the current time from `DateUtil`. `getMostImportant` reduces a collection of
 * records to the single one worth showing. Each status maps to a drawable so callers can show a
 * matching icon.
 */
package com.zalvilor.android.photoscreensaver.db.dao.report;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.util.DateUtil;
import com.google.common.base.MoreObjects;

import java.util.Date;
import java.util.Optional;

public class Report {

    /**
     * Severity of a report, each constant carrying the drawable resource used as its icon.
     */
    public enum Status {

        ERROR(R.drawable.ic_error_filled),
        WARNING(R.drawable.ic_warning_filled),
        SUCCESS(R.drawable.ic_success);

        /**
         * Android drawable resource id, fixed per constant at class load.
         */
        private final int iconResId;

        Status(final int iconResId) {
            this.iconResId = iconResId;
        }

        public int getIconResId() {
            return iconResId;
        }
    }

    private final PhotoProviderType provider;
    private final String accountId;
    private final Date timestamp;
    private final Status status;
    private final String message;

    public Report(final PhotoProviderType provider, final String accountId, final Date timestamp, final Status status, final String message) {
        this.provider = provider;
        this.accountId = accountId;
        this.timestamp = timestamp;
        this.status = status;
        this.message = message;
    }

    public static Report error(final Account<?> account, final String message) {
        return new Report(account.getProvider(), account.getId(), DateUtil.currentTime(), Status.ERROR, message);
    }

    /**
     * Returns the first ERROR at once; otherwise the last WARNING; otherwise the first report
     * seen; empty input gives an empty Optional. Example: [SUCCESS a, WARNING b, SUCCESS c,
     * WARNING d] gives d, because c cannot replace b once one is set and d then overwrites b.
     * [SUCCESS a, SUCCESS b] gives a.
     */
    public static Optional<Report> getMostImportant(final Iterable<Report> reports) {
        Report important = null;
        for (final Report report : reports) {
            if (report.getStatus() == Status.ERROR) {
                important = report;
                break;
            } else if (report.getStatus() == Status.WARNING || important == null) {
                important = report;
            }
        }

        return Optional.ofNullable(important);
    }

    public static Report success(final Account<?> account, final String message) {
        return new Report(account.getProvider(), account.getId(), DateUtil.currentTime(), Status.SUCCESS, message);
    }

    public static Report warning(final Account<?> account, final String message) {
        return new Report(account.getProvider(), account.getId(), DateUtil.currentTime(), Status.WARNING, message);
    }

    public String getAccountId() {
        return accountId;
    }

    public String getMessage() {
        return message;
    }

    public PhotoProviderType getProvider() {
        return provider;
    }

    public Status getStatus() {
        return status;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("provider", provider)
                .add("accountId", accountId)
                .add("timestamp", timestamp)
                .add("status", status)
                .add("message", message)
                .toString();
    }
}
