/*
 * Wraps the result of Kodi's TV show listing; Jackson fills the list from the "tvshows" key.
 */
package com.zalvilor.android.photoscreensaver.sources.fanart.client.kodi.transferables;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

import java.util.List;

public class TVShowsResponse {
    private final List<TVShow> shows;

    public TVShowsResponse(@JsonProperty("tvshows") final List<TVShow> shows) {
        this.shows = shows;
    }

    /**
     * Returns null when the reply had no "tvshows" key; KodiClient.getTvShows turns that into an
     * empty list.
     */
    public List<TVShow> getShows() {
        return shows;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("shows", shows)
                .toString();
    }
}
