/*
 * Registers for the system minute-tick broadcast when constructed and calls every added
 * TimeChangedListener once per tick, in the order added. unRegisterTimeInfoBroadcastReceiver
 * releases the receiver and clears the listeners, so it must run once per instance; a second call
 * throws from Context.unregisterReceiver.
 */
package mobi.rendalia.defender.lib.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

import mobi.rendalia.defender.lib.utils.DefenderLog;

public class TimeInfoObserver {
	private Context mContext;
	private List<TimeChangedListener> timeChangedListeners;
	private TimeInfoBroadcastReceiver receiver;

	public TimeInfoObserver(Context mContext) {
		receiver = new TimeInfoBroadcastReceiver();
		timeChangedListeners = new ArrayList<TimeChangedListener>();
		this.mContext = mContext;
		registerTimeInfoBroadcastReceiver(mContext);
	}

	public void registerTimeInfoBroadcastReceiver(Context mContext) {
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
		// The constructor already calls this, so it does not need to be called again after
		// construction.
		mContext.registerReceiver(receiver, intentFilter);
	}

	public void unRegisterTimeInfoBroadcastReceiver() {
		mContext.unregisterReceiver(receiver);
		timeChangedListeners.clear();
	}

	private class TimeInfoBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The filter holds only this action; the check guards against any other intent
			// reaching the receiver.
			if (Intent.ACTION_TIME_TICK.equals(action)) {
				DefenderLog.i("收到时间变化广播 ");
				for (TimeChangedListener timeChangedListener : timeChangedListeners) {
					timeChangedListener.timeChanged();
				}
			}

		}
	}

	public void addTimeChangedListener(TimeChangedListener timeChangedListener) {
		timeChangedListeners.add(timeChangedListener);
	}

	public interface TimeChangedListener {
		public void timeChanged();
	}
}
