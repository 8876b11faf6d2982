/*
 * Signs a user in to Google through one of two flows and reports the outcome to an
 * OnLoginResultListener. login fetches a device code, shows a dialog on the handler's thread and
 * starts a background thread that polls for the token until expiry, dismissal or the fragment's
 * removal. If Play Services is available, the dialog offers a button that abandons polling and
 * starts the Play Services sign-in activity, storing the callback under a fresh request code.
 * handleLoginResult must then be called with that activity's result; it finishes the token
 * exchange on another thread. Both flows build the account data through makeAccountData.
 */
package com.zalvilor.android.photoscreensaver.sources.google.auth;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.Html;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.auth.AuthenticationHelper;
import com.zalvilor.android.photoscreensaver.auth.OnLoginResultListener;
import com.zalvilor.android.photoscreensaver.service.urlshortener.UrlShortener;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.google.auth.client.GoogleDevicesSignInClient;
import com.zalvilor.android.photoscreensaver.sources.google.auth.client.GooglePlayServicesClient;
import com.zalvilor.android.photoscreensaver.sources.google.auth.client.transferables.CodeResponse;
import com.zalvilor.android.photoscreensaver.sources.google.data.GoogleAccountData;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.api.client.auth.oauth2.TokenResponseException;
import com.google.api.client.auth.openidconnect.IdToken;
import com.google.api.client.auth.openidconnect.IdTokenResponse;
import com.google.api.client.googleapis.auth.oauth2.GoogleTokenResponse;
import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.b_2;

public class GoogleAuthenticationHelper extends AuthenticationHelper<GoogleAccountData> {

    private static final Logger LOG = b_2.a(GoogleAuthenticationHelper.class);

    private static final String[] SCOPES = new String[]{"profile", "https://picasaweb.google.com/data/"};

    /**
     * Request codes are taken with incrementAndGet, so the first is 20001; because the counter is
     * static, codes stay distinct across instances within the process.
     */
    private static final AtomicInteger REQUEST_CODE_COUNTER = new AtomicInteger(20000);

    private final GoogleDevicesSignInClient signInClient;
    private final GooglePlayServicesClient playServicesClient;
    private final Context context;
    private final Handler handler;
    /**
     * Maps request codes to callbacks waiting for a Play Services result; handleLoginResult
     * removes each entry on lookup, so a code is served at most once.
     */
    private final Map<Integer, OnLoginResultListener<GoogleAccountData>> loginResultListeners = Maps.newConcurrentMap();

    public GoogleAuthenticationHelper(final Context context) {
        this.context = context;
        this.signInClient = new GoogleDevicesSignInClient(
                context.getString(R.string.keys_google_signin_client_id),
                context.getString(R.string.keys_google_signin_client_secret),
                SCOPES);
        this.playServicesClient = new GooglePlayServicesClient(
                context,
                context.getString(R.string.keys_google_playservices_client_id),
                context.getString(R.string.keys_google_playservices_client_secret),
                SCOPES);
        // The no-argument Handler binds to the constructing thread's Looper, so this constructor
        // must run on a Looper thread, and the dialog is built on that thread.
        this.handler = new Handler();
    }

    @Override
    public void login(final Fragment fragment, final OnLoginResultListener<GoogleAccountData> callback) {
        try {
            // Fetched synchronously on the caller's thread; a failure here reaches the outer catch
            // and onError before any dialog appears.
            final CodeResponse code = signInClient.getDeviceCode();
            LOG.b("Login to Google by entering device code {} at {}", code.getUserCode(), code.getVerificationUrl());

            // Set by the dialog's dismiss listener, which fires for every dismissal, including the
            // ones made by this code, and read by the polling condition.
            final AtomicBoolean dismissed = new AtomicBoolean(false);
            // Set when the Play Services button hands the login over to that flow.
            final AtomicBoolean handedOff = new AtomicBoolean(false);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(context).
                            setTitle(context.getString(R.string.source_google_login_title, code.getUserCode())).
                            setIcon(PhotoProviderType.PICASA.getIcon()).
                            setMessage(Html.fromHtml(context.getString(R.string.source_google_login_message, UrlShortener.prettify(code.getVerificationUrl())))).
                            setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(final DialogInterface dialog) {
                                    dismissed.set(true);
                                }
                            });
                    if (playServicesClient.isAvailable()) {
                        builder.setPositiveButton(R.string.source_google_login_play_services_account_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                // Set before dismissing so that, once the dismissal stops polling,
                                // the polling thread sees the hand-off and reports neither
                                // cancellation nor an error.
                                handedOff.set(true);
                                dialog.dismiss();

                                LOG.b("Starting Google Play Services sign-in process.");

                                // Each click gets a new code, and the callback stays in the map
                                // until handleLoginResult is called with that code.
                                final int requestCode = REQUEST_CODE_COUNTER.incrementAndGet();
                                loginResultListeners.put(requestCode, callback);
                                final Intent intent = playServicesClient.getSignInIntent();
                                fragment.startActivityForResult(intent, requestCode);
                            }
                        });
                    }
                    final Dialog dialog = builder.show();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The deadline is counted from when the poll thread starts; e.g.
                                // expiresIn 1800 puts it 1,800,000 ms later.
                                final long until = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(code.getExpiresIn());
                                final IdTokenResponse t = pollForToken(code.getDeviceCode(), code.getInterval(), new Supplier<Boolean>() {
                                    @Override
                                    public Boolean get() {
                                        // Leaving the screen or dismissing the dialog makes
                                        // pollForToken return null, which ends in onCancelled
                                        // unless the login was handed off.
                                        return System.currentTimeMillis() < until && fragment.isAdded() && !dismissed.get();
                                    }
                                });
                                // The dialog is dismissed on every outcome, including the null
                                // case, where it may already be dismissed.
                                dialog.dismiss();
                                if (handedOff.get()) {
                                    return;
                                }

                                if (t == null) {
                                    LOG.b("Gave up polling for token, cancelling login request.");
                                    callback.onCancelled();
                                } else {
                                    LOG.b("Received token response");
                                    // The user id comes from the token's subject and the name from
                                    // its name claim, cast to String; makeAccountData rejects a
                                    // null subject with a NullPointerException, which lands in the
                                    // catch below.
                                    final IdToken.Payload payload = t.parseIdToken().getPayload();
                                    final String userId = payload.getSubject();
                                    final String name = (String) payload.get("name");
                                    final GoogleAccountData data = makeAccountData(signInClient.getId(), signInClient.getSecret(), t.getRefreshToken(), userId, name);
                                    LOG.b("Signed in to Google account via device sign-in (clientId: {}).", data.getClientId());
                                    callback.onSuccess(GoogleAccountData.create(data));
                                }
                            } catch (Exception e) {
                                // Failures from polling, token parsing or the callback also close
                                // the dialog; they are not reported when the login was handed to
                                // Play Services.
                                dialog.dismiss();
                                if (!handedOff.get()) {
                                    callback.onError(e);
                                }
                            }
                        }
                    }).start();
                }
            });
        } catch (Exception e) {
            callback.onError(e);
        }
    }

    @Override
    public void logout() {
        // Both clients are signed out, whichever flow was used.
        signInClient.logout();
        playServicesClient.logout();
    }

    /**
     * Sleeps before every request, so the first request goes out one interval after the call.
     * shouldContinue is checked before and after the sleep, so no request goes out after it turns
     * false. A TokenResponseException for a pending or slowed-down request means no token
     * yet and polling continues. Other token errors and IOExceptions end polling and propagate.
     */
    private IdTokenResponse pollForToken(final String deviceCode, final int intervalSeconds, final Supplier<Boolean> shouldContinue) throws InterruptedException, IOException {
        while (shouldContinue.get()) {
            TimeUnit.SECONDS.sleep(intervalSeconds);
            if (!shouldContinue.get()) {
                break;
            }
            try {
                return signInClient.getToken(deviceCode);
            } catch (final TokenResponseException e) {
                // A TokenResponseException without details or without an error code also keeps
                // polling, since the condition below needs a non-null code to rethrow.
                final String error = e.getDetails() == null ? null : e.getDetails().getError();
                if (error != null && !"authorization_pending".equals(error) && !"slow_down".equals(error)) {
                    throw e;
                }
            }
        }
        return null;
    }

    @Override
    public boolean handleLoginResult(final int requestCode, final int resultCode, final Intent data) {
        // Unknown or already handled request codes return false, so the caller can route the
        // result elsewhere.
        final OnLoginResultListener<GoogleAccountData> callback = loginResultListeners.remove(requestCode);
        if (callback == null) {
            return false;
        }
        try {
            final GoogleSignInAccount account = playServicesClient.getResult(data);
            // A null account fails here with IllegalStateException, which the last catch passes to
            // onError.
            Preconditions.checkState(account != null, "Signed in with null account");

            // The token exchange runs on a new thread; its success or failure reaches the callback
            // from that thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final GoogleTokenResponse t = playServicesClient.getToken(account.i());
                        final GoogleAccountData accountData = makeAccountData(playServicesClient.getId(), playServicesClient.getSecret(), t.getRefreshToken(), account.a(), account.e());
                        LOG.b("Signed in to Google account via Google Play Services (clientId: {}).", accountData.getClientId());
                        callback.onSuccess(GoogleAccountData.create(accountData));
                    } catch (Exception e) {
                        callback.onError(e);
                    }
                }
            }).start();
        } catch (ApiException e) {
            // status.e() selects cancellation; otherwise the error message is formatted from a
            // string resource with status.f() and status.a().
            final Status status = new Status(e.a());
            if (status.e()) {
                callback.onCancelled();
            } else {
                callback.onError(new IllegalStateException(context.getString(R.string.source_google_login_error_unknown, status.f(), status.a())));
            }
        } catch (Exception e) {
            callback.onError(e);
        }
        // True once a stored callback was found, whatever the outcome of the sign-in.
        return true;
    }

    private GoogleAccountData makeAccountData(final String clientId, final String clientSecret, final String refreshToken, final String userId, final String name) {
        final GoogleAccountData accountData;
        // Arguments are evaluated in order, so a null userId fails in checkNotNull before the
        // limit check dereferences it; the user id set holds just this one id.
        accountData = new GoogleAccountData(
                clientId,
                clientSecret,
                refreshToken,
                userId,
                name,
                Collections.singleton(Preconditions.checkNotNull(userId)),
                false,
                false,
                userId.equals("DEMO_ACCOUNT_USER_ID") /* one special-cased account gets a limit of 7 */ ? 7 : Long.MAX_VALUE);
        return accountData;
    }
}
