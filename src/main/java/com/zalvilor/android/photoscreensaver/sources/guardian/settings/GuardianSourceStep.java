/*
 * Settings screen for the Guardian source, built on the single-account step with the GUARDIAN type
 * and the null account ID, plus one extra action from GuardianEnableSourceStep.
 */
package com.zalvilor.android.photoscreensaver.sources.guardian.settings;

import android.app.Activity;
import android.os.Bundle;

import com.zalvilor.android.photoscreensaver.settings.steps.sources.SingleAccountSourceStepFragment;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.guardian.data.GuardianAccountData;

public class GuardianSourceStep extends SingleAccountSourceStepFragment<GuardianAccountData> {

  public GuardianSourceStep() {
    super(PhotoProviderType.GUARDIAN, GuardianAccountData.ID);
  }

  @Override
  protected void onCreateActions(final Bundle savedInstanceState, final Activity activity) {
    // Registered before the superclass call, so the enable action is added ahead of whatever
    // actions the base class adds.
    addStepAction(new GuardianEnableSourceStep());
    super.onCreateActions(savedInstanceState, activity);
  }
}
