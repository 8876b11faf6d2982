/*
 * Immutable weather snapshot holding the temperature, condition id, cloudiness flag, sunrise and
 * sunset, and the time after which it should be fetched again. Jackson annotations on the
 * constructor and getters let it be written to JSON and rebuilt with the same property names.
 */
package com.zalvilor.android.photoscreensaver.service.weather;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

import java.util.Date;

public class Weather {

    private final int temperature;
    private final boolean isCloudy;
    private final int weatherId;

    private final Date sunrise;
    private final Date sunset;
    /**
     * Moment after which the snapshot counts as stale; callers compare it with the current time to
     * decide whether to reload.
     */
    private final Date expiry;

    /**
     * Jackson uses this constructor when reading JSON, matching each argument to the property of
     * the same name.
     */
    @JsonCreator
    public Weather(@JsonProperty("temperature") final int temperature,
                   @JsonProperty("weatherId") final int weatherId,
                   @JsonProperty("isCloudy") final boolean isCloudy,
                   @JsonProperty("sunrise") final Date sunrise,
                   @JsonProperty("sunset") final Date sunset,
                   @JsonProperty("expiry") final Date expiry) {
        this.temperature = temperature;
        this.weatherId = weatherId;
        this.isCloudy = isCloudy;
        this.sunrise = sunrise;
        this.sunset = sunset;
        this.expiry = expiry;
    }

    @JsonProperty
    public Date getExpiry() {
        return expiry;
    }

    @JsonProperty
    public Date getSunrise() {
        return sunrise;
    }

    @JsonProperty
    public Date getSunset() {
        return sunset;
    }

    @JsonProperty
    public int getTemperature() {
        return temperature;
    }

    @JsonProperty
    public int getWeatherId() {
        return weatherId;
    }

    /**
     * The explicit name keeps the property "isCloudy"; without it Jackson would derive "cloudy"
     * from the getter, and the name would no longer match the constructor argument.
     */
    @JsonProperty("isCloudy")
    public boolean isCloudy() {
        return isCloudy;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("temperature", temperature)
                .add("weatherId", weatherId)
                .add("isCloudy", isCloudy)
                .add("sunrise", sunrise)
                .add("sunset", sunset)
                .add("expiry", expiry)
                .toString();
    }
}
