/*
 * Image sizes the photo API can be asked for. Each has a numeric id sent in requests and a target
 * shape: a fixed width and height, a fixed height, or a cap on the longer side. fromId maps ids
 * back through a map filled once when the enum loads. calculateSize predicts the pixel size of a
 * rendition from the original's dimensions.
 */
package com.zalvilor.android.photoscreensaver.sources.fivehundredpx.client.constants;

import android.util.Size;

import com.google.api.client.util.Maps;

import java.util.Map;

public enum PhotoSize {

    SQUARE_70(1, 70, 70, 70),
    SQUARE_140(2, 140, 140, 140),
    SQUARE_280(3, 280, 280, 280),
    SQUARE_100(100, 100, 100, 100),
    SQUARE_200(200, 200, 200, 200),
    SQUARE_440(440, 440, 440, 440),
    SQUARE_600(600, 600, 600, 600),
    MAX_900(4, null, null, 900),
    MAX_900_2(22, null, null, 900),
    MAX_1170(5, null, null, 1170),
    VERTICAL_1080(6, null, 1080, null),
    VERTICAL_300(20, null, 300, null),
    VERTICAL_600(21, null, 600, null),
    MAX_256(30, null, null, 256),
    VERTICAL_450(31, null, 450, null),
    MAX_1080(1080, null, null, 1080),
    MAX_1600(1600, null, null, 1600),
    MAX_2048(2048, null, null, 2048);

    private static final Map<Integer, PhotoSize> sizes = Maps.newHashMap();

    static {
        for (final PhotoSize size : PhotoSize.values()) {
            // Every constant has a distinct id, so no entry overwrites another.
            sizes.put(size.getId(), size);
        }
    }

    // Derives the missing dimension from the original aspect ratio
    private static Size calculateSize(final Integer desiredWidth, final Integer desiredHeight, final int width, final int height) {
        // When both dimensions are fixed, the original ratio is ignored.
        if (desiredWidth != null && desiredHeight != null) {
            return new Size(desiredWidth, desiredHeight);
        }
        if (desiredWidth != null) {
            // For example, desiredWidth 1080 on a 4000x3000 original gives scale 0.27 and height
            // 810; the int cast truncates any fraction.
            final double scale = desiredWidth / (double)width;
            return new Size(desiredWidth, (int)(height * scale));
        }
        if (desiredHeight != null) {
            final double scale = desiredHeight / (double)height;
            return new Size((int)(width * scale), desiredHeight);
        }
        return null;
    }

    /**
     * Returns null for an id that no constant has.
     */
    public static PhotoSize fromId(final int id) {
        return sizes.get(id);
    }

    private final int id;
    private final Integer width;
    private final Integer height;
    private final Integer max;

    PhotoSize(final int id, final Integer width, final Integer height, final Integer max) {
        this.id = id;
        this.width = width;
        this.height = height;
        this.max = max;
    }

    public Size calculateSize(final int width, final int height) {
        final Size size = PhotoSize.calculateSize(this.width, this.height, width, height);
        if (size != null) {
            return size;
        }
        // The cap goes to the longer side, and a square or portrait original caps its height, so
        // MAX_1080 on 3000x4000 gives 810x1080.
        if (max != null) {
            if (width > height) return PhotoSize.calculateSize(max, null, width, height);
            else return PhotoSize.calculateSize(null, max, width, height);
        }
        return null;
    }

    public int getId() {
        return id;
    }

}
