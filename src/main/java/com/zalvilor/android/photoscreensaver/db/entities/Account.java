/*
 * Holds one linked photo account: its provider type, display name, provider-specific data, and
 * flags for whether it shows in the screensaver and gallery, recommends changed albums, includes
 * videos, and includes new albums. The id is built once by makeId from the provider name and the
 * data's toId. Equality and hashing use only that id. The create factory fills in the defaults for
 * a new account, while the public constructor takes every value exactly as given.
 */
package com.zalvilor.android.photoscreensaver.db.entities;

import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

public class Account<T extends Account.Data> {

    /**
     * The id is derived from the provider and data.toId() before the arguments are null-checked.
     * Both visibility flags and includeNewAlbums start as true, and only the recommend and video
     * flags come from the caller.
     */
    public static <T extends Data> Account<T> create(final PhotoProviderType providerType, final String name, final T data, final boolean recommendChangedAlbums, final boolean includeVideoInScreensaver) {
        return new Account<>(makeId(providerType, data.toId()), Preconditions.checkNotNull(providerType), Preconditions.checkNotNull(name), Preconditions.checkNotNull(data), true, true, recommendChangedAlbums, includeVideoInScreensaver, true);
    }

    /**
     * Maps an account to its id and returns null for a null account, so it can be passed to Guava
     * transforms over lists that may hold nulls.
     */
    public static final Function<Account<?>, String> GET_ID = new Function<Account<?>, String>() {
        @Override public String apply(final Account<?> account) {
            return account == null ? null : account.getId();
        }
    };

    private final String id;
    private final PhotoProviderType provider;
    private final String name;

    /**
     * The data field is mutable, but setData does not recompute id, so the id keeps the value
     * derived from the data passed at construction.
     */
    private T data;
    private boolean visibleInScreensaver;
    private boolean visibleInGallery;
    private boolean recommendChangedAlbums;
    private boolean includeVideoInScreensaver;
    private boolean includeNewAlbums;

    /**
     * Performs no validation or id derivation, so callers that already have a stored id must pass
     * it in consistent with makeId.
     */
    public Account(final String id, final PhotoProviderType provider, final String name, final T data, final boolean visibleInScreensaver, final boolean visibleInGallery, final boolean recommendChangedAlbums, final boolean includeVideoInScreensaver, final boolean includeNewAlbums) {
        this.id = id;
        this.provider = provider;
        this.name = name;
        this.data = data;
        this.visibleInScreensaver = visibleInScreensaver;
        this.visibleInGallery = visibleInGallery;
        this.recommendChangedAlbums = recommendChangedAlbums;
        this.includeVideoInScreensaver = includeVideoInScreensaver;
        this.includeNewAlbums = includeNewAlbums;
    }

    public String getId() {
        return id;
    }

    public PhotoProviderType getProvider() {
        return provider;
    }

    public String getName() {
        return name;
    }

    public T getData() {
        return data;
    }

    public void setData(final T data) {
        this.data = data;
    }

    public boolean isVisibleInScreensaver() {
        return visibleInScreensaver;
    }

    public void setVisibleInScreensaver(final boolean visibleInScreensaver) {
        this.visibleInScreensaver = visibleInScreensaver;
    }

    public boolean isVisibleInGallery() {
        return visibleInGallery;
    }

    public void setVisibleInGallery(final boolean visibleInGallery) {
        this.visibleInGallery = visibleInGallery;
    }

    public boolean isRecommendChangedAlbums() {
        return recommendChangedAlbums;
    }

    public void setRecommendChangedAlbums(final boolean recommendChangedAlbums) {
        this.recommendChangedAlbums = recommendChangedAlbums;
    }

    public boolean isIncludeVideoInScreensaver() {
        return includeVideoInScreensaver;
    }

    public void setIncludeVideoInScreensaver(final boolean includeVideoInScreensaver) {
        this.includeVideoInScreensaver = includeVideoInScreensaver;
    }

    public boolean isIncludeNewAlbums() {
        return includeNewAlbums;
    }

    public void setIncludeNewAlbums(final boolean includeNewAlbums) {
        this.includeNewAlbums = includeNewAlbums;
    }

    /**
     * Because the check uses getClass rather than instanceof, a subclass instance never equals a
     * plain Account. Accounts with the same id are equal even when their names, data or flags
     * differ.
     */
    @Override public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final Account<?> account = (Account<?>) o;
        return id != null ? id.equals(account.id) : account.id == null;
    }

    @Override public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    @Override public String toString() {
        return String.format("Account(provider=%s, id=%s, name=%s)", provider, id, name);
    }

    /**
     * For a provider whose name() is P, dataId "42" gives "P.42". A null or empty dataId gives
     * just "P", so each provider can have only one account without data id.
     */
    public static String makeId(final PhotoProviderType providerType, final String dataId) {
        if (Strings.isNullOrEmpty(dataId)) {
            return providerType.name();
        }
        return String.format("%s.%s", providerType.name(), dataId);
    }

    /**
     * Provider-specific payload. The value from toId becomes the suffix after the provider name in
     * the account id.
     */
    public interface Data {
        String toId();
    }
}
