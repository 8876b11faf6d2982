package com.zalvilor.android.photoscreensaver.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zalvilor.android.photoscreensaver.ui.BaseActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hosts the settings root (SettingStepFragment). Opened from the gallery's settings row, and named
 * as the dream's settings activity, so the system's screensaver settings open it too.
 */
public class SettingsActivity extends BaseActivity {

    private static final Logger LOG = LoggerFactory.getLogger(SettingsActivity.class);

    public static void start(final Context context) {
        final Intent intent = new Intent(context, SettingsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LOG.debug("Opening settings");
        addFragment(new SettingStepFragment());
    }
}
