/*
 * Immutable record that Jackson builds from one Kodi movie entry, keeping its title and
 * "imdbnumber" value, with toString for logging.
 */
package com.zalvilor.android.photoscreensaver.sources.fanart.client.kodi.transferables;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

public class Movie {
    private final String title;
    private final String imdbNumber;

    /**
     * Jackson calls this annotated constructor directly, so no setters are needed, and a field
     * missing from the JSON arrives as null.
     */
    public Movie(@JsonProperty("title") final String title, @JsonProperty("imdbnumber") final String imdbNumber) {
        this.title = title;
        this.imdbNumber = imdbNumber;
    }

    public String getImdbNumber() {
        return imdbNumber;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("title", title)
                .add("imdbNumber", imdbNumber)
                .toString();
    }
}
