package com.zalvilor.android.photoscreensaver.sources.fivehundredpx.client.transferables;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.List;

/**
 * One page of the 500px photo listing: the photos plus the totals used for paging.
 */
public class PhotoResponse {

    private final List<Photo> photos;
    private final int totalItems;
    private final int totalPages;

    public PhotoResponse(@JsonProperty("photos") final List<Photo> photos,
                         @JsonProperty("total_items") final int totalItems,
                         @JsonProperty("total_pages") final int totalPages) {
        // A page without a photos array reads as an empty page.
        this.photos = photos == null ? Collections.<Photo>emptyList() : photos;
        this.totalItems = totalItems;
        this.totalPages = totalPages;
    }

    public List<Photo> getPhotos() {
        return photos;
    }

    public int getTotalItems() {
        return totalItems;
    }

    public int getTotalPages() {
        return totalPages;
    }
}
