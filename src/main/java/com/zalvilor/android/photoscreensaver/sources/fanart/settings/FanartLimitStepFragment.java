/*
 * Settings step that picks the maximum number of photos per album for one fanart account. The
 * account is fetched in init and its current limit is shown as a string. A choice is parsed and
 * written back through the account DAO, and leaving after a change restarts the download for that
 * account alone.
 */
package com.zalvilor.android.photoscreensaver.sources.fanart.settings;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.photos.downloader.PhotoDownloadService;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.fanart.data.FanartAccountData;
import com.zalvilor.android.photoscreensaver.ui.leanback.selection.SingleSelectPreferenceStepFragment;

import java.util.Collections;

public class FanartLimitStepFragment extends SingleSelectPreferenceStepFragment {

    private Account<FanartAccountData> account;

    public FanartLimitStepFragment() {
        super(
                R.string.source_fanart_limit_title,
                R.string.source_fanart_limit_summary,
                PhotoProviderType.FANART.getName(),
                PhotoProviderType.FANART.getIcon(),
                R.array.source_fanart_media_limit_entries,
                R.array.source_fanart_media_limit_values
        );
    }

    @Override
    protected String getStringValue() {
        return String.valueOf(account.getData().getMaxPhotosPerAlbum());
    }

    @Override
    protected void init() {
        // getStringValue dereferences this field, so it is assigned before the base init runs.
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
        // The value comes from the media limit values array and is parsed as a decimal int, e.g.
        // "50" becomes 50; a non-numeric entry would throw NumberFormatException.
        account.getData().setMaxPhotosPerAlbum(Integer.parseInt(value));
        db.accounts().updateData(account);
    }
}
