/*
 * Immutable rendition of a photo, bound from one entry of the images array. It holds a size id,
 * which PhotoSize.fromId maps to a constant or to null, plus the URL and the format string.
 */
package com.zalvilor.android.photoscreensaver.sources.fivehundredpx.client.transferables;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Source {

    private final int size;
    private final String url;
    private final String format;

    public Source(@JsonProperty("size") final int size, @JsonProperty("url") final String url, @JsonProperty("format") final String format) {
        this.size = size;
        this.url = url;
        this.format = format;
    }

    public String getFormat() {
        return format;
    }

    public int getSize() {
        return size;
    }

    public String getUrl() {
        return url;
    }

}
