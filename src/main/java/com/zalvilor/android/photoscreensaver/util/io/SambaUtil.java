/*
 * Helpers for SMB shares through jcifs. They wrap an SmbFile as a Guava ByteSource that opens a
 * new buffered stream on each read, and they set jcifs client options that apply to the whole
 * process.
 */
package com.zalvilor.android.photoscreensaver.util.io;

import com.google.common.io.ByteSource;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import jcifs.smb.SmbFile;
import jcifs.util.LogStream;

import org.slf4j.Logger;

public class SambaUtil {

    private static final Logger LOG = org.slf4j.LoggerFactory.getLogger(SambaUtil.class);
    private static final int RECV_BUFFER_SIZE = 65536;

    public static ByteSource asByteSource(final SmbFile file) {
        return new ByteSource() {
            @Override
            public InputStream openStream() throws IOException {
                // Each openStream opens a new input stream on the share, behind a 64 KiB buffer.
                return new BufferedInputStream(file.getInputStream(), RECV_BUFFER_SIZE);
            }

            @Override
            public String toString() {
                return "SambaUtil.asByteSource(" + file + ")";
            }
        };
    }

    /**
     * jcifs.Config properties are global, so they affect every later SmbFile. A failure is only
     * logged, and the settings not yet applied keep their defaults.
     */
    public static void configure(final boolean debug) {
        try {
            jcifs.Config.setProperty("jcifs.smb.client.dfs.disabled", "true");
            jcifs.Config.setProperty("jcifs.smb.client.useExtendedSecurity", "false");
            jcifs.Config.setProperty("jcifs.smb.client.tcpNoDelay", "true");
            if (debug) LogStream.setLevel(2);
        } catch (Exception e) {
            LOG.warn("Failed to configure jcifs", e);
        }
    }

}
