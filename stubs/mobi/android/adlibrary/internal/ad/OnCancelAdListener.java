/*
 * Stand-in for the outside ad service (mobi.android.adlibrary): only the members the app calls.
 * It loads no ad from any network.
 */
package mobi.android.adlibrary.internal.ad;

public interface OnCancelAdListener {
    void cancelAd();
}
