/*
 * Photo provider that reads one RSS feed and exposes it as a single album whose photos come from
 * each entry's first enclosure. The feed is downloaded once per instance by getFeed and cached,
 * and both makeAlbum and loadAlbumPhotos read from that cache. For each entry, loadPhoto fetches
 * the image to read its size and, if the image is too large, retries with a smaller URL built from
 * the file name. Any failure is turned into a RuntimeException by handleException, so one bad
 * entry ends the whole load.
 */
package com.zalvilor.android.photoscreensaver.sources.nasa;

import android.content.Context;
import android.net.Uri;
import android.util.Size;

import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.DatabaseUtil;
import com.zalvilor.android.photoscreensaver.db.dao.Source;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.db.dao.album.Album;
import com.zalvilor.android.photoscreensaver.db.dao.photo.Photo;
import com.zalvilor.android.photoscreensaver.photos.provider.PhotoProvider;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.nasa.data.NasaAccountData;
import com.zalvilor.android.photoscreensaver.util.BitmapUtil;
import com.zalvilor.android.photoscreensaver.util.HashUtil;
import com.zalvilor.android.photoscreensaver.util.io.FileUtil;
import com.zalvilor.android.photoscreensaver.util.io.NetworkUtil;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.Iterables;
import com.rometools.rome.feed.synd.SyndEnclosure;
import com.rometools.rome.feed.synd.SyndEntry;
import com.rometools.rome.feed.synd.SyndFeed;
import com.rometools.rome.io.FeedException;
import com.rometools.rome.io.ParsingFeedException;
import com.rometools.rome.io.SyndFeedInput;

import java.io.IOException;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import okhttp3.OkHttpClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NasaPhotoProvider extends PhotoProvider<NasaAccountData> {

  private static final Logger LOG = LoggerFactory.getLogger(NasaPhotoProvider.class);

  /**
   * Size given to every thumbnail Source, both the album thumbnail and each photo's second source.
   */
  private static final Size THUMBNAIL_SIZE = new Size(400, 300);

  /**
   * Upper bound in pixels on each side; a photo wider or taller than this is swapped for a smaller
   * URL or dropped.
   */
  private static final int MAX_PHOTO_RESOLUTION = 4096;
  private static final boolean VISIBLE_IN_GALLERY = true;
  private static final boolean VISIBLE_IN_SCREENSAVER = true;

  private static final String FEED_URL = "https://www.nasa.gov/rss/dyn/lg_image_of_the_day.rss";
  /**
   * Templates filled with the file name from getPhotoName: the first gives the smaller full-width
   * image, the second gives the thumbnail.
   */
  private static final String IMAGE_URL_PREFIX = "https://www.nasa.gov/sites/default/files/styles/full_width_feature/public/thumbnails/image/%s";
  private static final String THUMBNAIL_URL_PREFIX = "https://www.nasa.gov/sites/default/files/styles/image_card_4x3_ratio/public/thumbnails/image/%s";
  /**
   * The album thumbnail is one fixed image built from the thumbnail template, not taken from the
   * feed.
   */
  private static final String ALBUM_THUMBNAIL_URL = String.format(THUMBNAIL_URL_PREFIX, "heic1312a.jpg");

  private final OkHttpClient http;

  /**
   * Null until the first getFeed call, then kept for the life of the provider; nothing resets it.
   */
  private SyndFeed feed;

  NasaPhotoProvider(final Context context, final Database db, final Account<NasaAccountData> account) {
    super(PhotoProviderType.NASA, PhotoProviderType.NASA.getName(context), db, account);
    http = NetworkUtil.buildHttpClient();
    LOG.info("Created NASA photo provider");
  }

  /**
   * Synchronized so concurrent callers download and parse the feed once; if parsing throws, feed
   * stays null and the next call retries.
   */
  private synchronized SyndFeed getFeed() throws IOException, FeedException {
    if (feed == null) {
      try (Reader reader = NetworkUtil.asByteSource(http, new URL(FEED_URL)).asCharSource(StandardCharsets.UTF_8).openStream()) {
        feed = new SyndFeedInput().build(reader);
      }
    }
    return feed;
  }

  private String getPhotoName(final String url) {
    return url.substring(url.lastIndexOf("/") + 1);
  }

  /**
   * Accepts null so makeAlbum can pass Iterables.getFirst/getLast results for an empty feed.
   */
  private static Date getPublishedDate(final SyndEntry entry) {
    return entry == null ? null : entry.getPublishedDate();
  }

  private Optional<Size> getSize(final String url) throws IOException {
    return BitmapUtil.getSize(NetworkUtil.asByteSource(http, new URL(url)));
  }

  /**
   * A parse error shows up as IllegalArgumentException with "Invalid document"; that case is
   * thrown here as a wrapped ParsingFeedException, others are returned wrapped for the caller to
   * throw.
   */
  private static RuntimeException handleException(final Exception e) {
    if (e instanceof IllegalArgumentException) {
      final String message = e.getMessage();
      if (message != null && message.contains("Invalid document")) {
        throw new RuntimeException(new ParsingFeedException("Error parsing NASA feed.", e));
      }
    }
    return new RuntimeException(e);
  }

  private boolean isPhotoTooLarge(final Size size) {
    // E.g. 5000x3000 is too large because 5000 > 4096, while 4096x4096 passes.
    return size.getWidth() > MAX_PHOTO_RESOLUTION || size.getHeight() > MAX_PHOTO_RESOLUTION;
  }

  /**
   * Empty means the entry is skipped: no enclosure, a blank URL, an unreadable size, or an image
   * still too large after the fallback.
   */
  private Optional<Photo> loadPhoto(final Album album, final SyndEntry entry) {
    try {
      final List<SyndEnclosure> enclosures = entry.getEnclosures();
      if (enclosures.isEmpty()) {
        return Optional.empty();
      }
      String url = enclosures.get(0).getUrl();
      if (Strings.isNullOrEmpty(url)) {
        return Optional.empty();
      }

      Optional<Size> size = getSize(url);
      if (!size.isPresent()) {
        return Optional.empty();
      }

      // Some images are bigger than the resolution we support, so fall back to the smaller full-width version.
      if (isPhotoTooLarge(size.get())) {
        url = String.format(IMAGE_URL_PREFIX, getPhotoName(url));
        size = getSize(url);
        if (!size.isPresent()) {
          return Optional.empty();
        }
      }
      // Checks the fallback result too; for an image that was in range, this check repeats the
      // earlier one.
      if (isPhotoTooLarge(size.get())) {
        return Optional.empty();
      }

      final Uri uri = Uri.parse(url);
      // The id hashes the URL finally chosen, so an entry that takes the fallback gets a different
      // id than its original URL would.
      final Photo photo = new Photo(
          DatabaseUtil.composeId(album.getId(), type.makeId(HashUtil.hash(url))),
          this.type, source, url, account.getId(), context,
          album.getId(), getPublishedDate(entry), FileUtil.getName(uri.getLastPathSegment()), null, entry.getTitle(),
          null, Photo.isPortrait(size.get()), null, null, null, Photo.Type.PHOTO, size.get(), 0, Collections.emptyMap());

      photo.addSource(new Source(size.get(), Photo.Type.PHOTO, uri));
      // The thumbnail URL uses the file name of the chosen URL with the fixed THUMBNAIL_SIZE, not
      // a measured size.
      photo.addSource(new Source(THUMBNAIL_SIZE, Photo.Type.PHOTO, Uri.parse(String.format(THUMBNAIL_URL_PREFIX, getPhotoName(url)))));

      return Optional.of(photo);

    } catch (final Exception e) {
      throw handleException(e);
    }
  }

  /**
   * Builds the one album from the cached feed; the album id hashes FEED_URL, so it stays the same
   * across loads.
   */
  private Album makeAlbum() {
    try {
      final SyndFeed feed = getFeed();
      LOG.debug("Found album: {}", feed.getTitle());

      final int photoCount = feed.getEntries().size();
      // The first entry gives the end date and the last gives the start date, so this treats the
      // feed as newest first; an empty feed leaves both null.
      final Date endDate = getPublishedDate(Iterables.getFirst(feed.getEntries(), null));
      final Date startDate = getPublishedDate(Iterables.getLast(feed.getEntries(), null));

      return new Album(
          this.type.makeId(HashUtil.hash(FEED_URL)),
          null, this.type, source, FEED_URL, this.account.getId(),
          context, Preconditions.checkNotNull(feed.getTitle()),
          photoCount, 0, startDate, endDate,
          makeThumbnail(), this.type.getDefaultPhotoSortMode(), 0,
          VISIBLE_IN_SCREENSAVER, VISIBLE_IN_GALLERY, 27633349, false);

    } catch (final Exception e) {
      throw handleException(e);
    }

  }

  private Source makeThumbnail() {
    return new Source(
        THUMBNAIL_SIZE, Photo.Type.PHOTO,
        Uri.parse(ALBUM_THUMBNAIL_URL));
  }

  @Override
  public Iterable<Photo> loadAlbumPhotos(final Album album, final Album parent, final boolean providerSubset) {
    // Entries are processed in feed order, one or two downloads each; a RuntimeException from
    // loadPhoto is caught here and wrapped again.
    try {
      return getFeed().getEntries().stream()
          .map(entry -> loadPhoto(album, entry))
          .filter(Optional::isPresent)
          .map(Optional::get)
          .collect(Collectors.toList());

    } catch (final Exception e) {
      throw handleException(e);
    }
  }

  @Override
  public Iterable<Album> loadAlbums() {
    // Always a single album, built each time it is called from the cached feed.
    return Collections.singleton(makeAlbum());
  }
}
