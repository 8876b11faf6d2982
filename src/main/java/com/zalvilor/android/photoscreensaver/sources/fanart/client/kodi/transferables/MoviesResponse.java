package com.zalvilor.android.photoscreensaver.sources.fanart.client.kodi.transferables;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

import java.util.List;

/**
 * Result of Kodi's VideoLibrary.GetMovies.
 */
public class MoviesResponse {
    private final List<Movie> movies;

    /**
     * The list comes from the "movies" key and is null when that key is missing (an empty
     * library), which KodiClient turns into an empty list.
     */
    public MoviesResponse(@JsonProperty("movies") final List<Movie> movies) {
        this.movies = movies;
    }

    public List<Movie> getMovies() {
        return movies;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("movies", movies)
                .toString();
    }
}
