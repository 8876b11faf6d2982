/*
 * Stand-in for slf4android (pl.brightinventions.slf4android), not the real library: written from
 * the app's callers. It hands SLF4J logging on to java.util.logging and from there to logcat.
 */
package pl.brightinventions.slf4android;

import android.util.Log;

import java.util.logging.Level;

public enum LogLevel {
    TRACE(Level.FINEST, Log.VERBOSE),
    DEBUG(Level.FINE, Log.DEBUG),
    INFO(Level.INFO, Log.INFO),
    WARNING(Level.WARNING, Log.WARN),
    ERROR(Level.SEVERE, Log.ERROR);

    private final Level utilLevel;
    private final int androidLevel;

    LogLevel(final Level utilLevel, final int androidLevel) {
        this.utilLevel = utilLevel;
        this.androidLevel = androidLevel;
    }

    /**
     * The logcat priority (android.util.Log.VERBOSE ... ERROR).
     */
    public int getAndroidLevel() {
        return androidLevel;
    }

    public Level getUtilLogLevel() {
        return utilLevel;
    }

    /**
     * Maps a java.util.logging level onto the nearest level at or below it: FINER and FINEST are
     * TRACE, CONFIG and FINE are DEBUG.
     */
    public static LogLevel valueOf(final Level level) {
        final int value = level.intValue();
        if (value >= Level.SEVERE.intValue()) {
            return ERROR;
        } else if (value >= Level.WARNING.intValue()) {
            return WARNING;
        } else if (value >= Level.INFO.intValue()) {
            return INFO;
        } else if (value >= Level.FINE.intValue()) {
            return DEBUG;
        }
        return TRACE;
    }
}
