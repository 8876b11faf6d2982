/*
 * Holds the gallery's list of rows: an all-albums row, one row per account and source, a play row
 * and a settings row. Each row gets an order key: 0 for albums, the provider ordinal plus one for
 * source rows, and MAX_VALUE-1 and MAX_VALUE for play and settings, so source keys fall between
 * the album key and the last two. Source rows are tracked in a table keyed by account and source
 * id, and updateAccount uses it to create, refresh or drop rows as cursors arrive. updateSettings
 * reads the album row's size to decide whether the settings row shows the add-photos button.
 */
package com.zalvilor.android.photoscreensaver.gallery.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.support.v17.leanback.widget.CursorObjectAdapter;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.Presenter;
import android.support.v4.content.ContextCompat;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.DatabaseUtil;
import com.zalvilor.android.photoscreensaver.db.dao.AlbumDao;
import com.zalvilor.android.photoscreensaver.db.entities.Account;
import com.zalvilor.android.photoscreensaver.db.entities.Report;
import com.zalvilor.android.photoscreensaver.screensaver.PhotoScreensaverActivity;
import com.zalvilor.android.photoscreensaver.ui.CustomSetting;
import com.zalvilor.android.photoscreensaver.ui.IconHeaderItem;
import com.zalvilor.android.photoscreensaver.ui.MergeCursorObjectAdapter;
import com.zalvilor.android.photoscreensaver.ui.OrderedListRow;
import com.zalvilor.android.photoscreensaver.ui.OrderedListRowAdapter;
import com.zalvilor.android.photoscreensaver.ui.presenters.IconHeaderItemPresenter;
import com.google.api.client.util.Lists;
import com.google.common.base.Strings;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Sets;
import com.google.common.collect.Table;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public class MenuRowsAdapter extends OrderedListRowAdapter {

    /**
     * Icon scale for the per-source play button.
     */
    private static final float BUTTON_ICON_SCALE = 0.8f;

    private final Context context;

    private final Presenter albumCardPresenter;
    /**
     * When true, every new source row starts with a play button limited to that source.
     */
    private final boolean showProviderScreensaverButton;

    private final OrderedListRow albumsListRow;

    private final OrderedListRow settingsListRow;
    /**
     * Maps account and source id to that row; ids are stored through Strings.nullToEmpty so that a
     * null id and "" refer to the same cell.
     */
    private final Table<Account<?>, String, OrderedListRow> photoProviderListRows;

    public MenuRowsAdapter(final Activity context, final Presenter albumCardPresenter, final Presenter presenter, final boolean showProviderScreensaverButton) {
        super(IconHeaderItemPresenter.createListRowPresenter());

        this.context = context;
        this.albumCardPresenter = albumCardPresenter;
        this.showProviderScreensaverButton = showProviderScreensaverButton;

        this.photoProviderListRows = HashBasedTable.create();

        // The album row uses a composite of the year mapper and the album mapper, so one cursor
        // can feed both kinds of card.
        this.albumsListRow = addRow(new OrderedListRow(0,
                new IconHeaderItem(this.context.getString(R.string.gallery_row_title_all_albums), R.drawable.ic_action_action_home),
                new MergeCursorObjectAdapter(
                        albumCardPresenter,
                        DatabaseUtil.compositeMapper(
                                AlbumDao.toAlbumYear(),
                                AlbumDao.toAlbum()
                        )
                )
        ));
        // Keys MAX_VALUE-1 and MAX_VALUE stay above every provider key of ordinal+1 and the album
        // key of 0.
        addRow(new OrderedListRow(Integer.MAX_VALUE - 1,
            new IconHeaderItem(this.context.getString(R.string.pref_play_title), R.drawable.lb_ic_play),
            new CustomSettingsPlayButtonAdapter(context, presenter)
        ));
        this.settingsListRow = addRow(new OrderedListRow(Integer.MAX_VALUE,
                new IconHeaderItem(this.context.getString(R.string.pref_title), R.drawable.ic_action_settings),
                new CustomSettingsButtonAdapter(this.context, presenter)
        ));
    }

    public synchronized void updateSettings(final Report status) {
        // The count comes from the album row's current cursor, so updateAllAlbums must run first
        // if the count should reflect new data.
        final boolean hasAlbums = albumsListRow.getAdapter().size() > 0;
        ((CustomSettingsButtonAdapter) settingsListRow.getAdapter()).updateButtons(hasAlbums, status);
    }

    public synchronized void updateAllAlbums(final Cursor cursor) {
        final CursorObjectAdapter allAlbumsAdapter = (CursorObjectAdapter) albumsListRow.getAdapter();
        // Leanback's changeCursor closes the previous cursor when it differs from the new one, so
        // the caller hands ownership of this cursor to the adapter.
        allAlbumsAdapter.changeCursor(cursor);
    }

    public Collection<Account<?>> getAccounts() {
        // A live view of the table's accounts, meaning those with at least one source row, not a
        // snapshot.
        return photoProviderListRows.rowKeySet();
    }

    public <T extends Account.Data> void removeRowsFor(final Account<T> account) {
        // Each row is taken off the displayed list first; the table entries are cleared afterwards
        // through the account's live row view, which also drops the account from getAccounts.
        for (final ListRow listRow : photoProviderListRows.row(account).values()) {
            removeRow(listRow);
        }
        photoProviderListRows.row(account).clear();
    }

    public synchronized void updateAccount(final Account<?> account, final Map<String, Cursor> cursors) {
        // The union covers existing and incoming ids, so sources missing from the map lose their
        // rows; the union is a live view over the table that the loop changes, hence the copy.
        // Example: existing {a,b} with cursors {b: 5 rows, c: 0 rows} updates b, removes a, and
        // does nothing for c.
        for (final String sourceId : Sets.union(photoProviderListRows.row(account).keySet(), cursors.keySet()).immutableCopy()) {
            final Cursor cursor = cursors.get(sourceId);
            if (cursor != null && cursor.getCount() != 0) {
                // The source id doubles as the screensaver context and the row title.
                updateRow(account, sourceId, sourceId, sourceId, cursor);
            } else {
                removeRow(account, sourceId);
            }
        }
    }

    private void updateRow(final Account<?> account, final String sourceId, final String sourceContext, final String title, final Cursor cursor) {
        ((CursorObjectAdapter) getOrAddRow(account, sourceId, sourceContext, title).getAdapter()).changeCursor(cursor);
    }

    private ListRow getOrAddRow(final Account<?> account, final String sourceId, final String sourceContext, final String title) {
        // An existing row is reused, so only its cursor is swapped.
        final ListRow existingRow = photoProviderListRows.get(account, Strings.nullToEmpty(sourceId));
        if (existingRow != null) {
            return existingRow;
        }

        // The starting items for the row's adapter; the list is empty when the play button is off.
        final List<Object> objects = Lists.newArrayList();
        if (showProviderScreensaverButton) {
            objects.add(new CustomSetting(
                    context.getString(R.string.gallery_context_custom_button_play),
                    title,
                    ContextCompat.getDrawable(context, account.getProvider().getIcon()),
                    ContextCompat.getDrawable(context, R.drawable.lb_ic_play),
                    new Runnable() {
                        @Override
                        public void run() {
                            // Starts the screensaver limited to this account and the source
                            // context captured when the row was made.
                            PhotoScreensaverActivity.startWithAccountContext(MenuRowsAdapter.this.context, account, sourceContext, true);
                        }
                    },
                    BUTTON_ICON_SCALE,
                    2
            ));
        }

        final OrderedListRow listRow = new OrderedListRow(
                account.getProvider().ordinal() + 1,
                new IconHeaderItem(title, account.getProvider().getIcon()),
                new AlbumCardAdapter(albumCardPresenter, objects)
        );
        // Registered in the table under the same normalized id that lookups and removals use.
        photoProviderListRows.put(account, Strings.nullToEmpty(sourceId), listRow);

        return addRow(listRow);
    }

    private void removeRow(final Account<?> account, final String sourceId) {
        // Removing a key that is not present returns null, so an unknown source is a no-op.
        final ListRow listRow = photoProviderListRows.remove(account, Strings.nullToEmpty(sourceId));
        if (listRow != null) {
            removeRow(listRow);
        }
    }

}
