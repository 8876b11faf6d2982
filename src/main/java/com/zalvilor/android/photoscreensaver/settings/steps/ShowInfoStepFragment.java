/*
 * Runs a multi-select leanback settings step that toggles which photo information items are shown,
 * with separate choices for the gallery and for the screensaver. The target is fixed by a boolean
 * argument that createForGallery or createForScreensaver attaches. init reads it before the
 * superclass initialises, and every read and write of a SinglePhotoScreensaverSetting passes that
 * flag to the settings helper. Besides the preference entries, the step adds a button that shows
 * an example image in a dialog and a nested weather step made for the same target.
 */
package com.zalvilor.android.photoscreensaver.settings.steps;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidedAction;
import android.util.Size;
import android.view.Window;
import android.widget.ImageView;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.settings.SinglePhotoScreensaverSetting;
import com.zalvilor.android.photoscreensaver.ui.leanback.OnActionListener;
import com.zalvilor.android.photoscreensaver.ui.leanback.selection.MultiSelectPreferenceStepFragment;
import com.zalvilor.android.photoscreensaver.util.android.DisplayUtil;
import com.google.common.base.Preconditions;

public class ShowInfoStepFragment extends MultiSelectPreferenceStepFragment {

    /**
     * Bundle key holding the gallery-versus-screensaver flag.
     */
    private static final String KEY_INFO_FOR = "info_for";

    /**
     * Stays false when no arguments are set, so such a fragment edits the screensaver's settings
     * and keeps its default breadcrumb.
     */
    private boolean isForGallery;

    public ShowInfoStepFragment() {
        super(R.string.pref_show_info_title, R.string.pref_show_info_summary, 0, R.drawable.ic_launcher_large,
                R.array.pref_show_info_entries, R.array.pref_show_info_values, R.array.pref_show_info_description);
    }

    /**
     * Generic so the flag can be attached to any guided step fragment type, not only this class;
     * setArguments replaces whatever bundle the fragment had.
     */
    private static <T extends GuidedStepSupportFragment> T create(@NonNull final T fragment, final boolean forGallery) {
        final Bundle args = new Bundle();
        args.putBoolean(KEY_INFO_FOR, forGallery);
        fragment.setArguments(args);
        return fragment;
    }

    public static <T extends GuidedStepSupportFragment> T createForGallery(@NonNull final T fragment) {
        return create(fragment, true);
    }

    public static <T extends GuidedStepSupportFragment> T createForScreensaver(@NonNull final T fragment) {
        return create(fragment, false);
    }

    @Override
    protected void init() {
        final Bundle arguments = getArguments();
        // Without arguments, neither the flag nor the breadcrumb is changed.
        if (arguments != null) {
            isForGallery = arguments.getBoolean(KEY_INFO_FOR);
            if (isForGallery) {
                setBreadcrumbResId(R.string.pref_customise_gallery_title);
            } else {
                setBreadcrumbResId(R.string.pref_customise_screensaver_title);
            }
        }
        // The flag and breadcrumb are set before the superclass's init runs.
        super.init();
    }

    @Override
    protected boolean isSelected(@NonNull String key) {
        // Each entry value must be the exact name of a SinglePhotoScreensaverSetting constant;
        // valueOf throws IllegalArgumentException for any other string.
        return settings.get(SinglePhotoScreensaverSetting.valueOf(key), isForGallery);
    }

    @Override
    protected void onCreateActions(@Nullable final Bundle savedInstanceState, @NonNull final Activity activity) {
        // The window size is captured once, when actions are built, and reused each time the
        // example dialog opens.
        final Size windowSize = DisplayUtil.getWindowSize(activity.getWindow());
        addAction(new GuidedAction.Builder(activity)
                .title(getString(R.string.pref_show_info_example_title))
                .description(getString(R.string.pref_show_info_example_description))
                .build(), new OnActionListener<GuidedAction>() {
            @Override
            public void onButtonClicked(final GuidedAction action) {
                final ImageView imageView = new ImageView(activity);
                imageView.setImageDrawable(activity.getDrawable(R.drawable.show_info_example));

                final AlertDialog alertDialog = new AlertDialog.Builder(activity).setView(imageView).create();
                alertDialog.show();
                // Layout and background are applied after show(); checkNotNull turns a missing
                // dialog window into a NullPointerException.
                final Window window = Preconditions.checkNotNull(alertDialog.getWindow());
                // Sizes the dialog to 70% of each window dimension, and the int cast truncates;
                // for example, a 1920x1080 window gives 1344x756.
                window.setLayout((int) ((float) windowSize.getWidth() * 0.7f), (int) ((float) windowSize.getHeight() * 0.7f));
                // A transparent background leaves only the example image visible.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        });
        // The weather step gets the same flag, so its settings apply to the same target as this
        // step.
        addStepAction(WeatherStepFragment.create(new WeatherStepFragment(), isForGallery));
        super.onCreateActions(savedInstanceState, activity);
    }

    @Override
    protected void onItemClicked(@NonNull final String key, final boolean selected) {
        // Writes to the same per-target setting that isSelected reads, keyed by the entry value.
        settings.set(SinglePhotoScreensaverSetting.valueOf(key), isForGallery, selected);
    }
}
