/*
 * Lets a folder picker browse SMB network locations through jcifs. getParent derives the parent
 * from the URI path alone, in the same way as the Dropbox chooser. getChildren opens the URI as an
 * SmbFile, lists its entries and keeps only readable, visible directories that are file system
 * folders or shares.
 */
package com.zalvilor.android.photoscreensaver.settings.filechooser;

import android.net.Uri;

import com.google.common.base.CharMatcher;
import com.google.common.base.Function;
import com.google.common.base.Predicates;
import com.google.common.base.Strings;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSet;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import jcifs.smb.SmbAuthException;
import jcifs.smb.SmbFile;

public class SmbFileChooser implements FileChooser {

    private static final CharMatcher SEPARATOR_MATCHER = CharMatcher.is('/');
    /**
     * Restricts listed entries to ordinary folders and shares, which leaves out the other SMB
     * entry types.
     */
    private static final Set<Integer> ALLOWED_TYPES = ImmutableSet.of(SmbFile.TYPE_FILESYSTEM, SmbFile.TYPE_SHARE);
    private static final Function<SmbFile, Uri> TO_URI = new Function<SmbFile, Uri>() {
        @Override
        public Uri apply(SmbFile file) {
            try {
                if (file != null && file.isDirectory() && file.canRead() && !file.isHidden()) {
                    if (ALLOWED_TYPES.contains(file.getType())) {
                        return Uri.parse(file.getCanonicalPath());
                    }
                }
                return null;
            } catch (Exception e) {
                return null;
            }
        }
    };

    @Override
    public Uri getParent(Uri uri) {
        final String path = SEPARATOR_MATCHER.trimTrailingFrom(uri.getPath());
        if (Strings.isNullOrEmpty(path)) {
            return null;
        }
        final int index = SEPARATOR_MATCHER.lastIndexIn(path);
        if (index < 0) {
            return null;
        }
        String parent = path.substring(0, index);
        if (!parent.endsWith("/")) {
            parent += "/";
        }
        return Uri.parse(uri.toString().replace(uri.getPath(), parent));
    }

    @Override
    public List<Uri> getChildren(Uri uri) throws IOException {
        try {
            final SmbFile file = new SmbFile(uri.toString());
            final SmbFile[] files = file.listFiles();

            if (files == null || files.length == 0) {
                return Collections.emptyList();
            }

            return FluentIterable.from(Arrays.asList(files))
                    .transform(TO_URI)
                    .filter(Predicates.notNull())
                    .toList();

        } catch (SmbAuthException e) {
            // An authentication failure is treated as an empty folder rather than an error, while
            // any other failure, such as a malformed URI, is rethrown as an IOException.
            return Collections.emptyList();
        } catch (Exception e) {
            throw new IOException(e);
        }
    }


}
