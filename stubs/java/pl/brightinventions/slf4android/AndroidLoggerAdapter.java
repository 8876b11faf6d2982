/*
 * Stand-in for slf4android (pl.brightinventions.slf4android), not the real library: written from
 * the app's callers. It hands SLF4J logging on to java.util.logging and from there to logcat.
 */
package pl.brightinventions.slf4android;

import org.slf4j.helpers.MarkerIgnoringBase;
import org.slf4j.helpers.MessageFormatter;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * An SLF4J logger over one java.util.logging logger. The message is kept with its "{}"
 * placeholders and its arguments; handlers format it (see MessageValueSupplier).
 */
public class AndroidLoggerAdapter extends MarkerIgnoringBase {

    private static final long serialVersionUID = 1L;

    private final transient Logger logger;

    AndroidLoggerAdapter(final Logger logger) {
        this.logger = logger;
        this.name = logger.getName();
    }

    private void log(final Level level, final String format, final Object... args) {
        if (!logger.isLoggable(level)) {
            return;
        }
        final LogRecord record = new LogRecord(level, format);
        record.setLoggerName(name);
        record.setParameters(args);
        record.setThrown(MessageFormatter.arrayFormat(format, args).getThrowable());
        logger.log(record);
    }

    private static final Level TRACE = LogLevel.TRACE.getUtilLogLevel();
    private static final Level DEBUG = LogLevel.DEBUG.getUtilLogLevel();
    private static final Level INFO = LogLevel.INFO.getUtilLogLevel();
    private static final Level WARN = LogLevel.WARNING.getUtilLogLevel();
    private static final Level ERROR = LogLevel.ERROR.getUtilLogLevel();

    @Override public boolean isTraceEnabled() { return logger.isLoggable(TRACE); }
    @Override public void trace(final String msg) { log(TRACE, msg); }
    @Override public void trace(final String format, final Object arg) { log(TRACE, format, arg); }
    @Override public void trace(final String format, final Object arg1, final Object arg2) { log(TRACE, format, arg1, arg2); }
    @Override public void trace(final String format, final Object... arguments) { log(TRACE, format, arguments); }
    @Override public void trace(final String msg, final Throwable t) { log(TRACE, msg, t); }

    @Override public boolean isDebugEnabled() { return logger.isLoggable(DEBUG); }
    @Override public void debug(final String msg) { log(DEBUG, msg); }
    @Override public void debug(final String format, final Object arg) { log(DEBUG, format, arg); }
    @Override public void debug(final String format, final Object arg1, final Object arg2) { log(DEBUG, format, arg1, arg2); }
    @Override public void debug(final String format, final Object... arguments) { log(DEBUG, format, arguments); }
    @Override public void debug(final String msg, final Throwable t) { log(DEBUG, msg, t); }

    @Override public boolean isInfoEnabled() { return logger.isLoggable(INFO); }
    @Override public void info(final String msg) { log(INFO, msg); }
    @Override public void info(final String format, final Object arg) { log(INFO, format, arg); }
    @Override public void info(final String format, final Object arg1, final Object arg2) { log(INFO, format, arg1, arg2); }
    @Override public void info(final String format, final Object... arguments) { log(INFO, format, arguments); }
    @Override public void info(final String msg, final Throwable t) { log(INFO, msg, t); }

    @Override public boolean isWarnEnabled() { return logger.isLoggable(WARN); }
    @Override public void warn(final String msg) { log(WARN, msg); }
    @Override public void warn(final String format, final Object arg) { log(WARN, format, arg); }
    @Override public void warn(final String format, final Object arg1, final Object arg2) { log(WARN, format, arg1, arg2); }
    @Override public void warn(final String format, final Object... arguments) { log(WARN, format, arguments); }
    @Override public void warn(final String msg, final Throwable t) { log(WARN, msg, t); }

    @Override public boolean isErrorEnabled() { return logger.isLoggable(ERROR); }
    @Override public void error(final String msg) { log(ERROR, msg); }
    @Override public void error(final String format, final Object arg) { log(ERROR, format, arg); }
    @Override public void error(final String format, final Object arg1, final Object arg2) { log(ERROR, format, arg1, arg2); }
    @Override public void error(final String format, final Object... arguments) { log(ERROR, format, arguments); }
    @Override public void error(final String msg, final Throwable t) { log(ERROR, msg, t); }
}
