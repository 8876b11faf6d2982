/*
 * Refreshes purchases from the Play purchase history: each history record marks its known items as
 * purchased and is acknowledged unless a local flag says it already was. Those flags live in a
 * TrayPreferences store named "purchases", keyed by purchase token and written only by
 * markAcknowledged. No history record ever marks an item as not purchased.
 */
package com.zalvilor.android.photoscreensaver.purchases;

import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.zalvilor.android.photoscreensaver.settings.SettingsHelper;
import com.zalvilor.android.photoscreensaver.util.DateUtil;

import java.util.Collection;
import java.util.concurrent.TimeUnit;

import net.grandcentrix.tray.TrayPreferences;
import net.grandcentrix.tray.core.ItemNotFoundException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GooglePurchaseHelperQueryPurchaseHistory extends GooglePurchaseHelper {

    private static final Logger LOG = LoggerFactory.getLogger(GooglePurchaseHelper.class);

    /**
     * Version passed to TrayPreferences for the "purchases" store.
     */
    private static final int PREFS_VERSION = 1;

    private final TrayPreferences prefs;

    public GooglePurchaseHelperQueryPurchaseHistory(final Context context, final SettingsHelper settingsHelper) {
        super(context, settingsHelper);
        this.prefs = new TrayPreferences(context, "purchases", PREFS_VERSION);
    }

    /**
     * Sends the acknowledgement asynchronously and records the token only when it succeeds or the
     * purchase is old enough to stop retrying.
     */
    private void acknowledge(final BillingClient billingClient, final PurchaseHistoryRecord purchase) {

        final AcknowledgePurchaseParams acknowledgePurchaseParams =
            AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

        LOG.info("Submitting acknowledgement for purchase: {}", purchase);
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, result -> {
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                LOG.info("Successfully acknowledged purchase of {}", purchase);
                markAcknowledged(purchase);
            } else {
                // toDays truncates, so a purchase 14 days and 23 hours old counts as 14 days and
                // is not yet past the cutoff.
                final long ageDays = TimeUnit.MILLISECONDS.toDays(DateUtil.currentTimeMillis() - purchase.getPurchaseTime());
                LOG.warn("Failed to acknowledged {} day old purchase of {}: {} ({})", ageDays, purchase, result.getResponseCode(), result.getDebugMessage());
                // A failing purchase older than 14 days, say 20 days, is marked anyway so it stops
                // being resubmitted on every refresh; a 3-day-old one stays unmarked and is tried
                // again on the next update.
                if (ageDays > 14) {
                    LOG.warn("Marking purchase as acknowledged despite failure, assuming it is in a terminal state: {}", purchase);
                    markAcknowledged(purchase);
                }
            }
        });
    }

    private boolean isAcknowledged(final PurchaseHistoryRecord purchase) {
        try {
            // A token that was never stored counts as not acknowledged, so every new purchase gets
            // one acknowledgement attempt.
            return prefs.getBoolean(purchase.getPurchaseToken());
        } catch (final ItemNotFoundException e) {
            return false;
        }
    }

    private void markAcknowledged(final PurchaseHistoryRecord purchase) {
        prefs.put(purchase.getPurchaseToken(), true);
    }

    private void onPurchasesUpdated(final BillingClient billingClient,
                                    final BillingResult result,
                                    final Collection<PurchaseHistoryRecord> purchases) {
        switch (result.getResponseCode()) {
            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                LOG.error("Network error {} attempting to purchase: {}", result.getResponseCode(), result.getDebugMessage());
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                LOG.info("User cancelled the purchase request");
                break;
            case BillingClient.BillingResponseCode.OK:
                LOG.debug("Received purchased items update: {}", purchases);

                // Records are taken as purchases with no state check, so every known SKU in the
                // history is marked purchased.
                for (final PurchaseHistoryRecord purchase : purchases) {

                    for (final String sku : purchase.getSkus()) {
                        final Item item = Item.fromId(sku);
                        if (item == null) {
                            LOG.warn("Purchased an unknown item: {}", sku);
                            continue;
                        }

                        markItemPurchased(item);
                        // Checked for each known SKU of a record; the flag is only written when
                        // the async acknowledgement returns, so the check does not guard against
                        // repeats within this same loop.
                        if (!isAcknowledged(purchase)) {
                            acknowledge(billingClient, purchase);
                        }
                    }
                }
                break;
            default:
                LOG.error("Received unknown error {} when attempting to purchase: {}", result.getResponseCode(), result.getDebugMessage());
                break;
        }
    }

    @Override
    protected void updatePurchases(final BillingClient billingClient) {
        LOG.debug("Querying for purchases");
        // Results come back on the billing callback and go straight to onPurchasesUpdated with the
        // same client.
        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, (result, purchases) ->
            onPurchasesUpdated(billingClient, result, purchases));
    }
}
