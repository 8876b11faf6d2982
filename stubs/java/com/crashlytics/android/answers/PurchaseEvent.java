/*
 * Stand-in for Fabric Crashlytics / Answers (com.crashlytics.android), not the real library: a
 * plain local stand-in written from the app's callers. It reports nothing anywhere.
 */
package com.crashlytics.android.answers;

public class PurchaseEvent extends AnswersEvent<PurchaseEvent> {

    public PurchaseEvent putItemId(final String itemId) {
        return put("itemId", itemId);
    }

    public PurchaseEvent putSuccess(final boolean success) {
        return put("success", success);
    }
}
