/*
 * Account-management step for FIVE_HUNDRED_PX accounts. It adds one extra step, a
 * FiveHundredPxLimitStepFragment bound to the current account. It does this before calling the
 * base class, so that step is added ahead of the base class's own actions.
 */
package com.zalvilor.android.photoscreensaver.sources.fivehundredpx.settings;

import android.app.Activity;
import android.os.Bundle;

import com.zalvilor.android.photoscreensaver.settings.steps.sources.AbstractManageAccountStep;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.fivehundredpx.data.FiveHundredPxAccountData;

public class FiveHundredPxManageAccountStep extends AbstractManageAccountStep<FiveHundredPxAccountData> {

    public FiveHundredPxManageAccountStep() {
        super(PhotoProviderType.FIVE_HUNDRED_PX);
    }

    @Override
    protected void onCreateActions(Bundle savedInstanceState, Activity activity) {
        addStepAction(createWithAccount(new FiveHundredPxLimitStepFragment(), account));
        super.onCreateActions(savedInstanceState, activity);
    }
}
