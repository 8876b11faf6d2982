/*
 * Turns movies and TV shows, named by IMDB and TVDB ids that subclasses supply, into albums of
 * backdrop images looked up through TheMovieDbClient. loadAlbums builds the albums and stores each
 * album's backdrops in the artwork multimap under the local album id. loadAlbumPhotos reads only
 * from that map, so on a given instance an album has photos only after loadAlbums has built it.
 * Each album keeps at most maxLimit backdrops, choosing those with the highest vote average. Dates
 * are parsed as yyyy-MM-dd in UTC.
 */
package com.zalvilor.android.photoscreensaver.sources.fanart;

import android.net.Uri;
import android.util.Size;

import com.fasterxml.jackson.databind.JsonMappingException;
import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.DatabaseUtil;
import com.zalvilor.android.photoscreensaver.db.dao.Source;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.db.dao.album.Album;
import com.zalvilor.android.photoscreensaver.db.dao.mediaidmapping.MediaSource;
import com.zalvilor.android.photoscreensaver.db.dao.photo.Photo;
import com.zalvilor.android.photoscreensaver.photos.provider.PhotoProvider;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.fanart.client.themoviedb.TheMovieDbClient;
import com.zalvilor.android.photoscreensaver.sources.fanart.data.FanartAccountData;
import com.zalvilor.android.photoscreensaver.util.DateUtil;
import com.zalvilor.android.photoscreensaver.util.HashUtil;
import com.zalvilor.android.photoscreensaver.util.io.FileUtil;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.Multimap;
import com.google.common.collect.Ordering;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import info.movito.themoviedbapi.model.Artwork;
import info.movito.themoviedbapi.model.ArtworkType;
import info.movito.themoviedbapi.model.MovieDb;
import info.movito.themoviedbapi.model.tv.TvSeason;
import info.movito.themoviedbapi.model.tv.TvSeries;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;

public abstract class FanartPhotoProvider<T extends FanartAccountData> extends PhotoProvider<T> {

    private static final boolean VISIBLE_IN_GALLERY = true;
    private static final boolean VISIBLE_IN_SCREENSAVER = true;

    private static final Logger LOG = org.slf4j.LoggerFactory.getLogger(FanartPhotoProvider.class);

    /**
     * Ascending by vote average, so greatestOf with this ordering picks the best-rated backdrops.
     */
    private static final Ordering<Artwork> VOTE_AVERAGE_ORDERING = new Ordering<Artwork>() {
        @Override
        public int compare(final Artwork left, final Artwork right) {
            return Float.compare(left.getVoteAverage(), right.getVoteAverage());
        }
    };
    // Newest date first
    private static final Ordering<Date> DATE_ORDERING = new Ordering<Date>() {
        @Override
        public int compare(final Date left, final Date right) {
            return left.compareTo(right);
        }
    }.reverse();
    /**
     * A value such as "2010-07-16" parses to midnight UTC of that day, whatever the device's time
     * zone.
     */
    private static final SimpleDateFormat RELEASE_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    static {
        RELEASE_DATE_FORMAT.setTimeZone(DateUtil.UTC);
    }

    private final TheMovieDbClient client;
    /**
     * Backdrops per local album id, filled by createAlbum and read by loadAlbumPhotos; a key/value
     * pair added twice is stored once.
     */
    private final Multimap<String, Artwork> artwork;
    /**
     * Read once from the account data when the provider is built; it caps both the album's
     * reported photo count and the photos it yields.
     */
    private final int maxLimit;

    public FanartPhotoProvider(final TheMovieDbClient client, final Database database, final Account<T> account) {
        super(PhotoProviderType.FANART, null, database, account);
        this.client = client;
        this.artwork = HashMultimap.create();
        this.maxLimit = account.getData().getMaxPhotosPerAlbum();

        LOG.info("Created Fanart photo provider");
    }

    private Album createAlbum(final int albumId, final String albumTitle, final String context, final Date firstUtcTimestamp, final Date lastUtcTimestamp, final List<Artwork> artwork) {
        try {
            LOG.debug("Found album: {} ({})", albumTitle, albumId);
            final String localAlbumId = type.makeId(albumId);

            // putAll adds to any backdrops already stored under this id, which happens when
            // loadAlbums runs more than once.
            this.artwork.putAll(localAlbumId, artwork);

            // The photo count is min(maxLimit, backdrops); for example, 40 backdrops with a limit
            // of 25 gives 25, matching what loadAlbumPhotos returns. A null title fails
            // checkNotNull, and that exception is rethrown through handleException.
            return new Album(
                localAlbumId,
                null,
                type,
                source,
                Integer.toString(albumId),
                account.getId(),
                context,
                Preconditions.checkNotNull(albumTitle),
                Math.min(maxLimit, artwork.size()),
                0,
                firstUtcTimestamp,
                lastUtcTimestamp,
                null,
                type.getDefaultPhotoSortMode(),
                0.0f,
                VISIBLE_IN_GALLERY,
                VISIBLE_IN_SCREENSAVER,
                27633349,
                false
            );
        } catch (Exception e) {
            throw handleException(e);
        }
    }

    private Optional<Album> createMovieAlbum(final String movieId, final MediaSource movieSource) {
        final Optional<MovieDb> movie = client.findMovie(movieId, movieSource);

        if (movie.isPresent()) {
            // A movie covers a single day, so its release date is both the first and last
            // timestamp; an empty release date leaves both null.
            final Date releaseDate = parseDate(movie.get().getReleaseDate());
            return Optional.of(createAlbum(movie.get().getId(), movie.get().getTitle(), "Movies", releaseDate, releaseDate, movie.get().getImages(ArtworkType.BACKDROP)));
        } else {
            LOG.debug("Failed to find {} movie: {}", movieSource, movieId);
        }

        return Optional.empty();
    }

    private Optional<Album> createTvAlbum(final String tvShowId, final MediaSource tvShowSource) {
        final Optional<TvSeries> optionalTvSeries = client.findTvShow(tvShowId, tvShowSource);

        if (optionalTvSeries.isPresent()) {
            final TvSeries tvSeries = optionalTvSeries.get();
            final Date startDate = parseDate(tvSeries.getFirstAirDate());
            final Date endDate = parseDate(tvSeries.getLastAirDate());

            // A show missing either its first or last air date produces no album at all.
            if (startDate == null || endDate == null) {
                return Optional.empty();
            }

            // The album ends at the latest season that has already aired, falling back to the
            // show's last air date when no season qualifies.
            return Optional.of(createAlbum(tvSeries.getId(), tvSeries.getOriginalName(), "TV Shows",
                startDate,
                getLastSeasonAirDate(tvSeries.getSeasons()).orElse(endDate),
                tvSeries.getImages().getAll(ArtworkType.BACKDROP))
            );
        } else {
            LOG.debug("Failed to find {} TV show: {}", tvShowSource, tvShowId);
        }

        return Optional.empty();
    }

    // Most recent season air date that is not in the future
    private Optional<Date> getLastSeasonAirDate(final Collection<TvSeason> seasons) {
        // Each season's air date is parsed, dates after now are dropped, and the rest are sorted
        // newest first. For example, seasons first aired three years ago, one year ago and next
        // year give the date from one year ago.
        final Date now = DateUtil.currentTime();

        return seasons.stream()
            .map(s -> parseDate(s.getAirDate()))
            .filter(d -> DateUtil.before(d, now))
            .sorted(DATE_ORDERING)
            .collect(Collectors.toList())
            .stream()
            .findFirst();
    }

    /**
     * A cause of JsonMappingException is thrown right here as a parse error; any other exception
     * is wrapped and returned for the caller to throw.
     */
    protected static RuntimeException handleException(final Exception e) {
        if (e.getCause() instanceof JsonMappingException) {
            throw new RuntimeException("Error parsing Fanart feed.", e);
        } else {
            return new RuntimeException(e);
        }
    }

    private Date parseDate(final String input) {
        try {
            // Returns null when Strings.isNullOrEmpty(input) holds. A malformed date throws instead of being
            // skipped, so one bad date fails the whole album.
            return Strings.isNullOrEmpty(input) ? null : RELEASE_DATE_FORMAT.parse(input);
        } catch (ParseException e) {
            throw handleException(e);
        }
    }

    /**
     * Movie IMDB numbers to look up; being a Set, a repeated number yields a single album.
     */
    protected abstract Set<String> getImdbNumbers();

    protected abstract Set<String> getTvdbNumbers();

    @Override
    public Iterable<Photo> loadAlbumPhotos(final Album album, final Album parent, boolean isRefresh) {
        final Collection<Photo> dummy = Lists.newLinkedList();

        // Takes up to maxLimit backdrops from the cache, best vote average first. Each photo id
        // combines the album id with a hash of the file path, so the same image gets the same id
        // each time the album is loaded.
        for (final Artwork backdrop : VOTE_AVERAGE_ORDERING.greatestOf(artwork.get(album.getId()), maxLimit)) {
            final Size imageSize = new Size(backdrop.getWidth(), backdrop.getHeight());
            final Photo photo = new Photo(
                DatabaseUtil.composeId(album.getId(), type.makeId(HashUtil.hash(backdrop.getFilePath()))),
                type,
                source,
                backdrop.getFilePath(),
                account.getId(),
                album.getContext(),
                album.getId(),
                album.getUpdated(),
                FileUtil.getName(backdrop.getFilePath()),
                null,
                null,
                null,
                false,
                null,
                null,
                null,
                Photo.Type.PHOTO,
                imageSize,
                backdrop.getVoteAverage(),
                Collections.emptyMap()
            );

            // Adds one photo source for each size and URI pair the client offers for this
            // backdrop.
            for (Map.Entry<Size, Uri> entry : client.getImageUris(backdrop).entrySet()) {
                photo.addSource(new Source(entry.getKey(), Photo.Type.PHOTO, entry.getValue()));
            }

            dummy.add(photo);
        }

        return Iterables.unmodifiableIterable(dummy);
    }

    @Override
    public Iterable<Album> loadAlbums() {
        // TV show albums come first, followed by movie albums.
        return Iterables.concat(loadTvAlbums(), loadMovieAlbums());
    }

    private Iterable<Album> loadMovieAlbums() {
        return getImdbNumbers().stream()
            .map(imdb -> createMovieAlbum(imdb, MediaSource.IMDB))
            .filter(Optional::isPresent)
            .map(Optional::get)
            .collect(Collectors.toList());
    }

    private Iterable<Album> loadTvAlbums() {
        // Same filtering as the movie path: shows that are not found or have missing dates are
        // dropped.
        return getTvdbNumbers().stream()
            .map(tvdb -> createTvAlbum(tvdb, MediaSource.TVDB).orElse(null))
            .filter(Objects::nonNull)
            .collect(Collectors.toList());
    }

}
