/*
 * Edits a single account's flag for including video in the screensaver. It reads and saves the
 * flag through the Account object rather than global settings. That account is loaded in init. The
 * breadcrumb and icon take the account provider's name and icon, and both call maybeInit before
 * touching the field.
 */
package com.zalvilor.android.photoscreensaver.settings.steps.screensaver.transitions.fade;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.ui.leanback.selection.BooleanPreferenceStepFragment;

public class IncludeVideoInScreensaverStepFragment extends BooleanPreferenceStepFragment {

    /**
     * Stays null until init runs, which is why every accessor other than the value callbacks calls
     * maybeInit first.
     */
    private Account<?> account;

    public IncludeVideoInScreensaverStepFragment() {
        super(R.string.pref_include_video_in_screensaver_title, R.string.pref_include_video_in_screensaver_summary, 0, 0);
    }

    @Override
    protected boolean getBooleanValue() {
        return account.isIncludeVideoInScreensaver();
    }

    @Override
    protected void onBooleanValueChosen(final boolean value) {
        account.setIncludeVideoInScreensaver(value);
        // Saving the whole account persists the flag changed on the line above.
        db.accounts().save(account);
    }

    @Override
    public String getBreadcrumb(final Activity activity) {
        maybeInit(activity);
        return account.getProvider().getName(activity);
    }

    @Override
    public Drawable getIcon(final Activity activity) {
        maybeInit(activity);
        return ContextCompat.getDrawable(activity, account.getProvider().getIcon());
    }

    @Override
    protected void init() {
        account = getAccount();
        // The account is assigned before super.init(), so the field is already set for anything
        // the parent's init goes on to call.
        super.init();
    }
}
