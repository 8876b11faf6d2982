/*
 * Shows a dialog of "recent photos" periods, each labelled with its count of screensaver-eligible
 * photos, and starts a slideshow for the chosen period. The constructor pairs option names and day
 * counts from two resource arrays by index. It counts the matching photos for each period and
 * keeps only periods that have photos, appending a title and its query parameters to two parallel
 * lists. createView lists the titles, and its click handler uses the clicked position to pick the
 * matching query. It then logs the click, lets the purchase helper decide on the launch and
 * dismisses the dialog.
 */
package com.zalvilor.android.photoscreensaver.gallery.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zalvilor.android.photoscreensaver.PhotoScreensaverApplication;
import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.dao.photo.queries.ComplexPhotoQueryParameters;
import com.zalvilor.android.photoscreensaver.db.dao.photo.queries.ComplexPhotoQueryParametersForScreensaver;
import com.zalvilor.android.photoscreensaver.logging.ClickEvent;
import com.zalvilor.android.photoscreensaver.logging.Monitoring;
import com.zalvilor.android.photoscreensaver.purchases.Item;
import com.zalvilor.android.photoscreensaver.purchases.PurchaseHelper;
import com.zalvilor.android.photoscreensaver.screensaver.PhotoScreensaverActivity;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class RecentPhotosSlideshowDialog {

    private final Activity activity;
    private final PurchaseHelper purchases;
    private final Monitoring monitoring;
    /**
     * Filled in step with queryParams, so row i of the list view corresponds to
     * queryParams.get(i).
     */
    private final List<String> titles = Lists.newArrayList();
    private final List<ComplexPhotoQueryParameters> queryParams = Lists.newArrayList();

    private AlertDialog dialog;

    public RecentPhotosSlideshowDialog(Activity activity) {
        this.activity = activity;

        purchases = PhotoScreensaverApplication.getPurchases(activity);
        monitoring = PhotoScreensaverApplication.getMonitoring(activity);
        final Database database = PhotoScreensaverApplication.getDatabase(activity);

        final String[] names = activity.getResources().getStringArray(R.array.gallery_custom_button_play_recent_options);
        // Indexed with the same i as names, so this array needs at least as many entries as names
        // or the loop throws ArrayIndexOutOfBoundsException.
        final int[] periods = activity.getResources().getIntArray(R.array.gallery_custom_button_play_recent_values_days);
        for (int i = 0; i < names.length; i++) {
            final ComplexPhotoQueryParameters params = new ComplexPhotoQueryParametersForScreensaver()
                    .withEarliestAllowedTime(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(periods[i]));
            final int photoCount = database.photos().count(params);
            // Periods with no matching photos are left out of both lists, so they never appear as
            // rows.
            if (photoCount > 0) {
                // The plural form is chosen by photoCount, and photoCount is also passed as the
                // format argument that fills in the number.
                String suffix = activity.getResources().getQuantityString(R.plurals.gallery_photos, photoCount, photoCount);
                titles.add(names[i] + " (" + suffix + ")");
                queryParams.add(params);
            }
        }
    }

    private ListView createView() {
        ListView list = new ListView(activity);
        list.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        list.setPadding(100, 40, 100, 10);
        list.setDivider(null);
        list.setAdapter(new ArrayAdapter<>(activity, R.layout.search_term_button, titles));
        final String[] values = activity.getResources().getStringArray(R.array.gallery_custom_button_play_recent_options);
        // Options without photos were skipped; they are taken to be the leading ones.
        int offset = values.length - list.getAdapter().getCount();
        list.setOnItemClickListener((parent, view, position, id) -> {
            monitoring.logClick(ClickEvent.START_RECENT, ImmutableMap.of("period", values[offset + position]));

            // Same position as the row, relying on titles and queryParams being kept in step.
            final ComplexPhotoQueryParameters params = queryParams.get(position);
            final Intent intent = PhotoScreensaverActivity.createIntent(
                    activity, params, null, null, true);

            if (purchases.purchaseIfNecessary(Item.UNLOCK_SCREENSAVER, intent)) {
                activity.startActivity(intent);
            }
            // Dismissed whether or not the slideshow was started.
            dialog.dismiss();
        });
        return list;
    }

    public void show() {
        // createView runs before the field is assigned; the click handler reads the field only
        // later, once the dialog exists.
        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.gallery_custom_button_play_recent_dialog_title)
                .setIcon(R.drawable.ic_clock)
                .setView(createView())
                .create();
        dialog.show();
    }
}
