/*
 * Routes each file-chooser call to the chooser registered for the URI's scheme, so one picker can
 * browse several kinds of storage through a single FileChooser.
 */
package com.zalvilor.android.photoscreensaver.settings.filechooser;

import android.net.Uri;

import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class SmartFileChooser implements FileChooser {

    private final Map<String, FileChooser> map;

    public SmartFileChooser(Map<String, FileChooser> map) {
        this.map = map;
    }

    private FileChooser chooser(Uri uri) {
        final String scheme = uri.getScheme();
        // An unregistered scheme fails at once with a NullPointerException naming the scheme,
        // instead of handing back a null chooser.
        return Preconditions.checkNotNull(map.get(scheme), "Unrecognised scheme: %s", scheme);
    }

    @Override
    public Uri getParent(Uri uri) throws IOException {
        return chooser(uri).getParent(uri);
    }

    @Override
    public List<Uri> getChildren(Uri uri) throws IOException {
        return chooser(uri).getChildren(uri);
    }
}
