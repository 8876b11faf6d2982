/*
 * Base java.util.logging handler that turns each loggable record into a level, tag, formatted
 * message and throwable. It passes them to one abstract log method, and subclasses decide where
 * they go. close and flush do nothing because the handler holds no resources.
 */
package com.zalvilor.android.photoscreensaver.logging;

import com.zalvilor.android.photoscreensaver.PhotoScreensaverApplication;

import java.util.logging.Handler;
import java.util.logging.LogRecord;

import pl.brightinventions.slf4android.LogLevel;
import pl.brightinventions.slf4android.MessageValueSupplier;

public abstract class LoggerHandler extends Handler {

    /**
     * The package of the application class, used as the prefix that getTag removes.
     */
    private static final String PACKAGE_NAME         = PhotoScreensaverApplication.class.getPackage().getName();

    private final MessageValueSupplier messageValueSupplier = new MessageValueSupplier();

    /**
     * Converts the record to slf4android's LogRecord and lets the supplier append the message
     * text.
     */
    private String format(final LogRecord record) {
        final StringBuilder stringBuilder = new StringBuilder();
        messageValueSupplier.append(pl.brightinventions.slf4android.LogRecord.fromRecord(record), stringBuilder);
        return stringBuilder.toString();
    }

    /**
     * Strips the app package prefix but keeps the leading dot:
     * "com.zalvilor.android.photoscreensaver.sync.Worker" becomes ".sync.Worker". Loggers from
     * other packages keep their full name.
     */
    private String getTag(final LogRecord record) {
        final String loggerName = record.getLoggerName();
        // This is a plain string prefix test, so a logger in any package whose name merely begins
        // with the app package name also loses that prefix.
        return loggerName.startsWith(PACKAGE_NAME) ? loggerName.substring(PACKAGE_NAME.length()) : loggerName;
    }

    public abstract void log(final LogLevel level, final String tag, final String message, final Throwable thrown);

    @Override
    public void publish(final LogRecord record) {
        // isLoggable applies the handler's level and filter, so dropped records are never
        // formatted.
        if (!isLoggable(record)) {
            return;
        }

        // Converts the java.util.logging level to slf4android's LogLevel before handing off.
        log(LogLevel.valueOf(record.getLevel()), getTag(record), format(record), record.getThrown());
    }

    @Override
    public void close() {
        // Nothing
    }

    @Override
    public void flush() {
        // Nothing
    }
}
