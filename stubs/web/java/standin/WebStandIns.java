package standin;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the web stand-ins on a folder, each on its part of it: nasa/ (images), guardian/ (galleries), places.csv (the weather and the
 * place names, see {@link Places}), and closes them all. The start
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
            if (new File(root, "guardian").isDirectory()) {
                standIns.servers.add(new GuardianStandIn(new File(root, "guardian")));
            }
            if (new File(root, "places.csv").isFile()) {
                final Places places = new Places(new File(root, "places.csv").toPath());
                standIns.servers.add(new WeatherStandIn(places));
                standIns.servers.add(new GeocodeStandIn(places));
            }
        }
        return standIns;
    }

    @Override
    public void close() {
        servers.forEach(StandInServer::close);
    }
}
