/*
 * An OpenGL ES 1 surface that draws the current photo's bitmap as a textured quad filling the
 * viewport. render, on the caller's thread, stores its arguments in volatile fields and asks for a
 * redraw. The inner renderer then runs on the GL thread and re-uploads the bitmap into one texture
 * on each frame. Texture setup happens in onSurfaceCreated, which must run before any frame is
 * drawn. No transition animation is applied here; the photo simply replaces the previous frame.
 */
package com.zalvilor.android.photoscreensaver.ui.drawable;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.util.AttributeSet;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;

import com.zalvilor.android.photoscreensaver.photos.entities.RenderedPhoto;
import com.zalvilor.android.photoscreensaver.screensaver.loader.PhotoLoader;
import com.zalvilor.android.photoscreensaver.ui.animation.PhotoAnimation;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DrawableGLSurfaceView extends GLSurfaceView implements DrawableView {

    /**
     * Clip-space corners in the order top-left, top-right, bottom-left, bottom-right, so a
     * four-vertex triangle strip covers the viewport with two triangles.
     */
    private static final float VERTEX_COORDINATES[] = new float[] {
            -1.0f, 1.0f, 0.0f,
            1.0f, 1.0f, 0.0f,
            -1.0f, -1.0f, 0.0f,
            1.0f, -1.0f, 0.0f
    };
    /**
     * Matches each vertex above. v=0 is the first bitmap row, so the top of the image lands at the
     * top of the screen.
     */
    private static final float TEXTURE_COORDINATES[] = new float[] {
        0.0f, 0.0f,
        1.0f, 0.0f,
        0.0f, 1.0f,
        1.0f, 1.0f
    };
    /**
     * GL pointer calls need direct, native-order buffers. Each float takes 4 bytes, and rewind
     * sets the position back to 0 so GL reads from the first value.
     */
    private static final Buffer TEXCOORD_BUFFER = ByteBuffer
            .allocateDirect(4 * TEXTURE_COORDINATES.length)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer()
            .put(TEXTURE_COORDINATES)
            .rewind();
    private static final Buffer VERTEX_BUFFER = ByteBuffer
            .allocateDirect(4 * VERTEX_COORDINATES.length)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer()
            .put(VERTEX_COORDINATES)
            .rewind();

    private static final Logger LOG = LoggerFactory.getLogger(DrawableGLSurfaceView.class);

    /**
     * Volatile because render writes these on the caller's thread while the renderer reads photo
     * on the GL thread.
     */
    private volatile RenderedPhoto photo;
    private volatile PhotoAnimation animation;
    private volatile PhotoLoader.MoveSource moveSource;
    private volatile boolean movingToPreviousPhoto;
    private volatile boolean blurBehindPhotos;

    public DrawableGLSurfaceView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // Version 1 matches the fixed-function GL10 calls used by the renderer.
        setEGLContextClientVersion(1);
        setRenderer(new ImageRenderer());
        // Frames are drawn only on requestRender or surface changes, so each render call produces
        // one draw.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    @Override
    public View asView() {
        return this;
    }

    @Override
    public void render(final RenderedPhoto photo, final PhotoAnimation animation, final PhotoLoader.MoveSource moveSource,
                       final boolean movingToPreviousPhoto, final boolean blurBehindPhotos) {
        this.photo = photo;
        this.animation = animation;
        this.moveSource = moveSource;
        this.movingToPreviousPhoto = movingToPreviousPhoto;
        this.blurBehindPhotos = blurBehindPhotos;
        requestRender();
    }

    @Override
    public void setBorder(final int width) {
        setPadding(width, width, width, width);
    }

    @Override
    public Size getSize() {
        final ViewGroup.LayoutParams params = getLayoutParams();
        // Returns the layout params values, which may be MATCH_PARENT or WRAP_CONTENT constants
        // rather than pixels.
        return new Size(params.width, params.height);
    }

    private class ImageRenderer implements GLSurfaceView.Renderer {

        /**
         * Holds the single texture name generated in onSurfaceCreated.
         */
        private final int[] textures = new int[1];

        @Override
        public void onDrawFrame(final GL10 gl) {
            // Nothing is drawn before the first render call.
            if (photo == null) {
                return;
            }

            final Bitmap bitmap = photo.getBitmap();
            LOG.trace("drawing frame: {}", photo);
            // Uploads into whichever texture is bound, which is textures[0] from surface creation
            // or the previous frame.
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
            gl.glActiveTexture(GL10.GL_TEXTURE0);
            gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, VERTEX_BUFFER);
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, TEXCOORD_BUFFER);
            gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        }

        @Override
        public void onSurfaceChanged(final GL10 gl, final int width, final int height) {
            // The quad stretches to whatever aspect ratio the surface has.
            gl.glViewport(0, 0, width, height);
        }

        @Override
        public void onSurfaceCreated(final GL10 gl, final EGLConfig config) {
            gl.glEnable(GL10.GL_TEXTURE_2D);
            gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
            gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            // Runs again whenever a new GL context is created, so the texture name is regenerated.
            gl.glGenTextures(1, textures, 0);
            gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
            // Non-mipmap filters leave the texture complete without generating mipmaps, and
            // clamping stops edge texels from wrapping.
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        }
    }
}
