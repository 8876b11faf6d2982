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
import com.google.common.collect.g0;

import e.c.a.e.a.c_2;
import e.c.a.e.a.d_2;
import e.c.a.j.a;
import e.c.a.k.e_2;

import java.util.Collections;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.brightinventions.slf4android.LogLevel;

/**
 * Sends logs, timings and user events to Datadog. Each start and end call for one action uses the
 * same action name and attributes, so keep the pairs in step when editing.
 */
public class DataDogMonitoring implements Monitoring {
    /**
     * Logs under the Monitoring class name, not this class.
     */
    private static final Logger LOG = LoggerFactory.getLogger(Monitoring.class);

    private final Context context;
    private final boolean debug;

    public DataDogMonitoring(final Context context, final boolean debug) {
        this.context = context;
        this.debug = debug;

        final d_2 configuration = new d_2(
                context.getString(R.string.datadog_client_token),
                context.getString(R.string.datadog_env),
                "",
                context.getString(R.string.datadog_app_id),
                null);

        // The session rate is a percentage, but the resource holds a fraction: "0.25" becomes 25%.
        // Debug mode samples every session.
        final float sampleRate = debug ? 100 : 100 * Float.parseFloat(context.getString(R.string.datadog_rum_sample_rate));
        LOG.m("Sampling {}% of sessions", Math.round(sampleRate));
        e.c.a.b_2.e(context, configuration, new c_2.a(true, true, true, true)
                .f()
                .i(e.c.a.d_2.EU1)
                .e(sampleRate)
                .d(), a.GRANTED);
        // Reuses the session sampling percentage from the setup above.
        e.c.a.k.a.g(new e_2.a().b(sampleRate).a());
    }

    @Override
    public LoggerHandler getLogger() {
        // Unlike the session rate, log sampling is a fraction from 0 to 1. For example, "0.1"
        // keeps a tenth of logs and is logged here as 10.
        final float sampleRate = debug ? 1 : Float.parseFloat(context.getString(R.string.datadog_log_sample_rate));
        LOG.m("Sampling {}% of logs", Math.round(100 * sampleRate));

        final com.datadog.android.log.Logger logger = new com.datadog.android.log.Logger.a()
                .n(false)
                .l(false)
                .j(true)
                .h(true)
                .o(sampleRate)
                .a();
        logger.b("debug", Boolean.toString(debug));
        return new LoggerHandler() {
            @Override
            public void log(final LogLevel level,
                            final String tag, final String message, final Throwable thrown) {
                logger.l(level.a(), message, thrown, g0.l("logger.tag", tag));
            }
        };
    }

    @Override
    public void setUserInfo(final String id, final String name, final Map<String, ?> extraInfo) {
        e.c.a.b_2.n(id, name, null, extraInfo);
    }

    @Override
    public void setUserPurchases(final Map<Item, Boolean> purchases) {
        // One attribute per item, named "purchased_" plus the item id; an item with id "x" yields
        // "purchased_x".
        purchases.forEach((item, owned) -> e.c.a.k.a.a("purchased_" + item.getId(), owned));
    }

    @Override
    public void startDownload(final SourceType type, final boolean thumbnail) {
        // endDownload must pass the same provider and thumbnail values so both calls describe the
        // same action.
        e.c.a.k.a.b().g(e.c.a.k.c_2.CUSTOM, "download photo", g0.m(
                "provider", type.name(),
                "thumbnail", thumbnail));
    }

    @Override
    public void endDownload(final SourceType type, final boolean thumbnail) {
        e.c.a.k.a.b().i(e.c.a.k.c_2.CUSTOM, "download photo", g0.m(
                "provider", type.name(),
                "thumbnail", thumbnail));
    }

    @Override
    public void startPhotoView(final Photo photo, final String view) {
        // Photo views carry the display source and pixel size; endPhotoView repeats them exactly.
        e.c.a.k.a.b().g(e.c.a.k.c_2.CUSTOM, "view photo", g0.o(
                "source", view,
                "provider", photo.getProvider().name(),
                "width", photo.getSize().getWidth(),
                "height", photo.getSize().getHeight()));
    }

    @Override
    public void endPhotoView(final Photo photo, final String view) {
        e.c.a.k.a.b().i(e.c.a.k.c_2.CUSTOM, "view photo", g0.o(
                "source", view,
                "provider", photo.getProvider().name(),
                "width", photo.getSize().getWidth(),
                "height", photo.getSize().getHeight()));
    }

    @Override
    public void startSync(final Account<?> account, final boolean retry, final boolean background) {
        // The retry and background flags are reported as "force" and "scheduled".
        e.c.a.k.a.b().g(e.c.a.k.c_2.CUSTOM, "sync account", g0.o(
                "account", account.getId(),
                "provider", account.getProvider(),
                "force", retry,
                "scheduled", background));
    }

    @Override
    public void endSync(final Account<?> account, final boolean retry, final boolean background) {
        e.c.a.k.a.b().i(e.c.a.k.c_2.CUSTOM, "sync account", g0.o(
                "account", account.getId(),
                "provider", account.getProvider(),
                "force", retry,
                "scheduled", background));
    }

    @Override
    public void logLogin(final PhotoProviderType type, final boolean success,
                         final Map<String, ?> extraInfo) {
        // Provider and success always come first; extraInfo adds further attributes.
        e.c.a.k.a.b().e(e.c.a.k.c_2.CUSTOM, "account login", g0.b()
                .c("provider", type.name())
                .c("success", success)
                .f(extraInfo)
                .a());
    }

    @Override
    public void logSyncReport(final Report report) {
        e.c.a.k.a.b().e(e.c.a.k.c_2.CUSTOM, "report sync", g0.o(
                "account", report.getAccountId(),
                "provider", report.getProvider(),
                "status", report.getStatus(),
                "message", report.getMessage()));
    }

    @Override
    public void logClick(final ClickEvent event, final Map<String, ?> extraInfo) {
        // The event name appears both in the action name, e.g. "click SYNC_NOW", and as the
        // "event" attribute.
        e.c.a.k.a.b().e(e.c.a.k.c_2.CUSTOM, "click " + event.name(), g0.b()
                .c("event", event.name())
                .f(extraInfo)
                .a());
    }

    @Override
    public void startView(final Service service) {
        // Views are named by the service's full class name, so each service class reports as one
        // view.
        final String viewName = service.getClass().getName();
        e.c.a.k.a.b().b(service, viewName, Collections.emptyMap());
    }

    @Override
    public void endView(final Service service) {
        // The service object identifies the view, so this needs the same instance that was passed
        // to startView.
        e.c.a.k.a.b().h(service, Collections.emptyMap());
    }

    @Override
    public void logAddToCart(final Item item, final PurchaseHelper helper) {
        // Purchase steps report only the item name; the helper is not used.
        e.c.a.k.a.b().e(e.c.a.k.c_2.CUSTOM, "start purchase", g0.l("item", item.name()));
    }

    @Override
    public void logCheckout(final Item item, final PurchaseHelper helper) {
        e.c.a.k.a.b().e(e.c.a.k.c_2.CUSTOM, "attempt purchase", g0.l("item", item.name()));
    }

    @Override
    public void logPurchase(final Item item, final PurchaseHelper helper) {
        e.c.a.k.a.b().e(e.c.a.k.c_2.CUSTOM, "complete purchase", g0.l("item", item.name()));
    }

}
