package mobi.lorbevik.battery.util;

/**
 * Settings for the outside services. The config server is the local stand-in (stubs/configserver);
 * point these at the machine that runs it.
 */
public class AppConstants {
    /** Host of the config server, handed to the bundled SDKs. */
    public static String CONFIG_HOST = "http://127.0.0.1:8711";
    /** The app's own config requests (ConfigLoader) go here. */
    public static String CONFIG_URL = CONFIG_HOST + "/p/config";
}
