/*
 * Builds one or two lock-screen overlay views, chosen by a stored UI type, and attaches them
 * through the WindowManager after the screen turns on, but only when a chain of checks passes.
 * onScreenOn schedules a one-second delayed check; on success it adds every view, records the show
 * time and daily count, and loads ads. CPU temperature, free RAM and free storage text is built on
 * the handler's thread and sent by message to MyHandler, which pushes it into every view.
 * Screen-off and incoming calls run close, which detaches the views and drops all pending handler
 * work, while user-present replays a pending touch click and detaches the views.
 */
package mobi.rendalia.defender.lib.control;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import mobi.rendalia.defender.lib.DefenderSDK;
import mobi.rendalia.defender.lib.PriorityUtils;
import mobi.rendalia.defender.lib.analytics.AnalyticsSendHelper;
import mobi.rendalia.defender.lib.newview.BaseDefenderView;
import mobi.rendalia.defender.lib.newview.StandbySafeViewVersionOne;
import mobi.rendalia.defender.lib.newview.StandbySafeViewVersionTwo;
import mobi.rendalia.defender.lib.newview.StandbySafeViewVersionTwoRight;
import mobi.rendalia.defender.lib.utils.DefenderLog;
import mobi.rendalia.defender.lib.utils.PrefUtils;
import mobi.rendalia.defender.lib.utils.RAMUtils;
import mobi.rendalia.defender.lib.utils.SDCardUtils;
import mobi.rendalia.defender.lib.utils.SensorReader;

public class SafeViewManager implements BatteryInfoObserver.BatteryChangedListener,
		PhoneCallObserver.PhoneCallListener, TrafficHelper.ITrafficHelper {

	/**
	 * Static, so it holds the type read by the most recently constructed instance; 1 builds two
	 * views, 0 builds one, and any other value leaves the list empty.
	 */
	public static int UITYPE = 0;
	private Context mContext = null;
	private List<BaseDefenderView> mDefenderViewArray;
	/**
	 * Set from battery callbacks; false makes onScreenOn stop with the battery analytics event.
	 */
	private boolean mEnable = true;
	/**
	 * Every delayed check, posted runnable and update message goes through this handler, so close
	 * can cancel all of them at once.
	 */
	private Handler handler = new MyHandler(this);
	/**
	 * Only codes 6 to 8 change the views; MyHandler pushes their string payload into every view.
	 */
	private static final int MSG_STANDBY_TIME = 0;
	private static final int MSG_STANDBY_STOP_RESTART = 1;
	private static final int MSG_STANDBY_FLOW = 2;
	private static final int MSG_CLOSE_VIEW = 3;
	private static final int MSG_UPDATE_WIFIDATA = 4;
	private static final int MSG_UPDATE_NEWS = 5;
	private static final int MSG_UPDATE_CPU_TEMP = 6;
	private static final int MSG_UPDATE_CPU_RAM = 7;
	private static final int MSG_UPDATE_CPU_STORAGE = 8;
	private static final String FLAG_STANDBY_TIME = "standbytime";
	private static final String FLAG_STANDBY_TRAFFIC = "traffic";
	private final int FAKE_WINDOW_FLAGS = 0x00480000;
	private WindowManager windowManager;

	/**
	 * Keeps the application context so no activity is held; the UI type must already be stored
	 * before construction, because the views are built here from it (default 0).
	 */
	public SafeViewManager(Context context) {
		this.mContext = context.getApplicationContext();
		windowManager = (WindowManager) mContext.getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		UITYPE = PrefUtils.getInt(mContext, "Defender_Ui_Type", 0);
		DefenderLog.d("待机type类型 = " + UITYPE);
		createUIViews();
	}

	public int getUITYPE() {
		return UITYPE;
	}

	/**
	 * Replaces the list with fresh views; call it only while none are attached, since every
	 * removal path walks only the current list.
	 */
	public void createUIViews() {
		mDefenderViewArray = new ArrayList<BaseDefenderView>();
		if (getUITYPE() == 1) {
			// Type 1 gives a left and a right view, and either close button removes every view in
			// the list, not just its own.
			mDefenderViewArray.add(new StandbySafeViewVersionTwo(mContext,
					new StandbySafeViewVersionTwo.onStandbySafeViewClickListener() {

						@Override
						public void closeBtnClick() {
							// WindowManager.removeView throws for a view that is not attached, so
							// removal runs only when all views have a parent.
							if (isOnScreen()) {
								for (BaseDefenderView mSafeMainView : mDefenderViewArray) {
									windowManager.removeView(mSafeMainView);
								}
							}
						}

						@Override
						public void settingBtnClick() {
							dismissAndUnlock(mContext);
							// 跳转到主程序的行为
							Intent i = new Intent();
							// The action is the package name with the suffix appended and no
							// separator; a receiver must register exactly that string.
							i.setAction(mContext.getPackageName()
									+ "open_defender_settings");
							mContext.sendBroadcast(i);
						}

						@Override
						public void adLayoutClick() {
							dismissAndUnlock(mContext);
						}

					}));

			mDefenderViewArray.add(new StandbySafeViewVersionTwoRight(mContext,
					new StandbySafeViewVersionTwoRight.onStandbySafeViewClickListener() {

						@Override
						public void closeBtnClick() {
							if (isOnScreen()) {
								for (BaseDefenderView mSafeMainView : mDefenderViewArray) {
									windowManager.removeView(mSafeMainView);
								}
							}
						}

						@Override
						public void settingBtnClick() {
							// Unlike the left view, the right view's settings button only
							// dismisses and sends no broadcast.
							dismissAndUnlock(mContext);
						}

						@Override
						public void adLayoutClick() {
							dismissAndUnlock(mContext);
						}

					}));
		} else if (getUITYPE() == 0) {
			mDefenderViewArray.add(new StandbySafeViewVersionOne(mContext,
					new StandbySafeViewVersionOne.onStandbySafeViewClickListener() {

						@Override
						public void closeBtnClick() {
							if (isOnScreen()) {
								for (BaseDefenderView mSafeMainView : mDefenderViewArray) {
									windowManager.removeView(mSafeMainView);
								}
							}
						}

						@Override
						public void settingBtnClick() {
							dismissAndUnlock(mContext);
							// 跳转到主程序的行为
							Intent i = new Intent();
							i.setAction(mContext.getPackageName()
									+ "open_defender_settings");
							mContext.sendBroadcast(i);
						}

						@Override
						public void adLayoutClick() {
							dismissAndUnlock(mContext);
						}

					}));
		}

	}

	/**
	 * Removes the overlay views, and only when all of them are attached (see isOnScreen). The
	 * parameter is not used; the field context is used instead.
	 */
	public void dismissAndUnlock(Context mContext) {
		DefenderLog.d("dismissAndUnlock");
		if (isOnScreen()) {
			for (BaseDefenderView mSafeMainView : mDefenderViewArray) {
				windowManager.removeView(mSafeMainView);
			}
		}
	}

	@Override
	public void updateStandbyTraffic(String marks) {
		// Delivered through the handler so the traffic text is read on the handler's thread under
		// the traffic key.
		Message msg = new Message();
		msg.what = MSG_STANDBY_FLOW;
		Bundle b = new Bundle();
		b.putString(FLAG_STANDBY_TRAFFIC, marks);
		msg.setData(b);
		handler.sendMessage(msg);
		DefenderLog.i("消耗流量:" + marks);
	}

	public void onScreenOn() {
		// Delayed one second; a screen-off or incoming call inside that second runs close, which
		// removes this pending check.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				DefenderLog.i("尝试展示");
				// The list is stored as a JSON array of strings; a missing or empty value makes
				// Gson return null, which becomes an empty list.
				String priorityJson = PrefUtils.getString(mContext,
						"mddl_priority_list", "");
				Gson gson = new Gson();
				List<String> priorities = gson.fromJson(priorityJson,
						new TypeToken<List<String>>() {
						}.getType());
				if (null == priorities) {
					priorities = new ArrayList<String>();
				}
				// Checks run in a fixed order, and only the first failing one is logged and
				// reported, each with its own event name.
				if (PriorityUtils.isHighProcessPriority(mContext, priorities)) {
					DefenderLog.i("不展示待机，有更高优先级的应用弹");
				} else {
					if (!DefenderSDK.getDefenderEnable(mContext)) {
						DefenderLog.i("功能总开关关闭，或地域被屏蔽");
						AnalyticsSendHelper.sendEvent(
								"Standby_Unexecute_MainSwitch", null, null);
						return;
					}
					if (!mEnable) {
						DefenderLog.i("不展示待机，不在要求电量范围");
						AnalyticsSendHelper.sendEvent(
								"Standby_Unexecute_Battery", null, null);
						return;
					}
					if (!isSwitchOpen()) {
						DefenderLog.i("不展示待机，用户没有授权");
						AnalyticsSendHelper.sendEvent("Standby_Unexecute_Agree",
								null, null);
						return;
					}

					KeyguardManager mKeyguardManager = (KeyguardManager) mContext
							.getSystemService(Context.KEYGUARD_SERVICE);
					// False means no secure lock screen is showing, so there is nothing to draw
					// over.
					if (!mKeyguardManager.inKeyguardRestrictedInputMode()) {
						DefenderLog.i("用户没有开启锁屏，不展示");
						AnalyticsSendHelper.sendEvent(
								"Standby_Unexecute_NotLockScreen", null, null);
						return;
					}
					long lastshowTime = PrefUtils.getLong(mContext,
							"last_showtime", 0L);
					// With a 30-minute interval and a show 10 minutes ago, 10 < 30 and nothing is
					// shown; a missing time defaults to 0, so the first show passes.
					if (System.currentTimeMillis() - lastshowTime < DefenderSDK
							.getShowDenfenderIntervalMillis(mContext)) {
						DefenderLog.i("不展示待机，时间间隔小于设置");
						AnalyticsSendHelper.sendEvent(
								"Standby_Unexecute_Intervial", null, null);
						return;
					}
					int maxTimesPerDay = DefenderSDK
							.getShowDenfenderMaxTimesPerDay(mContext);
					int curShowTimes = AdHelper.getShowedIndexToday(mContext);
					// The comparison is >=, so a maximum of 0 blocks every show.
					if (curShowTimes >= maxTimesPerDay) {
						DefenderLog.i("不展示待机，超过当天最大次数");
						AnalyticsSendHelper.sendEvent(
								"Standby_Unexecute_Max_Times", null, null);
						return;
					}
					if (DefenderSDK.getBatteryBoosterState(mContext)) {
						AnalyticsSendHelper.sendEvent(
								"Standby_Unexecute_FastCharge", null, null);
						DefenderLog.i("不展示待机，快冲正在展示");
						return;
					}
					// These only post runnables, so the readings are taken after this check
					// finishes, and their messages update the views once they are attached.
					setCpuTempUpdateMsg();
					setRAMUpdateMsg();
					setSDUpdateMsg();
					AnalyticsSendHelper.sendEvent("Standby_Execute", null, null);
					// If the views are already attached, the show time and daily count below are
					// still recorded and ads still load.
					if (!isOnScreen()) {
						// If any add fails, the method returns before the show time, the count or
						// the ad load is recorded.
						try {
							for (BaseDefenderView mSafeMainView : mDefenderViewArray) {
								windowManager
										.addView(mSafeMainView,
												mSafeMainView
														.getDefenderLayoutParams(mContext));
							}
						} catch (Exception e) {
							DefenderLog.e("不展示待机，addView失败");
							return;
						}
					}
					// 记录展示时间
					PrefUtils.putLong(mContext,
							"last_showtime",
							System.currentTimeMillis());
					AdHelper.addShowedIndexToday(mContext);
					DefenderLog.i("待机展示成功");

					for (BaseDefenderView mSafeMainView : mDefenderViewArray) {
						mSafeMainView.loadAd();
					}

					AnalyticsSendHelper.sendEvent("Standby_AD_Execute_Load",
							null, null);
				}
			}
		}, 1000);
	}

	private void setCpuTempUpdateMsg() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = MSG_UPDATE_CPU_TEMP;
				msg.obj = SensorReader.getCpuTemp() + " ℃";
				handler.sendMessage(msg);
			}
		});
	}

	private void setRAMUpdateMsg() {
		handler.post(new Runnable() {

			@Override
			public void run() {
				Message msg = new Message();
				msg.what = MSG_UPDATE_CPU_RAM;
				long ramInfo = RAMUtils.getAvailMemory(mContext);

				// Below 1024 the value is shown as is with M; otherwise it is divided by 1024 with
				// one decimal, so 3584 gives "3.5 G" and 800 gives "800 M".
				if (ramInfo < 1024) {
					msg.obj = ramInfo + " M";
				} else {
					msg.obj = new DecimalFormat("###,###.0")
							.format((ramInfo + 0.0d) / 1024) + " G";
				}
				handler.sendMessage(msg);
			}
		});
	}

	private void setSDUpdateMsg() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = MSG_UPDATE_CPU_STORAGE;

				// The size is divided by 1000 twice and then by 1000 again for G, so
				// 12,345,678,901 gives 12345 and then "12.3 G".
				long SdInfo = SDCardUtils.getAvailableExternalMemorySize() / 1000
						/ 1000;
				if (SdInfo < 1000) {
					msg.obj = SdInfo + " M";
				} else {
					msg.obj = new DecimalFormat("###,###.0")
							.format((SdInfo + 0.0d) / 1000) + " G";
				}
				handler.sendMessage(msg);
			}
		});
	}

	private boolean canUpdateNewsByTimeStamp() {
		// True only once strictly more than the default update time has passed since the stored
		// news time stamp.
		return System.currentTimeMillis()
				- DefenderSDK.getDenfenderNewsTimeStamp(mContext) > DefenderSDK
				.getDefaultNewsUpdateTime(mContext);
	}

	private static boolean isCharging(Context context) {
		IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// Registering a null receiver just returns the last sticky battery broadcast; without one,
		// status is 0 and the result is false.
		Intent batteryIntent = context.getApplicationContext()
				.registerReceiver(null, filter);

		int status = batteryIntent != null ? batteryIntent.getIntExtra(
				BatteryManager.EXTRA_STATUS, -1) : 0;
		return status == BatteryManager.BATTERY_STATUS_CHARGING
				|| status == BatteryManager.BATTERY_STATUS_FULL;
	}

	public void onScreenOff() {
		close();
	}

	public void onUserPresent() {
		// 用户完全打开后
		DefenderLog.d("onUserPresent");
		// For each view holding a touched view, the click is performed, the touch cleared and ad
		// state reported; each attached view is then removed on its own, unlike close, which needs
		// all of them attached.
		for (BaseDefenderView mSafeMainView : mDefenderViewArray) {
			if (mSafeMainView != null) {
				if (mSafeMainView.touchViewNotNull()) {
					mSafeMainView.touchViewPerformClick();
					mSafeMainView.clearTouchView();
					if (mSafeMainView.isADLoaded()) {
						AnalyticsSendHelper.sendEvent(
								"Standby_Unlock_ADShow", null, null);
					} else {
						AnalyticsSendHelper.sendEvent(
								"Standby_Unlock_ADNotShow", null, null);
					}
				}

				if (mSafeMainView.getParent() != null) {
					windowManager.removeView(mSafeMainView);
				}
			}
		}
	}

	@Override
	public void batteryChanged(int scale, int level) {
	}

	@Override
	public void batteryEnable(boolean enable) {
		mEnable = enable;
	}

	/**
	 * True only when every view has a parent; an empty list also gives true.
	 */
	public boolean isOnScreen() {
		for (BaseDefenderView mDefenderMainView : mDefenderViewArray) {
			if (mDefenderMainView.getParent() == null) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void inComing() {
		close();
	}

	private boolean isSwitchOpen() {
		// Either switch alone is enough to allow showing.
		return (DefenderSDK.getDefenderLessThanSwitch(mContext) || DefenderSDK
				.getDefenderSwitch(mContext));
	}

	private void close() {
		DefenderLog.i("展示关闭");
		if (isOnScreen()) {
			for (BaseDefenderView mDefenderMainView : mDefenderViewArray) {
				windowManager.removeView(mDefenderMainView);
			}
		}
		if (handler != null) {
			// Clears every pending runnable and message, including the delayed show check and
			// queued reading updates.
			handler.removeCallbacksAndMessages(null);
		}
	}

	private boolean isOpen(Object packageName, Context context) {
		// A null or empty name gives false before any process lookup.
		if ("".equals(packageName) || packageName == null) {
			return false;
		}
		ActivityManager manager = (ActivityManager) context
				.getApplicationContext().getSystemService(
						Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> process = manager.getRunningAppProcesses();
		Iterator<ActivityManager.RunningAppProcessInfo> iterator = process.iterator();
		while (iterator.hasNext()) {
			// Compares whole process names, so a process with a suffix after the package name does
			// not match.
			String packageNames = iterator.next().processName;
			DefenderLog.i("snow %s", packageNames);
			if (packageNames.equals(packageName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Static with a weak reference so queued messages do not keep the manager alive; once it is
	 * collected, messages are dropped.
	 */
	private static class MyHandler extends Handler {
		WeakReference<SafeViewManager> managerRef;

		MyHandler(SafeViewManager manager) {
			managerRef = new WeakReference<SafeViewManager>(manager);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			SafeViewManager mManager = managerRef.get();
			if (mManager == null) {
				return;
			}
			switch (msg.what) {
			case MSG_STANDBY_FLOW:
				Bundle data = msg.getData();
				String flow = data.getString(FLAG_STANDBY_TRAFFIC);
				break;
			case MSG_UPDATE_NEWS:
				String news = (String) msg.obj;
				break;
			case MSG_UPDATE_CPU_TEMP:
				for (BaseDefenderView mSafeMainView : mManager.mDefenderViewArray) {
					mSafeMainView.setCpuTemp((String) msg.obj);
				}
				break;
			case MSG_UPDATE_CPU_RAM:
				for (BaseDefenderView mSafeMainView : mManager.mDefenderViewArray) {
					mSafeMainView.setRAM((String) msg.obj);
				}
				break;
			case MSG_UPDATE_CPU_STORAGE:
				for (BaseDefenderView mSafeMainView : mManager.mDefenderViewArray) {
					mSafeMainView.setStorage((String) msg.obj);
				}
				break;

			}
		}
	}
}
