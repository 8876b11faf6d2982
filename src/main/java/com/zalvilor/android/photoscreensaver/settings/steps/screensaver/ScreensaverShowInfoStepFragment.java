/*
 * Offers a multi-select list of info overlays for the screensaver, where every selectable key is
 * the name of a Setting constant holding a Boolean. It shares entries and descriptions with the
 * gallery version but uses its own values array. isSelected and onItemClicked translate keys
 * through Setting.valueOf and read or write the flag directly. onCreateActions adds an
 * example-image button and a weather step created with false, then calls the parent's
 * onCreateActions last.
 */
package com.zalvilor.android.photoscreensaver.settings.steps.screensaver;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Size;
import android.view.Window;
import android.widget.ImageView;

import androidx.leanback.widget.GuidedAction;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.settings.Setting;
import com.zalvilor.android.photoscreensaver.settings.steps.WeatherStepFragment;
import com.zalvilor.android.photoscreensaver.ui.leanback.OnActionListener;
import com.zalvilor.android.photoscreensaver.ui.leanback.selection.MultiSelectPreferenceStepFragment;
import com.zalvilor.android.photoscreensaver.util.android.DisplayUtil;
import com.google.common.base.Preconditions;

public class ScreensaverShowInfoStepFragment extends MultiSelectPreferenceStepFragment {

    public ScreensaverShowInfoStepFragment() {
        super(
                R.string.pref_show_info_title,
                R.string.pref_show_info_summary,
                R.string.pref_customise_screensaver_title,
                R.drawable.ic_launcher_large,
                R.array.pref_show_info_entries,
                R.array.pref_show_info_screensaver_values,
                R.array.pref_show_info_description);
    }

    @Override
    protected boolean isSelected(final String key) {
        final Setting setting = Setting.valueOf(key);
        // An unknown key makes valueOf throw IllegalArgumentException. The Boolean cast and
        // unboxing require each listed setting to hold a non-null Boolean.
        return (Boolean) settings.get(setting);
    }

    @Override
    protected void onItemClicked(final String key, final boolean selected) {
        final Setting setting = Setting.valueOf(key);
        // The selection is written straight to the setting, with no separate save step in this
        // class.
        settings.set(setting, selected);
    }

    @Override
    protected void onCreateActions(final Bundle savedInstanceState, final Activity activity) {
        // The window size is read once here, when the actions are built, and reused by the click
        // listener.
        final Size dimensions = DisplayUtil.getWindowSize(activity.getWindow());

        addAction(new GuidedAction.Builder(activity)
                        .title(getString(R.string.pref_show_info_example_title))
                        .description(getString(R.string.pref_show_info_example_description))
                        .build(),
                new OnActionListener<GuidedAction>() {
                    @Override
                    public void onButtonClicked(final GuidedAction action) {
                        final ImageView imageView = new ImageView(activity);
                        imageView.setImageDrawable(activity.getDrawable(R.drawable.show_info_example));

                        final AlertDialog dialog = new AlertDialog.Builder(activity)
                                .setView(imageView)
                                .create();
                        // The dialog is shown before its window is adjusted. checkNotNull throws
                        // NullPointerException if no window is attached.
                        dialog.show();

                        final Window window = Preconditions.checkNotNull(dialog.getWindow());
                        // The dialog covers 70% of the captured window in each dimension. For
                        // example, 1280×720 gives 896×504, with the float results truncated to
                        // int.
                        window.setLayout((int) (0.7f * dimensions.getWidth()), (int) (0.7f * dimensions.getHeight()));
                        // ColorDrawable(0) is fully transparent, so no dialog background is drawn
                        // around the example image.
                        window.setBackgroundDrawable(new ColorDrawable(0));
                    }
                });

        // The weather step receives false here, while the gallery counterpart passes true.
        addStepAction(WeatherStepFragment.create(new WeatherStepFragment(), false));

        // The parent's actions follow the example button and weather step.
        super.onCreateActions(savedInstanceState, activity);
    }
}
