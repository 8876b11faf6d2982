package com.zalvilor.android.photoscreensaver.purchases;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.zalvilor.android.photoscreensaver.PhotoScreensaverApplication;
import com.zalvilor.android.photoscreensaver.purchases.ui.BuyPurchasesActivity;
import com.zalvilor.android.photoscreensaver.settings.SettingsHelper;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps which Items are owned, as last reported by the store, and tells listeners when that
 * changes. Nothing is owned until a store answer says so; subclasses talk to the store.
 */
public abstract class PurchaseHelper {

    private static final Logger LOG = LoggerFactory.getLogger(PurchaseHelper.class);

    /**
     * Store the purchases go through (reported to analytics).
     */
    public enum Type {
        GOOGLE_PLAY
    }

    public interface Listener {

        void onItemPurchased(Item item);

        default void onRefresh() {
        }
    }

    protected final Context context;
    protected final SettingsHelper settingsHelper;

    private final Set<Item> purchased = ConcurrentHashMap.newKeySet();
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    protected PurchaseHelper(final Context context, final SettingsHelper settingsHelper) {
        this.context = context;
        this.settingsHelper = settingsHelper;
    }

    /**
     * The helper the app runs on: Play Billing, asking the store for the current purchases.
     */
    public static PurchaseHelper get(final Context context, final SettingsHelper settingsHelper) {
        return new GooglePurchaseHelperQueryPurchases(context, settingsHelper);
    }

    public void addListener(final Listener listener) {
        listeners.add(listener);
    }

    public void destroy() {
        // Noop
    }

    public Type getType() {
        return Type.GOOGLE_PLAY;
    }

    public String getTitle(final Item item) {
        return item.getName(context);
    }

    public boolean isPurchased(final Item item) {
        return purchased.contains(item);
    }

    public void purchase(final Activity activity, final Item item) {
        PhotoScreensaverApplication.getMonitoring(activity).logCheckout(item, this);
        performPurchase(activity, item);
    }

    /**
     * True when the item is owned, so the caller goes on. Otherwise the purchase screen opens and
     * starts the pending intent (may be null) once the item is bought.
     */
    public boolean purchaseIfNecessary(final Item item, final Intent pendingIntent) {
        if (isPurchased(item)) {
            return true;
        }
        BuyPurchasesActivity.start(context, item, pendingIntent);
        return false;
    }

    public void refresh() {
        doRefresh();
        for (final Listener listener : listeners) {
            listener.onRefresh();
        }
    }

    public abstract Optional<String> getPrice(Item item);

    protected abstract void doRefresh();

    protected abstract void performPurchase(Activity activity, Item item);

    /**
     * Shown as a toast on the main thread, whatever thread the store answered on.
     */
    protected void displayError(final String message) {
        LOG.warn("Purchase error: {}", message);
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, message, Toast.LENGTH_LONG).show());
    }

    /**
     * Listeners hear only of items that were not owned before.
     */
    protected void markItemPurchased(final Item item) {
        if (purchased.add(item)) {
            LOG.info("Item purchased: {}", item);
            for (final Listener listener : listeners) {
                listener.onItemPurchased(item);
            }
        }
    }

    protected void markItemNotPurchased(final Item item) {
        if (purchased.remove(item)) {
            LOG.info("Item no longer purchased: {}", item);
        }
    }
}
