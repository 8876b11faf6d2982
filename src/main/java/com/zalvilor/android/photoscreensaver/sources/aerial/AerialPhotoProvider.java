/*
 * Turns a remote JSON feed of aerial videos into albums and video photos. The feed is downloaded
 * once per provider and its assets are grouped by a hash of their accessibility label; loadAlbums
 * makes one album per group and loadAlbumPhotos turns the group matching an album into photos.
 * Each photo reads its size and date from the video's metadata and, when VideoUtil.makeThumbnail
 * returns a file, gets a still thumbnail under the app's thumbnails directory. Both load methods
 * share the cached grouping, so only the first successful call hits the network.
 */
package com.zalvilor.android.photoscreensaver.sources.aerial;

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
import com.zalvilor.android.photoscreensaver.sources.aerial.data.AerialAccountData;
import com.zalvilor.android.photoscreensaver.util.HashUtil;
import com.zalvilor.android.photoscreensaver.util.io.VideoUtil;
import com.zalvilor.android.photoscreensaver.util.metadata.VideoMetadataReader;
import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;
import com.google.common.collect.Multimap;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Lists;
import com.google.common.io.ByteStreams;
import com.google.common.io.Closer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AerialPhotoProvider extends PhotoProvider<AerialAccountData> {

    /**
     * Passed to every album made here, so all aerial albums appear in both the screensaver and the
     * gallery.
     */
    private static final boolean VISIBLE_IN_SCREENSAVER = true;
    private static final boolean VISIBLE_IN_GALLERY = true;

    private static final Logger LOG = LoggerFactory.getLogger(AerialPhotoProvider.class);

    private static final String ASSET_LABEL_KEY = "accessibilityLabel";
    private static final String FEED_URL = "https://a1.phobos.apple.com/us/r1000/000/Features/atv/AutumnResources/videos/entries.json";
    /**
     * Lives under the app's private files dir; thumbnails written by VideoUtil land here.
     */
    private final File thumbnailDir;
    /**
     * Null until the first successful fetch; a failed fetch leaves it null so the next call
     * retries.
     */
    private Multimap<String, JSONObject> assetsGroupedByLabel;

    public AerialPhotoProvider(final Context context, final Database database, final Account<AerialAccountData> account) {
        super(PhotoProviderType.AERIAL, PhotoProviderType.AERIAL.getName(context), database, account);
        this.thumbnailDir = new File(context.getFilesDir(), "thumbnails");
        // isDirectory is checked first, so mkdir runs only when the directory is missing; if it
        // cannot be made, construction fails with IllegalStateException.
        Preconditions.checkState(thumbnailDir.isDirectory() || thumbnailDir.mkdir(), "Failed to create thumbnail directory.");
        LOG.info("Created Aerial photo provider");
    }

    // Fetches the feed once and groups its assets by the hash of their label.
    private synchronized Multimap<String, JSONObject> getAssetsGroupedByLabel() throws IOException, JSONException {
        // Runs until the first successful fetch per provider instance. The method is synchronized
        // so concurrent callers do not fetch the feed twice.
        if (assetsGroupedByLabel == null) {
            // Built in a local and assigned only after the whole feed parsed, so a parse error
            // midway never leaves a partial cache.
            final Multimap<String, JSONObject> grouped = HashMultimap.create();
            final URL url = new URL(FEED_URL);
            try (final InputStream stream = new BufferedInputStream(url.openStream())) {
                final byte[] bytes = ByteStreams.toByteArray(stream);
                final String json = new String(bytes, StandardCharsets.UTF_8);
                final JSONArray jsonArray = new JSONArray(json);
                // The feed is an array of entries, each holding an assets array; a missing key or
                // label throws JSONException and aborts the fetch.
                for (int i = 0; i < jsonArray.length(); i++) {
                    final JSONObject jsonObject = jsonArray.getJSONObject(i);
                    final JSONArray array = jsonObject.getJSONArray("assets");
                    for (int j = 0; j < array.length(); j++) {
                        final JSONObject asset = array.getJSONObject(j);
                        // Keyed by the hash rather than the raw label; assets from different
                        // entries with the same label fall into one group.
                        final String label = HashUtil.hash(asset.getString(ASSET_LABEL_KEY));
                        grouped.put(label, asset);
                    }
                }
            }
            assetsGroupedByLabel = grouped;
        }

        return assetsGroupedByLabel;
    }

    /**
     * Always throws; the RuntimeException return type lets callers write throw handleException(e),
     * so the compiler treats the catch block as ending there.
     */
    private static RuntimeException handleException(final Exception e) {
        throw new RuntimeException(e);
    }

    private Optional<Photo> loadPhoto(final Album album, final JSONObject asset) {
        // The Closer closes the metadata reader when the try block ends, after makeThumbnail has
        // used it.
        try (final Closer closer = Closer.create()) {
            final String id = asset.getString("id");
            final String urlString = asset.getString("url");
            final Uri uri = Uri.parse(urlString);

            final VideoMetadataReader videoMetadataReader = closer.register(new VideoMetadataReader(urlString));
            final Optional<Size> size = videoMetadataReader.getSize();
            // Assets whose video size cannot be read are skipped rather than stored with unknown
            // dimensions.
            if (!size.isPresent()) {
                return Optional.empty();
            }

            final Optional<Date> dateTime = videoMetadataReader.getDateTime();
            // The id joins the album id with the typed asset id; a missing date becomes null
            // rather than skipping the photo.
            final Photo photo = new Photo(
                    DatabaseUtil.composeId(album.getId(), type.makeId(id)),
                    type, source,
                    id,
                    account.getId(),
                    context,
                    album.getId(),
                    dateTime.orElse(null),
                    id,
                    null, null, null,
                    false,
                    null, null,
                    album.getTitle(),
                    Photo.Type.VIDEO,
                    size.get(),
                    0f,
                    Collections.emptyMap()
            );

            // The video itself is the first source; a thumbnail, if made, is added as a second
            // PHOTO source of the same size.
            photo.addSource(new Source(size.get(), Photo.Type.VIDEO, uri));

            VideoUtil.makeThumbnail(thumbnailDir, videoMetadataReader)
                    .ifPresent(thumbnail -> {
                        LOG.trace("Created thumbnail {} for: {}", thumbnail, photo);
                        photo.addSource(new Source(size.get(), Photo.Type.PHOTO, Uri.fromFile(thumbnail)));
                    });

            return Optional.of(photo);
        } catch (Exception e) {
            throw handleException(e);
        }
    }

    private Optional<Album> makeAlbum(final String id, final Collection<JSONObject> assets) {
        try {
            // Every asset in a group shares the same label hash, so the first one supplies the
            // album title; an empty group yields no album.
            final JSONObject asset = Iterables.getFirst(assets, null);
            if (asset == null) {
                return Optional.empty();
            }

            // The album id comes from the label hash and the photo count is the group size, e.g.
            // three assets with one label give an album counting 3.
            return Optional.of(new Album(
                    type.makeId(id),
                    null, type, source,
                    id, account.getId(),
                    context,
                    Preconditions.checkNotNull(asset.getString(ASSET_LABEL_KEY)),
                    assets.size(),
                    0, null, null, null,
                    type.getDefaultPhotoSortMode(),
                    0f,
                    VISIBLE_IN_SCREENSAVER, VISIBLE_IN_GALLERY,
                    27633349,
                    false
            ));
        } catch (Exception e) {
            throw handleException(e);
        }
    }

    @Override
    public Iterable<Photo> loadAlbumPhotos(final Album album, final Album parent, final boolean recurse) throws IOException, JSONException {
        final Collection<Photo> photos = Lists.newLinkedList();
        // Looks up the group by the album's source id, which must equal a label hash key made in
        // getAssetsGroupedByLabel; an unknown id yields no photos.
        for (final JSONObject asset : getAssetsGroupedByLabel().get(album.getSourceId())) {
            loadPhoto(album, asset).ifPresent(photos::add);
        }
        // Photos keep the group's iteration order, which for a HashMultimap is unspecified.
        return Iterables.unmodifiableIterable(photos);
    }

    @Override
    public Iterable<Album> loadAlbums() throws IOException, JSONException {
        // One album per distinct label hash; makeAlbum's empty results are mapped to null and
        // filtered out.
        return getAssetsGroupedByLabel().asMap().entrySet().stream()
                .map(e -> makeAlbum(e.getKey(), e.getValue()).orElse(null))
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

}
