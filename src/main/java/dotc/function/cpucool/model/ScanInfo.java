/*
 * Scan kinds for the cooler module; the constants match ScanEnums.ScanType, but the two are
 * separate types.
 */
package dotc.function.cpucool.model;

public class ScanInfo {

    public enum ScanType {
        SECURITY_SCAN, DEEP_SCAN, PRIVACY_CLEAN, BATTERY, CLEAN, CPU_COOLER
    }
}
