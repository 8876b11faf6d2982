package com.zalvilor.android.photoscreensaver.sources.flickr.client;

import com.googlecode.flickrjandroid.photosets.Photoset;

/**
 * A photoset with the create and update times that flickr.photosets.getList returns and the
 * library's Photoset drops. Both are in milliseconds since the epoch, 0 when absent.
 */
public class ExtendedPhotoset extends Photoset {

    private static final long serialVersionUID = 1L;

    private long dateCreate;
    private long dateUpdate;

    public long getDateCreate() {
        return dateCreate;
    }

    public void setDateCreate(final long dateCreate) {
        this.dateCreate = dateCreate;
    }

    public long getDateUpdate() {
        return dateUpdate;
    }

    public void setDateUpdate(final long dateUpdate) {
        this.dateUpdate = dateUpdate;
    }
}
