/*
 * Singleton Function that casts its input to an Account, hands it to
 * PhotoDownloadService.prepareAccount and returns that same object, for use as a mapping step.
 */
package com.zalvilor.android.photoscreensaver.photos.downloader;

import com.zalvilor.android.photoscreensaver.db.dao.account.Account;

import java.util.function.Function;

public final class AccountMapper implements Function {

    public static final AccountMapper INSTANCE = new AccountMapper();

    private AccountMapper() {
    }

    @Override
    public final Object apply(Object obj) {
        Account<?> account = (Account) obj;
        PhotoDownloadService.prepareAccount(account);
        return account;
    }
}
