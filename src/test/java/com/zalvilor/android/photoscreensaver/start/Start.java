package com.zalvilor.android.photoscreensaver.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The program's start: Android has no main(), and Robolectric is its host here, so this runs
 * {@link StartRun} through JUnit. Usage: Start [target] [keys]; target is empty (the launcher
 * activity), "dream", or an activity class name; keys is a comma list such as
 * DPAD_DOWN,DPAD_CENTER,LONG_DPAD_CENTER,BACK,TEXT:words,WAIT:5,DREAM. The TV's storage and the
 * permission answers come from the start.photos, start.usb and start.deny system properties.
 */
public final class Start {
    private Start() {
    }

    public static void main(final String[] args) {
        System.setProperty("start.target", args.length > 0 ? args[0] : "");
        System.setProperty("start.keys", args.length > 1 ? args[1] : "");
        final Result result = JUnitCore.runClasses(StartRun.class);
        for (final Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.out.println(result.wasSuccessful() ? "started" : "FAILED");
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
