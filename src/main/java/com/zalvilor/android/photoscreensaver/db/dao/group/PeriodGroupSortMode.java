/*
 * Offers ascending and descending sort orders on the period column as SortMode values that can
 * travel in a Parcel under their constant name.
 */
package com.zalvilor.android.photoscreensaver.db.dao.group;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.dao.SortMode;

public enum PeriodGroupSortMode implements SortMode {

    /**
     * Each sort string is an ORDER BY fragment, e.g. DATE_ASC gives "period_alias ASC"; title
     * holds a string resource id for the label.
     */
    DATE_ASC(GroupBaseDao.ALIAS_PERIOD + " ASC", R.string.sidebar_sort_date_asc),
    DATE_DESC(GroupBaseDao.ALIAS_PERIOD + " DESC", R.string.sidebar_sort_date_desc);

    public static final Parcelable.Creator<PeriodGroupSortMode> CREATOR = new Parcelable.Creator<PeriodGroupSortMode>() {
        @Override
        public PeriodGroupSortMode createFromParcel(final Parcel in) {
            // Reads back the name written by writeToParcel; valueOf throws
            // IllegalArgumentException if a constant was renamed or removed while a parcel still
            // carries the old name.
            return PeriodGroupSortMode.valueOf(in.readString());
        }

        @Override
        public PeriodGroupSortMode[] newArray(final int size) {
            return new PeriodGroupSortMode[size];
        }
    };

    private final String sort;
    private final int title;

    PeriodGroupSortMode(final String sort, final int title) {
        this.sort = sort;
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getSort() {
        return sort;
    }

    @Override
    public int getTitle() {
        return title;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(name());
    }

}
