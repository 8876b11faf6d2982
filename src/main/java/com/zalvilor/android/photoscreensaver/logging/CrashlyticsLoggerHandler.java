/*
 * Forwards java.util.logging records to Crashlytics. publish formats each loggable record into
 * text and hands it to the Crashlytics instance given at construction. It then gets a Throwable
 * from the record's message and parameters and passes that on too, unless ignore matches it.
 * Errors of the kinds in IGNORED_EXCEPTIONS are therefore kept out of the throwable report, while
 * their formatted text still goes through. flush and close do nothing, and the handler holds no
 * state beyond its supplier and the Crashlytics reference.
 */
package com.zalvilor.android.photoscreensaver.logging;

import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteFullException;
import android.os.DeadObjectException;

import com.crashlytics.android.Crashlytics;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.api.gax.rpc.NotFoundException;
import com.google.common.base.v;

import java.io.EOFException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import javax.net.ssl.SSLException;

import jcifs.smb.SmbException;
import jcifs.util.transport.TransportException;

import okhttp3.internal.http2.StreamResetException;

import org.slf4j.b.c;

import pl.brightinventions.slf4android.MessageValueSupplier;
import pl.brightinventions.slf4android.k;

public class CrashlyticsLoggerHandler extends Handler {

    /**
     * Entries are matched with Class.isInstance, so each one also covers its subclasses. Their
     * order does not change the result, only how soon a match is found.
     */
    private static final Collection<Class<?>> IGNORED_EXCEPTIONS = Arrays.asList(new Class<?>[]{
            SQLiteDatabaseCorruptException.class,
            SQLiteDiskIOException.class,
            OutOfMemoryError.class,
            SQLiteFullException.class,
            DeadObjectException.class,
            TransportException.class,
            SmbException.class,
            MalformedURLException.class,
            EOFException.class,
            SocketException.class,
            SocketTimeoutException.class,
            SocketTimeoutException.class,
            ProtocolException.class,
            UnknownHostException.class,
            SSLException.class,
            ConnectException.class,
            StreamResetException.class,
            HttpDataSource.InvalidResponseCodeException.class,
            NotFoundException.class
    });

    /**
     * One supplier per handler, reused by format for every record.
     */
    private final MessageValueSupplier messageValueSupplier = new MessageValueSupplier();

    private final Crashlytics crashlytics;

    public CrashlyticsLoggerHandler(final Crashlytics crashlytics) {
        this.crashlytics = crashlytics;
    }

    private String format(final LogRecord record) {
        final StringBuilder sb = new StringBuilder();
        messageValueSupplier.a(k.a(record), sb);
        return sb.toString();
    }

    private Throwable getThrowable(final LogRecord record) {
        return c.a(record.getMessage(), record.getParameters()).b();
    }

    /**
     * Returns true on the first pair where a listed class matches any throwable in the list, and
     * false for an empty list. The work grows with the list length times the number of listed
     * classes.
     */
    private static boolean ignore(final Throwable throwable) {
        final List<Throwable> throwableList = v.e(throwable);
        for (final Class<?> clazz : IGNORED_EXCEPTIONS) {
            for (final Throwable t : throwableList) {
                if (clazz.isInstance(t)) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public void publish(final LogRecord record) {
        if (!isLoggable(record)) {
            return;
        }

        // The message is sent before the throwable check, so records whose throwable is ignored
        // still leave their text.
        final String message = format(record);
        crashlytics.c.a(message);

        final Throwable throwable = getThrowable(record);
        // A record without a throwable, or with one matched by ignore, sends only the message.
        if (null != throwable && !ignore(throwable)) {
            crashlytics.c.a(throwable);
        }
    }

    @Override
    public void flush() {
        // NOOP
    }

    @Override
    public void close() {
        // NOOP
    }
}
