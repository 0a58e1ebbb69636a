/*
 * Enums for security screens; ScanType travels as a Serializable extra under
 * Extras.Keys.SCAN_TYPE.
 */
package dotc.suposecurity.model;

/**
 * Kinds of scan.
 */
public class ScanEnums {

    public enum ScanType {
        SECURITY_SCAN, DEEP_SCAN, PRIVACY_CLEAN, BATTERY, CLEAN, CPU_COOLER
    }

    public enum ScanMode {
        ONKEYSCAN
    }
}
