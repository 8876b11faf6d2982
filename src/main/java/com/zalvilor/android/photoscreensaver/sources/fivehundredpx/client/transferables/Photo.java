/*
 * Immutable view of one photo as returned by the API, built by Jackson through the annotated
 * constructor. The images array binds to a list of Source renditions, and the nsfw flag is stored
 * inverted as a safe-for-work flag.
 */
package com.zalvilor.android.photoscreensaver.sources.fivehundredpx.client.transferables;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;
import java.util.List;

public class Photo {

    private final long id;
    private final String name;
    private final String description;
    private final Date created;
    private final Double latitude;
    private final Double longitude;
    private final int width;
    private final int height;
    private final List<Source> sources;
    private final User user;
    private final boolean safeForWork;

    /**
     * Jackson matches JSON keys to these names, so created_at fills created and images fills
     * sources. Absent primitive fields such as width, height or nsfw take their zero or false
     * defaults, while latitude and longitude stay null when missing.
     */
    public Photo(@JsonProperty("id") final long id,
                 @JsonProperty("name") final String name,
                 @JsonProperty("description") final String description,
                 @JsonProperty("created_at") final Date created,
                 @JsonProperty("latitude") final Double latitude,
                 @JsonProperty("longitude") final Double longitude,
                 @JsonProperty("width") final int width,
                 @JsonProperty("height") final int height,
                 @JsonProperty("images") final List<Source> images,
                 @JsonProperty("user") final User user,
                 @JsonProperty("nsfw") final boolean nsfw) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.created = created;
        this.latitude = latitude;
        this.longitude = longitude;
        this.width = width;
        this.height = height;
        this.sources = images;
        this.user = user;
        // A missing nsfw field therefore counts as safe for work.
        this.safeForWork = !nsfw;
    }

    public Date getCreated() {
        return created;
    }

    public String getDescription() {
        return description;
    }

    public int getHeight() {
        return height;
    }

    public long getId() {
        return id;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the list Jackson built, not a copy, so changes made by callers show up here.
     */
    public List<Source> getSources() {
        return sources;
    }

    public User getUser() {
        return user;
    }

    public int getWidth() {
        return width;
    }

    public boolean isSafeForWork() {
        return safeForWork;
    }

}
