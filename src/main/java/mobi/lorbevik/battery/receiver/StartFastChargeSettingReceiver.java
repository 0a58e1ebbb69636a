/*
 * Opens a settings screen in response to one of two actions. A fixed fast-charge settings action
 * opens BatteryInfoSettingActvity, and an action built from the package name opens
 * StandbySettingActvity.
 */
package mobi.lorbevik.battery.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import mobi.lorbevik.battery.activity.BatteryInfoSettingActvity;
import mobi.lorbevik.battery.activity.StandbySettingActvity;

public class StartFastChargeSettingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            // Joined with no separator: package "a.b" gives "a.bopen_defender_settings". A null
            // action matches neither branch, so nothing starts.
            String defenderSettingsAction = context.getPackageName()+"open_defender_settings";
            if ("com.google.android.gms.fc.action.GO_SETTINGS".equals(action)) {
                Intent i = new Intent(context, BatteryInfoSettingActvity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }else if(defenderSettingsAction.equals(action)){
                Intent i = new Intent(context, StandbySettingActvity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
