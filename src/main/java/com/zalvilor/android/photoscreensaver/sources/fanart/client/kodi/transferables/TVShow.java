/*
 * Immutable record that Jackson builds from one Kodi TV show entry, keeping its title and an
 * identifier, with toString for logging.
 */
package com.zalvilor.android.photoscreensaver.sources.fanart.client.kodi.transferables;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

public class TVShow {
    private final String title;
    private final String tvdbNumber;

    /**
     * The JSON "imdbnumber" field is bound to the tvdbNumber field, so getTvdbNumber returns
     * whatever Kodi put under that key.
     */
    public TVShow(@JsonProperty("title") final String title, @JsonProperty("imdbnumber") final String tvdbNumber) {
        this.title = title;
        this.tvdbNumber = tvdbNumber;
    }

    public String getTitle() {
        return title;
    }

    public String getTvdbNumber() {
        return tvdbNumber;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("title", title)
                .add("tvdbNumber", tvdbNumber)
                .toString();
    }
}
