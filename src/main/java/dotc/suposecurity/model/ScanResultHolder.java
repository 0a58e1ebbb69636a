/*
 * Declares only an empty static nested Item class with no fields or methods.
 */
package dotc.suposecurity.model;

public class ScanResultHolder {
    public static class Item {
    }
}
