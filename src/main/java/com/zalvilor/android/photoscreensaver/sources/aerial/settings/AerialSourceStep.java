/*
 * Aerial settings screen built on the single-account source step, keyed by the Aerial type and the
 * constant Aerial account id, with the enable step added as an action.
 */
package com.zalvilor.android.photoscreensaver.sources.aerial.settings;

import android.app.Activity;
import android.os.Bundle;

import com.zalvilor.android.photoscreensaver.settings.steps.sources.SingleAccountSourceStepFragment;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.aerial.data.AerialAccountData;

public class AerialSourceStep extends SingleAccountSourceStepFragment<AerialAccountData> {

    public AerialSourceStep() {
        super(PhotoProviderType.AERIAL, AerialAccountData.ID);
    }

    @Override
    protected void onCreateActions(Bundle savedInstanceState, Activity activity) {
        // Added before calling the superclass, so it is registered ahead of any actions the
        // superclass adds.
        addStepAction(new AerialEnableSourceStep());
        super.onCreateActions(savedInstanceState, activity);
    }
}
