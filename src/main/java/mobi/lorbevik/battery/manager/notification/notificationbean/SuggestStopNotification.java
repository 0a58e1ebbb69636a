/*
 * Describes notification id 2, a kind with a button and a title. Priority, UI style and title
 * style are read from the push2 fields of the app config's notification settings on every call.
 * The content style, id, type and small icon are fixed.
 */
package mobi.lorbevik.battery.manager.notification.notificationbean;

import mobi.lorbevik.battery.MyApp;
import mobi.lorbevik.battery.R;
import mobi.lorbevik.battery.config.AppConfig;

public class SuggestStopNotification extends NotificationParent {
    @Override
    public int getPriority() {
        return AppConfig.getConfig(MyApp.getAppContext()).getShowNotification().getPush2_priority();
    }

    @Override
    public byte getNotificationType() {
        return NOTIFICATIONPARENT_HASBUTTON_TITLE;
    }

    @Override
    public int getId() {
        // Must match case 2 in ShowManagerList.init so that a saved entry is rebuilt as this
        // class.
        return 2;
    }

    @Override
    public byte getUIStyle() {
        return AppConfig.getConfig(MyApp.getAppContext()).getShowNotification().getPush2_ui_style();
    }

    @Override
    public byte getTitleStyle() {
        return AppConfig.getConfig(MyApp.getAppContext()).getShowNotification().getPush2_title_style();
    }

    @Override
    public byte getContentStyle() {
        return -1;
    }


    @Override
    public int getSmallIconId() {
        return R.mipmap.fz;
    }
}
