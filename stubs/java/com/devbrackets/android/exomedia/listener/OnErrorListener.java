// Stand-in for ExoMedia 4.x (com.devbrackets.android:exomedia), not the real library: only the
// members this app calls.
package com.devbrackets.android.exomedia.listener;

/**
 * Told when the video view fails to load or play its media.
 */
public interface OnErrorListener {

    /**
     * @return true when the error was handled
     */
    boolean onError(Exception e);
}
