/*
 * Lets a folder picker walk Dropbox folders identified by URIs. getParent works only on the URI's
 * path string. getChildren looks up the stored account for the URI and builds a Dropbox client
 * from that account's data. It then lists only the folder entries under the path and turns each
 * one back into a URI tied to the same account.
 */
package com.zalvilor.android.photoscreensaver.settings.filechooser;

import android.net.Uri;

import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FolderMetadata;
import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.entities.Account;
import com.zalvilor.android.photoscreensaver.sources.dropbox.DropboxUtil;
import com.zalvilor.android.photoscreensaver.sources.dropbox.data.DropboxAccountData;
import com.google.common.base.CharMatcher;
import com.google.common.base.Function;
import com.google.common.base.Strings;
import com.google.common.collect.FluentIterable;

import java.util.List;

public class DropboxFileChooser implements FileChooser {

    private static final CharMatcher SEPARATOR_MATCHER = CharMatcher.is('/');

    private final Database db;

    public DropboxFileChooser(Database db) {
        this.db = db;
    }

    @Override
    public Uri getParent(Uri uri) {
        // Trailing slashes are stripped so that the last remaining slash marks the parent, as in
        // "/Photos/2019/" becoming "/Photos/2019"; the root "/" trims to empty and so has no
        // parent.
        final String path = SEPARATOR_MATCHER.trimTrailingFrom(uri.getPath());
        if (Strings.isNullOrEmpty(path)) {
            return null;
        }
        final int index = SEPARATOR_MATCHER.lastIndexIn(path);
        if (index < 0) {
            return null;
        }
        // For "/Photos/2019" the last slash is at 7, giving "/Photos" and then "/Photos/"; for
        // "/Photos" it is at 0, giving "" and then the root "/".
        String parent = path.substring(0, index);
        if (!parent.endsWith("/")) {
            parent += "/";
        }
        return Uri.parse(uri.toString().replace(uri.getPath(), parent));
    }

    @Override
    public List<Uri> getChildren(Uri uri) {
        final String path = uri.getPath();
        final Account account = DropboxUtil.getAccount(db, uri);
        final DbxClientV2 client = ((DropboxAccountData) account.getData()).toClient();
        // Only FolderMetadata entries are requested, so files are never offered as children; the
        // list built by toList is immutable.
        return FluentIterable.from(DropboxUtil.listFolderResult(client, path, FolderMetadata.class, false))
                .transform(new Function<FolderMetadata, Uri>() {
                    @Override
                    public Uri apply(FolderMetadata item) {
                        return DropboxUtil.makeUri(account, item);
                    }
                })
                .toList();
    }
}
