/*
 * Shows a dialog with one button for each year that has photos eligible for the screensaver, and
 * starts a slideshow filtered to the year that is tapped. The constructor loads the year list once
 * from the database. createView turns that list into a five-column grid. Its click handler reads
 * the year back from the button text, logs the click, builds a year-filtered query and intent,
 * asks the purchase helper whether to launch, and dismisses the dialog. Callers can check
 * hasAvailableYears before calling show.
 */
package com.zalvilor.android.photoscreensaver.gallery.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.zalvilor.android.photoscreensaver.PhotoScreensaverApplication;
import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.dao.photo.queries.ComplexPhotoQueryParameters;
import com.zalvilor.android.photoscreensaver.db.dao.photo.queries.ComplexPhotoQueryParametersForScreensaver;
import com.zalvilor.android.photoscreensaver.logging.ClickEvent;
import com.zalvilor.android.photoscreensaver.logging.Monitoring;
import com.zalvilor.android.photoscreensaver.purchases.Item;
import com.zalvilor.android.photoscreensaver.purchases.PurchaseHelper;
import com.zalvilor.android.photoscreensaver.screensaver.PhotoScreensaverActivity;
import com.google.common.collect.ImmutableMap;

import java.util.List;

public class ChooseYearSlideshowDialog {

    private final Activity activity;
    private final PurchaseHelper purchases;
    private final Monitoring monitoring;
    /**
     * Year strings read once at construction; they serve both as button labels and, through the
     * click handler, as the year to filter on, so each must parse as an integer.
     */
    private final List<String> availableYears;

    /**
     * Assigned by show(); the click handler dismisses it, which works because clicks can only
     * happen after show has stored the dialog.
     */
    private AlertDialog dialog;

    public ChooseYearSlideshowDialog(Activity activity) {
        this.activity = activity;

        purchases = PhotoScreensaverApplication.getPurchases(activity);
        monitoring = PhotoScreensaverApplication.getMonitoring(activity);
        availableYears = PhotoScreensaverApplication.getDatabase(activity).albums().getAllYearsAvailableForScreensaver();
    }

    private GridView createView() {
        GridView grid = new GridView(activity);
        grid.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        grid.setPadding(10, 10, 10, 10);
        grid.setNumColumns(5);
        grid.setColumnWidth(80);
        grid.setAdapter(new ArrayAdapter<>(activity, R.layout.year_button, availableYears));
        grid.setOnItemClickListener((parent, view, position, id) -> {
            // The year is recovered from the clicked view's label rather than from availableYears
            // by position; a label that is not a whole number would throw NumberFormatException
            // here.
            final int year = Integer.parseInt(((TextView) view).getText().toString());
            monitoring.logClick(ClickEvent.START_RECENT, ImmutableMap.of("year", year));

            final ComplexPhotoQueryParameters params = new ComplexPhotoQueryParametersForScreensaver().withYearFilter(year);
            final Intent intent = PhotoScreensaverActivity.createIntent(
                    activity, params, null, null, true);

            // The activity is started here only when purchaseIfNecessary returns true; the intent
            // is passed to the helper in either case.
            if (purchases.purchaseIfNecessary(Item.UNLOCK_SCREENSAVER, intent)) {
                activity.startActivity(intent);
            }
            // Dismissed whether or not the slideshow was started.
            dialog.dismiss();
        });
        return grid;
    }

    /**
     * Reflects the list loaded in the constructor; it is never reloaded, so the answer is fixed
     * for the life of this instance.
     */
    public boolean hasAvailableYears() {
        return !availableYears.isEmpty();
    }

    /**
     * Each call builds a new dialog and overwrites the field, so the grid handler dismisses the
     * most recently created one.
     */
    public void show() {
        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.gallery_custom_button_play_year_dialog_title)
                .setIcon(R.drawable.ic_event)
                .setView(createView())
                .create();
        dialog.show();
    }
}
