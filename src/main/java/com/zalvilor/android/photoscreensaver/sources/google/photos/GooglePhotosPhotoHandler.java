/*
 * Resolves sources whose URIs name a client ID and a media item ID into downloadable Google Photos
 * URLs. init builds two caches: library clients by client ID, and base URLs by source URI, which
 * load one item at a time or in batches grouped by client. Both caches are unset until init runs,
 * so lookups before then give null or an empty map. preCache fills base URLs in bulk on a
 * background pool, and asImageByteSource and asVideoUri read them when a stream or video URI is
 * needed.
 */
package com.zalvilor.android.photoscreensaver.sources.google.photos;

import static com.google.common.base.Preconditions.checkNotNull;

import android.content.Context;
import android.net.Uri;
import android.util.Size;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.dao.Source;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.photos.PhotoHandler;
import com.zalvilor.android.photoscreensaver.settings.SettingsHelper;
import com.zalvilor.android.photoscreensaver.sources.google.photos.data.GooglePhotosAccountData;
import com.zalvilor.android.photoscreensaver.util.SourceUtil;
import com.zalvilor.android.photoscreensaver.util.io.NetworkUtil;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.cache.RemovalNotification;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.HashMultimap;
import com.google.common.io.ByteSource;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.photos.library.v1.PhotosLibraryClient;
import com.google.photos.library.v1.proto.BatchGetMediaItemsRequest;
import com.google.photos.library.v1.proto.MediaItemResult;
import com.google.photos.types.proto.MediaItem;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import okhttp3.OkHttpClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GooglePhotosPhotoHandler extends PhotoHandler {

    private static final Logger LOG = LoggerFactory.getLogger(GooglePhotosPhotoHandler.class);

    /**
     * Caps how many media item IDs go into one batch request; loadAll splits each client's IDs
     * into groups of this size.
     */
    private static final int PRELOAD_BATCH_SIZE = 50;

    private final OkHttpClient http;

    private final ListeningExecutorService executor;

    /**
     * Maps source URIs to base URLs; it stays null until init, and each access checks for that
     * first.
     */
    private LoadingCache<Uri, String> baseUrls;

    public GooglePhotosPhotoHandler() {
        this.http = NetworkUtil.buildHttpClient();
        // Runs the preCache tasks on a cached thread pool.
        this.executor = MoreExecutors.listeningDecorator(Executors.newCachedThreadPool());
    }

    /**
     * Reads through the cache, so a miss calls load. A checked IOException from loading is
     * rethrown unwrapped, and any other cause of an ExecutionException is wrapped in a
     * RuntimeException.
     */
    private String getBaseUrl(@Nullable final Uri uri) throws IOException {
        if (baseUrls == null || uri == null) {
            return null;
        }

        try {
            return baseUrls.get(uri);
        } catch (final ExecutionException e) {
            final Throwable cause = e.getCause();

            if (cause instanceof IOException) {
                throw (IOException) cause;
            } else {
                throw new RuntimeException(cause);
            }
        }
    }

    /**
     * Works like getBaseUrl for many URIs at once: entries not yet cached are fetched together
     * through loadAll, and failures are unwrapped the same way.
     */
    private Map<Uri,String> getBaseUrls(final Iterable<Uri> uris) throws IOException {
        if (baseUrls == null) {
            return Collections.emptyMap();
        }

        try {
            return baseUrls.getAll(uris);
        } catch (final ExecutionException e) {
            final Throwable cause = e.getCause();

            if (cause instanceof IOException) {
                throw (IOException) cause;
            } else {
                throw new RuntimeException(cause);
            }
        }
    }

    public static Uri makeUri(final String clientId, final String mediaItemId) {
        return Uri.parse(String.format("gphotos://%s/%s", clientId, mediaItemId));
    }

    @Override
    public ByteSource asImageByteSource(final Context context, final Database database, final Source source, final Size size, final ImageView.ScaleType scaleType) {
        final Uri uri = source.getUri();
        return new ByteSource() {
            @Override
            public InputStream openStream() throws IOException {
                try {
                    final Size resized = SourceUtil.calculateLargerSize(source.getSize(), size, scaleType);
                    // Requests the image at the computed size by appending width and height; a
                    // 1920 by 1080 result adds =w1920-h1080 to the base URL.
                    final URL url = new URL(getBaseUrl(uri) + "=w" + resized.getWidth() + "-h" + resized.getHeight());
                    return NetworkUtil.asByteSource(http, url).openStream();

                } catch (final NetworkUtil.HttpException e) {
                    // A 403 is treated as a stale base URL: the entry is dropped so that the next
                    // open reloads it, and the error still reaches this caller.
                    if (e.getCode() == 403) {
                        if (baseUrls != null) {
                            baseUrls.invalidate(uri);
                        }
                    }

                    throw e;
                }
            }

            @Override
            public String toString() {
                return "GooglePhotosPhotoHandler.asByteSource(" + source + ")";
            }
        };
    }

    @Override
    public Uri asVideoUri(final Context context, final Database database, final Source source, final Size size, final ImageView.ScaleType scaleType) throws IOException {
        // Appends =dv to the base URL to form the video URI; the lookup may load the item and
        // throw IOException.
        return Uri.parse(getBaseUrl(source.getUri()) + "=dv");
    }

    @Override
    public void init(final Context context, final SettingsHelper settings, final Database db) {
        // Holds one library client per client ID. Every client is shut down when it leaves the cache,
        // so evicted clients release their resources once calls already under way finish.
        final LoadingCache<String, PhotosLibraryClient> clients = CacheBuilder.newBuilder()
                .expireAfterWrite(5L, TimeUnit.MINUTES)
                .removalListener((RemovalNotification<String, PhotosLibraryClient> notification) -> {
                    final PhotosLibraryClient client = notification.getValue();
                    if (client != null) {
                        client.shutdown();
                    }
                })
                .build(new CacheLoader<String, PhotosLibraryClient>() {
                    @Override
                    public PhotosLibraryClient load(final String clientId) throws Exception {
                        // If no account exists for this client ID, the load fails with
                        // IllegalStateException and no client is cached.
                        final Account<GooglePhotosAccountData> account = db.accounts().get(clientId, GooglePhotosAccountData.class)
                                .orElseThrow(IllegalStateException::new);
                        return account.getData().toClient(context);
                    }
                });

        // Base URLs expire 45 minutes after they are cached, so later reads load them again from
        // the library.
        baseUrls = CacheBuilder.newBuilder()
                .expireAfterWrite(45L, TimeUnit.MINUTES)
                .build(new CacheLoader<Uri, String>() {

                    @Override
                    public String load(final Uri uri) throws Exception {
                        // The path starts with a slash, so substring(1) leaves the bare media item
                        // ID: /M1 becomes M1.
                        final String mediaItemId = checkNotNull(uri.getPath()).substring(1);
                        LOG.debug("Loading individual media item: {}", mediaItemId);

                        final String clientId = checkNotNull(uri.getAuthority());
                        final PhotosLibraryClient client = clients.get(clientId);
                        return client.getMediaItem(mediaItemId).getBaseUrl();
                    }

                    @Override
                    public Map<Uri, String> loadAll(final Iterable<? extends Uri> keys) throws Exception {
                        // Groups the requested IDs by client so that each batch goes through one
                        // library client; the multimap also merges repeated IDs for the same
                        // client.
                        final Multimap<String, String> mediaItemIdsByClientId = HashMultimap.create();
                        for (final Uri uri : keys) {
                            final String clientId = checkNotNull(uri.getAuthority());
                            final String mediaItemId = checkNotNull(uri.getPath()).substring(1);
                            mediaItemIdsByClientId.put(clientId, mediaItemId);
                        }

                        final Map<Uri, String> results = Maps.newHashMap();

                        for (final Map.Entry<String, Collection<String>> entry : mediaItemIdsByClientId.asMap().entrySet()) {
                            final String clientId = entry.getKey();

                            // Sends at most PRELOAD_BATCH_SIZE IDs per request, so 120 IDs for one
                            // client go out as batches of 50, 50 and 20.
                            for (final List<String> mediaItemIds : Iterables.partition(entry.getValue(), PRELOAD_BATCH_SIZE)) {
                                final PhotosLibraryClient client = clients.get(clientId);
                                LOG.trace("Loading {} media items: {}", mediaItemIds.size(), mediaItemIds);

                                for (final MediaItemResult result : client.batchGetMediaItems(BatchGetMediaItemsRequest.newBuilder()
                                        .addAllMediaItemIds(mediaItemIds)
                                        .build()).getMediaItemResultsList()) {
                                    final MediaItem mediaItem = result.getMediaItem();
                                    // Keys are rebuilt with makeUri from each returned item, so
                                    // they match the requested URIs only when those were built the
                                    // same way.
                                    final Uri uri = makeUri(clientId, mediaItem.getId());
                                    results.put(uri, mediaItem.getBaseUrl());
                                }
                            }
                        }

                        return results;
                    }
                });
    }

    @Override
    public void preCache(final Context context, final Database db, final Collection<Source> sources) {
        // An empty collection has nothing to fetch, so no task is submitted.
        if (sources.isEmpty()) {
            return;
        }

        // Warms the base URL cache in the background so that later image and video requests find
        // entries already loaded; the caller does not wait.
        executor.submit(() -> getBaseUrls(sources.stream()
                .map(Source::getUri)
                .collect(Collectors.toList())));
    }

    @VisibleForTesting
    void setBaseUrl(final Uri uri, final String baseUrl) {
        if (baseUrls == null) {
            return;
        }

        baseUrls.put(uri, baseUrl);
    }
}
