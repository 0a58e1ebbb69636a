/*
 * Turns a Celsius reading into a display level, a unit and a local value, treating a
 * default-locale country of US or USA (compared case-insensitively) as Fahrenheit and every other
 * region as Celsius. The locale is read afresh on each call, so a change of default takes effect
 * at once.
 */
package dotc.function.cpucool.common;

import java.util.Locale;

import dotc.function.cpucool.util.TemperatureConverter;

public class TemperatureUtils {

    /**
     * Three bands on the raw value: below 35 gives 3, 35 to 44 gives 4, 45 and above gives 5; for
     * example 40 gives 4.
     */
    public static int metricLevel(int temperature) {
        if (temperature < 35) {
            return 3;
        } else if (temperature < 45 ) {
            return 4;
        } else {
            return 5;
        }
    }


    /**
     * Same thresholds as metricLevel with each level four higher, so 40 gives 8.
     */
    public static int usLevel(int temperature) {
        if (temperature < 35) {
            return 7;
        } else if (temperature < 45 ) {
            return 8;
        } else {
            return 9;
        }
    }

    public static int levelForTemperature(int temperature) {
        String countryCode = Locale.getDefault().getCountry().toLowerCase().trim();
        if ("US".equalsIgnoreCase(countryCode) || "USA".equalsIgnoreCase(countryCode)) {
            return usLevel(temperature);
        } else {
            return metricLevel(temperature);
        }
    }

    public static String temperatureUnit() {
        String countryCode = Locale.getDefault().getCountry().toLowerCase().trim();
        if ("US".equalsIgnoreCase(countryCode) || "USA".equalsIgnoreCase(countryCode)) {
            return "°F";
        } else {
            return "°C";
        }
    }

    public static int toLocalTemperature(int temperature) {
        String countryCode = Locale.getDefault().getCountry().toLowerCase().trim();
        if ("US".equalsIgnoreCase(countryCode) || "USA".equalsIgnoreCase(countryCode)) {
            // The int cast drops any fractional part of the converted value.
            return (int) TemperatureConverter.celsiusToFahrenheit(temperature);
        } else {
            return temperature;
        }
    }

}
