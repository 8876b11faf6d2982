/*
 * Sort option that can be parcelled, giving a sort string and an int title.
 */
package com.zalvilor.android.photoscreensaver.db.dao;

import android.os.Parcelable;

public interface SortMode extends Parcelable {

    String getSort();

    int getTitle();
}
