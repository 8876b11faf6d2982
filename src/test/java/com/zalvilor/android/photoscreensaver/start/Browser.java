package com.zalvilor.android.photoscreensaver.start;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The TV's browser, for the sign-in pages that the app opens in it: loads the page (from the stand-ins) and follows
 * its redirects; where one leads to an address that an activity of the app claims, hands it back to that activity,
 * as a browser does.
 */
public final class Browser {
    private Browser() {
    }

    /** The intent that hands the page's redirect back to the app, or null (not a web page, or no redirect to the app). */
    public static Intent load(final Context context, final Intent view) throws IOException {
        if (!Intent.ACTION_VIEW.equals(view.getAction()) || view.getData() == null
                || !String.valueOf(view.getData().getScheme()).startsWith("http")) {
            return null;
        }
        Uri page = view.getData();
        for (int hops = 0; hops < 10; hops++) {
            final Intent back = new Intent(Intent.ACTION_VIEW, page).addCategory(Intent.CATEGORY_BROWSABLE);
            for (final ResolveInfo info : context.getPackageManager().queryIntentActivities(back, 0)) {
                if (hops > 0 && info.activityInfo.packageName.equals(context.getPackageName())) {
                    return back.setClassName(context, info.activityInfo.name);
                }
            }
            final HttpURLConnection connection = (HttpURLConnection) new URL(page.toString()).openConnection();
            connection.setInstanceFollowRedirects(false);
            final String location = connection.getResponseCode() / 100 == 3 ? connection.getHeaderField("Location") : null;
            connection.disconnect();
            if (location == null) {
                return null;
            }
            page = Uri.parse(location);
        }
        return null;
    }
}
