/*
 * Converts between JSON strings and objects with one shared Jackson ObjectMapper, configured once
 * at class load. Null or empty input reads as null, and parse or write failures surface as
 * RuntimeExceptions wrapping the Jackson error.
 */
package com.zalvilor.android.photoscreensaver.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.common.base.Strings;

import java.io.IOException;

public final class JsonUtil {

    /**
     * Exposed for Google API client code that needs a JsonFactory; it is separate from the mapper
     * below.
     */
    public static final JsonFactory JSON_FACTORY = JacksonFactory.getDefaultInstance();
    private static final ObjectMapper JSON = new ObjectMapper();
    static {
        // Objects with no serializable properties are written as {} instead of failing, and JSON
        // fields with no matching property are skipped on read, so extra fields don't break
        // parsing.
        JSON.disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);
        JSON.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
    }

    private JsonUtil() {
    }

    /**
     * The TypeReference overload keeps generic arguments such as a List's element type, which a
     * plain Class can't carry.
     */
    public static <T> T read(final String json, final TypeReference<T> valueTypeRef) {
        if (Strings.isNullOrEmpty(json)) {
            return null;
        }
        try {
            return JSON.readValue(json, valueTypeRef);
        } catch (final IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static <T> T read(final String json, final Class<T> valueTypeRef) {
        if (Strings.isNullOrEmpty(json)) {
            return null;
        }
        try {
            return JSON.readValue(json, valueTypeRef);
        } catch (final IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static String write(final Object value) {
        try {
            return JSON.writeValueAsString(value);
        } catch (final JsonProcessingException e) {
            throw new RuntimeException(e);
        }
    }

}
