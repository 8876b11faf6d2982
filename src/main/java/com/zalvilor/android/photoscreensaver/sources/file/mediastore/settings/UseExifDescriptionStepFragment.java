/*
 * Yes/no settings entry that shows the media store account's EXIF description flag, reads its
 * current value from the account and writes the chosen value back to the database.
 */
package com.zalvilor.android.photoscreensaver.sources.file.mediastore.settings;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.file.mediastore.data.MediaStoreAccountData;
import com.zalvilor.android.photoscreensaver.ui.leanback.selection.BooleanPreferenceStepFragment;

public class UseExifDescriptionStepFragment extends BooleanPreferenceStepFragment {

    private Account<MediaStoreAccountData> account;

    public UseExifDescriptionStepFragment() {
        super(R.string.source_mediastore_use_exif_description_title,
                R.string.source_mediastore_use_exif_description_summary,
                PhotoProviderType.MEDIA_STORE.getName(),
                PhotoProviderType.MEDIA_STORE.getIcon());
    }

    @Override
    protected boolean getBooleanValue() {
        return account.getData().isUseExifDescription();
    }

    @Override
    protected void init() {
        // Set before super.init() so getBooleanValue, which dereferences account, has it if the
        // superclass reads the value during init.
        account = getAccount();
        super.init();
    }

    @Override
    protected void onBooleanValueChosen(final boolean value) {
        // The in-memory data is changed first and then saved; getBooleanValue reads the same
        // object, so it reflects the choice at once.
        account.getData().setUseExifDescription(value);
        db.accounts().updateData(account);
    }
}
