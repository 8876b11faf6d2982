/*
 * Records the outcome of an operation for one account: provider, account id, time,
 * ERROR/WARNING/SUCCESS status and message. Factory methods stamp the current time and copy the
 * provider and id from an Account. getMostImportant reduces a sequence of reports to the single
 * one to show.
 */
package com.zalvilor.android.photoscreensaver.db.entities;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.util.DateUtil;
import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;

import java.util.Date;

public class Report {

    /**
     * Each status carries the drawable resource used as its icon.
     */
    public enum Status {
        ERROR(R.drawable.ic_error_filled),
        WARNING(R.drawable.ic_warning_filled),
        SUCCESS(R.drawable.ic_success);

        private final int iconResId;

        Status(final int iconResId) {
            this.iconResId = iconResId;
        }

        public int getIconResId() {
            return iconResId;
        }
    }

    /**
     * Stops at the first ERROR. Otherwise it keeps the last WARNING, or the first report if no
     * warning appears. For example, [SUCCESS a, WARNING b, SUCCESS c, WARNING d] gives d, [SUCCESS
     * a, SUCCESS b] gives a, and an empty input gives absent.
     */
    public static Optional<Report> getMostImportant(final Iterable<Report> reports) {
        Report report = null;
        for (final Report r : reports) {
            if (r.getStatus() == Status.ERROR) {
                report = r;
                break;
            } else if (r.getStatus() == Status.WARNING || report == null) {
                report = r;
            }
        }
        return Optional.fromNullable(report);
    }

    /**
     * Each of these three factories reads the provider and id from the account, which must be
     * non-null, and stamps DateUtil.currentTime().
     */
    public static Report error(final Account<?> account, final String message) {
        return new Report(account.getProvider(), account.getId(), DateUtil.currentTime(), Status.ERROR, message);
    }

    public static Report warning(final Account<?> account, final String message) {
        return new Report(account.getProvider(), account.getId(), DateUtil.currentTime(), Status.WARNING, message);
    }

    public static Report success(final Account<?> account, final String message) {
        return new Report(account.getProvider(), account.getId(), DateUtil.currentTime(), Status.SUCCESS, message);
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

    public PhotoProviderType getProvider() {
        return provider;
    }

    public String getAccountId() {
        return accountId;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public Status getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    @Override public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("provider", provider)
                .add("accountId", accountId)
                .add("timestamp", timestamp)
                .add("status", status)
                .add("message", message)
                .toString();
    }
}
