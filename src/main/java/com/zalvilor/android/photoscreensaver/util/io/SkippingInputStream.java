/*
 * Input stream wrapper whose skip keeps calling the inner skip until n bytes are skipped or a call
 * skips none.
 */
package com.zalvilor.android.photoscreensaver.util.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class SkippingInputStream extends FilterInputStream {

    public SkippingInputStream(final InputStream in) {
        super(in);
    }

    @Override
    public long skip(final long n) throws IOException {
        long toSkip = n;
        while (toSkip > 0) {
            final long skipped = in.skip(toSkip);
            // Stopping on zero avoids looping forever at end of stream: skipping 100 with 60 bytes
            // left returns 60.
            if (skipped == 0) {
                break;
            }
            toSkip -= skipped;
        }
        return (n - toSkip);
    }

}
