/*
 * Fetches image bytes for network sources through one OkHttp client, which is built in the
 * constructor and shared by every request this handler makes. Videos are returned as the source
 * URI for the player to stream, and display size and scale type are not used.
 */
package com.zalvilor.android.photoscreensaver.photos;

import android.content.Context;
import android.net.Uri;
import android.util.Size;
import android.widget.ImageView;

import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.dao.Source;
import com.zalvilor.android.photoscreensaver.util.io.NetworkUtil;
import com.google.common.io.ByteSource;

import java.net.MalformedURLException;
import java.net.URL;

import okhttp3.OkHttpClient;

public class HttpPhotoHandler extends PhotoHandler {

    /**
     * Reused by every image request from this handler rather than built per call.
     */
    private final OkHttpClient http;

    public HttpPhotoHandler() {
        this.http = NetworkUtil.buildHttpClient();
    }

    @Override
    public ByteSource asImageByteSource(final Context context, final Database db, final Source source, final Size displaySize, final ImageView.ScaleType scaleType) throws MalformedURLException {
        // The URI is converted to a java.net.URL first, so a string with an unrecognised protocol
        // throws MalformedURLException before any request is made.
        final URL url = new URL(source.getUri().toString());
        return NetworkUtil.asByteSource(http, url);
    }

    @Override
    public Uri asVideoUri(final Context context, final Database db, final Source source, final Size displaySize, final ImageView.ScaleType scaleType) {
        return source.getUri();
    }

}
