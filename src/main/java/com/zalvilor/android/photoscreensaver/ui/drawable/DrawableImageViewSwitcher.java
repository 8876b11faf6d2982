/*
 * A two-view switcher that animates each new photo over the previous one. render ignores a repeat
 * of the last photo and queues a task on a single background worker. That task posts UI-thread
 * work to build the animations, fill the hidden view and call showNext. The worker then blocks on
 * a latch until the incoming animation ends, so queued transitions run one at a time. When an
 * animation ends, the view that was just hidden hands its bitmap to BitmapCache.
 */
package com.zalvilor.android.photoscreensaver.ui.drawable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.zalvilor.android.photoscreensaver.photos.entities.RenderedPhoto;
import com.zalvilor.android.photoscreensaver.screensaver.loader.PhotoLoader;
import com.zalvilor.android.photoscreensaver.ui.BlurBuilder;
import com.zalvilor.android.photoscreensaver.ui.animation.PhotoAnimation;
import com.zalvilor.android.photoscreensaver.util.BitmapCache;

import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

public class DrawableImageViewSwitcher extends ViewSwitcher implements DrawableView {

    /**
     * Black at alpha 180 of 255, passed to BlurBuilder for the background behind photos.
     */
    private static final int OVERLAY_COLOR = Color.argb(180, 0, 0, 0);
    private static final int NUM_VIEWS = 2;

    /**
     * One thread and an unbounded queue, so render tasks run in call order, one at a time.
     */
    private final ThreadPoolExecutor executor;
    private final Function<Bitmap, Bitmap> blur;
    private volatile RenderedPhoto currentPhoto;

    public DrawableImageViewSwitcher(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setMeasureAllChildren(false);
        executor = new ThreadPoolExecutor(1, 1, 1L, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        // The idle worker ends on its own, so a discarded view leaves no thread behind.
        executor.allowCoreThreadTimeOut(true);
        blur = bmp -> BlurBuilder.blur(context, bmp, OVERLAY_COLOR);
    }

    private void displayPhoto(final ImageView imageView, final RenderedPhoto photo, final boolean blurBehindPhotos) {
        // Clear existing view state
        imageView.setImageMatrix(null);
        final ImageView.ScaleType scaleType = photo.getScaleType();
        imageView.setScaleType(scaleType);

        // Then populate with the main photo Drawable
        final Drawable drawable = photo.getDrawable();
        imageView.setImageDrawable(drawable);
        if (blurBehindPhotos) {
            // The background is the blurred photo cropped to fill the view, shown around a photo
            // that does not cover it.
            imageView.setBackground(photo.getDrawable(blur, ImageView.ScaleType.CENTER_CROP));
        } else {
            imageView.setBackground(null);
        }

        // Scales the image so its width fills the view, anchored at the top-left. Example: a 1920
        // px view and a 960 px image give a scale of 2.
        if (scaleType == ImageView.ScaleType.MATRIX) {
            final Matrix matrix = imageView.getImageMatrix();
            final float imageWidth = drawable.getIntrinsicWidth();
            final float scale = imageView.getWidth() / imageWidth;
            matrix.postScale(scale, scale);
            imageView.setImageMatrix(matrix);
        }
    }

    private void recycleDrawable(final Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            final Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            // Already recycled bitmaps are not offered for reuse.
            if (bitmap != null && !bitmap.isRecycled()) {
                BitmapCache.addReusableBitmap(bitmap);
            }
        }
    }

    private void recyclePhoto(final ImageView imageView) {
        final Drawable drawable = imageView.getDrawable();
        try {
            // Detaches the drawable before its bitmap goes back to the cache. finally still
            // recycles it if the detach throws.
            imageView.setImageDrawable(null);
        } finally {
            if (drawable != null) {
                recycleDrawable(drawable);
            }
        }
    }

    private View setupView(final Context context) {
        final View view = new ImageView(context);
        view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    @Override
    public View asView() {
        return this;
    }

    @Override
    public Size getSize() {
        final ViewGroup.LayoutParams params = getLayoutParams();
        return new Size(params.width, params.height);
    }

    @Override
    protected void onAttachedToWindow() {
        // ViewSwitcher accepts only two children, so views from an earlier attach are removed
        // before the pair is added again.
        removeAllViews();
        for (int i = 0; i < NUM_VIEWS; i++) {
            addView(setupView(getContext()));
        }
        super.onAttachedToWindow();
    }

    @Override
    public void render(final RenderedPhoto photo, final PhotoAnimation animation, final PhotoLoader.MoveSource moveSource,
                       final boolean movingToPreviousPhoto, final boolean blurBehindPhotos) {
        // currentPhoto is updated when render is called, before the queued transition runs, so a
        // duplicate is detected even while earlier transitions wait.
        if (Objects.equals(currentPhoto, photo)) {
            return;
        }
        this.currentPhoto = photo;

        // photo must not be null here. The size passed to the animations comes from the photo, not
        // from this view.
        final Size size = photo.getSize();
        executor.execute(() -> {

            // Counted down on the UI thread when the incoming animation ends. Every later render
            // task stays queued until then.
            final CountDownLatch latch = new CountDownLatch(1);

            post(() -> {
                final Animation inAnimation = animation.getInAnimation(getContext(), size, movingToPreviousPhoto);
                final Animation outAnimation = animation.getOutAnimation(getContext(), size, movingToPreviousPhoto);
                setInAnimation(inAnimation);
                setOutAnimation(outAnimation);
                inAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(final Animation animation) {}
                    @Override
                    public void onAnimationEnd(final Animation animation) {
                        // After showNext, the next view is the one just hidden, so this releases
                        // the photo it showed.
                        recyclePhoto((ImageView) getNextView());
                        System.gc();
                        latch.countDown();
                    }

                    @Override
                    public void onAnimationRepeat(final Animation animation) {}
                });
                // Key and swipe moves play at a third of the normal duration, e.g. 900 ms becomes
                // 300 ms. Animations that span the whole display time are left unchanged.
                if (!animation.isEntireDuration() &&
                        (moveSource.equals(PhotoLoader.MoveSource.USER_KEY) || moveSource.equals(PhotoLoader.MoveSource.USER_TOUCH_SWIPE))) {
                    inAnimation.setDuration(inAnimation.getDuration() / 3);
                    outAnimation.setDuration(outAnimation.getDuration() / 3);
                }

                final ImageView currentView = (ImageView) getCurrentView();
                final ImageView nextView = (ImageView) getNextView();
                // Each view takes its animation's z adjustment, so a top-ordered animation draws
                // above the other view.
                currentView.setZ(getOutAnimation().getZAdjustment());
                nextView.setZ(getInAnimation().getZAdjustment());
                // The hidden view is filled before showNext starts both animations.
                displayPhoto(nextView, photo, blurBehindPhotos);

                showNext();

            });

            // Whole-duration animations do not hold the worker, so the next transition may start
            // while the zoom is still running.
            if (!animation.isEntireDuration()) {
                try {
                    latch.await();
                    Thread.sleep(10);
                } catch (final InterruptedException e) {
                    // An interrupt ends this task with an unchecked exception.
                    throw new RuntimeException(e);
                }
            }
        });
    }

    @Override
    public void setBorder(final int width) {
        setPadding(width, width, width, width);
    }
}
