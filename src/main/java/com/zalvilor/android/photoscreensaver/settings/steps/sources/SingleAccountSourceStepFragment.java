/*
 * Builds the manage step for a provider that has one fixed account, looked up by an id built from
 * the type and the given account id. Sign-out is turned off. Title, description, icon and subtitle
 * come from the provider type rather than the account. A missing account leads to null, which the
 * parent step handles by showing no actions.
 */
package com.zalvilor.android.photoscreensaver.settings.steps.sources;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;

public abstract class SingleAccountSourceStepFragment<T extends Account.Data> extends AbstractManageAccountStep<T> {

    private final String accountId;

    protected SingleAccountSourceStepFragment(final PhotoProviderType type, final String accountId) {
        super(type);

        setBreadcrumbResId(R.string.pref_sources_title);
        // Account.makeId combines the type with the given id, and getAccount looks up that
        // combined id.
        this.accountId = Account.makeId(type, accountId);
    }

    @Override
    protected <U extends Account.Data> Account<U> getAccount() {
        // Looks up by the generic Account.Data class, then uses a raw cast to give back whatever
        // data type the caller asks for. A missing account becomes null.
        return (Account) db.accounts().get(accountId, Account.Data.class).orElse(null);
    }

    @Override
    protected boolean allowRemoveAccount() {
        // No sign-out action is shown for this fixed account.
        return false;
    }

    @Override
    public String getTitle(final Activity activity) {
        maybeInit(activity);
        return type.getTitle(activity);
    }

    @Override
    public String getDescription(final Activity activity) {
        maybeInit(activity);
        return type.getDescription(activity);
    }

    @Override
    protected Drawable getIconForParent(final Activity activity) {
        maybeInit(activity);
        return getIcon(activity);
    }

    @Override
    protected String getDescriptionForParent(final Activity activity) {
        maybeInit(activity);
        return type.getSubTitle(activity);
    }
}
