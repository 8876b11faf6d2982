/*
 * Presents a fixed list of items followed by the rows of a cursor as one adapter. Positions below
 * the list size come from the list; the rest are shifted down into cursor positions and mapped
 * through the CursorMapper.
 */
package com.zalvilor.android.photoscreensaver.ui;

import android.database.Cursor;

import androidx.leanback.database.CursorMapper;
import androidx.leanback.widget.CursorObjectAdapter;
import androidx.leanback.widget.Presenter;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MergeCursorObjectAdapter extends CursorObjectAdapter {

    private static final Logger LOG = LoggerFactory.getLogger(MergeCursorObjectAdapter.class);

    private final List<?> items;

    public MergeCursorObjectAdapter(Presenter presenter, CursorMapper mapper, List<?> items) {
        super(presenter);
        setMapper(mapper);
        this.items = items;
    }

    @SafeVarargs
    public <T> MergeCursorObjectAdapter(Presenter presenter, CursorMapper mapper, T... items) {
        this(presenter, mapper, Arrays.asList(items));
    }

    @Override
    public Object get(final int position) {
        if (position < items.size()) {
            return items.get(position);
        }
        // Example: with 2 fixed items, position 5 maps to cursor row 3.
        final int cursorPosition = position - items.size();
        try {
            return super.get(cursorPosition);
        } catch (final RuntimeException e) {
            // On a mapping failure, moves to the failing row and logs the cursor's column names
            // before rethrowing. This path assumes a cursor is set.
            final Cursor cursor = this.getCursor();
            cursor.moveToPosition(cursorPosition);
            LOG.warn("Failed to load cursor with columns: {}", Arrays.toString(cursor.getColumnNames()));
            throw e;
        }
    }

    @Override
    public int size() {
        // Fixed items plus cursor rows; with no cursor set, the superclass contributes 0.
        return items.size() + super.size();
    }

}
