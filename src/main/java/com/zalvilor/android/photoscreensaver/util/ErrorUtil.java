/*
 * Classifies throwables for callers that handle failures. getCause searches a throwable's cause
 * chain with a mapping the caller supplies, and isNetworkException decides whether one throwable
 * alone counts as a network error.
 */
package com.zalvilor.android.photoscreensaver.util;

import com.google.common.base.Strings;
import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableSet;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

import javax.net.ssl.SSLException;

import jcifs.smb.SmbException;
import jcifs.util.transport.TransportException;

import okhttp3.internal.http2.StreamResetException;

public class ErrorUtil {

    // The list of exceptions that are deemed "network errors";
    private static final Set<Class<?>> NETWORK_EXCEPTIONS = ImmutableSet.of(
            UnknownHostException.class, SocketException.class,
            SocketTimeoutException.class, ProtocolException.class,
            EOFException.class, SSLException.class,
            StreamResetException.class, FileNotFoundException.class,
            SmbException.class, TransportException.class
    );

    /**
     * Walks the chain from the throwable itself through each cause and returns the first non-null
     * result; the function must return null for links it doesn't match.
     */
    public static <T> Optional<T> getCause(final Throwable throwable, final Function<Throwable, T> function) {
        return Throwables.getCausalChain(throwable).stream()
                .map(function)
                .filter(Objects::nonNull)
                .findFirst();
    }

    public static boolean isNetworkException(final Throwable throwable) {
        // isInstance also accepts subclasses, so a ConnectException matches through
        // SocketException. Only the given throwable is checked, not its causes.
        for (final Class<?> exceptionType : NETWORK_EXCEPTIONS) {
            if (exceptionType.isInstance(throwable)) {
                return true;
            }
        }
        // Other IOExceptions only count when hostname verification failed
        if (throwable instanceof IOException) {
            final String message = Strings.nullToEmpty(throwable.getMessage());
            // Example: the message "Hostname host was not verified" matches; a null message
            // becomes empty and fails.
            return message.startsWith("Hostname") && message.endsWith("was not verified");
        }

        return false;
    }

}
