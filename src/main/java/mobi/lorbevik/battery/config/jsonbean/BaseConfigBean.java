/*
 * Contract every config bean meets: a version number and a validity check.
 */
package mobi.lorbevik.battery.config.jsonbean;

public interface BaseConfigBean {
    int getVersion();
    boolean isValid();
}
