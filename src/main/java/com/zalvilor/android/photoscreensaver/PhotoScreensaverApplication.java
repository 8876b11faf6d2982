/*
 * Builds and holds the app-wide settings, monitoring, database and purchase helper, and static
 * getters let activities and services reach them by casting their application object. onCreate
 * sets them up in dependency order: settings, then monitoring, logging that routes through
 * monitoring's logger, then purchases with a listener reporting to monitoring, then the database,
 * which needs both settings and purchases. After that, database cleanup, account, stop word and
 * purchase setup run as background tasks, photo handlers start on the calling thread, and
 * background download scheduling is attempted last.
 */
package com.zalvilor.android.photoscreensaver;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.util.Log;

import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.logging.LoggerHandler;
import com.zalvilor.android.photoscreensaver.logging.Monitoring;
import com.zalvilor.android.photoscreensaver.photos.PhotoHandler;
import com.zalvilor.android.photoscreensaver.photos.downloader.PhotoDownloadService;
import com.zalvilor.android.photoscreensaver.purchases.Item;
import com.zalvilor.android.photoscreensaver.purchases.PurchaseHelper;
import com.zalvilor.android.photoscreensaver.settings.SettingsHelper;
import com.zalvilor.android.photoscreensaver.sources.SourceType;
import com.google.common.collect.ImmutableMap;

import cue.lang.stop.StopWords;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.brightinventions.slf4android.LogLevel;
import pl.brightinventions.slf4android.LoggerConfiguration;

public class PhotoScreensaverApplication extends Application {

    private static final Logger LOG = LoggerFactory.getLogger(PhotoScreensaverApplication.class);

    /**
     * Each of these loggers is set to ERROR in configureLogging, so its lower-level output is
     * dropped even when debug logging is on.
     */
    private static final String[] SUPPRESSED_LOGGERS = new String[]{
            "io.grpc.ChannelLogger",
            "io.grpc.okhttp.OkHttpClientTransport",
            "io.grpc.okhttp.internal.framed.Http2$FrameLogger",
            "okhttp3.internal.http2.Http2",
            "com.google.api.client.http.HttpTransport",
            "com.fasterxml.jackson.databind.ext.Java7Support",
            "org.apache.http.headers",
            "org.apache.http.wire",
            "MediaMetadataRetrieverJNI"
    };

    /**
     * The fields below stay null until onCreate assigns them.
     */
    private SettingsHelper settings;
    private Monitoring monitoring;
    private Database db;
    /**
     * Volatile because initialisePurchases reads this field on a CompletableFuture pool thread
     * rather than the thread that assigned it.
     */
    private volatile PurchaseHelper purchases;

    /**
     * Installs a global crash logger, sets the root level and swaps the default logcat output for
     * one handler that writes every message to logcat and forwards only sufficiently severe ones
     * to the given handler.
     */
    private void configureLogging(final LoggerHandler loggerHandler) {
        // The previous handler is kept and called after logging, so whatever crash behaviour was
        // installed before still runs.
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            LOG.error("Uncaught exception on thread: " + thread.getName(), error);
            if (previousHandler != null) {
                previousHandler.uncaughtException(thread, error);
            }
        });

        // In debug mode both thresholds are TRACE; otherwise the root level is INFO and only
        // WARNING and above are forwarded, so an INFO message goes to logcat only.
        final boolean logEverything = settings.isDebug();
        final LogLevel logLevel = logEverything ? LogLevel.TRACE : LogLevel.INFO;
        final LogLevel firebaseLevel = logEverything ? LogLevel.TRACE : LogLevel.WARNING;

        final LoggerConfiguration configuration = LoggerConfiguration.configuration()
                .setRootLogLevel(logLevel)
                .removeRootLogcatHandler();
        configuration.addHandlerToRootLogger(new LoggerHandler() {
                    @Override
                    public void log(final LogLevel messageLevel, final String tag, final String message, final Throwable throwable) {
                        if (messageLevel.getAndroidLevel() >= firebaseLevel.getAndroidLevel()) {
                            loggerHandler.log(messageLevel, tag, message, throwable);
                        }
                        // This runs for every message that passes the root level, whether or not
                        // it was forwarded above.
                        Log.println(messageLevel.getAndroidLevel(), tag, message);
                    }
                });

        for (final String suppressedLogger : SUPPRESSED_LOGGERS) {
            configuration.setLogLevel(LoggerFactory.getLogger(suppressedLogger).getName(), LogLevel.ERROR);
        }

        LOG.debug("Logging configured");
    }

    /**
     * Throws ClassCastException if the application object is not this class; the other getters
     * below rely on this cast.
     */
    public static PhotoScreensaverApplication get(final Activity activity) {
        return ((PhotoScreensaverApplication) activity.getApplication());
    }

    public static PhotoScreensaverApplication get(final Service service) {
        return ((PhotoScreensaverApplication) service.getApplication());
    }

    public static Database getDatabase(final Activity activity) {
        return get(activity).db;
    }

    public static Database getDatabase(final Service service) {
        return get(service).db;
    }

    public static Monitoring getMonitoring(final Activity activity) {
        return get(activity).monitoring;
    }

    public static Monitoring getMonitoring(final Service service) {
        return get(service).monitoring;
    }

    public static PurchaseHelper getPurchases(final Activity activity) {
        return get(activity).purchases;
    }

    public static PurchaseHelper getPurchases(final Service service) {
        return get(service).purchases;
    }

    public static SettingsHelper getSettings(final Activity activity) {
        return get(activity).settings;
    }

    public static SettingsHelper getSettings(final Service service) {
        return get(service).settings;
    }

    /**
     * Reports the first authenticated account the stream finds to monitoring as user info; with no
     * authenticated account nothing is set.
     */
    private void initialiseAccounts() {
        db.accounts().all().stream()
            .filter(a -> a.getProvider().isAuthenticated())
            .findAny()
            .ifPresent(account -> monitoring.setUserInfo(
                    account.getData().toId(),
                    account.getName(),
                    ImmutableMap.of("provider", account.getProvider().name())));
    }

    /**
     * Source types whose getItemHandler returns null are skipped; handlers receive the database,
     * so this must run after db is opened.
     */
    private void initialisePhotoHandlers() {
        LOG.debug("Initialising photo handlers");
        for (final SourceType sourceType : SourceType.values()) {
            final PhotoHandler itemHandler = sourceType.getItemHandler();
            if (itemHandler != null) {
                itemHandler.init(this, settings, db);
            }
        }
    }

    /**
     * A failed refresh is only logged, so startup continues without current purchase data.
     */
    private void initialisePurchases() {
        LOG.debug("Initialising purchases");
        try {
            purchases.refresh();
        } catch (Exception e) {
            LOG.error("Failed to initialise purchases", e);
        }
    }

    /**
     * A failure to read the raw resource is only logged as a warning and startup continues.
     */
    private void initialiseStopWords() {
        LOG.debug("Loading stop words");
        try {
            final InputStream in = getResources().openRawResource(R.raw.stopwords);
            StopWords.English.readStopWords(in, StandardCharsets.UTF_8);
        } catch (Exception e) {
            LOG.warn("Failed to load additional stopwords", e);
        }
    }

    @Override
    public synchronized void onCreate() {
        super.onCreate();
        settings = SettingsHelper.open(this);
        monitoring = Monitoring.create(this, settings);
        // Logging is configured right after monitoring because its handler comes from monitoring;
        // logging before this line uses the default setup.
        configureLogging(monitoring.getLogger());

        purchases = PurchaseHelper.get(this, settings);
        // On refresh, every Item is mapped to its purchased flag; with two items of which one is
        // bought, monitoring receives a map holding one true and one false.
        purchases.addListener(new PurchaseHelper.Listener() {

            @Override
            public void onItemPurchased(final Item item) {
                monitoring.logPurchase(item, purchases);
            }

            @Override
            public void onRefresh() {
                monitoring.setUserPurchases(Arrays.stream(Item.values()).collect(Collectors.toMap(Function.identity(), purchases::isPurchased)));
            }
        });

        // Opened only after purchases exists because the database is given the purchase helper.
        db = Database.open(this, settings, purchases);
        // runAsync without an executor runs these tasks on the common fork-join pool, so they may
        // still be running when onCreate returns.
        CompletableFuture.runAsync(db::clean);

        CompletableFuture.runAsync(this::initialiseAccounts);
        CompletableFuture.runAsync(this::initialiseStopWords);
        CompletableFuture.runAsync(this::initialisePurchases);
        initialisePhotoHandlers();

        // A scheduling failure is logged rather than thrown, so the application still starts.
        try {
            PhotoDownloadService.schedule(this);
        } catch (Exception e) {
            LOG.error("Failed to schedule background sync", e);
        }
    }

    @Override
    public void onLowMemory() {
        LOG.warn("Device memory running low!");
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        // purchases is checked for null, while db is closed without a check.
        if(purchases != null) {
            purchases.destroy();
        }
        db.close();
        super.onTerminate();
    }
}
