// Stand-in for ExoMedia 4.x (com.devbrackets.android:exomedia), not the real library: only the
// members this app calls. ExoMedia 4.x is not served by Maven here.
package com.devbrackets.android.exomedia;

/**
 * Holder of the renderer types a {@link com.devbrackets.android.exomedia.ui.widget.VideoView}
 * can switch on and off.
 */
public final class ExoMedia {

    private ExoMedia() {
    }

    public enum RendererType {
        AUDIO
    }
}
