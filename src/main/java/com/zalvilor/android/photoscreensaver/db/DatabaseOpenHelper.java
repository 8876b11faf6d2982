/*
 * Creates and upgrades the SQLite schema from SQL scripts stored in the app's assets. onCreate
 * runs as an upgrade from version 0, and both paths call runMigrations. runMigrations lists the
 * migrations folder and keeps files named v<number>.sql whose number exceeds the old version. It
 * sorts them numerically and runs each one through runMigration. runMigration splits a script on
 * semicolons and hands each non-empty statement to runQuery, which logs and skips a failing
 * statement so the later ones still run.
 */
package com.zalvilor.android.photoscreensaver.db;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalvilor.android.photoscreensaver.util.io.FileUtil;
import com.google.common.base.Stopwatch;
import com.google.common.base.Strings;
import com.google.common.io.CharStreams;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatabaseOpenHelper extends SQLiteOpenHelper {

    private static final Logger LOG = LoggerFactory.getLogger(DatabaseOpenHelper.class);

    private static final String DB_FILENAME = "photoscreensaver.db";
    /**
     * Passed to SQLiteOpenHelper. When it exceeds the version stored in the file, onUpgrade runs
     * with the old and new values.
     */
    private static final int DB_VERSION = 27633349;
    private static final String MIGRATION_PATH = "migrations";
    /**
     * matches() needs the whole name to fit. "v12.sql" gives group 1 = "12", while "v12.sql.bak"
     * does not match.
     */
    private static final Pattern MIGRATION_PATTERN = Pattern.compile("^v(\\d+)\\.sql");

    private final Context context;
    private final AssetManager assets;

    DatabaseOpenHelper(final Context context) {
        super(context, DB_FILENAME, null, DB_VERSION);
        this.context = context;
        assets = context.getAssets();
    }

    private void runMigration(final SQLiteDatabase db, final String migrationFile) {
        final InputStream stream;
        try {
            // An asset that cannot be opened is logged and that script is skipped.
            stream = assets.open(migrationFile);
        } catch (final IOException e) {
            LOG.error("Failed to run migration {}", migrationFile, e);
            return;
        }

        try (final InputStreamReader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
            // Every ';' ends a statement, so scripts must not use it inside literals or bodies.
            Stream.of(CharStreams.toString(reader).split(";"))
                    .map(String::trim)
                    .map(s -> s.replaceAll("[\n\t]", " "))
                    .filter(s -> !Strings.isNullOrEmpty(s))
                    .forEach(query -> runQuery(db, query));
        } catch (final IOException e) {
            LOG.error("Failed to run migration {}", migrationFile, e);
        }
    }

    private void runMigrations(final SQLiteDatabase db, final int fromVersion) {
        try {
            Stream.of(assets.list(MIGRATION_PATH))
                    .map(version -> version.startsWith("/") ? version.substring(1) : version)
                    .map(MIGRATION_PATTERN::matcher)
                    .filter(Matcher::matches)
                    .filter(matcher -> Integer.parseInt(matcher.group(1)) > fromVersion)
                    .sorted(Comparator.comparing(o -> Integer.parseInt(o.group(1))))
                    .forEach(matcher -> runMigration(db, MIGRATION_PATH + "/" + matcher.group()));
        } catch (final IOException e) {
            LOG.warn("Failed loading migrations", e);
        }
    }

    private void runQuery(final SQLiteDatabase db, final String sql) {
        try {
            LOG.info("Running migration: {}", sql);
            db.execSQL(sql);
        } catch (final Exception e) {
            LOG.error("Failed to run migration: {}", e.getMessage());
        }
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        // A new database runs every script numbered above 0.
        onUpgrade(db, 0, DB_VERSION);
    }

    @Override
    public void onOpen(final SQLiteDatabase db) {
        final File dbFile = new File(db.getPath());
        LOG.debug("Opening DB: ({})", FileUtil.readableFileSize(dbFile.length()));
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        final Stopwatch stopwatch = Stopwatch.createStarted();
        LOG.info("Upgrading DB from v{} to v{}", oldVersion, newVersion);
        // Scripts are chosen by oldVersion alone; newVersion is only logged, so every script
        // numbered above oldVersion runs.
        runMigrations(db, oldVersion);
        LOG.info("Upgraded DB to v{} in {}ms", newVersion, stopwatch.stop().elapsed(TimeUnit.MILLISECONDS));
    }

    long sizeInBytes() {
        // The file is found by name, so the database does not need to be open.
        return context.getDatabasePath(DB_FILENAME).length();
    }
}
