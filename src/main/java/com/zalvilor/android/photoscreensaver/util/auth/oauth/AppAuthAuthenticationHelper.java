/*
 * Connects an AppAuthSignInClient to the app's AuthenticationHelper contract. login starts the
 * browser sign-in and maps each AppAuthCallback outcome onto the OnLoginResultListener, tagging
 * results with a fixed method label. resume and logout go straight through to the client.
 * Subclasses supply makeAccount to turn the returned credentials into an Account of their data
 * type. resume has to be called when the host returns to the foreground, because that is when the
 * client collects the redirect and fires the callback.
 */
package com.zalvilor.android.photoscreensaver.util.auth.oauth;

import android.content.Context;
import android.net.Uri;

import com.zalvilor.android.photoscreensaver.auth.AuthenticationHelper;
import com.zalvilor.android.photoscreensaver.auth.OnLoginResultListener;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.settings.steps.sources.AbstractAuthenticatedSourceStep;
import com.google.common.base.Preconditions;

import java.util.Collection;

public abstract class AppAuthAuthenticationHelper<T extends Account.Data> extends AuthenticationHelper<T> {

    private static final String AUTH_METHOD = "AppAuth v0.7.1";

    private final AppAuthSignInClient appAuthSignInClient;

    /**
     * Runs on the background thread the client starts for success. userId and userName are null
     * when the token reply had no ID token.
     */
    protected abstract Account<T> makeAccount(final String clientId, final String clientSecret,
                                              final String accessToken, final String refreshToken,
                                              final String userId, final String userName) throws Exception;

    public AppAuthAuthenticationHelper(final AbstractAuthenticatedSourceStep<T> step, final Uri authUrl, final Uri tokenUrl, final Uri redirectUrl, final String clientId, final String clientSecret, final Collection<String> scopes) {
        super(step);
        // Throws NullPointerException when the step has no context, before the client is built.
        final Context context = Preconditions.checkNotNull(getContext());
        this.appAuthSignInClient = new AppAuthSignInClient(context, authUrl, tokenUrl, redirectUrl, clientId, clientSecret, scopes);
    }

    @Override
    public void resume() {
        appAuthSignInClient.resume();
    }

    @Override
    public void login(final OnLoginResultListener<T> callback) {
        appAuthSignInClient.signIn(new AppAuthCallback() {
            @Override
            public void onSuccess(final String clientId, final String clientSecret, final String accessToken,
                                  final String refreshToken, final String userId, final String userName) {
                try {
                    // An exception from makeAccount is reported as a login error instead of
                    // escaping the callback's thread.
                    callback.onSuccess(makeAccount(clientId, clientSecret, accessToken, refreshToken, userId, userName), AUTH_METHOD);
                } catch (Exception e) {
                    callback.onError(e, AUTH_METHOD);
                }
            }

            @Override
            public void onCancelled() {
                callback.onCancelled();
            }

            @Override
            public void onError(final Exception error) {
                callback.onError(error, AUTH_METHOD);
            }
        });
    }

    @Override
    public void logout() {
        appAuthSignInClient.logout();
    }

}
