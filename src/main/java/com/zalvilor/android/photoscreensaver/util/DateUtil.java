/*
 * Date helpers that treat null and the zero timestamp as "no date". Parsing tries a fixed list of
 * UTC formats in order and returns the first match. Conversions between Long millis, protobuf
 * Timestamps and Dates map missing values to null in both directions, and month and year are read
 * in the default time zone.
 */
package com.zalvilor.android.photoscreensaver.util;

import com.google.common.base.Strings;
import com.google.protobuf.Timestamp;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class DateUtil {

    public static final TimeZone UTC = TimeZone.getTimeZone("UTC");
    /**
     * Read once at class load, so later changes to the default zone don't reach this field.
     */
    public static final TimeZone LOCAL = TimeZone.getDefault();
    public static final Date EPOCH = new Date(0);

    @SuppressWarnings("SpellCheckingInspection")
    private static final DateFormat[] DATE_FORMATTERS = {
            new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US), // EXIF
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US), // MySQL
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US), // ISO 8601
    };

    static {
        // All formats parse as UTC, so a zone-less EXIF time such as 12:00:00 is read as 12:00
        // UTC.
        for (final DateFormat df : DATE_FORMATTERS) {
            df.setTimeZone(UTC);
        }
    }

    public static Date add(final Date date, final long duration, final TimeUnit timeUnit) {
        return new Date(date.getTime() + timeUnit.toMillis(duration));
    }

    /**
     * A null first makes both after and before false; a null second makes both true for any
     * non-null first.
     */
    public static boolean after(final Date first, final Date second) {
        return first != null && (second == null || first.after(second));
    }

    public static boolean before(final Date first, final Date second) {
        return first != null && (second == null || first.before(second));
    }

    public static Date currentTime() {
        return new Date(currentTimeMillis());
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static Integer getMonth(final Date timestamp) {
        if (isNullOrEpoch(timestamp)) {
            return null;
        }
        // Calendar.getInstance uses the default time zone, so the month and year can differ from
        // the UTC ones near a boundary.
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(timestamp);
        // Calendar months are zero-based, so January becomes 1.
        return calendar.get(Calendar.MONTH) + 1;
    }

    public static Integer getYear(final Date timestamp) {
        if (isNullOrEpoch(timestamp)) {
            return null;
        }
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(timestamp);
        return calendar.get(Calendar.YEAR);
    }

    public static boolean isNullOrEpoch(final Long millis) {
        // Long.MAX_VALUE also counts as missing, so toDate and toUTC return null for it.
        return millis == null || millis == 0 || millis == Long.MAX_VALUE;
    }

    public static boolean isNullOrEpoch(final Date date) {
        return date == null || date.getTime() == 0;
    }

    public static Date parse(final String string) {
        if (Strings.isNullOrEmpty(string)) {
            return null;
        }
        // Formatters are tried in the listed order, and the first one that matches wins.
        for (final DateFormat formatter : DATE_FORMATTERS) {
            final Date date = parse(string, formatter);
            if (date != null) {
                return date;
            }
        }
        return null;
    }

    private static Date parse(final String string, final DateFormat formatter) {
        if (Strings.isNullOrEmpty(string)) {
            return null;
        }
        try {
            // This overload returns null on mismatch instead of throwing, and ignores any text
            // after the match. A DateFormat is not thread-safe, and the sync's threads share these.
            synchronized (formatter) {
                return formatter.parse(string, new ParsePosition(0));
            }
        } catch (final Exception e) {
            return null;
        }
    }

    public static Date toDate(final Timestamp timestamp) {
        // Only whole seconds are kept and the nanos are dropped; zero seconds maps to null through
        // toDate.
        return timestamp == null
                ? null
                : toDate(TimeUnit.SECONDS.toMillis(timestamp.getSeconds()));
    }

    public static Date toDate(final Long millis) {
        return isNullOrEpoch(millis) ? null : new Date(millis);
    }

    public static Long toTimestamp(final Date date) {
        return isNullOrEpoch(date) ? null : date.getTime();
    }

    public static Date toUTC(final Long timestamp, final TimeZone tz) {
        if (isNullOrEpoch(timestamp)) {
            return null;
        }
        // The offset is the zone's offset at that instant. Example: for a zone at +2 hours, 12:00
        // becomes 10:00 UTC.
        final long offset = tz.getOffset(timestamp);
        return toDate(timestamp - offset);
    }

}
