/*
 * Registers one receiver for screen-on, screen-off and user-present broadcasts in the constructor
 * and forwards each to every added ScreenStateListener in the order added. Listeners live in a
 * plain list, so one added twice is called twice. Because the receiver is registered at
 * construction, unregisterScreenStateBroadcastReceiver must be called once per instance to release
 * it, and it also clears the listeners.
 */
package mobi.rendalia.defender.lib.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import mobi.rendalia.defender.lib.utils.DefenderLog;

public class ScreenObserver {

	private List<ScreenStateListener> mScreenStateListenerList;

	public interface ScreenStateListener {
		public void onScreenOn();

		public void onScreenOff();

		public void onUserPresent();
	}

	private Context mContext;
	private ScreenBroadcastReceiver mScreenReceiver;

	/**
	 * Shared by all instances and overwritten on each construction; it stays null if the lookup
	 * fails.
	 */
	private static Method mReflectScreenState;

	public ScreenObserver(Context context) {
		mScreenStateListenerList = new ArrayList<ScreenStateListener>();
		mContext = context;
		mScreenReceiver = new ScreenBroadcastReceiver();

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		mContext.registerReceiver(mScreenReceiver, filter);
		try {
			mReflectScreenState = PowerManager.class.getMethod("isScreenOn");
		} catch (NoSuchMethodException nsme) {
			DefenderLog.d("API < 7," + nsme);
		}
	}

	public void addScreenStateUpdate(ScreenStateListener stateUpdate) {
		mScreenStateListenerList.add(stateUpdate);
	}

	public void clearScreenStateUpdate() {
		mScreenStateListenerList.clear();
	}

	public void unregisterScreenStateBroadcastReceiver() {
		// A second call throws, because Context.unregisterReceiver rejects a receiver that is not
		// registered.
		mContext.unregisterReceiver(mScreenReceiver);
		mScreenStateListenerList.clear();
	}

	private class ScreenBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_SCREEN_ON.equals(action)) {
				for (ScreenStateListener mScreenStateListener : mScreenStateListenerList) {
					mScreenStateListener.onScreenOn();
				}
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				for (ScreenStateListener mScreenStateListener : mScreenStateListenerList) {
					mScreenStateListener.onScreenOff();
				}
			} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
				for (ScreenStateListener mScreenStateListener : mScreenStateListenerList) {
					mScreenStateListener.onUserPresent();
				}
			}
		}
	}

	private static boolean isScreenOn(PowerManager mPowerManager) {
		boolean screenState = false;
		try {
			// Any failure gives false, including a null method, whose NullPointerException is
			// caught here.
			screenState = (Boolean) mReflectScreenState.invoke(mPowerManager);
		} catch (Exception e) {
		}
		return screenState;
	}
}
