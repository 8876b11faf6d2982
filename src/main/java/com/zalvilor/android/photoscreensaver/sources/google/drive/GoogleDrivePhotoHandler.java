package com.zalvilor.android.photoscreensaver.sources.google.drive;

import android.content.Context;
import android.net.Uri;
import android.util.Size;
import android.widget.ImageView;

import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.dao.Source;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.photos.PhotoHandler;
import com.zalvilor.android.photoscreensaver.settings.SettingsHelper;
import com.zalvilor.android.photoscreensaver.sources.google.drive.data.GoogleDriveAccountData;
import com.zalvilor.android.photoscreensaver.sources.google.photos.GooglePhotosPhotoHandler;
import com.zalvilor.android.photoscreensaver.util.SourceUtil;
import com.zalvilor.android.photoscreensaver.util.io.NetworkUtil;
import com.google.api.client.googleapis.batch.BatchRequest;
import com.google.api.client.googleapis.batch.json.JsonBatchCallback;
import com.google.api.client.googleapis.json.GoogleJsonError;
import com.google.api.client.http.HttpHeaders;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.Multimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.HashMultimap;
import com.google.common.io.ByteSource;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;

import org.slf4j.Logger;

public class GoogleDrivePhotoHandler extends PhotoHandler {

    /**
     * loadAll splits each account's file ids into Drive batch requests of at most this many items.
     */
    private static final int PRELOAD_BATCH_SIZE = 50;

    private static final Logger LOG = org.slf4j.LoggerFactory.getLogger(GoogleDrivePhotoHandler.class);
    private final OkHttpClient http = NetworkUtil.buildHttpClient();
    /**
     * Used only by preCache, so bulk base-URL loading runs off the caller's thread.
     */
    private final ListeningExecutorService executor = MoreExecutors.listeningDecorator(Executors.newCachedThreadPool());
    /**
     * Matches "=s" plus digits only at the very end: a link ending "abc=s220" becomes "abc", and
     * one with no such tail is left unchanged.
     */
    private static final Pattern THUMBNAIL_SIZE_SUFFIX = Pattern.compile("=s(\\d+)$");

    /**
     * Stays null until init runs. Keys are URIs made by makeUri.
     */
    private LoadingCache<Uri, String> baseUrls;

    public static Uri makeUri(final String accountId, final String remoteId) {
        return Uri.parse(String.format("gdrive://%s/%s", accountId, remoteId));
    }

    // Strips the "=s<size>" suffix so a size of our own can be appended
    private static String thumbnailToBaseUrl(final String thumbnailUrl) {
        return THUMBNAIL_SIZE_SUFFIX.matcher(thumbnailUrl).replaceAll("");
    }

    /**
     * Reads through the cache, so a miss costs one files.get call and a hit within 45 minutes
     * costs none. An IOException raised by the loader is rethrown as it is, and any other cause is
     * propagated unchecked.
     */
    private String getBaseUrl(final Uri uri) throws IOException {
        if (baseUrls == null || uri == null) {
           return null;
        }

        try {
            return baseUrls.get(uri);
        } catch (ExecutionException e) {
            final Throwable cause = e.getCause();
            if (cause instanceof IOException) {
                throw (IOException) cause;
            }
            throw com.google.common.base.Throwables.propagate(cause);
        }
    }

    /**
     * Bulk form of getBaseUrl. Keys already cached are served directly, and the missing ones go to
     * BaseUrlCacheLoader.loadAll together, so they share batch requests.
     */
    private Map<Uri, String> getBaseUrls(final Iterable<Uri> uris) throws IOException {
        if (baseUrls == null) {
            return Collections.emptyMap();
        }
        try {
            return baseUrls.getAll(uris);
        } catch (ExecutionException e) {
            final Throwable cause = e.getCause();
            if (cause instanceof IOException) {
                throw (IOException) cause;
            }
            throw com.google.common.base.Throwables.propagate(cause);
        }
    }

    @Override
    @SuppressWarnings("ConstantConditions")
    public ByteSource asImageByteSource(final Context context, final Database db, final Source source, final Size size, final ImageView.ScaleType scaleType) {
        // No network work happens until openStream is called, so the ByteSource can be created and
        // passed around cheaply.
        return new ByteSource() {

            @Override
            public InputStream openStream() throws IOException {
                // The pixel size asked for is derived from the stored source size, the requested
                // view size and the scale type.
                final Size largerSize = SourceUtil.calculateLargerSize(source.getSize(), size, scaleType);
                // The resize suffix follows the base URL, so a base of ".../abc" and a size of
                // 1920x1080 give ".../abc=w1920-h1080".
                final URL url = new URL(getBaseUrl(source.getUri()) + "=w" + largerSize.getWidth() + "-h" + largerSize.getHeight());
                return NetworkUtil.asByteSource(http, url).openStream();
            }

            @Override
            public String toString() {
                return "GooglePhotosPhotoHandler.asByteSource(" + source + ")";
            }
        };
    }

    @Override
    public Uri asVideoUri(final Context context, final Database db, final Source source, final Size size, final ImageView.ScaleType scaleType) throws IOException {
        // The video form uses the same base URL with "=dv" appended instead of a size.
        return Uri.parse(getBaseUrl(source.getUri()) + "=dv");
    }

    /**
     * Sets up both caches. The base-URL loader reaches Drive through the client cache, so each
     * account's client is built at most once per 5 minutes.
     */
    @Override
    public void init(final Context context, final SettingsHelper settingsHelper, final Database db) {
        final CacheLoader<String, Drive> loader = new CacheLoader<String, Drive>() {
            @Override
            public Drive load(final String accountId) {
                final Optional<Account<GoogleDriveAccountData>> accountOpt = db.accounts().get(accountId, GoogleDriveAccountData.class);
                // If the account id is not in the database, loading fails with an
                // IllegalStateException that names the id.
                Preconditions.checkState(accountOpt.isPresent(), "Unable to find account %s", accountId);
                final Account<GoogleDriveAccountData> account = accountOpt.get();
                final GoogleDriveAccountData data = account.getData();
                return data.toClient(context);
            }
        };
        // Clients are dropped 5 minutes after they are built, so the next lookup rebuilds one from
        // whatever account data is stored then.
        final LoadingCache<String, Drive> clients = com.google.common.cache.CacheBuilder.newBuilder().expireAfterWrite(5, TimeUnit.MINUTES).build(loader);

        // Base URLs, whether loaded or put by setThumbnailUrl, are dropped 45 minutes after they
        // are written, and the next lookup fetches them again.
        baseUrls = com.google.common.cache.CacheBuilder.newBuilder()
                .expireAfterWrite(45, TimeUnit.MINUTES)
                .build(new BaseUrlCacheLoader(clients));
    }

    private class BaseUrlCacheLoader extends CacheLoader<Uri, String> {

        private final LoadingCache<String, Drive> services;

        BaseUrlCacheLoader(final LoadingCache<String, Drive> services) {
            this.services = services;
        }

        @Override
        public String load(final Uri key) throws Exception {
            // The path "/f1" becomes the file id "f1". A URI without a path fails here with a
            // NullPointerException.
            final String resourceKey = Preconditions.checkNotNull(key.getPath()).substring(1);
            LOG.trace("Loading media item: {}", resourceKey);

            final String accountId = Preconditions.checkNotNull(key.getAuthority());
            final Drive client = services.get(accountId);
            // Only the thumbnailLink field is requested, since that is all the cache keeps.
            final File drive = client.files().get(resourceKey).setFields("thumbnailLink").execute();
            return thumbnailToBaseUrl(drive.getThumbnailLink());
        }

        @Override
        public Map<Uri, String> loadAll(final Iterable<? extends Uri> keys) throws Exception {
            // Groups the file ids by account, so each batch goes through that account's client.
            // Because it is a HashMultimap, a repeated account and file pair is queued only once.
            final Multimap<String, String> keysByAccount = HashMultimap.create();
            final Map<Uri, String> results = Maps.newHashMap();

            for (Uri key : keys) {
                keysByAccount.put(Preconditions.checkNotNull(key.getAuthority()), Preconditions.checkNotNull(key.getPath()).substring(1));
            }

            for (Map.Entry<String, Collection<String>> entry : keysByAccount.asMap().entrySet()) {
                final String accountId = entry.getKey();
                final Drive drive = services.get(accountId);

                // For example, 120 ids for one account go out as batches of 50, 50 and 20, each
                // sent by one execute call.
                for (List<String> batchKeys : Iterables.partition(entry.getValue(), PRELOAD_BATCH_SIZE)) {
                    LOG.trace("Loading {} media items: {}", batchKeys.size(), batchKeys);

                    final BatchRequest request = drive.batch();
                    final JsonBatchCallback<File> callback = new JsonBatchCallback<File>() {
                        @Override
                        public void onFailure(GoogleJsonError e, HttpHeaders responseHeaders) {
                            // A failed item is only logged, and its URI is left out of the
                            // returned map.
                            LOG.warn("Failed to load thumbnail batch", e);
                        }

                        @Override
                        public void onSuccess(File item, HttpHeaders responseHeaders) {
                            // The key is rebuilt from the account id and the returned file id, so
                            // it equals the requested URI whenever that URI came from makeUri.
                            results.put(makeUri(accountId, item.getId()), thumbnailToBaseUrl(item.getThumbnailLink()));
                        }
                    };
                    for (final String key : batchKeys) {
                        drive.files().get(key).setFields("thumbnailLink").queue(request, callback);
                    }
                    // The callbacks fill results as this call handles each response, so results
                    // holds the batch once execute returns.
                    request.execute();
                }
            }

            return results;
        }
    }

    @Override
    public void preCache(final Context context, final Database db, final Collection<Source> sources) {
        if (sources.isEmpty()) {
            return;
        }
        executor.submit(new Callable<Map<Uri, String>>() {
            @Override
            public Map<Uri, String> call() throws IOException {
                return getBaseUrls(FluentIterable.from(sources).transform(new Function<Source, Uri>() {
                    @Override
                    public Uri apply(final Source source) {
                        return source.getUri();
                    }
                }));
            }
        });
    }

    /**
     * The provider calls this while converting listed files, so the thumbnail link it already has
     * fills the cache without a Drive request. Before init it does nothing.
     */
    void setThumbnailUrl(final Uri uri, final String thumbnail) {
        if (baseUrls == null) {
            return;
        }
        baseUrls.put(uri, thumbnailToBaseUrl(thumbnail));
    }
}
