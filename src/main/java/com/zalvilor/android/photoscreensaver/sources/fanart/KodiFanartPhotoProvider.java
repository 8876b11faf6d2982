/*
 * Fanart provider whose movies and TV shows come from a Kodi library at the account's address. It
 * connects in the constructor, retrying once over the other loopback protocol for local addresses,
 * and reports a refused connection as KodiUnavailableException. The IMDB and TVDB numbers of
 * Kodi's movies and shows feed the base class's album lookup, and dispose closes the connection.
 */
package com.zalvilor.android.photoscreensaver.sources.fanart;

import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.sources.fanart.client.kodi.KodiClient;
import com.zalvilor.android.photoscreensaver.sources.fanart.client.kodi.transferables.Movie;
import com.zalvilor.android.photoscreensaver.sources.fanart.client.kodi.transferables.TVShow;
import com.zalvilor.android.photoscreensaver.sources.fanart.client.themoviedb.TheMovieDbClient;
import com.zalvilor.android.photoscreensaver.sources.fanart.data.KodiFanartAccountData;

import java.io.IOException;
import java.net.ConnectException;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;

public class KodiFanartPhotoProvider extends FanartPhotoProvider<KodiFanartAccountData> {

    private static final Logger LOG = org.slf4j.LoggerFactory.getLogger(KodiFanartPhotoProvider.class);

    private static KodiClient connect(final String address) throws IOException {
        try {
            return new KodiClient(address);
        } catch (ConnectException e) {
            if ("localhost".equals(address) || "127.0.0.1".equals(address)) {
                final String alternativeAddress = "::1";

                LOG.debug("Failed to connect to Kodi on IPV4 ({}), trying IPV6 ({}).", address, alternativeAddress);
                return new KodiClient(alternativeAddress);
            } else if ("localhost".equals(address) || "::1".equals(address)) {
                final String alternativeAddress = "127.0.0.1";

                LOG.debug("Failed to connect to Kodi on IPV6 ({}), trying IPV4 ({}).", address, alternativeAddress);
                return new KodiClient(alternativeAddress);
            }

            throw e;
        }
    }

    private final KodiClient kodi;

    public KodiFanartPhotoProvider(final TheMovieDbClient client, final Database database, final Account<KodiFanartAccountData> account) {
        super(client, database, account);

        final String address = account.getData().getAddress();

        try {
            kodi = connect(address);
        } catch (ConnectException e) {
            // A refused connection, including a failed retry, becomes KodiUnavailableException;
            // any other I/O failure goes through handleException.
            throw new KodiUnavailableException(address, e);
        } catch (IOException e) {
            throw handleException(e);
        }
    }

    @Override
    public void dispose() {
        // The base class is disposed first; a failure to close Kodi is only logged, so dispose
        // does not throw it.
        super.dispose();
        try {
            kodi.close();
        } catch (IOException e) {
            LOG.warn("Failed to close connection to Kodi", e);
        }
    }

    @Override
    protected Set<String> getImdbNumbers() {
        try {
            // Collected into a set, so movies that share an IMDB number lead to a single lookup;
            // any failure reaching Kodi goes through handleException.
            return kodi.getMovies().stream().map(Movie::getImdbNumber).collect(Collectors.toSet());
        } catch (Exception e) {
            throw handleException(e);
        }
    }

    @Override
    protected Set<String> getTvdbNumbers() {
        try {
            // Same as the movie path, but using each show's TVDB number.
            return kodi.getTvShows().stream().map(TVShow::getTvdbNumber).collect(Collectors.toSet());
        } catch (Exception e) {
            throw handleException(e);
        }
    }

}
