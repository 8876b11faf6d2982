/*
 * Error kinds, each carrying a fixed systematic flag set at declaration; of the four, only UNKNOWN
 * is marked systematic.
 */
package com.zalvilor.android.photoscreensaver.sources;

public enum PhotoError {

    UNKNOWN(true),
    CONNECTIVITY(false),
    PERMISSIONS(false),
    NOT_FOUND(false);

    private final boolean systematic;

    PhotoError(boolean systematic) {
        this.systematic = systematic;
    }

    public boolean isSystematic() {
        return systematic;
    }
}
