/*
 * Key names for intent extras; UninstallAppActivity passes the scan type under SCAN_TYPE.
 */
package dotc.suposecurity.other;

/**
 * Intent extra keys of the security screens.
 */
public class Extras {

    public static class Keys {
        public static final String SCAN_TYPE = "SCAN_TYPE";
    }
}
