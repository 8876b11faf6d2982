/*
 * Unchecked exception thrown by FilePhotoProvider's constructor when storage read permission is
 * missing.
 */
package com.zalvilor.android.photoscreensaver.sources.file;

public class FileMissingPermissionsException extends RuntimeException {
    public FileMissingPermissionsException() {
        super("Missing required permissions");
    }
}
