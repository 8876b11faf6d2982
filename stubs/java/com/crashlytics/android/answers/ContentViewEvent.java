/*
 * Stand-in for Fabric Crashlytics / Answers (com.crashlytics.android), not the real library: a
 * plain local stand-in written from the app's callers. It reports nothing anywhere.
 */
package com.crashlytics.android.answers;

public class ContentViewEvent extends AnswersEvent<ContentViewEvent> {

    public ContentViewEvent putContentName(final String contentName) {
        return put("contentName", contentName);
    }

    public ContentViewEvent putContentType(final String contentType) {
        return put("contentType", contentType);
    }
}
