/*
 * Part of the slf4android stand-in (not the real library): the SLF4J 1.7 binding, which makes
 * LoggerFactory hand out loggers that write to java.util.logging.
 */
package org.slf4j.impl;

import org.slf4j.ILoggerFactory;
import org.slf4j.spi.LoggerFactoryBinder;

import pl.brightinventions.slf4android.AndroidLoggerFactory;

public final class StaticLoggerBinder implements LoggerFactoryBinder {

    // The SLF4J API version this binding is compiled for; SLF4J reads this field.
    public static String REQUESTED_API_VERSION = "1.7.36";

    private static final StaticLoggerBinder SINGLETON = new StaticLoggerBinder();

    private final ILoggerFactory loggerFactory = new AndroidLoggerFactory();

    private StaticLoggerBinder() {
    }

    public static StaticLoggerBinder getSingleton() {
        return SINGLETON;
    }

    @Override
    public ILoggerFactory getLoggerFactory() {
        return loggerFactory;
    }

    @Override
    public String getLoggerFactoryClassStr() {
        return AndroidLoggerFactory.class.getName();
    }
}
