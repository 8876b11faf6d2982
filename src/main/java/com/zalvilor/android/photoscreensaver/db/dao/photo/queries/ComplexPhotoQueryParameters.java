/*
 * Holds the filters, limit and sort choices for one photo query as a mutable builder: each with
 * method sets a field on the same object and returns it, so calls chain. getCursor hands the whole
 * object to the photo DAO, which reads it back through the getters and through the flag methods
 * that each subclass fixes. Nullable Boolean, Integer and Long fields keep "not set" apart from an
 * explicit value. The object is Parcelable so it can pass between Android components, and
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.zalvilor.android.photoscreensaver.db.dao.photo.queries;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.dao.QueryParameters;
import com.zalvilor.android.photoscreensaver.db.dao.SortMode;
import com.zalvilor.android.photoscreensaver.purchases.PurchaseHelper;
import com.zalvilor.android.photoscreensaver.settings.SettingsHelper;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import java.util.List;

public abstract class ComplexPhotoQueryParameters implements Parcelable, QueryParameters {
    private String accountId;
    private int limit;
    private long sessionStartTime;
    /**
     * Null means no override. It is set only through withIncludeVideosOverride, which cannot put
     * it back to null.
     */
    private Boolean includeVideosOverride;
    private Integer monthFilter;
    private Integer yearFilter;
    private String partialSearchTerm;
    private String[] albumIds;
    private boolean includeChildAlbumPhotos;
    private Long earliestAllowedTime;
    private SortMode sortMode;
    private String secondarySort;
    private boolean filterDuplicates;
    /**
     * The setters only ever set this to true; isReturnMonthGroup reads null as false.
     */
    private Boolean returnMonthGroup;
    private Boolean returnYearGroup;
    private boolean includePhotos;
    /**
     * Exposed through getOnlyShowSharedAlbums and set by withSharedAlbumsFilter; null means the
     * filter was never set.
     */
    private Boolean includeSharedAlbums;
    private String albumStartingWithFilter;

    /**
     * Integer.MAX_VALUE is as large a limit as an int allows, and includePhotos starts true so
     * photos are returned unless switched off. sortMode is not assigned here and stays null until
     * withSort or the one-argument constructor sets it.
     */
    ComplexPhotoQueryParameters() {
        this.accountId = null;
        this.limit = Integer.MAX_VALUE;
        this.sessionStartTime = 0;
        this.includeVideosOverride = null;
        this.monthFilter = null;
        this.yearFilter = null;
        this.partialSearchTerm = null;
        this.albumIds = null;
        this.includeChildAlbumPhotos = false;
        this.earliestAllowedTime = null;
        this.secondarySort = null;
        this.filterDuplicates = false;
        this.returnMonthGroup = null;
        this.returnYearGroup = null;
        this.includePhotos = true;
        this.includeSharedAlbums = null;
        this.albumStartingWithFilter = null;
    }

    ComplexPhotoQueryParameters(final SortMode sortMode) {
        this();
        this.sortMode = sortMode;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Any field added, removed or
     * reordered on one side must change on the other, or every later field is read from the wrong
     * bytes. Nullable boxes go through readValue, and booleans through a 1/0 byte.
     */
    protected ComplexPhotoQueryParameters(final Parcel in) {
        accountId = in.readString();
        limit = in.readInt();
        sessionStartTime = in.readLong();
        includeVideosOverride = (Boolean) in.readValue(Boolean.class.getClassLoader());
        monthFilter = (Integer) in.readValue(Integer.class.getClassLoader());
        yearFilter = (Integer) in.readValue(Integer.class.getClassLoader());
        partialSearchTerm = in.readString();
        albumIds = in.createStringArray();
        includeChildAlbumPhotos = in.readByte() != 0;
        earliestAllowedTime = (Long) in.readValue(Long.class.getClassLoader());
        sortMode = (SortMode) in.readParcelable(SortMode.class.getClassLoader());
        secondarySort = in.readString();
        filterDuplicates = in.readByte() != 0;
        returnMonthGroup = (Boolean) in.readValue(Boolean.class.getClassLoader());
        returnYearGroup = (Boolean) in.readValue(Boolean.class.getClassLoader());
        includePhotos = in.readByte() != 0;
        includeSharedAlbums = (Boolean) in.readValue(Boolean.class.getClassLoader());
        albumStartingWithFilter = in.readString();
    }

    /**
     * Delegates cursor building to the photo DAO and passes this object, so the query sees the
     * subclass's flags as well as the fields.
     */
    @Override
    public Cursor getCursor(final Database db) {
        return db.photos().getPhotosCursorFromComplexQuery(this);
    }

    protected String[] getAlbumIds() {
        return albumIds;
    }

    protected String getAlbumStartingWithFilter() {
        return albumStartingWithFilter;
    }

    protected Boolean getOnlyShowSharedAlbums() {
        return includeSharedAlbums;
    }

    public String getAccountId() {
        return accountId;
    }

    @Override
    public int getLimit() {
        return limit;
    }

    public long getSessionStartTime() {
        return sessionStartTime;
    }

    public boolean isIncludePhotos() {
        return includePhotos;
    }

    public Boolean getIncludeVideosOverride() {
        return includeVideosOverride;
    }

    public Integer getMonthFilter() {
        return monthFilter;
    }

    public Integer getYearFilter() {
        return yearFilter;
    }

    public String getPartialSearchTerm() {
        return partialSearchTerm;
    }

    public boolean isIncludeChildAlbumPhotos() {
        return includeChildAlbumPhotos;
    }

    @Override
    public SortMode getSort() {
        return sortMode;
    }

    /**
     * Returns the ORDER BY terms in priority order: the sort mode's clause first, then the
     * secondary sort if it is non-empty; with neither set the list is empty. settingsHelper is
     * unused here, while the screensaver subclass's override reads it.
     */
    public List<String> getFullSort(final SettingsHelper settingsHelper) {
        final List<String> sort = Lists.newLinkedList();
        if (sortMode != null) {
            sort.add(sortMode.getSort());
        }
        if (!Strings.isNullOrEmpty(secondarySort)) {
            sort.add(secondarySort);
        }
        return sort;
    }

    public Long getEarliestAllowedTime() {
        return earliestAllowedTime;
    }

    public boolean isFilterDuplicates() {
        return filterDuplicates;
    }

    /**
     * Each concrete subclass must answer these four. The query reads them as methods rather than
     * stored fields, so they cannot change per instance or through the parcel.
     */
    public abstract boolean isFilterPhotosByOrientation();

    public abstract boolean isFilterPhotosByResolution();

    public abstract boolean isOrderRandom();

    public abstract boolean isUseGallerySlideshowOptions();

    /**
     * Defaults for the optional flags, all off; subclasses override the ones that apply to them.
     */
    public boolean isLimitedWithinSession() {
        return false;
    }

    public boolean isCheckVisibleInGallery() {
        return false;
    }

    public boolean isCheckVisibleInScreensaver() {
        return false;
    }

    /**
     * Off by default; the screensaver subclass turns it on while the unlock item is not purchased.
     */
    public boolean shouldLimitToOldest50IfUnpurchased(final PurchaseHelper purchaseHelper) {
        return false;
    }

    public boolean isReturnMonthGroup() {
        return returnMonthGroup != null && returnMonthGroup;
    }

    public boolean isReturnYearGroup() {
        return returnYearGroup != null && returnYearGroup;
    }

    /**
     * The Integer is unboxed into an int field, so callers must pass a non-null value.
     */
    public ComplexPhotoQueryParameters withLimit(final Integer limit) {
        this.limit = limit;
        return this;
    }

    public ComplexPhotoQueryParameters withAccountId(final String accountId) {
        this.accountId = accountId;
        return this;
    }

    public ComplexPhotoQueryParameters withSessionStartTime(final long sessionStartTime) {
        this.sessionStartTime = sessionStartTime;
        return this;
    }

    /**
     * Boxes the argument, so after this call the override is always set and can no longer return
     * to null.
     */
    public ComplexPhotoQueryParameters withIncludeVideosOverride(final boolean includeVideosOverride) {
        this.includeVideosOverride = includeVideosOverride;
        return this;
    }

    public ComplexPhotoQueryParameters withIncludePhotosOverride(final boolean includePhotos) {
        this.includePhotos = includePhotos;
        return this;
    }

    public ComplexPhotoQueryParameters withMonthFilter(final Integer monthFilter) {
        this.monthFilter = monthFilter;
        return this;
    }

    public ComplexPhotoQueryParameters withYearFilter(final Integer yearFilter) {
        this.yearFilter = yearFilter;
        return this;
    }

    public ComplexPhotoQueryParameters withPartialSearchTerm(final String partialSearchTerm) {
        this.partialSearchTerm = partialSearchTerm;
        return this;
    }

    /**
     * Stores the caller's array reference as is. A varargs call with no arguments stores an empty
     * array, not null.
     */
    public ComplexPhotoQueryParameters withAlbumIds(final String... albumIds) {
        this.albumIds = albumIds;
        return this;
    }

    public ComplexPhotoQueryParameters withAlbumTitleStartingWith(final String albumTitleStartingWith) {
        this.albumStartingWithFilter = albumTitleStartingWith;
        return this;
    }

    public ComplexPhotoQueryParameters withIncludeChildAlbumPhotos(final boolean includeChildAlbumPhotos) {
        this.includeChildAlbumPhotos = includeChildAlbumPhotos;
        return this;
    }

    @Override
    public ComplexPhotoQueryParameters withSort(final SortMode sortMode) {
        this.sortMode = sortMode;
        return this;
    }

    public ComplexPhotoQueryParameters withSecondarySort(final String sort) {
        this.secondarySort = sort;
        return this;
    }

    public ComplexPhotoQueryParameters withEarliestAllowedTime(final long earliestAllowedTime) {
        this.earliestAllowedTime = earliestAllowedTime;
        return this;
    }

    public ComplexPhotoQueryParameters withFilterDuplicates(final boolean filterDuplicates) {
        this.filterDuplicates = filterDuplicates;
        return this;
    }

    public ComplexPhotoQueryParameters withReturnMonthGroup() {
        this.returnMonthGroup = true;
        return this;
    }

    public ComplexPhotoQueryParameters withReturnYearGroup() {
        this.returnYearGroup = true;
        return this;
    }

    public ComplexPhotoQueryParameters withSharedAlbumsFilter(final boolean onlyShowSharedAlbums) {
        includeSharedAlbums = onlyShowSharedAlbums;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nullable boxes with writeValue so null survives the round trip, and writes booleans
     * as single bytes that the Parcel constructor reads back with != 0.
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(accountId);
        dest.writeInt(limit);
        dest.writeLong(sessionStartTime);
        dest.writeValue(includeVideosOverride);
        dest.writeValue(monthFilter);
        dest.writeValue(yearFilter);
        dest.writeString(partialSearchTerm);
        dest.writeStringArray(albumIds);
        dest.writeByte((byte) (includeChildAlbumPhotos ? 1 : 0));
        dest.writeValue(earliestAllowedTime);
        dest.writeParcelable(sortMode, flags);
        dest.writeString(secondarySort);
        dest.writeByte((byte) (filterDuplicates ? 1 : 0));
        dest.writeValue(returnMonthGroup);
        dest.writeValue(returnYearGroup);
        dest.writeByte((byte) (includePhotos ? 1 : 0));
        dest.writeValue(includeSharedAlbums);
        dest.writeString(albumStartingWithFilter);
    }

}
