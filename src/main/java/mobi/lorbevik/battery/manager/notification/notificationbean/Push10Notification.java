/*
 * Describes notification id 10. Only the priority comes from the config's push10 field, fetched on
 * every call. The type and the UI, title and content styles are all fixed at 0, and the small icon
 * is a fixed mipmap resource.
 */
package mobi.lorbevik.battery.manager.notification.notificationbean;

import mobi.lorbevik.battery.MyApp;
import mobi.lorbevik.battery.R;
import mobi.lorbevik.battery.config.AppConfig;

public class Push10Notification extends NotificationParent{
    @Override
    public int getPriority() {
        return AppConfig.getConfig(MyApp.getAppContext()).getShowNotification().getPush10_priority();
    }


    @Override
    public byte getNotificationType() {
        return 0;
    }

    @Override
    public int getId() {
        // Must match case 10 in ShowManagerList.init.
        return 10;
    }

    @Override
    public byte getUIStyle() {
        return 0;
    }

    @Override
    public byte getTitleStyle() {
        return 0;
    }

    @Override
    public byte getContentStyle() {
        return 0;
    }

    @Override
    public int getSmallIconId(){
        return R.mipmap.fr;
    }
}
