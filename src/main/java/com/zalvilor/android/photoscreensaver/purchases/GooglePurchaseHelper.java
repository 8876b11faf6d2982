/*
 * Base Play Billing helper that owns one BillingClient and connects to it lazily on first use
 * through getBillingClient, which caches the connection future in pendingConnection. Connecting
 * means two async steps: billing setup, then a SKU details query for every Item id that fills the
 * skus map. Only after both does the future complete, so prices and purchases work only after a
 * successful connection. doRefresh and the purchase listener both hand the connected client to the
 * subclass's updatePurchases, and a disconnect clears the cached future so the next call
 * reconnects.
 */
package com.zalvilor.android.photoscreensaver.purchases;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.zalvilor.android.photoscreensaver.settings.SettingsHelper;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class GooglePurchaseHelper extends PurchaseHelper {

    private static final Logger LOG = LoggerFactory.getLogger(GooglePurchaseHelper.class);

    /**
     * Empty until a connection's SKU query succeeds; only SKUs that resolve to a known Item are
     * kept, and each successful query overwrites earlier entries.
     */
    private final Map<Item, SkuDetails> skus = Maps.newHashMap();

    private final BillingClient billingClient;
    /**
     * Set while a refresh is connecting and starting its query, so overlapping doRefresh calls are
     * dropped instead of queued.
     */
    private final AtomicBoolean refreshing = new AtomicBoolean(false);

    // Cached billing client connection future. This value can be updated asynchronously (but only if it is currently "null").
    // Once it is set it should not be set to "null" again (except for in onBillingServiceDisconnected), and it should
    // only be accessed through getBillingClient
    // The connection is not started on construction; we lazily attempt to connect if and only if we want to use the client
    private volatile CompletableFuture<BillingClient> pendingConnection = null;

    public GooglePurchaseHelper(final Context context, final SettingsHelper settingsHelper) {
        super(context, settingsHelper);

        // The listener ignores the result and purchase list it is given and instead re-queries all
        // purchases through the subclass, so purchase handling lives in one place.
        billingClient = BillingClient.newBuilder(context)
            .enablePendingPurchases()
            .setListener((billingResult, purchases) ->
                getBillingClient().thenAccept(this::updatePurchases))
            .build();
    }

    /**
     * Connect to the billing service, returning a future to the connected client.
     */
    private CompletableFuture<BillingClient> connect() {
        // Completed only at the end of the SKU query callback, or exceptionally if setup or the
        // query fails.
        final CompletableFuture<BillingClient> future = new CompletableFuture<>();

        LOG.info("Billing client was not ready, connecting...");

        billingClient.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingServiceDisconnected() {
                LOG.info("Disconnected from the billing service - next use will trigger a reconnect");
                // Clearing the cache makes the next getBillingClient call start a new connection;
                // futures already handed out keep their state.
                synchronized (PurchaseHelper.class) {
                    pendingConnection = null;
                }
            }

            @Override
            public void onBillingSetupFinished(final BillingResult billingResult) {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    future.completeExceptionally(new RuntimeException(String.format("Failed to setup billing service, response = %s, message = %s",
                        billingResult.getResponseCode(),
                        billingResult.getDebugMessage())));
                    return;
                }

                // Requests details for every Item id as an in-app product.
                final List<String> skuList = Arrays.stream(Item.values()).map(Item::getId).collect(Collectors.toList());
                final SkuDetailsParams params = SkuDetailsParams.newBuilder()
                    .setType(BillingClient.SkuType.INAPP)
                    .setSkusList(skuList)
                    .build();

                LOG.debug("Querying for purchasable SKUs");
                billingClient.querySkuDetailsAsync(params, (result, skus) -> {
                    try {
                        // A null SKU list is treated as a failed query even when the response code
                        // is OK.
                        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || skus == null) {
                            future.completeExceptionally(new RuntimeException(String.format("Failed to get Sku details, response = %s, message = %s",
                                result.getResponseCode(),
                                result.getDebugMessage())));
                            return;
                        }

                        LOG.debug("Received purchasable SKUs: {}", skus);
                        for (final SkuDetails sku : skus) {
                            final Item item = Item.fromId(sku.getSku());
                            // Ids that map to no Item are dropped.
                            if (item != null) {
                                GooglePurchaseHelper.this.skus.put(item, sku);
                            }
                        }

                        // Completing after the map is filled means every callback chained on this
                        // future can already see prices.
                        future.complete(billingClient);

                    } catch (final Exception e) {
                        // Any exception while processing completes the future, so callers waiting
                        // on it are never left pending.
                        future.completeExceptionally(e);
                    }
                });
            }
        });

        return future;
    }

    private void displayError(final Throwable e) {
        // Shows only the throwable's message text, through the base class's string overload.
        super.displayError(e.getMessage());
    }

    /**
     * Return a future to the connected billing client, lazily attempting to establish a connection
     */
    private CompletableFuture<BillingClient> getBillingClient() {
        // Double-checked locking: the volatile field lets the unlocked read see a published
        // future, and the re-check inside the lock stops two threads from both calling connect.
        if (pendingConnection == null) {
            synchronized (this) {
                if (pendingConnection == null) {
                    return pendingConnection = connect();
                }
            }
        }
        return pendingConnection;
    }

    @Override
    public void destroy() {
        billingClient.endConnection();
    }

    @Override
    protected void doRefresh() {
        // Only the caller that flips the flag from false to true runs; for example, a second
        // doRefresh arriving while the first is still connecting just logs and returns.
        if (refreshing.compareAndSet(false, true)) {
            LOG.debug("Refreshing purchases");
            getBillingClient().whenComplete((billingClient, exception) -> {
                if (exception != null) {
                    // Cleared before the error is shown so a later refresh can try again.
                    refreshing.set(false);
                    displayError(exception);
                    return;
                }
                updatePurchases(billingClient);
                // Subclasses only start an async query in updatePurchases, so the flag is released
                // once the query is issued, not when its results arrive.
                refreshing.set(false);
            });
        } else {
            LOG.debug("Skipping purchase refresh, already in progress");
        }
    }

    protected abstract void updatePurchases(final BillingClient billingClient);

    @Override
    public Optional<String> getPrice(final Item item) {
        // Empty until a connection has loaded SKU details for this item.
        return Optional.ofNullable(skus.get(item)).map(SkuDetails::getPrice);
    }

    @Override
    protected void performPurchase(final Activity activity, final Item item) {
        // The SKU is looked up before connecting, so a purchase needs an earlier successful
        // connection, such as one started by doRefresh.
        final SkuDetails sku = skus.get(item);
        if (sku == null) {
            displayError(String.format("Failed to purchase %s, SKU not found", item.getName(activity)));
            return;
        }

        getBillingClient().whenComplete((billingClient, exception) -> {
            if (exception != null) {
                displayError(exception);
                return;
            }

            // This result only reports whether the flow launched; the purchase outcome arrives
            // later through the listener set in the constructor.
            final BillingResult result = billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(sku).build());
            switch (result.getResponseCode()) {
                case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                    LOG.error("Network error {} attempting to purchase {}: {}", result.getResponseCode(), item, result.getDebugMessage());
                    break;
                case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                    LOG.warn("Attempted to purchase an item ({}) we already own, triggering purchase refresh", item);
                    // Reloads purchases so an item the store says is owned gets marked as
                    // purchased.
                    refresh();
                    break;
                case BillingClient.BillingResponseCode.USER_CANCELED:
                    LOG.info("User cancelled the purchase request for {}", item);
                    break;
                case BillingClient.BillingResponseCode.OK:
                    LOG.info("Successfully triggered billing launch flow for {}", item);
                    break;
                default:
                    LOG.error("Received unknown error when attempting to purchase {}: {}", item, result.getDebugMessage());
                    break;
            }
        });
    }
}
