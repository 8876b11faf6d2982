/*
 * A yes/no step for one network account's useExifDescription flag. It reads the current value from
 * the account data, and when a value is chosen, sets it on that data and writes the account back
 * through db.accounts().updateData.
 */
package com.zalvilor.android.photoscreensaver.sources.network.settings;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.network.data.NetworkAccountData;
import com.zalvilor.android.photoscreensaver.ui.leanback.selection.BooleanPreferenceStepFragment;

public class UseExifDescriptionStepFragment extends BooleanPreferenceStepFragment {

    private Account<NetworkAccountData> account;

    public UseExifDescriptionStepFragment() {
        super(R.string.source_network_use_exif_description_title, R.string.source_network_use_exif_description_summary, PhotoProviderType.NETWORK.getName(), PhotoProviderType.NETWORK.getIcon());
    }

    @Override
    protected boolean getBooleanValue() {
        return account.getData().isUseExifDescription();
    }

    @Override
    protected void init() {
        // The account is fetched before super.init runs, and getBooleanValue reads it.
        account = getAccount();
        super.init();
    }

    @Override
    protected void onBooleanValueChosen(final boolean value) {
        // The shared data object is changed first and then saved, so the in-memory account and the
        // stored row hold the same value.
        account.getData().setUseExifDescription(value);
        db.accounts().updateData(account);
    }

}
