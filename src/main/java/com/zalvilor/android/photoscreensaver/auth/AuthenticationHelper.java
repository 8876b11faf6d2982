/*
 * Base for provider-specific login flows tied to an authenticated source settings step, which
 * serves both as fragment and, through its activity, as context. Subclasses implement login and
 * report through the listener; the other hooks default to doing nothing or reporting nothing
 * handled.
 */
package com.zalvilor.android.photoscreensaver.auth;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.settings.steps.sources.AbstractAuthenticatedSourceStep;

public abstract class AuthenticationHelper<T extends Account.Data> {

    private final AbstractAuthenticatedSourceStep<T> step;

    public AuthenticationHelper(final AbstractAuthenticatedSourceStep<T> step) {
        this.step = step;
    }

    protected Context getContext() {
        // Returns null while the step fragment is not attached to an activity.
        return step.getActivity();
    }

    protected Fragment getFragment() {
        return step;
    }

    abstract public void login(OnLoginResultListener<T> onLoginResultListener);

    public void logout() {}

    /**
     * Returning false tells the caller that this helper did not consume the activity result.
     */
    public boolean handleLoginResult(final int requestCode, final int resultCode, final Intent data) {
        return false;
    }

    public void resume() {}
}
