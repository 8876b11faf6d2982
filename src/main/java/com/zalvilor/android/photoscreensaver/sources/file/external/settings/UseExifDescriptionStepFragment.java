/*
 * Boolean preference step that shows and edits the account's EXIF-description flag, with its title
 * and summary from resources and its name and icon from the external type.
 */
package com.zalvilor.android.photoscreensaver.sources.file.external.settings;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.file.external.data.ExternalAccountData;
import com.zalvilor.android.photoscreensaver.ui.leanback.selection.BooleanPreferenceStepFragment;

public class UseExifDescriptionStepFragment extends BooleanPreferenceStepFragment {

    /**
     * Cached in init; null until then.
     */
    private Account<ExternalAccountData> account;

    public UseExifDescriptionStepFragment() {
        super(R.string.source_external_use_exif_description_title,
                R.string.source_external_use_exif_description_summary,
                PhotoProviderType.EXTERNAL.getName(),
                PhotoProviderType.EXTERNAL.getIcon());
    }

    @Override
    protected boolean getBooleanValue() {
        return account.getData().isUseExifDescription();
    }

    @Override
    protected void init() {
        // getBooleanValue dereferences this field, so it has to be set before the base init in
        // case that init reads the value.
        account = getAccount();
        super.init();
    }

    @Override
    protected void onBooleanValueChosen(final boolean useExifDescription) {
        account.getData().setUseExifDescription(useExifDescription);
        // The flag is changed on the account's data object and then saved with updateData, so the
        // stored account matches this in-memory copy, and providers built later from the stored
        // account see the new value.
        db.accounts().updateData(account);
    }
}
