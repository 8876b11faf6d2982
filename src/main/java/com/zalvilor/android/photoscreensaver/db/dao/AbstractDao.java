/*
 * Base for the DAO classes: it builds the content URI for one ContentPath and acquires a
 * ContentProviderClient for it once, at construction. Subclasses query and write through both
 * fields, send every RemoteException to handleRemoteException, and expect callers to finish with
 * close so the client is released.
 */
package com.zalvilor.android.photoscreensaver.db.dao;

import android.content.ContentProviderClient;
import android.content.Context;
import android.net.Uri;
import android.os.RemoteException;

import com.zalvilor.android.photoscreensaver.db.contentprovider.ContentPath;
import com.google.common.base.Throwables;

import org.slf4j.Logger;

public abstract class AbstractDao {

    private final Logger log;

    protected final Uri uri;
    protected final ContentProviderClient content;

    public AbstractDao(final Context context, final ContentPath path, final Logger log) {
        super();

        this.log = log;

        this.uri = path.makeUri(context);

        this.content = context.getContentResolver().acquireContentProviderClient(uri);
    }

    protected RuntimeException handleRemoteException(final Uri uri, final RemoteException e) {
        log.error("Error connecting to ContentProvider at: " + uri, e);
        // Throwables.propagate rethrows the checked exception wrapped as unchecked, so this method
        // never returns; callers write "throw" before the call only to satisfy the compiler.
        throw Throwables.propagate(e);
    }

    public void close() {
        try {
            content.release();
        } catch (IllegalStateException e) {
            /* Ignored: the client was already released */
        } catch (Exception e) {
            log.debug("Failed to release content provider", e);
        }
    }
}
