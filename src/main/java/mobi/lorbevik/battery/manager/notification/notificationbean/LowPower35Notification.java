/*
 * Describes notification id 3, a kind with a button, a title and a subtitle. Priority and the UI,
 * title and content styles all come from the push3 fields of the app config's notification
 * settings. They are fetched on every call rather than stored here. Only the id, type and small
 * icon are fixed.
 */
package mobi.lorbevik.battery.manager.notification.notificationbean;

import mobi.lorbevik.battery.MyApp;
import mobi.lorbevik.battery.R;
import mobi.lorbevik.battery.config.AppConfig;

public class LowPower35Notification extends NotificationParent {
    @Override
    public int getPriority() {
        return AppConfig.getConfig(MyApp.getAppContext()).getShowNotification().getPush3_priority();
    }

    @Override
    public byte getNotificationType() {
        return NOTIFICATIONPARENT_HASBUTTON_TITLE_SUBTITLE;
    }

    @Override
    public int getId() {
        // Must match case 3 in ShowManagerList.init so that a saved entry is rebuilt as this
        // class.
        return 3;
    }

    @Override
    public byte getUIStyle() {
        return AppConfig.getConfig(MyApp.getAppContext()).getShowNotification().getPush3_ui_style();
    }

    @Override
    public byte getTitleStyle() {
        return AppConfig.getConfig(MyApp.getAppContext()).getShowNotification().getPush3_title_style();
    }

    @Override
    public byte getContentStyle() {
        return AppConfig.getConfig(MyApp.getAppContext()).getShowNotification().getPush3_content_style();
    }

    @Override
    public int getSmallIconId(){
        return R.mipmap.fo;
    }
}
