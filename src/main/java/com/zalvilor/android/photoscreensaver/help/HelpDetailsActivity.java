/*
 * Shows one help page. A caller passes a title string resource and an asset base name through the
 * intent, and onCreate puts the title in a text view and loads a bundled HTML file into a web
 * view. The file is looked up first in a folder named after the device language and otherwise in
 * the default help folder.
 */
package com.zalvilor.android.photoscreensaver.help;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.ui.BaseActivity;
import com.zalvilor.android.photoscreensaver.util.android.AssetUtil;

import java.util.Locale;

public class HelpDetailsActivity extends BaseActivity {

    /**
     * Folder then base name, for example "help-fr/general.html" or "help/general.html".
     */
    private static final String ASSET_PATH = "%s/%s.html";

    private static final String TITLE_ID   = "title_id";
    private static final String CONTENT_ID = "content_id";

    private String getAssetUrl(final String name) {
        final String localizedPath = String.format(ASSET_PATH, "help-" + Locale.getDefault().getLanguage(), name);
        final String fallbackPath = String.format(ASSET_PATH, "help", name);

        final String path = AssetUtil.exists(getAssets(), localizedPath) ? localizedPath : fallbackPath;
        return "file:///android_asset/" + path;
    }

    /**
     * titleId must be a string resource because onCreate resolves it with getString; content is
     * the base file name without folder or ".html".
     */
    public static void start(final Context context, @StringRes final int titleId, final String content) {
        final Intent intent = new Intent(context, HelpDetailsActivity.class);
        intent.putExtra(TITLE_ID, titleId);
        intent.putExtra(CONTENT_ID, content);

        context.startActivity(intent);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_details_activity);

        final TextView title = findViewById(R.id.help_title_text);
        title.setText(getString(getIntent().getIntExtra(TITLE_ID, 0)));

        final WebView content = findViewById(R.id.help_details_text);
        // A transparent web view background lets the activity's own background show behind the
        // page.
        content.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
        content.loadUrl(getAssetUrl(getIntent().getStringExtra(CONTENT_ID)));
    }
}
