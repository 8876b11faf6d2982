/*
 * Checks under Robolectric that the app's string resources resolve, by reading the app name from
 * the application context.
 */
package com.zalvilor.android.photoscreensaver;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The resource table that aapt builds loads under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class AppResourcesTest {

    @Test
    public void appResourcesLoad() {
        final Context context = RuntimeEnvironment.getApplication();
        // Fails if the resource table can't be loaded or the app_name text changes.
        assertEquals("Photo Screensaver", context.getString(R.string.app_name));
    }
}
