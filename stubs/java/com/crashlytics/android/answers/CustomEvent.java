/*
 * Stand-in for Fabric Crashlytics / Answers (com.crashlytics.android), not the real library: a
 * plain local stand-in written from the app's callers. It reports nothing anywhere.
 */
package com.crashlytics.android.answers;

public class CustomEvent extends AnswersEvent<CustomEvent> {

    private final String eventName;

    public CustomEvent(final String eventName) {
        this.eventName = eventName;
    }

    public String getEventName() {
        return eventName;
    }
}
