/*
 * Settings for a fanart account backed by a Kodi server: the server address plus the inherited
 * photo cap. Jackson writes both values through the annotated getters and reads them back through
 * the creator constructor, and create wraps an instance in a FANART Account.
 */
package com.zalvilor.android.photoscreensaver.sources.fanart.data;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.util.HashUtil;
import com.google.common.base.MoreObjects;

public class KodiFanartAccountData extends FanartAccountData {

    /**
     * toId returns this fixed hash of "localhost" whatever the address is, so two instances with
     * different addresses report the same ID.
     */
    public static final String ID = HashUtil.hash("localhost");

    private final String address;

    @JsonCreator
    public KodiFanartAccountData(@JsonProperty("address") final String address, @JsonProperty("maxPhotosPerAlbum") final int maxPhotosPerAlbum) {
        super(maxPhotosPerAlbum);
        this.address = address;
    }

    public static Account<KodiFanartAccountData> create(final Context context, final KodiFanartAccountData data) {
        // The account's display title comes from a string resource, so a Context is required; the
        // two boolean flags are passed as false.
        return Account.create(PhotoProviderType.FANART, context.getString(R.string.source_fanart_kodi_title), data, false, false);
    }

    @JsonProperty
    public String getAddress() {
        return address;
    }

    @Override
    public String toId() {
        return ID;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("maxPhotosPerAlbum",maxPhotosPerAlbum)
                .add("address", address)
                .toString();
    }
}
