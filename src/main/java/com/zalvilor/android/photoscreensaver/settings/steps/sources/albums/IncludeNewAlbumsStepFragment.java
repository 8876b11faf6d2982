/*
 * Settings step offering a yes/no choice for whether albums that appear later on one account are
 * included automatically. The current value is read from the account loaded in init, and a new
 * choice is saved to the database at once, unlike the visibility step that saves only on destroy.
 */
package com.zalvilor.android.photoscreensaver.settings.steps.sources.albums;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.ui.leanback.selection.BooleanPreferenceStepFragment;

public class IncludeNewAlbumsStepFragment extends BooleanPreferenceStepFragment {

    private Account<?> account;

    public IncludeNewAlbumsStepFragment() {
        super(R.string.pref_include_new_albums_title, R.string.pref_include_new_albums_summary, R.string.app_name, R.drawable.ic_launcher_large);
    }

    @Override
    protected boolean getBooleanValue() {
        return account.isIncludeNewAlbums();
    }

    @Override
    public String getBreadcrumb(final Activity activity) {
        maybeInit(activity);
        return account.getProvider().getName(activity);
    }

    @Override
    public Drawable getIcon(final Activity activity) {
        maybeInit(activity);
        // The icon comes from the account's provider, not from the launcher drawable passed to the
        // constructor.
        return activity.getDrawable(account.getProvider().getIcon());
    }

    @Override
    protected void init() {
        this.account = getAccount();
        super.init();
    }

    @Override
    protected void onBooleanValueChosen(final boolean value) {
        account.setIncludeNewAlbums(value);
        db.accounts().save(account);
    }

}
