/*
 * Lets a folder picker browse the device's local file system, converting between file URIs and
 * File objects and offering only directories that can be read and are not hidden.
 */
package com.zalvilor.android.photoscreensaver.settings.filechooser;

import android.net.Uri;

import com.zalvilor.android.photoscreensaver.util.io.FileUtil;
import com.google.common.base.Function;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class LocalFileChooser implements FileChooser {

    /**
     * Maps a File to its file URI only when it is a readable, non-hidden directory, and to null
     * otherwise, including for a null input.
     */
    private static final Function<File, Uri> TO_URI = new Function<File, Uri>() {
        @Override
        public Uri apply(File file) {
            if (file != null && file.isDirectory() && file.canRead() && !file.isHidden()) {
                return Uri.fromFile(file);
            }
            return null;
        }
    };

    @Override
    public Uri getParent(Uri uri) {
        File file = FileUtil.fromUri(uri);
        // getParentFile is null at the file system root, and TO_URI turns that into a null parent.
        file = file.getParentFile();
        return TO_URI.apply(file);
    }

    @Override
    public List<Uri> getChildren(Uri uri) {
        final File[] files = FileUtil.fromUri(uri).listFiles();

        // listFiles returns null when the path is not a directory or cannot be read.
        if (files == null || files.length == 0) {
            return Collections.emptyList();
        }

        return FluentIterable.from(Arrays.asList(files))
                .transform(TO_URI)
                .filter(Predicates.notNull())
                .toList();
    }
}
