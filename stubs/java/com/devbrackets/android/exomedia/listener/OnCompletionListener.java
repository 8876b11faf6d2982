// Stand-in for ExoMedia 4.x (com.devbrackets.android:exomedia), not the real library: only the
// members this app calls.
package com.devbrackets.android.exomedia.listener;

/**
 * Told when the video view has played its media to the end.
 */
public interface OnCompletionListener {

    void onCompletion();
}
