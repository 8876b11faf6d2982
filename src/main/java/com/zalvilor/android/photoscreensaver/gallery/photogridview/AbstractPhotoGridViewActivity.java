/*
 * Shows a leanback card grid for one level of the photo gallery, merging album, photo and extra
 * group rows into one adapter. Each subclass supplies the queries for its level, and updateData
 * runs them and feeds one merged cursor to the adapter. Pressing a group or album opens a deeper
 * grid for result. Sidebar sort and filter choices are kept in two maps, sent forward on every
 * child intent and sent back in every result, so they carry across the whole navigation chain.
 * When a child returns, its extras both reapply that sidebar state and pick which card gets
 * selected.
 */
package com.zalvilor.android.photoscreensaver.gallery.photogridview;

import android.content.Intent;
import android.database.Cursor;
import android.database.MergeCursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import androidx.leanback.widget.CursorObjectAdapter;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;

import com.zalvilor.android.photoscreensaver.PhotoScreensaverApplication;
import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.DatabaseUtil;
import com.zalvilor.android.photoscreensaver.db.dao.QueryParameters;
import com.zalvilor.android.photoscreensaver.db.dao.SortMode;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.db.dao.album.Album;
import com.zalvilor.android.photoscreensaver.db.dao.album.AlbumBaseDao;
import com.zalvilor.android.photoscreensaver.db.dao.group.AbstractGroup;
import com.zalvilor.android.photoscreensaver.db.dao.group.GroupBaseDao;
import com.zalvilor.android.photoscreensaver.db.dao.group.GroupType;
import com.zalvilor.android.photoscreensaver.db.dao.group.LetterGroup;
import com.zalvilor.android.photoscreensaver.db.dao.group.MonthGroup;
import com.zalvilor.android.photoscreensaver.db.dao.group.PeriodGroupSortMode;
import com.zalvilor.android.photoscreensaver.db.dao.group.YearGroup;
import com.zalvilor.android.photoscreensaver.db.dao.photo.Photo;
import com.zalvilor.android.photoscreensaver.db.dao.photo.PhotoBaseDao;
import com.zalvilor.android.photoscreensaver.db.dao.photo.queries.ComplexPhotoQueryParameters;
import com.zalvilor.android.photoscreensaver.db.dao.photo.queries.ComplexPhotoQueryParametersForScreensaverInGallery;
import com.zalvilor.android.photoscreensaver.gallery.GalleryBrowseActivity;
import com.zalvilor.android.photoscreensaver.photos.cache.SourceCacher;
import com.zalvilor.android.photoscreensaver.purchases.Item;
import com.zalvilor.android.photoscreensaver.purchases.PurchaseHelper;
import com.zalvilor.android.photoscreensaver.screensaver.PhotoScreensaverActivity;
import com.zalvilor.android.photoscreensaver.settings.steps.screensaver.transitions.SlideshowStyle;
import com.zalvilor.android.photoscreensaver.ui.BackgroundPhotoHandler;
import com.zalvilor.android.photoscreensaver.ui.CustomSetting;
import com.zalvilor.android.photoscreensaver.ui.MergeCursorObjectAdapter;
import com.zalvilor.android.photoscreensaver.ui.models.AbstractGridViewActivity;
import com.zalvilor.android.photoscreensaver.ui.presenters.CardPresenter;
import com.zalvilor.android.photoscreensaver.ui.sidebar.SideBar;
import com.zalvilor.android.photoscreensaver.util.android.KeyCodeUtil;
import com.google.api.client.util.Lists;
import com.google.common.base.Strings;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Subclasses define which content a level shows through getAlbums, getPhotos, getExtraContent and
 * getPlayScreensaverQuery, and put their own result extras in place through onSetResult, which
 * finish calls.
 */
public abstract class AbstractPhotoGridViewActivity extends AbstractGridViewActivity<CursorObjectAdapter> implements SideBar.SideBarInterface {

    private static final Logger LOG = LoggerFactory.getLogger(AbstractPhotoGridViewActivity.class);

    /**
     * Every child grid, photo view and gallery slideshow is started with this code;
     * onActivityResult branches only on the result code, so all of them share one return path.
     */
    protected static final int REQUEST_CODE = 10003;
    /**
     * Put on each child intent to say whether this level shows photos, either through its own
     * photo query or through a photo query used as extra content.
     */
    protected static final String ACTIVITY_EXTRA_DISPLAY_PHOTOS = "display_photos";

    /**
     * These keys name both the Intent extras and the entries in savedFilters and savedSorts, so
     * copying a map entry into an intent needs no translation.
     */
    protected static final String SIDEBAR_FILTER_PHOTOS_KEY = "sidebar_filter_photos";
    protected static final String SIDEBAR_FILTER_VIDEOS_KEY = "sidebar_filter_videos";
    protected static final String SIDEBAR_PHOTO_SORT_KEY = "sidebar_photo_sort";
    protected static final String SIDEBAR_ALBUM_SORT_KEY = "sidebar_album_sort";
    protected static final String SIDEBAR_EXTRA_SORT_KEY = "sidebar_extra_sort";

    /**
     * Written by setResult and read back by the parent in setSelectedIndex to choose the card to
     * select.
     */
    public static final String RESULT_ACCOUNT_ID = "result_account_id";
    public static final String RESULT_ALBUM_ID = "result_album_id";
    public static final String RESULT_PHOTO_ID = "result_photo_id";
    public static final String RESULT_YEAR = "result_year";
    public static final String RESULT_MONTH = "result_month";

    /**
     * Extras a parent puts on the intent that opens a child grid, naming the album, year, month or
     * letter to show.
     */
    protected static final String ACTIVITY_EXTRA_ACCOUNT_ID = "account";
    protected static final String ACTIVITY_EXTRA_ALBUM_ID = "album_id";
    protected static final String ACTIVITY_EXTRA_SHARED_ALBUMS_FILTER = "shared_albums_filter";
    protected static final String ACTIVITY_EXTRA_YEAR = "year";
    protected static final String ACTIVITY_EXTRA_MONTH = "month";
    protected static final String ACTIVITY_EXTRA_LETTER = "letter";

    /**
     * A null query means this level does not show that content type, and the matching cursor keeps
     * its earlier value, which starts as an empty cursor.
     */
    protected QueryParameters albumQueryParams;
    protected ComplexPhotoQueryParameters photoQueryParams;
    protected QueryParameters extraContentQueryParams;
    protected PurchaseHelper purchases;
    private BackgroundPhotoHandler backgroundPhoto;

    // All data to be displayed
    protected Cursor albums = DatabaseUtil.emptyCursor();
    /**
     * Besides feeding the merged cursor, the row count of photos decides whether the play
     * slideshow button is shown.
     */
    protected Cursor photos = DatabaseUtil.emptyCursor();
    protected Cursor extra = DatabaseUtil.emptyCursor();

    /**
     * Both maps only ever gain or overwrite entries, so a choice made at any depth stays in force
     * for later children and parents.
     */
    protected final Map<String, Boolean> savedFilters = Maps.newHashMap();
    protected final Map<String, SortMode> savedSorts = Maps.newHashMap();
    /**
     * Created empty in onCreate and handed to the adapter; its size is the fallback selected index
     * when no returned item can be matched.
     */
    private List<CustomSetting> settingsButtons;

    /**
     * Starts at -1 in onCreate; updateAdapter and onActivityResult set it, and getSelectedPosition
     * clamps it to the adapter size.
     */
    private int initialSelectedIndex;

    /**
     * All grids share the content card size; onCreate later switches to small cards when photos
     * are shown.
     */
    protected AbstractPhotoGridViewActivity() {
        super(CardPresenter.builder(CardPresenter.CONTENT_CARD_SIZE));
    }

    /**
     * Applies a saved sort only if it is one of the allowed options, and returns true only when it
     * differs from the current sort. For example, a saved album sort checked against photo options
     * finds no match and changes nothing. A missing key or a null parameters object returns false.
     */
    private boolean checkSort(final String key, final QueryParameters parameters, final SortMode[] options) {
        if (savedSorts.containsKey(key) && parameters != null) {
            final SortMode previous = savedSorts.get(key);
            for (final SortMode option : options) {
                if (Objects.equals(option, previous)) {
                    final boolean changed = !Objects.equals(parameters.getSort(), option);
                    parameters.withSort(option);
                    return changed;
                }
            }
        }
        return false;
    }

    /**
     * Copies any sort and filter extras into the maps first, so the checks below also see choices
     * saved earlier that are absent from this intent. It returns whether any query parameter now
     * differs, which tells the caller whether a reload is needed.
     */
    private boolean loadAnySidebarStateFromPreviousActivity(final Intent data) {
        // Get any sort from the previous activity if saved
        saveSortMode(data, SIDEBAR_ALBUM_SORT_KEY);
        saveSortMode(data, SIDEBAR_PHOTO_SORT_KEY);
        saveSortMode(data, SIDEBAR_EXTRA_SORT_KEY);
        // And any filter
        saveFilter(data, SIDEBAR_FILTER_PHOTOS_KEY);
        saveFilter(data, SIDEBAR_FILTER_VIDEOS_KEY);

        // See what has changed by checking the restored sorts and filters against the current query parameters
        boolean sidesheetStateChanged = false;

        // Compound assignment with |= always evaluates the right side, so all three sorts are
        // applied even after one has already reported a change.
        sidesheetStateChanged |= checkSort(SIDEBAR_PHOTO_SORT_KEY, this.photoQueryParams, getPhotoSortModes());
        sidesheetStateChanged |= checkSort(SIDEBAR_ALBUM_SORT_KEY, this.albumQueryParams, getAlbumSortModes());
        sidesheetStateChanged |= checkSort(SIDEBAR_EXTRA_SORT_KEY, this.extraContentQueryParams, getExtraContentSortModes());

        if (this.photoQueryParams != null) {
            if (this.savedFilters.containsKey(SIDEBAR_FILTER_PHOTOS_KEY)) {
                // BooleanUtils.toBoolean turns a null map value into false rather than throwing on
                // unboxing.
                final boolean photoValue = org.apache.commons.lang3.BooleanUtils.toBoolean(this.savedFilters.get(SIDEBAR_FILTER_PHOTOS_KEY));
                sidesheetStateChanged |= (this.photoQueryParams.isIncludePhotos() != photoValue);
                // The override is written even when unchanged, so the value from the map always
                // ends up on the query.
                this.photoQueryParams.withIncludePhotosOverride(photoValue);
            }
            // Same for the video parameter
            if (this.savedFilters.containsKey(SIDEBAR_FILTER_VIDEOS_KEY)) {
                final boolean videoValue = org.apache.commons.lang3.BooleanUtils.toBoolean(this.savedFilters.get(SIDEBAR_FILTER_VIDEOS_KEY));
                // Only counts as a change when an override was already set
                sidesheetStateChanged |= (this.photoQueryParams.getIncludeVideosOverride() != null && this.photoQueryParams.getIncludeVideosOverride() != videoValue);
                this.photoQueryParams.withIncludeVideosOverride(videoValue);
            }
        }

        return sidesheetStateChanged;
    }

    /**
     * Photos open full screen without a slideshow, custom setting cards run their own action, and
     * every other item opens a child grid for result.
     */
    private void onItemPressed(final Object item) {
        if (item instanceof Photo) {
            final Photo photo = (Photo) item;

            // Item: Photo, so they need to be opened up into the screensaver
            openPhotoFullScreen(photo, false);
        } else if (item instanceof CustomSetting) {
            ((CustomSetting) item).performAction();
        } else {
            final boolean displayPhotos = (photoQueryParams != null || extraContentQueryParams instanceof ComplexPhotoQueryParameters);

            Intent intent = new Intent();
            intent.putExtra(ACTIVITY_EXTRA_DISPLAY_PHOTOS, displayPhotos);

            // Sidebar state rides on the child intent so the child can start with the same sorts
            // and filters through loadAnySidebarStateFromPreviousActivity.
            for (Map.Entry<String, SortMode> entry : this.savedSorts.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
            for (Map.Entry<String, Boolean> entry : this.savedFilters.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }

            // See what's been pressed and open up the correct view
            Class<?> startClass;
            // The target depends on the item type. A year group opens months when this level shows
            // photos and albums when it does not. A month group whose year is -1 opens albums in
            // that month and gets no year extra; any other year opens content for that month and
            // year.
            if (item instanceof Album) {
                startClass = ContentInAlbumGridViewActivity.class;
                intent.putExtra(ACTIVITY_EXTRA_ALBUM_ID, ((Album) item).getId());
            } else if (item instanceof YearGroup && displayPhotos) {
                startClass = MonthsInYearGridViewActivity.class;
                intent.putExtra(ACTIVITY_EXTRA_YEAR, ((YearGroup) item).getYear());
            } else if (item instanceof YearGroup && !displayPhotos) {
                startClass = AlbumsInYearGridViewActivity.class;
                intent.putExtra(ACTIVITY_EXTRA_YEAR, ((YearGroup) item).getYear());
            } else if (item instanceof MonthGroup) {
                final MonthGroup monthGroup = (MonthGroup) item;
                if (monthGroup.getYear() == -1) {
                    startClass = AlbumsInMonthGridViewActivity.class;
                } else {
                    startClass = ContentInMonthAndYearGridViewActivity.class;
                    intent.putExtra(ACTIVITY_EXTRA_YEAR, monthGroup.getYear());
                }
                intent.putExtra(ACTIVITY_EXTRA_MONTH, monthGroup.getMonth());
            } else if (item instanceof LetterGroup) {
                startClass = AlbumsInLetterGridViewActivity.class;
                intent.putExtra(ACTIVITY_EXTRA_LETTER, ((LetterGroup) item).getLetter());
            } else {
                // Reached for any item type not handled above, so each new card type needs its own
                // branch here.
                throw new RuntimeException("We're in a mess when deciding which photo grid view activity to start");
            }

            intent.setClass(this, startClass);
            // Started for result so that onActivityResult can reload when sidebar state changed
            // and select the card the child reports.
            startActivityForResult(intent, REQUEST_CODE);
        }
    }

    /**
     * The default of true is never used, because the extra is read only after hasExtra confirms it
     * is present.
     */
    private void saveFilter(final Intent data, final String sidebarFilterKey) {
        if (data.hasExtra(sidebarFilterKey)) {
            savedFilters.put(sidebarFilterKey, data.getBooleanExtra(sidebarFilterKey, true));
        }
    }

    /**
     * The cast relies on the extra having been stored as a parcelable SortMode, which
     * onItemPressed and setResult both do.
     */
    private void saveSortMode(final Intent data, final String sidebarSortKey) {
        if (data.hasExtra(sidebarSortKey)) {
            savedSorts.put(sidebarSortKey, (SortMode) data.getParcelableExtra(sidebarSortKey));
        }
    }

    /**
     * Scans the adapter in order and selects the first card whose own kind of key matches; cards
     * of other kinds compare against null or -1 and so never match. For example, extras holding
     * only year 2020 skip photos and albums and stop at the YearGroup for 2020. A month card
     * matches on month alone, whatever its year.
     */
    private boolean setSelectedIndex(final Bundle extras) {
        final String photoId = extras.getString(RESULT_PHOTO_ID, null);
        final String albumId = extras.getString(RESULT_ALBUM_ID, null);
        final int yearId = extras.getInt(RESULT_YEAR, -1);
        final int monthId = extras.getInt(RESULT_MONTH, -1);
        LOG.debug("Set selected index to: photoId={}, albumId={}, year={}, month={}", photoId, albumId, yearId, monthId);

        // With no id, year or month present, the scan is skipped and false sends the caller to its
        // fallback index.
        if (!Strings.isNullOrEmpty(photoId) || !Strings.isNullOrEmpty(albumId) || yearId != -1 || monthId != -1) {
            ObjectAdapter adapter = getAdapter();
            for (int i = 0; i < adapter.size(); i++) {
                final Object item = adapter.get(i);

                if (item instanceof Photo) {
                    if (((Photo) item).getId().equals(photoId)) {
                        initialSelectedIndex = i;
                        return true;
                    }
                } else if (item instanceof Album) {
                    if (((Album) item).getId().equals(albumId)) {
                        initialSelectedIndex = i;
                        return true;
                    }
                } else if (item instanceof YearGroup) {
                    if (((YearGroup) item).getYear() == yearId) {
                        initialSelectedIndex = i;
                        return true;
                    }
                } else if (item instanceof MonthGroup) {
                    if (((MonthGroup) item).getMonth() == monthId) {
                        initialSelectedIndex = i;
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    protected CursorObjectAdapter createAdapter(final CardPresenter presenter) {
        // The composite mapper turns each row of the merged cursor into a photo, album, month,
        // year or letter group, and the settings buttons are passed to the adapter too.
        return new MergeCursorObjectAdapter(presenter, DatabaseUtil.compositeMapper(
                PhotoBaseDao.toPhoto(),
                AlbumBaseDao.toAlbum(),
                GroupBaseDao.toMonthGroup(),
                GroupBaseDao.toYearGroup(),
                GroupBaseDao.toLetterGroup()
        ), settingsButtons);
    }

    @Override
    public SideBar createSideBar() {
        return new SideBar(this);
    }

    /**
     * onSetResult runs before super.finish so the result is in place before the activity ends.
     */
    @Override
    public void finish() {
        onSetResult();
        super.finish();
    }

    /**
     * Album sort options offered to checkSort; a subclass can narrow them.
     */
    protected Album.AlbumSortMode[] getAlbumSortModes() {
        return Album.AlbumSortMode.values();
    }

    protected abstract QueryParameters getAlbums();

    /**
     * By default there is no extra content, so the extra cursor stays empty.
     */
    protected QueryParameters getExtraContent() {
        return null;
    }

    /**
     * Extra content is sorted with period group modes unless a subclass overrides this.
     */
    protected SortMode[] getExtraContentSortModes() {
        return PeriodGroupSortMode.values();
    }

    @Override
    public boolean getInitialIsShowingPhotos() {
        // With no photo query this level reports photos as shown.
        return photoQueryParams != null ? photoQueryParams.isIncludePhotos() : true;
    }

    @Override
    public boolean getInitialIsShowingVideos() {
        // Videos count as shown unless a photo query exists and carries an explicit video
        // override.
        return photoQueryParams != null && photoQueryParams.getIncludeVideosOverride() != null ? photoQueryParams.getIncludeVideosOverride() : true;
    }

    /**
     * Also reached by setIsShownInScreensaver; subclasses that show the screensaver button must
     * override both.
     */
    @Override
    public boolean getIsShownInScreensaver() {
        throw new UnsupportedOperationException("The photo grid view activity subclass needs to override this since it wants the include the show in screensaver button in the side bar");
    }

    @Override
    public OnItemViewClickedListener getOnItemClickedListener() {
        // Just call onItemPressed(Object) on item click
        return (itemViewHolder, item, rowViewHolder, row) ->
                onItemPressed(item);
    }

    @Override
    public OnItemViewSelectedListener getOnItemSelectedListener() {
        // Change the background photo on selected item
        return (itemViewHolder, item, rowViewHolder, row) -> {
            // Albums and photos set the background directly; groups are looked up by their id.
            if (item instanceof Album) {
                backgroundPhoto.setPhotoFromAlbum((Album) item);
            } else if (item instanceof Photo) {
                backgroundPhoto.setPhoto((Photo) item);
            } else if (item instanceof AbstractGroup) {
                final AbstractGroup group = (AbstractGroup) item;
                // Groups of other types, or ids not found in the database, leave the background
                // unchanged.
                if (group.getType() == GroupType.ALBUM) {
                    db.albums().findById(group.getId()).ifPresent(backgroundPhoto::setPhotoFromAlbum);
                } else if (group.getType() == GroupType.PHOTO) {
                    db.photos().findById(group.getId()).ifPresent(backgroundPhoto::setPhoto);
                }
            }
        };
    }

    protected Photo.PhotoSortMode[] getPhotoSortModes() {
        return Photo.PhotoSortMode.values();
    }

    protected abstract ComplexPhotoQueryParameters getPhotos();

    protected abstract ComplexPhotoQueryParametersForScreensaverInGallery getPlayScreensaverQuery();

    @Override
    public int getSelectedPosition() {
        // Keeps the index inside the adapter; for example, an index of 7 with 5 items gives 4,
        // while -1 or an empty adapter gives -1.
        return Math.min(initialSelectedIndex, getAdapter().size() - 1);
    }

    /**
     * Used when a requested album, month or other target cannot be shown: it reports the error,
     * opens the gallery browse screen and closes this one.
     */
    protected void handleMissingTarget(final int errorStringId, final Object target) {
        // Show a toast and go back to the first part of the gallery
        Toast.makeText(this, errorStringId, Toast.LENGTH_LONG).show();
        LOG.warn(getString(errorStringId) + ": {}", target);
        // Start off the normal path and return to the browse to try from scratch
        super.onCreate(null);
        this.startActivity(new Intent(getApplicationContext(), GalleryBrowseActivity.class));
        this.finish();
    }

    /**
     * Subclasses that want the button return true and must then override the shown-in-screensaver
     * getter and setter.
     */
    @Override
    public boolean isShowIncludeInScreensaverButton() {
        // The screensaver side bar button is controlled by the subclass
        return false;
    }

    @Override
    public boolean isShowPlaySlideshowButton() {
        // With no photo query the photos cursor stays empty, so the button is hidden.
        return photos.getCount() > 0;
    }

    /**
     * Results other than RESULT_OK, such as a back press with no result set, go to the base class
     * and leave data and selection as they were.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // See if the data has changed and update it if it has
        if (resultCode == RESULT_OK) {
            // See if the result of the previous activity has changed any of the filters or sorts and reload if it has
            final boolean stateChanged = loadAnySidebarStateFromPreviousActivity(data);

            if (stateChanged) {
                updateData();
            }

            // Move the selected entry to match
            final Bundle extras = data.getExtras();
            // When extras are missing or nothing matches, the first card after the settings
            // buttons is selected.
            if (extras == null || !setSelectedIndex(extras)) {
                // Couldn't find position, set it to be the first actual item which is after the settings buttons
                initialSelectedIndex = settingsButtons.size();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Close the sidebar if it's open
        final Optional<SideBar> sideBar = this.getSideBar();
        // Back is consumed when close(true) returns true; otherwise the default back handling
        // runs.
        final boolean sideBatIsOpen = sideBar.isPresent() && sideBar.get().close(true);
        if (!sideBatIsOpen) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both fields are reset on each create, and initialSelectedIndex stays -1 until
        // updateAdapter or a returned result sets it.
        settingsButtons = Lists.newArrayList();
        initialSelectedIndex = -1;

        purchases = PhotoScreensaverApplication.getPurchases(this);
        albumQueryParams = getAlbums();
        photoQueryParams = getPhotos();
        extraContentQueryParams = getExtraContent();
        super.onCreate(savedInstanceState);

        // Photos use small cards, while levels without a photo query use the larger content card
        // size.
        getPresenter().setSmallCardSize(photoQueryParams != null);

        // Applies the sorts and filters the parent sent on the launch intent; the changed flag is
        // ignored here.
        loadAnySidebarStateFromPreviousActivity(getIntent());

        // Created after super.onCreate and released in onDestroy, which checks for null in case
        // creation never got this far.
        backgroundPhoto = new BackgroundPhotoHandler(this, db, settings, monitoring);

        setContentView(R.layout.browse_photos_activity);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (backgroundPhoto != null) {
            backgroundPhoto.release();
        }
    }

    @Override
    public void onFilterChanged(final boolean isIncludePhotos, final boolean isIncludeVideos) {
        // The filter is stored even without a photo query, so children and the parent still
        // receive it.
        if (photoQueryParams != null) {
            photoQueryParams.withIncludePhotosOverride(isIncludePhotos);
            photoQueryParams.withIncludeVideosOverride(isIncludeVideos);
        }
        savedFilters.put(SIDEBAR_FILTER_PHOTOS_KEY, isIncludePhotos);
        savedFilters.put(SIDEBAR_FILTER_VIDEOS_KEY, isIncludeVideos);

        // Extra content that is itself a photo query receives the same filter, so groups and
        // photos stay in step.
        if (extraContentQueryParams instanceof ComplexPhotoQueryParameters) {
            ((ComplexPhotoQueryParameters) extraContentQueryParams).withIncludePhotosOverride(isIncludePhotos).withIncludeVideosOverride(isIncludeVideos);
        }
        // Reloads every time, even when the flags did not change.
        updateData();
    }

    @Override
    protected boolean onKey(final View itemView, final int keyCode, final KeyEvent event) {
        // If play key is pressed, send to full screen screensaver
        if (event.getAction() == KeyEvent.ACTION_UP && KeyCodeUtil.isPlay(keyCode)) {
            final String photoId = (String) itemView.getTag(R.id.photo_id);
            // A non-empty id consumes the key even if the photo is no longer in the database.
            if (!Strings.isNullOrEmpty(photoId)) {
                db.photos().findById(photoId).ifPresent(photo -> openPhotoFullScreen(photo, true));
                return true;
            }
        }
        return false;
    }

    protected abstract void onSetResult();

    /**
     * The intent carries the current photo query and the chosen photo id; it is started here only
     * when purchaseIfNecessary returns true.
     */
    protected void openPhotoFullScreen(final Photo photo, final boolean startWithSlideshow) {
        // Item: Photo, so they need to be opened up into the screensaver
        final Intent intent = PhotoScreensaverActivity.createIntent(this, photoQueryParams, /* slideshowStyle= */ null, photo.getId(), startWithSlideshow);

        // Attempt the purchase first if necessary
        if (purchases.purchaseIfNecessary(Item.UNLOCK_GALLERY, intent)) {
            startActivityForResult(intent, REQUEST_CODE);
        }
    }

    @Override
    public void setIsShownInScreensaver(boolean isIncludedInScreensaver) {
        throw new UnsupportedOperationException("The photo grid view activity subclass needs to override this since it wants the include the show in screensaver button in the side bar");
    }

    /**
     * Only non-null arguments become extras, so a parent reading an absent year or month gets -1.
     * Sidebar state is added too, so the parent can restore the same sorts and filters.
     */
    protected void setResult(final Account<?> account,
                             final Album album,
                             final Photo photo,
                             final Integer year,
                             final Integer month) {
        Intent intent = new Intent();
        if (account != null) {
            intent.putExtra(RESULT_ACCOUNT_ID, account.getId());
        }
        if (album != null) {
            intent.putExtra(RESULT_ALBUM_ID, album.getId());
        }
        if (photo != null) {
            intent.putExtra(RESULT_PHOTO_ID, photo.getId());
        }
        if (year != null) {
            intent.putExtra(RESULT_YEAR, year.intValue());
        }
        if (month != null) {
            intent.putExtra(RESULT_MONTH, month.intValue());
        }

        for (Map.Entry<String, SortMode> entry : this.savedSorts.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        for (Map.Entry<String, Boolean> entry : this.savedFilters.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }

        LOG.debug("Setting result to: {}", intent.getExtras());

        this.setResult(RESULT_OK, intent);
    }

    @Override
    public void startScreensaver(final SlideshowStyle slideshowStyle) {
        // The query comes from the subclass and is stamped with the current time as its session
        // start.
        final ComplexPhotoQueryParameters query = getPlayScreensaverQuery().withSessionStartTime(System.currentTimeMillis());

        // Only filters the user has set are applied; otherwise the query keeps its own defaults.
        if (savedFilters.containsKey(SIDEBAR_FILTER_PHOTOS_KEY)) {
            query.withIncludePhotosOverride(org.apache.commons.lang3.BooleanUtils.toBoolean(savedFilters.get(SIDEBAR_FILTER_PHOTOS_KEY)));
        }
        if (savedFilters.containsKey(SIDEBAR_FILTER_VIDEOS_KEY)) {
            query.withIncludeVideosOverride(org.apache.commons.lang3.BooleanUtils.toBoolean(savedFilters.get(SIDEBAR_FILTER_VIDEOS_KEY)));
        }
        final Intent intent = PhotoScreensaverActivity.createIntent(this, query, slideshowStyle, null, /* startWithSlideshow= */ true);
        // Attempt to do a purchase and if it's successful then launch the screensaver
        if (purchases.purchaseIfNecessary(Item.UNLOCK_SCREENSAVER, intent)) {
            // Started without a result, so returning from the screensaver does not reload data or
            // move the selection.
            startActivity(intent);
        }
    }

    @Override
    public void startSlideshow() {
        // Plays the current selection as a slideshow in the gallery (not the screensaver)
        final Intent intent = PhotoScreensaverActivity.createIntent(this, photoQueryParams, /* slideshowStyle= */ null, /* focusPhotoId= */ null, /* startWithSlideshow= */ true);
        // Shares the gallery unlock with opening a single photo, and uses the same request code so
        // the return runs through onActivityResult.
        if (purchases.purchaseIfNecessary(Item.UNLOCK_GALLERY, intent)) {
            startActivityForResult(intent, REQUEST_CODE);
        }
    }

    /**
     * Reloads all content, then selects the card named by the launch intent's result extras, if
     * there are any.
     */
    @Override
    public void updateAdapter() {
        // Get new data
        updateData();

        // Move the selected entry to match
        final Bundle extras = getIntent().getExtras();
        if (extras == null || !setSelectedIndex(extras)) {
            // Couldn't find position, set it to be the first actual item which is after the settings buttons
            initialSelectedIndex = settingsButtons.size();
        }
    }

    /**
     * Each query that is set is run again and passed through the source cacher; content types
     * without a query keep their earlier cursor. Rows are merged as albums, then photos, then
     * extra, so albums always come first in the grid, and the new cursor replaces the adapter's
     * current one.
     */
    protected void updateData() {
        // Copy all the stuff to the cache
        final SourceCacher cacher = SourceCacher.cacher(this, db);
        // We may not be displaying all the content types depending on which query parameters have been set
        if (albumQueryParams != null) {
            albums = cacher.cache(albumQueryParams.getCursor(db));
        }
        if (photoQueryParams != null) {
            photos = cacher.cache(photoQueryParams.getCursor(db));
        }
        if (extraContentQueryParams != null) {
            extra = cacher.cache(extraContentQueryParams.getCursor(db));
        }

        // Always rebuild the merged cursor from the current albums, photos and extras
        LOG.debug("Updating grid view with {} albums, {} photos and {} extras", albums.getCount(), photos.getCount(), extra.getCount());
        final MergeCursor cursor = new MergeCursor(new Cursor[]{albums, photos, extra});
        (getAdapter()).changeCursor(cursor);
    }
}
