/*
 * Stops an executor by refusing new tasks, then waits up to the given minutes for running ones. It
 * returns after the timeout even if tasks remain, and an interrupt just ends the wait.
 */
package com.zalvilor.android.photoscreensaver.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

public class ExecutorUtil {

    // Private constructor
    private ExecutorUtil() {
    }

    public static void shutdownQuietly(final ExecutorService executor, final int terminationTimeoutMinutes) {
        try {
            executor.shutdown();
            executor.awaitTermination(terminationTimeoutMinutes, TimeUnit.MINUTES);
        } catch (final InterruptedException e) {
            // Ignore
        }
    }

}
