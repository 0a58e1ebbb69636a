/*
 * Stand-in for the outside ad service (mobi.android.adlibrary): only the members the app calls.
 * It loads no ad from any network.
 */
package mobi.android.adlibrary.internal.ad.bean;

/** An ad slot's settings. */
public class AdNode {
    public String slot_id;
    public String slot_name;
}
