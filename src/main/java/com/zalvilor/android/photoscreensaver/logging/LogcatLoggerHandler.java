/*
 * Writes java.util.logging records to Android logcat. publish maps the record's level to an
 * Android priority, shortens the logger name into a tag and formats the message with the
 * slf4android supplier.
 */
package com.zalvilor.android.photoscreensaver.logging;

import android.util.Log;

import com.zalvilor.android.photoscreensaver.PhotoScreensaverApplication;

import java.util.logging.Handler;
import java.util.logging.LogRecord;

import pl.brightinventions.slf4android.MessageValueSupplier;
import pl.brightinventions.slf4android.LogLevel;

public class LogcatLoggerHandler extends Handler {

    /**
     * Prefix removed from logger names in getTag.
     */
    private static final String PACKAGE_NAME = PhotoScreensaverApplication.class.getPackage().getName();

    private final MessageValueSupplier messageValueSupplier = new MessageValueSupplier();

    private String format(final LogRecord record) {
        final StringBuilder sb = new StringBuilder();
        messageValueSupplier.append(pl.brightinventions.slf4android.LogRecord.fromRecord(record), sb);
        return sb.toString();
    }

    private String getTag(final LogRecord record) {
        final String loggerName = record.getLoggerName();
        // Only the package prefix is cut, leaving the leading dot:
        // "com.zalvilor.android.photoscreensaver.music.MusicListener" gives
        // ".music.MusicListener". Names outside the package stay whole.
        return loggerName.startsWith(PACKAGE_NAME) ? loggerName.substring(PACKAGE_NAME.length()) : loggerName;
    }

    @Override
    public void publish(final LogRecord record) {
        if(!isLoggable(record)) {
            return;
        }

        // LogLevel.valueOf converts the java.util.logging level to slf4android's level, which
        // supplies the priority passed to Log.println.
        final LogLevel level = LogLevel.valueOf(record.getLevel());
        final String tag = getTag(record);
        final String message = format(record);

        Log.println(level.getAndroidLevel(), tag, message);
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
