/*
 * Checks the header's first and third values against fixed constants and stores the rest under
 * numbered tags on a new directory. The directory is registered with the metadata before any
 * reading, and any exception is turned into an error message on it. Values read before a failure
 * stay stored, so a truncated header still yields partial results.
 */
package com.drew.metadata.z;

import com.drew.metadata.Metadata;
import com.drew.metadata.b_2;

import e.d.a.d_2;
import e.d.b.o;

/**
 * Reads the PCX file header into a directory.
 */
public class c_2
{
    public void a(o reader, Metadata metadata)
    {
        reader.u(false);

        b_2 directory = new b_2();
        // Registering before the try block keeps the directory in the metadata even when reading
        // fails at the first value.
        metadata.a(directory);

        try
        {
            // A mismatch throws, and the catch below records the message, so tags 1 to 14 are
            // never written for such input.
            if (reader.i() != 0x0a) throw new d_2("Invalid PCX identifier byte");
            directory.J(1, reader.i());
            if (reader.i() != 0x01) throw new d_2("Invalid PCX encoding byte");
            directory.J(2, reader.t());
            directory.J(3, reader.r());
            directory.J(4, reader.r());
            directory.J(5, reader.r());
            directory.J(6, reader.r());
            directory.J(7, reader.r());
            directory.J(8, reader.r());

            // Tag 9 gets a 48-length block rather than a single number.
            directory.C(9, reader.d(48));

            // reserved byte
            reader.v(1L);

            directory.J(10, reader.t());
            directory.J(11, reader.r());

            int paletteInfo = reader.r();
            // A zero value is treated as absent and not stored, so tag 12 exists only when
            // nonzero; tags 13 and 14 follow the same rule.
            if (paletteInfo != 0) directory.J(12, paletteInfo);

            int hscreensize = reader.r();
            if (hscreensize != 0) directory.J(13, hscreensize);

            int vscreensize = reader.r();
            if (vscreensize != 0) directory.J(14, vscreensize);

        } catch (Exception e) {
            // The exception is recorded on the directory instead of being rethrown, so callers
            // never see it.
            directory.a("Exception reading PCX file metadata: " + e.getMessage());
        }
    }
}
