/*
 * Top-level settings step for the external source, built on the single-account step with the
 * external type and the shared null account id. It uses the external content step to manage
 * content.
 */
package com.zalvilor.android.photoscreensaver.sources.file.external.settings;

import android.app.Activity;
import android.os.Bundle;

import com.zalvilor.android.photoscreensaver.settings.steps.sources.SingleAccountSourceStepFragment;
import com.zalvilor.android.photoscreensaver.settings.steps.sources.albums.ManageContentStep;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.file.external.data.ExternalAccountData;

public class ExternalSourceStep extends SingleAccountSourceStepFragment<ExternalAccountData> {

    public ExternalSourceStep() {
        super(PhotoProviderType.EXTERNAL, ExternalAccountData.ID);
    }

    @Override
    protected ManageContentStep createManageContentStepFragment() {
        return new ExternalManageContentStep();
    }

    @Override
    protected void onCreateActions(final Bundle savedInstanceState, final Activity activity) {
        // The enable step is added before the base class adds its own actions.
        addStepAction(new ExternalEnableSourceStep());
        super.onCreateActions(savedInstanceState, activity);
    }
}
