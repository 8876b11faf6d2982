/*
 * Stand-in for slf4android (pl.brightinventions.slf4android), not the real library: written from
 * the app's callers. It hands SLF4J logging on to java.util.logging and from there to logcat.
 */
package pl.brightinventions.slf4android;

import android.util.Log;

import java.util.logging.Handler;

/**
 * Writes each record to logcat, tagged with its logger name.
 */
public class LogcatHandler extends Handler {

    private final MessageValueSupplier messageValueSupplier = new MessageValueSupplier();

    @Override
    public void publish(final java.util.logging.LogRecord record) {
        if (!isLoggable(record)) {
            return;
        }
        final LogRecord logRecord = LogRecord.fromRecord(record);
        final StringBuilder builder = new StringBuilder();
        messageValueSupplier.append(logRecord, builder);
        final String tag = record.getLoggerName() == null ? "" : record.getLoggerName();
        Log.println(logRecord.getLogLevel().getAndroidLevel(), tag, builder.toString());
    }

    @Override
    public void flush() {
        // Nothing buffered
    }

    @Override
    public void close() {
        // Nothing to release
    }
}
