/*
 * Implements Monitoring by ignoring every event. Each method body is empty, and getLogger keeps
 * the interface default, which drops every message. Monitoring.none() returns it, so code can call
 * monitoring hooks whether or not Datadog was initialized.
 */
package com.zalvilor.android.photoscreensaver.logging;

import android.app.Service;

import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.db.dao.photo.Photo;
import com.zalvilor.android.photoscreensaver.db.dao.report.Report;
import com.zalvilor.android.photoscreensaver.purchases.Item;
import com.zalvilor.android.photoscreensaver.purchases.PurchaseHelper;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.SourceType;

import java.util.Map;

public class NoMonitoring implements Monitoring {

    /**
     * No argument is read, so null ids, names or maps cause no exception here.
     */
    @Override
    public void setUserInfo(final String id, final String name, final Map<String, ?> extraInfo) {

    }

    @Override
    public void setUserPurchases(final Map<Item, Boolean> purchases) {

    }

    @Override
    public void startDownload(final SourceType type, final boolean thumbnail) {

    }

    @Override
    public void endDownload(final SourceType type, final boolean thumbnail) {

    }

    @Override
    public void startPhotoView(final Photo photo, final String view) {

    }

    /**
     * Nothing is recorded, so a start call needs no matching end call with this implementation.
     */
    @Override
    public void endPhotoView(final Photo photo, final String view) {

    }

    @Override
    public void startSync(final Account<?> account, final boolean retry, final boolean background) {
    }

    /**
     * Ignored like startSync, whatever the retry and background flags.
     */
    @Override
    public void endSync(final Account<?> account, final boolean retry, final boolean background) {

    }

    /**
     * A report with null fields is accepted silently.
     */
    @Override
    public void logSyncReport(final Report report) {

    }

    /**
     * The one-argument logClick default forwards here with an empty map and ends as a no-op.
     */
    @Override
    public void logClick(final ClickEvent event, final Map<String, ?> extraInfo) {

    }

    /**
     * The two-argument logLogin default also ends here, so no login is recorded.
     */
    @Override
    public void logLogin(final PhotoProviderType type, final boolean success, final Map<String, ?> extraInfo) {

    }

    @Override
    public void startView(final Service service) {

    }

    /**
     * Does nothing, so there is no view to close for the service.
     */
    @Override
    public void endView(final Service service) {

    }

    @Override
    public void logAddToCart(final Item item, final PurchaseHelper helper) {

    }

    @Override
    public void logCheckout(final Item item, final PurchaseHelper helper) {

    }

    /**
     * All three purchase steps are ignored, including the helper argument.
     */
    @Override
    public void logPurchase(final Item item, final PurchaseHelper helper) {

    }
}
