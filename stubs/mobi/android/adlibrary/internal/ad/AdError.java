/*
 * Stand-in for the outside ad service (mobi.android.adlibrary): only the members the app calls.
 * It loads no ad from any network.
 */
package mobi.android.adlibrary.internal.ad;

public class AdError {
    public static final int NO_FILL = 1;
    public final int code;
    public final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return code + " " + message;
    }
}
