/*
 * Describes notification id 5, a kind with a button and a title. Priority, UI style and title
 * style are read from the push5 fields of the app config's notification settings on every call, so
 * a config change applies to the next lookup. The id, type, content style and small icon are
 * fixed.
 */
package mobi.lorbevik.battery.manager.notification.notificationbean;

import mobi.lorbevik.battery.MyApp;
import mobi.lorbevik.battery.R;
import mobi.lorbevik.battery.config.AppConfig;

public class FindPowerIssuesNotification extends NotificationParent {

    @Override
    public int getPriority() {
        return AppConfig.getConfig(MyApp.getAppContext()).getShowNotification().getPush5_priority();
    }

    @Override
    public byte getNotificationType() {
        return NOTIFICATIONPARENT_HASBUTTON_TITLE;
    }

    @Override
    public int getId() {
        return 5;
    }

    @Override
    public byte getUIStyle() {
        return AppConfig.getConfig(MyApp.getAppContext()).getShowNotification().getPush5_ui_style();
    }

    @Override
    public byte getTitleStyle() {
        return AppConfig.getConfig(MyApp.getAppContext()).getShowNotification().getPush5_title_style();
    }

    @Override
    public byte getContentStyle() {
        // Unlike the other styles, the content style is not configurable for this kind.
        return -1;
    }

    @Override
    public int getSmallIconId(){
        return R.mipmap.fp;
    }
}
