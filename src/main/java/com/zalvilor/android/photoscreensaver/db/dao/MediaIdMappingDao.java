/*
 * Records that a media item known by an id in one MediaSource corresponds to an id in another
 * source, and finds that target id again later. save inserts one row holding the origin id and
 * source plus the result id and source. lookup filters on origin id, origin source and result
 * source and reads back only the result id. Both sources are stored by enum name, so the two
 * methods compare the same strings, and each RemoteException is rethrown through the inherited
 * handleRemoteException.
 */
package com.zalvilor.android.photoscreensaver.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.RemoteException;

import com.zalvilor.android.photoscreensaver.db.DatabaseUtil;
import com.zalvilor.android.photoscreensaver.db.contentprovider.ContentPath;
import com.zalvilor.android.photoscreensaver.db.entities.MediaSource;
import com.google.common.base.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MediaIdMappingDao extends AbstractDao {

    private static final Logger LOG = LoggerFactory.getLogger(MediaIdMappingDao.class);

    private static final String FIELD_ORIGIN_ID = "origin_id";
    private static final String FIELD_ORIGIN_SOURCE = "origin_source";
    private static final String FIELD_RESULT_ID = "result_id";
    private static final String FIELD_RESULT_SOURCE = "result_source";

    public MediaIdMappingDao(Context context) {
        super(context, ContentPath.MEDIA_ID_MAPPING, LOG);
    }

    public void save(String originId, MediaSource originSource, String resultId, MediaSource resultSource) {
        final ContentValues values = new ContentValues();
        values.put(FIELD_ORIGIN_ID, originId);
        values.put(FIELD_ORIGIN_SOURCE, originSource.name());
        values.put(FIELD_RESULT_ID, resultId);
        values.put(FIELD_RESULT_SOURCE, resultSource.name());
        try {
            content.insert(uri, values);
        } catch (RemoteException e) {
            throw handleRemoteException(uri, e);
        }
    }

    /**
     * Finds the id that originId in originSource was mapped to in resultSource, reading only the
     * result column and wrapping it in the Optional returned by readSingle.
     */
    public Optional<String> lookup(String originId, MediaSource originSource, MediaSource resultSource) {
        final String[] projection = {FIELD_RESULT_ID};
        final String where = FIELD_ORIGIN_ID + " = ? AND " + FIELD_ORIGIN_SOURCE + " = ? AND " + FIELD_RESULT_SOURCE + " = ?";
        final String[] args = {
                originId,
                originSource.name(),
                resultSource.name(),
        };
        try (Cursor cursor = content.query(uri, projection, where, args, null)) {
            return DatabaseUtil.readSingle(cursor, DatabaseUtil.toStringValue());
        } catch (RemoteException e) {
            throw handleRemoteException(uri, e);
        }
    }
}
