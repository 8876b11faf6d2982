package com.zalvilor.android.photoscreensaver.sources.network.data;

import android.net.Uri;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.util.HashUtil;
import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;

import java.util.Optional;

public class NetworkAccountData implements Account.Data {

    public static final boolean DEFAULT_USE_EXIF_DESCRIPTION = false;

    public static Account<NetworkAccountData> create(final NetworkAccountData data) {
        // The server string goes in as the second argument, the same value toContext returns.
        return Account.create(PhotoProviderType.NETWORK, data.getServer(), data, true, false);
    }

    private final String username;
    private final String password;
    private final String server;
    private final String path;
    private boolean useExifDescription;

    @JsonCreator
    public NetworkAccountData(@JsonProperty("username") final String username,
                       @JsonProperty("password") final String password,
                       @JsonProperty("server") final String server,
                       @JsonProperty("path") final String path,
                       @JsonProperty("useExifDescription") final Boolean useExifDescription) {
        this.username = username;
        this.password = password;
        this.server = server;
        this.path = path;
        // A missing or null JSON value becomes DEFAULT_USE_EXIF_DESCRIPTION, so an account stored
        // without this key reads as false.
        this.useExifDescription = Optional.ofNullable(useExifDescription).map(Boolean::booleanValue).orElse(DEFAULT_USE_EXIF_DESCRIPTION);
    }

    @JsonProperty
    public String getPassword() {
        return password;
    }

    @JsonProperty
    public String getPath() {
        return path;
    }

    @JsonProperty
    public String getServer() {
        return server;
    }

    @JsonProperty
    public String getUsername() {
        return username;
    }

    @JsonProperty
    public boolean isUseExifDescription() {
        return useExifDescription;
    }

    public void setUseExifDescription(boolean useExifDescription) {
        this.useExifDescription = useExifDescription;
    }

    public String toContext() {
        return server;
    }

    @Override
    public String toId() {
        // Changing username, password, server or path changes the hashed input. The EXIF flag is
        // not part of it, so toggling it keeps the same id. A null field joins the string as the
        // text "null".
        return HashUtil.hash(username + password + server + path);
    }

    @Override
    public String toString() {
        // The password is left out, so logging this object does not print it.
        return MoreObjects.toStringHelper(this)
            .add("username", username)
            .add("server", server)
            .add("path", path)
            .add("useExifDescription", useExifDescription)
            .toString();
    }

    /**
     * Escapes only the characters that would end or split the user info. jcifs reads each %XX back
     * as one ASCII character, so other text, such as a domain before ';' or letters beyond ASCII,
     * stays as typed, as it is in the ids of albums already synced.
     */
    private static String escape(final String text, final String reserved) {
        final StringBuilder escaped = new StringBuilder();
        for (final char c : text.toCharArray()) {
            // Example: in "a@b", '@' is 0x40 and becomes "%40", giving "a%40b". A literal '%'
            // becomes "%25", so jcifs does not read it as the start of an escape.
            escaped.append(reserved.indexOf(c) < 0 ? String.valueOf(c) : String.format("%%%02X", (int) c));
        }
        return escaped.toString();
    }

    public Uri toUri() {
        // Nulls become "" so that no "null" text ends up in the URI.
        final String user = Strings.nullToEmpty(username);
        final String pass = Strings.nullToEmpty(password);

        String auth = "smb://";
        if (!Strings.isNullOrEmpty(user) || !Strings.isNullOrEmpty(pass)) {
            auth = auth + escape(user, "%@/?#:") + ":" + escape(pass, "%@/?#") + "@";
        }
        // Server and path are appended as they are, so the path must begin with '/'. The form's
        // default "/" and the chooser's URI paths both do.
        return Uri.parse(auth + server + path);
    }

}
