/*
 * Builds the row of settings buttons, each a CustomSetting with its text, icon and an action that
 * opens another screen or starts a download. The constructor adds five buttons in a fixed order
 * and keeps two of them, the add-photos button and the source-status button, so that updateButtons
 * can change them later. updateButtons hides or shows the add-photos button depending on whether
 * albums exist, and swaps the status icon to match the latest report. It relies on the references
 * the constructor stored.
 */
package com.zalvilor.android.photoscreensaver.gallery.adapters;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.Presenter;
import android.support.v4.content.ContextCompat;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.entities.Report;
import com.zalvilor.android.photoscreensaver.help.HelpActivity;
import com.zalvilor.android.photoscreensaver.photos.downloader.PhotoDownloadService;
import com.zalvilor.android.photoscreensaver.settings.SettingsActivity;
import com.zalvilor.android.photoscreensaver.settings.steps.sources.AddSourcesActivity;
import com.zalvilor.android.photoscreensaver.settings.steps.status.SourceStatusActivity;
import com.zalvilor.android.photoscreensaver.ui.CustomSetting;

import lombok.SneakyThrows;

public class CustomSettingsButtonAdapter extends ArrayObjectAdapter {

    /**
     * Icon scale given to every button built here; the play-button row uses 0.5 instead.
     */
    private static final float BUTTON_ICON_SCALE = 0.9f;

    private final Context context;

    /**
     * Kept so updateButtons can remove this button or put it back at the front of the row.
     */
    private final CustomSetting sourcesButton;
    /**
     * Kept so updateButtons can change its icon in place when a new status report arrives.
     */
    private final CustomSetting statusButton;

    public CustomSettingsButtonAdapter(final Context context, final Presenter presenter) {
        super(presenter);
        this.context = context;

        sourcesButton = addButton(R.string.gallery_custom_button_add_photos, R.string.gallery_custom_button_add_photos_summary, R.drawable.ic_content_add, new Runnable() {
            @Override
            public void run() {
                AddSourcesActivity.start(context);
            }
        });
        // A summary of 0 means no summary, because addButton only loads resource ids above zero.
        addButton(R.string.pref_sources_refresh_title, 0, R.drawable.ic_navigation_refresh, new Runnable() {
            @Override
            @SneakyThrows
            public void run() {
                // The database is opened only to read the account list, and try-with-resources
                // closes it after start returns; @SneakyThrows lets checked exceptions from this
                // pass out of run().
                try (Database db = Database.open(context)) {
                    PhotoDownloadService.start(context, true, db.accounts().all(), true);
                }
            }
        });
        addButton(R.string.pref_title, 0, R.drawable.ic_action_settings, new Runnable() {
            @Override
            public void run() {
                SettingsActivity.start(context);
            }
        });
        // Starts with the success icon until updateButtons supplies a real report.
        statusButton = addButton(R.string.pref_source_status_title, 0, Report.Status.SUCCESS.getIconResId(), new Runnable() {
            @Override
            public void run() {
                SourceStatusActivity.start(context);
            }
        });
        addButton(R.string.help_title, 0, R.drawable.ic_question_mark, new Runnable() {
            @Override
            public void run() {
                HelpActivity.start(context);
            }
        });
    }

    public void updateButtons(final boolean hasAlbums, final Report status) {
        // The add-photos button shows only while there are no albums, and it goes back in at index
        // 0 when it is missing.
        ensureButtonIsShowing(sourcesButton, !hasAlbums, 0);

        // A null report falls back to the success icon, which is the same as the one set in the
        // constructor.
        final int iconResId = (status != null ? status.getStatus() : Report.Status.SUCCESS).getIconResId();
        statusButton.setImage(ContextCompat.getDrawable(context, iconResId));

        // Changing the drawable alone does not refresh the row, so the one changed item is
        // reported to observers; indexOf gives -1 if the button is not in the list, and then
        // nothing is reported.
        final int idx = indexOf(statusButton);
        if (idx >= 0) {
            notifyArrayItemRangeChanged(idx, 1);
        }
    }

    /**
     * Ids of zero or below produce a null title, summary or image; the fourth CustomSetting
     * argument is always null here, and the button is appended to the end of the row.
     */
    private CustomSetting addButton(final int title, final int summary, final @DrawableRes int icon, final Runnable action) {
        final CustomSetting customSetting = new CustomSetting(
                title > 0 ? context.getString(title) : null,
                summary > 0 ? context.getString(summary) : null,
                icon > 0 ? ContextCompat.getDrawable(context, icon) : null,
                null,
                action,
                BUTTON_ICON_SCALE,
                2
        );
        add(customSetting);
        return customSetting;
    }

    /**
     * Adding only when the button is absent prevents duplicates; ArrayObjectAdapter.remove on an
     * item that is not present changes nothing.
     */
    private void ensureButtonIsShowing(final CustomSetting customSetting, final boolean show, final int position) {
        final int idx = indexOf(customSetting);

        if (show && idx < 0) {
            add(position, customSetting);
        } else if (!show) {
            remove(customSetting);
        }
    }
}
