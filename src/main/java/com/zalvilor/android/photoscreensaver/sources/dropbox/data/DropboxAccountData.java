/*
 * Holds one Dropbox account's stored data: the access token, the account id, the display name and
 * the chosen folder path. Jackson writes it out through the annotated getters and reads it back
 * through the annotated constructor. The class also hands out Dropbox API clients from a static
 * cache keyed by access token, so callers using the same token share one client until that client
 * has gone five minutes without access.
 */
package com.zalvilor.android.photoscreensaver.sources.dropbox.data;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.v2.DbxClientV2;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.concurrent.TimeUnit;

public class DropboxAccountData implements Account.Data {

    /**
     * An entry is dropped five minutes after its last read, and the next request for that token
     * builds a new client through load.
     */
    private static final LoadingCache<String, DbxClientV2> CLIENTS = com.google.common.cache.CacheBuilder.newBuilder()
            .expireAfterAccess(5, TimeUnit.MINUTES)
            .build(new CacheLoader<String, DbxClientV2>() {
                @Override
                public DbxClientV2 load(final String accessToken) {
                    // The user agent is the package name and a fixed version, giving
                    // "com.zalvilor.android.photoscreensaver/2.25.18".
                    final String userAgent = String.format("%s/%s", "com.zalvilor.android.photoscreensaver", "2.25.18");
                    return new DbxClientV2(DbxRequestConfig.newBuilder(userAgent).build(), Preconditions.checkNotNull(accessToken));
                }
            });

    private final String accessToken;
    private final String userId;
    private final String username;
    private String path;

    /**
     * Jackson rebuilds stored data through this constructor. A missing or null value in any of the
     * four properties throws a NullPointerException, so data without a path will not load.
     */
    @JsonCreator
    public DropboxAccountData(@JsonProperty("accessToken") final String accessToken, @JsonProperty("userId") final String userId,
                              @JsonProperty("username") final String username, @JsonProperty("path") final String path) {
        this.accessToken = Preconditions.checkNotNull(accessToken);
        this.userId = Preconditions.checkNotNull(userId);
        this.username = Preconditions.checkNotNull(username);
        this.path = Preconditions.checkNotNull(path);
    }

    public static Account<DropboxAccountData> create(DropboxAccountData data) {
        return Account.create(PhotoProviderType.DROPBOX, data.getUsername(), data, true, false);
    }

    /**
     * While the entry lives, calls with the same token return the same client. getUnchecked wraps
     * any loading failure in an unchecked exception.
     */
    public static DbxClientV2 createClient(final String accessToken) {
        return CLIENTS.getUnchecked(accessToken);
    }

    @JsonProperty
    public String getAccessToken() {
        return accessToken;
    }

    @JsonProperty
    public String getPath() {
        return path;
    }

    @JsonProperty
    public String getUserId() {
        return userId;
    }

    @JsonProperty
    public String getUsername() {
        return username;
    }

    /**
     * The path is the only mutable field. The manage-account step changes it after a folder is
     * chosen and then saves the account itself.
     */
    public void setPath(final String path) {
        this.path = path;
    }

    public DbxClientV2 toClient() {
        return createClient(accessToken);
    }

    public String toContext() {
        return username;
    }

    @Override
    public String toId() {
        return userId;
    }

    /**
     * The access token is left out of the string.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("userId", userId)
                .add("username", username)
                .add("path", path)
                .toString();
    }
}
