/*
 * Shows a one-time dialog of release notes covering every version newer than the one the user last
 * saw. The static entry point builds an instance, which reads the first-installed and last-seen
 * versions from settings, loads one HTML asset per newer version (newest first), joins them and
 * renders them with images taken from the same asset folder. The last-seen setting is updated
 * after the dialog is shown, so each upgrade's notes appear only once.
 */
package com.zalvilor.android.photoscreensaver.changes;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.text.Html;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.settings.Setting;
import com.zalvilor.android.photoscreensaver.settings.SettingsHelper;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.google.common.io.CharStreams;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages showing dialogs with changes.
 */
public class ChangesDialog {

    /**
     * Both the per-version HTML files and the images they reference are resolved under the
     * changes/ asset folder.
     */
    private static final String ASSET_PATH = "changes/%s";
    /**
     * Compared with the first-installed and last-seen versions; it is also the highest version
     * whose notes are looked up.
     */
    private static final int CURRENT_VERSION = 311;
    private static final Logger LOGGER = LoggerFactory.getLogger(ChangesDialog.class);

    /**
     * Puts a blank line between the notes of consecutive versions in the rendered text.
     */
    private static final Joiner MESSAGE_JOINER = Joiner.on("<br /><br />");

    private final Context context;
    private final AssetManager assets;
    private final SettingsHelper settings;
    private final Html.ImageGetter imageGetter;

    private ChangesDialog(final Context context, final SettingsHelper settings) {
        this.context = context;
        this.assets = context.getAssets();
        this.settings = settings;
        // Resolves each img source in the notes to an asset; the bounds are set to the intrinsic
        // size because a drawable without bounds draws at zero size.
        this.imageGetter = new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(final String source) {
                final String fullPath = String.format(ASSET_PATH, source);
                try (final InputStream stream = assets.open(fullPath)) {

                    final Drawable d = Drawable.createFromResourceStream(context.getResources(), null, stream, source);
                    d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());

                    return d;
                } catch (final IOException e) {
                    LOGGER.warn("Failed to load asset: {}", fullPath, e);
                    return null;
                }
            }
        };
    }

    /**
     * Returns the whole UTF-8 file as a single entry, or an empty set when the asset can't be
     * opened, so versions without notes are silently skipped.
     */
    private Collection<String> getChanges(final int version) {
        final String assetName = String.format("v%s.html", version);
        final String fullPath = String.format(ASSET_PATH, assetName);
        try (final InputStreamReader isr = new InputStreamReader(assets.open(fullPath), StandardCharsets.UTF_8)) {
            return Collections.singleton(CharStreams.toString(isr));
        } catch (final IOException e) {
            return Collections.emptySet();
        }

    }

    /**
     * Walks from currentVersion down to lastSeenVersion exclusive; for example, 311 and 308 check
     * v311, v310 and v309. If lastSeenVersion is not lower, the list is empty.
     */
    private List<String> getChanges(final int lastSeenVersion, final int currentVersion) {
        final List<String> changes = Lists.newLinkedList();

        for (int v = currentVersion; v > lastSeenVersion; v--) {
            changes.addAll(getChanges(v));
        }

        return Collections.unmodifiableList(changes);
    }

    private void showIfNecessary() {
        final int firstInstalledVersion = settings.getFirstInstalledVersion();
        // Recording the current version here makes later upgrades list only versions after this
        // install.
        if (firstInstalledVersion == CURRENT_VERSION) {
            // Don't show changes on the first install.
            settings.set(Setting.LAST_VERSION_CHANGES_SEEN, CURRENT_VERSION);
            return;
        }

        final int lastSeenVersion = settings.get(Setting.LAST_VERSION_CHANGES_SEEN);

        final List<String> changes = getChanges(lastSeenVersion, CURRENT_VERSION);
        // Returns without updating the last-seen setting, so it stays unchanged when no notes were
        // found.
        if (changes.isEmpty()) {
            return;
        }

        new AlertDialog.Builder(context)
                .setIcon(R.drawable.ic_launcher_large)
                .setTitle(R.string.gallery_changes_title)
                .setMessage(Html.fromHtml(MESSAGE_JOINER.join(changes), imageGetter, null))
                .setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // Do nothing.
                    }
                })
                .show();

        // show() does not block, so the version is recorded as soon as the dialog appears, not
        // when it is closed.
        settings.set(Setting.LAST_VERSION_CHANGES_SEEN, CURRENT_VERSION);
    }

    /**
     * Creates a new instance on each call, so no state is kept between calls.
     */
    public static void showIfNecessary(final Context context, final SettingsHelper settings) {
        new ChangesDialog(context, settings).showIfNecessary();
    }
}
