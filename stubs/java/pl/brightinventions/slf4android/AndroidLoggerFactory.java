/*
 * Stand-in for slf4android (pl.brightinventions.slf4android), not the real library: written from
 * the app's callers. It hands SLF4J logging on to java.util.logging and from there to logcat.
 */
package pl.brightinventions.slf4android;

import org.slf4j.ILoggerFactory;
import org.slf4j.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One adapter per logger name, each writing to the java.util.logging logger of that name.
 */
public class AndroidLoggerFactory implements ILoggerFactory {

    private final Map<String, Logger> loggers = new ConcurrentHashMap<>();

    @Override
    public Logger getLogger(final String name) {
        return loggers.computeIfAbsent(name, n -> new AndroidLoggerAdapter(java.util.logging.Logger.getLogger(n)));
    }
}
