/*
 * Callback base with empty click and edit hooks, so subclasses override only the events they need.
 */
package com.zalvilor.android.photoscreensaver.ui.leanback;

public abstract class OnActionListener<T> {

    public void onButtonClicked(T action) {
    }

    public void onButtonEdited(T action) {
    }

}
