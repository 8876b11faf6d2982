/*
 * Sets up the single-account source step for this provider, using its own account id and
 * manage-content step and putting the feature chooser in front.
 */
package com.zalvilor.android.photoscreensaver.sources.fivehundredpx.settings;

import android.app.Activity;
import android.os.Bundle;

import com.zalvilor.android.photoscreensaver.settings.steps.sources.SingleAccountSourceStepFragment;
import com.zalvilor.android.photoscreensaver.settings.steps.sources.albums.ManageContentStep;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.fivehundredpx.data.FiveHundredPxAccountData;

public class FiveHundredPxSourceStep extends SingleAccountSourceStepFragment<FiveHundredPxAccountData> {

    public FiveHundredPxSourceStep() {
        super(PhotoProviderType.FIVE_HUNDRED_PX, FiveHundredPxAccountData.ID);
    }

    @Override
    protected ManageContentStep createManageContentStepFragment() {
        return new FiveHundredPxManageContentStep();
    }

    @Override
    protected void onCreateActions(final Bundle savedInstanceState, final Activity activity) {
        // Added before super.onCreateActions, so the feature step is listed ahead of the base
        // actions.
        addStepAction(new FiveHundredPxChooseFeaturesStep());
        super.onCreateActions(savedInstanceState, activity);
    }
}
