package standin;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the web stand-ins on a folder, each on its part of it: nasa/ (images), and closes them all. The start
 * (-Dstart.web=DIR) and the tests use it.
 */
public final class WebStandIns implements AutoCloseable {
    private final List<StandInServer> servers = new ArrayList<>();

    private WebStandIns() {
    }

    /** Starts a stand-in for each part that the folder holds; an empty name starts none. */
    public static WebStandIns start(final String dir) throws IOException {
        final WebStandIns standIns = new WebStandIns();
        if (!dir.isEmpty()) {
            final File root = new File(dir);
            if (new File(root, "nasa").isDirectory()) {
                standIns.servers.add(new NasaStandIn(new File(root, "nasa")));
            }
        }
        return standIns;
    }

    @Override
    public void close() {
        servers.forEach(StandInServer::close);
    }
}
