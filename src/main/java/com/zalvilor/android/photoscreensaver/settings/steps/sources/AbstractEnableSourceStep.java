/*
 * Builds a yes/no settings step for a provider that needs no sign-in. The value is yes while
 * getCurrentAccount finds an account. Choosing yes saves the account made by createAccount and
 * logs a login. Choosing no deletes the current account and cleans the database. On destroy, if
 * the choice changed and an account still exists, downloads start for every stored account of this
 * type.
 */
package com.zalvilor.android.photoscreensaver.settings.steps.sources;

import android.app.Activity;

import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.photos.downloader.PhotoDownloadService;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.ui.leanback.selection.BooleanPreferenceStepFragment;

import java.util.Optional;

public abstract class AbstractEnableSourceStep<T extends Account.Data> extends BooleanPreferenceStepFragment {

    protected final PhotoProviderType type;

    protected AbstractEnableSourceStep(final PhotoProviderType type) {
        // Title and description resource ids are 0 because getTitle and getDescription below take
        // their text from the provider type.
        super(0, 0, type.getName(), type.getIcon());
        this.type = type;
    }

    protected abstract Optional<Account<T>> getCurrentAccount();

    protected abstract Account<T> createAccount();

    @Override
    protected boolean getBooleanValue() {
        return getCurrentAccount().isPresent();
    }

    @Override
    protected void onBooleanValueChosen(final boolean value) {
        if (value) {
            db.accounts().save(createAccount());
            monitoring.logLogin(type, true);
        } else {
            // If no account exists, choosing no does nothing.
            getCurrentAccount().ifPresent(account -> {
                db.accounts().delete(account);
                db.clean();
            });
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
    public void onDestroy() {
        if (hasChanged()) {
            // This only runs when an account exists, so a change that disabled the source starts
            // no download. It passes every account of the type, not just the current one.
            getCurrentAccount().ifPresent(account -> PhotoDownloadService.start(context, true, db.accounts().get(type), false));
        }
        super.onDestroy();
    }
}
