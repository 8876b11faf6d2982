/*
 * Receives the OAuth redirect. The activity stores the incoming intent's data Uri in a static slot
 * and closes at once, and takeData hands that Uri out once to the sign-in code waiting for it.
 */
package com.zalvilor.android.photoscreensaver.util.auth.oauth;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppAuth extends Activity {

    private static final Logger LOG = LoggerFactory.getLogger(AppAuth.class);

    public static final String APP_AUTH_SCHEME = "com.zalvilor.android.photoscreensaver";
    public static final String APP_AUTH_PATH = "/oauth2redirect";

    /**
     * One slot for the whole process, written and taken under the class lock, so each stored Uri
     * reaches one reader only.
     */
    private static volatile Uri data = null;

    public static synchronized void setData(final Uri value) {
        LOG.debug("Setting app auth data: {}", value);
        data = value;
    }

    /**
     * Clearing while reading makes the Uri one-shot: a second call returns null until the next
     * redirect arrives.
     */
    public static synchronized Uri takeData() {
        final Uri result = data;
        data = null;
        return result;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent data = getIntent();
        if (data != null) {
            setData(data.getData());
        }

        finish();
    }

}
