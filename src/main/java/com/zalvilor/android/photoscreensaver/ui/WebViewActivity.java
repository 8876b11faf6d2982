package com.zalvilor.android.photoscreensaver.ui;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Plain web page screen: shows the page named by the intent's data. The cookies it keeps (web
 * sign-ins) are cleared on sign-out through {@link #clearCookies()}.
 */
public class WebViewActivity extends Activity {

    private static final Logger LOG = LoggerFactory.getLogger(WebViewActivity.class);

    /**
     * Removes every cookie the app's web views hold.
     */
    public static void clearCookies() {
        LOG.debug("Clearing web view cookies");
        final CookieManager cookies = CookieManager.getInstance();
        cookies.removeAllCookies(null);
        cookies.flush();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final WebView webView = new WebView(this);
        setContentView(webView);

        final Uri page = getIntent().getData();
        if (page != null) {
            webView.loadUrl(page.toString());
        }
    }
}
