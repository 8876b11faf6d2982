/*
 * Builds a provider step that lists one sub-step for each stored account of its type.
 * createManageAccountStep supplies each sub-step and can return null to leave an account out.
 * Actions are rebuilt on every resume, so accounts added or removed in sub-steps show on return.
 * Title, description, subtitle and icon come from the provider type, not from any account.
 */
package com.zalvilor.android.photoscreensaver.settings.steps.sources;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.ui.leanback.SecondStepFragment;

public abstract class MultiAccountSourceStepFragment<T extends Account.Data> extends SecondStepFragment {

    protected final PhotoProviderType type;

    protected MultiAccountSourceStepFragment(final PhotoProviderType type) {
        super(0, 0, R.string.pref_sources_title, type.getIcon());
        this.type = type;
    }

    /**
     * Returning null skips that account. No action is added for it.
     */
    protected abstract AbstractManageAccountStep<T> createManageAccountStep(final Account<T> account);

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilding here is what picks up accounts saved or deleted while a sub-step was open.
        recreateActions();
    }

    @Override
    protected void onCreateActions(final Bundle savedInstanceState, final Activity activity) {
        // Order follows what db.accounts().get(type) returns. With no stored accounts, this adds
        // no account sub-steps.
        for (final Account<T> account : db.accounts().<T>get(type)) {
            final AbstractManageAccountStep<T> sourceStepFragment = createManageAccountStep(account);
            if (sourceStepFragment != null) {
                addStepAction(sourceStepFragment);
            }
        }
    }

    @Override
    protected String getTitle(final Activity activity) {
        maybeInit(activity);
        return type.getTitle(activity);
    }

    @Override
    protected String getDescription(final Activity activity) {
        maybeInit(activity);
        return type.getDescription(activity);
    }

    @Override
    protected Drawable getIconForParent(final Activity activity) {
        maybeInit(activity);
        return getIcon(activity);
    }

    @Override
    public String getDescriptionForParent(final Activity activity) {
        maybeInit(activity);
        return type.getSubTitle(activity);
    }

}
