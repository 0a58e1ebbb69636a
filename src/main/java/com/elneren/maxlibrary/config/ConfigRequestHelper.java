/*
 * Loads the remote config. start() queues work on a single-thread executor that first replays any
 * cached config to SdkCore as not fresh, then requests a new one if due; a static Timer, created
 * once per process, repeats that check every five minutes. requestConfigIfDue compares the time
 * since the last pull with a delay in seconds, then either reads config.json from external storage
 * or sends a Volley GET. Both paths end in applyConfig, which parses and stores the config,
 * notifies SdkCore and applies the force-on rule.
 */
package com.elneren.maxlibrary.config;

import android.content.Context;
import android.os.Environment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.elneren.maxlibrary.util.ConfigStore;
import com.elneren.maxlibrary.util.SdkCore;
import com.elneren.maxlibrary.util.SdkLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class ConfigRequestHelper {

    private ConfigStore configPrefs;
    private static Timer scheduler;
    /**
     * Static, so every instance shares one Volley queue created from the first context's
     * application context.
     */
    private static RequestQueue requestQueue;
    /**
     * A single thread, so each start() call runs the cached-config replay and its check in
     * submission order.
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor();

    public ConfigRequestHelper(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        this.configPrefs = new ConfigStore(context.getApplicationContext());
        SdkLogger.log("ConfigRequestHelper","init");
    }

    public void start(){

        executor.submit(new Runnable() {
            @Override
            public void run() {
                RemoteConfig config = configPrefs.getRemoteConfig();
                if(config != null){
                    SdkCore.getInstance().onConfigLoaded(config,false);
                }

                requestConfigIfDue();
            }
        });

        // The Timer is static and created once, so its task keeps calling requestConfigIfDue on
        // the first instance that called start().
        if (scheduler == null) {
            SdkLogger.log("ConfigRequestHelper","init scheduleExecutor...");
            try {
                scheduler = new Timer();
                scheduler.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        SdkLogger.log("check config.");
                        requestConfigIfDue();
                    }
                }, 1000, 5 * 60 * 1000);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

    }

    private void requestConfigIfDue() {

        long lastRequestTime = configPrefs.getLastPullConfigTime();
        int delaySecond = configPrefs.getPullConfigDelay();

        long current = System.currentTimeMillis();

        // Math.abs makes a clock set backwards still count as elapsed time. For example, last =
        // 1000000 and now = 1300000 with a delay of 300 s gives 300000 >= 300000, so a request is
        // made.
        long distance = Math.abs(current - lastRequestTime);

        // delaySecond * 1000 is int arithmetic, so the delay must stay below about 2147483
        // seconds.
        if (distance >= delaySecond * 1000) {
            SdkLogger.log("ConfigRequestHelper","start request....");
            boolean enableLocalConfig = configPrefs.isLocalConfig();

            if(enableLocalConfig){

                // This branch never updates the last pull time, so the file is read again on every
                // check.
                final File sdcardDir = Environment.getExternalStorageDirectory();
                final File configFileTest = new File(sdcardDir, "config.json");

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String configString = readFile(configFileTest);
                            JSONObject json = new JSONObject(configString);
                            applyConfig(json);
                        }catch (Exception er){
                            er.printStackTrace();
                            reportError(er);
                        }
                    }
                }).start();

            }else{
                // The stored URL already contains "?" from buildConfigUrl, so the version is
                // appended with "&".
                String url = configPrefs.getConfigUrl() + "&file_ver=" + configPrefs.getConfigVersion();

                SdkLogger.log("request url :" + url);

                // The time is recorded before sending, so a failed request still waits the full
                // delay before retrying.
                configPrefs.setLastPullConfigTime(System.currentTimeMillis());

                JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        applyConfig(json);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        reportError(error);
                    }
                });

                SdkCore.getInstance().onConfigRequest(url);

                try {
                    requestQueue.add(request);
                }catch (Throwable e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * With Volley this runs on its delivery thread, while the local-file path calls it from its
     * own worker thread.
     */
    private void applyConfig(JSONObject json) {
        json = SdkCore.getInstance().extractConfig(json);
        RemoteConfig config = null;
        if (json != null) {
            config = RemoteConfig.parse(json);
        }
        // A null result from extractConfig or parse stops processing here, and functionEnable
        // values other than 0 or 1 skip everything below.
        if (config != null) { // 从json解析出config。
            //如果是主功能开启的情况下，才加载其他的配置。
            if (config.isFunctionEnabled()) {
                configPrefs.setConfigVersion(config.version);
                configPrefs.setUserEnabled(config.functionEnable == 1);

                //保存远程拉取的配置文件
                configPrefs.setConfigJson(json);
                SdkCore.getInstance().onConfigLoaded(config,true);

                // A stored version of 0 means first sight: it records remote forceOn + 1 and does
                // not turn anything on. For example, remote 3 stores 4, and force-on happens only
                // once the remote value reaches 4 or more; it then records that value + 1, so each
                // remote value forces the feature on once.
                int forceOn = configPrefs.getForceOnVersion();

                if (forceOn <= config.forceOn && config.functionEnable == 1) {
                    if(forceOn == 0){
                        configPrefs.setForceOnVersion(config.forceOn + 1);
                    }else{
                        //到目前为止，还没有开启过
                        if (!configPrefs.isConfigEnabled()) { //关闭着
                            SdkLogger.log("Fucking","forceOpen.");
                            SdkCore.getInstance().trackEvent("fast_scan_force_on");
                            configPrefs.setConfigEnabled(true); //开启
                            SdkCore.getInstance().trackEvent("fast_scan_page_switch_on");
                        }
                        configPrefs.setForceOnVersion(config.forceOn + 1);
                    }
                }

                //如果远端关闭了，本地应该强制关闭这个功能
                if (config.functionEnable != 1) {
                    // Only functionEnable 0 reaches this branch, and it switches the local feature
                    // off whatever the user chose.
                    configPrefs.setConfigEnabled(false);
                }
            }


        }
    }

    private void reportError(Exception error) {
        error.printStackTrace();

        SdkCore.getInstance().onConfigError(error);
    }

    /**
     * Lines are concatenated without separators, which is harmless for JSON text.
     */
    private String readFile(File file) throws IOException {
        BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
        StringBuffer sb = new StringBuffer();
        String line = null;
        try {
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
        } finally {
            br.close();
        }

        return sb.toString();
    }
}
