/*
 * Stand-in for Fabric Crashlytics / Answers (com.crashlytics.android), not the real library: a
 * plain local stand-in written from the app's callers. It reports nothing anywhere.
 */
package com.crashlytics.android.answers;

/**
 * Nothing starts Answers in this app, so getInstance() answers null and the callers' guards skip
 * every event.
 */
public class Answers {

    public static Answers getInstance() {
        return null;
    }

    public void logAddToCart(final AddToCartEvent event) {
    }

    public void logStartCheckout(final StartCheckoutEvent event) {
    }

    public void logPurchase(final PurchaseEvent event) {
    }

    public void logCustom(final CustomEvent event) {
    }

    public void logLogin(final LoginEvent event) {
    }

    public void logSearch(final SearchEvent event) {
    }

    public void logContentView(final ContentViewEvent event) {
    }
}
