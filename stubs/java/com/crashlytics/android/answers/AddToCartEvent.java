/*
 * Stand-in for Fabric Crashlytics / Answers (com.crashlytics.android), not the real library: a
 * plain local stand-in written from the app's callers. It reports nothing anywhere.
 */
package com.crashlytics.android.answers;

public class AddToCartEvent extends AnswersEvent<AddToCartEvent> {

    public AddToCartEvent putItemName(final String itemName) {
        return put("itemName", itemName);
    }

    public AddToCartEvent putItemId(final String itemId) {
        return put("itemId", itemId);
    }
}
