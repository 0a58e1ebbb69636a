package com.google.android.gms.fc.core.state;

public class EventTypes {
	
	public enum ScreenEvent{
		SCREEN_ON,
		BATTERY_OK,
		POWER_CONNECT,
		POWER_DISCONNECT,
		PHONE_STATE_IDEL,
		AUTO,
		SCREEN_OFF
	}
	
	public enum MonitorTrigger{
		SDK_INIT,
		POWER_CONNECT,
		POWER_DISCONNECT,
		USER_OPEN,
		ENFORCE_OPEN,
		CONFIG_CHANGE
	}
	
}
