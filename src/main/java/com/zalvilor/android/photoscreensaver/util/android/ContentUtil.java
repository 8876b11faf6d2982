/*
 * Adapts a content URI to a Guava ByteSource; the resolver opens a new stream on each read, so
 * nothing is opened up front and the source can be read more than once.
 */
package com.zalvilor.android.photoscreensaver.util.android;

import android.content.ContentResolver;
import android.net.Uri;

import com.google.common.io.ByteSource;

import java.io.IOException;
import java.io.InputStream;

public class ContentUtil {

    public static ByteSource asByteSource(final ContentResolver contentResolver, final Uri uri) {
        return new ByteSource() {
            @Override
            public InputStream openStream() throws IOException {
                return contentResolver.openInputStream(uri);
            }
        };
    }

}
