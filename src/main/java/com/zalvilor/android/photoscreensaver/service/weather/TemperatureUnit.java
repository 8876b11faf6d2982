/*
 * Temperature units offered as a setting, each holding a string resource for its title and a
 * conversion from the metric (Celsius) value.
 */
package com.zalvilor.android.photoscreensaver.service.weather;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.ui.leanback.selection.enums.SettingEnum;
import com.google.common.base.Preconditions;

import java.util.function.Function;

public enum TemperatureUnit implements SettingEnum {
    METRIC(Function.identity(), R.string.pref_weather_unit_options_celcius),
    /**
     * The int cast truncates toward zero, so 21 gives 69.8 and becomes 69.
     */
    IMPERIAL(t -> (int)(t * 1.8 + 32), R.string.pref_weather_unit_options_fahrenheit);
    private final int title;
    private final Function<Integer, Integer> fromMetric;
    TemperatureUnit(final Function<Integer, Integer> fromMetric, final int title) {
        this.fromMetric = fromMetric;
        this.title = title;
    }
    public int fromMetric(final int temperature) {
        // The function yields a boxed Integer, so the null check guards the unboxing.
        return Preconditions.checkNotNull(fromMetric.apply(temperature)).intValue();
    }
    @Override
    public int getDescription() {
        // Both units return -1 here, unlike the title, which is a string resource.
        return -1;
    }
    @Override
    public int getTitle() {
        return title;
    }
}
