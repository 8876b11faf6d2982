/*
 * Stand-in for Fabric Crashlytics / Answers (com.crashlytics.android), not the real library: a
 * plain local stand-in written from the app's callers. It reports nothing anywhere.
 */
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An event with string attributes; the setters return the event itself so calls can chain.
 */
public abstract class AnswersEvent<T extends AnswersEvent<T>> {

    private final Map<String, Object> attributes = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    protected T put(final String key, final Object value) {
        attributes.put(key, value);
        return (T) this;
    }

    public T putCustomAttribute(final String key, final String value) {
        return put(key, value);
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }
}
