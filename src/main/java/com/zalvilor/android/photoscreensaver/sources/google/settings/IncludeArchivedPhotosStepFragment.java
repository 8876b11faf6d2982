/*
 * A yes/no step for including archived photos: it reads the flag from the account's Google data
 * and, on each choice, sets the flag and saves the account data through db.accounts().updateData.
 */
package com.zalvilor.android.photoscreensaver.sources.google.settings;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.entities.Account;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.google.data.GoogleAccountData;
import com.zalvilor.android.photoscreensaver.ui.leanback.selection.BooleanPreferenceStepFragment;

public class IncludeArchivedPhotosStepFragment extends BooleanPreferenceStepFragment {

    private Account<GoogleAccountData> account;

    public IncludeArchivedPhotosStepFragment() {
        super(R.string.source_google_include_archived_photos_title,
                R.string.source_google_include_archived_photos_summary,
                PhotoProviderType.PICASA.getName(),
                PhotoProviderType.PICASA.getIcon());
    }

    @Override
    protected void init() {
        // The account must be in place before super.init(), since getBooleanValue reads through
        // it.
        account = getAccount();
        super.init();
    }

    @Override
    protected void onBooleanValueChosen(final boolean value) {
        account.getData().setIncludeArchivedPhotos(value);
        // Each choice is saved at once, so the database matches the toggle even if the step is
        // left without any further action.
        db.accounts().updateData(account);
    }

    @Override
    protected boolean getBooleanValue() {
        return account.getData().isIncludeArchivedPhotos();
    }
}
