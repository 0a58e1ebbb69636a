/*
 * Stand-in for the outside weather data service that the weather card's data comes from. It
 * fetches nothing: it answers with the report last put into it, or with none.
 */
package weatherdata;

public class WeatherSource {

    public static class Report {
        public final String city;
        public final int temperature;
        public final String condition;

        public Report(String city, int temperature, String condition) {
            this.city = city;
            this.temperature = temperature;
            this.condition = condition;
        }
    }

    private static Report report;

    public static void put(Report r) {
        report = r;
    }

    /** The weather at the place, or null when the service has none. */
    public static Report query(double latitude, double longitude) {
        return report;
    }
}
