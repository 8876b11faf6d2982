/*
 * Receives a login outcome: an error with a message, an account on success, or a cancellation.
 */
package com.zalvilor.android.photoscreensaver.auth;

import com.zalvilor.android.photoscreensaver.db.dao.account.Account;

public interface OnLoginResultListener<T extends Account.Data> {

    void onError(Exception e, String message);

    void onSuccess(Account<T> accountData, String message);

    void onCancelled();
}
