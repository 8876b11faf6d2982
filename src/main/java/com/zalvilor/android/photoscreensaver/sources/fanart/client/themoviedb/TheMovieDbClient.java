package com.zalvilor.android.photoscreensaver.sources.fanart.client.themoviedb;

import android.net.Uri;
import android.util.Size;

import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.dao.mediaidmapping.MediaSource;
import com.google.api.client.util.Maps;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import info.movito.themoviedbapi.TmdbApi;
import info.movito.themoviedbapi.TmdbFind;
import info.movito.themoviedbapi.TmdbMovies;
import info.movito.themoviedbapi.TmdbTV;
import info.movito.themoviedbapi.model.Artwork;
import info.movito.themoviedbapi.model.MovieDb;
import info.movito.themoviedbapi.model.core.IdElement;
import info.movito.themoviedbapi.model.core.ResponseStatusException;
import info.movito.themoviedbapi.model.tv.TvSeries;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TheMovieDbClient {

    private static final Logger LOG = LoggerFactory.getLogger(TheMovieDbClient.class);

    private static final String ORIGINAL_SIZE = "original";

    private static final String LANGUAGE = "null,en";

    // TMDb status codes that are treated as "no match" rather than as errors
    private static final Set<Integer> NOT_FOUND_STATUS = ImmutableSet.of(6, 21, 34);

    /**
     * Only IMDB and TVDB IDs are looked up remotely; MOVIEDB IDs need no lookup, and any other
     * source fails the precondition in findByExternalId.
     */
    private static final Map<MediaSource, TmdbFind.ExternalSource> SOURCE_MAPPING = ImmutableMap.of(
            MediaSource.IMDB, TmdbFind.ExternalSource.imdb_id,
            MediaSource.TVDB, TmdbFind.ExternalSource.tvdb_id
    );

    private final TmdbApi api;
    private final Database db;

    public TheMovieDbClient(final String apiKey, final Database db) {
        this.api = new TmdbApi(apiKey);
        this.db = db;
    }

    /**
     * Size names are "original", "w<width>" or "h<height>". The other side comes from the aspect
     * ratio and is truncated, so "w300" at ratio 1.5 gives 300x200. A non-numeric suffix throws
     * NumberFormatException, and any other prefix returns null.
     */
    private static Size calculateSize(final String size, final Artwork artwork) {
        if (ORIGINAL_SIZE.equals(size)) {
            return new Size(artwork.getWidth(), artwork.getHeight());
        }
        if (size.startsWith("w")) {
            final int width = Integer.parseInt(size.substring(1));
            final int height = (int)(width / artwork.getAspectRatio());
            return new Size(width, height);
        }
        if (size.startsWith("h")) {
            final int height = Integer.parseInt(size.substring(1));
            final int width = (int)(height * artwork.getAspectRatio());
            return new Size(width, height);
        }
        LOG.warn("Failed to determine artwork size from: {}", size);
        return null;
    }

    /**
     * IDs resolve in this order: MOVIEDB IDs as they are, then the stored mapping, then a remote
     * find. IDs taken directly or from the mapping must be numeric or parseInt throws.
     */
    private Optional<Integer> findByExternalId(final String id, final MediaSource source) {
        // If we're trying to find the match for an ID that is in moviedb format, we're done
        if (MediaSource.MOVIEDB.equals(source)) {
            return Optional.of(id).map(Integer::parseInt);
        }

        // It may be the case that the ID has previously been translated from the requested source type to moviedb format, so check
        // that first
        final Optional<Integer> cachedId = db.mediaIdMapping().lookup(id, source, MediaSource.MOVIEDB).map(Integer::parseInt);
        if (cachedId.isPresent()) {
            return cachedId;
        }

        final TmdbFind.ExternalSource externalSource = SOURCE_MAPPING.get(source);
        // This check runs after the mapping lookup, so an unsupported source still resolves if a
        // mapping was stored for it.
        Preconditions.checkArgument(externalSource != null, "Unsupported media source type: %s", source);

        final List<? extends IdElement> results = source.parseResult(api.getFind().find(id, externalSource, LANGUAGE));
        if (results != null && !results.isEmpty()) {
            // Remember the lookup for future reference
            final int movieDbId = results.get(0).getId();
            db.mediaIdMapping().save(id, source, Integer.toString(movieDbId), MediaSource.MOVIEDB);
            return Optional.of(movieDbId);
        }
        return Optional.empty();
    }

    private List<String> getArtworkSize(final Artwork artwork) {
        // Any artwork type other than POSTER or PROFILE uses the backdrop size list.
        switch (artwork.getArtworkType()) {
            case POSTER:
                return api.getConfiguration().getPosterSizes();
            case PROFILE:
                return api.getConfiguration().getProfileSizes();
            case BACKDROP:
            default:
                return api.getConfiguration().getBackdropSizes();
        }
    }

    /**
     * Attempts to find a matching movie entry based on the supplied ID.
     * @param id The ID for which to find matches.
     * @param source The ID source for the given ID.
     * @return If found, the matching movie entry.
     */
    public Optional<MovieDb> findMovie(final String id, final MediaSource source) {
        try {
            return findByExternalId(id, source).map(matchId ->
                    api.getMovies().getMovie(matchId, LANGUAGE, TmdbMovies.MovieMethod.images));
        } catch (final ResponseStatusException e) {
            // The external-ID find also runs inside this try, so a not-found status from either
            // the ID lookup or the movie fetch gives empty. Any other status is rethrown.
            final Integer status = e.getResponseStatus().getStatusCode();
            if (NOT_FOUND_STATUS.contains(status)) {
                return Optional.empty();
            }
            throw e;
        }
    }

    /**
     * Attempts to find a matching TV show entry based on the supplied ID.
     * @param id The ID for which to find matches.
     * @param source The ID source for the given ID.
     * @return If found, the matching TV show entry.
     */
    public Optional<TvSeries> findTvShow(final String id, final MediaSource source) {
        try {
            return findByExternalId(id, source).map(matchId ->
                    api.getTvSeries().getSeries(matchId, LANGUAGE, TmdbTV.TvMethod.images));
        } catch (final ResponseStatusException e) {
            final Integer status = e.getResponseStatus().getStatusCode();
            if (NOT_FOUND_STATUS.contains(status)) {
                return Optional.empty();
            }
            throw e;
        }
    }

    /**
     * Returns a map of sizes and URIs that can be used to download an image for the given artwork.
     * @param artwork The artwork item for which to retrieve the image URIs.
     * @return The map of images sizes and URIs.
     */
    public Map<Size, Uri> getImageUris(final Artwork artwork) {
        final Map<Size, Uri> urls = Maps.newHashMap();
        // Unrecognized size names are skipped. If two names resolve to the same Size, the later
        // URI replaces the earlier one.
        for (final String size : getArtworkSize(artwork)) {
            final Size resolved = calculateSize(size, artwork);
            if (resolved != null) {
                final Uri uri = Uri.parse(api.getConfiguration().getBaseUrl() + size + artwork.getFilePath());
                urls.put(resolved, uri);
            }
        }
        return Collections.unmodifiableMap(urls);
    }

}
