/*
 * Holds static helpers for the Dropbox source. They look up the account named in a URI's
 * user-info, decide whether a path means the Dropbox root, and page lazily through folder
 * listings. Folder listings keep a cursor between pages and keep only entries of the requested
 * metadata class.
 */
package com.zalvilor.android.photoscreensaver.sources.dropbox;

import android.net.Uri;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.files.ListFolderResult;
import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.sources.dropbox.data.DropboxAccountData;
import com.zalvilor.android.photoscreensaver.util.PageIterable;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicates;
import com.google.common.base.Strings;
import com.google.common.collect.FluentIterable;

import java.util.Iterator;
import java.util.Optional;

public final class DropboxUtil {

    private DropboxUtil() {

    }

    public static Account<DropboxAccountData> getAccount(final Database database, final Uri uri) {
        return getAccount(database, uri.getUserInfo());
    }

    public static Account<DropboxAccountData> getAccount(final Database database, String accountId) {
        // An unknown id throws IllegalStateException with the id in the message.
        final Optional<Account<DropboxAccountData>> account = database.accounts().get(accountId, DropboxAccountData.class);
        Preconditions.checkState(account.isPresent(), "Unable to find account %s", accountId);
        return account.get();
    }

    public static boolean isRoot(String path) {
        // Null, the empty string and "/" all count as root.
        return Strings.isNullOrEmpty(path) || "/".equals(path);
    }

    /**
     * Nothing is fetched until iteration starts. Each page drops entries of other types, so a page
     * can yield no items while more pages still follow.
     */
    public static <T extends Metadata> Iterable<T> listFolderResult(final DbxClientV2 client, final String folder, final Class<T> clazz, final boolean includeMediaInfo) {
        return new PageIterable<T>() {

            // The cursor is null before the first page, which picks listFolder over
            // listFolderContinue.
            private String cursor;

            @Override
            protected Iterator<T> loadNextPage() {
                try {
                    // The root is sent as the empty string, which is the path form Dropbox's
                    // list-folder call takes for the root.
                    final ListFolderResult result = Strings.isNullOrEmpty(cursor) ?
                            client.files().listFolderBuilder(isRoot(folder) ? "" : folder).withIncludeMediaInfo(includeMediaInfo).start() :
                            client.files().listFolderContinue(cursor);
                    cursor = result.getCursor();
                    // A page without more results ends paging, and its entries are still returned
                    // below.
                    if (!result.getHasMore()) {
                        markFinished();
                    }
                    return FluentIterable.from(result.getEntries())
                            .filter(Predicates.instanceOf(clazz))
                            .transform(new Function<Metadata, T>() {
                                @Override
                                public T apply(Metadata metadata) {
                                    return clazz.cast(metadata);
                                }
                            })
                            .iterator();
                } catch (DbxException e) {
                    // DbxException is checked, but loadNextPage declares none, so it is rethrown
                    // as a RuntimeException from the iterator.
                    throw com.google.common.base.Throwables.propagate(e);
                }

            }

        };
    }

}
