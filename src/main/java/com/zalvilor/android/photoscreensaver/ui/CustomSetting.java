package com.zalvilor.android.photoscreensaver.ui;

import android.graphics.drawable.Drawable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A card "button" shown among albums and photos (settings, browse and play rows, show-all /
 * hide-all cells). CardPresenter shows the image as the card's main image and the icon as its
 * badge, scales the main image by the scale, and keeps the two actions as view tags: a click runs
 * the primary action, a long press the secondary one.
 */
public class CustomSetting {

    private static final Logger LOG = LoggerFactory.getLogger(CustomSetting.class);

    private final String title;
    private String summary;
    private Drawable image;
    private final Drawable icon;
    private final Runnable primaryAction;
    private final Runnable secondaryAction;
    private final float scale;
    // Kept as given; CardPresenter takes its card type from its builder.
    private final int cardType;

    /**
     * @param cardType 1 for a small card, 2 for a large one.
     */
    public CustomSetting(final String title, final String summary, final Drawable image, final Drawable icon,
                         final Runnable primaryAction, final Runnable secondaryAction, final float scale,
                         final int cardType) {
        this.title = title;
        this.summary = summary;
        this.image = image;
        this.icon = icon;
        this.primaryAction = primaryAction;
        this.secondaryAction = secondaryAction;
        this.scale = scale;
        this.cardType = cardType;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(final String summary) {
        this.summary = summary;
    }

    public Drawable getImage() {
        return image;
    }

    public void setImage(final Drawable image) {
        this.image = image;
    }

    public Drawable getIcon() {
        return icon;
    }

    public float getScale() {
        return scale;
    }

    public Runnable getPrimaryAction() {
        return primaryAction;
    }

    public Runnable getSecondaryAction() {
        return secondaryAction;
    }

    /**
     * Runs the primary action, if there is one.
     */
    public void performAction() {
        if (primaryAction != null) {
            LOG.debug("Performing action of: {}", title);
            primaryAction.run();
        }
    }

    @Override
    public String toString() {
        return "CustomSetting{" + title + "}";
    }
}
