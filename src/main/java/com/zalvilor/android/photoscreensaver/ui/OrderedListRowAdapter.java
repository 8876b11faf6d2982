/*
 * Keeps OrderedListRow rows sorted as they are added, and synchronizes adds and removes on the
 * adapter instance.
 */
package com.zalvilor.android.photoscreensaver.ui;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.Presenter;

public abstract class OrderedListRowAdapter extends ArrayObjectAdapter {

    protected OrderedListRowAdapter(final Presenter presenter) {
        super(presenter);
    }

    protected synchronized OrderedListRow addRow(final OrderedListRow row) {
        // A row already present by equals is returned unchanged rather than added twice.
        if (unmodifiableList().contains(row)) {
            return row;
        }

        for (int i = 0; i < size(); i++) {
            final OrderedListRow existing = (OrderedListRow) get(i);
            // Linear scan that inserts before the first greater row, so equal rows go after
            // existing ones: order 2 into [1, 2, 3] lands before 3. Every element must be an
            // OrderedListRow, or the cast fails.
            if (row.compareTo(existing) < 0) {
                add(i, row);
                return row;
            }
        }
        add(row);
        return row;
    }

    protected synchronized void removeRow(final ListRow row) {
        remove(row);
    }

}
