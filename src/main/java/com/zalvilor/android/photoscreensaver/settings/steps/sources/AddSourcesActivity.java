/*
 * Hosts the add-sources settings step. start launches it from any Context with an explicit intent.
 */
package com.zalvilor.android.photoscreensaver.settings.steps.sources;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zalvilor.android.photoscreensaver.ui.BaseActivity;

public class AddSourcesActivity extends BaseActivity {

    public static void start(final Context context) {
        final Intent intent = new Intent(context, AddSourcesActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The step is added on every onCreate, whether or not savedInstanceState is present.
        addFragment(new AddSourcesStep());
    }
}
