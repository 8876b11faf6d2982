/*
 * Fetches current conditions for one city from the OpenWeatherMap API and caches them in app
 * settings. getWeather returns the stored Weather while its expiry lies in the future. Otherwise
 * it calls loadWeather, which downloads the JSON, maps its fields into a Weather that expires
 * thirty minutes later, and the result is saved back. The request URL and HTTP client are built
 * once per instance.
 */
package com.zalvilor.android.photoscreensaver.service.weather;

import com.zalvilor.android.photoscreensaver.settings.Setting;
import com.zalvilor.android.photoscreensaver.settings.SettingsHelper;
import com.zalvilor.android.photoscreensaver.util.DateUtil;
import com.zalvilor.android.photoscreensaver.util.io.NetworkUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WeatherProvider {

    private static final Logger LOG = LoggerFactory.getLogger(WeatherProvider.class);

    private static final String OPEN_WEATHER_MAP_API = "https://api.openweathermap.org/data/2.5/weather?APPID=%s&&units=metric&q=%s";
    /**
     * Lifetime of a loaded result; loadWeather adds it to the current time to set the expiry.
     */
    private static final int REFRESH_FREQUENCY_MINS = 30;
    /**
     * Cloud cover percentages above this mark count as cloudy: 40 is treated as clear and 41 as
     * cloudy.
     */
    private static final int CLEAR_SKY_CLOUDINESS_LIMIT = 40;

    public final static String ICON_FONT_FILE = "fonts/weathericons-regular-webfont.ttf";

    private final OkHttpClient http;
    private final URL url;

    public WeatherProvider(final String apiKey, final String city) {
        try {
            // The city is URL-encoded so that names with spaces keep the query valid, turning "New
            // York" into "New+York". UTF-8 is always supported, so the checked exceptions are
            // rethrown unchecked.
            this.url = new URL(String.format(OPEN_WEATHER_MAP_API, apiKey, URLEncoder.encode(city, "UTF-8")));
            this.http = NetworkUtil.buildHttpClient();
        } catch (MalformedURLException | UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    private Weather loadWeather() {
        try {
            final JSONObject json = NetworkUtil.getJsonUrl(http, url);
            // The API reports its status in the "cod" field; any value other than 200 is logged
            // and yields null instead of a Weather.
            if (json.getInt("cod") != 200) {
                LOG.debug("Failed to lookup weather from OpenWeatherApi: error code {}", json.getInt("cod"));
                return null;
            }
            // Only the first entry of the "weather" array supplies the condition id.
            final int weatherId = json.getJSONArray("weather").getJSONObject(0).getInt("id");
            final boolean isCloudy = json.getJSONObject("clouds").getInt("all") > CLEAR_SKY_CLOUDINESS_LIMIT;
            final int temperature = json.getJSONObject("main").getInt("temp");
            final JSONObject sys = json.getJSONObject("sys");
            // The API gives sunrise and sunset in epoch seconds, while Date expects milliseconds,
            // hence the conversion.
            final Date sunset = new Date(TimeUnit.SECONDS.toMillis(sys.getLong("sunset")));
            final Date sunrise = new Date(TimeUnit.SECONDS.toMillis(sys.getLong("sunrise")));

            final Date expiry = DateUtil.add(DateUtil.currentTime(), REFRESH_FREQUENCY_MINS, TimeUnit.MINUTES);
            return new Weather(temperature, weatherId, isCloudy, sunrise, sunset, expiry);
        } catch (IOException e) {
            LOG.warn("Failed to load OpenWeatherApi: {}", e.toString());
        } catch (Exception e) {
            LOG.error("Failed to parse OpenWeatherApi", e);
        }
        return null;
    }

    public Weather getWeather(final SettingsHelper settings) {
        Weather weather = settings.get(Setting.WEATHER_RESULT);
        // A result is reloaded when none is stored or when its expiry is not after now, so an
        // expiry equal to the current instant already counts as stale.
        if (weather == null || !weather.getExpiry().after(new Date())) {
            weather = loadWeather();
            // A failed load is not stored, and null is returned even if a stale cached value
            // existed, so the next call tries again.
            if (weather != null) {
                LOG.debug("Using new weather information: {}", weather);
                settings.set(Setting.WEATHER_RESULT, weather);
            }
        } else {
            LOG.debug("Using cached weather information: {}", weather);
        }
        return weather;
    }
}
