/*
 * Stand-in for Fabric Crashlytics / Answers (com.crashlytics.android), not the real library: a
 * plain local stand-in written from the app's callers. It reports nothing anywhere.
 */
package com.crashlytics.android.answers;

public class LoginEvent extends AnswersEvent<LoginEvent> {

    public LoginEvent putMethod(final String method) {
        return put("method", method);
    }

    public LoginEvent putSuccess(final boolean success) {
        return put("success", success);
    }
}
