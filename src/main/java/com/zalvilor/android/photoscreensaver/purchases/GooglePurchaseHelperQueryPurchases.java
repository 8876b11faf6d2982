/*
 * Refreshes purchases from the purchases the store currently reports as owned, using each
 * purchase's own state. A PURCHASED record marks its known items as purchased and is acknowledged
 * if the store says it has not been yet. A PENDING one changes nothing until payment completes,
 * and any other state marks the item as not purchased.
 */
package com.zalvilor.android.photoscreensaver.purchases;

import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.zalvilor.android.photoscreensaver.settings.SettingsHelper;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GooglePurchaseHelperQueryPurchases extends GooglePurchaseHelper {

    private static final Logger LOG = LoggerFactory.getLogger(GooglePurchaseHelper.class);

    public GooglePurchaseHelperQueryPurchases(final Context context, final SettingsHelper settingsHelper) {
        super(context, settingsHelper);
    }

    /**
     * Only an OK response changes item state; network errors, cancellation and unknown codes are
     * just logged, keeping the previous state.
     */
    private void onPurchasesUpdated(final BillingClient billingClient, final BillingResult result, final Collection<Purchase> purchases) {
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

                for (final Purchase purchase : purchases) {

                    for (final String sku : purchase.getSkus()) {
                        final Item item = Item.fromId(sku);
                        // Skipped SKUs leave other SKUs in the same purchase unaffected.
                        if (item == null) {
                            LOG.warn("Purchased an unknown item: {}", sku);
                            continue;
                        }

                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            markItemPurchased(item);
                            // Relies on the store's own flag, so an acknowledgement is submitted
                            // on each update for as long as the store reports this purchase as not
                            // acknowledged.
                            if (!purchase.isAcknowledged()) {
                                final AcknowledgePurchaseParams acknowledgePurchaseParams =
                                    AcknowledgePurchaseParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build();
                                LOG.info("Submitting acknowledgement for purchase: {}", purchase);
                                // The callback logs without reading the acknowledgement result's
                                // response code.
                                billingClient.acknowledgePurchase(acknowledgePurchaseParams, ack -> LOG.info("Successfully acknowledged purchase of {}", item));
                            }
                        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                            // Neither mark is applied, so the item keeps whatever state it had
                            // until a later update sees it purchased.
                            LOG.info("Purchase is PENDING, waiting for payment to complete: {}", purchase);
                        } else {
                            // Any state other than PURCHASED or PENDING revokes the item.
                            markItemNotPurchased(item);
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
        // Results come back on the billing callback and go to onPurchasesUpdated with the same
        // client.
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (result, purchases) -> onPurchasesUpdated(billingClient, result, purchases));
    }
}
