/*
 * Account details stored as JSON through Jackson, holding three required strings: refresh token,
 * user id and username. The user id serves as the account's id and the username as its display
 * context. Clients are built on demand and held in one static cache keyed by refresh token, and
 * each client authorizes its requests with that token. The string form leaves out the refresh
 * token.
 */
package com.zalvilor.android.photoscreensaver.sources.amazondrive.data;

import com.amazon.clouddrive.AmazonCloudDriveClient;
import com.amazon.clouddrive.configuration.AccountConfiguration;
import com.amazon.clouddrive.configuration.ClientConfiguration;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.amazondrive.BasicAuthenticatedURLConnectionFactory;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.concurrent.TimeUnit;

public class AmazonDriveAccountData implements Account.Data {

    /**
     * Shared by all instances; an entry is dropped five minutes after it was loaded, so the next
     * toClient call after that builds a new client.
     */
    private static final LoadingCache<String, AmazonCloudDriveClient> CLIENTS = CacheBuilder.newBuilder().expireAfterWrite(5, TimeUnit.MINUTES).<String, AmazonCloudDriveClient>build(
            new CacheLoader<String, AmazonCloudDriveClient>() {
                @Override
                public AmazonCloudDriveClient load(String refreshToken) {
                    // User agent is the package name and a version joined by "/".
                    final String userAgent = String.format("%s/%s", "com.zalvilor.android.photoscreensaver", "2.25.18");
                    // The supplier always returns the refresh token fixed at load time, so the
                    // header never changes for a cached client.
                    final Supplier<String> authToken = Suppliers.ofInstance(refreshToken);
                    return new AmazonCloudDriveClient(new AccountConfiguration(new BasicAuthenticatedURLConnectionFactory(authToken)), new ClientConfiguration(userAgent));
                }
            });


    public static Account<AmazonDriveAccountData> create(final AmazonDriveAccountData data) {
        // The username becomes the account's name.
        return Account.create(PhotoProviderType.AMAZON_DRIVE, data.getUsername(), data, true, false);
    }

    private final String refreshToken;
    private final String userId;
    private final String username;

    @JsonCreator
    public AmazonDriveAccountData(@JsonProperty("refreshToken") final String refreshToken, @JsonProperty("userId") final String userId, @JsonProperty("username") final String username) {
        // Each field is required: a null argument, including a JSON field missing during
        // deserialization, throws NullPointerException.
        this.refreshToken = Preconditions.checkNotNull(refreshToken);
        this.userId = Preconditions.checkNotNull(userId);
        this.username = Preconditions.checkNotNull(username);
    }

    @JsonProperty
    public String getRefreshToken() {
        return refreshToken;
    }

    @JsonProperty
    public String getUserId() {
        return userId;
    }

    @JsonProperty
    public String getUsername() {
        return username;
    }

    public AmazonCloudDriveClient toClient() {
        // getUnchecked rethrows any failure from the loader as an unchecked exception instead of a
        // checked one.
        return CLIENTS.getUnchecked(refreshToken);
    }

    public String toContext() {
        // The username is what the factory uses as the provider's display name.
        return username;
    }

    @Override
    public String toId() {
        // The user id is the account's identity, so two logins by the same user map to the same
        // id.
        return userId;
    }

    @Override
    public String toString() {
        // The refresh token is left out of the output.
        return MoreObjects.toStringHelper(this)
                .add("userId", userId)
                .add("username", username)
                .toString();
    }
}
