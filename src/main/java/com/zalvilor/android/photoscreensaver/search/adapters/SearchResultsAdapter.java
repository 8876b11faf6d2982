/*
 * Builds leanback search result rows, keeping at most one album row and one photo row per account,
 * each backed by a cursor adapter. Callers pass an account's album and photo cursors to
 * updateResults. It adds a row for the first non-empty results, swaps the cursor into an existing
 * row, or drops the row when results are null or empty. Two account-keyed maps record the rows
 * this adapter holds, so they must be cleared together with the adapter's own rows.
 */
package com.zalvilor.android.photoscreensaver.search.adapters;

import android.content.Context;
import android.database.Cursor;

import androidx.leanback.database.CursorMapper;
import androidx.leanback.widget.CursorObjectAdapter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.Presenter;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.db.dao.album.AlbumBaseDao;
import com.zalvilor.android.photoscreensaver.db.dao.photo.PhotoBaseDao;
import com.zalvilor.android.photoscreensaver.ui.IconHeaderItem;
import com.zalvilor.android.photoscreensaver.ui.MergeCursorObjectAdapter;
import com.zalvilor.android.photoscreensaver.ui.OrderedListRow;
import com.zalvilor.android.photoscreensaver.ui.OrderedListRowAdapter;
import com.zalvilor.android.photoscreensaver.ui.presenters.IconHeaderItemPresenter;
import com.google.api.client.util.Maps;

import java.util.Map;

public class SearchResultsAdapter extends OrderedListRowAdapter {

    /**
     * Album rows by account; removal finds rows only through this map, so each entry must match a
     * row still in the adapter.
     */
    private final Map<Account<?>, OrderedListRow> photoProviderAlbumListRows;
    private final Map<Account<?>, OrderedListRow> photoProviderPhotoListRows;
    private final Context context;
    private final Presenter presenter;
    private final CursorMapper albumMapper;
    private final CursorMapper photoMapper;

    public SearchResultsAdapter(Context context, Presenter presenter) {
        super(IconHeaderItemPresenter.createListRowPresenter(context));
        this.context = context;
        this.presenter = presenter;
        this.photoProviderAlbumListRows = Maps.newHashMap();
        this.photoProviderPhotoListRows = Maps.newHashMap();
        albumMapper = AlbumBaseDao.toAlbum();
        photoMapper = PhotoBaseDao.toPhoto();
    }

    /**
     * Returns the account's existing row, or creates one whose order number is one past the map's
     * current size, so the first account gets 1 and the second gets 2. Album and photo maps count
     * separately. A new row is headed by the title and the account provider's icon.
     */
    private ListRow getOrAddRow(final Account<?> account, final String title, final Map<Account<?>, OrderedListRow> listRowsMap, final CursorMapper cursorMapper) {
        final ListRow existingListRow = listRowsMap.get(account);
        if (existingListRow != null) {
            return existingListRow;
        }
        final OrderedListRow row = new OrderedListRow(listRowsMap.size() + 1, new IconHeaderItem(title, account.getProvider().getIcon()), new MergeCursorObjectAdapter(presenter, cursorMapper));
        listRowsMap.put(account, row);
        return addRow(row);
    }

    private void removeRow(final Account<?> account, final Map<Account<?>, OrderedListRow> listRowsMap) {
        final ListRow row = listRowsMap.remove(account);
        if (row != null) {
            removeRow(row);
        }
    }

    /**
     * Shared path for albums and photos: the map and mapper passed in decide which kind of row is
     * touched.
     */
    private void updateResults(
        final Account<?> account,
        final Cursor cursor,
        final String label,
        final Map<Account<?>, OrderedListRow> listRowsMap,
        final CursorMapper cursorMapper
    ) {
        // A null or zero-count cursor means no hits, so the row is removed rather than shown
        // empty.
        if (cursor == null || cursor.getCount() == 0) {
            removeRow(account, listRowsMap);
        } else {
            // The cast holds because getOrAddRow builds each row with a MergeCursorObjectAdapter;
            // changeCursor swaps in the new results and closes the previous cursor.
            final ListRow row = getOrAddRow(account, label, listRowsMap, cursorMapper);
            ((CursorObjectAdapter) row.getAdapter()).changeCursor(cursor);
        }
    }

    @Override
    public synchronized void clear() {
        // The maps are emptied together with the rows so a later update builds new rows instead of
        // returning ones no longer in the adapter.
        photoProviderPhotoListRows.clear();
        photoProviderAlbumListRows.clear();
        super.clear();
    }

    /**
     * Albums are handled before photos, so for a new account the album row is added first; both
     * row labels include the account name.
     */
    public synchronized void updateResults(final Account<?> account, final Cursor albums, final Cursor photos) {
        updateResults(account, albums, context.getString(R.string.gallery_search_albums, account.getName()), photoProviderAlbumListRows, albumMapper);
        updateResults(account, photos, context.getString(R.string.gallery_search_photos, account.getName()), photoProviderPhotoListRows, photoMapper);
    }
}
