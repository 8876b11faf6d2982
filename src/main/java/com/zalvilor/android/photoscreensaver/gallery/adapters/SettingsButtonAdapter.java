/*
 * Builds the settings row of buttons: add sources, settings, sync now, source status and help. Two
 * buttons are kept as fields and changed later. The add-sources button is inserted or removed
 * depending on whether any albums exist. The status button's icon follows the latest sync report.
 */
package com.zalvilor.android.photoscreensaver.gallery.adapters;

import android.app.Activity;
import android.content.Context;

import androidx.leanback.widget.Presenter;

import androidx.core.content.ContextCompat;

import com.zalvilor.android.photoscreensaver.PhotoScreensaverApplication;
import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.dao.report.Report;
import com.zalvilor.android.photoscreensaver.help.HelpActivity;
import com.zalvilor.android.photoscreensaver.logging.ClickEvent;
import com.zalvilor.android.photoscreensaver.logging.Monitoring;
import com.zalvilor.android.photoscreensaver.photos.downloader.PhotoDownloadService;
import com.zalvilor.android.photoscreensaver.settings.SettingsActivity;
import com.zalvilor.android.photoscreensaver.settings.steps.sources.AddSourcesActivity;
import com.zalvilor.android.photoscreensaver.settings.steps.status.SourceStatusActivity;
import com.zalvilor.android.photoscreensaver.ui.CustomSetting;
import com.zalvilor.android.photoscreensaver.ui.CustomSettingAdapter;

class SettingsButtonAdapter extends CustomSettingAdapter {

    private static final float BUTTON_ICON_SCALE = 0.9f;

    private final Context context;
    private final CustomSetting sourcesButton;
    private final CustomSetting statusButton;

    SettingsButtonAdapter(Activity context, Presenter presenter) {
        super(context, presenter, BUTTON_ICON_SCALE);
        this.context = context;

        final Monitoring monitoring = PhotoScreensaverApplication.getMonitoring(context);
        final Database db = PhotoScreensaverApplication.getDatabase(context);

        // Added first, so it starts at index 0, the same position updateSourcesButtonVisibility
        // reinserts it at.
        sourcesButton = addButton(R.string.gallery_custom_button_add_photos, R.string.gallery_custom_button_add_photos_summary, R.drawable.ic_content_add, () -> {
            AddSourcesActivity.start(context);
        }, null);

        addButton(R.string.pref_title, 0, R.drawable.ic_action_settings, () -> SettingsActivity.start(context), null);

        addButton(R.string.pref_sources_refresh_title, 0, R.drawable.ic_navigation_refresh, () -> {
            monitoring.logClick(ClickEvent.SYNC_NOW);
            // The account list is read from the database when the button is clicked, not when the
            // row is built.
            PhotoDownloadService.start(context, true, db.accounts().all(), false);
        }, null);

        // Starts with the success icon until updateSyncStatusButton swaps it to match the last
        // report.
        statusButton = addButton(R.string.pref_source_status_title, 0, Report.Status.SUCCESS.getIconResId(), () -> SourceStatusActivity.start(context), null);

        addButton(R.string.help_title, 0, R.drawable.ic_question_mark, () -> HelpActivity.start(context), null);
    }

    /**
     * Returns whether the row changed: true after inserting, remove's result when albums exist,
     * and false when the button is needed and already shown. E.g. noAlbums true with the button
     * absent inserts it at index 0 and returns true.
     */
    boolean updateSourcesButtonVisibility(boolean noAlbums) {
        // If there are no albums on the system then show the button to link accounts
        if (noAlbums && indexOf(sourcesButton) < 0) {
            add(0, sourcesButton);
            return true;
        } else if (!noAlbums) {
            return remove(sourcesButton);
        } else {
            return false;
        }
    }

    /**
     * A null report counts as success, so the icon falls back to the success state when no report
     * exists yet.
     */
    void updateSyncStatusButton(Report lastReport) {
        final Report.Status status = lastReport != null ? lastReport.getStatus() : Report.Status.SUCCESS;
        final int iconResId = status.getIconResId();
        statusButton.setImage(ContextCompat.getDrawable(context, iconResId));
        // The notification is sent only when the button is found, and the range of length 1
        // redraws just that item.
        final int index = indexOf(statusButton);
        if (index >= 0) {
            notifyArrayItemRangeChanged(index, 1);
        }
    }


}
