package com.zalvilor.android.photoscreensaver.sources.fanart;

import java.net.ConnectException;

/**
 * Kodi refused the connection at the account's address (not running, or remote control off).
 * Unchecked, as it escapes the provider's constructor; the sync reports it as a warning.
 */
public class KodiUnavailableException extends RuntimeException {

    private final String address;

    public KodiUnavailableException(final String address, final ConnectException cause) {
        super(String.format("Kodi is not available on %s", address), cause);
        this.address = address;
    }

    public String getAddress() {
        return address;
    }
}
