/*
 * Contract for reporting app usage. It has start and end pairs for downloads, photo views, syncs
 * and service views, plus one-off events for clicks, logins, sync reports and purchase steps.
 * none() returns an implementation that drops everything. create() returns the Datadog-backed one,
 * whose constructor initializes the SDK each time it runs.
 */
package com.zalvilor.android.photoscreensaver.logging;

import android.app.Service;
import android.content.Context;

import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.db.dao.photo.Photo;
import com.zalvilor.android.photoscreensaver.db.dao.report.Report;
import com.zalvilor.android.photoscreensaver.purchases.Item;
import com.zalvilor.android.photoscreensaver.purchases.PurchaseHelper;
import com.zalvilor.android.photoscreensaver.settings.SettingsHelper;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.SourceType;

import java.util.Collections;
import java.util.Map;

import pl.brightinventions.slf4android.LogLevel;

public interface Monitoring {
    static Monitoring none() {
        return new NoMonitoring();
    }

    /**
     * The debug setting from SettingsHelper switches the Datadog instance to full session and log
     * sampling.
     */
    static Monitoring create(final Context context, final SettingsHelper settings) {
        return new DataDogMonitoring(context, settings.isDebug());
    }

    /**
     * The default handler discards every message. NoMonitoring keeps this default, while
     * DataDogMonitoring replaces it.
     */
    default LoggerHandler getLogger() {
        return new LoggerHandler() {
            @Override
            public void log(final LogLevel level, final String tag, final String message, final Throwable thrown) {
                // Nothing
            }
        };
    }

    void setUserInfo(final String id, final String name, final Map<String, ?> extraInfo);

    void setUserPurchases(final Map<Item, Boolean> purchases);

    /**
     * Callers pair each start call with the matching end call, using the same arguments, so the
     * Datadog implementation can close the action it opened.
     */
    void startDownload(final SourceType type, boolean thumbnail);

    void endDownload(final SourceType type, boolean thumbnail);

    void startPhotoView(final Photo photo, final String view);

    void endPhotoView(final Photo photo, final String view);

    /**
     * retry and background are recorded as attributes of the sync action.
     */
    void startSync(final Account<?> account, final boolean retry, final boolean background);

    void endSync(final Account<?> account, final boolean retry, final boolean background);

    void logSyncReport(final Report report);

    /**
     * Shorthand for clicks with no extra attributes; it forwards an empty map.
     */
    default void logClick(final ClickEvent event) {
        logClick(event, Collections.emptyMap());
    }

    void logClick(final ClickEvent event, final Map<String, ?> extraInfo);

    /**
     * Shorthand for logins with no extra attributes; it forwards an empty map.
     */
    default void logLogin(final PhotoProviderType type, final boolean success) {
        logLogin(type, success, Collections.emptyMap());
    }

    void logLogin(final PhotoProviderType type, final boolean success, final Map<String, ?> extraInfo);

    /**
     * Tracks a running Service as a view, from startView until endView with the same object.
     */
    void startView(final Service service);

    void endView(final Service service);

    /**
     * The purchase steps are add to cart, checkout and purchase, each reported with the item and
     * the purchase helper.
     */
    void logAddToCart(final Item item, final PurchaseHelper helper);

    void logCheckout(final Item item, final PurchaseHelper helper);

    void logPurchase(final Item item, final PurchaseHelper helper);
}
