/*
 * Assembles the gallery screen's rows: recent albums, browse buttons, screensaver start buttons
 * and settings buttons, each a list row with an icon header and its own adapter. The activity
 * refreshes the rows through the three update methods, which pass data to the child adapters and
 * log when a row actually changed.
 */
package com.zalvilor.android.photoscreensaver.gallery.adapters;

import android.app.Activity;

import androidx.leanback.widget.Presenter;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.dao.album.Album;
import com.zalvilor.android.photoscreensaver.db.dao.report.Report;
import com.zalvilor.android.photoscreensaver.ui.IconHeaderItem;
import com.zalvilor.android.photoscreensaver.ui.OrderedListRow;
import com.zalvilor.android.photoscreensaver.ui.OrderedListRowAdapter;
import com.zalvilor.android.photoscreensaver.ui.presenters.IconHeaderItemPresenter;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GalleryRowsAdapter extends OrderedListRowAdapter {

    private static final Logger LOG = LoggerFactory.getLogger(GalleryRowsAdapter.class);

    private final RecentAlbumsAdapter recentAlbumsAdapter;
    private final BrowseButtonAdapter browseButtonsAdapter;
    private final SettingsButtonAdapter settingsButtonsAdapter;

    public GalleryRowsAdapter(Activity context, Presenter albumPresenter, Presenter buttonPresenter) {
        super(IconHeaderItemPresenter.createListRowPresenter(context));

        recentAlbumsAdapter = new RecentAlbumsAdapter(albumPresenter);
        // The first OrderedListRow argument is the row's order key; the settings row uses
        // Integer.MAX_VALUE, so no other key can exceed it.
        addRow(new OrderedListRow(0, new IconHeaderItem(context.getString(R.string.gallery_row_title_recent_albums), R.drawable.ic_clock), recentAlbumsAdapter));

        browseButtonsAdapter = new BrowseButtonAdapter(context, buttonPresenter);
        addRow(new OrderedListRow(1, new IconHeaderItem(context.getString(R.string.gallery_row_title_browse), R.drawable.ic_search), browseButtonsAdapter));

        // No field holds this adapter, because nothing here updates its buttons after
        // construction.
        final StartScreensaverButtonAdapter startScreensaverButtonsAdapter = new StartScreensaverButtonAdapter(context, buttonPresenter);
        addRow(new OrderedListRow(2, new IconHeaderItem(context.getString(R.string.pref_play_title), R.drawable.ic_play), startScreensaverButtonsAdapter));

        settingsButtonsAdapter = new SettingsButtonAdapter(context, buttonPresenter);
        addRow(new OrderedListRow(Integer.MAX_VALUE, new IconHeaderItem(context.getString(R.string.pref_title), R.drawable.ic_action_settings), settingsButtonsAdapter));
    }

    /**
     * The lock only covers starting the refresh: updateButtons returns once its thread starts, and
     * the counting and button changes happen later.
     */
    public synchronized void updateBrowseButtons() {
        browseButtonsAdapter.updateButtons();
    }

    public synchronized void updateRecentAlbums(List<Album> albums) {
        if (recentAlbumsAdapter.updateAlbums(albums)) {
            LOG.debug("Refreshed the recent albums row");
        }
    }

    /**
     * albums must not be null; an empty list shows the add-sources button, and a null report makes
     * the status icon show the success state.
     */
    public synchronized void updateSettingsButtons(List<Album> albums, Report report) {
        if (settingsButtonsAdapter.updateSourcesButtonVisibility(albums.isEmpty())) {
            LOG.debug("Added or removed the add sources button");
        }

        settingsButtonsAdapter.updateSyncStatusButton(report);
    }

}
