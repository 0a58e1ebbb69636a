/*
 * Produces an estimated standby-time string on each screen-on from the time since boot, the last
 * battery scale and level, and a clean ratio, then passes it to the registered IStandByTimeHelper.
 * Battery callbacks store the level and an enable flag, and the clean listener replaces the
 * default 0.1 ratio. With no helper set or when disabled, nothing is produced.
 */
package mobi.rendalia.defender.lib.control;

import android.os.SystemClock;
import android.text.format.DateUtils;

public class StandbyTimeHelper implements BatteryInfoObserver.BatteryChangedListener,
		CleanAllProcessHelper.IGetCleanRatioListener, ScreenObserver.ScreenStateListener {
	private int batteryScale;
	private int batteryLevel;
	private IStandByTimeHelper iStandByTimeHelper;
	private double mRatio = 0.1;// 默认的系数
	private boolean mEnable = true;

	public void setIStandByTimeHelper(IStandByTimeHelper iStandByTimeHelper) {
		this.iStandByTimeHelper = iStandByTimeHelper;
	}

	@Override
	public void onScreenOn() {
		if (mEnable) {
			if (iStandByTimeHelper != null) {
				long totalTime = SystemClock.elapsedRealtime();
				// avoid dividing by zero
				long unchargedLevel = batteryScale - batteryLevel;
				if (unchargedLevel <= 0) {
					unchargedLevel = 1;
				}
				// Scale 100 and level 80 give 80/20 = 4, and level 40 gives 40/60.
				double dt = totalTime * ((double) batteryLevel / unchargedLevel)
						* 0.2 * mRatio;
				// With 10 h since boot, level 80 and scale 100, dt = 36,000,000 × 4 × 0.2 × 0.1 =
				// 2,880,000 ms; under an hour, 30 minutes plus up to 30 ms is added, giving
				// "1:18:00". Over 5 h, the value wraps modulo 5 h.
				if (dt < 1000 * 60 * 60) {
					dt += 1000 * 60 * 30 + Math.random() * 30.0;
				} else if (dt > 1000 * 60 * 60 * 5) {
					dt = dt % (1000 * 60 * 60 * 5);
				}
				String dtFormat = DateUtils.formatElapsedTime((long) (dt / 1000));
				iStandByTimeHelper.updateStandbyTime("+" + dtFormat);
			}
		}
	}

	@Override
	public void onScreenOff() {
	}

	@Override
	public void batteryChanged(int scale, int level) {
		batteryScale = scale;
		batteryLevel = level;
	}

	@Override
	public void batteryEnable(boolean enable) {
		this.mEnable = enable;
	}

	@Override
	public void sendClearRatio(double ratio) {
		mRatio = ratio;
	}

	public interface IStandByTimeHelper {
		public void updateStandbyTime(String standbyTime);
	}

	@Override
	public void onUserPresent() {
		
	}
}
