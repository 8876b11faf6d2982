/*
 * Settings screen for the SEARCH provider. It offers an editable action that saves each typed
 * query as a new search account and rebuilds the action list. It also remembers whether anything
 * was added, so that leaving the screen restarts photo downloads for all search accounts only
 * after a change.
 */
package com.zalvilor.android.photoscreensaver.sources.search.settings;

import android.app.Activity;
import android.os.Bundle;
import androidx.leanback.widget.GuidedAction;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.logging.Events;
import com.zalvilor.android.photoscreensaver.photos.downloader.PhotoDownloadService;
import com.zalvilor.android.photoscreensaver.settings.steps.sources.AbstractManageAccountStep;
import com.zalvilor.android.photoscreensaver.settings.steps.sources.MultiAccountSourceStepFragment;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.search.data.SearchAccountData;
import com.zalvilor.android.photoscreensaver.ui.leanback.OnActionListener;

public class SearchSourceStep extends MultiAccountSourceStepFragment<SearchAccountData> {

    /**
     * Set once a query is saved. onDestroy reads it to decide whether downloads need restarting.
     */
    private boolean hasChanged;

    public SearchSourceStep() {
        super(PhotoProviderType.SEARCH);
    }

    @Override
    protected AbstractManageAccountStep<SearchAccountData> createManageAccountStep(final Account<SearchAccountData> account) {
        return createWithAccount(new SearchManageAccountStep(), account);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Reset before the superclass runs, so each new instance of the screen starts out
        // unchanged.
        hasChanged = false;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onCreateActions(final Bundle savedInstanceState, final Activity activity) {
        addAction(
                new GuidedAction.Builder(activity)
                        .title(R.string.source_search_add_query_title)
                        .description(R.string.source_search_add_query_summary)
                        .editTitle("")
                        .editable(true)
                        .build(),
                new OnActionListener<GuidedAction>() {
                    @Override
                    public void onButtonEdited(final GuidedAction action) {
                        // The edited text is used as-is as the query; empty text is ignored, but
                        // nothing here rejects repeated text.
                        final String query = action.getEditTitle().toString();
                        if (query.isEmpty()) {
                            return;
                        }
                        final SearchAccountData account = new SearchAccountData(query);
                        db.accounts().save(SearchAccountData.create(account));
                        // The login is logged as successful and the screen is marked changed
                        // before the actions are rebuilt, so the new account's entry appears
                        // straight away.
                        Events.logLogin(PhotoProviderType.SEARCH, true);
                        hasChanged = true;

                        recreateActions();
                    }
                }
        );
        super.onCreateActions(savedInstanceState, activity);
    }

    @Override
    public void onDestroy() {
        // Without an added query nothing is restarted, so simply opening and closing the screen
        // costs no downloads.
        if (hasChanged) {
            PhotoDownloadService.start(context, true, db.accounts().get(PhotoProviderType.SEARCH), false);
        }
        super.onDestroy();
    }
}
