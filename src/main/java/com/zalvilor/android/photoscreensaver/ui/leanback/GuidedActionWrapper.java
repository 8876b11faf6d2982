/*
 * Pairs one Leanback GuidedAction with an optional listener, so a step can find the pair by action
 * id and forward click and edit events to it. With a null listener both events are dropped.
 */
package com.zalvilor.android.photoscreensaver.ui.leanback;

import androidx.leanback.widget.GuidedAction;

public class GuidedActionWrapper {

    private final GuidedAction action;
    private final OnActionListener<GuidedAction> callback;

    public GuidedActionWrapper(final GuidedAction action, OnActionListener<GuidedAction> callback) {
        this.action = action;
        this.callback = callback;
    }

    public void click() {
        if (callback != null) {
            callback.onButtonClicked(action);
        }
    }

    public void edit() {
        if (callback != null) {
            callback.onButtonEdited(action);
        }
    }

    public GuidedAction getAction() {
        return action;
    }
}
