/*
 * A single-choice step for how many days the all-photos album covers, offering paired entry and
 * value string arrays. The current value is read from the account's Google data as a long and
 * shown as a string; a chosen string is parsed back to a long, stored in the data and written to
 * the database straight away through db.accounts().updateData.
 */
package com.zalvilor.android.photoscreensaver.sources.google.settings;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.entities.Account;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.google.data.GoogleAccountData;
import com.zalvilor.android.photoscreensaver.ui.leanback.selection.SingleSelectPreferenceStepFragment;

public class IncludeAllPhotosAlbumStepFragment extends SingleSelectPreferenceStepFragment {

    private Account<GoogleAccountData> account;

    public IncludeAllPhotosAlbumStepFragment() {
        super(R.string.source_google_include_instant_upload_album_title,
                R.string.source_google_include_instant_upload_album_summary,
                PhotoProviderType.PICASA.getName(),
                PhotoProviderType.PICASA.getIcon(),
                R.array.pref_num_days_to_sync_all_photos_album_entries,
                R.array.pref_num_days_to_sync_all_photos_album_values);
    }

    @Override
    protected void init() {
        // The account is fetched before super.init() so it is already set if the base
        // initialisation reads the current value.
        account = getAccount();
        super.init();
    }

    @Override
    protected void onStringValueChosen(final String value) {
        // value comes from the values array; an entry that is not a whole number would make
        // parseLong throw NumberFormatException.
        account.getData().setNumDaysForIncludeAllPhotosAlbum(Long.parseLong(value));
        db.accounts().updateData(account);
    }

    @Override
    protected String getStringValue() {
        // The stored long is turned back into text so it can be matched against the values array,
        // e.g. a stored 30 yields "30".
        return String.valueOf(account.getData().getNumDaysForIncludeAllPhotosAlbum());
    }
}
