/*
 * Holds one photo-provider account: its provider, display name, provider-specific data and
 * per-account flags and click count. Identity rests only on the id, which combines the provider
 * name with the uid the data reports through `Data.toId`, so equality and hashing ignore every
 * other field. The id, provider and name are final, while the data, flags and clicks can be
 * changed in place and then stored again through the account DAOs.
 */
package com.zalvilor.android.photoscreensaver.db.dao.account;

import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.util.Objects;

public class Account<T extends Account.Data> {

    /**
     * New accounts start visible in both screensaver and gallery, include new albums and have zero
     * clicks; only the recommend and video flags come from the caller.
     */
    public static <T extends Data> Account<T> create(final PhotoProviderType provider, final String name, final T data,
                                                     final boolean recommendChangedAlbums, final boolean includeVideoInScreensaver) {
        // The id is built from `data.toId()` before the null checks run, so `data` is dereferenced
        // first.
        return new Account<>(makeId(provider, data.toId()), Preconditions.checkNotNull(provider), Preconditions.checkNotNull(name), Preconditions.checkNotNull(data),
                true, true, recommendChangedAlbums, includeVideoInScreensaver, true, 0);
    }

    /**
     * For provider constant FOO, uid "abc" gives "FOO.abc", while a null or empty uid gives just
     * "FOO", so each provider can have at most one uid-less account id.
     */
    public static String makeId(final PhotoProviderType provider, final String uid) {
        return Strings.isNullOrEmpty(uid) ? provider.name() : String.format("%s.%s", provider.name(), uid);
    }

    /**
     * Sole key for `equals` and `hashCode`, and the row key the DAOs use for lookups, updates and
     * deletes.
     */
    private final String id;
    private final PhotoProviderType provider;
    private final String name;
    /**
     * Typed by the provider; the DAOs store it as JSON and read it back using the provider's
     * account data type.
     */
    private T data;
    private boolean visibleInScreensaver;
    private boolean visibleInGallery;
    private boolean recommendChangedAlbums;
    private boolean includeVideoInScreensaver;
    private boolean includeNewAlbums;
    /**
     * Used by the DAOs to order visible accounts, highest first.
     */
    private long clicks;

    /**
     * Takes every field as is, with no checks, so rows read from the database keep their stored id
     * even if it no longer matches `makeId`.
     */
    public Account(final String id, final PhotoProviderType provider, final String name, final T data,
                   final boolean visibleInScreensaver, final boolean visibleInGallery,
                   final boolean recommendChangedAlbums, final boolean includeVideoInScreensaver, final boolean includeNewAlbums,
                   final long clicks) {
        this.id = id;
        this.provider = provider;
        this.name = name;
        this.data = data;
        this.visibleInScreensaver = visibleInScreensaver;
        this.visibleInGallery = visibleInGallery;
        this.recommendChangedAlbums = recommendChangedAlbums;
        this.includeVideoInScreensaver = includeVideoInScreensaver;
        this.includeNewAlbums = includeNewAlbums;
        this.clicks = clicks;
    }

    /**
     * Compares only ids, and the `getClass` test means instances of different runtime classes are
     * never equal even with the same id.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        } else if (o == null || getClass() != o.getClass()) {
            return false;
        } else {
            return Objects.equals(id, ((Account) o).id);
        }
    }

    public long getClicks() {
        return clicks;
    }

    public T getData() {
        return data;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public PhotoProviderType getProvider() {
        return provider;
    }

    /**
     * Matches `equals` by hashing only the id, so changing flags, data or clicks never moves an
     * account within a hash set.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }

    public boolean isIncludeNewAlbums() {
        return includeNewAlbums;
    }

    public boolean isIncludeVideoInScreensaver() {
        return includeVideoInScreensaver;
    }

    public boolean isRecommendChangedAlbums() {
        return recommendChangedAlbums;
    }

    public boolean isVisibleInGallery() {
        return visibleInGallery;
    }

    public boolean isVisibleInScreensaver() {
        return visibleInScreensaver;
    }

    public void setClicks(final long clicks) {
        this.clicks = clicks;
    }

    public void setData(final T data) {
        this.data = data;
    }

    public void setIncludeNewAlbums(final boolean includeNewAlbums) {
        this.includeNewAlbums = includeNewAlbums;
    }

    public void setIncludeVideoInScreensaver(final boolean includeVideoInScreensaver) {
        this.includeVideoInScreensaver = includeVideoInScreensaver;
    }

    public void setRecommendChangedAlbums(final boolean recommendChangedAlbums) {
        this.recommendChangedAlbums = recommendChangedAlbums;
    }

    public void setVisibleInGallery(final boolean visibleInGallery) {
        this.visibleInGallery = visibleInGallery;
    }

    public void setVisibleInScreensaver(final boolean visibleInScreensaver) {
        this.visibleInScreensaver = visibleInScreensaver;
    }

    @Override
    public String toString() {
        return String.format("Account(provider=%s, id=%s, name=%s)", provider, id, name);
    }

    /**
     * Provider-specific account payload; `toId` supplies the uid part of the account id and may
     * return null or empty for a provider-only id.
     */
    public interface Data {

        String toId();
    }
}
