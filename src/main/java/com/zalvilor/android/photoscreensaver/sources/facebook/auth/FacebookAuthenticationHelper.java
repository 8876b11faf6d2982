/*
 * Logs a user in to Facebook with the device-auth flow, checks that every scope in SCOPES was
 * granted, and then reads the user's profile through facebook4j to build a FacebookAccountData
 * account. The constructor clears any session held by the shared DeviceLoginManager. login
 * registers a result callback on callbackManager and then starts the login. handleLoginResult
 * forwards activity results to callbackManager, which invokes that callback, so login must run
 * before those results arrive. Success is checked and the profile fetched on a new thread, so the
 * listener is called from that thread.
 */
package com.zalvilor.android.photoscreensaver.sources.facebook.auth;

import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.login.DeviceLoginManager;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginResult;
import com.zalvilor.android.photoscreensaver.auth.AuthenticationHelper;
import com.zalvilor.android.photoscreensaver.auth.OnLoginResultListener;
import com.zalvilor.android.photoscreensaver.settings.steps.sources.AbstractAuthenticatedSourceStep;
import com.zalvilor.android.photoscreensaver.sources.facebook.FacebookMissingPermissionsException;
import com.zalvilor.android.photoscreensaver.sources.facebook.data.FacebookAccountData;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import facebook4j.Facebook;
import facebook4j.FacebookException;
import facebook4j.FacebookFactory;
import facebook4j.User;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FacebookAuthenticationHelper extends AuthenticationHelper<FacebookAccountData> {
    /**
     * Label sent with every success and error report, so the listener can tell which login path
     * produced the result.
     */
    private static final String AUTH_METHOD = String.format("Facebook SDK v%s", FacebookSdk.getSdkVersion());
    private static final Logger LOG = org.slf4j.LoggerFactory.getLogger(FacebookAuthenticationHelper.class);
    /**
     * Used both as the read permissions requested and as the set that must be granted; if any one
     * is missing, the login fails.
     */
    private static final Set<String> SCOPES = ImmutableSet.of("public_profile", "user_photos");

    private final DeviceLoginManager loginManager;
    private final CallbackManager callbackManager;

    public FacebookAuthenticationHelper(final AbstractAuthenticatedSourceStep<FacebookAccountData> fragment) {
        super(fragment);
        this.loginManager = DeviceLoginManager.getInstance();
        loginManager.setLoginBehavior(LoginBehavior.DEVICE_AUTH);
        // DeviceLoginManager.getInstance returns a shared manager, so this logs out whatever
        // session it held before this helper was created.
        loginManager.logOut();
        this.callbackManager = CallbackManager.Factory.create();
    }

    /**
     * Builds a facebook4j client from the SDK's application id and client token plus the granted
     * token, then fetches the current user with getMe. The account's userIds starts with only the
     * user's own id. A FacebookException from the lookup goes to callback.onError instead of being
     * thrown.
     */
    private void createAccountData(final AccessToken accessToken, final OnLoginResultListener<FacebookAccountData> callback) {
        try {
            final Facebook facebook = new FacebookFactory().getInstance();
            facebook.setOAuthAppId(FacebookSdk.getApplicationId(), FacebookSdk.getClientToken());
            facebook.setOAuthAccessToken(new facebook4j.auth.AccessToken(accessToken.getToken()));
            final User user = facebook.getMe();
            final FacebookAccountData accountData = new FacebookAccountData(accessToken.getToken(), user.getId(),
                user.getName(), ImmutableSet.of(user.getId()));
            callback.onSuccess(FacebookAccountData.create(accountData), AUTH_METHOD);
        } catch (FacebookException e) {
            callback.onError(e, AUTH_METHOD);
        }
    }

    @Override
    public boolean handleLoginResult(final int requestCode, final int resultCode, final Intent data) {
        // Returns whether callbackManager recognised the request code; a true result means the
        // registered FacebookCallback has been invoked.
        return callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void login(final OnLoginResultListener<FacebookAccountData> callback) {
        loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                // The permission check and the network lookup in createAccountData run here, off
                // the thread that delivered the result.
                new Thread(() -> {
                    final AccessToken accessToken = loginResult.getAccessToken();
                    final Set<String> permissions = accessToken.getPermissions();
                    LOG.info("Tried to log into facebook with permissions: {}", permissions);
                    // Required scopes minus granted ones; for example, granting only
                    // public_profile leaves {user_photos}, which reports the error and logs out
                    // again.
                    final Set<String> missingPermissions = Sets.difference(SCOPES, permissions);
                    if (!missingPermissions.isEmpty()) {
                        callback.onError(new FacebookMissingPermissionsException(missingPermissions), AUTH_METHOD);
                        logout();
                        return;
                    }
                    createAccountData(accessToken, callback);
                }).start();
            }

            @Override
            public void onError(final com.facebook.FacebookException e) {
                callback.onError(e, AUTH_METHOD);
            }

            @Override
            public void onCancel() {
                callback.onCancelled();
            }
        });
        // Comes after registerCallback so the result of this login reaches the callback above;
        // each call to login registers a fresh callback.
        loginManager.logInWithReadPermissions(getFragment(), SCOPES);
    }

    @Override
    public void logout() {
        loginManager.logOut();
    }

}
