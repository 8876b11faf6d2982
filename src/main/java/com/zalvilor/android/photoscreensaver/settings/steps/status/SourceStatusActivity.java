/*
 * Activity whose only content is the source status step; the static start() launches it from a
 * given context with an explicit intent.
 */
package com.zalvilor.android.photoscreensaver.settings.steps.status;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zalvilor.android.photoscreensaver.ui.BaseActivity;

public class SourceStatusActivity extends BaseActivity {

    public static void start(final Context context) {
        context.startActivity(new Intent(context, SourceStatusActivity.class));
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addFragment(new SourceStatusStep());
    }
}
