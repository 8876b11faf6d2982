/*
 * Holds the JSON-stored credentials for one Google Drive source account, together with the folders
 * chosen for it, keyed by Drive folder id with a display path as the value. Jackson builds the
 * object through the annotated constructor and writes the map back out through getPaths. The
 * settings steps change that map through addPath and removePath and then persist the account.
 * create wraps the data in a GOOGLE_DRIVE Account, and toClient turns the credential into a Drive
 * API client.
 */
package com.zalvilor.android.photoscreensaver.sources.google.drive.data;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.google.GoogleAccountData;
import com.zalvilor.android.photoscreensaver.util.JsonUtil;
import com.zalvilor.android.photoscreensaver.util.io.NetworkUtil;
import com.google.api.services.drive.Drive;
import com.google.common.base.MoreObjects;

import java.util.Map;

public class GoogleDriveAccountData extends GoogleAccountData {

    /**
     * Maps a folder id to its display path. The map passed to the constructor is stored as is and
     * changed in place, so it must be modifiable.
     */
    private final Map<String, String> paths;

    @JsonCreator
    public GoogleDriveAccountData(
            @JsonProperty("clientId") final String clientId,
            @JsonProperty("clientSecret") final String clientSecret,
            @JsonProperty("refreshToken") final String refreshToken,
            @JsonProperty("userId") final String userId,
            @JsonProperty("username") final String username,
            @JsonProperty("paths") final Map<String, String> paths) {
        super(clientId, clientSecret, refreshToken, userId, username);
        this.paths = paths;
    }

    /**
     * Removing an id that is not present leaves the map unchanged.
     */
    public void removePath(final String id) {
        paths.remove(id);
    }

    /**
     * Re-adding an id that is already present replaces its path, so each folder is kept only once.
     */
    public void addPath(final String id, final String path) {
        paths.put(id, path);
    }

    /**
     * The account is named after the data's username.
     */
    public static Account<GoogleDriveAccountData> create(final GoogleDriveAccountData data) {
        return Account.create(PhotoProviderType.GOOGLE_DRIVE, data.getUsername(), data, true, false);
    }

    @JsonProperty
    public Map<String, String> getPaths() {
        return paths;
    }

    /**
     * Each call builds a new client that uses the shared HTTP transport and JSON factory,
     * authorizes with the credential from toCredential, and names the application with the
     * app_name string.
     */
    public Drive toClient(final Context context) {
        return new Drive.Builder(NetworkUtil.HTTP_TRANSPORT, JsonUtil.JSON_FACTORY, toCredential(context))
                .setApplicationName(context.getString(R.string.app_name))
                .build();
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("super", super.toString())
                .add("paths", paths)
                .toString();
    }
}
