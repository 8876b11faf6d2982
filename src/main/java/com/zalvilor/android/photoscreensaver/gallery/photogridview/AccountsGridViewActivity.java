/*
 * Shows the accounts that are marked visible in the gallery as a grid of cards, where a click
 * opens that account's albums and a long press opens its provider settings. The card presenter
 * built in the constructor stores a Runnable on each card view under the secondary_action tag, and
 * onLongClick later reads that tag and runs it, so the two depend on sharing that tag id.
 * updateAdapter reloads the whole list from the database each time it is called.
 */
package com.zalvilor.android.photoscreensaver.gallery.photogridview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.settings.steps.sources.ProviderSettingsActivity;
import com.zalvilor.android.photoscreensaver.ui.models.AbstractGridViewActivity;
import com.zalvilor.android.photoscreensaver.ui.presenters.CardPresenter;

public class AccountsGridViewActivity extends AbstractGridViewActivity<ArrayObjectAdapter> {

    /**
     * Started for a result with request code 123, so the result this screen sets goes back to the
     * calling activity.
     */
    public static void start(final Activity fromActivity) {
        fromActivity.startActivityForResult(new Intent(fromActivity, AccountsGridViewActivity.class), 123);
    }

    public AccountsGridViewActivity() {
        super(CardPresenter.builder(CardPresenter.DEFAULT_CARD_SIZE)
                .smallCardSize(false)
                .callback((view, item) -> {
                    final Account account = (Account) item;
                    // The Runnable captures the account, so a long press opens the right provider
                    // settings without looking the item up again.
                    view.setTag(R.id.secondary_action, (Runnable) () -> ProviderSettingsActivity.start(view.getContext(), account.getProvider()));
                }));
    }

    @Override
    protected ArrayObjectAdapter createAdapter(final CardPresenter cardPresenter) {
        return new ArrayObjectAdapter(cardPresenter);
    }

    @Override
    public OnItemViewClickedListener getOnItemClickedListener() {
        return (itemViewHolder, item, rowViewHolder, row) -> {
            final Account account = (Account) item;
            // Passing true for redirectIfSingleAlbum means an account with exactly one matching
            // album opens straight into that album's contents.
            AlbumsInAccountGridViewActivity.start(AccountsGridViewActivity.this, db, account, true);
        };
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vertical_grid_activity);
    }

    @Override
    public void updateAdapter() {
        // With a null diff callback the leanback adapter replaces all of its items at once instead
        // of computing per-item changes.
        getAdapter().setItems(db.accounts().getVisibleInGallery(), null);
    }

    @Override
    public void setTitle() {
        setTitle(getString(R.string.gallery_title_find_by_source));
    }

    @Override
    protected boolean onLongClick(final View v) {
        final Runnable tag = (Runnable) v.getTag(R.id.secondary_action);
        // A view that carries no such tag returns false, which leaves the long press unhandled.
        if (tag != null) {
            tag.run();
            return true;
        } else {
            return false;
        }
    }
}
