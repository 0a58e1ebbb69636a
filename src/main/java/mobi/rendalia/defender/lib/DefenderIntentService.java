/*
 * Runs on an IntentService worker thread and refreshes the remote configuration no more than once
 * every three hours, measured in seconds against a timestamp in preferences. The request URL is
 * the one DefenderSDK.init stored, with the last known file version appended, and GetConfigTask
 * reports back through a listener. On success, saveConfig copies each config field into the
 * preference keys that DefenderSDK's getters read, and the timestamp is refreshed. Only success
 * moves the timestamp, so a failed or no-update result allows another attempt on the next intent.
 */
package mobi.rendalia.defender.lib;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.ArrayList;

import mobi.rendalia.defender.lib.analytics.AnalyticsSendHelper;
import mobi.rendalia.defender.lib.config.DefenderConfig;
import mobi.rendalia.defender.lib.config.GetConfigTask;
import mobi.rendalia.defender.lib.config.GetDefenderConfig;
import mobi.rendalia.defender.lib.listener.GetConfigListener;
import mobi.rendalia.defender.lib.utils.DefenderLog;
import mobi.rendalia.defender.lib.utils.PrefUtils;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class DefenderIntentService extends IntentService {

    /**
     * onHandleIntent acts only on this action and silently drops intents carrying any other
     * action.
     */
    public static final String ACTION_LOAD_CONFIG = "mobi.rendalia.defender.lib.action.ACTION_LOAD_CONFIG";

    /**
     * Starts this service to load the config. If the service is already
     * performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startActionDownloadConfig(Context context) {
        // Each call queues one intent, and IntentService handles queued intents one at a time on
        // its worker thread.
        Intent intent = new Intent(context, DefenderIntentService.class);
        intent.setAction(ACTION_LOAD_CONFIG);
        context.startService(intent);
    }

    public DefenderIntentService() {
        super("DefenderIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService can pass a null intent when the system restarts the service, so this guard
        // avoids a crash.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD_CONFIG.equals(action)) {
                handleActionLoadConfig();
            }
        }
    }

    private void handleActionLoadConfig() {
        getDailyConfig();
    }

    /**
     * 获取配置
     */
    private void getDailyConfig() {
        // Stored in seconds. The default of 0 makes the first run always pass the interval check.
        long last_time = PrefUtils.getLong(this, "defender_config_lasttime", 0);
        long now_time = System.currentTimeMillis() / 1000;
        // The absolute value lets a clock moved backward still count as elapsed time. For example,
        // now 1,000,000 and last 990,000 gives 10,000 s, which is under 10,800 (three hours), so
        // the fetch is skipped.
        long interval_time = Math.abs(now_time - last_time);
        if (interval_time > 3 * 60 * 60) {
            // An empty URL means init has not stored one. In that case nothing happens and nothing
            // is logged.
            String url = PrefUtils.getString(this, "defender_config_url", "");
            if (!TextUtils.isEmpty(url)) {
                DefenderLog.d("开始下载待机卫士配置");
                // The default "0" makes the first request send file_ver=0. Appending with "&"
                // relies on the stored URL already having a query string, which init's URL does.
                String file_ver = PrefUtils.getString(this, "Defender_fileVer", "0");
                if (!TextUtils.isEmpty(file_ver)) {
                    url += "&file_ver=" + file_ver;
                }
                // Only getConfigSuccess updates the timestamp, so after a failure or a no-update
                // reply the next intent fetches again.
                new GetConfigTask(this, url, new GetConfigListener() {
                    @Override
                    public void getConfigSuccess(GetDefenderConfig.DefenderConfig config) {
                        DefenderLog.d("getConfigSuccess");
                        saveConfig(config);
                        PrefUtils.putLong(DefenderIntentService.this, "defender_config_lasttime", System.currentTimeMillis() / 1000);
                        AnalyticsSendHelper.sendEvent("Standby_Get_Config_Success", null, null);
                    }

                    @Override
                    public void getConfigFailed() {
                        DefenderLog.d("getConfigFailed");
                        AnalyticsSendHelper.sendEvent("Standby_Get_Config_Field", null, null);
                    }

                    @Override
                    public void getConfigNoUpdate() {
                        DefenderLog.d("getConfigNoUpdate");

                    }
                }).execute();

                // Sent when the request is started, whatever its outcome turns out to be.
                AnalyticsSendHelper.sendEvent("Standby_Get_Config", null, null);
            }
        } else {
            DefenderLog.d("距离上次下载配置时间不足3小时");
        }
    }

    /**
     * A null config is ignored, and every stored setting keeps its previous value.
     */
    private void saveConfig(GetDefenderConfig.DefenderConfig config) {
        if (config != null) {
            DefenderLog.d("配置下载完成，保存配置到本地");
            DefenderLog.d(config.toString());
            DefenderSDK.setDefenderEnable(this, config.defenderEnable);
            // An empty file_ver keeps the previously stored version, so the next request still
            // sends it.
            if (!TextUtils.isEmpty(config.file_ver)) PrefUtils.putString(this, "Defender_fileVer", config.file_ver);
            PrefUtils.putInt(this, "AdShow_Interval", config.adFirstShowFromTimes);
            PrefUtils.putLong(this, "Defender_ShowTime", config.showDenfenderIntervalMillis);
            PrefUtils.putInt(this, "Defender_MaxTimesPerDay", config.showDenfenderMaxTimesPerDay);
            PrefUtils.putBoolean(this, "Defender_EvenIfAdEmpty", config.showDenfenderEvenIfAdEmpty);
            PrefUtils.putInt(this, "Defender_NewsNum", config.defenderNewsNum);
            PrefUtils.putInt(this, "Defender_Ui_Type", config.uiType);
            PrefUtils.putLong(this, "Defender_News_UpdateTime", config.defenderNewsUpdateTime);
            PrefUtils.putBoolean(this, "Defender_iconShow", config.iconShow);
            PrefUtils.putBoolean(this, "Defender_titleShow", config.titleShow);
            // A missing or empty list is replaced by the defaults, so the key always ends up
            // holding a JSON array.
            if (config.priority_list != null && config.priority_list.size() > 0) {
                PrefUtils.putString(this, "mddl_priority_list", new Gson().toJson(config.priority_list));
            } else {
                ArrayList<String> priorities = DefenderConfig.getDefaultPriority();
                PrefUtils.putString(this, "mddl_priority_list", new Gson().toJson(priorities));
            }

            // The switch is forced back on only when the server count rises above a nonzero local
            // count. For example, local 2 and server 3 re-enables the switch and starts
            // BackgroundService, while local 0 and server 3 only stores 3. An equal or lower count
            // does nothing.
            int local_enforce_count = PrefUtils.getInt(this, "defender_local_enforce_count", 0);
            if ((config.enforce_count > local_enforce_count) && local_enforce_count != 0) {
                AnalyticsSendHelper.sendEvent("Standby_Enforce_Toggle", null, null);
                DefenderLog.d("强制开关开启,重置开关");
                DefenderSDK.setDefenderSwitch(this, true);
                BackgroundService.start(this);
            }
            // Stored unconditionally, so the next comparison is made against this config's count.
            PrefUtils.putInt(this, "defender_local_enforce_count", config.enforce_count);

            // Reports the switch state after any forced change above, at most once per day per
            // event.
            if (DefenderSDK.getDefenderSwitch(getApplicationContext())) {
                AnalyticsSendHelper.sendEventPerDay(this, "Standby_Status_Open", null, null);
            } else {
                AnalyticsSendHelper.sendEventPerDay(this, "Standby_Status_Close", null, null);
            }

        }
    }
}
