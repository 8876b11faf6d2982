/*
 * Opens a screen whose only content is the top-level help menu, added in onCreate on top of the
 * shared base activity behaviour.
 */
package com.zalvilor.android.photoscreensaver.help;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zalvilor.android.photoscreensaver.ui.BaseActivity;

public class HelpActivity extends BaseActivity {

    public static void start(final Context context) {
        context.startActivity(new Intent(context, HelpActivity.class));
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addFragment(new HelpStepFragment());
    }

}
