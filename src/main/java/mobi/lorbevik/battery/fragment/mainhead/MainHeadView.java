/*
 * The callbacks MainHeadPresenter makes to update the header; anim is true for the first battery
 * reading.
 */
package mobi.lorbevik.battery.fragment.mainhead;

import java.util.List;

import mobi.lorbevik.battery.data.BatteryInfo;
import mobi.lorbevik.battery.data.ChargeRecord;

/** The home header as MainHeadPresenter drives it. */
public interface MainHeadView {

    void setBatteryInfo(BatteryInfo batteryInfo, boolean anim);

    void setAvailable(int hour, int min, boolean anim, BatteryInfo batteryInfo);

    /** The running apps that use power, found by the check. */
    void setRunAppModels(List<ChargeRecord> list);

    /**
     * running is true for the checking title and false for the final result title.
     */
    void setCheckTitle(String title, boolean running, boolean anim);

    /** One step of the check: the app looked at, the percent done, an icon and whether to show it. */
    void setCheckDetail(String msg, int progress, int res, boolean showApkIcon);
}
