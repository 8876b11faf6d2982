/*
 * Shows albums as cards in a grid, and clicking a card flips one visibility flag; subclasses pick
 * the flag by passing a predicate that reads it and implementing setAlbumVisible to write it. A
 * leading button shows or hides all albums at once. updateAdapter queries albums, optionally for
 * the account id carried in the intent, runs the query on the calling thread and posts the button
 * choice and the cursor swap to the main-thread handler. A bulk change copies the current albums,
 * writes them on a new thread, then reloads. onCreate builds the handler and the buttons before
 * calling super.onCreate.
 */
package com.zalvilor.android.photoscreensaver.settings.steps;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;

import androidx.leanback.widget.CursorObjectAdapter;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.DatabaseUtil;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.db.dao.album.Album;
import com.zalvilor.android.photoscreensaver.db.dao.album.AlbumBaseDao;
import com.zalvilor.android.photoscreensaver.db.dao.album.AlbumQueryParameters;
import com.zalvilor.android.photoscreensaver.photos.cache.SourceCacher;
import com.zalvilor.android.photoscreensaver.ui.CustomSetting;
import com.zalvilor.android.photoscreensaver.ui.MergeCursorObjectAdapter;
import com.zalvilor.android.photoscreensaver.ui.models.AbstractGridViewActivity;
import com.zalvilor.android.photoscreensaver.ui.presenters.CardPresenter;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.slf4j.Logger;

public abstract class HideAlbumsActivity extends AbstractGridViewActivity<CursorObjectAdapter> {

    private static final Logger LOG = org.slf4j.LoggerFactory.getLogger(HideAlbumsActivity.class);

    /**
     * Intent extra naming the account to show; when the extra is null or empty, albums from every
     * account are listed.
     */
    private static final String KEY_ACCOUNT_ID = "accountId";

    private static final float BUTTON_ICON_SCALE = 0.8f;

    private CustomSetting showAllButton;
    private CustomSetting hideAllButton;
    /**
     * A one-slot array handed to the merging adapter in createAdapter; updateAdapter puts either
     * the hide-all or the show-all button into slot 0.
     */
    private CustomSetting[] buttons;
    /**
     * Created in onCreate, so posted work runs on the thread that created the activity;
     * updateAdapter uses it to change the UI from background threads.
     */
    private Handler handler;

    private final int titleResId;
    /**
     * Reads the flag this screen controls; it is also passed to CardPresenter so each card draws
     * its current state.
     */
    private final Predicate<Album> isAlbumVisible;

    public HideAlbumsActivity(final int titleResId, final Predicate<Album> isAlbumVisible) {
        super(CardPresenter.builder(CardPresenter.DEFAULT_CARD_SIZE).isAlbumVisible(isAlbumVisible).showAlbumContext(true));
        this.titleResId = titleResId;
        this.isAlbumVisible = isAlbumVisible;
    }

    /**
     * Maps each cursor row to an Album with AlbumBaseDao.toAlbum and tests it with the predicate,
     * so the result is true as soon as one album is visible.
     */
    private boolean isAnyAlbumVisible(final Cursor cursor) {
        return DatabaseUtil.anyMatch(cursor, AlbumBaseDao.toAlbum(), isAlbumVisible);
    }

    protected abstract void setAlbumVisible(final Album album, final boolean visible);

    @Override
    public void setTitle() {
        setTitle(titleResId);
    }

    /**
     * Shared launcher for the subclasses; a null account puts a null extra, which updateAdapter
     * treats as no account filter.
     */
    protected static void start(final Context context, final Class<? extends HideAlbumsActivity> activity, final Account<?> account) {
        final Intent intent = new Intent(context, activity);
        intent.putExtra(KEY_ACCOUNT_ID, account == null ? null : account.getId());
        context.startActivity(intent);
    }

    /**
     * Changes the flag on the in-memory album first, because the DAO update then writes that
     * object's state.
     */
    private void updateVisibility(final Album album, final boolean visible) {
        setAlbumVisible(album, visible);
        db.albums().updateVisibility(album);
    }

    /**
     * Collects albums from the adapter on the calling thread and skips the button entries. The
     * writes and the reload then run on a new thread. If any write throws, the remaining albums
     * are not updated, no reload happens, and the error is only logged at debug level.
     */
    private void updateVisibility(final boolean visible) {
        final ObjectAdapter adapter = getAdapter();
        final List<Album> albums = new ArrayList<>();
        for (int i = 0; i < adapter.size(); i++) {
            if (adapter.get(i) instanceof Album) {
                albums.add((Album) adapter.get(i));
            }
        }
        new Thread(() -> {
            try {
                for (final Album album : albums) {
                    updateVisibility(album, visible);
                }
                // Runs on the background thread; updateAdapter itself posts the UI part to the
                // handler.
                updateAdapter();
            } catch (final Exception e) {
                LOG.debug("Error updating album visibility", e);
            }
        }).start();
    }

    @Override
    protected CursorObjectAdapter createAdapter(final CardPresenter presenter) {
        // Puts the button array ahead of the album rows, which are built from the cursor with
        // toAlbum.
        return new MergeCursorObjectAdapter(presenter, AlbumBaseDao.toAlbum(), buttons);
    }

    /**
     * Defaults to newest published first; subclasses can override this to change the query.
     */
    protected AlbumQueryParameters getAlbumQueryParameters() {
        return new AlbumQueryParameters().withSort(Album.AlbumSortMode.PUBLISHED_DESC);
    }

    /**
     * Also called from the bulk-update thread, so the query runs there and only the adapter
     * changes are posted to the handler.
     */
    @Override
    public void updateAdapter() {
        final AlbumQueryParameters parameters = getAlbumQueryParameters();
        final String accountId = getIntent().getStringExtra(KEY_ACCOUNT_ID);
        if (!Strings.isNullOrEmpty(accountId)) {
            parameters.withAccountIds(accountId);
        }
        final Cursor cursor = SourceCacher.cacher(this, db).cache(db.albums().getAlbumsCursor(parameters));
        handler.post(() -> {
            // Example: if even one album is visible, the leading button is hide-all; only when
            // every album is hidden does it become show-all. It is set before changeCursor so the
            // refreshed grid draws the matching button.
            buttons[0] = isAnyAlbumVisible(cursor) ? hideAllButton : showAllButton;
            getAdapter().changeCursor(cursor);
        });
    }

    @Override
    public OnItemViewClickedListener getOnItemClickedListener() {
        // A button click runs that button's action; an album click flips its flag, saves it on the
        // current thread and rebinds only that card.
        return (itemViewHolder, item, rowViewHolder, row) -> {
            if (item instanceof CustomSetting) {
                ((CustomSetting) item).performAction();
            }

            if (item instanceof Album) {
                final Album album = (Album) item;
                updateVisibility(album, !isAlbumVisible.test(album));
                // Rebinding redraws the card at once, because the presenter was built with the
                // same predicate and reads the new flag.
                getPresenter().onBindViewHolder(itemViewHolder, item);
            }
        };
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Must exist before any updateAdapter call, since that method posts to it.
        handler = new Handler();
        showAllButton = new CustomSetting(
                getString(R.string.pref_select_all_albums_show_all), null,
                getDrawable(R.drawable.ic_action_done_all),
                null,
                () -> updateVisibility(true),
                null,
                BUTTON_ICON_SCALE,
                2);
        hideAllButton = new CustomSetting(
                getString(R.string.pref_select_all_albums_hide_all), null,
                getDrawable(R.drawable.ic_content_clear),
                null,
                () -> updateVisibility(false),
                null,
                BUTTON_ICON_SCALE,
                2);
        // Starts with hide-all until the first updateAdapter checks the albums and picks the right
        // button.
        buttons = new CustomSetting[] {hideAllButton};
        // Called after the handler and buttons are assigned, because createAdapter and
        // updateAdapter read them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_hide_albums_activity);
    }

}
