/*
 * Searches albums and photos across all accounts while the user types and shows the matches as one
 * row per account. Each query change is posted to a background HandlerThread after a one-second
 * delay, while a submitted query is posted with no delay. The background task asks SearchTask for
 * matching cursors, then posts work to the main-thread handler that clears old results, toggles
 * the no-results view and fills a row for each account. lastQuery is read and written only on the
 * search thread, so it needs no locking.
 */
package com.zalvilor.android.photoscreensaver.search;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.leanback.app.SearchSupportFragment;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.zalvilor.android.photoscreensaver.PhotoScreensaverApplication;
import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.db.dao.album.Album;
import com.zalvilor.android.photoscreensaver.db.dao.photo.Photo;
import com.zalvilor.android.photoscreensaver.gallery.photogridview.ContentInAlbumGridViewActivity;
import com.zalvilor.android.photoscreensaver.logging.Monitoring;
import com.zalvilor.android.photoscreensaver.photos.cache.SourceCacher;
import com.zalvilor.android.photoscreensaver.search.adapters.SearchResultsAdapter;
import com.zalvilor.android.photoscreensaver.settings.SettingsHelper;
import com.zalvilor.android.photoscreensaver.ui.presenters.CardPresenter;
import com.google.common.base.Strings;

import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PhotoSearchFragment extends SearchSupportFragment {

    private static final Logger LOG = LoggerFactory.getLogger(PhotoSearchFragment.class);

    /**
     * Delay of 1000 ms applied to typed text before a search runs.
     */
    private static final int SEARCH_DELAY_MILLIS = (int) TimeUnit.SECONDS.toMillis(1);

    private SearchResultsAdapter searchAdapter;
    /**
     * searchHandler runs work on a dedicated background thread; handler runs it on the thread that
     * called onCreate, where the views are touched.
     */
    private Handler searchHandler, handler;
    private Database db;
    private TextView noResultsView;
    /**
     * Last query that actually ran, compared case-insensitively to skip repeats.
     */
    private String lastQuery;
    private SearchTask searchTask;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        final Activity activity = getActivity();
        super.onCreate(savedInstanceState);

        db = PhotoScreensaverApplication.getDatabase(activity);

        // A Handler built without a looper binds to the current thread's looper, here the one
        // running onCreate.
        handler = new Handler();

        // Lives until onDestroy quits its looper.
        final HandlerThread handlerThread = new HandlerThread("search");
        handlerThread.start();

        searchHandler = new Handler(handlerThread.getLooper());

        final SettingsHelper settings = PhotoScreensaverApplication.getSettings(activity);
        final Monitoring monitoring = PhotoScreensaverApplication.getMonitoring(activity);

        searchAdapter = new SearchResultsAdapter(activity, CardPresenter.builder(CardPresenter.DEFAULT_CARD_SIZE)
                .build(activity, db, settings, monitoring));

        searchTask = new SearchTask(activity, settings, db);

        // Typing waits for the delay before searching; submitting searches immediately.
        setSearchResultProvider(new SearchResultProvider() {

            @Override
            public ObjectAdapter getResultsAdapter() {
                return searchAdapter;
            }

            @Override
            public boolean onQueryTextChange(final String newQuery) {
                return performSearch(newQuery, SEARCH_DELAY_MILLIS);
            }

            @Override
            public boolean onQueryTextSubmit(final String query) {
                return performSearch(query, 0);
            }
        });

        // An album opens its album grid; a photo opens the grid of its album and also passes the
        // photo id.
        setOnItemViewClickedListener((Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) -> {
            if (item instanceof Album) {
                final Album album = (Album) item;
                ContentInAlbumGridViewActivity.start(getActivity(), album.getId());
            } else if (item instanceof Photo) {
                final Photo photo = (Photo) item;
                ContentInAlbumGridViewActivity.start(activity, photo.getAlbumId(), photo.getId());
            }
        });
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        // Fails at once if the superclass gave no view, since the search frame is looked up in it.
        Objects.requireNonNull(view);

        // Inflated without attaching and then added to the leanback search frame, where it stays
        // hidden until a search finds nothing.
        noResultsView = (TextView) inflater.inflate(R.layout.search_no_results, container, false);
        ((FrameLayout) view.findViewById(R.id.lb_search_frame)).addView(noResultsView);

        return view;
    }

    @Override
    public void onDestroy() {
        // Quitting the looper ends the search thread and drops any searches still waiting on it.
        searchHandler.getLooper().quit();
        super.onDestroy();
    }

    private boolean performSearch(final String query, final long delay) {
        // Null or empty text schedules nothing and leaves the current results on screen.
        if (Strings.isNullOrEmpty(query)) {
            return false;
        }

        // Each call posts its own task and earlier pending ones are not cancelled, so typing "c",
        // "ca", "cat" quickly runs all three searches, each after its delay.
        searchHandler.postDelayed(() -> {
            // For example, "Beach" right after "beach" is skipped, since the results would be the
            // same.
            if (query.equalsIgnoreCase(lastQuery)) {
                LOG.trace("Ignoring search for same query as last time: {}", query);
                return;
            }

            lastQuery = query;
            // Old results are cleared before the queries run so they do not linger while the
            // search is in progress.
            handler.post(() -> {
                noResultsView.setVisibility(View.GONE);
                searchAdapter.clear();
            });

            // Both lookups run synchronously on the search thread, keeping the database work off
            // the UI thread.
            final Map<Account<?>, Cursor> albums = searchTask.findAlbums(query);
            final Map<Account<?>, Cursor> photos = searchTask.findPhotos(query);

            final SourceCacher cacher = SourceCacher.cacher(getActivity(), db);

            handler.post(() -> {
                // Visible only when no account matched either albums or photos.
                noResultsView.setVisibility(albums.isEmpty() && photos.isEmpty() ? View.VISIBLE : View.GONE);
                // Accounts with matching photos but no matching albums still get a row
                final Set<Account<?>> accounts = new HashSet<>(albums.keySet());
                accounts.addAll(photos.keySet());
                for (final Account<?> account : accounts) {
                    // An account that matched on only one side passes null for the other.
                    searchAdapter.updateResults(account,
                            Optional.ofNullable(albums.get(account))
                                    .map(cacher::cache)
                                    .orElse(null),
                            Optional.ofNullable(photos.get(account))
                                    .map(cacher::cache)
                                    .orElse(null));
                }
            });
        }, delay);

        return true;
    }
}
