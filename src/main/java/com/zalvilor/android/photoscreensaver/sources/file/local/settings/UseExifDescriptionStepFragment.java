/*
 * Yes/no preference step for a local account's EXIF description flag. init caches the account
 * before the superclass's init runs, and getBooleanValue reads the flag from that account.
 * onBooleanValueChosen writes the new value into the account data and stores it with
 * db.accounts().updateData.
 */
package com.zalvilor.android.photoscreensaver.sources.file.local.settings;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.file.local.data.LocalAccountData;
import com.zalvilor.android.photoscreensaver.ui.leanback.selection.BooleanPreferenceStepFragment;

public class UseExifDescriptionStepFragment extends BooleanPreferenceStepFragment {

    private Account<LocalAccountData> account;

    public UseExifDescriptionStepFragment() {
        super(R.string.source_local_use_exif_description_title, R.string.source_local_use_exif_description_summary,
                PhotoProviderType.LOCAL.getName(), PhotoProviderType.LOCAL.getIcon());
    }

    @Override
    protected boolean getBooleanValue() {
        return account.getData().isUseExifDescription();
    }

    @Override
    protected void init() {
        // Set before super.init() so that the account is in place for later calls to
        // getBooleanValue, which dereferences it.
        account = getAccount();

        super.init();
    }

    @Override
    protected void onBooleanValueChosen(final boolean value) {
        // Changes the cached account's data in memory, then saves that data to the database.
        account.getData().setUseExifDescription(value);
        db.accounts().updateData(account);
    }
}
