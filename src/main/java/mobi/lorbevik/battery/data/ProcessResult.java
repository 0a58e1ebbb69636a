/*
 * Holds only the ResultProcessType enum, whose single value is CLEAN.
 */
package mobi.lorbevik.battery.data;

/**
 * What a result screen reports on; handed to it as the Serializable extra "ProcessType".
 */
public class ProcessResult {

    public enum ResultProcessType {
        CLEAN
    }
}
