/*
 * Runs Google sign-in for a settings step, trying the device-code flow first. login requests a
 * code, shows a dialog with the user code and verification URL, then polls the token endpoint on a
 * background thread until it gets a token, the code expires, the step is detached or the dialog is
 * dismissed. An HTTP error from the code request, or the dialog's alternative button, opens a
 * second dialog offering Play Services sign-in when available and AppAuth sign-in. Each path
 * reports to the OnLoginResultListener with a method label, and subclasses build the Account
 * through makeAccountData.
 */
package com.zalvilor.android.photoscreensaver.sources.google;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.Html;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.auth.AuthenticationHelper;
import com.zalvilor.android.photoscreensaver.auth.OnLoginResultListener;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.service.urlshortener.UrlShortener;
import com.zalvilor.android.photoscreensaver.settings.steps.sources.AbstractAuthenticatedSourceStep;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.google.auth.client.GoogleAccountResultListener;
import com.zalvilor.android.photoscreensaver.sources.google.auth.client.GooglePlayServicesClient;
import com.zalvilor.android.photoscreensaver.util.auth.device.CodeResponse;
import com.zalvilor.android.photoscreensaver.util.auth.device.DeviceSignInClient;
import com.zalvilor.android.photoscreensaver.util.auth.oauth.AppAuthCallback;
import com.zalvilor.android.photoscreensaver.util.auth.oauth.AppAuthSignInClient;
import com.google.api.client.auth.oauth2.TokenResponseException;
import com.google.api.client.auth.openidconnect.IdToken;
import com.google.api.client.auth.openidconnect.IdTokenResponse;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.HttpException;

/**
 * T is the concrete account data type that makeAccountData produces.
 */
public abstract class GoogleAuthenticationHelper<T extends GoogleAccountData> extends AuthenticationHelper<T> {

  private static final Logger LOG = LoggerFactory.getLogger(GoogleAuthenticationHelper.class);

  /**
   * These labels go to the listener with each result to name the sign-in method that produced it.
   */
  private static final String APPAUTH_AUTH_METHOD = "AppAuth v0.7.1";
  private static final String DEVICE_AUTH_METHOD = "Google Device SignIn";

  /**
   * Always requested, with the constructor's extra scopes appended after them.
   */
  private static final Collection<String> DEFAULT_SCOPES = ImmutableList.of(
      "profile",
      "openid"
  );

  /**
   * The device flow uses BASE_URL, DEVICE_CODE_URL and TOKEN_URL; AppAuth uses AUTH_URL, TOKEN_URL
   * and REDIRECT_URI.
   */
  private static final Uri BASE_URL = Uri.parse("https://accounts.google.com");
  private static final Uri AUTH_URL = Uri.parse("https://accounts.google.com/o/oauth2/v2/auth");
  private static final Uri DEVICE_CODE_URL = Uri.parse("https://accounts.google.com/o/oauth2/device/code");
  private static final Uri TOKEN_URL = Uri.parse("https://www.googleapis.com/oauth2/v4/token");
  private static final Uri REDIRECT_URI = Uri.parse("com.zalvilor.android.photoscreensaver:/oauth2redirect");

  private final PhotoProviderType type;
  private final DeviceSignInClient signInClient;
  private final GooglePlayServicesClient playServicesClient;
  private final AppAuthSignInClient appAuthSignInClient;
  /**
   * new Handler() binds to the constructing thread's Looper, so the constructor must run on such a
   * thread, and every posted dialog runs there.
   */
  private final Handler handler;

  public GoogleAuthenticationHelper(final PhotoProviderType type, final AbstractAuthenticatedSourceStep<T> fragment,
                                    final String... scopes) {
    super(fragment);
    this.type = type;
    // requireContext throws if the fragment is not attached, so the helper can only be created for
    // an attached step.
    final Context context = fragment.requireContext();

    // For example, extra scopes ("x") give [profile, openid, x]. ImmutableList rejects nulls, so a
    // null scope throws here.
    final Collection<String> allScopes = ImmutableList.<String>builder()
        .addAll(DEFAULT_SCOPES)
        .addAll(Arrays.asList(scopes))
        .build();

    // Each of the three clients gets its own id and secret from resources but the same scope list.
    signInClient = new DeviceSignInClient(
        BASE_URL, DEVICE_CODE_URL, TOKEN_URL,
        context.getString(R.string.keys_google_signin_client_id),
        context.getString(R.string.keys_google_signin_client_secret),
        allScopes);
    playServicesClient = new GooglePlayServicesClient(context,
                                                      context.getString(R.string.keys_google_playservices_client_id),
                                                      context.getString(R.string.keys_google_playservices_client_secret),
                                                      allScopes);
    appAuthSignInClient = new AppAuthSignInClient(context, AUTH_URL, TOKEN_URL, REDIRECT_URI,
                                                  context.getString(R.string.keys_appauth_client_id),
                                                  context.getString(R.string.keys_appauth_client_secret),
                                                  allScopes
    );
    handler = new Handler();
  }

  private void alternativeSignIn(final OnLoginResultListener<T> listener) {

    final Context context = getContext();
    // Posted because this runs from login's error path and from a dialog button, and the new
    // dialog must be built on the handler's thread.
    handler.post(() -> {
      final AlertDialog.Builder dialog = new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert)
          .setTitle(context.getString(R.string.source_google_login_alternative_title, type.getName(context)))
          .setIcon(type.getIcon());

      // AppAuth is always offered; the Play Services button appears only when that client reports
      // it is available.
      if (playServicesClient.isAvailable()) {
        dialog.setNegativeButton(R.string.source_google_login_play_services_account_button, (d, which) -> {
          d.dismiss();
          playServicesSignIn(listener);
        });
      }
      dialog.setPositiveButton(R.string.source_google_login_appauth_account_button, (d, which) -> {
        d.dismiss();
        appAuthSignIn(listener);
      });

      dialog.show();
    });
  }

  private void appAuthSignIn(final OnLoginResultListener<T> callback) {
    LOG.info("Starting AppAuth sign-in process using {}", APPAUTH_AUTH_METHOD);
    // Each outcome is forwarded to the caller's listener with the AppAuth label; a success is
    // first turned into an Account by makeAccountData.
    appAuthSignInClient.signIn(new AppAuthCallback() {
      @Override
      public void onCancelled() {
        callback.onCancelled();
      }

      @Override
      public void onSuccess(final String clientId, final String clientSecret, final String authCode, final String refreshToken,
                            final String userId, final String username) {
        callback.onSuccess(makeAccountData(clientId, clientSecret, refreshToken, userId, username), APPAUTH_AUTH_METHOD);
      }

      @Override
      public void onError(final Exception e) {
        callback.onError(e, APPAUTH_AUTH_METHOD);
      }
    });
  }

  /**
   * Sleeps interval seconds before each request and checks the condition again after waking, so a
   * dismissal during the sleep sends no further request. Returns null once the condition fails.
   * For example, interval 5 and a 1800-second expiry allow about 360 attempts.
   */
  private IdTokenResponse pollForToken(final String deviceCode, final int interval,
                                       final Supplier<Boolean> condition) throws InterruptedException, IOException {
    while (condition.get()) {
      TimeUnit.SECONDS.sleep(interval);
      if (!condition.get()) {
        break;
      }
      try {
        // A TokenResponseException for a pending or slowed-down request means the user has not
        // approved yet, so polling continues. Other token errors and IOExceptions end polling and
        // propagate.
        return signInClient.getToken(deviceCode);
      } catch (TokenResponseException e) {
        // An exception with no parsed details, or no error code, leaves error null and polling
        // continues.
        final String error = e.getDetails() == null ? null : e.getDetails().getError();
        if (error != null && !"authorization_pending".equals(error) && !"slow_down".equals(error)) {
          throw e;
        }
      }
    }
    return null;
  }

  private void playServicesSignIn(final OnLoginResultListener<T> callback) {
    // The label includes the Play Services client version reported at the time of the call.
    final String authMethod = String.format("Google Play Services %s", playServicesClient.getVersion());
    LOG.info("Starting Google Play Services sign-in process using {}", authMethod);
    // Takes the fragment, and handleLoginResult forwards activity results to this same client.
    playServicesClient.signIn(getFragment(), new GoogleAccountResultListener() {
      @Override
      public void onCancelled() {
        callback.onCancelled();
      }

      @Override
      public void onSuccess(final String clientId, final String clientSecret,
                            final String refreshToken, final String userId, final String username) {
        callback.onSuccess(makeAccountData(clientId, clientSecret, refreshToken, userId, username), authMethod);
      }

      @Override
      public void onError(final Exception e) {
        callback.onError(e, authMethod);
      }
    });
  }

  /**
   * The client id and secret passed in are stored so that toCredential later refreshes the token
   * with the client that issued it.
   */
  protected abstract Account<T> makeAccountData(final String clientId, final String clientSecret,
                                                final String refreshToken,
                                                final String userId, final String name);

  /**
   * @return True if the intent was handled
   */
  @Override
  public boolean handleLoginResult(final int requestCode, final int resultCode, final Intent data) {
    // Only the Play Services client is asked; resultCode is not passed on.
    return playServicesClient.handleLoginResult(requestCode, data);
  }

  @Override
  public void login(final OnLoginResultListener<T> listener) {

    final Context context = getContext();
    try {
      // Called directly on the caller's thread before anything is posted; a retrofit HttpException
      // here switches to the alternative dialog.
      final CodeResponse codeResponse = signInClient.getDeviceCode();
      LOG.trace("Login to Google by entering device code {} at {}", codeResponse.getUserCode(), codeResponse.getVerificationUrl());

      // Written from dialog callbacks and read by the polling thread, hence atomic. dismissed
      // becomes true on any dismissal, including the alternative button and the poller's own
      // dismiss; alternative marks that the user chose another method.
      final AtomicBoolean dismissed = new AtomicBoolean(false);
      final AtomicBoolean alternative = new AtomicBoolean(false);

      handler.post(() -> {
        final Dialog dialog = new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert)
            .setTitle(context.getString(R.string.source_google_login_title, codeResponse.getUserCode()))
            .setIcon(type.getIcon())
            .setMessage(Html.fromHtml(context.getString(R.string.source_google_login_message,
                                                        UrlShortener.prettify(codeResponse.getVerificationUrl()))))
            .setOnDismissListener(d -> dismissed.set(true))
            .setPositiveButton(R.string.source_google_login_alternative_button, (d, which) -> {
              alternative.set(true);
              d.dismiss();
              alternativeSignIn(listener);
            })
            .show();

        // Polling sleeps between requests, so it runs on its own thread rather than on the
        // handler's thread.
        new Thread(() -> {
          try {
            // For example, expiresIn 1800 gives now plus 1,800,000 ms.
            final long expiry = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(codeResponse.getExpiresIn());

            final IdTokenResponse response = pollForToken(codeResponse.getDeviceCode(), codeResponse.getInterval(),
                                                          () -> System.currentTimeMillis() < expiry && getFragment().isAdded() && !dismissed.get());

            // Closed in every outcome; this also fires the dismiss listener, which no longer
            // matters once polling has returned.
            dialog.dismiss();

            if (response == null) {
              LOG.debug("Gave up polling for token, cancelling login request.");
              // Expiry, detachment and dismissal are reported as cancellation, not as an
              // error, unless the alternative sign-in took over.
              if (!alternative.get()) {
                listener.onCancelled();
              }
            } else {

              LOG.debug("Received token response");

              // The "name" claim may be absent, in which case getUsername later reports "Unknown".
              final IdToken.Payload payload = response.parseIdToken().getPayload();
              final String userId = payload.getSubject();
              final String username = (String) payload.get("name");

              // The device client's own id and secret are stored with the refresh token it issued.
              final Account<T> data = makeAccountData(signInClient.getId(), signInClient.getSecret(), response.getRefreshToken(), userId, username);
              LOG.info("Signed in to Google account via device sign-in (clientId: {}).", data.getData().getClientId());
              listener.onSuccess(data, DEVICE_AUTH_METHOD);
            }
          } catch (Exception e) {
            dialog.dismiss();
            listener.onError(e, DEVICE_AUTH_METHOD);
          }
        }).start();

      });

    } catch (HttpException e) {
      try {
        // Logs the error body when it can be read; if reading it fails, the fallback below still
        // logs the original exception.
        LOG.warn("Not using device sign-in due to error: {}", e.response().errorBody().string(), e);
      } catch (Exception e1) {
        LOG.error("Not using device sign-in due to unknown error", e);
      }
      // The device flow is skipped and the user picks Play Services or AppAuth instead.
      alternativeSignIn(listener);
    } catch (Exception e) {
      // Other failures from the code request end login with an error, and no alternative is
      // offered.
      listener.onError(e, DEVICE_AUTH_METHOD);
    }
  }

  @Override
  public void logout() {
    // Signs out of both interactive clients; the device flow keeps no sign-in state here.
    playServicesClient.logout();
    appAuthSignInClient.logout();
  }

  @Override
  public void resume() {
    // Forwarded so the AppAuth client can pick up its result when the step resumes.
    appAuthSignInClient.resume();
  }
}
