/*
 * Multi-select step that lists only accounts whose provider supports video and toggles, per
 * account, whether its videos are included in the screensaver. The item map is built in init from
 * the database before the parent's init runs. Each check or uncheck is then read from and written
 * to the stored account record by account id.
 */
package com.zalvilor.android.photoscreensaver.settings.steps.screensaver;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.ui.leanback.selection.MultiSelectPreferenceStepFragment;
import com.zalvilor.android.photoscreensaver.ui.leanback.selection.SelectPreferenceStepFragment;
import com.google.common.collect.Maps;

public class IncludeVideoStepFragment extends MultiSelectPreferenceStepFragment {

    public IncludeVideoStepFragment() {
        super(
                R.string.pref_include_video_in_screensaver_title,
                R.string.pref_include_video_in_screensaver_summary,
                R.string.pref_customise_screensaver_title,
                R.drawable.ic_launcher_large
        );
    }

    @Override
    protected void init() {
        // A LinkedHashMap keeps the items in the order db.accounts().all() returns them.
        items = Maps.newLinkedHashMap();

        for (final Account account : db.accounts().all()) {
            if (account.getProvider().isSupportsVideo()) {
                final String key = account.getId();
                final String title = account.getName();
                final int icon = account.getProvider().getIcon();
                // The account id is the item key and is later used to look the account up again.
                // The description slot is null and the provider supplies the icon.
                items.put(key, new SelectPreferenceStepFragment.Item(title, key, null, icon));
            }
        }

        // super.init() runs only after items is filled, so the parent sees the finished account
        // list.
        super.init();
    }

    @Override
    protected boolean isSelected(final String key) {
        // The account is re-read on each call. An id with no matching account is shown as
        // unselected.
        return db.accounts().get(key, Account.Data.class).map(Account::isIncludeVideoInScreensaver).orElse(false);
    }

    @Override
    protected void onItemClicked(final String key, final boolean selected) {
        // An account that no longer exists is skipped silently. Otherwise, the flag is changed and
        // the record is saved at once.
        db.accounts().get(key, Account.Data.class).ifPresent(account -> {
            account.setIncludeVideoInScreensaver(selected);
            db.accounts().save(account);
        });
    }

}
