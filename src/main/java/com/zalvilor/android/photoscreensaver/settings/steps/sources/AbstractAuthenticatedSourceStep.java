/*
 * Builds the settings step that lists a provider's stored accounts and adds a sign-in action above
 * them. Each click on sign-in registers the helper in pendingAuths, then starts a new thread that
 * calls logout and then login. On failure the login listener shows a toast. On success it saves
 * the account and runs a contact sync on that thread, then posts to the main handler to open the
 * account's manage step and start a download. onActivityResult and onResume pass their events to
 * the pending helpers, so a sign-in that runs in another activity or screen can finish.
 */
package com.zalvilor.android.photoscreensaver.settings.steps.sources;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.leanback.widget.GuidedAction;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.auth.AuthenticationHelper;
import com.zalvilor.android.photoscreensaver.auth.OnLoginResultListener;
import com.zalvilor.android.photoscreensaver.contacts.sync.ContactSyncTask;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.photos.downloader.DownloadReporter;
import com.zalvilor.android.photoscreensaver.photos.downloader.PhotoDownloadService;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.facebook.FacebookMissingPermissionsException;
import com.zalvilor.android.photoscreensaver.ui.leanback.OnActionListener;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractAuthenticatedSourceStep<T extends Account.Data> extends MultiAccountSourceStepFragment<T> {

    private static final Logger LOG = LoggerFactory.getLogger(AbstractAuthenticatedSourceStep.class);

    /**
     * Created when the fragment is constructed, so it uses the looper of the constructing thread.
     * Login callbacks arrive on a worker thread, so toasts and fragment changes are posted through
     * it.
     */
    private final Handler handler = new Handler();
    /**
     * Each sign-in click appends the helper it uses. Nothing in this class removes entries, so
     * they stay for the fragment's lifetime.
     */
    private final Collection<AuthenticationHelper<?>> pendingAuths = Lists.newLinkedList();

    protected AbstractAuthenticatedSourceStep(final PhotoProviderType type) {
        super(type);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Helpers are tried in the order they were added. The first one that returns true for the
        // request code stops the loop, so later helpers never see that result.
        for (final AuthenticationHelper<?> auth : pendingAuths) {
            if (auth.handleLoginResult(requestCode, resultCode, data)) {
                break;
            }
        }
    }

    /**
     * Called once per onCreateActions. Every click on that action reuses the one helper it
     * returns.
     */
    protected abstract AuthenticationHelper<T> createAuthenticationHelper(final Context context);

    protected GuidedAction createAddAccountAction(final Activity activity) {
        return new GuidedAction.Builder(activity)
                .title(R.string.pref_account_name_sign_in_title)
                .description(getString(R.string.pref_account_name_sign_in_summary, type.getName(activity)))
                .build();
    }

    @Override
    protected void onCreateActions(final Bundle savedInstanceState, final Activity activity) {
        final AuthenticationHelper<T> auth = createAuthenticationHelper(activity);
        // The sign-in action is added before super.onCreateActions adds the per-account actions.
        addAction(createAddAccountAction(activity),
                new OnActionListener<>() {
                    @Override
                    public void onButtonClicked(final GuidedAction action) {
                        pendingAuths.add(auth);
                        // Login runs off the main thread. logout is always called before login, on
                        // the same thread and in that order.
                        new Thread(() -> {
                            auth.logout();
                            auth.login(new OnLoginResultListener<>() {
                                @Override
                                public void onCancelled() {
                                    LOG.warn("Login cancelled");
                                }

                                @Override
                                public void onError(final Exception e, final String method) {
                                    LOG.error("Failed to login to {}", type, e);
                                    onLoginError(e, method);
                                }

                                @Override
                                public void onSuccess(final Account<T> account, final String method) {
                                    LOG.info("Successfully logged in to: {}", account);
                                    onLoginSuccess(account, method);
                                }
                            });
                        }).start();

                    }
                });
        super.onCreateActions(savedInstanceState, activity);
    }

    @Override
    public void onResume() {
        super.onResume();

        for (final AuthenticationHelper<?> auth : pendingAuths) {
            auth.resume();
        }
    }

    private void onLoginError(final Exception e, final String method) {
        // Guava's ImmutableMap.of rejects null values, so a null method throws here before the
        // toast is posted.
        monitoring.logLogin(type, false, ImmutableMap.of("method", method));

        // This runs on the login thread, so the toast is posted to the handler rather than shown
        // directly.
        handler.post(() -> {
            if (e instanceof FacebookMissingPermissionsException) {
                Toast.makeText(context, R.string.source_facebook_login_error_permissions, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, context.getString(R.string.pref_login_error, e.getLocalizedMessage()), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void onLoginSuccess(final Account<T> account, final String method) {
        // Saving the account, logging and the contact sync all happen on the login thread. run is
        // called directly, so the sync is invoked before anything is posted to the UI.
        db.accounts().save(account);

        monitoring.logLogin(type, true, ImmutableMap.of("method", method));

        final DownloadReporter reporter = new DownloadReporter(context, db.reports(), monitoring);
        new ContactSyncTask(context, db, settings, reporter, 1).run(account);

        handler.post(() -> {
            // The fragment can be detached while login and sync run. In that case neither the
            // manage step nor the download is started, and only a warning is logged.
            if (isAdded()) {
                addFragment(createManageAccountStep(account));
                PhotoDownloadService.start(context, true, Collections.singleton(account), false);
            } else {
                LOG.warn("Ignoring login result, the fragment is no longer attached.");
            }
        });
    }
}
