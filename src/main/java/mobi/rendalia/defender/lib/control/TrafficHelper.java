/*
 * Works as a screen-state listener. On screen-off it snapshots the device's total received plus
 * sent byte count. On screen-on it takes a second count and hands the difference, formatted as a
 * readable size, to the listener. Both counts must be available and a screen-off must have come
 * first, since the snapshot starts at -1.
 */
package mobi.rendalia.defender.lib.control;

import android.content.Context;
import android.net.TrafficStats;
import android.text.format.Formatter;

/**
 * Measures the data sent and received while the screen was off, and reports it on screen-on.
 */
public class TrafficHelper implements ScreenObserver.ScreenStateListener {
    private final Context mContext;
    private ITrafficHelper mListener;
    /**
     * -1 until the first screen-off, and again after any screen-off whose counters were
     * unsupported.
     */
    private long mBytesAtScreenOff = -1;

    public interface ITrafficHelper {
        void updateStandbyTraffic(String marks);
    }

    public TrafficHelper(Context context) {
        mContext = context;
    }

    public void setTrafficListener(ITrafficHelper listener) {
        mListener = listener;
    }

    /** -1 when the device does not count traffic. */
    private static long totalBytes() {
        long rx = TrafficStats.getTotalRxBytes();
        long tx = TrafficStats.getTotalTxBytes();
        if (rx == TrafficStats.UNSUPPORTED || tx == TrafficStats.UNSUPPORTED) {
            return -1;
        }
        return rx + tx;
    }

    @Override
    public void onScreenOff() {
        mBytesAtScreenOff = totalBytes();
    }

    @Override
    public void onScreenOn() {
        long now = totalBytes();
        // Skipped when no screen-off has been seen or either count is -1. Math.max turns a
        // negative difference into 0. For example, 5,000,000 bytes at off and 6,200,000 at on
        // reports 1,200,000 bytes, formatted.
        if (mListener != null && mBytesAtScreenOff >= 0 && now >= 0) {
            mListener.updateStandbyTraffic(Formatter.formatFileSize(mContext, Math.max(0, now - mBytesAtScreenOff)));
        }
    }

    @Override
    public void onUserPresent() {
    }
}
