/*
 * Settings screen for the NASA source, built on the single-account base fragment and keyed by the
 * NASA provider type and NasaAccountData.ID.
 */
package com.zalvilor.android.photoscreensaver.sources.nasa.settings;

import android.app.Activity;
import android.os.Bundle;

import com.zalvilor.android.photoscreensaver.settings.steps.sources.SingleAccountSourceStepFragment;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.nasa.data.NasaAccountData;

public class NasaSourceStep extends SingleAccountSourceStepFragment<NasaAccountData> {

    public NasaSourceStep() {
        super(PhotoProviderType.NASA, NasaAccountData.ID);
    }

    @Override
    protected void onCreateActions(final Bundle savedInstanceState, final Activity activity) {
        // The enable action is registered before the base class adds its own actions in
        // super.onCreateActions.
        addStepAction(new NasaEnableSourceStep());
        super.onCreateActions(savedInstanceState, activity);
    }

}
