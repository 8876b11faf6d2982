/*
 * Stand-in for slf4android (pl.brightinventions.slf4android), not the real library: written from
 * the app's callers. It hands SLF4J logging on to java.util.logging and from there to logcat.
 */
package pl.brightinventions.slf4android;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Handler;
import java.util.logging.Logger;

/**
 * Configures java.util.logging, which the SLF4J binding of this stand-in writes to. The first
 * call to configuration() replaces the root logger's handlers with one logcat handler and lets
 * every level through.
 */
public final class LoggerConfiguration {

    private static LoggerConfiguration configuration;

    // java.util.logging keeps loggers weakly, so loggers given a level are held here.
    private final Map<String, Logger> configuredLoggers = new ConcurrentHashMap<>();
    private final LogcatHandler rootLogcatHandler = new LogcatHandler();

    private LoggerConfiguration() {
        final Logger root = rootLogger();
        for (final Handler handler : root.getHandlers()) {
            root.removeHandler(handler);
        }
        root.addHandler(rootLogcatHandler);
        root.setLevel(LogLevel.TRACE.getUtilLogLevel());
    }

    public static synchronized LoggerConfiguration configuration() {
        if (configuration == null) {
            configuration = new LoggerConfiguration();
        }
        return configuration;
    }

    private Logger rootLogger() {
        return configuredLoggers.computeIfAbsent("", Logger::getLogger);
    }

    public LoggerConfiguration setRootLogLevel(final LogLevel level) {
        rootLogger().setLevel(level.getUtilLogLevel());
        return this;
    }

    public LoggerConfiguration setLogLevel(final String loggerName, final LogLevel level) {
        configuredLoggers.computeIfAbsent(loggerName, Logger::getLogger).setLevel(level.getUtilLogLevel());
        return this;
    }

    public LoggerConfiguration removeRootLogcatHandler() {
        rootLogger().removeHandler(rootLogcatHandler);
        return this;
    }

    public Logger addHandlerToRootLogger(final Handler handler) {
        final Logger root = rootLogger();
        root.addHandler(handler);
        return root;
    }
}
