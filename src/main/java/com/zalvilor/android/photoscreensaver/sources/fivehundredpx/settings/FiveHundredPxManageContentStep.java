/*
 * Adds the photo-limit step, bound to the same account, after the base manage-content actions.
 */
package com.zalvilor.android.photoscreensaver.sources.fivehundredpx.settings;

import android.app.Activity;
import android.os.Bundle;

import com.zalvilor.android.photoscreensaver.settings.steps.sources.albums.ManageContentStep;

public class FiveHundredPxManageContentStep extends ManageContentStep {

    @Override
    protected void onCreateActions(final Bundle savedInstanceState, final Activity activity) {
        super.onCreateActions(savedInstanceState, activity);
        addStepAction(createWithAccount(new FiveHundredPxLimitStepFragment(), account));
    }
}
