/*
 * Shows a leanback grid of albums, then photos, behind optional action cards, and is extended by
 * subclasses that supply the cursors, card size and slideshow behaviour. updateAdapter merges the
 * two subclass cursors into one MergeCursor, and decides whether the shared "play slideshow" card
 * is in the settingsButtons list that the adapter also shows. Clicking an item opens an album or a
 * photo for a result. The result then moves initialSelectedIndex back to that item, which
 * getSelectedPosition reports. Starting any slideshow is gated on settings.isPaidForGallery();
 * unpaid users are sent to the purchase screen instead.
 */
package com.zalvilor.android.photoscreensaver.ui.models;

import android.content.Intent;
import android.database.Cursor;
import android.database.MergeCursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import androidx.leanback.widget.CursorObjectAdapter;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import android.support.v4.content.b;
import android.util.Size;
import android.view.KeyEvent;
import android.view.View;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.DatabaseUtil;
import com.zalvilor.android.photoscreensaver.db.dao.AlbumDao;
import com.zalvilor.android.photoscreensaver.db.dao.PhotoDao;
import com.zalvilor.android.photoscreensaver.db.entities.Album;
import com.zalvilor.android.photoscreensaver.db.entities.Photo;
import com.zalvilor.android.photoscreensaver.gallery.GalleryBrowseActivity;
import com.zalvilor.android.photoscreensaver.purchases.ui.BuyPurchasesActivity;
import com.zalvilor.android.photoscreensaver.screensaver.PhotoScreensaverActivity;
import com.zalvilor.android.photoscreensaver.settings.Setting;
import com.zalvilor.android.photoscreensaver.settings.SettingsHelper;
import com.zalvilor.android.photoscreensaver.ui.BackgroundPhotoHandler;
import com.zalvilor.android.photoscreensaver.ui.CustomSetting;
import com.zalvilor.android.photoscreensaver.ui.MergeCursorObjectAdapter;
import com.zalvilor.android.photoscreensaver.ui.presenters.CardPresenter;
import com.zalvilor.android.photoscreensaver.util.android.KeyCodeUtil;
import com.google.api.client.util.Lists;
import com.google.common.base.Strings;

import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * UI for selecting photo.
 */
public abstract class PhotoGridViewActivity extends AbstractGridViewActivity<CursorObjectAdapter> {
    private static final Logger LOG = LoggerFactory.getLogger(PhotoGridViewActivity.class);

    /**
     * Request codes tell onActivityResult whether to restore the selection from a returned photo
     * id or album id.
     */
    protected static final int REQUEST_CODE_VIEW_PHOTO = 10001;
    protected static final int REQUEST_CODE_VIEW_ALBUM = 10002;

    private static final Size PHOTO_CARD_SIZE = new Size(300, 300);

    protected SettingsHelper settings;
    private List<CustomSetting> settingsButtons;
    private CustomSetting playSlideshowButton;
    private Handler handler;

    private BackgroundPhotoHandler backgroundPhoto;
    /**
     * Grid position to select on open or on return; -1 until onCreate picks a photo match or the
     * position past the settings buttons.
     */
    private int initialSelectedIndex;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // These fields are set before super.onCreate so they already exist if the base class
        // builds the presenter or adapter during that call; createAdapter hands settingsButtons to
        // the adapter.
        settingsButtons = Lists.newArrayList();
        handler = new Handler();
        initialSelectedIndex = -1;
        settings = SettingsHelper.load(this);

        super.onCreate(savedInstanceState);

        playSlideshowButton = createPlaySlideshowButton();
        // Created after super.onCreate because it needs db.
        backgroundPhoto = new BackgroundPhotoHandler(this, db);

        setContentView(R.layout.browse_photos_activity);

        // Fills the adapter before the photo lookup below, since setSelectedIndexFromPhoto scans
        // the adapter's items.
        updateAdapter();

        final Bundle extras = getIntent().getExtras();
        final String photoId = extras == null ? null : extras.getString("photo");
        // With no matching photo, selection falls to the index equal to the button count; with
        // only the slideshow button that is 1.
        if (!setSelectedIndexFromPhoto(photoId)) {
            initialSelectedIndex = settingsButtons.size();
        }
    }

    /**
     * The card's last argument is 1 for small cards and 2 otherwise, matching the card size the
     * subclass chooses.
     */
    private CustomSetting createPlaySlideshowButton() {
        return new CustomSetting(
            getString(R.string.gallery_album_custom_button_play),
            null,
            null,
            b.a(this, R.drawable.lb_ic_play),
            new Runnable() {
                @Override
                public void run() {
                    onPlaySlideshowButtonPressed();
                }
            },
            shouldUseSmallCardSize() ? 1 : 2
        );
    }

    private void openPhoto(final Photo photo) {
        // Opens the photo's album slideshow starting at that photo, unshuffled; the result returns
        // the photo id to reselect.
        playAlbumSlideshow(photo.getAlbumId(), photo.getId(), false, REQUEST_CODE_VIEW_PHOTO);
    }

    private void openAlbum(final Album album) {
        // Started for a result; the child activity's RESULT_OK carries the album id that
        // setSelectedIndexFromAlbum looks for.
        PhotoGridViewWithParentAlbumActivity.start(this, album.getId(), REQUEST_CODE_VIEW_ALBUM);
    }

    /**
     * Handles a play button being pressed.
     */
    private boolean onPlayButtonPressed(final View view) {
        // The photo and album ids are read from view tags, so this works only for cards whose
        // presenter set those tags.
        final String photoId = (String) view.getTag(R.id.photo_id);
        final String albumId = (String) view.getTag(R.id.album_id);

        // A photo id takes priority: the slideshow is shuffled and starts at that photo. If only
        // an album id is present, the whole album is shuffled. Returning true consumes the key
        // event.
        if (!Strings.isNullOrEmpty(photoId)) {
            playAlbumSlideshow(albumId, photoId, true, REQUEST_CODE_VIEW_PHOTO);
            return true;
        }

        if (!Strings.isNullOrEmpty(albumId)) {
            playAlbumSlideshow(albumId, null, true, REQUEST_CODE_VIEW_ALBUM);
            return true;
        }

        return false;
    }

    /**
     * Every slideshow start in this class goes through this paid check, and so does the subclass's
     * album button.
     */
    protected void playAlbumSlideshow(final String albumId, final String photoId, final boolean shuffle, final int requestCode) {
        if (settings.isPaidForGallery()) {
            PhotoScreensaverActivity.startWithAlbum(this, albumId, photoId, shuffle, requestCode);
        } else {
            BuyPurchasesActivity.startForGallerySlideshow(this, albumId, photoId);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        backgroundPhoto.release();
    }

    @Override
    public void updateAdapter() {
        final Cursor albumsCursor = getAlbums();
        final Cursor photosCursor = getPhotos();

        LOG.debug("Updating grid view with {} albums and {} photos", albumsCursor.getCount(), photosCursor.getCount());

        // The button is removed first so repeated calls never add it twice. It is re-added only
        // when the setting is on and the subclass agrees.
        settingsButtons.remove(playSlideshowButton);
        // The setting value is cast to Boolean, so it must hold a non-null Boolean or the unboxing
        // throws.
        if ((Boolean) settings.get(Setting.SHOW_ALBUM_SLIDESHOW_BUTTON) && shouldShowSlideshowButton(albumsCursor, photosCursor)) {
            settingsButtons.add(playSlideshowButton);
            playSlideshowButton.setSummary(getTitle().toString());
            setPlaySlideshowThumbnail();
        }

        // Albums come before photos in the merged cursor. The adapter's mapper turns each row into
        // a Photo or an Album.
        getAdapter().changeCursor(new MergeCursor(new Cursor[]{albumsCursor, photosCursor}));
    }

    @Override
    protected CardPresenter createPresenter() {
        return CardPresenter.builder()
            .size(PHOTO_CARD_SIZE)
            .smallCardSize(shouldUseSmallCardSize())
            .keyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(final View view, final int keyCode, final KeyEvent keyEvent) {
                    // Acts only on key release, so a press-and-release of the play key triggers
                    // one slideshow, not two.
                    if ((keyEvent.getAction() == KeyEvent.ACTION_UP) && KeyCodeUtil.isPlay(keyCode)) {
                        return onPlayButtonPressed(view);
                    }
                    return false;
                }
            })
            .numThreads(5)
            .build(this, db);
    }

    @Override
    protected CursorObjectAdapter createAdapter(final CardPresenter presenter) {
        return new MergeCursorObjectAdapter(
            presenter,
            DatabaseUtil.compositeMapper(PhotoDao.toPhoto(), AlbumDao.toAlbum()),
            settingsButtons
        );
    }


    @Override
    public int getSelectedPosition() {
        // Clamps the stored index to the last item. For example, initialSelectedIndex 1 with an
        // adapter of size 1 gives min(1, 0) = 0.
        return Math.min(initialSelectedIndex, getAdapter().size() - 1);
    }

    /**
     * Loading the thumbnail may do I/O, so it runs on a new thread. The adapter is then notified
     * through handler, which was created in onCreate on the main thread, so the UI update runs
     * there.
     */
    private void setPlaySlideshowThumbnail() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    playSlideshowButton.setImage(getThumbnailForSlideshowButton());
                } catch (IOException e) {
                    LOG.warn("Failed to load thumbnail", e);
                    // On failure the image is cleared, so the card redraws without a thumbnail
                    // rather than keeping an older one.
                    playSlideshowButton.setImage(null);
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Redraws only position 0, where the slideshow card is expected to sit
                        // when it is shown.
                        getAdapter().notifyItemRangeChanged(0, 1);
                    }
                });
            }
        }).start();
    }

    protected abstract Cursor getAlbums();

    protected abstract Cursor getPhotos();

    protected abstract boolean shouldUseSmallCardSize();

    /**
     * Receives both cursors before they are merged, so a subclass can decide based on their row
     * counts.
     */
    protected abstract boolean shouldShowSlideshowButton(final Cursor albums, final Cursor photos);

    protected abstract Drawable getThumbnailForSlideshowButton() throws IOException;

    protected abstract void onPlaySlideshowButtonPressed();

    @Override
    public OnItemViewClickedListener getOnItemClickedListener() {
        return new OnItemViewClickedListener() {
            @Override
            public void onItemClicked(final Presenter.ViewHolder itemViewHolder, final Object item, final RowPresenter.ViewHolder rowViewHolder, final Row row) {
                if (item instanceof Album) {
                    openAlbum((Album) item);
                } else if (item instanceof Photo) {
                    openPhoto((Photo) item);
                } else if (item instanceof CustomSetting) {
                    ((CustomSetting) item).performAction();
                }
            }
        };
    }

    @Override
    public OnItemViewSelectedListener getOnItemSelectedListener() {
        return new OnItemViewSelectedListener() {
            @Override
            public void onItemSelected(final Presenter.ViewHolder itemViewHolder, final Object item, final RowPresenter.ViewHolder rowViewHolder, final Row row) {
                if (item instanceof Album) {
                    // Selection only changes the activity background; action cards leave it
                    // unchanged.
                    backgroundPhoto.setPhotoFromAlbum((Album) item);
                } else if (item instanceof Photo) {
                    backgroundPhoto.setPhoto((Photo) item);
                }
            }
        };
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only RESULT_OK with one of the two request codes updates the selection; every other
        // result goes to the superclass.
        if ((resultCode == RESULT_OK) && (requestCode == REQUEST_CODE_VIEW_PHOTO)) {
            setSelectedIndexFromPhoto(data.getStringExtra("photo"));
        } else if ((resultCode == RESULT_OK) && (requestCode == REQUEST_CODE_VIEW_ALBUM)) {
            setSelectedIndexFromAlbum(data.getStringExtra("album"));
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Returns true at the first Photo whose id matches. It returns false for a null or empty id or
     * no match, and then initialSelectedIndex is left unchanged.
     */
    private boolean setSelectedIndexFromPhoto(final String photoId) {
        if (!Strings.isNullOrEmpty(photoId)) {
            final ObjectAdapter adapter = getAdapter();
            for (int i = 0; i < adapter.size(); i++) {
                final Object item = adapter.get(i);
                if (item instanceof Photo) {
                    if (((Photo) item).getId().equals(photoId)) {
                        initialSelectedIndex = i;
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Unlike the photo search this does not stop at the first match, so with duplicate ids the
     * last matching Album wins.
     */
    private void setSelectedIndexFromAlbum(final String albumId) {
        if (!Strings.isNullOrEmpty(albumId)) {
            final ObjectAdapter adapter = getAdapter();
            for (int i = 0; i < adapter.size(); i++) {
                final Object item = adapter.get(i);
                if (item instanceof Album) {
                    if (((Album) item).getId().equals(albumId)) {
                        initialSelectedIndex = i;
                    }
                }
            }
        }
    }

    /**
     * Leaves this screen for the gallery browser; subclasses call it when their extras are
     * unusable.
     */
    protected void close() {
        startActivity(new Intent(getApplicationContext(), GalleryBrowseActivity.class));
        finish();
    }
}
