package com.google.android.gms.fc.core.state;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.fc.core.FastChargeManager;
import com.google.android.gms.fc.core.config.jsonbean.FcSdkConfig;
import com.google.android.gms.fc.core.common.CounterPref;
import com.google.android.gms.fc.core.common.FcLog;
import com.google.android.gms.fc.core.service.MonitorService;
import com.google.gson.Gson;

import java.util.Date;

public class ChargePrefs {
	
	public void setDefaultUserSwitchEnable(boolean isEnable) {
		prefs.edit().putBoolean("defaultUserSwitchEnable", isEnable).commit();
	}
	
	private boolean getDefaultUserSwitchEnable() {
		return prefs.getBoolean("defaultUserSwitchEnable", true);
	}
	
	public boolean isUserSwitchEnabled() {
		return prefs.getBoolean("userSwitchEnable", getDefaultUserSwitchEnable());
	}
	
	public void setUserSwitchEnable(boolean isEnable, boolean isEnforce) {
		prefs.edit().putBoolean("userSwitchEnable", isEnable).commit();
		
		if (!FastChargeManager.isInitialized()) {
			FcLog.error("not inited");
			return;
		}
		
		if (isEnable) {
			if (isEnforce) {
				MonitorService.start(appContext, EventTypes.MonitorTrigger.ENFORCE_OPEN);
			}
			else {
				MonitorService.start(appContext, EventTypes.MonitorTrigger.USER_OPEN);
			}
		}
		else {
			MonitorService.stop(appContext);
		}
	}
	
	public int getEnforceCount() {
		return prefs.getInt("enforceCount", 0);
	}
	
	public void setEnforceCount(int enforceCount) {
		prefs.edit().putInt("enforceCount", enforceCount).commit();
	}
	
	public int getEnforceCountNew() {
		return prefs.getInt("enforceCountNew", 0);
	}
	
	public long getEnforceTimeNew() {
		return prefs.getLong("enforceTimeNew", 0L);
	}
	
	public void setEnforceCountAndTime(int enforceCount, long time) {
		prefs.edit().putInt("enforceCountNew", enforceCount).commit();
		
		prefs.edit().putLong("enforceTimeNew", time).commit();
	}
	
	public boolean isUserCloseSwitch() {
		return prefs.getBoolean("userCloseSwitchFlag", false);
		
	}
	
	public void markUserClosed() {
		prefs.edit().putBoolean("userCloseSwitchFlag", true).commit();
	}
	
	public FcSdkConfig getSdkConfig() {
		FcSdkConfig config = null;
		try {
			String configJson = prefs.getString("sdkConfig", "");
			if (!TextUtils.isEmpty(configJson)) {
				Gson gson = new Gson();
				config = gson.fromJson(configJson, FcSdkConfig.class);
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return config;
	}
	
	public void setSdkConfig(FcSdkConfig config) {
		try {
			Gson gson = new Gson();
			String configJson = gson.toJson(config);
			
			if (!TextUtils.isEmpty(configJson)) {
				prefs.edit().putString("sdkConfig", configJson).commit();
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}
	
	
	
	
	private     CounterPref       downloadConfigCounter;
	private     CounterPref       showActivityCounter;
	private     SharedPreferences prefs;
	private     Context           appContext;
	private     static  ChargePrefs instance;
	
	public static ChargePrefs getInstance(Context context) {
		if (instance == null) {
			instance = new ChargePrefs(context);
		}
		return instance;
	}
	
	public ChargePrefs(Context context) {
		appContext = context.getApplicationContext();
		prefs = appContext.getSharedPreferences("ChargePref", Context.MODE_PRIVATE);
		downloadConfigCounter = new CounterPref(prefs, PrefKey.DOWNLOAD_CONFIG.name());
		showActivityCounter = new CounterPref(prefs, PrefKey.SHOW_ACTIVITY.name());
	}
	
	public enum PrefKey {
		DOWNLOAD_CONFIG,
		SHOW_ACTIVITY
	}
	
	public int getCount(PrefKey key) {
		int count = 0;
		switch (key) {
		case DOWNLOAD_CONFIG:
			count = downloadConfigCounter.getCount();
			break;
		case SHOW_ACTIVITY:
			count = showActivityCounter.getCount();
			break;
		}
		return count;
	}
	
	public long getTime(PrefKey key) {
		long ret = 0;
		switch (key) {
		case DOWNLOAD_CONFIG:
			ret = downloadConfigCounter.getTime();
			break;
		case SHOW_ACTIVITY:
			ret = showActivityCounter.getTime();
			break;
		}
		return ret;
	}
	
	public void setTime(PrefKey key, long lastTime) {
		switch (key) {
		case DOWNLOAD_CONFIG:
			downloadConfigCounter.setTime(lastTime);
			break;
		case SHOW_ACTIVITY:
			showActivityCounter.setTime(lastTime);
			break;
		}
	}
	
	/**
	 * 
	 * @param key
	 * @param minIntervalMs  -1 无限制
	 * @param maxCount       -1 无限制
	 * @return 1:次数越界 2:时间太短 0:正常
	 */
	public int checkLimit(PrefKey key, long minIntervalMs, int maxCount) {
		int checkState = 0;
		if (!isTimeLimitDisabled()) {
			// 次数校验
			int totalCount = getCount(key);
			if (totalCount >= maxCount && maxCount != -1) {
				FcLog.error("超过最大次数了 %s, %d, %d", key.name(), totalCount, maxCount);
				checkState = 1;
			}
			else {
				long currentTime = System.currentTimeMillis();
				long startTime = getTime(key);
				if (currentTime - startTime < minIntervalMs && minIntervalMs != -1) {
					FcLog.debug("时间太短 %s, %s, %s", key.name(), new Date(currentTime).toString(), new Date(startTime).toString());
					checkState = 2;
				}
			}
		}
		return checkState;
	}
	
	public boolean isTimeLimitDisabled() {
		return prefs.getBoolean("isDisableTimeLimit", false);
	}
	
	public void setDisableTimeLimit(boolean bDisable) {
		prefs.edit().putBoolean("isDisableTimeLimit", bDisable).commit();
	}
	
	public boolean isLoggable() {
		return prefs.getBoolean("isLoggable", false);
	}
	
	public void setLoggable(boolean isLoggable) {
		FcLog.loggable = isLoggable;
		prefs.edit().putBoolean("isLoggable", isLoggable).commit();
	}
}
