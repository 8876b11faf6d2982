package com.zalvilor.android.photoscreensaver.db.dao.group;

import com.zalvilor.android.photoscreensaver.db.dao.Source;
import com.zalvilor.android.photoscreensaver.sources.SourceType;

import java.text.DateFormatSymbols;
import java.util.Collection;

/**
 * Group of one calendar month (1 to 12, as DateUtil.getMonth stores it), either within one year
 * or, with year -1, across all years.
 */
public class MonthGroup extends AbstractGroup {

    private final int month;
    private final int year;

    MonthGroup(final int month, final int year, final GroupType type, final int count, final SourceType sourceType, final String id, final Collection<Source> sources) {
        super(type, count, sourceType, id, sources);
        this.month = month;
        this.year = year;
    }

    /**
     * Full month name in the default locale, e.g. 3 gives "March"; a value outside 1 to 12 gives
     * the number itself.
     */
    public static String formatMonth(final int month) {
        final String[] names = DateFormatSymbols.getInstance().getMonths();
        return month >= 1 && month <= 12 ? names[month - 1] : String.valueOf(month);
    }

    public int getMonth() {
        return month;
    }

    public String getMonthFullName() {
        return formatMonth(month);
    }

    /**
     * -1 when the group spans all years.
     */
    public int getYear() {
        return year;
    }

}
