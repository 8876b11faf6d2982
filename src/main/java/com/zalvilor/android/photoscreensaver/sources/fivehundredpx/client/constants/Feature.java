package com.zalvilor.android.photoscreensaver.sources.fivehundredpx.client.constants;

/**
 * A 500px photo stream. The lowercased constant name is sent as the API's "feature" parameter, and
 * the title names the source in the settings and the gallery.
 */
public enum Feature {

    POPULAR("Popular"),
    HIGHEST_RATED("Highest Rated"),
    UPCOMING("Upcoming"),
    EDITORS("Editors' Choice"),
    FRESH_TODAY("Fresh Today"),
    FRESH_YESTERDAY("Fresh Yesterday"),
    FRESH_WEEK("Fresh This Week");

    private final String title;

    Feature(final String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
