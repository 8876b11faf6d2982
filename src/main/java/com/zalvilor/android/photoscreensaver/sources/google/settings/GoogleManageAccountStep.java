/*
 * Google version of the manage-account step: it supplies a Google content-management step and,
 * before the base actions are built, may add a contact-choosing step for the current account.
 */
package com.zalvilor.android.photoscreensaver.sources.google.settings;

import android.content.Context;
import android.os.Bundle;

import com.zalvilor.android.photoscreensaver.settings.steps.sources.AbstractManageAccountStep;
import com.zalvilor.android.photoscreensaver.settings.steps.sources.albums.ManageContentStep;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.google.data.GoogleAccountData;

public class GoogleManageAccountStep extends AbstractManageAccountStep<GoogleAccountData> {

    public GoogleManageAccountStep() {
        super(PhotoProviderType.PICASA);
    }

    @Override
    protected ManageContentStep createManageContentStepFragment() {
        return new GoogleManageContentStep();
    }

    @Override
    protected void onCreateActions(final Bundle savedInstanceState, final Context context) {
        // Both checks guard the chooser: without an account there is nothing to count, and with
        // zero or one contact there is no choice to make, e.g. a count of 1 adds nothing, a count
        // of 2 adds the step.
        if (account != null && db.contacts().count(account) > 1) {
            addStepAction(createWithAccount(new GoogleChooseContactsStep(), account));
        }

        // super runs after the optional add, so the contacts action is added before the base
        // class's actions.
        super.onCreateActions(savedInstanceState, context);
    }
}
