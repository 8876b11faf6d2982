/*
 * Management menu for the fanart source: the inherited content actions, followed by one extra
 * action that opens the per-album photo limit step for the current account.
 */
package com.zalvilor.android.photoscreensaver.sources.fanart.settings;

import android.app.Activity;
import android.os.Bundle;

import com.zalvilor.android.photoscreensaver.settings.steps.sources.albums.ManageContentStep;
import com.zalvilor.android.photoscreensaver.ui.leanback.SecondStepFragment;

public class FanartManageContentStep extends ManageContentStep {

    @Override
    protected void onCreateActions(final Bundle savedInstanceState, final Activity activity) {
        super.onCreateActions(savedInstanceState, activity);

        addStepAction(SecondStepFragment.createWithAccount(new FanartLimitStepFragment(), account));
    }
}
