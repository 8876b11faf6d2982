/*
 * Purchase helper backed by the RevenueCat SDK, configured once in the constructor with debug
 * logging from settings and an API key read from string resources. doRefresh fires two independent
 * async requests: one loads product details into the skus map and the other restores purchases and
 * applies each entitlement's active flag to its Item. Prices and purchases need the product
 * details to have arrived, and a completed purchase reapplies entitlements from the returned
 * purchaser info.
 */
package com.zalvilor.android.photoscreensaver.purchases;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.settings.SettingsHelper;
import com.revenuecat.purchases.EntitlementInfo;
import com.revenuecat.purchases.PurchaserInfo;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.GetSkusResponseListener;
import com.revenuecat.purchases.interfaces.MakePurchaseListener;
import com.revenuecat.purchases.interfaces.ReceivePurchaserInfoListener;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RevenueCatPurchaseHelper extends PurchaseHelper {

    private static final Logger LOG = LoggerFactory.getLogger(RevenueCatPurchaseHelper.class);

    /**
     * Keyed by the store SKU string, while lookups use item.getId(), so an item is found only when
     * its store SKU equals its Item id.
     */
    private final Map<String, SkuDetails> skus = new HashMap<>();

    public RevenueCatPurchaseHelper(final Context context, final SettingsHelper settingsHelper) {
        super(context, settingsHelper);
        // Set before configure so the SDK's logging level applies from the start.
        Purchases.setDebugLogsEnabled(settingsHelper.isDebug());
        Purchases.configure(context, context.getString(R.string.revenuecat_api_key_google));
    }

    private void displayError(final PurchasesError purchasesError) {
        // Only the underlying error message text is passed on for display.
        super.displayError(purchasesError.getUnderlyingErrorMessage());
    }

    private void processPurchases(final PurchaserInfo purchaserInfo) {
        // An active entitlement marks its item purchased and an inactive one marks it not
        // purchased; entitlements with no matching Item are skipped.
        for (final EntitlementInfo entitlementInfo : purchaserInfo.getEntitlements().getAll().values()) {
            final Item item = Item.fromId(entitlementInfo.getIdentifier());
            if (item == null) {
                LOG.warn("Unknown entitlement: {}", entitlementInfo);
                continue;
            }

            if (entitlementInfo.isActive()) {
                markItemPurchased(item);
            } else {
                markItemNotPurchased(item);
            }
        }
    }

    @Override
    protected void doRefresh() {
        final Purchases purchases = Purchases.getSharedInstance();

        final List<String> skuList = Arrays.stream(Item.values()).map(Item::getId).collect(Collectors.toList());
        // Runs alongside restorePurchases with no fixed completion order between the two.
        purchases.getNonSubscriptionSkus(skuList, new GetSkusResponseListener() {

            @Override
            public void onError(final PurchasesError purchasesError) {
                displayError(purchasesError);
            }

            @Override
            public void onReceived(final List<SkuDetails> skus) {
                LOG.debug("Received purchasable SKUs: {}", skus);
                for (final SkuDetails sku : skus) {
                    // Entries are added or overwritten, never removed, so SKUs missing from a
                    // later response keep their old details.
                    RevenueCatPurchaseHelper.this.skus.put(sku.getSku(), sku);
                }
            }
        });

        purchases.restorePurchases(new ReceivePurchaserInfoListener() {

            @Override
            public void onError(final PurchasesError purchasesError) {
                displayError(purchasesError);
            }

            @Override
            public void onReceived(final PurchaserInfo purchaserInfo) {
                LOG.debug("Received purchaser info: {}", purchaserInfo);
                // Applies the restored entitlements to the items.
                processPurchases(purchaserInfo);
            }
        });
    }

    @Override
    public Optional<String> getPrice(final Item item) {
        // Empty until a refresh has received details for this item's id.
        return Optional.ofNullable(skus.get(item.getId())).map(SkuDetails::getPrice);
    }

    @Override
    protected void performPurchase(final Activity activity, final Item item) {
        final Optional<SkuDetails> sku = Optional.ofNullable(skus.get(item.getId()));
        // Purchases fail with an error until a refresh has loaded this item's product details.
        if (!sku.isPresent()) {
            displayError(String.format("Failed to purchase %s, SKU not found", item.getName(activity)));
            return;
        }

        Purchases.getSharedInstance().purchaseProduct(activity, sku.get(), new MakePurchaseListener() {

            @Override
            public void onCompleted(final Purchase purchase, final PurchaserInfo purchaserInfo) {
                LOG.info("Received purchase result: {}, {}", purchase, purchaserInfo);
                // The returned purchaser info updates the items' state right away, without waiting
                // for another refresh.
                processPurchases(purchaserInfo);
            }

            @Override
            public void onError(final PurchasesError error, final boolean userCancelled) {
                // Cancellation by the user is silent; every other failure shows the SDK's error
                // message.
                if (!userCancelled) {
                    displayError(error);
                }
            }
        });
    }
}
