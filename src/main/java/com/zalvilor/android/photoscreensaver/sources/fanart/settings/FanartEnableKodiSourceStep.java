/*
 * Settings step that turns the Kodi fanart source on or off by choosing a host from a fixed list.
 * The current choice is read from the first stored fanart account. A choice either saves a new
 * account or deletes every existing one. Leaving the step after a change starts a download for the
 * fanart accounts stored at that point.
 */
package com.zalvilor.android.photoscreensaver.sources.fanart.settings;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.photos.downloader.PhotoDownloadService;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.fanart.data.KodiFanartAccountData;
import com.zalvilor.android.photoscreensaver.ui.leanback.selection.SingleSelectPreferenceStepFragment;
import com.google.common.base.Strings;
import com.google.common.collect.Iterables;

public class FanartEnableKodiSourceStep extends SingleSelectPreferenceStepFragment {

    private static final PhotoProviderType TYPE = PhotoProviderType.FANART;

    public FanartEnableKodiSourceStep() {
        super(
                R.string.source_fanart_kodi_title,
                R.string.source_fanart_kodi_summary,
                TYPE.getName(),
                TYPE.getIcon(),
                R.array.source_fanart_kodi_host_entries,
                R.array.source_fanart_kodi_host_values
        );
    }

    @Override
    protected String getStringValue() {
        // Only the first fanart account is consulted. With none stored, the empty string is the
        // current value, which matches the removal branch in onStringValueChosen.
        final Account account = Iterables.getFirst(db.accounts().get(TYPE), null);
        return account == null ? "" : ((KodiFanartAccountData) account.getData()).getAddress();
    }

    @Override
    public void onDestroy() {
        // Runs only when hasChanged() reports a different selection, and passes the fanart
        // accounts as they are stored at this moment.
        if (hasChanged()) {
            PhotoDownloadService.start(context, true, db.accounts().get(TYPE), false);
        }
        super.onDestroy();
    }

    @Override
    protected void onStringValueChosen(final String value) {
        // A null or empty value removes every fanart account and then calls db.clean(); any other
        // value is taken as the host address for a new account.
        if (Strings.isNullOrEmpty(value)) {
            for (final Account account : db.accounts().get(TYPE)) {
                db.accounts().delete(account);
            }
            db.clean();
        } else {
            final KodiFanartAccountData data = new KodiFanartAccountData(value, 10);
            db.accounts().save(KodiFanartAccountData.create(context, data));
            monitoring.logLogin(TYPE, true);
        }
    }
}
