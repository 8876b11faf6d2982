package com.zalvilor.android.photoscreensaver.sources.dropbox;

import android.content.Context;
import android.net.Uri;
import android.util.Size;
import android.widget.ImageView;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.files.ThumbnailSize;
import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.dao.Source;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.photos.PhotoHandler;
import com.zalvilor.android.photoscreensaver.sources.dropbox.data.DropboxAccountData;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.io.ByteSource;

import java.io.IOException;
import java.io.InputStream;

public class DropboxPhotoHandler extends PhotoHandler {

    private static final String SCHEME = "dropbox";
    private static final String PARAM_THUMBNAIL = "t";

    /**
     * The URI uses the lowercased Dropbox path, the same form the provider stores as album source
     * ids.
     */
    public static Uri makeUri(final Account<?> account, final Metadata metadata) {
        return makeUri(account, metadata.getPathLower());
    }

    public static Uri makeUri(final Account<?> account, final Metadata metadata, final ThumbnailSize thumbnailSize) {
        // The enum name is stored as query parameter "t", and asImageByteSource reads it back with
        // valueOf.
        return makeUri(account, metadata).buildUpon().appendQueryParameter(PARAM_THUMBNAIL, thumbnailSize.name()).build();
    }

    public static Uri makeUri(final Account<?> account, String path) {
        return Uri.parse(String.format("%s://%s@%s", SCHEME, account.getId(), path));
    }

    @Override
    public ByteSource asImageByteSource(Context context, final Database database, final Source source,
                                   final Size expectedSize, final ImageView.ScaleType scaleType) {
        // A URI without a path fails here with NullPointerException before any account lookup.
        final String path = Preconditions.checkNotNull(source.getUri().getPath());
        final String thumbnail = source.getUri().getQueryParameter(PARAM_THUMBNAIL);

        // The account lookup and client creation happen now, so a missing account throws
        // IllegalStateException from this method and not from openStream.
        final Account<DropboxAccountData> account = DropboxUtil.getAccount(database, source.getUri());
        final DropboxAccountData accountData = account.getData();
        final DbxClientV2 client = accountData.toClient();

        // No request is made until openStream is called, and each call starts a new download.
        return new ByteSource() {
            @Override
            public InputStream openStream() throws IOException {
                try {
                    // With no "t" parameter the full original file is streamed; otherwise a
                    // server-rendered thumbnail of that size is streamed.
                    if (Strings.isNullOrEmpty(thumbnail)) {
                        return client.files().downloadBuilder(path).start().getInputStream();
                    } else {
                        // An unknown size name makes valueOf throw IllegalArgumentException, which
                        // is not converted to IOException.
                        final ThumbnailSize thumbnailSize = ThumbnailSize.valueOf(thumbnail);
                        return client.files().getThumbnailBuilder(path).withSize(thumbnailSize).start().getInputStream();
                    }
                } catch (DbxException e) {
                    throw new IOException(e);
                }
            }
        };
    }

    @Override
    public Uri asVideoUri(Context context, Database database, Source source, Size expectedSize, ImageView.ScaleType scaleType)
            throws IOException {
        final String path = Preconditions.checkNotNull(source.getUri().getPath());

        final Account<DropboxAccountData> account = DropboxUtil.getAccount(database, source.getUri());
        final DropboxAccountData accountData = account.getData();
        final DbxClientV2 client = accountData.toClient();

        try {
            // Instead of streaming bytes, this asks Dropbox for a temporary direct link to the
            // file and returns it as the video URI.
            return Uri.parse(client.files().getTemporaryLink(path).getLink());
        } catch (DbxException e) {
            throw new IOException(e);
        }
    }

}
