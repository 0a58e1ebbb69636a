/*
 * Converts in float math, so 37 °C gives 98.6 °F instead of a value cut down by integer division.
 */
package dotc.function.cpucool.util;

public class TemperatureConverter {

    /**
     * For example, 40 °C gives 104.0 °F.
     */
    public static float celsiusToFahrenheit(int celsius) {
        return celsius * 9f / 5f + 32f;
    }
}
