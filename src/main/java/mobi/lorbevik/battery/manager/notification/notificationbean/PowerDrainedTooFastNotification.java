/*
 * Describes notification id 6, a kind with a button, a title and a subtitle. Priority and the UI,
 * title and content styles all come from the push6 fields of the app config's notification
 * settings. They are fetched on every call rather than stored here. Only the id, type and small
 * icon are fixed.
 */
package mobi.lorbevik.battery.manager.notification.notificationbean;

import mobi.lorbevik.battery.MyApp;
import mobi.lorbevik.battery.R;
import mobi.lorbevik.battery.config.AppConfig;

public class PowerDrainedTooFastNotification extends NotificationParent {
    @Override
    public int getPriority() {
        return AppConfig.getConfig(MyApp.getAppContext()).getShowNotification().getPush6_priority();
    }

    @Override
    public byte getNotificationType() {
        return NOTIFICATIONPARENT_HASBUTTON_TITLE_SUBTITLE;
    }

    @Override
    public int getId() {
        // Must match case 6 in ShowManagerList.init so that a saved entry is rebuilt as this
        // class.
        return 6;
    }

    @Override
    public byte getUIStyle() {
        return AppConfig.getConfig(MyApp.getAppContext()).getShowNotification().getPush6_ui_style();
    }

    @Override
    public byte getTitleStyle() {
        return AppConfig.getConfig(MyApp.getAppContext()).getShowNotification().getPush6_title_style();
    }

    @Override
    public byte getContentStyle() {
        return AppConfig.getConfig(MyApp.getAppContext()).getShowNotification().getPush6_content_style();
    }

    @Override
    public int getSmallIconId(){
        return R.mipmap.fq;
    }
}
