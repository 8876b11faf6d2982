package com.zalvilor.android.photoscreensaver.sources.flickr.client;

import com.googlecode.flickrjandroid.FlickrException;

/**
 * Flickr API error codes the app reacts to.
 */
public enum Errors {
    /**
     * flickr.photosets.getPhotos: "Photoset not found".
     */
    PHOTOSET_NOT_FOUND("1");

    private final String code;

    Errors(final String code) {
        this.code = code;
    }

    public boolean matches(final FlickrException e) {
        return e != null && code.equals(e.getErrorCode());
    }
}
