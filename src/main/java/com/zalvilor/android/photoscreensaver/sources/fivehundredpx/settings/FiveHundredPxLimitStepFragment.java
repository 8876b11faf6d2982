/*
 * Offers a single choice of the maximum photos per album for this provider's account, drawn from
 * resource entry and value arrays. init fetches the account before the base init runs.
 * getStringValue reports the stored limit as text. Each choice is written to the database right
 * away, and onDestroy starts a new download for the account if the value changed.
 */
package com.zalvilor.android.photoscreensaver.sources.fivehundredpx.settings;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.photos.downloader.PhotoDownloadService;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.fivehundredpx.data.FiveHundredPxAccountData;
import com.zalvilor.android.photoscreensaver.ui.leanback.selection.SingleSelectPreferenceStepFragment;

import java.util.Collections;

public class FiveHundredPxLimitStepFragment extends SingleSelectPreferenceStepFragment {

    /**
     * Assigned in init; getStringValue and onStringValueChosen read it, so they must run after
     * init.
     */
    private Account<FiveHundredPxAccountData> account;

    public FiveHundredPxLimitStepFragment() {
        super(
            R.string.source_fivehundredpx_limit_title,
            R.string.source_fivehundredpx_limit_summary,
            PhotoProviderType.FIVE_HUNDRED_PX.getName(),
            PhotoProviderType.FIVE_HUNDRED_PX.getIcon(),
            R.array.source_fivehundredpx_media_limit_entries,
            R.array.source_fivehundredpx_media_limit_values
        );
    }

    @Override
    protected String getStringValue() {
        // A stored limit of 100 is returned as "100".
        return String.valueOf(account.getData().getMaxPhotosPerAlbum());
    }

    @Override
    protected void init() {
        account = getAccount();
        super.init();
    }

    @Override
    public void onDestroy() {
        if (hasChanged()) {
            PhotoDownloadService.start(context, true, Collections.singleton(account), false);
        }
        super.onDestroy();
    }

    @Override
    protected void onStringValueChosen(final String value) {
        // The chosen value string is parsed, so "250" becomes 250; a non-numeric value would throw
        // NumberFormatException.
        account.getData().setMaxPhotosPerAlbum(Integer.parseInt(value));
        // Saving at once means the download started in onDestroy uses the new limit.
        db.accounts().updateData(account);
    }
}
