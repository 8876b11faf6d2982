/*
 * Turns a string into a fixed-length key: its UTF-8 bytes are hashed with 128-bit Murmur3 and
 * rendered as 32 lowercase hex characters, so equal strings give equal keys.
 */
package com.zalvilor.android.photoscreensaver.util;

import com.google.common.hash.HashFunction;
import com.google.common.hash.Hashing;

import java.nio.charset.StandardCharsets;

public final class HashUtil {

    private static final HashFunction HASH_FUNCTION = Hashing.murmur3_128();

    private HashUtil() {
    }

    public static String hash(final String input) {
        return HASH_FUNCTION.hashString(input, StandardCharsets.UTF_8).toString();
    }

}
