/*
 * Turns Dates into display strings for the screensaver. formatDate gives a relative label (now,
 * today, days ago, years ago today) or falls back to a long localized date. formatDateTime uses a
 * fixed pattern, formatDurationAgo gives elapsed days, hours or minutes, and formatTime follows
 * the device time format. All four return the "never" string for a null or epoch date, and the
 * formats are set to the DateUtil.LOCAL zone.
 */
package com.zalvilor.android.photoscreensaver.screensaver;

import android.content.Context;
import android.content.res.Resources;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.util.DateUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class ScreensaverDateFormatter {

    /**
     * Pattern is year-month-day, 24-hour time and the zone's short name.
     */
    private static final DateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm z", Locale.getDefault());

    static {
        DATE_TIME_FORMAT.setTimeZone(DateUtil.LOCAL);
    }

    private final Context context;
    private final DateFormat timeFormat;
    private final DateFormat dateFormat;

    public ScreensaverDateFormatter(final Context context) {
        this.context = context;

        // Follows the device's 12- or 24-hour setting.
        this.timeFormat = android.text.format.DateFormat.getTimeFormat(context);
        timeFormat.setTimeZone(DateUtil.LOCAL);
        this.dateFormat = DateFormat.getDateInstance(DateFormat.LONG);
        dateFormat.setTimeZone(DateUtil.LOCAL);
    }

    /**
     * Used only to compare year, month and day of month, read in UTC.
     */
    private static Calendar getCalendarForDate(final Date date) {
        final Calendar c = Calendar.getInstance();
        c.setTimeZone(DateUtil.UTC);
        c.setTime(date);
        c.clear(Calendar.HOUR);
        c.clear(Calendar.MINUTE);
        c.clear(Calendar.SECOND);
        c.clear(Calendar.MILLISECOND);
        return c;
    }

    /**
     * Counts whole UTC days since the epoch rather than elapsed 24-hour spans: 23:00 UTC and 01:00
     * UTC the next day are 2 hours apart but give 1.
     */
    private static int getDayDifference(final Date fromDate, final Date toDate) {
        return (int) TimeUnit.MILLISECONDS.toDays(toDate.getTime()) - (int) TimeUnit.MILLISECONDS.toDays(fromDate.getTime());
    }

    /**
     * Truncates toward zero, so less than a minute in either direction gives 0 and formatDate
     * returns "now".
     */
    private static int getMinuteDifference(final Date fromDate, final Date toDate) {
        return (int) TimeUnit.MILLISECONDS.toMinutes(toDate.getTime() - fromDate.getTime());
    }

    public String formatDate(final Date date) {
        if (DateUtil.isNullOrEpoch(date)) {
            return context.getString(R.string.date_never);
        }

        final Date now = DateUtil.currentTime();

        final int minsAgo = getMinuteDifference(date, now);
        final int daysAgo = getDayDifference(date, now);

        if (minsAgo == 0) {
            return context.getString(R.string.date_now);
        }

        if (daysAgo == 0) {
            return context.getString(R.string.date_today);
        }

        // Only 1 to 4 days ago get a plural label; future dates (negative) and older ones fall
        // through.
        if (daysAgo > 0 && daysAgo < 5) {
            return context.getResources().getQuantityString(R.plurals.date_days_ago, daysAgo, daysAgo);
        }

        final Calendar currentCal = getCalendarForDate(now);
        final Calendar dateCal = getCalendarForDate(date);
        // The same UTC month and day in an earlier year gives "n years ago today", for example 3
        // for the same day three years back.
        if (currentCal.get(Calendar.MONTH) == dateCal.get(Calendar.MONTH) && currentCal.get(Calendar.DAY_OF_MONTH) == dateCal.get(Calendar.DAY_OF_MONTH)) {
            final int yearsAgo = currentCal.get(Calendar.YEAR) - dateCal.get(Calendar.YEAR);
            if (yearsAgo > 0) {
                return context.getResources().getQuantityString(R.plurals.date_years_ago_today, yearsAgo, yearsAgo);
            }
        }

        // Any other date uses the default locale's long date style.
        return dateFormat.format(date);
    }

    public String formatDateTime(final Date date) {
        if (DateUtil.isNullOrEpoch(date)) {
            return context.getString(R.string.date_never);
        }

        return DATE_TIME_FORMAT.format(date);
    }

    public String formatDurationAgo(final Date date) {
        if (DateUtil.isNullOrEpoch(date)) {
            return context.getString(R.string.date_never);
        }

        final Resources r = context.getResources();

        final long currentTime = DateUtil.currentTimeMillis();
        final Long timestamp = DateUtil.toTimestamp(date);
        // A missing or zero timestamp gives "unknown" rather than a duration.
        if (timestamp == null || timestamp == 0) {
            return r.getString(R.string.unknown);
        }

        // Integer division truncates, and the largest non-zero unit wins: 150 minutes gives 2
        // hours and 0 days, so "2 hours ago". A future date gives negative values and falls
        // through to "now".
        final int timeDifMins = (int) ((currentTime - timestamp) / 1000 / 60);
        final int timeDifHours = timeDifMins / 60;
        final int timeDifDays = timeDifHours / 24;

        if (timeDifDays > 0) {
            return r.getQuantityString(R.plurals.date_days_ago, timeDifDays, timeDifDays);
        }
        if (timeDifHours > 0) {
            return r.getQuantityString(R.plurals.date_hours_ago, timeDifHours, timeDifHours);
        }
        if (timeDifMins > 0) {
            return r.getQuantityString(R.plurals.date_mins_ago, timeDifMins, timeDifMins);
        }
        return r.getString(R.string.date_now);
    }

    public String formatTime(final Date date) {
        if (DateUtil.isNullOrEpoch(date)) {
            return context.getString(R.string.date_never);
        }

        return timeFormat.format(date);
    }
}
