/*
 * Copies the sample Dropbox tree into a test's temporary folder and starts WebStandIns on that
 * folder, posts an authorization code to get an access token, and opens the app's database. The
 * tests call standIns first, inside a try-with-resources that closes the returned WebStandIns, and
 * call token only inside that block.
 */
package com.zalvilor.android.photoscreensaver.sources.dropbox;

import android.app.Activity;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalvilor.android.photoscreensaver.PhotoScreensaverApplication;
import com.zalvilor.android.photoscreensaver.db.Database;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;
import org.robolectric.Robolectric;
import standin.WebStandIns;

/** The Dropbox stand-ins on a copy of the sample user's Dropbox, and a token that they give out. */
final class DropboxSync {
    /**
     * Only static helpers live here, so the class is never instantiated.
     */
    private DropboxSync() {
    }

    static WebStandIns standIns(final File root) throws Exception {
        // The path is relative, so it resolves against the working directory the tests run in.
        final Path sample = Path.of("stubs/web/sample/dropbox");
        try (Stream<Path> files = Files.walk(sample)) {
            // Files.walk gives each directory before its contents, so a directory is always
            // created before any file is copied into it. The cast lets the stream's iterator drive
            // a for-each loop.
            for (final Path file : (Iterable<Path>) files::iterator) {
                // The sample root relativizes to an empty path, so it maps to root/dropbox itself.
                final Path copy = root.toPath().resolve("dropbox").resolve(sample.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(copy);
                } else {
                    // COPY_ATTRIBUTES keeps file attributes such as modification times on the
                    // copies.
                    Files.copy(file, copy, StandardCopyOption.COPY_ATTRIBUTES);
                }
            }
        }
        return WebStandIns.start(root.getPath());
    }

    /** An access token, as the app gets it for a code. */
    static String token() throws Exception {
        final HttpURLConnection token = (HttpURLConnection) new URL("https://api.dropboxapi.com/oauth2/token").openConnection();
        token.setDoOutput(true);
        token.getOutputStream().write("grant_type=authorization_code&code=test".getBytes());
        // path() returns a missing node instead of throwing when the reply has no access_token
        // field.
        return new ObjectMapper().readTree(token.getInputStream()).path("access_token").asText();
    }

    static Database db() {
        // buildActivity().get() builds the activity without running its lifecycle. Here it serves
        // only as the Context that getDatabase needs.
        return PhotoScreensaverApplication.getDatabase(Robolectric.buildActivity(Activity.class).get());
    }
}
