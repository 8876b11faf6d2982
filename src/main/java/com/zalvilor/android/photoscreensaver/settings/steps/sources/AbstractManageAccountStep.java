/*
 * Builds the step for managing one account. It can offer content management, a refresh, an
 * optional sign-out and, when reports exist, a status entry. onResume reloads the account and
 * rebuilds all actions, so changes made in sub-steps show on return. When no account is found, no
 * actions are added and the title falls back to the provider name. Subclasses can change the
 * content sub-step and whether sign-out is allowed through the two hook methods.
 */
package com.zalvilor.android.photoscreensaver.settings.steps.sources;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;

import androidx.leanback.widget.GuidedAction;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.db.dao.report.Report;
import com.zalvilor.android.photoscreensaver.photos.downloader.PhotoDownloadService;
import com.zalvilor.android.photoscreensaver.settings.steps.sources.albums.ManageContentStep;
import com.zalvilor.android.photoscreensaver.settings.steps.status.SourceStatusStep;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.ui.leanback.OnActionListener;
import com.zalvilor.android.photoscreensaver.ui.leanback.SecondStepFragment;

import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractManageAccountStep<T extends Account.Data> extends SecondStepFragment {

    private static final Logger LOG = LoggerFactory.getLogger(AbstractManageAccountStep.class);

    protected final PhotoProviderType type;
    private final Handler handler;
    /**
     * Null when getAccount finds nothing. onCreateActions and getTitle both check for that case.
     */
    protected Account<T> account;

    protected AbstractManageAccountStep(final PhotoProviderType type) {
        super(0, R.string.pref_account_name_manage_summary, type.getName(), type.getIcon());
        this.type = type;
        this.handler = new Handler();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The account is reloaded before the actions are rebuilt, so they reflect the stored state
        // rather than the state when the step was created.
        init();
        recreateActions();
    }

    @Override
    protected void init() {
        account = getAccount();
        super.init();
    }

    protected ManageContentStep createManageContentStepFragment() {
        return new ManageContentStep();
    }

    /**
     * Returns true here. Subclasses return false to leave out the sign-out action.
     */
    protected boolean allowRemoveAccount() {
        return true;
    }

    /**
     * Reads account.getName(), so it must only be called when account is non-null, as
     * onCreateActions does.
     */
    protected GuidedAction createRemoveAccountAction(final Activity activity) {
        return new GuidedAction.Builder(activity)
                .title(R.string.pref_account_name_sign_out_title)
                .description(activity.getString(R.string.pref_account_name_sign_out_summary, account.getName()))
                .build();
    }

    @Override
    protected void onCreateActions(final Bundle savedInstanceState, final Activity activity) {
        if (account != null) {

            // The content sub-step receives this account through createWithAccount.
            addStepAction(SecondStepFragment.createWithAccount(createManageContentStepFragment(), account));
            addAction(new GuidedAction.Builder(activity)
                            .title(R.string.pref_sources_refresh_title)
                            .description(R.string.pref_sources_refresh_summary)
                            .build(),
                    new OnActionListener<>() {
                        @Override
                        public void onButtonClicked(final GuidedAction guidedAction) {
                            // Starts a download for this account only.
                            PhotoDownloadService.start(activity, true, Collections.singleton(account), true);
                        }
                    });
            if (allowRemoveAccount()) {
                addAction(createRemoveAccountAction(activity),
                        new OnActionListener<>() {
                            @Override
                            public void onButtonClicked(final GuidedAction guidedAction) {
                                // The delete and clean run on a new thread. close() is called
                                // right away, without waiting for them to finish.
                                new Thread(() -> {
                                    db.accounts().delete(account);
                                    db.clean();
                                }).start();
                                close();
                            }
                        });
            }

            // The status entry appears only when Report.getMostImportant picks a report from this
            // account's reports. Its icon and text come from that report.
            Report.getMostImportant(db.reports().getByAccount(account)).ifPresent(report ->
                    addAction(
                            new GuidedAction.Builder(activity)
                                    .title(R.string.pref_source_status_title)
                                    .icon(report.getStatus().getIconResId())
                                    .description(report.getMessage())
                                    .build(),
                            new OnActionListener<>() {
                                @Override
                                public void onButtonClicked(final GuidedAction guidedAction) {
                                    addFragment(new SourceStatusStep());
                                }
                            }));
        }
    }

    @Override
    public String getTitle(final Activity activity) {
        maybeInit(activity);
        // Falls back to the provider's name when no account was loaded.
        return account == null ? type.getName(activity) : account.getName();
    }

    @Override
    protected Drawable getIconForParent(final Activity activity) {
        maybeInit(activity);
        // The parent always shows the generic person icon, whatever the account.
        return activity.getDrawable(R.drawable.ic_person);
    }
}
