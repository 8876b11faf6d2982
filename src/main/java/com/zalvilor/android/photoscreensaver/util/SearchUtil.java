/*
 * Reports whether some installed activity can handle a speech recognition request, which decides
 * whether voice search is supported.
 */
package com.zalvilor.android.photoscreensaver.util;

import android.content.Context;
import android.content.Intent;
import android.speech.RecognizerIntent;

public final class SearchUtil {

    private SearchUtil() {
    }

    public static boolean isSupportSearch(final Context context) {
        return new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .resolveActivity(context.getPackageManager()) != null;
    }

}
