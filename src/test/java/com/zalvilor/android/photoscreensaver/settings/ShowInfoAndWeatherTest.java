/*
 * Walks from the settings root into the screensaver's personalise step and its show-info step,
 * then checks the stored settings through SettingsHelper and SlideshowOptions after each choice.
 * Turning weather on opens an AlertDialog for the place; the test finds its EditText by walking
 * the dialog's view tree, enters a city and presses the positive button. Afterwards the weather
 * location and the screensaver's weather flag are set while the gallery's flag stays off. The
 * location then shows as the description of the location row and, after the back stack is popped,
 * of the weather row in the previous step.
 */
package com.zalvilor.android.photoscreensaver.settings;

import static com.zalvilor.android.photoscreensaver.settings.SettingsSteps.action;
import static com.zalvilor.android.photoscreensaver.settings.SettingsSteps.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import com.zalvilor.android.photoscreensaver.PhotoScreensaverApplication;
import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.settings.steps.screensaver.transitions.SlideshowStyle;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Photo information and weather chosen for the screensaver are stored under its own keys, not the gallery's. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class ShowInfoAndWeatherTest {

    @Test
    public void infoAndWeatherChosenForTheScreensaverReachItAndLeaveTheGalleryAlone() {
        final Application app = RuntimeEnvironment.getApplication();
        final String weather = app.getString(R.string.pref_show_weather_title);
        try (ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup()) {
            final SettingsActivity activity = controller.get();
            // The same SettingsHelper that the activity writes to, so reads see each click's
            // effect.
            final SettingsHelper settings = PhotoScreensaverApplication.getSettings(activity);
            click(activity, app.getString(R.string.pref_customise_screensaver_title));
            click(activity, app.getString(R.string.pref_slideshow_transition_personalise_title));
            click(activity, app.getString(R.string.pref_show_info_title));

            // This row title is a literal and not a string resource.
            click(activity, "File name");
            assertTrue(SlideshowOptions.forScreensaver(settings, SlideshowStyle.SINGLE_PHOTO_FULLSCREEN).isShowFilename());
            // The gallery's own options are unchanged by the screensaver's choice.
            assertFalse(SlideshowOptions.forGallery(settings).isShowFilename());

            click(activity, weather);
            // Weather offers an on/off choice; choosing on asks for a place.
            click(activity, app.getString(R.string.pref_boolean_option_on));
            // The latest dialog is the place prompt that choosing on opened.
            final AlertDialog place = ShadowAlertDialog.getLatestAlertDialog();
            editText(place.getWindow().getDecorView()).setText("Paris");
            place.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling runs the work posted by the dialog's button before the settings are read.
            ShadowLooper.idleMainLooper();
            assertEquals("Paris", settings.get(Setting.WEATHER_LOCATION));
            assertTrue(settings.get(Setting.SCREENSAVER_SHOW_WEATHER));
            assertFalse(settings.get(Setting.GALLERY_SHOW_WEATHER));
            assertEquals("Paris", String.valueOf(action(activity, app.getString(R.string.pref_show_weather_location_title)).getDescription()));

            // Goes back one step; action idles the looper, so the pop is applied before the row is
            // read.
            activity.getSupportFragmentManager().popBackStack();
            assertEquals("Paris", String.valueOf(action(activity, weather).getDescription()));
        }
    }

    /**
     * Depth-first search in child order, returning the first EditText found, or null when there is
     * none.
     */
    private static EditText editText(final View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                final EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
