/*
 * Defines the per-source-type contract for turning a stored Source into image bytes or a playable
 * video URI. Subclasses must implement both conversions, while init and preCache are optional
 * hooks that do nothing unless overridden.
 */
package com.zalvilor.android.photoscreensaver.photos;

import android.content.Context;
import android.net.Uri;
import android.util.Size;
import android.widget.ImageView;

import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.dao.Source;
import com.zalvilor.android.photoscreensaver.settings.SettingsHelper;
import com.google.common.io.ByteSource;

import java.io.IOException;
import java.util.Collection;

public abstract class PhotoHandler {

    /**
     * Override to set up handler state from settings and the database; the default needs none.
     */
    public void init(final Context context, final SettingsHelper settingsHelper, final Database db) {
        // Noop
    }

    public abstract ByteSource asImageByteSource(final Context context, final Database db, final Source source, final Size displaySize, final ImageView.ScaleType scaleType) throws IOException;

    public abstract Uri asVideoUri(final Context context, final Database db, final Source source, final Size displaySize, final ImageView.ScaleType scaleType) throws IOException;

    /**
     * SourceCacher calls this with all sources of one source type from a batch of items about to
     * be shown; handlers that do not prefetch keep this empty default.
     */
    public void preCache(final Context context, final Database db, final Collection<Source> sources) {
        // Noop
    }

}
