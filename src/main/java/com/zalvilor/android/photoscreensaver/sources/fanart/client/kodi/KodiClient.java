/*
 * Lists the movies and TV shows in a Kodi media library over Kodi's JSON-RPC interface, asking
 * only for each item's title and "imdbnumber" field. The constructor resolves the address and
 * opens the JsonRpcClient that every later call reuses, and close() releases it. Each list method
 * sends one request with a fixed parameter map and decodes the reply into a response wrapper. A
 * null reply or a null list comes back as an empty list.
 */
package com.zalvilor.android.photoscreensaver.sources.fanart.client.kodi;

import com.zalvilor.android.photoscreensaver.sources.fanart.client.kodi.transferables.Movie;
import com.zalvilor.android.photoscreensaver.sources.fanart.client.kodi.transferables.MoviesResponse;
import com.zalvilor.android.photoscreensaver.sources.fanart.client.kodi.transferables.TVShow;
import com.zalvilor.android.photoscreensaver.sources.fanart.client.kodi.transferables.TVShowsResponse;
import com.zalvilor.android.photoscreensaver.util.jsonrpc.JsonRpcClient;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.net.HostAndPort;

import java.io.Closeable;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KodiClient implements Closeable {

    private static final Logger LOG = LoggerFactory.getLogger(KodiClient.class);

    /**
     * Used only when the address names no port, so "kodibox" resolves to kodibox:9090 while
     * "kodibox:8080" keeps 8080.
     */
    private static final int DEFAULT_PORT = 9090;

    private static final String METHOD_GET_MOVIES = "VideoLibrary.GetMovies";
    private static final String METHOD_GET_TV_SHOWS = "VideoLibrary.GetTVShows";

    /**
     * Sent as the request's params object so Kodi returns just these two fields per show; the
     * movie map below holds the same list.
     */
    private static final Map<String, Object> TV_SHOW_PROPERTIES = ImmutableMap.of("properties", ImmutableList.of("title", "imdbnumber"));
    private static final Map<String, Object> MOVIE_PROPERTIES = ImmutableMap.of("properties", ImmutableList.of("title", "imdbnumber"));

    private final JsonRpcClient rpc;

    public KodiClient(final String address) throws IOException {
        final HostAndPort host = HostAndPort.fromString(address).withDefaultPort(DEFAULT_PORT);
        rpc = new JsonRpcClient(host);
        LOG.info("Connected to Kodi on {}", host);
    }

    @Override
    public void close() throws IOException {
        rpc.close();
    }

    public List<Movie> getMovies() throws IOException {
        final MoviesResponse movies = rpc.call(METHOD_GET_MOVIES, MOVIE_PROPERTIES, MoviesResponse.class);
        // Two separate null checks are needed: the whole reply may be null, or the reply may have
        // no "movies" key.
        final List<Movie> response = movies == null ? Collections.emptyList() : movies.getMovies();
        return response == null ? Collections.emptyList() : response;
    }

    public List<TVShow> getTvShows() throws IOException {
        // TV shows also request "imdbnumber", which TVShow stores under the name tvdbNumber.
        final TVShowsResponse tvShows = rpc.call(METHOD_GET_TV_SHOWS, TV_SHOW_PROPERTIES, TVShowsResponse.class);
        final List<TVShow> response = tvShows == null ? Collections.emptyList() : tvShows.getShows();
        return response == null ? Collections.emptyList() : response;
    }

}
