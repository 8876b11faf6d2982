/*
 * Holds the recent albums row and replaces its items only when the incoming list differs from the
 * current one in size, order or any of the compared album fields. Unchanged refreshes therefore
 * call setItems not at all and send no change notifications.
 */
package com.zalvilor.android.photoscreensaver.gallery.adapters;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.Presenter;

import com.zalvilor.android.photoscreensaver.db.dao.album.Album;

import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class RecentAlbumsAdapter extends ArrayObjectAdapter {

    private static final Logger LOG = LoggerFactory.getLogger(RecentAlbumsAdapter.class);

    RecentAlbumsAdapter(Presenter presenter) {
        super(presenter);
    }

    /**
     * Compares position by position, so the same albums in a new order count as different; e.g.
     * [A, B] against [B, A] fails at index 0 on the id check when A and B have different ids.
     */
    private static boolean isSame(List<Album> one, List<Album> two) {

        if (one.size() != two.size()) {
            LOG.trace("Album lists are different sizes so not the same");
            return false;
        }
        for (int i = 0; i < one.size(); i++) {
            final Album onea = one.get(i);
            final Album twoa = two.get(i);

            if (!Objects.equals(onea.getId(), twoa.getId()) ||
                    !Objects.equals(onea.getTitle(), twoa.getTitle()) ||
                    !Objects.equals(onea.getNumAlbums(), twoa.getNumAlbums()) ||
                    !Objects.equals(onea.getNumPhotos(), twoa.getNumPhotos()) ||
                    !Objects.equals(onea.getThumbnail(), twoa.getThumbnail())) {

                LOG.trace("An album has changed so not the same");
                return false;
            }
        }

        LOG.trace("Nothing seems to have changed");
        return true;
    }

    /**
     * Returns true only when the items were replaced; with a null DiffCallback, setItems swaps in
     * the whole list instead of diffing it.
     */
    boolean updateAlbums(List<Album> newAlbums) {
        final List<Album> oldAlbums = unmodifiableList();
        if (!isSame(newAlbums, oldAlbums)) {
            LOG.trace("Updating recent albums to: {}", newAlbums);
            setItems(newAlbums, null);
            return true;
        }
        return false;
    }
}
