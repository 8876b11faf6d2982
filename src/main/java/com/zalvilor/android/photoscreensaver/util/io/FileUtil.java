/*
 * Static helpers for local files. They sum file sizes in a directory, turn file Uris into File
 * objects, trim slashes from names, classify photos and videos by lower-cased extension against
 * fixed sets, and format byte counts for display.
 */
package com.zalvilor.android.photoscreensaver.util.io;

import android.net.Uri;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Locale;
import java.util.Set;
import java.util.function.Predicate;

public class FileUtil {

    private static final Set<String> PHOTO_FILE_EXTENSIONS = ImmutableSet.of(
            "jpg", "jpeg", "png", "bmp", "tiff", "webp"
    );
    private static final Set<String> VIDEO_FILE_EXTENSIONS = ImmutableSet.of(
            "mp4", "mov", "wmv", "3gp", "avi", "mkv", "webm"
    );

    /**
     * Counts only the direct children that pass the filter, without descending into
     * subdirectories. A missing or unreadable directory gives 0.
     */
    public static long dirSize(final File dir, final Predicate<File> filter) {
        long size = 0;
        final File[] files = dir.listFiles();
        if (files != null) {
            for (final File file : files) {
                if (filter.test(file)) {
                    size += file.length();
                }
            }
        }
        return size;
    }

    /**
     * A zero-length file counts as absent, so an empty file left by a failed write is treated like
     * no file.
     */
    public static boolean exists(final File file) {
        return file.exists() && file.length() > 0;
    }

    public static File fromUri(final Uri uri) {
        if (uri == null) {
            return null;
        }
        // Throws IllegalStateException for a Uri with a null or empty path. A null Uri returns
        // null instead.
        Preconditions.checkState(!Strings.isNullOrEmpty(uri.getPath()), "Uri is not a file path");
        return new File(uri.getPath());
    }

    private static String getExtension(final String input) {
        final int idx = input.lastIndexOf('.');
        // Takes the text after the last dot: "a.b.JPG" gives "JPG", and "photo" gives "", which
        // matches neither extension set.
        return idx < 0 ? "" : input.substring(idx + 1);
    }

    public static String getName(final File input) {
        return input == null ? null : getName(input.getName());
    }

    public static String getName(final String input) {
        // Trims leading and trailing slashes only: "/albums/trip/" becomes "albums/trip".
        return input == null ? null : input.replaceAll("^/+", "").replaceAll("/+$", "");
    }

    public static boolean isFile(final Uri path) {
        return "file".equals(path.getScheme());
    }

    public static boolean isPhoto(final File input) {
        return isPhoto(input.getName());
    }

    public static boolean isPhoto(final String path) {
        final String extension = getExtension(path).toLowerCase(Locale.ROOT);
        return PHOTO_FILE_EXTENSIONS.contains(extension);
    }

    public static boolean isVideo(final File input) {
        return isVideo(input.getName());
    }

    public static boolean isVideo(final String path) {
        final String extension = getExtension(path).toLowerCase(Locale.ROOT);
        return VIDEO_FILE_EXTENSIONS.contains(extension);
    }

    public static String readableFileSize(final long size) {
        if (size <= 0) {
            return "0B";
        }
        final String[] units = {"B", "kB", "MB", "GB", "TB"};
        // The unit index is the whole part of log base 1024 of size. For 1536 it is 1, and
        // 1536/1024 formats as "1.5 kB". For 1000 it is 0, which gives "1,000 B".
        final int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

}
