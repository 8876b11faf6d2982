/*
 * Names the user clicks reported through Monitoring.logClick. DataDogMonitoring records each one
 * as a custom action named "click " plus the constant name.
 */
package com.zalvilor.android.photoscreensaver.logging;

public enum ClickEvent {
    SYNC_NOW,
    BROWSE_ALBUMS,
    BROWSE_SHARED,
    BROWSE_YEARS,
    BROWSE_MONTHS,
    BROWSE_PHOTOS,
    BROWSE_LETTERS,
    BROWSE_COMMON_WORDS,
    BROWSE_SOURCES,
    START_DEFAULT,
    START_FULLSCREEN,
    START_FULLSCREEN_NO_VIDEO,
    START_MOSAIC,
    START_COLLAGE,
    START_RECENT,
}
