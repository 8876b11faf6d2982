/*
 * The surface contract shared by the GL and view-switcher photo displays: render a photo with a
 * transition, set a uniform border, and expose the underlying view and its size.
 */
package com.zalvilor.android.photoscreensaver.ui.drawable;

import android.util.Size;
import android.view.View;

import com.zalvilor.android.photoscreensaver.photos.entities.RenderedPhoto;
import com.zalvilor.android.photoscreensaver.screensaver.loader.PhotoLoader;
import com.zalvilor.android.photoscreensaver.ui.animation.PhotoAnimation;

public interface DrawableView {

    View asView();
    Size getSize();
    /**
     * Receives the photo, its transition, what triggered the move, the direction, and whether to
     * blur behind it.
     */
    void render(final RenderedPhoto photo, final PhotoAnimation animation, final PhotoLoader.MoveSource moveSource, final boolean movingToPreviousPhoto, final boolean blurBehindPhotos);
    void setBorder(final int width);
}
