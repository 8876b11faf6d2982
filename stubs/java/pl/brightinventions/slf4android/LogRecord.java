/*
 * Stand-in for slf4android (pl.brightinventions.slf4android), not the real library: written from
 * the app's callers. It hands SLF4J logging on to java.util.logging and from there to logcat.
 */
package pl.brightinventions.slf4android;

/**
 * A java.util.logging record with its level also given as a LogLevel.
 */
public class LogRecord extends java.util.logging.LogRecord {

    public LogRecord(final java.util.logging.Level level, final String message) {
        super(level, message);
    }

    public static LogRecord fromRecord(final java.util.logging.LogRecord record) {
        if (record instanceof LogRecord) {
            return (LogRecord) record;
        }
        final LogRecord copy = new LogRecord(record.getLevel(), record.getMessage());
        copy.setLoggerName(record.getLoggerName());
        copy.setParameters(record.getParameters());
        copy.setThrown(record.getThrown());
        copy.setMillis(record.getMillis());
        copy.setSequenceNumber(record.getSequenceNumber());
        copy.setThreadID(record.getThreadID());
        copy.setResourceBundle(record.getResourceBundle());
        copy.setResourceBundleName(record.getResourceBundleName());
        return copy;
    }

    public LogLevel getLogLevel() {
        return LogLevel.valueOf(getLevel());
    }
}
