/*
 * Describes a query that opens its own cursor on a database, with a row limit and a sort mode that
 * `withSort` swaps.
 */
package com.zalvilor.android.photoscreensaver.db.dao;

import android.database.Cursor;

import com.zalvilor.android.photoscreensaver.db.Database;

public interface QueryParameters {

    Cursor getCursor(Database database);

    int getLimit();

    SortMode getSort();

    QueryParameters withSort(final SortMode sortMode);
}
