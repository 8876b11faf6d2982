package com.zalvilor.android.photoscreensaver.purchases;

import android.content.Context;

import com.zalvilor.android.photoscreensaver.R;

/**
 * The one-time purchases the app sells. The id is the store product id (SKU) and also the
 * entitlement id, so the purchase helpers map store answers back with fromId.
 */
public enum Item {

    UNLOCK_GALLERY("unlock_gallery", R.string.purchases_unlock_gallery_title, R.string.purchases_unlock_gallery_description),
    UNLOCK_SCREENSAVER("unlock_screensaver", R.string.purchases_unlock_screensaver_title, R.string.purchases_unlock_screensaver_description);

    private final String id;
    private final int titleResId;
    private final int descriptionResId;

    Item(final String id, final int titleResId, final int descriptionResId) {
        this.id = id;
        this.titleResId = titleResId;
        this.descriptionResId = descriptionResId;
    }

    /**
     * Null when no item has this id, e.g. a product the store still lists but the app dropped.
     */
    public static Item fromId(final String id) {
        for (final Item item : values()) {
            if (item.id.equals(id)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Null when the ordinal is out of range.
     */
    public static Item fromOrdinal(final int ordinal) {
        final Item[] items = values();
        return ordinal >= 0 && ordinal < items.length ? items[ordinal] : null;
    }

    public String getId() {
        return id;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public int getDescriptionResId() {
        return descriptionResId;
    }

    public String getName(final Context context) {
        return context.getString(titleResId);
    }
}
