/*
 * Registers itself with the telephony service for call-state changes as soon as it is built, and
 * passes only the ringing state on to the one listener set through setPhoneCallListener. Other
 * states, and a ringing call with no listener set, are dropped. If registration throws, the error
 * is logged and the object stays built but silent. unregister stops the callbacks by listening for
 * no events.
 */
package mobi.rendalia.defender.lib.control;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import mobi.rendalia.defender.lib.utils.DefenderLog;

/**
 * Tells its listener when a call rings.
 */
public class PhoneCallObserver extends PhoneStateListener {
    private final TelephonyManager mTelephonyManager;
    private PhoneCallListener mListener;

    public interface PhoneCallListener {
        void inComing();
    }

    public PhoneCallObserver(Context context) {
        mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            mTelephonyManager.listen(this, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (Exception e) {
            DefenderLog.e("phone state not readable: " + e);
        }
    }

    public void setPhoneCallListener(PhoneCallListener listener) {
        mListener = listener;
    }

    public void unregister() {
        mTelephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
    }

    @Override
    public void onCallStateChanged(int state, String phoneNumber) {
        if (state == TelephonyManager.CALL_STATE_RINGING && mListener != null) {
            mListener.inComing();
        }
    }
}
