/*
 * Stands in on devices without recommendation support: it posts nothing, so recommend always
 * returns false and remove does nothing.
 */
package com.zalvilor.android.photoscreensaver.recommendations;

import com.zalvilor.android.photoscreensaver.db.entities.Album;

public class NoRecommendationManager extends RecommendationManager {

    @Override
    protected boolean recommend(final Album album) {
        return false;
    }

    @Override
    public void remove(final Album album) {
    }
}
