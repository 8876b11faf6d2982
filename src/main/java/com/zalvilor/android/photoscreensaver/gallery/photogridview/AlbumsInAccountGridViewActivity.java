/*
 * Lists the albums of one account, found by the account id in the intent, and lets the user sort
 * them, play them as a screensaver and switch whether the account is included in the screensaver.
 * start can skip this screen: with redirectIfSingleAlbum it first runs the same album query, and
 * when exactly one album matches it opens that album's content instead. onCreate loads the
 * account, counts the visit and only then hands over to the base class. Every later override reads
 * the account field that onCreate sets.
 */
package com.zalvilor.android.photoscreensaver.gallery.photogridview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.dao.QueryParameters;
import com.zalvilor.android.photoscreensaver.db.dao.SortMode;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.db.dao.album.Album;
import com.zalvilor.android.photoscreensaver.db.dao.album.AlbumQueryParameters;
import com.zalvilor.android.photoscreensaver.db.dao.photo.Photo;
import com.zalvilor.android.photoscreensaver.db.dao.photo.queries.ComplexPhotoQueryParameters;
import com.zalvilor.android.photoscreensaver.db.dao.photo.queries.ComplexPhotoQueryParametersForScreensaverInGallery;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.Iterables;

import java.util.Arrays;
import java.util.Collection;

public class AlbumsInAccountGridViewActivity extends AbstractPhotoGridViewActivity {

    public static void start(final Context fromContext, final Database db, final Account<?> account, final boolean redirectIfSingleAlbum) {
        start(fromContext, db, account.getId(), redirectIfSingleAlbum);
    }

    public static void start(final Context fromContext, final Database db, final String accountId, final boolean redirectIfSingleAlbum) {
        if (redirectIfSingleAlbum) {
            // These filters match getAlbums, so the redirect happens exactly when this screen
            // would have shown a single album.
            final AlbumQueryParameters albumQueryParams = new AlbumQueryParameters(Album.AlbumSortMode.PUBLISHED_DESC)
                    .withAccountIds(accountId)
                    .withHideEmptyAlbums()
                    .withHideChildren()
                    .withVisibleInGallery(true);
            final Collection<Album> albums = db.albums().getAlbums(albumQueryParams);
            if (albums.size() == 1) {
                // Because the size is 1, getFirst returns that album. For example, an account
                // whose only non-empty, gallery-visible, top-level album is X opens X's content
                // directly, and this activity is never started.
                ContentInAlbumGridViewActivity.start(fromContext, Preconditions.checkNotNull(Iterables.getFirst(albums, null)).getId());
                return;
            }
        }

        final Intent intent = new Intent(fromContext, AlbumsInAccountGridViewActivity.class);
        intent.putExtra("account", accountId);
        fromContext.startActivity(intent);
    }

    private Account<?> account;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        maybeInit();

        final Bundle extras = getIntent().getExtras();
        // Missing extras or a missing key give an empty id rather than null, so the lookup always
        // receives a string.
        final String accountId = Strings.nullToEmpty(extras == null ? null : extras.getString("account"));
        account = db.accounts().get(accountId, Account.Data.class).orElse(null);
        // When no account matches the id, handleMissingTarget gets the message and the id, and the
        // method returns before super.onCreate. As a result the base class's onCreate never runs
        // from here with a null account.
        if (account == null) {
            handleMissingTarget(R.string.gallery_failed_finding_account, accountId);
            return;
        }

        // Each onCreate that finds the account adds one click and saves it, and this includes the
        // case where the activity is recreated.
        account.setClicks(account.getClicks() + 1);
        db.accounts().updateClicks(account);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void setTitle() {
        setTitle(getString(account.getProvider().getName()));
    }

    @Override
    protected ComplexPhotoQueryParameters getPhotos() {
        return null;
    }

    @Override
    protected QueryParameters getAlbums() {
        return new AlbumQueryParameters(Album.AlbumSortMode.PUBLISHED_DESC)
                .withAccountIds(account.getId())
                .withHideEmptyAlbums()
                .withHideChildren()
                .withVisibleInGallery(true);
    }

    @Override
    protected Photo.PhotoSortMode[] getPhotoSortModes() {
        // Keeps every sort mode that does not use the custom sort field, and keeps the ones that
        // do only when this provider's default photo sort also uses it. For example, if the
        // default does not use the custom field, all custom-field modes are dropped from the list.
        final boolean usesCustomSortField = account.getProvider().getDefaultPhotoSortMode().isUsesCustomSortField();
        return Arrays.stream(super.getPhotoSortModes())
                .filter(v -> !v.isUsesCustomSortField() || usesCustomSortField)
                .toArray(Photo.PhotoSortMode[]::new);
    }

    @Override
    public ComplexPhotoQueryParametersForScreensaverInGallery getPlayScreensaverQuery() {
        return (ComplexPhotoQueryParametersForScreensaverInGallery) new ComplexPhotoQueryParametersForScreensaverInGallery()
                .withAccountId(account.getId());
    }

    @Override
    public SortMode[] getSortModes() {
        return getAlbumSortModes();
    }

    @Override
    public SortMode getSortMode() {
        return albumQueryParams.getSort();
    }

    @Override
    public boolean getIsShownInScreensaver() {
        return account.isVisibleInScreensaver();
    }

    @Override
    public void setIsShownInScreensaver(final boolean isShownInScreensaver) {
        account.setVisibleInScreensaver(isShownInScreensaver);
        // The change is saved to the database straight away rather than when the screen closes.
        db.accounts().save(account);
    }

    @Override
    public boolean isShowIncludeInScreensaverButton() {
        return true;
    }

    @Override
    public void onSortChanged(final SortMode sortMode) {
        albumQueryParams.withSort(sortMode);
        savedSorts.put("sidebar_album_sort", sortMode);
        updateData();
    }

    @Override
    protected void onSetResult() {
        // The account is the only result value passed back; the other four are null.
        setResult(account, null, null, null, null);
    }


}
