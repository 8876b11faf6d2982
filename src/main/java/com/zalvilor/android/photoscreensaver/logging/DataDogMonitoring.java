/*
 * Sends logs and user actions to the Datadog SDK. The constructor initializes Datadog and
 * registers the global RUM monitor that the other methods reach through GlobalRum.get(). Timed
 * operations are start and stop pairs that use the same action type, name and attributes, while
 * one-off events become single custom actions. getLogger wraps a Datadog logger in a
 * java.util.logging handler. Both session and log sampling rates come from string resources unless
 * debug mode forces full sampling.
 */
package com.zalvilor.android.photoscreensaver.logging;

import android.app.Service;
import android.content.Context;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.db.dao.photo.Photo;
import com.zalvilor.android.photoscreensaver.db.dao.report.Report;
import com.zalvilor.android.photoscreensaver.purchases.Item;
import com.zalvilor.android.photoscreensaver.purchases.PurchaseHelper;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.SourceType;
import com.google.common.collect.ImmutableMap;

import com.datadog.android.Datadog;
import com.datadog.android.DatadogSite;
import com.datadog.android.core.configuration.Configuration;
import com.datadog.android.core.configuration.Credentials;
import com.datadog.android.privacy.TrackingConsent;
import com.datadog.android.rum.GlobalRum;
import com.datadog.android.rum.RumActionType;
import com.datadog.android.rum.RumMonitor;

import java.util.Collections;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.brightinventions.slf4android.LogLevel;

public class DataDogMonitoring implements Monitoring {
    private static final Logger LOG = LoggerFactory.getLogger(Monitoring.class);

    /**
     * Kept so getLogger can read the log sample rate resource later.
     */
    private final Context context;
    private final boolean debug;

    public DataDogMonitoring(final Context context, final boolean debug) {
        this.context = context;
        this.debug = debug;

        // Client token, environment and app id are read from string resources.
        final Credentials configuration = new Credentials(
                context.getString(R.string.datadog_client_token),
                context.getString(R.string.datadog_env),
                "",
                context.getString(R.string.datadog_app_id),
                null);

        // The resource holds a fraction that is scaled to a percentage, so "0.25" gives 25. Debug
        // mode always gives 100. A value that is not a number makes parseFloat throw
        // NumberFormatException, and construction fails.
        final float sampleRate = debug ? 100 : 100 * Float.parseFloat(context.getString(R.string.datadog_rum_sample_rate));
        LOG.debug("Sampling {}% of sessions", Math.round(sampleRate));
        // The same rate goes to both the SDK configuration and the RUM monitor. registerIfAbsent
        // keeps an already registered monitor, so a second instance does not replace the first.
        Datadog.initialize(context, configuration, new Configuration.Builder(true, true, true, true)
                .trackInteractions()
                .useSite(DatadogSite.EU1)
                .sampleRumSessions(sampleRate)
                .build(), TrackingConsent.GRANTED);
        GlobalRum.registerIfAbsent(new RumMonitor.Builder().sampleRumSessions(sampleRate).build());
    }

    @Override
    public LoggerHandler getLogger() {
        // Unlike the session rate, this stays a fraction: "0.1" keeps 10% of logs and the debug
        // value 1 keeps all of them. The debug line multiplies by 100 only for display.
        final float sampleRate = debug ? 1 : Float.parseFloat(context.getString(R.string.datadog_log_sample_rate));
        LOG.debug("Sampling {}% of logs", Math.round(100 * sampleRate));

        // Logs go only to Datadog, not to logcat, carry no network info and are bundled with the
        // current RUM session. Each call to getLogger builds a new logger.
        final com.datadog.android.log.Logger logger = new com.datadog.android.log.Logger.Builder()
                .setNetworkInfoEnabled(false)
                .setLogcatLogsEnabled(false)
                .setDatadogLogsEnabled(true)
                .setBundleWithRumEnabled(true)
                .setSampleRate(sampleRate)
                .build();
        // Tags every log with the debug flag so debug and release logs can be told apart.
        logger.addTag("debug", Boolean.toString(debug));
        return new LoggerHandler() {
            @Override
            public void log(final LogLevel level,
                            final String tag, final String message, final Throwable thrown) {
                // The slf4android level is mapped to its Android priority, and the tag travels as
                // the attribute "logger.tag". A null tag makes ImmutableMap.of throw
                // NullPointerException.
                logger.log(level.getAndroidLevel(), message, thrown, ImmutableMap.of("logger.tag", tag));
            }
        };
    }

    @Override
    public void setUserInfo(final String id, final String name, final Map<String, ?> extraInfo) {
        // The third argument, the email, is passed as null.
        Datadog.setUserInfo(id, name, null, extraInfo);
    }

    @Override
    public void setUserPurchases(final Map<Item, Boolean> purchases) {
        // Each item becomes a global RUM attribute "purchased_" plus the item id, with the owned
        // flag as its boolean value.
        purchases.forEach((item, owned) -> GlobalRum.addAttribute("purchased_" + item.getId(), owned));
    }

    @Override
    public void startDownload(final SourceType type, final boolean thumbnail) {
        // Opens a "download photo" action. endDownload must close it with the same type and name.
        GlobalRum.get().startUserAction(RumActionType.CUSTOM, "download photo", ImmutableMap.of(
                "provider", type.name(),
                "thumbnail", thumbnail));
    }

    @Override
    public void endDownload(final SourceType type, final boolean thumbnail) {
        GlobalRum.get().stopUserAction(RumActionType.CUSTOM, "download photo", ImmutableMap.of(
                "provider", type.name(),
                "thumbnail", thumbnail));
    }

    @Override
    public void startPhotoView(final Photo photo, final String view) {
        // Attributes record the viewing screen, the provider and the photo size. A null view
        // string makes ImmutableMap.of throw NullPointerException.
        GlobalRum.get().startUserAction(RumActionType.CUSTOM, "view photo", ImmutableMap.of(
                "source", view,
                "provider", photo.getProvider().name(),
                "width", photo.getSize().getWidth(),
                "height", photo.getSize().getHeight()));
    }

    @Override
    public void endPhotoView(final Photo photo, final String view) {
        GlobalRum.get().stopUserAction(RumActionType.CUSTOM, "view photo", ImmutableMap.of(
                "source", view,
                "provider", photo.getProvider().name(),
                "width", photo.getSize().getWidth(),
                "height", photo.getSize().getHeight()));
    }

    @Override
    public void startSync(final Account<?> account, final boolean retry, final boolean background) {
        // retry is sent as "force" and background as "scheduled". endSync must repeat the same
        // name and values.
        GlobalRum.get().startUserAction(RumActionType.CUSTOM, "sync account", ImmutableMap.of(
                "account", account.getId(),
                "provider", account.getProvider(),
                "force", retry,
                "scheduled", background));
    }

    @Override
    public void endSync(final Account<?> account, final boolean retry, final boolean background) {
        GlobalRum.get().stopUserAction(RumActionType.CUSTOM, "sync account", ImmutableMap.of(
                "account", account.getId(),
                "provider", account.getProvider(),
                "force", retry,
                "scheduled", background));
    }

    @Override
    public void logLogin(final PhotoProviderType type, final boolean success,
                         final Map<String, ?> extraInfo) {
        // If extraInfo also contains "provider" or "success", the duplicate key makes build()
        // throw IllegalArgumentException.
        GlobalRum.get().addUserAction(RumActionType.CUSTOM, "account login", ImmutableMap.<String, Object>builder()
                .put("provider", type.name())
                .put("success", success)
                .putAll(extraInfo)
                .build());
    }

    @Override
    public void logSyncReport(final Report report) {
        // A report whose message is null makes ImmutableMap.of throw NullPointerException.
        GlobalRum.get().addUserAction(RumActionType.CUSTOM, "report sync", ImmutableMap.of(
                "account", report.getAccountId(),
                "provider", report.getProvider(),
                "status", report.getStatus(),
                "message", report.getMessage()));
    }

    @Override
    public void logClick(final ClickEvent event, final Map<String, ?> extraInfo) {
        // ClickEvent.SYNC_NOW becomes the action "click SYNC_NOW". The same duplicate-key rule
        // applies if extraInfo has an "event" key.
        GlobalRum.get().addUserAction(RumActionType.CUSTOM, "click " + event.name(), ImmutableMap.<String, Object>builder()
                .put("event", event.name())
                .putAll(extraInfo)
                .build());
    }

    @Override
    public void startView(final Service service) {
        // The service's fully qualified class name is the view name. endView stops the view keyed
        // by the same service object.
        final String viewName = service.getClass().getName();
        GlobalRum.get().startView(service, viewName, Collections.emptyMap());
    }

    @Override
    public void endView(final Service service) {
        GlobalRum.get().stopView(service, Collections.emptyMap());
    }

    @Override
    public void logAddToCart(final Item item, final PurchaseHelper helper) {
        // The three purchase steps are separate actions keyed by the item's enum name.
        GlobalRum.get().addUserAction(RumActionType.CUSTOM, "start purchase", ImmutableMap.of("item", item.name()));
    }

    @Override
    public void logCheckout(final Item item, final PurchaseHelper helper) {
        GlobalRum.get().addUserAction(RumActionType.CUSTOM, "attempt purchase", ImmutableMap.of("item", item.name()));
    }

    @Override
    public void logPurchase(final Item item, final PurchaseHelper helper) {
        GlobalRum.get().addUserAction(RumActionType.CUSTOM, "complete purchase", ImmutableMap.of("item", item.name()));
    }

}
