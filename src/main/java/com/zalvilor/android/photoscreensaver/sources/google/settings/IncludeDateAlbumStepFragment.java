/*
 * A yes/no step for including date albums: the flag is read from and written to the account's
 * Google data, and each choice is saved immediately through db.accounts().updateData.
 */
package com.zalvilor.android.photoscreensaver.sources.google.settings;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.entities.Account;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.google.data.GoogleAccountData;
import com.zalvilor.android.photoscreensaver.ui.leanback.selection.BooleanPreferenceStepFragment;

public class IncludeDateAlbumStepFragment extends BooleanPreferenceStepFragment {

    private Account<GoogleAccountData> account;

    public IncludeDateAlbumStepFragment() {
        super(R.string.source_google_include_date_albums_title,
                R.string.source_google_include_date_albums_summary,
                PhotoProviderType.PICASA.getName(),
                PhotoProviderType.PICASA.getIcon());
    }

    @Override
    protected void init() {
        account = getAccount();
        // Assigned before super.init() so getBooleanValue has an account to read from.
        super.init();
    }

    @Override
    protected void onBooleanValueChosen(final boolean value) {
        account.getData().setIncludeDateAlbums(value);
        // Persisting per choice keeps the stored account data in step with the toggle.
        db.accounts().updateData(account);
    }

    @Override
    protected boolean getBooleanValue() {
        return account.getData().isIncludeDateAlbums();
    }
}
