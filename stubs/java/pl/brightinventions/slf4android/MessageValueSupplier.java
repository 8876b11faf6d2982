/*
 * Stand-in for slf4android (pl.brightinventions.slf4android), not the real library: written from
 * the app's callers. It hands SLF4J logging on to java.util.logging and from there to logcat.
 */
package pl.brightinventions.slf4android;

import android.util.Log;

import org.slf4j.helpers.FormattingTuple;
import org.slf4j.helpers.MessageFormatter;

/**
 * Formats a record's SLF4J-style message ("{}" placeholders) with its parameters, followed by
 * the stack trace of its throwable, if any.
 */
public class MessageValueSupplier {

    public void append(final LogRecord record, final StringBuilder builder) {
        final FormattingTuple tuple = MessageFormatter.arrayFormat(record.getMessage(), record.getParameters());
        builder.append(tuple.getMessage());
        final Throwable thrown = record.getThrown() != null ? record.getThrown() : tuple.getThrowable();
        if (thrown != null) {
            builder.append('\n').append(Log.getStackTraceString(thrown));
        }
    }
}
