/*
 * Holds the custom permission name string declared for this package.
 */
package com.zalvilor.android.photoscreensaver;

public final class Manifest {
    public static final class permission {
        public static final String WEBVIEW = "com.zalvilor.android.photoscreensaver.WEBVIEW";
    }
}
