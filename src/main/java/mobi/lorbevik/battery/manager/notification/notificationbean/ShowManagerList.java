/*
 * Keeps shown notifications in order and mirrors them into the string pref notification_last_noti.
 * init rebuilds the list from that pref, while add and remove change the list and then rewrite the
 * pref through savePre. savePre stores only the first two or three entries. Each entry is an id
 * and a show time joined by an underscore, and entries are separated by commas, as in 3_100,5_200.
 */
package mobi.lorbevik.battery.manager.notification.notificationbean;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

import mobi.lorbevik.battery.MyApp;
import mobi.lorbevik.battery.config.ConfigPrefs;
import mobi.lorbevik.battery.util.DebugLog;
import mobi.lorbevik.battery.util.PrefsUtil;

public class ShowManagerList extends ArrayList<NotificationParent> {

    private static final long serialVersionUID = -5925739181782356870L;
    private static final String TAG = "NotificationShowManager";

    /**
     * Appends to whatever the list already holds without clearing it, so calling it twice on one
     * list duplicates entries. An empty or missing pref leaves the list unchanged.
     */
    public void init(){
        String recordString = PrefsUtil.getString(MyApp.getAppContext(), "notification_last_noti","");

        DebugLog.logDebug(TAG, "初始化数据:" + recordString);
        if (!TextUtils.isEmpty(recordString)) {
            // An entry such as 4_1700 splits into 4 and 1700, which gives a LowPower20Notification
            // with showTime 1700.
            String[] notiArr = recordString.split(",");
            // A malformed entry, such as one without "_" or with a non-numeric part, stops the
            // loop and clears the pref. Entries parsed before it stay in the list.
            try {
                for (String aNotiArr : notiArr) {
                    String[] aNoti = aNotiArr.split("_");

                    int notiId = Integer.parseInt(aNoti[0]);
                    long showTime = Long.parseLong(aNoti[1]);
                    // Each case number matches that class's getId. An id with no case, such as 14,
                    // is skipped without error. super.add is used here so that loading does not
                    // call savePre, which would otherwise rewrite the pref after every entry.
                    switch (notiId) {
                        case 1:
                            super.add(new SuggestCleanNotification().setShowTime(showTime));
                            break;
                        case 2:
                            super.add(new SuggestStopNotification().setShowTime(showTime));
                            break;
                        case 3:
                            super.add(new LowPower35Notification().setShowTime(showTime));
                            break;
                        case 4:
                            super.add(new LowPower20Notification().setShowTime(showTime));
                            break;
                        case 5:
                            super.add(new FindPowerIssuesNotification().setShowTime(showTime));
                            break;
                        case 6:
                            super.add(new PowerDrainedTooFastNotification().setShowTime(showTime));
                            break;
                        case 7:
                            super.add(new Push7Notification().setShowTime(showTime));
                            break;
                        case 8:
                            super.add(new Push8Notification().setShowTime(showTime));
                            break;
                        case 9:
                            super.add(new Push9Notification().setShowTime(showTime));
                            break;
                        case 10:
                            super.add(new Push10Notification().setShowTime(showTime));
                            break;
                        case 11:
                            super.add(new Push11Notification().setShowTime(showTime));
                            break;
                        case 12:
                            super.add(new Push12Notification().setShowTime(showTime));
                            break;
                        case 13:
                            super.add(new Push13Notification().setShowTime(showTime));
                            break;
                    }
                }
            }catch (Exception e){
                DebugLog.logDebug(TAG, "解析异常");
                // Clearing the pref keeps the same bad string from failing again on the next init.
                PrefsUtil.putString(MyApp.getAppContext(), "notification_last_noti", "");
                e.printStackTrace();
            }

        }

    }


    /**
     * Saves after every add, even once the list is longer than the saved limit; entries past that
     * limit stay in memory only.
     */
    @Override
    public boolean add(NotificationParent object) {
        boolean result = super.add(object);
        savePre();
        return result;
    }

    /**
     * 删除的时候需要保存一波
     * */
    @Override
    public boolean remove(Object object) {
        // Matching uses NotificationParent.equals, so passing any instance with the same id
        // removes the first stored entry with that id. The pref is rewritten even when nothing was
        // removed.
        boolean result = super.remove(object);
        savePre();
        return result;
    }


    /**
     * Only add(Object) and remove(Object) call this. Other ArrayList changes, such as clear, set
     * or addAll, leave the pref as it was until the next add or remove.
     */
    public void savePre(){

        DebugLog.logDebug(TAG, "savePre缓存中的内容:"+ Arrays.toString(this.toArray()));
        int filterSize;

        // The number of saved entries drops from three to two when the resident notification is
        // allowed.
        if(ConfigPrefs.isResidentNotificationAllowed(MyApp.getAppContext())){
            //只保存两条通知
            filterSize = 2;
        }else{
            //只保存三条通知
            filterSize = 3;
        }

        String saveString = "";
        // Example: ids 3, 5 and 7 with times 100, 200 and 300, with the resident notification
        // allowed, give a limit of 2. The result is 3_100 and then 5_200 with no trailing comma,
        // so 3_100,5_200. An empty list saves an empty string.
        for (int i = 0; i < Math.min(filterSize,this.size()); i++) {
            NotificationParent notificationParent = this.get(i);
            if(i == Math.min(filterSize,this.size())-1){
                saveString += notificationParent.getId()+"_"+notificationParent.getShowTime();
            }else{
                saveString += notificationParent.getId()+"_"+notificationParent.getShowTime()+",";
            }
        }
        DebugLog.logDebug(TAG, "savePre:"+saveString);
        PrefsUtil.putString(MyApp.getAppContext(), "notification_last_noti", saveString);
    }

}
