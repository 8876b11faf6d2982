/*
 * A leanback step that switches weather display on or off, for either the gallery or the
 * screensaver depending on a boolean argument set by create and read in init. It adds a location
 * row and a temperature-unit row, and both are enabled only while weather is on. Turning weather
 * on without a stored location opens a text-entry dialog. Saving a place stores it, clears the
 * stored weather result and updates the row. If weather is still on but has no location when the
 * fragment is destroyed, it is switched off.
 */
package com.zalvilor.android.photoscreensaver.settings.steps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidedAction;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.service.weather.TemperatureUnit;
import com.zalvilor.android.photoscreensaver.settings.Setting;
import com.zalvilor.android.photoscreensaver.ui.leanback.OnActionListener;
import com.zalvilor.android.photoscreensaver.ui.leanback.selection.BooleanPreferenceStepFragment;
import com.zalvilor.android.photoscreensaver.ui.leanback.selection.SettingEnumStepFragment;
import com.google.common.base.Strings;

import java.util.Optional;

public class WeatherStepFragment extends BooleanPreferenceStepFragment {

    /**
     * Argument key; when it is missing, isForGallery stays false and the screensaver settings are
     * used.
     */
    private static final String KEY_INFO_FOR = "info_for";

    private boolean isForGallery;
    /**
     * Kept so the row can be enabled or disabled and have its description changed after it is
     * built.
     */
    private GuidedAction placeNameAction;
    private GuidedAction unitAction;

    public WeatherStepFragment() {
        super(R.string.pref_show_weather_title, R.string.pref_show_weather_summary, R.string.pref_show_info_title, R.drawable.ic_launcher_large);
    }

    /**
     * Generic, so any guided step fragment can receive the flag. It sets a new Bundle that holds
     * only this key.
     */
    public static <T extends GuidedStepSupportFragment> T create(final T stepFragment, final boolean forGallery) {
        final Bundle args = new Bundle();
        args.putBoolean(KEY_INFO_FOR, forGallery);
        stepFragment.setArguments(args);
        return stepFragment;
    }

    /**
     * Changing the enabled state does not redraw the row by itself; notifyActionChanged at the
     * row's position refreshes it.
     */
    private void enableAction(final GuidedAction action, final boolean enabled) {
        action.setEnabled(enabled);
        notifyActionChanged(findActionPositionById(action.getId()));
    }

    /**
     * An empty stored string counts as no location, through emptyToNull.
     */
    private Optional<String> getWeatherLocation() {
        return Optional.ofNullable(Strings.emptyToNull(settings.get(Setting.WEATHER_LOCATION)));
    }

    /**
     * The place is saved either by pressing OK or when the text field loses focus.
     */
    private void lookupPlace() {
        final EditText editText = new EditText(context);
        final AlertDialog dialog = new AlertDialog.Builder(context)
            .setTitle(R.string.pref_show_weather_location_choose_location_dialog_title)
            .setIcon(R.drawable.ic_sun)
            .setView(editText)
            .setPositiveButton(android.R.string.ok, (dialog1, which) -> saveWeatherAndDismiss(editText, dialog1))
            .create();

        editText.setOnFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus) {
                saveWeatherAndDismiss(editText, dialog);
            }
        });
        dialog.show();
    }

    /**
     * Saves the raw text. If the text is empty, getWeatherLocation still reports no location, so
     * onDestroy switches weather off. Clearing WEATHER_RESULT drops any result stored for the
     * previous place.
     */
    private void saveWeatherAndDismiss(final EditText editText, final DialogInterface dialog) {
        final String placeName = editText.getText().toString();

        settings.set(Setting.WEATHER_LOCATION, placeName);
        settings.set(Setting.WEATHER_RESULT, null);
        placeNameAction.setDescription(placeName);
        notifyActionChanged(findActionPositionById(placeNameAction.getId()));

        dialog.dismiss();
    }

    @Override
    protected boolean getBooleanValue() {
        // Example: when isForGallery is true this reads GALLERY_SHOW_WEATHER; otherwise it reads
        // SCREENSAVER_SHOW_WEATHER.
        return settings.get(isForGallery ? Setting.GALLERY_SHOW_WEATHER : Setting.SCREENSAVER_SHOW_WEATHER);
    }

    @Override
    public String getDescriptionForParent(final Activity activity) {
        // Calls maybeInit before reading any settings.
        maybeInit(activity);

        final Optional<String> weatherLocation = getWeatherLocation();
        // The parent shows the place name only while weather is on and a location is set;
        // otherwise it falls back to the default description.
        if (getBooleanValue() && weatherLocation.isPresent()) {
            return weatherLocation.get();
        }
        return super.getDescriptionForParent(activity);
    }

    @Override
    protected void init() {
        final Bundle args = getArguments();
        if (args != null) {
            isForGallery = args.getBoolean(KEY_INFO_FOR);
        }
        // The flag is set before super.init runs.
        super.init();
    }

    @Override
    protected void onBooleanValueChosen(final boolean booleanValue) {
        // Saves the value, then enables or disables both dependent rows to match it.
        setBooleanValue(booleanValue);
        enableAction(placeNameAction, booleanValue);
        enableAction(unitAction, booleanValue);

        // Turning weather on with no location opens the place dialog straight away.
        if (booleanValue && !getWeatherLocation().isPresent()) {
            lookupPlace();
        }
    }

    @Override
    protected void onCreateActions(final Bundle savedInstanceState, final Activity activity) {
        // The base class adds the on/off choices first, so the location and unit rows appear after
        // them.
        super.onCreateActions(savedInstanceState, activity);

        placeNameAction = addAction(
            new GuidedAction.Builder(activity)
                .title(R.string.pref_show_weather_location_title)
                .description((CharSequence) getWeatherLocation().orElse(activity.getString(R.string.pref_show_weather_location_unchosen_summary)))
                .enabled(getBooleanValue())
                .build(),
            new OnActionListener<GuidedAction>() {
                @Override
                public void onButtonClicked(final GuidedAction action) {
                    lookupPlace();
                }
            });

        // Opens a sub-step that chooses a TemperatureUnit into WEATHER_UNITS; this is the same
        // setting for both the gallery and the screensaver.
        unitAction = addStepAction(SettingEnumStepFragment.create(R.string.pref_show_weather_title, TemperatureUnit.class, Setting.WEATHER_UNITS));
        // The row is still being built here, so it is enabled directly with no change
        // notification.
        unitAction.setEnabled(getBooleanValue());
    }

    @Override
    public void onDestroy() {
        if (getBooleanValue() && !getWeatherLocation().isPresent()) {
            // If they didn't enter a location, consider it turned off
            setBooleanValue(false);
        }
        super.onDestroy();
    }

    protected void setBooleanValue(final boolean booleanValue) {
        settings.set(isForGallery ? Setting.GALLERY_SHOW_WEATHER : Setting.SCREENSAVER_SHOW_WEATHER, booleanValue);
    }

    /**
     * The step stays open after a choice, so the location and unit rows stay reachable.
     */
    @Override
    protected boolean shouldCloseOnSelect() {
        return false;
    }

}
