/*
 * Wraps a database cursor so that moving through it triggers prefetching of upcoming rows. Every
 * successful move calls ensureCached, which, once the position nears the end of the range already
 * handed off, reads the next window of rows, converts each with the mapper, passes the list to the
 * callback and puts the cursor back where it was. cachedPosition records how far rows have been
 * handed off and never decreases.
 */
package com.zalvilor.android.photoscreensaver.photos.cache;

import android.database.Cursor;
import android.database.CursorWrapper;

import androidx.leanback.database.CursorMapper;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CursorCacher<T> extends CursorWrapper {

    private static final Logger LOG = LoggerFactory.getLogger(CursorCacher.class);

    private final SourceCacher.Callback<T> callback;
    private final CursorMapper mapper;
    private final int windowSize;

    /**
     * Cursor position where the last window ended; -1 means nothing handed off yet, so moving
     * there and then to the next row starts the first window at row 0.
     */
    private volatile int cachedPosition = -1;

    public CursorCacher(final Cursor cursor, final SourceCacher.Callback<T> callback, final CursorMapper mapper, final int windowSize) {
        super(cursor);
        this.callback = callback;
        this.mapper = mapper;
        this.windowSize = windowSize;
    }

    /**
     * Synchronized because it moves the shared underlying cursor and updates cachedPosition;
     * interleaved callers would see the cursor jump mid-window.
     */
    private synchronized void ensureCached() {
        final int position = super.getPosition();
        if (isNextWindowCached(position)) {
            return;
        }

        LOG.debug("Caching next {} items (pos={}, cached position={})", windowSize, position, cachedPosition);

        // Read the next window from the cursor and convert it, but disregard whatever position it was previously at
        final List<T> items = Lists.newArrayList();
        // The super methods are used so these internal moves do not re-enter ensureCached through
        // the overrides below.
        super.moveToPosition(cachedPosition);
        for (int i = 0; i < windowSize && super.moveToNext(); i++ ) {
            try {
                // The mapper reads the current row through this wrapper; a row that fails to
                // convert is logged and skipped, so the list can be shorter than the window.
                items.add((T) mapper.convert(this));
            } catch (final Exception e) {
                LOG.error("Failed to convert item for caching: {}", Arrays.toString(this.getColumnNames()));
            }
        }

        callback.cache(items);

        LOG.trace("Cached {} items (cached position={})", super.getPosition() - cachedPosition, super.getPosition());

        // When the loop ran off the end this is the row count, which makes isNextWindowCached true
        // from then on.
        cachedPosition = super.getPosition();

        // Return cursor to its previous position
        super.moveToPosition(position);
    }

    private boolean isNextWindowCached(final int currentPosition) {
        // Example with window 50 and cachedPosition 49: position 23 needs no load (23 + 25 = 48 <
        // 49), while position 24 gives 49, not below 49, so the next 50 rows are read.
        return cachedPosition >= super.getCount() || (currentPosition + windowSize / 2) < cachedPosition;
    }

    @Override
    public boolean move(final int offset) {
        // Prefetching follows only a successful move; every move override below follows the same
        // pattern.
        if (super.move(offset)) {
            ensureCached();
            return true;
        }
        return false;
    }

    @Override
    public boolean moveToFirst() {
        if (super.moveToFirst()) {
            ensureCached();
            return true;
        }
        return false;
    }

    @Override
    public boolean moveToLast() {
        if (super.moveToLast()) {
            ensureCached();
            return true;
        }
        return false;
    }

    @Override
    public boolean moveToNext() {
        if (super.moveToNext()) {
            ensureCached();
            return true;
        }
        return false;
    }

    @Override
    public boolean moveToPosition(final int position) {
        if (super.moveToPosition(position)) {
            ensureCached();
            return true;
        }
        return false;
    }

    @Override
    public boolean moveToPrevious() {
        if (super.moveToPrevious()) {
            ensureCached();
            return true;
        }
        return false;
    }
}
