/*
 * Maps weather condition ids to HTML character references into an icon font, choosing between a
 * cloudy glyph and clear-day or clear-night glyphs. A static table is built once when the class
 * loads and holds one WeatherIcon per listed id. getHtmlCode looks an id up, falls back to its
 * hundreds group when the exact id is absent, and asks the entry it finds for the variant matching
 * the cloudy and day flags. Instances are created only by the table and never change afterwards.
 */
package com.zalvilor.android.photoscreensaver.service.weather;

import com.google.common.collect.Maps;

import java.util.Map;

public class WeatherIcon {

    /**
     * These codes are appended after "&#xf0" in getHtmlCode to form an HTML hex character
     * reference into the icon font.
     */
    private static final String THUNDER = "1e";
    private static final String DRIZZLE = "64";
    private static final String RAIN = "19";
    private static final String SLEET = "b5";
    private static final String MIST = "14";
    private static final String SMOKE = "c7";
    private static final String SAND_WHIRLS = "82";
    private static final String SNOW = "76";
    private static final String SUN = "0d";
    private static final String MOON = "2e";
    private static final String TORNADO = "56";
    private static final String DUST = "63";
    private static final String VOLCANIC_ASH = "c8";
    private static final String HURRICANE = "73";
    private static final String WINDY = "50";
    private static final String HAIL = "15";

    /**
     * This code and the ones below serve as day or night variants in three-way entries; CLOUD is
     * also the cloudy variant for ids 800, 801 and 951, and the day variant for 801.
     */
    private static final String SLEET_MOON = "b4";

    private static final String SLEET_SUN = "b2";
    private static final String CLOUD = "13";
    private static final String DRIZZLE_SUN = "65";
    private static final String THUNDER_SUN = "0e";
    private static final String RAIN_SUN = "08";
    private static final String HAIL_SUN = "04";
    private static final String CLOUD_MOON = "86";
    private static final String DRIZZLE_MOON = "2a";
    private static final String THUNDER_MOON = "2c";
    private static final String RAIN_MOON = "28";
    private static final String HAIL_MOON = "24";

    /**
     * Keys are either exact condition ids or hundreds-group ids such as 200, 300 and 500; the
     * group ids also act as fallbacks for unlisted ids in the same group.
     */
    private static final Map<Integer, WeatherIcon> ICONS = Maps.newHashMap();

    static {
        // Single-argument entries use the same code whatever the cloudy and day flags are;
        // three-argument entries pick a code per flag.
        ICONS.put(200, new WeatherIcon(THUNDER, THUNDER_SUN, THUNDER_MOON));                    // thunderstorm w/ rain
        ICONS.put(300, new WeatherIcon(DRIZZLE, DRIZZLE_SUN, DRIZZLE_MOON));                    // drizzle
        ICONS.put(500, new WeatherIcon(RAIN, RAIN_SUN, RAIN_MOON));                             // rain
        ICONS.put(511, new WeatherIcon(SNOW));                                                  // freezing rain
        ICONS.put(600, new WeatherIcon(SNOW));                                                  // snow
        ICONS.put(611, new WeatherIcon(SLEET, SLEET_SUN, SLEET_MOON));                          // sleet
        ICONS.put(612, new WeatherIcon(SLEET, SLEET_SUN, SLEET_MOON));
        ICONS.put(700, new WeatherIcon(MIST));                                                  // misty
        ICONS.put(701, new WeatherIcon(MIST));                                                  // mist
        ICONS.put(711, new WeatherIcon(SMOKE));                                                 // smoke
        ICONS.put(731, new WeatherIcon(SAND_WHIRLS));                                           // sand/dust whirls
        ICONS.put(741, new WeatherIcon(MIST));                                                  // fog / foggy
        ICONS.put(751, new WeatherIcon(SAND_WHIRLS));                                           // sand
        ICONS.put(761, new WeatherIcon(DUST));                                                  // dust
        ICONS.put(762, new WeatherIcon(VOLCANIC_ASH));                                          // volcanic ash
        ICONS.put(771, new WeatherIcon(THUNDER));                                               // squall
        ICONS.put(781, new WeatherIcon(TORNADO));

        // For id 800, cloudy gives CLOUD, a clear day gives SUN and a clear night gives MOON; 801
        // keeps CLOUD by day and differs only at night.
        ICONS.put(800, new WeatherIcon(CLOUD, SUN, MOON));                                       // sky is clear
        ICONS.put(801, new WeatherIcon(CLOUD, CLOUD, CLOUD_MOON));                                       // few clouds
        ICONS.put(900, new WeatherIcon(TORNADO));                                               // tornado
        ICONS.put(901, new WeatherIcon(THUNDER, THUNDER_SUN, THUNDER_MOON));                    // tropical storm
        ICONS.put(902, new WeatherIcon(HURRICANE));                                             // hurricane
        ICONS.put(903, new WeatherIcon(SNOW));                                                  // cold
        ICONS.put(904, new WeatherIcon(SMOKE));                                                 // hot
        ICONS.put(905, new WeatherIcon(WINDY));                                                 // windy
        ICONS.put(906, new WeatherIcon(HAIL, HAIL_SUN, HAIL_MOON));                             // hail
        ICONS.put(951, new WeatherIcon(CLOUD, SUN, MOON));                                       // calm
        ICONS.put(956, new WeatherIcon(WINDY));
        ICONS.put(957, new WeatherIcon(WINDY));
        ICONS.put(958, new WeatherIcon(WINDY));
        ICONS.put(959, new WeatherIcon(WINDY));
        ICONS.put(960, new WeatherIcon(THUNDER));                                               // storm
        ICONS.put(961, new WeatherIcon(THUNDER));                                               // violent storm
        ICONS.put(962, new WeatherIcon(HURRICANE));                                             // hurricane
    }

    private final String cloudy;
    private final String nonCloudyDay;
    private final String nonCloudyNight;

    /**
     * Delegates so that one code fills all three slots, which makes getIcon ignore both flags.
     */
    private WeatherIcon(final String icon) {
        this(icon, icon, icon);
    }

    private WeatherIcon(final String cloudy, final String nonCloudyDay, final String nonCloudyNight) {
        this.cloudy = cloudy;
        this.nonCloudyDay = nonCloudyDay;
        this.nonCloudyNight = nonCloudyNight;
    }

    public static String getHtmlCode(final int weather, final boolean cloudy, final boolean day) {
        // Unlisted ids fall back to their hundreds group through integer division: 202 is absent,
        // so 100 * (202 / 100) = 200 and the thunder entry is used, and 804 falls back to 800. An
        // id whose group is not listed, such as 450 or anything from 0 to 99, finds no entry.
        final WeatherIcon icon = ICONS.get(ICONS.containsKey(weather) ? weather : 100 * (weather / 100));
        // The result has the form "&#xf0" + code + ";", a hex character reference that shows the
        // intended glyph only when the icon font is applied; callers must handle null for unknown
        // ids.
        return icon == null ? null : "&#xf0" + icon.getIcon(cloudy, day) + ";";
    }

    private String getIcon(final boolean cloudy, final boolean day) {
        // Cloudiness takes precedence: when cloudy is true the day flag is ignored, so day and
        // night give the same code.
        return cloudy ? this.cloudy : day ? nonCloudyDay : nonCloudyNight;
    }
}
