package com.zalvilor.android.photoscreensaver.purchases;

/** For tests only: the store answers that an item is paid. */
public final class Paid {

    private Paid() {
    }

    public static void paid(final PurchaseHelper purchases, final Item item) {
        purchases.markItemPurchased(item);
    }
}
